/*
 * Queries per-sender parcel counts for a date range and draws them as a pie chart with the total
 * in the centre. onCreate sets both date fields to today. The query button runs Bt_CountSelect,
 * which copies the fields into start and end, checks their order, then calls Select to post the
 * request. On success the callback sums the counts into max, getPieData turns each count into its
 * share of max, and showChart binds the data. The loading dialog is dismissed on both failure and
 * success, including a parse error.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.consignee.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChartActivity extends Activity implements OnClickListener {

    private ImageButton mIbCountBack;
    private PieChart mChart;
    private PieData mPieData;
    /**
     * Set by Bt_CountSelect and read by Select, so Select depends on Bt_CountSelect having run
     * first.
     */
    private String start;
    private String end;
    /**
     * Total of all counts in the last response. It is the divisor in getPieData and the number in
     * the chart centre.
     */
    private int max;
    private ImageButton mIbStartTime;
    private ImageButton mIbEndTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private Calendar startTimeCalendar;
    private Calendar endTimeCalendar;
    private Calendar calendar;
    private DatePickerDialog dialog;
    private Button mBtCountSelect;
    private Dialog mDialog;
    /**
     * Overwritten on each loop pass, so it ends holding the last sender's name.
     */
    private String sendName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.piechart_activity);
        init();
        event();
        Date date = new Date();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        // 设置开始时间的TextView
        mTvStartTime.setText(sd.format(date));
        // 设置结束时间的TextView
        mTvEndTime.setText(sd.format(date));

    }

    private void init() {
        mChart = (PieChart) findViewById(R.id.spread_pie_chart);
        mIbStartTime = (ImageButton) findViewById(R.id.ib_starttime1);
        mIbEndTime = (ImageButton) findViewById(R.id.ib_endtime1);
        mTvStartTime = (TextView) findViewById(R.id.tv_starttime1);
        mTvEndTime = (TextView) findViewById(R.id.tv_endtime1);
        mBtCountSelect = (Button) findViewById(R.id.Bt_CountSelect1);

    }

    private void event() {

        mIbStartTime.setOnClickListener(this);
        mIbEndTime.setOnClickListener(this);
        mBtCountSelect.setOnClickListener(this);
    }

    private void showChart(PieChart pieChart, PieData pieData) {
        // The whole chart is configured again on every successful query, and before setData is
        // called.
        pieChart.setHoleColorTransparent(true);

        pieChart.setHoleRadius(45f); // 半径
        pieChart.setTransparentCircleRadius(64f); // 半透明圈
         pieChart.setDescription("测试饼状图");

        pieChart.setDrawCenterText(true); // 饼状图中间可以添加文字

        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(90); // 初始旋转角度

        pieChart.setRotationEnabled(true); // 可以手动旋转

        // display percentage values  显示成百分比
        pieChart.setUsePercentValues(true); 

        // Reads max, so this must run after onSuccess has summed the counts; the total appears
        // under the label.
        pieChart.setCenterText("总件数\n"+ max);  //饼状图中间的文字
        pieChart.setCenterTextColor(Color.RED);
        pieChart.setCenterTextSize(30);

        // set data
        pieChart.setData(pieData);

        Legend mLegend = pieChart.getLegend(); // 设置比例图标示
        // The legend lists each sender's colour to the right of the pie.
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        
        
        // Both axes animate over 1000 ms each time the chart is redrawn.
        pieChart.animateXY(1000, 1000);  // 设置动画
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_starttime1:
                calendar = Calendar.getInstance();
                // The helper writes the picked date into the start text view, which Bt_CountSelect
                // reads.
                startTimeCalendar = Utils.showDatePickerDialog(this, mTvStartTime, calendar);
                break;
            case R.id.ib_endtime1:
                calendar = Calendar.getInstance();
                startTimeCalendar = Utils.showDatePickerDialog(this, mTvEndTime, calendar);
                break;
            case R.id.Bt_CountSelect1:
                Bt_CountSelect();
                break;

            default:
                break;
        }

    }

    /**
     * 校验起止时间后查询统计数据
     */
    private void Bt_CountSelect() {

         start= mTvStartTime.getText().toString();
         end= mTvEndTime.getText().toString();
        // 判断两个时间的先后顺序
        try {
            // On ParseException the order check is skipped and the query still runs with the raw
            // strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            Date startDate = sdf.parse(start);
            Date endDate = sdf.parse(end);
            // Equal dates pass, so a single day, the default, can be queried.
            if (startDate.compareTo(endDate) > 0) {

                Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 访问网络数据
        Select(start, end);

    }

    /**
     * 向服务器发送查询请求，在回调函数中解析数据
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    private void Select(String startTime, String endTime) {

        // 正在加载
        mDialog = Utils.createLoadingDialog(this, "正在加载");
        mDialog.show();

        // Converts the start and end fields, not the parameters; the parameters are only printed
        // below.
        long StartLong = Utils.StringDateToLong(start);
        long EndLong = Utils.StringDateToLong(end);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams p = new RequestParams();
        // The user number sent here is a fixed value rather than the logged-in user.
        p.addBodyParameter("userNo", "CS01");
        p.addBodyParameter("startTime", StartLong + "");
        p.addBodyParameter("endTime", EndLong + "");
        System.out.println(startTime + "  " + endTime);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://express.example:8099/express/xinda/query/qryCount", p,
                new RequestCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {

                        System.out.println("错误信息" + msg);
                        mDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo response) {
                        String result = response.result.toString();
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<Integer> counts = new ArrayList<Integer>();
                        // Reset so repeated queries do not add to the previous total.
                        max = 0;
                        System.out.println(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String resultCode = object.getString("resultCode");

                            if ("1".equals(resultCode)) {
                                JSONArray ja = object.getJSONArray("result");

                                //JSONArray的长度有多长，发货客户就有多少个人
                                for (int i = 0; i < ja.length(); i++) {

                                    JSONObject obj = ja.getJSONObject(i);
                                    sendName = obj.getString("sendName");
                                    String cnt = obj.getString("cnt");
                                    // For example, counts "3" and "1" give max 4; names and counts
                                    // share the same index in the two lists.
                                    max += Integer.parseInt(cnt);
                                    // 取发货客户的名字  例如：CS01，CS00，CS02
                                    list.add(sendName);
                                    counts.add(Integer.parseInt(cnt));
                                }
                                // 显示饼状图   参数一：人名 ； 参数二：各人件数;参数三：总件数
                                mPieData = getPieData(list, counts, max);
                                // 显示饼状图 参数一： 饼状图   参数二：饼状图所需的数据
                                showChart(mChart, mPieData);
                                System.out.println(list.size());
                                System.out.println(list);
                            } else {
                                ToastUtil.showToast(PieChartActivity.this,
                                        object.getString("errorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(PieChartActivity.this, "数据异常了，请检查您的操作");
                        }
                        // Runs after the success branch, the error branch and the JSON catch
                        // alike, so the dialog always closes.
                        mDialog.dismiss();
                    }
                });

    }

    /**
     * 
     * @param xValues 人名
     * @param counts 各人件数
     * @param range 总件数
     * @return 饼状图数据
     */
    private PieData getPieData(ArrayList<String> xValues, ArrayList<Integer> counts, float range) {
        // 跟所有项目对应的一系列参照
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        for (int i = 0; i < counts.size(); i++) {
            // 每个项目的值：项目数/总件数
            float quarterly = (float) counts.get(i) / range;
            // The x index i links this value to the label at the same index in xValues.
            yValues.add(new Entry(quarterly, i));

        }
      
        PieDataSet pieDataSet = new PieDataSet(yValues, "物业总数统计");
        // Zero spacing draws the slices edge to edge.
        pieDataSet.setSliceSpace(0f);  //饼状图每块的距离

        // Several library palettes are joined into one list; slices take colours from it in order.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // 以下是定义不同色块的颜色   不够的自己定义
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
        // Converts 5 dp to pixels. For example, at 320 dpi this gives 5 × 2 = 10 px of extra
        // offset for a selected slice.
        float px = 5 * (metrics.densityDpi / 160f);  // 选中态多出来的px
        pieDataSet.setSelectionShift(px); // 选中态多出来的部分
        // 初始化显示数据
        PieData pieData = new PieData(xValues, pieDataSet);

        return pieData;
    }

}
