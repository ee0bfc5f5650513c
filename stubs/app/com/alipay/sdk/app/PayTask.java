package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the billing SDK's PayTask (a billing service is not rebuilt here). It always answers
 * unpaid ("4000") in the SDK's result form; only code among the tests sets {@link #paid}.
 */
public class PayTask {
    public static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = paid ? "9000" : "4000";
        return "resultStatus={" + status + "};memo={billing stand-in};result={" + orderInfo + "}";
    }
}
