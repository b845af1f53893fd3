package com.galsaza.model.local_music;

/**
 * A music source of the source menu: its name, numeric key and icon, and whether it is switched
 * on (bOpen), shown and selectable.
 */
public class MainItem {

    public String Name = "";
    public int Key = 0;
    public int icon_ID = 0;
    /**
     * All three flags start false, so a new source is off and hidden.
     */
    public boolean bOpen = false;
    public boolean bVisible = false;
    public boolean bEnable = false;
}
