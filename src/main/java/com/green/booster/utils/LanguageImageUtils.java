package com.green.booster.utils;

import android.graphics.drawable.Drawable;

import java.io.File;

public class LanguageImageUtils {
    /**
     * The picture at path, or null when there is none.
     */
    public static Drawable getImageDrawable(String path) {
        return new File(path).exists() ? Drawable.createFromPath(path) : null;
    }
}
