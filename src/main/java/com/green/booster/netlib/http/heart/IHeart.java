/*
 * Sends a heartbeat with the saved session id. When the reply has close == 1, it broadcasts a
 * disconnect action if "key.vpnstate" is true, then an offline action carrying the server's msg.
 * Failures are ignored.
 */
package com.green.booster.netlib.http.heart;

import android.content.Intent;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.ILog;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 心跳状态查询 */
public class IHeart extends AbsModule {

    public IHeart(){
        super.init("heartbeat",new ModelParams().setKey("sessionid").setValue(SPUtil.getString("key.session")));
    }
    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            int close = jobj.getInt("close");
            boolean vstate = SPUtil.getBoolean("key.vpnstate",false);
            if(close == 1){
                // The disconnect broadcast goes out before the offline one.
                if(vstate){// 断开vpn
                    Intent bcintent = new Intent();
                    bcintent.setAction("com.jzlibs.booster.action.disconnect");
                    AccelInit.getContext().sendBroadcast(bcintent);
                }
                ILog.e("IHeart","下线通知:"+result);
                Intent bcintent = new Intent();
                bcintent.putExtra("msg",jobj.getString("msg"));
                bcintent.setAction("com.jzlibs.booster.action.offline");
                AccelInit.getContext().sendBroadcast(bcintent);
            }
        } catch (JSONException e) {}
    }

    @Override
    public void doneFailed(String msg) {}
}
