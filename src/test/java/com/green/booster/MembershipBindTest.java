/*
 * Robolectric tests of HuiyuanActivity and BindActivity, each opened from the signed-in home. The
 * membership test claims the free time, checks the expiry shown on both screens against the
 * server's freedays setting, sees a second claim refused by the server, and follows the records
 * link into WebActivity. The bind test first registers a taken account directly through the
 * server's reg endpoint. It then walks through BindActivity's input checks, the refusal of the
 * taken account, and a successful bind that returns 103.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.green.booster.activity.BindActivity;
import com.green.booster.activity.HuiyuanActivity;
import com.green.booster.activity.WebActivity;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.AppAlertView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Membership and bind, opened from the signed-in home. */
public class MembershipBindTest extends Robo {

    @Test
    public void membershipShowsTheAccountAndClaimsTheFreeTimeOnce() throws Exception {
        signIn();
        HuiyuanActivity member = open(home, R.id.btn_huiyuan, HuiyuanActivity.class);
        TextView expire = member.findViewById(R.id.tv_expire), claim = member.findViewById(R.id.tv_lingqu);
        // A new guest has no expiry, so the label starts empty and the claim button enabled.
        assertEquals("", expire.getText().toString());
        assertEquals("Guest " + SPUtil.getString("key.userid"), text(member, R.id.tv_username));
        // The password is shown as six digits.
        assertTrue(text(member, R.id.tv_mima).matches("\\d{6}"));
        assertTrue(claim.isEnabled());

        claim.performClick();
        // The button is disabled once the claim succeeds.
        waitFor("claimed", 10, () -> !claim.isEnabled());
        // freedays becomes milliseconds; 3 days, for example, is 259200000.
        long days = server.settings().getInt("freedays") * 86400000L;
        assertEquals("Expires " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(java.lang.System.currentTimeMillis() + days)),
                expire.getText().toString());
        assertEquals("Claimed", claim.getText().toString());
        // Restarting and resuming home makes it show the same expiry date.
        homeCtl.pause().stop().restart().resume(); // Back
        assertEquals("Expiry date: " + expire.getText(), text(home, R.id.tv_expire));

        // The button is enabled again to force a second claim; the server refuses it, and both
        // claims reach the server.
        claim.setEnabled(true);
        claim.performClick();
        waitFor("refusal", 10, () -> "The free time has already been claimed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.requests("receive").size());

        // The records row opens WebActivity on pay_records with lang and userid.
        member.findViewById(R.id.rl_jilu).performClick();
        Intent web = shadowOf(member).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("pay_records") + "?lang=US&userid=" + SPUtil.getString("key.userid"), web.getStringExtra("weburl"));
    }

    @Test
    public void bindChecksInputRefusesATakenEmailAndReturns103() throws Exception {
        signIn();
        // The account is registered straight through HTTP: the body is sealed with encryptParams
        // and the reply opened with decryptParams.
        HttpURLConnection reg = (HttpURLConnection) new URL(server.url("reg")).openConnection();
        reg.setDoOutput(true);
        reg.getOutputStream().write(AccelKey.encryptParams("{\"username\":\"taken@mail.example.com\",\"password\":\"x\"}").getBytes());
        assertTrue(AccelKey.decryptParams(new String(reg.getInputStream().readAllBytes())).contains("\"status\":200"));

        BindActivity bind = open(home, R.id.btn_bind, BindActivity.class);
        // These input checks only toast; none of them reaches the server, so binduser stays at
        // zero requests.
        assertEquals("Please enter your account", bind(bind, "", "pw", "pw"));
        assertEquals("Please enter a valid email", bind(bind, "me@mail", "pw", "pw"));
        assertEquals("The two passwords differ", bind(bind, "me@mail.example.com", "pw1", "pw2"));
        assertEquals(0, server.requests("binduser").size());

        bind(bind, "taken@mail.example.com", "pw", "pw");
        waitFor("refusal", 10, () -> "This account name is already taken".equals(ShadowToast.getTextOfLatestToast()));

        bind(bind, "me@mail.example.com", "secret", "secret");
        // Waits until the success alert is the latest dialog and is showing.
        waitFor("success alert", 10, () -> ShadowDialog.getLatestDialog() instanceof AppAlertView
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Bound", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        // The bind saves usertype 1 and the new username.
        assertEquals(1, SPUtil.getInt("key.usertype", 0));
        assertEquals("me@mail.example.com", SPUtil.getString("key.username"));
        alert.findViewById(R.id.tv_ok).performClick();
        // OK on the alert returns 103 and finishes the screen.
        assertEquals(103, shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
    }

    /** Fills the form, clicks bind and returns the latest toast. */
    private static String bind(BindActivity bind, String account, String password, String again) {
        ((EditText) bind.findViewById(R.id.et_account)).setText(account);
        ((EditText) bind.findViewById(R.id.et_password)).setText(password);
        ((EditText) bind.findViewById(R.id.et_password1)).setText(again);
        // The toast is read right after the click, so it shows only checks made before any
        // request; replies from the server come later and are waited for separately.
        bind.findViewById(R.id.btn_bind).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
