/*
 * Checks IntegratedFragment, which lists parcels between two picked dates ten to a page, colours
 * each parcel state and puts a call button on every row. pick() turns a day offset into a date and
 * hands it to Support.pickDate after clicking the field that opens the picker. query() clicks a
 * query or paging button, then waits until the latest dialog has closed before reading the list.
 * The tests rely on the seeded data having five signed parcels and at least 34 parcels in the last
 * three days.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.Support;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.untils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntegratedFragmentTest {

    /** Picks the day `days` from today in the picker that the view opens. */
    static void pick(Activity a, int id, int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so three days back from the second of a
        // month lands in the previous month. MONTH is zero-based, hence the + 1.
        c.add(Calendar.DATE, days);
        click(a, id);
        Support.pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Clicks and waits for the query's answer; returns the list. */
    static ListView query(Activity a, int id) throws Exception {
        click(a, id);
        // The query shows a dialog while it waits, so that dialog being hidden means the answer
        // has arrived.
        Support.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return (ListView) a.findViewById(R.id.id_Inter_ListView);
    }

    static TextView cell(ListView l, int row, int id) {
        // A fresh row view is built for the position each time, so a click on it reaches that
        // row's own handler.
        return (TextView) l.getAdapter().getView(row, null, l).findViewById(id);
    }

    @Test
    public void signedParcelsOfTheLastThreeDaysInGreenAndDial() throws Exception {
        MainActivity main = Support.signIn();
        click(main, R.id.Bt_Select);
        IntegratedFragment a = Support.next(main, IntegratedFragment.class);
        pick(a, R.id.id_StartTime, -3);
        // myRadioButton1 narrows the query to signed parcels, as the five green rows confirm.
        a.findViewById(R.id.myRadioButton1).performClick();
        ListView l = query(a, R.id.id_Inter_Qreey);
        assertEquals("总共5件", text(a, R.id.totalNum));
        assertEquals("总共1页，当前第1页", text(a, R.id.number));
        assertEquals(5, l.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("7533000000" + (i + 1), cell(l, i, R.id.ListItem_OrderNo).getText().toString());
            TextView state = cell(l, i, R.id.ListItem_tspState);
            assertEquals("已签收", state.getText().toString());
            assertEquals(Color.GREEN, state.getCurrentTextColor());
        }
        assertEquals("13912345678", cell(l, 0, R.id.ListItem_destTel).getText().toString());
        // Row 0's call button must start ACTION_CALL with that row's phone number.
        l.getAdapter().getView(0, null, l).findViewById(R.id.ibCallPhoto).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }

    @Test
    public void allStatesPageByPageEachInItsColourAndQueryStartsOnPageOne() throws Exception {
        Support.signIn();
        IntegratedFragment a = Robolectric.buildActivity(IntegratedFragment.class).setup().get();
        pick(a, R.id.id_StartTime, -3);
        ListView l = query(a, R.id.id_Inter_Qreey);
        String t = text(a, R.id.totalNum);
        // totalNum reads like 总共34件: the substring drops the two leading characters and the
        // trailing one to leave the count, and (n + 9) / 10 rounds up to pages of ten, so 34 gives
        // 4.
        int n = Integer.parseInt(t.substring(2, t.length() - 1)), pages = (n + 9) / 10;
        assertTrue(n >= 34);
        // On page 1 the previous-page button only shows a toast.
        click(a, R.id.id_up);
        assertEquals("没有上一页了", ShadowToast.getTextOfLatestToast());
        Map<String, Integer> colours = new HashMap<>();
        colours.put("待取件", Color.RED);
        colours.put("已签收", Color.GREEN);
        colours.put("退回件", Color.CYAN);
        colours.put("拒收", Color.BLUE);
        Set<String> seen = new HashSet<>();
        int rows = 0;
        for (int p = 1; p <= pages; p++) {
            if (p > 1) {
                // Pages after the first are reached with the next-page button, and each one must
                // report its own page number.
                l = query(a, R.id.id_down);
            }
            assertEquals("总共" + pages + "页，当前第" + p + "页", text(a, R.id.number));
            for (int i = 0; i < l.getAdapter().getCount(); i++, rows++) {
                TextView state = cell(l, i, R.id.ListItem_tspState);
                String s = state.getText().toString();
                seen.add(s);
                // No colour is asserted for rows waiting to be sent; every other state must show
                // its own colour.
                if (!"待寄件".equals(s)) {
                    assertEquals(s, colours.get(s), (Integer) state.getCurrentTextColor());
                }
            }
        }
        // Counting rows across every page must give exactly the reported total, so no row is
        // skipped or repeated.
        assertEquals(n, rows);
        assertTrue(seen.toString(), seen.containsAll(colours.keySet()) && seen.contains("待寄件"));
        click(a, R.id.id_down);
        assertEquals("没有下一页了", ShadowToast.getTextOfLatestToast());
        // 查询 starts again on page 1, and 下一页 goes on from there
        query(a, R.id.id_Inter_Qreey);
        assertEquals("总共" + pages + "页，当前第1页", text(a, R.id.number));
        query(a, R.id.id_down);
        assertEquals("总共" + pages + "页，当前第2页", text(a, R.id.number));
    }

    @Test
    public void pickersKeepTheDateOrderAndAnEmptyRangeEmptiesTheList() throws Exception {
        Support.signIn();
        IntegratedFragment a = Robolectric.buildActivity(IntegratedFragment.class).setup().get();
        String today = Utils.getDateStr();
        // A start after today's end, or an end before today's start, is refused, and the field
        // keeps today's date.
        pick(a, R.id.id_StartTime, 1);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(a, R.id.id_StartTime));
        pick(a, R.id.id_EndTime, -1);
        assertEquals(today, text(a, R.id.id_EndTime));

        pick(a, R.id.id_StartTime, -3);
        assertTrue(query(a, R.id.id_Inter_Qreey).getAdapter().getCount() > 0);
        // A one-day range more than a year back holds no parcels, so the list empties and the page
        // line falls back to page 1 of 1.
        pick(a, R.id.id_StartTime, -400);
        pick(a, R.id.id_EndTime, -399);
        ListView l = query(a, R.id.id_Inter_Qreey);
        assertEquals("该时间段内没有快件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, l.getAdapter().getCount());
        assertEquals("总共1页，当前第1页", text(a, R.id.number));
        // The total line is hidden when the result is empty.
        assertEquals(View.GONE, a.findViewById(R.id.totalNum).getVisibility());
    }
}
