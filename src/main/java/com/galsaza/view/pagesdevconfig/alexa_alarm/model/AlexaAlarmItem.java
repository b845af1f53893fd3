package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's Alexa alarm settings (tone count, tone, pre-wake, volume) and its alarms.
 */
public class AlexaAlarmItem {

    /**
     * These four have setters only; nothing in this class reads them back.
     */
    private int tonecount;
    private int toneid;
    private int prewake;
    private int volume;
    private List<AlarmStatusInfoItem> mAlarmsList = new ArrayList<>();

    public void setTonecount(int tonecount) {
        this.tonecount = tonecount;
    }

    public void setToneid(int toneid) {
        this.toneid = toneid;
    }

    public void setPrewake(int prewake) {
        this.prewake = prewake;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public List<AlarmStatusInfoItem> getmAlarmsList() {
        return mAlarmsList;
    }

    /**
     * The given list is stored as is, null included, and getmAlarmsList returns it live.
     */
    public void setmAlarmsList(List<AlarmStatusInfoItem> mAlarmsList) {
        this.mAlarmsList = mAlarmsList;
    }
}
