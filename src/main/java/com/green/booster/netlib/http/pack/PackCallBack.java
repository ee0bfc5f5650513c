/*
 * Receives a package result and, on success, the raw reply.
 */
package com.green.booster.netlib.http.pack;

public interface PackCallBack {
    public void packResult(boolean result, String... data);
}
