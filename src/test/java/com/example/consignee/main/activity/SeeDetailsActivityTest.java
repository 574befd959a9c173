/*
 * Opens the details of the first overdue row under Robolectric and checks them against that row:
 * the bill, phone, date, shelf and node, the call button's dial intent, and the return button. The
 * return must toast success, finish the screen and remove the parcel from a reloaded overdue list.
 * A second screen built from the same intent must then be refused and stay open. The list comes
 * from OverdueActivityTest's open, load and list helpers.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeeDetailsActivityTest {

    static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheParcelDialsAndReturnsIt() throws Exception {
        OverdueActivity list = OverdueActivityTest.open();
        int before = OverdueActivityTest.load(list);
        ListView l = OverdueActivityTest.list(list);
        View row = l.getAdapter().getView(0, null, l);
        row.findViewById(R.id.laymoreNoti).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        SeeDetailsActivity d = Robolectric.buildActivity(SeeDetailsActivity.class, open).setup().get();
        // the seed's overdue parcel 753200000NN: phone 136222200NN (01: 13912345678), shelf D-NN
        String bill = text(d, R.id.see_billNo), k = bill.substring(9);
        // k is the bill's last two digits (from index 9 of the 11-digit bill), so a bill ending in
        // 03 gives k = "03" and i = 3; the phone, shelf and node expectations are all derived from
        // them.
        int i = Integer.parseInt(k);
        assertEquals(cell(row, R.id.wuye_billNo), bill);
        assertEquals(i == 1 ? "13912345678" : "136222200" + k, text(d, R.id.tv_see_mobile));
        assertEquals(cell(row, R.id.wuye_Date), text(d, R.id.tv_see_date));
        assertEquals("D-" + k, text(d, R.id.tv_see_ShelfNo));
        String[] nodes = {"阳光花园驿站", "翠湖小区快递柜", "科技园服务站"};
        // The digit string maps parcel number i to a node: its character at i - 1, minus '1',
        // indexes nodes, so for i = 3 the character is '2' and the expected node is nodes[1].
        assertEquals(nodes["112231231231".charAt(i - 1) - '1'], text(d, R.id.tv_see_address));

        click(d, R.id.ib_seeCall);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(d, R.id.tv_see_mobile), call.getDataString());

        click(d, R.id.bt_getBack);
        Support.awaitToast("成功取回");
        assertTrue(d.isFinishing());
        OverdueActivity after = Support.next(d, OverdueActivity.class);
        // load returns the row count of the reopened list, which must be exactly one less than
        // before the return.
        assertEquals(before - 1, OverdueActivityTest.load(after));
        ListView l2 = OverdueActivityTest.list(after);
        for (int r = 0; r < l2.getAdapter().getCount(); r++) {
            assertNotEquals(bill, cell(l2.getAdapter().getView(r, null, l2), R.id.wuye_billNo));
        }

        // the same details again (a stale screen): the server refuses a second return
        SeeDetailsActivity stale = Robolectric.buildActivity(SeeDetailsActivity.class, open).setup().get();
        // The reused intent still names the returned parcel; the test expects the refusal toast
        // and the screen to stay open.
        click(stale, R.id.bt_getBack);
        Support.awaitToast("只有超期件可以取回");
        assertFalse(stale.isFinishing());
    }
}
