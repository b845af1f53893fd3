/*
 * Builds complete Qingting URLs for the open API, live streams and on-demand audio. Unlike
 * template getters, each method formats its arguments straight into a finished string. API calls
 * carry the token as the access_token query parameter. The two stream URLs take a device id
 * instead of a token.
 */
package com.galsaza.action.qingting;

public class QingtingUrls {

    public static final String getAuthUrl() {
        // Fixed URL with no arguments; the token requested here is what the other methods take as
        // their token parameter.
        return "http://api.open.qingting.fm/access?&grant_type=client_credentials";
    }

    public static final String getCategoriesUrl(String token) {
        return String.format("http://api.open.qingting.fm/v6/media/categories?access_token=%s", token);
    }

    public static final String getCategoryUrl(String token) {
        // The category id is fixed at 5; getCategoryUrl("t") gives
        // ".../categories/5/?access_token=t".
        return String.format("http://api.open.qingting.fm/v6/media/categories/%s/?access_token=%s", 5L, token);
    }

    public static final String getChannelsUrl(String token, long categoryId, int curPage, int pagesize) {
        // Uses %d, so the ids must be integral; getChannelsUrl("t", 7, 1, 20) gives
        // ".../categories/7/channels/order/0/curpage/1/pagesize/20?access_token=t".
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/curpage/%d/pagesize/%d?access_token=%s", categoryId, curPage, pagesize, token);
    }

    public static final String getOnDemandProgramsUrl(String token, long channeid, int curPage, int pagesize) {
        // The channel id is turned into a string by concatenation so it can fill a %s slot.
        return String.format("http://api.open.qingting.fm/v6/media/channelondemands/%s/programs/curpage/%d/pagesize/%d?access_token=%s", channeid + "", curPage, pagesize, token);
    }

    public static final String getBillboardsUrl(String token) {
        return String.format("http://api.open.qingting.fm/v6/media/recommends/billboards/channellives?access_token=%s", token);
    }

    public static final String getCategoryChannelsAttrUrl(String token, long attr, int curPage, int pagesize) {
        // Category is again fixed at 5, and attr filters the channel list within it.
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/attr/%d/curpage/%d/pagesize/%d?access_token=%s", 5L, attr, curPage, pagesize, token);
    }

    public static final String getLiveStreamUrl(String id, String deviceid) {
        // Stream URLs are keyed by deviceid, not by access token.
        return String.format("http://ls.qingting.fm/live/%s.m3u8?deviceid=%s", id, deviceid);
    }

    public static final String getOnDemandUrl(String id, String deviceid) {
        return String.format("http://od.open.qingting.fm/%s?deviceid=%s", id, deviceid);
    }

    public static final String getSearchUrl(String keyWord, String cat, String token) {
        // keyWord and cat are inserted exactly as given, with no URL encoding here.
        return String.format("http://api.open.qingting.fm/search/%s/type/%s?access_token=%s", keyWord, cat, token);
    }

    public static final String getProgramUrl(long id, String token) {
        return String.format("http://api.open.qingting.fm/v6/media/programs/%d?access_token=%s", id, token);
    }

}
