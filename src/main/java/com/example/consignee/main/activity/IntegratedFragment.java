/*
 * Queries shipments by date range and state, paging through server results ten at a time. Tapping
 * a date field opens a picker that rejects a start later than the end. The query button resets
 * paging and posts a hand-built JSON condition with the state code, both dates as longs and a page
 * number. A successful reply is parsed into BeanInfo rows, cached in mData under that page number
 * and passed through mhand, which rebuilds MyListAdt for the page and updates the page label. The
 * up and down buttons move the shared counter mMax and query again, and a failed request rolls
 * mMax back to the page on screen.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.bean.BeanInfo;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, both date fields, the query button and the
 * two paging buttons, so every click is routed through onClick below.
 */
public class IntegratedFragment extends Activity implements OnClickListener{

	//当前页码
	private static int mMax = 1;
	 //开始日期
	private TextView mStartDate;
	//结束日期
	private TextView mEndDate;
	//页码信息
	private TextView mNumber;
	//总件数
	private TextView mtotalNum;
	//返回
	private ImageView mBack;
	//前往上一页
	private TextView mUp;
	//前往下一页
	private TextView mDown;
	//获取日期框
	private Calendar calendar;
	//查询按钮
	private Button mQreey;
	//结束日期框
	private Calendar endTimeCalendar;
	//获取开始日期框
	private Calendar startTimeCalendar;
	//日期选择器
	private DatePickerDialog dialog;
	//查询状态选择
	private RadioGroup mRadioGroup;
	//查询状态
	private int STATE_INT = 0;
	//listView
	private ListView mListView;
	//加载对话框
	private Dialog mDialog;
	//总件数
	private int COUNT_INT = 0;
	
	/**
	 * Adapter currently bound to the list; its max field is the page key being shown, which
	 * onFailure reads back to restore mMax after a failed page turn.
	 */
	private MyListAdt mAdapter;
	
	//用HashMap封装各页数据
	private HashMap<Integer, ArrayList<BeanInfo>> mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aggregate_query_activity);
		init();
		// init must run before event, because event registers listeners on the views that init
		// looks up.
		event();
		//初始开始日期和结束日期  初始化时无需查询
		mStartDate.setText(Utils.getDateStr());
		mEndDate.setText(Utils.getDateStr());
		
	}
	private void init() {
		//初始化  mMax =1;
		mMax = 1;
		// Page cache keyed by page number; it is replaced wholesale when the server reports an
		// error, so no old rows remain.
		mData = new HashMap<Integer, ArrayList<BeanInfo>>();
		//获取控件
		mBack = (ImageView) findViewById(R.id.ib_aggregate_back);
		mStartDate = (TextView) findViewById(R.id.id_StartTime);
		mEndDate = (TextView) findViewById(R.id.id_EndTime);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		
		mQreey = (Button) findViewById(R.id.id_Inter_Qreey);
		mListView = (ListView) findViewById(R.id.id_Inter_ListView);
		mUp = (TextView) findViewById(R.id.id_up);
		mDown = (TextView) findViewById(R.id.id_down);
		
		mNumber = (TextView) findViewById(R.id.number);
		mtotalNum = (TextView) findViewById(R.id.totalNum);
	}
	private void event() {
		// 注册监听事件
		
		mBack.setOnClickListener(this);

		mStartDate.setOnClickListener(this);
		mEndDate.setOnClickListener(this);

		mQreey.setOnClickListener(this);
		mUp.setOnClickListener(this);
		mDown.setOnClickListener(this);

		// Maps each radio button to the stateType code sent in qryCond: 0 all, 1 picked up, 2
		// returned, 3 awaiting pickup. Changing the choice sends nothing by itself; the value is
		// only read at the next query or page turn.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.myRadioButton){
					STATE_INT = 0;
					System.out.println("查询所有");
				}else if(checkedId == R.id.myRadioButton1){
					STATE_INT = 1;
					System.out.println("查询已取件");
				}else if(checkedId == R.id.myRadioButton2){
					STATE_INT = 2;
					System.out.println("查询退回件");
				}else if(checkedId == R.id.myRadioButton3){
					STATE_INT = 3;
					System.out.println("查询待取件");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_aggregate_back:// 返回键
			finish();
			break;
		case R.id.id_StartTime:// 开始日期框
			getStartTime(); // 参数设置
			break;
		case R.id.id_EndTime:// 结束时间框
			getEndTime(); // 参数设置
			break;
		case R.id.id_Inter_Qreey://查询按钮
			//校验日期
			String startDate = mStartDate.getText().toString();
			String endDate = mEndDate.getText().toString();
			
			// Parses both field texts with the same pattern the pickers write; a start after the
			// end shows a toast and no request is sent.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				Date start_Date = sdf.parse(startDate);
				Date end_Date = sdf.parse(endDate);
				if(start_Date.compareTo(end_Date) > 0){
					Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}				
			// A new search always restarts paging: mMax goes back to 1 while the request asks for
			// page 0, so the first result is cached and shown under key 0.
			mMax = 1;
			qreeyData(startDate,endDate,0);		
			break;
			
		case R.id.id_up://前往上一页
			toUp();
			break;
		case R.id.id_down:///前往下一页
			toDown();		
			break;
		}
	}
	
	/**
	 * 开始时间框,日历时间
	 */
		private void getStartTime() {
			// The picker opens on today's date, not on the date already in the field.
			calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
	//选择的开始日期和结束日期控件的时间
					String startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					// DatePicker months are zero-based, so month index 0 becomes 1 in the text,
					// which matches the yyyy-M-d pattern used when the dates are parsed again.
					String endDate = mEndDate.getText().toString();
					
					//首先判断开始日期是否大于结束日期
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
						Date start_Date = sdf.parse(startDate);
						Date end_Date = sdf.parse(endDate);
						// compareTo greater than 0 means the start is strictly after the end;
						// equal dates are accepted, and a rejected pick leaves the field
						// unchanged.
						if(start_Date.compareTo(end_Date) > 0){
							Toast.makeText(IntegratedFragment.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
							return;
						}else{
							//开始日期控件
							mStartDate.setText(startDate);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
				}
				
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
		/**
		 * 结束时间框
		 */
		private void getEndTime() {
			calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					
					// The same ordering rule as the start picker, but here the picked date is the
					// end and the field's current text is the start.
					String startDate = mStartDate.getText().toString();
					String endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					
					//首先判断开始日期是否大于结束日期
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
						Date start_Date = sdf.parse(startDate);
						Date end_Date = sdf.parse(endDate);
						if(start_Date.compareTo(end_Date) > 0){
							Toast.makeText(IntegratedFragment.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
							return;
						}else{
							mEndDate.setText(endDate);//结束日期控件
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}					
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
		/**
		 * 查询
		 * sendTel:userNo
		 * qryCond:{"stateType":"","startTime":"","endTime":"","pageNo":"","pageSize":"10"}
		 * 
		 * @param pageNo 页码
		 * 
		 */
		private void qreeyData(String startTime,String endTime , final int pageNo){
			
			// The loading dialog stays up until one of the callbacks below dismisses it.
			mDialog = Utils.createLoadingDialog(this, "正在查询数据");
			mDialog.show();
			
			// The dates reach the server as longs from Utils.StringDateToLong, not as the
			// displayed text.
			long StartLong = Utils.StringDateToLong(startTime);
			long EndLong = Utils.StringDateToLong(endTime);
			//发送请求
			HttpUtils http = new HttpUtils();
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("sendTel",MainActivity.userNo);
			String qryCond = "{\"stateType\":\""+ STATE_INT +"\",\"startTime\":\""+ StartLong +"\",\"endTime\":\""+ EndLong +"\",\"pageNo\":\"" + pageNo + "\",\"pageSize\":" + "\"10\"}";
			params.addBodyParameter("qryCond", qryCond);
			System.out.println("请求的JSON:" + qryCond);
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.consignee.example:8099/express/express/order/qryByCond", params, new RequestCallBack() {
						@Override
						public void onFailure(HttpException e, String msg) {
							ToastUtil.showToast(IntegratedFragment.this, "请检查您的网络");
							//没有翻到这一页，页码回到正在显示的一页
							mMax = mAdapter == null ? 1 : Math.max(1, mAdapter.max);
							mDialog.dismiss();
						}
						
						@Override
						public void onSuccess(ResponseInfo response) {
							
							String result = response.result.toString();
							System.out.println(result);
							mDialog.dismiss();
							try {
								JSONObject object = new JSONObject(result);			
									String resultCode = object.getString("resultCode");									
									// Only resultCode "1" counts as success; any other code shows
									// errorMsg and empties the list.
									if("1".equals(resultCode)){
										//校验 SUCESS
									
										//获取总行数totalNum
										String totalNum = object.getString("totalNum");										
										COUNT_INT = Integer.parseInt(totalNum);
										mtotalNum.setVisibility(View.VISIBLE);
										mtotalNum.setText("总共"+totalNum+"件");
										
										//解析  result 字段集合（数据）
										JSONArray jsonArray = object.getJSONArray("result");
										ArrayList<BeanInfo> list = new ArrayList<BeanInfo>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = jsonArray.getJSONObject(i);
											BeanInfo bean = new BeanInfo();
											bean.setOrderNo(obj.getString("billNo"));
											bean.setSendNo(obj.getString("nodeName"));
											bean.setTspState(obj.getString("tspState"));
											// Raw tspState codes become display labels: 13, 12, 14
											// and 17 each get their own label, and every other
											// code is shown as awaiting pickup. getView colours
											// rows by these label strings, so both places must
											// change together.
											if("13".equals(obj.getString("tspState"))){
												bean.setTspState("退回件");
											}else if("12".equals(obj.getString("tspState"))){
												bean.setTspState("已签收");
											}else if("14".equals(obj.getString("tspState"))){
												bean.setTspState("拒收");
											}else if("17".equals(obj.getString("tspState"))){
												bean.setTspState("待寄件");
											}else{
												bean.setTspState("待取件");
											}
											bean.setDestTel(obj.getString("destTel"));
											list.add(bean);
										}									
										// The rows are cached under the requested page number, and
										// only that number travels in the message; handleMessage
										// then reads the rows back from mData.
										mData.put(pageNo, list);
										Message msg = Message.obtain();
										msg.obj = pageNo ;
										msg.what = 1;
										mhand.sendMessage(msg);
									}else{
										//校验  FALSE
										ToastUtil.showToast(IntegratedFragment.this, object.getString("errorMsg"));
										COUNT_INT = 0;
										mtotalNum.setVisibility(View.GONE);
										mNumber.setText("总共1页，当前第1页");							
										// A fresh empty map plus an adapter with max -1 gives a
										// list of zero rows, and all cached pages are dropped.
										mData = new HashMap<Integer, ArrayList<BeanInfo>>();
										mAdapter = new MyListAdt(-1, mData);
										mListView.setAdapter(mAdapter);
									}
								
								} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showToast(IntegratedFragment.this, "数据异常了，请检查您的操作");
							}			
						}
					});
			
	}
		
		/**
		 * Shows one page from the shared map: max is the page key to read, and -1 means no page,
		 * which makes the list empty.
		 */
		private class MyListAdt extends BaseAdapter{
			private int max;
			private HashMap<Integer, ArrayList<BeanInfo>> data;
			public MyListAdt(int max, HashMap<Integer, ArrayList<BeanInfo>> mdata) {
				this.max = max;
				this.data = mdata;
			}
			@Override
			public int getCount() {
				// A non-negative max must already have an entry in data, because data.get(max) is
				// dereferenced here and in getItem and getView.
				return -1 == max ? 0 : data.get(max).size() ;
			}
			@Override
			public Object getItem(int position) {
				return -1 == max ? null : data.get(max).get(position);
			}
			@Override
			public long getItemId(int position) {
				return -1 == max ? 0 : position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				if( -1 != max){// 判断page
					// A new row view is inflated for every position; convertView is never reused.
					view = LayoutInflater.from(IntegratedFragment.this).inflate(R.layout.layout_listitemm, null);
					TextView Code = (TextView) view.findViewById(R.id.ListItem_OrderNo);
					TextView Name = (TextView) view.findViewById(R.id.ListItem_ComanyName);
					TextView tspState = (TextView) view.findViewById(R.id.ListItem_tspState);
					TextView destTel = (TextView) view.findViewById(R.id.ListItem_destTel);
					
					//拨打电话
					ImageButton call = (ImageButton) view.findViewById(R.id.ibCallPhoto);
					BeanInfo bean = data.get(max).get(position);
					Code.setText(bean.getOrderNo());
					Name.setText(bean.getSendNo());
					
					// Colour follows the label text set in onSuccess, and a label with no match
					// here keeps the layout's default colour.
					if("退回件".equals(bean.getTspState())){
						tspState.setTextColor(Color.CYAN);//青色
					}
					
					if("已签收".equals(bean.getTspState())){
						tspState.setTextColor(Color.GREEN);//绿色
					}
					if("待取件".equals(bean.getTspState())){
						tspState.setTextColor(Color.RED);//红色
					}
					if("拒收".equals(bean.getTspState())){
						tspState.setTextColor(Color.BLUE);//蓝色
					}
					tspState.setText(bean.getTspState());
					destTel.setText(bean.getDestTel());
					call.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL dials the row's destTel directly rather than opening the
							// dialer, so the app needs the call-phone permission.
							Intent intent = new  Intent(Intent.ACTION_CALL,Uri.parse("tel:" + bean.getDestTel()));
							startActivity(intent);
						}
					});
				}
				return view;
			}
		}
		/**
		 * 前往上一页
		 */
		private void toUp(){
			// Page 1 is the floor. Otherwise the counter is lowered before the request is sent,
			// and onFailure restores it if the request fails.
			if(mMax == 1){
				ToastUtil.showToast(this, "没有上一页了");
				return;
			}else if(mMax != 1){
				mMax = mMax -1;
			}
			qreeyData(mStartDate.getText().toString(), mEndDate.getText().toString(), mMax);
		}
		/**
		 * 前往下一页
		 */
		private void toDown(){
			// The total page count is COUNT_INT / 10 rounded up: 23 items give 2 + 1 = 3 pages,
			// and 20 give 2. With COUNT_INT at 0 the limit is 0, so mMax is already past it and
			// nothing is requested.
			if( mMax >= (COUNT_INT % 10 == 0? COUNT_INT / 10 : COUNT_INT / 10 + 1)){
				ToastUtil.showToast(this, "没有下一页了");
				return ;
			}else{
				mMax = mMax + 1;
			}
			qreeyData(mStartDate.getText().toString(), mEndDate.getText().toString(), mMax);
			
		}
		//设置接口数据回调
		private Handler mhand = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//调用查询到listview中
					if( mMax >= (COUNT_INT % 10 == 0? COUNT_INT / 10 : COUNT_INT / 10 + 1)){
						mMax = (COUNT_INT % 10 == 0? COUNT_INT / 10 : COUNT_INT / 10 + 1);
					}
					if(0 == mMax){
						mMax = 1;
					}
					//总页数
					int i = COUNT_INT % 10 == 0? COUNT_INT / 10 : COUNT_INT / 10 +1;				
					mNumber.setText("总共"+ i +"页，当前第" + mMax + "页");
					// The adapter is built on the page key from the message, which can differ from
					// mMax: the first search posts key 0 while mMax is 1.
					mAdapter= new MyListAdt((Integer) msg.obj, mData);
					mListView.setAdapter(mAdapter);
					System.out.println("请求后的数据：" + String.valueOf(mData));
					break;
				default:
					break;
				}
					
				}
		};

	}
