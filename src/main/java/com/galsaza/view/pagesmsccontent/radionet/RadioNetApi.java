/*
 * Builds radio.net partner API URLs, sends them through HttpClient2 and turns the JSON answers
 * into RadioItem lists for a RadioNetCallback. Every GET goes through request, which parses the
 * body with parseItems and passes the items to a per-call ItemsHandler. requestList and
 * requestPage wrap request to call onResult or onResultPaged. The detail lookups instead merge the
 * first parsed item into a RadioItem the caller already holds. POSTs for the account, bookmarks,
 * recents and play logs go through post and report the raw body, and every URL is built from the
 * shared static host, apiKey and localeQuery, so changing them affects all later requests.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.Context;
import android.net.Uri;

import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.LanguageUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetHosts;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Requests of the radio.net partner API. Every answer is parsed into RadioItems and handed to the
 * callback on the main thread (HttpClient delivers there).
 */
public class RadioNetApi {

    /** Host of every request; FragMain sets it from the skin. */
    public static String host = RadioNetHosts.primaryHost;
    /** Partner key sent with each request; read from the "radionet.apikey" setting. */
    public static String apiKey = System.getProperty("radionet.apikey", "");
    /**
     * Format of localeQuery, filled with a locale code such as "en_US".
     */
    public static String localeTemplate = "locale=%s";
    /** Locale query appended to each request, e.g. "locale=en_US". */
    public static String localeQuery = String.format(localeTemplate, "en_US");

    /**
     * Answer of a radio.net request. Lists arrive in onResult; pages of a paged list in
     * onResultPaged with the page and the tab the caller passed.
     */
    public interface RadioNetCallback {
        void onResult(String key, int count, List<RadioItem> items);

        void onResultPaged(String key, int count, int page, List<RadioItem> items);

        /**
         * Called both for transport failures and for bodies that parseItems cannot parse.
         */
        void onError(Throwable error);
    }

    /** Receives the parsed items of one answer. */
    private interface ItemsHandler {
        /**
         * Runs only after a successful parse; a parse failure goes to the callback's onError
         * instead.
         */
        void onItems(List<RadioItem> items);
    }

    private static String url(String path, String query) {
        String u = String.format("https://%s/info/partner_v3/%s?apikey=%s&%s", host, path,
                Uri.encode(apiKey), localeQuery);
        if (query != null && query.length() > 0) {
            u += "&" + query;
        }
        return u;
    }

    private static String queryParam(String name, String value) {
        // A null value is sent as empty, e.g. queryParam("country", null) gives "country=". Only
        // the value is percent-encoded with Uri.encode, not the name.
        return name + "=" + Uri.encode(value == null ? "" : value);
    }

    /**
     * Builds a new list for each request, holding the device's Accept-Language tag.
     */
    private static List<Param> headers() {
        List<Param> headers = new ArrayList<Param>();
        headers.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        return headers;
    }

    private static void request(String path, String query, final String dataType,
                                final RadioNetCallback callback, final ItemsHandler handler) {
        HttpClient2.getInstance().getWithHeaders(headers(), url(path, query), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                List<RadioItem> items;
                // A malformed body goes to the same onFailure as a network error, so callers see
                // one error path and handler is not called.
                try {
                    items = parseItems(((HttpResponse) out).body, dataType);
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                handler.onItems(items);
            }

            @Override
            public void onFailure(Exception e) {
                // With a null callback the error is dropped.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /** Requests a list and hands it to onResult(key, size, items). */
    private static void requestList(String path, String query, String dataType, final String key,
                                    final RadioNetCallback callback) {
        request(path, query, dataType, callback, new ItemsHandler() {
            @Override
            public void onItems(List<RadioItem> items) {
                // The count passed is the size of the parsed list.
                if (callback != null) {
                    callback.onResult(key, items.size(), items);
                }
            }
        });
    }

    /** Requests one page and hands it to onResultPaged(key, page, tab, items). */
    private static void requestPage(String path, String query, String dataType, final String key,
                                    final int page, final int tab, final RadioNetCallback callback) {
        // page and tab are captured so each answer can be matched to the request that produced it.
        request(path, query, dataType, callback, new ItemsHandler() {
            @Override
            public void onItems(List<RadioItem> items) {
                if (callback != null) {
                    callback.onResultPaged(key, page, tab, items);
                }
            }
        });
    }

    private static void post(String path, List<Param> form, final TidalRequests.StringCallback callback) {
        // The API key goes into the form body as well as the URL, which adds an entry to the
        // caller's list.
        form.add(new Param("apikey", apiKey));
        // The form is sent with the same language header, and the URL carries no extra query.
        HttpClient2.getInstance().postHeadersAndForm(url(path, null), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                if (callback != null) {
                    // Success hands over the raw response body without parsing it.
                    callback.onSuccess(((HttpResponse) out).body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }, headers(), form);
    }

    /**
     * Non-numeric or null text yields def; e.g. toInt("abc", 1) is 1 and toInt("3", 1) is 3.
     */
    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** Opens the anonymous session that every later request uses. */
    public static void getAccount(Context context, final RadioNetCallback callback) {
        // The form starts empty; post adds the apikey to it.
        List<Param> form = new ArrayList<Param>();
        post("user/anonymous", form, new TidalRequests.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply body is ignored, and success is reported with key "account" and an
                // empty list.
                callback.onResult("account", 0, new ArrayList<RadioItem>());
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void getEditPicks(RadioNetCallback callback) {
        requestList("search/editorialpicks", null, RadioCategory.TYPE_STATION, RadioCategory.EDITORS_PICKS, callback);
    }

    public void getTop100(RadioNetCallback callback, int count) {
        // Always asks for page 1 of count stations; e.g. count 100 sends
        // sizeperpage=100&pageindex=1.
        requestList("search/topstations", queryParam("sizeperpage", "" + count) + "&" + queryParam("pageindex", "1"),
                RadioCategory.TYPE_STATION, RadioCategory.STATIONS, callback);
    }

    private void getCategoryList(String kind, RadioNetCallback callback) {
        // Category lists parse as text items, and the kind doubles as the result key so a caller
        // can tell which list arrived.
        requestList("search/getcategories", queryParam("category", kind), RadioCategory.TYPE_TEXT, kind, callback);
    }

    public void getCustomGenres(RadioNetCallback callback) {
        getCategoryList(BrowseKind.GENRES, callback);
    }

    public void getCustomTopics(RadioNetCallback callback) {
        getCategoryList(BrowseKind.TOPICS, callback);
    }

    public void getCustomCountries(RadioNetCallback callback) {
        getCategoryList(BrowseKind.COUNTRIES, callback);
    }

    public void getCustomLanguages(RadioNetCallback callback) {
        getCategoryList(BrowseKind.LANGUAGES, callback);
    }

    public void getCustomCities(RadioNetCallback callback) {
        getCategoryList(BrowseKind.CITIES, callback);
    }

    /** Lists the values of a category kind; the answer comes as page 1 of the given tab. */
    public void getCategories(String kind, int tab, RadioNetCallback callback) {
        requestPage("search/getcategories", queryParam("category", kind), RadioCategory.TYPE_TEXT, kind, 1, tab,
                callback);
    }

    /** Lists the cities of one country; the answer comes as page 1 of tab 1. */
    public void getCitiesOfCountry(String kind, String country, RadioNetCallback callback) {
        // The country narrows the category list, and the page and tab are both fixed at 1.
        requestPage("search/getcategories", queryParam("category", kind) + "&" + queryParam("country", country),
                RadioCategory.TYPE_TEXT, kind, 1, 1, callback);
    }

    /** One page of the stations of a category value, sorted by sortType. */
    public void searchStations(String kind, String value, String sortType, String page, int tab,
                               RadioNetCallback callback) {
        // The page text is sent as given but reported as a number. Unparseable text is reported as
        // page 1 while the request still carries the original text.
        requestPage("search/stationsbycategory", queryParam("category", kind) + "&" + queryParam("value", value) + "&"
                        + queryParam("sorttype", sortType) + "&" + queryParam("pageindex", page),
                RadioCategory.TYPE_STATION, kind, toInt(page, 1), tab, callback);
    }

    /** One page of podcasts, sorted by sortType. */
    public void getPodcasts(String sortType, String page, int tab, RadioNetCallback callback) {
        // sortType doubles as the result key here.
        requestPage("search/podcasts", queryParam("sorttype", sortType) + "&" + queryParam("pageindex", page),
                RadioCategory.TYPE_PODCAST, sortType, toInt(page, 1), tab, callback);
    }

    /** Searches "stations", "stationsbysong", "podcasts" or "playlists"; the answer has the page number. */
    public void search(String type, String keyword, String page, String pageSize, String sortType,
                       RadioNetCallback callback) {
        // Types starting with "podcast" parse as podcast items; all others, including "playlists",
        // parse as stations.
        String dataType = type.startsWith("podcast") ? RadioCategory.TYPE_PODCAST : RadioCategory.TYPE_STATION;
        // Falls back to 1 like the other paged calls; this value is what the callback receives
        // with the items.
        final int pageIndex = toInt(page, 1);
        final RadioNetCallback cb = callback;
        final String key = type;
        request("search/" + type, queryParam("query", keyword) + "&" + queryParam("pageindex", page) + "&"
                + queryParam("sizeperpage", pageSize) + "&" + queryParam("sorttype", sortType), dataType, callback, new ItemsHandler() {
            @Override
            public void onItems(List<RadioItem> items) {
                // callback must be non-null here, because this handler calls it without a check.
                cb.onResult(key, pageIndex, items);
            }
        });
    }

    /**
     * Fills item with the station's details (stream, bitrate, family, ...) and answers with the
     * list the caller passed.
     */
    public void getStationInfo(final List<RadioItem> list, final RadioItem item, final String id,
                               final RadioNetCallback callback) {
        // The item's own dataType steers parsing. The first parsed result is merged into item in
        // place, and the callback receives the caller's list rather than the parsed one, keyed by
        // id with count 0.
        request("broadcast/getbroadcastembedded", queryParam("broadcast", id), item.dataType, callback, new ItemsHandler() {
            @Override
            public void onItems(List<RadioItem> items) {
                if (items.size() > 0) {
                    copyDetails(items.get(0), item);
                }
                if (callback != null) {
                    callback.onResult(id, 0, list);
                }
            }
        });
    }

    /** Fills item.streamTitle with what the station plays now. */
    public void getNowPlaying(final List<RadioItem> list, final RadioItem item, final String id,
                              final RadioNetCallback callback) {
        request("search/nowplaying", queryParam("station", id) + "&" + queryParam("numberoftitles", "1"), item.dataType, callback,
                new ItemsHandler() {
                    @Override
                    public void onItems(List<RadioItem> items) {
                        // A blank now-playing title leaves the item's previous streamTitle in
                        // place.
                        if (items.size() > 0 && items.get(0).streamTitle.length() > 0) {
                            item.streamTitle = items.get(0).streamTitle;
                        }
                        if (callback != null) {
                            callback.onResult(id, 0, list);
                        }
                    }
                });
    }

    public static void getSimilarStations(String kind, String id, RadioNetCallback callback) {
        // Only a PODCAST kind parses as podcasts; any other kind parses as stations.
        String dataType = RadioCategory.PODCAST.equals(kind) ? RadioCategory.TYPE_PODCAST : RadioCategory.TYPE_STATION;
        requestList("search/similar", queryParam("type", kind) + "&" + queryParam("id", id), dataType, kind, callback);
    }

    public void getStationsByFamily(String family, String section, RadioNetCallback callback) {
        // The section doubles as the result key; the podcast variant below differs only in parsing
        // the answers as podcasts.
        requestList("search/family", queryParam("family", family) + "&" + queryParam("section", section),
                RadioCategory.TYPE_STATION, section, callback);
    }

    public void getPodcastsByFamily(String family, String section, RadioNetCallback callback) {
        requestList("search/family", queryParam("family", family) + "&" + queryParam("section", section),
                RadioCategory.TYPE_PODCAST, section, callback);
    }

    public void getPodcastEpisodes(String id, RadioNetCallback callback) {
        // Episodes are keyed by the podcast id they belong to.
        requestList("podcast/episodes", queryParam("podcast", id), RadioCategory.TYPE_EPISODE, id, callback);
    }

    /** The user's bookmarks of one kind (station or podcast). */
    public static void getBookmarks(Context context, String kind, RadioNetCallback callback) {
        String dataType = RadioCategory.PODCAST.equals(kind) ? RadioCategory.TYPE_PODCAST : RadioCategory.TYPE_STATION;
        requestList("user/bookmarks", queryParam("type", kind), dataType, kind, callback);
    }

    public static void addStationBookmark(Context context, String id, TidalRequests.StringCallback callback) {
        List<Param> form = new ArrayList<Param>();
        form.add(new Param("id", id));
        // Only the id is sent; post adds the apikey.
        post("user/bookmark/add", form, callback);
    }

    public static void removeStationBookmark(Context context, String id, TidalRequests.StringCallback callback) {
        List<Param> form = new ArrayList<Param>();
        form.add(new Param("id", id));
        post("user/bookmark/remove", form, callback);
    }

    public void getRecents(Context context, String kind, RadioNetCallback callback) {
        // Recents, like recommendations below, always parse as stations whatever kind is asked
        // for.
        requestList("user/recents", queryParam("type", kind), RadioCategory.TYPE_STATION, kind, callback);
    }

    public void getRecommended(Context context, String kind, RadioNetCallback callback) {
        requestList("user/recommendations", queryParam("type", kind), RadioCategory.TYPE_STATION, kind, callback);
    }

    /** Adds the item to the user's recently played list. */
    public void reportPlay(Context context, AlbumInfo item, final RadioNetCallback callback) {
        List<Param> form = new ArrayList<Param>();
        form.add(new Param("id", item.id));
        // Copied to a final local so the callbacks can report which item was recorded.
        final String id = item.id;
        post("user/recents/add", form, new TidalRequests.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    // Success reports the item's id with count 0 and an empty list.
                    callback.onResult(id, 0, new ArrayList<RadioItem>());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sends the play log of a started item.
     */
    public void sendPlayLog(Context context, AlbumInfo albumInfo, String medium, String duration,
                            String client, String type, String count, String timestamp,
                            String platform, String position, final RadioNetCallback callback) {
        // Each value is sent as given, as form fields in this order, and post appends the apikey
        // last.
        List<Param> form = new ArrayList<Param>();
        form.add(new Param("id", albumInfo.id));
        form.add(new Param("medium", medium));
        form.add(new Param("duration", duration));
        form.add(new Param("client", client));
        form.add(new Param("type", type));
        form.add(new Param("count", count));
        form.add(new Param("timestamp", timestamp));
        form.add(new Param("platform", platform));
        form.add(new Param("position", position));
        final String id = albumInfo.id;
        post("playlog", form, new TidalRequests.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onResult(id, 0, new ArrayList<RadioItem>());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Gives each item its section letter (first letter of its spelled-out title, "#" otherwise)
     * and returns them sorted by it.
     */
    public static List<RadioItem> sortByLetter(List<RadioItem> items) {
        // Returns a new list, but it holds the same item objects, which get their letter set in
        // place; a null input gives an empty list.
        List<RadioItem> sorted = new ArrayList<RadioItem>();
        if (items == null) {
            return sorted;
        }
        for (RadioItem item : items) {
            String spelling = CharacterParser.getInstance().getSpelling(item.title);
            // A spelling such as "beats" gets "B". A spelling that starts with a digit, such as
            // "1live", fails the A-Z check below and gets "#", and an empty spelling gets "#"
            // directly.
            String letter = spelling == null || spelling.length() == 0 ? "#" : spelling.substring(0, 1).toUpperCase();
            item.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            sorted.add(item);
        }
        // Letters sort alphabetically with "#" after every letter. Items with the same letter keep
        // their input order because Collections.sort is stable.
        Collections.sort(sorted, new Comparator<RadioItem>() {
            @Override
            public int compare(RadioItem lhs, RadioItem rhs) {
                String l = lhs.getSortLetters();
                String r = rhs.getSortLetters();
                if (l.equals(r)) {
                    return 0;
                }
                if (l.equals("#")) {
                    return 1;
                }
                if (r.equals("#")) {
                    return -1;
                }
                return l.compareTo(r);
            }
        });
        return sorted;
    }

    private static void copyDetails(RadioItem from, RadioItem to) {
        // Only non-empty fields overwrite, so a sparse detail answer never blanks what the list
        // item already had. The title goes the other way and is filled only when the target has
        // none.
        if (from.playUri.length() > 0) to.playUri = from.playUri;
        if (from.bitrate.length() > 0) to.bitrate = from.bitrate;
        if (from.streamTitle.length() > 0) to.streamTitle = from.streamTitle;
        if (from.family.length() > 0) to.family = from.family;
        if (from.albumArtURI.length() > 0) to.albumArtURI = from.albumArtURI;
        if (from.desc.length() > 0) to.desc = from.desc;
        if (from.genres.size() > 0) to.genres = from.genres;
        if (from.country.length() > 0) to.country = from.country;
        if (from.city.length() > 0) to.city = from.city;
        if (to.title.length() == 0) to.title = from.title;
    }

    /**
     * Parses an answer: a JSON array of items, an object holding such an array, or one item.
     */
    static List<RadioItem> parseItems(String body, String dataType) {
        List<RadioItem> items = new ArrayList<RadioItem>();
        // Invalid JSON throws here, and request turns that into onError.
        JsonElement root = new JsonParser().parse(body);
        JsonArray array = null;
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                // An object with an "id" is treated as one item even if it holds arrays, e.g. a
                // station with a genres array. Otherwise the first array-valued member is taken as
                // the list.
                if (e.getValue().isJsonArray() && !root.getAsJsonObject().has("id")) {
                    array = e.getValue().getAsJsonArray();
                    break;
                }
            }
            // An object with no array member, or one with an id, is wrapped as a one-element list.
            if (array == null) {
                array = new JsonArray();
                array.add(root);
            }
        }
        // A primitive or JSON null root yields an empty list.
        if (array == null) {
            return items;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                items.add(parseItem(e.getAsJsonObject(), dataType));
            } else if (e.isJsonPrimitive()) {
                RadioItem item = new RadioItem();
                item.title = e.getAsString();
                item.api_systemEnglish = item.title;
                item.dataType = dataType;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the first key that holds a primitive, so key order sets priority. Missing keys give
     * "" rather than null, so callers can call length() without a null check.
     */
    private static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return "";
    }

    private static RadioItem parseItem(JsonObject o, String dataType) {
        RadioItem item = new RadioItem();
        item.id = str(o, "id");
        item.title = str(o, "name", "title");
        item.api_systemEnglish = str(o, "systemEnglish", "name", "title");
        // The largest logo listed first wins; e.g. with only logo100x100 and cover present,
        // logo100x100 is used.
        item.albumArtURI = str(o, "logo300x300", "logo175x175", "logo100x100", "logo", "cover");
        item.cover = item.albumArtURI;
        item.desc = str(o, "description", "desc");
        item.family = str(o, "family");
        item.country = str(o, "country");
        item.city = str(o, "city");
        item.continent = str(o, "continent");
        item.url = str(o, "url");
        item.streamTitle = str(o, "streamTitle", "currentTrack");
        item.bitrate = str(o, "bitrate", "bitRate");
        item.playUri = str(o, "streamUrl", "playUri");
        // The first streamUrls entry replaces playUri even when streamUrl was set, and gives "" if
        // that entry has no streamUrl. Its bitrate is used only when the item had none.
        JsonElement streams = o.get("streamUrls");
        if (streams != null && streams.isJsonArray() && streams.getAsJsonArray().size() > 0
                && streams.getAsJsonArray().get(0).isJsonObject()) {
            JsonObject stream = streams.getAsJsonArray().get(0).getAsJsonObject();
            item.playUri = str(stream, "streamUrl");
            if (item.bitrate.length() == 0) {
                item.bitrate = str(stream, "bitRate", "bitrate");
            }
        }
        JsonElement genres = o.get("genres");
        if (genres != null && genres.isJsonArray()) {
            for (JsonElement g : genres.getAsJsonArray()) {
                if (g.isJsonPrimitive()) {
                    item.genres.add(g.getAsString());
                }
            }
        }
        // Duration is in seconds; e.g. 245 gives 4:05, and a non-numeric value gives 0:00.
        String duration = str(o, "duration");
        if (duration.length() > 0) {
            item.duration = toInt(duration, 0);
            item.durationstr = String.format("%d:%02d", item.duration / 60, item.duration % 60);
        }
        String type = str(o, "type");
        // A type field in the answer wins over the type the caller asked for and is upper-cased,
        // e.g. "station" becomes "STATION".
        item.dataType = type.length() > 0 ? type.toUpperCase() : dataType;
        item.sourceType = "RadioNet";
        return item;
    }
}
