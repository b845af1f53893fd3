package org.lanvalia.mediaserver;

/**
 * One page of a query of the phone's music: classify 0 lists artists, 1 albums, 2 songs
 * (3 genres); searchKey narrows the query when shouldExecuteSearchKey is set.
 */
public class MusicSplitPageItem {

    public boolean isPaged;
    public int pageSize;
    public int page;
    public int classify;
    public String searchKey = "";
    public boolean shouldExecuteSearchKey = false;

    /**
     * searchKey stays empty and shouldExecuteSearchKey false, so the query is not narrowed.
     */
    public MusicSplitPageItem(boolean isPaged, int pageSize, int page, int classify) {
        this.isPaged = isPaged;
        this.pageSize = pageSize;
        this.page = page;
        this.classify = classify;
    }

    public MusicSplitPageItem(boolean isPaged, int pageSize, int page, int classify, String searchKey,
            boolean shouldExecuteSearchKey) {
        this(isPaged, pageSize, page, classify);
        // Stored as given, null included; it is read only when shouldExecuteSearchKey is set.
        this.searchKey = searchKey;
        this.shouldExecuteSearchKey = shouldExecuteSearchKey;
    }
}
