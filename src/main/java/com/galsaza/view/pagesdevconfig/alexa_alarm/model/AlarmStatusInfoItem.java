package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

/**
 * One Alexa alarm of the speaker: id, time (and local time), type, status, repeat and the music
 * source it plays.
 */
public class AlarmStatusInfoItem {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    /**
     * Every text field starts empty, so its getter returns null only after the matching setter is
     * given null.
     */
    private String time = "";
    private String localTime = "";
    private String type = "";
    private String status = "";
    private String repeat = "";
    private String source = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
