package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A schedule row with a switch: whether the light turns off (or on) at its time.
 */
public class IOT4NormalTimeItem extends IOT4NormalTimeLightSwitchItem {

    /**
     * Empty, not null, by default.
     */
    private String description = "";
    /**
     * Switch state, false until set.
     */
    private boolean checked;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
