/*
 * Converts JSON arrays and objects from the radio service into the app's model objects. Missing
 * string fields are filled with empty strings, and image fields are often replaced by a scaled
 * catalog image URL built from an id or seed. Each public list method walks an array and passes
 * each element to a per-item parser; activities are parsed down through playlists to stations in
 * the same way. All methods are static and share no state. List methods return null for a null or
 * empty array and differ on a JSONException: some keep the partial list, some discard it, some
 * skip the entry.
 */
package com.galsaza.action.iheart;

import com.galsaza.action.log.AppLog;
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
import com.galsaza.model.newiheartradio.model.Playlist;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.model.newiheartradio.model.Station;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; the JSON objects are read once and their values copied into fresh model
 * objects, one per element.
 */
public class IHeartResponseParser {
    /**
     * There are no fields to set up, and every method is static, so no instance is needed to call
     * anything here.
     */
    public IHeartResponseParser() {
    }

    /**
     * Returns null, not an empty list, for a null or zero-length array, so callers must check for
     * null. Elements are parsed in array order. If getJSONObject or parseForYou throws partway,
     * the exception is logged and the items already added are returned. For example, a failure at
     * index 2 of 5 yields a list holding the first 2 items.
     */
    public static List<ContentItem> parseForYouList(JSONArray array) {
        List<ContentItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ContentItem item = parseForYou(object);
                ret.add(item);
            }
        } catch (JSONException e) {
            // The loop stops at the first failing element, and ret keeps its earlier entries
            // because it is not cleared here.
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseForYouList JSONException: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Builds one ContentItem from a for-you entry and returns null only for a null object. A
     * missing top-level string becomes an empty string. A present value that getString rejects
     * throws JSONException out to parseForYouList instead of being caught here.
     */
    public static ContentItem parseForYou(JSONObject object) throws JSONException {
        ContentItem item = null;
        if (object != null) {
            item = new ContentItem();
            // Absent keys are stored as empty strings rather than left unset, so the type and
            // subType tests further down work on strings even when the response omits them.
            if (object.has("contentId")) {
                String contentId = object.getString("contentId");
                item.contentId = contentId;
            } else {
                item.contentId = "";
            }
            if (object.has("label")) {
                String label = object.getString("label");
                item.label = label;
            } else {
                item.label = "";
            }
            if (object.has("subLabel")) {
                String subLabel = object.getString("subLabel");
                item.subLabel = subLabel;
            } else {
                item.subLabel = "";
            }
            if (object.has("subType")) {
                String subType = object.getString("subType");
                item.subType = subType;
            } else {
                item.subType = "";
            }
            if (object.has("type")) {
                String type = object.getString("type");
                item.type = type;
            } else {
                item.type = "";
            }
            if (object.has("imagePath")) {
                String imagePath = object.getString("imagePath");
                item.imagePath = imagePath;
            } else {
                item.imagePath = "";
            }
            // Artist and live stations use the scaled catalog image instead of the given path
            String type1 = item.type;
            String subType1 = item.subType;
            // type is upper-cased and matched as a substring, while subType is compared as given.
            // For example, type cr, subType ARTIST and contentId 42 replace imagePath with the
            // artist catalog image that has 42 in its path.
            if (type1 != null && type1.length() > 0) {
                // CR is tested before CT, so a type containing both letter pairs is handled only
                // by the CR branch.
                if (type1.toUpperCase().contains("CR")) {
                    if (subType1.contains("ARTIST")) {
                        item.imagePath = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", new Object[]{item.contentId});
                    } else if (subType1.contains("TRACK")) {
                    } else {
                        if (subType1.contains("MOOD")) {
                        }
                    }
                } else if (type1.toUpperCase().contains("CT")) {
                } else {
                    if (subType1.contains("LINK")) {
                    } else if (subType1.contains("LIVE")) {
                        // This applies only when type contains neither CR nor CT. contentId, not a
                        // seed, is the path segment, so contentId 5 gives the live catalog image
                        // for 5.
                        item.imagePath = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.contentId});
                    }
                }
            }
            // streams and link are read only when a content object is present. Without it, neither
            // field is assigned by this method. With it, link falls back to an empty string.
            if (object.has("content")) {
                JSONObject jsonObject = object.getJSONObject("content");
                if (jsonObject.has("streams")) {
                    // Only the stream keys present in the response are put, under the same names
                    // as in the JSON. A consumer must look keys up and handle their absence, and
                    // an empty streams object gives an empty map.
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject2 = jsonObject.getJSONObject("streams");
                    if (jsonObject2.has("hls_stream")) {
                        String hls_stream = jsonObject2.getString("hls_stream");
                        map.put("hls_stream", hls_stream);
                    }
                    if (jsonObject2.has("shoutcast_stream")) {
                        String shoutcast_stream = jsonObject2.getString("shoutcast_stream");
                        map.put("shoutcast_stream", shoutcast_stream);
                    }
                    if (jsonObject2.has("secure_rtmp_stream")) {
                        String secure_rtmp_stream = jsonObject2.getString("secure_rtmp_stream");
                        map.put("secure_rtmp_stream", secure_rtmp_stream);
                    }
                    if (jsonObject2.has("secure_hls_stream")) {
                        String secure_hls_stream = jsonObject2.getString("secure_hls_stream");
                        map.put("secure_hls_stream", secure_hls_stream);
                    }
                    if (jsonObject2.has("secure_shoutcast_stream")) {
                        String secure_shoutcast_stream = jsonObject2.getString("secure_shoutcast_stream");
                        map.put("secure_shoutcast_stream", secure_shoutcast_stream);
                    }
                    item.streams = map;
                }
                if (jsonObject.has("link")) {
                    String link = jsonObject.getString("link");
                    item.link = link;
                } else {
                    item.link = "";
                }
            }
        }
        return item;
    }

    /**
     * Returns null for a null or empty array, and an empty string if any element is not an object
     * or a name cannot be read. Otherwise the text starts with Feat. and each present artistName
     * is appended followed by a comma and a space. Names A and B give Feat.A, B, with the last
     * name also followed by the separator. Elements without artistName are skipped, so an array
     * where no entry has a name gives just Feat.
     */
    public static String joinArtistNames(JSONArray jsonArray) {
        String ret = null;
        if (jsonArray != null && jsonArray.length() != 0) {
            StringBuffer stringBuffer = new StringBuffer("Feat.");
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj.has("artistName")) {
                        String name = obj.getString("artistName");
                        stringBuffer.append(name + ", ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            ret = stringBuffer.toString();
        }
        return ret;
    }

    /**
     * Same contract as parseForYouList: null for null or empty input, and on a JSONException the
     * stations parsed before the failing index are kept and returned.
     */
    public static List<FavoriteItem> parseFavoriteStations(JSONArray array) {
        List<FavoriteItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FavoriteItem recentItem = parseFavoriteStation(o);
                ret.add(recentItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseFavoriteStations JSONException: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Builds one FavoriteItem and chooses its imageUrl from the station type. Read exceptions are
     * not caught here and propagate to parseFavoriteStations, which stops its loop at that
     * element.
     */
    public static FavoriteItem parseFavoriteStation(JSONObject object) throws JSONException {
        FavoriteItem item = null;
        if (object != null) {
            item = new FavoriteItem();
            if (object.has("id")) {
                String id = object.getString("id");
                item.id = id;
            } else {
                item.id = "";
            }
            if (object.has("name")) {
                String name = object.getString("name");
                // Only a name whose whole text is null is blanked, so display code gets an empty
                // string instead of that word. A name such as Nullify is kept as it is.
                if (name.equals("null")) {
                    item.name = "";
                } else {
                    item.name = name;
                }
            } else {
                item.name = "";
            }
            if (object.has("type")) {
                String type = object.getString("type");
                item.type = type;
            } else {
                item.type = "";
            }
            if (object.has("stationType")) {
                String stationType = object.getString("stationType");
                item.stationType = stationType;
            } else {
                item.stationType = "";
            }
            // All three seeds and featuredStationId are read even though at most one of them, or
            // the id, feeds the image URL chosen below.
            if (object.has("artistSeed")) {
                String artistSeed = object.getString("artistSeed");
                item.artistSeed = artistSeed;
            } else {
                item.artistSeed = "";
            }
            if (object.has("trackSeed")) {
                String trackSeed = object.getString("trackSeed");
                item.trackSeed = trackSeed;
            } else {
                item.trackSeed = "";
            }
            if (object.has("seedShow")) {
                String seedShow = object.getString("seedShow");
                item.seedShow = seedShow;
            } else {
                item.seedShow = "";
            }
            if (object.has("featuredStationId")) {
                String featuredStationId = object.getString("featuredStationId");
                item.featuredStationId = featuredStationId;
            } else {
                item.featuredStationId = "";
            }
            // The image URL is built from the seed that matches the station type
            String type2 = item.type;
            String stationType2 = item.stationType;
            // type is upper-cased before the CR and CT tests, but stationType is compared as
            // given, so a lower-case artist would not match ARTIST. For example, type cr,
            // stationType ARTIST and artistSeed 77 give the artist catalog URL with 77 in its
            // path. A CR type whose stationType has none of the three words leaves imageUrl
            // unassigned.
            if (type2.toUpperCase().contains("CR")) {
                if (stationType2.contains("ARTIST")) {
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", new Object[]{item.artistSeed});
                } else if (stationType2.contains("TRACK")) {
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", new Object[]{item.trackSeed});
                } else if (stationType2.contains("MOOD")) {
                    // Mood stations are imaged from the featured catalog keyed by
                    // featuredStationId rather than by a seed.
                    item.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", new Object[]{item.featuredStationId});
                }
            } else if (type2.toUpperCase().contains("CT")) {
                // Talk stations use seedShow as the key into the show catalog.
                item.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", new Object[]{item.seedShow});
            } else {
                // Any type without CR or CT, including an empty type, falls through to the live
                // catalog image keyed by the station's own id.
                item.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.id});
            }
        }
        return item;
    }

    /**
     * Same partial-list contract as parseForYouList: null for null or empty input, and entries
     * before a failing element are returned.
     */
    public static List<RecentItem> parseRecentStations(JSONArray array) {
        List<RecentItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                RecentItem recentItem = parseRecentStation(o);
                ret.add(recentItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseRecentStations JSONException: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Builds a RecentItem and derives its type code from radioType, since the response does not
     * carry one. Read errors propagate to parseRecentStations. As in parseFavoriteStation, a title
     * whose whole text is null is stored as an empty string.
     */
    public static RecentItem parseRecentStation(JSONObject object) throws JSONException {
        RecentItem item = null;
        if (object != null) {
            item = new RecentItem();
            if (object.has("id")) {
                String id = object.getString("id");
                item.id = id;
            } else {
                item.id = "";
            }
            if (object.has("title")) {
                String title = object.getString("title");
                if (title.equals("null")) {
                    item.title = "";
                } else {
                    item.title = title;
                }
            } else {
                item.title = "";
            }
            if (object.has("radioType")) {
                String radioType = object.getString("radioType");
                item.radioType = radioType;
            } else {
                item.radioType = "";
            }
            // seedId is the key for every image branch below except LIVE, which uses id.
            if (object.has("seedId")) {
                String seedId = object.getString("seedId");
                item.seedId = seedId;
            } else {
                item.seedId = "";
            }
            // Map the radio type to a station type and its catalog image
            String radioType2 = item.radioType;
            // The first matching word wins, in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW,
            // each tested case-insensitively. For example, radioType live with id 9 and seedId 3
            // gives type LR and a live image keyed by 9, not 3. An empty or unmatched radioType
            // leaves both type and imageUrl unassigned.
            if (radioType2 != null && radioType2.length() > 0) {
                if (radioType2.toUpperCase().contains("ARTIST")) {
                    // Artist, mood and track radio all map to CR, the code parseFavoriteStation
                    // tests for. Live maps to LR and talk shows to CT.
                    item.type = "CR";
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", new Object[]{item.seedId});
                } else if (radioType2.toUpperCase().contains("MOOD")) {
                    item.type = "CR";
                    item.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", new Object[]{item.seedId});
                } else if (radioType2.toUpperCase().contains("TRACK")) {
                    item.type = "CR";
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", new Object[]{item.seedId});
                } else if (radioType2.toUpperCase().contains("LIVE")) {
                    item.type = "LR";
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.id});
                } else if (radioType2.toUpperCase().contains("TALK_SHOW")) {
                    item.type = "CT";
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", new Object[]{item.seedId});
                }
            }
        }
        return item;
    }

    /**
     * Returns null for null or empty input, and also discards the whole list when any element is
     * not a JSON object, because ret is reset in the catch. parseLiveRadio catches its own errors,
     * so a bad field inside an element adds a null entry instead of failing the list.
     */
    public static List<AlbumItem> parseLiveRadioList(JSONArray array) {
        List<AlbumItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AlbumItem item = parseLiveRadio(o);
                ret.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseLiveRadioList JSONException" + e.getLocalizedMessage());
            // Clearing ret makes this list all-or-nothing with respect to getJSONObject failures,
            // unlike parseForYouList.
            ret = null;
        }
        return ret;
    }

    /**
     * Returns null for a null object, or after logging when any field read throws.
     */
    private static AlbumItem parseLiveRadio(JSONObject object) {
        AlbumItem item = null;
        if (object != null) {
            item = new AlbumItem();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
                // responseType is kept on the item and is also the only input to the logo rewrite
                // below.
                if (object.has("responseType")) {
                    String responseType3 = object.getString("responseType");
                    item.responseType = responseType3;
                } else {
                    item.responseType = "";
                }
                if (object.has("description")) {
                    String description = object.getString("description");
                    item.description = description;
                } else {
                    item.description = "";
                }
                if (object.has("logo")) {
                    String logo = object.getString("logo");
                    item.logo = logo;
                } else {
                    item.logo = "";
                }
                // responseType was just set from the response or to an empty string, so an absent
                // key simply fails this test. When it contains LIVE in any case, the response logo
                // is replaced by the live catalog image keyed by id; id 12 puts 12 in that path.
                if (item.responseType.toUpperCase().contains("LIVE")) {
                    item.logo = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.id});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseLiveRadio JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Parses all genres, then sorts them by name using String.compareTo, which orders by character
     * code with upper case before lower case. So Rock comes before country, and Alternative before
     * Rock. Null or empty input gives null, and a non-object element discards the whole list.
     */
    public static List<Genre> parseLiveRadioGenres(JSONArray array) {
        List<Genre> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        try {
            ret = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Genre genre = parseLiveRadioGenre(o);
                ret.add(genre);
            }
            // Sorting runs inside the try, only after every element was fetched, so the returned
            // list is in name order rather than response order.
            Collections.sort(ret, new Comparator<Genre>() {
                @Override
                public int compare(Genre o1, Genre o2) {
                    return compareGenres(o1, o2);
                }

                // The comparator delegates to this helper. Equal names compare as 0, and
                // Collections.sort is stable, so duplicate names keep their response order.
                public int compareGenres(Genre item1, Genre item2) {
                    return item1.name.compareTo(item2.name);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseLiveRadioGenres JSONException" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }

    /**
     * Reads only id and name. A failing read yields null, which parseLiveRadioGenres still adds to
     * its list before sorting.
     */
    private static Genre parseLiveRadioGenre(JSONObject object) {
        Genre item = null;
        if (object != null) {
            item = new Genre();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseLiveRadioGenre JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Same all-or-nothing contract as parseLiveRadioList: a non-object element makes the result
     * null, while per-item read failures become null entries.
     */
    public static List<CustomRadio> parseCustomRadioList(JSONArray array) {
        List<CustomRadio> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CustomRadio item = parseCustomRadio(o);
                ret.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseCustomRadioList JSONException" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }

    /**
     * Reads the same keys as a for-you entry except subLabel and content, so a CustomRadio gets no
     * streams or link here. A failing read logs and returns null.
     */
    private static CustomRadio parseCustomRadio(JSONObject object) {
        CustomRadio item = null;
        if (object != null) {
            item = new CustomRadio();
            try {
                if (object.has("contentId")) {
                    String contentId = object.getString("contentId");
                    item.contentId = contentId;
                } else {
                    item.contentId = "";
                }
                if (object.has("label")) {
                    String label = object.getString("label");
                    item.label = label;
                } else {
                    item.label = "";
                }
                if (object.has("subType")) {
                    String subType = object.getString("subType");
                    item.subType = subType;
                } else {
                    item.subType = "";
                }
                if (object.has("type")) {
                    String type = object.getString("type");
                    item.type = type;
                } else {
                    item.type = "";
                }
                if (object.has("imagePath")) {
                    String imagePath = object.getString("imagePath");
                    item.imagePath = imagePath;
                } else {
                    item.imagePath = "";
                }
                // subType is upper-cased, so artist and ARTIST both swap imagePath for the artist
                // catalog image keyed by contentId. Other subtypes keep the response imagePath or
                // the empty string.
                if (item.subType.toUpperCase().contains("ARTIST")) {
                    item.imagePath = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", new Object[]{item.contentId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseCustomRadio JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Mirrors parseLiveRadioGenres, including the name sort and the null result on a non-object
     * element, but builds each Genre through parseCustomRadioGenre.
     */
    public static List<Genre> parseCustomRadioGenres(JSONArray array) {
        List<Genre> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        try {
            ret = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Genre genre = parseCustomRadioGenre(o);
                ret.add(genre);
            }
            // The ordering is the same case-sensitive one, so the names Jazz, blues and Country
            // come back as Country, Jazz, blues.
            Collections.sort(ret, new Comparator<Genre>() {
                @Override
                public int compare(Genre o1, Genre o2) {
                    return compareGenres(o1, o2);
                }

                public int compareGenres(Genre item1, Genre item2) {
                    return item1.name.compareTo(item2.name);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseCustomRadioGenres JSONException" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }

    /**
     * Reads the same id and name keys as parseLiveRadioGenre. Errors are logged under this
     * method's name and produce a null entry.
     */
    private static Genre parseCustomRadioGenre(JSONObject object) {
        Genre item = null;
        if (object != null) {
            item = new Genre();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseCustomRadioGenre JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Null for null or empty input, and null for the whole list when an element is not an object.
     * Field-level failures inside parsePodcastRadio become null entries instead.
     */
    public static List<PodcastDetail> parsePodcastRadioList(JSONArray array) {
        List<PodcastDetail> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PodcastDetail item = parsePodcastRadio(o);
                ret.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parsePodcastRadioList JSONException" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }

    /**
     * Public, so it can parse a single podcast object on its own. Unlike parseSearchPodcast, it
     * keeps imagePath exactly as the response gives it, with no catalog rewrite. Any read failure
     * logs and returns null.
     */
    public static PodcastDetail parsePodcastRadio(JSONObject object) {
        PodcastDetail item = null;
        if (object != null) {
            item = new PodcastDetail();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("title")) {
                    String title = object.getString("title");
                    item.title = title;
                } else {
                    item.title = "";
                }
                if (object.has("subtitle")) {
                    String subtitle = object.getString("subtitle");
                    item.subtitle = subtitle;
                } else {
                    item.subtitle = "";
                }
                if (object.has("description")) {
                    String description = object.getString("description");
                    item.description = description;
                } else {
                    item.description = "";
                }
                if (object.has("imagePath")) {
                    String imagePath = object.getString("imagePath");
                    item.imagePath = imagePath;
                } else {
                    item.imagePath = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parsePodcastRadio JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Podcast genres are keyed by categoryId instead of id and, unlike the radio genre lists, are
     * returned in response order without sorting. Null or empty input gives null, and a non-object
     * element discards the list.
     */
    public static List<Genre> parsePodcastsGenres(JSONArray array) {
        List<Genre> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Genre item = parsePodcastsGenre(o);
                ret.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parsePodcastsGenres JSONException" + e.getLocalizedMessage());
            ret = null;
        }
        return ret;
    }

    /**
     * Fills categoryId rather than id, so this method never sets id on these Genre objects.
     */
    private static Genre parsePodcastsGenre(JSONObject object) {
        Genre item = null;
        if (object != null) {
            item = new Genre();
            try {
                if (object.has("categoryId")) {
                    String categoryId = object.getString("categoryId");
                    item.categoryId = categoryId;
                } else {
                    item.categoryId = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parsePodcastsGenre JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Returns null for null or empty input. A non-object element stops the loop but keeps the
     * episodes already added, because ret is not reset in the catch; a failure at index 3 returns
     * the first 3.
     */
    public static List<Episode> parseEpisodeList(JSONArray array) {
        List<Episode> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Episode item = parseEpisode(o);
                ret.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseEpisodeList JSONException" + e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Missing string keys become empty strings, and a read failure nulls the whole episode.
     * parseEpisodeList still adds that null to its list.
     */
    private static Episode parseEpisode(JSONObject object) {
        Episode item = null;
        if (object != null) {
            item = new Episode();
            try {
                if (object.has("episodeId")) {
                    String episodeId = object.getString("episodeId");
                    item.episodeId = episodeId;
                } else {
                    item.episodeId = "";
                }
                if (object.has("showId")) {
                    String showId = object.getString("showId");
                    item.showId = showId;
                } else {
                    item.showId = "";
                }
                if (object.has("showName")) {
                    String showName = object.getString("showName");
                    item.showName = showName;
                } else {
                    item.showName = "";
                }
                if (object.has("title")) {
                    String title = object.getString("title");
                    item.title = title;
                } else {
                    item.title = "";
                }
                if (object.has("subTitle")) {
                    String subTitle = object.getString("subTitle");
                    item.subTitle = subTitle;
                } else {
                    item.subTitle = "";
                }
                // duration is read with getInt, and a missing key gives 0. A value getInt cannot
                // convert throws, which nulls the whole episode rather than just the duration.
                if (object.has("duration")) {
                    int duration = object.getInt("duration");
                    item.duration = duration;
                } else {
                    item.duration = 0;
                }
                if (object.has("description")) {
                    String description = object.getString("description");
                    item.description = description;
                } else {
                    item.description = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseEpisode JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Entry point for the nested activity, playlist and station parse. Null or empty input gives
     * null, and a non-object element discards the result. Failures deeper inside an activity are
     * caught lower down and surface as null entries or null sublists rather than reaching this
     * catch.
     */
    public static List<Activity2> parseActivities(JSONArray arr) {
        List<Activity2> activities = null;
        if (arr == null || arr.length() == 0) {
            return activities;
        }
        activities = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Activity2 activity = parseActivity(obj);
                activities.add(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseActivities JSONException" + e.getLocalizedMessage());
            activities = null;
        }
        return activities;
    }

    /**
     * Reads the activity name, one image URL and the playlists. A failure in any read, including
     * getJSONArray on an icons or playlists value that is not an array, nulls the whole activity.
     */
    private static Activity2 parseActivity(JSONObject object) {
        Activity2 item = null;
        if (object != null) {
            item = new Activity2();
            try {
                if (object.has("activity_name")) {
                    String activity_name = object.getString("activity_name");
                    item.activityName = activity_name;
                } else {
                    item.activityName = "";
                }
                // Only the first icon is used
                if (object.has("icons")) {
                    JSONArray icons = object.getJSONArray("icons");
                    // An empty icons array, or a first icon without image_url, gives an empty
                    // imageUrl. A first element that is not an object throws and nulls the
                    // activity.
                    if (icons != null && icons.length() > 0) {
                        JSONObject j = icons.getJSONObject(0);
                        if (j.has("image_url")) {
                            String image_url = j.getString("image_url");
                            item.imageUrl = image_url;
                        } else {
                            item.imageUrl = "";
                        }
                    } else {
                        item.imageUrl = "";
                    }

                } else {
                    item.imageUrl = "";
                }
                // parsePlaylists returns null for an empty array, so missing and empty playlists
                // both leave playlists null. Callers must not assume a list is present.
                if (object.has("playlists")) {
                    JSONArray playlists = object.getJSONArray("playlists");
                    item.playlists = parsePlaylists(playlists);
                } else {
                    item.playlists = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseActivity JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * A non-object element makes the whole result null. That null is stored on the activity
     * without raising, so the activity itself still survives.
     */
    private static List<Playlist> parsePlaylists(JSONArray array) {
        List<Playlist> playlists = null;
        if (array == null || array.length() == 0) {
            return playlists;
        }
        playlists = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Playlist activity = parsePlaylist(obj);
                playlists.add(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parsePlaylists JSONException" + e.getLocalizedMessage());
            playlists = null;
        }
        return playlists;
    }

    /**
     * Stations follow the same rule as playlists: absent or empty gives null, and a non-object
     * station element nulls the whole stations list but not this playlist.
     */
    private static Playlist parsePlaylist(JSONObject object) {
        Playlist item = null;
        if (object != null) {
            item = new Playlist();
            try {
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
                if (object.has("stations")) {
                    JSONArray stations = object.getJSONArray("stations");
                    item.stations = parseStations(stations);
                } else {
                    item.stations = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parsePlaylist JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Collects stations in response order. Per-station read failures appear as null entries,
     * because parseStation catches its own exceptions.
     */
    private static List<Station> parseStations(JSONArray arr) {
        List<Station> stations = null;
        if (arr == null || arr.length() == 0) {
            return stations;
        }
        stations = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Station activity = parseStation(obj);
                stations.add(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.AppLogger.log("MUZO-UI", "parseStations JSONException" + e.getLocalizedMessage());
            stations = null;
        }
        return stations;
    }

    /**
     * Copies six string fields and may then replace img with a catalog image chosen by kind. Any
     * read failure logs and returns null.
     */
    private static Station parseStation(JSONObject object) {
        Station item = null;
        if (object != null) {
            item = new Station();
            try {
                if (object.has("description")) {
                    String description = object.getString("description");
                    item.description = description;
                } else {
                    item.description = "";
                }
                if (object.has("link")) {
                    String link = object.getString("link");
                    item.link = link;
                } else {
                    item.link = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
                if (object.has("kind")) {
                    String kind = object.getString("kind");
                    item.kind = kind;
                } else {
                    item.kind = "";
                }
                if (object.has("img")) {
                    String img = object.getString("img");
                    item.img = img;
                } else {
                    item.img = "";
                }
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                // kind is lower-cased only for the featured test, so Featured and FEATURED match,
                // while the live test compares kind as given. featured is checked first. For kind
                // featured and id 8, img becomes the featured catalog image with 8 in its path;
                // any other kind keeps the response img.
                String kind2 = item.kind;
                if (kind2.toLowerCase().contains("featured")) {
                    item.img = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", new Object[]{item.id});
                } else if (kind2.contains("live")) {
                    item.img = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.id});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseStation JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Unlike the other list parsers, the try sits inside the loop, so a non-object element is
     * logged and skipped and parsing continues. For 4 elements where index 1 fails, 3 entries come
     * back. Null or empty input still gives null.
     */
    public static List<SearchStation> parseSearchStationList(JSONArray array) {
        List<SearchStation> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                SearchStation item = parseSearchStation(o);
                ret.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchStationList JSONException" + e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * Builds one SearchStation; any read failure logs and returns null, which the list still adds.
     */
    private static SearchStation parseSearchStation(JSONObject object) {
        SearchStation item = null;
        if (object != null) {
            item = new SearchStation();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("name")) {
                    String name = object.getString("name");
                    item.name = name;
                } else {
                    item.name = "";
                }
                if (object.has("description")) {
                    String description = object.getString("description");
                    item.description = description;
                } else {
                    item.description = "";
                }
                // The logo is taken from the newlogo key, not logo; an absent key gives an empty
                // logo.
                if (object.has("newlogo")) {
                    String logo = object.getString("newlogo");
                    item.logo = logo;
                } else {
                    item.logo = "";
                }
                if (StringUtils.isBlank(item.id)) {
                    item.logo = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", new Object[]{item.id});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchStation JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Same skip-and-continue loop as parseSearchStationList: a non-object element is logged and
     * left out, and the rest are still parsed.
     */
    public static List<ArtistItem> parseSearchArtistList(JSONArray array) {
        List<ArtistItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                ArtistItem item = parseSearchArtist(o);
                ret.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchArtistList JSONException" + e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * Maps artistId and artistName onto an ArtistItem and derives its image from the id.
     */
    private static ArtistItem parseSearchArtist(JSONObject object) {
        ArtistItem item = null;
        if (object != null) {
            item = new ArtistItem();
            try {
                if (object.has("artistId")) {
                    String id = object.getString("artistId");
                    item.artistId = id;
                } else {
                    item.artistId = "";
                }
                if (object.has("artistName")) {
                    String name = object.getString("artistName");
                    item.artistName = name;
                } else {
                    item.artistName = "";
                }
                // imageUrl is assigned only when StringUtils.isBlank returns false for artistId;
                // otherwise this method does not set it. artistId 44 gives the artist catalog path
                // containing 44.
                if (!StringUtils.isBlank(item.artistId)) {
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", new Object[]{item.artistId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchArtist JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Same skip-and-continue loop as parseSearchStationList; null only for null or empty input.
     */
    public static List<SearchSong> parseSearchSongList(JSONArray array) {
        List<SearchSong> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                SearchSong item = parseSearchSong(o);
                ret.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchSongList JSONException" + e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * Reads the artist and track ids plus the title and artist text. Any read failure logs and
     * returns null.
     */
    private static SearchSong parseSearchSong(JSONObject object) {
        SearchSong item = null;
        if (object != null) {
            item = new SearchSong();
            try {
                if (object.has("artistId")) {
                    String id = object.getString("artistId");
                    item.artistId = id;
                } else {
                    item.artistId = "";
                }
                if (object.has("trackId")) {
                    String id = object.getString("trackId");
                    item.trackId = id;
                } else {
                    item.trackId = "";
                }
                if (object.has("title")) {
                    String name = object.getString("title");
                    item.title = name;
                } else {
                    item.title = "";
                }
                if (object.has("artist")) {
                    String name = object.getString("artist");
                    item.artist = name;
                } else {
                    item.artist = "";
                }
                // The image comes from the track catalog keyed by trackId, not from artistId. When
                // isBlank holds for trackId, imageUrl is not assigned here.
                if (!StringUtils.isBlank(item.trackId)) {
                    item.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", new Object[]{item.trackId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchSong JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }

    /**
     * Same skip-and-continue loop as the other search lists; entries that fail getJSONObject are
     * logged and omitted.
     */
    public static List<PodcastItem> parseSearchPodcastList(JSONArray array) {
        List<PodcastItem> ret = null;
        if (array == null || array.length() == 0) {
            return ret;
        }
        ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                PodcastItem item = parseSearchPodcast(o);
                ret.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchPodcastList JSONException" + e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * Builds one PodcastItem. Any read failure logs and returns null.
     */
    private static PodcastItem parseSearchPodcast(JSONObject object) {
        PodcastItem item = null;
        if (object != null) {
            item = new PodcastItem();
            try {
                if (object.has("id")) {
                    String id = object.getString("id");
                    item.id = id;
                } else {
                    item.id = "";
                }
                if (object.has("title")) {
                    String name = object.getString("title");
                    item.title = name;
                } else {
                    item.title = "";
                }
                if (object.has("subtitle")) {
                    String name = object.getString("subtitle");
                    item.subtitle = name;
                } else {
                    item.subtitle = "";
                }
                if (object.has("imagePath")) {
                    String path = object.getString("imagePath");
                    item.imagePath = path;
                } else {
                    item.imagePath = "";
                }

                // When isBlank is false for id, the imagePath read from the response is
                // overwritten with the show catalog image keyed by id; id 300 gives a show path
                // containing 300. The response imagePath is kept only for entries whose id the
                // check treats as blank.
                if (!StringUtils.isBlank(item.id)) {
                    item.imagePath = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", new Object[]{item.id});
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.AppLogger.log("MUZO-UI", "parseSearchPodcast JSONException" + e.getLocalizedMessage());
                item = null;
            }
        }
        return item;
    }
}
