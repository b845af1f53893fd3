package com.galsaza.model.qobuz.newrelease;

import com.galsaza.utils.ByteStringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * Holds one track of a release page, with its duration, numbers and ids kept as text.
 * convertAlbums turns it into an AlbumInfo for the play queue. It parses the id and duration only
 * when ByteStringUtils.isNumeric accepts them, and it tags the result with the source name.
 */
public class NewReleaseDetailTracks extends QobuzBaseItem {
    public String id;
    public String composer_id;
    public String composer_name;
    public String performers;
    public String duration;
    public String title;
    public String performer_id;
    public String performer_name;
    public String copyright;
    public String media_number;
    public String track_number;
    public String version;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
    /**
     * The track as an AlbumInfo for the play queue.
     */
    public AlbumInfo convertAlbums(QobuzBaseItem source) {
        // Only a NewReleaseDetailTracks source is accepted; another subtype throws
        // ClassCastException, and null fails at item.title.
        NewReleaseDetailTracks item = (NewReleaseDetailTracks) source;
        AlbumInfo info = new AlbumInfo();
        info.title = item.title;
        // Both artist and creator take performer_name; composer_name is not used.
        info.artist = item.performer_name;
        info.creator = item.performer_name;
        info.id = item.id;
        // The text id always goes to info.id; song_id is filled only when isNumeric accepts the
        // id, and otherwise keeps the value new AlbumInfo() gave it.
        if (ByteStringUtils.isNumeric(item.id)) {
            info.song_id = Long.parseLong(item.id);
        }
        // If isNumeric accepts "215", the duration becomes 215000; if it rejects the text,
        // info.duration keeps its initial value.
        if (ByteStringUtils.isNumeric(item.duration)) {
            // Qobuz gives seconds; AlbumInfo keeps milliseconds.
            info.duration = Long.parseLong(item.duration) * 1000;
        }
        // album, albumArtURI and album_id are never set here, because this item carries no album
        // fields.
        info.sourceType = "Qobuz";
        return info;
    }
}
