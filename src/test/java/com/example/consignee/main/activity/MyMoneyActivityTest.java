/*
 * Robolectric test that signs in, opens MyMoneyActivity and checks its balance and two derived
 * counts against the balance the server reports when asked directly over HTTP at the same moment.
 */
package com.example.consignee.main.activity;

import static com.example.consignee.Support.*;
import static org.junit.Assert.assertEquals;

import com.example.consignee.R;
import java.math.BigDecimal;
import java.net.*;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {

    @Test
    public void showsTheBalanceAndHowManyDepositsAndSendingsItPaysFor() throws Exception {
        signIn();
        MyMoneyActivity a = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        awaitToast("查询成功");
        // the balance as the server has it now (other tests may change it)
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.consignee.example:8099/express/deposit/getUserBalance").openConnection();
        // Enabling output turns the request into a POST whose form body carries the courier's
        // phone number.
        c.setDoOutput(true);
        c.getOutputStream().write(("sendTel=" + COURIER).getBytes("UTF-8"));
        // The "\A" delimiter makes the Scanner return the whole response in one token, which is
        // parsed as JSON.
        String balance = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("userBalance");
        assertEquals(balance, text(a, R.id.tv_money));
        BigDecimal yuan = new BigDecimal(balance); // seed fees: 0.5 a deposit, 1 a sending
        // The number of deposits is the balance divided by the 0.5 fee, truncated: a balance of
        // 12.30 gives 24.60, shown as 24.
        assertEquals(yuan.divide(new BigDecimal("0.5")).intValue() + "", text(a, R.id.tv_count));
        // intValue truncates toward zero, so 12.30 yuan pays for 12 sendings at 1 each.
        assertEquals(yuan.intValue() + "", text(a, R.id.tv_Sendcount));
    }
}
