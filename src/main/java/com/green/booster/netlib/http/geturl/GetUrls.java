/*
 * Asks the server for the list of usable domains, sending the list version saved under
 * "key.urlversion" (default "0"). When the reply has up == 1, the new list and version are saved.
 * An ILocation request then runs, and after it finishes, or after a parse error or request
 * failure, checkResult tells the callback whether a saved list exists.
 */
package com.green.booster.netlib.http.geturl;

import android.text.TextUtils;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.http.location.ILocation;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取可用域名列表
 */
public class GetUrls extends AbsModule{

    private UrlsCallBack callBack;
    public GetUrls(UrlsCallBack callBack){
        this.callBack = callBack;
        String version = SPUtil.getString("key.urlversion","0");
        super.init("geturl",new ModelParams().setKey("version").setValue(version));
    }
    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            int isUpDate = jobj.getInt("up");
            // Any other value of up keeps the saved list and version unchanged.
            if(isUpDate == 1){
                SPUtil.putString("key.allurl",jobj.getString("list"));
                SPUtil.putString("key.urlversion",jobj.getString("version"));
            }
            // The location result is ignored; the callback reflects only the stored list.
            new ILocation(new ILocation.LocationCallBack() {
                @Override
                public void locationResult(boolean result) {
                    checkResult();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            checkResult();
        }
    }

    @Override
    public void doneFailed(String msg) {
        checkResult();
    }

    /**
     * Success depends only on a non-empty "key.allurl", so a list saved by an earlier run still
     * yields true when this request failed.
     */
    private void checkResult(){
        String urls = SPUtil.getString("key.allurl");
        if(!TextUtils.isEmpty(urls)){
            callBack.doneResult(true);
        }else {
            callBack.doneResult(false);
        }
    }
    public interface UrlsCallBack{
        /** 最终请求返回结果  true 正常获取结果      false 失败 */
        void doneResult(boolean success);
    }
}
