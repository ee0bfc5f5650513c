/*
 * assistActivity attaches a global layout listener to the first child of the activity's content
 * frame. It must be called after setContentView, or the child is null. On each layout pass the
 * listener measures the visible window height and sets the child's height to it whenever the
 * height changes. The listener keeps the instance alive, so the return value is not needed.
 */
package com.green.booster.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities do not resize for the soft keyboard; this shrinks the content to the
 * visible frame so input fields stay above the keyboard.
 */
public class AndroidBug5497Workaround {
    private final View child;
    /**
     * Starts at 0, so the first positive measurement is always applied.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                // For example, a visible frame from top 0 to bottom 1200 while the keyboard is
                // open gives a height of 1200.
                int usableHeight = r.bottom - r.top;
                // Comparing with the previous height stops a loop, because requestLayout triggers
                // another global layout pass.
                if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
                    child.getLayoutParams().height = usableHeight;
                    child.requestLayout();
                    usableHeightPrevious = usableHeight;
                }
            }
        });
    }
}
