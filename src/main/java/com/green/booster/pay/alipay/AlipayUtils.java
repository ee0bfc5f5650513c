/*
 * Alipay version of the base flow. setPayParams() fixes the way, level, merchant and type values.
 * doPay() takes the "words" field of the addorder reply as the order string, runs the blocking
 * PayTask.pay() on a new thread, and passes the result through payHandler back to the handler's
 * thread, where the result status picks server verification, a toast, no action or the fail page.
 */
package com.green.booster.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.green.booster.pay.BasePayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUtils extends BasePayUtils {

    public AlipayUtils(Activity context) {
        // Builds the loading view, dialog and checker before any call to pay().
        onCreate(context);
    }

    @Override
    protected void doPay(final String result) {
        // Hidden before the SDK screen opens; callBack() shows it again for the check.
        loadingView.dismiss();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(result);
                    String str = obj.getString("words");
                    // 调用支付接口，获取支付结果
                    PayTask alipay = new PayTask(activity);
                    // Blocks until the payment screen returns, which is why it runs on its own
                    // thread.
                    String payResult = alipay.pay(str, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = payResult;
                    payHandler.sendMessage(msg);
                } catch (JSONException e) {
                }
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void setPayParams() {
        // PAYWAY goes to the check, PAYLEVEL to addorder, and PAYTYPE to the fail page.
        PAYWAY = "alipay";
        PAYLEVEL = "6";
        XMNAME = "link";
        PAYTYPE = 1;
    }

    /**
     * Bound to the looper of the thread that constructs this object, so construction must happen
     * on a looper thread such as the main one.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    // "9000" sends the server order id to callBack() as the serial, "8000" only
                    // shows a toast, "6001" does nothing, and any other status opens the fail
                    // page.
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功

                        callBack(orderid.toString());
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // No later check is scheduled here for the pending case.
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else if (resultStatus.equals("6001")) {
                            // 不做处理
                        } else {
                            // 错误
                            jumpToFailPage();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
