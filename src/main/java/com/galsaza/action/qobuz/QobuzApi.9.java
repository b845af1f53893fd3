package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds Qobuz API requests for playlist deletion and update and parses purchase,
// album and track JSON into model items.
public class QobuzApi {

    /**
     * Returns null for a null input or on a JSONException. Otherwise it returns an item whose
     * album and track lists stay null when the matching key is absent.
     */
    private static QobuzBaseItem parsePurchases(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            QobuzPurchasesItem item = new QobuzPurchasesItem();

            // "albums" and "tracks" are read independently, so a response can carry either one,
            // both or neither.
            if (jsonObject.has("albums")) {
                item.mPurchasesAlbumList = parseAlbumList2(jsonObject.getJSONObject("albums"));
            } if (jsonObject.has("tracks")) {
                item.mPurchasesTrackList = parseTrackList(jsonObject.getJSONObject("tracks"));
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when "items" is missing. An empty "items" array gives an empty list, not null.
     */
    private static List<QobuzBaseItem> parseAlbumList2(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("items")) {
            return null;
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            if (jsonArray == null) return null;
            List<QobuzBaseItem> itemList = new ArrayList<>();
            QobuzBaseItem item = null;
            int len = jsonArray.length();

            // A null parsed entry is skipped. An element that is not a JSON object throws, and
            // then the whole list comes back as null rather than partly filled.
            for (int i = 0; i < len; i++) {
                item = parseAlbum(jsonArray.getJSONObject(i));
                if (item != null)
                    itemList.add(item);
            }
            return itemList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as parseAlbumList2. Missing "items" gives null, an empty array gives an empty
     * list, and a non-object element discards the whole list.
     */
    private static List<QobuzBaseItem> parseTrackList(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("items")) {
            return null;
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            if (jsonArray == null) return null;
            List<QobuzBaseItem> itemList = new ArrayList<>();
            QobuzBaseItem item = null;
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                item = parseTrack(jsonArray.getJSONObject(i));

                if (item != null)
                    itemList.add(item);
            }
            return itemList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every field is optional and is set only when its key is present. Keys that are absent leave
     * the model's default value in place.
     */
    private static QobuzBaseItem parseAlbum(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // The item is created before any field is read. If a field fails to parse, the partly
        // filled item is still returned, and only the fields read before the failure are set.
        QobuzPurchasesAlbumItem item = null;
        try {
            item = new QobuzPurchasesAlbumItem();
            // Counts, ids, durations and dates are all kept as strings. Callers must convert them
            // before doing arithmetic or comparisons.
            if (jsonObject.has("tracks_count")) {
                item.tracks_count = jsonObject.getString("tracks_count");
            }
            if (jsonObject.has("genre")) {
                // getJSONObject throws if "genre" holds a non-object value. That ends parsing of
                // this album early, and the later keys stay unset.
                JSONObject jsonObjectGenre = jsonObject.getJSONObject("genre");

                if (jsonObjectGenre.has("id")) {
                    item.genre_id = jsonObjectGenre.getString("id");
                } if (jsonObjectGenre.has("color")) {
                    item.genre_color = jsonObjectGenre.getString("color");
                } if (jsonObjectGenre.has("name")) {
                    item.genre_name = jsonObjectGenre.getString("name");
                } if (jsonObjectGenre.has("slug")) {
                    item.genre_slug = jsonObjectGenre.getString("slug");
                }
            }
            // Articles are appended to the item's own list in array order. A null parsed article
            // is left out.
            if (jsonObject.has("articles")) {
                JSONArray mArray = jsonObject.getJSONArray("articles");
                if (mArray != null) {
                    SearchArticlesItem articlesItem = null;
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        articlesItem = parseArticle(mArray.getJSONObject(i));
                        if (articlesItem != null)
                            item.mArticlesList.add(articlesItem);
                    }
                }
            }
            if (jsonObject.has("image")) {
                JSONObject jsonObjectImage = jsonObject.getJSONObject("image");
                if (jsonObjectImage.has("thumbnail")) {
                    item.image_thumbnail = jsonObjectImage.getString("thumbnail");
                } if (jsonObjectImage.has("small")) {
                    item.image_small = jsonObjectImage.getString("small");
                } if (jsonObjectImage.has("large")) {
                    item.image_large = jsonObjectImage.getString("large");
                }
            }
            // The same if chain continues on each closing brace. Each key is tested independently,
            // so the order of the checks does not matter unless one of them throws.
            if (jsonObject.has("media_count")) {
                item.media_count = jsonObject.getString("media_count");
            } if (jsonObject.has("label")) {
                JSONObject jsonObjectLabel = jsonObject.getJSONObject("label");
                if (jsonObjectLabel.has("id")) {
                    item.label_id = jsonObjectLabel.getString("id");
                } if (jsonObjectLabel.has("supplier_id")) {
                    item.label_supplier_id = jsonObjectLabel.getString("supplier_id");
                } if (jsonObjectLabel.has("albums_count")) {
                    item.label_albums_count = jsonObjectLabel.getString("albums_count");
                } if (jsonObjectLabel.has("name")) {
                    item.label_name = jsonObjectLabel.getString("name");
                } if (jsonObjectLabel.has("slug")) {
                    item.label_slug = jsonObjectLabel.getString("slug");
                }
            } if (jsonObject.has("id")) {
                item.id = jsonObject.getString("id");
            } if (jsonObject.has("duration")) {
                item.duration = jsonObject.getString("duration");
            } if (jsonObject.has("released_at")) {
                item.released_at = jsonObject.getString("released_at");
            } if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            } if (jsonObject.has("artist")) {
                JSONObject jsonObjectArtist = jsonObject.getJSONObject("artist");
                if (jsonObjectArtist.has("picture")) {
                    item.artist_picture = jsonObjectArtist.getString("picture");
                } if (jsonObjectArtist.has("id")) {
                    item.artist_id = jsonObjectArtist.getString("id");
                } if (jsonObjectArtist.has("albums_count")) {
                    item.artist_albums_count = jsonObjectArtist.getString("albums_count");
                } if (jsonObjectArtist.has("name")) {
                    item.artist_name = jsonObjectArtist.getString("name");
                } if (jsonObjectArtist.has("image")) {
                    item.artist_image = jsonObjectArtist.getString("image");
                } if (jsonObjectArtist.has("slug")) {
                    item.artist_slug = jsonObjectArtist.getString("slug");
                }
            } if (jsonObject.has("qobuz_id")) {
                item.qobuz_id = jsonObject.getString("qobuz_id");
            } if (jsonObject.has("popularity")) {
                item.popularity = jsonObject.getString("popularity");
            } if (jsonObject.has("purchasable")) {
                // getBoolean throws on a value it cannot read as a boolean. The flags after it
                // would then keep their defaults.
                item.purchasable = jsonObject.getBoolean("purchasable");
            } if (jsonObject.has("streamable")) {
                item.streamable = jsonObject.getBoolean("streamable");
            } if (jsonObject.has("previewable")) {
                item.previewable = jsonObject.getBoolean("previewable");
            } if (jsonObject.has("sampleable")) {
                item.sampleable = jsonObject.getBoolean("sampleable");
            } if (jsonObject.has("downloadable")) {
                item.downloadable = jsonObject.getBoolean("downloadable");
            } if (jsonObject.has("displayable")) {
                item.displayable = jsonObject.getBoolean("displayable");
            } if (jsonObject.has("purchasable_at")) {
                item.purchasable_at = jsonObject.getString("purchasable_at");
            } if (jsonObject.has("streamable_at")) {
                item.streamable_at = jsonObject.getString("streamable_at");
            } if (jsonObject.has("maximum_sampling_rate")) {
                item.maximum_sampling_rate = jsonObject.getString("maximum_sampling_rate");
            } if (jsonObject.has("maximum_bit_depth")) {
                item.maximum_bit_depth = jsonObject.getString("maximum_bit_depth");
            } if (jsonObject.has("hires")) {
                item.hires = jsonObject.getBoolean("hires");
            } if (jsonObject.has("purchased_at")) {
                item.purchased_at = jsonObject.getString("purchased_at");
            } if (jsonObject.has("order_id")) {
                item.order_id = jsonObject.getString("order_id");
            } if (jsonObject.has("order_line_id")) {
                item.order_line_id = jsonObject.getString("order_line_id");
            } if (jsonObject.has("hires_purchased")) {
                item.hires_purchased = jsonObject.getBoolean("hires_purchased");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
    /**
     * Mirrors parseAlbum for a track. A null input gives null. A JSONException returns the item
     * with the fields read so far, rather than null.
     */
    private static QobuzBaseItem parseTrack(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        QobuzPurchasesTrackItem item = null;
        try {
            item = new QobuzPurchasesTrackItem();
            if (jsonObject.has("id")) {
                item.id = jsonObject.getString("id");
            } if (jsonObject.has("composer")) {
                JSONObject jsonObjectComposer = jsonObject.getJSONObject("composer");
                if (jsonObjectComposer.has("id")) {
                    item.composer_id = jsonObjectComposer.getString("id");
                } if (jsonObjectComposer.has("name")) {
                    item.composer_name = jsonObjectComposer.getString("name");
                }
            } if (jsonObject.has("performers")) {
                // "performers" is stored as a single string, separate from the structured
                // "performer" object read further down.
                item.performers = jsonObject.getString("performers");
            } if (jsonObject.has("duration")) {
                item.duration = jsonObject.getString("duration");
            } if (jsonObject.has("title")) {
                item.title = jsonObject.getString("title");
            } if (jsonObject.has("album")) {
                JSONObject jsonObjectAlbum = jsonObject.getJSONObject("album");
                if (jsonObjectAlbum.has("id")) {
                    item.album_id = jsonObjectAlbum.getString("id");
                } if (jsonObjectAlbum.has("genre")) {
                    JSONObject jsonObjectGenre = jsonObjectAlbum.getJSONObject("genre");
                    if (jsonObjectGenre.has("id")) {
                        item.album_genre_id = jsonObjectGenre.getString("id");
                    } if (jsonObjectGenre.has("color")) {
                        item.album_genre_color = jsonObjectGenre.getString("color");
                    } if (jsonObjectGenre.has("name")) {
                        item.album_genre_name = jsonObjectGenre.getString("name");
                    } if (jsonObjectGenre.has("slug")) {
                        item.album_genre_slug = jsonObjectGenre.getString("slug");
                    }
                }
                if (jsonObjectAlbum.has("tracks_count")) {
                    item.album_tracks_count = jsonObjectAlbum.getString("tracks_count");
                } if (jsonObjectAlbum.has("duration")) {
                    item.album_duration = jsonObjectAlbum.getString("duration");
                } if (jsonObjectAlbum.has("released_at")) {
                    item.album_released_at = jsonObjectAlbum.getString("released_at");
                } if (jsonObjectAlbum.has("title")) {
                    item.album_title = jsonObjectAlbum.getString("title");
                } if (jsonObjectAlbum.has("image")) {
                    JSONObject jsonObjectImage = jsonObjectAlbum.getJSONObject("image");
                        if (jsonObjectImage.has("thumbnail")) {
                            item.album_image_thumbnail = jsonObjectImage.getString("thumbnail");
                        } if (jsonObjectImage.has("small")) {
                            item.album_image_small = jsonObjectImage.getString("small");
                        } if (jsonObjectImage.has("large")) {
                            item.album_image_large = jsonObjectImage.getString("large");
                        }
                } if (jsonObjectAlbum.has("media_count")) {
                    item.album_media_count = jsonObjectAlbum.getString("media_count");
                } if (jsonObjectAlbum.has("label")) {
                    JSONObject jsonObjectlabel = jsonObjectAlbum.getJSONObject("label");
                    if (jsonObjectlabel.has("id")) {
                        item.album_label_id = jsonObjectlabel.getString("id");
                    } if (jsonObjectlabel.has("supplier_id")) {
                        item.album_label_supplier_id = jsonObjectlabel.getString("supplier_id");
                    } if (jsonObjectlabel.has("albums_count")) {
                        item.album_label_albums_count = jsonObjectlabel.getString("albums_count");
                    } if (jsonObjectlabel.has("name")) {
                        item.album_label_name = jsonObjectlabel.getString("name");
                    } if (jsonObjectlabel.has("slug")) {
                        item.album_label_slug = jsonObjectlabel.getString("slug");
                    }
                } if (jsonObjectAlbum.has("artist")) {
                    JSONObject jsonObjectArtist = jsonObjectAlbum.getJSONObject("artist");
                    if (jsonObjectArtist.has("picture")) {
                        item.album_artist_picture = jsonObjectArtist.getString("picture");
                    } if (jsonObjectArtist.has("id")) {
                        item.album_artist_id = jsonObjectArtist.getString("id");
                    } if (jsonObjectArtist.has("albums_count")) {
                        item.album_artist_albums_count = jsonObjectArtist.getString("albums_count");
                    } if (jsonObjectArtist.has("name")) {
                        item.album_artist_name = jsonObjectArtist.getString("name");
                    } if (jsonObjectArtist.has("image")) {
                        item.album_artist_image = jsonObjectArtist.getString("image");
                    } if (jsonObjectArtist.has("slug")) {
                        item.album_artist_slug = jsonObjectArtist.getString("slug");
                    }
                } if (jsonObjectAlbum.has("qobuz_id")) {
                    item.album_qobuz_id = jsonObjectAlbum.getString("qobuz_id");
                } if (jsonObjectAlbum.has("popularity")) {
                    item.album_popularity = jsonObjectAlbum.getString("popularity");
                } if (jsonObjectAlbum.has("purchasable")) {
                    item.album_purchasable = jsonObjectAlbum.getBoolean("purchasable");
                } if (jsonObjectAlbum.has("streamable")) {
                    item.album_streamable = jsonObjectAlbum.getBoolean("streamable");
                } if (jsonObjectAlbum.has("previewable")) {
                    item.album_previewable = jsonObjectAlbum.getBoolean("previewable");
                } if (jsonObjectAlbum.has("sampleable")) {
                    item.album_sampleable = jsonObjectAlbum.getBoolean("sampleable");
                } if (jsonObjectAlbum.has("downloadable")) {
                    item.album_downloadable = jsonObjectAlbum.getBoolean("downloadable");
                } if (jsonObjectAlbum.has("displayable")) {
                    item.album_displayable = jsonObjectAlbum.getBoolean("displayable");
                } if (jsonObjectAlbum.has("purchasable_at")) {
                    item.album_purchasable_at = jsonObjectAlbum.getString("purchasable_at");
                } if (jsonObjectAlbum.has("streamable_at")) {
                    item.album_streamable_at = jsonObjectAlbum.getString("streamable_at");
                } if (jsonObjectAlbum.has("maximum_sampling_rate")) {
                    item.album_maximum_sampling_rate = jsonObjectAlbum.getString("maximum_sampling_rate");
                } if (jsonObjectAlbum.has("maximum_bit_depth")) {
                    item.album_maximum_bit_depth = jsonObjectAlbum.getString("maximum_bit_depth");
                } if (jsonObjectAlbum.has("hires")) {
                    item.album_hires = jsonObjectAlbum.getBoolean("hires");
                }
            } if (jsonObject.has("performer")) {
                JSONObject jsonObjectPerformer = jsonObject.getJSONObject("performer");
                    if (jsonObjectPerformer.has("id")) {
                        item.performer_id = jsonObjectPerformer.getString("id");
                    } if (jsonObjectPerformer.has("name")) {
                        item.performer_name = jsonObjectPerformer.getString("name");
                    }
            } if (jsonObject.has("copyright")) {
                item.copyright = jsonObject.getString("copyright");
            } if (jsonObject.has("media_number")) {
                item.media_number = jsonObject.getString("media_number");
            } if (jsonObject.has("track_number")) {
                item.track_number = jsonObject.getString("track_number");
            } if (jsonObject.has("version")) {
                item.version = jsonObject.getString("version");
            } if (jsonObject.has("purchasable")) {
                item.purchasable = jsonObject.getBoolean("purchasable");
            } if (jsonObject.has("streamable")) {
                item.streamable = jsonObject.getBoolean("streamable");
            } if (jsonObject.has("previewable")) {
                item.previewable = jsonObject.getBoolean("previewable");
            } if (jsonObject.has("sampleable")) {
                item.sampleable = jsonObject.getBoolean("sampleable");
            } if (jsonObject.has("downloadable")) {
                item.downloadable = jsonObject.getBoolean("downloadable");
            } if (jsonObject.has("displayable")) {
                item.displayable = jsonObject.getBoolean("displayable");
            } if (jsonObject.has("purchasable_at")) {
                item.purchasable_at = jsonObject.getString("purchasable_at");
            } if (jsonObject.has("streamable_at")) {
                item.streamable_at = jsonObject.getString("streamable_at");
            } if (jsonObject.has("maximum_sampling_rate")) {
                item.maximum_sampling_rate = jsonObject.getString("maximum_sampling_rate");
            } if (jsonObject.has("maximum_bit_depth")) {
                item.maximum_bit_depth = jsonObject.getString("maximum_bit_depth");
            } if (jsonObject.has("hires")) {
                item.hires = jsonObject.getBoolean("hires");
            } if (jsonObject.has("purchased_at")) {
                item.purchased_at = jsonObject.getString("purchased_at");
            } if (jsonObject.has("order_id")) {
                item.order_id = jsonObject.getString("order_id");
            } if (jsonObject.has("order_line_id")) {
                item.order_line_id = jsonObject.getString("order_line_id");
            } if (jsonObject.has("type")) {
                item.type = jsonObject.getString("type");
            } if (jsonObject.has("hires_purchased")) {
                item.hires_purchased = jsonObject.getBoolean("hires_purchased");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Shared by the playlist calls. The int passed to onError identifies which request failed.
     */
    public interface ListCallback {
        void onError(Throwable error, int code);
        /**
         * The playlist calls in this class always pass null here. Success carries no list, only
         * the fact that the call finished.
         */
        void onSuccess7(List<QobuzBaseItem> items);
    }

    /**
     * Callback for the user-info result. Success delivers the parsed info item.
     */
    public interface UserInfoCallback {
        void onSuccess6(QobuzGetUserInfoItem info);
        void onError(Throwable error);
	}

    /**
     * Sends a GET to delete the playlist. The callback may be null, in which case the result is
     * dropped.
     */
    public static void deletePlaylist(String playlistId, final ListCallback callback) {
        String url = "https://www.qobuz.com/api.json/0.2/playlist/delete?app_id=%s&playlist_id=%s&user_auth_token=%s";
        // The arguments must follow the placeholder order: app id, playlist id, then auth token.
        url = String.format(url, QobuzAppConfig.appId, playlistId, getAuthToken());
        AppLog.AppLogger.log("MUZO-UI", "delPlaylist playlist_id = " + playlistId);
        HttpClient2.getInstance().getWithHeaders(getHeaders(), url, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                	// A null list is passed because the delete response is not parsed.
                	callback.onSuccess7(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
            	if (callback != null) {
            		// -1029 marks a failed delete, so callers can tell it apart from a failed
            		// update (-1030).
            		callback.onError(e, -1029);
            	}
            }
        });
    }

    /**
     * Sends a GET that renames the playlist and sets its public and collaborative flags in one
     * request.
     */
    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, final ListCallback callback) {
        // The API takes the flags as 1 or 0 in %d slots, so the booleans are turned into ints
        // first. For example, isPublic true with isCollaborative false gives is_public=1 and
        // is_collaborative=0.
        int is_public = isPublic ? 1 : 0;
        int is_collaborative = isCollaborative ? 1 : 0;
        String url = "https://www.qobuz.com/api.json/0.2/playlist/update?app_id=%s&playlist_id=%s&name=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s";
        // The argument order must match the placeholders: app id, playlist id, name, is_public,
        // is_collaborative, then token. Swapping the two ints would silently exchange the flags.
        url = String.format(url, QobuzAppConfig.appId, playlistId, name, is_public, is_collaborative, getAuthToken());
        AppLog.AppLogger.log("MUZO-UI", "updatePlaylistName playlist_id = " + playlistId);
        HttpClient2.getInstance().getWithHeaders(getHeaders(), url, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                	// As with delete, the response body is ignored and success reports a null
                	// list.
                	callback.onSuccess7(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
            	if (callback != null) {
            		// -1030 marks a failed update, so callers can tell it apart from a failed
            		// delete (-1029).
            		callback.onError(e, -1030);
            	}
            }
        });

    }

}
