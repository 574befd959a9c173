/*
 * Shows a user's recharge records between two chosen dates, ten per page. A query posts the date
 * range as long values, the user number and a page number. The success callback parses the
 * returned records into beans and stores them in mData under that page number. It then posts a
 * message whose handler recomputes the page count and binds a fresh adapter to that page. The
 * static mMax holds the current page for the up and down buttons, and COUNT_INT holds the server's
 * total record count; together they drive the page arithmetic.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.bean.Overdue;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecord_Activity extends Activity implements View.OnClickListener {
	private TextView mStartDate;
	private TextView mEndDate;
	private Button mQreey;
	private ImageButton mBack;
	private ListView mListView;
	private String result;
	private MyListAdt mAdapter;
	private HashMap<Integer, ArrayList<Overdue>> mData;
	private LinearLayout l1, l2;
	/**
	 * Static, so every instance of this screen shares it; init resets it to 1 so a new screen
	 * never starts on a page left by an earlier one.
	 */
	private static int mMax = 1;
	private TextView mUp;
	private TextView mDown;
	private TextView mNumber;
	/**
	 * Total record count from the last successful response, zeroed on an error response; the page
	 * count is this divided by ten, rounded up.
	 */
	private int COUNT_INT = 0;
	private Handler mhand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Clamps the current page to the page count. Example: COUNT_INT 23 gives 3 pages,
				// so an mMax of 5 becomes 3; COUNT_INT 20 gives exactly 2 pages.
				if (mMax >= (COUNT_INT % 10 == 0 ? COUNT_INT / 10 : COUNT_INT
						/ 10 + 1)) {
					mMax = COUNT_INT % 10 == 0 ? COUNT_INT / 10 : COUNT_INT
							/ 10 + 1;
				}
				// With no records the page count is 0, which would leave mMax at 0; forcing it to
				// 1 keeps toUp's first-page check working.
				if (mMax == 0) {
					mMax = 1;
				}
				int i = COUNT_INT % 10 == 0 ? COUNT_INT / 10 : COUNT_INT / 10 + 1;
				mNumber.setText("总共" + i + "页，当前第" + mMax + "页");
				// msg.obj is the page number that was just stored in mData, so the adapter's
				// lookup of that key finds a list.
				mAdapter = new MyListAdt((Integer) msg.obj, mData);
				mListView.setAdapter(mAdapter);
				System.out.println("请求后的数据：" + String.valueOf(mData));
				break;
			}
		};
	};
	private Calendar calendar;
	private DatePickerDialog dialog;
	private TextView mtotalNum;
	private Dialog mDialog;
	private Calendar startTimeCalendar;
	private Calendar endTimeCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_record_activity);
		init();
		event();
		// The default range runs from three days ago to today, and the first load requests page 0.
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.DATE, - 3);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-M-d ");
		mStartDate.setText(sdf.format(c.getTime()));
		mEndDate.setText(Utils.getDateStr());
		qreeyData(mStartDate.getText().toString(), mEndDate.getText()
				.toString(), 0);
	}

	private void init() {
		mMax = 1;
		// Keeps every page fetched since the last error response, keyed by page number; a page
		// requested again is overwritten.
		mData = new HashMap<Integer, ArrayList<Overdue>>();
		mBack = (ImageButton) findViewById(R.id.IbRechargeRecordBack);
		mStartDate = (TextView) findViewById(R.id.Rechage_StartTime);
		mEndDate = (TextView) findViewById(R.id.Rechage_EndTime);
		mQreey = (Button) findViewById(R.id.id_Rechage_Qreey);
		mListView = (ListView) findViewById(R.id.RechargeListview);
		mUp = (TextView) findViewById(R.id.id_Rechage_up);
		mDown = (TextView) findViewById(R.id.id_Rechage_down);
		mNumber = (TextView) findViewById(R.id.Rechage_number);
		mtotalNum = (TextView) findViewById(R.id.Rechage_totalNum);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
	}

	private void event() {
		mBack.setOnClickListener(this);
		mStartDate.setOnClickListener(this);
		mEndDate.setOnClickListener(this);
		mQreey.setOnClickListener(this);
		mUp.setOnClickListener(this);
		mDown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IbRechargeRecordBack:
			finish();
			break;
		case R.id.Rechage_StartTime:
			getStartTime();
			break;
		case R.id.Rechage_EndTime:
			getEndTime();
			break;
		case R.id.id_Rechage_Qreey:
			String startDate = mStartDate.getText().toString();
			String endDate = mEndDate.getText().toString();
			// A new query restarts paging at the first page.
			mMax = 1;
			qreeyData(startDate, endDate, 0);
			break;
		case R.id.id_Rechage_up:
			toUp();
			break;
		case R.id.id_Rechage_down:
			toDown();
			break;
		default:
			break;
		}
	}

	// 获取开始日期
	private void getStartTime() {
		calendar = Calendar.getInstance();
		startTimeCalendar = Utils.showDatePickerDialog(
				RechargeRecord_Activity.this, mStartDate, calendar);
	}

	// 获取结束日期
	private void getEndTime() {
		calendar = Calendar.getInstance();
		endTimeCalendar = Utils.showDatePickerDialog(
				RechargeRecord_Activity.this, mEndDate, calendar);
	}

	// 请求数据
	@SuppressWarnings("deprecation")
	private void qreeyData(String t1, String t2, int pageNo) {
		// 判断开始时间是否大于结束时间
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
			Date start_Date = sdf.parse(t1);
			Date end_Date = sdf.parse(t2);
			// Equal dates pass; only a start after the end is rejected. If either date fails to
			// parse, the exception is printed and the request still goes out.
			if (start_Date.compareTo(end_Date) > 0) {
				Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 正在加载数据
		mDialog = Utils.createLoadingDialog(RechargeRecord_Activity.this,
				"正在查询数据");
		// Both callbacks dismiss this dialog, so every path after show ends by closing it.
		mDialog.show();
		// 字符串日期 转为 long
		long StartLong = Utils.StringDateToLong(t1);	
		long EndLong = Utils.StringDateToLong(t2);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sendTel", MainActivity.userNo);	
		String qryCond = "{\"startTime\":\"" + StartLong
				+ "\",\"endTime\":\"" + EndLong + "\",\"pageNo\":\""
				+ pageNo + "\",\"pageSize\":\"10\"" + "}";
		params.addBodyParameter("qryCond", qryCond);
		System.out.println("请求的JSON:" + qryCond);	
		http.send(HttpRequest.HttpMethod.POST, "https://www.express-service.example:8099/express/express/payManage/queryPayRecord", params, new RequestCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				ToastUtil.showToast(RechargeRecord_Activity.this, "请检查您的网络");
				// 没有翻到这一页，页码回到正在显示的一页
				mMax = mAdapter == null ? 1 : Math.max(1, mAdapter.max);
				mListView.setVisibility(View.GONE);
				l2.setVisibility(View.GONE);
				l1.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo response) {
				result = response.result.toString();
				System.out.println(result);
				mDialog.dismiss();
				try {
					JSONObject object = new JSONObject(result);
					String resultCode = object.getString("resultCode");
					if ("1".equals(resultCode)) {
						mListView.setVisibility(View.VISIBLE);
						l2.setVisibility(View.VISIBLE);
						l1.setVisibility(View.GONE);
						String totalNum = object.getString("totalNum");			
						COUNT_INT = Integer.parseInt(totalNum);
						mtotalNum.setVisibility(View.VISIBLE);
						mtotalNum.setText("充值" + totalNum + "次");
						JSONArray jsonArray = object.getJSONArray("result");
						ArrayList<Overdue> list = new ArrayList<Overdue>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							Overdue bean = new Overdue();
							bean.setCount(obj.getString("createBy")); 
							bean.setMoney(obj.getString("totalFee")); 
							bean.setPaySide(obj.getString("paymentType"));
							bean.setDate(obj.getString("timeEnd"));
							// Payment codes 1 and 2 are replaced by readable labels; any other
							// code is kept as the raw paymentType value.
							if ("1".equals(obj.getString("paymentType"))) {
								bean.setPaySide("支付宝支付");
							}
							if ("2".equals(obj.getString("paymentType"))) {
								bean.setPaySide("微信支付");
							}					
							list.add(bean);
						}
						// The page must be stored before the message is sent, because the handler
						// builds an adapter that reads this key.
						mData.put(pageNo, list);					
						Message msg = Message.obtain();
						msg.obj = pageNo;
						msg.what = 1;
						mhand.sendMessage(msg);
					} else {
						ToastUtil.showToast(RechargeRecord_Activity.this,
								object.getString("errorMsg"));
						COUNT_INT = 0;
						mListView.setVisibility(View.GONE);
						l2.setVisibility(View.GONE);
						l1.setVisibility(View.VISIBLE);
						mtotalNum.setVisibility(View.GONE);
						mNumber.setText("总共1页，当前第1页");
						// A new empty map and an adapter with -1 make the list report zero rows
						// without looking up any page key.
						mData = new HashMap<Integer, ArrayList<Overdue>>();
						mAdapter = new MyListAdt(-1, mData);
						mListView.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RechargeRecord_Activity.this, "数据异常了，请检查您的操作");
				}
			}
		});
	}
	private void toUp() {
		// Requests the page before the current one and refuses at page 1, leaving mMax unchanged.
		if (mMax == 1) {
			ToastUtil.showToast(RechargeRecord_Activity.this, "没有上一页了");
		} else {
			if (mMax != 1) {
				mMax--;
			}
			qreeyData(mStartDate.getText().toString(), mEndDate.getText()
					.toString(), mMax);
		}
	}	
	private void toDown() {
		// Stops when the current page reaches the page count. Example: 23 records give 3 pages, so
		// nothing is requested from page 3.
		if (mMax >= (COUNT_INT % 10 == 0 ? COUNT_INT / 10 : COUNT_INT / 10 + 1)) {
			ToastUtil.showToast(RechargeRecord_Activity.this, "没有下一页了");
		} else {
			mMax++;
			qreeyData(mStartDate.getText().toString(), mEndDate.getText()
					.toString(), mMax);
		}
	}
	/**
	 * Shows the records of one page, looked up by max in the map it was given. A max of -1 stands
	 * for an empty list, and every method then returns zero or null.
	 */
	private class MyListAdt extends BaseAdapter {
		private int max;
		private HashMap<Integer, ArrayList<Overdue>> data;
		@SuppressWarnings("hiding")
		public MyListAdt(int mMax, HashMap<Integer, ArrayList<Overdue>> mdata) {
			max = mMax;
			data = mdata;
		}
		@Override
		public int getCount() {
			// For any max other than -1, data.get(max) must exist. qreeyData ensures this by
			// storing the page before binding.
			return -1 == max ? 0 : data.get(max).size();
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
			if (-1 != max) {
				// A new row is inflated on every call; convertView is not reused.
				view = LayoutInflater.from(RechargeRecord_Activity.this)
						.inflate(R.layout.listitem_recharge, null);
				TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
				TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
				TextView tvPaySide = (TextView) view.findViewById(R.id.tvPaySide);
				TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
				Overdue bean = data.get(max).get(position);
				tvCount.setText(bean.getCount());
				tvMoney.setText(bean.getMoney());
				tvPaySide.setText(bean.getPaySide());
				tvDate.setText(bean.getDate());
				// Only rows carrying the label for code 2 get green text. Their amount is
				// converted from hundredths to two decimals, rounding half up, so 1234 shows as
				// 12.34 and 5 as 0.05. Other amounts show as received.
				if ("微信支付".equals(bean.getPaySide())) {
					tvPaySide.setTextColor(Color.GREEN);
					BigDecimal bigDecimal =new BigDecimal(bean.getMoney());
					tvMoney.setText(bigDecimal.divide(BigDecimal.valueOf(100L), 2, BigDecimal.ROUND_HALF_UP).toString());
				}
			}
			return view;
		}
	}
}
