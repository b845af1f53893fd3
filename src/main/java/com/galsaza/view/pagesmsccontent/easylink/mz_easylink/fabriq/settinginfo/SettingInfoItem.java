package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

/**
 * One row of the speaker settings list: a title and its value, with their text colours.
 */
public class SettingInfoItem {
    public String strTitle = "";
    public String strContent = "";
    /**
     * Left at 0, a colour int is fully transparent, so set both colours.
     */
    public int iTitleColor;
    public int iContentColor;
}
