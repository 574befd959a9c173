/*
 * Robolectric tests for the recharge screen. A fixed tile or a typed amount opens a pay dialog
 * with both ways to pay, where Alipay goes through PayTask and WeChat needs the app installed. The
 * answer PayTask gives can be set for a test and is reset after each test. The fee page and the
 * recharge record are also reached from this screen.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @After
    public void unpaidAgain() {
        // A null answer puts PayTask back to the unpaid result that the Alipay tile test expects.
        PayTask.setAnswerForTest(null);
    }

    static RechargeActivity open() {
        MainActivity main = signIn();
        click(main, R.id.Bt_Recharge);
        return next(main, RechargeActivity.class);
    }

    /** The pay dialog showing, with the amount on both ways to pay. */
    static Dialog payDialog(String amount) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(amount, ((TextView) d.findViewById(R.id.tvZFB)).getText());
        assertEquals(amount, ((TextView) d.findViewById(R.id.tvWX)).getText());
        return d;
    }

    @Test
    public void alipayForATileIsBilledAndAnswersUnpaid() throws Exception {
        RechargeActivity a = open();
        click(a, R.id.pay50);
        payDialog("50").findViewById(R.id.LayZFB).performClick();
        // With no answer set, paying fails and the screen stays open.
        awaitToast("支付失败");
        assertFalse(a.isFinishing());
    }

    @Test
    public void typedAmountIsCheckedAndAPaidAnswerOpensPaySuccess() throws Exception {
        final RechargeActivity a = open();
        ViewGroup row = (ViewGroup) a.findViewById(R.id.ed_recharge).getParent();
        for (String wrong : new String[] {"", "0"}) {
            // Resetting first makes the assertNull below prove that this attempt opened no dialog.
            ShadowDialog.reset();
            type(a, R.id.ed_recharge, wrong);
            // Child 1 of the input's row is the confirm button; the test finds it only by this
            // position.
            row.getChildAt(1).performClick();
            assertEquals("充值金额金额有误!", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The answer that this test treats as paid, which closes the screen and opens
        // PaySuccessActivity.
        PayTask.setAnswerForTest("resultStatus={9000};memo={};result={}");
        type(a, R.id.ed_recharge, "30");
        row.getChildAt(1).performClick();
        payDialog("30").findViewById(R.id.LayZFB).performClick();
        await(() -> a.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        next(a, PaySuccessActivity.class);
    }

    @Test
    public void weChatWithoutTheAppPostageAndRecords() {
        RechargeActivity a = open();
        click(a, R.id.pay100);
        payDialog("100").findViewById(R.id.LayWX).performClick();
        // Without WeChat installed, the dialog is dismissed and only a toast is shown.
        assertEquals("您还未安装微信，不能进行微信支付~", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(a, R.id.tvPostage);
        Postage_Activity postage = next(a, Postage_Activity.class);
        // The fee text is the second child of the page's root view.
        ViewGroup page = (ViewGroup) ((ViewGroup) postage.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(1)).getText().toString().startsWith("存件：每件0.5元"));
        click(postage, R.id.ib_postage_back);
        assertTrue(postage.isFinishing());

        // The record button only starts RechargeRecord_Activity, and the test checks the started
        // intent.
        click(a, R.id.tvRecord);
        assertEquals(RechargeRecord_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
