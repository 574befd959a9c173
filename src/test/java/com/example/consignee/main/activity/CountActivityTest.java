/*
 * Checks CountActivity's pie chart: the per-node totals on opening, one node's signed share chosen
 * from the node dialog, and a recount over a picked date range, along with refusal of bad ranges.
 * The chart's data and centerText and the progress bar's progress are read from fields by
 * reflection. open() waits until the chart's data field is set, since loading finishes off the
 * main thread. Dates are picked with StatistiscMangerActivityTest.pick, whose argument is used
 * here as an hour offset from now, so -144 and -96 are 6 and 4 days back.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static com.example.consignee.main.activity.StatistiscMangerActivityTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.example.consignee.R;
import com.github.mikephil.charting.data.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CountActivityTest {

    /** The chart's slices, "label value;" each (the PieChart stand-in keeps its data in a field). */
    static String slices(View chart) {
        PieData data = getField(chart, "data");
        PieDataSet set = data.getDataSet();
        String s = "";
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Each entry's x index is looked up among the data's x labels, giving for example
            // "name 5.0;" for a slice of five parcels.
            s += data.getXVal(set.getEntry(i).getXIndex()) + " " + set.getEntry(i).getVal() + ";";
        }
        return s;
    }

    static CountActivity open() throws Exception {
        signIn();
        final CountActivity a = Robolectric.buildActivity(CountActivity.class).setup().get();
        await(() -> getField(a.findViewById(R.id.spread_pie_chart), "data") != null);
        return a;
    }

    @Test
    public void pieOfNodesThenANodesSignedShare() throws Exception {
        final CountActivity a = open();
        final View chart = a.findViewById(R.id.spread_pie_chart);
        // Splitting on either a space or a semicolon puts the labels at even indexes and their
        // values at the following odd ones.
        String[] s = slices(chart).split("[ ;]");
        assertEquals("阳光花园驿站,翠湖小区快递柜,科技园服务站", s[0] + "," + s[2] + "," + s[4]);
        float first = Float.parseFloat(s[1]);
        // The values are floats, so the cast truncates their sum to the integer that centerText
        // must show.
        int sum = (int) (first + Float.parseFloat(s[3]) + Float.parseFloat(s[5]));
        assertEquals("总件数\n" + sum + "\n(件)", getField(chart, "centerText"));

        // 阳光花园驿站 from the node dialog: its 3 signed parcels among all of its parcels
        click(a, R.id.down_selection);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView nodes = (ListView) dialog.findViewById(R.id.lv_nodeornodename);
        assertEquals(3, nodes.getAdapter().getCount());
        assertEquals("阳光花园驿站", ((TextView) nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.tv_nodename)).getText());
        shadowOf(nodes).performItemClick(0);
        assertFalse(dialog.isShowing());
        awaitText((TextView) a.findViewById(R.id.tvSign), "3");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layCount).getVisibility());
        // Progress is the signed share as a percentage: 3 signed out of first parcels, so for
        // example 3 of 12 gives 300 / 12 = 25.
        assertEquals(300 / first, (float) getField(a.findViewById(R.id.roundProgressBar), "progress"), 0.01f);

        // 全部 over 6 to 4 days ago: one overdue parcel each at 1002 and 1003
        click(a, R.id.tv_starttime);
        pick(-144);
        click(a, R.id.tv_endtime);
        pick(-96);
        click(a, R.id.Bt_CountSelect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layCountPieChart).getVisibility());
        // The recount arrives later, so this polls until only the two nodes that had a parcel in
        // the range remain.
        await(() -> slices(chart).equals("翠湖小区快递柜 1.0;科技园服务站 1.0;"));
        assertEquals("总件数\n2\n(件)", getField(chart, "centerText"));
    }

    @Test
    public void startAfterEndAndEmptyRangeAreRefused() throws Exception {
        CountActivity a = open();
        click(a, R.id.tv_starttime);
        // A start 24 hours ahead falls after the end, so the count is refused.
        pick(24);
        click(a, R.id.Bt_CountSelect);
        awaitToast("开始时间不能大于结束时间");
        click(a, R.id.tv_starttime);
        // Start and end both 240 hours back, ten days ago, give a range that holds no parcels.
        pick(-240);
        click(a, R.id.tv_endtime);
        pick(-240);
        click(a, R.id.Bt_CountSelect);
        awaitToast("该时间段内没有存件");
    }
}
