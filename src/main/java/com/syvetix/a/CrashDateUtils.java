package com.syvetix.a;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates in the form of the crash log file names.
 */
public class CrashDateUtils {

    /**
     * The date the given number of days from now (negative: in the past), as "yyyy-MM-dd-HH-mm-ss",
     * the form that the crash log names use.
     */
    public static String getDateByDayOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Adding days rolls over months and years, so -3 on the 2nd lands in the month before.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The fields are zero-padded, largest unit first, so names sort by time as plain strings.
        // Each call makes a new format because a SimpleDateFormat must not be shared across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(calendar.getTime());
    }
}
