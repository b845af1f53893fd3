/*
 * Reads strings, drawables, dimensions and arrays by resource name. An id of 0 or
 * Integer.MIN_VALUE makes Resources throw, and every reader turns that into null, or into
 * Integer.MIN_VALUE for dimensions.
 */
package com.zalsabex;

import android.graphics.drawable.Drawable;

public class ResourceReader extends ResourceHelper {
    public static String readString(String key) {
        String value = null;
        try {
            value = getResources().getString(getStringId(key));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * A missing name resolves through getDrawableId to its fallback drawable, so null comes only
     * when the lookup itself fails.
     */
    public static Drawable readDrawable(String key) {
        Drawable value = null;
        try {
            value = getResources().getDrawable(getDrawableId(key));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Integer.MIN_VALUE is a sentinel: SkinHelper.getDimension compares against it to fall back to
     * a resource id.
     */
    public static float readDimension(String key) {
        float value = Integer.MIN_VALUE;
        try {
            value = getResources().getDimension(getDimenId(key));
        } catch (Exception ignored) {
        }
        return value;
    }

    public static int[] readIntArray(String key) {
        int[] value = null;
        try {
            value = getResources().getIntArray(getArrayId(key));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * getArrayResId and getArrayId both query type "array", so this reader and readIntArray
     * resolve the same names.
     */
    public static String[] readStringArray(String key) {
        String[] value = null;
        try {
            value = getResources().getStringArray(getArrayResId(key));
        } catch (Exception ignored) {
        }
        return value;
    }
}
