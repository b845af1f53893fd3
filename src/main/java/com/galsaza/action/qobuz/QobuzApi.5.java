package com.galsaza.action.qobuz;

import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn search-response JSON into model objects. Item parsers return null for
 * null input or on any JSON error. Data parsers return null for null input or when there are no
 * items.
 */
public class QobuzApi {

    /**
     * Builds one track from a search result object. Every key is optional, and an absent key
     * leaves that field at the model's default. If any present value has the wrong type, the
     * JSONException drops the whole track and null is returned, so callers never see a partly
     * filled item.
     */
    private static SearchTracksItem parseSearchTrack(JSONObject recObj) {
        SearchTracksItem item = null;
        if (recObj != null) {
            try {
                item = new SearchTracksItem();
                if (recObj.has("id")) {
                    item.id = recObj.getString("id");
                }

                // The composer is a nested object. Only its id and name are copied, flattened into
                // composer_* fields.
                if (recObj.has("composer")) {
                    JSONObject o = recObj.getJSONObject("composer");
                    if (o != null) {
                        if (o.has("id")) {
                            item.composer_id = o.getString("id");
                        }

                        if (o.has("name")) {
                            item.composer_name = o.getString("name");
                        }
                    }
                }

                if (recObj.has("title")) {
                    item.title = recObj.getString("title");
                }
                if (recObj.has("performers")) {
                    item.performers = recObj.getString("performers");
                }

                if (recObj.has("duration")) {
                    item.duration = recObj.getString("duration");
                }

                // Album data is flattened into album_* fields on the track itself. A malformed
                // nested value here still fails the whole track.
                if (recObj.has("album")) {
                    JSONObject o = recObj.getJSONObject("album");
                    if (o != null) {
                        if (o.has("tracks_count")) {
                            item.album_tracks_count = o.getString("tracks_count");
                        }

                        if (o.has("genre")) {
                            JSONObject g = o.getJSONObject("genre");
                            if (g != null) {
                                if (g.has("path")) {
                                    // Path entries are read as ints and appended in array order.
                                    // Entries are never de-duplicated, and one non-numeric entry
                                    // throws, which discards the track.
                                    JSONArray p = g.getJSONArray("path");
                                    if(p != null) {
                                        int len = p.length();
                                        for(int i = 0 ; i < len ; ++ i) {
                                            int path = p.getInt(i);
                                            item.album_genre_path.add(path);
                                        }
                                    }
                                }

                                if (g.has("id")) {
                                    item.album_genre_id = g.getString("id");
                                }

                                if (g.has("slug")) {
                                    item.album_genre_slug = g.getString("slug");
                                }

                                if (g.has("color")) {
                                    item.album_genre_color = g.getString("color");
                                }

                                if (g.has("name")) {
                                    item.album_genre_name = g.getString("name");
                                }
                            }
                        }

                        if (o.has("image")) {
                            JSONObject g = o.getJSONObject("image");
                            if (g != null) {
                                if (g.has("small")) {
                                    item.album_image_small = g.getString("small");
                                }

                                if (g.has("large")) {
                                    item.album_image_large = g.getString("large");
                                }

                                if (g.has("thumbnail")) {
                                    item.album_image_thumbnail = g.getString("thumbnail");
                                }
                            }
                        }

                        if (o.has("media_count")) {
                            item.album_media_count = o.getString("media_count");
                        }

                        if (o.has("label")) {
                            JSONObject g = o.getJSONObject("label");
                            if (g != null) {
                                if (g.has("id")) {
                                    item.album_label_id = g.getString("id");
                                }

                                if (g.has("slug")) {
                                    item.album_label_slug = g.getString("slug");
                                }

                                if (g.has("supplier_id")) {
                                    item.album_label_supplier_id = g.getString("supplier_id");
                                }

                                if (g.has("albums_count")) {
                                    item.album_label_albums_count = g.getString("albums_count");
                                }

                                if (g.has("name")) {
                                    item.album_label_name = g.getString("name");
                                }
                            }
                        }


                        if (o.has("id")) {
                            item.album_id = o.getString("id");
                        }

                        if (o.has("released_at")) {
                            item.album_released_at = o.getString("released_at");
                        }

                        if (o.has("title")) {
                            item.album_title = o.getString("title");
                        }

                        if (o.has("duration")) {
                            item.album_duration = o.getString("duration");
                        }

                        if (o.has("artist")) {
                            JSONObject g = o.getJSONObject("artist");
                            if (g != null) {
                                if (g.has("id")) {
                                    item.album_artist_id = g.getString("id");
                                }
                                if (g.has("slug")) {
                                    item.album_artist_slug = g.getString("slug");
                                }
                                if (g.has("albums_count")) {
                                    item.album_artist_albums_count = g.getString("albums_count");
                                }
                                if (g.has("name")) {
                                    item.album_artist_name = g.getString("name");
                                }
                            }
                        }

                        if (o.has("qobuz_id")) {
                            item.album_qobuz_id = o.getString("qobuz_id");
                        }

                        // Album flags are read as booleans. A value that cannot be read as a
                        // boolean throws, so the track is dropped rather than left with a wrong
                        // flag.
                        if (o.has("purchasable")) {
                            item.album_purchasable = o.getBoolean("purchasable");
                        }

                        if (o.has("streamable")) {
                            item.album_streamable = o.getBoolean("streamable");
                        }

                        if (o.has("previewable")) {
                            item.album_previewable = o.getBoolean("previewable");
                        }

                        if (o.has("sampleable")) {
                            item.album_sampleable = o.getBoolean("sampleable");
                        }

                        if (o.has("downloadable")) {
                            item.album_downloadable = o.getBoolean("downloadable");
                        }

                        if (o.has("displayable")) {
                            item.album_displayable = o.getBoolean("displayable");
                        }

                        if (o.has("purchasable_at")) {
                            item.album_purchasable_at = o.getString("purchasable_at");
                        }

                        if (o.has("popularity")) {
                            item.album_popularity = o.getString("popularity");
                        }

                        if (o.has("streamable_at")) {
                            item.album_streamable_at = o.getString("streamable_at");
                        }

                        if (o.has("maximum_sampling_rate")) {
                            item.album_maximum_sampling_rate = o.getString("maximum_sampling_rate");
                        }

                        if (o.has("maximum_bit_depth")) {
                            item.album_maximum_bit_depth = o.getString("maximum_bit_depth");
                        }
                    }
                }

                if (recObj.has("performer")) {
                    JSONObject o = recObj.getJSONObject("performer");
                    if (o != null) {
                        if (o.has("id")) {
                            item.performer_id = o.getString("id");
                        }
                        if (o.has("name")) {
                            item.performer_name = o.getString("name");
                        }
                    }
                }

                if (recObj.has("media_number")) {
                    item.media_number = recObj.getString("media_number");
                }

                if (recObj.has("copyright")) {
                    item.copyright = recObj.getString("copyright");
                }

                if (recObj.has("track_number")) {
                    item.track_number = recObj.getString("track_number");
                }

                if (recObj.has("version")) {
                    item.version = recObj.getString("version");
                }

                // These track-level flags are separate from the album_* flags above. Both sets can
                // be present and can differ.
                if (recObj.has("purchasable")) {
                    item.purchasable = recObj.getBoolean("purchasable");
                }

                if (recObj.has("streamable")) {
                    item.streamable = recObj.getBoolean("streamable");
                }

                if (recObj.has("previewable")) {
                    item.previewable = recObj.getBoolean("previewable");
                }

                if (recObj.has("sampleable")) {
                    item.sampleable = recObj.getBoolean("sampleable");
                }

                if (recObj.has("downloadable")) {
                    item.downloadable = recObj.getBoolean("downloadable");
                }

                if (recObj.has("displayable")) {
                    item.displayable = recObj.getBoolean("displayable");
                }

                if (recObj.has("purchasable_at")) {
                    item.purchasable_at = recObj.getString("purchasable_at");
                }

                if (recObj.has("streamable_at")) {
                    item.streamable_at = recObj.getString("streamable_at");
                }

                if (recObj.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = recObj.getString("maximum_sampling_rate");
                }

                if (recObj.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = recObj.getString("maximum_bit_depth");
                }

                if (recObj.has("hires")) {
                    item.hires = recObj.getBoolean("hires");
                }
            } catch (JSONException e) {
                // Resetting to null makes the failure all-or-nothing. Fields assigned before the
                // bad key are discarded along with the object.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Wraps one article search page. Paging numbers are read first, but the page as a whole is
     * still returned as null when it has no items.
     */
    private static SearchArticlesData parseArticlesData(JSONObject object) {
        SearchArticlesData data = null;
        if (object != null) {
            data = new SearchArticlesData();
            try {
                if (object.has("limit")) {
                    data.limit = object.getInt("limit");
                }

                if (object.has("offset")) {
                    data.offset = object.getInt("offset");
                }

                if (object.has("total")) {
                    data.total = object.getInt("total");
                }

                // A missing "items" key and an empty array are handled the same way.
                JSONArray list = null;
                if (object.has("items")) {
                    list = object.getJSONArray("items");
                }

                // no items at all yields no data
                if (list == null || list.length() == 0) {
                    // The early return happens inside the try, so limit, offset and total already
                    // read are thrown away. Callers must treat null as "no results", not as an
                    // error.
                    return null;
                }

                int len = list.length();
                // Elements that parse to null are skipped, so the list size can be smaller than
                // len.
                for (int i = 0; i < len; ++i) {
                    JSONObject o = list.getJSONObject(i);
                    SearchArticlesItem item = parseArticlesItem(o);
                    if (item != null) {
                        data.mArticlesItemList.add(item);
                    }
                }
            } catch (JSONException e) {
                // Unlike the item parsers, a failure here keeps data. The caller receives the
                // paging values and whatever items were added before the error.
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Yields an empty article item for any non-null object. No fields are read from it.
     */
    private static SearchArticlesItem parseArticlesItem(JSONObject object) {
        SearchArticlesItem item = null;
        if (object != null)
            item = new SearchArticlesItem();
        return item;
    }

    /**
     * Wraps one playlist search page. It follows the same rules as the articles page: null on
     * empty items, and partial data kept on error.
     */
    private static SearchPlaylistsData parsePlaylistsData(JSONObject object) {
        SearchPlaylistsData data = null;
        if (object != null) {
            data = new SearchPlaylistsData();
            try {
                if (object.has("limit")) {
                    data.limit = object.getInt("limit");
                }

                if (object.has("offset")) {
                    data.offset = object.getInt("offset");
                }

                if (object.has("total")) {
                    data.total = object.getInt("total");
                }

                JSONArray list = null;
                if (object.has("items")) {
                    list = object.getJSONArray("items");
                }

                // no items at all yields no data
                if (list == null || list.length() == 0) {
                    // Paging values read above are discarded along with the empty page.
                    return null;
                }

                int len = list.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject o = list.getJSONObject(i);
                    SearchPlaylistsItem item = parsePlaylistsItem(o);
                    if (item != null) {
                        data.mPlaylistsItemsList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Builds one playlist. As with tracks, any type mismatch makes the whole playlist null.
     */
    private static SearchPlaylistsItem parsePlaylistsItem(JSONObject object) {
        SearchPlaylistsItem item = null;
        if (object != null) {
            try {
                item = new SearchPlaylistsItem();
                if (object.has("tracks_count")) {
                    item.tracks_count = object.getString("tracks_count");
                }

                if (object.has("public_at")) {
                    item.public_at = object.getString("public_at");
                }

                // Genres that parse to null are left out, so mGenresList keeps only the valid
                // entries, in their original order.
                if (object.has("genres")) {
                    JSONArray list = object.getJSONArray("genres");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
                            // getJSONObject throws if an element is not an object, and that
                            // failure ends parsing of the entire playlist.
                            GenresItem genresItem = parseGenre(list.getJSONObject(i));
                            if (genresItem != null) {
                                item.mGenresList.add(genresItem);
                            }
                        }
                    }
                }

                if (object.has("images150")) {
                    JSONArray list = object.getJSONArray("images150");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
                            // Image URLs are written by index into the preallocated image_150
                            // array. Position i in the JSON maps to slot i.
                            item.image_150[i] = list.getString(i);
                        }
                    }
                }

                if (object.has("published_from")) {
                    item.published_from = object.getString("published_from");
                }

                if (object.has("published_to")) {
                    item.published_to = object.getString("published_to");
                }

                if (object.has("is_collaborative")) {
                    item.is_collaborative = object.getBoolean("is_collaborative");
                }

                if (object.has("images300")) {
                    JSONArray list = object.getJSONArray("images300");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
                            // Same index-for-index copy into image_300.
                            item.image_300[i] = list.getString(i);
                        }
                    }
                }

                if (object.has("users_count")) {
                    item.users_count = object.getString("users_count");
                }

                if (object.has("id")) {
                    item.id = object.getString("id");
                }

                if (object.has("duration")) {
                    item.duration = object.getString("duration");
                }

                if (object.has("updated_at")) {
                    item.updated_at = object.getString("updated_at");
                }

                if (object.has("is_featured")) {
                    item.is_featured = object.getBoolean("is_featured");
                }

                if (object.has("featured_artists")) {

                }

                if (object.has("is_public")) {
                    item.is_public = object.getBoolean("is_public");
                }

                if (object.has("description")) {
                    item.description = object.getString("description");
                }

                if (object.has("name")) {
                    item.name = object.getString("name");
                }

                // Only the owner's id and name are kept, flattened into owner_id and owner_name.
                if (object.has("owner")) {
                    JSONObject owner = object.getJSONObject("owner");
                    if (owner != null) {
                        if (owner.has("id")) {
                            item.owner_id = owner.getString("id");
                        }

                        if (owner.has("name")) {
                            item.owner_name = owner.getString("name");
                        }
                    }
                }

                if (object.has("images")) {
                    JSONArray list = object.getJSONArray("images");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
                            // Same index-for-index copy into images.
                            item.images[i] = list.getString(i);
                        }
                    }
                }

                if (object.has("created_at")) {
                    item.created_at = object.getString("created_at");
                }

                if (object.has("timestamp_position")) {
                    item.timestamp_position = object.getString("timestamp_position");
                }

                if (object.has("is_published")) {
                    item.is_published = object.getBoolean("is_published");
                }

                if (object.has("title")) {
                    item.title = object.getString("title");
                }

                // tracks_count is read again at the end. Since it is the same key, the result
                // matches the first read.
                if (object.has("tracks_count")) {
                    item.tracks_count = object.getString("tracks_count");
                }
            } catch (JSONException e) {
                // The whole playlist is dropped on any JSON error. Fields set earlier do not leak
                // out through a partly built object.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Wraps one album search page. It follows the same contract as the other page parsers: null
     * when there is no "items" array or it is empty.
     */
    private static SearchAlbumsData parseAlbumsData(JSONObject object) {
        SearchAlbumsData data = null;
        if (object != null) {
            data = new SearchAlbumsData();
            try {
                if (object.has("limit")) {
                    data.limit = object.getInt("limit");
                }

                if (object.has("offset")) {
                    data.offset = object.getInt("offset");
                }

                if (object.has("total")) {
                    data.total = object.getInt("total");
                }

                JSONArray list = null;
                if (object.has("items")) {
                    list = object.getJSONArray("items");
                }

                // no items at all yields no data
                if (list == null || list.length() == 0) {
                    // This return also discards the limit, offset and total that were already
                    // parsed.
                    return null;
                }

                int len = list.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject o = list.getJSONObject(i);
                    SearchAlbumsItem item = parseAlbumsItem(o);
                    if (item != null) {
                        // Albums that failed to parse come back as null and are skipped here, so
                        // the kept order follows the JSON with gaps closed.
                        data.mAlbumItemsList.add(item);
                    }
                }
            } catch (JSONException e) {
                // On error, the page is still returned with the albums added before the failing
                // element.
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Builds one album from a search result object. The field names match the track's album_* set
     * without the prefix, so the two parsers should stay in step when keys change.
     */
    private static SearchAlbumsItem parseAlbumsItem(JSONObject object) {
        SearchAlbumsItem item = null;
        if (object != null) {
            try {
                item = new SearchAlbumsItem();
                if (object.has("id")) {
                    item.id = object.getString("id");
                }

                if (object.has("genre")) {
                    JSONObject genre = object.getJSONObject("genre");
                    if (genre != null) {

                        // Path entries are appended as ints in JSON order. A non-numeric entry
                        // throws, and the album is dropped.
                        if (genre.has("path")) {
                            JSONArray path = genre.getJSONArray("path");
                            if(path != null) {
                                int len = path.length();
                                for(int i = 0 ; i < len ; ++ i) {
                                    int p = path.getInt(i);
                                    item.genre_path.add(p);
                                }
                            }
                        }

                        if (genre.has("id")) {
                            item.genre_id = genre.getString("id");
                        }

                        if (genre.has("name")) {
                            item.genre_name = genre.getString("name");
                        }

                        if (genre.has("color")) {
                            item.genre_color = genre.getString("color");
                        }

                        if (genre.has("slug")) {
                            item.genre_slug = genre.getString("slug");
                        }
                    }
                }

                if (object.has("title")) {
                    item.title = object.getString("title");
                }

                if (object.has("tracks_count")) {
                    item.tracks_count = object.getString("tracks_count");
                }

                if (object.has("released_at")) {
                    item.released_at = object.getString("released_at");
                }

                if (object.has("duration")) {
                    item.duration = object.getString("duration");
                }

                if (object.has("media_count")) {
                    item.media_count = object.getString("media_count");
                }

                // Only the small, large and thumbnail image sizes are copied. Other keys in the
                // image object are ignored.
                if (object.has("image")) {
                    JSONObject image = object.getJSONObject("image");
                    if (image != null) {
                        if (image.has("small")) {
                            item.image_small = image.getString("small");
                        }

                        if (image.has("large")) {
                            item.image_large = image.getString("large");
                        }

                        if (image.has("thumbnail")) {
                            item.image_thumbnail = image.getString("thumbnail");
                        }
                    }
                }

                if (object.has("label")) {
                    JSONObject label = object.getJSONObject("label");
                    if (label != null) {
                        if (label.has("id")) {
                            item.label_id = label.getString("id");
                        }

                        if (label.has("slug")) {
                            item.label_slug = label.getString("slug");
                        }

                        if (label.has("supplier_id")) {
                            item.label_supplier_id = label.getString("supplier_id");
                        }

                        if (label.has("albums_count")) {
                            item.label_albums_count = label.getString("albums_count");
                        }

                        if (label.has("name")) {
                            item.label_name = label.getString("name");
                        }
                    }
                }

                if (object.has("artist")) {
                    JSONObject artist = object.getJSONObject("artist");
                    if (artist != null) {
                        if (artist.has("id")) {
                            item.artist_id = artist.getString("id");
                        }

                        if (artist.has("slug")) {
                            item.artist_slug = artist.getString("slug");
                        }

                        if (artist.has("albums_count")) {
                            item.artist_albums_count = artist.getString("albums_count");
                        }

                        if (artist.has("name")) {
                            item.artist_name = artist.getString("name");
                        }
                    }
                }

                if (object.has("qobuz_id")) {
                    item.qobuz_id = object.getString("qobuz_id");
                }

                // Booleans are read strictly. A malformed flag fails the album instead of
                // defaulting.
                if (object.has("purchasable")) {
                    item.purchasable = object.getBoolean("purchasable");
                }

                if (object.has("previewable")) {
                    item.previewable = object.getBoolean("previewable");
                }

                if (object.has("sampleable")) {
                    item.sampleable = object.getBoolean("sampleable");
                }

                if (object.has("downloadable")) {
                    item.downloadable = object.getBoolean("downloadable");
                }

                if (object.has("displayable")) {
                    item.displayable = object.getBoolean("displayable");
                }

                if (object.has("streamable")) {
                    item.streamable = object.getBoolean("streamable");
                }

                if (object.has("popularity")) {
                    item.popularity = object.getString("popularity");
                }

                if (object.has("purchasable_at")) {
                    item.purchasable_at = object.getString("purchasable_at");
                }

                if (object.has("streamable_at")) {
                    item.streamable_at = object.getString("streamable_at");
                }

                if (object.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = object.getString("maximum_sampling_rate");
                }

                if (object.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = object.getString("maximum_bit_depth");
                }

                if (object.has("hires")) {
                    item.hires = object.getBoolean("hires");
                }
            } catch (JSONException e) {
                // All-or-nothing, as in the other item parsers: null means the album was unusable
                // and should be skipped by the caller.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }

}
