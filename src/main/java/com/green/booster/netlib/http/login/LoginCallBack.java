/*
 * Receives a login status code with optional message strings.
 */
package com.green.booster.netlib.http.login;

public interface LoginCallBack {
    public void loginResult(int status, String... data);
}
