package com.galsaza.utils.upgrade;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.HttpClient;
import com.zentalia.statisticslibrary.StatisticConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A speaker's details for the statistics server, and the times of its silent-upgrade window
 * (kept by the speaker as UTC "HH:mm", shown in local time).
 */
public class DeviceReporter {

    /**
     * One or two hour digits and exactly two minute digits. find() matches anywhere in the text,
     * so "at 2:00 UTC" yields "2:00".
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * Sends a "device" statistics event with the speaker's id, project and firmware, plus the given
     * "key:value" items (e.g. "2:0"); the callback, if any, hears when it is queued.
     */
    public static void report(DeviceItem device, String first, String second, HttpClient.ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceID", device.devStatus.uuid);
        params.put("project", device.devStatus.project);
        params.put("firmware", device.devStatus.firmware);
        for (String item : new String[]{first, second}) {
            // Null items, items with no colon and items starting with a colon are skipped. The
            // split is at the first colon, so "a:b:c" puts "a" = "b:c".
            int colon = item == null ? -1 : item.indexOf(':');
            if (colon > 0) {
                // Items are put after the fixed fields, so an item keyed "deviceID", "project" or
                // "firmware" replaces that value.
                params.put(item.substring(0, colon), item.substring(colon + 1));
            }
        }
        StatisticConfigure.ReportRecord_now("device", params);
        if (callback != null) {
            // Called with null as soon as the record call returns, not after any server answer.
            callback.onSuccess(null);
        }
    }

    /**
     * "HH:mm" with two-digit hours, e.g. "2:00" gives "02:00"; text without a time comes back as it
     * is.
     */
    public static String formatTime(String time) {
        Matcher m = TIME.matcher(time == null ? "" : time);
        if (!m.find()) {
            return time;
        }
        // Neither part is range-checked: "7:05" gives "07:05", and "99:99" stays "99:99".
        return String.format(Locale.US, "%02d:%s", Integer.parseInt(m.group(1)), m.group(2));
    }

    /**
     * The silent-upgrade window from the speaker's reply, which holds its start and end as UTC
     * "HH:mm", in local time as "start-end" (or only the start); "" when the reply has no time.
     */
    public static String parseUpgradeTime(String body) {
        Matcher m = TIME.matcher(body == null ? "" : body);
        StringBuilder result = new StringBuilder();
        // At most two times are read. "HH:mm" is 5 characters and "HH:mm-HH:mm" is 11, so a third
        // time is ignored.
        while (m.find() && result.length() < 11) {
            if (result.length() > 0) {
                result.append('-');
            }
            result.append(utcToLocal(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        }
        return result.toString();
    }

    private static String utcToLocal(int hours, int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        // The given UTC time on today's date, so that today's local offset applies.
        long dayStart = System.currentTimeMillis() / 86400000L * 86400000L;
        // Example: 2:00 UTC on a phone at UTC+8 gives "10:00". Minutes past 59 or hours past 23
        // roll forward and still print as "HH:mm".
        return format.format(new Date(dayStart + (hours * 60L + minutes) * 60000L));
    }
}
