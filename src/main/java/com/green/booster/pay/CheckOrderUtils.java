/*
 * Builds and sends the payment verification request. checkOrder() takes the "paypal_cheack" URL
 * model, sets a 30-second timeout, appends paytype, xmname, action and paymentid query values, and
 * posts the order id as an encrypted JSON body through a new CheckOrderHttp, whose callbacks go
 * straight to the caller's CheckOrderInterface.
 */
package com.green.booster.pay;

import android.content.Context;

import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.util.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果检查
 */
public class CheckOrderUtils {

    private String identifier;

    private Context context;

    /**
     * Held as the base interface type so it can be passed to CheckOrderHttp unchanged.
     */
    private CheckOrderHttp.CheckOrderHttpInterface callbackInterface;

    public CheckOrderUtils(Context context, CheckOrderInterface callbackInterface) {
        this.context = context;
        this.callbackInterface = callbackInterface;
    }

    /**
     * 检查订单是否支付成功
     *
     * @param param      支付方式
     * @param xmname     支付商户
     * @param callbackid 回调订单号
     * @param orderid    订单号
     */
    public void checkOrder(String param, String xmname, String callbackid,
                           String orderid) {
        identifier = orderid;
        URLModel payModel = IUtils.getModel("paypal_cheack");
        // In seconds; CheckOrderHttp multiplies it by 1000.
        payModel.setTimeout(30);

        String url = String.format(
                "%s?paytype=%s&xmname=%s&action=yanzheng&paymentid=%s",
                payModel.getUrl(), param, xmname, callbackid);
        payModel.setUrl(url);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ordersid", orderid);
            // A fresh CheckOrderHttp is made for each check, so its URL index starts at 0.
            CheckOrderHttp checkOrderHttp = new CheckOrderHttp(context,
                    payModel, callbackInterface);
            checkOrderHttp.setParams(jsonObject.toString());
            checkOrderHttp.exec();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * check回调
     */
    public static interface CheckOrderInterface extends CheckOrderHttp.CheckOrderHttpInterface {
    }
}
