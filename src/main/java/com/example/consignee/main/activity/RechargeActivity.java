/*
 * Lets the logged-in user top up a balance through Alipay or WeChat Pay. A preset amount tile, or
 * the typed amount through btPay, opens a dialog built by getViewOnDialog, and its two rows start
 * payZFB or payWX with that amount string. The Alipay path builds an order string, posts it to the
 * server for a signature, runs PayTask on a worker thread and hands the raw result back to
 * mHandler on the main thread. The WeChat path asks the server for a prepay id, signs a PayReq
 * locally with genAppSign and sends it through the IWXAPI created in onCreate. mDialog is shared
 * state: each opening replaces it, and both payment paths dismiss it.
 */
package com.example.consignee.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.alipay.sdk.wxpay.demo.MD5;
import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener {
	// 回退按钮
	private ImageButton mIbRechargeBack;
	/**
	 * Six preset tiles; each one opens the payment dialog with a fixed amount string, from "50" up
	 * to "300".
	 */
	private LinearLayout mPay50;
	private LinearLayout mPay100;
	private LinearLayout mPay150;
	private LinearLayout mPay200;
	private LinearLayout mPay250;
	private LinearLayout mPay300;
	// 充值金额
	private EditText mEdMoney;
	// 充值记录
	private TextView mTvRecord;
	/**
	 * Opens Postage_Activity when tapped.
	 */
	private TextView mTvPostage;

	/**
	 * Content of the most recently built payment dialog; it is replaced every time a dialog is
	 * opened.
	 */
	private View mView;
	/*
	 * 商户PID
	 */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	/*
	 * 商户收款账号
	 */
	public static final String SELLER = "seller@mail.example";
	/*
	 * RSA公钥
	 */
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2C1Ub+w6uN4cq+zH77O/UU5uIVmlEuc8sptAHYivp0Xck/+1+VPnruXPPa6jbtPfw1+tofT6aStk+eDfRXqJqL2ggnWKCMN4NH8MuuLRrp2HxYD6CBeKvR8UQy9j8MInFMwWWPGJVSED/s6GUF6PF2PvsFXyncb/KUKpS5+sDSwIDAQAB";

	/**
	 * The message code that routes the Alipay result from the worker thread to mHandler; it is the
	 * only case the handler acts on.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * The current payment-method dialog. payZFB and payWX dismiss it, which works because they can
	 * only be reached from rows inside this dialog after onClick or btPay has assigned it.
	 */
	private Dialog mDialog;
	/**
	 * Created in onCreate and used only when WXpay receives a prepay id, so it must exist before
	 * any payment click.
	 */
	private IWXAPI api;
	/**
	 * Holds the trade number from the latest getOrderInfo call; each Alipay attempt overwrites it.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_activity);
		// The WeChat API handle is created once here, before init and event wire up any click that
		// could reach WXpay.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 初始化控件
		init();
		// 初始化事件
		event();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		mIbRechargeBack = (ImageButton) findViewById(R.id.IbRechargeBack);
		mPay50 = (LinearLayout) findViewById(R.id.pay50);
		mPay100 = (LinearLayout) findViewById(R.id.pay100);
		mPay150 = (LinearLayout) findViewById(R.id.pay150);
		mPay200 = (LinearLayout) findViewById(R.id.pay200);
		mPay250 = (LinearLayout) findViewById(R.id.pay250);
		mPay300 = (LinearLayout) findViewById(R.id.pay300);
		mEdMoney = (EditText) findViewById(R.id.ed_recharge);
		mTvRecord = (TextView) findViewById(R.id.tvRecord);
		mTvPostage = (TextView) findViewById(R.id.tvPostage);
	}

	/**
	 * 初始化事件
	 */
	private void event() {
		// All nine views share this activity as their listener, and onClick tells them apart by
		// view id.
		mIbRechargeBack.setOnClickListener(this);
		mPay50.setOnClickListener(this);
		mPay100.setOnClickListener(this);
		mPay150.setOnClickListener(this);
		mPay200.setOnClickListener(this);
		mPay250.setOnClickListener(this);
		mPay300.setOnClickListener(this);
		mTvRecord.setOnClickListener(this);
		mTvPostage.setOnClickListener(this);

	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Each preset case clears the typed amount, builds a fresh dialog for its fixed amount,
		// and shows it at the right width through dialogWide.
		switch (v.getId()) {
		case R.id.IbRechargeBack:
			finish();
			break;
		case R.id.pay50:
			mEdMoney.setText("");
			mView = getViewOnDialog("50");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.pay100:
			mEdMoney.setText("");
			mView = getViewOnDialog("100");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.pay150:
			mEdMoney.setText("");
			mView = getViewOnDialog("150");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.pay200:
			mEdMoney.setText("");
			mView = getViewOnDialog("200");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.pay250:
			mEdMoney.setText("");
			mView = getViewOnDialog("250");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.pay300:
			mEdMoney.setText("");
			mView = getViewOnDialog("300");
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.tvRecord:
			// 跳转到充值记录界面
			startActivity(new Intent(RechargeActivity.this,
					RechargeRecord_Activity.class));
			break;
		case R.id.tvPostage:
			startActivity(new Intent(RechargeActivity.this,
					Postage_Activity.class));
			break;
		}

	}

	/**
	 * dialog View
	 * 
	 * @param money
	 * @return
	 */
	private View getViewOnDialog(final String money) {
		// The layout is inflated with no parent, so its root layout params are not applied;
		// dialogWide sets the width after the dialog is shown.
		View view = LayoutInflater.from(RechargeActivity.this).inflate(
				R.layout.pay_dialog, null);
		TextView tvZfb = (TextView) view.findViewById(R.id.tvZFB);
		TextView tvWx = (TextView) view.findViewById(R.id.tvWX);
		// Both rows show the same amount, because either payment method charges the value passed
		// in.
		tvZfb.setText(money);
		tvWx.setText(money);

		RelativeLayout layZfb = (RelativeLayout) view.findViewById(R.id.LayZFB);
		RelativeLayout layWx = (RelativeLayout) view.findViewById(R.id.LayWX);
		// Each listener captures money, so the amount charged is the one the dialog was built
		// with, not whatever is in the edit field when the row is tapped.
		layZfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payZFB(money);
			}
		});
		layWx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payWX(money);
			}
		});
		return view;
	}

	/**
	 * dialog等比例变化编写
	 */
	private void dialogWide() {
		// The dialog is shown before its window attributes are changed. The width is then set to
		// 95% of the display width; for example, a 1080-pixel-wide screen gives (int)(1080 * 0.95)
		// = 1026.
		mDialog.show();

		WindowManager wm = this.getWindowManager();

		Display display = wm.getDefaultDisplay();

		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

		lp.width = (int) (display.getWidth() * 0.95); // 设置宽度

		mDialog.getWindow().setAttributes(lp);
	}

	private void payZFB(final String money) {
		Toast.makeText(RechargeActivity.this, "获取订单中...", Toast.LENGTH_SHORT)
				.show();
		// The body combines the user number, the user name and the amount, all read from
		// MainActivity's static fields.
		final String orderInfo = getOrderInfo(
				"示例在线充值",
				String.valueOf(MainActivity.userNo) + MainActivity.userName + "示例充值" + money + "元",
				money);
		// The dialog is closed before the network call, so a second tap cannot start another order
		// from the same dialog.
		mDialog.dismiss();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The server signs exactly this string, so orderInfo must stay unchanged between this post
		// and building payInfo below.
		params.addBodyParameter("orderInfo", orderInfo); // 将订单信息上传给服务器
		params.addBodyParameter("sendTel", MainActivity.userNo);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.payserver.example:8099/express/pay/createBill", params,
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						System.out.println(msg);
						ToastUtil.showToast(RechargeActivity.this, "请检查网络环境");
					}

					@Override
					public void onSuccess(ResponseInfo resp) {
						String result = resp.result.toString();
						System.out.println(result);
						try {
							JSONObject object = new JSONObject(result);
							// A resultCode of "1" means the server returned a signature under
							// result.sign; any other code shows the server's errorMsg.
							if ("1".equals(object.getString("resultCode"))) {
								JSONObject object2 = object
										.getJSONObject("result");
								String sign = object2.getString("sign");
								System.out.println("签名:" + sign);
								try {
									// The signature is URL-encoded before it is placed in the
									// quoted sign field. UTF-8 is always available in Java, so the
									// catch branch keeps the raw value only in theory.
									sign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// The final string is orderInfo, then &sign="<encoded>"&, then
								// sign_type="RSA", in the quoted key=value form that getOrderInfo
								// uses.
								final String payInfo = orderInfo
										+ "&sign=\""
										+ sign
										+ "\"&"
										+ getSignType();
								// PayTask.pay blocks until the Alipay flow ends, so it runs on its
								// own thread. Its result goes through mHandler because the Toasts
								// and startActivity calls must run on the main thread.
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												RechargeActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo,
												true);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}

								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								ToastUtil.showToast(RechargeActivity.this, object.getString("errorMsg"));
							}
						} catch (JSONException e) {
							// This is reached when the response is not valid JSON or a required
							// key such as resultCode, result or sign is missing.
							e.printStackTrace();
							ToastUtil.showToast(RechargeActivity.this, "数据异常了，请检查您的操作");
						}

					}
				});
	}

	/**
	 * create the order info. 创建订单信息
	 * */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	private String getOrderInfo(String subject, String body, String price) {
		// Builds key="value" pairs joined by &, with every value wrapped in double quotes. The
		// field order set here is the exact text the server signs.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// Each call creates a new trade number, so retrying the payment produces a different
		// order.
		orderNo = getOutTradeNo();
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
		System.out.println("orderNo1" + orderNo);
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url="
				+ "\"https://www.payserver.example:8099/express/pay/payCallBack\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 */
	private String getOutTradeNo() {
		// The trade number is a 10-character MMddHHmmss timestamp followed by the text of a random
		// int, cut to 15 characters. For example, 0314092531 plus 1234567890 gives
		// 031409253112345. A negative int adds a '-' character.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 输入金额后弹出支付方式选择框
	 * 
	 * @param v
	 */
	@SuppressLint("NewApi")
	public void btPay(View v) {
		// Only an empty field or exactly "0" is rejected here; any other text, such as "00" or
		// "0.5", goes on to the dialog.
		String money = mEdMoney.getText().toString();
		// 判断充值金额
		if ("0".equals(money) || money.length() == 0) {
			ToastUtil.showToast(this, "充值金额金额有误!");
		} else {
			// Unlike the preset tiles, this path leaves the typed amount in the field.
			mView = getViewOnDialog(money);
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param money
	 */
	private void payWX(String money) {
		// The dialog is dismissed before the install check, so it closes whether or not WeChat can
		// be used.
		mDialog.dismiss();
		if (Utils.isWeixinAvilible(RechargeActivity.this)) { // 判断手机是否安装微信
			WXpay(money);
		} else {
			Toast.makeText(RechargeActivity.this, "您还未安装微信，不能进行微信支付~",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微信支付具体代码
	 * 
	 * @param money
	 *            支付金额
	 */
	private void WXpay(String money) {
		Toast.makeText(RechargeActivity.this, "获取订单中...", Toast.LENGTH_SHORT)
				.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// This nonce goes to the server. A separate nonce is generated later for the PayReq that
		// is signed on the device.
		String nonceStr = genNonceStr();
		params.addBodyParameter("sendTel", MainActivity.userNo);
		params.addBodyParameter("appid", "YOUR_WX_APP_ID");
		params.addBodyParameter("body", "示例在线充值");
		params.addBodyParameter("mch_id", "YOUR_WX_MCH_ID"); // 商户号
		params.addBodyParameter("nonce_str", nonceStr);
		// The WeChat trade number is a digest of a random long and has no link to the Alipay
		// orderNo.
		params.addBodyParameter("out_trade_no", genOutTradNo());
		params.addBodyParameter("spbill_create_ip", "127.0.0.1");
		// The amount is sent exactly as entered or as the preset string, with no conversion.
		params.addBodyParameter("total_fee", money);
		params.addBodyParameter("trade_type", "APP");
		params.addBodyParameter("api_key", "YOUR_WX_API_KEY");
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.payserver.example:8099/express/wechat/pay/createBill",
						params, new RequestCallBack() {

							@Override
							public void onFailure(HttpException arg0, String msg) {
								System.out.println(msg);
							}

							@Override
							public void onSuccess(ResponseInfo resp) {
								String result = resp.result.toString();
								// This toast appears for every successful HTTP response, before
								// resultCode is checked.
								Toast.makeText(RechargeActivity.this,
										"去微信支付", Toast.LENGTH_SHORT).show();
								try {
									System.out.println(result);
									JSONObject object = new JSONObject(result);
									if ("1".equals(object
											.getString("resultCode"))) {
										JSONObject object2 = object
												.getJSONObject("result");
										String prepay_id = object2
												.getString("prepay_id");
										String packageValue = "prepay_id"
												+ prepay_id;
										PayReq req = new PayReq();
										req.appId = "YOUR_WX_APP_ID";
										req.partnerId = "YOUR_WX_MCH_ID";
										req.prepayId = prepay_id;
										req.packageValue = packageValue;
										req.nonceStr = genNonceStr();
										req.timeStamp = String
												.valueOf(genTimeStamp());

										// The pairs are added in alphabetical key order.
										// genAppSign joins them in list order and does not sort,
										// so adding or reordering pairs changes the signature.
										List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
										nameValuePairs.add(new BasicNameValuePair(
												"appid", req.appId));
										nameValuePairs		
												.add(new BasicNameValuePair(
														"noncestr", req.nonceStr));
										nameValuePairs
												.add(new BasicNameValuePair(
														"package",
														req.packageValue));
										nameValuePairs
												.add(new BasicNameValuePair(
														"partnerid",
														req.partnerId));
										nameValuePairs
												.add(new BasicNameValuePair(
														"prepayid", req.prepayId));
										nameValuePairs
												.add(new BasicNameValuePair(
														"timestamp",
														req.timeStamp));
										// The signature covers the six pairs above plus the key,
										// so every PayReq field it depends on must be set before
										// this call.
										req.sign = genAppSign(nameValuePairs);
										req.extData = "app data"; // optional
										api.sendReq(req);
									} else {
										ToastUtil.showToast(
												RechargeActivity.this,
												object.getString("errorMsg"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showToast(RechargeActivity.this, "数据异常了，请检查您的操作");
								}

							}
						});
	}

	/**
	 * 
	 * @param parm
	 * @param result
	 */
	private void payResult(String parm, String result) {
		// Posts a payment's returned parameters and result to the server's validateSign endpoint,
		// tagged with the logged-in user's number.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("parm", parm); // 支付返回
		params.addBodyParameter("result", result);// 支付返回
		System.out.println(parm + "\n" + result);
		params.addBodyParameter("sendTel", MainActivity.userNo); // 登录者
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.payserver.example:8099/express/pay/validateSign",
				params, new RequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						System.out.println(msg);
					}

					@Override
					public void onSuccess(ResponseInfo resp) {
						String result = resp.result.toString();
						System.out.println("支付结果" + result);
						try {
							JSONObject object = new JSONObject(result);
							// On resultCode "1", the whole response JSON is passed to
							// ZFB_PayResultActivity inside a Bundle, stored under "payResult" with
							// the key "result".
							if ("1".equals(object.getString("resultCode"))) {
								Intent intent = new Intent(
										RechargeActivity.this,
										ZFB_PayResultActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("result", result);
								intent.putExtra("payResult", bundle);
								startActivity(intent);
							} else {
								ToastUtil.showToast(RechargeActivity.this,
										object.getString("errorMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage can update the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay into a status, a result
				// and a memo.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				String memo = payResult.getMemo();
				String result = payResult.toString();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RechargeActivity.this,
							PaySuccessActivity.class);
					startActivity(intent);
					// The recharge screen is finished after success, so Back from the success
					// screen does not return to it.
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					Toast.makeText(RechargeActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他状态均视为支付失败
					Toast.makeText(RechargeActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			}
		};
	};

	/* -------------------------以下是微信所用到的数据----------------------------------- */

	private String genNonceStr() {
		// The nonce is a digest of a random number from 0 to 9999, so it can take at most 10000
		// distinct values.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private long genTimeStamp() {
		// Converts milliseconds to whole seconds; for example, 1700000000123 ms becomes
		// 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextLong())
				.getBytes());
	}

	// 生成签名
	@SuppressLint("DefaultLocale")
	private String genAppSign(List<NameValuePair> params) {
		// Joins the pairs as name=value& in list order, appends key= and the API key, then digests
		// the whole string. For example, pairs a=1 and b=2 produce "a=1&b=2&key=" followed by the
		// key.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");

		// getBytes uses the platform's default charset, so every value in the signed string is
		// encoded with that charset.
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		Log.e("paydemo", "----" + appSign);
		return appSign;
	}

}
