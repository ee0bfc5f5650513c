/*
 * Tells the server which language is selected by sending a "changewords" request with the language
 * saved under "key.lang", or "us" if none is saved; replies and failures are ignored.
 */
package com.green.booster.netlib.http.changelang;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

/** 切换语言 */
public class IChangeLang extends AbsModule {
    public IChangeLang(){
        String lang = SPUtil.getString("key.lang", "us");
        super.init("changewords",langParams(lang));
    }
    @Override
    public void doneSuccess(String result) {}
    @Override
    public void doneFailed(String msg) {}
    private ModelParams[] langParams(String lang){
        // The token is always sent as an empty string, so only the lang value changes between
        // calls.
        return new ModelParams[]{
                new ModelParams().setKey("token").setValue(""),
                new ModelParams().setKey("lang").setValue(lang),
        };
    }
}
