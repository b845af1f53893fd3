package org.teleal.cling.support.playqueue.callback.browsequeue.a;

import com.galsaza.model.AlbumInfo;

/**
 * Reads the track metadata (DIDL-Lite) of the Alexa and Pandora tracks.
 */
public class a_2 {

    public static AlbumInfo a(String metadata) throws Exception {
        // Uses the shared DIDL-Lite reader; no fields specific to these sources are read.
        return org.teleal.cling.support.playqueue.callback.source.d.a(metadata);
    }
}
