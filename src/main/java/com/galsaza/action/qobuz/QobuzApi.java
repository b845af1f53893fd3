package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzCredentialItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qobuz API
 */

public class QobuzApi {

    public interface ListCallback {
        public void onError(Throwable error, int errCode);

        public void onSuccess7(List<QobuzBaseItem> list);
    }

    public interface UserInfoCallback {
        public void onSuccess6(QobuzGetUserInfoItem item);

        public void onError(Throwable error);
    }

    private static List<HttpClient.Param> getListeners() {
        return DefaultHeaders.defaultHeaders();
    }

    private static String getAuthToken() {
        QobuzGetUserInfoItem item = QobuzLocalStore.getInstance().loadCurrentUserInfo();
        // Returns "" when no user is stored or the token is null, so request URLs still format
        // with an empty user_auth_token value.
        return item == null ? "" : item.auth_token == null ? "" : item.auth_token;
    }

    public static void login(String user, String passwd, String qobuzAppId, String deviceMac, final UserInfoCallback callback) {
        DlnaService mDlnaService = WAApplication.instance.getPlayer();
        if (mDlnaService == null) {
            if (callback != null) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        }
        mDlnaService.qobuzLogin(user, passwd, qobuzAppId, deviceMac, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                if (callback != null) {
                    // map.get("Result") is read without a null check; a success reply without
                    // "Result" throws here.
                    QobuzGetUserInfoItem item = parseUserInfo(map.get("Result").toString());
                    callback.onSuccess6(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    // The device's error is replaced with a fixed message, so its cause does not
                    // reach the caller.
                    callback.onError(new Exception("User Login Failed."));
                }
            }
        });
    }

    public static void logout(String deviceMac, final UserInfoCallback callback) {
        DlnaService mDlnaService = WAApplication.instance.getPlayer();
        if (mDlnaService == null) {
            if (callback != null) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        }
        mDlnaService.qobuzLogout(deviceMac, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                if (callback != null) {
                    QobuzGetUserInfoItem item = parseLogoutResult(map.get("Result").toString());
                    // Logout reuses the user info type; only msg is filled, and it is "" when the
                    // reply has none.
                    callback.onSuccess6(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(new Exception("User Logout Failed."));
                }
            }
        });
    }

    private static QobuzGetUserInfoItem parseLogoutResult(String respond) {
        QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();

        try {
            JSONObject jsonObj = new JSONObject(respond);
            if (jsonObj.has("msg")) {
                item.msg = jsonObj.getString("msg");
            } else {
                item.msg = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    public static void getUserInfo(DlnaService mDlnaService, String qobuzAppId, final UserInfoCallback callback) {
        if (mDlnaService == null) {
            if (callback != null) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        }
        mDlnaService.qobuzGetUserInfo(qobuzAppId, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                if (callback != null) {
                    String json = map.get("Result").toString();
                    // the result holds the user's auth token and account data, so it is not logged
                    AppLog.AppLogger.log("MUZO-UI", "Qobuz getUserInfo received");
                    QobuzGetUserInfoItem item = parseUserInfo(json);
                    callback.onSuccess6(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    // Unlike login and logout, the device's error message is passed through.
                    callback.onError(new Exception(error.getMessage()));
                }
            }
        });

    }

    private static QobuzGetUserInfoItem parseUserInfo(String respond) {
        QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();

        try {
            JSONObject jsonObj = new JSONObject(respond);

            if (jsonObj.has("msg")) {
                item.msg = jsonObj.getString("msg");
            } else {
                // A missing "msg" is marked "Auto_Define" so callers can tell it apart from a
                // message the device sent.
                item.msg = "Auto_Define";
            }

            // the device reports these states instead of user data
            if (item.msg != null && (item.msg.equals("not login") || item.msg.equals("action timeout"))) {
                return item;
            }

            if (jsonObj.has("user")) {
                JSONObject uObj = jsonObj.getJSONObject("user");
                if (uObj != null) {
                    if (uObj.has("id")) {
                        item.id = uObj.getString("id");
                    }
                    if (uObj.has("email")) {
                        item.email = uObj.getString("email");
                    }
                    if (uObj.has("login")) {
                        item.login = uObj.getString("login");
                    }
                    if (uObj.has("firstname")) {
                        item.firstname = uObj.getString("firstname");
                    }
                    if (uObj.has("lastname")) {
                        item.lastname = uObj.getString("lastname");
                    }
                    if (uObj.has("country_code")) {
                        item.country_code = uObj.getString("country_code");
                    }
                    if (uObj.has("language_code")) {
                        item.language_code = uObj.getString("language_code");
                    }
                    if (uObj.has("zone")) {
                        item.zone = uObj.getString("zone");
                    }
                    if (uObj.has("store")) {
                        item.store = uObj.getString("store");
                    }
                    if (uObj.has("country")) {
                        item.country = uObj.getString("country");
                    }
                    if (uObj.has("avatar")) {
                        item.avatar = uObj.getString("avatar");
                    }
                    if (uObj.has("username")) {
                        item.username = uObj.getString("username");
                    }

                    if (uObj.has("credential")) {
                        QobuzCredentialItem credentialItem = parseCredential(uObj.getJSONObject("credential"));
                        if (credentialItem != null) {
                            // A credential that failed to parse leaves the existing credentialItem
                            // on the item instead of overwriting it with null.
                            item.credentialItem = credentialItem;
                        }
                    }
                }
            }

            if (jsonObj.has("user_auth_token")) {
                item.auth_token = jsonObj.getString("user_auth_token");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed field discards the whole result, and callers receive a null item
            // through onSuccess6.
            item = null;
        }

        return item;
    }

    private static QobuzCredentialItem parseCredential(JSONObject cObj) {
        QobuzCredentialItem item = new QobuzCredentialItem();
        if (cObj == null) {
            // A null credential object yields an empty item, not null; only a JSON type error
            // yields null.
            return item;
        }

        try {
            if (cObj.has("id")) {
                item.id = cObj.getString("id");
            }

            if (cObj.has("label")) {
                // The JSON key is "label" but the field is named lable.
                item.lable = cObj.getString("label");
            }

            if (cObj.has("description")) {
                item.description = cObj.getString("description");
            }

            if (cObj.has("parameters")) {
                JSONObject obj = cObj.getJSONObject("parameters");
                if (obj.has("lossy_streaming")) {
                    item.parameters_lossy_streaming = obj.getBoolean("lossy_streaming");
                }
                if (obj.has("lossless_streaming")) {
                    item.parameters_lossless_streaming = obj.getBoolean("lossless_streaming");
                }
                if (obj.has("hires_streaming")) {
                    item.parameters_hires_streaming = obj.getBoolean("hires_streaming");
                }
                if (obj.has("hires_purchases_streaming")) {
                    item.parameters_hires_purchases_streaming = obj.getBoolean("hires_purchases_streaming");
                }
                if (obj.has("mobile_streaming")) {
                    item.parameters_mobile_streaming = obj.getBoolean("mobile_streaming");
                }
                if (obj.has("offline_streaming")) {
                    item.parameters_offline_streaming = obj.getBoolean("offline_streaming");
                }
                if (obj.has("hfp_purchase")) {
                    item.parameters_hfp_purchase = obj.getBoolean("hfp_purchase");
                }
                if (obj.has("label")) {
                    item.parameters_label = obj.getString("label");
                }
                if (obj.has("short_label")) {
                    item.parameters_short_label = obj.getString("short_label");
                }
            }

        } catch (JSONException e) {
            item = null;
        }

        return item;
    }

    public static void searchAllGenres(final ListCallback callback) {
        // The cache key is the whole URL, token included, so a different login or empty token
        // yields a separate cache entry.
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/genre/list?app_id=%s&user_auth_token=%s",
                QobuzAppConfig.appId, getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        // A cached body answers first, then the network request still runs, so callback.onSuccess7
        // can fire twice for one call: once from cache, once from the fresh response.
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                JSONObject object = new JSONObject(respond);
                if (object.has("genres")) {
                    // Only when the JSON has a "genres" key is the callback invoked; otherwise
                    // neither success nor error is reported for this path.
                    callback.onSuccess7(parseGenres(object.getJSONObject("genres")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        // The token is cut out of the logged URL; indexOf depends on the format string keeping
        // "user_auth_token=" in the query, or substring throws.
        AppLog.AppLogger.log("MUZO-UI", "searchAllGenres url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        HttpClient2.getInstance().get(getListeners(), urlStr, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Both null checks route into this callback's own onFailure, so the caller sees
                // the same error code as a transport failure.
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String respond = response.body;

                // save cache
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.searchUrl = urlStr;
                // The raw body is cached before parsing, so a response that fails to parse is
                // still cached and replayed as a cache hit next time.
                requestBody.content = respond.getBytes();
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    JSONObject object = new JSONObject(respond);
                    if (object.has("genres")) {
                        List<QobuzBaseItem> genres = parseGenres(object.getJSONObject("genres"));
                        callback.onSuccess7(genres);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // Each request reports transport failures with its own code: -1000 genres,
                    // -1001 new releases, -1002 playlists; parse failures use 500.
                    callback.onError(error, -1000);
                }
            }
        });
    }

    private static List<QobuzBaseItem> parseGenres(JSONObject genresObj) {
        // Returns null, not an empty list, when "items" is missing or parsing throws; genres
        // already read are dropped on a throw.
        List<QobuzBaseItem> objList = null;
        if (genresObj != null) {
            try {
                if (genresObj.has("items")) {
                    JSONArray items = genresObj.getJSONArray("items");
                    if (items != null) {
                        List<QobuzBaseItem> genres = new ArrayList<>();
                        final int num = items.length();
                        for (int i = 0; i < num; i++) {
                            GenresItem item = parseGenreItem(items.getJSONObject(i));
                            if (item != null) {
                                genres.add(item);
                            }
                        }
                        objList = genres;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objList;
    }

    public static void searchNewReleases(int limit, int offset, final ListCallback callback) {
        String genreIds = QobuzLocalStore.getInstance().getSelectedGenreIds();
        // Note the argument order: offset is passed before limit, matching the query, while the
        // method takes limit first.
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=new-releases&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                QobuzAppConfig.appId, offset, limit, genreIds.toString(), getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                callback.onSuccess7(parseNewReleases(new JSONObject(respond)));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        AppLog.AppLogger.log("MUZO-UI", "releae url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        HttpClient2.getInstance().get(getListeners(), urlStr, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String respond = response.body;

                // save cache
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.searchUrl = urlStr;
                requestBody.content = respond.getBytes();
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    List<QobuzBaseItem> releases = parseNewReleases(new JSONObject(respond));
                    callback.onSuccess7(releases);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error, -1001);
                }
            }
        });
    }

    private static List<QobuzBaseItem> parseNewReleases(JSONObject jObj) {
        // Unlike parseGenres this always returns a list; on a JSON error it keeps the items parsed
        // before the failure.
        List<QobuzBaseItem> objList = new ArrayList<>();
        if (jObj != null) {
            try {
                JSONObject albumsObj;
                if (jObj.has("albums")) {
                    albumsObj = jObj.getJSONObject("albums");
                } else {
                    albumsObj = null;
                }
                JSONArray items;
                if (albumsObj != null && albumsObj.has("items")) {
                    items = albumsObj.getJSONArray("items");
                } else {
                    items = null;
                }
                if (items != null) {
                    final int num = items.length();
                    for (int i = 0; i < num; i++) {
                        QobuzBaseItem item = parseNewReleaseItem(items.getJSONObject(i));
                        if (item != null) {
                            objList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objList;
    }

    private static QobuzBaseItem parseNewReleaseItem(JSONObject jObj) {
        // Never returns null; a field that throws leaves a partly filled item, with fields after
        // the failure unset.
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();
        if (jObj != null) {
            try {
                if (jObj.has("image")) {
                    JSONObject obj = jObj.getJSONObject("image");
                    if (obj.has("thumbnail")) {
                        item.image_thumbnail = obj.getString("thumbnail");
                    }
                    if (obj.has("small")) {
                        item.image_small = obj.getString("small");
                    }
                    if (obj.has("large")) {
                        item.image_large = obj.getString("large");
                    }
                }
                if (jObj.has("media_count")) {
                    item.media_count = jObj.getInt("media_count");
                }
                if (jObj.has("artist")) {
                    JSONObject obj = jObj.getJSONObject("artist");
                    if (obj.has("name")) {
                        item.artist_name = obj.getString("name");
                    }
                    if (obj.has("id")) {
                        item.artist_id = obj.getString("id");
                    }
                    if (obj.has("albums_count")) {
                        item.artist_albums_count = obj.getInt("albums_count");
                    }
                    if (obj.has("slug")) {
                        item.artist_slug = obj.getString("slug");
                    }
                }
                if (jObj.has("label")) {
                    JSONObject obj = jObj.getJSONObject("label");
                    if (obj.has("name")) {
                        item.label_name = obj.getString("name");
                    }
                    if (obj.has("id")) {
                        item.label_id = obj.getInt("id");
                    }
                    if (obj.has("albums_count")) {
                        item.label_albums_count = obj.getInt("albums_count");
                    }
                    if (obj.has("supplier_id")) {
                        item.label_supplier_id = obj.getInt("supplier_id");
                    }
                    if (obj.has("slug")) {
                        item.label_slug = obj.getString("slug");
                    }
                }
                if (jObj.has("released_at")) {
                    item.released_at = jObj.getString("released_at");
                }
                if (jObj.has("title")) {
                    item.title = jObj.getString("title");
                }
                if (jObj.has("qobuz_id")) {
                    item.qobuz_id = jObj.getLong("qobuz_id");
                }
                if (jObj.has("duration")) {
                    item.duration = jObj.getLong("duration");
                }
                if (jObj.has("tracks_count")) {
                    item.tracks_count = jObj.getInt("tracks_count");
                }
                if (jObj.has("popularity")) {
                    item.popularity = jObj.getString("popularity");
                }
                if (jObj.has("genre")) {
                    JSONObject obj = jObj.getJSONObject("genre");
                    if (obj.has("name")) {
                        item.genre_name = obj.getString("name");
                    }
                    if (obj.has("id")) {
                        item.genre_id = obj.getInt("id");
                    }
                    if (obj.has("path")) {
                        JSONArray pathArray = obj.getJSONArray("path");
                        if (pathArray != null) {
                            final int num = pathArray.length();
                            for (int i = 0; i < num; i++) {
                                int genreId = pathArray.getInt(i);
                                // genre_path is appended to, so it must be initialised by the item
                                // class.
                                item.genre_path.add(genreId);
                            }
                        }
                    }
                    if (obj.has("color")) {
                        item.genre_color = obj.getString("color");
                    }
                    if (obj.has("slug")) {
                        item.genre_slug = obj.getString("slug");
                    }
                }
                if (jObj.has("id")) {
                    item.id = jObj.getString("id");
                }
                if (jObj.has("streamable_at")) {
                    item.streamable_at = jObj.getString("streamable_at");
                }
                if (jObj.has("purchasable")) {
                    item.purchasable = jObj.getBoolean("purchasable");
                }
                if (jObj.has("previewable")) {
                    item.previewable = jObj.getBoolean("previewable");
                }
                if (jObj.has("streamable")) {
                    item.streamable = jObj.getBoolean("streamable");
                }
                if (jObj.has("sampleable")) {
                    item.sampleable = jObj.getBoolean("sampleable");
                }
                if (jObj.has("downloadable")) {
                    item.downloadable = jObj.getBoolean("downloadable");
                }
                if (jObj.has("displayable")) {
                    item.displayable = jObj.getBoolean("displayable");
                }
                if (jObj.has("maximum_sampling_rate")) {
                    item.maximum_sampling_rate = jObj.getString("maximum_sampling_rate");
                }
                if (jObj.has("maximum_bit_depth")) {
                    item.maximum_bit_depth = jObj.getString("maximum_bit_depth");
                }
                if (jObj.has("articles")) {
                    JSONArray articles = jObj.getJSONArray("articles");
                    if (articles != null) {
                        final int num = articles.length();
                        for (int i = 0; i < num; i++) {
                            SearchArticlesItem article = parseArticle(articles.getJSONObject(i));
                            if (article != null) {
                                item.mArticlesList.add(article);
                            }
                        }
                    }
                }
                if (jObj.has("hires")) {
                    item.hires = jObj.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    private static SearchArticlesItem parseArticle(JSONObject jObj) {
        // Returns null when the input is null or any field has the wrong type, and
        // parseNewReleaseItem skips such articles.
        SearchArticlesItem item = null;
        if (jObj != null) {
            SearchArticlesItem article = new SearchArticlesItem();
            try {
                if (jObj.has("id")) {
                    article.id = jObj.getString("id");
                }
                if (jObj.has("label")) {
                    article.label = jObj.getString("label");
                }
                if (jObj.has("price")) {
                    article.price = jObj.getString("price");
                }
                if (jObj.has("type")) {
                    article.type = jObj.getString("type");
                }
                if (jObj.has("url")) {
                    article.url = jObj.getString("url");
                }
                if (jObj.has("description")) {
                    article.description = jObj.getString("description");
                }
                if (jObj.has("currency")) {
                    article.currency = jObj.getString("currency");
                }
                item = article;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public static void searchQobuzPlaylists(int offset, int limit, final ListCallback callback) {
        String genreIds = QobuzLocalStore.getInstance().getSelectedGenreIds();
        // This method takes offset before limit, the reverse of searchNewReleases.
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/playlist/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                QobuzAppConfig.appId, offset, limit, genreIds, getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                callback.onSuccess7(parsePlaylists(new JSONObject(respond)));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        AppLog.AppLogger.log("MUZO-UI", "searchQobuzPlaylists url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        HttpClient2.getInstance().get(getListeners(), urlStr, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String respond = response.body;

                // save cache
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.searchUrl = urlStr;
                requestBody.content = respond.getBytes();
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    List<QobuzBaseItem> playlists = parsePlaylists(new JSONObject(respond));
                    callback.onSuccess7(playlists);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error, -1002);
                }
            }
        });
    }
}
