/*
 * Startup screen. ISplashActivity fetches the address list and reports the outcome through
 * requestResult. A check of 0 opens HomeActivity and closes the splash. Any other value shows an
 * error dialog with an empty cancel and a retry button. Retry dismisses the dialog and calls
 * getAllUrls again, so each failed attempt brings the dialog back.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.ISplashActivity;

/**
 * 启动页：获取地址列表后进入首页，失败时提示重试
 */
public class SplashActivity extends ISplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    /**
     * Left empty: the splash layout has no localized text to refresh.
     */
    @Override
    protected void setValueWithLanguage() {
    }

    @Override
    protected void requestResult(final int check) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (check == 0) {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                } else {
                    errAlertView.setTitle(AccelLang.getString("lan_b2"));
                    errAlertView.setMessage(AccelLang.getString("lan_b18"));
                    errAlertView.setBtn_cancel(null, "");
                    errAlertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errAlertView.dismiss();
                            // Starts a new fetch, which ends in another requestResult call.
                            getAllUrls();
                        }
                    }, AccelLang.getString("lan_a28"));
                    errAlertView.show();
                }
            }
        });
    }
}
