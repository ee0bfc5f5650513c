/*
 * Drives a purchase in two server round trips. pay() stores the package, lets the subclass fill
 * the payment fields through setPayParams(), and posts an "addorder" request; a 200 reply stores
 * the returned order id and hands the whole reply to the subclass's doPay(). When the subclass
 * reports completion through callBack(), CheckOrderUtils verifies the order, and
 * checkOrderInterface opens the success or fail screen. onCreate() must run before pay(), because
 * it builds the loading view, the alert dialog and the order checker that every later step uses.
 */
package com.green.booster.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.green.booster.activity.PayFailActivity;
import com.green.booster.activity.PaySuccessActivity;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.http.AsyncHttp;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.model.Pack;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.ILog;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.widget.AppAlertView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayUtils {

    /**
     * Sent as the paytype query value of the order check; filled by setPayParams().
     */
    protected String PAYWAY = "";

    /**
     * Sent as xmname both when the order is created and when it is checked.
     */
    protected String XMNAME = "";

    /**
     * Sent as paytype in the addorder body, which is a different value from PAYWAY.
     */
    protected String PAYLEVEL = "";

    /**
     * Order id taken from the addorder reply; callBack() calls toString() on it, so a 200 reply
     * must arrive first.
     */
    protected Object orderid;

    /**
     * Only passed to the fail page as the "paytype" extra.
     */
    protected int PAYTYPE;

    protected Activity activity;

    protected Loading loadingView;

    protected Resources resources;

    private AppAlertView alertView;

    /**
     * Package being bought, set by pay() and read again when the fail page is built.
     */
    protected Pack pack;

    private CheckOrderUtils checkOrder;

    /**
     * AlipayUtils calls this from its constructor. Instance field initializers have already run by
     * then, so checkOrderInterface is non-null when it is handed to CheckOrderUtils here.
     */
    public void onCreate(Activity context) {
        activity = context;
        loadingView = new Loading(activity);
        // The spinner cannot be dismissed by the user, so each request path has to dismiss it
        // itself.
        loadingView.setCancelable(false);
        resources = activity.getResources();
        alertView = new AppAlertView(activity);
        alertView.setCancelable(false);
        checkOrder = new CheckOrderUtils(activity, checkOrderInterface);
    }

    /**
     * 设置支付参数
     */
    protected abstract void setPayParams();

    /**
     * 发起第三方支付
     */
    protected abstract void doPay(String payParams);

    /**
     * Handles the addorder reply. Success needs both status 200 and an "ordersid" string; every
     * other outcome ends in requestError.
     */
    private AsyncHttp.AsyncHttpInterface httpInterface = new AsyncHttp.AsyncHttpInterface() {

        @Override
        public void requestSuccess(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                // A missing "status" or "ordersid" throws JSONException, which also lands in
                // requestError.
                if (obj.getInt("status") == 200) {
                    orderid = obj.getString("ordersid");
                    // The raw reply text is passed on, so the subclass parses its own fields, such
                    // as "words", from it.
                    doPay(result);
                } else {
                    // The argument is ignored; the dialog text comes only from language keys.
                    requestError("");
                }
            } catch (JSONException e) {
                requestError("");
            }
        }

        @Override
        public void requestError(String result) {
            loadingView.dismiss();
            alertView.setBtn_cancel(null, "");
            alertView.setBtn_ok(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertView.dismiss();
                }
            }, AccelLang.getString("lan_a34"));
            alertView.setTitle(AccelLang.getString("lan_a107"));
            alertView.setMessage(AccelLang.getString("lan_a108"));
            alertView.show();
        }

        @Override
        public void netError() {
            // On network failure only the spinner is hidden and no dialog appears.
            loadingView.dismiss();
        }
    };

    /**
     * A checked order refreshes the user info and opens the success page; a refused check opens the
     * fail page; without network only the loading view is hidden.
     */
    private CheckOrderUtils.CheckOrderInterface checkOrderInterface = new CheckOrderUtils.CheckOrderInterface() {
        @Override
        public void requestSuccess(String result) {
            // The user info is refreshed first, and the success page opens after fetchResult
            // whatever code it receives.
            new IUser(new UserCallBack() {
                @Override
                public void fetchResult(int code) {
                    loadingView.dismiss();
                    activity.startActivity(new Intent(activity, PaySuccessActivity.class));
                }
            });
        }

        @Override
        public void requestError(String code, String error) {
            loadingView.dismiss();
            jumpToFailPage();
        }

        @Override
        public void netError() {
            loadingView.dismiss();
        }
    };

    /**
     * 跳转到失败页面
     *
     */
    protected void jumpToFailPage() {
        // Posted to the UI thread so that callers on any thread can use it before the activity is
        // started.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // When the current screen is already the fail page, no second copy is stacked on
                // top of it.
                if (activity instanceof PayFailActivity) {
                    return;
                }
                Intent in = new Intent();
                in.setClass(activity, PayFailActivity.class);
                // Reads pack, so pay() must have run before this point.
                in.putExtra("packname", pack.getPackName());
                in.putExtra("packprice", pack.getPackPrice());
                in.putExtra("packid", pack.getPackId());
                in.putExtra("sku", pack.getPackProductId());
                in.putExtra("paytype", PAYTYPE);
                activity.startActivity(in);
                // 跳转失败页面
            }
        });
    }

    /**
     * 成功之后回调处理
     *
     * @param order 流水号
     */
    protected void callBack(String order) {
        loadingView.setMessage(AccelLang.getString("lan_a110"));
        loadingView.show();
        // Sends the payment serial from the SDK as paymentid and the server order id in the body.
        checkOrder.checkOrder(PAYWAY, XMNAME, order, orderid.toString());
    }

    /**
     * 创建订单并发起支付
     *
     * @param pack 套餐信息
     */
    public void pay(Pack pack) {
        // Stored before setPayParams() so that subclasses can read the package there.
        this.pack = pack;
        // Must run before the JSON below, which reads XMNAME and PAYLEVEL.
        setPayParams();

        loadingView.setMessage(AccelLang.getString("lan_a107"));
        loadingView.show();
        URLModel model = IUtils.getModel("addorder");
        AsyncHttp http = new AsyncHttp(model, httpInterface);
        try {
            JSONObject jsonObject = IUtils.baseJson();
            jsonObject.put("xmname", XMNAME);
            jsonObject.put("paytype", PAYLEVEL);

            jsonObject.put("packageid", pack.getPackId());
            jsonObject.put("packagename", IUtils.getValWithLanguage(pack.getPackName()));

            ILog.e("BasePayUtils", jsonObject.toString());
            http.setParams(jsonObject.toString());
            http.exec();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
