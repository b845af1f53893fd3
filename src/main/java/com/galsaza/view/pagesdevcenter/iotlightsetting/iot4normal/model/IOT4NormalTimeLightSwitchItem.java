package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * One row of the light schedule list. type: 0 turn-off time, 1 turn-off rate, 2 turn-on time,
 * 3 turn-on rate.
 */
public class IOT4NormalTimeLightSwitchItem {

    /**
     * A value from 0 to 3 as above. It also tags the IOT4NormalEventMessage so the right row takes
     * the picked days.
     */
    private int type;
    private String title = "";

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
}
