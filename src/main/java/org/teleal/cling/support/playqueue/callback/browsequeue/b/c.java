package org.teleal.cling.support.playqueue.callback.browsequeue.b;

import com.galsaza.model.AlbumInfo;

/**
 * Reads the track metadata (DIDL-Lite) of the Douban tracks.
 */
public class c {

    public static AlbumInfo a(String metadata) throws Exception {
        // Same shared reader as the other sources; no Douban-specific fields are read.
        return org.teleal.cling.support.playqueue.callback.source.d.a(metadata);
    }
}
