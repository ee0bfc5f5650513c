/*
 * Shows the chosen line, country and VIP expiry, and sends each button to another screen. onCreate
 * finds the views and registers a receiver for the offline broadcast. If the app was already
 * signed in, it calls userResult, which refreshes the texts and starts the heartbeat.
 * setValueWithLanguage reads the stored line, country code and encrypted expiry from SPUtil on
 * every call, so onResume and a language switch both show values changed elsewhere. The heartbeat
 * is a Runnable on a main-looper Handler that posts itself again after each run; onDestroy removes
 * it and unregisters the receiver.
 */
package com.green.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.constant.Constant;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.heart.IHeart;
import com.green.booster.netlib.http.update.UpdateService;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.ui.activity.IHomeActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.utils.VPNUtils;

/**
 * 首页：当前线路、国家、到期时间，以及各功能入口
 */
public class HomeActivity extends IHomeActivity implements View.OnClickListener {
    private TextView tv_title, tv_line, tv_country, tv_expire;
    private TextView btn_line, btn_country, btn_huiyuan, btn_bind, btn_buy, btn_login, btn_lang;
    /**
     * Bound to the main looper, so each heartbeat run executes on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until userResult starts the heartbeat. Once it is set, later userResult calls
     * skip the start, so a second chain of posts never begins.
     */
    private Runnable heart;

    /**
     * 下线通知：显示服务端消息，确认后退出登录并关闭首页（同登录失败）
     */
    private BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginFailed(IUtils.getValWithLanguage(intent.getStringExtra("msg")));
        }
    };

    /**
     * Opens the home screen after a sign-in elsewhere; that screen already checked for updates.
     */
    public static void open(Context context) {
        // With the default launch mode and no single-top flag, CLEAR_TOP finishes any HomeActivity
        // already in the task and creates a new one. onCreate therefore runs again and sees the
        // signed-in state.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("showupdate", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Signed in on another screen: no login runs here, so the heartbeat starts below.
        boolean signedIn = BaseApplication.IS_LOGIN;
        setLayoutId(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        tv_title = findViewById(R.id.tv_title);
        tv_line = findViewById(R.id.tv_line);
        tv_country = findViewById(R.id.tv_country);
        tv_expire = findViewById(R.id.tv_expire);
        btn_line = bind(R.id.btn_line);
        btn_country = bind(R.id.btn_country);
        btn_huiyuan = bind(R.id.btn_huiyuan);
        btn_bind = bind(R.id.btn_bind);
        btn_buy = bind(R.id.btn_buy);
        btn_login = bind(R.id.btn_login);
        btn_lang = bind(R.id.btn_lang);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this screen. The sender must use this same action string.
        registerReceiver(offlineReceiver, new IntentFilter("com.jzlibs.booster.action.offline"));
        if (signedIn) userResult();
    }

    /**
     * Back in front: re-reads the stored line, country and expiry, which other screens may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setValueWithLanguage();
    }

    /**
     * Finds a view and makes this activity its click listener, so onClick's switch handles it. An
     * id missing from activity_home gives a null view and throws here.
     */
    private TextView bind(int id) {
        TextView view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void setValueWithLanguage() {
        tv_title.setText(getString(R.string.app_name));
        XianLu line = ILine.checkXianlu();
        // line is null when no stored line has the chosen id or the stored list cannot be parsed;
        // the screen then shows "-".
        tv_line.setText(AccelLang.getString("lan_a29") + ": " + (line == null ? "-" : IUtils.getValWithLanguage(line.getName())));
        String code = SPUtil.getString("key.countrycode");
        tv_country.setText(AccelLang.getString("lan_a56") + ": "
                + (TextUtils.isEmpty(code) ? AccelLang.getString("lan_a61") : VPNUtils.getCountry(this, code)));
        // IUser stores viptime encrypted, so it is decrypted before display.
        String viptime = AccelKey.decryptParams(SPUtil.getString("key.viptime"));
        tv_expire.setText(AccelLang.getString("lan_a101") + ": " + IUtils.getValWithLanguage(viptime));
        btn_line.setText(AccelLang.getString("lan_a29"));
        btn_country.setText(AccelLang.getString("lan_a57"));
        btn_huiyuan.setText(AccelLang.getString("lan_a6"));
        btn_bind.setText(AccelLang.getString("lan_a76"));
        btn_buy.setText(AccelLang.getString("lan_a94"));
        btn_login.setText(AccelLang.getString("lan_a1"));
        btn_lang.setText(AccelLang.getString("lan_a41"));
    }

    @Override
    public void onClick(View v) {
        // Request codes 101, 102 and 103 tell the results apart; onActivityResult acts only on
        // 102.
        switch (v.getId()) {
            case R.id.btn_line:
                startActivityForResult(new Intent(this, XianluActivity.class), 101);
                break;
            case R.id.btn_country:
                startActivityForResult(new Intent(this, CountryActivity.class), 102);
                break;
            case R.id.btn_huiyuan:
                startActivity(new Intent(this, HuiyuanActivity.class));
                break;
            case R.id.btn_bind:
                startActivityForResult(new Intent(this, BindActivity.class), 103);
                break;
            case R.id.btn_buy:
                startActivity(new Intent(this, PackActivity.class));
                break;
            case R.id.btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_lang:
                switchLanguageView.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new country: the lines screen builds its lists again for it.
        if (requestCode == 102 && data != null && data.getBooleanExtra("isDone", false)) {
            Constant.xianluMap.clear();
        }
    }

    @Override
    protected void updateApk(final boolean isShow, final int type) {
        // IUpdate passes false for type 0, for a parse error and for a failed request, so none of
        // these shows a dialog.
        if (!isShow) return;
        // Moves the dialog work onto the UI thread, whatever thread the update callback arrives
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertView.setTitle(AccelLang.getString("lan_a48"));
                alertView.setMessage(IUtils.getValWithLanguage(SPUtil.getString("key.updatetips")));
                // Type 2, the forced update in IUpdate's scheme, gets a null listener and empty
                // text for cancel. Every other type gets a cancel button that only dismisses.
                if (type == 2) {
                    alertView.setBtn_cancel(null, "");
                } else {
                    alertView.setBtn_cancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    }, AccelLang.getString("lan_b21"));
                }
                alertView.setBtn_ok(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                        // The download URL comes from what IUpdate stored. IS_DOWNLOADING is set
                        // only after the user accepts.
                        Intent intent = new Intent(HomeActivity.this, UpdateService.class);
                        intent.putExtra("url", SPUtil.getString("key.updateurl"));
                        startService(intent);
                        updateLoading.show();
                        BaseApplication.IS_DOWNLOADING = true;
                    }
                }, AccelLang.getString("lan_b20"));
                alertView.show();
            }
        });
    }

    /**
     * User info arrived (or home opened signed in): refresh the texts and start the heartbeat every
     * refreshTime seconds.
     */
    @Override
    protected void userResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValueWithLanguage();
            }
        });
        // The heartbeat starts only if a "heartbeat" model exists with refreshTime above zero. For
        // example, refreshTime 30 sends the first beat after 30000 ms, and each run then posts
        // itself again 30000 ms later. There is no immediate beat.
        final URLModel model = IUtils.getModel("heartbeat");
        if (heart == null && model != null && model.getRefreshTime() > 0) {
            heart = new Runnable() {
                @Override
                public void run() {
                    // Each beat hands a new IHeart to the scheduler, then queues the next run.
                    ScheduleFactory.createSchedule(new IHeart());
                    handler.postDelayed(this, model.getRefreshTime() * 1000L);
                }
            };
            handler.postDelayed(heart, model.getRefreshTime() * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(offlineReceiver);
        handler.removeCallbacks(heart);
    }
}
