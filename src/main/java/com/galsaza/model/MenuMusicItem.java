package com.galsaza.model;

/**
 * One entry of the my-music menu: a playlist folder's title, its icon and how many songs it
 * holds.
 */
public class MenuMusicItem {
    public String title;
    public int iconRes;
    /**
     * Zero until setCount is called. The constructor does not set it.
     */
    public int songCount;

    public MenuMusicItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public void setCount(int songCount) {
        this.songCount = songCount;
    }
}
