package com.galsaza.model.easylink;

/**
 * One speaker model or setup mode offered while adding a speaker: its label, icon, background
 * colour, mode number, the network name it uses and whether it is the chosen one.
 */
public class SpeakerSelectModeItem {
    public String strContext;
    public int id_icon;
    public int color_bg;
    public int mode;
    public String ssid;
    /**
     * Starts false. At most one item of a list should be checked.
     */
    public boolean isChecked;
}
