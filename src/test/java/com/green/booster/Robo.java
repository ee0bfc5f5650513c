package com.green.booster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.util.IParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ServiceStub;

/**
 * Base of the app's tests: the service stand-in on a free port, the app pointed at it, the
 * permissions a user grants at the prompt, and a wait that runs the main looper meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class Robo {
    protected ServiceStub server;
    protected Application app;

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
        server.stop();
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
