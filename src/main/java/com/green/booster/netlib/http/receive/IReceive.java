/*
 * Sends a parameterless "receive" request and reports 1 to an optional ReceiveCallBack on success,
 * or 0 with the server's failure text otherwise.
 */
package com.green.booster.netlib.http.receive;

import com.green.booster.netlib.http.AbsModule;

public class IReceive extends AbsModule {

    private ReceiveCallBack callBack;

    public IReceive(ReceiveCallBack callBack) {
        this.callBack = callBack;
        super.init("receive");
    }

    @Override
    public void doneSuccess(String data) {
        if (callBack != null) {
            callBack.receiveResult(1);
        }
    }

    @Override
    public void doneFailed(String data) {
        if (callBack != null) {
            callBack.receiveResult(0, data);
        }
    }

    public interface ReceiveCallBack {
        public void receiveResult(int receive, String... data);
    }
}
