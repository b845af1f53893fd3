package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/**
 * Result of a paged list request (albums, announcers, search): the paging and the entries.
 */
public interface PagedListCallback {

    /**
     * page and items come from the same reply.
     */
    void onSuccess(XmlyNewAlbumListItem page, List<XmlyNewBaseItem> items);

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onFailure(Throwable error);
}
