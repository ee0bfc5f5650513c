/*
 * Base home screen. On creation it starts an update check, builds the language list, logs in when
 * no login is recorded, and hands route and language-package requests to ScheduleFactory. Results
 * come back through chained callbacks. A successful login starts a user-info fetch, and a
 * successful fetch calls userResult and then pulls lines from source 1, falling back to sources 2
 * and 3. The stored flag key.load is set after the first successful pull and makes the user-info
 * and line callbacks skip closing the loading dialog and reporting errors. Subclasses must supply
 * the layout through setLayoutId before this onCreate runs, and they implement updateApk and
 * userResult.
 */
package com.green.booster.netlib.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.green.booster.domain.LangModel;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.lang.ILang;
import com.green.booster.netlib.http.lang.LangCallBack;
import com.green.booster.netlib.http.login.ILogin;
import com.green.booster.netlib.http.login.LoginCallBack;
import com.green.booster.netlib.http.route.IRoute;
import com.green.booster.netlib.http.update.IUpdate;
import com.green.booster.netlib.http.update.UpdateCallBack;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.Res;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.netlib.util.T;
import com.green.booster.utils.LanguageImageUtils;
import com.green.booster.widget.AppAlertView;
import com.green.booster.widget.SwitchLanguageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IHomeActivity extends BaseActivity {
    /**
     * Broadcast action the receiver is registered for; receiving it closes the update progress
     * dialog.
     */
    private final String Action = "actions.upgrade.done";
    /**
     * Passed to setContentView in onCreate, so setLayoutId must be called before this class's
     * onCreate runs.
     */
    private int layoutId;
    protected AppAlertView mTips;
    protected Loading mLoading;
    protected AppAlertView alertView;
    protected boolean showUpdateDialog = true;
    protected Loading updateLoading;
    protected List<LangModel> langData = new ArrayList<>();
    protected SwitchLanguageView switchLanguageView = null;

    /**
     * True while the update check started in onCreate has not answered; onStart reads it so it
     * does not call updateApk before that answer.
     */
    private boolean isUpdateRequest = false;

    //升级完成的广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Action)) {
                updateLoading.dismiss();
            }
        }
    };

    private UpdateCallBack updateCallBack = new UpdateCallBack() {
        @Override
        public void update(boolean isShow, int type) {
            // Cleared before forwarding, so later onStart calls may call updateApk again.
            isUpdateRequest = false;
            updateApk(isShow, type);
        }
    };

    /**
     * Receives the update check result; onStart also calls it with (true, 2) when update type 2 is
     * stored.
     */
    protected abstract void updateApk(boolean isShow, int type);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Defaults to true, so the update check is skipped only when the starting intent passes
        // showupdate=false.
        showUpdateDialog = getIntent().getBooleanExtra("showupdate", true);
        // The dialogs are made non-cancelable, so the user can close them only through their
        // buttons.
        alertView = new AppAlertView(this);
        alertView.setCancelable(false);
        mTips = new AppAlertView(this);
        mTips.setCancelable(false);
        updateLoading = new Loading(this);
        updateLoading.setCancelable(false);
        updateLoading.setMessage(AccelLang.getString("lan_b13"));

        mLoading = new Loading(this);
        mLoading.setCancelable(false);

        //检查更新
        if (showUpdateDialog) {
            // Set before scheduling, so the onStart that follows onCreate sees the check as
            // pending.
            isUpdateRequest = true;
            ScheduleFactory.createSchedule(new IUpdate(updateCallBack));
        }

        //初始化语言列表
        initLanguage();
        // Built after initLanguage, so it starts with the list from the stored config; the
        // language callback below replaces its data later.
        switchLanguageView = new SwitchLanguageView(this, langData);
        switchLanguageView.setCancelable(false);

        //判断是否已登录
        if (!BaseApplication.IS_LOGIN) {
            if (!SPUtil.putBoolean("key.load", false)) {
                mLoading.setMessage(AccelLang.getString("lan_a103"));
                mLoading.show();
            }
            ILogin iLogin;
            // The default 0 logs in as a guest without credentials; any other value logs in with
            // the stored username and password.
            int usertype = SPUtil.getInt("key.usertype", 0);
            if (usertype == 0) {
                //游客
                iLogin = new ILogin(loginCallBack);
            } else {
                //用户
                String username = SPUtil.getString("key.username");
                String password = SPUtil.getString("key.password");
                iLogin = new ILogin(username, password, loginCallBack);
            }
            ScheduleFactory.createSchedule(iLogin);
        }

        ScheduleFactory.createSchedule(new IRoute());

        //获取语言包
        ScheduleFactory.createSchedule(new ILang(new LangCallBack() {
            @Override
            public void langResult(boolean updateLang) {
                // Rebuilds langData from the config text; only the view update is posted to the UI
                // thread.
                initLanguage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchLanguageView.setData(langData);
                    }
                });
            }

            // Failure is ignored, and the list built from the earlier config stays in use.
            @Override
            public void requestFailed(String errormsg) {

            }
        }));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action);
        // Registered last; onDestroy unregisters it, and unregistering a receiver that was never
        // registered throws, so onCreate must have reached this line.
        registerReceiver(receiver, filter);
    }

    /**
     * 获取语言包列表
     */
    protected void initLanguage() {
        // An empty or null config leaves langData as it was; otherwise the list is cleared and
        // rebuilt in config order.
        String config = AccelLang.getConfigTxt();
        if (!TextUtils.isEmpty(config)) {
            langData.clear();
            try {
                JSONArray data = new JSONArray(config);
                // For langkey "EN", the image path is <filesDir>/lang/en/en.png: the folder and
                // file use the lower-cased key, while the model keeps the original key.
                String path = this.getFilesDir() + "/lang/";
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    LangModel model = new LangModel();
                    String key = jsonObject.getString("langkey");
                    model.setLangName(jsonObject.getString("langname"));
                    model.setLangKey(key);
                    model.setIvId(Res.langIcon(key));
                    String lowKey = key.toLowerCase();
                    model.setBitmap(LanguageImageUtils.getImageDrawable(path + lowKey + "/" + lowKey + ".png"));
                    langData.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog is closed if still showing, so no window outlives the activity.
        if (mLoading.isShowing()) {
            mLoading.dismiss();
        }
        if (updateLoading.isShowing()) {
            updateLoading.dismiss();
        }
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        int updateType = SPUtil.getInt("key.updatetype", 0);
        // With stored type 2, every start calls updateApk(true, 2), unless the check from onCreate
        // has not answered yet.
        if (updateType == 2 && !isUpdateRequest) {
            updateApk(true, 2);
        }
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    private LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void loginResult(int code, String... params) {
            // Code 0 is success, 1 is a timeout, and 2 carries the server message in params[0];
            // other codes do nothing.
            switch (code) {
                case 0:
                    // pass defaults to 2, which shows no notice; 1 shows a notice that just closes
                    // on OK, and 0 shows one whose OK ends the process.
                    int pass = SPUtil.getInt("key.pass", 2);
                    String tips = SPUtil.getString("key.passmsg", "");
                    if (pass == 1 || pass == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTips.setTitle(AccelLang.getString("lan_b2"));
                                mTips.setMessage(IUtils.getValWithLanguage(tips));
                                mTips.setBtn_cancel(null, "");
                                mTips.setBtn_ok(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (pass == 1) {
                                            mTips.dismiss();
                                        } else {
                                            mTips.dismiss();
                                            System.exit(0);
                                        }
                                    }
                                }, AccelLang.getString("lan_a34"));
                                mTips.show();
                            }
                        });
                    }
                    // The user-info fetch starts at once, without waiting for the notice to close.
                    new IUser(userCallBack);
                    break;
                case 1:
                    loginFailed(AccelLang.getString("request_timeout"));
                    break;
                case 2:
                    loginFailed(params[0]);
                    break;
            }
        }
    };

    private UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int code) {
            switch (code) {
                case 0:
                    //成功
                    userResult();
                    // userResult runs before the line pull from source 1 is scheduled.
                    ScheduleFactory.createSchedule(new ILine(1, lineCallBack));
                    break;
                case 1:
                    // Once a pull has succeeded, code 1 does nothing more: no dialog and no line
                    // pull.
                    if (SPUtil.getBoolean("key.load", false)) {
                        break;
                    } else {
                        mLoading.dismiss();
                    }
                    String viptime = SPUtil.getString("key.viptime");
                    // The stored value is decrypted first. An empty result shows a dialog whose OK
                    // resets IS_LOGIN and finishes the activity; otherwise lines are pulled as on
                    // success.
                    viptime = AccelKey.decryptParams(viptime);
                    if (TextUtils.isEmpty(viptime)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertView.setTitle(AccelLang.getString("lan_b5"));
                                alertView.setBtn_cancel(null, "");
                                alertView.setBtn_ok(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertView.dismiss();
                                        BaseApplication.IS_LOGIN = false;
                                        finish();
                                    }
                                }, AccelLang.getString("lan_b6"));
                                alertView.show();
                            }
                        });
                    } else {
                        //有会员时间 拉取线路
                        ScheduleFactory.createSchedule(new ILine(1, lineCallBack));
                    }
                    break;
            }
        }
    };

    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void pullResult(boolean success) {
            // Only the first successful pull counts. While key.load is false, the loading dialog
            // is closed and a failure shows a toast. Success sets key.load, so later results
            // return without doing anything.
            if (!SPUtil.getBoolean("key.load", false)) {
                mLoading.dismiss();
                if (!success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showLong(IHomeActivity.this, AccelLang.getString("line_error"));
                        }
                    });
                } else {
                    SPUtil.putBoolean("key.load", true);
                }
            }
        }

        @Override
        public void requestErr(int type) {
            // Falls back from line source 1 to 2 to 3. An error for type 3 ends the chain as a pull
            // without lines, which closes the loading dialog and shows the line error.
            switch (type) {
                case 1:
                    ScheduleFactory.createSchedule(new ILine(2, lineCallBack));
                    break;
                case 2:
                    ScheduleFactory.createSchedule(new ILine(3, lineCallBack));
                    break;
                case 3:
                    pullResult(false);
                    break;
            }
        }
    };

    /**
     * Called for user-info code 0, before lines are pulled.
     */
    protected abstract void userResult();

    protected void loginFailed(String message) {
        if (SPUtil.putBoolean("key.load", false)) {
            return;
        } else {
            mLoading.dismiss();
        }
        // Posted to the UI thread; the dialog's OK resets IS_LOGIN and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertView.setTitle(AccelLang.getString("lan_b2"));
                alertView.setMessage(message);
                alertView.setBtn_cancel(null, "");
                alertView.setBtn_ok(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                        BaseApplication.IS_LOGIN = false;
                        finish();
                    }
                }, AccelLang.getString("lan_b6"));
                alertView.show();
            }
        });
    }

    /**
     * 跳转更新
     */
    protected void startUpdate() {
        // Opens the stored update URL with whichever app handles ACTION_VIEW, then finishes this
        // activity.
        String url = SPUtil.getString("key.updateurl");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        finish();
    }
}
