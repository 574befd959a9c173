/*
 * Lets a user change their password from three fields: the old password, the new one and its
 * confirmation. Each field has a clear button that is shown only while the field has text, and one
 * checkbox shows or hides all three fields. The change button checks the two new entries and packs
 * the user number and both passwords into JSON. It encodes that JSON with a fresh random key and
 * posts it. The reply's resultCode decides whether the screen closes or the server's error text is
 * shown. The loading dialog opened before the request is cancelled on every callback path.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class ChangePassword_Activity extends Activity {
	/**
	 * Fields 1, 2 and 3 hold the old password, the new password and its confirmation, in the order
	 * change() reads them.
	 */
	private EditText mEdPassword1 = null;
	private EditText mEdPassword2 = null;
	private EditText mEdPassword3 = null;
	private ImageButton mIbback;
	private ImageButton mIbdeleted1;
	private ImageButton mIbdeleted2;
	private ImageButton mIbdeleted3;
	private Button mBtchange;
	/**
	 * Created for each request in change() and cancelled by every success, error and failure
	 * branch of its callback.
	 */
	private Dialog mDialog;
	private CheckBox show = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword);
		init();
		event();
	}

	private void init() {
		show = (CheckBox) findViewById(R.id.show);
		mIbdeleted1 = (ImageButton) findViewById(R.id.ivdeleted1);
		mIbdeleted2 = (ImageButton) findViewById(R.id.ivdeleted2);
		mIbdeleted3 = (ImageButton) findViewById(R.id.ivdeleted3);
		mIbback = (ImageButton) findViewById(R.id.ivbackchange);
		mEdPassword1 = (EditText) findViewById(R.id.ed_ypassword);
		mEdPassword2 = (EditText) findViewById(R.id.ed_ypassword1);
		mEdPassword3 = (EditText) findViewById(R.id.ed_ypassword2);
		mBtchange = (Button) findViewById(R.id.bt_change_password);
	}

	private void event() {
		mIbback.setOnClickListener(listener);
		mIbdeleted1.setOnClickListener(listener);
		mIbdeleted2.setOnClickListener(listener);
		mIbdeleted3.setOnClickListener(listener);
		mBtchange.setOnClickListener(listener);
		// One shared watcher serves all three fields, and it rechecks every field on each edit,
		// not only the field that changed.
		mEdPassword1.addTextChangedListener(watcher);
		mEdPassword2.addTextChangedListener(watcher);
		mEdPassword3.addTextChangedListener(watcher);
		show.setOnClickListener(listener);
	}

	/**
	 * Each clear button is GONE while its field is empty and VISIBLE otherwise. For example,
	 * typing one character in field 2 shows ivdeleted2, and deleting that character hides it
	 * again.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mEdPassword1.getText().length() == 0) {
				mIbdeleted1.setVisibility(View.GONE);
			} else {
				mIbdeleted1.setVisibility(View.VISIBLE);
			}

			if (mEdPassword2.getText().length() == 0) {

				mIbdeleted2.setVisibility(View.GONE);
			} else {
				mIbdeleted2.setVisibility(View.VISIBLE);
			}

			if (mEdPassword3.getText().length() == 0) {

				mIbdeleted3.setVisibility(View.GONE);
			} else {
				mIbdeleted3.setVisibility(View.VISIBLE);
			}
		}

	};
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivbackchange:
				finish();
				break;
			case R.id.ivdeleted1:
				// Setting empty text fires the watcher, which then hides this same clear button.
				mEdPassword1.setText("");
				break;
			case R.id.ivdeleted2:
				mEdPassword2.setText("");
				break;
			case R.id.ivdeleted3:
				mEdPassword3.setText("");
				break;
			case R.id.bt_change_password:
				change();
				break;
			// The checkbox has already toggled when onClick runs, so isChecked() gives the new
			// state. HideReturnsTransformationMethod shows the characters and
			// PasswordTransformationMethod masks them.
			case R.id.show:
				if (show.isChecked()) {
					mEdPassword1
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					mEdPassword2
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					mEdPassword3
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mEdPassword1
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					mEdPassword2
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					mEdPassword3
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Only the two new entries are checked locally, and they must be non-empty and equal. The old
	 * password goes to the server as typed.
	 */
	private void change() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		String ypassword = mEdPassword1.getText().toString();
		String password = mEdPassword2.getText().toString();
		String makepassword = mEdPassword3.getText().toString();
		// The empty check runs before the equality check, so two empty fields get the empty
		// message instead of passing as equal.
		if (makepassword.length() == 0 || password.length() == 0) {
			ToastUtil.showToast(this, "新密码不能为空");
		} else if (!makepassword.equals(password)) {
			ToastUtil.showToast(this, "两次输入密码不一致");
		} else {
			String params;
			try {
				JSONObject json = new JSONObject();
				// String.valueOf makes userNo a JSON string, whatever type MainActivity stores it
				// as.
				json.put("userNo", String.valueOf(MainActivity.userNo));
				json.put("oldPass", ypassword);
				json.put("newPass", makepassword);
				params = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// the params are encrypted with a random key, which is sent encoded alongside
			String desKey = Utils.getStringRandom(16);
			// The same desKey must feed both calls. The JSON is encoded with it, the key is
			// encoded separately, and the two go out as the params and key body fields.
			String encodeParams = EnCode.enCodeData(params, desKey);
			String encodeDesKey = EnCode.enDESKey(desKey);
			p.addBodyParameter("key", encodeDesKey);
			p.addBodyParameter("params", encodeParams);
			
			// The dialog is shown only after validation passes, so a failed check never leaves a
			// dialog open.
			mDialog = Utils.createLoadingDialog(this, "正在修改,请稍后");
			mDialog.show();
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example:8099/express/deposit/changePwd", p,
					new RequestCallBack() {

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg);
							ToastUtil.showToast(ChangePassword_Activity.this,"网络有问题");
							mDialog.cancel();
						}

						@Override
						public void onSuccess(ResponseInfo response) {
							// The callback is a raw RequestCallBack, so the body is taken with
							// toString() instead of as a typed String.
							String result = response.result.toString();
							System.out.println(result);
							JSONObject object;
							try {
								object = new JSONObject(result);
								// Only a resultCode of exactly "1" counts as success. Any other
								// value shows errorMsg and keeps the screen open for another try.
								if ("1".equals(object.getString("resultCode"))) {
									ToastUtil.showToast(ChangePassword_Activity.this, "修改成功,请前往登录页面重新登录");
									mDialog.cancel();
									finish();
								} else {
									ToastUtil.showToast(ChangePassword_Activity.this, object.getString("errorMsg"));
									mDialog.cancel();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(ChangePassword_Activity.this, "数据异常了，请检查您的操作");
								mDialog.cancel();
							}

						}
					});
		}
	}
}
