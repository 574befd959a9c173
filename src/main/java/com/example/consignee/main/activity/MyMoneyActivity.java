/*
 * Fetches the signed-in user's balance and two goods counts once, when the screen opens, and
 * writes them into three text views. onCreate sets the layout and calls init, which looks up the
 * views and immediately calls getMoney. getMoney posts MainActivity.userNo and fills the views
 * from the JSON reply while a loading dialog is shown.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends Activity {
	private TextView t1,t2,t3;
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mymoney_activity);
		init();
	}
	private void init() {
		t1 = (TextView) findViewById(R.id.tv_money);
		t2 = (TextView) findViewById(R.id.tv_count);
		t3 = (TextView) findViewById(R.id.tv_Sendcount);
		getMoney();
	}
	/**
	 * Closes the screen; the View parameter gives it the signature Android requires for a click
	 * handler named in a layout.
	 */
	public void BackMoney(View v){
		finish();
	}
	
	/**
	 * 获取用户余额
	 */
	private void getMoney(){
		mDialog = Utils.createLoadingDialog(this, "查询查询,请稍后");
		mDialog.show();//启动对话框
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sendTel", MainActivity.userNo);
		// The loading dialog is dismissed on every path: on network failure, on success once the
		// reply has been parsed, and on a JSON error.
		httpUtils.send(HttpMethod.POST, "https://www.consignee.example:8099/express/deposit/getUserBalance",
				params, new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						ToastUtil.showToast(MyMoneyActivity.this, "网络有误，请检查网络环境");
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo response) {
						System.out.println(response.result.toString());
						JSONObject object;
						try {
							object = new JSONObject(response.result.toString());
							mDialog.dismiss();
							String uesrBalance = object.getString("userBalance");
							String goodsCounts = object.getString("goodsCounts");
							String goodsSendCounts = object.getString("goodsSendCounts");
							ToastUtil.showToast(MyMoneyActivity.this, "查询成功");
							t1.setText(uesrBalance);
							t2.setText(goodsCounts);
							t3.setText(goodsSendCounts);
							// org.json's getString turns a JSON null into the text "null", so
							// these checks overwrite the raw values just written, replacing "null"
							// and a "0.0" count with "0".
							if("null".equals(uesrBalance))
							{
								t1.setText("0");
							}
							if("0.0".equals(goodsCounts) || "null".equals(goodsCounts))
							{
								t2.setText("0");
							}
							if("0.0".equals(goodsSendCounts) || "null".equals(goodsSendCounts))
							{
								t3.setText("0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(MyMoneyActivity.this, "数据异常了，请检查您的操作");
							mDialog.dismiss();
						}
					}

				});
	}
}
