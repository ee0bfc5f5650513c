/*
 * Exercises sign-in against the server that Robo starts. It covers a guest login from home, a
 * stored account's login, the login and register screens with their input checks, device login
 * behind the phone-state prompt, and the notice shown when the account signs in elsewhere. Tests
 * start the launcher, open home with its intent, and then wait for "key.load" to turn true or for
 * an alert or toast. server.settings() changes the server's replies before home starts, and
 * server.requests(name) lists the bodies an endpoint received in order, which the counts rely on.
 * register() creates accounts directly through IReg.
 */
package com.green.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.LoginActivity;
import com.green.booster.activity.RegisterActivity;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.register.IReg;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.AppAlertView;
import com.yanzhenjie.permission.PermissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Signing in from the home, login and register screens, and the offline notice. */
public class SignInTest extends Robo {
    private static final String ME = "me@mail.example.com";

    @Test
    public void homeSignsInAsGuestThenLoadsUserInfoAndLines() throws Exception {
        Intent toHome = splash();
        // Refusing phone state makes home sign in as a guest without it. The telephony shadow
        // keeps its own permission flag, so that flag is cleared too.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE); // refused at the prompt
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        HomeActivity home = home(toHome);
        waitFor("signed in", 20, () -> SPUtil.getBoolean("key.load", false));
        assertTrue(BaseApplication.IS_LOGIN);
        assertEquals(1, server.requests("login").size());
        // The first login is followed by exactly one log_getfree report.
        assertEquals(1, server.requests("log_getfree").size()); // a first login is reported as such
        // userinfo is asked for with the session that the login stored.
        assertEquals(SPUtil.getString("key.session"), server.requests("userinfo").get(0).getString("sessionid"));
        // A guest gets user type 0, where an account login gets 1.
        assertEquals(0, SPUtil.getInt("key.usertype", -1));
        // line1 answers, so it is the only line requested.
        assertEquals(1, server.requests("line1").size());
        assertTrue(lines().length() > 0);
        // The first dialog shown is the loading dialog with the sign-in message. The loop below
        // expects every dialog closed, so no update or pass notice stayed up.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof Loading);
        assertEquals("Logging in...", ((TextView) loading.findViewById(R.id.tv_message)).getText().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing()); // no pass notice, no update
        assertFalse(home.isFinishing());
    }

    @Test
    public void storedAccountSignsInShowsThePassNoticeAndFallsBackToLine3() throws Exception {
        // minappversion 2 brings up the update notice. With line1 and line2 failing, the lines are
        // tried in order and each is requested once before line3 answers.
        server.settings().put("minappversion", 2).put("faillines", new JSONArray().put("line1").put("line2"));
        Intent toHome = splash();
        register(ME, "pw");
        home(toHome);
        waitFor("signed in", 20, () -> SPUtil.getBoolean("key.load", false));
        // A stored account signs in through ulogin with its password instead of the guest login.
        assertEquals(0, server.requests("login").size());
        assertEquals("pw", server.requests("ulogin").get(0).getString("password"));
        for (String line : new String[]{"line1", "line2", "line3"}) assertEquals(1, server.requests(line).size());
        assertTrue(lines().length() > 0);
        assertEquals("Please update to the latest version", alert());
        // OK dismisses the notice, so alert() then finds nothing showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertNull(alert());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof Loading && d.isShowing());
    }

    @Test
    public void linesThatAllFailStillEndEachSignIn() throws Exception {
        // With all three lines failing, home shows a toast and closes its loading dialog.
        server.settings().put("faillines", new JSONArray().put("line1").put("line2").put("line3"));
        HomeActivity home = home(splash());
        waitFor("line error", 20, () -> "Could not load the lines".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof Loading && d.isShowing());
        register(ME, "pw");
        LoginActivity login = open(home, R.id.btn_login, LoginActivity.class);
        type(login, R.id.et_account, ME);
        type(login, R.id.et_password, "pw");
        click(login, R.id.btn_login);
        waitFor("home after login", 20, login::isFinishing);
        // The second login screen is opened only to reach its register link.
        RegisterActivity reg = open(open(home, R.id.btn_login, LoginActivity.class), R.id.tv_reg, RegisterActivity.class);
        type(reg, R.id.et_account, "new@mail.example.com");
        type(reg, R.id.et_password, "pw1");
        type(reg, R.id.et_confirmpassword, "pw1");
        click(reg, R.id.btn_reg);
        waitFor("home after register", 20, reg::isFinishing);
        // Each of the three sign-ins (home, login screen, register screen) runs the whole line
        // list once, which gives 3 line3 requests.
        assertEquals(3, server.requests("line3").size());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndExits() throws Exception {
        Intent toHome = splash();
        register(ME, "pw");
        // The password is overwritten after register() stored it, so home's automatic login is
        // refused.
        SPUtil.putString("key.password", "wrong");
        HomeActivity home = home(toHome);
        waitFor("refusal", 20, () -> alert() != null);
        assertEquals("Wrong account or password", alert());
        // A refused login never reaches userinfo. Pressing OK on the refusal ends home and clears
        // IS_LOGIN.
        assertEquals(0, server.requests("userinfo").size());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof Loading && d.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(home.isFinishing());
        assertFalse(BaseApplication.IS_LOGIN);
    }

    @Test
    public void loginScreenChecksInputThenSignsInWithTheAccount() throws Exception {
        HomeActivity home = home(splash());
        waitFor("guest", 20, () -> SPUtil.getBoolean("key.load", false));
        register(ME, "pw");
        LoginActivity login = open(home, R.id.btn_login, LoginActivity.class);
        // The input checks run in order: empty account, then an invalid email, then an empty
        // password.
        assertEquals("Please enter your account", click(login, R.id.btn_login));
        type(login, R.id.et_account, " me ");
        assertEquals("Please enter a valid email", click(login, R.id.btn_login));
        // Surrounding spaces are trimmed, since the padded address passes the email check.
        type(login, R.id.et_account, " " + ME + " ");
        assertEquals("Please enter the password", click(login, R.id.btn_login));
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // The login screen reports a refusal as a toast, where home uses an alert.
        waitFor("refusal", 10, () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "pw");
        click(login, R.id.btn_login);
        waitFor("home", 20, login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showupdate", true));
        List<JSONObject> ulogin = server.requests("ulogin");
        // Index 1 is the second ulogin body. Index 0 was the wrong password.
        assertEquals(ME, ulogin.get(1).getString("username"));
        // userinfo and line1 each count two: the guest sign-in and this one.
        assertEquals(2, server.requests("userinfo").size());
        assertEquals(2, server.requests("line1").size());
        assertEquals(1, SPUtil.getInt("key.usertype", 0));

        homeCtl.pause().stop().destroy(); // CLEAR_TOP closes the old home
        home(next);
        // Logging the same account in again from the server's side makes the new home's next check
        // show the offline notice.
        server.login(ME, "pw");
        waitFor("offline notice", 20, () -> alert() != null);
        assertEquals("Your account has logged in on another device", alert());
    }

    @Test
    public void deviceLoginAsksForPhoneStateThenSignsInAsGuest() throws Exception {
        HomeActivity home = home(splash());
        waitFor("guest", 20, () -> SPUtil.getBoolean("key.load", false));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(home, R.id.btn_login, LoginActivity.class);
        click(login, R.id.btn_login_device);
        // The loop keeps the last PermissionActivity built and stops at the first missing intent
        // or intent without a component.
        Activity ask = null; // AndPermission's screen, started again after its rationale check
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null && i.getComponent() != null; ) {
            ask = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The single login so far is home's guest sign-in. The device login waits for the grant.
        assertEquals(1, server.requests("login").size());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is delivered straight to the permission screen, as the system would after the
        // prompt.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("home", 20, login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        List<JSONObject> logins = server.requests("login");
        assertEquals(2, logins.size());
        // Both logins report the same macid.
        assertEquals(logins.get(0).getString("macid"), logins.get(1).getString("macid"));
        assertEquals(2, server.requests("line1").size());
    }

    @Test
    public void registerScreenChecksInputThenRegistersAndOpensHome() throws Exception {
        HomeActivity home = home(splash());
        waitFor("guest", 20, () -> SPUtil.getBoolean("key.load", false));
        register(ME, "pw");
        RegisterActivity reg = open(open(home, R.id.btn_login, LoginActivity.class), R.id.tv_reg, RegisterActivity.class);
        assertEquals("Please enter your account", click(reg, R.id.btn_reg));
        type(reg, R.id.et_account, ME);
        type(reg, R.id.et_password, "pw1");
        type(reg, R.id.et_confirmpassword, "pw2");
        // The passwords are compared before anything is sent.
        assertEquals("The two passwords differ", click(reg, R.id.btn_reg));
        // The padded confirmation matches once trimmed, and the request then fails only because
        // register() already took the account name.
        type(reg, R.id.et_confirmpassword, " pw1 ");
        click(reg, R.id.btn_reg);
        waitFor("refusal", 10, () -> "This account name is already taken".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.et_account, "new@mail.example.com");
        click(reg, R.id.btn_reg);
        waitFor("home", 20, reg::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // reg body 0 is from register(), 1 is the refused attempt, and 2 is this one.
        assertEquals("pw1", server.requests("reg").get(2).getString("password"));
        List<JSONObject> stats = server.requests("log_reg");
        // The latest log_reg report carries the user id stored by the new registration.
        assertEquals(SPUtil.getString("key.userid"), stats.get(stats.size() - 1).getString("userid"));
        assertEquals("new@mail.example.com", SPUtil.getString("key.username"));
        assertEquals(2, server.requests("line1").size());
        assertTrue(BaseApplication.IS_LOGIN);
    }

    @Test
    public void newerLoginElsewhereClosesTheHomeScreen() throws Exception {
        Intent toHome = splash();
        register(ME, "pw");
        HomeActivity home = home(toHome);
        waitFor("signed in", 20, () -> SPUtil.getBoolean("key.load", false));
        // The session is saved before the other login replaces it. The last heartbeat still sends
        // this old session.
        String session = SPUtil.getString("key.session");
        server.login(ME, "pw");
        waitFor("offline notice", 20, () -> alert() != null);
        assertEquals("Your account has logged in on another device", alert());
        List<JSONObject> beats = server.requests("heartbeat");
        assertEquals(session, beats.get(beats.size() - 1).getString("sessionid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(home.isFinishing());
        assertFalse(BaseApplication.IS_LOGIN);
    }

    /** Registers an account on the service as the register screen does; IReg stores it as the account to sign in with. */
    private static void register(String name, String password) {
        // done only turns true on success, so a failed registration makes the wait time out after
        // 10 seconds.
        AtomicBoolean done = new AtomicBoolean();
        ScheduleFactory.createSchedule(new IReg(name, password, (ok, msg) -> done.set(ok)));
        waitFor("registered", 10, done::get);
    }

    /** Clicks more than a second after the last click, as a user does; returns the latest toast. */
    private static String click(Activity a, int id) {
        // Advancing the looper clock two seconds puts this click past the one-second repeat
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, so its toast exists before it is read. If the
        // click shows no toast, an earlier toast is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the alert on screen, or null. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AppAlertView counts, so a loading dialog or a dismissed alert gives null.
        return d instanceof AppAlertView && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_message)).getText().toString() : null;
    }

    private static JSONArray lines() throws Exception {
        // The stored line text is JSON whose "list" array holds the lines.
        return new JSONObject(SPUtil.getString("key.xianlutxt")).getJSONArray("list");
    }
}
