// Stand-in for the Tencent TMS launcher SDK (not served): facts about the device.
package com.tencent.tms.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

public final class PublicDeviceUtils {
    /** Whether this is a Meizu MX3. */
    public static final boolean isMx3 = "mx3".equalsIgnoreCase(Build.DEVICE);

    private PublicDeviceUtils() {
    }

    /** The device id, or "" where it cannot be read. */
    public static String getDeviceImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Whether a service of this class name is running. */
    public static boolean isServiceActive(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether this is a tablet whose status bar sits at the bottom; no such device is known here. */
    public static boolean isPadWithDownStatusbar() {
        return false;
    }
}
