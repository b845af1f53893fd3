// Stand-in for the BroadLink device/cloud SDK (not served): TimeUtil, the local time.
package cn.com.broadlink.base;

import java.util.Calendar;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int currentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
