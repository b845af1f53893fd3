package com.galsaza.action.qobuz;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.async.HttpClient2;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzApi {

    /**
     * Callback for list results.
     */
    public interface ListCallback {
        void onSuccess(List<QobuzBaseItem> items);
        void onError(Throwable throwable, int errorCode);
    }

    public static interface UserInfoCallback {
        void onSuccess(QobuzGetUserInfoItem item);

        void onError(Throwable throwable);
    }


    /**
     * Fetches one album with up to 500 of its tracks and delivers it as a one-element list. A
     * cached response for the same URL is delivered first, and the network request still runs
     * afterwards, so onSuccess can be called twice: first with cached data, then with fresh data.
     */
    public static void getAlbumDetail(String albumId, final ListCallback callback) {
        // The URL also serves as the cache key. It contains the auth token, so a cached entry only
        // matches while the token is unchanged. offset=0 and limit=500 mean at most 500 tracks
        // come back in one response.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                albumId, QobuzAppConfig.appId,
                getAuthToken());

        AppLog.logger.log("MUZO-UI", "release detail url = " + url);

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        // A cached entry counts only when it carries a non-empty searchUrl. Entries without one
        // are ignored, and the request below goes ahead.
        if (requestBody != null && requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
            String str = new String(requestBody.content);
            try {
                List<QobuzBaseItem> items = parseAlbumList(new JSONObject(str));
                callback.onSuccess(items);
            } catch (JSONException e) {
                e.printStackTrace();
                // Error code 500 here means the stored body was not valid JSON. A network failure
                // uses its own code in onFailure instead.
                callback.onError(new Exception("json error"), 500);
            }
        }

        // This runs whether or not the cache was hit, so the cache is refreshed on every call.
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object it) {
                if (it == null) {
                    // A null result is sent down the same failure path as a transport error, so
                    // the caller sees code -1014.
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse)it;
                    List<QobuzBaseItem> items = null;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {

                        String str = response.body;

                        // write to cache
                        QobuzRequestBody requestBody = new QobuzRequestBody();
                        requestBody.searchUrl = url;
                        // The response is cached before it is parsed. A body that does not parse
                        // is still stored, and a later cache read of it reports a JSON error.
                        requestBody.content = str.getBytes();
                        QobuzSearchCache.getInstance().saveSearch(requestBody);

                        try {
                            JSONObject obj = new JSONObject(str);
                            items = parseAlbumList(obj);
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // -1014 is the code this method uses for any failure other than a JSON parse
                    // error. The other request methods use -1015 and -1016, so callers can tell
                    // which call failed.
                    callback.onError(e, -1014);
                }
            }
        });
    }

    /**
     * Wraps the single album object in a list so it fits ListCallback. The list is empty only when
     * parseAlbumItem returns null, which happens only for a null object.
     */
    private static List<QobuzBaseItem> parseAlbumList(final JSONObject obj) {
        List<QobuzBaseItem> retList = new ArrayList<QobuzBaseItem>();

        QobuzBaseItem comingItem = parseAlbumItem(obj);
        if (comingItem != null) {
            retList.add(comingItem);
        }

        return retList;
    }

    /**
     * Copies the album fields it recognises into a NewReleaseDetailItem. Missing keys leave the
     * field at its default. A JSONException stops copying partway, but the partly filled item is
     * still returned instead of null, so callers cannot tell a truncated parse from a full one.
     */
    private static QobuzBaseItem parseAlbumItem(final JSONObject obj) {
        if(obj == null) {
            return null;
        } else {
            NewReleaseDetailItem item = new NewReleaseDetailItem();
            try {
                if (obj.has("genre")) {
                    JSONObject tmpObj = obj.getJSONObject("genre");
                    if (tmpObj.has("id")) {
                        item.mAlbumInfoItem.genre_id = tmpObj.getString("id");
                    }

                    if (tmpObj.has("color")) {
                        item.mAlbumInfoItem.genre_color = tmpObj.getString("color");
                    }

                    if (tmpObj.has("name")) {
                        item.mAlbumInfoItem.genre_name = tmpObj.getString("name");
                    }

                    if (tmpObj.has("slug")) {
                        item.mAlbumInfoItem.genre_slug = tmpObj.getString("slug");
                    }
                }

                // Only the first entry of "goodies" is read. Any further entries are ignored, and
                // an empty array leaves all goodies fields unset.
                if (obj.has("goodies")) {
                    JSONArray tmpArray = obj.getJSONArray("goodies");
                    if (tmpArray != null && tmpArray.length() > 0) {
                        JSONObject tmpObj = tmpArray.getJSONObject(0);

                        if (tmpObj.has("id")) {
                            item.mAlbumInfoItem.goodies_id = tmpObj.getString("id");
                        }

                        if (tmpObj.has("original_url")) {
                            item.mAlbumInfoItem.goodies_original_url = tmpObj.getString("original_url");
                        }

                        if (tmpObj.has("description")) {
                            item.mAlbumInfoItem.goodies_description = tmpObj.getString("description");
                        }

                        if (tmpObj.has("name")) {
                            item.mAlbumInfoItem.goodies_name = tmpObj.getString("name");
                        }

                        if (tmpObj.has("file_format_id")) {
                            item.mAlbumInfoItem.goodies_file_format_id = tmpObj.getString("file_format_id");
                        }

                        if (tmpObj.has("url")) {
                            item.mAlbumInfoItem.goodies_url = tmpObj.getString("url");
                        }
                    }
                }

                if (obj.has("tracks_count")) {
                    // Numeric fields such as counts, durations and rates are read with getString,
                    // which also accepts JSON numbers and turns them into their text form. A value
                    // of 12 is stored as "12", so these fields hold strings, not numbers.
                    item.mAlbumInfoItem.tracks_count = obj.getString("tracks_count");
                }

                if (obj.has("id")) {
                    item.mAlbumInfoItem.id = obj.getString("id");
                }

                if (obj.has("title")) {
                    item.mAlbumInfoItem.title = obj.getString("title");
                }

                if (obj.has("description")) {
                    item.mAlbumInfoItem.description = obj.getString("description");
                }

                if (obj.has("created_at")) {
                    item.mAlbumInfoItem.created_at = obj.getString("created_at");
                }

                if (obj.has("artist")) {
                    JSONObject tmpObj = obj.getJSONObject("artist");
                    if (tmpObj.has("id")) {
                        item.mAlbumInfoItem.artist_id = tmpObj.getString("id");
                    }

                    if (tmpObj.has("albums_count")) {
                        item.mAlbumInfoItem.artist_albums_count = tmpObj.getString("albums_count");
                    }

                    if (tmpObj.has("name")) {
                        item.mAlbumInfoItem.artist_name = tmpObj.getString("name");
                    }

                    if (tmpObj.has("slug")) {
                        item.mAlbumInfoItem.artist_slug = tmpObj.getString("slug");
                    }
                }

                if (obj.has("image")) {
                    JSONObject tmpObj = obj.getJSONObject("image");
                    if (tmpObj.has("thumbnail")) {
                        item.mAlbumInfoItem.image_thumbnail = tmpObj.getString("thumbnail");
                    }

                    if (tmpObj.has("small")) {
                        item.mAlbumInfoItem.image_small = tmpObj.getString("small");
                    }

                    if (tmpObj.has("large")) {
                        item.mAlbumInfoItem.image_large = tmpObj.getString("large");
                    }
                }

                if (obj.has("media_count")) {
                    item.mAlbumInfoItem.media_count = obj.getString("media_count");
                }

                if (obj.has("copyright")) {
                    item.mAlbumInfoItem.copyright = obj.getString("copyright");
                }

                if (obj.has("product_url")) {
                    item.mAlbumInfoItem.product_url = obj.getString("product_url");
                }

                if (obj.has("url")) {
                    item.mAlbumInfoItem.url = obj.getString("url");
                }

                if (obj.has("duration")) {
                    item.mAlbumInfoItem.duration = obj.getString("duration");
                }

                if (obj.has("released_at")) {
                    // The JSON key is "released_at", but the value goes into the field named
                    // release_at.
                    item.mAlbumInfoItem.release_at = obj.getString("released_at");
                }

                if (obj.has("slug")) {
                    item.mAlbumInfoItem.slug = obj.getString("slug");
                }

                if (obj.has("relative_url")) {
                    item.mAlbumInfoItem.relative_url = obj.getString("relative_url");
                }

                if (obj.has("qobuz_id")) {
                    item.mAlbumInfoItem.qobuz_id = obj.getString("qobuz_id");
                }

                if (obj.has("product_sales_factors_yearly")) {
                    item.mAlbumInfoItem.product_sales_factors_yearly = obj.getString("product_sales_factors_yearly");
                }

                if (obj.has("purchasable")) {
                    // getBoolean accepts a JSON boolean or the strings "true"/"false". Any other
                    // value throws, and that ends parsing of the remaining fields.
                    item.mAlbumInfoItem.purchasable = obj.getBoolean("purchasable");
                }

                if (obj.has("streamable")) {
                    item.mAlbumInfoItem.streamable = obj.getBoolean("streamable");
                }

                if (obj.has("previewable")) {
                    item.mAlbumInfoItem.previewable = obj.getBoolean("previewable");
                }

                if (obj.has("sampleable")) {
                    item.mAlbumInfoItem.sampleable = obj.getBoolean("sampleable");
                }

                if (obj.has("downloadable")) {
                    item.mAlbumInfoItem.downloadable = obj.getBoolean("downloadable");
                }

                if (obj.has("displayable")) {
                    item.mAlbumInfoItem.displayable = obj.getBoolean("displayable");
                }

                if (obj.has("streamable_at")) {
                    item.mAlbumInfoItem.streamable_at = obj.getString("streamable_at");
                }

                if (obj.has("maximum_sampling_rate")) {
                    item.mAlbumInfoItem.maximum_sampling_rate = obj.getString("maximum_sampling_rate");
                }

                if (obj.has("maximum_bit_depth")) {
                    item.mAlbumInfoItem.maximum_bit_depth = obj.getString("maximum_bit_depth");
                }

                if (obj.has("hires")) {
                    item.mAlbumInfoItem.hires = obj.getBoolean("hires");
                }

                // The "tracks" object holds paging data (offset, limit, total) as well as the
                // track list. mTracksList can end up null if parseTracks fails.
                if (obj.has("tracks")) {
                    JSONObject tmpObj = obj.getJSONObject("tracks");
                    if (tmpObj != null) {
                        if (tmpObj.has("offset")) {
                            item.mAlbumInfoItem.tracks_offset = tmpObj.getString("offset");
                        }

                        if (tmpObj.has("limit")) {
                            item.mAlbumInfoItem.tracks_limit = tmpObj.getString("limit");
                        }

                        if (tmpObj.has("total")) {
                            item.mAlbumInfoItem.tracks_total = tmpObj.getString("total");
                        }

                        item.mTracksList = parseTracks(tmpObj);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return item;
        }
    }

    /**
     * Builds one NewReleaseDetailTracks per entry of obj.items. Returns null for a null object, a
     * null array, or any JSONException, so one malformed track drops the whole list. A missing
     * "items" key gives an empty list instead of null.
     */
    private static List<QobuzBaseItem> parseTracks(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            List<QobuzBaseItem> retList = new ArrayList<QobuzBaseItem>();
            try {
                if (obj.has("items")) {
                    JSONArray itemArray = obj.getJSONArray("items");
                    if (itemArray == null) {
                        return null;
                    }

                    int count = itemArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject tmpObj = itemArray.getJSONObject(i);
                        // A JSON null entry is skipped, so the list may be shorter than the
                        // "items" array.
                        if (tmpObj != null) {
                            NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
                            if (tmpObj.has("id")) {
                                tracks.id = tmpObj.getString("id");
                            }

                            if (tmpObj.has("composer")) {
                                JSONObject compObj = tmpObj.getJSONObject("composer");
                                if (compObj.has("id")) {
                                    tracks.composer_id = compObj.getString("id");
                                }

                                if (compObj.has("name")) {
                                    tracks.composer_name = compObj.getString("name");
                                }
                            }

                            if (tmpObj.has("performers")) {
                                // "performers" is stored as a single raw string. The separate
                                // "performer" object below supplies the structured id and name.
                                tracks.performers = tmpObj.getString("performers");
                            }

                            if (tmpObj.has("duration")) {
                                tracks.duration = tmpObj.getString("duration");
                            }

                            if (tmpObj.has("title")) {
                                tracks.title = tmpObj.getString("title");
                            }

                            if (tmpObj.has("performer")) {
                                JSONObject compObj = tmpObj.getJSONObject("performer");
                                if (compObj.has("id")) {
                                    tracks.performer_id = compObj.getString("id");
                                }

                                if (compObj.has("name")) {
                                    tracks.performer_name = compObj.getString("name");
                                }
                            }

                            if (tmpObj.has("copyright")) {
                                tracks.copyright = tmpObj.getString("copyright");
                            }

                            if (tmpObj.has("media_number")) {
                                tracks.media_number = tmpObj.getString("media_number");
                            }

                            if (tmpObj.has("track_number")) {
                                tracks.track_number = tmpObj.getString("track_number");
                            }

                            if (tmpObj.has("version")) {
                                tracks.version = tmpObj.getString("version");
                            }

                            if (tmpObj.has("purchasable")) {
                                tracks.purchasable = tmpObj.getBoolean("purchasable");
                            }

                            if (tmpObj.has("streamable")) {
                                tracks.streamable = tmpObj.getBoolean("streamable");
                            }

                            if (tmpObj.has("previewable")) {
                                tracks.previewable = tmpObj.getBoolean("previewable");
                            }

                            if (tmpObj.has("sampleable")) {
                                tracks.sampleable = tmpObj.getBoolean("sampleable");
                            }

                            if (tmpObj.has("downloadable")) {
                                tracks.downloadable = tmpObj.getBoolean("downloadable");
                            }

                            if (tmpObj.has("displayable")) {
                                tracks.displayable = tmpObj.getBoolean("displayable");
                            }

                            if (tmpObj.has("streamable_at")) {
                                tracks.streamable_at = tmpObj.getString("streamable_at");
                            }

                            if (tmpObj.has("maximum_sampling_rate")) {
                                tracks.maximum_sampling_rate = tmpObj.getString("maximum_sampling_rate");
                            }

                            if (tmpObj.has("maximum_bit_depth")) {
                                tracks.maximum_bit_depth = tmpObj.getString("maximum_bit_depth");
                            }

                            if (tmpObj.has("hires")) {
                                tracks.hires = tmpObj.getBoolean("hires");
                            }

                            retList.add(tracks);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning null here discards the tracks already parsed.
                return null;
            }

            return retList;
        }
    }

    // 获取畅销专辑
    public static void getFeaturedAlbums(int genreId, int offset, int limit, final ListCallback callback){
        // The type is fixed to best-sellers. Genre, offset and limit go into the URL, so each page
        // and each genre is cached separately.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?genre_ids=%d&offset=%d&limit=%d&type=best-sellers&app_id=%s&user_auth_token=%s",
                genreId, offset, limit, QobuzAppConfig.appId, getAuthToken());

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        // Same cache-then-network order as getAlbumDetail. A cache hit can lead to two onSuccess
        // calls.
        if (requestBody != null) {
            if (requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
                String str = new String(requestBody.content);
                try {
                    // Both the cached and the fresh body are parsed by parseNewReleases, so the
                    // two deliveries have the same shape.
                    List<QobuzBaseItem> items = parseNewReleases(new JSONObject(str));
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object it) {
                if (it == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse)it;
                    List<QobuzBaseItem> items = null;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        String str = response.body;

                        // write to cache
                        QobuzRequestBody requestBody = new QobuzRequestBody();
                        requestBody.searchUrl = url;
                        // The body is cached before it is parsed, so a malformed response is
                        // stored too.
                        requestBody.content = str.getBytes();
                        QobuzSearchCache.getInstance().saveSearch(requestBody);

                        try {
                            JSONObject obj = new JSONObject(str);
                            items = parseNewReleases(obj);
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // -1015 marks a transport failure or a null result from the featured-albums
                    // request.
                    callback.onError(e, -1015);
                }
            }
        });
    }

    // 获取艺术家相关查询
    public static void getSimilarArtists(String artistId, int offset, int limit, final ListCallback callback) {
        final String url = String.format("https://www.qobuz.com/api.json/0.2/artist/getSimilarArtists?app_id=%s&offset=%d&limit=%d&artist_id=%s&user_auth_token=%s",
                QobuzAppConfig.appId,
                offset,
                limit,
                artistId,
                getAuthToken());

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        // A cached entry is used only when its searchUrl is non-empty.
        if (requestBody != null && requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
            String str = new String(requestBody.content);
            try {
                List<QobuzBaseItem> items = parseSimilarArtists(new JSONObject(str));
                callback.onSuccess(items);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        // The log line comes after any cache delivery and just before the request is sent, so it
        // appears even when a cached result was already returned.
        AppLog.logger.log("MUZO-UI", "searchSimilarArtists url = " + url);
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object it) {

                if (it == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse)it;
                    List<QobuzBaseItem> items = null;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {

                        String str = response.body;

                        // write to cache
                        QobuzRequestBody requestBody = new QobuzRequestBody();
                        requestBody.searchUrl = url;
                        requestBody.content = str.getBytes();
                        QobuzSearchCache.getInstance().saveSearch(requestBody);

                        try {
                            JSONObject obj = new JSONObject(str);
                            items = parseSimilarArtists(obj);
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // -1016 marks a transport failure or a null result from the similar-artists
                    // request.
                    callback.onError(e, -1016);
                }
            }
        });
    }

    /**
     * Reads artists.items into SimilarArtistItem objects. A null object, a missing "artists" or
     * "items" key, or a null array returns null instead of an empty list, so callers must handle
     * null.
     */
    private static List<QobuzBaseItem> parseSimilarArtists(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        List<QobuzBaseItem> retList = new ArrayList<QobuzBaseItem>();

        try {
            if (!obj.has("artists")) {
                return null;
            }
            JSONObject tmpObj = obj.getJSONObject("artists");

            if (!tmpObj.has("items")) {
                return null;
            }
            JSONArray itemArray = tmpObj.getJSONArray("items");
            if (itemArray == null) {
                return null;
            }

            int count = itemArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject simiObj = itemArray.getJSONObject(i);
                // A JSON null entry makes parseSimilarArtist return null, and that entry is
                // skipped.
                QobuzBaseItem item = parseSimilarArtist(simiObj);
                if (item != null) {
                    retList.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retList;
    }

    /**
     * Copies the recognised artist fields. Missing keys leave defaults, and a JSONException
     * returns the partly filled item instead of null.
     */
    private static QobuzBaseItem parseSimilarArtist(final JSONObject itemJsonObj){
        if(itemJsonObj == null){
            return null;
        } else {
            SimilarArtistItem item = new SimilarArtistItem();
            try {

                if (itemJsonObj.has("id")) {
                    item.id = itemJsonObj.getString("id");
                }

                if (itemJsonObj.has("name")) {
                    item.name = itemJsonObj.getString("name");
                }

                if (itemJsonObj.has("slug")) {
                    item.slug = itemJsonObj.getString("slug");
                }

                if (itemJsonObj.has("albums_count")) {
                    item.albums_count = itemJsonObj.getString("albums_count");
                }

                if (itemJsonObj.has("picture")) {
                    item.picture = itemJsonObj.getString("picture");
                }

                if (itemJsonObj.has("media_count")) {
                    item.media_count = itemJsonObj.getString("media_count");
                }

                if (itemJsonObj.has("hires")) {
                    item.hires = itemJsonObj.getBoolean("hires");
                }

                // The artist image object has five sizes (small, medium, large, extralarge, mega).
                // The album image object has thumbnail, small and large, so the two field sets
                // differ.
                if (itemJsonObj.has("image")) {
                    JSONObject jsonObj = itemJsonObj.getJSONObject("image");

                    if (jsonObj.has("small")) {
                        item.image_small = jsonObj.getString("small");
                    }

                    if (jsonObj.has("medium")) {
                        item.image_medium = jsonObj.getString("medium");
                    }

                    if (jsonObj.has("large")) {
                        item.image_large = jsonObj.getString("large");
                    }

                    if (jsonObj.has("extralarge")) {
                        item.image_extralarge = jsonObj.getString("extralarge");
                    }

                    if (jsonObj.has("mega")) {
                        item.image_mega = jsonObj.getString("mega");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return item;
        }
    }

}
