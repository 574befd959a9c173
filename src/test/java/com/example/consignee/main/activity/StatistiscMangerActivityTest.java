/*
 * Tests the two statistics tabs under Robolectric. Each tab's intent is taken from the tab host
 * and its activity is started alone, and the test waits until its first query shows a total. pick
 * drives the shared date-picker helper with a date relative to now and returns it in the yyyy-M-d
 * form the screen uses, and row reads one node row of a result list. The cases check per-node
 * counts for chosen ranges against the seeded parcels, the refusal toast for empty ranges, and the
 * pickers' refusal of a start later than the end.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.example.consignee.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatistiscMangerActivityTest {

    /** Picks the date of now + hours in the showing date picker; returns it as the screen writes it. */
    static String pick(int hours) {
        Calendar c = Calendar.getInstance();
        // Adding hours rather than days lets a range end part of a day back: -30 at 10:00 gives
        // 04:00 the day before, so the date changes only when the hours cross midnight.
        c.add(Calendar.HOUR_OF_DAY, hours);
        // Calendar months count from 0, so one is added for the picker's month.
        pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        // yyyy-M-d writes the month and day without leading zeros, matching what the screen puts
        // in its date fields.
        return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
    }

    static String row(Activity a, int list, int i) {
        ListView l = (ListView) a.findViewById(list);
        View v = l.getAdapter().getView(i, null, l);
        // Listview1 rows have a third column, tvqs, that Listview2 rows lack, so it is appended
        // only for Listview1, giving a node name followed by two counts.
        return ((TextView) v.findViewById(R.id.tvProperty1)).getText() + " " + ((TextView) v.findViewById(R.id.tvtj)).getText()
                + (list == R.id.Listview1 ? " " + ((TextView) v.findViewById(R.id.tvqs)).getText() : "");
    }

    /** Runs the tab's activity by itself, with the tab's intent, once its first query is answered. */
    static <T extends Activity> T tab(String tag, Class<T> type, String label) throws Exception {
        // A full StatistiscMangerActivity is built only to read its tab specs; the tab's own
        // activity is then built from the spec's intent, not through the host.
        TabHost host = Robolectric.buildActivity(StatistiscMangerActivity.class).setup().get().getTabHost();
        TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
        assertEquals(label, ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.textView1)).getText());
        Intent intent = shadowOf(spec).getContentAsIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final T a = Robolectric.buildActivity(type, intent).setup().get();
        // Each tab writes its total into a different view; the await ends once that view starts
        // with the total label, that is, once the first answer has been shown.
        final int total = type == Send_Statistics_Activity.class ? R.id.tvSendPart_Statistics : R.id.tvSavaPart_Statistics;
        await(() -> text(a, total).startsWith("总存件"));
        return a;
    }

    @Test
    public void depositTabCountsPerNodeInItsRange() throws Exception {
        signIn();
        SavaPart_Statistics_Activity a = tab("info", SavaPart_Statistics_Activity.class, "存件");
        assertEquals("成功签收\n5", text(a, R.id.tvSign_Statistics)); // the seed's, all in the last 3 days
        // 6 to 4 days ago: one overdue parcel each at 1003 (5 days old) and 1002 (4 days)
        click(a, R.id.id_TJStartTime);
        pick(-144);
        click(a, R.id.id_TJEndTime);
        pick(-96);
        click(a, R.id.Bt_SavePartSelect);
        // Waits for the new total rather than reading it at once, because the query is answered
        // asynchronously.
        awaitText((TextView) a.findViewById(R.id.tvSavaPart_Statistics), "总存件\n2");
        assertEquals("成功签收\n0", text(a, R.id.tvSign_Statistics));
        assertEquals("翠湖小区快递柜 1 0", row(a, R.id.Listview1, 0));
        assertEquals("科技园服务站 1 0", row(a, R.id.Listview1, 1));
    }

    @Test
    public void sendingTabCountsPerNodeInItsRange() throws Exception {
        signIn();
        Send_Statistics_Activity a = tab("charge", Send_Statistics_Activity.class, "代收件");
        // 2 days to 30 hours ago: one seed parcel taken for sending, at 1002
        click(a, R.id.id_sendStartTime);
        pick(-48);
        click(a, R.id.id_sendEndTime);
        pick(-30);
        click(a, R.id.Bt_SendPartSelect);
        // This tab's total has no line break between the label and the count, unlike the deposit
        // tab's.
        awaitText((TextView) a.findViewById(R.id.tvSendPart_Statistics), "总存件1");
        assertEquals(1, ((ListView) a.findViewById(R.id.Listview2)).getAdapter().getCount());
        assertEquals("翠湖小区快递柜 1", row(a, R.id.Listview2, 0));
    }

    @Test
    public void rangesWithoutParcelsShowTheRefusal() throws Exception {
        signIn();
        Activity[] tabs = {tab("info", SavaPart_Statistics_Activity.class, "存件"),
                tab("charge", Send_Statistics_Activity.class, "代收件")};
        int[][] ids = {{R.id.id_TJStartTime, R.id.id_TJEndTime, R.id.Bt_SavePartSelect, R.id.layshow2},
                {R.id.id_sendStartTime, R.id.id_sendEndTime, R.id.Bt_SendPartSelect, R.id.layshow4}};
        String[] refusals = {"该时间段内没有存件", "该时间段内没有代收件"};
        for (int t = 0; t < 2; t++) {
            click(tabs[t], ids[t][0]);
            // Start and end are both 10 days back, a single day that the test expects to hold no
            // parcels.
            pick(-240);
            click(tabs[t], ids[t][1]);
            pick(-240);
            click(tabs[t], ids[t][2]);
            awaitToast(refusals[t]);
            assertEquals(View.VISIBLE, tabs[t].findViewById(ids[t][3]).getVisibility());
        }
    }

    @Test
    public void datePickersRefuseAStartAfterTheEnd() throws Exception {
        signIn();
        Activity[] tabs = {tab("info", SavaPart_Statistics_Activity.class, "存件"),
                tab("charge", Send_Statistics_Activity.class, "代收件")};
        int[][] ids = {{R.id.id_TJStartTime, R.id.id_TJEndTime}, {R.id.id_sendStartTime, R.id.id_sendEndTime}};
        String refused = "开始时间不能大于结束时间";
        for (int t = 0; t < 2; t++) {
            // Resetting the toasts makes the next assertion see only a toast raised by this pick.
            ShadowToast.reset();
            click(tabs[t], ids[t][1]);
            String end = pick(-96); // before the start, 3 days ago
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // The refused date must not be written into the field; trim allows for spaces around
            // the field's text.
            assertNotEquals(end, text(tabs[t], ids[t][1]).trim());
            ShadowToast.reset();
            click(tabs[t], ids[t][0]);
            String start = pick(24); // after the end
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertNotEquals(start, text(tabs[t], ids[t][0]).trim());
        }
    }
}
