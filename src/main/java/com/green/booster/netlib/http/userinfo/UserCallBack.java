/*
 * Receives the outcome of a user-info request as an integer code.
 */
package com.green.booster.netlib.http.userinfo;

public interface UserCallBack {
    void fetchResult(int code);
}
