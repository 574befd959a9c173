/*
 * Builds MyQrCode_Activity and checks the bitmap in its img1 view in two ways: zxing must decode
 * it back to the expected download address, and the profile icon's pixels must sit exactly at its
 * centre. A successful decode also shows that the icon covers little enough of the code for the
 * reader to recover it.
 */
package com.example.consignee.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.example.consignee.R;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyQrCode_ActivityTest {

    @Test
    public void showsAQrOfTheDownloadAddressWithTheIconInItsMiddle() throws Exception {
        MyQrCode_Activity a = Robolectric.buildActivity(MyQrCode_Activity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img1)).getDrawable()).getBitmap();
        // The code is treated as square: only the width is read, and it is used for both sides.
        int size = qr.getWidth();
        int[] pixels = new int[size * size];
        qr.getPixels(pixels, 0, size, 0, 0, size, size);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.consignee",
                new QRCodeReader().decode(image).getText());
        Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.icon_profile);
        // Centring offsets: for example, a 300-pixel code and a 60-pixel icon give left = (300 -
        // 60) / 2 = 120.
        int left = (size - icon.getWidth()) / 2, top = (size - icon.getHeight()) / 2;
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                assertEquals(icon.getPixel(x, y), qr.getPixel(left + x, top + y));
            }
        }
    }
}
