/*
 * Shows deposit counts per node for a date range and the totals over all nodes. The start and end
 * dates are kept as "yyyy-M-d" text in two fields, and init fills them with three days ago and
 * Utils.getDateStr(). init then runs one query right away, and the query button runs it again with
 * whatever the fields hold. SelectByCount posts the range and MainActivity.userNo, turns the
 * "result" array into Overdue rows in mData, sums the totals and sends message 1 to mhand, which
 * binds a new adapter on that list. The two date pickers check each pick against the other field
 * before writing it.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

// 寄存点统计
public class SavaPart_Statistics_Activity extends Activity implements
		View.OnClickListener {

	private DatePickerDialog dialog;
	private LinearLayout mlay1, mlay2;

	/**
	 * init must run before event, because event sets listeners on the views that init looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_pare_statistics_activity);
		init();
		event();
	}

	private TextView mTextView;
	private TextView mTextView1;
	private MySavaPartAdapter adapter;
	private ListView mlistView;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private Calendar calendar;
	private Calendar startTimeCalendar;
	private Calendar endTimeCalendar;
	private Button mBtSelect;
	private Dialog mDialog;
	/**
	 * Each successful response replaces this with a new list instead of clearing it, so mhand
	 * always wraps the rows from the latest reply.
	 */
	private ArrayList<Overdue> mData = new ArrayList<Overdue>();
	private String nodeName;
	/**
	 * Running totals of CNT (max) and CNTRCVD (max1) over all rows. They are reset to 0 at the
	 * start of each success callback.
	 */
	private int max;
	private int max1;
	private String sendName;

	private void init() {
		mTextView = (TextView) findViewById(R.id.tvSavaPart_Statistics);
		mTextView1 = (TextView) findViewById(R.id.tvSign_Statistics);

		mlistView = (ListView) findViewById(R.id.Listview1);

		mTvStartTime = (TextView) findViewById(R.id.id_TJStartTime);
		mTvEndTime = (TextView) findViewById(R.id.id_TJEndTime);

		mlay1 = (LinearLayout) findViewById(R.id.layshow1);
		mlay2 = (LinearLayout) findViewById(R.id.layshow2);

		// Subtracting three days moves back across month and year ends as needed, because
		// Calendar.add adjusts the larger fields.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		// This pattern ends with a space, and the "yyyy-M-d" parsers still accept it because parse
		// stops after the day and ignores the rest.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d ");
		mTvStartTime.setText(sdf.format(calendar.getTime()));
		mTvEndTime.setText(Utils.getDateStr());

		mBtSelect = (Button) findViewById(R.id.Bt_SavePartSelect);

		// The first query runs here, before event has attached any click listeners.
		SelectByCount(mTvStartTime.getText().toString(),
				mTvEndTime.getText().toString());
	}

	private void event() {
		mTvStartTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
		mBtSelect.setOnClickListener(this);

	}


	/**
	 * Sends the range to the server and shows a loading dialog until the response callback
	 * dismisses it.
	 */
	private void SelectByCount(String startTime, String endTime) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
			Date start_Date = sdf.parse(startTime);
			Date end_Date = sdf.parse(endTime);
			// Only a start date after the end date is rejected; a range of a single day passes.
			if (start_Date.compareTo(end_Date) > 0) {
				Toast.makeText(SavaPart_Statistics_Activity.this, "开始时间不能大于结束时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		mDialog = Utils.createLoadingDialog(SavaPart_Statistics_Activity.this,
				"正在加载");
		mDialog.show();

		long StartLong = Utils.StringDateToLong(startTime);
		long EndLong = Utils.StringDateToLong(endTime);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Counts are requested for the logged-in user's number together with the two values from
		// Utils.StringDateToLong, sent as decimal strings.
		params.addBodyParameter("sendTel", MainActivity.userNo);
		params.addBodyParameter("startTime", StartLong + "");
		params.addBodyParameter("endTime", EndLong + "");
		System.out.println(startTime + " = " + endTime);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.consignee-server.example:8099/express/deposit/query/qryFetchNodeCount",
				params,
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("错误信息" + arg1);
						// On a network failure the list area (mlay1) is hidden and mlay2 is shown
						// in its place.
						mlay1.setVisibility(View.GONE);
						mlay2.setVisibility(View.VISIBLE);
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo arg0) {
						JSONObject jo = null;
						String result = arg0.result.toString();
						System.out.println(result);
						// Both totals are reset here so that a repeated query does not add to the
						// sums from the one before.
						max = 0;
						max1 = 0;

						mData = new ArrayList<Overdue>();
						try {
							jo = new JSONObject(result);
							String resultCode = jo.getString("resultCode");
							// Only the code "1" counts as success; any other code shows the
							// server's errorMsg and switches to mlay2.
							if ("1".equals(resultCode)) {
								mlay1.setVisibility(View.VISIBLE);
								mlay2.setVisibility(View.GONE);
								JSONArray ja = jo.getJSONArray("result");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject obj = ja.getJSONObject(i);
									Overdue mOverdue = new Overdue();
									nodeName = obj.getString("NODE_NAME");
									String cntsign = obj.getString("CNTRCVD");
									String cnt = obj.getString("CNT");
									int countsign = Integer.parseInt(cntsign);
									int count = Integer.parseInt(cnt);
									mOverdue.setComPany(nodeName);
									mOverdue.setCount(count + "");
									mOverdue.setSign(countsign + "");
									// For example, rows with CNT 5 and 3 and CNTRCVD 4 and 1 give
									// max 8 and max1 5.
									max = max + count;
									max1 = max1 + countsign;
									mData.add(mOverdue);
								}

							} else {
								ToastUtil.showToast(
										SavaPart_Statistics_Activity.this,
										jo.getString("errorMsg"));
								mlay1.setVisibility(View.GONE);
								mlay2.setVisibility(View.VISIBLE);
							}
							// The totals are written on both branches, so a reply with a code
							// other than "1" shows 0 and 0.
							mTextView.setText("总存件\n" + max);
							mTextView1.setText("成功签收\n" + max1);
							// The adapter is bound in mhand instead of here; the message's what
							// value is not read.
							mhand.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(SavaPart_Statistics_Activity.this, "数据异常了，请检查您的操作");
						}

						// Reached both after parsing and after a JSONException, so the loading
						// dialog is closed in either case.
						mDialog.dismiss();
					}
				});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.id_TJStartTime:
			getStartTime();
			break;
		case R.id.id_TJEndTime:
			getEndTime();
			break;
		case R.id.Bt_SavePartSelect:
			SelectByCount(mTvStartTime.getText().toString(),
					mTvEndTime.getText().toString());
			break;
		}
	}

	/**
	 * Opens a picker on today's date. A start date later than the current end date is rejected,
	 * and the start field is reset to Utils.getDateStr().
	 */
	private void getStartTime() {
		calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(SavaPart_Statistics_Activity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so picking June gives monthOfYear 5, which
						// is written as "-6-".
						String startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						String endDate = mTvEndTime.getText().toString();
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-M-d");
							Date start_Date = sdf.parse(startDate);
							Date end_Date = sdf.parse(endDate);
							if (start_Date.compareTo(end_Date) > 0) {
								Toast.makeText(
										SavaPart_Statistics_Activity.this,
										"开始时间不能大于结束时间",
										Toast.LENGTH_SHORT).show();
								mTvStartTime.setText(Utils.getDateStr());
								return;
							}
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						mTvStartTime.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	/**
	 * Works like getStartTime in reverse: the picked end date is checked against the current start
	 * field, and a rejected pick resets the end field to Utils.getDateStr().
	 */
	private void getEndTime() {
		calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(SavaPart_Statistics_Activity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String startDate = mTvStartTime.getText().toString();
						String endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-M-d");
							Date start_Date = sdf.parse(startDate);
							Date end_Date = sdf.parse(endDate);
							if (start_Date.compareTo(end_Date) > 0) {
								Toast.makeText(
										SavaPart_Statistics_Activity.this,
										"开始时间不能大于结束时间",
										Toast.LENGTH_SHORT).show();
								mTvEndTime.setText(Utils.getDateStr());
								return;
							}
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						mTvEndTime.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();

	}

	/**
	 * Shows one row per Overdue with the node name, the deposited count and the signed count.
	 * getView inflates a new row each time and does not reuse convertView.
	 */
	class MySavaPartAdapter extends BaseAdapter {
		private ArrayList<Overdue> list = new ArrayList<Overdue>();

		public MySavaPartAdapter(ArrayList<Overdue> list) {
			super();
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
			View v = LayoutInflater.from(SavaPart_Statistics_Activity.this)
					.inflate(R.layout.count_item, null);
			TextView t1 = (TextView) v.findViewById(R.id.tvProperty1);
			TextView t2 = (TextView) v.findViewById(R.id.tvtj);
			TextView t3 = (TextView) v.findViewById(R.id.tvqs);
			Overdue mOver = this.list.get(position);
			t1.setText(mOver.getComPany());
			t2.setText(mOver.getCount());
			t3.setText(mOver.getSign());

			return v;
		}

	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage touches the
	 * ListView there.
	 */
	private Handler mhand = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new MySavaPartAdapter(mData);
			mlistView.setAdapter(adapter);
		}
	};

}
