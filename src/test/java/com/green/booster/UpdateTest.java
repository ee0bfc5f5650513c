/*
 * Runs the optional and forced update flows from the home screen. The server's latestversion and
 * minversion settings decide the prompt, and OK starts UpdateService with the APK URL. The test
 * then creates that service itself to drive the download. It checks the saved file byte for byte
 * against what the server serves. It also checks the install intent through the file provider, the
 * notification, the shared BaseApplication.IS_DOWNLOADING flag, and how the service handles a
 * missing URL or a null intent.
 */
package com.green.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.http.update.UpdateService;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.AppAlertView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The update prompt on the home screen, the download in UpdateService and the install request. */
public class UpdateTest extends Robo {

    /**
     * Returns the first dialog shown so far that is of the given type and still open, or null;
     * scanning every shown dialog keeps a later dialog from hiding the prompt.
     */
    static Dialog showing(Class<?> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    /**
     * A wrong id gives a null view and so a NullPointerException here.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void optionalUpdateDownloadsTheFileAndAsksToInstallIt() throws Exception {
        // Raises the server's latest version so the app is expected to find an optional update.
        server.settings().put("latestversion", 2);
        home(splash());
        waitFor("update prompt", 20, () -> showing(AppAlertView.class) != null);
        Dialog prompt = showing(AppAlertView.class);
        assertEquals("Version 2 is available", text(prompt, R.id.tv_message));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tv_cancel).getVisibility());
        prompt.findViewById(R.id.tv_ok).performClick();

        // OK does not download by itself: it only starts UpdateService, shows the loading dialog
        // and sets IS_DOWNLOADING, so the test must create the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals(server.url("files/update.apk"), start.getStringExtra("url"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Updating...", text(loading, R.id.tv_message));
        assertTrue(BaseApplication.IS_DOWNLOADING);

        // started as Android starts it, without idling the main looper so the first notification can be seen
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The first notification uses the download layout and is read now, before the finished
        // download removes it.
        assertEquals(R.layout.download_notification_layout, notes.getAllNotifications().get(0).contentView.getLayoutId());
        // The loading dialog closing is taken as the sign that the download has ended.
        waitFor("download done", 20, () -> !loading.isShowing());

        // The file is saved in an upgrade folder on external storage; one download must leave
        // exactly one file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "upgrade").listFiles();
        assertEquals(1, saved.length);
        byte[] served = new URL(server.url("files/update.apk")).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI is a content URI from the app's file provider under the upgrade path, so
        // the installer needs the read-permission grant checked next.
        assertEquals("content://com.green.booster.fileprovider/upgrade/" + saved[0].getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once the download is over, no notification is left and the shared flag is back to false.
        assertEquals(0, notes.size());
        assertFalse(BaseApplication.IS_DOWNLOADING);

        // started again: the whole file once more, and another install request
        service.onStartCommand(start, 0, 2);
        waitFor("second install", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
        // Every file in the folder, however many the second run leaves, must match the served
        // bytes.
        for (File f : new File(Environment.getExternalStorageDirectory(), "upgrade").listFiles()) {
            assertArrayEquals(served, Files.readAllBytes(f.toPath()));
        }
    }

    @Test
    public void forcedUpdateHasNoCancelComesBackOnEveryStartAndAnEmptyUrlEndsTheDownload() throws Exception {
        // With minversion 2 the update is expected to be forced: type 2 is stored under
        // key.updatetype and the prompt has no cancel button.
        server.settings().put("latestversion", 2).put("minversion", 2);
        home(splash());
        waitFor("update prompt", 20, () -> showing(AppAlertView.class) != null);
        Dialog prompt = showing(AppAlertView.class);
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(2, SPUtil.getInt("key.updatetype", 0));
        prompt.findViewById(R.id.tv_ok).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // OK closes the forced prompt while the loading dialog takes its place.
        assertFalse(prompt.isShowing());

        // the service started without a url gives up at once and says the download is over
        Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1);
        waitFor("progress closed", 5, () -> !loading.isShowing());
        assertFalse(BaseApplication.IS_DOWNLOADING);
        // nor does the system's restart of the service, which has no intent
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 2);

        // With no download running, bringing the home screen back through stop and restart must
        // show the forced prompt again.
        homeCtl.pause().stop().restart().resume();
        assertTrue(prompt.isShowing());
    }
}
