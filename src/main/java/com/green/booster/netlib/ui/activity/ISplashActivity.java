/*
 * Splash screen base that decides whether server URLs must be fetched and then hands a result code
 * to the subclass through requestResult. Instances that are not the task root finish at once.
 * Otherwise it checks four permissions, and it proceeds when all are held, or after a request when
 * at least WRITE_EXTERNAL_STORAGE is held. It then calls checkResult(0) if
 * BaseApplication.IS_LOGIN is set, or runs GetUrls otherwise. requestResult receives 0 on success
 * and 1 when the URL fetch fails.
 */
package com.green.booster.netlib.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.geturl.GetUrls;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.AppAlertView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public abstract class ISplashActivity extends BaseActivity {

    protected Handler handler;
    protected AppAlertView errAlertView, alertView;

    /**
     * All four permissions are requested together, but only MUST_PERMISSIONS decides whether the
     * app can go on after a refusal.
     */
    private final String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private final String[] MUST_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int REQUEST_CODE_PERMISSIONS = 100;
    protected final String TAG = "ISplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the activity is started into a task that already holds other activities, this
        // instance closes instead of running the splash flow again.
        if (!isTaskRoot()) {
            finish();
        } else {
            errAlertView = new AppAlertView(this);
            errAlertView.setCancelable(false);


            alertView = new AppAlertView(this);
            alertView.setCancelable(false);
            // Title and message are set once here and reused by the refusal dialog in onFailed.
            alertView.setTitle(AccelLang.getString("lan_b2"));
            alertView.setMessage(AccelLang.getString("lan_b1"));

            handler = new Handler();

            if (AndPermission.hasPermission(this, PERMISSIONS)) {
                // 有权限，直接初始化数据并打开页面。
                if (BaseApplication.IS_LOGIN) {
                    checkResult(0);
                } else {
                    getAllUrls();
                }
            } else {
                checkPermission();
            }
        }
    }

    private GetUrls.UrlsCallBack callBack = new GetUrls.UrlsCallBack() {
        @Override
        public void doneResult(boolean success) {
            if (success) {
                // Maps the fetch result to a code: true gives 0 and false gives 1.
                requestResult(0);
            } else {
                requestResult(1);
            }
        }
    };

    protected void getAllUrls() {
        // The result arrives in callBack on UrlsCallBack.doneResult.
        ScheduleFactory.createSchedule(new GetUrls(callBack));
    }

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
                    if (BaseApplication.IS_LOGIN) {
                        checkResult(0);
                    } else {
                        getAllUrls();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            switch (requestCode) {
                case REQUEST_CODE_PERMISSIONS:
                    // A refusal of the optional permissions still lets startup continue when
                    // WRITE_EXTERNAL_STORAGE is held.
                    if (AndPermission.hasPermission(ISplashActivity.this, MUST_PERMISSIONS)) {
                        if (BaseApplication.IS_LOGIN) {
                            checkResult(0);
                        } else {
                            getAllUrls();
                        }
                    } else {
                        alertView.setBtn_cancel(null, "");
                        alertView.setBtn_ok(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertView.dismiss();
                                // Without the required permission, the only button closes the
                                // splash screen.
                                finish();
                            }
                        }, AccelLang.getString("lan_a34"));
                        alertView.show();
                    }
                    break;
            }

            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(ISplashActivity.this, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(ISplashActivity.this, 300).show();
            }
        }
    };

    /**
     * Reports action when the stored key.allurl is empty, and 0 otherwise. Every call here passes
     * 0, so for example checkResult(0) with an empty value gives requestResult(0), and with a
     * stored value it gives requestResult(0) as well.
     */
    private void checkResult(int action) {
        String allurl = SPUtil.getString("key.allurl");
        if (TextUtils.isEmpty(allurl)) {
            requestResult(action);
            return;
        }
        requestResult(0);
    }

    /**
     * Receives 0 when startup may continue and 1 when the URL fetch failed.
     */
    protected abstract void requestResult(int check);
}
