/*
 * Formats a duration in seconds as hours and minutes, and formats a seconds-since-epoch string as
 * a localized "Month day, year" text with month names looked up through SkinHelper.
 */
package com.galsaza.utils;

import android.content.res.Resources;

import com.zalsabex.SkinHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Takes seconds and drops any leftover seconds: 3725 gives 1 hour and 2 minutes, printed
     * "01h02m", while 150 gives "00h02m". Both parts are zero-padded to two digits.
     */
    public static String formatDuration(long duration) {
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60l;
        if (hours > 0) {
            return (hours < 10 ? "0" : "") + hours + "h" + (minutes < 10 ? "0" : "") + minutes
                    + "m";
        } else {
            return "00h" + (minutes < 10 ? "0" : "") + minutes + "m";
        }
    }


    public static String formatDate(String date, Resources resources) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Throws NumberFormatException if the string is not a whole number; the value is in
        // seconds, so it is scaled to milliseconds.
        Long timestamp = Long.parseLong(date);
        Date d = new Date(timestamp * 1000);
        String s = format.format(d);
        String month;
        // Date.getMonth is zero-based and uses the default time zone, so the same timestamp can
        // fall in a different month on another device.
        switch (d.getMonth()) {
            case 0:
                month = SkinHelper.lookupString("qobuz_January");
                break;
            case 1:
                month = SkinHelper.lookupString("qobuz_February");
                break;
            case 2:
                month = SkinHelper.lookupString("qobuz_March");
                break;
            case 3:
                month = SkinHelper.lookupString("qobuz_April");
                break;
            case 4:
                month = SkinHelper.lookupString("qobuz_May");
                break;
            case 5:
                month = SkinHelper.lookupString("qobuz_June");
                break;
            case 6:
                month = SkinHelper.lookupString("qobuz_July");
                break;
            case 7:
                month = SkinHelper.lookupString("qobuz_August");
                break;
            case 8:
                month = SkinHelper.lookupString("qobuz_September");
                break;
            case 9:
                month = SkinHelper.lookupString("qobuz_October");
                break;
            case 10:
                month = SkinHelper.lookupString("qobuz_November");
                break;
            case 11:
                month = SkinHelper.lookupString("qobuz_December");
                break;
            default:
                month = "";
                break;
        }

        // getYear counts from 1900, hence the addition; timestamp 0 in UTC yields the January text
        // followed by " 1, 1970".
        return new StringBuffer().append(month).append(" " + (d.getDate()) + ", " + (d.getYear() + 1900)).toString();
    }
}
