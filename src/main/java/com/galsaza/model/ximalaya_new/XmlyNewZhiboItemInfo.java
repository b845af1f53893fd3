package com.galsaza.model.ximalaya_new;

/**
 * A province that has live radio stations.
 */
public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {

    public int id;
    public int province_code;
    public String province_name = "";
    /**
     * These timestamps are strings, unlike the long ones of the other items.
     */
    public String updated_at = "";
    public String created_at = "";
}
