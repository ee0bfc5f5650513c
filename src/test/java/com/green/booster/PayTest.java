/*
 * Drives the purchase flow under Robolectric. openBuy signs in through the launcher and home, then
 * opens the pack screen from home's buy button. It waits until the pack list has loaded and the
 * pay button shows the chosen pack's price. Each test then clicks pay and reads the next started
 * screen and the bodies the server recorded for each endpoint. The success case sets the static
 * PayTask.paid flag before the click and clears it in a finally, because a static flag would
 * otherwise carry into the tests that run after it.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.green.booster.activity.PackActivity;
import com.green.booster.activity.PayFailActivity;
import com.green.booster.activity.PaySuccessActivity;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The buy screen from the signed-in home, the order, the billing stand-in and the check. */
public class PayTest extends Robo {

    @Test
    public void unpaidOrderOpensTheFailPageWhoseButtonPaysAgain() throws Exception {
        PackActivity buy = openBuy();
        buy.findViewById(R.id.btn_pay).performClick();
        // peekNextStartedActivity leaves the intent in place, so start() below can still take it
        // with getNextStartedActivity.
        waitFor("fail page", 10, () -> shadowOf(buy).peekNextStartedActivity() != null);
        PayFailActivity fail = start(buy, PayFailActivity.class);
        // The fail page is handed the pack that was chosen: id "2" at 12.99, named "3 Months". The
        // first addorder body carries the same id.
        assertEquals("2", fail.getIntent().getStringExtra("packid"));
        assertEquals("12.99", fail.getIntent().getStringExtra("packprice"));
        assertEquals("3 Months", ((TextView) fail.findViewById(R.id.tv_packname)).getText().toString());
        assertEquals("2", server.requests("addorder").get(0).getString("packageid"));

        // Paying again from the fail page places a second order for the same pack. Neither order
        // is paid, so no paypal_cheack request is sent.
        fail.findViewById(R.id.btn_repay).performClick();
        waitFor("second order", 10, () -> server.requests("addorder").size() == 2);
        assertEquals("2", server.requests("addorder").get(1).getString("packageid"));
        assertTrue(server.requests("paypal_cheack").isEmpty());
    }

    @Test
    public void paidOrderIsCheckedAndOpensTheSuccessPageWithTheNewExpiry() throws Exception {
        PackActivity buy = openBuy();
        PayTask.paid = true;
        try {
            buy.findViewById(R.id.btn_pay).performClick();
            waitFor("success page", 15, () -> shadowOf(buy).peekNextStartedActivity() != null);
        } finally {
            PayTask.paid = false;
        }
        // Unlike the peek in the wait, this consumes the started intent.
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        JSONObject check = server.requests("paypal_cheack").get(0);
        assertTrue(check.getString("ordersid").startsWith("GB"));
        // The check request sends the order id twice: as ordersid and as the query's paymentid.
        assertEquals(check.getString("ordersid"), check.getJSONObject("query").getString("paymentid"));
        // The 3 Months pack adds 90 days of 86,400,000 ms each. That is 7,776,000,000 ms, which is
        // past the int maximum of 2,147,483,647, so the long literal keeps the product from
        // overflowing.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(java.lang.System.currentTimeMillis() + 90 * 86400000L));
        // The stored expiry is encrypted with AccelKey and holds one value per language, so it is
        // decrypted and then reduced to the current language's text.
        assertEquals("Expires " + until, IUtils.getValWithLanguage(AccelKey.decryptParams(SPUtil.getString("key.viptime"))));
    }

    /** Home's buy button; the pack list loads and the hot pack is chosen. */
    private PackActivity openBuy() {
        signIn();
        PackActivity buy = open(home, R.id.btn_buy, PackActivity.class);
        Button pay = buy.findViewById(R.id.btn_pay);
        // The wait only looks for the price. The exact label, with its currency sign, is checked
        // once the list is in.
        waitFor("packs", 10, () -> pay.getText().toString().contains("12.99"));
        assertEquals("Pay ฿12.99", pay.getText().toString());
        return buy;
    }
}
