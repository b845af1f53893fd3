package com.galsaza.model.qingting;

/**
 * An entry of the QingTing FM main lists: its id and its title.
 */
public class ChannelItem {
    /**
     * A fresh entry has id 0 and a non-null title.
     */
    public long id = 0;
    public String title = "";
}
