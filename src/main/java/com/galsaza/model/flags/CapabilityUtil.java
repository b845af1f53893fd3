/*
 * Tests single bits in a Capability's masks and converts device strings into numbers: hex feature
 * masks and playback source names. Each bit test builds the mask 1 << shift and succeeds only when
 * that bit is set in one particular field. Shifts of 32 or more always return false.
 */
package com.galsaza.model.flags;

import com.galsaza.model.menuslide.MenuSlideManager;

public class CapabilityUtil {

    static boolean hasFeature(Capability capability, int shift) {
        boolean ret = false;
        if (shift < 32) {
            // Java shifts an int by shift mod 32, so without the guard shift 33 would test bit 1.
            // A negative shift passes the guard, and -1 tests bit 31.
            int feature = 1 << shift;
            ret = ((capability.features & feature) == feature) ? true : false;
        }
        return ret;
    }

    /**
     * Checks the bit in wideFeatures.
     */
    public static boolean hasExtFeature(Capability capability, int shift) {
        boolean ret = false;
        if (shift < 32) {
            int feature = 1 << shift;
            ret = ((capability.wideFeatures & feature) == feature) ? true : false;
        }
        return ret;
    }

    public static boolean hasWideFeature(Capability capability, int shift) {
        boolean ret = false;
        // Checks the bit in extFeatures, and only when extFeatures is non-negative and bit 19 of
        // features is set. With features 0x80000 and extFeatures 4, shift 2 returns true.
        if (capability.extFeatures >= 0) {
            if (shift < 32 && hasFeature(capability, 19)) {  //19 is bit for wideFeatures
                int feature = 1 << shift;
                ret = ((capability.extFeatures & feature) == feature) ? true : false;
            }
        }
        return ret;
    }

    public static boolean hasDisplayFeature(Capability capability, int shift) {
        boolean ret = false;
        if (shift < 32) {
            int feature = 1 << shift;
            ret = ((capability.displayFeatures & feature) == feature) ? true : false;
        }
        return ret;
    }

    /**
     * Runs the same test on features as hasFeature, but is public.
     */
    public static boolean hasFeatureAlt(Capability capability, int shift) {
        boolean ret = false;
        if (shift < 32) {
            int feature = 1 << shift;
            ret = ((capability.features & feature) == feature) ? true : false;
        }
        return ret;
    }

    public static boolean hasModeFeature(Capability capability, int shift) {
        boolean ret = false;
        if (shift < 32) {
            int feature = 1 << shift;
            ret = ((capability.modeFeatures & feature) == feature) ? true : false;
        }
        return ret;
    }

    public static long parseHexMask(String str) {
        long x;
        try {
            // Strips a leading 0x or 0X and any double quotes, then parses the rest as base 16, so
            // "0x1F" gives 31.
            x = Long.parseLong(str.replaceAll("^0[x|X]", "").replaceAll("\"", ""), 16);
        } catch (Exception e) {
            // Any failure, including a null or non-hex string, falls back to 0x7ffffffe.
            x = Long.parseLong("7ffffffe", 16);
        }

        // Keeps only the low 31 bits, so 0x80000001 becomes 1 and the result fits in a
        // non-negative int.
        x &= Long.parseLong("7FFFFFFF", 16);
        return x;
    }

    public static int sourceIdFromName(String source) {
        // A null or unrecognised name keeps the current play-medium value. Because the name is
        // lowercased, Line-In maps to 1, and tfcard and external_tfcard both map to 13.
        int id = MenuSlideManager.getInstance().getPlayMediumState().getValue();
        if (source != null) {
            // After lowercasing, the "TFcard" test compares without regard to case.
            source = source.toLowerCase();
            if (source.equals("line-in"))
                id = 1;
            else if (source.equals("bluetooth"))
                id = 2;
            else if (source.equals("secord_linein"))
                id = 8;
            else if (source.equals("fm"))
                id = 7;
            else if (source.equals("songlist-local"))
                id = 9999;
            else if (source.equals("songlist-local_tf"))
                id = 9998;
            else if (source.equalsIgnoreCase("TFcard"))
                id = 13;
            else if (source.equals("optical"))
                id = 4;
            else if (source.equalsIgnoreCase("external_usb"))
                id = 3;
            else if (source.equalsIgnoreCase("external_tfcard"))
                id = 13;
            else if (source.equalsIgnoreCase("RCA"))
                id = 5;
            else if (source.equalsIgnoreCase("CO_AXIAL"))
                id = 6;
            else if (source.equalsIgnoreCase("xlr"))
                id = 9;
            else if (source.equalsIgnoreCase("HDMI"))
                id = 10;
            else if (source.equalsIgnoreCase("CD"))
                id = 11;
        }
        return id;
    }

}
