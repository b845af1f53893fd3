package org.teleal.cling.support.playqueue.callback.browsequeue.b;

import com.galsaza.model.AlbumInfo;

/**
 * Reads the track metadata (DIDL-Lite) of the Douban tracks.
 */
public class DoubanAlbumParser {

    /**
     * Same DIDL-Lite reading as TrackMetadata. Text that does not parse throws
     * IllegalArgumentException.
     */
    public static AlbumInfo parseAlbumInfo(String metadata) throws Exception {
        return org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(metadata);
    }
}
