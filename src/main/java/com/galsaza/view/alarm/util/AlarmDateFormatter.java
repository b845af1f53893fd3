package com.galsaza.view.alarm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Alarm times as the speaker takes them: "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class AlarmDateFormatter {

    public static String format(Date date) {
        // A new formatter each call, since SimpleDateFormat is not safe to share across threads.
        // Locale.US keeps ASCII digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
