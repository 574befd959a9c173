/*
 * Robolectric tests for the per-sender pie chart. A date range is picked with
 * StatistiscMangerActivityTest.pick, the query is sent, and the chart's private fields are read by
 * reflection once its data is set. Refused and empty ranges are reported by toast.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static com.example.consignee.main.activity.StatistiscMangerActivityTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.view.View;

import com.example.consignee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PieChartActivityTest {

    @Test
    public void pieOfParcelsPerSender() throws Exception {
        PieChartActivity a = Robolectric.buildActivity(PieChartActivity.class).setup().get();
        final View chart = a.findViewById(R.id.spread_pie_chart);
        // the last 7 days to today: the seed's sent parcels of CS00..CS03: 3, 2, 4 and 1
        click(a, R.id.ib_starttime1);
        // 168 hours back is the start of the seven-day range.
        pick(-168);
        click(a, R.id.Bt_CountSelect1);
        // The chart's data field is set only when the reply has been drawn.
        await(() -> getField(chart, "data") != null);
        assertEquals("总件数\n10", getField(chart, "centerText"));
        String[] s = CountActivityTest.slices(chart).split("[ ;]");
        // Labels and values alternate, so 8 tokens mean four senders.
        assertEquals(8, s.length);
        float sum = 0;
        for (int i = 1; i < 8; i += 2) {
            sum += Float.parseFloat(s[i]);
        }
        int[] counts = {3, 2, 4, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals("CS0" + i, s[2 * i]);
            // Comparing each value's share of the sum with count / 10 works whether slices hold
            // counts or percentages: CS02 gives 4 / 10 = 0.4.
            assertEquals(counts[i] / 10f, Float.parseFloat(s[2 * i + 1]) / sum, 0.001f);
        }
    }

    @Test
    public void startAfterEndAndEmptyRangeAreRefused() throws Exception {
        PieChartActivity a = Robolectric.buildActivity(PieChartActivity.class).setup().get();
        click(a, R.id.ib_starttime1);
        // A start 24 hours ahead lies after the end date.
        pick(24);
        click(a, R.id.Bt_CountSelect1);
        awaitToast("开始时间不能大于结束时间");
        click(a, R.id.ib_starttime1);
        // Both ends 240 hours back give a range with no sendings.
        pick(-240);
        click(a, R.id.ib_endtime1);
        pick(-240);
        click(a, R.id.Bt_CountSelect1);
        awaitToast("该时间段内没有寄件");
    }
}
