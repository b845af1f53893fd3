package com.galsaza.action.qobuz;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin client for the featured-album lists. Each fetch may report twice: once from the stored copy
 * of an earlier response and once from the network.
 */
public class QobuzApi {

    public interface ListCallback {
        void onSuccess(List<QobuzBaseItem> result);
        void onError(Throwable error, int status);
    }

    public interface UserInfoCallback {
        void onSuccess(QobuzGetUserInfoItem item);
        void onFailure(Throwable error);
    }

    /**
     * Every key is optional. A missing key leaves the field at its default. The first
     * JSONException stops parsing, but the item is still returned with the fields filled so far. A
     * null input yields an empty item, never null.
     */
    private static QobuzBaseItem parseDownloadChartsItem(JSONObject jsonAlbum) {
        QobuzDownloadChartsItem item = new QobuzDownloadChartsItem();
        if (null != jsonAlbum) {
            try {
                if (jsonAlbum.has("tracks_count")) {
                    item.tracks_count = jsonAlbum.getInt("tracks_count");
                }
                if (jsonAlbum.has("genre")) {
                    JSONObject genreJson = jsonAlbum.getJSONObject("genre");
                    if (genreJson.has("name")) {
                        item.genre_name = genreJson.getString("name");
                    }
                    if (genreJson.has("id")) {
                        item.genre_id = genreJson.getInt("id");
                    }
                    if (genreJson.has("color")) {
                        item.genre_color = genreJson.getString("color");
                    }
                    if (genreJson.has("slug")) {
                        item.genre_slug = genreJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("image")) {
                    JSONObject imgJsonObj = jsonAlbum.getJSONObject("image");
                    if (imgJsonObj.has("thumbnail"))
                        item.image_thumbnail = imgJsonObj.getString("thumbnail");
                    if (imgJsonObj.has("small"))
                        item.image_small = imgJsonObj.getString("small");
                    if (imgJsonObj.has("large"))
                        item.image_large = imgJsonObj.getString("large");
                }
                if (jsonAlbum.has("media_count")) {
                    item.media_count = jsonAlbum.getInt("media_count");
                }
                if (jsonAlbum.has("label")) {
                    JSONObject labelJson = jsonAlbum.getJSONObject("label");
                    if (labelJson.has("name")) {
                        item.label_name = labelJson.getString("name");
                    }
                    if (labelJson.has("id")) {
                        item.label_id = labelJson.getInt("id");
                    }
                    if (labelJson.has("albums_count")) {
                        item.label_albums_count = labelJson.getInt("albums_count");
                    }
                    if (labelJson.has("supplier_id")) {
                        item.label_supplier_id = labelJson.getInt("supplier_id");
                    }
                    if (labelJson.has("slug")) {
                        item.label_slug = labelJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("id")) {
                    item.id = jsonAlbum.getString("id");
                }
                if (jsonAlbum.has("duration")) {
                    item.duration = jsonAlbum.getLong("duration");
                }
                if (jsonAlbum.has("released_at")) {
                    item.released_at = jsonAlbum.getString("released_at");
                }
                if (jsonAlbum.has("title")) {
                    item.title = jsonAlbum.getString("title");
                }
                if (jsonAlbum.has("qobuz_id")) {
                    item.qobuz_id = jsonAlbum.getLong("qobuz_id");
                }
                if (jsonAlbum.has("artist")) {
                    JSONObject artistJson = jsonAlbum.getJSONObject("artist");
                    if (artistJson.has("name")) {
                        item.artist_name = artistJson.getString("name");
                    }
                    if (artistJson.has("id")) {
                        item.artist_id = artistJson.getString("id");
                    }
                    if (artistJson.has("albums_count")) {
                        item.artist_albums_count = artistJson.getInt("albums_count");
                    }
                    if (artistJson.has("slug")) {
                        item.artist_slug = artistJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("popularity")) {
                    item.popularity = jsonAlbum.getString("popularity");
                }
                if (jsonAlbum.has("purchasable")) {
                    item.purchasable = jsonAlbum.getBoolean("purchasable");
                }
                if (jsonAlbum.has("streamable")) {
                    item.streamable = jsonAlbum.getBoolean("streamable");
                }
                if (jsonAlbum.has("previewable")) {
                    item.previewable = jsonAlbum.getBoolean("previewable");
                }
                if (jsonAlbum.has("sampleable")) {
                    item.sampleable = jsonAlbum.getBoolean("sampleable");
                }
                if (jsonAlbum.has("downloadable")) {
                    item.downloadable = jsonAlbum.getBoolean("downloadable");
                }
                if (jsonAlbum.has("displayable")) {
                    item.displayable = jsonAlbum.getBoolean("displayable");
                }
                if (jsonAlbum.has("streamable_at")) {
                    item.streamable_at = jsonAlbum.getString("streamable_at");
                }
                if (jsonAlbum.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = jsonAlbum.getString("maximum_sampling_rate");
                }
                if (jsonAlbum.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = jsonAlbum.getString("maximum_bit_depth");
                }
                if (jsonAlbum.has("hires")) {
                    item.hires = jsonAlbum.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Cuts from "&user_auth_token=" to the end so the token never reaches the log. For example,
     * "...&genre_ids=1&user_auth_token=abc" becomes "...&genre_ids=1". The token must stay the
     * last parameter, because anything after it is dropped from the logged text as well.
     */
    private static String withoutAuthToken(String url) {
        int index = url.indexOf("&user_auth_token=");
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * The URL includes the auth token and the checked genre ids, so a change of user or genre
     * selection produces a different cache key.
     */
    public static void fetchEditorPicks(int offset, int limit, final ListCallback callback) {
        String genreids = QobuzLocalStore.getInstance().getCheckedGenreIds();
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", QobuzAppConfig.appId, offset, limit, genreids, getAuthToken());
        // 查询缓存，先显示出缓存的数据
        QobuzRequestBody url0 = QobuzSearchCache.getInstance().loadSearch(url);
        // A cached hit calls onSuccess right away, and the network request still follows. Callers
        // must therefore accept onSuccess twice, or onError followed by onSuccess, for one call.
        // Unlike the network path, this path has no null check on callback.
        if (url0 != null) {
            String requestUrl = url0.searchUrl;
            if (null != requestUrl && requestUrl.length()>0) {
                // Bytes are decoded with the platform default charset, which matches the
                // getBytes() used when the response was saved.
                String content = new String(url0.content);
                try {
                    JSONObject obj = new JSONObject(content);
                    List<QobuzBaseItem> result = parseEditorPicksAlbums(obj);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        // Logs the URL with the token removed.
        AppLogger.log("MUZO-UI", "request url = " + withoutAuthToken(url));
        HttpClient2.getInstance().getWithHeaders(getHeaders(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // A null result is sent to onFailure, so the caller sees status -1005 instead of a
                // ClassCastException or NullPointerException.
                if (result == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) result;
                if (null != response) {
                    String content = response.body;
                    // The raw body is saved before it is parsed, so a body that fails to parse is
                    // still cached. Every later cached read of it will then report "json error"
                    // with status 500.
                    QobuzRequestBody saveReq = new QobuzRequestBody();
                    saveReq.searchUrl = url;
                    saveReq.content = content.getBytes();

                    QobuzSearchCache.getInstance().saveSearch(saveReq);

                    try {
                        JSONObject obj = new JSONObject(content);
                        List<QobuzBaseItem> result2 = parseEditorPicksAlbums(obj);
                        callback.onSuccess(result2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Status 500 is a local marker for unparseable JSON, not a real HTTP
                        // status.
                        callback.onError(new Exception("json error"), 500);
                    }
                }
                else {
                    this.onFailure(new Exception("err"));
                }
            }

            // -1005 marks a network failure for editor picks, and -1006 marks one for press
            // awards, so callers can tell which list failed.
            @Override
            public void onFailure(Exception e) {
                if (callback != null)
                    callback.onError(e, -1005);
            }

        });
    }

    /**
     * Expects {"albums":{"items":[...]}}. A missing "albums" or "items" gives an empty list. A
     * JSONException partway through keeps the albums parsed before it.
     */
    private static List<QobuzBaseItem> parseEditorPicksAlbums(JSONObject obj) {
        JSONObject albums = null;
        List<QobuzBaseItem> listAlbums = new ArrayList<>();
        if (null != obj) {
            try {
                if (obj.has("albums")) {
                    albums = obj.getJSONObject("albums");
                }

                JSONArray items = null;
                if (null != albums) {
                    if (albums.has("items")) {
                        items = albums.getJSONArray("items");
                    }

                    if (null != items) {
                        int nItemCount = items.length();
                        for (int i=0; i<nItemCount; i++) {
                            // getJSONObject throws if an entry is not an object, and that ends the
                            // loop for all later entries.
                            JSONObject artistObj = items.getJSONObject(i);
                            QobuzBaseItem artist = parseSelectedAlbum(artistObj);
                            // The parse method never returns null, so every entry is added.
                            if (null != artist) {
                                listAlbums.add(artist);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listAlbums;
    }

    /**
     * Same optional-key rules as parseDownloadChartsItem. "displayable" is not read here, so it
     * keeps its default.
     */
    private static QobuzBaseItem parseSelectedAlbum(JSONObject jsonAlbum) {
        QobuzSelectedByQobuzItem item = new QobuzSelectedByQobuzItem();
        if (null != jsonAlbum) {
            try {
                if (jsonAlbum.has("image")) {
                    JSONObject imgJsonObj = jsonAlbum.getJSONObject("image");
                    if (imgJsonObj.has("thumbnail"))
                        item.image_thumbnail = imgJsonObj.getString("thumbnail");
                    if (imgJsonObj.has("small"))
                        item.image_small = imgJsonObj.getString("small");
                    if (imgJsonObj.has("large"))
                        item.image_large = imgJsonObj.getString("large");
                }
                if (jsonAlbum.has("media_count")) {
                    item.media_count = jsonAlbum.getInt("media_count");
                }
                if (jsonAlbum.has("artist")) {
                    JSONObject artistJson = jsonAlbum.getJSONObject("artist");
                    if (artistJson.has("name")) {
                        item.artist_name = artistJson.getString("name");
                    }
                    if (artistJson.has("id")) {
                        item.artist_id = artistJson.getString("id");
                    }
                    if (artistJson.has("albums_count")) {
                        item.artist_albums_count = artistJson.getInt("albums_count");
                    }
                    if (artistJson.has("slug")) {
                        item.artist_slug = artistJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("released_at")) {
                    item.released_at = jsonAlbum.getString("released_at");
                }
                if (jsonAlbum.has("label")) {
                    JSONObject labelJson = jsonAlbum.getJSONObject("label");
                    if (labelJson.has("name")) {
                        item.label_name = labelJson.getString("name");
                    }
                    if (labelJson.has("id")) {
                        item.label_id = labelJson.getInt("id");
                    }
                    if (labelJson.has("albums_count")) {
                        item.label_albums_count = labelJson.getInt("albums_count");
                    }
                    if (labelJson.has("supplier_id")) {
                        item.label_supplier_id = labelJson.getInt("supplier_id");
                    }
                    if (labelJson.has("slug")) {
                        item.label_slug = labelJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("title")) {
                    item.title = jsonAlbum.getString("title");
                }
                if (jsonAlbum.has("duration")) {
                    item.duration = jsonAlbum.getLong("duration");
                }
                if (jsonAlbum.has("popularity")) {
                    item.popularity = jsonAlbum.getString("popularity");
                }
                if (jsonAlbum.has("tracks_count")) {
                    item.tracks_count = jsonAlbum.getInt("tracks_count");
                }
                if (jsonAlbum.has("genre")) {
                    JSONObject genreJson = jsonAlbum.getJSONObject("genre");
                    if (genreJson.has("name")) {
                        item.genre_name = genreJson.getString("name");
                    }
                    if (genreJson.has("id")) {
                        item.genre_id = genreJson.getInt("id");
                    }
                    if (genreJson.has("color")) {
                        item.genre_color = genreJson.getString("color");
                    }
                    if (genreJson.has("slug")) {
                        item.genre_slug = genreJson.getString("slug");
                    }
                }
                if (jsonAlbum.has("id")) {
                    item.id = jsonAlbum.getString("id");
                }
                if (jsonAlbum.has("qobuz_id")) {
                    item.qobuz_id = jsonAlbum.getLong("qobuz_id");
                }
                if (jsonAlbum.has("purchasable")) {
                    item.purchasable = jsonAlbum.getBoolean("purchasable");
                }
                if (jsonAlbum.has("streamable")) {
                    item.streamable = jsonAlbum.getBoolean("streamable");
                }
                if (jsonAlbum.has("previewable")) {
                    item.previewable = jsonAlbum.getBoolean("previewable");
                }
                if (jsonAlbum.has("sampleable")) {
                    item.sampleable = jsonAlbum.getBoolean("sampleable");
                }
                if (jsonAlbum.has("downloadable")) {
                    item.downloadable = jsonAlbum.getBoolean("downloadable");
                }
                if (jsonAlbum.has("streamable_at")) {
                    item.streamable_at = jsonAlbum.getString("streamable_at");
                }
                if (jsonAlbum.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = jsonAlbum.getString("maximum_sampling_rate");
                }
                if (jsonAlbum.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = jsonAlbum.getString("maximum_bit_depth");
                }
                if (jsonAlbum.has("hires")) {
                    item.hires = jsonAlbum.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Same flow as fetchEditorPicks but with type=press-awards, so it reports twice in the same
     * way when a cached copy exists.
     */
    public static void fetchPressAwards(int offset, int limit, final ListCallback callback) {
        String genreids = QobuzLocalStore.getInstance().getCheckedGenreIds();
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=press-awards&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", QobuzAppConfig.appId, offset, limit, genreids, getAuthToken());
        // 查询缓存，先显示出缓存的数据
        QobuzRequestBody url0 = QobuzSearchCache.getInstance().loadSearch(url);
        if (url0 != null) {
            String requestUrl = url0.searchUrl;
            if (null != requestUrl && requestUrl.length()>0) {
                String content = new String(url0.content);
                try {
                    JSONObject obj = new JSONObject(content);
                    List<QobuzBaseItem> result = parsePressAwardAlbums(obj);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        // The log label differs from the method name. Search by this text when tracing these
        // requests.
        AppLogger.log("MUZO-UI", "searchSelectedByTheMedia url = " + withoutAuthToken(url));
        HttpClient2.getInstance().getWithHeaders(getHeaders(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) result;
                if (null != response) {
                    String content = response.body;
                    QobuzRequestBody saveReq = new QobuzRequestBody();
                    saveReq.searchUrl = url;
                    saveReq.content = content.getBytes();

                    QobuzSearchCache.getInstance().saveSearch(saveReq);
                    try {
                        JSONObject obj = new JSONObject(content);
                        List<QobuzBaseItem> result2 = parsePressAwardAlbums(obj);
                        callback.onSuccess(result2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new Exception("json error"), 500);
                    }
                }
                else {
                    this.onFailure(new Exception("err"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // -1006 is the network-failure marker for press awards, kept distinct from -1005.
                if(callback != null)
                    callback.onError(e, -1006);
            }

        });
    }

    /**
     * Same structure and failure rules as parseEditorPicksAlbums, but each entry goes through
     * parseSelectedByTheMedia.
     */
    private static List<QobuzBaseItem> parsePressAwardAlbums(JSONObject obj) {
        JSONObject albums = null;
        List<QobuzBaseItem> listAlbums = new ArrayList<>();
        if (null != obj) {
            try {
                if (obj.has("albums")) {
                    albums = obj.getJSONObject("albums");
                }

                JSONArray items = null;
                if (null != albums) {
                    if (albums.has("items")) {
                        items = albums.getJSONArray("items");
                    }

                    if (null != items) {
                        int nItemCount = items.length();
                        for (int i=0; i<nItemCount; i++) {
                            JSONObject artistObj = items.getJSONObject(i);
                            QobuzBaseItem artist = parseSelectedByTheMedia(artistObj);
                            if (null != artist) {
                                listAlbums.add(artist);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listAlbums;
    }
}
