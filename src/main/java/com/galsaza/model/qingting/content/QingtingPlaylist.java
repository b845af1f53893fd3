/*
 * Adds playlist name, id, cover, owner, track total and url to the info fields.
 */
package com.galsaza.model.qingting.content;

public class QingtingPlaylist extends QingtingInfo {
    public String playlistName = "";
    public long playlistId = 0;
    public String playlistCover = "";
    public String playlistOwner = "";
    public long trackTotal = 0;
    public String playlistUrl = "";
}
