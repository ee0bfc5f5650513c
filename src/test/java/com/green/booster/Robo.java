package com.green.booster;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.SplashActivity;
import com.green.booster.constant.Constant;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.util.IParams;
import com.green.booster.netlib.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ServiceStub;

/**
 * Base of the app's tests: the service stand-in on a free port, the app pointed at it, the
 * permissions a user grants at the prompt, a wait that runs the main looper meanwhile, and the
 * user's way in: the launcher, the home screen and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class Robo {
    protected ServiceStub server;
    protected Application app;
    protected ActivityController<HomeActivity> homeCtl;
    protected HomeActivity home;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStub(new File(".")).start(0);
        IParams.DEFAULT_URL = server.url("geturl");
        BaseApplication.IS_LOGIN = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        if (homeCtl != null && !home.isDestroyed()) homeCtl.pause().stop().destroy();
        server.stop();
    }

    /** Starts the launcher and returns its intent for the home screen. */
    protected static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("splash", 20, splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    protected HomeActivity home(Intent intent) {
        homeCtl = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home = homeCtl.get();
    }

    /** The launcher, then the home screen once it is signed in with its lines. */
    protected void signIn() {
        Constant.xianluMap.clear();
        home(splash());
        waitFor("signed in", 20, () -> SPUtil.getBoolean("key.load", false));
    }

    /** Clicks a button of the screen and starts the screen it asks for. */
    protected static <A extends Activity> A open(Activity from, int button, Class<A> screen) {
        from.findViewById(button).performClick();
        return start(from, screen);
    }

    protected static <A extends Activity> A start(Activity from, Class<A> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands the finished screen's result to home and brings home back to the front, as the system does. */
    protected void back(Activity screen) {
        homeCtl.pause().stop();
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        homeCtl.restart().resume();
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = java.lang.System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (java.lang.System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
