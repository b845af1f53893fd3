package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/**
 * Result of a page of an album's tracks or of live stations: the paging and the entries.
 */
public interface AlbumPageCallback {

    /**
     * page and items come from the same reply.
     */
    void onSuccess(XmlyNewAlbumListItem page, List<XmlyNewBaseItem> items);

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onFailure(Throwable error);
}
