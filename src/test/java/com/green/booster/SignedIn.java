package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.SplashActivity;
import com.green.booster.constant.Constant;
import com.green.booster.netlib.util.SPUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Robo plus the user's way in: the launcher, the signed-in home screen and its buttons. */
public abstract class SignedIn extends Robo {
    protected ActivityController<HomeActivity> homeCtl;
    protected HomeActivity home;

    protected void signIn() {
        Constant.xianluMap.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("home", 20, splash::isFinishing);
        homeCtl = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = homeCtl.get();
        waitFor("signed in", 20, () -> SPUtil.getBoolean("key.load", false));
    }

    /** Clicks a button of the screen and starts the screen it asks for. */
    protected <A extends Activity> A open(Activity from, int button, Class<A> screen) {
        from.findViewById(button).performClick();
        return start(from, screen);
    }

    protected <A extends Activity> A start(Activity from, Class<A> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands the finished screen's result to home, as the system does. */
    protected void back(Activity screen) {
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @After
    public void closeHome() {
        if (homeCtl != null) homeCtl.pause().stop().destroy();
    }
}
