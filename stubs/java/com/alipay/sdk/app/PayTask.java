// Stand-in for Alipay's PayTask (the payment service can't be had here): nothing is paid, so pay()
// answers that the user cancelled, unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String answer = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order (the stand-in pays nothing) and answers in Alipay's `key={value};` form. */
    public String pay(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading; Alipay's PayTask runs the payment the order
        // describes.
        return answer;
    }

    /**
     * For tests only (the app never calls it): the answer every later pay() gives, e.g.
     * "resultStatus={9000};memo={};result={...}"; null restores the unpaid answer.
     */
    public static void setAnswerForTest(String testAnswer) {
        answer = testAnswer != null ? testAnswer : UNPAID;
    }
}
