/*
 * Robolectric tests for the overdue-parcel list, which loads ten rows a page, shows the total and
 * the page position, and pages, requeries and opens details on request. Each test waits on the
 * progress dialog through load before it reads the screen, because every query answers
 * asynchronously. Date limits are set through the shared date picker before 查询 is pressed.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.Support;
import com.example.consignee.activity.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverdueActivityTest {

    /** Waits for the query's answer; returns the overdue count the screen shows (超期N件). */
    static int load(Activity a) throws Exception {
        // Assumes a dialog was shown for the query; the wait ends once that dialog is dismissed.
        Support.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        String t = text(a, R.id.Overdue_totalNum);
        // Drops the first two characters and the last one, so "超期7件" yields 7.
        return Integer.parseInt(t.substring(2, t.length() - 1));
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.id_Overdue_ListView);
    }

    /**
     * Signs in and builds the activity directly, skipping the main screen's button.
     */
    static OverdueActivity open() {
        Support.signIn();
        return Robolectric.buildActivity(OverdueActivity.class).setup().get();
    }

    @Test
    public void listsOverdueParcelsAndARowOpensItsDetails() throws Exception {
        MainActivity main = Support.signIn();
        click(main, R.id.Bt_TimeOrier);
        OverdueActivity a = Support.next(main, OverdueActivity.class);
        int n = load(a);
        // The bound of 12 matches the twelve bill numbers that the pattern below accepts.
        assertTrue(n > 0 && n <= 12);
        ListView l = list(a);
        // A page holds at most ten rows, so 12 overdue parcels show 10 here.
        assertEquals(Math.min(n, 10), l.getAdapter().getCount());
        // (n + 9) / 10 rounds up: n = 12 gives 2 pages and n = 10 gives 1.
        assertEquals("总共" + (n + 9) / 10 + "页，当前第1页", text(a, R.id.Overdue_number));
        View row = l.getAdapter().getView(0, null, l);
        String bill = ((TextView) row.findViewById(R.id.wuye_billNo)).getText().toString();
        assertTrue(bill, bill.matches("753200000(0[1-9]|1[0-2])"));
        TextView state = (TextView) row.findViewById(R.id.wuye_state);
        assertEquals("超时", state.getText().toString());
        assertEquals(Color.RED, state.getCurrentTextColor());
        // The row's more button closes the list and opens SeeDetailsActivity for the same bill.
        row.findViewById(R.id.laymoreNoti).performClick();
        assertTrue(a.isFinishing());
        assertEquals(bill, text(Support.next(a, SeeDetailsActivity.class), R.id.see_billNo));
    }

    @Test
    public void pagesStopAtBothEnds() throws Exception {
        OverdueActivity a = open();
        int n = load(a), pages = (n + 9) / 10;
        // On page 1 the up button only toasts and starts no query, so load is not called.
        click(a, R.id.id_Overdue_up);
        assertEquals("没有上一页了", ShadowToast.getTextOfLatestToast());
        for (int p = 2; p <= pages; p++) {
            click(a, R.id.id_Overdue_down);
            load(a);
            assertEquals("总共" + pages + "页，当前第" + p + "页", text(a, R.id.Overdue_number));
            // Only the last page holds fewer rows: n = 12 and 2 pages give 12 − 10 = 2 rows there.
            assertEquals(p < pages ? 10 : n - 10 * (pages - 1), list(a).getAdapter().getCount());
        }
        // After the loop the screen is on the last page, or still on page 1 when there is one
        // page, and down is refused either way.
        click(a, R.id.id_Overdue_down);
        assertEquals("没有下一页了", ShadowToast.getTextOfLatestToast());
        if (pages > 1) {
            click(a, R.id.id_Overdue_up);
            load(a);
            assertEquals("总共" + pages + "页，当前第" + (pages - 1) + "页", text(a, R.id.Overdue_number));
            assertEquals(10, list(a).getAdapter().getCount());
            // 查询 starts again on page 1
            click(a, R.id.id_Overdue_down);
            load(a);
            click(a, R.id.id_Overdue_Qreey);
            load(a);
            assertEquals("总共" + pages + "页，当前第1页", text(a, R.id.Overdue_number));
        }
    }

    @Test
    public void startAfterEndIsRefusedAndAnEmptyRangeEmptiesTheList() throws Exception {
        OverdueActivity a = open();
        int n = load(a);
        Calendar c = Calendar.getInstance();
        // Tomorrow as the start date lies after the default end date.
        c.add(Calendar.DATE, 1);
        click(a, R.id.id_Overdue_StartTime);
        // Calendar.MONTH is zero-based, hence the + 1.
        Support.pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        click(a, R.id.id_Overdue_Qreey);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // A refused query opens no progress dialog, so the date picker is still the latest dialog
        // and the list keeps its earlier rows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertEquals(Math.min(n, 10), list(a).getAdapter().getCount());

        // Today to today is a valid range with no overdue parcels.
        c.add(Calendar.DATE, -1);
        click(a, R.id.id_Overdue_StartTime);
        Support.pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        click(a, R.id.id_Overdue_Qreey);
        Support.awaitToast("该时间段内没有快件");
        assertEquals(0, list(a).getAdapter().getCount());
        // An empty result still reports one page and hides the overdue total.
        assertEquals("总共1页，当前第1页", text(a, R.id.Overdue_number));
        assertEquals(View.GONE, a.findViewById(R.id.Overdue_totalNum).getVisibility());
    }
}
