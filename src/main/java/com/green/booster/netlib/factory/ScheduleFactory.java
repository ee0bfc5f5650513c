/*
 * Runs an AbsModule repeatedly on a fixed timer. The factory registers itself with the module. A
 * scheduled executor then hands the module to AccelInit's executor on each tick, until the module
 * has a result or its attempt counter reaches the model's retry count. If the module has no model,
 * failure is reported instead of scheduling anything. The module stops the timer through its
 * factory reference when it finishes.
 */
package com.green.booster.netlib.factory;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.URLModel;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduleFactory {

    private final String TAG = "ScheduleFactory";
    private AbsModule module;
    private URLModel model;
    private ScheduledThreadPoolExecutor scheduled;

    /**
     * setFactory runs before the timer starts, so a module that finishes quickly can already reach
     * stopScheduled.
     */
    private ScheduleFactory(AbsModule module) {
        this.module = module;
        model = module.getModel();
        module.setFactory(this);

        if (model == null) {
            stopScheduled();
            // init has already reported a missing model; a result is delivered once.
            if (!module.isThreadRunResult()) {
                module.doneFailed(AccelLang.getString("url_empty"));
            }
            return;
        }

        initScheduled();
    }

    public static void createSchedule(AbsModule module) {
        new ScheduleFactory(module);
    }

    /**
     * Synchronized because the timer task and module threads may both call it; the null check
     * makes repeated calls do nothing.
     */
    public synchronized void stopScheduled() {
        if (scheduled != null) {
            scheduled.shutdownNow();
            scheduled = null;
        }
    }

    private void initScheduled() {
        stopScheduled();
        // Core pool size equals the retry count, and an initial delay of 0 makes the first attempt
        // start at once.
        scheduled = new ScheduledThreadPoolExecutor(model.getRetryCount());
        scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Example with retryCount 3 and a 500 ms interval: ticks at 0, 500 and 1000 submit
                // attempts, and a later tick that finds threadIndex at 3 stops the timer.
                // startRequest repeats the same check before sending.
                if (!module.isThreadRunResult() && module.getThreadIndex() < model.getRetryCount()) {
                    AccelInit.getExecutor().execute(module);
                } else {
                    stopScheduled();
                }
            }
        }, 0, model.getIntervalTime(), TimeUnit.MILLISECONDS);
    }
}
