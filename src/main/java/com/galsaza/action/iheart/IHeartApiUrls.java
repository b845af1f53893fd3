/*
 * Builds iHeart API endpoint URLs by appending fixed paths to the public apiHost field. Each
 * getter reads apiHost at call time, so reassigning it changes every URL built afterwards. Most
 * getters return format templates whose %s placeholders the caller fills with String.format. The
 * register-client URL is the exception: its query is assembled once, at class load, from the
 * device's android_id. Because that happens in a static initializer, WAApplication.instance must
 * already be set when this class is first used.
 */
package com.galsaza.action.iheart;

import android.provider.Settings;

import com.galsaza.app.WAApplication;

public class IHeartApiUrls
{
    /**
     * Mutable and read on every getter call, so pointing it at another host redirects all URLs
     * built afterwards, including the register-client URL.
     */
    public static String apiHost = "https://api2.iheart.com";
    public static String clientHost = "vendor.appliance.example";
    public static boolean sandboxEnabled = false;
    /**
     * Evaluated once during static initialization; a null WAApplication.instance at that moment
     * makes class loading fail.
     */
    public static final String androidId = Settings.Secure.getString(WAApplication.instance.getContentResolver(), "android_id");
    /**
     * Built once from androidId with no placeholders; if the lookup above returned null, string
     * concatenation puts the text "null" into deviceId.
     */
    private static final String registerClientQuery = "/api/v1/bootstrap/registerClient?deviceId=" + androidId + "&deviceName=Android" + "&apikey=YOUR_IHEART_API_KEY";

    public static String getRecsUrl() {
        return apiHost + "/api/v2/recs/%s/";
    }

    public static String getSimilarArtistsUrl() {
        return apiHost + "/api/v1/catalog/artist/%s/getSimilar";
    }

    public static String getFavoritesUrl() {
        return apiHost + "/api/v2/profile/%s/favorites";
    }

    public static String getHistoryUrl() {
        return apiHost + "/api/v1/history/%s/getAll";
    }

    public static String getSherpaQueryUrl() {
        return apiHost + "/v2/cms/query/web.sherpa";
    }

    public static String getLiveStationUrl() {
        return apiHost + "/api/v2/content/liveStations/%s";
    }

    public static String getTalkShowUrl() {
        // Placeholders are filled in order: showId, startIndex, maxRows.
        return apiHost + "/api/v1/talk/getShow?showId=%s&startIndex=%s&maxRows=%s";
    }

    public static String getLiveStationGenresUrl() {
        return apiHost + "/api/v2/content/liveStationGenres";
    }

    public static String getGenreUrl() {
        return apiHost + "/api/v2/content/genre";
    }

    public static String getTalkCategoriesUrl() {
        return apiHost + "/api/v1/talk/getCategories";
    }

    public static String getSearchLiveStationsUrl() {
        return apiHost + "/api/v2/content/liveStations?q=%s&offset=%s&limit=%s";
    }

    public static String getGenreRecsUrl() {
        return apiHost + "/api/v2/recs/genre?genreId=%s&limit=%s&template=CR";
    }

    public static String getTalkCategoryUrl() {
        return apiHost + "/api/v1/talk/getCategory?categoryId=%s&includeShows=%s&showSortKey=%s";
    }

    public static String getFavoriteStationUrl() {
        // Three placeholders; the delete variant below uses the same path with "/delete" appended.
        return apiHost + "/api/v2/profile/%s/favorites/station/%s/%s";
    }

    public static String getLivePlaylistUrl() {
        return apiHost + "/api/v2/playlists/%s/LIVE/%s";
    }

    public static String getDeleteFavoriteStationUrl() {
        return apiHost + "/api/v2/profile/%s/favorites/station/%s/%s/delete";
    }

    public static String getAddRadioUrl() {
        return apiHost + "/api/v1/radio/%s/add";
    }

    public static String getFeaturedStationUrl() {
        return apiHost + "/api/v2/playlists/%s/FEATUREDSTATION/%s";
    }

    public static String getLiveStationDetailUrl() {
        return apiHost + "/api/v2/content/liveStations/%s";
    }

    public static String getCreateArtistStationUrl() {
        return apiHost + "/api/v1/radio/createStation/artistId/%s";
    }

    public static String getCreateTrackStationUrl() {
        return apiHost + "/api/v1/radio/createStation/trackId/%s";
    }

    public static String getFeaturedPlaylistUrl() {
        return apiHost + "/api/v2/playlists/%s/FEATUREDSTATION/%s";
    }

    public static String getCreateShowStationUrl() {
        return apiHost + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s";
    }

    public static String getSearchAllUrl() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllUrlB() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllUrlC() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllUrlD() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSavePreferencesUrl() {
        return apiHost + "/api/v1/profile/savePreferences";
    }

    public static String getRegisterClientUrl() {
        // Complete URL, so no String.format is needed.
        return apiHost + registerClientQuery;
    }

    public static String getLocationConfigUrl() {
        // Placeholders are countryCode, then hostname.
        return apiHost + "/api/v3/locationConfig?countryCode=%s&hostname=%s";
    }

    public static String getCreateUserUrl() {
        return apiHost + "/api/v1/account/createUser";
    }
}
