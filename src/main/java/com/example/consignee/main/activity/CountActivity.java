/*
 * Builds a parcel statistics screen for the user in MainActivity.userNo over a date range held in
 * two text views. On start, and when the selector reads "全部", SelectByCount posts the range, sums
 * the per-node counts into max and list, and draws them as a pie chart. Tapping the selector
 * instead loads the node list into a dialog, and picking a node runs Select, whose collected,
 * signed and returned counts drive the round progress bar. The code switches between
 * mlayCountPieChart and mlayCount by making one visible and the other gone. Requests are
 * asynchronous, and their callbacks write the shared fields that the chart and the dialogs read.
 */
package com.example.consignee.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
import com.example.consignee.activity.MainActivity;
import com.example.consignee.bean.RoundProgressBar;
import com.example.consignee.untils.ToastUtil;
import com.example.consignee.untils.Utils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountActivity extends Activity {

	private ImageButton mIbCountBack;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private PieChart mChart;
	private DatePickerDialog dialog;
	private Calendar calendar;
	private Calendar startTimeCalendar;
	private Calendar endTimeCalendar;
	private PieData mPieData;
	private RoundProgressBar mRoundProgressBar;
	private Button mBtCountSelect;
	private TextView mLogistic;
	private String sendName, nodeName;
	/**
	 * Holds the sum of the three counts from the last node query; being static, it is shared by
	 * every instance of the activity.
	 */
	public static float Countmax;
	private TextView tvSign;
	private AlertDialog.Builder builder;
	private View mView;
	private String mCompanName = "";
	/**
	 * Holds one entry per node row, with name and count, from the latest summary response; it is
	 * rebuilt on each success and read by getPieData.
	 */
	private ArrayList<express> list;
	/**
	 * Holds the total of all CNT values in the latest summary response, which is shown in the
	 * chart centre.
	 */
	private int max;
	private ListView listView;
	private String start;
	private String end;
	/**
	 * mDialog is the loading spinner; mDialog2 is the node dialog, created in the click handler
	 * and shown from the getCompNameList callback.
	 */
	private Dialog mDialog;
	private Dialog mDialog2;
	private myAdapter adapter;
	/**
	 * Holds node number and name pairs for the selection dialog; dialog positions index directly
	 * into this list.
	 */
	private ArrayList<express> listExpress;
	private static ArrayList<String> mLogisticsList;
	private LinearLayout mlayCount;
	private LinearLayout mlayCountPieChart;

	/**
	 * init must run before event and before the dates are set, because both use the views it looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.count_activity);
		init();
		event();

		// The default range runs from three days before today to today, as given by
		// Utils.getDateStr. The trailing space in the pattern stays in the text, but
		// SimpleDateFormat.parse stops after the last field it needs, so later parsing in
		// Bt_CountSelect still works.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -3);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d ");
		mTvStartTime.setText(sdf.format(calendar.getTime()));
		mTvEndTime.setText(Utils.getDateStr());
		// The first load always uses the all-nodes summary query, so the pie chart is what the
		// screen starts with.
		SelectByCount(mTvStartTime.getText().toString(), mTvEndTime.getText()
				.toString());
	}

	private void init() {
		mIbCountBack = (ImageButton) findViewById(R.id.ib_count_back);
		mTvStartTime = (TextView) findViewById(R.id.tv_starttime);
		mTvEndTime = (TextView) findViewById(R.id.tv_endtime);
		mChart = (PieChart) findViewById(R.id.spread_pie_chart);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		mBtCountSelect = (Button) findViewById(R.id.Bt_CountSelect);
		mLogistic = (TextView) findViewById(R.id.down_selection);
		tvSign = (TextView) findViewById(R.id.tvSign);
		mLogisticsList = new ArrayList<String>();
		mlayCount = (LinearLayout) findViewById(R.id.layCount);
		mlayCountPieChart = (LinearLayout) findViewById(R.id.layCountPieChart);
		start = mTvStartTime.getText().toString();
		end = mTvEndTime.getText().toString();
	}

	// Shows the share of signed parcels among collected, signed and returned ones
	private void showSignedShare(String collectCount, String signCount, String returnCount) {
		// Each count must be a decimal integer string, because parseInt throws
		// NumberFormatException otherwise.
		int Collect = Integer.parseInt(collectCount);
		int Sign = Integer.parseInt(signCount);
		int Return = Integer.parseInt(returnCount);

		// Example: collected 2, signed 6 and returned 2 give Countmax 10, ratio 0.6 and progress
		// 60, with "6" shown in tvSign.
		Countmax = Collect + Sign + Return;
		float ratio = (float) Sign / Countmax;
		mRoundProgressBar.setProgress(ratio * 100);
		tvSign.setText(Sign + "");
	}

	/**
	 * All five clickable views share one listener, which dispatches on the view id.
	 */
	private void event() {
		mIbCountBack.setOnClickListener(listener);
		mTvStartTime.setOnClickListener(listener);
		mTvEndTime.setOnClickListener(listener);
		mBtCountSelect.setOnClickListener(listener);
		mLogistic.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_count_back:
				finish();
				break;
			// The dialog is created here but not shown. getCompNameList's success callback shows
			// mDialog2 once nodes arrive. This works because the callback runs after this handler
			// has returned and mDialog2 has already been assigned.
			case R.id.down_selection:
				builder = new AlertDialog.Builder(CountActivity.this); // 创建对话框

				mView = getViewOnDialog();
				builder.setTitle("请选择物业/查询签收件数");
				builder.setIcon(R.drawable.icon_profile);
				builder.setView(mView);
				mDialog2 = builder.create(); // 创建AlertDialog对象
				break;
			// Passes the target text view and a fresh Calendar to Utils.showDatePickerDialog, and
			// stores the Calendar it returns.
			case R.id.tv_starttime:
				calendar = Calendar.getInstance();
				startTimeCalendar = Utils.showDatePickerDialog(
						CountActivity.this, mTvStartTime, calendar);
				break;
			case R.id.tv_endtime:
				calendar = Calendar.getInstance();
				startTimeCalendar = Utils.showDatePickerDialog(
						CountActivity.this, mTvEndTime, calendar);
				break;
			case R.id.Bt_CountSelect:
				Bt_CountSelect();
				break;
			}
		}
	};

	/**
	 * Inflates the dialog content and starts the node list request, which fills the ListView
	 * asynchronously.
	 */
	private View getViewOnDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.nodeno_dialog,
				null);
		listView = (ListView) view.findViewById(R.id.lv_nodeornodename);
		getCompNameList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The position maps straight into listExpress because the adapter was built from
				// that same list.
				express express = listExpress.get(position);
				// Queries the counts for the chosen node number, then switches to the progress
				// layout and closes the dialog.
				Select(express.getNodeNo());
				mlayCountPieChart.setVisibility(View.GONE);
				mlayCount.setVisibility(View.VISIBLE);
				mDialog2.dismiss();
			}
		});
		return view;
	}

	// 查询
	private void Bt_CountSelect() {
		try {
			// The start date must not be after the end date; equal dates pass because compareTo
			// returns 0. A ParseException is only printed, and the flow then continues past the
			// check.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
			Date startDate = sdf.parse(mTvStartTime.getText().toString());
			Date endDate = sdf.parse(mTvEndTime.getText().toString());
			if (startDate.compareTo(endDate) > 0) {
				Toast.makeText(CountActivity.this, "开始时间不能大于结束时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only the "全部" selection reruns the summary query and shows the pie chart. Any other
		// selector text only switches to the progress layout, which keeps whatever counts Select
		// last displayed.
		if ("全部".equals(mLogistic.getText().toString())) {
			SelectByCount(mTvStartTime.getText().toString(), mTvEndTime.getText().toString());
			mlayCountPieChart.setVisibility(View.VISIBLE);
			mlayCount.setVisibility(View.GONE);
		} else {
			mlayCountPieChart.setVisibility(View.GONE);
			mlayCount.setVisibility(View.VISIBLE);
		}

	}

	// 查询物业/查询（条件）
	private void Select(final String fetchNode) {
		// These locals shadow the start and end fields and are read fresh from the text views.
		String start = mTvStartTime.getText().toString();
		String end = mTvEndTime.getText().toString();
		long StartLong = Utils.StringDateToLong(start);
		long EndLong = Utils.StringDateToLong(end);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("sendTel", MainActivity.userNo);
		p.addBodyParameter("startTime", StartLong + "");
		p.addBodyParameter("endTime", EndLong + "");
		// fetchNode is the node number taken from the chosen dialog row.
		p.addBodyParameter("fetchNode", fetchNode);
		System.out.println(start + "  " + end + "  " + fetchNode);
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.parcelhub.example:8099/express/deposit/query/qryFetchNodeStateCount",
						p, new RequestCallBack() {

							@Override
							public void onFailure(HttpException error, String msg) {
								System.out.println("错误信息" + msg);
							}

							@Override
							public void onSuccess(ResponseInfo response) {
								String result = response.result.toString();
								System.out.println(result);
								try {
									JSONObject object = new JSONObject(result);
									String resultCode = object
											.getString("resultCode");
									// Only resultCode "1" updates the bar; any other code leaves
									// it unchanged and shows no message.
									if ("1".equals(resultCode)) {
										JSONObject obj = object
												.getJSONObject("result");
										// Here the result is an object keyed by state name, not an
										// array of nodes.
										String Collect = obj
												.getString("待收货");
										String Sign = obj.getString("已签收");
										String Return = obj
												.getString("已退货");
										showSignedShare(Collect, Sign, Return);
										System.out.println("待收货" + Collect
												+ "已签收" + Sign + "已退货"
												+ Return);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showToast(CountActivity.this, "数据异常了，请检查您的操作");
								}
							}

						});
	}

	/**
	 * Feeds node rows to the selection ListView. The list is held by reference, so its items are
	 * the same objects that onItemClick reads from listExpress.
	 */
	class myAdapter extends BaseAdapter {
		private Context context;
		private List<express> list;
		@SuppressWarnings("unused")
		private String str;

		public myAdapter(Context context, List<express> list, String str) {
			super();
			this.context = context;
			this.list = list;
			this.str = str;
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
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing the passed-in view.
			view = LayoutInflater.from(context).inflate(
					R.layout.listview_nodename, null);
			TextView t1 = (TextView) view.findViewById(R.id.tv_nodeno);
			TextView t2 = (TextView) view.findViewById(R.id.tv_nodename);
			express express = list.get(position);
			t1.setText(express.getNodeNo());
			t2.setText(express.getNodeName());
			t1.setTextSize(16);
			t1.setTextColor(Color.BLACK);
			// Tags the row with its position.
			view.setTag(position);
			return view;
		}

	}

	// 根据快递柜和时间查询
	private void SelectByCount(String startTime, String endTime) {
		// This loading dialog is stored in mDialog, which getCompNameList also assigns. Each
		// callback dismisses whatever dialog mDialog holds when the callback runs.
		mDialog = Utils.createLoadingDialog(CountActivity.this, "正在加载");
		mDialog.show();
		long StartLong = Utils.StringDateToLong(startTime);
		long EndLong = Utils.StringDateToLong(endTime);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("sendTel", MainActivity.userNo);
		p.addBodyParameter("startTime", StartLong + "");
		p.addBodyParameter("endTime", EndLong + "");
		System.out.println(startTime + "  " + endTime);
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.parcelhub.example:8099/express/deposit/query/qryFetchNodeCount", p,
						new RequestCallBack() {

							@Override
							public void onFailure(HttpException error, String msg) {
								System.out.println("错误信息" + msg);
								mDialog.dismiss();

							}

							@Override
							public void onSuccess(ResponseInfo response) {
								String result = response.result.toString();
								// list and max are reset for each response, so repeated queries
								// replace the previous totals instead of adding to them.
								list = new ArrayList<CountActivity.express>();
								max = 0;
								System.out.println(result);
								try {
									mLogisticsList = new ArrayList<String>();
									JSONObject object = new JSONObject(result);
									String resultCode = object
											.getString("resultCode");
									if ("1".equals(resultCode)) {
										JSONArray ja = object
												.getJSONArray("result");
										// Example: two rows with CNT "3" and "5" give two slices
										// and max 8, so the centre reads 总件数, 8, (件). FETCH_NODE
										// is read, but only the name and count are kept in each
										// entry.
										for (int i = 0; i < ja.length(); i++) {
											JSONObject obj = ja.getJSONObject(i);
											sendName = obj
													.getString("FETCH_NODE");
											nodeName = obj
													.getString("NODE_NAME");
											String cnt = obj.getString("CNT");
											int count = Integer
													.parseInt(cnt);
											max = max + count;
											express ex = new express();
											ex.setCount(count);
											ex.setNodeName(nodeName);
											list.add(ex);
										}
										// The chart is redrawn only when resultCode is "1";
										// otherwise the server's errorMsg is toasted and the old
										// chart stays.
										mPieData = getPieData();
										showChart(mChart, mPieData);
									} else {
										ToastUtil.showToast(CountActivity.this,
												object.getString("errorMsg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showToast(CountActivity.this, "数据异常了，请检查您的操作");
								}
								// Dismissal runs after the success, error-code and JSON-exception
								// paths alike.
								mDialog.dismiss();
							}

						});
	}

	/**
	 * 获取物业名称集合
	 */
	private void getCompNameList() {
		// Calls the same endpoint as SelectByCount with the same range, but keeps each node's
		// FETCH_NODE and NODE_NAME instead of its count.
		mDialog = Utils.createLoadingDialog(CountActivity.this, "正在加载");
		mDialog.show();
		String startTime = mTvStartTime.getText().toString();
		String endTime = mTvEndTime.getText().toString();
		long StartLong = Utils.StringDateToLong(startTime);
		long EndLong = Utils.StringDateToLong(endTime);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("sendTel", MainActivity.userNo);
		p.addBodyParameter("startTime", StartLong + "");
		p.addBodyParameter("endTime", EndLong + "");
		System.out.println(startTime + "  " + endTime);
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://www.parcelhub.example:8099/express/deposit/query/qryFetchNodeCount",
						p, new RequestCallBack() {

							@Override
							public void onFailure(HttpException error, String msg) {
								System.out.println("错误信息" + msg);
								mDialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo response) {
								String result = response.result.toString();
								System.out.println(result);
								try {
									// A fresh list is assigned before parsing, so a failed parse
									// leaves it empty or partial and never holding the previous
									// response's rows.
									listExpress = new ArrayList<CountActivity.express>();
									JSONObject object = new JSONObject(result);
									String resultCode = object
											.getString("resultCode");
									if ("1".equals(resultCode)) {
										JSONArray ja = object
												.getJSONArray("result");
										for (int i = 0; i < ja.length(); i++) {
											JSONObject obj = ja.getJSONObject(i);
											sendName = obj
													.getString("FETCH_NODE");
											nodeName = obj
													.getString("NODE_NAME");
											express node = new express();
											node.setNodeNo(sendName);
											node.setNodeName(nodeName);
											listExpress.add(node);
										}

										adapter = new myAdapter(
												CountActivity.this, listExpress,
												"");
										listView.setAdapter(adapter);

									} else {
										ToastUtil.showToast(CountActivity.this,
												object.getString("errorMsg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showToast(CountActivity.this, "数据异常了，请检查您的操作");
								}
								// The dialog opens only when at least one node arrived. With none,
								// tapping the selector shows only the loading spinner.
								if (listExpress.size() > 0) {
									mDialog2.show();

								}
								mDialog.dismiss();
							}

						});

	}

	/**
	 * Holds one node row. The summary query fills count and nodeName; the node list query fills
	 * nodeNo and nodeName.
	 */
	class express {
		int count;
		String nodeName;
		String nodeNo;

		public express() {
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public String getNodeNo() {
			return nodeNo;
		}

		public void setNodeNo(String nodeNo) {
			this.nodeNo = nodeNo;
		}

	}

	/**
	 * Applies fixed styling, puts the max total in the centre text, attaches the data and animates
	 * it.
	 */
	private void showChart(PieChart pieChart, PieData pieData) {
		pieChart.setHoleColorTransparent(true);
		pieChart.setHoleRadius(45f);
		pieChart.setTransparentCircleRadius(32f);
		pieChart.setDescription("物业总数统计");
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(120f);
		// enable rotation of the chart by touch
		pieChart.setRotationEnabled(true);
		// With percent values off, slices are labelled with raw parcel counts.
		pieChart.setUsePercentValues(false);
		pieChart.setCenterText("总件数" + "\n" + max + "\n" + "(件)");
		pieChart.setCenterTextColor(Color.RED);
		pieChart.setCenterTextSize(25);
		pieChart.setData(pieData);
		Legend mLegend = pieChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		mLegend.setXEntrySpace(7f);
		mLegend.setYEntrySpace(5f);
		// Animates both axes over 1000 ms each.
		pieChart.animateXY(1000, 1000);
	}

	/**
	 * builds the pie data from the per-node counts in list
	 * 
	 * @return
	 */
	private PieData getPieData() {

		// xValues and yValues are built in parallel, so slice i takes its label from the node name
		// at index i.
		ArrayList<String> xValues = new ArrayList<String>();

		ArrayList<Entry> yValues = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			xValues.add(list.get(i).getNodeName());
			int quarterly1 = list.get(i).getCount();
			// Entry(value, xIndex) pairs each count with the label at the same index in xValues.
			yValues.add(new Entry(quarterly1, i));
		}

		// create a dataset and give it a type
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f);

		// Colours are concatenated from five templates plus holo blue; when there are more slices
		// than colours, the library reuses the list in order.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		pieDataSet.setColors(colors);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 5 dp to pixels; for example, densityDpi 480 gives 15 px of selection shift.
		float px = 5 * (metrics.densityDpi / 160f);

		pieDataSet.setSelectionShift(px); // set the pie data selection distance

		// instantiate pie data object now
		PieData pieData = new PieData(xValues, pieDataSet);
		return pieData;
	}

}
