/*
 * Shows a payment result passed in as a JSON string under the "result" key of the "payResult"
 * bundle extra. The string is parsed on a background thread. Its inner "result" object's createBy,
 * createTime and totalFee are then posted to the UI thread, where they fill three text views. Both
 * button handlers just finish the activity.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.consignee.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ZFB_PayResultActivity extends Activity {
	private TextView mtv_payInfo;
	private TextView mtv_payCount;
	private TextView mtv_payDate;
	private TextView mtv_money;
	private String json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zfb_payresult_activity);
		init();
	}
	private void init() {
		mtv_payInfo = (TextView) this.findViewById(R.id.tv_payInfo);
		mtv_payCount = (TextView) this.findViewById(R.id.tv_payCount);
		mtv_payDate = (TextView) this.findViewById(R.id.tv_payDate);
		mtv_money = (TextView) this.findViewById(R.id.tv_money);
		// With no "result" key the empty default makes the JSON parse fail; the exception is
		// printed and the views keep their layout text.
		json = this.getIntent().getBundleExtra("payResult")
				.getString("result", "");
		new Thread() {
			public void run() {
				try {
					// Expects an outer object whose "result" member holds createBy, createTime and
					// totalFee; any missing key throws JSONException before the UI update is
					// posted, so no view changes.
					final JSONObject obj = new JSONObject(json)
							.getJSONObject("result");

					final String createBy = obj.getString("createBy");
					final String createTime = obj.getString("createTime");
					final String totalFee = obj.getString("totalFee");
					// views may only be touched on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mtv_payCount.setText(createBy);
							mtv_payDate.setText(createTime);
							mtv_money.setText(totalFee);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	public void PayBack(View v){
		//返回按钮和确定按钮销毁该activity
		finish();
	}
	public void MakeSure(View v){
		finish();
	}
}
