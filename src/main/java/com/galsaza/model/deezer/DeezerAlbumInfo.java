/*
 * Turns a DeezerEntry into an AlbumInfo tagged with source "Deezer". The entry itself is kept on
 * the result, and numeric ids are parsed out of its comma-separated id strings.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;

public class DeezerAlbumInfo extends AlbumInfo {
    public static final String PlayUrl = "wiimu_search://";
    public int quality = -1;
    public int skiplimit = -1;
    public DeezerEntry deezerEntry;

    /**
     * A null entry gives null. Otherwise the artist and album names fall back to "", and their ids
     * fall back to 0, when those parts are missing.
     */
    public static AlbumInfo convert(DeezerEntry entry) {
        if (entry == null) {
            return null;
        }
        DeezerAlbumInfo obj = new DeezerAlbumInfo();

        obj.deezerEntry = entry;
        obj.sourceType = "Deezer";
        obj.title = entry.title;
        obj.artist = entry.artist == null ? "" : entry.artist.name;
        obj.album = entry.album == null ? "" : entry.album.name;
        obj.playUri = PlayUrl + getId(entry.id);
        obj.song_id = getId(entry.id);
        // The entry's duration is scaled by 1000, so 215 becomes 215000.
        obj.duration = entry.duration * 1000;
        obj.Singer_ID = entry.artist == null ? 0 : getId(entry.artist.id);
        obj.album_id = entry.album == null ? 0 : getId(entry.album.id);
        obj.albumArtURI = DeezerEntry.getPictureUrl(entry.picture);
        obj.albumArtURI = DeezerEntry.getPictureUrl(entry.picture);

        obj.title = entry.title;
        obj.artist = entry.artist == null ? "" : entry.artist.name;
        return obj;

    }

    // the numeric id is the third comma-separated token of the object id
    private static long getId(String objectId) {
        // 0 is the result for blank ids, ids with fewer than three tokens, a literal null token,
        // and non-numeric tokens.
        long ret = 0L;
        if (StringUtils.isBlank(objectId)) {
            return ret;
        }
        String[] parts = objectId.split(",");
        if (parts == null || parts.length < 3) {
            return ret;
        }
        // Quotes and closing brackets are stripped from the third token. For example,
        // ["a","b","123"] splits into a third token of "123"] with quotes, which cleans to 123.
        String stringID = parts[2].replaceAll("\"", "").replaceAll("\\]", "").replaceAll("\\[]", "");
        if (stringID.equals("null")) {
            return ret;
        }
        try {
            // A non-numeric token prints the stack trace, and the method returns 0.
            ret = Long.parseLong(stringID);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return ret;
    }
}
