// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one alarm clock of the speaker (vendor RenderingControl alarm queue).
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmInfo {

    public enum AlarmEnable {
        Disable, Enable
    }

    public enum AlarmTrigger {
        Once, EveryDay
    }

    public enum AlarmMethod {
        PlayQueue, PlayKeyMap
    }

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String name;
    private AlarmEnable enable = AlarmEnable.Disable;
    private AlarmTrigger trigger = AlarmTrigger.Once;
    private AlarmMethod method = AlarmMethod.PlayQueue;
    private String utcTime;
    private String daysSpecial;
    private int volume;
    private String context;

    public AlarmInfo deepCopy() {
        AlarmInfo copy = new AlarmInfo();
        copy.name = name;
        copy.enable = enable;
        copy.trigger = trigger;
        copy.method = method;
        copy.utcTime = utcTime;
        copy.daysSpecial = daysSpecial;
        copy.volume = volume;
        copy.context = context;
        return copy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AlarmEnable getEnable() {
        return enable;
    }

    public void setEnable(AlarmEnable enable) {
        this.enable = enable;
    }

    public AlarmTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(AlarmTrigger trigger) {
        this.trigger = trigger;
    }

    public AlarmMethod getMethod() {
        return method;
    }

    public void setMethod(AlarmMethod method) {
        this.method = method;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC. */
    public String getUTCTime() {
        return utcTime;
    }

    public void setUTCTime(String utcTime) {
        this.utcTime = utcTime;
    }

    /** The UTC time in this phone's time zone, same format; the UTC text when it does not parse. */
    public String getLocalTime() {
        if (utcTime == null) {
            return null;
        }
        try {
            SimpleDateFormat utc = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utc.parse(utcTime);
            SimpleDateFormat local = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            local.setTimeZone(TimeZone.getDefault());
            return local.format(date);
        } catch (ParseException e) {
            return utcTime;
        }
    }

    public String getDaysSpecial() {
        return daysSpecial;
    }

    public void setDaysSpecial(String daysSpecial) {
        this.daysSpecial = daysSpecial;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
