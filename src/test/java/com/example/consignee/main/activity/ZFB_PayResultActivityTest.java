/*
 * Fetches the validate-sign answer for a paid Alipay bill from the pay server with xUtils. It then
 * starts the pay result screen with that answer in a payResult bundle and checks that the screen
 * shows the amount, the payer and the creation time read from the answer's result object.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.consignee.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.*;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZFB_PayResultActivityTest {

    @Test
    public void showsPayerTimeAndAmountOfTheValidatedBill() throws Exception {
        // the answer of /pay/validateSign for the seed's paid Alipay bill Z20240001 (50 yuan)
        final String[] answer = new String[1];
        RequestParams p = new RequestParams();
        p.addBodyParameter("parm", "out_trade_no=\"Z20240001\"");
        p.addBodyParameter("result", "");
        p.addBodyParameter("sendTel", COURIER);
        // onFailure is empty, so a failed request leaves answer[0] null and the await below never
        // sees its condition met.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.payserver.example:8099/express/pay/validateSign", p,
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> r) {
                        answer[0] = r.result;
                    }

                    public void onFailure(HttpException e, String msg) {
                    }
                });
        await(() -> answer[0] != null);
        // The screen is given the raw reply as the result string of the payResult bundle extra.
        Bundle bundle = new Bundle();
        bundle.putString("result", answer[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZFB_PayResultActivity.class).putExtra("payResult", bundle);
        ZFB_PayResultActivity a = Robolectric.buildActivity(ZFB_PayResultActivity.class, intent).setup().get();
        awaitText((TextView) a.findViewById(R.id.tv_money), "50");
        assertEquals(COURIER, text(a, R.id.tv_payCount));
        assertEquals(new JSONObject(answer[0]).getJSONObject("result").getString("createTime"), text(a, R.id.tv_payDate));
    }
}
