/*
 * A screen with no title bar that shows the fee explanation layout; PostageBack closes it.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.consignee.R;

/**
 * 资费说明
 */
public class Postage_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.postage_activity);
	}

	/**
	 * Public, void, with one View parameter, the form that a layout's android:onClick handler
	 * needs.
	 */
	public void PostageBack(View v) {
		finish();
	}
}
