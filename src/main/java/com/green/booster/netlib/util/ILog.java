/*
 * Error logging that writes to Logcat only while isDebug is true, which it is by default.
 */
package com.green.booster.netlib.util;

import android.util.Log;

public class ILog {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

}
