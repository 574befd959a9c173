/*
 * Shows a QR code for a fixed app download page, with the profile icon drawn in its centre. init
 * finds the image view and passes the link to BitMapQrCode. BitMapQrCode encodes the link at size
 * 800, draws it onto a new bitmap of the same size and config, and overlays the logo. MyQrCodeBack
 * closes the screen.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.consignee.R;
import com.zxing.encoding.EncodingHandler;

/**
 *二维码
 *
 */
public class MyQrCode_Activity extends Activity {
	private ImageView qrcodeImageView = null;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myqr_code_activity);
		init();
	}

	private void init() {
		qrcodeImageView = (ImageView) findViewById(R.id.img1);
		String downLoad="http://a.app.qq.com/o/simple.jsp?pkgname=com.example.consignee";
		BitMapQrCode(downLoad);
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param downPath   下载地址
	 */
 	private void  BitMapQrCode(String downPath){
 		Resources r = getResources();
		Bitmap qrcodeBitmap;
		// 生成二维码图片,并放到imageview上
 		try { 
			qrcodeBitmap = EncodingHandler.createQRCode(downPath, 800);
			Bitmap logoBmp = BitmapFactory.decodeResource(r, R.drawable.icon_profile); 
			// The new bitmap takes the QR image's width, height and config, so the logo is drawn
			// onto a copy of the same size.
			Bitmap bitmap = Bitmap.createBitmap(qrcodeBitmap.getWidth(), qrcodeBitmap.getHeight(), qrcodeBitmap.getConfig()); 
            Canvas canvas = new Canvas(bitmap); 
            canvas.drawBitmap(qrcodeBitmap, 0, 0, null); 
            // Centres the logo. For example, an 800-pixel code with a 100-pixel logo puts the logo
            // at 400 - 50 = 350 on each axis.
            canvas.drawBitmap(logoBmp,qrcodeBitmap.getWidth() / 2 - logoBmp.getWidth() / 2, qrcodeBitmap.getHeight() / 2 - logoBmp.getHeight() / 2, null); 
            qrcodeImageView.setImageBitmap(bitmap); 
		} catch (Exception e) {
			// Any failure during encoding or drawing only prints a trace and leaves the image view
			// unset.
			e.printStackTrace();
		}
 	}
 	public void MyQrCodeBack(View view) {
		finish();
	}
}
