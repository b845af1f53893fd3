package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/**
 * A live radio station, with its stream URLs.
 */
public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem {

    public int id;
    public String program_name = "";
    public String radio_name = "";
    public String radio_desc = "";
    public int schedule_id;
    public String rate24_aac_url = "";
    public String rate64_aac_url = "";
    public String rate24_ts_url = "";
    public String rate64_ts_url = "";
    public int radio_play_count;
    public String cover_url_small = "";
    public String cover_url_large = "";
    public long updated_at;
    public long created_at;

    /** The station as a one-track queue item: its 64 kbit/s AAC stream, named after the radio. */
    public static AlbumInfo covert2AlbumInfo(XmlyNewZhiboStationItemInfo item) {
        if (item == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.sourceType = "Ximalaya";
        info.song_id = item.id;
        info.title = item.radio_name;
        // The programme name goes into artist; no duration is set for a live station.
        info.artist = item.program_name;
        info.albumArtURI = item.cover_url_large;
        // Only the 64 kbit/s AAC stream is used; the 24 kbit/s and TS URLs are not read here.
        info.playUri = item.rate64_aac_url;
        return info;
    }
}
