/*
 * Registration screen built on IRegisterActivity; this class supplies the title, the bt_login
 * label, the field check and the handling of the result. bt_login finishes this screen and returns
 * to the one below it. A successful registration opens the home screen and closes this one; a
 * failure shows a message and keeps the form.
 */
package com.green.booster.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.IRegisterActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.T;

/**
 * 注册页：注册成功后进入首页，btn_login 返回登录
 */
public class RegisterActivity extends IRegisterActivity {
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_register);
        super.onCreate(savedInstanceState);
        tv_title = findViewById(R.id.tv_title);
        // bt_login is provided by IRegisterActivity and must already exist after super.onCreate.
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setValueWithLanguage();
    }

    @Override
    protected void setValueWithLanguage() {
        tv_title.setText(AccelLang.getString("lan_a18"));
        bt_login.setText(AccelLang.getString("lan_a1"));
    }

    /**
     * Only the first failing rule is shown.
     */
    @Override
    protected boolean checkInput(String account, String password, String confirmPassword) {
        if (TextUtils.isEmpty(account)) {
            T.showLong(this, AccelLang.getString("lan_b15"));
        } else if (!IUtils.checkEmail(account)) {
            T.showLong(this, AccelLang.getString("email_error"));
        } else if (TextUtils.isEmpty(password)) {
            T.showLong(this, AccelLang.getString("lan_b16"));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            T.showLong(this, AccelLang.getString("lan_a66"));
        } else if (!password.equals(confirmPassword)) {
            T.showLong(this, AccelLang.getString("lan_a67"));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void registerResult(final boolean isok, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isok) {
                    HomeActivity.open(RegisterActivity.this);
                    finish();
                } else {
                    // A null or empty server message falls back to the lan_b5 text. Unlike
                    // LoginActivity, no loading dialog is dismissed here.
                    T.showLong(RegisterActivity.this, TextUtils.isEmpty(msg) ? AccelLang.getString("lan_b5") : msg);
                }
            }
        });
    }
}
