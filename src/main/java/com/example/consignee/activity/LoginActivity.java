/*
 * Runs the login screen. On creation it restores the remembered username and password from the
 * "passwordfile" preferences, then loads a serialized list of recent usernames from the private
 * file "userNo.obj" and puts the newest one in the name field. The arrow button opens a drop-down
 * of those names, and back must be pressed twice to leave. Login validates the input, encodes the
 * JSON credentials with a fresh random key, and POSTs them. Success updates the preferences and
 * opens MainActivity; onDestroy writes the recent-name list back to the file.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.untils.EnCode;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnItemClickListener,
		OnDismissListener {

	private EditText mEdName;
	private EditText mEdPassword;
	private ImageButton mIb_More_userNo;
	private Button mBtLogin;
	private TextView mBtRegister;
	private TextView mTvReset;
	private CheckBox savepassword;
	private String userNo;
	private String password;
	private PopupWindow mPopup;
	private ListView mListView;
	/**
	 * Set when the popup is shown and cleared only in onDismiss, so the arrow button toggles
	 * between showing and dismissing.
	 */
	private boolean mShowing;
	/**
	 * Ensures the popup is built at most once, and only after mList holds at least one name.
	 */
	private boolean mInitPopup;
	private Dialog mDialog;
	private SharedPreferences sp;
	private String json;
	private CheckBox showPasswod = null;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Time of the last back press. It starts at 0, so the first press always falls through to the
	 * toast branch.
	 */
	private long time;
	
	

	/**
	 * Recent usernames with the newest last. initlist replaces this list with the deserialized
	 * one, and the adapter shares it.
	 */
	private ArrayList<String> mList = new ArrayList<String>();

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ib_more_userNo:
				// The popup is built lazily on the first click that finds names. The password is
				// cleared only then, because a different account may be picked.
				if (mList != null && mList.size() > 0 && !mInitPopup) {
					mInitPopup = true;
					initPopup();
					mEdPassword.setText("");
				}
				// If the list was empty, mPopup stays null and the button does nothing.
				if (mPopup != null) {
					if (!mShowing) {
						mPopup.showAsDropDown(mEdName, 15, -5);
						mShowing=true;
					} else {
						// mShowing is not reset here; dismiss() triggers onDismiss, which resets
						// it.
						mPopup.dismiss();
					}
				}

				break;
			case R.id.shoupassword:

				// A checked box shows the password as plain text; an unchecked one masks it again.
				if (showPasswod.isChecked()) {
					mEdPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mEdPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				break;

			case R.id.Bt_Login:
				login();

				break;
			case R.id.tv_reset:
				Intent intent2 = new Intent(LoginActivity.this,
						ForgetPassword_Activity.class);
				startActivity(intent2);
				break;
			case R.id.regist:
				Intent intent1 = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent1);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		// init must run before initlist because initlist writes into mEdName, and its newest entry
		// overwrites any name savePassword restored. event then wires the listeners.
		init();
		initlist();
		event();

	}

	private void init() {
		mBtRegister = (TextView) findViewById(R.id.regist);
		mBtLogin = (Button) findViewById(R.id.Bt_Login);
		mTvReset = (TextView) findViewById(R.id.tv_reset);
		mEdName = (EditText) findViewById(R.id.edusername);
		mEdPassword = (EditText) findViewById(R.id.edpassword);
		mIb_More_userNo = (ImageButton) findViewById(R.id.ib_more_userNo);
		showPasswod = (CheckBox) findViewById(R.id.shoupassword);
		savepassword = (CheckBox) findViewById(R.id.check);
		// 与sp绑定关系的id
		sp = this.getSharedPreferences("passwordfile", MODE_PRIVATE);
		savePassword();

	}

	/**
	 * 读取记住的用户名和密码
	 */
	private void savePassword() {
		// The checkbox starts checked even when no remembered flag is stored.
		savepassword.setChecked(true);
		// 读取Shared文件中的boolean值
		// 获取SharedPreferences 存储值的文件名，用存储值的key匹配 存储值的类型
		boolean choseRemember = sp.getBoolean("cbRememberPass", false);
		// 获取存储的值
		String name = sp.getString("USER_NAME", "");
		// Missing keys yield empty strings, and the fields are filled only when cbRememberPass is
		// true.
		String password = sp.getString("PASSWORD", "");
		// 判断记住密码多选框的状态
		// 储存Shared文件 名称文件名为通过sp储存值和读取值 ,MODE_PRIVATE文件操作模式，MODE_PRIVATE是默认操作模式，代表该文件是私有数据，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件

		if (choseRemember == true) {

			// 设置默认checkbox为真
			mEdName.setText(name);
			mEdPassword.setText(password);
			savepassword.setChecked(true);
		}

	}

	private void initlist() {
		ObjectInputStream ois = null;
		InputStream fis = null;
		try {
			fis = openFileInput("userNo.obj");
			ois = new ObjectInputStream(fis);

			// On first run the file does not exist and openFileInput throws. The exception is
			// caught and mList keeps its initial empty list.
			mList = (ArrayList<String>) ois.readObject();
			if (mList.size() > 0) {
				// The last element is the most recently used name, because onDestroy appends it at
				// the end.
				mEdName.setText(mList.get(mList.size() - 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the ObjectInputStream also closes the wrapped stream. If building ois
			// failed, only fis is closed.
			if (ois != null || fis != null) {
				try {
					(ois != null ? ois : fis).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void event() {
		mBtRegister.setOnClickListener(listener);
		mTvReset.setOnClickListener(listener);
		mBtLogin.setOnClickListener(listener);
		showPasswod.setOnClickListener(listener);
		mIb_More_userNo.setOnClickListener(listener);
	}

	private void initPopup() {

		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mList);
		mListView = new ListView(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		int height = LayoutParams.WRAP_CONTENT;
		// Read at click time, after layout, so the drop-down matches the name field's width.
		int width = mEdName.getWidth();
		System.out.println(width);
		// The focusable popup with outside touch enabled dismisses when the user taps elsewhere.
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_edittext));
		mPopup.setOnDismissListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 最近使用的账号移到列表末尾，最多保留5个
		String no = mEdName.getText().toString();
		// Removing and then re-adding moves an existing name to the end without duplicating it.
		// For example, [a,b,c] with b typed becomes [a,c,b]. An empty field adds nothing.
		mList.remove(no);
		if (no.length() != 0) {
			mList.add(no);
		}
		// At most one name is added above, so dropping index 0 keeps a list that started with five
		// or fewer names at five.
		if (mList.size() > 5) {
			mList.remove(0);
		}
		ObjectOutputStream oos = null;
		try {
			// Write failures are ignored, and the recent list is then lost for the next launch.
			FileOutputStream fos = openFileOutput("userNo.obj",
					MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(mList);

		} catch (Exception e) {
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void login() {
		userNo = mEdName.getText().toString();
		password = mEdPassword.getText().toString();

		// The username must pass Utils.isMobileNO and the password must be non-empty. Otherwise an
		// inline error is shown and no request is sent.
		if (!Utils.isMobileNO(userNo)) {
			mEdName.setError("用户名输入有误");
			return;
		} else if (password.length() == 0) {
			mEdPassword.setError("密码不能为空");
			return;
		}

		mDialog = Utils.createLoadingDialog(this, "正在登录,请稍后");
		mDialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// JSONObject.quote escapes quotes and backslashes, so the input cannot break the JSON. An
		// example result is {"userNo":"13800000000","pwd":"abc"}.
		String params = "{\"userNo\":" + JSONObject.quote(userNo) + ",\"pwd\":"
				+ JSONObject.quote(password) + "}";
		// A new 16-character key is generated for every request. The params are encoded with it,
		// the key is encoded by EnCode.enDESKey, and both are sent as the form fields "params" and
		// "key".
		String desKey = Utils.getStringRandom(16);
		String encodeParams = EnCode.enCodeData(params, desKey);
		String encodeDesKey = EnCode.enDESKey(desKey);
		System.out.println("encodeParams:" + encodeParams);
		System.out.println("encodeDesKey:" + encodeDesKey);
		requestParams.addBodyParameter("key", encodeDesKey);
		requestParams.addBodyParameter("params", encodeParams);

		http.send(HttpRequest.HttpMethod.POST,
				"https://api.consignee.example:8099/express/deposit/login",
				requestParams,
				new RequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo response) {

						String result = response.result.toString();
						System.out.println(result);
						try {
							JSONObject object = new JSONObject(result);
							// A resultCode of "1" means success; any other value shows errorMsg
							// and keeps the screen open.
							if ("1".equals(object.getString("resultCode"))) {
								JSONObject obj = object
										.getJSONObject("result");
								// The username is always stored. The password and the
								// cbRememberPass flag follow the checkbox, so savePassword
								// restores the password next time only if the box was checked.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("USER_NAME", userNo);

								if (savepassword.isChecked()) {
									// 标记为已记住密码
									editor.putString("PASSWORD", password);
									editor.putBoolean("cbRememberPass", true);
								} else {
									editor.remove("PASSWORD");
									editor.putBoolean("cbRememberPass", false);
								}
								// commit writes the preferences synchronously, before this
								// activity finishes.
								editor.commit();
								Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
										.show();
								Intent intent3 = new Intent(LoginActivity.this,
										MainActivity.class);
								// MainActivity receives these three strings from the "result"
								// object, bundled under the extra "userNameResult".
								Bundle bundle = new Bundle();
								bundle.putString("userName",
										obj.getString("userName"));
								bundle.putString("userBalance",
										obj.getString("userBalance"));
								bundle.putString("compName",
										obj.getString("compName"));
								intent3.putExtra("userNameResult", bundle);
								startActivity(intent3);
								mDialog.dismiss();
								LoginActivity.this.finish();
							} else {
								Toast.makeText(LoginActivity.this,
										object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
								mDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("错误信息" + msg);
						Toast.makeText(LoginActivity.this, "请检查网络环境", Toast.LENGTH_SHORT).show();
						mDialog.dismiss();

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 两秒内连按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 10000 ms stores the time, and a second press at 11500 ms
			// (1500 < 2000) finishes. A press at 12500 ms would only show the toast again and
			// reset the time.
			if (System.currentTimeMillis() - time < 2000) {
				finish();
			} else {
				Toast.makeText(LoginActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
						.show();
				time = System.currentTimeMillis();
			}
			// Returning true consumes the back key, so the default finish does not run on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mList directly because the adapter wraps that same list.
		mEdName.setText(mList.get(position));
		mPopup.dismiss();

	}

}
