/*
 * Sends a "binduser" request carrying the given username and password through the AbsModule base,
 * then reports the outcome to BindCallBack as 1 on success or as 0 with the failure message.
 */
package com.green.booster.netlib.http.bind;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;

public class IBind extends AbsModule {
    private BindCallBack callBack;

    public IBind(String username,String password,BindCallBack callBack){
        // The callback is stored before super.init, so it is already set if a result arrives
        // during init.
        this.callBack = callBack;
        super.init("binduser", new ModelParams().setKey("username").setValue(username), new ModelParams().setKey("password").setValue(password));
    }

    @Override
    public void doneSuccess(String result) {
        // The response body is ignored, so any successful reply counts as bound.
        callBack.bindResult(1);
    }

    @Override
    public void doneFailed(String msg) {
        callBack.bindResult(0, msg);
    }

    public interface BindCallBack{
        /**
         * 绑定返回结果
         * @param resCode 1 成功，0 失败
         * @param msg 失败信息
         */
        void bindResult(int resCode, String... msg);
    }
}
