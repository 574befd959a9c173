/*
 * Robolectric tests for the recharge record, which queries a date range, pages the results and
 * lists only paid recharges with the newest first. Each test waits for the total text before
 * reading rows, because the query answers asynchronously.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static com.example.consignee.main.activity.StatistiscMangerActivityTest.pick;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.example.consignee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeRecord_ActivityTest {

    /**
     * Row i read as "phone way amount", for example "13800138000 支付宝支付 50".
     */
    static String row(RechargeRecord_Activity a, int i) {
        ListView l = (ListView) a.findViewById(R.id.RechargeListview);
        View v = l.getAdapter().getView(i, null, l);
        return ((TextView) v.findViewById(R.id.tvCount)).getText() + " " + ((TextView) v.findViewById(R.id.tvPaySide)).getText()
                + " " + ((TextView) v.findViewById(R.id.tvMoney)).getText();
    }

    static RechargeRecord_Activity open() throws Exception {
        signIn();
        RechargeRecord_Activity a = Robolectric.buildActivity(RechargeRecord_Activity.class).setup().get();
        // The default range holds four paid recharges, so this wait ends once the first query has
        // been shown.
        awaitText((TextView) a.findViewById(R.id.Rechage_totalNum), "充值4次");
        return a;
    }

    @Test
    public void paidRechargesOfTheRangeNewestFirst() throws Exception {
        // the last 3 days: the seed's four paid recharges (the unpaid one is left out)
        RechargeRecord_Activity a = open();
        assertEquals("总共1页，当前第1页", text(a, R.id.Rechage_number));
        assertEquals(COURIER + " 支付宝支付 50", row(a, 0));
        // Amounts are shown as the server sends them, so some carry ".00" and others don't.
        assertEquals(COURIER + " 微信支付 30.00", row(a, 1));
        assertEquals(COURIER + " 支付宝支付 100", row(a, 2));
        assertEquals(COURIER + " 微信支付 50.00", row(a, 3));
        // from 7 days ago: also the one of 5 days ago
        click(a, R.id.Rechage_StartTime);
        // 168 hours back moves the start to seven days ago.
        pick(-168);
        click(a, R.id.id_Rechage_Qreey);
        awaitText((TextView) a.findViewById(R.id.Rechage_totalNum), "充值5次");
        // The older recharge is added at the end, as position 4.
        assertEquals(COURIER + " 支付宝支付 20", row(a, 4));
    }

    @Test
    public void pageEndsOrderAndEmptyRange() throws Exception {
        RechargeRecord_Activity a = open();
        // Four records fit on one page, so both page buttons refuse.
        click(a, R.id.id_Rechage_up);
        awaitToast("没有上一页了");
        click(a, R.id.id_Rechage_down);
        awaitToast("没有下一页了");
        click(a, R.id.Rechage_StartTime);
        // A start 24 hours ahead lies after the end date.
        pick(24);
        click(a, R.id.id_Rechage_Qreey);
        awaitToast("开始时间不能大于结束时间");
        click(a, R.id.Rechage_StartTime);
        // Both ends 240 hours back give a range with no recharges.
        pick(-240);
        click(a, R.id.Rechage_EndTime);
        pick(-240);
        click(a, R.id.id_Rechage_Qreey);
        awaitToast("该时间段内没有充值记录");
        // The view l1 stays visible while the list is emptied.
        assertEquals(View.VISIBLE, a.findViewById(R.id.l1).getVisibility());
        assertEquals(0, ((ListView) a.findViewById(R.id.RechargeListview)).getAdapter().getCount());
    }
}
