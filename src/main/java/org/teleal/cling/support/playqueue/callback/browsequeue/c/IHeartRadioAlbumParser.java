/*
 * Reads iHeartRadio track metadata by running the shared DIDL-Lite parse and then handing the
 * result to an IHeartRadioAlbumInfo.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.c;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

/**
 * Reads the track metadata (DIDL-Lite) of the iHeartRadio tracks.
 */
public class IHeartRadioAlbumParser {

    public static AlbumInfo parseAlbumInfo(String metadata) throws Exception {
        IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
        // Input that is not XML throws IllegalArgumentException from parseAlbumInfo before
        // info.parse runs. The returned object is the IHeartRadioAlbumInfo.
        info.parse(org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(metadata));
        return info;
    }
}
