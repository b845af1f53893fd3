/*
 * Reads and writes the user's EQuality choice in the "qualityName" preferences, kept as the enum
 * ordinal under "qualityIndex".
 */
package com.galsaza.action.quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.DeviceUtils;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

/**
 * Muzo Quality
 */
public class QualityPrefs {

    public static EQuality getQuality(Context context) {
        EQuality quality = EQuality.FLUENCY_DEFINITION;
        // A null Context or SharedPreferences yields FLUENCY_DEFINITION and stores nothing.
        if (context == null) return quality;

        SharedPreferences sp = context.getSharedPreferences("qualityName", Context.MODE_PRIVATE);
        if (sp == null) return quality;

        // On the first read a region default is stored: SUPER_DEFINITION when
        // DeviceUtils.isChineseMainland() is true, otherwise HIGH_DEFINITION. Later reads return
        // the stored value even if the region check changes.
        if (!sp.contains("qualityIndex")) {
            if (DeviceUtils.isChineseMainland()) {
                quality = EQuality.SUPER_DEFINITION;
                sp.edit().putInt("qualityIndex", EQuality.SUPER_DEFINITION.ordinal()).commit();
            }
            else {
                quality = EQuality.HIGH_DEFINITION;
                sp.edit().putInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal()).commit();
            }
        }
        else {
            int index = sp.getInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal());
            // The stored ordinal indexes values() directly, so reordering EQuality changes what
            // saved values mean, and an out-of-range index throws.
            quality = EQuality.values()[index];
        }
        return quality;
    }

    public static void setQuality(Context context, EQuality eQuality) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences("qualityName", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putInt("qualityIndex", eQuality.ordinal()).commit();
        }
    }
}
