package com.galsaza.model;

/**
 * One action in a song's options menu: what it does (option_Type), its icon and label, and
 * whether it is shown and can be chosen.
 */
public class SongOptionItem {
    public int option_Type;
    public int icon_ID;
    public String strTitle;
    /**
     * All flags start false. Set both for an option to be shown and chosen.
     */
    public boolean bEnable;
    public boolean bVisible;
}
