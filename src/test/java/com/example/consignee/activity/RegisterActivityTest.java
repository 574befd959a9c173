/*
 * Tests RegisterActivity's form: sending a verification code, choosing a company from a dialog or
 * from the spinner, attaching a photo from the gallery or the camera, and the field checks made
 * before submitting. RegisterActivity keeps compName and mCompNameList in static fields, so
 * start() resets them through reflection before each screen; otherwise one test's company list or
 * chosen company would carry into the next. The photo is read from the instance field file, and
 * whether it is null tells which upload the screen used.
 */
package com.example.consignee.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;
import com.example.consignee.R;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * FIELDS and GOOD are parallel arrays in form order: GOOD[i] is a valid value for FIELDS[i].
     */
    private static final int[] FIELDS = {R.id.ed_re_mobil, R.id.ed_re_code, R.id.ed_re_password, R.id.ed_re_name,
            R.id.ed_re_cardNo, R.id.ed_re_carNo};
    private static final String[] GOOD = {"13512345678", "1234", "secret1", "赵六", "110105194912310021", "粤B12345"};

    /** A fresh screen with the server's company list. */
    private static RegisterActivity start() throws Exception {
        ReflectionHelpers.setStaticField(RegisterActivity.class, "compName", null);
        ReflectionHelpers.setStaticField(RegisterActivity.class, "mCompNameList", new ArrayList<String>());
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The statics were just cleared, so this wait only ends once this screen has loaded the
        // company list again.
        await(() -> !((List<?>) field("mCompNameList")).isEmpty());
        return a;
    }

    private static void fill(Activity a, String... values) {
        // values fills the fields from the first one onward, so it may be shorter than FIELDS but
        // not longer.
        for (int i = 0; i < values.length; i++) {
            type(a, FIELDS[i], values[i]);
        }
    }

    /** compName: the company register() sends. */
    private static <T> T field(String name) {
        return ReflectionHelpers.getStaticField(RegisterActivity.class, name);
    }

    /** The screen's photo. */
    private static File photo(RegisterActivity a) {
        return ReflectionHelpers.getField(a, "file");
    }

    private static void pickPicture(RegisterActivity a) {
        // The negative button of the photo-source dialog picks from the gallery.
        Intent pick = photoSource(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri is given three bytes, so the copied photo file has a non-zero
        // length.
        shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(photo(a).length() > 0);
    }

    private static Intent photoSource(Activity a, int button) {
        click(a, R.id.iv_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the dialog's click be handled before the started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registersWithTheDialogsCompanyAndACameraPhoto() throws Exception {
        RegisterActivity a = start();
        fill(a, GOOD[0]);
        click(a, R.id.bt_RegetCode);
        awaitToast("发送成功");
        // Sending the code already sets the default company, the first of the six in the list.
        assertEquals("中通快递", field("compName"));
        click(a, R.id.tvCompany);
        ShadowAlertDialog companies = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("选择一个快递公司", companies.getTitle());
        assertEquals("[中通快递, 圆通速递, 申通快递, 韵达快递, 顺丰速运, 百世快递]", Arrays.toString(companies.getItems()));
        companies.clickOnItem(3);
        assertEquals("韵达快递", text(a, R.id.tvCompany));
        Intent camera = photoSource(a, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera hands back a bitmap in the data extra. Its 40 by 30 size does not matter;
        // only a non-empty saved file is checked.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertTrue(photo(a).length() > 0);
        fill(a, GOOD);
        click(a, R.id.bt_register);
        awaitToast("注册成功"); // /deposit/add refuses a form without its photo
        assertTrue(a.isFinishing());
        assertEquals("韵达快递", field("compName"));
    }

    @Test
    public void withoutAPhotoItRegistersTheSpinnersCompany() throws Exception {
        // A photo is first left on another screen, so the null check below shows that this screen
        // starts without one.
        pickPicture(start()); // an earlier courier's screen
        RegisterActivity a = start();
        ((Spinner) a.findViewById(R.id.SpNode)).setSelection(4);
        ShadowLooper.idleMainLooper();
        // Cancelling the camera must leave file null.
        shadowOf(a).receiveResult(photoSource(a, AlertDialog.BUTTON_NEUTRAL), Activity.RESULT_CANCELED, null);
        fill(a, GOOD);
        click(a, R.id.bt_register);
        awaitToast("注册成功");
        assertNull(photo(a)); // so /deposit/addNoImg, not /deposit/add with the earlier photo
        assertEquals("顺丰速运", field("compName"));
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() throws Exception {
        RegisterActivity a = start();
        // Ten digits is one short of a phone number, so the check fails before any code is
        // requested.
        fill(a, "1351234567");
        click(a, R.id.bt_RegetCode);
        assertEquals("请输入正确手机号", String.valueOf(((EditText) a.findViewById(R.id.ed_re_mobil)).getError()));
        String[] errors = {"请输入正确手机号", "请输入验证码", "密码不能为空", "用户姓名不能为空", "身份证号填写有误", "车牌号不能为空"};
        String[] bad = {"12512345678", "", "", "", "X", ""};
        for (int i = 0; i < FIELDS.length; i++) {
            // Each round restores every good value and spoils only field i, so the error must
            // appear on that field and no dialog may have been shown.
            fill(a, GOOD);
            type(a, FIELDS[i], bad[i]);
            click(a, R.id.bt_register);
            assertEquals(errors[i], String.valueOf(((EditText) a.findViewById(FIELDS[i])).getError()));
            assertNull(ShadowDialog.getLatestDialog());
        }
        fill(a, GOOD);
        // Seventeen characters is one short of an 18-character ID number, so it is refused; adding
        // X as the 18th character makes it accepted.
        type(a, R.id.ed_re_cardNo, "11010519491231002");
        click(a, R.id.bt_register);
        assertEquals("身份证号填写有误", String.valueOf(((EditText) a.findViewById(R.id.ed_re_cardNo)).getError()));
        type(a, R.id.ed_re_cardNo, "11010519491231002X");
        click(a, R.id.bt_register);
        awaitToast("注册成功");
    }
}
