package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/**
 * A playable track of the catalogue, with its creation date and play count.
 */
public class XmlyNewAlbumInfo extends AlbumInfo {

    public String create_at = "";
    /**
     * Zero until set, so a zero count looks the same as an unknown one.
     */
    public int plays_count = 0;
}
