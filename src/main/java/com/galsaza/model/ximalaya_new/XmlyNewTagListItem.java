/*
 * Plain fields of one tag: its name and three cover URLs, empty by default.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A tag of a category.
 */
public class XmlyNewTagListItem extends XmlyNewBaseItem {

    public String tag_name = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
}
