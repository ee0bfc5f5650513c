/*
 * Receives the outcome of a language pack update started by ILang.
 */
package com.green.booster.netlib.http.lang;

public interface LangCallBack {
    /** r  true：表示成功获取到语言包
     *     false：失败 */
    void langResult(boolean r);

    /**
     * Gets the server's failure message, or a localized download-error text.
     */
    void requestFailed(String msg);
}
