/*
 * Sends asynchronous GET requests to the vTuner XML service through one OkHttp client with
 * 15-second connect and read timeouts, and reports each result through RemoteApiCallback or
 * StationListCallback. fetchToken stores the reply's EncryptedToken in VTunerTokerItem. login,
 * search and the favourite commands append the result of VTunerTokerItem's vTuner_initialize() as
 * "mac". Every response passes through body, which turns a non-2xx status into an IOException and
 * closes the response. List replies are parsed by parseItems into dir and station items in
 * document order.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the vTuner XML service. Every list answer is a ListOfItems of "Dir" and "Station"
 * items, parsed into {@link VTunerDirItem} and {@link VTunerStationItem}. Callbacks run on the
 * HTTP client's thread.
 */
public class VTunerApi {

    /**
     * A single static client serves every request, so OkHttp's connection pool and dispatcher
     * threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /** Fetches the token that later requests carry as "mac". */
    public static void fetchToken(final RemoteApiCallback callback) {
        get(VTunerUrls.tokenUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, including timeouts, go straight to onError.
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // body throws on a non-2xx status. readTag returns the trimmed text of the
                    // first EncryptedToken element, or null when there is none.
                    String token = readTag(body(response), "EncryptedToken");
                    // A missing or blank token is reported as an error, and the stored token is
                    // left unchanged.
                    if (token == null || token.length() == 0) {
                        callback.onError(new IOException("no token"));
                        return;
                    }
                    // The token is stored before onSuccess so the callback can start requests that
                    // need it.
                    VTunerTokerItem.getInstance().token = token;
                    callback.onSuccess();
                } catch (Exception e) {
                    // HTTP errors and XML parser errors both end here.
                    callback.onError(e);
                }
            }
        });
    }

    /** Logs in with the token and lists the top-level menu. */
    public static void login(StationListCallback callback) {
        // The login url ends with "gofile=", so the "mac" parameter follows an empty gofile value.
        fetchList(VTunerUrls.loginUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), callback);
    }

    /** Lists the items at url. */
    public static void fetchList(String url, final StationListCallback callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<VTunerBaseItem> items;
                try {
                    items = parseItems(body(response));
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onItems(items);
            }
        });
    }

    /** Searches stations by keyword; start and end are 1-based item numbers. */
    /** The caller handles a keyword that cannot be encoded. */
    public static void search(String key, int start, int end, StationListCallback callback)
            throws UnsupportedEncodingException {
        // The keyword is URL-encoded as UTF-8, and start and end are inserted as given. For
        // example, "jazz fm" with 1 and 20 gives
        // "&search=jazz+fm&startitems=1&enditems=20&mac=...".
        String url = VTunerUrls.searchUrl() + "&search=" + URLEncoder.encode(key, "UTF-8")
                + "&startitems=" + start + "&enditems=" + end
                + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
        fetchList(url, callback);
    }

    public static void addFavorite(long stationId, RemoteApiCallback callback) {
        // The station id is appended in decimal form.
        command(VTunerUrls.addFavoriteUrl() + "&id=" + stationId
                + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), callback);
    }

    public static void removeFavorite(long stationId, RemoteApiCallback callback) {
        command(VTunerUrls.removeFavoriteUrl() + "&id=" + stationId
                + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), callback);
    }

    /**
     * Reports success or failure only. The reply content is read but not examined.
     */
    private static void command(String url, final RemoteApiCallback callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading the body checks the HTTP status and closes the response, and its
                    // text is discarded.
                    body(response);
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    private static void get(String url, Callback callback) {
        // enqueue returns at once, and the callback runs later on the client's dispatcher thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private static String body(Response response) throws IOException {
        try {
            // A non-2xx status becomes an IOException carrying the code, for example "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Reads the whole reply into memory as a single string.
            return response.body().string();
        } finally {
            // Closing in finally releases the connection on both the success path and the error
            // path.
            response.close();
        }
    }

    /**
     * Walks events until the first start tag whose name matches exactly, at any depth, and returns
     * its trimmed text. Returns null when no such tag occurs.
     */
    private static String readTag(String xml, String tag) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.nextText().trim();
            }
        }
        return null;
    }

    /** Parses a ListOfItems document. */
    static List<VTunerBaseItem> parseItems(String xml) throws Exception {
        List<VTunerBaseItem> items = new ArrayList<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        // dir and station are the holders for the current Item, and type is that item's ItemType.
        String type = null;
        VTunerDirItem dir = new VTunerDirItem();
        VTunerStationItem station = new VTunerStationItem();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Each new Item resets type and both holders, so fields from the previous item do
                // not carry over.
                if ("Item".equals(name)) {
                    type = null;
                    dir = new VTunerDirItem();
                    station = new VTunerStationItem();
                } else if ("ItemType".equals(name)) {
                    type = parser.nextText().trim();
                } else if ("Title".equals(name)) {
                    // Title and UrlDir are written only to the dir holder, and the Station fields
                    // only to the station holder. ItemType later decides which holder is kept.
                    dir.Title = parser.nextText().trim();
                } else if ("UrlDir".equals(name)) {
                    dir.UrlDir = parser.nextText().trim();
                } else if ("StationId".equals(name)) {
                    try {
                        // A StationId that is not a number becomes 0 instead of failing the whole
                        // list.
                        station.StationId = Long.parseLong(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        station.StationId = 0;
                    }
                } else if ("StationName".equals(name)) {
                    station.StationName = parser.nextText().trim();
                } else if ("StationUrl".equals(name)) {
                    station.StationUrl = parser.nextText().trim();
                } else if ("StationDesc".equals(name)) {
                    station.StationDesc = parser.nextText().trim();
                } else if ("Logo".equals(name)) {
                    station.Logo = parser.nextText().trim();
                } else if ("StationFormat".equals(name)) {
                    station.StationFormat = parser.nextText().trim();
                } else if ("StationLocation".equals(name)) {
                    station.StationLocation = parser.nextText().trim();
                }
            } else if (event == XmlPullParser.END_TAG && "Item".equals(parser.getName())) {
                // At the end of an Item, the holder matching its ItemType is added. Items with any
                // other type or with no type are dropped. For example,
                // <Item><ItemType>Station</ItemType><StationId>12</StationId></Item> adds a
                // station with id 12.
                if ("Dir".equals(type)) {
                    items.add(dir);
                } else if ("Station".equals(type)) {
                    items.add(station);
                }
            }
        }
        return items;
    }
}
