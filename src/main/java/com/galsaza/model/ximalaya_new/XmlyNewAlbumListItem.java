package com.galsaza.model.ximalaya_new;

/**
 * The paging of a list answer: category, tag, page and totals.
 */
public class XmlyNewAlbumListItem {

    public int category_id;
    public int total_page;
    public int total_count;
    /**
     * current_page and total_page are kept as sent; nothing here checks their range.
     */
    public int current_page;
    public String tag_name = "";
}
