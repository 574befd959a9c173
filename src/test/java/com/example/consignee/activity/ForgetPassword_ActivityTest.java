/*
 * Tests the SMS-code password reset: requesting a code, entering it with a new password, and the
 * order in which the inputs are checked.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import com.example.consignee.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassword_ActivityTest {

    private static String error(ForgetPassword_Activity a, int id) {
        // String.valueOf turns a missing error into "null" instead of throwing, so assertEquals
        // reports the mismatch.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        ForgetPassword_Activity a = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        type(a, R.id.ed_forgetMobile, COURIER);
        click(a, R.id.tv_forgetCode);
        // The code button is disabled as soon as the request goes out, before the reply's toast.
        assertFalse(a.findViewById(R.id.tv_forgetCode).isClickable());
        awaitToast("发送成功");
        type(a, R.id.ed_forgetCode, "4711");
        type(a, R.id.ed_new_pasword, "secret2");
        type(a, R.id.ed_sure_new_pasword, "secret2");
        click(a, R.id.bt_next);
        awaitToast("修改成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void checksThePhoneTheCodeAndTheRepeatedPassword() {
        ForgetPassword_Activity a = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        // Ten digits, one short of a phone number.
        type(a, R.id.ed_forgetMobile, "1380013800");
        click(a, R.id.tv_forgetCode);
        assertEquals("请输入正确手机号", error(a, R.id.ed_forgetMobile));
        assertTrue(a.findViewById(R.id.tv_forgetCode).isClickable());
        type(a, R.id.ed_new_pasword, "secret2");
        type(a, R.id.ed_sure_new_pasword, "secret3");
        // The phone is checked first, even when other fields are also wrong.
        click(a, R.id.bt_next);
        assertEquals("请输入正确手机号", error(a, R.id.ed_forgetMobile));
        type(a, R.id.ed_forgetMobile, COURIER);
        click(a, R.id.bt_next);
        assertEquals("验证码不能为空", error(a, R.id.ed_forgetCode));
        type(a, R.id.ed_forgetCode, "4711");
        click(a, R.id.bt_next);
        // A password mismatch is shown as a toast, not as a field error, and is found before any
        // request, so no dialog exists.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
