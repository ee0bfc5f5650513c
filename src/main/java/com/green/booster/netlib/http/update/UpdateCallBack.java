/*
 * Callback interface that receives whether an update is needed, plus an integer type.
 */
package com.green.booster.netlib.http.update;

public interface UpdateCallBack {

    public void update(boolean needUpdate, int type);
}
