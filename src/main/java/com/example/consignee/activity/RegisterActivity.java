/*
 * Runs a registration screen. It fills the address from a location fix, fetches courier company
 * names, lets the user attach a camera or gallery photo, requests an SMS code with a 60-second
 * resend countdown, and submits the form. onCreate binds the views in init before getCompNameList,
 * location and event run, because all three read those fields. The photo saved in onActivityResult
 * is kept in file, and whether file is set decides if the register button calls register or
 * NoImageRegister. compName is static state that the spinner and the company dialog write and that
 * both submit paths read into the RegisterUser payload.
 */
package com.example.consignee.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.consignee.R;
import com.example.consignee.bean.RegisterUser;
import com.example.consignee.untils.EnCode;
import com.example.consignee.untils.JsonUtils;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult in takePhoto and matched again in
	 * onActivityResult to tell a camera capture from a gallery pick.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_IMAGE = 2;
	private ImageButton mIbBack;// 返回
	private EditText mPassword;// 密码
	private EditText mEdCode;// 验证码
	private EditText mEdMobile;// 手机号
	private Button mBtgetCode;// 获取验证码
	private Button mBtRegist;// 注册
	private EditText mName;// 用户名
	private EditText mAddress;// 地址
	private EditText mtrackNo;// 车牌号
	private ImageView mivImage;
	private Dialog mDialog;
	private Spinner spinner;
	private EditText mcardNo;// 身份证号
	private TextView mtvCompany;// 公司;
	private AlertDialog.Builder builder;
	/**
	 * Seconds left before the code button works again. The countdown thread decrements it and the
	 * UI runnable reads it.
	 */
	private int mMiss;
	private String userNo;// 手机号
	/**
	 * Stays null until onActivityResult saves a captured or picked image. Each new image replaces
	 * it, and a non-null value sends registration through register with a photo part.
	 */
	private File file;// 保存图片文件
	private String mCompanName = "";
	/**
	 * Static, so it outlives this activity instance. It ends up holding whichever came last: a
	 * spinner selection or a company chosen in the dialog.
	 */
	private static String compName;
	/**
	 * Replaced by a fresh list at the start of every successful company query. It is left empty
	 * when the server's resultCode is not "1" or the JSON fails to parse.
	 */
	private static ArrayList<String> mCompNameList = new ArrayList<String>();
	private LocationClient locationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		init();
		// Code 0 only fetches the names into mCompNameList and never opens the selection dialog.
		getCompNameList(0, mtvCompany);
		location();
		event();
	}

	private void init() {
		mIbBack = (ImageButton) findViewById(R.id.ib_re_back);
		mEdMobile = (EditText) findViewById(R.id.ed_re_mobil);
		mEdCode = (EditText) findViewById(R.id.ed_re_code);
		mPassword = (EditText) findViewById(R.id.ed_re_password);
		mName = (EditText) findViewById(R.id.ed_re_name);
		mAddress = (EditText) findViewById(R.id.ed_re_address);
		mtrackNo = (EditText) findViewById(R.id.ed_re_carNo);
		spinner = (Spinner) findViewById(R.id.SpNode);
		mivImage = (ImageView) findViewById(R.id.iv_image);
		mBtgetCode = (Button) findViewById(R.id.bt_RegetCode);
		mBtRegist = (Button) findViewById(R.id.bt_register);
		mcardNo = (EditText) findViewById(R.id.ed_re_cardNo);
		mtvCompany = (TextView) findViewById(R.id.tvCompany);
	}

	/**
	 * 获取位置信息
	 */
	private void location() {
		// The listener is registered before start, so the first fix it receives can already fill
		// the address field.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setProdName("TransportDemo");
		locationClient.setLocOption(option);
		// These two settings are applied to option after it has already been handed to
		// setLocOption.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(false);
		locationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {

				// Only a non-null fix whose type equals 161 writes the address. Any other result
				// leaves whatever the user typed.
				if (location != null && location.getLocType() == 161) {

					mAddress.setText(location.getAddrStr());

				}

			}

			private void onReceivePoi() {
			}
		});
		// 获取Location结果
		locationClient.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped only if it was started. Nulling it afterwards means a later call
		// skips the stop.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}

	}

	private void event() {
		mBtgetCode.setOnClickListener(listener);
		mIbBack.setOnClickListener(listener);
		mBtRegist.setOnClickListener(listener);
		mivImage.setOnClickListener(listener);

		mtvCompany.setOnClickListener(listener);

		// Copies the selected item's text into compName, which both submit methods send as the
		// company.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String str = spinner.getSelectedItem().toString();
				compName = str;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and dispatches on the view id bound in
			// event.
			switch (v.getId()) {

			case R.id.ib_re_back:// 返回
				finish();
				break;
			case R.id.bt_RegetCode:// 获取验证码
				getCheckCode();
				break;
			case R.id.tvCompany:
				mDialog = Utils.createLoadingDialog(RegisterActivity.this,
						"正在查询快递公司信息");
				mDialog.show();
				getCompNameList(1, mtvCompany);
				mDialog.dismiss();
				break;
			case R.id.iv_image:// 选择照片
				takePhoto();
				break;
			case R.id.bt_register:// 注册
				// A saved photo file chooses the endpoint that takes a photo part. Otherwise the
				// no-image endpoint is used.
				if (file != null) {

					register();
				} else {
					NoImageRegister();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds a three-button chooser. Cancel only closes the dialog, and the other two buttons
	 * start activities whose results arrive in onActivityResult under their own request codes.
	 */
	private void takePhoto() {
		builder = Utils.getBuilder(RegisterActivity.this);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("本地", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		});
		builder.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent camera = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, REQUEST_TAKE_PHOTO);
			}
		});
		builder.show();

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. A cancelled capture or pick returns null data, so the early
		// returns below end the method instead.
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			if (data == null || data.getExtras() == null) {

				return;
			}
			// The camera intent is given no output location, so the image is taken from the "data"
			// extra as a Bitmap.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");// 将bitmap对象通过file保存到本地
			// The file name is the current time in milliseconds, so each capture gets a new name
			// and replaces the file reference.
			file = Utils.saveBitmapFile(bitmap, System.currentTimeMillis() + "");
			System.out.println("图片大小" + file.length());
			mivImage.setImageBitmap(bitmap);
			break;
		case REQUEST_PICK_IMAGE:
			// 返回的URI
			if (data == null || data.getData() == null) {
				return;
			}
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try { // 取得图片的Bitmap
				// The stream is closed only when decoding does not throw. An IOException shows a
				// toast and leaves the earlier file and preview as they were.
				InputStream in = cr.openInputStream(uri);
				Bitmap mbitmap = BitmapFactory.decodeStream(in);
				in.close();
				// 将bitmap对象通过file保存到本地
				file = Utils.saveBitmapFile(mbitmap,
						System.currentTimeMillis() + "");
				mivImage.setImageBitmap(mbitmap);
			} catch (IOException e) {
				ToastUtil.showToast(this, "图片读取失败");
			}
			break;
		}
	}

	/**
	 * 注册用户
	 */
	private void register() {

		// The mobile number is also stored in the userNo field.
		userNo = mEdMobile.getText().toString();

		String password = mPassword.getText().toString();

		String code = mEdCode.getText().toString();

		String userName = mName.getText().toString();

		String address = mAddress.getText().toString();

		String trackNo = mtrackNo.getText().toString();

		String cardNo = mcardNo.getText().toString();

		// String.matches must match the whole input. Fifteen digits pass, and so do seventeen
		// digits followed by a digit or uppercase X. A lowercase x or sixteen digits fail.
		String CardRegex = "\\d{15}|\\d{17}[0-9X]";

		// Checks run in order and stop at the first failure, which sets an error on that field.
		// The address and company are never validated.
		if (!Utils.isMobileNO(userNo)) {

			mEdMobile.setError("请输入正确手机号");
			return;
		} else if ("".equals(code)) {
			mEdCode.setError("请输入验证码");
			return;
		} else if ("".equals(password)) {
			mPassword.setError("密码不能为空");
			return;
		} else if (userName.length() == 0) {
			mName.setError("用户姓名不能为空");
			return;
		} else if (!cardNo.matches(CardRegex)) {
			mcardNo.setError("身份证号填写有误");
			return;
		} else if (trackNo.length() == 0) {
			mtrackNo.setError("车牌号不能为空");
			return;
		} else {

			// 提交数据
			mDialog = Utils.createLoadingDialog(RegisterActivity.this, "正在注册");
			mDialog.show();
			String url = "https://server.example:8099/express/deposit/add";
			// 创建HttpUtils对象
			HttpUtils httpUtils = new HttpUtils();
			// 创建RequestParams对象
			RequestParams p = new RequestParams();
			RegisterUser mRegisterUesr = new RegisterUser();
			mRegisterUesr.setUserNo(userNo);
			mRegisterUesr.setPassword(password);
			mRegisterUesr.setUserName(userName);
			mRegisterUesr.setAddress(address);
			mRegisterUesr.setCompName(compName);
			mRegisterUesr.setTrackNo(trackNo);
			mRegisterUesr.setCardNo(cardNo);
			mRegisterUesr.setCode(code);
			String params = JsonUtils.toJson(mRegisterUesr);
			// 接口数据加密
			String desKey = Utils.getStringRandom(16);
			String enCodeData = EnCode.enCodeData(params, desKey);
			String enDESKey = EnCode.enDESKey(desKey);
			p.addBodyParameter("key", enDESKey);
			p.addBodyParameter("params", enCodeData);
			// The photo travels as a separate multipart field beside the encoded params and is not
			// part of the JSON.
			p.addBodyParameter("photo", file);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, p,
					new RequestCallBack() {
						@Override
						public void onSuccess(ResponseInfo responseInfo) {
							String result = responseInfo.result.toString();
							System.out.println("注册成功" + result);
							JSONObject pbj;
							try {
								pbj = new JSONObject(result);
								String resultCode = pbj.getString("resultCode");
								// The server signals success with the string "1" in resultCode.
								// Any other value shows its errorMsg and keeps the user on the
								// screen.
								if ("1".equals(resultCode)) {
									Toast.makeText(RegisterActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									// finish runs before dismiss, so the loading dialog is closed
									// while the activity is finishing.
									finish();
									mDialog.dismiss();
								} else {
									Toast.makeText(
											RegisterActivity.this,
											pbj.getString("errorMsg"),
											Toast.LENGTH_SHORT).show();
									mDialog.dismiss();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								mDialog.dismiss();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg);
							// A network failure is reported with one fixed message, whatever the
							// error.
							Toast.makeText(RegisterActivity.this, "注册失败,请检查网络环境",
									Toast.LENGTH_SHORT).show();
							mDialog.dismiss();
						}
					});

		}
	}

	/**
	 * 注册用户(没照片注册)
	 */
	private void NoImageRegister() {

		// Same validation and payload as register. The company text view is read only for
		// printing, and the payload uses compName.
		userNo = mEdMobile.getText().toString();

		String password = mPassword.getText().toString();

		String code = mEdCode.getText().toString();

		String userName = mName.getText().toString();

		String address = mAddress.getText().toString();

		String trackNo = mtrackNo.getText().toString();

		String cardNo = mcardNo.getText().toString();
		String company = mtvCompany.getText().toString();
		System.out.println(company);

		String CardRegex = "\\d{15}|\\d{17}[0-9X]";

		if (!Utils.isMobileNO(userNo)) {

			mEdMobile.setError("请输入正确手机号");
			return;
		} else if ("".equals(code)) {
			mEdCode.setError("请输入验证码");
			return;
		} else if ("".equals(password)) {
			mPassword.setError("密码不能为空");
			return;
		} else if (userName.length() == 0) {
			mName.setError("用户姓名不能为空");
			return;
		} else if (!cardNo.matches(CardRegex)) {
			mcardNo.setError("身份证号填写有误");
			return;
		} else if (trackNo.length() == 0) {
			mtrackNo.setError("车牌号不能为空");
			return;
		} else {

			// 提交数据
			mDialog = Utils.createLoadingDialog(RegisterActivity.this, "正在注册");
			mDialog.show();
			// Different endpoint with no photo part. The key and params fields are built the same
			// way.
			String url = "https://server.example:8099/express/deposit/addNoImg";
			// 创建HttpUtils对象
			HttpUtils httpUtils = new HttpUtils();
			// 创建RequestParams对象
			RequestParams p = new RequestParams();
			RegisterUser mRegisterUesr = new RegisterUser();
			mRegisterUesr.setUserNo(userNo);
			mRegisterUesr.setPassword(password);
			mRegisterUesr.setUserName(userName);
			mRegisterUesr.setAddress(address);
			mRegisterUesr.setCompName(compName);
			mRegisterUesr.setTrackNo(trackNo);
			mRegisterUesr.setCardNo(cardNo);
			mRegisterUesr.setCode(code);
			String params = JsonUtils.toJson(mRegisterUesr);
			// 接口数据加密
			String desKey = Utils.getStringRandom(16);
			String enCodeData = EnCode.enCodeData(params, desKey);
			String enDESKey = EnCode.enDESKey(desKey);
			p.addBodyParameter("key", enDESKey);
			p.addBodyParameter("params", enCodeData);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, p,
					new RequestCallBack() {
						@Override
						public void onSuccess(ResponseInfo responseInfo) {
							String result = responseInfo.result.toString();

							System.out.println("注册成功" + result);

							JSONObject pbj;
							try {
								pbj = new JSONObject(result);
								String resultCode = pbj.getString("resultCode");
								if ("1".equals(resultCode)) {
									Toast.makeText(RegisterActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									finish();
									mDialog.dismiss();
								} else {
									Toast.makeText(RegisterActivity.this,
											pbj.getString("errorMsg"),
											Toast.LENGTH_SHORT).show();
									mDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mDialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg);
							Toast.makeText(RegisterActivity.this, "注册失败,请检查网络环境",
									Toast.LENGTH_SHORT).show();
							mDialog.dismiss();
						}
					});

		}
	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		// The number is validated before the countdown starts. The countdown then runs whether or
		// not the send succeeds.
		String mobile = mEdMobile.getText().toString();

		if (!Utils.isMobileNO(mobile)) {

			mEdMobile.setError("请输入正确手机号");
			return;
		}

		ChangeText();
		String url = "https://server.example:8099/express/express/sms/send";
		// 创建HttpUtils对象
		HttpUtils https = new HttpUtils();
		// 创建RequestParams对象
		RequestParams p = new RequestParams();
		p.addBodyParameter("no", mobile);
		https.send(HttpRequest.HttpMethod.POST, url, p, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				String result = responseInfo.result.toString();

				JSONObject pbj;
				try {
					pbj = new JSONObject(result);
					String resultCode = pbj.getString("resultCode");
					if ("1".equals(resultCode)) {
						ToastUtil.showToast(RegisterActivity.this, "发送成功");
					} else {
						Toast.makeText(RegisterActivity.this,
								pbj.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				ToastUtil
						.showToast(RegisterActivity.this, "网络错误,请检查网络环境");
			}
		});
	}

	/**
	 * Disables the button and counts down from 60 on a background thread, posting each label to
	 * the UI thread. For example, after the first second the label reads "59秒后重发 ".
	 */
	private void ChangeText() {
		mBtgetCode.setClickable(false);
		mMiss = 60;
		new Thread() {

			public void run() {
				// Sixty passes, each decrementing first and then sleeping one second. The pass
				// that brings mMiss to 0 restores the button.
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
							mBtgetCode.setText(mMiss + "秒后重发 ");
							// At zero the label is reset and clicks work again, so the button can
							// request another code.
							if (mMiss == 0) {
								mBtgetCode.setClickable(true);
								mBtgetCode.setText("获取验证码");
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Back calls finish and then lets the superclass handle the key as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查询快递公司
	 */
	private void getCompNameList(int code, final TextView mCompName) {
		// 创建HttpUtils对象
		HttpUtils h = new HttpUtils();
		String url = "https://server.example:8099/express/express/order/qryExpress";
		RequestParams p = new RequestParams();
		// The query always sends the fixed userNo "1010", not the number the user entered.
		p.addBodyParameter("userNo", "1010");

		h.send(HttpRequest.HttpMethod.POST, url, p, new RequestCallBack() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(RegisterActivity.this, "网络错误,请检查网络环境");
			}

			@Override
			public void onSuccess(ResponseInfo arg0) {
				// 解析json
				JSONObject obj;
				try {
					// A new list replaces the old one before parsing. On any parse error the list
					// stays empty or only partly filled.
					mCompNameList = new ArrayList<String>();
					obj = new JSONObject(arg0.result.toString());
					String resultCode = obj.getString("resultCode");

					if ("1".equals(resultCode)) {
						JSONArray ja = obj.getJSONArray("result");

						// Each element's compName is appended in server order, which sets the
						// order of the dialog items.
						for (int i = 0; i < ja.length(); i++) {
							String compName = ja.getJSONObject(i).getString(
									"compName");// 所有公司名字

							mCompNameList.add(compName);
						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
					ToastUtil.showToast(RegisterActivity.this, "数据异常了，请检查您的操作");
				}
			}
		});
		// The array is copied from mCompNameList as it stands when send returns. It therefore
		// holds names from a query that has already completed, such as the one started in
		// onCreate.
		if (code == 1) {

			// 选中后显示在公司栏
			final String[] strs = new String[mCompNameList.size()];
			for (int i = 0; i < mCompNameList.size(); i++) {
				strs[i] = mCompNameList.get(i);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegisterActivity.this);
			builder.setIcon(R.drawable.icon_profile);
			builder.setTitle("选择一个快递公司");
			builder.setItems(strs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both fields receive the choice. compName is what the submit methods send,
					// and the text view shows it.
					compName = mCompanName = strs[which];
					mCompName.setText(mCompanName);

				}
			});
			// With no names loaded, a toast appears instead of an empty dialog.
			if (mCompNameList.size() > 0) {
				builder.create().show();
			} else {
				ToastUtil.showToast(this, "没有查询到快递公司");
			}

		}
	}

}
