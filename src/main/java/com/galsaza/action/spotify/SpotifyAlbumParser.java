/*
 * Turns album metadata XML into a SpotifyAlbumInfo, letting TrackMetadata fill the common fields
 * and adding the skiplimit element found by string search.
 */
package com.galsaza.action.spotify;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.utils.StringUtils;

import org.teleal.cling.support.playqueue.callback.source.TrackMetadata;

public class SpotifyAlbumParser {
    
    public synchronized static SpotifyAlbumInfo parseAlbumInfo(String xml) {
        AlbumInfo albumInfo = TrackMetadata.parseAlbumInfo(xml);
        SpotifyAlbumInfo parsedAlbum = new SpotifyAlbumInfo();
        parsedAlbum.parse(albumInfo);
        
        String skiplimit = "";
        // Cutting from the opening tag to the closing tag, then dropping the opening tag, leaves
        // the inner text: "<song:skiplimit>6</song:skiplimit>" gives "6".
        if (xml.contains("<song:skiplimit>")) {
            int from = xml.indexOf("<song:skiplimit>");
            int to = xml.indexOf("</song:skiplimit>");
            skiplimit = xml.substring(from, to);
            skiplimit = skiplimit.replace("<song:skiplimit>", "");
        }
        
        if (!StringUtils.isBlank(skiplimit)) {
            parsedAlbum.skiplimit = Integer.parseInt(skiplimit);
        }
        
        return parsedAlbum;
    }
}
