/*
 * Base register screen that subclasses complete by giving a layout, an input check and a result
 * handler. The register button, or the done action on the confirm field, passes three trimmed
 * fields to checkInput, and reg then shows a loading dialog and schedules an IReg request. A
 * successful registration chains into a user info fetch and then line pulls with fallback. Any
 * line pull result sets BaseApplication.IS_LOGIN and reports success, while a register or user
 * info failure closes the loading dialog and reports false. setLayoutId must be called before this
 * class's onCreate runs.
 */
package com.green.booster.netlib.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.register.IReg;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.utils.ForbidMoreClickListener;

public abstract class IRegisterActivity extends BaseActivity {

    protected Loading mLoading;
    protected EditText et_account;
    protected EditText et_password;
    protected EditText et_confirmpassword;
    protected Button bt_reg;
    /**
     * Bound in initViews, but this class attaches no listener to it.
     */
    protected TextView bt_login;
    private int layoutId;


    //注册返回结果
    private IReg.RegisterCallBack registerCallBack = new IReg.RegisterCallBack() {
        @Override
        public void registerResult(boolean isOk, String msg) {
            if (isOk) {
                // IUser is built directly, not through ScheduleFactory; its result arrives in
                // userCallBack.
                new IUser(userCallBack);
            } else {
                mLoading.dismiss();
                // msg comes from the register request and goes on unchanged to the subclass.
                IRegisterActivity.this.registerResult(false, msg);
            }
        }
    };

    //用户信息回来  开始拉线路
    private UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int code) {
            switch (code) {
                case 0:
                    ScheduleFactory.createSchedule(new ILine(1, lineCallBack));
                    break;
                case 1:
                    mLoading.dismiss();
                    // A user info failure is reported with an empty message.
                    registerResult(false, "");
                    break;
            }
        }
    };

    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void pullResult(boolean success) {
            // Every pull result, success or not, counts as a login. Setting IS_LOGIN makes
            // ISplashActivity skip the URL fetch later.
            mLoading.dismiss();
            BaseApplication.IS_LOGIN = true;
            registerResult(true, "");
        }

        // 线路请求失败时依次换用下一类线路
        @Override
        public void requestErr(int errType) {
            // Same fallback as login: types 1, 2, 3. A type 3 error ends it as a pull without lines.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId must already be set by the subclass.
        setContentView(layoutId);
        initViews();
        setDefaultText();
    }

    private void setDefaultText() {
        et_account.setHint(AccelLang.getString("lan_a75"));
        et_password.setHint(AccelLang.getString("lan_b16"));
        et_confirmpassword.setHint(AccelLang.getString("lan_b19"));
        bt_reg.setText(AccelLang.getString("lan_a18"));
    }

    /**
     * Receives the trimmed account, password and confirm values; returning true starts reg with
     * the account and password.
     */
    protected abstract boolean checkInput(String account, String password, String confirmPassword);

    /**
     * Called with true and an empty message after the line pull; called with false and either the
     * server message or an empty string on failure.
     */
    protected abstract void registerResult(boolean isok, String msg);

    private void initViews() {
        mLoading = new Loading(this);
        mLoading.setCancelable(false);

        bt_reg = findViewById(R.id.btn_reg);
        bt_reg.setOnClickListener(registerClick);
        bt_login = findViewById(R.id.btn_login);
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        et_confirmpassword = findViewById(R.id.et_confirmpassword);
        // Only the confirm field listens for the done action, since it is the last field filled
        // in.
        et_confirmpassword.setOnEditorActionListener(onEditorActionListener);
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    private ForbidMoreClickListener registerClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View v) {
            final String account = et_account.getText().toString().trim();
            final String password = et_password.getText().toString().trim();
            final String confirmPassword = et_confirmpassword.getText().toString().trim();
            if (checkInput(account, password, confirmPassword)) {
                reg(account, password);
            }
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final String account = et_account.getText().toString().trim();
                final String password = et_password.getText().toString().trim();
                final String confirmPassword = et_confirmpassword.getText().toString().trim();
                if (checkInput(account, password, confirmPassword)) {
                    reg(account, password);
                }
            }
            return true;
        }
    };

    private void reg(final String account, final String password) {
        mLoading.setMessage(AccelLang.getString("loading_reg"));
        mLoading.show();
        // The result arrives in registerCallBack, which drives the rest of the chain.
        ScheduleFactory.createSchedule(new IReg(account, password, registerCallBack));
    }
}
