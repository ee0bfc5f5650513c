/*
 * Login screen built on ILoginActivity; this class supplies the labels, the input check and the
 * handling of the result. init makes back finish the screen, opens RegisterActivity from the
 * register link and fills the labels. The base class calls checkInput before a login and
 * loginResult after it. On success the home screen opens, clearing any screens above an existing
 * one, and this screen closes.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.ILoginActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.T;

/**
 * 登录页：账号登录或设备登录，成功后进入首页
 */
public class LoginActivity extends ILoginActivity {
    private TextView tv_back, tv_title, tv_reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_reg = findViewById(R.id.tv_reg);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        // Runs after the three views are found; setValueWithLanguage uses them all.
        setValueWithLanguage();
    }

    @Override
    protected void setValueWithLanguage() {
        tv_back.setText(AccelLang.getString("lan_a3"));
        tv_title.setText(AccelLang.getString("lan_a1"));
        tv_reg.setText(AccelLang.getString("lan_a18"));
    }

    /**
     * Only the first failing rule is shown.
     */
    @Override
    protected boolean checkInput(String username, String password) {
        // Checks run in order: empty username, then email format, then empty password. For
        // example, "abc" with any password shows only email_error.
        if (TextUtils.isEmpty(username)) {
            T.showLong(this, AccelLang.getString("lan_b15"));
        } else if (!IUtils.checkEmail(username)) {
            T.showLong(this, AccelLang.getString("email_error"));
        } else if (TextUtils.isEmpty(password)) {
            T.showLong(this, AccelLang.getString("lan_b16"));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void loginResult(final boolean success, final String msg) {
        // Hops to the UI thread and dismisses the base class's mLoading in both outcomes before
        // acting.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.dismiss();
                if (success) {
                    HomeActivity.open(LoginActivity.this);
                    finish();
                } else {
                    // The failure message is shown exactly as the login call returned it, with no
                    // fallback text.
                    T.showLong(LoginActivity.this, msg);
                }
            }
        });
    }
}
