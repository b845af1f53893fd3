package com.galsaza.action.vtuner;

/**
 * Addresses of the vTuner XML service. The host is read from the system property
 * "vtuner.api.url" so that a run can point it elsewhere.
 */
public class VTunerUrls {

    public static String baseUrl() {
        // Read on every call, so a property set at run time applies to later requests. The value
        // has no trailing slash, and each path starts with "/".
        return System.getProperty("vtuner.api.url", "http://vtuner.example/setupapp/asp/BrowseXML");
    }

    public static String tokenUrl() {
        return baseUrl() + "/loginXML.asp?token=0";
    }

    public static String loginUrl() {
        return baseUrl() + "/loginXML.asp?gofile=";
    }

    public static String recentUrl() {
        return baseUrl() + "/navXML.asp?gofile=LocalRecent";
    }

    public static String favoritesUrl() {
        return baseUrl() + "/navXML.asp?gofile=FavXML";
    }

    public static String searchUrl() {
        // VTunerApi.search appends the keyword, the item range and mac.
        return baseUrl() + "/Search.asp?sSearchtype=2";
    }

    public static String addFavoriteUrl() {
        // VTunerApi appends "&id=" and "&mac=" to this and to removeFavoriteUrl.
        return baseUrl() + "/FavXML.asp?empty=&favaction=add";
    }

    public static String removeFavoriteUrl() {
        return baseUrl() + "/FavXML.asp?empty=&favaction=del";
    }
}
