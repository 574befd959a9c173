/*
 * Runs the parcel pickup screen: an operator enters a bill number, looks it up on the server,
 * completes the sender details, and submits the pickup. A bill number can come from typing, from
 * the camera scanner started for a result, or, on the device model in Contants.PDA_MODEL, from the
 * hardware scanner's broadcast. Select stores orderId and comName from the lookup, and Submit
 * refuses to send until both are set. The two requests therefore have to happen in that order.
 * clear() resets orderId, so after a failed lookup or a successful submit a new lookup is needed.
 * After a successful submit, a dialog fetches the user's balance and pops up when it is 15 or
 * less.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.bean.Contants;
import com.example.consignee.bean.AddAndSubView;
import com.example.consignee.bean.AddAndSubView.OnNumChangeListener;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single switch in onClick handles the fixed buttons; on the
 * scanner model, setupView later replaces the scan button's listener.
 */
public class GetExpressActivity extends Activity implements OnClickListener {
	private ImageButton mibBack;
	private ImageButton mibScanBar;
	private ImageButton mibMic;
	private ImageButton mibSearch; // 查询按钮
	private EditText mbillNo;      //  运单号
	private EditText msendName; // 寄件人
	private EditText msendTel; // 手机号
	private TextView mtvCango; // 物品
	private Button mbtSubmit;  // 提交按钮

	private View mView;
	private Dialog mDialog; // 弹出框
	private Dialog mDialog1; // 请稍后弹出框
	private Dialog mDialog2; // P币小于15
	private View mView1;
	/**
	 * Weight stays null until the add/subtract widget reports its first change, so Submit has to
	 * reject null as well as "0" and empty.
	 */
	private String Weight;// 重量

	private RecognizerDialog rd;

	/**
	 * Set only by a successful Select and cleared by clear(); Submit uses its null or empty value
	 * to tell that no lookup has happened yet.
	 */
	private String orderId; // 单号id
	/**
	 * Filled from the lookup response and compared with MainActivity.compName in Submit; it has no
	 * value until a lookup succeeds.
	 */
	private String comName; // 快递公司名称
	private String sendName; // 寄件人

	private static final int SCANNING_REQUEST_CODE = 1;

	private ImageButton mibClear;  // 清空

	/**
	 * event() runs before showUI(), so on the scanner model the listener that setupView puts on
	 * the scan button overrides the one set in event().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_express);
		init();
		event();
		showUI();

	}

	/**
	 * Builds the voice recognizer dialog once, and showReconigizerDialog reuses it, then binds the
	 * views. The weight widget is created in code and added into the layout's container.
	 */
	private void init() {
		rd = new RecognizerDialog(this, "appid=YOUR_APP_ID");

		mibBack = (ImageButton) findViewById(R.id.ib_get_back);
		mibScanBar = (ImageButton) findViewById(R.id.ibgetScan);
		mibMic = (ImageButton) findViewById(R.id.ibgetMicMobile);
		mibSearch = (ImageButton) findViewById(R.id.ibgetSearch);
		mibClear= (ImageButton) findViewById(R.id.ibgetdeleted);

		mbillNo = (EditText) findViewById(R.id.edgetScanCode);
		msendName = (EditText) findViewById(R.id.edget_name);
		msendTel = (EditText) findViewById(R.id.ed_getmobile);
		mtvCango = (TextView) findViewById(R.id.tvgetCango);
		mbtSubmit = (Button) findViewById(R.id.getSubmit);

		LinearLayout weightLayout = (LinearLayout) findViewById(R.id.linearLayout);

		AddAndSubView mAddAndSub = new AddAndSubView(this);
		weightLayout.addView(mAddAndSub);
		mAddAndSub.setOnNumChangeListener(new OnNumChangeListener() {
			// Keeps the widget's count as a string, so a count of 3 is sent as "3" in the weight
			// parameter.
			public void onNumChange(View view, int num) {
				Weight = Integer.toString(num);
			}
		});
	}

	/**
	 * Scanner-specific setup happens only when Build.MODEL equals the configured model; on every
	 * other device the camera scan path in onClick is used instead.
	 */
	private void showUI() {
		if (Contants.PDA_MODEL.equals(Build.MODEL)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 获取震动服务
			setupView();
		}
	}

	private String barcodeStr;
	private ScanManager mScanManager;
	private static final String SCAN_ACTION = "urovo.rcv.message";// 扫描结束action
	private Vibrator mVibrator;
	private SoundPool soundpool = null;
	private int soundid;
	private boolean isScaning = false;

	/**
	 * Opens the hardware scanner and loads the beep that the receiver plays; onResume calls it
	 * every time, because onPause releases the SoundPool.
	 */
	private void initScan() {
		// 初始化扫描
		mScanManager = new ScanManager();
		mScanManager.openScanner();
		// Output mode 0 is passed as is; results are read from the SCAN_ACTION broadcast handled
		// by mScanReceiver.
		mScanManager.switchOutputMode(0);
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	/**
	 * On the scanner model, the scan button triggers hardware decoding rather than opening
	 * CaptureActivity.
	 */
	private void setupView() {// 设置扫描按钮的点击事件

		mibScanBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Stops any decode in progress, waits 100 ms, then starts a new decode.
						mScanManager.stopDecode();
						isScaning = true;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mScanManager.startDecode();

					}
				});
	}

	/**
	 * Mirrors onResume: the receiver is unregistered and the SoundPool released only on the
	 * scanner model, which is the only model where they are registered and created.
	 */
	@Override
	protected void onPause() { // 暂停时停止扫描并注销扫描广播
		super.onPause();
		if (Contants.PDA_MODEL.equals(Build.MODEL)) {
			if (mScanManager != null) {
				mScanManager.stopDecode();
				isScaning = false;
			}
			soundpool.release();
			unregisterReceiver(mScanReceiver);
		}
	}

	/**
	 * Each resume creates a fresh scanner and sound, clears the bill number, and registers the
	 * receiver; onPause undoes these steps.
	 */
	@Override
	protected void onResume() { // 恢复时启动扫描并注册扫描广播
		super.onResume();
		if (Contants.PDA_MODEL.equals(Build.MODEL)) {
			initScan();
			// Clearing the text fires the watcher, which puts the scan button back and hides
			// search and clear.
			mbillNo.setText("");
			IntentFilter filter = new IntentFilter();// 扫描结束后发出的ACTION
			filter.addAction(SCAN_ACTION);
			registerReceiver(mScanReceiver, filter);
		}
	}

	/**
	 * Shows the scan button only while the bill number field is empty, and search and clear only
	 * while it has text, so exactly one of the two sets is visible at a time.
	 */
	private TextWatcher watcher=new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (mbillNo.getText().length()==0) {
				mibSearch.setVisibility(View.GONE);
				mibClear.setVisibility(View.GONE);
				mibScanBar.setVisibility(View.VISIBLE);
			}else {
				mibSearch.setVisibility(View.VISIBLE);
				mibClear.setVisibility(View.VISIBLE);
				mibScanBar.setVisibility(View.GONE);
			}		
		}
	};

	/**
	 * The bill-number watcher is added here, so every later setText call on that field, including
	 * those from scans and lookups, updates the buttons.
	 */
	private void event() {

		mibBack.setOnClickListener(this);
		mibScanBar.setOnClickListener(this);
		mibMic.setOnClickListener(this);
		mibSearch.setOnClickListener(this);
		mibClear.setOnClickListener(this);
		mtvCango.setOnClickListener(this);
		mbtSubmit.setOnClickListener(this);
		mbillNo.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		// The item case builds a fresh dialog view each time, so the highlight reflects the
		// current item text.
		switch (v.getId()) {
		case R.id.ib_get_back:
			finish();
			break;

		case R.id.ibgetScan:
			Intent intent = new Intent();
			// 建立一个新的Activity作为我们开始动作的界面
			intent.setClass(this, CaptureActivity.class);
			// 设置需要进行访问的Activity并把这个Activity返回的东西放到data中
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;

		case R.id.ibgetSearch:
			Select(mbillNo.getText().toString()); // 查询
			break;
		case R.id.ibgetdeleted:
			mbillNo.setText("");
			break;
		case R.id.ibgetMicMobile:  // 语音输入
			showReconigizerDialog();
			break;
		case R.id.tvgetCango: // 弹出物品
			mView = getViewOnDialog();
			mDialog = new Dialog(this, R.style.Dialog);
			mDialog.setContentView(mView);
			dialogWide();
			break;
		case R.id.getSubmit:  // 提交
			Submit();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only the camera scanner's request code is handled; on RESULT_OK the "qrCodeString" extra
	 * fills the bill field and starts a lookup right away.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if(resultCode == RESULT_OK){
				String code=data.getStringExtra("qrCodeString");
				mbillNo.setText(code);
				Select(code);
			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(GetExpressActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Each call uses a new StringBuilder, so text from earlier sessions is not carried over; all
	 * result batches of one session are concatenated.
	 */
	private void showReconigizerDialog() {
		rd.setEngine("sms", null, null);
		rd.setSampleRate(SpeechConfig.RATE.rate16k);
		final StringBuilder sb = new StringBuilder();
		rd.setListener(new RecognizerDialogListener() {
			@Override
			public void onResults(ArrayList<RecognizerResult> result, boolean arg1) {
				for (RecognizerResult recognizerResult : result) {
					sb.append(recognizerResult.text);
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				// Removes the listed punctuation and spaces from the recognized text before it
				// goes into the phone field; for example, "138 0013 8000。" becomes "13800138000".
				String Mobile = sb.toString()
						.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
				msendTel.setText(Mobile);
			}
		});
		// Clears the phone field before the dialog opens, so onEnd writes only this session's
		// result.
		msendTel.setText(""); // 把第一次语音识别的结果清空后
		rd.show();
	}

	/**
	 * Shows the item dialog and then sets its window width to 95% of the display width.
	 */
	private void dialogWide() {// 窗口大小
		mDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = mDialog.getWindow().getAttributes();
		// For example, a display 720 pixels wide gives a width of 684; the cast truncates any
		// fraction.
		lp.width = (int) (display.getWidth() * 0.95); // 设置宽度
		mDialog.getWindow().setAttributes(lp);

	}
	
	/**
	 * The same sizing as dialogWide, applied to the balance dialog; it runs from the balance
	 * callback, so mDialog2 must already be assigned by Submit.
	 */
	private void dialogWide1() { // 窗口大小
		mDialog2.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = mDialog2.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.95); // 设置宽度
		mDialog2.getWindow().setAttributes(lp);
	}

	/**
	 * Builds the item picker. Five fixed labels each set mtvCango and close mDialog, while "other"
	 * shows a free-text row whose confirm button refuses empty input.
	 */
	private View getViewOnDialog() { // 添加自定义dialog
		View v = LayoutInflater.from(GetExpressActivity.this).inflate(R.layout.cango_dialog, null);
		final TextView t1 = (TextView) v.findViewById(R.id.tvwj);
		final TextView t2 = (TextView) v.findViewById(R.id.tvsmcp);
		final TextView t3 = (TextView) v.findViewById(R.id.tvshyp);
		final TextView t4 = (TextView) v.findViewById(R.id.tvfs);
		final TextView t5 = (TextView) v.findViewById(R.id.tvsp);
		final TextView t6 = (TextView) v.findViewById(R.id.tvother);

		final EditText e =(EditText) v.findViewById(R.id.edCango);
		final Button b=(Button) v.findViewById(R.id.Cangosubmit);
		final LinearLayout l1=(LinearLayout) v.findViewById(R.id.layCango);
		
		// Highlights the label that matches the current item text and unhighlights the other four;
		// if the text matches none, all five keep their layout backgrounds.
		String goods = mtvCango.getText().toString(); // 获取托育的物品名称
		if("文件".equals(goods)){
			t1.setBackgroundResource(R.drawable.select);
			t2.setBackgroundResource(R.drawable.click_recharge);
			t3.setBackgroundResource(R.drawable.click_recharge);
			t4.setBackgroundResource(R.drawable.click_recharge);
			t5.setBackgroundResource(R.drawable.click_recharge);
		}
		if("数码产品".equals(goods)){
			t2.setBackgroundResource(R.drawable.select);
			t1.setBackgroundResource(R.drawable.click_recharge);
			t3.setBackgroundResource(R.drawable.click_recharge);
			t4.setBackgroundResource(R.drawable.click_recharge);
			t5.setBackgroundResource(R.drawable.click_recharge);
		}		
		if("生活用品".equals(goods)){
			t3.setBackgroundResource(R.drawable.select);
			t2.setBackgroundResource(R.drawable.click_recharge);
			t1.setBackgroundResource(R.drawable.click_recharge);
			t4.setBackgroundResource(R.drawable.click_recharge);
			t5.setBackgroundResource(R.drawable.click_recharge);
		}		
		if("服饰".equals(goods)){
			t4.setBackgroundResource(R.drawable.select);
			t2.setBackgroundResource(R.drawable.click_recharge);
			t3.setBackgroundResource(R.drawable.click_recharge);
			t1.setBackgroundResource(R.drawable.click_recharge);
			t5.setBackgroundResource(R.drawable.click_recharge);
		}		
		if("食品".equals(goods)){
			t5.setBackgroundResource(R.drawable.select);
			t2.setBackgroundResource(R.drawable.click_recharge);
			t3.setBackgroundResource(R.drawable.click_recharge);
			t4.setBackgroundResource(R.drawable.click_recharge);
			t1.setBackgroundResource(R.drawable.click_recharge);
		}	

		t1.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				mtvCango.setText("文件");
				mDialog.dismiss();
			}
		});
		t2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mtvCango.setText("数码产品");
				mDialog.dismiss();
			}
		});
		t3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mtvCango.setText("生活用品");
				mDialog.dismiss();
			}
		});
		t4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mtvCango.setText("服饰");
				mDialog.dismiss();
			}
		});
		t5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mtvCango.setText("食品");
				mDialog.dismiss();
			}
		});
		// Reveals the free-text row and unhighlights all five fixed labels without closing the
		// dialog, so the item is only set when the confirm button is pressed.
		t6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				l1.setVisibility(View.VISIBLE);
				t1.setBackgroundResource(R.drawable.click_recharge);
				t2.setBackgroundResource(R.drawable.click_recharge);
				t3.setBackgroundResource(R.drawable.click_recharge);
				t4.setBackgroundResource(R.drawable.click_recharge);
				t5.setBackgroundResource(R.drawable.click_recharge);
				
			}
		});
		
		b.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String Cango = e.getText().toString();
				if("".equals(Cango) || Cango ==null){
					ToastUtil.showToast(GetExpressActivity.this, "物品不能为空");
				}else{
					mtvCango.setText(Cango);
					mDialog.dismiss();		
				}	
			}
		});
		return v;
	}

	// 扫描接收器
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast is handled as one finished scan: beep, a 100 ms vibration, bill field
			// reset, then decoding.
			isScaning = false;
			soundpool.play(soundid, 1, 1, 0, 0, 1);
			mbillNo.setText("");
			mVibrator.vibrate(100);// 震动100毫秒，实现扫描提示
			// The extra keys "barocode" and "length" are read exactly as spelled; only the first
			// length bytes form the string, which is decoded with the platform default charset.
			byte[] barcode = intent.getByteArrayExtra("barocode");
			int barocodelen = intent.getIntExtra("length", 0);
			byte temp = intent.getByteExtra("barcodeType", (byte) 0);
			Log.i("debug", "----codetype--" + temp); // 日志输出扫描到的条码类型
			barcodeStr = new String(barcode, 0, barocodelen);
			mbillNo.setText(barcodeStr);
			// Every hardware scan triggers a server lookup at once, then the decoder is stopped
			// until the button is pressed again.
			Select(barcodeStr);
			mScanManager.stopDecode();
		}

	};
	
	
	/**
	 * An empty bill number only shows a toast; otherwise the loading dialog stays up until one of
	 * the three callback outcomes dismisses it.
	 */
	private void Select(final String billNo) { // 根据单号查询快递信息并填充进ED
		if (billNo.length() == 0) {
			Toast.makeText(GetExpressActivity.this, "订单号不能为空", Toast.LENGTH_SHORT).show();

		} else {
			mDialog1 = Utils.createLoadingDialog(this, "正在查询");
			mDialog1.show();
			HttpUtils httpUtils = new HttpUtils();
			RequestParams p = new RequestParams();
			p.addBodyParameter("billNo", billNo);
			httpUtils.send(HttpMethod.POST, "https://express.example:8099/express/deposit/order/queryOrderInfo", p,
					new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg);
							ToastUtil.showToast(GetExpressActivity.this, "请检查网络环境");
							mDialog1.dismiss();
						}
						@Override
						public void onSuccess(ResponseInfo resonse) {
							String result = resonse.result.toString();
							System.out.println(result);
							try {
								JSONObject object = new JSONObject(result);
								// resultCode "1" means found: the bill and phone fields are filled
								// from the nested result object, and orderId and comName are
								// stored for Submit.
								if ("1".equals(object.getString("resultCode"))) {
									JSONObject object2 = object.getJSONObject("result");

									ToastUtil.showToast(GetExpressActivity.this, "查询成功");
									mbillNo.setText(object2.getString("billNo"));
									msendTel.setText(object2.getString("sendTel"));
									
									orderId = object2.getString("orderId");
									comName = object2.getString("sendName");
									mDialog1.dismiss();

								} else {
									// A server-side failure shows errorMsg and calls clear(),
									// which also drops any orderId from an earlier lookup, so
									// Submit is blocked again.
									ToastUtil.showToast(GetExpressActivity.this, object.getString("errorMsg"));
									mDialog1.dismiss();
									clear();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(GetExpressActivity.this, "数据异常了，请检查您的操作");
								mDialog1.dismiss();
							}

						}
					});
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: lookup done, company match, bill
	 * number, sender name, phone format, weight; only then is the request sent.
	 */
	private void Submit(){// 完成快递揽收
		String billNo = mbillNo.getText().toString();
		String sendTel = msendTel.getText().toString();
		String sendName = msendName.getText().toString();
		String Cango = mtvCango.getText().toString();
		// A null orderId means no successful lookup since the last clear(), so nothing is sent.
		if("".equals(orderId) || orderId ==null){
			ToastUtil.showToast(GetExpressActivity.this, "请先查询单号,再提交");
		}else{
			
			// comName is set together with orderId, so once the orderId check passes it is not
			// null here.
			if(!comName.equals(MainActivity.compName)){    // 判断托育员是否有权限揽收 
				ToastUtil.showToast(GetExpressActivity.this, "当前快递公司为:"+MainActivity.compName+"\n"+" 代寄件快递为:"+comName+",不能代寄");
			}else{
				// Field errors appear inline through setError, while the missing-lookup, company,
				// and weight problems are shown as toasts.
				if (billNo.length() == 0) {
					mbillNo.setError("订单号不能为空");
				} else if (sendName.length() == 0) {
					msendName.setError("寄件人不能为空");
				} else if (!Utils.isMobileNO(sendTel)) {
					msendTel.setError("请输入正确手机号");
				} else if("0".equals(Weight) || Weight == null ||"".equals(Weight)){
					ToastUtil.showToast(GetExpressActivity.this, "重量不能为0");
				}else{
					System.out.println(billNo+sendTel+sendName+Cango+Weight);
					mDialog1 = Utils.createLoadingDialog(this, "正在提交,请稍后");
					mDialog1.show();
					HttpUtils httpUtils = new HttpUtils();
					RequestParams p = new RequestParams();
					p.addBodyParameter("userNo", MainActivity.userNo);
					p.addBodyParameter("billNo", billNo);
					p.addBodyParameter("sendName", sendName);
					p.addBodyParameter("sendTel", sendTel);
					p.addBodyParameter("weight", Weight);
					p.addBodyParameter("Cango", Cango);
					p.addBodyParameter("orderId", orderId);
					httpUtils.send(HttpMethod.POST, "https://express.example:8099/express/deposit/order/acceptPkg", p, new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg);
							ToastUtil.showToast(GetExpressActivity.this, "网络出错,请检查网路环境");
							mDialog1.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo resonse) {
							String result = resonse.result.toString();
							System.out.println(result);
							try {
								JSONObject object = new JSONObject(result);
								// On success, the balance dialog is built before clear(); the
								// weight and item text are kept, and only the bill, name, and
								// phone fields and orderId are reset.
								if ("1".equals(object.getString("resultCode"))) {
									ToastUtil.showToast(GetExpressActivity.this, "提交成功");
									mView1 = getViewOnDialog1();
									mDialog2= new Dialog(GetExpressActivity.this, R.style.Dialog);
									mDialog2.setContentView(mView1);
									clear();
									mDialog1.dismiss();
								} else {
									ToastUtil.showToast(GetExpressActivity.this, object.getString("errorMsg"));
									mDialog1.dismiss();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(GetExpressActivity.this, "数据异常了，请检查您的操作");
								mDialog1.dismiss();
							}

						}
					});
				}
			}
		}
	}
	
	/**
	 * Builds the post-submit dialog and starts its balance request. The dialog itself is shown
	 * only from the callback, by dialogWide1, when the balance is low.
	 */
	private View getViewOnDialog1() { // 提交成功后弹出
		View v = LayoutInflater.from(GetExpressActivity.this).inflate(R.layout.see_accout_dialog, null);
		final TextView t1= (TextView) v.findViewById(R.id.tv_seeCount);
		final TextView t2 = (TextView) v.findViewById(R.id.tv_seeCountNumber);
		TextView t3 = (TextView) v.findViewById(R.id.tvConsignee);
		t3.setText("大概还可寄件");
		Button bt = (Button) v.findViewById(R.id.see_bt_sure);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		// The user's number is sent under the parameter name sendTel.
		p.addBodyParameter("sendTel", MainActivity.userNo);
		httpUtils.send(HttpMethod.POST, "https://express.example:8099/express/deposit/getUserBalance", p,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						ToastUtil.showToast(GetExpressActivity.this, "网络有误，请检查网络环境");
					}
					@Override
					public void onSuccess(ResponseInfo resonse) {
						System.out.println(resonse.result.toString());
						try {
							JSONObject object = new JSONObject(resonse.result.toString());
							String uesrBalance = object.getString("userBalance");
							String goodsSendCounts = object.getString("goodsSendCounts");
							// A literal "null" balance, or one of 15 or less, shows the dialog;
							// for example, "12.5" shows it and "20" does not.
							if("null".equals(uesrBalance) || Float.parseFloat(uesrBalance) <=15){  // 余额不大于15时弹出余额提示框
								dialogWide1();								
							}
							t1.setText(uesrBalance);
							t2.setText(goodsSendCounts);
							
							// The raw values are written first; then a "null" balance, or a "0.0"
							// or "null" count, is shown as "0".
							if("null".equals(uesrBalance)){
								t1.setText("0");
							}
							if("0.0".equals(goodsSendCounts)|| "null".equals(goodsSendCounts)){
								t2.setText("0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(GetExpressActivity.this, "数据异常了，请检查您的操作");
						}
					}
				});
		// The confirm button only closes mDialog2; it leaves the form and the stored state
		// unchanged.
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog2.dismiss();
			}
		});
		return v;
	}

	
	/**
	 * Resetting orderId forces a new lookup before the next Submit; the weight and item fields are
	 * kept.
	 */
	private void clear(){ // 清空
		orderId = null;
		mbillNo.setText("");
		msendName.setText("");
		msendTel.setText("");
	}
}
