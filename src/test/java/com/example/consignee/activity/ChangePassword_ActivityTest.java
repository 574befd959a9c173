/*
 * Tests the change-password screen against the server: a successful reply, a reply that is not
 * JSON, and input refused before anything is sent. The start helper signs in and fills the old,
 * new and repeated password fields.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;

import com.example.consignee.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChangePassword_ActivityTest {

    private static ChangePassword_Activity start(String old, String fresh, String again) {
        signIn();
        ChangePassword_Activity a = Robolectric.buildActivity(ChangePassword_Activity.class).setup().get();
        type(a, R.id.ed_ypassword, old);
        type(a, R.id.ed_ypassword1, fresh);
        type(a, R.id.ed_ypassword2, again);
        return a;
    }

    @Test
    public void changesThePassword() throws Exception {
        ChangePassword_Activity a = start("secret1", "secret2", "secret2");
        click(a, R.id.bt_change_password);
        // The toast comes from the server reply, so this waits on the main looper; the screen then
        // closes.
        awaitToast("修改成功,请前往登录页面重新登录");
        assertTrue(a.isFinishing());
    }

    @Test
    public void aReplyThatIsNotJsonIsToldAndReleasesTheScreen() throws Exception {
        ChangePassword_Activity a = start("secret1", "secret2", "secret2");
        // The fixed HTML reply is served only inside this block; the hosts file is restored on
        // exit.
        try (AutoCloseable server = serverAnswers("<html>502 Bad Gateway</html>")) {
            click(a, R.id.bt_change_password);
            awaitToast("数据异常了，请检查您的操作");
        }
        // The loading dialog opened for the request must be closed again after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusesAnEmptyOrUnequalNewPassword() {
        ChangePassword_Activity a = start("secret1", "secret2", "");
        click(a, R.id.bt_change_password);
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_ypassword2, "secret3");
        click(a, R.id.bt_change_password);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Both checks fail before any request, so no dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
