package com.green.booster.netlib.http;

/**
 * The {@link AbsModule}'s Callback
 */
public interface CallBackInterface {

    /**
     * Called once with the decrypted response when the server status is 200.
     */
    void doneSuccess(String resdata);

    /**
     * The message may be empty.
     */
    void doneFailed(String resdata);

}
