/*
 * Resets a forgotten password by phone. The user enters a mobile number, asks for an SMS code,
 * then enters the code and the new password twice and submits. Asking for a code checks the
 * number, starts a 60-second countdown that locks the code link, and posts the number to the SMS
 * endpoint. Submitting checks every field and builds JSON of number, new password and code. It
 * encodes that JSON with a fresh random key, as the change screen does, and posts it. A resultCode
 * of "1" closes the screen, and anything else shows the server's errorMsg. Each password field has
 * its own show/hide checkbox.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.untils.EnCode;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword_Activity extends Activity implements
		View.OnClickListener {
	private ImageButton mIbBack;
	private TextView mTv_getCode;
	private EditText mEdnewPassword;
	private EditText mEdmobile;
	private EditText mEdgetCode;
	private EditText mEdnewSurePassword;
	private Button mBt_next;
	private CheckBox reset_show_newpassword;
	private CheckBox reset_show_surepassword;

	/**
	 * Seconds left before a new code can be requested. The countdown thread writes it and the
	 * UI-thread runnables read it.
	 */
	private int mMiss;
	/**
	 * Used only for the reset request; requesting a code shows no dialog.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_activity);
		init();
		event();
	}

	private void init() {
		mIbBack = (ImageButton) findViewById(R.id.ib_forget_back);
		mEdmobile = (EditText) findViewById(R.id.ed_forgetMobile);
		mEdgetCode = (EditText) findViewById(R.id.ed_forgetCode);
		mTv_getCode = (TextView) findViewById(R.id.tv_forgetCode);
		mEdnewPassword = (EditText) findViewById(R.id.ed_new_pasword);
		mEdnewSurePassword = (EditText) findViewById(R.id.ed_sure_new_pasword);
		reset_show_newpassword = (CheckBox) findViewById(R.id.reset_show_newpassword);
		reset_show_surepassword = (CheckBox) findViewById(R.id.reset_show_surepassword);
		mBt_next = (Button) findViewById(R.id.bt_next);

	}

	private void event() {
		mIbBack.setOnClickListener(this);
		mTv_getCode.setOnClickListener(this);
		mBt_next.setOnClickListener(this);
		reset_show_newpassword.setOnClickListener(this);
		reset_show_surepassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_forget_back:
			finish();
			break;
		case R.id.tv_forgetCode:
			getCheckCode();
			break;
		// Each checkbox here toggles only its own field, unlike the single checkbox on the change
		// screen.
		case R.id.reset_show_newpassword:
			if (reset_show_newpassword.isChecked()) {
				mEdnewPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				mEdnewPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.reset_show_surepassword:
			if (reset_show_surepassword.isChecked()) {
				mEdnewSurePassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				mEdnewSurePassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.bt_next:
			BtNext();
			break;
		}
	}

	/**
	 * The countdown starts before the request is sent, so the link stays locked for 60 seconds
	 * even when sending then fails.
	 */
	private void getCheckCode() {

		String mobile = mEdmobile.getText().toString();
		if (!Utils.isMobileNO(mobile)) {
			mEdmobile.setError("请输入正确手机号");
		} else {
			ChangeText();
			HttpUtils https = new HttpUtils();
			RequestParams p = new RequestParams();
			// The number is sent as a plain no field, without the key and params encoding used for
			// the reset request.
			p.addBodyParameter("no", mobile);
			https.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8099/express/express/sms/send", p,
					new RequestCallBack() {

						@Override
						public void onSuccess(ResponseInfo response) {
							String result = response.result.toString();
							System.out.println(result);
							JSONObject object;
							try {
								object = new JSONObject(result);
								// Any resultCode other than "1" toasts errorMsg. A reply that
								// cannot be parsed is only printed, and no toast is shown.
								if ("1".equals(object.getString("resultCode"))) {

									ToastUtil.showToast(
											ForgetPassword_Activity.this, "发送成功");
								} else {
									Toast.makeText(
											ForgetPassword_Activity.this,
											object.getString("errorMsg"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast(ForgetPassword_Activity.this,
									"网络错误,请检查网络环境");

						}
					});

		}
	}

	/**
	 * Locks the code link and counts mMiss down from 60 on a background thread. It posts a label
	 * update each second through runOnUiThread, because views may only be changed on the UI
	 * thread.
	 */
	private void ChangeText() {
		mTv_getCode.setClickable(false);
		mMiss = 60;
		new Thread() {
			@Override
			public void run() {
				// The decrement comes before the sleep, so the first label is posted after one
				// second and reads 59. The loop ends after posting the label for 0, about 60
				// seconds in.
				while (mMiss > 0) {
					mMiss--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTv_getCode.setText(mMiss + "秒后可重发 ");
							// The runnable reads mMiss when it runs, not when it was posted. At 0
							// it makes the link clickable again and replaces the countdown text
							// with the original prompt.
							if (mMiss == 0) {
								mTv_getCode.setClickable(true);
								mTv_getCode.setText("获取验证码");
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Checks run in this order: mobile format, code present, new password present, passwords
	 * equal. Only the first one that fails is reported.
	 */
	private void BtNext() {
		String code = mEdgetCode.getText().toString();
		String newPassword = mEdnewPassword.getText().toString();
		String surePassword = mEdnewSurePassword.getText().toString();
		String mobile = mEdmobile.getText().toString();
		if (!Utils.isMobileNO(mobile)) {
			mEdmobile.setError("请输入正确手机号");
		} else if ("".equals(code)) {
			mEdgetCode.setError("验证码不能为空");
		} else if (newPassword.length() == 0) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!surePassword.equals(newPassword)) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			String params;
			try {
				// { "userNo":"13111111111", "newPass":"***", "code":"1234" }
				JSONObject json = new JSONObject();
				json.put("userNo", mobile);
				// surePassword is sent. It equals newPassword here because the check above has
				// passed.
				json.put("newPass", surePassword);
				json.put("code", code);
				params = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// The dialog opens before the key and request are built. A JSON failure has already
			// returned by this point, so the dialog only ever opens for a request that is sent.
			mDialog = Utils.createLoadingDialog(this, "正在登录,请稍后");
			mDialog.show();
			HttpUtils https = new HttpUtils();
			RequestParams p = new RequestParams();

			// A fresh 16-character key encodes the JSON, and the key itself is encoded into the
			// key field.
			String desKey = Utils.getStringRandom(16);
			String encodeParams = EnCode.enCodeData(params, desKey);
			String encodeDesKey = EnCode.enDESKey(desKey);
			p.addBodyParameter("key", encodeDesKey);
			p.addBodyParameter("params", encodeParams);
			/**
			 * 表单开始
			 */
			https.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8099/express/deposit/changeByTel", p,
					new RequestCallBack() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast(ForgetPassword_Activity.this,
									"网络繁忙，请检查网络环境");
							mDialog.cancel();
						}

						@Override
						public void onSuccess(ResponseInfo response) {
							String result = response.result.toString();

							JSONObject object;
							try {
								object = new JSONObject(result);
								// Success closes the screen and sends the user back to the
								// previous one.
								if ("1".equals(object.getString("resultCode"))) {

									Toast.makeText(ForgetPassword_Activity.this, "修改成功",
											Toast.LENGTH_SHORT).show();
									mDialog.cancel();
									finish();
								} else {
									ToastUtil.showToast(
											ForgetPassword_Activity.this,
											object.getString("errorMsg"));
									mDialog.cancel();

								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(ForgetPassword_Activity.this, "数据异常了，请检查您的操作");
								mDialog.cancel();
							}

						}

					});
		}
	}
}
