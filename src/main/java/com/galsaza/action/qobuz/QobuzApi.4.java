package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.async.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzApi {
    /**
     * Never returns null. A null input gives an empty item, and a field of the wrong type stops
     * parsing at that point, so fields before it stay filled and the rest keep their defaults.
     */
    private static QobuzBaseItem parseSelectedByTheMedia(JSONObject obj) {
        QobuzSelectedByTheMediaItem item = new QobuzSelectedByTheMediaItem();

        if (obj == null) {
            return item;
        }

        try {
            if (obj.has("tracks_count")) {
                item.tracks_count = obj.getInt("tracks_count");
            }

//			genre
            if (obj.has("genre")) {
                // getJSONObject throws if "genre" is present but not an object. That skips every
                // field after this one, not just the genre fields.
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
                // id is read as a string here. getString also turns a numeric JSON id into its
                // decimal text, e.g. 123 becomes "123".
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
        // If encoding fails, the query stays empty and the request still goes out with "query=".
        // UTF-8 is always supported, so this fallback is not reached in practice.
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The user_auth_token parameter must stay last. The log line below cuts the URL at its
        // last "&user_auth_token=" so the token itself is not logged.
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                limit, offset, szSearchQuery, QobuzConfig.appId, getAuthToken());
        // the auth token is left out of the log
        AppLog.AppLogger.log("MUZO-UI", "searchForQuery url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));
        // Callback methods are invoked without a null check on callback. Only onFailure guards
        // against a null callback, so callers must always pass one.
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
                        // This cast assumes HttpClient2 delivers an HttpResponse. The null check
                        // after it repeats the object check above.
                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String body = response.body;
                        try {
                            JSONObject root = new JSONObject(body);
                            // This list is never null here because root is non-null. It holds
                            // exactly one SearchMainItem, unless a JSONException inside
                            // parseSearchMain left it empty.
                            List<QobuzBaseItem> items = parseSearchMain(root);
                            callback.onSuccess(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is reported as code 500. It is not
                            // routed through onFailure, so it never carries the network error code
                            // -1008.
                            callback.onError(new Exception("json error"), 500);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error, -1008);
                        }
                    }
                }

        );
    }

    /**
     * Replies with a list holding one SearchArtistsData. It replies with an empty list when there
     * are no items, and with null when the response has no "artists" key. Network failures use
     * code -1010.
     */
    public static void searchAllArtists(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/artist/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzConfig.appId, szSearchQuery, limit, offset, getAuthToken());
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
                            // A response without "artists" is treated as success with a null list,
                            // not as an error, so ListCallback implementations must accept null.
                            if (!root.has("artists")) {
                                callback.onSuccess(null);
                                return;
                            }
                            List<QobuzBaseItem> items = new ArrayList<>();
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
     * Same contract as searchAllArtists, but for the "tracks" key. Network failures use code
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
                QobuzConfig.appId, szSearchQuery, limit, offset, getAuthToken());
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
     * Same contract as searchAllArtists, but for the "albums" key. Network failures use code
     * -1012.
     */
    public static void searchAllAlbums(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/album/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzConfig.appId, szSearchQuery, limit, offset, getAuthToken());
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
     * Uses catalog/search restricted by type=playlists, not a dedicated endpoint. The reply is
     * read from the "playlists" key, and network failures use code -1013.
     */
    public static void searchAllPlaylists(String query, int offset, int limit, final ListCallback callback) {
        String szSearchQuery = "";
        try {
            szSearchQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?app_id=%s&type=playlists&query=%s&limit=%d&offset=%d&user_auth_token=%s",
                QobuzConfig.appId, szSearchQuery, limit, offset, getAuthToken());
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
     * Builds a one-element list holding a SearchMainItem. Each section (artists, tracks, albums,
     * articles, playlists) is attached only when it parsed to at least one item, and only then is
     * its bExist flag set. bExistData is true if any section qualified. Returns null only for a
     * null input.
     */
    private static List<QobuzBaseItem> parseSearchMain(JSONObject obj) {
        List<QobuzBaseItem> list = null;
        if (obj == null) {
            return list;
        }

        list = new ArrayList<QobuzBaseItem>();
        SearchMainItem item = new SearchMainItem();

        try {
            if (obj.has("query")) {
                item.query = obj.getString("query");
            }
            if (obj.has("artists")) {
                SearchArtistsData data = parseSearchArtists(obj.getJSONObject("artists"));
                if (data != null) {
                    // An empty section leaves its bExist flag false and its data field unset.
                    // Callers can therefore test the flags instead of the list sizes.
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

            // The item is added only if every section parsed without a JSONException. If one
            // section fails, the caller gets an empty list rather than a partial result.
            list.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns null when the object is null or when "items" is missing or empty, so callers treat
     * "no artists" and "no input" alike. A malformed element stops the loop, but the artists
     * parsed before it are kept.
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

            // This returns null even though limit, offset and total were already read. An empty
            // page never reaches the caller as an object with an empty list.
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
     * Returns null only for a null input or when a field has the wrong JSON type. The object is
     * assigned only after every present field has been read, so a half-filled item is never
     * returned.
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
                // albums_count is kept as a string here. In parseSelectedByTheMedia, the artist
                // albums_count is read as an int.
                parsed.albums_count = obj.getString("albums_count");
            }
            if (obj.has("name")) {
                parsed.name = obj.getString("name");
            }
            if (obj.has("favorited_at")) {
                parsed.favorited_at = obj.getString("favorited_at");
            }
            item = parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Same contract as parseSearchArtists. It returns null for a null input or an empty or missing
     * "items" array. A JSONException keeps whatever tracks were added before it.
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
            // An empty or missing track list yields null. searchAllTracks then replies with an
            // empty list, not a list holding empty data.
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
     * onSuccess may receive null or an empty list. errCode is 500 for an unparsable body, or the
     * per-search negative code for request failures.
     */
    public interface ListCallback {
        void onSuccess(List<QobuzBaseItem> list);

        void onError(Throwable error, int errCode);
    }

    public interface UserInfoCallback {
        void onError(Throwable error);

        void onSuccess(QobuzGetUserInfoItem item);
    }
}
