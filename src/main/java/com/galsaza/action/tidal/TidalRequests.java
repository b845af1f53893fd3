/*
 * Turns requests against the remote music catalogue into asynchronous HTTP calls through the
 * HttpClient2 singleton. The JSON replies are parsed with org.json into TiDalTracksBaseItem or
 * TiDalMainBaseItem lists and reported through the three callback interfaces. Most read methods
 * share one pattern with TidalEtagCache. The entry stored under the full request URL is parsed and
 * delivered at once, and its ETag goes out as If-None-Match. A non-304 reply then overwrites the
 * entry and is delivered again, so a caller may see onSuccess twice. The search methods,
 * fetchArtistPicture and getTrackList skip the cache, and the write methods report the literal
 * "success" without reading the reply.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalRequestETagItem;
import com.galsaza.model.tidal.search.TiDalSearchArtistItem;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods, with no fields of its own; the only shared state they touch is the
 * TidalEtagCache singleton, read before a request goes out and written from the HTTP callback.
 */
public class TidalRequests {
    /**
     * The list callback for catalogue pages. tag is whatever string the calling method chose to
     * echo back (a category id, type, path or image size, depending on the method). count is the
     * server's totalNumberOfItems, or 0 when that key is absent. itemList can be null when the
     * items array was empty.
     */
    public interface ItemsCallback {
        void onSuccess(String tag, int count, List<TiDalTracksBaseItem> itemList);
        void onFailure(Throwable error);
    }

    /**
     * Receives the category lists built by parseMainItems. result is null when the content was
     * null, failed to parse, or held an empty JSON array, so callers must check for null before
     * iterating.
     */
    public interface ListCallback {
        void onSuccess(List<TiDalMainBaseItem> result);
        void onFailure(Throwable error);
    }

    /**
     * Carries a single string whose meaning depends on the method: an image URL from
     * fetchArtistPicture, an ETag header value from getTrackList, or the literal "success" from
     * the write methods.
     */
    public interface StringCallback {
        void onSuccess(String result);
        void onFailure(Throwable error);
    }

    /**
     * Runs an artist search for one page, with limit items starting at offset. Parsing happens in
     * parseArtistSearch, which echoes categoryId back as the callback tag. No ETag cache is used,
     * so every call hits the network and delivers at most once.
     */
    public static void searchArtists(String searchWord, final String categoryId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        String albumUrl = TidalUrls.artistSearchUrl(searchWord, limit, offset);

        // The anonymous EmptyResultCallback is the only place the HTTP reply is seen. Both its
        // branches end in the caller's ItemsCallback, either with parsed data or with the error.
        HttpClient2.getInstance().get(albumUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result is routed through this callback's own onFailure, so the caller
                // gets it through the same null-checked path as a transport error.
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    // The client is expected to hand over an HttpResponse; any other object type
                    // would throw ClassCastException here, inside the HTTP callback.
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        parseArtistSearch(response.body, categoryId, imgSize, callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Every callback in this class is null-checked before use, so passing a null
                // callback turns a request into fire-and-forget.
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Reads totalNumberOfItems, defaulting to 0, and then builds one TiDalSearchArtistItem per
     * element of items, with 0 or "" for each missing field. For example,
     * {"totalNumberOfItems":57,"items":[{"id":9,"name":"X"}]} yields count 57 and one item with
     * Singer_ID 9, artist "X", and url and cover "". A body without an items key reports
     * onFailure("failed").
     */
    private static void parseArtistSearch(String result, String recommendId, String imgSize, ItemsCallback callback) {
        try {
            if (result != null || callback == null) {
                int totalNum = 0;
                JSONObject jsb = new JSONObject(result);
                if (jsb == null && callback != null) {
                    callback.onFailure(new Throwable("jsb == null"));
                    return;
                }

                // totalNum is the server's overall hit count, not the size of this page. With
                // limit 10 the reply may report 57 while items holds only 10 entries, and callers
                // page with offset until they reach it.
                if (jsb.has("totalNumberOfItems")) {
                    totalNum = jsb.getInt("totalNumberOfItems");
                }

                if (jsb.has("items")) {
                    JSONArray jsArray = jsb.getJSONArray("items");
                    int cnt = jsArray.length();
                    List<TiDalTracksBaseItem> musicList = new ArrayList<>();
                    for (int i = 0; i < cnt; i++) {
                        JSONObject jsITem = jsArray.getJSONObject(i);
                        // Each entry is created as the search-specific subclass but typed as
                        // TiDalTracksBaseItem, so it fits the list type shared with the track and
                        // album parsers.
                        TiDalTracksBaseItem msObj = new TiDalSearchArtistItem();
                        if (jsITem.has("id")) {
                            msObj.Singer_ID = jsITem.getLong("id");
                        } else {
                            msObj.Singer_ID = 0;
                        }

                        if (jsITem.has("name")) {
                            msObj.artist = jsITem.getString("name");
                        } else {
                            msObj.artist = "";
                        }

                        if (jsITem.has("url")) {
                            msObj.url = jsITem.getString("url");
                        } else {
                            msObj.url = "";
                        }

                        // The picture id is kept raw in cover, and TidalUrls.imageUrl combines it
                        // with imgSize into albumArtURI. Unlike parseTracks, this does not check
                        // imgSize for blank text first.
                        if (jsITem.has("picture")) {
                            msObj.cover = jsITem.getString("picture");
                            msObj.albumArtURI = TidalUrls.imageUrl(msObj.cover, imgSize);
                        } else {
                            msObj.cover = "";
                            msObj.albumArtURI = "";
                        }

                        musicList.add(msObj);
                    }

                    if (callback != null) {
                        callback.onSuccess(recommendId, totalNum, musicList);
                    }
                } else if (callback != null) {
                    callback.onFailure(new Throwable("failed"));
                }
            } else {
                callback.onFailure(new Throwable("arg2 == null"));
            }

            return;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }
    }

    /**
     * The same request and dispatch shape as searchArtists, but against the track search URL. The
     * body goes to parseTrackSearch, which echoes categoryId as the tag.
     */
    public static void searchTracks(String searchWord, final String categoryId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        String albumUrl = TidalUrls.trackSearchUrl(searchWord, limit, offset);

        HttpClient2.getInstance().get(albumUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        parseTrackSearch(response.body, categoryId, imgSize, callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Delegates each element of items to parseTracks. An empty items array therefore reaches
     * onSuccess as a null list with the server's total, not as an empty list.
     */
    private static void parseTrackSearch(String result, String recommendId, String imgSize, ItemsCallback callback) {
        try {
            if (result != null || callback == null) {
                int totalNum = 0;
                JSONObject jsb = new JSONObject(result);
                if (jsb == null && callback != null) {
                    callback.onFailure(new Throwable("jsb == null"));
                    return;
                }

                if (jsb.has("totalNumberOfItems")) {
                    totalNum = jsb.getInt("totalNumberOfItems");
                }

                if (jsb.has("items")) {
                    JSONArray jsArray = jsb.getJSONArray("items");
                    List<TiDalTracksBaseItem> musicList = parseTracks(jsArray, imgSize);
                    if (callback != null) {
                        callback.onSuccess(recommendId, totalNum, musicList);
                    }
                } else if (callback != null) {
                    callback.onFailure(new Throwable("failed"));
                }
            } else {
                callback.onFailure(new Throwable("arg2 == null"));
            }

            return;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }
    }

    /**
     * An album search with the same request and dispatch shape as the other searches. The body is
     * parsed by parseAlbumSearch, with categoryId as the echoed tag.
     */
    public static void searchAlbums(String searchWord, final String categoryId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        String albumUrl = TidalUrls.albumSearchUrl(searchWord, limit, offset);

        HttpClient2.getInstance().get(albumUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        parseAlbumSearch(response.body, categoryId, imgSize, callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Parses the album search reply through parseTracksArray, so a single bad album entry does not
     * fail the page. That entry is kept with whatever fields were read before the error.
     */
    private static void parseAlbumSearch(String result, String recommendId, String imgSize, ItemsCallback callback) {
        try {
            if (result != null || callback == null) {
                int totalNum = 0;
                JSONObject jsb = new JSONObject(result);
                if (jsb == null && callback != null) {
                    callback.onFailure(new Throwable("jsb == null"));
                    return;
                }

                if (jsb.has("totalNumberOfItems")) {
                    totalNum = jsb.getInt("totalNumberOfItems");
                }

                if (jsb.has("items")) {
                    JSONArray jsArray = jsb.getJSONArray("items");
                    List<TiDalTracksBaseItem> musicList = parseTracksArray(jsArray, imgSize);
                    if (callback != null) {
                        callback.onSuccess(recommendId, totalNum, musicList);
                    }
                } else if (callback != null) {
                    callback.onFailure(new Throwable("failed"));
                }
            } else {
                callback.onFailure(new Throwable("arg2 == null"));
            }

            return;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }
    }

    /**
     * Returns null for a null or empty array; otherwise the list has exactly one item per array
     * element. Each element gets its own try block, and the item is added after the catch, so an
     * entry that fails halfway still appears. Its later fields stay at the TiDalTracksBaseItem
     * defaults.
     */
    private static List<TiDalTracksBaseItem> parseTracksArray(JSONArray jsArray, String imgSize) {
        List<TiDalTracksBaseItem> musicList = null;
        if (jsArray != null) {
            int len = jsArray.length();
            if (len > 0) {
                musicList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();

                    try {
                        JSONObject jsi = jsArray.getJSONObject(i);
                        if (jsi.has("id")) {
                            item.album_id = jsi.getLong("id");
                        } else {
                            item.song_id = 0;
                        }
                        if (jsi.has("description")) {
                            item.Type_Description = jsi.getString("description");
                        } else {
                            item.Type_Description = "";
                        }
                        if (jsi.has("title")) {
                            item.title = jsi.getString("title");
                        } else {
                            item.title = "";
                        }
                        // A missing duration becomes 1 rather than 0; parseTracks,
                        // parsePlaylistObject and the favorite parsers use the same default.
                        if (jsi.has("duration")) {
                            item.duration = jsi.getLong("duration");
                        } else {
                            item.duration = 1;
                        }
                        if (jsi.has("allowStreaming")) {
                            item.allowStreaming = jsi.getBoolean("allowStreaming");
                        } else {
                            item.allowStreaming = false;
                        }
                        if (jsi.has("streamReady")) {
                            item.streamReady = jsi.getBoolean("streamReady");
                        } else {
                            item.streamReady = false;
                        }
                        if (jsi.has("streamStartDate")) {
                            item.streamStartDate = jsi.getString("streamStartDate");
                        } else {
                            item.streamStartDate = "";
                        }
                        if (jsi.has("premiumStreamingOnly")) {
                            item.premiumStreamingOnly = jsi.getBoolean("premiumStreamingOnly");
                        } else {
                            item.premiumStreamingOnly = false;
                        }
                        // numberOfTracks wins over trackNumber. An object carrying both stores the
                        // count, and one with neither stores "0", so track is always a string here
                        // and never null.
                        if (jsi.has("numberOfTracks")) {
                            item.track = jsi.getString("numberOfTracks");
                        } else if (jsi.has("trackNumber")) {
                            item.track = jsi.getString("trackNumber");
                        } else {
                            item.track = "0";
                        }
                        if (jsi.has("volumeNumber")) {
                            item.volumeNumber = jsi.getInt("volumeNumber");
                        } else {
                            item.volumeNumber = 0;
                        }
                        if (jsi.has("version")) {
                            item.version = jsi.getString("version");
                        } else {
                            item.version = "";
                        }
                        if (jsi.has("popularity")) {
                            item.popularity = jsi.getInt("popularity");
                        } else {
                            item.popularity = 0;
                        }
                        if (jsi.has("copyright")) {
                            item.copyright = jsi.getString("copyright");
                        } else {
                            item.copyright = "";
                        }
                        if (jsi.has("url")) {
                            item.url = jsi.getString("url");
                        } else {
                            item.url = "";
                        }

                        // Artist data sits in a nested object. When it is absent, all three artist
                        // fields are reset to 0 or "", so list rows never carry nulls for them.
                        if (jsi.has("artist")) {
                            JSONObject artistJSON = jsi.getJSONObject("artist");
                            if (artistJSON.has("id")) {
                                item.Singer_ID = artistJSON.getLong("id");
                            } else {
                                item.Singer_ID = 0;
                            }
                            if (artistJSON.has("name")) {
                                item.artist = artistJSON.getString("name");
                            } else {
                                item.artist = "";
                            }
                            if (artistJSON.has("type")) {
                                item.typeArtist = artistJSON.getString("type");
                            } else {
                                item.typeArtist = "";
                            }
                        } else {
                            item.Singer_ID = 0;
                            item.artist = "";
                            item.typeArtist = "";
                        }

                        // The cover id is kept even when no URL is built. albumArtURI stays ""
                        // when imgSize is null or only whitespace: for example, imgSize "  " trims
                        // to length 0, so cover is set and albumArtURI is "".
                        if (jsi.has("cover")) {
                            item.cover = jsi.getString("cover");
                            if (imgSize != null && imgSize.trim().length() > 0) {
                                item.albumArtURI = TidalUrls.imageUrl(item.cover, imgSize);
                            } else {
                                item.albumArtURI = "";
                            }
                        } else {
                            item.cover = "";
                            item.albumArtURI = "";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    musicList.add(item);
                }
            }
        }

        return musicList;
    }

    /**
     * A playlist search. playlistId is not part of the URL; it is only echoed back as the callback
     * tag by parsePlaylistSearch.
     */
    public static void searchPlaylists(String searchWord, final String playlistId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        String playlistUrl = TidalUrls.playlistSearchUrl(searchWord, limit, offset);

        HttpClient2.getInstance().get(playlistUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        parsePlaylistSearch(response.body, playlistId, imgSize, callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Returns early with "arg2 == null" when the body is null and a callback exists. Otherwise the
     * items array goes to parsePlaylistsArray, which skips entries it cannot parse. A body without
     * items reports onFailure("failed").
     */
    private static void parsePlaylistSearch(String result, String recommendId, String imgSize, ItemsCallback callback) {
        try {
            if (result == null && callback != null) {
                callback.onFailure(new Throwable("arg2 == null"));
                return;
            }

            int totalNum = 0;
            JSONObject jsb = new JSONObject(result);
            if (jsb == null && callback != null) {
                callback.onFailure(new Throwable("jsb == null"));
                return;
            }

            if (jsb.has("totalNumberOfItems")) {
                totalNum = jsb.getInt("totalNumberOfItems");
            }

            if (jsb.has("items")) {
                // Items are handed straight to parsePlaylistsArray, which accepts both bare
                // playlist objects and wrappers that hold the playlist under "item".
                List<TiDalTracksBaseItem> listNew = null;
                listNew = parsePlaylistsArray(imgSize, jsb.getJSONArray("items"));
                if (callback != null) {
                    callback.onSuccess(recommendId, totalNum, listNew);
                }
            } else if (callback != null) {
                callback.onFailure(new Throwable("failed"));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }

    }

    /**
     * Loads the featured category list, whose body is a top-level JSON array, not an object. The
     * cached copy is parsed synchronously, so the callback may fire before this method returns and
     * again when a changed reply arrives.
     */
    public static void fetchFeatured(final ListCallback callback) {
        final String url = TidalUrls.featuredUrl();
        TidalEtagCache cache = TidalEtagCache.getInstance();
        // The cache key is the full URL, so any change to the query string made by TidalUrls
        // creates a separate entry with its own ETag.
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        // Deliver the cached copy right away and revalidate it with its ETag.
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            // Sending the stored ETag lets the server answer 304 without a body when nothing
            // changed; that reply is then ignored in onSuccess below.
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            // new String(bytes) decodes with the platform default charset, the same charset
            // String.getBytes() used when the entry was saved, so the round trip matches on one
            // device.
            String result = new String(etagItem.content);
            parseFeaturedMain(result, callback);
        }

        // The cached delivery above has already run on the calling thread before this request
        // starts, so the network result is always the second delivery when both happen.
        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        // On 304 nothing is delivered, because the cached copy already went out.
                        // Any other reply replaces the cache entry with the new ETag and body and
                        // is then parsed and delivered.
                        if (response.code != 304) {
                            // extractEtag returns "" when the reply has no ETag header; that empty
                            // string is stored as is and sent back as If-None-Match on the next
                            // call.
                            String eTag = extractEtag(response.headers);
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = response.body.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseFeaturedMain(response.body, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * A parse error here is only logged. The callback still receives onSuccess, with a null list,
     * and never onFailure.
     */
    private static void parseFeaturedMain(String content, ListCallback callback) {
        List<TiDalMainBaseItem> mainList = null;
        if (content != null) {
            try {
                JSONArray jArray = new JSONArray(content);
                if (jArray != null) {
                    // Passes an empty image size, so each imgUrl is whatever TidalUrls.imageUrl
                    // makes of an empty size. fetchMoods and fetchGenres pass the caller's size
                    // instead.
                    mainList = parseMainItems("", jArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onSuccess(mainList);
        }
    }

    /**
     * The same cache-then-revalidate flow as fetchFeatured, for the rising list. Parsing goes
     * through parseRisingMain, which also builds images with an empty size.
     */
    public static void fetchRising(final ListCallback callback) {
        final String url = TidalUrls.risingUrl();
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseRisingMain(result, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        // The ETag is read before the status check here, but it is used only on
                        // the non-304 path, so the order has no effect on what is saved.
                        String eTag = extractEtag(response.headers);
                        if (response.code != 304) {
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = response.body.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseRisingMain(response.body, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Parse errors are logged and the callback still gets onSuccess, possibly with a null list,
     * the same as parseFeaturedMain.
     */
    private static void parseRisingMain(String content, ListCallback callback) {
        List<TiDalMainBaseItem> mainList = null;
        if (content != null) {
            try {
                JSONArray jArray = new JSONArray(content);
                if (jArray != null) {
                    mainList = parseMainItems("", jArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onSuccess(mainList);
        }
    }

    /**
     * Unlike fetchFeatured and fetchRising, the caller's imgSize is threaded through both
     * deliveries, so mood images are built at the requested size.
     */
    public static void fetchMoods(final String imgSize, final ListCallback callback) {
        final String url = TidalUrls.moodsUrl();
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseMoodsMain(result, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            // The body is stored as bytes in the default charset and decoded with
                            // the same charset when loaded on the next call.
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseMoodsMain(content, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Builds the mood categories with imgSize forwarded to parseMainItems, so each item's imgUrl
     * uses the requested size.
     */
    private static void parseMoodsMain(String content, String imgSize, ListCallback callback) {
        List<TiDalMainBaseItem> mainList = null;
        if (content != null) {
            try {
                JSONArray jArray = new JSONArray(content);
                if (jArray != null) {
                    mainList = parseMainItems(imgSize, jArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }

        if (callback != null) {
            callback.onSuccess(mainList);
        }
    }

    /**
     * The genre list, fetched through the same cache-then-revalidate flow. Both the cached and the
     * fresh delivery use the caller's imgSize.
     */
    public static void fetchGenres(final String imgSize, final ListCallback callback) {
        final String url = TidalUrls.genresUrl();
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseGenresMain(result, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        String eTag = extractEtag(response.headers);
                        if (response.code != 304) {
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseGenresMain(content, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Parses the genre array with the caller's image size; a body that is not a JSON array raises
     * the JSONException handled below.
     */
    private static void parseGenresMain(String content, String imgSize, ListCallback callback) {
        List<TiDalMainBaseItem> mainList = null;
        if (content != null) {
            try {
                JSONArray jArray = new JSONArray(content);
                if (jArray != null) {
                    mainList = parseMainItems(imgSize, jArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }

        if (callback != null) {
            callback.onSuccess(mainList);
        }
    }

    /**
     * The discovery list, fetched through the shared ETag flow. Images are built with an empty
     * size, as in fetchFeatured.
     */
    public static void fetchDiscovery(final ListCallback callback) {
        final String url = TidalUrls.discoveryUrl();
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseDiscoveryMain(result, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        String eTag = extractEtag(response.headers);
                        if (response.code != 304) {
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseDiscoveryMain(content, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * The same array parsing as the other main-list parsers, with "" as the image size.
     */
    private static void parseDiscoveryMain(String content, ListCallback callback) {
        List<TiDalMainBaseItem> mainList = null;
        if (content != null) {
            try {
                JSONArray jArray = new JSONArray(content);
                if (jArray != null) {
                    mainList = parseMainItems("", jArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }

        if (callback != null) {
            callback.onSuccess(mainList);
        }
    }

    /**
     * Fetches one artist object without the cache and returns a URL for its picture at the fixed
     * size "320x214". A missing picture field still produces a URL, built from the empty
     * pictureId. A JSON error is reported as onSuccess("") rather than onFailure.
     */
    public static void fetchArtistPicture(String artistId, final StringCallback callback) {
        String artistUrl = TidalUrls.artistUrl(artistId);
        HttpClient2.getInstance().get(artistUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        String content = response.body;
                        String result1 = new String(content);
                        try {
                            JSONObject jsb = new JSONObject(result1);
                            if (jsb == null && callback != null) {
                                callback.onFailure(new Throwable("jsb == null"));
                                return;
                            }

                            String pictureId = "";
                            if (jsb.has("picture")) {
                                pictureId = jsb.getString("picture");
                            }

                            // The size is fixed here, not taken from a parameter, so every caller
                            // receives the same picture dimensions.
                            String url = TidalUrls.imageUrl(pictureId, "320x214");
                            if (callback != null) {
                                callback.onSuccess(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onSuccess("");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * A generic content page. contentPath, type, categoryId, limit and offset all shape the URL
     * and cache key. Note the argument order in the two parse calls: categoryId lands in
     * parseContentResponse's type slot, so categoryId is what gets compared with "playlists" and
     * echoed as the tag.
     */
    public static void fetchContent(String contentPath, final String type, final String categoryId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        final String url = TidalUrls.contentUrl(contentPath, type, categoryId, limit, offset);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseContentResponse(result, categoryId, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = response.body.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseContentResponse(response.body, categoryId, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Reads totalNumberOfItems and then parses items with one of two parsers. If the items key is
     * missing, getJSONArray throws and the JSONException branch runs. type is echoed back as the
     * callback tag.
     */
    private static void parseContentResponse(String content, String type, String imgSize, ItemsCallback callback) {
        List<TiDalTracksBaseItem> itemsList = null;
        int totalNum = 0;
        try {
            if (content == null && callback != null) {
                callback.onFailure(new Throwable("arg2 == null"));
                return;
            }

            JSONObject jsb = new JSONObject(content);
            if (jsb == null && callback != null) {
                callback.onFailure(new Throwable("jsb == null"));
                return;
            }

            if (jsb.has("totalNumberOfItems")) {
                totalNum = jsb.getInt("totalNumberOfItems");
            }

            // The comparison is exact and case-sensitive. "playlists" selects parsePlaylistsArray;
            // "tracks", "albums" or any other value uses parseTracks.
            if (type.equals("playlists")) {
                itemsList = parsePlaylistsArray(imgSize, jsb.getJSONArray("items"));
            } else {
                itemsList = parseTracks(jsb.getJSONArray("items"), imgSize);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }

        if (callback != null) {
            callback.onSuccess(type, totalNum, itemsList);
        }
    }

    /**
     * A page of category tracks keyed by urlPath, categoryId, offset and imgSize.
     * parseTracksResponse receives urlPath as the echoed tag and type in its image-size slot, so
     * the covers are sized by the type argument.
     */
    public static void fetchCategoryTracks(String urlPath, String type, String categoryId, int offset, String imgSize, final ItemsCallback callback) {
        final String url = TidalUrls.categoryTracksUrl(urlPath, categoryId, offset, imgSize);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseTracksResponse(result, urlPath, type, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseTracksResponse(content, urlPath, type, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Starts from DefaultHeaders.defaultHeaders() instead of an empty list, so the conditional
     * header is added on top of the defaults. The parse call echoes tag and uses categoryId as the
     * image size.
     */
    public static void fetchTopTracks(String type, String imgSize, String categoryId, String tag, int limit, int offset, final ItemsCallback callback) {
        final String url = TidalUrls.topTracksUrl(type, imgSize, limit, offset);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = DefaultHeaders.defaultHeaders();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseTracksResponse(result, tag, categoryId, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseTracksResponse(content, tag, categoryId, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Always parses items as tracks, unlike parseContentResponse, which can switch to playlists.
     * type is only echoed back as the tag.
     */
    private static void parseTracksResponse(String content, String type, String imgSize, ItemsCallback callback) {
        int totalNum = 0;
        List<TiDalTracksBaseItem> itemsList = null;
        try {
            if (content == null && callback != null) {
                callback.onFailure(new Throwable("content == null"));
                return;
            }

            JSONObject jsb = new JSONObject(content);
            if (jsb == null && callback != null) {
                callback.onFailure(new Throwable("jsb == null"));
                return;
            }

            if (jsb.has("totalNumberOfItems")) {
                totalNum = jsb.getInt("totalNumberOfItems");
            }

            // parseTracks returns null for an empty items array, so onSuccess can receive the
            // total with a null list.
            itemsList = parseTracks(jsb.getJSONArray("items"), imgSize);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }

        if (callback != null) {
            callback.onSuccess(type, totalNum, itemsList);
        }
    }

    /**
     * An album listing filtered by type, sent with the default headers. In the parse calls imgSize
     * fills parseContentResponse's type slot and categoryId its image-size slot: imgSize decides
     * playlists versus tracks and is echoed as the tag, while categoryId sizes the covers.
     */
    public static void fetchAlbumsFilter(String urlPath, String type, String categoryId, String imgSize, int limit, int offset, final ItemsCallback callback) {
        final String url = TidalUrls.albumsFilterUrl(urlPath, type, imgSize, limit, offset);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = DefaultHeaders.defaultHeaders();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseContentResponse(result, imgSize, categoryId, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = response.body.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseContentResponse(response.body, imgSize, categoryId, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * An album's tracks. imgSize, albumId and eTag go into the URL rather than the headers, so a
     * different eTag value yields a separate cache entry. In parsing, categoryId is the tag and
     * parser selector and type is the image size.
     */
    public static void fetchAlbumTracks(String imgSize, String type, String categoryId, int albumId, String eTag, final ItemsCallback callback) {
        final String url = TidalUrls.albumTracksUrl(imgSize, albumId, eTag);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseContentResponse(result, categoryId, type, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseContentResponse(content, categoryId, type, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Public, so other classes can reuse it. Accepts elements that are either a playlist object or
     * a wrapper holding it under "item". An entry that fails to parse is skipped rather than kept,
     * so the result can be shorter than the array, or an empty list if every entry fails. It is
     * null only for a null or empty array.
     */
    public static List<TiDalTracksBaseItem> parsePlaylistsArray(String imgSize, JSONArray jArr) {
        List<TiDalTracksBaseItem> playlistList = null;
        if (jArr != null) {
            int len = jArr.length();
            if (len > 0) {
                playlistList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject jsb = jArr.getJSONObject(i);
                        if (jsb != null) {
                            TiDalTracksBaseItem aItem;
                            // The "item" wrapper is checked first; a bare playlist object that
                            // happens to carry an "item" key would be read through that key.
                            if (jsb.has("item")) {
                                aItem = parsePlaylistObject(jsb.getJSONObject("item"), imgSize);
                            } else {
                                aItem = parsePlaylistObject(jsb, imgSize);
                            }

                            if (aItem != null) {
                                playlistList.add(aItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return playlistList;
    }

    /**
     * Builds a TiDalPlaylistsTracksItem from one playlist object and returns null for a null input
     * or any JSONException, so callers drop the whole entry. Playlist ids are string uuids, not
     * numbers, and the cover comes from the "image" field.
     */
    private static TiDalTracksBaseItem parsePlaylistObject(JSONObject jsb, String imgSize) {
        if (jsb == null) {
            return null;
        }

        TiDalTracksBaseItem item = new TiDalPlaylistsTracksItem();
        try {
            // Each cast succeeds because item was constructed as TiDalPlaylistsTracksItem above;
            // changing that constructor call would make the casts throw ClassCastException.
            if (jsb.has("uuid")) {
                ((TiDalPlaylistsTracksItem) item).uuid = jsb.getString("uuid");
            } else {
                ((TiDalPlaylistsTracksItem) item).uuid = "";
            }

            if (jsb.has("title")) {
                item.title = jsb.getString("title");
            } else {
                item.title = "";
            }

            if (jsb.has("numberOfTracks")) {
                item.track = jsb.getString("numberOfTracks");
            } else {
                item.track = "0";
            }

            // When creator is present, only its id is copied; artist and typeArtist are reset only
            // in the else branch, so they keep the class defaults for playlists that have a
            // creator.
            if (jsb.has("creator")) {
                JSONObject creatorJSON = jsb.getJSONObject("creator");
                if (creatorJSON.has("id")) {
                    item.Singer_ID = creatorJSON.getLong("id");
                } else {
                    item.Singer_ID = 0;
                }
            } else {
                item.Singer_ID = 0;
                item.artist = "";
                item.typeArtist = "";
            }

            if (jsb.has("description")) {
                item.Type_Description = jsb.getString("description");
            } else {
                item.Type_Description = "";
            }

            if (jsb.has("duration")) {
                item.duration = jsb.getLong("duration");
            } else {
                item.duration = 1;
            }

            if (jsb.has("lastUpdated")) {
                ((TiDalPlaylistsTracksItem) item).lastUpdated = jsb.getString("lastUpdated");
            } else {
                ((TiDalPlaylistsTracksItem) item).lastUpdated = "";
            }

            // The playlist's creation time is stored in publish_time, the field the favorite
            // parsers use for the time an item was favorited.
            if (jsb.has("created")) {
                item.publish_time = jsb.getString("created");
            } else {
                item.publish_time = "";
            }

            if (jsb.has("type")) {
                ((TiDalPlaylistsTracksItem) item).mtype = jsb.getString("type");
            } else {
                ((TiDalPlaylistsTracksItem) item).mtype = "";
            }

            if (jsb.has("publicPlaylist")) {
                ((TiDalPlaylistsTracksItem) item).publicPlaylist = jsb.getBoolean("publicPlaylist");
            } else {
                ((TiDalPlaylistsTracksItem) item).publicPlaylist = false;
            }

            if (jsb.has("url")) {
                item.url = jsb.getString("url");
            } else {
                item.url = "";
            }

            // There is no blank-size check here, so an empty imgSize still goes to
            // TidalUrls.imageUrl whenever an image id exists.
            if (jsb.has("image")) {
                item.cover = jsb.getString("image");
                item.albumArtURI = TidalUrls.imageUrl(item.cover, imgSize);
            } else {
                item.cover = "";
                item.albumArtURI = "";
            }
        } catch (JSONException jsonException) {
            // Setting item to null discards the partly filled playlist, which parsePlaylistsArray
            // then leaves out.
            jsonException.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Converts track objects into TiDalTracksBaseItem and returns null for a null or empty array.
     * It keeps one entry per element even if that element fails, because the add comes after the
     * per-element catch. Album data, when present, supplies album_id, album and the preferred
     * cover.
     */
    private static List<TiDalTracksBaseItem> parseTracks(JSONArray jsArray, String imgSize) {
        List<TiDalTracksBaseItem> tracks = null;
        if (jsArray != null) {
            int len = jsArray.length();
            if (len > 0) {
                tracks = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        JSONObject jsi = jsArray.getJSONObject(i);
                        if (jsi.has("id")) {
                            item.song_id = jsi.getLong("id");
                            item.playUri = "wiimu_search://" + item.song_id;
                        } else {
                            item.song_id = 0;
                            item.playUri = "";
                        }

                        if (jsi.has("description")) {
                            item.Type_Description = jsi.getString("description");
                        } else {
                            item.Type_Description = "";
                        }

                        if (jsi.has("title")) {
                            item.title = jsi.getString("title");
                        } else {
                            item.title = "";
                        }

                        if (jsi.has("duration")) {
                            item.duration = jsi.getLong("duration");
                        } else {
                            item.duration = 1;
                        }

                        if (jsi.has("allowStreaming")) {
                            item.allowStreaming = jsi.getBoolean("allowStreaming");
                        } else {
                            item.allowStreaming = false;
                        }

                        if (jsi.has("streamReady")) {
                            item.streamReady = jsi.getBoolean("streamReady");
                        } else {
                            item.streamReady = false;
                        }

                        if (jsi.has("streamStartDate")) {
                            item.streamStartDate = jsi.getString("streamStartDate");
                        } else {
                            item.streamStartDate = "";
                        }

                        if (jsi.has("premiumStreamingOnly")) {
                            item.premiumStreamingOnly = jsi.getBoolean("premiumStreamingOnly");
                        } else {
                            item.premiumStreamingOnly = false;
                        }

                        if (jsi.has("numberOfTracks")) {
                            item.track = jsi.getString("numberOfTracks");
                        } else if (jsi.has("trackNumber")) {
                            item.track = jsi.getString("trackNumber");
                        } else {
                            item.track = "0";
                        }

                        if (jsi.has("volumeNumber")) {
                            item.volumeNumber = jsi.getInt("volumeNumber");
                        } else {
                            item.volumeNumber = 0;
                        }

                        if (jsi.has("version")) {
                            item.version = jsi.getString("version");
                        } else {
                            item.version = "";
                        }

                        if (jsi.has("popularity")) {
                            item.popularity = jsi.getInt("popularity");
                        } else {
                            item.popularity = 0;
                        }

                        if (jsi.has("copyright")) {
                            item.copyright = jsi.getString("copyright");
                        } else {
                            item.copyright = "";
                        }

                        if (jsi.has("url")) {
                            item.url = jsi.getString("url");
                        } else {
                            item.url = "";
                        }

                        // There is no else branch here. A track without an artist object keeps the
                        // TiDalTracksBaseItem defaults for Singer_ID, artist and typeArtist
                        // instead of being reset to 0 and "".
                        if (jsi.has("artist")) {
                            JSONObject artistJSON = jsi.getJSONObject("artist");
                            if (artistJSON.has("id")) {
                                item.Singer_ID = artistJSON.getLong("id");
                            } else {
                                item.Singer_ID = 0;
                            }

                            if (artistJSON.has("name")) {
                                item.artist = artistJSON.getString("name");
                            } else {
                                item.artist = "";
                            }

                            if (artistJSON.has("type")) {
                                item.typeArtist = artistJSON.getString("type");
                            } else {
                                item.typeArtist = "";
                            }
                        }

                        // The album cover takes precedence over the item's own cover.
                        boolean kvCoverExist = false;
                        if (jsi.has("album")) {
                            JSONObject albumJSON = jsi.getJSONObject("album");

                            // album_id is only assigned when the nested id exists; otherwise it
                            // keeps its default.
                            if (albumJSON.has("id")) {
                                item.album_id = albumJSON.getLong("id");
                            }

                            if (albumJSON.has("title")) {
                                item.album = albumJSON.getString("title");
                            } else {
                                item.album = "";
                            }

                            if (albumJSON.has("cover")) {
                                // The flag is set only when the album itself has a cover. An album
                                // without one first blanks cover and albumArtURI, then the
                                // fallback below refills them from the track's own cover:
                                // {"album":{"title":"A"},"cover":"c1"} yields album "A" and cover
                                // "c1".
                                kvCoverExist = true;
                                item.cover = albumJSON.getString("cover");
                                if (imgSize != null && imgSize.trim().length() > 0) {
                                    item.albumArtURI = TidalUrls.imageUrl(item.cover, imgSize);
                                } else {
                                    item.albumArtURI = "";
                                }
                            } else {
                                item.cover = "";
                                item.albumArtURI = "";
                            }

                        }

                        // The fallback runs when there was no album object or the album had no
                        // cover, and it applies the same blank-imgSize rule.
                        if (!kvCoverExist) {
                            if (jsi.has("cover")) {
                                item.cover = jsi.getString("cover");
                                if (imgSize != null && imgSize.trim().length() > 0) {
                                    item.albumArtURI = TidalUrls.imageUrl(item.cover, imgSize);
                                } else {
                                    item.albumArtURI = "";
                                }
                            } else {
                                item.cover = "";
                                item.albumArtURI = "";
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    tracks.add(item);
                }
            }
        }

        return tracks;
    }

    /**
     * Builds one TiDalMainBaseItem per element, with name, path, the five has-flags (false when
     * absent) and the image. Unlike the track parsers, imgUrl is always built when an image id
     * exists, even with an empty size. The result is null for a null or empty array.
     */
    private static List<TiDalMainBaseItem> parseMainItems(String imgSize, JSONArray jArr) {
        List<TiDalMainBaseItem> mainList = null;
        if (jArr != null) {
            int len = jArr.length();
            if (len > 0) {
                mainList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalMainBaseItem item = new TiDalMainBaseItem();
                    try {
                        JSONObject jsi = jArr.getJSONObject(i);
                        if (jsi.has("name")) {
                            item.name = jsi.getString("name");
                        } else {
                            item.name = "";
                        }
                        if (jsi.has("path")) {
                            item.path = jsi.getString("path");
                        } else {
                            item.path = "";
                        }

                        if (jsi.has("hasPlaylists")) {
                            item.hasPlaylists = jsi.getBoolean("hasPlaylists");
                        } else {
                            item.hasPlaylists = false;
                        }

                        if (jsi.has("hasArtists")) {
                            item.hasArtists = jsi.getBoolean("hasArtists");
                        } else {
                            item.hasArtists = false;
                        }

                        if (jsi.has("hasAlbums")) {
                            item.hasAlbums = jsi.getBoolean("hasAlbums");
                        } else {
                            item.hasAlbums = false;
                        }

                        if (jsi.has("hasTracks")) {
                            item.hasTracks = jsi.getBoolean("hasTracks");
                        } else {
                            item.hasTracks = false;
                        }

                        if (jsi.has("hasVideos")) {
                            item.hasVideos = jsi.getBoolean("hasVideos");
                        } else {
                            item.hasVideos = false;
                        }

                        if (jsi.has("image")) {
                            item.image = jsi.getString("image");
                            item.imgUrl = TidalUrls.imageUrl(item.image, imgSize);
                        } else {
                            item.image = "";
                            item.imgUrl = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mainList.add(item);
                }
            }
        }

        return mainList;
    }

    /**
     * Scans okhttp's header list and compares upper-cased names, so "ETag", "etag" and "ETAG" all
     * match. The first match wins. Null headers or a missing ETag header give "", and callers
     * store that as the cache tag.
     */
    private static String extractEtag(Headers headers) {
        String eTag = "";
        if (headers != null) {
            int len = headers.size();
            for (int i = 0; i < len; i++) {
                String name = headers.name(i);
                if (name.toUpperCase().equals("ETAG")) {
                    eTag = headers.value(i);
                    break;
                }
            }
        }

        return eTag;
    }

    /**
     * Each element is a favorite wrapper: "created" becomes publish_time, and the artist sits
     * under "item". Any JSONException aborts the whole parse and returns null, unlike parseTracks,
     * which keeps partial entries. The artist name is copied into creator as well as artist.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteArtists(String imgSize, JSONArray jArr) {
        List<TiDalTracksBaseItem> artistList = null;
        if (jArr != null) {
            int len = jArr.length();
            if (len > 0) {
                artistList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem aItem = new TiDalTracksBaseItem();
                    try {
                        JSONObject jsb = jArr.getJSONObject(i);
                        if (jsb.has("created")) {
                            aItem.publish_time = jsb.getString("created");
                        } else {
                            aItem.publish_time = "";
                        }

                        if (jsb.has("item")) {
                            JSONObject itemJSON = jsb.getJSONObject("item");
                            if (itemJSON.has("id")) {
                                aItem.Singer_ID = itemJSON.getLong("id");
                            } else {
                                aItem.Singer_ID = 0;
                            }

                            if (itemJSON.has("name")) {
                                aItem.artist = itemJSON.getString("name");
                                aItem.creator = aItem.artist;
                            } else {
                                aItem.artist = "";
                                aItem.creator = "";
                            }

                            if (itemJSON.has("url")) {
                                aItem.url = itemJSON.getString("url");
                            } else {
                                aItem.url = "";
                            }

                            if (itemJSON.has("picture")) {
                                aItem.cover = itemJSON.getString("picture");
                                aItem.albumArtURI = TidalUrls.imageUrl(aItem.cover, imgSize);
                            } else {
                                aItem.cover = "";
                                aItem.albumArtURI = "";
                            }
                        } else {
                            // A wrapper without "item" still yields an entry, with every artist
                            // field cleared, so the list stays one-to-one with the array.
                            aItem.Singer_ID = 0;
                            aItem.artist = "";
                            aItem.creator = "";
                            aItem.url = "";
                            aItem.cover = "";
                            aItem.albumArtURI = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    artistList.add(aItem);
                }
            }
        }

        return artistList;
    }

    /**
     * Parses favorite album wrappers into TiDalTracksBaseItem, with album fields under "item" and
     * publish_time taken from "created". As in parseFavoriteArtists, any JSONException makes the
     * whole method return null.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteAlbums(String imgSize, JSONArray jArr) {
        List<TiDalTracksBaseItem> albumList = null;
        if (jArr != null) {
            int len = jArr.length();
            if (len > 0) {
                albumList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem aItem = new TiDalTracksBaseItem();
                    try {
                        JSONObject jsb = jArr.getJSONObject(i);
                        if (jsb.has("created")) {
                            aItem.publish_time = jsb.getString("created");
                        } else {
                            aItem.publish_time = "";
                        }

                        if (jsb.has("item")) {
                            JSONObject itemJSON = jsb.getJSONObject("item");
                            if (itemJSON.has("id")) {
                                aItem.album_id = itemJSON.getLong("id");
                            } else {
                                aItem.album_id = 0;
                            }

                            if (itemJSON.has("title")) {
                                aItem.title = itemJSON.getString("title");
                            } else {
                                aItem.title = "";
                            }

                            if (itemJSON.has("duration")) {
                                aItem.duration = itemJSON.getLong("duration");
                            } else {
                                aItem.duration = 1;
                            }

                            if (itemJSON.has("streamReady")) {
                                aItem.streamReady = itemJSON.getBoolean("streamReady");
                            } else {
                                aItem.streamReady = false;
                            }

                            if (itemJSON.has("streamStartDate")) {
                                aItem.streamStartDate = itemJSON.getString("streamStartDate");
                            } else {
                                aItem.streamStartDate = "";
                            }

                            if (itemJSON.has("allowStreaming")) {
                                aItem.allowStreaming = itemJSON.getBoolean("allowStreaming");
                            } else {
                                aItem.allowStreaming = false;
                            }

                            if (itemJSON.has("premiumStreamingOnly")) {
                                aItem.premiumStreamingOnly = itemJSON.getBoolean("premiumStreamingOnly");
                            } else {
                                aItem.premiumStreamingOnly = false;
                            }

                            if (itemJSON.has("numberOfTracks")) {
                                aItem.track = itemJSON.getString("numberOfTracks");
                            } else {
                                aItem.track = "0";
                            }

                            if (itemJSON.has("numberOfVolumes")) {
                                // Here volumeNumber holds the album's count of volumes, whereas
                                // the track parsers store a track's own volume number in the same
                                // field.
                                aItem.volumeNumber = itemJSON.getInt("numberOfVolumes");
                            } else {
                                aItem.volumeNumber = 0;
                            }

                            if (itemJSON.has("releaseDate")) {
                                aItem.releaseDate = itemJSON.getString("releaseDate");
                            } else {
                                aItem.releaseDate = "";
                            }

                            if (itemJSON.has("copyright")) {
                                aItem.copyright = itemJSON.getString("copyright");
                            } else {
                                aItem.copyright = "";
                            }

                            // The album type goes to typeAlbum; the nested artist's type is stored
                            // separately in typeArtist below.
                            if (itemJSON.has("type")) {
                                aItem.typeAlbum = itemJSON.getString("type");
                            } else {
                                aItem.typeAlbum = "";
                            }

                            if (itemJSON.has("version")) {
                                aItem.version = itemJSON.getString("version");
                            } else {
                                aItem.version = "";
                            }

                            if (itemJSON.has("url")) {
                                aItem.url = itemJSON.getString("url");
                            } else {
                                aItem.url = "";
                            }

                            // The cover URL is built without checking imgSize for blank text,
                            // unlike parseFavoriteTracks and parseTracks.
                            if (itemJSON.has("cover")) {
                                aItem.cover = itemJSON.getString("cover");
                                aItem.albumArtURI = TidalUrls.imageUrl(aItem.cover, imgSize);
                            } else {
                                aItem.cover = "";
                                aItem.albumArtURI = "";
                            }

                            if (itemJSON.has("artist")) {
                                JSONObject artistJSON = itemJSON.getJSONObject("artist");
                                if (artistJSON.has("id")) {
                                    aItem.Singer_ID = artistJSON.getLong("id");
                                } else {
                                    aItem.Singer_ID = 0;
                                }

                                if (artistJSON.has("name")) {
                                    aItem.artist = artistJSON.getString("name");
                                } else {
                                    aItem.artist = "";
                                }

                                if (artistJSON.has("type")) {
                                    aItem.typeArtist = artistJSON.getString("type");
                                } else {
                                    aItem.typeArtist = "";
                                }
                            } else {
                                aItem.Singer_ID = 0;
                                aItem.artist = "";
                                aItem.typeArtist = "";
                            }
                        } else {
                            // A wrapper without "item" clears the album and artist fields it
                            // lists, but Singer_ID, title and the other fields keep their
                            // defaults.
                            aItem.album_id = 0;
                            aItem.artist = "";
                            aItem.creator = "";
                            aItem.url = "";
                            aItem.cover = "";
                            aItem.albumArtURI = "";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    albumList.add(aItem);
                }
            }
        }

        return albumList;
    }

    /**
     * Parses favorite track wrappers. The track is under "item", and "created" becomes
     * publish_time. Tracks get song_id and playUri as in parseTracks. Only trackNumber is read
     * here, never numberOfTracks, and any JSONException returns null for the whole list.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteTracks(String imgSize, JSONArray jArr) {
        List<TiDalTracksBaseItem> trackList = null;
        if (jArr != null) {
            int len = jArr.length();
            if (len > 0) {
                trackList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TiDalTracksBaseItem aItem = new TiDalTracksBaseItem();
                    try {
                        JSONObject jsb = jArr.getJSONObject(i);
                        if (jsb.has("created")) {
                            aItem.publish_time = jsb.getString("created");
                        } else {
                            aItem.publish_time = "";
                        }

                        if (jsb.has("item")) {
                            JSONObject itemJSON = jsb.getJSONObject("item");
                            if (itemJSON.has("id")) {
                                aItem.song_id = itemJSON.getLong("id");
                                aItem.playUri = "wiimu_search://" + aItem.song_id;
                            } else {
                                aItem.song_id = 0;
                                aItem.playUri = "";
                            }

                            if (itemJSON.has("title")) {
                                aItem.title = itemJSON.getString("title");
                            } else {
                                aItem.title = "";
                            }

                            if (itemJSON.has("duration")) {
                                aItem.duration = itemJSON.getLong("duration");
                            } else {
                                aItem.duration = 1;
                            }

                            if (itemJSON.has("allowStreaming")) {
                                aItem.allowStreaming = itemJSON.getBoolean("allowStreaming");
                            } else {
                                aItem.allowStreaming = false;
                            }

                            if (itemJSON.has("streamReady")) {
                                aItem.streamReady = itemJSON.getBoolean("streamReady");
                            } else {
                                aItem.streamReady = false;
                            }

                            if (itemJSON.has("streamStartDate")) {
                                aItem.streamStartDate = itemJSON.getString("streamStartDate");
                            } else {
                                aItem.streamStartDate = "";
                            }

                            if (itemJSON.has("premiumStreamingOnly")) {
                                aItem.premiumStreamingOnly = itemJSON.getBoolean("premiumStreamingOnly");
                            } else {
                                aItem.premiumStreamingOnly = false;
                            }

                            if (itemJSON.has("trackNumber")) {
                                aItem.track = itemJSON.getString("trackNumber");
                            } else {
                                aItem.track = "0";
                            }

                            if (itemJSON.has("volumeNumber")) {
                                aItem.volumeNumber = itemJSON.getInt("volumeNumber");
                            } else {
                                aItem.volumeNumber = 0;
                            }

                            if (itemJSON.has("version")) {
                                aItem.version = itemJSON.getString("version");
                            } else {
                                aItem.version = "";
                            }

                            if (itemJSON.has("popularity")) {
                                aItem.popularity = itemJSON.getInt("popularity");
                            } else {
                                aItem.popularity = 0;
                            }

                            if (itemJSON.has("copyright")) {
                                aItem.copyright = itemJSON.getString("copyright");
                            } else {
                                aItem.copyright = "";
                            }

                            if (itemJSON.has("url")) {
                                aItem.url = itemJSON.getString("url");
                            } else {
                                aItem.url = "";
                            }

                            if (itemJSON.has("artist")) {
                                JSONObject artistJSON = itemJSON.getJSONObject("artist");
                                if (artistJSON.has("id")) {
                                    aItem.Singer_ID = artistJSON.getLong("id");
                                } else {
                                    aItem.Singer_ID = 0;
                                }

                                if (artistJSON.has("name")) {
                                    aItem.artist = artistJSON.getString("name");
                                } else {
                                    aItem.artist = "";
                                }

                                if (artistJSON.has("type")) {
                                    aItem.typeArtist = artistJSON.getString("type");
                                } else {
                                    aItem.typeArtist = "";
                                }
                            } else {
                                aItem.Singer_ID = 0;
                                aItem.artist = "";
                                aItem.typeArtist = "";
                            }

                            // An album object supplies album_id, album and the cover. When it is
                            // absent, those three are reset but albumArtURI keeps its default.
                            if (itemJSON.has("album")) {
                                JSONObject albumJSON = itemJSON.getJSONObject("album");

                                if (albumJSON.has("id")) {
                                    aItem.album_id = albumJSON.getLong("id");
                                } else {
                                    aItem.album_id = 0;
                                }

                                if (albumJSON.has("title")) {
                                    aItem.album = albumJSON.getString("title");
                                } else {
                                    aItem.album = "";
                                }

                                if (albumJSON.has("cover")) {
                                    aItem.cover = albumJSON.getString("cover");
                                    if (imgSize != null && imgSize.trim().length() > 0) {
                                        aItem.albumArtURI = TidalUrls.imageUrl(aItem.cover, imgSize);
                                    } else {
                                        aItem.albumArtURI = "";
                                    }
                                } else {
                                    aItem.cover = "";
                                    aItem.albumArtURI = "";
                                }
                            } else {
                                aItem.album_id = 0;
                                aItem.album = "";
                                aItem.cover = "";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    trackList.add(aItem);
                }
            }
        }

        return trackList;
    }

    /**
     * Favorites listed through the five-argument favoritesUrl. Here type is passed in
     * parseContentResponse's type slot, so it decides playlists versus tracks and is the echoed
     * tag.
     */
    public static void fetchFavorites(String urlPath, final String type, final String categoryId, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        final String url = TidalUrls.favoritesUrl(urlPath, type, categoryId, limit, offset);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseContentResponse(result, type, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseContentResponse(content, type, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * A user's playlists, without limit or offset, so one cache entry covers the whole list. type
     * selects the parser; with "playlists" the entries go through parsePlaylistsArray and its
     * "item" unwrapping.
     */
    public static void fetchUserPlaylists(String userUrlPath, final String path, final String type, final String imgSize, final ItemsCallback callback) {
        final String url = TidalUrls.userPlaylistsUrl(userUrlPath, path);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseContentResponse(result, type, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseContentResponse(content, type, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Favorite artists, albums or tracks through the other favoritesUrl overload. path picks the
     * parser in parseFavoriteItems, and imgSize is passed in its third slot, which that method
     * forwards as the image size.
     */
    public static void fetchFavoriteItems(String userPath, final String path, final String type, final String imgSize, int limit, int offset, final ItemsCallback callback) {
        final String url = TidalUrls.favoritesUrl(userPath, path, type, limit, offset);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseFavoriteItems(result, path, imgSize, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseFavoriteItems(content, path, imgSize, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * path selects the parser: "artists", "albums" or "tracks". Any other path leaves itemList
     * null but still reports onSuccess with the total. The parameter named type carries the image
     * size. Because those parsers return null on any JSON error, one bad entry also reaches
     * onSuccess as a null list.
     */
    private static void parseFavoriteItems(String result, String path, String type, ItemsCallback callback) {
        try {
            JSONObject jsb = new JSONObject(result);
            int totalNum = 0;
            if (jsb.has("totalNumberOfItems")) {
                totalNum = jsb.getInt("totalNumberOfItems");
            }

            List<TiDalTracksBaseItem> itemList = null;
            if (jsb.has("items")) {
                if (path.equals("artists")) {
                    itemList = parseFavoriteArtists(type, jsb.getJSONArray("items"));
                } else if (path.equals("albums")) {
                    itemList = parseFavoriteAlbums(type, jsb.getJSONArray("items"));
                } else if (path.equals("tracks")) {
                    itemList = parseFavoriteTracks(type, jsb.getJSONArray("items"));
                }

                if (callback != null) {
                    callback.onSuccess(path, totalNum, itemList);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(new Throwable("no items failed."));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * A page of tracks. The eTag argument is used to build the URL, not sent as a header; the
     * conditional header comes only from the cached entry. parseTracksPage receives imgSize as its
     * echoed tag and type as the image size.
     */
    public static void fetchTracksPage(String urlPath, final String path, final String type, final String imgSize, int limit, String eTag, final ItemsCallback callback) {
        final String url = TidalUrls.tracksUrl(urlPath, path, limit, eTag);
        TidalEtagCache cache = TidalEtagCache.getInstance();
        TidalRequestETagItem etagItem = cache.load(url);
        List<HttpClient.Param> headers = new ArrayList<>();
        if (etagItem != null && etagItem.searchUrl != null && etagItem.searchUrl.length() > 0) {
            headers.add(new HttpClient.Param("If-None-Match", etagItem.eTag));
            String result = new String(etagItem.content);
            parseTracksPage(result, imgSize, type, callback);
        }

        HttpClient2.getInstance().get(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            String content = response.body;
                            TidalRequestETagItem etagItem = new TidalRequestETagItem();
                            etagItem.searchUrl = url;
                            etagItem.eTag = eTag;
                            etagItem.content = content.getBytes();
                            TidalEtagCache.getInstance().save(etagItem);
                            parseTracksPage(content, imgSize, type, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Identical in effect to parseTracksResponse: items always go through parseTracks, and path is
     * only echoed back as the tag.
     */
    private static void parseTracksPage(String content, String path, String imgSize, ItemsCallback callback) {
        List<TiDalTracksBaseItem> itemsList = null;
        int totalNum = 0;
        try {
            if (content == null && callback != null) {
                callback.onFailure(new Throwable("arg2 == null"));
                return;
            }

            JSONObject jsb = new JSONObject(content);
            if (jsb == null && callback != null) {
                callback.onFailure(new Throwable("jsb == null"));
                return;
            }

            if (jsb.has("totalNumberOfItems")) {
                totalNum = jsb.getInt("totalNumberOfItems");
            }

            itemsList = parseTracks(jsb.getJSONArray("items"), imgSize);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(jsonException.getLocalizedMessage()));
            }
        }

        if (callback != null) {
            callback.onSuccess(path, totalNum, itemsList);
        }
    }

    /**
     * Posts a single form field whose name is itemId and whose value is eTage, to the URL built
     * from userPath, type and imgSize. Any onSuccess from the client is reported as "success"
     * without inspecting the reply.
     */
    public static void addToFavorites(String userPath, final String type, String itemId, String eTage, String imgSize, final StringCallback callback) {
        String url = TidalUrls.userFavoritesUrl(userPath, type, imgSize);
        List<HttpClient.Param> options = new ArrayList<>();
        HttpClient.Param idParam = new HttpClient.Param(itemId, eTage);
        options.add(idParam);
        HttpClient2.getInstance().postForm(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }, options);
    }

    /**
     * Requests a track listing only to read its ETag: the body is ignored, and the callback
     * receives the header value, or "" if there is none. There is no cache and no If-None-Match,
     * so a 304 is not expected; if one arrives, the callback is never called.
     */
    public static void getTrackList(String playlistId, String type, int offset, String imgSize, StringCallback callback) {
        String url = TidalUrls.tracksUrl(playlistId, type, offset, imgSize);
        HttpClient2.getInstance().get(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(new Exception("err"));
                    } else {
                        if (response.code != 304) {
                            String eTag = extractEtag(response.headers);
                            if (callback != null) {
                                callback.onSuccess(eTag);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Deletes the track at position index from the playlist via a DELETE request, sending the
     * given eTag as If-None-Match. The session id is part of the URL, not a header.
     */
    public static void removeFromPlaylist(String playlistId, int index, String sessionId, String eTag, StringCallback callback) {
        String deleteUrl = TidalUrls.playlistTrackUrl(playlistId, index, sessionId);

        List<HttpClient.Param> options = new ArrayList<>();
        options.add(new HttpClient.Param("If-None-Match", eTag));

        HttpClient2.getInstance().deleteWithHeaders(options, deleteUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Removes one favorite with a plain DELETE through delete2, with no extra headers. The item
     * and session ids are carried in the URL built by userFavoriteItemUrl.
     */
    public static void removeFavorite(String userPath, String type, String itemId, String sessionId, StringCallback callback) {
        String url = TidalUrls.userFavoriteItemUrl(userPath, type, itemId, sessionId);
        HttpClient2.getInstance().delete2(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Creates a playlist by posting title, token, sessionId and countryCode as form fields. The
     * new playlist's data is not returned; the callback only gets "success".
     */
    public static void createPlaylist(String userPath, String name, String sessionId, final StringCallback callback) {
        String url = TidalUrls.userPlaylistsWimpUrl(userPath);
        List<HttpClient.Param> params = new ArrayList<>();
        params.add(new HttpClient.Param("title", name));
        params.add(new HttpClient.Param("token", "YOUR_TIDAL_TOKEN"));
        params.add(new HttpClient.Param("sessionId", sessionId));
        params.add(new HttpClient.Param("countryCode", TidalUrls.countryCode));

        HttpClient2.getInstance().postForm(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The base EmptyResultCallback handling runs before the caller is notified, in
                // both branches of this method only.
                super.onSuccess(result);

                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }, params);
    }

    /**
     * Inserts one track at toIndex in a playlist. The edit URL is derived from playlistEditUrl,
     * the form carries the ids, token, session and country code, and the eTag goes in an
     * If-None-Match header alongside the form.
     */
    public static void addTracksToPlaylist(final String playlistEditUrl, String trackId, int index, String sessionId, String eTag, final StringCallback callback) {
        String addUrl = TidalUrls.playlistTracksUrl(playlistEditUrl);

        List<HttpClient.Param> params = new ArrayList<>();
        params.add(new HttpClient.Param("trackIds", trackId));
        // Concatenating with "" turns the int into its decimal text, so index 0 posts toIndex=0
        // and index 12 posts toIndex=12.
        params.add(new HttpClient.Param("toIndex", "" + index));
        params.add(new HttpClient.Param("token", "YOUR_TIDAL_TOKEN"));
        params.add(new HttpClient.Param("sessionId", sessionId));
        params.add(new HttpClient.Param("countryCode", TidalUrls.countryCode));

        List<HttpClient.Param> headers = new ArrayList<>();
        headers.add(new HttpClient.Param("If-None-Match", eTag));
        HttpClient2.getInstance().postHeadersAndForm(addUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }, headers, params);
    }

}
