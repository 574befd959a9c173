package com.example.consignee.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：OverdueActivity.java
 * 描述：超时客件
 */
public class OverdueActivity extends Activity implements OnClickListener {

    /**当前界面的包状态*/
    private int STATE_INT = 4;
    /**记录总的条数*/
    private int COUNT_INT = 0;
    private ImageView mBack;
    private TextView mStartDate;
    private TextView mEndDate;
    private Button mQreey;
    private ListView mListView;
    /**页码的数据*/
    private HashMap<Integer, ArrayList<Overdue>> mData;
    /**当前的页码*/
    private static int mMax = 1;
    /**
     * Rebuilt after every response, so its max field records which mData key is on screen;
     * onFailure reads that to roll the page counter back.
     */
    private MyListAdt mAdapter;
    private TextView mUp;
    private TextView mDown;
    /**显示页码*/
    private TextView mNumber;
    /**显示多少件*/
    private TextView mtotalNum;
    /**
     * Raw body of the latest successful response; each row's click handler passes this whole
     * string plus the row position to the details screen, so it must stay in step with the
     * adapter.
     */
    private String result;
    private Calendar startTimeCalendar;
    private Calendar endTimeCalendar;
    private Calendar calendar;
    private DatePickerDialog dialog;
    /**
     * Replaced on every request; both callbacks dismiss whichever instance is current.
     */
    private Dialog mDialog;

    // 第一步：onCreate方法，主要是对初始化操作
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.extended_parts_activity);
        // 初始化控件
        init();
        // 设置监听
        event();
        
        // Start date defaults to three days before today, giving a short recent range on first
        // load.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d ");
        mStartDate.setText(sdf.format(c.getTime()));

        mEndDate.setText(Utils.getDateStr());

        // 访问网络，加载数据
        qreeyData(mStartDate.getText().toString(), mEndDate.getText().toString(), 0);
    }

    // 第二步：init方法，初始化控件
    private void init() {
        // mMax is static, so it outlives a single instance of this screen; resetting it here makes
        // each new screen start on page 1.
        mMax = 1;
        mData = new HashMap<Integer, ArrayList<Overdue>>();
        mBack = (ImageView) findViewById(R.id.ib_extended_back);
        mStartDate = (TextView) findViewById(R.id.id_Overdue_StartTime);
        mEndDate = (TextView) findViewById(R.id.id_Overdue_EndTime);
        mQreey = (Button) findViewById(R.id.id_Overdue_Qreey);
        mListView = (ListView) findViewById(R.id.id_Overdue_ListView);
        mUp = (TextView) findViewById(R.id.id_Overdue_up);
        mDown = (TextView) findViewById(R.id.id_Overdue_down);
        mNumber = (TextView) findViewById(R.id.Overdue_number);
        mtotalNum = (TextView) findViewById(R.id.Overdue_totalNum);

    }

    // 第三步：event方法，设置监听
    private void event() {
        mBack.setOnClickListener(this);
        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);
        mQreey.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mDown.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回按钮
            case R.id.ib_extended_back:
                this.finish();
                break;
            case R.id.id_Overdue_StartTime:
                getStartTime();
                break;
            case R.id.id_Overdue_EndTime:
                getEndTime();
                break;
            case R.id.id_Overdue_Qreey:
                String startDate = mStartDate.getText().toString();
                String endDate = mEndDate.getText().toString();
                // A fresh query restarts the counter at 1; older pages stay in mData, but the
                // adapter is rebuilt from the new response.
                mMax = 1;
                qreeyData(startDate, endDate, 0);
                break;
            case R.id.id_Overdue_up:
                toUp();
                break;
            case R.id.id_Overdue_down:
                toDown();
                break;
            default:
                break;
        }
    }

    /**
     * 选择开始时间
     */
    private void getStartTime() {
        calendar = Calendar.getInstance();
        // The helper writes the picked date into mStartDate, which is read again on the next
        // query.
        startTimeCalendar = Utils.showDatePickerDialog(this, mStartDate, calendar);
    }

    /**
     * 选择结束时间
     */
    private void getEndTime() {
        calendar = Calendar.getInstance();
        endTimeCalendar = Utils.showDatePickerDialog(this, mEndDate, calendar);
    }

    /**
     * 向服务器发送HTTP请求，并接受返回的数据
     * 
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param pageNo 页码
     */
    private void qreeyData(String startTime, String endTime, final int pageNo) {

        // If either string fails to parse, the catch only logs it, so the order check is skipped
        // and the request still goes out.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            Date start_Date = sdf.parse(startTime);
            Date end_Date = sdf.parse(endTime);

            // Only a strictly later start date is refused, so a start date equal to the end date
            // queries a single day.
            if (start_Date.compareTo(end_Date) > 0) {

                Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 正在加载
        mDialog = Utils.createLoadingDialog(this, "正在查询数据");
        // Shown before the request and dismissed in both callbacks, including the failure path.
        mDialog.show();

        long StartLong = Utils.StringDateToLong(startTime);
        long EndLong = Utils.StringDateToLong(endTime);

        HttpUtils http = new HttpUtils();
        RequestParams p = new RequestParams();
        // The sender is identified by the user number held statically in MainActivity.
        p.addBodyParameter("sendTel", MainActivity.userNo);
        // 封装JSON请求包

        String qryCond = "{\"stateType\":\"" + STATE_INT + "\",\"startTime\":\""
                + StartLong + "\",\"endTime\":\"" + EndLong + "\",\"pageNo\":\""
                + pageNo + "\",\"pageSize\":\"10\"}";
        p.addBodyParameter("qryCond", qryCond);
        System.out.println("请求的JSON:" + qryCond);

        http.send(HttpRequest.HttpMethod.POST,
                "https://express.example:8099/express/express/order/qryByCond", p,
                new RequestCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        ToastUtil.showToast(OverdueActivity.this, "请检查您的网络");
                        // 没有翻到这一页，页码回到正在显示的一页
                        mMax = mAdapter == null ? 1 : Math.max(1, mAdapter.max);
                        mDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo response) {
                        // Kept in a field because the row click handler forwards it later.
                        result = response.result.toString();

                        System.out.println(result);
                        mDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(result);
                            String resultCode = object.getString("resultCode");
                            // Only resultCode "1" counts as success; any other code shows the
                            // server's errorMsg and clears the list.
                            if ("1".equals(resultCode)) {
                                String totalNum = object.getString("totalNum");
                                // The total, not the size of this page, drives paging and the
                                // "overdue N items" label.
                                COUNT_INT = Integer.parseInt(totalNum);
                                mtotalNum.setVisibility(View.VISIBLE);
                                // 显示总共多少件
                                mtotalNum.setText("超期" + totalNum + "件");
                                // 取出result数据
                                JSONArray jsonArray = object.getJSONArray("result");

                                ArrayList<Overdue> list = new ArrayList<Overdue>();
                                // 循环解析jsonArray数据
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // bean
                                    Overdue bean = new Overdue();
                                    // 运单号
                                    bean.setBillNo(obj.getString("billNo"));
                                    // 入柜时间
                                    bean.setShelftDate(obj.getString("crtDate"));
                                    // 包裹状态
                                    bean.setDtate(obj.getString("tspState"));
                                    // 寄存点
                                    bean.setAdepositAddress(obj.getString("nodeName"));
                                    // 货位号
                                    bean.setShelfNumber(obj.getString("shelfNo"));
                                    // State code "11" is replaced by a display label; getView
                                    // compares against that same label to paint the state red.
                                    if ("11".equals(obj.getString("tspState"))) {
                                        bean.setDtate("超时");
                                    }
                                    // 去电显示
                                    bean.setDestTel(obj.getString("destTel"));
                                    // 添加到数组
                                    list.add(bean);

                                }
                                // 添加到当前页码
                                mData.put(pageNo, list);
                                // The page key rides in msg.obj, so the handler binds the adapter
                                // to the key just filled rather than to mMax.
                                Message msg = Message.obtain();
                                msg.obj = pageNo;
                                msg.what = 1;
                                mhand.sendMessage(msg);

                            } else {
                                ToastUtil.showToast(OverdueActivity.this,
                                        object.getString("errorMsg"));
                                // Failure state: no count, the single-page label, and an adapter
                                // marked -1 so the list shows no rows.
                                COUNT_INT = 0;
                                mtotalNum.setVisibility(View.GONE);
                                mNumber.setText("总共1页，当前第1页");
                                mData = new HashMap<Integer, ArrayList<Overdue>>();
                                mAdapter = new MyListAdt(-1, mData);
                                mListView.setAdapter(mAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(OverdueActivity.this, "数据异常了，请检查您的操作");
                        }

                    }
                });
    }

    // 上一页
    private void toUp() {

        // Page 1 is the floor, so nothing is sent from the first page.
        if (mMax == 1) {
            ToastUtil.showToast(this, "没有上一页了");
        } else {
            if (mMax != 1) {
                mMax--;
            }

            qreeyData(mStartDate.getText().toString(), mEndDate.getText().toString(), mMax);

        }

    }

    // 下一页
    private void toDown() {

        // Page count is COUNT_INT/10 rounded up. For example, 23 gives 3, 20 gives 2, and 0 gives
        // 0, so Next is refused until a query returns items.
        if (mMax >= ((COUNT_INT % 10 == 0) ? (COUNT_INT / 10) : (COUNT_INT / 10 + 1))) {
            ToastUtil.showToast(this, "没有下一页了");
        } else {
            // The counter is advanced before the request; onFailure puts it back if the fetch
            // fails.
            mMax++;
            qreeyData(mStartDate.getText().toString(), mEndDate.getText().toString(), mMax);

        }
    }

    /**
     * 进行数据填充
     */
    private class MyListAdt extends BaseAdapter {
        /**
         * Key into data for the page shown, or -1 to mean no rows at all.
         */
        private int max;
        private HashMap<Integer, ArrayList<Overdue>> data;

        public MyListAdt(int max, HashMap<Integer, ArrayList<Overdue>> mdata) {
            this.max = max;
            this.data = mdata;
        }

        @Override
        public int getCount() {

            // For -1 the list is empty; otherwise the row count is the size of the list stored
            // under that key.
            return (-1 == max) ? 0 : data.get(max).size();
        }

        @Override
        public Object getItem(int position) {

            return (-1 == max) ? null : data.get(max).get(position);
        }

        @Override
        public long getItemId(int position) {
            return (-1 == max) ? 0 : position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Each call inflates a new row and ignores convertView. The -1 case returns null, but
            // with getCount at 0 the list never asks for a row.
            if (-1 != max) {
                view = LayoutInflater.from(OverdueActivity.this).inflate(R.layout.wuye, null);
                TextView billNo = (TextView) view.findViewById(R.id.wuye_billNo);
                TextView state = (TextView) view.findViewById(R.id.wuye_state);
                TextView destTel = (TextView) view.findViewById(R.id.destTel);
                TextView date = (TextView) view.findViewById(R.id.wuye_Date);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.laymoreNoti);

                // The position indexes the single page list, so it runs from 0 to at most 9.
                Overdue bean = data.get(max).get(position);

                // 运单号
                billNo.setText(bean.getBillNo());
                // 包裹状态
                if ("超时".equals(bean.getDtate())) {
                    // Only the overdue label changes colour; other states keep the layout's colour
                    // because every row is freshly inflated.
                    state.setTextColor(Color.RED);

                }
                state.setText(bean.getDtate());
                // 入柜时间
                date.setText(bean.getShelftDate());
                // 去电显示
                destTel.setText(bean.getDestTel());
                
                layout.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Opens the details screen with the raw response and row position.
                        // finish() then removes this screen, so going back does not return here.
                        Intent intent = new Intent(OverdueActivity.this,SeeDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("order", result);
                        bundle.putInt("position", position);
                        intent.putExtra("jsonbund", bundle);
                        startActivity(intent);
                        OverdueActivity.this.finish();
                        
                    }
                });

            }

            return view;
        }

    }

    // 消息处理
    private Handler mhand = new Handler() {

        // 处理接受的消息
        public void handleMessage(android.os.Message msg) {

            // Only what 1, sent after a successful parse, updates the screen.
            switch (msg.what) {
                case 1:
                    // 更新UI界面

                    // 判断是否大于最大的页码数
                    if (mMax >= ((COUNT_INT % 10 == 0) ? (COUNT_INT / 10) : (COUNT_INT / 10 + 1))) {
                        // Clamps the counter to the last page. For example, with 23 items and mMax
                        // 5 it becomes 3.
                        mMax = ((COUNT_INT % 10 == 0) ? (COUNT_INT / 10) : (COUNT_INT / 10 + 1));
                    }
                    // 防止除尽之后等于零
                    if (mMax == 0) {
                        // Zero items give zero pages, so the counter would be 0; it is held at 1
                        // instead.
                        mMax = 1;
                    }
                    // 显示总共有多少页
                    int i = ((COUNT_INT % 10 == 0) ? (COUNT_INT / 10) : (COUNT_INT / 10 + 1));

                    // For example, with 23 items on page 2 this shows 3 pages in total and page 2
                    // as current.
                    mNumber.setText("总共" + i + "页，当前第" + mMax + "页");

                    // A new adapter on every response; it shares mData and reads the page key that
                    // was requested.
                    mAdapter = new MyListAdt((Integer) msg.obj, mData);
                    mListView.setAdapter(mAdapter);

                    System.out.println("请求后的数据：" + mData);
                    break;
                default:
                    break;
            }
        };
    };

}
