package com.galsaza.model;

/**
 * One row of a device's settings and info list. type is the row's code (-1 a section header),
 * title its label and value the shown text or the switch state ("0" / "1").
 */
public class DeviceSettingItem {
    /**
     * -1 marks a section header. Other codes tell which setting the row shows.
     */
    public int type;
    public String title = "";
    public String value = "";
    /**
     * enabled, visible and selectable are independent and all start false, so each must be set.
     */
    public boolean enabled;
    public boolean visible;
    public boolean selectable;
    /** 1 shows the row's more arrow. */
    public int indicator;
    /** The update badge shown beside the row: 0 none. */
    public int badgeType;
    /** Hotspot rows: the speaker's own network, its security mode and its hide strategy. */
    public String ssid = "";
    public String secureMode = "";
    public String ssidStrategy = "";
}
