package com.galsaza.view.alarm.bean;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time picked for an alarm: hour and minute as text, and AM or PM.
 */
public class AlarmTime {

    private String hour = "0";
    private String minute = "0";
    private boolean am = true;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public boolean isAm() {
        return am;
    }

    public void setAm(boolean am) {
        this.am = am;
    }

    /**
     * The alarm time (hour of day and minute) on the speaker's date, converted from the phone's time
     * zone to UTC as "yyyy-MM-dd HH:mm:ss". deviceTime is the speaker's "date time"; when its date
     * does not parse, today's date is used.
     */
    public String toUtcTime(Context context, String deviceTime) {
        Calendar calendar = Calendar.getInstance();
        // Only the part before the first space is used. Null or blank gives "", which no pattern
        // parses.
        String date = deviceTime == null ? "" : deviceTime.trim().split(" ")[0];
        // The first pattern that parses wins. If none does, the calendar keeps the current date.
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyy:MM:dd", "yyyy/MM/dd"}) {
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
                calendar.setTime(parsed);
                break;
            } catch (ParseException ignored) {
            }
        }
        // The hour is taken as hour of day (0-23) as given, and am plays no part. Non-numeric text
        // throws NumberFormatException.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute.trim()));
        // Seconds are zeroed. Milliseconds are left but do not appear in the output.
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Example: 07:30 on a phone at UTC+8 gives 23:30 of the day before.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(calendar.getTime());
    }
}
