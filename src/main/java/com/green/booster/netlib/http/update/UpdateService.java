/*
 * Downloads an APK from the "url" extra of the start intent into an upgrade folder on external
 * storage, shows progress in a custom notification, then opens the system installer.
 * onStartCommand builds the notification and downFile starts a worker thread. That thread posts
 * what 1 messages carrying a percentage and a what 0 message at the end of the stream to mHandler.
 * On 0, mHandler calls cancelDownload, which clears the downloading flag, removes notification 0
 * and broadcasts "actions.upgrade.done", and then installApk opens the file named in fileName.
 */
package com.green.booster.netlib.http.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {

    private final String SAVEPATH = Environment.getExternalStorageDirectory() + "/upgrade/";
    RemoteViews remoteView;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private String apkUrl = "";
    private String fileName;
    private int progress = 0;
    private int lastRate = 0;
    private boolean canceled;
    private Context mContext = this;

    /**
     * Handler() binds to the looper of the thread constructing the service, which is the main
     * thread, so notification updates run there instead of on the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cancelDownload();
                    installApk();
                    break;
                case 1:
                    int rate = msg.arg1;
                    // Below 100 the custom view shows the localized label followed by the
                    // percentage, e.g. "42%", and the bar is set to 42 out of 100.
                    if (rate < 100) {
                        remoteView.setTextViewText(R.id.tv_progress, AccelLang.getString("lan_b12") + rate + "%");
                        remoteView.setProgressBar(R.id.notificationProgress, 100, rate, false);
                        mNotificationManager.notify(0, mNotification);
                    } else {
                        // At 100 the service stops itself and posts a notification freshly built
                        // from mBuilder, which keeps the title and icon from createNotification
                        // but has no progress view.
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        mNotification.contentView = null;
                        Intent intent = new Intent();
                        PendingIntent contentIntent = PendingIntent
                                .getActivity(mContext, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        mNotification.contentIntent = contentIntent;
                        stopSelf();
                        mNotificationManager.notify(0, mBuilder.build());
                    }
                    break;
            }
        }
    };
    private NotificationCompat.Builder mBuilder;

    public UpdateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void cancelDownload() {
        BaseApplication.IS_DOWNLOADING = false;
        if (mNotificationManager != null) {
            mNotificationManager.cancel(0);
        }
        this.sendBroadcast(new Intent("actions.upgrade.done"));
        // Setting canceled ends the copy loop in downFile at its next check; cancelDownload runs
        // after a complete download as well as after an error.
        this.canceled = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts this sticky service with a null intent, which has no url to fetch.
        apkUrl = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(apkUrl)) {
            // Without a url the notification manager may still be null, which cancelDownload
            // checks before cancelling.
            cancelDownload();
        } else {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            createNotification();
            downFile(apkUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotification() {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setTicker("SKY VPN");
        mBuilder.setContentTitle(AccelLang.getString("lan_b10"));
        mBuilder.setSmallIcon(R.drawable.ic_small);
        mBuilder.setAutoCancel(true);
        mNotification = mBuilder.build();
        // The ongoing and no-clear flags keep the user from swiping the progress notification away
        // while the download runs.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        remoteView = new RemoteViews(this.getPackageName(), R.layout.download_notification_layout);
        remoteView.setTextViewText(R.id.tv_progress, AccelLang.getString("lan_b11"));
        remoteView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        mNotification.contentView = remoteView;
        mNotificationManager.notify(0, mNotification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void downFile(final String url) {
        // A start after an earlier download or cancel begins a new download from nothing.
        canceled = false;
        lastRate = 0;
        new Thread() {
            public void run() {
                try {
                    URL myURL = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(SAVEPATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    fileName = "up" + System.currentTimeMillis() + ".apk";
                    File apkFile = new File(SAVEPATH, fileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // count drives the percentage: with a 2048-byte content length, the first
                    // 1024-byte read gives count 1024 and progress 50.
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // If the server sends no length, getContentLength is -1, progress comes
                        // out negative and no progress messages are posted.
                        progress = (int) (((float) count / length) * 100);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                        // A message is sent only when the percentage rises at least one point past
                        // the last sent value, so a large file posts at most about 100 updates
                        // instead of one per buffer.
                        if (progress >= lastRate + 1) {
                            mHandler.sendMessage(msg);
                            lastRate = progress;
                        }
                        // At end of stream read returns -1, which has already lowered count by
                        // one; the end message is posted and the loop exits before any write.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(0);
                            canceled = true;
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!canceled);
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    cancelDownload();
                } catch (IOException e) {
                    e.printStackTrace();
                    cancelDownload();
                }

            }
        }.start();
    }

    private void installApk() {
        File apkfile = new File(SAVEPATH, fileName);
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android N权限问题处理
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority packageName + ".fileprovider" must match a FileProvider declared
                // for the app, or getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkfile);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            }
            this.startActivity(i);
        }
    }
}
