/*
 * Shows a title-less about screen that displays the current version and handles three taps. The
 * back button closes the screen. One text opens a web page through an ACTION_VIEW intent. The
 * other text starts a phone call to a fixed number. The activity itself is the click listener for
 * all three views, and onClick tells them apart by view id.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.consignee.R;

public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageButton mIbBack;
	private TextView mTvunstand;
	private TextView mTvContact;
	private TextView mtvVasition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		init();
		event();
	}

	private void init() {
		mIbBack = (ImageButton) findViewById(R.id.ib_about_back);
		mTvunstand = (TextView) findViewById(R.id.tv_understand);
		mTvContact = (TextView) findViewById(R.id.tv_contact);
		mtvVasition = (TextView) findViewById(R.id.tv_versition);
		// MainActivity.version is read statically here, so whatever it holds when this screen is
		// created is what the label shows.
		mtvVasition.setText("当前版本-v " + MainActivity.version);
	}

	private void event() {
		mIbBack.setOnClickListener(this);
		mTvunstand.setOnClickListener(this);
		mTvContact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_about_back:
			finish();
			break;
		case R.id.tv_understand:
			Uri uri = Uri.parse("http://www.company.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;

		// ACTION_CALL places the call straight away, rather than only opening the dialer with the
		// number filled in.
		case R.id.tv_contact:
			/* 调用拨号程序 */
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "075500000000"));
			startActivity(intent);
			break;

		}
	}
}
