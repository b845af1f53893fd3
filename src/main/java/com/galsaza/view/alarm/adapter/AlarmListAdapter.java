/*
 * Feeds a list view with the speaker's alarms, one row each. The top line is the alarm's stored
 * "yyyy-MM-dd HH:mm:ss" time, reformatted in the phone's 12- or 24-hour style. The line below is
 * the repeat text, which FragAlarmSetting.describeRepeat builds after the alarm's DaysSpecial
 * string is parsed into AlarmDays. setAlarms replaces the whole list and redraws it on the
 * handler's thread. setUse24Hour only changes the flag, so rows already drawn keep their old
 * format until the next redraw.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.view.alarm.FragAlarmSetting;
import com.galsaza.view.alarm.bean.AlarmDays;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;

/**
 * Rows of the speaker's alarm list: the alarm's local time (12- or 24-hour) and the days it
 * repeats on. Rows do not swipe open, so there is never an open row to close.
 */
public class AlarmListAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
    private boolean use24Hour = false;

    public AlarmListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setAlarms(List<AlarmInfo> alarms) {
        // A null list becomes an empty one so getCount never meets null. Any other list is kept as
        // given, not copied, so later changes made by the caller show up on the next redraw.
        final List<AlarmInfo> next = alarms == null ? new ArrayList<AlarmInfo>() : alarms;
        // On the handler's thread the list is swapped at once. From any other thread the swap and
        // the redraw are posted together, so the list that getCount and getView read only changes
        // on the handler's thread.
        if (Looper.myLooper() == handler.getLooper()) {
            this.alarms = next;
            notifyDataSetChanged();
        } else {
            handler.post(() -> {
                this.alarms = next;
                notifyDataSetChanged();
            });
        }
    }

    public void setUse24Hour(boolean use24Hour) {
        // Sets the flag only; nothing is redrawn here.
        this.use24Hour = use24Hour;
    }

    public List<AlarmInfo> getAlarms() {
        // Returns the adapter's live list, not a copy.
        return alarms;
    }

    public boolean hasOpenItem() {
        return false;
    }

    public void closeOpenItems() {
    }

    /** "yyyy-MM-dd HH:mm:ss" shown as "HH:mm", or "h:mm a" on a 12-hour clock; other text as it is. */
    private String formatTime(String localTime) {
        if (localTime == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(localTime);
            // Only the clock part is shown. A value ending in 07:05:00 becomes "07:05" in 24-hour
            // mode, and "7:05 AM" on a 12-hour clock in an English locale.
            return new SimpleDateFormat(use24Hour ? "HH:mm" : "h:mm a", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Text that does not match the stored pattern is shown unchanged rather than dropped.
            return localTime;
        }
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable across list swaps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmInfo alarm = alarms.get(position);
        // A new row is built on every call; convertView is not reused.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView time = new TextView(context);
        time.setText(formatTime(alarm.getLocalTime()));
        row.addView(time);
        TextView days = new TextView(context);
        // A null, empty or unparseable DaysSpecial leaves no days, which AlarmDays treats as once.
        AlarmDays alarmDays = new AlarmDays();
        alarmDays.setDaysSpecial(alarm.getDaysSpecial());
        days.setText(FragAlarmSetting.describeRepeat(alarmDays));
        row.addView(days);
        return row;
    }
}
