package com.galsaza.model.qobuz.playlist;

import com.galsaza.utils.ByteStringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/**
 * Holds one track of a Qobuz playlist, with its own ids, performer and flags plus a copy of its
 * album's fields under album_ names, all counts and ids as text. position, created_at and
 * playlist_track_id place it within the playlist. convertAlbums builds an AlbumInfo for the play
 * queue from the track and its album. coverReleaseItem instead builds the album as a
 * QobuzNewReleasesItem, so the two methods draw on different fields: the track's own fields in the
 * first, the album_ fields in the second.
 */
public class PlaylistDetailItem extends QobuzBaseItem {
    public String id;
    public String composer_id;
    public String composer_name;
    public String title;
    public String duration;
    public String performers;
    /**
     * album_id is the album's id as text; coverReleaseItem passes it through as release.id, and
     * convertAlbums parses it into info.album_id.
     */
    public String album_id;
    public String album_genre_id;
    public String album_genre_slug;
    public String album_genre_color;
    public String album_genre_name;
    public String album_tracks_count;
    public String album_title;
    public String album_duration;
    public String album_released_at;
    public String album_image_small;
    public String album_image_large;
    public String album_image_thumbnail;
    public String album_artist_id;
    public String album_artist_albums_count;
    public String album_artist_name;
    public String album_label_id;
    public String album_label_supplier_id;
    public String album_label_albums_count;
    public String album_label_name;
    public String album_qobuz_id;
    public String album_popularity;
    public boolean album_purchasable;
    public boolean album_streamable;
    public boolean album_previewable;
    public boolean album_sampleable;
    public boolean album_downloadable;
    public boolean album_displayable;
    public String album_purchasable_at;
    public String album_streamable_at;
    public String album_maximum_sampling_rate;
    public String album_maximum_bit_depth;
    public boolean album_hires;
    public String performer_id;
    public String performer_name;
    public String media_copyright;
    public String media_number;
    public String track_number;
    public String version;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String purchasable_at;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
    public String position;
    public String created_at;
    public String playlist_track_id;
    /**
     * The track as an AlbumInfo for the play queue.
     */
    public AlbumInfo convertAlbums(QobuzBaseItem source) {
        // The cast accepts only PlaylistDetailItem; any other QobuzBaseItem throws
        // ClassCastException, and a null source fails at item.title with NullPointerException. The
        // method reads source and ignores this.
        PlaylistDetailItem item = (PlaylistDetailItem) source;
        AlbumInfo info = new AlbumInfo();
        info.title = item.title;
        // performer_name fills both artist and creator; composer_name and performers are not
        // copied.
        info.artist = item.performer_name;
        info.creator = item.performer_name;
        // The album title and the large album image come from the album_ fields, so the queue
        // entry shows the track's album art.
        info.album = item.album_title;
        info.albumArtURI = item.album_image_large;
        info.id = item.id;
        // info.id always keeps the text id; song_id is set only when isNumeric accepts it, so an
        // id such as "1001" gives 1001, and a rejected one leaves song_id at its initial value.
        if (ByteStringUtils.isNumeric(item.id)) {
            info.song_id = Long.parseLong(item.id);
        }
        // A rejected album_id leaves info.album_id at its initial value, even though the text
        // still reaches release.id through coverReleaseItem.
        if (ByteStringUtils.isNumeric(item.album_id)) {
            info.album_id = Long.parseLong(item.album_id);
        }
        // With a duration of "180" accepted, info.duration becomes 180000; album_duration is not
        // used here.
        if (ByteStringUtils.isNumeric(item.duration)) {
            // Qobuz gives seconds; AlbumInfo keeps milliseconds.
            info.duration = Long.parseLong(item.duration) * 1000;
        }
        // sourceType is always the fixed text "Qobuz", whatever the input.
        info.sourceType = "Qobuz";
        return info;
    }
    /**
     * The album of this item, as the new-release detail page takes it.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // Same cast rule as convertAlbums: another subtype throws ClassCastException, and null
        // fails at the first field read.
        PlaylistDetailItem item = (PlaylistDetailItem) source;
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        // release.id is the album id, not the track id, so the release page opens the album that
        // holds this track.
        release.id = item.album_id;
        release.title = item.album_title;
        // The album artist fields are used here, which can differ from performer_name used in
        // convertAlbums.
        release.artist_name = item.album_artist_name;
        release.artist_id = item.album_artist_id;
        release.image_large = item.album_image_large;
        release.image_small = item.album_image_small;
        release.image_thumbnail = item.album_image_thumbnail;
        release.genre_name = item.album_genre_name;
        release.label_name = item.album_label_name;
        release.released_at = item.album_released_at;
        return release;
    }
}
