package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzApi {
    /**
     * The int in onError tells the failing source apart: 500 for a JSON parse error, and -1025 to
     * -1028 for the failure of each request in this class.
     */
    public interface ListCallback {
        void onSuccess(List<QobuzBaseItem> list);

        void onError(Throwable th, int i);
    }

    public interface UserInfoCallback {
        void onSuccess(QobuzGetUserInfoItem qobuzGetUserInfoItem);

        void onError(Throwable th);
    }

    /**
     * Each key is read only when present, so absent keys leave the defaults of ArtistAlbumTracks.
     * A JSONException, such as a nested key that is not an object or a flag that is not a boolean,
     * makes the whole result null. A null input returns an empty item, not null.
     */
    private static QobuzBaseItem parseArtistAlbumTracks(JSONObject jsonObject) {
        ArtistAlbumTracks artistAlbumTracks = new ArtistAlbumTracks();
        if (jsonObject != null) {
            try {
                if (jsonObject.has("image")) {
                    JSONObject jSONObject = jsonObject.getJSONObject("image");
                    if (jSONObject.has("thumbnail")) {
                        artistAlbumTracks.image_thumbnail = jSONObject.getString("thumbnail");
                    }
                    if (jSONObject.has("small")) {
                        artistAlbumTracks.image_small = jSONObject.getString("small");
                    }
                    if (jSONObject.has("large")) {
                        artistAlbumTracks.image_large = jSONObject.getString("large");
                    }
                }
                if (jsonObject.has("tracks_count")) {
                    // tracks_count is read again further down; the later read sets the same value.
                    artistAlbumTracks.tracks_count = jsonObject.getString("tracks_count");
                }
                if (jsonObject.has("artist")) {
                    JSONObject jSONObject = jsonObject.getJSONObject("artist");
                    if (jSONObject.has("name")) {
                        artistAlbumTracks.artist_name = jSONObject.getString("name");
                    }
                    if (jSONObject.has("id")) {
                        artistAlbumTracks.artist_id = jSONObject.getString("id");
                    }
                    if (jSONObject.has("albums_count")) {
                        artistAlbumTracks.artist_albums_count = jSONObject.getString("albums_count");
                    }
                    if (jSONObject.has("slug")) {
                        artistAlbumTracks.artist_slug = jSONObject.getString("slug");
                    }
                }
                if (jsonObject.has("media_count")) {
                    artistAlbumTracks.media_count = jsonObject.getString("media_count");
                }
                if (jsonObject.has("released_at")) {
                    artistAlbumTracks.released_at = jsonObject.getString("released_at");
                }
                if (jsonObject.has("label")) {
                    JSONObject jSONObject = jsonObject.getJSONObject("label");
                    if (jSONObject.has("name")) {
                        artistAlbumTracks.label_name = jSONObject.getString("name");
                    }
                    if (jSONObject.has("id")) {
                        artistAlbumTracks.label_id = jSONObject.getString("id");
                    }
                    if (jSONObject.has("albums_count")) {
                        artistAlbumTracks.label_albums_count = jSONObject.getString("albums_count");
                    }
                    if (jSONObject.has("supplier_id")) {
                        artistAlbumTracks.label_supplier_id = jSONObject.getString("supplier_id");
                    }
                    if (jSONObject.has("slug")) {
                        artistAlbumTracks.label_slug = jSONObject.getString("slug");
                    }
                }
                if (jsonObject.has("title")) {
                    artistAlbumTracks.title = jsonObject.getString("title");
                }
                if (jsonObject.has("duration")) {
                    artistAlbumTracks.duration = jsonObject.getString("duration");
                }
                if (jsonObject.has("popularity")) {
                    artistAlbumTracks.popularity = jsonObject.getString("popularity");
                }
                if (jsonObject.has("tracks_count")) {
                    artistAlbumTracks.tracks_count = jsonObject.getString("tracks_count");
                }
                if (jsonObject.has("genre")) {
                    JSONObject jSONObject = jsonObject.getJSONObject("genre");
                    if (jSONObject.has("name")) {
                        artistAlbumTracks.genre_name = jSONObject.getString("name");
                    }
                    if (jSONObject.has("id")) {
                        artistAlbumTracks.genre_id = jSONObject.getString("id");
                    }
                    if (jSONObject.has("color")) {
                        artistAlbumTracks.genre_color = jSONObject.getString("color");
                    }
                    if (jSONObject.has("slug")) {
                        artistAlbumTracks.genre_slug = jSONObject.getString("slug");
                    }
                }
                if (jsonObject.has("id")) {
                    artistAlbumTracks.id = jsonObject.getString("id");
                }
                if (jsonObject.has("qobuz_id")) {
                    artistAlbumTracks.qobuz_id = jsonObject.getString("qobuz_id");
                }
                if (jsonObject.has("streamable_at")) {
                    artistAlbumTracks.streamable_at = jsonObject.getString("streamable_at");
                }
                if (jsonObject.has("purchasable")) {
                    // getBoolean also accepts the strings "true" and "false". Any other value
                    // throws, and the whole item becomes null.
                    artistAlbumTracks.purchasable = jsonObject.getBoolean("purchasable");
                }
                if (jsonObject.has("streamable")) {
                    artistAlbumTracks.streamable = jsonObject.getBoolean("streamable");
                }
                if (jsonObject.has("previewable")) {
                    artistAlbumTracks.previewable = jsonObject.getBoolean("previewable");
                }
                if (jsonObject.has("sampleable")) {
                    artistAlbumTracks.sampleable = jsonObject.getBoolean("sampleable");
                }
                if (jsonObject.has("downloadable")) {
                    artistAlbumTracks.downloadable = jsonObject.getBoolean("downloadable");
                }
                if (jsonObject.has("displayable")) {
                    artistAlbumTracks.displayable = jsonObject.getBoolean("displayable");
                }
                if (jsonObject.has("purchasable_at")) {
                    artistAlbumTracks.purchasable_at = jsonObject.getString("purchasable_at");
                }
                if (jsonObject.has("hires")) {
                    artistAlbumTracks.hires = jsonObject.getBoolean("hires");
                }
                if (jsonObject.has("maximum_sampling_rate")) {
                    artistAlbumTracks.maximum_sampling_rate = jsonObject.getString("maximum_sampling_rate");
                }
                if (jsonObject.has("maximum_bit_depth")) {
                    artistAlbumTracks.maximum_bit_depth = jsonObject.getString("maximum_bit_depth");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike parsePlaylistTrack, a parse failure here throws away all fields already
                // read.
                artistAlbumTracks = null;
            }
        }
        return artistAlbumTracks;
    }

    public static void getPlaylistDetail(String extra, String playlist_id, int offset, int limit, ListCallback callback) {
        // The full URL, token included, is also the cache key, so a different page, extra value or
        // token gives a separate cache entry.
        String qobuz_url = "https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s";
        // The arguments fill the placeholders in order: app id, playlist id, extra, offset, limit,
        // auth token. offset and limit are boxed to match the %d slots. For example, offset 0 and
        // limit 50 give "&offset=0&limit=50".
        final String url = String.format(qobuz_url, new Object[]{QobuzAppConfig.appId, playlist_id, extra, Integer.valueOf(offset), Integer.valueOf(limit), getAuthToken()});
        QobuzRequestBody searchCache = QobuzSearchCache.getInstance().loadSearch(url);
        // The cached entry counts only if it carries a non-empty searchUrl; otherwise the method
        // goes straight to the network.
        if (!(searchCache == null || searchCache.searchUrl == null || searchCache.searchUrl.length() <= 0)) {
            // The cached bytes are turned back into text with the platform default charset, the
            // same one getBytes used when the response was stored.
            String json = new String(searchCache.content);
            List<QobuzBaseItem> cached = null;
            try {
                JSONObject result = new JSONObject(json);
                if (result.has("tracks")) {
                    JSONObject tracks = result.getJSONObject("tracks");
                    if (tracks.has("items")) {
                        // If "tracks" or its "items" array is absent, cached stays null and
                        // onSuccess receives null rather than an empty list.
                        cached = parseTrackList2(tracks.getJSONArray("items"));
                    }
                }
                callback.onSuccess(cached);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures report code 500, so callers can tell them apart from transport
                // failures, which report -1025.
                callback.onError(new Exception("json error"), 500);
            }
        }
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "getPlaylistDetail url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        // A cache hit does not return early, so the request below is always sent and the callback
        // can be called twice: first with the cached list, then with the fresh one.
        HttpClient2.getInstance().execute(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse result = (HttpResponse) param;
                // param is already known to be non-null here, so this check never fires after the
                // cast.
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The body is not checked for null before getBytes and parsing.
                String response = result.body;
                QobuzRequestBody request = new QobuzRequestBody();
                request.searchUrl = url;
                // The raw response is cached before parsing, so a body that later fails to parse
                // is still saved and replayed on the next call.
                request.content = response.getBytes();
                QobuzSearchCache.getInstance().saveSearch(request);
                List list = null;
                try {
                    JSONObject resultObject = new JSONObject(response);
                    if (resultObject.has("tracks")) {
                        JSONObject tracks = resultObject.getJSONObject("tracks");
                        if (tracks.has("items")) {
                            list = QobuzApi.parseTrackList2(tracks.getJSONArray("items"));
                        }
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Failures from the client and the null-response paths above both arrive here.
                // They report code -1025, and nothing happens when no callback is given.
                if (callback != null) {
                    callback.onError(error, -1025);
                }
            }
        });
    }

    /**
     * Returns null for a null array and otherwise a list, possibly empty. Null items from
     * parsePlaylistTrack are skipped.
     */
    private static List<QobuzBaseItem> parseTrackList2(JSONArray jsonArray) {
        if (jsonArray != null) {
            int length = jsonArray.length();
            List<QobuzBaseItem> list = new ArrayList();
            int i = 0;
            while (i < length) {
                try {
                    QobuzBaseItem item = parsePlaylistTrack(jsonArray.getJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                    // i only advances after a successful read. Any exception returns from the
                    // method, so the loop cannot spin on a bad index.
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On the first element that is not a JSON object, parsing stops and the tracks
                    // read so far are returned. Later elements are dropped, not skipped.
                    return list;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Returns null only for a null input. On a JSONException the partly filled item is still
     * returned, keeping every field set before the failing key.
     */
    private static QobuzBaseItem parsePlaylistTrack(JSONObject jsonObject) {
        PlaylistDetailItem item;
        if (jsonObject == null) {
            item = null;
        } else {
            item = new PlaylistDetailItem();
            try {
                if (jsonObject.has("id")) {
                    item.id = jsonObject.getString("id");
                }
                if (jsonObject.has("composer")) {
                    JSONObject composer = jsonObject.getJSONObject("composer");
                    if (composer.has("id")) {
                        item.composer_id = composer.getString("id");
                    }
                    if (composer.has("name")) {
                        item.composer_name = composer.getString("name");
                    }
                }
                if (jsonObject.has("title")) {
                    item.title = jsonObject.getString("title");
                }
                if (jsonObject.has("duration")) {
                    item.duration = jsonObject.getString("duration");
                }
                if (jsonObject.has("performers")) {
                    // "performers" is read as a single string, unlike "performer" below, which is
                    // an object with id and name.
                    item.performers = jsonObject.getString("performers");
                }
                if (jsonObject.has("album")) {
                    JSONObject album = jsonObject.getJSONObject("album");
                    if (album.has("id")) {
                        item.album_id = album.getString("id");
                    }
                    if (album.has("genre")) {
                        JSONObject genre = album.getJSONObject("genre");
                        if (genre.has("id")) {
                            item.album_genre_id = genre.getString("id");
                        }
                        if (genre.has("slug")) {
                            item.album_genre_slug = genre.getString("slug");
                        }
                        if (genre.has("color")) {
                            item.album_genre_color = genre.getString("color");
                        }
                        if (genre.has("name")) {
                            item.album_genre_name = genre.getString("name");
                        }
                    }
                    if (album.has("tracks_count")) {
                        item.album_tracks_count = album.getString("tracks_count");
                    }
                    if (album.has("title")) {
                        item.album_title = album.getString("title");
                    }
                    if (album.has("duration")) {
                        item.album_duration = album.getString("duration");
                    }
                    if (album.has("released_at")) {
                        item.album_released_at = album.getString("released_at");
                    }
                    if (album.has("image")) {
                        JSONObject image = album.getJSONObject("image");
                        if (image.has("small")) {
                            item.album_image_small = image.getString("small");
                        }
                        if (image.has("large")) {
                            item.album_image_large = image.getString("large");
                        }
                        if (image.has("thumbnail")) {
                            item.album_image_thumbnail = image.getString("thumbnail");
                        }
                    }
                    if (album.has("artist")) {
                        JSONObject artist = album.getJSONObject("artist");
                        if (artist.has("id")) {
                            item.album_artist_id = artist.getString("id");
                        }
                        if (artist.has("albums_count")) {
                            item.album_artist_albums_count = artist.getString("albums_count");
                        }
                        if (artist.has("name")) {
                            item.album_artist_name = artist.getString("name");
                        }
                    }
                    if (album.has("label")) {
                        JSONObject label = album.getJSONObject("label");
                        if (label.has("id")) {
                            item.album_label_id = label.getString("id");
                        }
                        if (label.has("supplier_id")) {
                            item.album_label_supplier_id = label.getString("supplier_id");
                        }
                        if (label.has("albums_count")) {
                            item.album_label_albums_count = label.getString("albums_count");
                        }
                        if (label.has("name")) {
                            item.album_label_name = label.getString("name");
                        }
                    }
                    if (album.has("qobuz_id")) {
                        item.album_qobuz_id = album.getString("qobuz_id");
                    }
                    if (album.has("popularity")) {
                        item.album_popularity = album.getString("popularity");
                    }
                    if (album.has("purchasable")) {
                        item.album_purchasable = album.getBoolean("purchasable");
                    }
                    if (album.has("streamable")) {
                        item.album_streamable = album.getBoolean("streamable");
                    }
                    if (album.has("previewable")) {
                        item.album_previewable = album.getBoolean("previewable");
                    }
                    if (album.has("sampleable")) {
                        item.album_sampleable = album.getBoolean("sampleable");
                    }
                    if (album.has("downloadable")) {
                        item.album_downloadable = album.getBoolean("downloadable");
                    }
                    if (album.has("displayable")) {
                        item.album_displayable = album.getBoolean("displayable");
                    }
                    if (album.has("purchasable_at")) {
                        item.album_purchasable_at = album.getString("purchasable_at");
                    }
                    if (album.has("streamable_at")) {
                        item.album_streamable_at = album.getString("streamable_at");
                    }
                    if (album.has("maximum_sampling_rate")) {
                        item.album_maximum_sampling_rate = album.getString("maximum_sampling_rate");
                    }
                    if (album.has("maximum_bit_depth")) {
                        item.album_maximum_bit_depth = album.getString("maximum_bit_depth");
                    }
                    if (album.has("hires")) {
                        item.album_hires = album.getBoolean("hires");
                    }
                }
                if (jsonObject.has("performer")) {
                    JSONObject performer = jsonObject.getJSONObject("performer");
                    if (performer.has("id")) {
                        item.performer_id = performer.getString("id");
                    }
                    if (performer.has("name")) {
                        item.performer_name = performer.getString("name");
                    }
                }
                if (jsonObject.has("copyright")) {
                    item.media_copyright = jsonObject.getString("copyright");
                }
                if (jsonObject.has("media_number")) {
                    item.media_number = jsonObject.getString("media_number");
                }
                if (jsonObject.has("track_number")) {
                    item.track_number = jsonObject.getString("track_number");
                }
                if (jsonObject.has("version")) {
                    item.version = jsonObject.getString("version");
                }
                if (jsonObject.has("purchasable")) {
                    item.purchasable = jsonObject.getBoolean("purchasable");
                }
                if (jsonObject.has("streamable")) {
                    item.streamable = jsonObject.getBoolean("streamable");
                }
                if (jsonObject.has("previewable")) {
                    item.previewable = jsonObject.getBoolean("previewable");
                }
                if (jsonObject.has("sampleable")) {
                    item.sampleable = jsonObject.getBoolean("sampleable");
                }
                if (jsonObject.has("downloadable")) {
                    item.downloadable = jsonObject.getBoolean("downloadable");
                }
                if (jsonObject.has("displayable")) {
                    item.displayable = jsonObject.getBoolean("displayable");
                }
                if (jsonObject.has("purchasable_at")) {
                    item.purchasable_at = jsonObject.getString("purchasable_at");
                }
                if (jsonObject.has("streamable_at")) {
                    item.streamable_at = jsonObject.getString("streamable_at");
                }
                if (jsonObject.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = jsonObject.getString("maximum_sampling_rate");
                }
                if (jsonObject.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = jsonObject.getString("maximum_bit_depth");
                }
                if (jsonObject.has("hires")) {
                    item.hires = jsonObject.getBoolean("hires");
                }
                if (jsonObject.has("position")) {
                    item.position = jsonObject.getString("position");
                }
                if (jsonObject.has("created_at")) {
                    item.created_at = jsonObject.getString("created_at");
                }
                if (jsonObject.has("playlist_track_id")) {
                    item.playlist_track_id = jsonObject.getString("playlist_track_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * The response body is ignored. Success means only that the client reported no failure, and
     * onSuccess always gets null.
     */
    public static void subscribePlaylist(String playlist_id, final ListCallback callback) {
        final String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/subscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, playlist_id, getAuthToken()});
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "Subscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().execute(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1026 marks a subscribe failure.
                    callback.onError(error, -1026);
                }
            }
        });
    }

    /**
     * Mirrors subscribePlaylist. The body is ignored and onSuccess gets null.
     */
    public static void unsubscribePlaylist(String playlist_id, final ListCallback callback) {
        final String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/unsubscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, playlist_id, getAuthToken()});
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "Unsubscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().execute(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1027 marks an unsubscribe failure.
                    callback.onError(error, -1027);
                }
            }
        });
    }

    /**
     * The user's purchases come back as a list holding at most one item, the object built by
     * parsePurchases from the whole response. The list is empty when that returns null.
     */
    public static void searchPurchases(final ListCallback callback) {
        final String url = String.format("https://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, getAuthToken()});
        QobuzRequestBody searchCache = QobuzSearchCache.getInstance().loadSearch(url);
        // As in getPlaylistDetail, a cache hit calls onSuccess at once and the network request is
        // still sent, so the callback can fire twice.
        if (!(searchCache == null || searchCache.searchUrl == null || searchCache.searchUrl.length() <= 0)) {
            String json = new String(searchCache.content);
            try {
                List<QobuzBaseItem> list = new ArrayList();
                QobuzBaseItem qb = parsePurchases(new JSONObject(json));
                if (qb != null) {
                    list.add(qb);
                }
                // Unlike getPlaylistDetail, callback is not null-checked on the success paths,
                // while onFailure does check it.
                callback.onSuccess(list);
            } catch (JSONException e) {
                // A cached body that fails to parse is only logged. The callback hears nothing
                // from the cache path.
                e.printStackTrace();
            }
        }
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "searchPurchases url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().execute(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse result = (HttpResponse) param;
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String response = result.body;
                QobuzRequestBody request = new QobuzRequestBody();
                request.searchUrl = url;
                request.content = response.getBytes();
                // The body is cached before parsing, so an unparseable response is also replayed
                // from the cache next time.
                QobuzSearchCache.getInstance().saveSearch(request);
                try {
                    List<QobuzBaseItem> list = new ArrayList();
                    QobuzBaseItem qb = QobuzApi.parsePurchases(new JSONObject(response));
                    if (qb != null) {
                        list.add(qb);
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    // A JSON error on the fresh response is only logged as well. Neither onSuccess
                    // nor onError is called, so callers waiting on this request get no reply.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1028 marks a purchases request failure.
                    callback.onError(error, -1028);
                }
            }
        });
    }
}
