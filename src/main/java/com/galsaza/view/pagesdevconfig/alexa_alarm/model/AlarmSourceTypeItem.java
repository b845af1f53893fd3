package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

/**
 * A music source for Alexa alarms: 1 Spotify, 2 iHeartRadio.
 */
public class AlarmSourceTypeItem {

    /**
     * Starts empty, so getName returns null only after setName(null).
     */
    private String name = "";
    private int sourceType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
