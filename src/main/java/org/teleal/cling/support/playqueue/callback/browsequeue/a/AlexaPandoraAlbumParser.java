package org.teleal.cling.support.playqueue.callback.browsequeue.a;

import com.galsaza.model.AlbumInfo;

/**
 * Reads the track metadata (DIDL-Lite) of the Alexa and Pandora tracks.
 */
public class AlexaPandoraAlbumParser {

    /**
     * Same DIDL-Lite reading as TrackMetadata. Text that does not parse throws
     * IllegalArgumentException.
     */
    public static AlbumInfo parseAlbumInfo(String metadata) throws Exception {
        return org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(metadata);
    }
}
