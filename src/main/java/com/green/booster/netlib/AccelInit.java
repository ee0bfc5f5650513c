/*
 * Holds the application context and a shared cached thread pool as static state. init must run
 * before getContext or getExecutor, which return null until then.
 */
package com.green.booster.netlib;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AccelInit {
    private static Context context;
    private  static ThreadPoolExecutor executor;

    public static void init(Context con) {
        context = con;
        executor= (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public static Context getContext() {
        return context;
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
