/*
 * Tests the parcel search screen under Robolectric, reached either from the main screen's phone
 * search or directly with a billNo extra. Each search shows a loading dialog; results waits for it
 * to close before the list is read, and check compares the first row's bill, state text and colour
 * and the last row's trace step. The cases cover a phone query with its trace and dial button, an
 * empty and an unknown query, and a reply that is not JSON. They also cover bill numbers taken
 * from the scanner's result, phone numbers taken from the speech dialog, and the clear buttons.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static com.example.consignee.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.Support;
import com.example.consignee.activity.MainActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /** Waits for the answer to the search just sent (its loading dialog closes). */
    static ListView results(Activity a) throws Exception {
        // Reads the latest dialog, so that must be the search's loading dialog; a dialog opened
        // after it would be awaited instead.
        Support.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return (ListView) a.findViewById(R.id.Mylistview);
    }

    static String cell(ListView l, int row, int id) {
        // Builds a fresh row view for the index on each call, so a value read does not depend on
        // row views already laid out.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    /** Checks the rows' count, the bill, the state and its colour, and the last trace step. */
    static void check(ListView l, int rows, String bill, String state, int colour, String last) {
        // Row 0 gives the bill and state, and row rows - 1 gives the last trace step; rows must be
        // at least 1, or the last-step lookup asks for row -1.
        assertEquals(rows, l.getAdapter().getCount());
        assertEquals("单号:" + bill, cell(l, 0, R.id.selBillNo));
        TextView s = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.selState);
        assertEquals(state, s.getText().toString());
        assertEquals(colour, s.getCurrentTextColor());
        assertEquals(last, cell(l, rows - 1, R.id.selHj));
    }

    @Test
    public void aPhoneFromTheMainScreenListsItsParcelWithTheTraceAndDials() throws Exception {
        MainActivity main = Support.signIn();
        type(main, R.id.ed_code, "13633330002");
        click(main, R.id.ib_Search);
        SelectActivity a = Support.next(main, SelectActivity.class);
        assertEquals("13633330002", text(a, R.id.ed_SelMobil));
        ListView l = results(a);
        check(l, 2, "75330000002", "已签收", Color.GREEN, "收件人已签收");
        assertEquals("快递员张三已存入阳光花园驿站，货位号A-07", cell(l, 0, R.id.selHj));
        assertEquals("手机:13633330002", cell(l, 0, R.id.selTel));
        assertEquals("地址:阳光花园驿站", cell(l, 0, R.id.selAddr));
        assertEquals("货架号:A-07", cell(l, 0, R.id.selShelfNo));
        // Row 1's call button is used here, and the dial intent must still carry the queried
        // phone.
        l.getAdapter().getView(1, null, l).findViewById(R.id.selCall).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13633330002", call.getDataString());
    }

    @Test
    public void anEmptyOrUnknownQueryShowsTheEmptyText() throws Exception {
        MainActivity main = Support.signIn();
        // The code field is left empty, so the new screen only toasts that the bill number is
        // required.
        click(main, R.id.ib_Search);
        SelectActivity a = Support.next(main, SelectActivity.class);
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
        // A nanoTime suffix gives a bill that no parcel has, so the search finds nothing; the list
        // must then be hidden and the tvshow view shown.
        type(a, R.id.ed_SelScanCode, "T" + System.nanoTime());
        click(a, R.id.ibSelSearchCode);
        ListView l = results(a);
        assertEquals("没有查询到订单信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, l.getAdapter().getCount());
        assertEquals(View.GONE, l.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvshow).getVisibility());
    }

    @Test
    public void aReplyThatIsNotJsonIsToldAndReleasesTheScreen() throws Exception {
        Support.signIn();
        Intent byBill = new Intent().putExtra("billNo", "75310000002");
        // Inside the try the server's answers are an HTML page, which is not JSON.
        try (AutoCloseable server = Support.serverAnswers("<html>502 Bad Gateway</html>")) {
            Robolectric.buildActivity(SelectActivity.class, byBill).setup();
            Support.awaitToast("数据异常了，请检查您的操作");
        }
        // The loading dialog must be closed even though reading the reply failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scannedAndSpokenQueriesAndTheClearButtons() throws Exception {
        Support.signIn();
        Intent byBill = new Intent().putExtra("billNo", "75310000002");
        SelectActivity a = Robolectric.buildActivity(SelectActivity.class, byBill).setup().get();
        check(results(a), 1, "75310000002", "待取件", Color.RED, "快递员张三已存入阳光花园驿站，货位号A-02");

        // Clearing the bill field must show the scan button again, which the next step clicks.
        click(a, R.id.ib_clearBillNo);
        assertEquals("", text(a, R.id.ed_SelScanCode));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ibSelScanCode).getVisibility());
        click(a, R.id.ibSelScanCode);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result comes back in the qrCodeString extra; no search button is clicked
        // before results, so the screen must copy the code into the bill field and search by
        // itself.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrCodeString", "75340000001"));
        assertEquals("75340000001", text(a, R.id.ed_SelScanCode));
        check(results(a), 3, "75340000001", "退回件", Color.CYAN, "已退回快递员，原因：超期");

        click(a, R.id.ib_SelMic);
        AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(speech).getView()).setText("136-5555-0001。");
        speech.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before the mobile field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13655550001", text(a, R.id.ed_SelMobil));
        click(a, R.id.ib_SelSearch);
        check(results(a), 2, "75350000001", "拒收", Color.BLUE, "收件人拒收");

        click(a, R.id.ib_clearmobile);
        assertEquals("", text(a, R.id.ed_SelMobil));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_SelMic).getVisibility());
        click(a, R.id.ib_clearBillNo);
        click(a, R.id.ibSelScanCode);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }
}
