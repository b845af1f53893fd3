package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class PlaylistDetailItem extends QobuzBaseItem {
    public String id;
    public String composer_id;
    public String composer_name;
    public String title;
    public String duration;
    public String performers;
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
    public AlbumInfo convertAlbums(PlaylistDetailItem arg0) { return null; }
    public QobuzNewReleasesItem coverReleaseItem(PlaylistDetailItem arg0) { return null; }
}
