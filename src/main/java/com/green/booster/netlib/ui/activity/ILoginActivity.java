/*
 * Base login screen that subclasses complete by giving a layout, an input check and a result
 * handler. onCreate inflates the layout set through setLayoutId, binds the views, registers a
 * receiver for the upgrade-done broadcast and schedules an update check whose callback may show an
 * update dialog. A login starts from the account button, the IME done action or the device button,
 * and the device path first requests READ_PHONE_STATE. Every path then runs the same chain of
 * callbacks: a login request, then a user info fetch, then line pulls with fallback, ending in the
 * subclass's loginResult. setLayoutId must be called before this class's onCreate runs, because
 * onCreate reads layoutId.
 */
package com.green.booster.netlib.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.constant.Constant;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.login.ILogin;
import com.green.booster.netlib.http.login.LoginCallBack;
import com.green.booster.netlib.http.update.IUpdate;
import com.green.booster.netlib.http.update.UpdateCallBack;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.utils.ForbidMoreClickListener;
import com.green.booster.widget.AppAlertView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public abstract class ILoginActivity extends BaseActivity {

    /**
     * Broadcast action used both for the receiver's filter in onCreate and for the match in
     * onReceive; receiving it dismisses updateLoading.
     */
    private final String Action = "actions.upgrade.done";
    protected Button bt_login, bt_login_mac;
    protected EditText et_account, et_password;
    /**
     * Read only once, by setContentView in onCreate, so changing it later has no effect on the
     * shown layout.
     */
    private int layoutId;

    protected Loading mLoading, updateLoading;
    protected AppAlertView alertView;
    /**
     * Set when a check reports an update and cleared only by the cancel button of an optional
     * update; onStart reads it to bring back a forced update.
     */
    protected boolean shouldUpdate = false;


    /**
     * Receives the update check result; type 2 is shown with no cancel button.
     */
    private UpdateCallBack updateCallBack = new UpdateCallBack() {
        @Override
        public void update(final boolean needUpdate, final int type) {
            // Only ever set to true here, so a later check that reports no update does not clear
            // an earlier true.
            if (needUpdate) {
                shouldUpdate = true;
            }
            // Called whatever needUpdate is; updateApk itself returns at once when it is false.
            updateApk(needUpdate, type);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Action)) {
                updateLoading.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId must already hold a valid layout resource at this point.
        setContentView(layoutId);
        // Must run before setDefaultText, which writes to the views that initViews binds.
        initViews();
        setDefaultText();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action);
        // Paired with unregisterReceiver in onDestroy; both use the same receiver instance.
        registerReceiver(receiver, intentFilter);
        // The check is scheduled once per creation, and its result arrives in updateCallBack.
        ScheduleFactory.createSchedule(new IUpdate(updateCallBack));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the forced update again when the screen returns to the foreground. All three
        // conditions must hold: the stored type is 2, updateLoading is not showing, and
        // shouldUpdate is set. Because a type 2 dialog has no cancel button, shouldUpdate stays
        // true, so leaving and coming back shows the dialog again.
        if (SPUtil.getInt("key.updatetype", 0) == 2
                && !updateLoading.isShowing()
                && shouldUpdate) {
            updateApk(true, 2);
        }
    }

    /**
     * Does nothing when needUpdate is false. With type 2 the dialog has no cancel button, so the
     * only way out is the update button.
     */
    protected void updateApk(final boolean needUpdate, final int type) {
        if (!needUpdate) {
            return;
        }
        // Posting to the UI thread lets this be called from any thread, including from
        // updateCallBack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertView.setTitle(AccelLang.getString("lan_a48"));
                // The tips text comes from preferences and goes through IUtils.getValWithLanguage
                // before it is shown.
                String msg = SPUtil.getString("key.updatetips");
                alertView.setMessage(IUtils.getValWithLanguage(msg));
                if (type == 2) {
                    alertView.setBtn_cancel(null, "");
                } else {
                    alertView.setBtn_cancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            // Clearing the flag stops onStart from showing an optional update
                            // again in this activity instance.
                            shouldUpdate = false;
                        }
                    }, AccelLang.getString("lan_b21"));
                }
                alertView.setBtn_ok(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                        // startUpdate opens the update URL and finishes this activity.
                        startUpdate();
                    }
                }, AccelLang.getString("lan_b20"));
                alertView.show();
            }
        });
    }

    protected void startUpdate() {
        // The URL is read from preferences under key.updateurl and opened with ACTION_VIEW.
        String url = SPUtil.getString("key.updateurl");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        // The login screen closes right after handing the URL to another activity.
        finish();
    }

    private void setDefaultText() {
        et_account.setHint(AccelLang.getString("lan_b15"));
        et_password.setHint(AccelLang.getString("lan_b16"));
        bt_login.setText(AccelLang.getString("lan_a1"));
        bt_login_mac.setText(AccelLang.getString("lan_a73"));
    }

    /**
     * Called with the trimmed account and password; returning true starts an account login (model
     * 1).
     */
    protected abstract boolean checkInput(String username, String password);

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Called at the end of initViews, after the views and listeners are bound but before
     * setDefaultText, so any hint or button text set here is overwritten by setDefaultText.
     */
    protected abstract void init();

    /**
     * Receives true with an empty message after the line pull; receives false with a message on
     * timeout, on a server failure or on a user info error. Only the user info error is posted
     * through runOnUiThread here.
     */
    protected abstract void loginResult(boolean success, String msg);

    //1 正常登录  0 设备登录
    protected void login(int model) {
        // Model 0 only asks for permission, and the login itself starts from permissionListener;
        // any other value logs in with the typed account at once.
        if (model == 0) {
            checkPermission();
        } else {
            mLoading.setMessage(AccelLang.getString("lan_a103"));
            mLoading.show();
            final String account = et_account.getText().toString().trim();
            // The account is trimmed, but the password is sent exactly as typed.
            final String password = et_password.getText().toString();
            ScheduleFactory.createSchedule(new ILogin(account, password, loginCallBack));
        }
    }

    /**
     * Result codes: 0 success, 1 timeout, 2 failure with the server message in data[0]. Any
     * other code is ignored and the loading dialog stays open.
     */
    private LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void loginResult(int code, String... data) {
            switch (code) {
                case 0:
                    // Empties the shared line map before the line pull for this user fills it
                    // again.
                    Constant.xianluMap.clear();
                    // IUser is built directly rather than through ScheduleFactory; its result
                    // arrives in userCallBack.
                    new IUser(userCallBack);
                    break;
                case 1:
                    ILoginActivity.this.loginResult(false, AccelLang.getString("request_timeout"));

                    break;
                case 2:
                    // For code 2, data[0] carries the message that is passed on to the subclass.
                    ILoginActivity.this.loginResult(false, data[0]);
                    break;
            }
        }
    };

    private UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int code) {
            switch (code) {
                case 0:
                    // Starts the line pull at type 1; lineCallBack moves on to types 2 and 3 on
                    // errors.
                    ScheduleFactory.createSchedule(new ILine(1, lineCallBack));
                    break;
                case 1:
                    // The loading dialog is closed before the failure is reported.
                    mLoading.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginResult(false, AccelLang.getString("lan_b5"));
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Any pullResult reports a login, whatever its success flag. mLoading is not dismissed here, so
     * closing it is left to loginResult.
     */
    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void pullResult(boolean success) {
            ILoginActivity.this.loginResult(true, "");
        }

        // 线路请求失败时依次换用下一类线路
        @Override
        public void requestErr(int errType) {
            // Falls back from type 1 to 2 to 3. An error on type 3 ends it as a pull without lines,
            // so login is still reported.
            switch (errType) {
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

    private void initViews() {
        updateLoading = new Loading(this);
        // Not cancelable, so only the upgrade-done broadcast or onDestroy closes it.
        updateLoading.setCancelable(false);
        updateLoading.setMessage(AccelLang.getString("lan_b13"));

        alertView = new AppAlertView(this);
        // Not cancelable, so a forced update dialog can only be left through its buttons.
        alertView.setCancelable(false);

        mLoading = new Loading(this);
        mLoading.setCancelable(false);


        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        bt_login = findViewById(R.id.btn_login);
        // Both buttons use ForbidMoreClickListener subclasses that route to login with different
        // models.
        bt_login.setOnClickListener(accountClick);
        bt_login_mac = findViewById(R.id.btn_login_device);
        bt_login_mac.setOnClickListener(deviceClick);
        et_password.setOnEditorActionListener(onEditorActionListener);
        // init runs last, so subclasses can rely on every view field being bound.
        init();
    }

    private ForbidMoreClickListener accountClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View v) {
            final String account = et_account.getText().toString().trim();
            // The password is trimmed for checkInput here, while login(1) reads it again
            // untrimmed.
            final String password = et_password.getText().toString().trim();
            if (checkInput(account, password)) {
                login(1);
            }
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action starts a login, but true is returned for every action, so the
            // event is consumed either way.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final String account = et_account.getText().toString().trim();
                final String password = et_password.getText().toString().trim();
                if (checkInput(account, password)) {
                    login(1);
                }
            }
            return true;
        }
    };

    private ForbidMoreClickListener deviceClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View v) {
            // Device login runs no input check.
            login(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both loading dialogs are closed so that no dialog window outlives the activity.
        if (mLoading.isShowing())
            mLoading.dismiss();
        if (updateLoading.isShowing())
            updateLoading.dismiss();

        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    private final int REQUEST_CODE_PERMISSIONS = 100;
    private final String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Same single permission as PERMISSIONS; onFailed checks this list to decide whether device
     * login can still go ahead.
     */
    private final String[] MUST_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    private void checkPermission() {
        AndPermission
                .with(this)
                .requestCode(REQUEST_CODE_PERMISSIONS)
                .permission(PERMISSIONS)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Resumes the request at once, without showing any explanation first.
                        rationale.resume(); // 重新申请权限
                    }
                })
                .start();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            switch (requestCode) {
                case REQUEST_CODE_PERMISSIONS:
                    mLoading.setMessage(AccelLang.getString("lan_a103"));
                    mLoading.show();
                    // This ILogin is built without an account or password, and it reports to the
                    // same loginCallBack chain as account login.
                    ScheduleFactory.createSchedule(new ILogin(loginCallBack));
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            switch (requestCode) {
                case REQUEST_CODE_PERMISSIONS:
                    // Even though the request failed, login continues if every permission in
                    // MUST_PERMISSIONS is already held.
                    if (AndPermission.hasPermission(ILoginActivity.this, MUST_PERMISSIONS)) {
                        mLoading.setMessage(AccelLang.getString("lan_a103"));
                        mLoading.show();
                        ScheduleFactory.createSchedule(new ILogin(loginCallBack));
                    } else {
                        alertView.setTitle(AccelLang.getString("lan_b2"));
                        alertView.setMessage(AccelLang.getString("login_permission_tips"));
                        alertView.setBtn_cancel(null, "");
                        alertView.setBtn_ok(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                            }
                        }, AccelLang.getString("lan_a34"));
                        alertView.show();
                    }
                    break;
            }

            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(ILoginActivity.this, deniedPermissions)) {
                alertView.setTitle(AccelLang.getString("lan_b2"));
                alertView.setMessage(AccelLang.getString("login_permission_tips"));
                alertView.setBtn_cancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                    }
                }, AccelLang.getString("lan_b3"));
                alertView.setBtn_ok(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dismiss();
                        // Opens the general system settings screen.
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }, AccelLang.getString("lan_b4"));
            }
        }
    };
}
