/*
 * Looks up parcel tracking records by phone number or waybill number and lists them. The query
 * value can come from launch extras, typed text, speech recognition or a QR scan, and every path
 * ends in selectByBillNo. That method shows a loading dialog and POSTs the value with the user
 * number. The JSON reply is flattened into a Trance list, one row per trace entry, and passed as a
 * what=1 message to mhand, which installs a new adapter and switches between the list and the
 * empty-result text. A single TextWatcher keeps each field's buttons in step with whether that
 * field is empty.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.bean.Trance;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectActivity extends Activity implements OnClickListener
{
	private ImageButton mib_select_back;
	private EditText med_SelMobil, med_SelScanCode;
	private ImageButton mib_SelMic, mib_SelSearch,mib_clearmobile;
	private ImageButton mibSelScanCode, mibSelSearchCode,mib_clearBillNo;
	/**
	 * Passed to startActivityForResult for the scanner and matched again in onActivityResult, so
	 * the two must stay equal.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;

	private ArrayList<String> CodeResult;

	private ListView mlistview;
	private TextView mtvshow;

	private boolean mIsShow;

	/**
	 * Replaced by each query in selectByBillNo and dismissed in every callback path: failure,
	 * parsed reply and parse exception.
	 */
	private Dialog mDialog; // 圆形进度条

	/**
	 * Created once in init; engine, sample rate and listener are set again each time
	 * showReconigizerDialog runs.
	 */
	private RecognizerDialog rd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_activity);

		init();

		// Must run after init, because it attaches listeners to the views that init looks up.
		event();

	}

	private void init()
	{
		/**
		 * 语音技术初始化
		 */
		rd = new RecognizerDialog(this, "appid=YOUR_APP_ID");

		// 返回
		mib_select_back = (ImageButton) findViewById(R.id.ib_select_back);
		// 话筒
		mib_SelMic = (ImageButton) findViewById(R.id.ib_SelMic);
		// 搜索
		mib_SelSearch = (ImageButton) findViewById(R.id.ib_SelSearch);
		
		//手机清除按钮
		mib_clearmobile=(ImageButton) findViewById(R.id.ib_clearmobile);

		// 扫描二维码
		mibSelScanCode = (ImageButton) findViewById(R.id.ibSelScanCode);
		// 根据运单号搜索
		mibSelSearchCode = (ImageButton) findViewById(R.id.ibSelSearchCode);
		
		//运单号清除按钮
		mib_clearBillNo=(ImageButton) findViewById(R.id.ib_clearBillNo);

		med_SelMobil = (EditText) findViewById(R.id.ed_SelMobil);
		med_SelScanCode = (EditText) findViewById(R.id.ed_SelScanCode);

		mlistview = (ListView) findViewById(R.id.Mylistview);

		mtvshow = (TextView) findViewById(R.id.tvshow);

		// 根据传入的手机号或运单号直接查询
		Bundle bundle = getIntent().getExtras();
		// A phone extra takes precedence over a waybill extra; both go to the same query and are
		// sent as the same qryStr parameter.
		String tel = bundle.getString("tel");
		String billNo = bundle.getString("billNo");
		if (tel != null)
		{
			selectByBillNo(tel);
		} else if (billNo != null)
		{
			selectByBillNo(billNo);
		}
		// A missing extra leaves the field empty, because TextView.setText(null) shows no text.
		med_SelMobil.setText(tel);
		med_SelScanCode.setText(billNo);
	}

	private void event()
	{

		mib_select_back.setOnClickListener(this);
		mib_SelMic.setOnClickListener(this);
		mib_SelSearch.setOnClickListener(this);
		mib_clearmobile.setOnClickListener(this);
		mibSelScanCode.setOnClickListener(this);
		mibSelSearchCode.setOnClickListener(this);

		mib_clearBillNo.setOnClickListener(this);
		
		/**
		 * 监听手机输入框与扫码输入框改变，是否显示扫码按钮、搜索按钮和语音按钮
		 */
		
		med_SelMobil.addTextChangedListener(watcher);
		// Both fields share one watcher, and it checks both fields on every change, not only the
		// field that changed.
		med_SelScanCode.addTextChangedListener(watcher);
	}
	
	/**
	 * 手机输入框和扫码输入框的内容改变时候，控制右侧的清除、扫码、搜索和语音按钮
	 */
	private TextWatcher watcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
				
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		
				if(med_SelMobil.getText().length()==0)
				{
					//手机清除按钮隐藏
					mib_clearmobile.setVisibility(View.GONE);
					//手机搜索按钮隐藏
					mib_SelSearch.setVisibility(View.GONE);
					//手机麦克按钮显示
					mib_SelMic.setVisibility(View.VISIBLE);
				}
				else 
				{
					//手机清除按钮显示
					mib_clearmobile.setVisibility(View.VISIBLE);
					//手机搜索按钮显示
					mib_SelSearch.setVisibility(View.VISIBLE);
					//手机麦克按钮隐藏
					mib_SelMic.setVisibility(View.GONE);
				}
				
				
				if(med_SelScanCode.getText().length()==0)
				{
					//运单号清除按钮隐藏
					mib_clearBillNo.setVisibility(View.GONE);
					//运单号搜索按钮隐藏
					mibSelSearchCode.setVisibility(View.GONE);
					//扫码按钮显示
					mibSelScanCode.setVisibility(View.VISIBLE);
				}
				else
				{
					//运单号清除按钮显示
					mib_clearBillNo.setVisibility(View.VISIBLE);
					//运单号搜索按钮显示
					mibSelSearchCode.setVisibility(View.VISIBLE);
					//扫码按钮隐藏
					mibSelScanCode.setVisibility(View.GONE);
				}
				

		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_select_back:
			finish();
			break;

		// 话筒转语音
		case R.id.ib_SelMic:
			showReconigizerDialog();
			break;

		// 手机号搜索
		case R.id.ib_SelSearch:
			// Phone searches reuse the waybill method, so the server receives the phone number as
			// qryStr.
			String tel = med_SelMobil.getText().toString();
			selectByBillNo(tel);
			break;
		//清除手机号
		case R.id.ib_clearmobile:
			med_SelMobil.setText("");
			break;
		// 二维码扫描
		case R.id.ibSelScanCode:
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			// The scanned result comes back in onActivityResult under SCANNING_REQUEST_CODE.
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;

		// 通过运单号搜索
		case R.id.ibSelSearchCode:
			String billNo = med_SelScanCode.getText().toString();
			selectByBillNo(billNo);
			break;
			
		//清除运单号
		case R.id.ib_clearBillNo:
			med_SelScanCode.setText("");
			break;
			 
		}
	}

	/**
	 * 获取扫码返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case SCANNING_REQUEST_CODE:
			// On success the scanned text is read from the "qrCodeString" extra, written to the
			// waybill field (which updates its buttons through the watcher) and queried at once.
			if (resultCode == Activity.RESULT_OK)
			{
				// 显示扫描到的内容
				String contents = data.getStringExtra("qrCodeString");

				med_SelScanCode.setText(contents);

				selectByBillNo(contents);

			}
			// 扫描被取消
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 通过网络根据手机号或运单号获取数据
	 */
	private void selectByBillNo(String billNo)
	{
		// Empty input stops here with a toast, before any dialog is shown or request is sent.
		if (billNo.length() == 0)
		{
			Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
		} else
		{

			mDialog = Utils.createLoadingDialog(SelectActivity.this, "正在查询");

			mDialog.show();
			HttpUtils httpUtils = new HttpUtils();
			RequestParams Params = new RequestParams();
			Params.addBodyParameter("qryStr", billNo);
			// userNo is read from a static field of MainActivity, so it must be set before this
			// screen queries.
			Params.addBodyParameter("userNo", MainActivity.userNo);
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"https://www.express-query.example:8099/express/deposit/query/qryBySendTel",
					Params, new RequestCallBack()
					{

						@Override
						public void onFailure(HttpException exception,
								String msg)
						{
							System.out.println("订单号错误信息  " + msg);
							ToastUtil.showToast(SelectActivity.this, "请检查网络环境");
							mDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo response)
						{
							// The reply is expected to be a JSON object with "resultCode", then
							// either a "result" array or an "errorMsg" string.
							String result = response.result.toString();
							System.out.println("订单号" + result);
							try
							{
								JSONObject object = new JSONObject(result);

								String resultCode = object
										.getString("resultCode");

								ArrayList<Trance> TranceList = new ArrayList<Trance>();

								// Only resultCode "1" is parsed. Any other code shows errorMsg,
								// but the empty list is still sent, so the handler also shows the
								// empty view and its no-order toast.
								if ("1".equals(resultCode))
								{

									JSONArray ja = object.getJSONArray("result");

									for (int i = 0; i < ja.length(); i++)
									{

										JSONObject obj = ja.getJSONObject(i);

										// Each record holds a tranceList. Billno, operation, time
										// and node come from each trace entry, while destTel,
										// shelfNo and tspState are copied from the parent record.
										// For example, two records with 3 and 2 entries give 5
										// rows.
										JSONArray jarray = obj
												.getJSONArray("tranceList");

										for (int j = 0; j < jarray.length(); j++)
										{
											JSONObject tobj = jarray
													.getJSONObject(j);

											Trance t = new Trance();
											t.setBillNo(tobj
													.getString("billNo"));
											t.setOpertion(tobj
													.getString("opertion"));
											t.setOpTime(tobj.getString("opTime"));
											t.setNodeName(tobj
													.getString("nodeName"));
											t.setDestTel(obj
													.getString("destTel"));
											t.setShelfNo(obj
													.getString("shelfNo"));

											// tspState "13", "12" and "14" map to fixed labels,
											// and any other value gets the fourth, default label.
											// getView colours rows by exactly these label strings.
											if ("13".equals(obj
													.getString("tspState")))
											{
												t.setTspState("退回件");
											} else if ("12".equals(obj
													.getString("tspState")))
											{
												t.setTspState("已签收");
											} else if ("14".equals(obj
													.getString("tspState")))
											{
												t.setTspState("拒收");
											} else
											{
												t.setTspState("待取件");
											}

											TranceList.add(t);
										}

									}

								} else
								{
									ToastUtil.showToast(SelectActivity.this, object.getString("errorMsg"));
								}

								mDialog.dismiss();

								// Message.obtain reuses a pooled message. what=1 is the only case
								// mhand handles.
								Message msg = Message.obtain();

								msg.obj = TranceList;
								msg.what = 1;
								mhand.sendMessage(msg);
							} catch (Exception e)
							{
								// A missing key or malformed JSON lands here. No message is sent,
								// so the list keeps whatever it showed before.
								e.printStackTrace();
								ToastUtil.showToast(SelectActivity.this, "数据异常了，请检查您的操作");
								mDialog.dismiss();
							}

						}
					});
		}
	}

	/**
	 * Built during construction of the activity on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	private Handler mhand = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:

				ArrayList<Trance> list = (ArrayList<Trance>) msg.obj;

				// Every result installs a new adapter, replacing the previous rows entirely.
				MyListShowAdapter adapter = new MyListShowAdapter(list);
				mlistview.setAdapter(adapter);
				
				if(list.size()>0)
				{
					mlistview.setVisibility(View.VISIBLE);
					mtvshow.setVisibility(View.GONE);
				}
				else
				{
					mlistview.setVisibility(View.GONE);
					mtvshow.setVisibility(View.VISIBLE);
					ToastUtil.showToast(SelectActivity.this, "没有查询到订单信息");
				}

				break;
			}
		}
	};

	/**
	 * Holds the list passed in from the handler and renders one row per Trance.
	 */
	private class MyListShowAdapter extends BaseAdapter
	{
		private ArrayList<Trance> list;

		public MyListShowAdapter(ArrayList<Trance> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no own key, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view = LayoutInflater.from(SelectActivity.this).inflate(
					R.layout.listview_select, null);
			TextView t1 = (TextView) view.findViewById(R.id.selBillNo);
			TextView t2 = (TextView) view.findViewById(R.id.selState);
			TextView t3 = (TextView) view.findViewById(R.id.selTel);
			TextView t4 = (TextView) view.findViewById(R.id.selAddr);
			TextView t5 = (TextView) view.findViewById(R.id.selShelfNo);
			TextView t6 = (TextView) view.findViewById(R.id.selDate);

			TextView t7 = (TextView) view.findViewById(R.id.selHj);

			ImageButton ib = (ImageButton) view.findViewById(R.id.selCall);

			final Trance t = list.get(position);

			t1.setText("单号:" + t.getBillNo());
			t2.setText(t.getTspState());
			t3.setText("手机:" + t.getDestTel());
			t4.setText("地址:" + t.getNodeName());
			t5.setText("货架号:" + t.getShelfNo());
			t6.setText("时间:" + t.getOpTime());

			t7.setText(t.getOpertion());
			t7.setTextColor(Color.RED);

			// These strings must match the labels assigned in onSuccess. If a label changes there
			// without a change here, the row keeps its default colour.
			if ("退回件".equals(t.getTspState()))
			{
				t2.setTextColor(Color.CYAN);
			}
			if ("已签收".equals(t.getTspState()))
			{
				t2.setTextColor(Color.GREEN);
			}
			if ("待取件".equals(t.getTspState()))
			{
				t2.setTextColor(Color.RED);
			}
			if ("拒收".equals(t.getTspState()))
			{
				t2.setTextColor(Color.BLUE);
			}

			// Each row's button captures its own final Trance, so it calls that record's destTel.
			// ACTION_CALL dials directly and needs the CALL_PHONE permission.
			ib.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:"
									+ t.getDestTel()));
					startActivity(intent);
				}
			});

			return view;

		}
	}

	/**
	 * 调用语音识别显示器
	 */
	private void showReconigizerDialog()
	{

		// Configuration is applied before show on every call, and setListener replaces the
		// previous session's listener.
		rd.setEngine("sms", null, null);
		rd.setSampleRate(SpeechConfig.RATE.rate16k);

		// A fresh builder for each session collects text only from this session. onResults may
		// fire several times, and each batch is appended in order.
		final StringBuilder sb = new StringBuilder();
		rd.setListener(new RecognizerDialogListener()
		{

			@Override
			public void onResults(ArrayList<RecognizerResult> result,
					boolean isFinal)
			{

				for (RecognizerResult recognizerResult : result)
				{
					sb.append(recognizerResult.text);
				}
			}

			@Override
			public void onEnd(SpeechError error)
			{
				// 去掉识别结果中的标点符号
				String str = sb.toString().replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
				med_SelMobil.setText(str);
			}
		});

		// Cleared before the dialog opens, so the field holds only the new recognition result when
		// onEnd writes it.
		med_SelMobil.setText("");
		rd.show();

	}

}
