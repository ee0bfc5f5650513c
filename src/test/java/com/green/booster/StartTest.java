/*
 * Drives SplashActivity through the start-up and checks both outcomes. When the server answers,
 * the app sends one geturl request and one getcountry request, stores the country, takes its model
 * URLs from the server and starts HomeActivity. When the server cannot be reached, a retry alert
 * keeps the splash screen open until the URL is pointed back at the server and OK is pressed.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.SplashActivity;
import com.green.booster.netlib.util.IParams;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launcher fetches the model list and the country, then opens the home screen. */
public class StartTest extends Robo {

    @Test
    public void splashFetchesUrlsAndCountryThenOpensHome() throws Exception {
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals(1, server.requests("geturl").size());
        // no Play services here: the location client fails and empty coordinates are sent
        assertEquals("", server.requests("getcountry").get(0).getString("longitude"));
        // With no coordinates sent, the country saved under key.countrycode is expected to be the
        // server's configured default.
        assertEquals(server.settings().getString("defaultcountry"), SPUtil.getString("key.countrycode"));
        assertEquals(server.url("userinfo"), IUtils.getModel("userinfo").getUrl());
    }

    @Test
    public void unreachableServiceShowsTheRetryAlert() {
        // DEFAULT_URL is static and shared, so it is pointed at a local address where nothing
        // answers, and set back to the server's geturl URL before OK is pressed.
        IParams.DEFAULT_URL = "http://127.0.0.1:9/geturl";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The alert shows only after the request fails, so this wait gets a longer limit than the
        // others.
        waitFor("retry alert", 30, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Network error, please try again", ((TextView) alert.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(splash.isFinishing());
        IParams.DEFAULT_URL = server.url("geturl");
        alert.findViewById(R.id.tv_ok).performClick();
        // OK must run the whole start-up again, now against the reachable server, so the splash
        // screen finishes.
        waitFor("home after retry", 20, () -> splash.isFinishing());
    }
}
