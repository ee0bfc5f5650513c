/*
 * Static wrapper over one private SharedPreferences file named "booster". initContext must run
 * before any get or put, because sp stays null until then. Every write uses commit, so it is saved
 * before the call returns.
 */
package com.green.booster.netlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SPUtil {
    private static SharedPreferences sp;

    public static void initContext(Context context) {
        sp = context.getSharedPreferences("booster", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes on the calling thread, and its success flag is not returned.
        sp.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Returns the value now stored under the key.
     */
    public static boolean putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
        return sp.getBoolean(key, value);
    }
}
