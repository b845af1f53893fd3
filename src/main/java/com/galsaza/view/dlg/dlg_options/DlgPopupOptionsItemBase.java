package com.galsaza.view.dlg.dlg_options;

/** One entry of the speaker settings popup: its icon name, shown name, status and type. */
public class DlgPopupOptionsItemBase {
    /**
     * Fields are assigned directly. The strings stay null and status stays 0 until set.
     */
    public String icon;
    public String name;
    public int status;
    public String type;
}
