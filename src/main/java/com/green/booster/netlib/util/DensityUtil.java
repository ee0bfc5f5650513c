/*
 * Screen size helpers.
 */
package com.green.booster.netlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.green.booster.netlib.AccelInit;

public class DensityUtil {
    private static float mPixels = 0.0F;
    private static float density = -1.0F;

    public static int dip2px(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }


    public static int getScreenWidth() {
        Context context = AccelInit.getContext();
        // Uses the app context from AccelInit, so no Activity is needed.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
