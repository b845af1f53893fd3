/*
 * Wraps the Qobuz JSON web API, plus the player device's Qobuz account actions, behind static
 * methods that report through ListCallback or UserInfoCallback. Login, logout and user info go to
 * the DlnaService and are parsed into QobuzGetUserInfoItem. Every other call builds a url with the
 * app id and the stored token from getAuthToken, then sends it with HttpClient2.getWithHeaders and
 * the default headers. Most read calls first look in QobuzSearchCache under the full url and
 * deliver the cached body, then cache and deliver the fresh body, so onSuccess can fire twice.
 * Write calls ignore the reply body and report onSuccess(null).
 */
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
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.playlist.TagsItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;

/**
 * Qobuz API
 */

public class QobuzApi {

    /**
     * The int in onError tells the failing source apart: 500 for an unparsable body, and a
     * negative code of its own for the failure of each request.
     */
    public interface ListCallback {
        /**
         * Transport failures arrive here with the calling method's negative code, from -1000 for
         * searchAllGenres up to -1030 for updatePlaylist. Both playlist loaders use -1020. A body
         * that does not parse as JSON gives 500 with a "json error" exception. A null or empty
         * HTTP result goes down the same negative-code path as a transport error, because each
         * handler routes it through its own onFailure.
         */
        public void onError(Throwable error, int errCode);

        /**
         * The list can be null, for example from write calls, replies without the expected key, or
         * parsers that return null. It can also be empty, or a one-element wrapper such as
         * SearchMainItem, SearchArtistsData, ArtistAlbumItem or QobuzPurchasesItem. For cached
         * reads it may arrive twice: first from the cache, then from the network.
         */
        public void onSuccess(List<QobuzBaseItem> list);
    }

    /**
     * Result channel for the three device-backed account calls. onSuccess can receive null,
     * because parseUserInfo and parseLogoutResult return null when the device's Result text is not
     * valid JSON. That case is not routed to onError.
     */
    public interface UserInfoCallback {
        public void onSuccess(QobuzGetUserInfoItem item);

        public void onError(Throwable error);
    }

    /**
     * Every HTTP request below passes this header list. DefaultHeaders.defaultHeaders() is called
     * afresh for each request rather than held in a field.
     */
    private static List<HttpClient.Param> getListeners() {
        return DefaultHeaders.defaultHeaders();
    }

    /**
     * Reads the token from the stored current user each time a url is built. A login or logout
     * between two calls therefore changes later urls, and with them the cache keys, because the
     * cache is keyed by the full url. A missing user or a null token gives an empty string, which
     * is still placed after user_auth_token=.
     */
    private static String getAuthToken() {
        QobuzGetUserInfoItem item = QobuzLocalStore.getInstance().loadCurrentUserInfo();
        return item == null ? "" : item.auth_token == null ? "" : item.auth_token;
    }

    /**
     * Sign-in goes to the player device through DlnaService, not over HTTP. The device answers
     * with a map whose "Result" entry holds the JSON text. When the application has no player, the
     * callback gets an error at once and nothing is sent.
     */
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
                    // The "Result" entry is assumed present, and its toString() is parsed. If that
                    // text is not valid JSON, parseUserInfo returns null and onSuccess receives
                    // null rather than onError being called.
                    QobuzGetUserInfoItem item = parseUserInfo(map.get("Result").toString());
                    callback.onSuccess(item);
                }
            }

            // Every device-side failure is reported with the same fixed message. The Throwable
            // from the device is not passed on to the caller.
            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Same device round trip as login. The reply is parsed by parseLogoutResult, so the item
     * handed to the caller carries only msg.
     */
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
                    // A missing msg key yields an item with msg set to "" rather than an error.
                    // Invalid JSON yields null.
                    QobuzGetUserInfoItem item = parseLogoutResult(map.get("Result").toString());
                    callback.onSuccess(item);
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

    /**
     * Creates a fresh item and copies only msg, defaulting to "" when the key is absent. A JSON
     * error discards the item and returns null.
     */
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

    /**
     * Unlike login and logout, the caller supplies the DlnaService. The device error's message,
     * not the error itself, is wrapped in a new Exception for onError.
     */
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
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    // Only the message text survives. The original exception type and stack are
                    // replaced by the new Exception.
                    callback.onError(new Exception(error.getMessage()));
                }
            }
        });

    }

    /**
     * Builds a QobuzGetUserInfoItem from the device's JSON. msg defaults to "Auto_Define" when
     * absent, and the two device states tested below end parsing early with only msg set.
     * Otherwise each user field is copied if present, the credential is parsed separately, and
     * user_auth_token is read from the top level rather than from inside user. Any JSON error
     * throws away the whole item and returns null.
     */
    private static QobuzGetUserInfoItem parseUserInfo(String respond) {
        QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();

        try {
            JSONObject jsonObj = new JSONObject(respond);

            if (jsonObj.has("msg")) {
                item.msg = jsonObj.getString("msg");
            } else {
                item.msg = "Auto_Define";
            }

            // the device reports these states instead of user data
            if (item.msg != null && (item.msg.equals("not login") || item.msg.equals("action timeout"))) {
                // Returning here leaves id, auth_token and every user field at their defaults. A
                // reply of "not login" therefore carries no token for getAuthToken to find.
                return item;
            }

            // getJSONObject throws when user is not an object. The catch then nulls the whole
            // item, so a malformed user block loses the msg already read.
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

                    // parseCredential returns null on its own JSON errors and does not rethrow. A
                    // bad credential is skipped here, and the user fields already copied are kept.
                    if (uObj.has("credential")) {
                        QobuzCredentialItem credentialItem = parseCredential(uObj.getJSONObject("credential"));
                        if (credentialItem != null) {
                            item.credentialItem = credentialItem;
                        }
                    }
                }
            }

            // The token sits beside user at the top level of the reply. getAuthToken later reads
            // this same auth_token field from the stored current user.
            if (jsonObj.has("user_auth_token")) {
                item.auth_token = jsonObj.getString("user_auth_token");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Copies the credential's id, label and description, plus the rights flags and labels found
     * under parameters. A null argument returns an empty item. A JSON error, for example a flag
     * that is not a boolean, returns null, which parseUserInfo then skips.
     */
    private static QobuzCredentialItem parseCredential(JSONObject cObj) {
        QobuzCredentialItem item = new QobuzCredentialItem();
        if (cObj == null) {
            return item;
        }

        try {
            if (cObj.has("id")) {
                item.id = cObj.getString("id");
            }

            if (cObj.has("label")) {
                // The label key is stored in the model field named lable.
                item.lable = cObj.getString("label");
            }

            if (cObj.has("description")) {
                item.description = cObj.getString("description");
            }

            // getJSONObject throws when parameters is not an object. A malformed parameters block
            // therefore drops the whole credential, including id and label read earlier.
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
            // Unlike the other parsers here, no stack trace is printed. The failure is only
            // visible as the null result.
            item = null;
        }

        return item;
    }

    /**
     * Lists all genres. A cached body stored under the same url is parsed and delivered first.
     * Then the network body is cached and delivered. Both paths call onSuccess only when the reply
     * has a genres object, so a reply without it produces no callback at all. Parse failures
     * report 500 and transport failures -1000.
     */
    public static void searchAllGenres(final ListCallback callback) {
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/genre/list?app_id=%s&user_auth_token=%s",
                QobuzAppConfig.appId, getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        // An entry counts as a hit only when it carries a non-empty searchUrl. Its content is
        // decoded with the platform default charset, which matches the getBytes() used when the
        // body was saved, so on one device the text round-trips unchanged.
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                JSONObject object = new JSONObject(respond);
                if (object.has("genres")) {
                    // callback is called here without a null check; only the onFailure handler
                    // tests it. Callers of the cached readers must therefore pass a non-null
                    // callback. parseGenres may still return null, which is delivered as is.
                    callback.onSuccess(parseGenres(object.getJSONObject("genres")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        // Only the part before user_auth_token= is logged, followed by a fixed mask. indexOf
        // always finds the key because the format string contains it, so substring never receives
        // -1.
        AppLog.AppLogger.log("MUZO-UI", "searchAllGenres url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        // The cached delivery above has already run synchronously before this request is even
        // issued. The caller therefore always sees the cached list before the network list.
        HttpClient2.getInstance().getWithHeaders(getListeners(), urlStr, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Calling this instance's onFailure sends a null result down the same path as a
                // transport failure, so the caller sees code -1000 for it.
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) result;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The raw body is cached under the full url, token included, before it is parsed.
                // A body that later fails to parse is still stored, and it will be replayed from
                // the cache on the next call.
                String respond = response.body;

                // save cache
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.searchUrl = urlStr;
                requestBody.content = respond.getBytes();
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    JSONObject object = new JSONObject(respond);
                    if (object.has("genres")) {
                        List<QobuzBaseItem> genres = parseGenres(object.getJSONObject("genres"));
                        callback.onSuccess(genres);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1000 identifies a failed genre-list request.
                    callback.onError(error, -1000);
                }
            }
        });
    }

    /**
     * Returns null when genresObj is null or has no items. On a JSON error inside the loop,
     * objList is never assigned, so the genres collected so far are dropped and null is returned.
     * Genres that parseGenre rejects are skipped without ending the walk.
     */
    private static List<QobuzBaseItem> parseGenres(JSONObject genresObj) {
        List<QobuzBaseItem> objList = null;
        if (genresObj != null) {
            try {
                if (genresObj.has("items")) {
                    JSONArray items = genresObj.getJSONArray("items");
                    if (items != null) {
                        List<QobuzBaseItem> genres = new ArrayList<>();
                        final int num = items.length();
                        for (int i = 0; i < num; i++) {
                            GenresItem item = parseGenre(items.getJSONObject(i));
                            if (item != null) {
                                genres.add(item);
                            }
                        }
                        // Publishing the list only after the loop ends is what makes a mid-array
                        // failure yield null rather than a partial list.
                        objList = genres;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objList;
    }

    /**
     * Fetches the new-releases album feed, filtered by the user's checked genre ids. The
     * parameters come in the order limit then offset, while the other feed methods take offset
     * then limit. Same cache-then-network flow as searchAllGenres, with -1001 for transport
     * failures.
     */
    public static void searchNewReleases(int limit, int offset, final ListCallback callback) {
        String genreIds = QobuzLocalStore.getInstance().getCheckedGenreIds();
        // Whatever getCheckedGenreIds returns is inserted unencoded. For example offset 0 and
        // limit 20 give ...&offset=0&limit=20&genre_ids=... followed by the token.
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=new-releases&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                QobuzAppConfig.appId, offset, limit, genreIds.toString(), getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        // A miss (a null entry or empty searchUrl) skips straight to the network request, so a
        // first call yields at most one onSuccess.
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                // parseNewReleases never returns null, so the cached path always delivers a list,
                // possibly empty.
                callback.onSuccess(parseNewReleases(new JSONObject(respond)));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        AppLog.AppLogger.log("MUZO-UI", "releae url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        HttpClient2.getInstance().getWithHeaders(getListeners(), urlStr, new EmptyResultCallback() {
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
                // The stored entry replaces any earlier body for this url, so the next call
                // replays this newest page.
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    List<QobuzBaseItem> releases = parseNewReleases(new JSONObject(respond));
                    callback.onSuccess(releases);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1001 identifies a failed new-releases request.
                    callback.onError(error, -1001);
                }
            }
        });
    }

    /**
     * Always returns a list, never null. Missing albums or items give an empty list, and a JSON
     * error keeps the albums added before it. parseNewReleaseItem never returns null, so every
     * array entry reached adds exactly one item.
     */
    private static List<QobuzBaseItem> parseNewReleases(JSONObject jObj) {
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
                // The albums object must exist and contain items. Otherwise items stays null and
                // the empty list is returned.
                if (albumsObj != null && albumsObj.has("items")) {
                    items = albumsObj.getJSONArray("items");
                } else {
                    items = null;
                }
                if (items != null) {
                    final int num = items.length();
                    for (int i = 0; i < num; i++) {
                        // getJSONObject throws for an entry that is not an object. That ends the
                        // whole walk through the catch below, with earlier albums kept.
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

    /**
     * Fills a QobuzNewReleasesItem from one album object. A JSON error stops at the failing key,
     * and the partly filled item is still returned. The order of the reads therefore decides which
     * fields survive a bad value.
     */
    private static QobuzBaseItem parseNewReleaseItem(JSONObject jObj) {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();
        if (jObj != null) {
            try {
                // image, media_count, artist and label come first, so they stay filled even if a
                // later key such as genre fails.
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
                    // media_count and several label numbers are read with getInt. A non-numeric
                    // value ends the parse at that point.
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
                        // label_id is an int here but a string in the search and purchase parsers.
                        // The same JSON key maps to different Java types across models.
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
                // qobuz_id and duration are read as longs in this parser.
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
                        // genre_path collects the path's integer genre ids in array order. It must
                        // already be a non-null list on a new item, since add is called on it
                        // directly.
                        JSONArray pathArray = obj.getJSONArray("path");
                        if (pathArray != null) {
                            final int num = pathArray.length();
                            for (int i = 0; i < num; i++) {
                                int genreId = pathArray.getInt(i);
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
                // Articles that parseArticle rejects are skipped. A non-object entry makes
                // getJSONObject throw, which ends this album's parse and skips hires below.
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
                // hires is read last, so any earlier failure leaves it at the model default.
                if (jObj.has("hires")) {
                    item.hires = jObj.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns null for a null object or on any JSON error. Fields go into a local article that is
     * published only after every read succeeds, so a half-read article is never added.
     */
    private static SearchArticlesItem parseArticle(JSONObject jObj) {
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
                // This assignment is the only place item becomes non-null, which is what keeps
                // partial articles out.
                item = article;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Fetches editor-picked playlists for the checked genres, with paging as offset then limit.
     * Same cache-then-network flow as searchAllGenres, parsed by parsePlaylists, with -1002 for
     * transport failures.
     */
    public static void searchQobuzPlaylists(int offset, int limit, final ListCallback callback) {
        String genreIds = QobuzLocalStore.getInstance().getCheckedGenreIds();
        // The type is editor-picks on the playlist endpoint. fetchEditorPicks asks the album
        // endpoint for the same type.
        final String urlStr = String.format("https://www.qobuz.com/api.json/0.2/playlist/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                QobuzAppConfig.appId, offset, limit, genreIds, getAuthToken());

        // search cache
        QobuzRequestBody cacheBody = QobuzSearchCache.getInstance().loadSearch(urlStr);
        if (cacheBody != null && cacheBody.searchUrl != null && cacheBody.searchUrl.length() > 0) {
            String respond = new String(cacheBody.content);
            try {
                // parsePlaylists always returns a list, so the cached path delivers an empty list
                // rather than null when nothing is found.
                callback.onSuccess(parsePlaylists(new JSONObject(respond)));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        AppLog.AppLogger.log("MUZO-UI", "searchQobuzPlaylists url = "
                + urlStr.substring(0, urlStr.indexOf("user_auth_token=")) + "user_auth_token=***");
        HttpClient2.getInstance().getWithHeaders(getListeners(), urlStr, new EmptyResultCallback() {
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
                // Cached even when parsing below fails, so the next call replays this body first.
                QobuzSearchCache.getInstance().saveSearch(requestBody);

                try {
                    List<QobuzBaseItem> playlists = parsePlaylists(new JSONObject(respond));
                    callback.onSuccess(playlists);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1002 identifies a failed featured-playlist request.
                    callback.onError(error, -1002);
                }
            }
        });
    }


	/**
	 * 解析playlist json
	 * 
	 * @param jsonObject
	 * @return
	 */
	private static List<QobuzBaseItem> parsePlaylists(JSONObject jsonObject) {
		// Always returns a list. playlists must be an object holding an items array, and a JSON
		// error keeps the playlists parsed so far.
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("playlists")) {
					playlists = jsonObject.getJSONObject("playlists");
				}
				if (playlists != null && !playlists.toString().equals("null")) {
					if (playlists.has("items")) {
						items = playlists.getJSONArray("items");
					}
				}
				// When playlists or items is missing, items stays null and the empty list is
				// returned.
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						if (itemObj != null) {
							QobuzBaseItem item = parsePlaylistItem(itemObj);
							if (item != null) {
								list.add(item);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}


	/*
	 * Parses one playlist entry; fields read before a JSON error stay set.
	 */
	private static QobuzBaseItem parsePlaylistItem(JSONObject jsonObject) {
		QobuzPlaylistItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new QobuzPlaylistItem();
		try {
			// Tags that parseTag rejects are skipped. A tag entry that is not an object throws
			// from getJSONObject, which ends this playlist's parse through the catch below.
			if (jsonObject.has("tags")) {
				JSONArray jsonArray = jsonObject.getJSONArray("tags");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						JSONObject itemObj = jsonArray.getJSONObject(i);
						if (itemObj != null) {
							TagsItem tagItem = parseTag(itemObj);
							if (tagItem != null) {
								info.mTagsList.add(tagItem);
							}
						}
					}
				}
			}
			if (jsonObject.has("tracks_count")) {
				info.tracks_count = jsonObject.getString("tracks_count");
			}
			if (jsonObject.has("public_at")) {
				info.public_at = jsonObject.getString("public_at");
			}

			if (jsonObject.has("genres")) {
				JSONArray jsonArray = jsonObject.getJSONArray("genres");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						JSONObject itemObj = jsonArray.getJSONObject(i);
						if (itemObj != null) {
							GenresItem genresItem = parseGenre(itemObj);
							if (genresItem != null) {
								info.mGenresList.add(genresItem);
							}
						}
					}
				}
			}

			// images150 entries are copied by position into image_small, so entry 2 goes to
			// image_small[2]. Blank entries leave that slot unchanged.
			if (jsonObject.has("images150")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images150");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isBlank(item)) {
							info.image_small[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("is_collaborative")) {
				info.is_collaborative = jsonObject.getBoolean("is_collaborative");
			}
			// images300 follows the same position mapping into image_large.
			if (jsonObject.has("images300")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images300");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isBlank(item)) {
							info.image_large[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("users_count")) {
				info.users_count = jsonObject.getString("users_count");
			}
			if (jsonObject.has("id")) {
				info.id = jsonObject.getString("id");
			}
			if (jsonObject.has("duration")) {
				info.duration = jsonObject.getString("duration");
			}
			if (jsonObject.has("updated_at")) {
				info.updated_at = jsonObject.getString("updated_at");
			}
			if (jsonObject.has("is_featured")) {
				info.is_featured = jsonObject.getBoolean("is_featured");
			}
			if (jsonObject.has("is_public")) {
				info.is_public = jsonObject.getBoolean("is_public");
			}
			if (jsonObject.has("description")) {
				info.description = jsonObject.getString("description");
			}
			if (jsonObject.has("is_published")) {
				info.is_published = jsonObject.getBoolean("is_published");
			}

			if (jsonObject.has("name")) {
				info.name = jsonObject.getString("name");
			}
			// images fills image_thumbnail by position in the same way.
			if (jsonObject.has("images")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isBlank(item)) {
							info.image_thumbnail[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("created_at")) {
				info.created_at = jsonObject.getString("created_at");
			}

			// owner_id and owner_name are what parseUserPlaylists compares with the stored user
			// when only the user's own playlists are wanted.
			if (jsonObject.has("owner")) {
				JSONObject ownerObj = jsonObject.getJSONObject("owner");
				if (ownerObj.has("id")) {
					info.owner_id = ownerObj.getString("id");
				}
				if (ownerObj.has("name")) {
					info.owner_name = ownerObj.getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}


	/*
	 * Playlist子项之一genres
	 */
	private static GenresItem parseGenre(JSONObject jsonObject) {
		// Shared by the genre list, playlist genres and search playlists. A JSON error returns
		// null so that callers skip the genre.
		GenresItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new GenresItem();
		try {
			if (jsonObject.has("id")) {
				info.id = jsonObject.getString("id");
			}
			if (jsonObject.has("percent")) {
				info.percent = jsonObject.getString("percent");
			}
			if (jsonObject.has("name")) {
				info.name = jsonObject.getString("name");
			}
			if (jsonObject.has("slug")) {
				info.slug = jsonObject.getString("slug");
			}
			if (jsonObject.has("color")) {
				info.color = jsonObject.getString("color");
			}
			// Unlike the other arrays read in this class, path is not null-tested. getJSONArray
			// throws for a non-array value, and the catch then nulls the whole genre.
			if (jsonObject.has("path")) {
				JSONArray jsonArray = jsonObject.getJSONArray("path");
				for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
					int item = jsonArray.getInt(i);
					info.path.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}


	/*
	 * Playlist子项之一tags
	 */
	private static TagsItem parseTag(JSONObject jsonObject) {
		// Reads the four tag fields. Any JSON error returns null, and parsePlaylistItem drops that
		// tag.
		TagsItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new TagsItem();
		try {
			if (jsonObject.has("featured_tag_id")) {
				info.featured_tag_id = jsonObject.getString("featured_tag_id");
			}
			if (jsonObject.has("color")) {
				info.color = jsonObject.getString("color");
			}
			if (jsonObject.has("name_json")) {
				info.name_json = jsonObject.getString("name_json");
			}
			if (jsonObject.has("genre_id")) {
				info.genre_id = jsonObject.getString("genre_id");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}


	/**
	 * fetch most-streamed albums; a cached response is delivered first, then
	 * the network result
	 */
	public static void fetchStreamingCharts(int offset, int limit, final ListCallback callback) {
		// The genre filter comes from the user's checked genres in QobuzLocalStore. It is read
		// again on every call, so changing the selection changes the url and therefore the cache
		// key.
		String selectGenres = QobuzLocalStore.getInstance().getCheckedGenreIds();
		// limit 每页的显示个数 offset 偏移值
		final String url = String.format(
				"https://www.qobuz.com/api.json/0.2/album/getFeatured?" + "type=most-streamed&app_id=%s&offset=%d&limit=%d&"
						+ "genre_ids=%s&user_auth_token=%s", QobuzAppConfig.appId, offset, limit, selectGenres,
				getAuthToken());

		// Same hit rule as the other cached readers: an entry with a non-empty searchUrl is
		// replayed before the request.
		QobuzRequestBody request = QobuzSearchCache.getInstance().loadSearch(url);
		if (request != null && request.searchUrl != null && request.searchUrl.length() > 0) {
			String content = new String(request.content);
			try {

				JSONObject jsonObject = new JSONObject(content);
				// parseAlbums always returns a list, so the cached delivery is never null.
				List<QobuzBaseItem> items = parseAlbums(jsonObject);
				callback.onSuccess(items);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onError(new Exception("json error"), 500);
			}
		}

		// maskToken keeps the whole url and replaces only the token value with ***. The earlier
		// methods instead cut the url at the token.
		AppLogger.log("MUZO-UI", "searchStreamingCharts url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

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

				String content = response.body;

				QobuzRequestBody cacheRequest = new QobuzRequestBody();
				cacheRequest.searchUrl = url;
				// The body is cached before parsing, under the same url used for the lookup above.
				cacheRequest.content = content.getBytes();
				QobuzSearchCache.getInstance().saveSearch(cacheRequest);
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<QobuzBaseItem> items = parseAlbums(jsonObject);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}

			}

			@Override
			public void onFailure(Exception error) {
				if (callback != null) {
					// -1003 identifies a failed most-streamed request.
					callback.onError(error, -1003);
				}
			}
		});
	}


	/**
	 * Same walk as parseNewReleases, but each entry becomes a QobuzStreamingChartsItem. It returns
	 * an empty list when albums or items is missing, and keeps earlier albums after a JSON error.
	 */
	private static List<QobuzBaseItem> parseAlbums(JSONObject jsonObject) {
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("albums")) {
					playlists = jsonObject.getJSONObject("albums");
				}
				// Here the local named playlists holds the albums object.
				if (playlists != null && playlists.has("items")) {
					items = playlists.getJSONArray("items");
				}
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						QobuzBaseItem item = parseStreamingChartsAlbum(itemObj);
						if (item != null) {
							list.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}


	/*
	 * parse Album
	 */
	private static QobuzBaseItem parseStreamingChartsAlbum(JSONObject jsonObject) {
		// Returns an empty item for null input, and a partly filled item after a JSON error.
		// Unlike parseNewReleaseItem, it reads no genre path and no articles.
		QobuzStreamingChartsItem item = new QobuzStreamingChartsItem();
		if (jsonObject == null) {
			// The caller's null test therefore never drops an entry: even a null object adds an
			// empty item.
			return item;
		}
		try {
			if (jsonObject.has("image")) {
				// The image, artist and label blocks come before genre. For example, a non-numeric
				// genre id leaves those blocks filled and only the later fields unset.
				JSONObject tempJsonObejct = jsonObject.getJSONObject("image");
				if (tempJsonObejct.has("thumbnail"))
					item.image_thumbnail = tempJsonObejct.getString("thumbnail");
				if (tempJsonObejct.has("small"))
					item.image_small = tempJsonObejct.getString("small");
				if (tempJsonObejct.has("large"))
					item.image_large = tempJsonObejct.getString("large");
			}
			if (jsonObject.has("media_count")) {
				item.media_count = jsonObject.getInt("media_count");
			}
			if (jsonObject.has("artist")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("artist");
				if (tempJsonObejct.has("name"))
					item.artist_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.artist_id = tempJsonObejct.getString("id");
				if (tempJsonObejct.has("albums_count"))
					item.artist_albums_count = tempJsonObejct.getInt("albums_count");
				if (tempJsonObejct.has("slug"))
					item.artist_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("label")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("label");
				if (tempJsonObejct.has("name"))
					item.label_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.label_id = tempJsonObejct.getInt("id");
				if (tempJsonObejct.has("albums_count"))
					item.label_albums_count = tempJsonObejct.getInt("albums_count");
				if (tempJsonObejct.has("supplier_id"))
					item.label_supplier_id = tempJsonObejct.getInt("supplier_id");
				if (tempJsonObejct.has("slug"))
					item.label_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("released_at")) {
				item.released_at = jsonObject.getString("released_at");
			}
			if (jsonObject.has("title")) {
				item.title = jsonObject.getString("title");
			}
			if (jsonObject.has("qobuz_id")) {
				item.qobuz_id = jsonObject.getLong("qobuz_id");
			}
			if (jsonObject.has("duration")) {
				item.duration = jsonObject.getLong("duration");
			}
			if (jsonObject.has("tracks_count")) {
				item.tracks_count = jsonObject.getInt("tracks_count");
			}
			if (jsonObject.has("popularity")) {
				item.popularity = jsonObject.getString("popularity");
			}
			// Genre here has name, id, color and slug but no path.
			if (jsonObject.has("genre")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("genre");
				if (tempJsonObejct.has("name"))
					item.genre_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.genre_id = tempJsonObejct.getInt("id");
				if (tempJsonObejct.has("color"))
					item.genre_color = tempJsonObejct.getString("color");
				if (tempJsonObejct.has("slug"))
					item.genre_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("id")) {
				item.id = jsonObject.getString("id");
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

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}


	/**
	 * Best-sellers feed for the checked genres, parsed into QobuzDownloadChartsItem entries, with
	 * -1004 for transport failures. getFeaturedAlbums asks for the same type for one numeric genre
	 * id, but parses it with parseNewReleases.
	 */
	public static void fetchBestSellers(int offset, int limit, final ListCallback callback) {
		// Read at call time, so the url, and with it the cache key, follows the current genre
		// selection.
		String selectGenres = QobuzLocalStore.getInstance().getCheckedGenreIds();
		// limit 每页的显示个数 offset 偏移值
		final String url = String.format(
				"https://www.qobuz.com/api.json/0.2/album/getFeatured?"
						+ "type=best-sellers&app_id=%s&offset=%d&limit=%d&" + "genre_ids=%s&user_auth_token=%s",
				QobuzAppConfig.appId, offset, limit, selectGenres, getAuthToken());

		// A non-empty searchUrl marks a hit, and its body is replayed before the network request.
		QobuzRequestBody request = QobuzSearchCache.getInstance().loadSearch(url);
		if (request != null && request.searchUrl != null && request.searchUrl.length() > 0) {
			String content = new String(request.content);
			try {

				JSONObject jsonObject = new JSONObject(content);
				// parseBestSellerAlbums always returns a list, never null.
				List<QobuzBaseItem> items = parseBestSellerAlbums(jsonObject);
				callback.onSuccess(items);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onError(new Exception("json error"), 500);
			}
		}

		// The whole url is logged with the token value masked.
		AppLogger.log("MUZO-UI", "request url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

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

				String content = response.body;

				QobuzRequestBody cacheRequest = new QobuzRequestBody();
				cacheRequest.searchUrl = url;
				cacheRequest.content = content.getBytes();
				// Cached before parsing, so an unparsable body is replayed on the next call too.
				QobuzSearchCache.getInstance().saveSearch(cacheRequest);
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<QobuzBaseItem> items = parseBestSellerAlbums(jsonObject);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callback != null) {
					// -1004 identifies a failed best-sellers request.
					callback.onError(error, -1004);
				}
			}
		});
	}


	/**
	 * Same shape as parseAlbums, but each entry goes through parseDownloadChartsItem.
	 */
	private static List<QobuzBaseItem> parseBestSellerAlbums(JSONObject jsonObject) {
		// The result is an empty list, never null, when albums or items is missing. A JSON error
		// keeps the entries already added.
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("albums")) {
					playlists = jsonObject.getJSONObject("albums");
				}
				if (playlists != null && playlists.has("items")) {
					items = playlists.getJSONArray("items");
				}
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						// parseDownloadChartsItem never returns null, so every entry reached is
						// added.
						QobuzBaseItem item = parseDownloadChartsItem(itemObj);
						if (item != null) {
							list.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}


    /**
     * Reads the same album fields as parseStreamingChartsAlbum, but in a different order. Because
     * a JSON error stops at the failing key, the order decides what survives. A non-numeric genre
     * id here leaves image, label and artist unset, whereas parseStreamingChartsAlbum reads those
     * before genre and keeps them.
     */
    private static QobuzBaseItem parseDownloadChartsItem(JSONObject jsonAlbum) {
        QobuzDownloadChartsItem item = new QobuzDownloadChartsItem();
        if (null != jsonAlbum) {
            try {
                if (jsonAlbum.has("tracks_count")) {
                    item.tracks_count = jsonAlbum.getInt("tracks_count");
                }
                // genre is read second, right after tracks_count, so most fields depend on it
                // parsing cleanly.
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
     * Cuts the url at &user_auth_token= for logging. Everything after the cut is dropped, which
     * loses nothing in the callers here because the token is their last parameter. Example:
     * ...genre_ids=3&user_auth_token=abc becomes ...genre_ids=3.
     */
    private static String withoutAuthToken(String url) {
        // A url without the key gives -1 and is returned unchanged, so substring never sees a
        // negative index.
        int index = url.indexOf("&user_auth_token=");
        return index < 0 ? url : url.substring(0, index);
    }


    /**
     * Editor-picked albums for the checked genres, parsed by parseSelectedAlbum, with -1005 for
     * transport failures. Same cache-then-network order as the other feeds.
     */
    public static void fetchEditorPicks(int offset, int limit, final ListCallback callback) {
        String genreids = QobuzLocalStore.getInstance().getCheckedGenreIds();
        // Paging is offset then limit. The checked genre ids are inserted unencoded.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", QobuzAppConfig.appId, offset, limit, genreids, getAuthToken());
        // 查询缓存，先显示出缓存的数据
        QobuzRequestBody url0 = QobuzSearchCache.getInstance().loadSearch(url);
        // A null entry or an empty searchUrl is a miss, and only the network result is delivered.
        if (url0 != null) {
            String requestUrl = url0.searchUrl;
            if (null != requestUrl && requestUrl.length()>0) {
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
        AppLogger.log("MUZO-UI", "request url = " + withoutAuthToken(url));
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {

                if (result == null) {
                    // this.onFailure is the anonymous callback's own method, so a null result
                    // reports -1005 just like a transport error.
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) result;
                if (null != response) {
                    String content = response.body;
                    QobuzRequestBody saveReq = new QobuzRequestBody();
                    saveReq.searchUrl = url;
                    saveReq.content = content.getBytes();

                    // The body is stored before parsing, so even an unparsable reply becomes the
                    // cached copy for this url.
                    QobuzSearchCache.getInstance().saveSearch(saveReq);

                    try {
                        JSONObject obj = new JSONObject(content);
                        List<QobuzBaseItem> result2 = parseEditorPicksAlbums(obj);
                        callback.onSuccess(result2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new Exception("json error"), 500);
                    }
                }
                else {
                    // Also reached when the result does not arrive as a response, giving -1005.
                    this.onFailure(new Exception("err"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null)
                    callback.onError(e, -1005);
            }

        });
    }


    /**
     * Always returns a list of QobuzSelectedByQobuzItem. A JSON error keeps the albums parsed
     * before it, and a missing albums or items gives an empty list.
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
                            JSONObject artistObj = items.getJSONObject(i);
                            // The locals are named for artists, but each entry is an album object
                            // and parseSelectedAlbum returns an album item.
                            QobuzBaseItem artist = parseSelectedAlbum(artistObj);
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
     * Fills a QobuzSelectedByQobuzItem. The item is returned even for null input or after a JSON
     * error, so the list never receives a null.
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
     * Press-award albums for the checked genres, parsed into QobuzSelectedByTheMediaItem entries,
     * with -1006 for transport failures. Same cache-then-network order as fetchEditorPicks.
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
                    // parsePressAwardAlbums always returns a list, so the cached delivery is never
                    // null.
                    List<QobuzBaseItem> result = parsePressAwardAlbums(obj);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        // The token part is cut off by withoutAuthToken before logging.
        AppLogger.log("MUZO-UI", "searchSelectedByTheMedia url = " + withoutAuthToken(url));
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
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
                // -1006 identifies a failed press-awards request, whether from transport or from a
                // missing result.
                if(callback != null)
                    callback.onError(e, -1006);
            }

        });
    }


    /**
     * Same walk as parseEditorPicksAlbums, but each entry goes through parseSelectedByTheMedia. It
     * always returns a list.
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
                            // Every object reached adds one item, since parseSelectedByTheMedia
                            // never returns null.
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

    /**
     * Returns an empty item for null input and a partial item after a JSON error. tracks_count and
     * genre come first, so a bad genre value leaves image, label, title and artist unset.
     */
    private static QobuzBaseItem parseSelectedByTheMedia(JSONObject obj) {
        QobuzSelectedByTheMediaItem item = new QobuzSelectedByTheMediaItem();

        if (obj == null) {
            return item;
        }

        try {
            // tracks_count and media_count are ints, qobuz_id and duration longs; a non-numeric
            // value ends the parse there.
            if (obj.has("tracks_count")) {
                item.tracks_count = obj.getInt("tracks_count");
            }

//			genre
            if (obj.has("genre")) {
                JSONObject objGenre = obj.getJSONObject("genre");
                if (objGenre.has("name")) {
                    item.genre_name = objGenre.getString("name");
                }
                if (objGenre.has("id")) {
                    item.genre_id = objGenre.getInt("id");
                }
                if (objGenre.has("color")) {
                    item.genre_color = objGenre.getString("color");
                }
                if (objGenre.has("slug")) {
                    item.genre_slug = objGenre.getString("slug");
                }
            }

//			image
            if (obj.has("image")) {
                JSONObject objImage = obj.getJSONObject("image");
                if (objImage.has("thumbnail")) {
                    item.image_thumbnail = objImage.getString("thumbnail");
                }
                if (objImage.has("small")) {
                    item.image_small = objImage.getString("small");
                }
                if (objImage.has("large")) {
                    item.image_large = objImage.getString("large");
                }
            }

            if (obj.has("media_count")) {
                item.media_count = obj.getInt("media_count");
            }

//			label
            if (obj.has("label")) {
                JSONObject objLable = obj.getJSONObject("label");
                if (objLable.has("name")) {
                    item.label_name = objLable.getString("name");
                }
                if (objLable.has("id")) {
                    item.label_id = objLable.getInt("id");
                }
                if (objLable.has("albums_count")) {
                    item.label_albums_count = objLable.getInt("albums_count");
                }
                if (objLable.has("supplier_id")) {
                    item.label_supplier_id = objLable.getInt("supplier_id");
                }
                if (objLable.has("slug")) {
                    item.label_slug = objLable.getString("slug");
                }
            }

            if (obj.has("id")) {
                item.id = obj.getString("id");
            }

            if (obj.has("title")) {
                item.title = obj.getString("title");
            }

            if (obj.has("duration")) {
                item.duration = obj.getLong("duration");
            }

            if (obj.has("released_at")) {
                item.released_at = obj.getString("released_at");
            }

            if (obj.has("artist")) {
                JSONObject objArtist = obj.getJSONObject("artist");
                if (objArtist.has("name")) {
                    item.artist_name = objArtist.getString("name");
                }
                if (objArtist.has("id")) {
                    item.artist_id = objArtist.getString("id");
                }
                if (objArtist.has("albums_count")) {
                    item.artist_albums_count = objArtist.getInt("albums_count");
                }
                if (objArtist.has("slug")) {
                    item.artist_slug = objArtist.getString("slug");
                }

            }

            if (obj.has("qobuz_id")) {
                item.qobuz_id = obj.getLong("qobuz_id");
            }

            if (obj.has("purchasable")) {
                item.purchasable = obj.getBoolean("purchasable");
            }

            if (obj.has("streamable")) {
                item.streamable = obj.getBoolean("streamable");
            }

            if (obj.has("previewable")) {
                item.previewable = obj.getBoolean("previewable");
            }

            if (obj.has("downloadable")) {
                item.downloadable = obj.getBoolean("downloadable");
            }

            if (obj.has("sampleable")) {
                item.sampleable = obj.getBoolean("sampleable");
            }

            if (obj.has("displayable")) {
                item.displayable = obj.getBoolean("displayable");
            }

            if (obj.has("popularity")) {
                item.popularity = obj.getString("popularity");
            }

            if (obj.has("streamable_at")) {
                item.streamable_at = obj.getString("streamable_at");
            }

            if (obj.has("maximum_sampling_rate")) {
                item.maximum_sampling_rate = obj.getString("maximum_sampling_rate");
            }

            if (obj.has("maximum_bit_depth")) {
                item.maximum_bit_depth = obj.getString("maximum_bit_depth");
            }

            if (obj.has("hires")) {
                item.hires = obj.getBoolean("hires");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return item;
    }


    /**
     * @param callback 接收搜索结果，
     *                 列表第一项存放的是SearchMainItem的信息
     */
    public static void searchForQuery(int offset, int limit, String query, final ListCallback callback) {
        // The empty default is only kept if encoding throws. UTF-8 support is required of every
        // Java platform, so the catch is not reached in practice.
        String szSearchQuery = "";
        try {
            // Spaces become + and reserved characters are percent-encoded. For example "rock &
            // roll" becomes rock+%26+roll.
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Searches neither read nor write the cache. A successful call therefore yields exactly
        // one callback.
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                limit, offset, szSearchQuery, QobuzAppConfig.appId, getAuthToken());
        // the auth token is left out of the log
        AppLog.AppLogger.log("MUZO-UI", "searchForQuery url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        HttpClient2.getInstance().getWithHeaders(
                getListeners(),
                url,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // parseSearchMain returns a one-element list holding a SearchMainItem.
                            // The list is empty if a JSON error occurred while building it.
                            List<QobuzBaseItem> items = parseSearchMain(root);
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            // -1008 identifies a failed catalog search.
                            callback.onError(error, -1008);
                        }
                    }
                }

        );
    }


    /**
     * Searches artists only. The list holds one SearchArtistsData wrapper. It is empty when the
     * artists block has no items, and onSuccess gets null when the reply has no artists key.
     * Transport failures report -1010.
     */
    public static void searchAllArtists(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/artist/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzAppConfig.appId, szSearchQuery, limit, offset, getAuthToken());
        // lastIndexOf finds the token key at the end of the url, so everything from
        // &user_auth_token= onward is left out of the log.
        AppLog.AppLogger.log("MUZO-UI", "searchAllArtists url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        HttpClient2.getInstance().getWithHeaders(
                getListeners(),
                url,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // A reply without artists is reported as onSuccess(null), not as an
                            // error.
                            if (!root.has("artists")) {
                                callback.onSuccess(null);
                                return;
                            }
                            List<QobuzBaseItem> items = new ArrayList<>();
                            // parseSearchArtists returns null for an empty items array, so then
                            // nothing is added and the list stays empty.
                            SearchArtistsData artistsData = parseSearchArtists(root.getJSONObject("artists"));
                            if (artistsData != null) {
                                items.add(artistsData);
                            }
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error, -1010);
                        }
                    }
                }

        );
    }


    /**
     * Track search, with the same rules as searchAllArtists: null without a tracks key, an empty
     * list when there are no items, otherwise one SearchTracksData. Transport failures report
     * -1011.
     */
    public static void searchAllTracks(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/track/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzAppConfig.appId, szSearchQuery, limit, offset, getAuthToken());
        AppLog.AppLogger.log("MUZO-UI", "searchAllTracks url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        HttpClient2.getInstance().getWithHeaders(
                getListeners(),
                url,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // Missing tracks is reported as onSuccess(null).
                            if (!root.has("tracks")) {
                                callback.onSuccess(null);
                                return;
                            }
                            List<QobuzBaseItem> items = new ArrayList<>();
                            SearchTracksData tracksData = parseSearchTracks(root.getJSONObject("tracks"));
                            if (tracksData != null) {
                                items.add(tracksData);
                            }
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error, -1011);
                        }
                    }
                }

        );
    }


    /**
     * Album search, with the same rules: null without an albums key, otherwise a list with at most
     * one SearchAlbumsData. Transport failures report -1012.
     */
    public static void searchAllAlbums(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/album/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzAppConfig.appId, szSearchQuery, limit, offset, getAuthToken());
        AppLog.AppLogger.log("MUZO-UI", "searchAllAlbums url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        HttpClient2.getInstance().getWithHeaders(
                getListeners(),
                url,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // Missing albums is reported as onSuccess(null).
                            if (!root.has("albums")) {
                                callback.onSuccess(null);
                                return;
                            }
                            List<QobuzBaseItem> items = new ArrayList<>();
                            SearchAlbumsData albumsData = parseAlbumsData(root.getJSONObject("albums"));
                            if (albumsData != null) {
                                items.add(albumsData);
                            }
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error, -1012);
                        }
                    }
                }

        );
    }


    /**
     * Playlist search goes through catalog/search with type=playlists rather than a dedicated
     * endpoint. It has the same null and empty rules as the other single-type searches, and -1013
     * for transport failures.
     */
    public static void searchAllPlaylists(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded query sits before limit and offset; the token stays last so the log cut
        // works.
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?app_id=%s&type=playlists&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzAppConfig.appId, szSearchQuery, limit, offset, getAuthToken());
        AppLog.AppLogger.log("MUZO-UI", "searchAllPlaylists url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        HttpClient2.getInstance().getWithHeaders(
                getListeners(),
                url,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // Missing playlists is reported as onSuccess(null).
                            if (!root.has("playlists")) {
                                callback.onSuccess(null);
                                return;
                            }
                            List<QobuzBaseItem> items = new ArrayList<>();
                            SearchPlaylistsData playlistsData = parsePlaylistsData(root.getJSONObject("playlists"));
                            if (playlistsData != null) {
                                items.add(playlistsData);
                            }
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error, -1013);
                        }
                    }
                }

        );
    }


    /**
     * Builds one SearchMainItem summarizing every section of a catalog search. A section is
     * attached, and bExistData plus its own flag set, only when it holds at least one item.
     * Example: three tracks and no albums set bExistData and bExistTracks and leave albumsData
     * unset.
     */
    private static List<QobuzBaseItem> parseSearchMain(JSONObject obj) {
        List<QobuzBaseItem> list = null;
        if (obj == null) {
            return list;
        }

        list = new ArrayList<QobuzBaseItem>();
        // Returns null only for a null obj. Otherwise a list is returned even if the item is never
        // added.
        SearchMainItem item = new SearchMainItem();

        try {
            if (obj.has("query")) {
                item.query = obj.getString("query");
            }
            if (obj.has("artists")) {
                SearchArtistsData data = parseSearchArtists(obj.getJSONObject("artists"));
                if (data != null) {
                    // The helpers already return null for an empty items array. This size test
                    // therefore only matters when no entry could be added.
                    if (data.mArtistsItemList != null && data.mArtistsItemList.size() > 0) {
                        item.bExistData = true;
                        item.bExistArtists = true;
                        item.artistsData = data;
                    }
                }
            }
            if (obj.has("tracks")) {
                SearchTracksData data = parseSearchTracks(obj.getJSONObject("tracks"));
                if (data != null) {
                    if (data.mTracksItemList != null && data.mTracksItemList.size() > 0) {
                        item.bExistData = true;
                        item.bExistTracks = true;
                        item.tracksData = data;
                    }
                }
            }
            if (obj.has("albums")) {
                SearchAlbumsData data = parseAlbumsData(obj.getJSONObject("albums"));
                if (data != null) {
                    if (data.mAlbumItemsList != null && data.mAlbumItemsList.size() > 0) {
                        item.bExistData = true;
                        item.bExistAlbums = true;
                        item.albumsData = data;
                    }
                }
            }
            if (obj.has("articles")) {
                SearchArticlesData data = parseArticlesData(obj.getJSONObject("articles"));
                if (data != null) {
                    if (data.mArticlesItemList != null && data.mArticlesItemList.size() > 0) {
                        item.bExistData = true;
                        item.bExistArticles = true;
                        item.articlesData = data;
                    }
                }
            }
            if (obj.has("playlists")) {
                SearchPlaylistsData data = parsePlaylistsData(obj.getJSONObject("playlists"));
                if (data != null) {
                    if (data.mPlaylistsItemsList != null && data.mPlaylistsItemsList.size() > 0) {
                        item.bExistData = true;
                        item.bExistPlaylists = true;
                        item.playlistsData = data;
                    }
                }
            }

            // Added only after every section parsed. A JSON error in any section leaves the list
            // empty, even if earlier sections were filled.
            list.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Copies limit, offset and total, then the items. Returns null for a null block and also for a
     * missing or empty items array, even though the paging numbers were read. A JSON error inside
     * the loop keeps the artists already added.
     */
    private static SearchArtistsData parseSearchArtists(JSONObject obj) {
        SearchArtistsData data = null;
        if (obj == null) {
            return data;
        }

        data = new SearchArtistsData();

        try {
            if (obj.has("limit")) {
                data.limit = obj.getInt("limit");
            }
            if (obj.has("offset")) {
                data.offset = obj.getInt("offset");
            }
            if (obj.has("total")) {
                data.total = obj.getInt("total");
            }
//          array
            JSONArray array = null;
            if (obj.has("items")) {
                array = obj.getJSONArray("items");
            }

            // Returning null here is what lets parseSearchMain and searchAllArtists treat an empty
            // section as absent.
            if (array == null || array.length() == 0) return null;
            int count = array.length();
            for (int i = 0; i < count; i++) {
                SearchArtistsItem itemInArray = parseSearchArtistsItem(array.getJSONObject(i));
                if (itemInArray != null) {
                    data.mArtistsItemList.add(itemInArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * The artist is published only after all its fields are read, so a JSON error gives null
     * rather than a partial artist. Favorite artists also use this method, through
     * parseArtistList.
     */
    private static SearchArtistsItem parseSearchArtistsItem(JSONObject obj) {
        SearchArtistsItem item = null;
        if (obj == null) {
            return item;
        }

        try {
            SearchArtistsItem parsed = new SearchArtistsItem();
            if (obj.has("id")) {
                parsed.id = obj.getString("id");
            }
            if (obj.has("slug")) {
                parsed.slug = obj.getString("slug");
            }
            if (obj.has("picture")) {
                parsed.picture = obj.getString("picture");
            }
            if (obj.has("albums_count")) {
                parsed.albums_count = obj.getString("albums_count");
            }
            if (obj.has("name")) {
                parsed.name = obj.getString("name");
            }
            if (obj.has("favorited_at")) {
                parsed.favorited_at = obj.getString("favorited_at");
            }
            // This assignment is the only place item becomes non-null.
            item = parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }


    /**
     * Same paging and null rules as parseSearchArtists: null for no items, partial list after a
     * mid-array error.
     */
    private static SearchTracksData parseSearchTracks(JSONObject obj) {
        SearchTracksData data = null;
        if (obj == null) {
            return data;
        }

        data = new SearchTracksData();

        try {
            if (obj.has("limit")) {
                data.limit = obj.getInt("limit");
            }
            if (obj.has("offset")) {
                data.offset = obj.getInt("offset");
            }
            if (obj.has("total")) {
                data.total = obj.getInt("total");
            }
//          array
            JSONArray array = null;
            if (obj.has("items")) {
                array = obj.getJSONArray("items");
            }
            // An empty or missing items array discards the paging fields and returns null.
            if (array == null || array.length() == 0) return null;
            int count = array.length();
            for (int i = 0; i < count; i++) {
                SearchTracksItem itemInArray = parseSearchTrack(array.getJSONObject(i));
                if (itemInArray != null) {
                    data.mTracksItemList.add(itemInArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Reads one track and its nested composer, album, performer, genre, image, label and artist
     * blocks into flat album_* and performer_* fields. Any JSON error discards the track and
     * returns null. Ids and counts are stored as strings here. Favorite tracks also use this
     * method, through parseTrackList(JSONArray).
     */
    private static SearchTracksItem parseSearchTrack(JSONObject recObj) {
        SearchTracksItem item = null;
        if (recObj != null) {
            try {
                item = new SearchTracksItem();
                if (recObj.has("id")) {
                    item.id = recObj.getString("id");
                }

                // getJSONObject throws instead of returning null, so a composer that is not an
                // object discards the whole track.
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

                if (recObj.has("album")) {
                    JSONObject o = recObj.getJSONObject("album");
                    if (o != null) {
                        if (o.has("tracks_count")) {
                            item.album_tracks_count = o.getString("tracks_count");
                        }

                        if (o.has("genre")) {
                            JSONObject g = o.getJSONObject("genre");
                            if (g != null) {
                                // The genre path's integer ids are appended in array order to
                                // album_genre_path.
                                if (g.has("path")) {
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

                // performer, singular, is an object with id and name. performers, plural, was read
                // above as one string.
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
                // Nulling in the catch means the callers skip the whole track, even when most of
                // its fields were read.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Same paging and null rules as parseSearchArtists. Returns null for a null block and for a
     * missing or empty items array.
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

                JSONArray list = null;
                if (object.has("items")) {
                    list = object.getJSONArray("items");
                }

                // no items at all yields no data
                if (list == null || list.length() == 0) {
                    return null;
                }

                // Each non-null entry adds one SearchArticlesItem. A non-object entry ends the
                // loop through the catch, with earlier items kept.
                int len = list.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject o = list.getJSONObject(i);
                    SearchArticlesItem item = parseArticlesItem(o);
                    if (item != null) {
                        data.mArticlesItemList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    private static SearchArticlesItem parseArticlesItem(JSONObject object) {
        SearchArticlesItem item = null;
        if (object != null)
            item = new SearchArticlesItem();
        return item;
    }


    /**
     * Same paging and null rules as the other search blocks, with each entry going through
     * parsePlaylistsItem.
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
     * Reads a playlist from search results, and any JSON error discards it. The three image arrays
     * are copied by position into image_150, image_300 and images, with no blank filter, unlike
     * parsePlaylistItem.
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

                if (object.has("genres")) {
                    JSONArray list = object.getJSONArray("genres");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
                            GenresItem genresItem = parseGenre(list.getJSONObject(i));
                            if (genresItem != null) {
                                item.mGenresList.add(genresItem);
                            }
                        }
                    }
                }

                // Entry i goes to image_150[i]; images300 and images below use the same mapping.
                if (object.has("images150")) {
                    JSONArray list = object.getJSONArray("images150");
                    if (list != null) {
                        int len = list.length();
                        for (int i = 0; i < len; ++i) {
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

                // getJSONObject throws for a non-object owner, so the null test never changes the
                // path; such an owner discards the playlist.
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

                if (object.has("tracks_count")) {
                    item.tracks_count = object.getString("tracks_count");
                }
            } catch (JSONException e) {
                // A failure anywhere, including in a genre array entry, drops the whole playlist.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Same paging and null rules as the other search blocks, with each entry going through
     * parseAlbumsItem.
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
                    return null;
                }

                int len = list.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject o = list.getJSONObject(i);
                    SearchAlbumsItem item = parseAlbumsItem(o);
                    if (item != null) {
                        data.mAlbumItemsList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Reads one album, with ids and counts stored as strings. Any JSON error returns null. Album
     * search results use it directly, and favorite albums use it through
     * parseAlbumList(JSONArray).
     */
    private static SearchAlbumsItem parseAlbumsItem(JSONObject object) {
        SearchAlbumsItem item = null;
        if (object != null) {
            try {
                item = new SearchAlbumsItem();
                if (object.has("id")) {
                    item.id = object.getString("id");
                }

                // The genre path is read first, so a non-array path discards the album before the
                // genre's id and name are stored.
                if (object.has("genre")) {
                    JSONObject genre = object.getJSONObject("genre");
                    if (genre != null) {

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
                // Nulling here keeps half-read albums out of both the search data and the
                // favorites list.
                item = null;
                e.printStackTrace();
            }
        }
        return item;
    }



    /**
     * Fetches one album with up to 500 of its tracks, starting at offset 0. The list delivered
     * holds a single NewReleaseDetailItem. The cache is read before the request, and transport
     * failures report -1014.
     */
    public static void getAlbumDetail(String albumId, final ListCallback callback) {
        // offset and limit are fixed in the format string. albumId is inserted unencoded.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                albumId, QobuzAppConfig.appId,
                getAuthToken());

        // Logged before the cache lookup, with the token value masked.
        AppLog.logger.log("MUZO-UI", "release detail url = " + maskToken(url));

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        // On a hit, the single-item list is delivered before the network request is made.
        if (requestBody != null && requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
            String str = new String(requestBody.content);
            try {
                List<QobuzBaseItem> items = parseAlbumList(new JSONObject(str));
                callback.onSuccess(items);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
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
                        // The body is saved before parsing, under the url used for the lookup.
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
                    // -1014 identifies a failed album-detail request.
                    callback.onError(e, -1014);
                }
            }
        });
    }


    /**
     * Wraps the album detail as the only entry of a list. parseAlbumItem returns null only for a
     * null object, so a parsed reply always gives one entry. This JSONObject overload is chosen
     * over the JSONArray one below by the argument's type.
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
     * Fills the album header into mAlbumInfoItem and the tracks into mTracksList. A JSON error
     * stops the parse at the failing key, but the item is still returned with the fields read
     * before it.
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

                if (obj.has("goodies")) {
                    JSONArray tmpArray = obj.getJSONArray("goodies");
                    // Only goodies[0] is read. Later entries are ignored, and an empty array
                    // leaves every goodies field unset.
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

                // Counts and ids are kept as strings in the album header.
                if (obj.has("tracks_count")) {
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

                // tracks carries its own offset, limit and total. They are copied as strings
                // before the track list itself is parsed.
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

                        // parseTracks can return null, which then replaces any default list in
                        // mTracksList.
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
     * Returns null for null input, and also on any JSON error even when some tracks were already
     * read. An object without items gives an empty list. Each object entry becomes a
     * NewReleaseDetailTracks.
     */
    private static List<QobuzBaseItem> parseTracks(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            List<QobuzBaseItem> retList = new ArrayList<QobuzBaseItem>();
            try {
                if (obj.has("items")) {
                    JSONArray itemArray = obj.getJSONArray("items");
                    // getJSONArray throws rather than returning null, so this branch is not where
                    // a bad items value is caught; the catch below is.
                    if (itemArray == null) {
                        return null;
                    }

                    int count = itemArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject tmpObj = itemArray.getJSONObject(i);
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
                // The whole list is dropped on error, unlike parseTrackList2, which keeps the
                // tracks read before the failure.
                return null;
            }

            return retList;
        }
    }


    // 获取畅销专辑
    public static void getFeaturedAlbums(int genreId, int offset, int limit, final ListCallback callback){
        // genreId is a single int formatted with %d, unlike the feed methods that insert the
        // checked-genre string. For example, genreId 64, offset 0 and limit 10 give
        // genre_ids=64&offset=0&limit=10. Parsing reuses parseNewReleases, and transport failures
        // report -1015.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?genre_ids=%d&offset=%d&limit=%d&type=best-sellers&app_id=%s&user_auth_token=%s",
                genreId, offset, limit, QobuzAppConfig.appId, getAuthToken());

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        if (requestBody != null) {
            if (requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
                String str = new String(requestBody.content);
                try {
                    // parseNewReleases always returns a list, so the cached delivery is never
                    // null.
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
                    // -1015 identifies a failed featured-albums request for one genre.
                    callback.onError(e, -1015);
                }
            }
        });
    }


    // 获取艺术家相关查询
    public static void getSimilarArtists(String artistId, int offset, int limit, final ListCallback callback) {
        // Similar artists for artistId, with paging. parseSimilarArtists returns null when the
        // reply lacks artists or items, and that null goes straight to onSuccess. Transport
        // failures report -1016.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/artist/getSimilarArtists?app_id=%s&offset=%d&limit=%d&artist_id=%s&user_auth_token=%s",
                QobuzAppConfig.appId,
                offset,
                limit,
                artistId,
                getAuthToken());

        // read from cache
        QobuzRequestBody requestBody = QobuzSearchCache.getInstance().loadSearch(url);
        if (requestBody != null && requestBody.searchUrl != null && requestBody.searchUrl.length() > 0) {
            String str = new String(requestBody.content);
            try {
                // The cached body is parsed with the same parser as the network body, so both
                // deliveries have the same shape.
                List<QobuzBaseItem> items = parseSimilarArtists(new JSONObject(str));
                callback.onSuccess(items);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }

        // Logged after the cache replay, with the token masked.
        AppLog.logger.log("MUZO-UI", "searchSimilarArtists url = " + maskToken(url));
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
                    callback.onError(e, -1016);
                }
            }
        });
    }


    /**
     * Null rather than an empty list marks a reply without artists.items. A JSON error mid-loop
     * keeps the artists parsed so far.
     */
    private static List<QobuzBaseItem> parseSimilarArtists(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        List<QobuzBaseItem> retList = new ArrayList<QobuzBaseItem>();

        try {
            // These early returns happen inside the try, so a non-object artists value is caught
            // and yields the empty list instead of null.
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
     * Reads one artist and its five image sizes. A JSON error keeps the fields already read; only
     * a null object gives null.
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

                // The artist image block has small, medium, large, extralarge and mega sizes,
                // unlike the album image block.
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


	/** Hides the user auth token of a request url before it is logged */
	private static String maskToken(String url) {
		if (url == null)
			return null;
		// The pattern replaces each token value up to the next & or the end of the string, and
		// keeps the later parameters. Example: ...limit=10&user_auth_token=abc123&type=x becomes
		// ...limit=10&user_auth_token=***&type=x.
		return url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***");
	}


	/**
	 * Loads up to 500 favorites of the given type, first from the cache and then from the network,
	 * with -1017 for transport failures. The reply is parsed by the first of albums, artists or
	 * tracks that it contains, so only one section is ever delivered. A reply with none of them
	 * yields onSuccess(null).
	 */
	public static void loadUserFavorites(final String type, final ListCallback callback) {
		// type is inserted unencoded, and offset and limit are fixed at 0 and 500.
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s";
		String url = String.format(requestUrl_, QobuzAppConfig.appId, type, getAuthToken());
		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		// A non-empty searchUrl marks a hit, and the cached favorites are delivered before the
		// request.
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
			List<QobuzBaseItem> items = null;
		try {
			JSONObject jobj = new JSONObject(result);
			// albums is tested first, then artists, then tracks, so albums wins when a reply holds
			// several sections.
			if(jobj.has("albums")) {
				JSONObject obj = jobj.getJSONObject("albums");
				items = parseAlbumsPage(obj);
			}else if(jobj.has("artists")) {
				JSONObject obj = jobj.getJSONObject("artists");
				items = parseArtistsPage(obj);
			}else if(jobj.has("tracks")) {
				JSONObject obj = jobj.getJSONObject("tracks");
				items = parseTracksPage(obj);
			}			
			// items may be null here, either when no section matched or when a page lacked items.
			callback.onSuccess(items);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(new Exception("json error"), 500);
	}    
	}
		// request
		final String finalUrl = url;
		// Logged after the cache replay, with the token value masked.
		AppLog.AppLogger.log("MUZO-UI", "getUserFavorites url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				// The body is cached before parsing, so the next call for the same type and token
				// replays it.
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				try {
					JSONObject jobj = new JSONObject(json);
					if(jobj.has("albums")) {
						JSONObject obj = jobj.getJSONObject("albums");
						items = parseAlbumsPage(obj);
					}else if(jobj.has("artists")) {
						JSONObject obj = jobj.getJSONObject("artists");
						items = parseArtistsPage(obj);
					}else if(jobj.has("tracks")) {
						JSONObject obj = jobj.getJSONObject("tracks");
						items = parseTracksPage(obj);
					}
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}

			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1017);
			}
		});
	}


	/**
	 * Returns null for a null page or when the page has no items. Otherwise it delegates to
	 * parseAlbumList(JSONArray). A non-array items value is caught and also gives null.
	 */
	private static List<QobuzBaseItem> parseAlbumsPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				// The array argument selects the JSONArray overload of parseAlbumList, which uses
				// the album search parser.
				items = parseAlbumList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Same rules as parseAlbumsPage, with artists going through parseArtistList.
	 */
	private static List<QobuzBaseItem> parseArtistsPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				items = parseArtistList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Same rules as parseAlbumsPage, with tracks going through parseTrackList(JSONArray).
	 */
	private static List<QobuzBaseItem> parseTracksPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				items = parseTrackList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}


	/**
	 * Parses favorite tracks with the search-track parser. Rejected tracks are skipped, and a
	 * non-object entry ends the loop with earlier tracks kept. The JSONObject overload further
	 * down parses purchase tracks instead.
	 */
	private static List<QobuzBaseItem> parseTrackList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchTracksItem item = parseSearchTrack(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}


	/**
	 * Favorite artists go through parseSearchArtistsItem. Rejected entries are skipped, and a
	 * non-object entry ends the loop with earlier ones kept.
	 */
	private static List<QobuzBaseItem> parseArtistList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchArtistsItem item = parseSearchArtistsItem(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}


	/**
	 * Favorite albums go through parseAlbumsItem. It returns null only for a null array.
	 */
	private static List<QobuzBaseItem> parseAlbumList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchAlbumsItem item = parseAlbumsItem(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}


	/**
	 * Removes favorites. type becomes the parameter name and ids its value, both unencoded, so
	 * type "k" and ids "1,2" give ...&k=1,2&user_auth_token=.... Transport failures report -1018.
	 */
	public static void deleteFavorite(final String type, final String ids, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/favorite/delete?app_id=%s&%s=%s&user_auth_token=%s";
		// app_id comes first and the token last; the caller's pair sits between them.
		String url = String.format(pattern, QobuzAppConfig.appId, type, ids, getAuthToken());
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			// Success means only that the HTTP client reported success. The body is not read and
			// the list is null.
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1018);
			}
		});
	}


	/**
	 * Adds favorites with the same url shape as deleteFavorite: the type is the parameter name and
	 * ids its value, both unencoded. Success delivers null, and transport failures report -1019.
	 */
	public static void createFavorite(final String type, final String ids, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/favorite/create?app_id=%s&%s=%s&user_auth_token=%s";
		String url = String.format(pattern, QobuzAppConfig.appId, type, ids, getAuthToken());
		// Unlike deleteFavorite, this request is logged, with the token value masked.
		AppLog.AppLogger.log("MUZO-UI", "createFavorites url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1019);
			}
		});
	}


	/** Fetch user playlists from the server */
	public static void fetchUserPlaylists(final boolean loadOwnOnly, final ListCallback callback) {
		// Fetches up to 500 of the user's playlists. The url is built exactly as in
		// loadUserPlaylists.
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s";
		// Because the url matches loadUserPlaylists, the body saved below becomes that method's
		// cached copy; this method never reads the cache itself.
		String url = String.format(requestUrl_, QobuzAppConfig.appId, getAuthToken());

		// request
		final String finalUrl = url;
		AppLog.AppLogger.log("MUZO-UI", "getUserPlaylists url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				// Saved before parsing, so a later loadUserPlaylists replays this body first.
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(json);
					if(!jobj.has("playlists")) {
						if(callback != null) {
							callback.onSuccess(items);
						}
					}

					JSONObject obj = jobj.getJSONObject("playlists");
					if(!obj.has("items")) {
						if(callback != null) {
							callback.onSuccess(items);
						}
					}
					// loadOwnOnly is passed through to parseUserPlaylists, which then keeps only
					// playlists whose owner matches the stored user.
					items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
					if(callback != null) {
						callback.onSuccess(items);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onError(new Exception("json error"), 500);
				}
			}
			public void onFailure(Exception error) {
				// -1020 is shared with loadUserPlaylists, so the code alone does not tell the two
				// requests apart.
				if (callback != null)
					callback.onError(error, -1020);
			}
		});
	}

	/** Deliver the cached user playlists, then fetch them again from the server. */
	public static void loadUserPlaylists(final boolean loadOwnOnly, final ListCallback callback) {
		// The url is identical to the one in fetchUserPlaylists, so both methods share one cache
		// entry per token.
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s";
		String url = String.format(requestUrl_, QobuzAppConfig.appId, getAuthToken());
		// A hit means a non-empty searchUrl; the cached playlists are parsed with the same
		// loadOwnOnly filter as the network body.
		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
			List<QobuzBaseItem> items = null;
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(result);
			if(!jobj.has("playlists")) {
				callback.onSuccess(items);
			}

			JSONObject obj = jobj.getJSONObject("playlists");
			if(!obj.has("items")) {
				callback.onSuccess(items);
			}
			items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
			callback.onSuccess(items);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(new Exception("json error"), 500);
		}
	}

		// request
		final String finalUrl = url;
		// Logged after the cache replay, with the token value masked.
		AppLog.AppLogger.log("MUZO-UI", "getUserPlaylists url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(json);
					if(!jobj.has("playlists")) {
						callback.onSuccess(items);
					}

					JSONObject obj = jobj.getJSONObject("playlists");
					if(!obj.has("items")) {
						callback.onSuccess(items);
					}
					items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1020);
			}
		});
	}

	/** Parse array of user playlists */
	private static List<QobuzBaseItem> parseUserPlaylists(final JSONArray array, final boolean ownOnly) {
		// A null array gives null, and an empty one gives an empty list before any stored user is
		// read.
		if (array == null)
			return null;

		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<QobuzBaseItem>();
		// Returning here skips loadCurrentUserInfo entirely for an empty reply.
		if (count == 0) return results;

		try {
			for (int i = 0; i < count; i++) {
				final JSONObject obj = array.getJSONObject(i);
				QobuzBaseItem item = parsePlaylistItem(obj);
				if (item != null && item instanceof QobuzPlaylistItem) {
					// With ownOnly set, a playlist is kept when the stored username or login
					// contains its owner_name, or the stored id contains its owner_id. The test is
					// substring containment, not equality: username "user42" and owner_name
					// "user4" match. The stored user and these three fields must be non-null,
					// since they are dereferenced directly.
					if (ownOnly) {
						if(QobuzLocalStore.getInstance().loadCurrentUserInfo().username.contains(((QobuzPlaylistItem) item).owner_name) ||
								QobuzLocalStore.getInstance().loadCurrentUserInfo().login.contains(((QobuzPlaylistItem) item).owner_name) ||
								QobuzLocalStore.getInstance().loadCurrentUserInfo().id.contains(((QobuzPlaylistItem) item).owner_id)) {
							results.add(item);
						}
					} else {
						results.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}


	/**
	 * Creates a playlist seeded from one album. isPublic and isCollaborative are ints formatted
	 * with %d and sent as given. Success delivers null, and transport failures report -1021.
	 */
	public static void createPlaylist(final String name, final String description, final int isPublic, final int isCollaborative,
									  final String albumId, final ListCallback callback) {
		// albumId and the token are placed into the url as given. Only name and description pass
		// through URLEncoder.
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&album_id=%s&user_auth_token=%s";
		String url = null;
		try {
			// The name and description are url-encoded. The albumId and token go into the url as
			// they are.
			url = String.format(pattern, QobuzAppConfig.appId, URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(description, "UTF-8"), isPublic, isCollaborative, albumId, getAuthToken());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// maskToken returns null for a null url, so the log line still forms if encoding had
		// failed.
		AppLog.AppLogger.log("MUZO-UI", "createPlaylist url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1021);
			}
		});
	}


	/**
	 * Same create request, with track_ids instead of album_id. trackIds is inserted unencoded, and
	 * transport failures report -1022.
	 */
	public static void createPlaylistWithTracks(final String name, final String description, final int isPublic, final int isCollaborative,
									  final String trackIds, final ListCallback callback) {
		// name and description are encoded as in createPlaylist. The numeric flags are sent as
		// given.
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&&track_ids=%s&user_auth_token=%s";
		String url = null;
		try {
			url = String.format(pattern, QobuzAppConfig.appId, URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(description, "UTF-8"), isPublic, isCollaborative, trackIds, getAuthToken());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppLog.AppLogger.log("MUZO-UI", "createPlaylist url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1022);
			}
		});
	}


	/**
	 * Adds tracks to a playlist. playlistId and trackIds are inserted unencoded. Success delivers
	 * null, and transport failures report -1023.
	 */
	public static void addTracksToPlaylist(final String playlistId, final String trackIds, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/addTracks?app_id=%s&playlist_id=%s&track_ids=%s&user_auth_token=%s";
		// Parameter order is app_id, playlist_id, track_ids, then the token.
		String url = String.format(pattern, QobuzAppConfig.appId, playlistId, trackIds, getAuthToken());
		AppLog.AppLogger.log("MUZO-UI", "add tracks url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1023);
			}
		});
	}


	/**
	 * Fetches an artist with the given extra and paged albums. The list delivered holds one
	 * ArtistAlbumItem whose mArtistAlbumTrackses lists the albums. The cache is read first, then
	 * the network, and transport failures report -1024.
	 */
	public static void fetchArtistAlbums(final String artist_id, final String extra, final int offset, final int limit, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/artist/get?app_id=%s&artist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s";
		// artist_id and extra are inserted unencoded; offset and limit use %d.
		String url = String.format(pattern, QobuzAppConfig.appId, artist_id, extra, offset, limit, getAuthToken());

		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
		try {
			List<QobuzBaseItem> items = new ArrayList<>();
			JSONObject jobj = new JSONObject(result);
			QobuzBaseItem artistAlbumItem = parseArtist(jobj); // first is artist info
			// parseArtist returns null only for a null object, so for a parsed reply the cast
			// below always applies to an ArtistAlbumItem.
			if(jobj.has("albums") && artistAlbumItem != null) {
				JSONObject obj = jobj.getJSONObject("albums");
				if (obj.has("items")) {
					((ArtistAlbumItem) artistAlbumItem).mArtistAlbumTrackses = parseArtistTracks(obj.getJSONArray("items"));
				}
			}
			// The artist item is added even when the reply has no albums; mArtistAlbumTrackses
			// then keeps its default.
			items.add(artistAlbumItem);
			callback.onSuccess(items);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(new Exception("json error"), 500);
		}
		}

		// request
		final String finalUrl = url;
		// Logged after the cache replay, with the token value masked.
		AppLog.AppLogger.log("MUZO-UI", "seeAristsAlbums url = " + maskToken(url));
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				// Saved under the same url as the lookup, before parsing.
				QobuzSearchCache.getInstance().saveSearch(body);
				try {
					List<QobuzBaseItem> items = new ArrayList<>();
					JSONObject jobj = new JSONObject(json);
					QobuzBaseItem artistAlbumItem = parseArtist(jobj); // first is artist info
					if(jobj.has("albums") && artistAlbumItem != null) {
						JSONObject obj = jobj.getJSONObject("albums");
						if (obj.has("items")) {
							((ArtistAlbumItem) artistAlbumItem).mArtistAlbumTrackses = parseArtistTracks(obj.getJSONArray("items"));
						}
					}
					items.add(artistAlbumItem);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			public void onFailure(Exception error) {
				// -1024 identifies a failed artist-albums request.
				if (callback != null)
					callback.onError(error, -1024);
			}
		});
	}


	/** Parse artist */
	private static QobuzBaseItem parseArtist(JSONObject jobj) {
		if (jobj == null)
			return null;

		// Counts are kept as strings, except media_count, which is read with getInt. A JSON error
		// keeps the fields read so far.
		ArtistAlbumItem item = new ArtistAlbumItem();

		try {
			if(jobj.has("picture")) {
				item.picture = jobj.getString("picture");
			}
			if(jobj.has("id")) {
				item.id = jobj.getString("id");
			}
			// The three album counts are copied as separate strings, with no arithmetic between
			// them.
			if(jobj.has("albums_as_primary_composer_count")) {
				item.albums_as_primary_composer_count = jobj.getString("albums_as_primary_composer_count");
			}
			if(jobj.has("albums_count")) {
				item.albums_count = jobj.getString("albums_count");
			}
			if(jobj.has("albums_as_primary_artist_count")) {
				item.albums_as_primary_artist_count = jobj.getString("albums_as_primary_artist_count");
			}
			if(jobj.has("name")) {
				item.name = jobj.getString("name");
			}

			if(jobj.has("image")) {
				JSONObject image = jobj.getJSONObject("image");
				if(image.has("small")) {
					item.image_small = image.getString("small");
				}
				if(image.has("medium")) {
					item.image_medium = image.getString("medium");
				}
				if(image.has("large")) {
					item.image_large = image.getString("large");
				}
				if(image.has("extralarge")) {
					item.image_extralarge = image.getString("extralarge");
				}
				if(image.has("mega")) {
					item.image_mega = image.getString("mega");
				}
			}
			if(jobj.has("slug")) {
				item.slug = jobj.getString("slug");
			}
			if(jobj.has("biography")) {
				JSONObject biography = jobj.getJSONObject("biography");
				if(biography.has("summary")) {
					item.biography_summary = biography.getString("summary");
				}
				if(biography.has("content")) {
					item.biography_content = biography.getString("content");
				}
			}
			// media_count is read last, so any earlier failure leaves it at the model default.
			if(jobj.has("media_count")) {
				item.media_count = jobj.getInt("media_count");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}

	/**
	 * Returns null rather than a partial list when any album entry is not an object.
	 * parseArtistAlbumTracks returns null on its own JSON errors, and those albums are simply
	 * skipped.
	 */
	private static List<QobuzBaseItem> parseArtistTracks(final JSONArray array) {
		if (array == null)
			return null;

		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				final JSONObject obj = array.getJSONObject(i);
				QobuzBaseItem item = parseArtistAlbumTracks(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The whole album list is dropped here, so mArtistAlbumTrackses becomes null.
			return null;
		}

		return results;
	}


    /**
     * Reads one of the artist's albums. Any JSON error discards it by returning null, so only
     * fully read albums reach the list.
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
                // Nulling here is what makes parseArtistTracks skip the album instead of adding a
                // partial one.
                artistAlbumTracks = null;
            }
        }
        return artistAlbumTracks;
    }


    /**
     * Fetches one playlist's tracks, with extra and paging. Only tracks.items is parsed, each
     * entry becoming a PlaylistDetailItem. onSuccess gets null when tracks or items is missing.
     * The cache is read first, then the network, and transport failures report -1025.
     */
    public static void getPlaylistDetail(String extra, String playlist_id, int offset, int limit, ListCallback callback) {
        String qobuz_url = "https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s";
        // The arguments are passed as an explicit Object[], which String.format takes as its
        // varargs array. offset and limit are boxed so that they match %d.
        final String url = String.format(qobuz_url, new Object[]{QobuzAppConfig.appId, playlist_id, extra, Integer.valueOf(offset), Integer.valueOf(limit), getAuthToken()});
        QobuzRequestBody searchCache = QobuzSearchCache.getInstance().loadSearch(url);
        // This negated test is the same hit rule as elsewhere: the entry exists and has a
        // non-empty searchUrl.
        if (!(searchCache == null || searchCache.searchUrl == null || searchCache.searchUrl.length() <= 0)) {
            String json = new String(searchCache.content);
            List<QobuzBaseItem> cached = null;
            try {
                JSONObject result = new JSONObject(json);
                if (result.has("tracks")) {
                    JSONObject tracks = result.getJSONObject("tracks");
                    if (tracks.has("items")) {
                        // parseTrackList2 returns the tracks read before any bad entry, so a
                        // partly bad cached body still delivers its leading tracks.
                        cached = parseTrackList2(tracks.getJSONArray("items"));
                    }
                }
                // cached stays null when tracks or items is absent, and that null is what the
                // caller receives.
                callback.onSuccess(cached);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new Exception("json error"), 500);
            }
        }
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "getPlaylistDetail url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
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
                    // list is a raw List here, so it is handed to onSuccess without a generic
                    // check.
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // -1025 identifies a failed playlist-detail request.
                    callback.onError(error, -1025);
                }
            }
        });
    }


    /**
     * Returns null for a null array. A non-object entry ends the walk and returns the tracks
     * parsed before it.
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
                    // i advances only after a successful entry. Since the catch returns, the loop
                    // cannot revisit a bad index.
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Tracks already parsed are kept. For example, a failure at index 3 returns
                    // the items from indexes 0 to 2 that parsed.
                    return list;
                }
            }
            return list;
        }
        return null;
    }


    /**
     * Returns null only for null input; a JSON error keeps the partial item. Album blocks are
     * flattened into album_* fields, and position, created_at and playlist_track_id are read last.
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
                // position, created_at and playlist_track_id come last, so any earlier failure
                // leaves them unset.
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


    public static void subscribePlaylist(String playlist_id, final ListCallback callback) {
        // playlist_id is inserted unencoded, and the args are passed as an explicit Object[] for
        // varargs.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/subscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, playlist_id, getAuthToken()});
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "Subscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        // The reply body is ignored. Success delivers null, and transport failures report -1026.
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error, -1026);
                }
            }
        });
    }


    public static void unsubscribePlaylist(String playlist_id, final ListCallback callback) {
        // Same url shape as subscribePlaylist. Success delivers null, and transport failures
        // report -1027.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/unsubscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, playlist_id, getAuthToken()});
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "Unsubscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object param) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error, -1027);
                }
            }
        });
    }


    public static void searchPurchases(final ListCallback callback) {
        // Loads the user's purchases with no paging parameters. The list delivered holds at most
        // one QobuzPurchasesItem, which carries album and track lists.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s", new Object[]{QobuzAppConfig.appId, getAuthToken()});
        QobuzRequestBody searchCache = QobuzSearchCache.getInstance().loadSearch(url);
        // A non-empty searchUrl marks a hit; the cached purchases are delivered before the
        // request.
        if (!(searchCache == null || searchCache.searchUrl == null || searchCache.searchUrl.length() <= 0)) {
            String json = new String(searchCache.content);
            try {
                List<QobuzBaseItem> list = new ArrayList();
                QobuzBaseItem qb = parsePurchases(new JSONObject(json));
                if (qb != null) {
                    list.add(qb);
                }
                callback.onSuccess(list);
            } catch (JSONException e) {
                // A cached body that fails to parse produces no callback here; only the stack
                // trace is printed.
                e.printStackTrace();
            }
        }
        // the auth token is masked before logging
        AppLog.AppLogger.log("MUZO-UI", "searchPurchases url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {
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
                // The body is saved before parsing, so the next call replays it first.
                QobuzSearchCache.getInstance().saveSearch(request);
                try {
                    List<QobuzBaseItem> list = new ArrayList();
                    QobuzBaseItem qb = QobuzApi.parsePurchases(new JSONObject(response));
                    if (qb != null) {
                        list.add(qb);
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    // A network body that fails to parse also produces no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onError(error, -1028);
                }
            }
        });
    }


    /**
     * Reads albums and tracks independently into one QobuzPurchasesItem. A JSON error, such as
     * albums not being an object, returns null, and the caller's list then stays empty.
     */
    private static QobuzBaseItem parsePurchases(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            QobuzPurchasesItem item = new QobuzPurchasesItem();

            // The closing brace before the next if does not form an else: tracks is tested whether
            // or not albums was present.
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
     * Returns null when items is missing, and also on a JSON error, throwing away albums already
     * parsed. Otherwise it returns a list of QobuzPurchasesAlbumItem.
     */
    private static List<QobuzBaseItem> parseAlbumList2(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("items")) {
            return null;
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            // getJSONArray throws rather than returning null, so a bad items value reaches the
            // catch and gives null.
            if (jsonArray == null) return null;
            List<QobuzBaseItem> itemList = new ArrayList<>();
            QobuzBaseItem item = null;
            int len = jsonArray.length();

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
     * Purchase-track counterpart of parseAlbumList2, with the same null rules and parseTrack for
     * each entry.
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
                // parseTrack returns null only for a null object; after a JSON error it still
                // returns the partial track.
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
     * Purchase album. Adds purchased_at, order_id, order_line_id and hires_purchased to the album
     * fields, and reads its articles through parseArticle. A JSON error keeps the partial item.
     */
    private static QobuzBaseItem parseAlbum(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        QobuzPurchasesAlbumItem item = null;
        try {
            item = new QobuzPurchasesAlbumItem();
            if (jsonObject.has("tracks_count")) {
                item.tracks_count = jsonObject.getString("tracks_count");
            }
            if (jsonObject.has("genre")) {
                JSONObject jsonObjectGenre = jsonObject.getJSONObject("genre");

                // Each closing brace followed by if starts an independent test, not an else chain,
                // so every key present is read.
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
            // Articles that parseArticle rejects are skipped. A non-object entry ends the album's
            // parse with earlier fields kept.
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
     * Purchase track with flattened album_* fields plus purchase data and type. It uses the same
     * independent-if layout and partial-item rule as parseAlbum.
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
                // type is a string on purchase tracks; purchase albums carry no such field in this
                // parser.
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
     * Deletes a playlist. Only the playlist id is logged, so the token never appears in this log
     * line. Success delivers null, and transport failures report -1029.
     */
    public static void deletePlaylist(String playlistId, final ListCallback callback) {
        String url = "https://www.qobuz.com/api.json/0.2/playlist/delete?app_id=%s&playlist_id=%s&user_auth_token=%s";
        url = String.format(url, QobuzAppConfig.appId, playlistId, getAuthToken());
        // playlistId is also inserted unencoded into the url.
        AppLog.AppLogger.log("MUZO-UI", "delPlaylist playlist_id = " + playlistId);
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                	callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
            	if (callback != null) {
            		callback.onError(e, -1029);
            	}
            }
        });
    }


    /**
     * Renames a playlist and sets its flags. The booleans are mapped to 1 or 0, so isPublic true
     * and isCollaborative false give is_public=1&is_collaborative=0. Transport failures report
     * -1030.
     */
    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, final ListCallback callback) {
        int is_public = isPublic ? 1 : 0;
        int is_collaborative = isCollaborative ? 1 : 0;
        String url = "https://www.qobuz.com/api.json/0.2/playlist/update?app_id=%s&playlist_id=%s&name=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s";
        try {
            // Only name is UTF-8 encoded. playlistId and the token are inserted as given.
            url = String.format(url, QobuzAppConfig.appId, playlistId, URLEncoder.encode(name, "UTF-8"), is_public, is_collaborative, getAuthToken());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the id is logged, keeping the token and the new name out of the log.
        AppLog.AppLogger.log("MUZO-UI", "updatePlaylistName playlist_id = " + playlistId);
        HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                	callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
            	if (callback != null) {
            		callback.onError(e, -1030);
            	}
            }
        });

    }
}
