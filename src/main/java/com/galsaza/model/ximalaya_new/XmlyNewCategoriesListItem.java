/*
 * Plain fields of one category: id, name, three cover URLs and order_num; strings start empty.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A category of the catalogue.
 */
public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {

    public int id;
    public String category_name = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public int order_num;
}
