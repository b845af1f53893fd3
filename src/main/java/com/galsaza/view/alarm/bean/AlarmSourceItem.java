package com.galsaza.view.alarm.bean;

/**
 * A music source that an alarm can play: its title, the source it stands for, and the row type
 * (1 the speaker's presets, 2 a music service).
 */
public class AlarmSourceItem {

    /**
     * Fields default to "" so the getters are non-null until a null is set.
     */
    private String title = "";
    private int itemType;
    private String sourceType = "";

    public AlarmSourceItem() {
    }

    /**
     * Values are stored as given, null included.
     */
    public AlarmSourceItem(String title, int itemType, String sourceType) {
        this.title = title;
        this.itemType = itemType;
        this.sourceType = sourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
