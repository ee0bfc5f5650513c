/*
 * Turns request parameters into their encrypted form and back with the RC4 helper. The key is the
 * R.string.key resource, read through the AccelInit context, so AccelInit.init must run first.
 */
package com.green.booster.netlib;

import android.util.Base64;

import com.green.booster.R;
import com.green.booster.netlib.util.RC4;

public class AccelKey {

    /**
     * Base64-decodes the input before decrypting. Any failure, including bad Base64 or a missing
     * context, is swallowed silently and yields an empty string.
     */
    public static String decryptParams(String encrypt) {
        String mResult = "";
        try {
            byte[] decode = RC4.decryptRC4(Base64.decode(encrypt, Base64.DEFAULT), AccelInit.getContext().getResources().getString(R.string.key));
            mResult = new String(decode);
        } catch (Exception e) {}

        return mResult;
    }

    public static String encryptParams(String target) {
        String mResult = "";
        try {
            mResult = RC4.encryptRC4(target, AccelInit.getContext().getResources().getString(R.string.key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResult;
    }
}
