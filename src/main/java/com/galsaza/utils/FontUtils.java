package com.galsaza.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the system's default typefaces with a font from the app's assets, so that every
 * view using that default shows the app's font.
 */
public class FontUtils {

    /**
     * Sets the static Typeface field (e.g. "SANS_SERIF") to the font at fontAssetPath; a missing
     * font leaves the default in place.
     */
    public static void replaceFont(Context context, String staticTypefaceFieldName, String fontAssetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            // Reflection on Typeface's static field. Any exception, such as a missing asset or
            // field, is only printed, and the default stays.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
