/*
 * Lets the current user pick a date range, posts it to a server and lists per-node counts with
 * their total. init sets the start text to three days before now and the end text from
 * Utils.getDateStr(), then runs the first query. After that, only the select button queries again,
 * reading both texts. Each date picker checks its choice against the other text before storing it.
 * onSuccess rebuilds mData and max and shows one of two layouts. The handler then swaps in a new
 * adapter over the new list.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_Statistics_Activity extends Activity implements View.OnClickListener {
	private String nodeName;
	private DatePickerDialog dialog;
	private Calendar endTimeCalendar;
	private Calendar startTimeCalendar;
	/**
	 * Rows from the latest response; onSuccess replaces this with a new list rather than clearing
	 * it, so an adapter already built keeps its old list until the handler installs a new one.
	 */
	private ArrayList<Overdue> mData = new ArrayList<Overdue>();
	private Button mBtSelect;
	private Calendar calendar;
	private MySavaPartAdapter adapter;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private String sendName;
	private Dialog mDialog;
	/**
	 * Created with the activity, so it handles messages on that thread; each message builds a
	 * fresh adapter over whatever list mData points to at that moment, and the message's what
	 * value is not read.
	 */
	private Handler mhand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter = new MySavaPartAdapter(mData);
			mlistView.setAdapter(adapter);
		};
	};
	private ListView mlistView;
	private TextView mTextView;
	/**
	 * Sum of every CNT value in the latest successful response, shown in mTextView.
	 */
	private int max;
	private LinearLayout mlay3;
	private LinearLayout mlay4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_statistics_activity);
		init();
		event();

	}

	private void init() {
		mTextView = (TextView) findViewById(R.id.tvSendPart_Statistics);
		mlistView = (ListView) findViewById(R.id.Listview2);
		mTvStartTime = (TextView) findViewById(R.id.id_sendStartTime);
		mTvEndTime = (TextView) findViewById(R.id.id_sendEndTime);
		mlay3 = (LinearLayout) findViewById(R.id.layshow3);
		mlay4 = (LinearLayout) findViewById(R.id.layshow4);
		calendar = Calendar.getInstance();
		// Start date defaults to three days before now.
		calendar.add(Calendar.DATE, -3);
		// The pattern ends with a space, so the start text carries a trailing space; parse(String)
		// with "yyyy-M-d" stops after the day field and ignores it.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-M-d ");
		mTvStartTime.setText(s.format(calendar.getTime()));
		mTvEndTime.setText(Utils.getDateStr());
		mBtSelect = (Button) findViewById(R.id.Bt_SendPartSelect);
		// The first query runs here, before event() attaches the click listeners.
		SelectByCount(mTvStartTime.getText().toString(), mTvEndTime.getText()
				.toString());
	}

	private void event() {
		mTvStartTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
		mBtSelect.setOnClickListener(this);
	}

	/**
	 * Checks the range, then posts it; results arrive later in the callback, which is responsible
	 * for dismissing the loading dialog.
	 */
	private void SelectByCount(String startTime, String endTime) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
		try {
			Date start_Date = sdf1.parse(startTime);
			Date end_Date = sdf1.parse(endTime);
			// A start after the end shows a toast and returns before any dialog or request; if
			// either text fails to parse, the exception is only printed and the request still goes
			// out.
			if (start_Date.compareTo(end_Date) > 0) {
				Toast.makeText(Send_Statistics_Activity.this, "开始时间不能大于结束时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		// Kept in a field so both callbacks can dismiss it.
		mDialog = Utils.createLoadingDialog(Send_Statistics_Activity.this, "正在加载");
		mDialog.show();
		// Both texts are converted by Utils.StringDateToLong and sent as decimal strings.
		long StartLong = Utils.StringDateToLong(startTime);
		long EndLong = Utils.StringDateToLong(endTime);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("sendTel", MainActivity.userNo);
		p.addBodyParameter("startTime", StartLong + "");
		p.addBodyParameter("endTime", EndLong + "");
		System.out.println(startTime + " = " + endTime);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://www.consignee-host.example:8099/express/deposit/query/qryCollectionCount",
				p, new RequestCallBack() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("错误信息" + arg1);

						mlay3.setVisibility(View.GONE);
						mlay4.setVisibility(View.VISIBLE);
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo arg0) {
						String result = arg0.result.toString();
						System.out.println(result);
						// Total and list restart on every response so repeated queries do not
						// accumulate rows.
						max = 0;
						mData = new ArrayList<Overdue>();
						try {
							JSONObject object = new JSONObject(result);
							String resultCode = object.getString("resultCode");
							// Only resultCode "1" fills the list and shows the data layout; any
							// other code toasts errorMsg and shows the other layout, leaving the
							// list empty and the total 0.
							if ("1".equals(resultCode)) {
								mlay3.setVisibility(View.VISIBLE);
								mlay4.setVisibility(View.GONE);
								JSONArray ja = object.getJSONArray("result");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject obj = ja.getJSONObject(i);
									Overdue overdue = new Overdue();
									// After the loop nodeName holds the last row's name.
									nodeName = obj.getString("NODE_NAME");
									String cnt = obj.getString("CNT");
									int count = Integer.parseInt(cnt);
									overdue.setComPany(nodeName);
									overdue.setCount("" + count);
									// Rows with CNT "3" and "5" give max 8.
									max = max + count;
									mData.add(overdue);
								}
							} else {
								ToastUtil.showToast(
										Send_Statistics_Activity.this,
										object.getString("errorMsg"));
								mlay3.setVisibility(View.GONE);
								mlay4.setVisibility(View.VISIBLE);
							}
							mTextView.setText("总存件" + max);
							// Also sent on the non-success path, so the list view is replaced by
							// an empty one there.
							mhand.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(Send_Statistics_Activity.this, "数据异常了，请检查您的操作");
						}
						mDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_sendStartTime:
			getStartTime();
			break;
		case R.id.id_sendEndTime:
			getEndTime();
			break;
		case R.id.Bt_SendPartSelect:
			// Queries with whatever the two texts hold now; picking a date alone sends nothing.
			SelectByCount(mTvStartTime.getText().toString(), mTvEndTime
					.getText().toString());
			break;
		}
	}

	private void getStartTime() {
		// The picker opens on the current date, not on the date already shown.
		calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(
				Send_Statistics_Activity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// check the picked date, not the one currently shown
						String startDate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						String endDate = mTvEndTime.getText().toString();
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy-M-d");
						try {
							Date start_Date = sdf1.parse(startDate);
							Date end_Date = sdf1.parse(endDate);
							// A start later than the end is rejected and the start text is reset
							// to Utils.getDateStr(); a parse failure falls through and the pick is
							// accepted.
							if (start_Date.compareTo(end_Date) > 0) {
								Toast.makeText(Send_Statistics_Activity.this,
										"开始时间不能大于结束时间", Toast.LENGTH_SHORT)
										.show();
								mTvStartTime.setText(Utils.getDateStr());
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The picker's month is zero-based, hence the +1: month index 2 with day 5
						// is written as "-3-5", the shape the "yyyy-M-d" parsers read.
						mTvStartTime.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.show();
	}

	private void getEndTime() {
		calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(
				Send_Statistics_Activity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String startDate = mTvStartTime.getText().toString();
						// check the picked date, not the one currently shown
						String endDate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy-M-d");
						try {
							Date start_Date = sdf1.parse(startDate);
							Date end_Date = sdf1.parse(endDate);
							// Same check from the other side; a rejected end date resets the end
							// text to Utils.getDateStr().
							if (start_Date.compareTo(end_Date) > 0) {
								Toast.makeText(Send_Statistics_Activity.this,
										"开始时间不能大于结束时间", Toast.LENGTH_SHORT)
										.show();
								mTvEndTime.setText(Utils.getDateStr());
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						mTvEndTime.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.show();
	}

	/**
	 * Each row shows an Overdue's company text and count, with the third text view hidden.
	 */
	class MySavaPartAdapter extends BaseAdapter {
		private ArrayList<Overdue> list = new ArrayList<Overdue>();

		public MySavaPartAdapter(ArrayList<Overdue> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(Send_Statistics_Activity.this).inflate(
					R.layout.count_item, null);
			TextView t1 = (TextView) v.findViewById(R.id.tvProperty1);
			TextView t2 = (TextView) v.findViewById(R.id.tvtj);
			TextView t3 = (TextView) v.findViewById(R.id.tvqs);
			t3.setVisibility(View.GONE);
			Overdue overdue = list.get(position);
			t1.setText(overdue.getComPany());
			t2.setText(overdue.getCount());
			return v;
		}

	}
}
