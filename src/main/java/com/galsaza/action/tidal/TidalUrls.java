/*
 * Builds Tidal web API request URLs from a fixed token and a shared, mutable country code. Every
 * builder formats a template at call time and reads countryCode then. URLs made before a login or
 * user-info reply updates it carry "US", and later ones carry the account's country. Catalogue
 * URLs authenticate with tidalApiKey and per-user URLs pass a sessionId, while a few carry both or
 * neither. Only the search builders encode their query text.
 */
package com.galsaza.action.tidal;

import android.net.Uri;

public class TidalUrls {
    public final static String tidalApiKey = "YOUR_TIDAL_TOKEN";
    /**
     * Written by TidalAccountService whenever a login or user-info reply includes countryCode;
     * starts as "US".
     */
    public static String countryCode = "US";

    public final static String artistSearchUrl(String filter, int offset, int limit) {
        // The query is percent-encoded with Uri.encode, so "a b" becomes "a%20b", and offset and
        // limit go in as decimal numbers. The three search builders below differ only in the
        // result type in the path.
        String result = String.format("https://api.tidalhifi.com/v1/search/artists?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s",
                Uri.encode(filter), tidalApiKey, offset, limit, countryCode);
        return result;
    }

    public final static String trackSearchUrl(String filter, int offset, int limit) {
        String result = String.format("https://api.tidalhifi.com/v1/search/tracks?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s",
                Uri.encode(filter), tidalApiKey, offset, limit, countryCode);
        return result;
    }

    public final static String albumSearchUrl(String filter, int offset, int limit) {
        String result = String.format("https://api.tidalhifi.com/v1/search/albums?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s",
                Uri.encode(filter), tidalApiKey, offset, limit, countryCode);
        return result;
    }

    public final static String playlistSearchUrl(String filter, int offset, int limit) {
        String result = String.format("https://api.tidalhifi.com/v1/search/playlists?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s",
                Uri.encode(filter), tidalApiKey, offset, limit, countryCode);
        return result;
    }

    /**
     * The id is inserted as given, without encoding.
     */
    public final static String artistUrl(String id) {
        String result = String.format("https://api.tidalhifi.com/v1/artists/%s?token=%s&countryCode=%s", id, tidalApiKey, countryCode);
        return result;
    }

    /**
     * Dashes in the id become path separators, so id "ab-cd" with resource "100x100" gives
     * images/ab/cd/100x100.jpg on the image host. A null or blank resource returns an empty
     * string, and a null id is formatted as the text "null".
     */
    public final static String imageUrl(String id, String resource) {
        if (id != null)
            id = id.replaceAll("-", "/");
        if (resource == null || resource.trim().length() == 0)
            return "";
        String result = String.format("http://resources.wimpmusic.com/images/%s/%s.jpg", id, resource);
        return result;
    }

    /**
     * 获取精选内容的网址
     */
    public static String featuredUrl() {
        // Carries only token and country code, with no paging; the next four builders share this
        // shape.
        String url = String.format("https://api.tidalhifi.com/v1/featured?token=%s&countryCode=%s", tidalApiKey, countryCode);
        return url;
    }

    /**
     * 获取升温内容的网址
     */
    public static String risingUrl() {
        String url = String.format("https://api.tidalhifi.com/v1/rising?token=%s&countryCode=%s", tidalApiKey, countryCode);
        return url;
    }

    /**
     * 获取发现内容的网址
     */
    public static String discoveryUrl() {
        String url = String.format("https://api.tidalhifi.com/v1/discovery?token=%s&countryCode=%s", tidalApiKey, countryCode);
        return url;
    }

    /**
     * 获取心情内容的网址
     */
    public static String moodsUrl() {
        String url = String.format("https://api.tidalhifi.com/v1/moods?token=%s&countryCode=%s", tidalApiKey, countryCode);
        return url;
    }

    /**
     * 获取风格内容的网址
     */
    public static String genresUrl() {
        String url = String.format("https://api.tidalhifi.com/v1/genres?token=%s&countryCode=%s", tidalApiKey, countryCode);
        return url;
    }

    /**
     * 目录下的内容的网址
     */
    public static String contentUrl(String categoryName, String id, String type, int offset, int limit) {
        // categoryName, id and type form three path segments, none of them encoded. offset and
        // limit are turned into strings before formatting.
        String url = String.format("https://api.tidalhifi.com/v1/%s/%s/%s?token=%s&offset=%s&limit=%s&countryCode=%s",
                categoryName, id, type, tidalApiKey, offset + "", limit + "", countryCode);
        return url;
    }

    /**
     * 目录下的Tracks
     */
    public static String categoryTracksUrl(String categoryName, String id, int offset, String limit) {
        // Results are ordered by INDEX ascending, and limit is passed as text, so the caller
        // decides its exact form.
        String url = String.format("https://api.tidalhifi.com/v1/%s/%s/tracks?order=INDEX&orderDirection=ASC&token=%s&offset=%s&limit=%s&countryCode=%s",
                categoryName, id, tidalApiKey, offset + "", limit, countryCode);
        return url;
    }

    /**
     * 获取top tracks 列表的网址
     */
    public static String topTracksUrl(String type, String id, int offset, int limit) {
        // type and id form the parent path in front of toptracks; paging works as in contentUrl.
        String url = String.format("https://api.tidalhifi.com/v1/%s/%s/toptracks?token=%s&offset=%s&limit=%s&countryCode=%s",
                type, id, tidalApiKey, offset + "", limit + "", countryCode);
        return url;
    }

    /**
     * 获取某个专辑下的曲目的网址.
     */
    public static String albumTracksUrl(String id, int offset, String limit) {
        String url = String.format("https://api.tidalhifi.com/v1/albums/%s/tracks?token=%s&offset=%s&limit=%s&countryCode=%s",
                id, tidalApiKey, offset + "", limit, countryCode);
        return url;
    }

    public static String albumsFilterUrl(String category, String id, String filter, int offset, int limit) {
        // filter goes into the query unencoded, so it must already be URL-safe.
        String url = String.format("https://api.tidalhifi.com/v1/%s/%s/albums?filter=%s&token=%s&offset=%s&limit=%s&countryCode=%s",
                category, id, filter, tidalApiKey, offset, limit, countryCode);
        return url;
    }

    /**
     * 获取收藏内容的URL
     */
    public static String favoritesUrl(String userId, String type, String sessionId, int offset, int limit) {
        // Authenticates with sessionId instead of the API token.
        String url = String.format("https://api.tidalhifi.com/v1/users/%s/favorites/%s?sessionId=%s&offset=%s&limit=%s&countryCode=%s",
                userId, type, sessionId, offset + "", limit + "", countryCode);
        return url;
    }

    public static String tracksUrl(String type, String id, int offset, String limit) {
        String url = String.format("https://api.tidalhifi.com/v1/%s/%s/tracks?token=%s&offset=%s&limit=%s&countryCode=%s",
                type, id, tidalApiKey, offset, limit, countryCode);
        return url;
    }

    public static String userPlaylistsUrl(String userId, String sessionId) {
        // Paging is fixed at offset 0 with limit 9999, asking for up to 9999 playlists in one
        // request.
        String url = String.format("https://api.tidalhifi.com/v1/users/%s/playlists?sessionId=%s&countryCode=%s&offset=0&limit=9999",
                userId, sessionId, countryCode);
        return url;
    }

    public static String userFavoritesUrl(String userId, String type, String sessionId) {
        String url = String.format("https://api.tidalhifi.com/v1/users/%s/favorites/%s?sessionId=%s&countryCode=%s",
                userId, type, sessionId, countryCode);
        return url;
    }

    public static String playlistTrackUrl(String playlistId, int trackId, String sessionId) {
        // The only builder that sends both token and sessionId. It has no country code, and
        // trackId is turned into a string first.
        String url = String.format("https://api.tidalhifi.com/v1/playlists/%s/tracks/%s?token=%s&sessionId=%s",
                playlistId, trackId + "", tidalApiKey, sessionId);
        return url;
    }

    /**
     * Addresses one favorite of the given type by its id, authenticated by sessionId.
     */
    public static String userFavoriteItemUrl(String userId, String type, String id, String sessionId) {
        String url = String.format("https://api.tidalhifi.com/v1/users/%s/favorites/%s/%s?sessionId=%s&countryCode=%s",
                userId, type, id, sessionId, countryCode);
        return url;
    }

    public static String userPlaylistsWimpUrl(String userId) {
        // Uses a different host over plain HTTP on port 80 and adds no query parameters.
        String url = String.format("http://api.wimpmusic.com:80/v1/users/%s/playlists", userId);
        return url;
    }

    public static String playlistTracksUrl(String id) {
        // Only the path is built; no token, session or country code is added.
        String url = String.format("https://api.tidalhifi.com/v1/playlists/%s/tracks", id);
        return url;
    }

    public static String userFavoriteTracksUrl(String userId) {
        // Carries the country code alone, with no token or session.
        String url = String.format("https://api.tidalhifi.com/v1/users/%s/favorites/tracks?&countryCode=%s",
                userId, countryCode);
        return url;

    }
}
