/*
 * Plain fields: an id, a name and an order number.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A category of announcers.
 */
public class XmlyNewZhuboItemInfo extends XmlyNewBaseItem {

    public int id;
    public String vcategory_name = "";
    public int order_num;
}
