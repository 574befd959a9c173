/*
 * Covers GetExpressActivity, which takes a parcel order for sending. A bill number that is typed,
 * scanned or received from a scanner broadcast is queried, the found order fills in the phone
 * number, and submit checks the query state, the company, the fields and the weight before
 * sending. query() resets the toast record first, so awaitToast sees the answer to this query and
 * not an earlier toast. The weight control is an AddAndSubView whose children are used by index,
 * and a successful submit clears the form.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static com.example.consignee.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.consignee.R;
import com.example.consignee.Support;
import com.example.consignee.bean.AddAndSubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetExpressActivityTest {

    private static GetExpressActivity open() {
        return Robolectric.buildActivity(GetExpressActivity.class).setup().get();
    }

    private static void query(Activity a, String bill, String toast) throws Exception {
        ShadowToast.reset();
        type(a, R.id.edgetScanCode, bill);
        click(a, R.id.ibgetSearch);
        Support.awaitToast(toast);
    }

    /** The weight view's children: minus, number field, plus. */
    private static ViewGroup weight(Activity a) {
        LinearLayout box = (LinearLayout) a.findViewById(R.id.linearLayout);
        // The weight control is taken to be the last child of linearLayout.
        return (AddAndSubView) box.getChildAt(box.getChildCount() - 1);
    }

    private static Dialog goodsDialog(Activity a) {
        click(a, R.id.tvgetCango);
        return ShadowDialog.getLatestDialog();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // getError returns null when no error has been set, so null is returned instead of calling
        // toString on it.
        return e == null ? null : e.toString();
    }

    @Test
    public void takesAnOrderForSending() throws Exception {
        Activity main = Support.signIn();
        click(main, R.id.Bt_SendGoods);
        GetExpressActivity a = Support.next(main, GetExpressActivity.class);
        query(a, "88010000001", "查询成功");
        assertEquals("13511112222", text(a, R.id.ed_getmobile));
        Dialog goods = goodsDialog(a);
        goods.findViewById(R.id.tvsmcp).performClick();
        assertEquals("数码产品", text(a, R.id.tvgetCango));
        assertFalse(goods.isShowing());
        ViewGroup w = weight(a);
        // Starting from 0, plus twice and minus once leave 1.
        w.getChildAt(2).performClick();
        w.getChildAt(2).performClick();
        w.getChildAt(0).performClick();
        assertEquals("1", ((EditText) w.getChildAt(1)).getText().toString());
        type(a, R.id.edget_name, "赵六");
        click(a, R.id.getSubmit);
        Support.awaitToast("提交成功");
        assertEquals("", text(a, R.id.edgetScanCode));
        assertEquals("", text(a, R.id.edget_name));
        assertEquals("", text(a, R.id.ed_getmobile));
        // Querying the same bill again after a successful submit reports it as already collected.
        query(a, "88010000001", "该订单已揽收");
    }

    @Test
    public void scannedAndPdaBillsFillThePhone() throws Exception {
        GetExpressActivity a = open();
        click(a, R.id.ibgetScan);
        Intent started = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("qrCodeString", "88010000004"));
        Support.awaitToast("查询成功");
        assertEquals("13511115555", text(a, R.id.ed_getmobile));

        ShadowToast.reset();
        // The model is set before open() because only the screen built afterwards is expected to
        // take the scanner broadcast; the scan above came back through an activity result instead.
        ShadowBuild.setModel("i6200S");
        GetExpressActivity pda = open();
        byte[] code = "88010000004".getBytes();
        // The broadcast carries the bill as bytes together with their length and a type byte; the
        // edit box must then show the decoded text.
        pda.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", code)
                .putExtra("length", code.length).putExtra("barcodeType", (byte) 1));
        Support.awaitToast("查询成功");
        assertEquals("88010000004", text(pda, R.id.edgetScanCode));
        assertEquals("13511115555", text(pda, R.id.ed_getmobile));
    }

    @Test
    public void submitChecksTheOrderTheCompanyAndTheFields() throws Exception {
        Support.signIn();
        GetExpressActivity a = open();
        // Submitting before any query is refused with a toast.
        click(a, R.id.getSubmit);
        assertEquals("请先查询单号,再提交", ShadowToast.getTextOfLatestToast());
        query(a, "88019999999", "没有这个待寄订单");
        query(a, "88010000004", "查询成功");
        type(a, R.id.edget_name, "赵六");
        weight(a).getChildAt(2).performClick();
        click(a, R.id.getSubmit);
        // This order's company differs from the signed-in account's company, so the screen refuses
        // to send it.
        assertEquals("当前快递公司为:中通快递\n 代寄件快递为:顺丰速运,不能代寄", ShadowToast.getTextOfLatestToast());

        // A fresh screen starts with no queried order and zero weight.
        a = open();
        query(a, "88010000002", "查询成功");
        click(a, R.id.getSubmit);
        assertEquals("寄件人不能为空", error(a, R.id.edget_name));
        type(a, R.id.edget_name, "赵六");
        type(a, R.id.ed_getmobile, "1351111333");
        click(a, R.id.getSubmit);
        assertEquals("请输入正确手机号", error(a, R.id.ed_getmobile));
        type(a, R.id.ed_getmobile, "13511113333");
        // Minus at 0 keeps the weight at 0, and a zero weight is refused at submit.
        weight(a).getChildAt(0).performClick();
        assertEquals("0", ((EditText) weight(a).getChildAt(1)).getText().toString());
        click(a, R.id.getSubmit);
        assertEquals("重量不能为0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedQueryForgetsTheLastOrder() throws Exception {
        Support.signIn();
        GetExpressActivity a = open();
        weight(a).getChildAt(2).performClick();
        query(a, "88010000003", "查询成功");
        // A failed query must drop the earlier successful order, so submit asks for a query again
        // even though every field is typed in by hand.
        query(a, "88019999999", "没有这个待寄订单");
        type(a, R.id.edgetScanCode, "88010000002");
        type(a, R.id.ed_getmobile, "13511113333");
        type(a, R.id.edget_name, "赵六");
        click(a, R.id.getSubmit);
        assertEquals("请先查询单号,再提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherGoodsAreTyped() {
        GetExpressActivity a = open();
        Dialog goods = goodsDialog(a);
        goods.findViewById(R.id.tvother).performClick();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.layCango).getVisibility());
        goods.findViewById(R.id.Cangosubmit).performClick();
        assertEquals("物品不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) goods.findViewById(R.id.edCango)).setText("茶叶");
        goods.findViewById(R.id.Cangosubmit).performClick();
        assertEquals("茶叶", text(a, R.id.tvgetCango));
        assertFalse(goods.isShowing());
    }

    @Test
    public void aNullBalanceReadsZero() throws Exception {
        Support.signIn();
        GetExpressActivity a = open();
        query(a, "88010000002", "查询成功");
        type(a, R.id.edget_name, "赵六");
        weight(a).getChildAt(2).performClick();
        // balanceAfter from PickupActivityTest submits with a reply whose balance and count are
        // null and returns what the screen then shows; both values must read 0.
        assertEquals("0 0", PickupActivityTest.balanceAfter(a, R.id.getSubmit,
                "{\"resultCode\":\"1\",\"userBalance\":null,\"goodsSendCounts\":null}"));
    }
}
