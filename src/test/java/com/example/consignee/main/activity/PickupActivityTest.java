/*
 * Robolectric tests for the parcel-deposit screen. A node is chosen by scanning its code, rows of
 * bill and phone are added locally with checks, and submit sends the rows to the server. Rows that
 * are accepted leave the list, while refused rows stay and their reasons are shown in a dialog.
 * The scan helper stands in for the scanner activity by handing back its result. Some tests use
 * serverAnswers to replace the server's reply for one submit.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.serverAnswers;
import static com.example.consignee.Support.text;
import static com.example.consignee.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.Support;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickupActivityTest {

    /**
     * Checks that the button launched CaptureActivity, then returns the code in the qrCodeString
     * extra as if a scan had succeeded.
     */
    private static void scan(Activity a, int button, String code) {
        click(a, button);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("qrCodeString", code));
    }

    /**
     * A fresh screen with the node chosen; the node's name arrives asynchronously, so the helper
     * waits for it before returning.
     */
    private static PickupActivity atNode(String nodeId, String name) throws Exception {
        PickupActivity a = Robolectric.buildActivity(PickupActivity.class).setup().get();
        scan(a, R.id.ibscan_adds, nodeId);
        Support.awaitText((TextView) a.findViewById(R.id.ed_address), name);
        return a;
    }

    private static void add(Activity a, String bill, String phone) {
        type(a, R.id.ed_ScanCode, bill);
        type(a, R.id.ed_mobile, phone);
        click(a, R.id.bt_add);
    }

    private static ListView rows(Activity a) {
        return (ListView) a.findViewById(R.id.list_information);
    }

    /**
     * Idling the main looper runs whatever the button's handler posted before the test checks the
     * result.
     */
    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A nanoTime-based bill is unlikely to exist on the server already, so it is not refused as a
     * duplicate when tests run again.
     */
    private static String bill() {
        return "T" + System.nanoTime();
    }

    @Test
    public void depositsAParcelScannedAndSpoken() throws Exception {
        Activity main = Support.signIn();
        click(main, R.id.Bt_Pickup);
        PickupActivity a = Support.next(main, PickupActivity.class);
        scan(a, R.id.ibscan_adds, "1002");
        Support.awaitText((TextView) a.findViewById(R.id.ed_address), "翠湖小区快递柜");
        String bill = bill();
        scan(a, R.id.ibScanBarCode, bill);
        assertEquals(bill, text(a, R.id.ed_ScanCode));
        click(a, R.id.ibMicMobile);
        AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(speech).getView()).setText("138，0013。8000");
        press(speech, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Support.COURIER, text(a, R.id.ed_mobile));
        click(a, R.id.bt_add);
        ListView list = rows(a);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_code);
        assertEquals(bill, row.getText().toString());
        // The submit label counts the rows waiting to be sent.
        assertEquals("提交(1)", text(a, R.id.bt_submit));
        click(a, R.id.bt_submit);
        Support.awaitToast("成功提交1条数据，失败0条数据");
        // Rows that are accepted are removed and the count disappears from the label.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("提交", text(a, R.id.bt_submit));
    }


    @Test
    public void addChecksAddressBillPhoneAndDuplicates() throws Exception {
        // No sign-in is needed here, because every check below is made on the device before any
        // submit.
        PickupActivity a = Robolectric.buildActivity(PickupActivity.class).setup().get();
        // With an empty list, submit refuses before anything else is checked.
        click(a, R.id.bt_submit);
        assertEquals("请先添加数据", ShadowToast.getTextOfLatestToast());
        // The address is checked before the bill and the phone are.
        add(a, "B1", Support.COURIER);
        assertEquals("请先选择或扫描二维码", ShadowToast.getTextOfLatestToast());
        // An unknown node code leaves the field on its prompt.
        scan(a, R.id.ibscan_adds, "9999");
        Support.awaitToast("扫描失败");
        assertEquals("请扫描二维码", text(a, R.id.ed_address));
        scan(a, R.id.ibscan_adds, "1001");
        Support.awaitText((TextView) a.findViewById(R.id.ed_address), "阳光花园驿站");
        add(a, "", Support.COURIER);
        assertEquals("订单号不能为空", ((EditText) a.findViewById(R.id.ed_ScanCode)).getError());
        // A number starting with 128 is refused as a phone number.
        add(a, "B1", "12800138000");
        assertEquals("请输入正确手机号", ((EditText) a.findViewById(R.id.ed_mobile)).getError());
        add(a, "B1", Support.COURIER);
        ShadowToast.reset();
        // Duplicates are detected by bill alone: the same bill with a different phone is still
        // refused.
        add(a, "B1", "13912345678");
        assertEquals("已有单号，请不要重复添加", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A scanned duplicate is refused the same way and the bill field is cleared.
        scan(a, R.id.ibScanBarCode, "B1");
        assertEquals("已有单号，请不要重复添加", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.ed_ScanCode));
        assertEquals(1, rows(a).getAdapter().getCount());
    }

    @Test
    public void rowDeleteAsksThenRemoves() throws Exception {
        PickupActivity a = atNode("1003", "科技园服务站");
        add(a, "B1", Support.COURIER);
        add(a, "B2", "13912345678");
        ListView list = rows(a);
        // Row 0 is B1, the first row added.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("单号:B1\n电话:13800138000"));
        // The negative button keeps the row, and the neutral button below is the one that deletes
        // it.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_delete).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_code);
        assertEquals("B2", row.getText().toString());
        assertEquals("提交(1)", text(a, R.id.bt_submit));
    }

    @Test
    public void refusedRowsStayWithTheirReasons() throws Exception {
        Support.signIn();
        PickupActivity a = atNode("1001", "阳光花园驿站");
        add(a, bill(), Support.COURIER);
        // The test relies on this bill already existing on the server, so the batch is split into
        // one accepted row and one refused row.
        add(a, "75310000001", "13912345678");
        click(a, R.id.bt_submit);
        Support.awaitToast("成功提交1条数据，失败1条数据");
        ListView list = rows(a);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("75310000001", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_code)).getText().toString());
        // Each refused row adds two lines to the dialog, each line ending in a newline.
        assertEquals("错误单号:75310000001\n错误信息:单号已存在\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("提交(1)", text(a, R.id.bt_submit));
    }

    @Test
    public void lowBalanceShowsTheBalanceAndShortBalanceRefuses() throws Exception {
        // Signs in as an account with a low balance; after a successful submit, a dialog shows the
        // balance.
        Support.signIn(Support.LOW_BALANCE, "圆通速递");
        PickupActivity a = atNode("1002", "翠湖小区快递柜");
        add(a, bill(), Support.COURIER);
        click(a, R.id.bt_submit);
        Support.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_seeCount) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        double balance = Double.parseDouble(((TextView) d.findViewById(R.id.tv_seeCount)).getText().toString());
        assertTrue(balance <= 15);
        // The count is the balance divided by the 0.5 fee, truncated: 12.3 gives 24.
        assertEquals(String.valueOf((long) (balance / 0.5)), ((TextView) d.findViewById(R.id.tv_seeCountNumber)).getText().toString());
        assertEquals("大概还可存放", ((TextView) d.findViewById(R.id.tvConsignee)).getText().toString());

        // This account cannot pay for a deposit, so the server refuses the row and it stays in the
        // list.
        Support.signIn(Support.SHORT_BALANCE, "申通快递");
        a = atNode("1002", "翠湖小区快递柜");
        String bill = bill();
        add(a, bill, Support.COURIER);
        click(a, R.id.bt_submit);
        Support.awaitToast("成功提交0条数据，失败1条数据");
        assertEquals("错误单号:" + bill + "\n错误信息:余额不足，请充值\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, rows(a).getAdapter().getCount());
    }

    @Test
    public void aNullBalanceReadsZero() throws Exception {
        Support.signIn();
        PickupActivity a = atNode("1002", "翠湖小区快递柜");
        add(a, bill(), Support.COURIER);
        // Null balance and null count in the reply are both shown as 0.
        assertEquals("0 0", balanceAfter(a, R.id.bt_submit, "{\"resultCode\":\"1\",\"result\":[{\"resultCode\":\"1\"}],"
                + "\"userBalance\":null,\"goodsCounts\":null}"));
    }

    /** Submits while every call is answered with this body; the balance and count that the balance dialog shows. */
    static String balanceAfter(Activity a, int submit, String body) throws Exception {
        // Closing the resource when the block ends stops the replaced replies, so later calls
        // reach the real server again.
        try (AutoCloseable server = serverAnswers(body)) {
            click(a, submit);
            // Waits until the latest dialog is the balance dialog rather than a progress dialog.
            Support.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_seeCount) != null);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_seeCount)).getText() + " " + ((TextView) d.findViewById(R.id.tv_seeCountNumber)).getText();
    }

    @Test
    public void aBatchRefusedWholeMarksEveryRow() throws Exception {
        Support.signIn();
        PickupActivity a = atNode("1001", "阳光花园驿站");
        add(a, "B1", Support.COURIER);
        add(a, "B2", "13912345678");
        // A reply with resultCode 0 refuses the whole batch, and its one errorMsg is repeated for
        // every row.
        try (AutoCloseable server = serverAnswers("{\"resultCode\":\"0\",\"errorMsg\":\"寄存点已停用\"}")) {
            click(a, R.id.bt_submit);
            Support.awaitToast("成功提交0条数据，失败2条数据");
        }
        assertEquals("错误单号:B1\n错误信息:寄存点已停用\n错误单号:B2\n错误信息:寄存点已停用\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, rows(a).getAdapter().getCount());
    }

    @Test
    public void pdaBroadcastFillsTheBill() {
        // Sets the device model before the activity is built, which is when the test expects the
        // scanner broadcast to be picked up.
        ShadowBuild.setModel("i6200S");
        PickupActivity a = Robolectric.buildActivity(PickupActivity.class).setup().get();
        byte[] code = "PDA2024001xx".getBytes();
        // Only the first length bytes are used, so "PDA2024001xx" with a length of 10 fills the
        // field with "PDA2024001".
        a.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", code)
                .putExtra("length", 10).putExtra("barcodeType", (byte) 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PDA2024001", text(a, R.id.ed_ScanCode));
    }

    @Test
    public void scannedNodesComeBackFromTheHistoryAndDepositThere() throws Exception {
        Support.signIn();
        // Scanning 1001 twice and 1003 once leaves two history entries, so repeated scans are not
        // listed twice.
        atNode("1001", "阳光花园驿站");
        atNode("1001", "阳光花园驿站");
        atNode("1003", "科技园服务站");
        PickupActivity a = Robolectric.buildActivity(PickupActivity.class).setup().get();
        click(a, R.id.ed_address);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.op);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds the 1003 node; choosing it fills the address and closes the popup.
        shadowOf(list).performItemClick(1);
        assertEquals("科技园服务站", text(a, R.id.ed_address));
        assertTrue(!popup.isShowing());
        String bill = bill();
        add(a, bill, Support.COURIER);
        click(a, R.id.bt_submit);
        Support.awaitToast("成功提交1条数据，失败0条数据");
        // Looks the bill up through SelectActivity to prove the deposit was recorded at the node
        // chosen from the history.
        Intent find = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class).putExtra("billNo", bill);
        SelectActivity s = Robolectric.buildActivity(SelectActivity.class, find).setup().get();
        final ListView found = (ListView) s.findViewById(R.id.Mylistview);
        Support.await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        TextView addr = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.selAddr);
        assertEquals("地址:科技园服务站", addr.getText().toString());
    }
}
