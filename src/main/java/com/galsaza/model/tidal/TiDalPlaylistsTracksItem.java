/*
 * A track entry extended with mtype, uuid, lastUpdated and a publicPlaylist flag.
 */
package com.galsaza.model.tidal;

public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
    public String mtype;
    public String uuid;
    public String lastUpdated;
    public boolean publicPlaylist;
}
