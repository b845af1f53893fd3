/*
 * Turns resource names into ids through the application's Resources and package name.
 * ResourceReader and SkinHelper build their lookups on these ids.
 */
package com.zalsabex;

import android.content.res.Resources;
import android.text.TextUtils;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

public class ResourceHelper {
    public static Resources getResources() {
        return WAApplication.instance.getResources();
    }

    public static String getPackageName() {
        return WAApplication.instance.getPackageName();
    }

    public static int getStringId(String key) {
        return getIdentifier(key, "string");
    }

    /**
     * A name that is not found gives 0, and that 0 is replaced by a fixed drawable. The
     * Integer.MIN_VALUE failure value from getIdentifier passes through unchanged.
     */
    public static int getDrawableId(String key) {
        int id = getIdentifier(key, "drawable");
        if (id == 0) id = R.drawable.global_images;
        return id;
    }

    public static int getDimenId(String key) {
        return getIdentifier(key, "dimen");
    }

    public static int getArrayId(String key) {
        return getIdentifier(key, "array");
    }

    public static int getArrayResId(String key) {
        return getIdentifier(key, "array");
    }

    /**
     * key is the resource name and key1 its type, such as "string". The result is 0 when the name
     * is not found, and Integer.MIN_VALUE when the package name is empty or the lookup throws, so
     * callers must test for both.
     */
    public static int getIdentifier(String key, String key1) {
        int id = Integer.MIN_VALUE;
        try {
            Resources r = getResources();
            String p = getPackageName();
            if (!TextUtils.isEmpty(p)) {
                id = r.getIdentifier(key, key1, p);
            }
        } catch (Exception ignored) {

        }
        return id;
    }
}
