/*
 * Plain data holder for one language option: a name, a key, an int ivId and a Drawable. It has no
 * logic, and every setter only stores its value.
 */
package com.green.booster.domain;

import android.graphics.drawable.Drawable;

public class LangModel {
    private String langName;
    private String langKey;
    private int ivId;
    /**
     * Despite its name, this field holds a Drawable, not a Bitmap.
     */
    private Drawable bitmap;

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getLangKey() {
        return langKey;
    }

    public void setLangKey(String langKey) {
        this.langKey = langKey;
    }

    public int getIvId() {
        return ivId;
    }

    public void setIvId(int ivId) {
        this.ivId = ivId;
    }

    public Drawable getBitmap() {
        return bitmap;
    }

    public void setBitmap(Drawable bitmap) {
        this.bitmap = bitmap;
    }
}
