package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one release page: a single album-info item, null until set, and its tracks in a list that
 * starts empty, typed QobuzBaseItem so that each entry needs a cast.
 */
public class NewReleaseDetailItem extends QobuzBaseItem {
    public NewReleaseDetailAlbumInfoItem mAlbumInfoItem;
    public List<QobuzBaseItem> mTracksList = new ArrayList<>();
}
