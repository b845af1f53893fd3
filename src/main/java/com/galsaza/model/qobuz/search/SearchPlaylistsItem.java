/*
 * Holds one playlist hit from a search and converts it into the playlist item that the playlist
 * pages open. The conversion copies identity, text, counts, dates, flags, owner, genres and the
 * three image arrays.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsItem extends QobuzBaseItem {
    public String tracks_count;
    public String public_at;
    public List<GenresItem> mGenresList = new ArrayList<>();
    /**
     * Each image array starts with four null slots; a parsed response may fill them or replace the
     * array.
     */
    public String[] image_150 = new String[4];
    public String published_from;
    public String published_to;
    public boolean is_collaborative;
    public String[] image_300 = new String[4];
    public String users_count;
    public String id;
    public String duration;
    public String updated_at;
    public boolean is_featured;
    public boolean is_public;
    public String description;
    public String name;
    public String owner_id;
    public String owner_name;
    public String[] images = new String[4];
    public String created_at;
    public String timestamp_position;
    public boolean is_published;
    public String title;
    public int local_type;
    /**
     * The playlist as the playlist detail page takes it.
     */
    public QobuzPlaylistItem covert(SearchPlaylistsItem item) {
        // Only the argument is read, never this object; a null item throws NullPointerException.
        QobuzPlaylistItem playlist = new QobuzPlaylistItem();
        playlist.id = item.id;
        playlist.name = item.name;
        playlist.description = item.description;
        playlist.tracks_count = item.tracks_count;
        playlist.public_at = item.public_at;
        playlist.users_count = item.users_count;
        playlist.duration = item.duration;
        playlist.updated_at = item.updated_at;
        playlist.created_at = item.created_at;
        playlist.is_collaborative = item.is_collaborative;
        playlist.is_featured = item.is_featured;
        playlist.is_public = item.is_public;
        playlist.is_published = item.is_published;
        playlist.owner_id = item.owner_id;
        playlist.owner_name = item.owner_name;
        // Genres are appended to the playlist's own list, so the two lists are separate but hold
        // the same GenresItem objects.
        playlist.mGenresList.addAll(item.mGenresList);
        // The arrays are assigned, not copied: image_150 becomes image_small, image_300 becomes
        // image_large and images becomes image_thumbnail, so a later write to a slot shows in both
        // items.
        playlist.image_small = item.image_150;
        playlist.image_large = item.image_300;
        playlist.image_thumbnail = item.images;
        return playlist;
    }
}
