/*
 * User-info module. The constructor builds a "userinfo" request with the stored session id as the
 * "sessionid" parameter and hands itself to ScheduleFactory at once, so creating an IUser starts
 * the request. On success it stores the returned fields in SPUtil and reports fetchResult(0). A
 * parse error or a failed request reports fetchResult(1).
 */
package com.green.booster.netlib.http.userinfo;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONObject;

/**
 * 获取用户信息；创建即发起请求
 */
public class IUser extends AbsModule {
    private UserCallBack callBack;

    public IUser(UserCallBack callBack) {
        this.callBack = callBack;
        // The session id is read at construction, so a new IUser must be created after the session
        // changes.
        super.init("userinfo", new ModelParams().setKey("sessionid").setValue(SPUtil.getString("key.session")));
        ScheduleFactory.createSchedule(this);
    }

    @Override
    public void doneSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Vip time and claim state are stored encrypted; readers decrypt them.
            SPUtil.putString("key.viptime", AccelKey.encryptParams(json.getString("viptime")));
            SPUtil.putString("key.receive", AccelKey.encryptParams(json.getString("receive")));
            // Optional keys are written only when present; an absent key keeps its previously
            // stored value.
            if (json.has("usertype")) SPUtil.putInt("key.usertype", json.getInt("usertype"));
            if (json.has("username")) SPUtil.putString("key.username", json.getString("username"));
            if (json.has("password")) SPUtil.putString("key.password", json.getString("password"));
        } catch (Exception e) {
            callBack.fetchResult(1);
            return;
        }
        callBack.fetchResult(0);
    }

    @Override
    public void doneFailed(String msg) {
        callBack.fetchResult(1);
    }
}
