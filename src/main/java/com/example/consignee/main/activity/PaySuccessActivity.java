/*
 * A screen with no title bar that shows the payment-success layout; MakeSure closes it.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.consignee.R;

/**
 * 支付宝支付成功
 */
public class PaySuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_success);
	}

	public void MakeSure(View v) {
		finish();
	}
}
