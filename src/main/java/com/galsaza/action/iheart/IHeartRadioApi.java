/*
 * Builds iHeartRadio API urls from IHeartApiUrls templates, adds the signed-in user's id and
 * session as headers where the request needs them, and sends them through HttpClient2. Most list
 * requests go through getArray, which parses the body as a JSON object, finds the first array
 * under one of several candidate keys with findArray and hands it to an IHeartResponseParser
 * method. Favourites, sublabels, live stations and the three genre lists are stored in static maps
 * and fields, so a getCached* reader sees only what the last successful request for that key
 * stored. User info comes from NIHeartRadioManager, by speaker uuid or else the current user.
 */
package com.galsaza.action.iheart;

import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.newiheartradio.IHeartRadioClientInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.AlbumItem;
import com.galsaza.model.newiheartradio.model.ArtistItem;
import com.galsaza.model.newiheartradio.model.ContentItem;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.PodcastDetail;
import com.galsaza.model.newiheartradio.model.PodcastItem;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the iHeartRadio web API. Every request goes through {@link HttpClient2}, so each
 * callback runs on the main thread; the parsed lists are kept so that pages can paint from them at
 * once (the getCached* methods). The boolean flag a caller passes is handed back to its callback.
 */
public class IHeartRadioApi {

    /** Receives a list of items. */
    public interface ItemsCallback<T> {
        void onLoaded(List<T> items, boolean flag);

        void onError(Throwable t);
    }

    /** Receives a list of items together with the key it was asked for (genre, category, query). */
    public interface ListCallback<T, K> {
        void onLoaded(K key, List<T> items, boolean flag);

        void onError(K key, Throwable t);
    }

    /** Receives one value together with the id it was asked for. */
    public interface ResultCallback<T> {
        /**
         * id is the artist, show or station id the request was made with.
         */
        void onResult(String id, T data, boolean flag);

        void onError(Throwable t, String id);
    }

    /** Receives the skip quota of a custom station. */
    public interface ResponseCallback {
        void onSuccess(Object data);

        void onFailure(Throwable error);
    }

    /** Receives the result of the client registration. */
    public interface RadioClientCallback {
        void onSuccess(IHeartRadioClientInfo clientInfo);

        void onError(Throwable throwable);
    }

    /**
     * Keyed by speaker uuid; each successful getFavoriteStations replaces that uuid's whole list
     * with the page it just read.
     */
    private static final Map<String, List<FavoriteItem>> favoriteStations = new HashMap<>();
    /**
     * Keyed by artist id; only non-null sublabels are stored.
     */
    private static final Map<String, String> artistSublabels = new HashMap<>();
    /**
     * Keyed by show id; an empty description is stored as well.
     */
    private static final Map<String, String> podcastSublabels = new HashMap<>();
    /**
     * Keyed by station id; each value holds the keys "name" and "description".
     */
    private static final Map<String, Map<String, String>> liveStations = new HashMap<>();
    /**
     * Null until the first successful genre request, and set to whatever the parser returns, so
     * the getCached* reader can return null.
     */
    private static List<Genre> liveRadioGenres;
    private static List<Genre> customRadioGenres;
    private static List<Genre> podcastsGenres;

    private static final String TAG = "MUZO-UI";

    // ---------------------------------------------------------------- helpers

    private static NIHeartRadioGetUserInfoItem userInfo(String uuid) {
        // A null uuid skips the per-speaker look-up; a speaker with no stored info falls back to
        // the current user, and the result can still be null.
        NIHeartRadioGetUserInfoItem info = uuid == null ? null : NIHeartRadioManager.getInstance().getUserInfo(uuid);
        if (info == null) {
            info = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        }
        return info;
    }

    /** The signed-in user's id and session, as the API expects them in its request headers. */
    private static List<HttpClient.Param> headers(NIHeartRadioGetUserInfoItem info) {
        List<HttpClient.Param> headers = new ArrayList<>();
        // Without user info no headers are added at all; a null id or session is sent as an empty
        // header value.
        if (info != null) {
            headers.add(new HttpClient.Param("X-User-Id", info.profileId == null ? "" : info.profileId));
            headers.add(new HttpClient.Param("X-Session-Id", info.sessionId == null ? "" : info.sessionId));
        }
        return headers;
    }

    private static String profileId(NIHeartRadioGetUserInfoItem info) {
        // An empty string for a missing user or id, so String.format inserts nothing instead of
        // the text "null".
        return info == null || info.profileId == null ? "" : info.profileId;
    }

    private static String encode(String text) {
        try {
            // null becomes an empty string; spaces become "+", e.g. "hip hop" gives "hip+hop".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this fallback to the raw text is
            // not expected to run.
            return text;
        }
    }

    /** Body of a reply, or null when there is none. */
    private static String body(Object out) {
        // Any reply that is not an HttpResponse, including null, counts as having no body.
        if (out instanceof HttpResponse) {
            return ((HttpResponse) out).body;
        }
        return null;
    }

    /** The array under the first of the keys found in the object or in one of its child objects. */
    private static JSONArray findArray(JSONObject object, String... keys) {
        if (object == null) {
            return null;
        }
        // Keys are tried in the given order on the object itself first; only when none matches is
        // each direct child object searched, and deeper levels never are. E.g. keys "hits",
        // "values" on {"data":{"values":[...]}} find the array under data.values.
        for (String key : keys) {
            JSONArray array = object.optJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        Iterator<String> names = object.keys();
        while (names.hasNext()) {
            JSONObject child = object.optJSONObject(names.next());
            if (child != null) {
                for (String key : keys) {
                    JSONArray array = child.optJSONArray(key);
                    if (array != null) {
                        return array;
                    }
                }
            }
        }
        // The receiver then gets null as its array.
        return null;
    }

    private static JSONObject parseObject(Object out) throws JSONException {
        String body = body(out);
        // An empty or missing body becomes a JSONException, so callers report it through the same
        // path as malformed JSON.
        if (body == null || body.length() == 0) {
            throw new JSONException("empty reply");
        }
        // A body that is a JSON array or not JSON at all also throws JSONException here.
        return new JSONObject(body);
    }

    /** Requests a url and hands the array under one of the keys to the receiver. */
    private static void getArray(String url, List<HttpClient.Param> headers, final ArrayReceiver receiver, final String... keys) {
        // The full url is logged, including query parameters such as search keywords.
        AppLog.AppLogger.log(TAG, "IHeartRadioApi get: " + url);
        HttpClient2.getInstance().get(headers, url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    // A valid object with none of the keys still counts as success and hands a
                    // null array to the receiver.
                    receiver.onArray(findArray(parseObject(out), keys));
                } catch (JSONException e) {
                    receiver.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                receiver.onError(e);
            }
        });
    }

    private interface ArrayReceiver {
        void onArray(JSONArray array);

        void onError(Throwable t);
    }

    private static <T> List<T> orEmpty(List<T> list) {
        // null becomes a fresh empty list; a non-null list is passed as it is, even when it is
        // also the one held in a cache.
        return list == null ? new ArrayList<T>() : list;
    }

    // ---------------------------------------------------------------- registration and user

    /**
     * Registers this phone as a client of the API.
     */
    public static void registerRadioClient(final RadioClientCallback callback) {
        // Posts an empty form without user headers.
        HttpClient2.getInstance().postForm(IHeartApiUrls.getRegisterClientUrl(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                // The reply body is not read; the callback gets a new default
                // IHeartRadioClientInfo, and a null callback ignores the reply.
                if (callback != null) {
                    callback.onSuccess(new IHeartRadioClientInfo());
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, new ArrayList<HttpClient.Param>());
    }

    /**
     * Completes the user info read from the speaker with the API host and country of the user's
     * location, then hands it on. When the location cannot be read the user info goes on as it is.
     */
    public static void getLocationConfig(final NIHeartRadioGetUserInfoItem userInfo, final NIHeartRadioService.UserInfoCallback callback) {
        // Both values are url-encoded into the template; a null countryCode is sent as an empty
        // string.
        String url = String.format(IHeartApiUrls.getLocationConfigUrl(), encode(userInfo.countryCode), encode(IHeartApiUrls.clientHost));
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    JSONObject object = parseObject(out);
                    // The settings may sit under "config" or at the top level of the reply.
                    JSONObject config = object.optJSONObject("config");
                    if (config == null) {
                        config = object;
                    }
                    String apiUrl = config.optString("apiUrl", "");
                    // Empty or missing values leave the fields as read from the speaker, so a
                    // partial reply changes only what it carries.
                    if (apiUrl.length() > 0) {
                        userInfo.apiUrl = apiUrl;
                    }
                    String countryCode = config.optString("countryCode", "");
                    if (countryCode.length() > 0) {
                        userInfo.countryCode = countryCode;
                    }
                } catch (JSONException e) {
                    AppLog.AppLogger.log(TAG, "getLocationConfig JSONException: " + e.getMessage());
                }
                if (callback != null) {
                    // The same userInfo object is changed in place and handed on, whether parsing
                    // worked or not.
                    callback.onUserInfo(userInfo);
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.AppLogger.log(TAG, "getLocationConfig onFailure: " + e.getMessage());
                // A failed request is not reported as an error: the callback still gets the
                // unchanged user info.
                if (callback != null) {
                    callback.onUserInfo(userInfo);
                }
            }
        });
    }

    // ---------------------------------------------------------------- favourites and history

    public static List<FavoriteItem> getCachedFavoriteStations(String uuid) {
        List<FavoriteItem> list = favoriteStations.get(uuid);
        // An unknown uuid gets a fresh empty list, which is not stored.
        return list == null ? new ArrayList<FavoriteItem>() : list;
    }

    /**
     * Reads the user's favourite stations into the cache; the callback may be null.
     */
    public static void getFavoriteStations(final String uuid, int limit, int offset, final boolean flag, final ItemsCallback<FavoriteItem> callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(uuid);
        // Paging goes in the query, e.g. limit 20 and offset 40 give "?limit=20&offset=40".
        String url = String.format(IHeartApiUrls.getFavoritesUrl(), profileId(info)) + "?limit=" + limit + "&offset=" + offset;
        getArray(url, headers(info), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                List<FavoriteItem> list = orEmpty(IHeartResponseParser.parseFavoriteStations(array));
                // The cache is written before the callback runs, so the callback can already read
                // the new list through getCachedFavoriteStations.
                favoriteStations.put(uuid, list);
                if (callback != null) {
                    callback.onLoaded(list, flag);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }, "values", "favorites");
    }

    /**
     * uuid only selects whose user info is used; history is not cached, so every call asks again.
     */
    public static void getRecentStations(String uuid, final boolean flag, final ItemsCallback<RecentItem> callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(uuid);
        String url = String.format(IHeartApiUrls.getHistoryUrl(), profileId(info));
        getArray(url, headers(info), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                if (callback != null) {
                    callback.onLoaded(orEmpty(IHeartResponseParser.parseRecentStations(array)), flag);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }, "events", "values", "history");
    }

    /** Adds a live station to the favourites. */
    public static void addStationToFavorites(String stationId, HttpClient.ResultCallback callback) {
        getStation("LR", stationId, callback);
    }

    /** Adds a station of the given type (LR live, CR custom, CT podcast) to the favourites. */
    public static void getStation(String type, String stationId, HttpClient.ResultCallback callback) {
        // userInfo(null) always uses the current user, never a speaker's stored user.
        NIHeartRadioGetUserInfoItem info = userInfo(null);
        String url = String.format(IHeartApiUrls.getFavoriteStationUrl(), profileId(info), type, stationId);
        // PUT with the user headers and an empty form; the callback gets the raw reply.
        HttpClient2.getInstance().putForm(url, callback, headers(info), new ArrayList<HttpClient.Param>());
    }

    /** Removes a station of the given type from the favourites. */
    public static void removeStation(String type, String stationId, HttpClient.ResultCallback callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(null);
        String url = String.format(IHeartApiUrls.getDeleteFavoriteStationUrl(), profileId(info), type, stationId);
        // Removal is a POST with the user headers and an empty form to the delete url.
        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers(info), new ArrayList<HttpClient.Param>());
    }

    // ---------------------------------------------------------------- custom stations

    /**
     * Creates (or finds) the custom station of a track, else of an artist; the callback gets an
     * {@link HttpResponse} whose body is the station id.
     */
    public static void getRadioStationId(String artistId, String trackId, String userId, final HttpClient.ResultCallback callback) {
        requestStation(createStationUrl(artistId, trackId), userId, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    HttpResponse response = new HttpResponse();
                    // stationId throws JSONException when the reply has neither a station list nor
                    // an "id", which goes to onFailure.
                    response.body = stationId(parseObject(out));
                    // The code is set to 200 here for any parsed reply, not copied from the
                    // server.
                    response.code = 200;
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Asks for the custom station of the given track and hands on the skips the user has left, as
     * an {@link NIHeartRadioStreamUrlItem}.
     */
    public static void getRadioStationId(String stationId, String trackId, String userId, final ResponseCallback callback) {
        // With a non-empty trackId the track template is used and stationId is ignored; otherwise
        // stationId fills the artist template.
        requestStation(createStationUrl(stationId, trackId), userId, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    JSONObject object = parseObject(out);
                    // A reply with neither count fails; with one of them the other defaults to 0,
                    // e.g. {"daySkipsRemaining":5} gives day 5 and hour 0.
                    if (!object.has("daySkipsRemaining") && !object.has("hourSkipsRemaining")) {
                        callback.onFailure(new Exception("no skip quota in reply"));
                        return;
                    }
                    NIHeartRadioStreamUrlItem item = new NIHeartRadioStreamUrlItem();
                    item.daySkipsRemaining = object.optInt("daySkipsRemaining", 0);
                    item.hourSkipsRemaining = object.optInt("hourSkipsRemaining", 0);
                    callback.onSuccess(item);
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Creates the station of a featured (mood) station; the body of the reply is its id. */
    public static void getFeaturedRadioStationId(String featuredId, final HttpClient.ResultCallback callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(null);
        String url = String.format(IHeartApiUrls.getFeaturedStationUrl(), profileId(info), featuredId);
        // Only headers and an empty form are sent, unlike requestStation, which also posts
        // profileId and sessionId as form fields.
        HttpClient2.getInstance().postHeadersAndForm(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    HttpResponse response = new HttpResponse();
                    response.body = stationId(parseObject(out));
                    response.code = 200;
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        }, headers(info), new ArrayList<HttpClient.Param>());
    }

    private static String createStationUrl(String artistId, String trackId) {
        // A non-empty track id wins; a null or empty one falls back to the artist template.
        if (trackId != null && trackId.length() > 0) {
            return String.format(IHeartApiUrls.getCreateTrackStationUrl(), trackId);
        }
        return String.format(IHeartApiUrls.getCreateArtistStationUrl(), artistId);
    }

    private static void requestStation(String url, String userId, HttpClient.ResultCallback callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(null);
        List<HttpClient.Param> params = new ArrayList<>();
        // An explicit userId overrides the current user's profile id, but the session always comes
        // from the current user, empty when missing.
        params.add(new HttpClient.Param("profileId", userId != null ? userId : profileId(info)));
        params.add(new HttpClient.Param("sessionId", info == null || info.sessionId == null ? "" : info.sessionId));
        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers(info), params);
    }

    /** The id of the station in a create-station reply: its "id", or the id of its first station. */
    private static String stationId(JSONObject object) throws JSONException {
        // A list under "stations" or "values", at the top level or one level down, takes priority,
        // e.g. {"stations":[{"id":"12"}]} gives "12"; only otherwise is a top-level "id" required.
        JSONArray stations = findArray(object, "stations", "values");
        if (stations != null && stations.length() > 0) {
            // Throws when the first station has no "id"; an empty list falls through to the
            // top-level id.
            return stations.getJSONObject(0).getString("id");
        }
        return object.getString("id");
    }

    // ---------------------------------------------------------------- sublabels

    public static String getCachedArtistSublabel(String artistId) {
        // null when this artist's sublabel was never loaded or came back null.
        return artistSublabels.get(artistId);
    }

    /** The sublabel of an artist station: the names of its similar artists. */
    public static void getArtistSublabel(final String artistId, final boolean flag, final ResultCallback<String> callback) {
        // Sent without user headers.
        getArray(String.format(IHeartApiUrls.getSimilarArtistsUrl(), artistId), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                String sublabel = IHeartResponseParser.joinArtistNames(array);
                // A null join result is not cached but still reaches the callback as null.
                if (sublabel != null) {
                    artistSublabels.put(artistId, sublabel);
                }
                if (callback != null) {
                    callback.onResult(artistId, sublabel, flag);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t, artistId);
                }
            }
        }, "artists", "similarArtists");
    }

    public static String getCachedPodcastSublabel(String showId) {
        return podcastSublabels.get(showId);
    }

    /** The sublabel of a podcast: the description of its show. */
    public static void getPodcastSublabel(final String showId, final boolean flag, final ResultCallback<String> callback) {
        // Asks for the show from index 0 with one row, which is enough to read its description.
        String url = String.format(IHeartApiUrls.getTalkShowUrl(), showId, 0, 1);
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                try {
                    JSONObject object = parseObject(out);
                    JSONObject show = object.optJSONObject("talkShow");
                    if (show == null) {
                        show = object;
                    }
                    // A missing description gives an empty string, which is cached and passed on
                    // like any other.
                    String sublabel = show.optString("description", "");
                    podcastSublabels.put(showId, sublabel);
                    if (callback != null) {
                        callback.onResult(showId, sublabel, flag);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(e, showId);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e, showId);
                }
            }
        });
    }

    public static String getCachedLiveStationName(String stationId) {
        Map<String, String> station = liveStations.get(stationId);
        return station == null ? null : station.get("name");
    }

    public static String getCachedLiveStationSublabel(String stationId) {
        Map<String, String> station = liveStations.get(stationId);
        return station == null ? null : station.get("description");
    }

    /** Name and description of a live station, under the keys "name" and "description". */
    public static void getLiveStation(final String stationId, final boolean flag, final ResultCallback<Map<String, String>> callback) {
        getArray(String.format(IHeartApiUrls.getLiveStationUrl(), stationId), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                // Only the first hit is used; an empty or missing array goes to the same error
                // path as a failed request.
                JSONObject hit = array == null ? null : array.optJSONObject(0);
                if (hit == null) {
                    // Calls this receiver's own onError, so the caller's callback gets the error
                    // together with the station id.
                    onError(new Exception("station not found"));
                    return;
                }
                Map<String, String> station = new HashMap<>();
                station.put("name", hit.optString("name", ""));
                station.put("description", hit.optString("description", ""));
                liveStations.put(stationId, station);
                if (callback != null) {
                    callback.onResult(stationId, station, flag);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t, stationId);
                }
            }
        }, "hits", "values");
    }

    // ---------------------------------------------------------------- browsing

    public static void getForYou(String uuid, int offset, int limit, final boolean flag, final ItemsCallback<ContentItem> callback) {
        NIHeartRadioGetUserInfoItem info = userInfo(uuid);
        // Offset comes first here, e.g. 0 and 20 give "?offset=0&limit=20".
        String url = String.format(IHeartApiUrls.getRecsUrl(), profileId(info)) + "?offset=" + offset + "&limit=" + limit;
        getArray(url, headers(info), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                // From here on the callback must not be null: it is called without a check when
                // the reply arrives.
                callback.onLoaded(orEmpty(IHeartResponseParser.parseForYouList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "values");
    }

    public static void getPerfectFor(final ItemsCallback<Activity2> callback) {
        getArray(IHeartApiUrls.getSherpaQueryUrl(), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                // Always passes false as the flag, since this request takes none.
                callback.onLoaded(orEmpty(IHeartResponseParser.parseActivities(array)), false);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "activities", "values");
    }

    public static List<Genre> getCachedLiveRadioGenres() {
        return liveRadioGenres;
    }

    public static void getLiveRadioGenres(final boolean flag, final ItemsCallback<Genre> callback) {
        getArray(IHeartApiUrls.getLiveStationGenresUrl(), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                // The cache gets the raw parser result, which may be null; only the callback gets
                // the orEmpty list.
                liveRadioGenres = IHeartResponseParser.parseLiveRadioGenres(array);
                callback.onLoaded(orEmpty(liveRadioGenres), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "hits", "values");
    }

    /** Live stations found for a genre name. */
    public static void getLiveRadioByGenre(final String genreName, final boolean flag, final ListCallback<AlbumItem, String> callback) {
        // Searches live stations by the url-encoded genre name, from index 0 with up to 100
        // results.
        String url = String.format(IHeartApiUrls.getSearchLiveStationsUrl(), encode(genreName), 0, 100);
        getArray(url, null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(genreName, orEmpty(IHeartResponseParser.parseLiveRadioList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(genreName, t);
            }
        }, "hits", "values");
    }

    public static List<Genre> getCachedCustomRadioGenres() {
        return customRadioGenres;
    }

    public static void getCustomRadioGenres(final boolean flag, final ItemsCallback<Genre> callback) {
        getArray(IHeartApiUrls.getGenreUrl(), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                customRadioGenres = IHeartResponseParser.parseCustomRadioGenres(array);
                callback.onLoaded(orEmpty(customRadioGenres), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "hits", "values", "genres");
    }

    public static void getCustomByGenre(final String genreId, final boolean flag, final ListCallback<CustomRadio, String> callback) {
        // Asks for up to 50 recommendations; unlike the other genre requests this one sends the
        // current user's headers.
        String url = String.format(IHeartApiUrls.getGenreRecsUrl(), genreId, 50);
        getArray(url, headers(userInfo(null)), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(genreId, orEmpty(IHeartResponseParser.parseCustomRadioList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(genreId, t);
            }
        }, "values");
    }

    /**
     * null until getPodcastsGenres has succeeded at least once.
     */
    public static List<Genre> getCachedPodcastsGenres() {
        return podcastsGenres;
    }

    public static void getPodcastsGenres(final boolean flag, final ItemsCallback<Genre> callback) {
        getArray(IHeartApiUrls.getTalkCategoriesUrl(), null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                podcastsGenres = IHeartResponseParser.parsePodcastsGenres(array);
                callback.onLoaded(orEmpty(podcastsGenres), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "categories", "values");
    }

    public static void getPodcastsRadioGenreByCategory(final String categoryId, final boolean flag, final ListCallback<PodcastDetail, String> callback) {
        // The category template is filled with the id, the boolean true and the sort key
        // "popularity".
        String url = String.format(IHeartApiUrls.getTalkCategoryUrl(), categoryId, true, "popularity");
        getArray(url, null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(categoryId, orEmpty(IHeartResponseParser.parsePodcastRadioList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(categoryId, t);
            }
        }, "shows", "talkShows", "values");
    }

    public static void getPodcastEpisodes(String showId, int startIndex, int maxRows, final boolean flag, final ItemsCallback<Episode> callback) {
        // startIndex and maxRows page through the episodes, using the same show template as
        // getPodcastSublabel.
        String url = String.format(IHeartApiUrls.getTalkShowUrl(), showId, startIndex, maxRows);
        getArray(url, null, new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(orEmpty(IHeartResponseParser.parseEpisodeList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        }, "episodes", "values");
    }

    // ---------------------------------------------------------------- search

    private static String searchUrl(String query, int offset, int count, String kind) {
        // Exactly one flag is true for each of the four kinds, e.g. "artist" gives
        // queryArtist=true and the other three false; any other kind sets all four false.
        return IHeartApiUrls.getSearchAllUrl() + "?keywords=" + encode(query)
                + "&queryStation=" + "station".equals(kind)
                + "&queryArtist=" + "artist".equals(kind)
                + "&queryTrack=" + "track".equals(kind)
                + "&queryTalkShow=" + "talkShow".equals(kind)
                + "&startIndex=" + offset + "&maxRows=" + count;
    }

    public static void searchStations(NIHeartRadioGetUserInfoItem userInfo, final String query, int offset, int count, final boolean flag, final ListCallback<SearchStation, String> callback) {
        // Headers come from the caller's userInfo, not a uuid look-up; a null userInfo sends an
        // empty header list.
        getArray(searchUrl(query, offset, count, "station"), headers(userInfo), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(query, orEmpty(IHeartResponseParser.parseSearchStationList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(query, t);
            }
        }, "stations");
    }

    public static void searchArtists(NIHeartRadioGetUserInfoItem userInfo, final String query, int offset, int count, final boolean flag, final ListCallback<ArtistItem, String> callback) {
        getArray(searchUrl(query, offset, count, "artist"), headers(userInfo), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(query, orEmpty(IHeartResponseParser.parseSearchArtistList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(query, t);
            }
        }, "artists");
    }

    public static void searchSongs(NIHeartRadioGetUserInfoItem userInfo, final String query, int offset, int count, final boolean flag, final ListCallback<SearchSong, String> callback) {
        getArray(searchUrl(query, offset, count, "track"), headers(userInfo), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                // Track results are read only from a "tracks" array, at the top level or one level
                // down.
                callback.onLoaded(query, orEmpty(IHeartResponseParser.parseSearchSongList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(query, t);
            }
        }, "tracks");
    }

    public static void searchPodcasts(NIHeartRadioGetUserInfoItem userInfo, final String query, int offset, int count, final boolean flag, final ListCallback<PodcastItem, String> callback) {
        getArray(searchUrl(query, offset, count, "talkShow"), headers(userInfo), new ArrayReceiver() {
            @Override
            public void onArray(JSONArray array) {
                callback.onLoaded(query, orEmpty(IHeartResponseParser.parseSearchPodcastList(array)), flag);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(query, t);
            }
        }, "talkShows");
    }
}
