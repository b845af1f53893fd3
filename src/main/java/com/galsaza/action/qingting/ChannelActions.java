/*
 * Calls the QingTing FM open API and turns each JSON answer into the app's QingTing models. Every
 * GET goes through get, which parses the body as a JSON object, runs a Parser on it and hands the
 * outcome to a Receiver; getList and getPage adapt that to the public callbacks. Paged requests
 * build one item per object of the answer's "data" array with an ItemMaker chosen per endpoint,
 * after fill has set the shared fields. Each list request takes the token that requestToken
 * grants.
 */
package com.galsaza.action.qingting;

import android.provider.Settings;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.AccessTokenItem;
import com.galsaza.model.qingting.CategoryInfo;
import com.galsaza.model.qingting.ChannelItem;
import com.galsaza.model.qingting.QingtingAlbum;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.qingting.QingtingTrack;
import com.galsaza.model.qingting.StationItem;
import com.galsaza.model.qingting.content.QingtingInfo;
import com.galsaza.model.qingting.content.QingtingRadio;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests of the QingTing FM open API. Answers are parsed into the QingTing models and handed to
 * the callbacks on the main thread (HttpClient delivers there).
 */
public class ChannelActions {

    /** Told whether an access token was granted. */
    public interface LoadListener {
        /**
         * Called only when the answer held a non-empty access_token.
         */
        void onTokenLoaded(AccessTokenItem item);

        /**
         * Gets the transport error, a parse error, or an IllegalStateException when the answer
         * carried no token.
         */
        void onTokenFailed(Throwable e);
    }

    /** Receives the entries of the station or classify tab. */
    public interface ListCallback {
        void onListLoaded(List<ChannelItem> result);

        void onListFailed(Throwable error);
    }

    /** Receives one page of items with the total the server counts. */
    public interface LoadCallback {
        /**
         * total is the server's "total" when present, otherwise the size of items, so it can
         * exceed items.size() on paged requests.
         */
        void onSuccess(int total, List<QingtingItem> items);

        void onError(Throwable error);
    }

    /** Turns a parsed answer into the caller's items. */
    private interface Parser<T> {
        /**
         * May throw; get turns any exception into a failure of the request.
         */
        T parse(JsonObject root);
    }

    /** Receives what a parser made of an answer. */
    private interface Receiver<T> {
        void onParsed(T result);

        void onFailed(Throwable error);
    }

    private static <T> void get(String url, final Parser<T> parser, final Receiver<T> receiver) {
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                T result;
                try {
                    // Treats the success result as an HttpResponse; a body that is not a JSON
                    // object throws and is reported as a failure.
                    JsonObject root = new JsonParser().parse(((HttpResponse) out).body).getAsJsonObject();
                    result = parser.parse(root);
                } catch (Exception e) {
                    receiver.onFailed(e);
                    return;
                }
                // Kept outside the try so that an exception thrown by the caller's callback is not
                // caught and reported a second time through onFailed.
                receiver.onParsed(result);
            }

            @Override
            public void onFailure(Exception e) {
                receiver.onFailed(e);
            }
        });
    }

    /**
     * Parsed lists pass straight through; failures of the request and of parsing both arrive at
     * onListFailed.
     */
    private static void getList(String url, Parser<List<ChannelItem>> parser, final ListCallback callback) {
        get(url, parser, new Receiver<List<ChannelItem>>() {
            @Override
            public void onParsed(List<ChannelItem> result) {
                callback.onListLoaded(result);
            }

            @Override
            public void onFailed(Throwable error) {
                callback.onListFailed(error);
            }
        });
    }

    /** Loads one page of items made by maker from the "data" array of the answer. */
    private static void getPage(String url, final ItemMaker maker, final LoadCallback callback) {
        // A one-element array because the anonymous parser can only capture final variables; the
        // parser writes it before get calls onParsed, so onSuccess reads the total of the same
        // answer.
        final int[] total = {0};
        get(url, new Parser<List<QingtingItem>>() {
            @Override
            public List<QingtingItem> parse(JsonObject root) {
                List<QingtingItem> items = new ArrayList<QingtingItem>();
                // Elements that are not objects are skipped, so items can be shorter than the data
                // array.
                for (JsonElement e : data(root)) {
                    if (e.isJsonObject()) {
                        items.add(maker.make(e.getAsJsonObject()));
                    }
                }
                // Example: 20 objects in data with "total": 135 gives total 135; without "total"
                // it gives 20. A non-numeric "total" throws, and the whole page fails.
                total[0] = root.has("total") ? root.get("total").getAsInt() : items.size();
                return items;
            }
        }, new Receiver<List<QingtingItem>>() {
            @Override
            public void onParsed(List<QingtingItem> result) {
                callback.onSuccess(total[0], result);
            }

            @Override
            public void onFailed(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /** Makes one item of a page. */
    private interface ItemMaker {
        QingtingItem make(JsonObject o);
    }

    /**
     * A missing or non-array "data" yields an empty array, so the answer parses to no items
     * instead of failing.
     */
    private static JsonArray data(JsonObject root) {
        JsonElement data = root.get("data");
        if (data != null && data.isJsonArray()) {
            return data.getAsJsonArray();
        }
        return new JsonArray();
    }

    /**
     * Missing keys, JSON null, objects and arrays all read as an empty string; numbers come back
     * as their text.
     */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /**
     * Missing, non-primitive or unparsable values read as 0; for example "abc" gives 0, while the
     * number 42 gives 42.
     */
    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Fills the fields every QingTing entry shares: id, title, description and thumbnails. */
    private static <T extends QingtingItem> T fill(T item, JsonObject o) {
        item.songId = num(o, "id");
        // Falls back to "name" when "title" is missing or empty, so entries that carry only "name"
        // still get a title.
        item.title = str(o, "title").length() > 0 ? str(o, "title") : str(o, "name");
        item.subtitle = str(o, "description");
        JsonElement thumbs = o.get("thumbs");
        if (thumbs != null && thumbs.isJsonObject()) {
            // Each primitive entry of the "thumbs" object is copied into extras under its own key;
            // nested values are skipped.
            for (Map.Entry<String, JsonElement> e : thumbs.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    item.extras.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        String cover = str(o, "cover");
        // cover fills large_thumb only when thumbs did not supply one, so thumbs takes precedence.
        if (cover.length() > 0 && !item.extras.containsKey("large_thumb")) {
            item.extras.put("large_thumb", cover);
        }
        // albumArtUri is the large thumbnail, or empty when neither thumbs nor cover gave one.
        item.albumArtUri = item.extras.containsKey("large_thumb") ? item.extras.get("large_thumb") : "";
        item.duration = num(o, "duration");
        return item;
    }

    /** The id this phone gives the stream servers. */
    private static String deviceId() {
        // Read on each call and passed with every stream URL this class builds.
        return Settings.Secure.getString(WAApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A live station: its stream is the station's live URL. */
    private static final ItemMaker liveChannel = new ItemMaker() {
        @Override
        public QingtingItem make(JsonObject o) {
            QingtingTrack track = fill(new QingtingTrack(), o);
            // The numeric id becomes its decimal text before it goes into the live URL (id 386
            // gives "386"); url is set to the same URI.
            track.playUri = QingtingUrls.getLiveStreamUrl("" + track.songId, deviceId());
            track.url = track.playUri;
            return track;
        }
    };

    /** An on-demand channel (an album of programs). */
    private static final ItemMaker onDemandChannel = new ItemMaker() {
        @Override
        public QingtingItem make(JsonObject o) {
            QingtingAlbum album = fill(new QingtingAlbum(), o);
            // For channels, albumId mirrors the entry's id and description mirrors its description
            // text.
            album.albumId = album.songId;
            album.description = album.subtitle;
            return album;
        }
    };

    /** A program of an on-demand channel: its stream is the first file of its media info. */
    private static final ItemMaker program = new ItemMaker() {
        @Override
        public QingtingItem make(JsonObject o) {
            QingtingAlbum item = fill(new QingtingAlbum(), o);
            JsonElement media = o.get("mediainfo");
            if (media != null && media.isJsonObject()) {
                JsonElement files = media.getAsJsonObject().get("bitrates_url");
                // Only the first bitrate entry is used, and only when it is an object; otherwise
                // this maker sets no play URI.
                if (files != null && files.isJsonArray() && files.getAsJsonArray().size() > 0
                        && files.getAsJsonArray().get(0).isJsonObject()) {
                    String path = str(files.getAsJsonArray().get(0).getAsJsonObject(), "file_path");
                    item.playUri = QingtingUrls.getOnDemandUrl(path, deviceId());
                }
            }
            return item;
        }
    };

    /** A search result: a live station, an on-demand channel (an album) or a program. */
    private static final ItemMaker searchResult = new ItemMaker() {
        @Override
        public QingtingItem make(JsonObject o) {
            String type = str(o, "type");
            // Live results become QingtingRadio entries whose id, name, frequency and cover come
            // from the shared fields and whose stream is the live URL.
            if (type.equals("channel_live")) {
                QingtingRadio radio = fill(new QingtingRadio(), o);
                radio.radioId = radio.songId;
                radio.radioName = radio.title;
                radio.radioUrl = radio.title;
                radio.radioCover = radio.albumArtUri;
                radio.frequency = radio.songId;
                radio.playUri = QingtingUrls.getLiveStreamUrl("" + radio.songId, deviceId());
                return radio;
            }
            if (type.equals("program_ondemand")) {
                // Programs reuse the program maker, so search and channel pages build the same
                // item for a program.
                return program.make(o);
            }
            // Any other type becomes a QingtingInfo whose label keeps the raw type string.
            QingtingInfo channel = fill(new QingtingInfo(), o);
            channel.label = type;
            return channel;
        }
    };

    /** Asks for an access token with this app's client credentials. */
    public static void requestToken(final LoadListener listener) {
        List<Param> form = new ArrayList<Param>();
        // The client credentials are read from system properties and sent as an HTTP form POST.
        form.add(new Param("client_id", System.getProperty("qingting.client_id", "")));
        form.add(new Param("client_secret", System.getProperty("qingting.client_secret", "")));
        HttpClient2.getInstance().postForm(QingtingUrls.getAuthUrl(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object out) {
                AccessTokenItem token = new AccessTokenItem();
                try {
                    JsonObject root = new JsonParser().parse(((HttpResponse) out).body).getAsJsonObject();
                    token.accessToken = str(root, "access_token");
                } catch (Exception e) {
                    listener.onTokenFailed(e);
                    return;
                }
                // A parsed answer without access_token counts as a failure, so callers never
                // receive an empty token.
                if (token.accessToken.length() == 0) {
                    listener.onTokenFailed(new IllegalStateException("no access token granted"));
                    return;
                }
                listener.onTokenLoaded(token);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onTokenFailed(e);
            }
        }, form);
    }

    /**
     * The groups of live stations (by region and kind), each group led by a header entry with the
     * group's name.
     */
    public static void getStationList(String token, ListCallback callback) {
        // Flattens groups into one list: each group's header, then its stations. Example: [{id 1,
        // name A, values [{id 2, name B}]}] gives header A (1), then station B (2); a group
        // without a values array adds only its header.
        getList(QingtingUrls.getCategoryUrl(token), new Parser<List<ChannelItem>>() {
            @Override
            public List<ChannelItem> parse(JsonObject root) {
                List<ChannelItem> items = new ArrayList<ChannelItem>();
                for (JsonElement e : data(root)) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject group = e.getAsJsonObject();
                    StationItem header = new StationItem();
                    header.id = num(group, "id");
                    header.title = str(group, "name");
                    header.isHeader = true;
                    items.add(header);
                    JsonElement values = group.get("values");
                    if (values != null && values.isJsonArray()) {
                        for (JsonElement v : values.getAsJsonArray()) {
                            if (v.isJsonObject()) {
                                StationItem item = new StationItem();
                                item.id = num(v.getAsJsonObject(), "id");
                                item.title = str(v.getAsJsonObject(), "name");
                                items.add(item);
                            }
                        }
                    }
                }
                return items;
            }
        }, callback);
    }

    /** The on-demand categories. */
    public static void getClassifyList(String token, ListCallback callback) {
        // A flat list with one CategoryInfo per object in data, carrying the ids and names the
        // server sends.
        getList(QingtingUrls.getCategoriesUrl(token), new Parser<List<ChannelItem>>() {
            @Override
            public List<ChannelItem> parse(JsonObject root) {
                List<ChannelItem> items = new ArrayList<ChannelItem>();
                for (JsonElement e : data(root)) {
                    if (e.isJsonObject()) {
                        CategoryInfo item = new CategoryInfo();
                        item.id = num(e.getAsJsonObject(), "id");
                        item.title = str(e.getAsJsonObject(), "name");
                        items.add(item);
                    }
                }
                return items;
            }
        }, callback);
    }

    /** The billboard of live stations. */
    public static void getRankingList(String token, LoadCallback callback) {
        // The billboard takes no page arguments; its items are built as live stations.
        getPage(QingtingUrls.getBillboardsUrl(token), liveChannel, callback);
    }

    /** One page of the live stations of a station group. */
    public static void getChannels(String token, int page, int pageSize, long groupId, LoadCallback callback) {
        // Items are live stations whose play URIs are built from their ids.
        getPage(QingtingUrls.getCategoryChannelsAttrUrl(token, groupId, page, pageSize), liveChannel, callback);
    }

    /** One page of the on-demand channels of a category. */
    public static void loadCategoryStations(String token, long categoryId, int page, int pageSize, LoadCallback callback) {
        // This maker sets no play URI; a channel's programs come from loadPrograms with its id.
        getPage(QingtingUrls.getChannelsUrl(token, categoryId, page, pageSize), onDemandChannel, callback);
    }

    /** One page of the programs of an on-demand channel. */
    public static void loadPrograms(String token, long channelId, int page, int pageSize, LoadCallback callback) {
        getPage(QingtingUrls.getOnDemandProgramsUrl(token, channelId, page, pageSize), program, callback);
    }

    /** One page of the programs of an album found by search. */
    public static void loadAlbumTracks(String token, long albumId, int page, int pageSize, LoadCallback callback) {
        // Uses the programs endpoint of loadPrograms, with the album id as the channel id.
        loadPrograms(token, albumId, page, pageSize, callback);
    }

    /** One page of the programs of a station found by search. */
    public static void loadChannelItems(String token, long channelId, int page, int pageSize, LoadCallback callback) {
        // Also the programs endpoint, with the station id as the channel id.
        loadPrograms(token, channelId, page, pageSize, callback);
    }

    /** Searches the keyword in one kind of content ("all", "channel_live", ...). */
    public static void search(String token, String keyword, String kind, LoadCallback callback) {
        // Uri.encode percent-encodes the keyword before it goes into the query, so a space becomes
        // %20; the token is the last argument of this URL builder.
        getPage(QingtingUrls.getSearchUrl(android.net.Uri.encode(keyword), kind, token), searchResult, callback);
    }
}
