/*
 * Runs CheckOrderUtils.checkOrder against the test server and against local endpoints, folding
 * whichever callback fires into one string. The test checks how replies map to results, that a
 * comma-separated url list falls through a dead url, which order fields are sent, and that with no
 * network no request is made.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.pay.CheckOrderUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** CheckOrderHttp's reply mapping and url fallback, driven as BasePayUtils drives it. */
public class CheckOrderTest extends Robo {
    /**
     * got stays null until a callback fires; check clears it first so a result left by an earlier
     * call is not read.
     */
    private String got;

    /** Checks an order against the stored paypal_cheack model (comma-separated urls). */
    private String check(String urls) {
        got = null;
        // Only the paypal_cheack entry is stored in key.allurl, so each call replaces the model
        // list used by the one before.
        SPUtil.putString("key.allurl", "{\"paypal_cheack\":{\"url\":\"" + urls + "\",\"timeout\":5,\"refreshtime\":0}}");
        new CheckOrderUtils(app, new CheckOrderUtils.CheckOrderInterface() {
            public void requestSuccess(String result) { got = "ok " + result; }
            public void requestError(String code, String error) { got = code + " " + error; }
            public void netError() { got = "net"; }
        }).checkOrder("alipay", "gb", "pay1", "GB0001");
        waitFor("order check", 20, () -> got != null);
        return got;
    }

    @Test
    public void repliesMapToResultsAndDeadUrlsFallThrough() throws Exception {
        SPUtil.putString("key.lang", "HK");
        String dead = "http://127.0.0.1:9/paypal_cheack";
        // the dead first url is skipped; the refusal is shown in the chosen language
        assertEquals("404 訂單不存在或已支付", check(dead + "," + server.url("paypal_cheack")));
        // The live url's first request carries the order id at the top level and the payment id
        // under query.
        JSONObject sent = server.requests("paypal_cheack").get(0);
        assertEquals("GB0001", sent.getString("ordersid"));
        assertEquals("pay1", sent.getJSONObject("query").getString("paymentid"));
        // With only the dead url, the failure comes back as code 1001 with this English text even
        // though HK is stored.
        assertEquals("1001 Network error, please try again", check(dead));
        // The changewords endpoint replies with status 200, and that reply reaches requestSuccess
        // as it is.
        assertTrue(got, check(server.url("changewords")).startsWith("ok {\"status\":200"));

        // a message that is not a language object is shown as it is
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            // The reply is sealed with AccelKey.encryptParams, the same way the test server seals
            // its replies.
            byte[] b = AccelKey.encryptParams("{\"status\":500,\"msg\":\"Service busy\"}").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        plain.start();
        try {
            assertEquals("500 Service busy", check("http://127.0.0.1:" + plain.getAddress().getPort() + "/check"));
        } finally {
            plain.stop(0);
        }

        // With no active network, netError fires and no request goes out, so the server still has
        // only one paypal_cheack request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("net", check(server.url("paypal_cheack")));
        assertEquals(1, server.requests("paypal_cheack").size());
    }
}
