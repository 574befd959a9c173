/*
 * Tests the login screen: signing in and the data handed to the main screen, what is stored and
 * printed depending on the remember-password box, input checks before sending, the list of recent
 * accounts, and the show-password toggle. Several tests build a fresh LoginActivity after
 * destroying an earlier one. They therefore observe what one instance saved to shared preferences
 * and what the next one reads back.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.click;
import static com.example.consignee.Support.text;
import static com.example.consignee.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.consignee.R;
import com.example.consignee.Support;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signsInAndRemembersTheAccount() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        type(activity, R.id.edusername, Support.COURIER);
        type(activity, R.id.edpassword, "secret1");
        click(activity, R.id.Bt_Login);
        // Login finishes the activity after the reply, so finishing is the signal that the reply
        // was handled.
        Support.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The started intent carries the account bundle that MainActivity reads.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("张三", main.getBundleExtra("userNameResult").getString("userName"));
        assertEquals("中通快递", main.getBundleExtra("userNameResult").getString("compName"));
        // Destroying the first instance lets a new one start from what was saved.
        controller.destroy();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Support.COURIER, text(again, R.id.edusername));
        // With remember-password left at its default, the password comes back too.
        assertEquals("secret1", text(again, R.id.edpassword));
    }

    @Test
    public void withoutRememberPasswordThePasswordIsNeitherKeptNorPrinted() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A password saved beforehand, so the test also shows that unchecking removes an existing
        // one.
        activity.getSharedPreferences("passwordfile", 0).edit().putString("PASSWORD", "secret0").commit();
        type(activity, R.id.edusername, Support.COURIER);
        type(activity, R.id.edpassword, "secret1");
        activity.findViewById(R.id.check).performClick(); // 记住密码 off
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Only output printed while the click runs is captured; anything printed later, when the
        // reply arrives, is not.
        System.setOut(new PrintStream(printed, true));
        try {
            click(activity, R.id.Bt_Login);
        } finally {
            // Restored in finally, so a failing click does not leave System.out redirected for
            // other tests.
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("secret1"));
        Support.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // After the reply, the stored password is gone rather than left at the earlier value.
        assertFalse(activity.getSharedPreferences("passwordfile", 0).contains("PASSWORD"));
    }

    @Test
    public void malformedPhoneIsMarkedAndNothingIsSent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edusername, "1380013800");
        type(activity, R.id.edpassword, "secret1");
        click(activity, R.id.Bt_Login);
        assertEquals("用户名输入有误", ((EditText) activity.findViewById(R.id.edusername)).getError());
        // No loading dialog means the request was never started.
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.edusername, Support.COURIER);
        type(activity, R.id.edpassword, "");
        click(activity, R.id.Bt_Login);
        assertEquals("密码不能为空", ((EditText) activity.findViewById(R.id.edpassword)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLastFiveAccountsDropDownNewestLast() {
        // Six instances each type a number and are destroyed, so six accounts pass through
        // storage.
        for (int i = 1; i <= 6; i++) {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            type(controller.get(), R.id.edusername, "1380000000" + i);
            controller.destroy();
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The field shows the account typed last.
        assertEquals("13800000006", text(activity, R.id.edusername));
        click(activity, R.id.ib_more_userNo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Only five are kept: the first number typed has been dropped, and the list runs from
        // oldest to newest, so index 0 holds the second one.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("13800000002", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(1);
        // Item 1 is the third account typed, and picking it fills the field.
        assertEquals("13800000003", text(activity, R.id.edusername));
    }

    @Test
    public void showPasswordTogglesTheField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.edpassword);
        click(activity, R.id.shoupassword);
        // The first click shows the text plainly; the second hides it again.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(activity, R.id.shoupassword);
        assertTrue(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }
}
