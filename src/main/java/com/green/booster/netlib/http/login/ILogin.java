/*
 * Sends a login request, either the plain "login" call or "ulogin" with a username and password.
 * On success it stores the returned account and session fields in SPUtil, schedules ICount
 * requests and sets BaseApplication.IS_LOGIN. Results go to a LoginCallBack as status 0 on success
 * or status 2 with a message on failure, and callBack may be null.
 */
package com.green.booster.netlib.http.login;

import android.text.TextUtils;

import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.BaseApplication;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.http.count.ICount;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONObject;

public class ILogin extends AbsModule {

    private LoginCallBack callBack;

    public ILogin(LoginCallBack callBack) {
        this.callBack = callBack;
        super.init("login");
    }

    public ILogin(String username, String password, LoginCallBack callBack) {
        this.callBack = callBack;
        ModelParams usernameParams = new ModelParams();
        usernameParams.setKey("username");
        usernameParams.setValue(username);
        ModelParams passwordParams = new ModelParams();
        passwordParams.setKey("password");
        passwordParams.setValue(password);
        super.init("ulogin", new ModelParams[]{usernameParams, passwordParams});
    }

    @Override
    public void doneSuccess(String data) {
        try {
            // userid, username, password and sessionid are required: if any is missing, the catch
            // reports status 2, yet keys written before the failing one stay stored.
            JSONObject json = new JSONObject(data);
            SPUtil.putString("key.userid", json.getString("userid"));
            SPUtil.putString("key.username", json.getString("username"));
            SPUtil.putString("key.password", json.getString("password"));
            SPUtil.putString("key.session", json.getString("sessionid"));
            if (json.has("pass")) {
                SPUtil.putInt("key.pass", json.getInt("pass"));
            }
            if (json.has("passmsg")) {
                SPUtil.putString("key.passmsg", json.getString("passmsg"));
            }
            // A reply with first equal to 1 schedules ICount(2) ahead of the ICount(0) that every
            // fully parsed reply schedules.
            if (json.has("first")) {
                if (json.getInt("first") == 1) {
                    ScheduleFactory.createSchedule(new ICount(2));
                }
            }
            ScheduleFactory.createSchedule(new ICount(0));
            BaseApplication.IS_LOGIN = true;
            if (callBack != null) {
                callBack.loginResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.loginResult(2, "data is error");
            }
        }
    }

    @Override
    public void doneFailed(String data) {
        if (callBack != null) {
            if (TextUtils.isEmpty(data)) {
                // An empty or null failure text is replaced by a localized message before it
                // reaches the callback.
                data = AccelLang.getString("lan_b8");
            }
            callBack.loginResult(2, data);
        }
    }
}
