/*
 * Supplies the WPS setup hint for the device type last passed to updateAnimation: a three-frame
 * animation and a tip string for the "BUSH" type, and a null animation and null tip for any other
 * type. Both getters read the shared static fields, so updateAnimation must run before
 * getWpsAnimation or getWpsTip give a result. Separately, loadWpsFrames and getWpsFrameIds probe
 * the numbered skin drawables deviceaddflow_wpstips_001, 002 and on, gathering frames or resource
 * ids until three names in a row are missing.
 */
package com.galsaza.utils.animation;

import com.zalsabex.ResourceHelper;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class WpsAnimationUtil {

    public static AnimationDrawable getWpsAnimation() {
        return wpsAnimation;
    }

    /**
     * Set only by updateAnimation; null until a type with known frame names is passed, and reset
     * to null by a type without them.
     */
    public static AnimationDrawable wpsAnimation;

    private static String deviceType = "";

    /**
     * Rebuilds only when the type changes; calling again with the same type keeps the existing
     * animation object.
     */
    public static void updateAnimation(String devType) {
        if (deviceType == null || !deviceType.equals(devType)) {
            deviceType = devType;
            wpsAnimation = buildAnimation(getFrameNames(devType));
        }
    }

    private static String[] getFrameNames(String type) {
        switch (type) {
            case "BUSH":
                return new String[]{
                        "device_wps_001_bush",
                        "device_wps_002_bush",
                        "device_wps_003_bush"
                };

            default:
                return null;
        }
    }

    private static AnimationDrawable buildAnimation(String[] res) {
        // Null or empty name lists give a null animation; otherwise an animation is returned even
        // if none of the names resolve to a drawable.
        if (res == null || res.length == 0) return null;
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < res.length; i++) {
            String name = res[i];
            Drawable dr = SkinHelper.getDrawableByName(WAApplication.instance, 0, name);
            if (dr != null) {
                // Each found frame is shown for 600 ms; names with no drawable are skipped, so the
                // result can hold fewer frames than names.
                anim.addFrame(dr, 600);
            }
        }
        return anim;
    }

    public static String getWpsTip() {
        if (TextUtils.isEmpty(deviceType)) return null;
        String tip = null;
        if (deviceType.equals("BUSH")) {
            tip = SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne");
        }
        return tip;
    }

    public static AnimationDrawable loadWpsFrames() {
        AnimationDrawable anim = new AnimationDrawable();
        int i = 1;
        int max = 3;
        // consecutive misses, counting the current one; stops on the third
        int count = 1;
        while (true) {
            // Trace with 001 and 002 present: 003 misses (count 1 to 2), 004 misses (2 to 3), 005
            // misses with count at 3 and breaks, giving two frames.
            String fid = "deviceaddflow_wpstips_00" + i;
            boolean exists = SkinHelper.hasDrawable(fid);
            if (exists) {
                Drawable res = SkinHelper.getDrawableByName(WAApplication.instance, 0, fid);
                if (res != null) {
                    anim.addFrame(res, 600);
                    count = 1;
                } else {
                    if (count >= max) break;
                    count++;
                }
            } else {
                if (count >= max) break;
                count++;
            }
            i++;
        }
        return anim;
    }

    public static List<Integer> getWpsFrameIds() {
        List<Integer> frames = new ArrayList<Integer>();
        int i = 1;
        int max = 3;
        // consecutive misses, counting the current one; stops on the third
        int count = 1;
        while (true) {
            String fid = "deviceaddflow_wpstips_00" + i;
            boolean exists = SkinHelper.hasDrawable(fid);
            if (exists) {
                Drawable res = SkinHelper.getDrawableByName(WAApplication.instance, 0, fid);
                if (res != null) {
                    // Same probe as loadWpsFrames, but keeps the resource ids of the found names
                    // instead of the drawables.
                    frames.add(ResourceHelper.getDrawableId(fid));
                    count = 1;
                } else {
                    if (count >= max) break;
                    count++;
                }
            } else {
                if (count >= max) break;
                count++;
            }
            i++;
        }
        return frames;
    }
}
