package com.galsaza.model.ximalaya_new;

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
}
