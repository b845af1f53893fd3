/*
 * Loads a font asset into a FontManager.FontStyle; a read failure is swallowed, so callers always
 * get a style, with a null typeface and the default size when the asset could not be loaded.
 */
package com.zalsabex;

import android.graphics.Typeface;

import com.galsaza.app.WAApplication;

public class FontLoader {
    public static FontManager.FontStyle loadFont(String path) {
        FontManager.FontStyle font = new FontManager.FontStyle();
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(WAApplication.instance.getAssets(), path);
        } catch (Exception ignored) {
        }
        if (face != null) {
            font.typeface = face;
        }
        return font;
    }
}
