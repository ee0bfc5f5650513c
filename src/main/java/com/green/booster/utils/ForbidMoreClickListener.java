/*
 * Lets a click through to forbidMoreClick only when at least a second has passed since the last
 * one let through, timed on the boot clock.
 */
package com.green.booster.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：与上次点击间隔不足一秒的点击被忽略
 */
public abstract class ForbidMoreClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private long lastClick = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // lastClick starts at -1, so the first click always passes, and ignored clicks leave
        // lastClick alone, so a burst of taps gives only its first.
        if (lastClick < 0 || now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            forbidMoreClick(v);
        }
    }

    protected abstract void forbidMoreClick(View v);
}
