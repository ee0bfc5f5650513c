/*
 * Update-check module created for the "update" request. On success it stores type, tips and url in
 * SPUtil, where HomeActivity reads tips and url for its dialog. It then reports (type > 0, type).
 * A parse error or failed request reports (false, 0).
 */
package com.green.booster.netlib.http.update;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONObject;

/**
 * 检查更新：type 0 无更新，1 可选更新，2 强制更新
 */
public class IUpdate extends AbsModule {
    private UpdateCallBack callBack;

    public IUpdate(UpdateCallBack callBack) {
        this.callBack = callBack;
        super.init("update");
    }

    @Override
    public void doneSuccess(String data) {
        int type;
        try {
            JSONObject json = new JSONObject(data);
            // Keys are written one by one. If "tips" or "url" is missing, the new type is already
            // stored, yet the callback still gets (false, 0).
            type = json.getInt("type");
            SPUtil.putInt("key.updatetype", type);
            SPUtil.putString("key.updatetips", json.getString("tips"));
            SPUtil.putString("key.updateurl", json.getString("url"));
        } catch (Exception e) {
            callBack.update(false, 0);
            return;
        }
        // For example, type 1 reports (true, 1) and type 0 reports (false, 0).
        callBack.update(type > 0, type);
    }

    @Override
    public void doneFailed(String msg) {
        callBack.update(false, 0);
    }
}
