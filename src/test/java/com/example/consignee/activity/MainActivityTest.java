/*
 * Drives MainActivity under Robolectric after signIn and checks where each control leads. The
 * search box and the scanner start SelectActivity, the six buttons and the side-menu entries start
 * their own screens, quitting and logging out act on the activity and on the saved sign-in, and
 * the update check ends in a dialog or a toast. Started screens are read one at a time from the
 * shadow's queue of started intents, so every click is followed by started() before the next
 * click; otherwise the assertions would read the wrong intent. Dialogs and toasts are read from
 * Robolectric's latest-dialog and latest-toast records, and work done off the main thread is
 * waited for through await.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.example.consignee.R;
import com.example.consignee.main.activity.*;
import com.zbar.lib.CaptureActivity;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Clicks the open side menu's entry that reads exactly this. */
    private static void menu(Activity a, String item) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText matches any view whose text contains the item, ignoring case, so
            // the exact-equality check keeps a click on 退出 from also clicking 退出登录. When the label
            // itself has no listener, its parent row gets the click instead.
            if (item.equals(((TextView) v).getText().toString())) {
                (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
            }
        }
    }

    /**
     * Pops the next intent the activity started and fails unless its component class is screen. If
     * nothing was started, the intent is null and getComponent throws a NullPointerException
     * rather than failing with an assertion message.
     */
    private static Intent started(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls until Robolectric has recorded an alert dialog, then returns the latest one, because
     * the dialog may only be built after a background step finishes.
     */
    private static AlertDialog awaitDialog() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void searchOpensSelectByPhoneOrElseByBillNumber() {
        MainActivity a = signIn();
        type(a, R.id.ed_code, "13912345678");
        click(a, R.id.ib_Search);
        assertEquals("13912345678", started(a, SelectActivity.class).getStringExtra("tel"));
        // This number has the same length as the phone number above but starts with 12, so the
        // same search sends it as billNo instead of tel.
        type(a, R.id.ed_code, "12912345678");
        click(a, R.id.ib_Search);
        assertEquals("12912345678", started(a, SelectActivity.class).getStringExtra("billNo"));
        // Clearing the box must bring the scan button back into view.
        click(a, R.id.ib_deleted);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_Scan).getVisibility());
    }

    @Test
    public void aScannedCodeOpensSelectByBillNumber() {
        MainActivity a = signIn();
        click(a, R.id.ib_Scan);
        Intent scan = shadowOf(a).getNextStartedActivity();
        // The camera screen is built from the very intent that MainActivity started, so its result
        // can be fed back through receiveResult with that same intent.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The content view's first child is taken as a form whose first child is the code field
        // and whose second child is the confirm button that finishes the camera screen with the
        // typed code.
        ViewGroup form = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("75310000001");
        form.getChildAt(1).performClick();
        shadowOf(a).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("75310000001", text(a, R.id.ed_code));
        assertEquals("75310000001", started(a, SelectActivity.class).getStringExtra("billNo"));
        // A cancelled scan with no data shows the failure toast instead of starting a search.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlideshowTurnsAndTheSixButtonsOpenTheirScreens() {
        MainActivity a = signIn();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Idling the main looper for 4 seconds lets the slideshow's timed step move from page 0 to
        // page 1 of its two pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        // buttons and screens are paired by index, so both arrays must stay in the same order.
        int[] buttons = {R.id.Bt_Pickup, R.id.Bt_SendGoods, R.id.Bt_TimeOrier, R.id.Bt_Select, R.id.Bt_Count, R.id.Bt_Recharge};
        Class<?>[] screens = {PickupActivity.class, GetExpressActivity.class, OverdueActivity.class,
                IntegratedFragment.class, StatistiscMangerActivity.class, RechargeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            started(a, screens[i]);
        }
    }

    @Test
    public void theSideMenuOpensItsScreensAndCloses() {
        MainActivity a = signIn();
        View opener = a.findViewById(R.id.ib_logon);
        click(a, R.id.ib_logon);
        assertEquals(View.GONE, opener.getVisibility());
        String[] items = {"我的钱包", "修改密码", "关于", "二维码"};
        Class<?>[] screens = {MyMoneyActivity.class, ChangePassword_Activity.class, AboutActivity.class, MyQrCode_Activity.class};
        for (int i = 0; i < items.length; i++) {
            menu(a, items[i]);
            started(a, screens[i]);
        }
        View decor = a.getWindow().getDecorView();
        float x = decor.getWidth() * 0.8f, y = decor.getHeight() / 2f; // on the shrunken screen
        // A down event followed by an up event at the same point is a tap. It has to land on the
        // main content, not on the menu, for the menu to close and the opener to reappear.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, opener.getVisibility());
    }

    @Test
    public void quitAsksFirstAndLogoutForgetsTheSavedSignIn() {
        MainActivity a = signIn();
        // A remembered password is saved first, so that the login screen's blank fields show that
        // logout cleared it.
        a.getSharedPreferences("passwordfile", 0).edit().putString("PASSWORD", "pw1")
                .putBoolean("cbRememberPass", true).commit();
        click(a, R.id.ib_logon);
        menu(a, "退出");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出App", shadowOf(ask).getMessage());
        // The negative button declines quitting, so the activity must still be alive afterwards.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        menu(a, "退出登录");
        assertTrue(a.isFinishing());
        LoginActivity login = next(a, LoginActivity.class);
        // Concatenating both fields and comparing the result with the empty string checks that
        // both are blank in one assertion.
        assertEquals("", text(login, R.id.edusername) + text(login, R.id.edpassword));
    }

    @Test
    public void updateFromTheMenuDownloadsTheNewVersionForTheInstaller() throws Exception {
        // External storage is marked as mounted because the package is expected to be written to
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity a = signIn();
        click(a, R.id.ib_logon);
        menu(a, "版本更新");
        AlertDialog offer = awaitDialog();
        assertEquals("检测到新版本，是否立即更新？\n新版本特性\n1.修复了若干问题 2.优化了存件速度\n", shadowOf(offer).getMessage());
        // The negative button here accepts the update. The download finishes in the background, so
        // the install intent is polled for.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign to a local variable.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "乐存.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        String line = "consignee 1.1 update package served by ParcelServer\n"; // the seed's version
        // The expected content is line repeated 200 times: new char[200] is 200 NUL characters,
        // and each of them is replaced by line.
        assertEquals(new String(new char[200]).replace("\0", line), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void checksByItselfAfter12HoursAndSaysWhenUpToDate() throws Exception {
        MainActivity a = signIn();
        SharedPreferences stamp = a.getSharedPreferences("UpdataTime", 0);
        long now = System.currentTimeMillis();
        // A stamp 11 hours old is inside the 12-hour gap, so a second MainActivity must not check
        // for updates by itself.
        stamp.edit().putString("UpdataTime", (now - 11 * 3600000L) + "").commit();
        Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup();
        // The sleep gives any background check time to finish before the looper is idled, so that
        // the null assertion is not simply early.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        stamp.edit().putString("UpdataTime", (now - 13 * 3600000L) + "").commit();
        Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup();
        // At 13 hours the check runs on its own and offers the update. The neutral button cancels
        // it.
        awaitDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
        // Cancelling rewrites the stamp to the current time, so the next automatic check waits a
        // further 12 hours.
        assertTrue(Long.parseLong(stamp.getString("UpdataTime", "")) >= now);

        // With the installed version name set to 1.1, the same version as the update package
        // above, the manual check has to report that the app is up to date.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
        click(a, R.id.ib_logon);
        menu(a, "版本更新");
        awaitToast("当前已经是最新版本");
    }
}
