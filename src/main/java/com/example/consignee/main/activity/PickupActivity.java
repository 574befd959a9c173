/*
 * Runs the pickup screen: the user picks or scans a property node, scans or types bill numbers, a
 * mobile number and a shelf code, collects them into a pending list and posts the whole list to
 * the server in one request. Property names and IDs found by scanning are saved as numbered pairs
 * in the "session" preferences and offered again in a drop-down. onCreate must run init before
 * initlist, event and showUI, because those use the views init finds. On the configured PDA model
 * a hardware scanner is opened in onResume and closed in onPause, and its broadcasts fill the
 * bill-number field. After a submit, accepted entries leave the list and failed ones stay with
 * their error message.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.base.MyAdapter;
import com.example.consignee.bean.Contants;
import com.example.consignee.bean.NodeName;
import com.example.consignee.bean.Order;
import com.example.consignee.bean.SingleBean;
import com.example.consignee.untils.JsonUtils;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 揽件界面
 * 
 */

public class PickupActivity extends Activity {

	/**
	 * The three request codes let onActivityResult tell which field a CaptureActivity result
	 * belongs to; all three launch the same scanner activity.
	 */
	private static final int SCANNING_SHELF_CODE = 3;// 货架号扫描返回码
	private static final int SCANNING_REQUEST_CODE = 2;// 单号扫描返回码
	private static final int SCANNING_REQUEST_ADDRESS = 1;// 地址扫描返回码
	/**
	 * Pending entries not yet accepted by the server; its size drives the submit button label and
	 * whether leaving asks for confirmation.
	 */
	private ArrayList<SingleBean> listData;// listview的数据集合
	private MyAdapter adapter;// listView的适配器
	private Button mbt_Submit;// 提交按钮
	private ImageButton mibPiBack;// 任务滚动条左箭头
	private ImageButton mibScanAdds;// 扫描物业地址
	private ImageButton mibScanBarCode;// 扫描单号
	private ImageButton mibScanShelfCode;// 扫描货架号
	private ImageButton mibMicMoble;// 语音输入手机号
	private ListView mlistView;// 扫描记录ListView
	private LinearLayout option;// 扫描记录的布局
	private EditText mEdScanCode;// 显示单号的EditText
	private EditText mEdShelfCode;// 显示货架号的EditText
	private EditText mEdMobile;// 显示手机号码的EditText
	private TextView mTvAddress;// 显示物业地址的TextView
	private String nodeName;// 物业名字
	/**
	 * Index for the next saved nodeName/nodeId pair; 0 means not yet set, so selectPropertyAddress
	 * first moves it to the number of stored pairs.
	 */
	private int i;// 遍历扫描二维码的次数
	private PopupWindow mPopup;// 下拉框
	private ArrayAdapter<String> mAdapter;// 扫描记录的适配器
	private int width;// 扫描记录的宽
	private LinearLayout layshow;// 任务界面布局
	private RecognizerDialog rd;// 语音输入布局
	/**
	 * Static, so the chosen node ID is shared by every instance of this screen while the process
	 * lives; set by the drop-down or by a server lookup, and sent with every submit.
	 */
	private static String mnodeId;// 物业ID
	private SharedPreferences sPreferences;// 文件存储
	private Dialog mDialog1;// 账户余额dialog
	private Dialog mDialog;// 提交中dialog
	private View mView;// 账户余额dialog的布局
	/**
	 * Both counters are reset at the start of each submit and reported in the summary toast.
	 */
	private int Success;// 提交成功条目
	private int Fail;// 提交失败条目
	private ListView listView;
	/**
	 * Snapshot of every entry in the preferences file, taken once in initlist; half its size is
	 * the number of stored pairs.
	 */
	private Map<String, String> map = new HashMap<String, String>();// 历史记录的map

	/**
	 * urovo i6200s PDA 扫码功能
	 **/
	private ScanManager mScanManager;// 扫描服务管理
	private SoundPool soundpool = null;// 声音池
	private int soundid;// 声音
	private String barcodeStr;// 扫描条码
	private boolean isScaning = false;// 扫描状态
	private Vibrator mVibrator;
	/**
	 * Broadcast action the PDA scanner sends decoded barcodes with; the receiver is registered
	 * only while the screen is resumed.
	 */
	private static final String SCAN_ACTION = "urovo.rcv.message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickup_activity);
		// 状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// init must come first since the later steps use the views it finds; event runs before
		// showUI so that on the PDA, setupView replaces the camera listener on the bill-number
		// button with the hardware one.
		init();// 初始化
		initlist();
		event();// 事件绑定
		showUI();// 区别扫码用
	}

	/**
	 * 初始化
	 */

	private void init() {
		rd = new RecognizerDialog(this, "appid=YOUR_APP_ID");

		mibPiBack = (ImageButton) findViewById(R.id.ib_pi_back);// 任务滚动条左箭头
		listData = new ArrayList<SingleBean>(); // 记录数据列表
		mibScanAdds = (ImageButton) findViewById(R.id.ibscan_adds);
		mibScanBarCode = (ImageButton) findViewById(R.id.ibScanBarCode);
		mibScanShelfCode = (ImageButton) findViewById(R.id.ibShelfCode);
		mibMicMoble = (ImageButton) findViewById(R.id.ibMicMobile);

		mTvAddress = (TextView) findViewById(R.id.ed_address);// 取件地址
		mEdScanCode = (EditText) findViewById(R.id.ed_ScanCode);// 扫码单号
		mEdMobile = (EditText) findViewById(R.id.ed_mobile);// 用户手机号
		mEdShelfCode = (EditText) findViewById(R.id.ed_ShelfCode);// 货架码
		mbt_Submit = (Button) findViewById(R.id.bt_submit);// 提交按钮

		layshow = (LinearLayout) findViewById(R.id.layshow);
		listView = (ListView) findViewById(R.id.list_information);

	}

	private void initlist() {
		sPreferences = getSharedPreferences("session", Context.MODE_PRIVATE);

		// getAll returns every key in the file; the loop below reads them as nodeName/nodeId pairs
		// numbered from 0.
		map = (Map<String, String>) sPreferences.getAll();
		List<String> list = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();// 与list同序的物业ID

		// With 6 stored keys this reads indexes 0 to 2; a name already listed is skipped, so the
		// first ID saved for a name wins, and ids stays in the same order as list, letting a
		// drop-down position map straight to its ID.
		for (int i = 0; i < map.size() / 2; i++) {
			String name = sPreferences.getString("nodeName" + i, "");
			if (!list.contains(name)) {
				list.add(name);
				ids.add(sPreferences.getString("nodeId" + i, ""));
			}
		}
		System.out.println("当前长度:" + list.size());
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
		option = (LinearLayout) getLayoutInflater().inflate(R.layout.option, null);
		mlistView = (ListView) option.findViewById(R.id.op);
		mlistView.setAdapter(mAdapter);
		// 获取屏幕宽度
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup is four fifths of the screen width, e.g. 576 pixels on a 720-pixel display;
		// the multiply happens before the integer divide.
		width = wManager.getDefaultDisplay().getWidth() * 4 / 5;

		// Focusable popup; with a background set, setOutsideTouchable lets a touch outside it
		// dismiss it.
		mPopup = new PopupWindow(option, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext));// 设置剪头背景色
		mPopup.setOutsideTouchable(true);// 设置点击周边界面消失

		mlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String nodeName = parent.getItemAtPosition(position).toString();
				// The position indexes ids because both lists were filled together in the same
				// order.
				String nodeId = ids.get(position);
				mTvAddress.setText(nodeName);
				mnodeId = nodeId;
				System.out.println(nodeName + "=" + mnodeId);

				mPopup.dismiss();
			}

		});

	}

	private void showUI() {
		// Hardware scanning, the screen-on flag and vibration are set up only on the one model
		// named in Contants; other devices keep the camera scanner.
		if(Contants.PDA_MODEL.equals(Build.MODEL)){//如果是i6200s的pda，则启用扫码键
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); /* 防止熄屏 */

			mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			setupView();
		}
	}

	private void initScan() {
		mScanManager = new ScanManager();
		// Decoded results are then read from the SCAN_ACTION broadcast handled by mScanReceiver.
		mScanManager.openScanner();

		mScanManager.switchOutputMode(0);
		// One stream for the scan beep; the sound is loaded from a file on the device and played
		// on each decode.
		soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		soundid = soundpool.load("/etc/Scan_new.ogg", 1);
	}

	private void setupView() {
		mibScanBarCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stops any running decode, waits 100 ms on the UI thread, then starts a new one,
				// so each press begins a fresh scan.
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

	 @Override
	 protected void onPause() {
	 super.onPause();
		 // Mirrors onResume: on the PDA the sound pool is released and the receiver unregistered
		 // on each pause, and both are created again on the next resume.
		 if(Contants.PDA_MODEL.equals(Build.MODEL)){
	 if (mScanManager != null) {

	 mScanManager.stopDecode();
	
	 isScaning = false;
	 }
	 soundpool.release();
	 unregisterReceiver(mScanReceiver);
		 }
	 }

	 @Override
	 protected void onResume() {
	 super.onResume();
		 if(Contants.PDA_MODEL.equals(Build.MODEL)){
	 // A new scanner and sound pool are made on every resume, and the bill field is cleared so a
	 // stale code is not reused.
	 initScan();
	 mEdScanCode.setText("");
	 IntentFilter filter = new IntentFilter();
	
	 filter.addAction(SCAN_ACTION);
	 registerReceiver(mScanReceiver, filter);}
	 }

	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			isScaning = false;
			soundpool.play(soundid, 1, 1, 0, 0, 1);
			mEdScanCode.setText("");
			mVibrator.vibrate(100);
			// Extra keys are read exactly as the scanner broadcast names them; only the first
			// length bytes become text, using the platform's default charset.
			byte[] barcode = intent.getByteArrayExtra("barocode");
			int barocodelen = intent.getIntExtra("length", 0);
			byte temp = intent.getByteExtra("barcodeType", (byte) 0);
			android.util.Log.i("debug", "----codetype--" + temp);
			barcodeStr = new String(barcode, 0, barocodelen);

			mEdScanCode.setText(barcodeStr);
			// Decoding stops after each read, so the next scan needs another button press.
			mScanManager.stopDecode();

		}

	};
	/**
	 * 事件绑定
	 */
	private void event() {
		// All clicks go through the one listener, which switches on the view ID.
		mibPiBack.setOnClickListener(lister);
		mibScanAdds.setOnClickListener(lister);
		mibScanBarCode.setOnClickListener(lister);
		mibScanShelfCode.setOnClickListener(lister);
		mibMicMoble.setOnClickListener(lister);
		mbt_Submit.setOnClickListener(lister);
		mTvAddress.setOnClickListener(lister);
	}

	/**
	 * 事件监听
	 */
	private OnClickListener lister = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ib_pi_back:
				// Leaving with pending entries asks for confirmation first; an empty list closes
				// at once.
				if (listData.size() == 0) {
					finish();// 结束界面
				} else {
					AlderDialog();
				}

				break;
			case R.id.ibscan_adds:
				intent = new Intent();
				intent.setClass(PickupActivity.this, CaptureActivity.class);
				startActivityForResult(intent, SCANNING_REQUEST_ADDRESS);// 扫描物业地址，定义成静态,用于条件判断
				break;
			case R.id.ed_address:
				// Shows the saved property names just under the address field, raised by 4 pixels.
				mPopup.showAsDropDown(mTvAddress, 0, -4);
				break;
			case R.id.ibShelfCode:
				intent = new Intent();
				intent.setClass(PickupActivity.this, CaptureActivity.class);
				startActivityForResult(intent, SCANNING_SHELF_CODE);

				break;
			case R.id.ibScanBarCode:
				intent = new Intent();
				intent.setClass(PickupActivity.this, CaptureActivity.class);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
				break;
			case R.id.ibMicMobile:
				showReconigizerDialog();
				break;
			case R.id.bt_submit:
				submit();
				break;

			}
		}

	};

	/**
	 * 二维码扫描后回调
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNING_REQUEST_ADDRESS:
			if (resultCode == RESULT_OK) {
				// The scanned text is treated as a node ID and sent to the server to look up the
				// property name.
				String nodeId = data.getStringExtra("qrCodeString");
				System.out.println("地址" + nodeId);
				selectPropertyAddress(nodeId);// 请求服务器，返回物业名
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("qrCodeString");
				// A bill number already in the pending list is rejected and the field cleared, the
				// same check AddData makes.
				for (int i = 0; i < listData.size(); i++) {
					if (contents.equals(listData.get(i).getBillNo())) {
						Toast.makeText(this, "已有单号，请不要重复添加", Toast.LENGTH_SHORT).show();
						mEdScanCode.setText("");
						return;
					}
				}
				System.out.println("单号地址" + contents);
				mEdScanCode.setText(contents);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case SCANNING_SHELF_CODE:
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("qrCodeString");
				System.out.println("货架号" + contents);
				mEdShelfCode.setText(contents);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 语音输入手机号
	 */
	private void showReconigizerDialog() {
		rd.setEngine("sms", null, null);// sms 是语法 相关的 参数集
		rd.setSampleRate(SpeechConfig.RATE.rate16k);
		// Built once per dialog, so text from every onResults call in this session is joined
		// before onEnd reads it.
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
				String phoneNb = sb.toString();
				// Removes the listed ASCII and full-width punctuation, and spaces, from the
				// recognized text before it goes into the mobile field.
				String str = phoneNb.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
				mEdMobile.setText(str);
			}
		});
		// Cleared before the dialog shows, so the old number is gone while recognition runs.
		mEdMobile.setText("");
		rd.show();
	}

	/**
	 * 添加数据按钮事件
	 * 
	 * @param v
	 */
	public void AddData(View v) {

		String nodeId = mTvAddress.getText().toString();
		String billNo = mEdScanCode.getText().toString();
		String destTel = mEdMobile.getText().toString();
		String shelfNo = mEdShelfCode.getText().toString();

		// Checks run in order: address chosen, bill number present, then a valid mobile; only the
		// first failing one is reported. The address check compares against the field's prompt
		// text, so any other text counts as chosen.
		if ("请扫描二维码".equals(nodeId)) {
			ToastUtil.showToast(this, "请先选择或扫描二维码");

		} else if (billNo.length() == 0) {
			mEdScanCode.setError("订单号不能为空");
		} else if (Utils.isMobileNO(destTel)) {

			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			layshow.setVisibility(View.VISIBLE);

			SingleBean bean = new SingleBean(destTel, billNo, shelfNo);

			// A duplicate bill number is refused after the bean is built; the list is left
			// unchanged and only the bill field is cleared.
			for (int i = 0; i < listData.size(); i++) {
				if (billNo.equals(listData.get(i).getBillNo())) {
					Toast.makeText(this, "已有单号，请不要重复添加", Toast.LENGTH_SHORT).show();
					mEdScanCode.setText("");
					return;
				}
			}
			bean.setBillNo(billNo);
			bean.setDestTel(destTel);
			bean.setShelfNo(shelfNo);
			listData.add(bean);
			mbt_Submit.setText("提交(" + listData.size() + ")");
			System.out.println(listData);

			// A new adapter over the same list is set on every add, so the list view always shows
			// listData as it stands.
			adapter = new MyAdapter(listData, this);

			listView.setAdapter(adapter);

			mEdMobile.setText("");  
			mEdScanCode.setText("");
			adapter.notifyDataSetChanged();

		} else {
			mEdMobile.setError("请输入正确手机号");
		}
	}

	/**
	 * 提交数据按钮事件
	 */

	private void submit() {
		// Nothing is sent for an empty list; otherwise all entries go in one request.
		if (listData.size() != 0) {
			mDialog = Utils.createLoadingDialog(this, "正在提交,请稍后");
			mDialog.show();
			// The counters start at zero here and are only updated in the response callback.
			Success = 0;
			Fail = 0;
			HttpUtils httpUtils = new HttpUtils();
			RequestParams Params = new RequestParams();
			ArrayList<Order> orders = new ArrayList<Order>();
			for (int i = 0; i < listData.size(); i++) {

				Order order = new Order();
				order.setBillNo(listData.get(i).getBillNo());
				order.setDestTel(listData.get(i).getDestTel());
				order.setShelfNo(listData.get(i).getShelfNo());

				orders.add(order);

			}
			Params.addBodyParameter("nodeId", mnodeId);
			Params.addBodyParameter("userNo", MainActivity.userNo);
			// The orders travel as one JSON string in the orderList field, together with the node
			// ID and the user number from MainActivity.
			Params.addBodyParameter("orderList", JsonUtils.toJson(orders));//构建json 
			System.out.println("orders" + JsonUtils.toJson(orders));
			System.out.println("userNo" + MainActivity.userNo);
			System.out.println("nodeId" + mnodeId);
			// 访问地址，发送数据
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://backend.example:8099/express/deposit/order/accept", Params, new RequestCallBack() {

				@Override
				public void onFailure(HttpException arg0, String msg) {
					System.out.println(msg);
					Toast.makeText(PickupActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo Response) {

					int i;
					String result = Response.result.toString();
					System.out.println(result);
					mDialog.dismiss();
					try {
						JSONObject object = new JSONObject(result);
						String resultCode = object.getString("resultCode");
						// resultCode 1 carries per-order results matched to listData by index, so
						// the server's array is read as following the order sent; 0 marks every
						// entry failed with the one shared message.
						if ("1".equals(resultCode)) {
							JSONArray arr = object.getJSONArray("result");
							for (i = 0; i < arr.length(); i++) {
								JSONObject jsonObject = arr.getJSONObject(i);
								String ArrResultCode = jsonObject.getString("resultCode");
								if ("1".equals(ArrResultCode)) {
									// Each accepted order builds a fresh balance dialog and starts
									// a balance request; the dialog is shown only if the balance
									// comes back low.
									mView = getViewOnDialog();
									mDialog1 = new Dialog(PickupActivity.this, R.style.Dialog);
									mDialog1.setContentView(mView);
									Success++;

									listData.get(i).setErrorMsg("ok");
								} else {
									listData.get(i).setErrorMsg(jsonObject.getString("errorMsg"));
									Fail++;
								}
							}
						} else if ("0".equals(resultCode)) {
							for (i = 0; i < listData.size(); i++) {
								listData.get(i).setErrorMsg(object.getString("errorMsg"));
								Fail++;
							}
							Toast.makeText(PickupActivity.this, object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(PickupActivity.this, "成功提交" + Success + "条数据，失败" + Fail + "条数据", Toast.LENGTH_SHORT).show();

					// Accepted entries are removed in place; h steps back after a removal because
					// the next entry shifts into the same index. For [ok, ok, failed], h goes 0,
					// back to -1, 0 again, and the list ends as [failed].
					int h = 0;
					for (h = 0; h < listData.size(); h++) {
						if ("ok".equals(listData.get(h).getErrorMsg())) {
							listData.remove(h);
							h--;
						}

					}
					adapter.notifyDataSetChanged();

					mbt_Submit.setText("提交(" + listData.size() + ")");
					if (listData.size() <= 0) {
						mbt_Submit.setText("提交");
					}						
					// Whatever remains failed, so each remaining bill number is listed with its
					// error message in one dialog.
					if(listData.size()>0){						
					AlertDialog.Builder b =new AlertDialog.Builder(PickupActivity.this);
					b.setTitle("错误信息");
					String ErrorMessage="";
					for(h=0;h<listData.size();h++){
						ErrorMessage=ErrorMessage+"错误单号:"+listData.get(h).getBillNo()+"\n"+"错误信息:"+listData.get(h).getErrorMsg()+"\n";
					}
					if(listData.size()>0){
					b.setMessage(ErrorMessage);					
					b.create().show();
					}	}
				}

			});

		} else {
			Toast.makeText(this, "请先添加数据", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 单个数据移除
	 */

	public void remodata(int i) {
		// i is a position in listData; adapter exists only once AddData has run at least once.
		listData.remove(i);

		adapter.notifyDataSetChanged();
		mbt_Submit.setText("提交(" + listData.size() + ")");
		if (listData.size() <= 0) {
			mbt_Submit.setText("提交");
		}
	}

	/**
	 * 请求服务器，返回物业名
	 *
	 */
	private void selectPropertyAddress(String nodeId) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("nodeId", nodeId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://backend.example:8099/express/deposit/order/qryNodeByNodeId", p, new RequestCallBack() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				System.out.println("失败结果" + msg);
				Toast.makeText(PickupActivity.this, "请检查你的网络环境", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo Response) {

				String result = Response.result.toString();
				System.out.println(result);
				try {
					new JSONObject(result);

					// The response is first parsed only to reject text that is not JSON;
					// Utils.cheke then gives the result code, and only 1 counts as success.
					if ("1".equals(Utils.cheke(result))) {

						NodeName NodeName = Utils.getData(result);
						// 成功返回数据
						nodeName = NodeName.getNodeName();
						mTvAddress.setText(nodeName);
						mnodeId = NodeName.getNodeId();
						System.out.println("mnodeId" + mnodeId);

						// The first successful lookup moves the counter to the number of stored
						// pairs so the new pair is appended after them; with 6 keys it writes
						// nodeName3 and nodeId3, then moves on to 4.
						if (i == 0) {
							i = map.size() / 2;
						}
						// commit writes synchronously; the drop-down built in initlist is not
						// refreshed, so the new name shows there the next time the screen is
						// created.
						sPreferences.edit().putString("nodeName" + i, nodeName)
								.putString("nodeId" + i, NodeName.getNodeId())
								.commit();

						i++;
					} else {
						Toast.makeText(PickupActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(PickupActivity.this, "数据异常了，请检查您的操作");
				}

			}

		});

	}

	/**
	 * 查看账户dialog
	 */

	private View getViewOnDialog() {

		View v = LayoutInflater.from(this).inflate(R.layout.see_accout_dialog, null);// 自定义布局
		TextView t1 = (TextView) v.findViewById(R.id.tv_seeCount); // 自定义布局控件
		TextView t2 = (TextView) v.findViewById(R.id.tv_seeCountNumber);
		TextView tConsignee = (TextView) v.findViewById(R.id.tvConsignee);
		tConsignee.setText("大概还可存放");
		Button bt = (Button) v.findViewById(R.id.see_bt_sure); // 自定义布局控件
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("sendTel", MainActivity.userNo);
		// The balance request runs asynchronously, so the view is returned before its text fields
		// are filled.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://backend.example:8099/express/deposit/getUserBalance", p, new RequestCallBack() {

			@Override
			public void onFailure(HttpException e, String s) {
				System.out.println(s);
				ToastUtil.showToast(PickupActivity.this, "网络有误，请检查网络环境");

			}

			@Override
			public void onSuccess(ResponseInfo response) {
				System.out.println(response.result.toString());
				try {
					JSONObject object = new JSONObject(response.result.toString());
					String uesrBalance = object.getString("userBalance");
					String goodsCounts = object.getString("goodsCounts");
					// The balance dialog is widened and shown only when the balance is null or at
					// most 15: 12.5 shows it, 20 does not. The null check comes first, so
					// parseFloat never sees "null".
					if("null".equals(uesrBalance)||Float.parseFloat(uesrBalance)<=15){
						dialogWide();
					}
					t1.setText(uesrBalance);
					t2.setText(goodsCounts);
					// A null balance is shown as 0, and a goods count of null or 0.0 is shown as
					// 0.
					if ("null".equals(uesrBalance)) {
						t1.setText("0");
					}
					if ("0.0".equals(goodsCounts)||"null".equals(goodsCounts)) {
						t2.setText("0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(PickupActivity.this, "数据异常了，请检查您的操作");
				}
			}
		});

		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes whichever balance dialog mDialog1 holds at the time of the click.
				mDialog1.dismiss();
			}

		});

		return v;
	}
	private void dialogWide(){
		// Shows the dialog, then sets its window to 95% of the screen width, e.g. 684 of 720
		// pixels.
		mDialog1.show();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog1.getWindow().getAttributes();
		lp.width = (int)(display.getWidth() * 0.95);
		mDialog1.getWindow().setAttributes(lp);
		}
	/*********************
	 * 返回键退出确认***********************
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key follows the same rule as the back button and is always consumed, so the
		// system never closes the screen by itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listData.size() == 0) {
				finish();
			} else {
				AlderDialog();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void AlderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PickupActivity.this);
		builder.setIcon(R.drawable.icon_profile);
		builder.setTitle("退出");
		builder.setMessage("当前数据没保存，是否退出？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				PickupActivity.this.finish();

			}

		});
		// The negative button has an empty handler, so cancelling only closes the dialog and keeps
		// the pending entries.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();

	}
}
