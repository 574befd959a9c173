/*
 * Shows the details of one package taken from a JSON list passed in the intent, and can call the
 * recipient or send a return request for it. init reads "order" and "position" from the "jsonbund"
 * bundle, parses the JSON with Utils.getNoti and fills five fields from the entry at that
 * position. The call and return buttons use the same list and position later. A successful return
 * opens OverdueActivity and closes this screen.
 */
package com.example.consignee.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 查看详细

public class SeeDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * requestWindowFeature has to come before setContentView, or it is not applied.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.see_details_activity);
		init();
		event();
	}

	private ImageButton mibBack;
	private Button mbt_getBack;
	private ImageButton mIbCall;
	/**
	 * Replaced in init by the list that Utils.getNoti returns. Every later lookup indexes it with
	 * position.
	 */
	private ArrayList<Overdue> list = new ArrayList<Overdue>();

	private void init() {
		// 接收数据
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("jsonbund");
		// If the keys are absent, "order" defaults to an empty string and "position" to 0.
		json = bundle.getString("order", "");
		position = bundle.getInt("position", 0);
		mibBack = (ImageButton) findViewById(R.id.ib_see_back);
		mIbCall = (ImageButton) findViewById(R.id.ib_seeCall);
		mbt_getBack = (Button) findViewById(R.id.bt_getBack);

		TextView billNo = (TextView) findViewById(R.id.see_billNo);
		TextView destTel = (TextView) findViewById(R.id.tv_see_mobile);
		TextView date = (TextView) findViewById(R.id.tv_see_date);
		TextView address = (TextView) findViewById(R.id.tv_see_address);
		TextView shelfNo = (TextView) findViewById(R.id.tv_see_ShelfNo);

		list = Utils.getNoti(json);
		// position must be a valid index into the parsed list, because every field and both
		// buttons read that entry.
		billNo.setText(list.get(position).getBillNo());
		destTel.setText(list.get(position).getDestTel());
		date.setText(list.get(position).getShelftDate());
		address.setText(list.get(position).getAdepositAddress());
		shelfNo.setText(list.get(position).getShelfNumber());
		System.out.println("json" + json);
	}

	private void event() {
		mibBack.setOnClickListener(this);
		mbt_getBack.setOnClickListener(this);
		mIbCall.setOnClickListener(this);
	}

	/**
	 * Both are set once in init and only read afterwards.
	 */
	private int position;
	private String json;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_see_back:
			finish();
			break;
		case R.id.ib_seeCall:
			// ACTION_CALL dials the entry's destination number at once, without showing the dialer
			// first.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ list.get(position).getDestTel()));
			startActivity(intent);
			break;
		// 一键取回
		case R.id.bt_getBack:
			getBack(list.get(position).getBillNo(), list.get(position)
					.getOrderId());
			break;
		}
	}

	/**
	 * Posts the bill number, the order id, a fixed reason string and the user's number. The screen
	 * changes only when the server returns resultCode "1".
	 */
	private void getBack(String billNo, String orderId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("billNo", billNo);
		params.addBodyParameter("reason", "超期");
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("sendTel", MainActivity.userNo);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.consignee-server.example:8099/express/deposit/order/returnPkg",
				params,
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure only shows a toast; the request is not retried.
						System.out.println(arg1);
						ToastUtil.showToast(SeeDetailsActivity.this, "请检查网络环境");
					}

					@Override
					public void onSuccess(ResponseInfo arg0) {
						JSONObject jo = null;
						String result = arg0.result.toString();
						System.out.println(result);
						try {
							jo = new JSONObject(result);
							String resultCode = jo.getString("resultCode");
							if ("1".equals(resultCode)) {
								ToastUtil.showToast(SeeDetailsActivity.this,
										"成功取回");
								// A new OverdueActivity is started before this one finishes, so
								// the screen the user returns to is a fresh overdue list.
								startActivity(new Intent(
										SeeDetailsActivity.this,
										OverdueActivity.class));
								finish();
							} else {
								ToastUtil.showToast(SeeDetailsActivity.this,
										jo.getString("errorMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(SeeDetailsActivity.this, "数据异常了，请检查您的操作");
						}
					}
				});
	}

}
