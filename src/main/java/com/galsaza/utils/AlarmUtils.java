package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating broadcasts through the system alarm service.
 */
public class AlarmUtils {

    private static PendingIntent broadcast(Context context, String action) {
        // Request code 0 and an intent holding only the action match the same PendingIntent for
        // the same action. cancelAlarm finds the alarm this set, and setting it again replaces the
        // earlier one.
        return PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcasts the action at firstTime (wall-clock ms) and then every interval ms; type is an
     * AlarmManager alarm type (0 = RTC_WAKEUP).
     */
    public static void startRepeatingAlarm(Context context, long firstTime, long interval, String action, int type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, repeating alarms are inexact, and the system may shift each delivery.
        alarmManager.setRepeating(type, firstTime, interval, broadcast(context, action));
    }

    /**
     * Stops the repeating broadcast of the action.
     */
    public static void cancelAlarm(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast(context, action));
    }
}
