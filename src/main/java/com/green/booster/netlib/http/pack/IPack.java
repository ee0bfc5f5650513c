/*
 * Requests "package" data and hands the raw response text to PackCallBack. A p_mark parameter is
 * added only when marker is neither null nor empty. Failure reports false with no data strings,
 * and callBack must be non-null because neither path checks it.
 */
package com.green.booster.netlib.http.pack;

import android.text.TextUtils;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;

public class IPack extends AbsModule {

    private PackCallBack callBack;

    public IPack(String marker, PackCallBack callBack) {
        this.callBack = callBack;
        if (!TextUtils.isEmpty(marker)) {
            ModelParams markParams = new ModelParams();
            markParams.setKey("p_mark");
            markParams.setValue(marker);
            super.init("package", new ModelParams[]{markParams});
        } else {
            super.init("package");
        }
    }

    @Override
    public void doneSuccess(String data) {
        callBack.packResult(true, data);
    }

    @Override
    public void doneFailed(String data) {
        callBack.packResult(false);
    }
}
