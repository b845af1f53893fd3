/*
 * A play-queue entry that also carries skiplimit.
 */
package com.galsaza.model.spotify;

import com.galsaza.model.AlbumInfo;

public class SpotifyAlbumInfo extends AlbumInfo {
    public int skiplimit;
}
