package com.galsaza.model.localmusic;

/**
 * A page request (page currPage of pageSize files) of the phone's music files.
 */
public class LocalPhoneMusicMainItem {

    public boolean isPaged;
    public int pageSize;
    public int currPage;

    /**
     * Values are stored as given. None is checked for range.
     */
    public LocalPhoneMusicMainItem(boolean isPaged, int pageSize, int currPage) {
        this.isPaged = isPaged;
        this.pageSize = pageSize;
        this.currPage = currPage;
    }
}
