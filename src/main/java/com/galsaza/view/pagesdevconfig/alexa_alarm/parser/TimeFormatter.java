/*
 * Turns device timestamps into 12-hour display strings and holds state shared by the alarm pages.
 * sourceItem's Name is written when a preset is saved as the alarm and read when the preset list
 * is drawn, to mark the current choice.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.parser;

import android.net.ParseException;

import com.galsaza.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class TimeFormatter {

    public static int[] toneCodes = {-5, -6, -7, -8, -70, -9, -10};
    // Shared item whose Name holds the preset currently set for the alarm
    public static SourceItemBase sourceItem = new SourceItemBase();

    /**
     * Returns null for blank input or for text that does not match the pattern. The pattern puts
     * "SSSS" after a literal '+', so the digits after '+' are read as milliseconds, not as a zone
     * offset. For example, "...T07:30:00+0000" is taken as 07:30:00 in the device's own time zone.
     */
    public static String toLocalTime(String dateString) {
        String result = null;
        if (StringUtils.isBlank(dateString))
            return result;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");

        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        if (date != null && !StringUtils.isBlank(date.getTime() + "")) {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The calendar read next holds the parsed instant only after this format call. The
            // formatted string itself is discarded.
            simpleDateFormat1.format(date.getTime());
            if (simpleDateFormat1 != null) {
                Calendar cal = simpleDateFormat1.getCalendar();
                if (cal != null) {
                    result = StringUtils.formatTime12h(cal);
                }
            }
        }

        return result;
    }

}
