/*
 * A plain bean for one settings row with getters and setters and no logic. A row starts enabled
 * and visible, so it shows and responds unless switched off. inChecked starts false, so a switch
 * row appears off until it is set.
 */
package com.galsaza.model.alexa;

/**
 * One row of the Alexa settings list: type 1 opens a page, type 2 is a switch.
 */
public class AlexaSettingItem {

    /**
     * Tells which setting a row stands for, independent of its shown title.
     */
    public enum SETTINGITEM_ID {
        ID_LAN,
        ID_REQUEST_SOUND,
        ID_VOICE_CONTROL
    }

    private SETTINGITEM_ID id;
    private int type;
    private String title;
    private String desc;
    private boolean inChecked;
    private boolean inEnable = true;
    private boolean bVisible = true;

    public SETTINGITEM_ID getId() {
        return id;
    }

    public void setId(SETTINGITEM_ID id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isInChecked() {
        return inChecked;
    }

    public void setInChecked(boolean inChecked) {
        this.inChecked = inChecked;
    }

    public boolean isInEnable() {
        return inEnable;
    }

    public void setInEnable(boolean inEnable) {
        this.inEnable = inEnable;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    public void setbVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }
}
