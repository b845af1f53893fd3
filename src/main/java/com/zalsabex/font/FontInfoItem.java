package com.zalsabex.font;

import android.graphics.Typeface;

/**
 * A font asset path and the typeface loaded from it (null when it could not be loaded).
 */
public class FontInfoItem {
    private String font_key;
    /**
     * This may be null, so check it before applying it to a view.
     */
    private Typeface typeface;

    public String getFont_key() {
        return font_key;
    }

    public void setFont_key(String font_key) {
        this.font_key = font_key;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
