/*
 * Registers an account by sending username and password as a "reg" request. A reply carrying
 * userid, username, password and usertype is stored in SPUtil, schedules ICount(1) and reports
 * true with an empty message. An unparsable reply reports false with an empty message, while a
 * request failure passes the server's text through. callBack must be non-null, because no path
 * checks it.
 */
package com.green.booster.netlib.http.register;

import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.http.count.ICount;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONObject;

public class IReg extends AbsModule {

    private RegisterCallBack callBack;

    public IReg(String username, String password, RegisterCallBack callBack) {
        this.callBack = callBack;
        ModelParams usernameParams = new ModelParams();
        usernameParams.setKey("username");
        usernameParams.setValue(username);
        ModelParams passwordParams = new ModelParams();
        passwordParams.setKey("password");
        passwordParams.setValue(password);
        super.init("reg", new ModelParams[]{usernameParams, passwordParams});
    }

    @Override
    public void doneSuccess(String data) {
        try {
            // usertype is read with getInt, so a missing or non-numeric value fails the whole
            // reply even after the three strings before it were stored.
            JSONObject json = new JSONObject(data);
            SPUtil.putString("key.userid", json.getString("userid"));
            SPUtil.putString("key.username", json.getString("username"));
            SPUtil.putString("key.password", json.getString("password"));
            SPUtil.putInt("key.usertype", json.getInt("usertype"));
            ScheduleFactory.createSchedule(new ICount(1));
            callBack.registerResult(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            callBack.registerResult(false, "");
        }
    }

    @Override
    public void doneFailed(String data) {
        callBack.registerResult(false, data);
    }

    public interface RegisterCallBack {
        public void registerResult(boolean status, String data);
    }
}
