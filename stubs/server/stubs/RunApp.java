package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.SplashActivity;
import com.green.booster.activity.XianluActivity;
import com.green.booster.netlib.util.IParams;
import com.green.booster.netlib.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run (`mvn -q test -Dtest=RunApp`): starts the service stand-in, points the
 * app at it, launches the launcher under Robolectric with the permissions granted as a user grants
 * them, waits for the signed-in home screen, picks the first line as a user would, then prints the
 * screen's texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        ServiceStub server = new ServiceStub(new File(".")).start(0);
        IParams.DEFAULT_URL = server.url("geturl");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        ActivityController<HomeActivity> homeCtl = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HomeActivity home = homeCtl.get();
        waitFor(() -> SPUtil.getBoolean("key.load", false));

        home.findViewById(R.id.btn_line).performClick();
        Intent lines = shadowOf(home).getNextStartedActivityForResult().intent;
        XianluActivity xianlu = Robolectric.buildActivity(XianluActivity.class, lines).setup().get();
        waitFor(() -> !xianlu.getSupportFragmentManager().getFragments().isEmpty());
        Fragment page = xianlu.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_xianlu);
        list.performItemClick(list, 0, 0);
        // home comes back to the front as the system brings it: stopped, handed the result, resumed
        homeCtl.pause().stop();
        shadowOf(home).receiveResult(lines, shadowOf(xianlu).getResultCode(), shadowOf(xianlu).getResultIntent());
        homeCtl.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        printTexts(home.getWindow().getDecorView());
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.lang.System.out.println("wrote target/home.png");
        server.stop();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            java.lang.System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * With the looper in paused mode, the main looper does not run posted or delayed work on its
     * own as it does on a device. Each turn idles it through 50 ms of simulated time, and the
     * app's callbacks run only inside those calls. It gives up after 1200 turns.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("the app did not get there");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
