/*
 * Plain fields of one announcer as the answer gives them: profile texts, avatar, follower and
 * release counts and the verified flag; no behaviour.
 */
package com.galsaza.model.ximalaya_new;

/**
 * An announcer.
 */
public class XmlyNewZhuboAnnouncersItemInfo extends XmlyNewBaseItem {

    public int id;
    public int vcategory_id;
    public String nickname = "";
    public String vdesc = "";
    public String vsignature = "";
    public String avatar_url = "";
    public String announcer_position = "";
    public int follower_count;
    public int following_count;
    public int released_album_count;
    public int released_track_count;
    public boolean is_verified;
}
