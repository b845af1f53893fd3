/*
 * Static client for a music web service, with HTTP requests sent through HttpClient2 and responses
 * cached in RhapsodyCache. Most read methods build a URL from a ServiceUrls template with
 * String.format, replay any cached body for that URL through a private parse helper, then send a
 * GET. When a response arrives they save its body to the cache and parse it again. After a cache
 * hit the same callback can therefore get onSuccess twice for one call, first with cached data and
 * then with fresh data. The parse helpers turn the body into a JSONArray or JSONObject, map it
 * with RhapsodyParser, and report a JSONException as onFailure. Account-bound methods look up a
 * RhapsodyGetUserInfoItem from AccountProvider by ID and serviceName, scope cached data by its
 * username, and send its access_token either as a query parameter or as a Bearer Authorization
 * header.
 */
package com.galsaza.action.rhapsody;

import android.content.Context;

import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.KeyedListCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyItemCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyItemResultCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyListCallback;
import com.galsaza.model.CacheEntry;
import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyArtistDetail;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RhapsodyApi {

    /**
     * Passed with the caller's ID to AccountProvider.getUserInfoItem by every account-bound method
     * to choose this service's stored login. The field is public and not final, so reassigning it
     * changes which account every later call resolves.
     */
    public static String serviceName = "Rhapsody";

    public static void getEditorialTracks(int start, int limit, final RhapsodyListCallback callback) {

        // The template gets three arguments in this order: the fixed string literal, start and
        // limit. For example, start 0 and limit 20 fill the second and third placeholders with 0
        // and 20. The formatted string is both the request URL and the cache key, so each page is
        // cached separately.
        String url = String.format(ServiceUrls.getRhapsodyTopTracksUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        // The lookup uses the empty user name, so this public listing is shared by all accounts.
        // An entry counts as a hit only when it is non-null and has a non-empty url.
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                // The cached body is parsed and delivered at once, but the method does not return
                // here. The GET below still runs, so the callback can get a second onSuccess with
                // fresh data, or an onFailure after a cached success.
                parseTracks(new String(entry.data), callback);
            }
        }

        // The anonymous callback uses this copy as the key when it saves the fresh response.
        final String finalUrl = url;
        // The default header list goes out unchanged; public reads add no Authorization header and
        // no token.
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result is sent to this wrapper's own onFailure, so the caller sees one
                // failure path for both transport errors and empty results.
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The result is cast to HttpResponse, and its body string is what gets cached and
                // parsed.
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The body is saved before it is parsed. A body that later fails JSON parsing
                // still replaces the cached entry for this URL, and the next call replays it.
                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                // getBytes and the later new String(entry.data) both use the platform default
                // charset, so the cached text decodes back to the same string.
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                // A null callback is allowed; the failure is then dropped without a trace.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Parses a body (carried in the url parameter) as a JSON array of tracks with
     * RhapsodyParser.parseTrackList and delivers the list. With a callback present, a blank body
     * fails at once with a generic "error" exception. Used by every track-list fetch except
     * search.
     */
    private static void parseTracks(String url, RhapsodyListCallback callback) {
        if (StringUtils.isBlank(url) && callback != null) {
            callback.onFailure(new Exception("error"));
            return;
        }

        List<RhapsodyTrack> dataList = null;

        try {
            // The body must be a JSON array at the top level; an object body throws JSONException
            // here.
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseTrackList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other list helpers, this one reports a parse error as a new generic
            // "error" exception, so the JSON message is not passed on.
            if (callback != null) {
                callback.onFailure(new Exception("error"));
                return;
            }
        }

        // With a callback present, this is reached only after a successful parse, because the
        // catch block returns.
        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Keyed track parser used by search for type "track". On success it echoes back type and key
     * (the search query), so a caller running several searches can tell the results apart; on
     * failure it passes type. There is no blank-body check, so an empty body fails in the
     * JSONArray constructor.
     */
    private static void parseTracksWithKey(String key, String url, String type, KeyedListCallback callback) {
        List<RhapsodyTrack> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseTrackList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList, type, key);
        }
    }

    /**
     * Fetches the posts listing from getRhapsodyPostsUrl with the same cache-then-network flow,
     * paged by start and limit. It parses with parseAlbums, so the callback gets RhapsodyPost
     * items.
     */
    public static void getEditorialAlbums(int start, int limit, final RhapsodyCallbacks.RhapsodyListCallback
            callback) {

        String url = String.format(ServiceUrls.getRhapsodyPostsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseAlbums(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        // The anonymous EmptyResultCallback adapts the raw HTTP result into a cache save and a
        // typed parse. The caller's callback is reached only through it.
        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseAlbums(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Builds a List of RhapsodyPost from a JSON array body with RhapsodyParser.parsePostList. It
     * is shared by getEditorialAlbums and getEditorialPostsByGenre.
     */
    private static void parseAlbums(String url, RhapsodyCallbacks.RhapsodyListCallback callback) {
        List<RhapsodyPost> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parsePostList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                // The failure carries the JSONException's localized message. With a null callback
                // the catch falls through and nothing is delivered.
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Requests the new-albums template with the literal, start and limit, and parses with
     * parseArtists, so the callback gets RhapsodyAlbum objects. Apart from the URL and parser it
     * follows the same cache-then-network flow as the other paged fetches.
     */
    public static void getEditorialArtists(int start, int limit, final RhapsodyCallbacks.RhapsodyListCallback
            callback) {

        String url = String.format(ServiceUrls.getRhapsodyNewAlbumsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON array body to RhapsodyAlbum objects with parseAlbumList, the same parser
     * parseFeaturedArtists uses. Only getEditorialArtists calls it.
     */
    private static void parseArtists(String url, RhapsodyCallbacks.RhapsodyListCallback callback) {
        List<RhapsodyAlbum> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseAlbumList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Formats the top-artists template with the literal, start and limit, and parses with
     * parsePlaylists, so the list holds RhapsodyArtist objects.
     */
    public static void getEditorialPlaylists(int start, int limit, final RhapsodyCallbacks.RhapsodyListCallback
            callback) {

        String url = String.format(ServiceUrls.getRhapsodyTopArtistsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parsePlaylists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parsePlaylists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Turns a JSON array body into RhapsodyArtist objects with parseArtistList. It is shared by
     * getEditorialPlaylists, getPlaylistsByGenre and getAllArtistsInLibrary.
     */
    private static void parsePlaylists(String url, RhapsodyCallbacks.RhapsodyListCallback callback) {
        List<RhapsodyArtist> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseArtistList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Keyed parser that search uses for type "artist". It parses RhapsodyArtist objects and on
     * success echoes type and the query key, in the same order as parseTracksWithKey.
     */
    private static void parsePlaylistsWithKey(String key, String url, String type, KeyedListCallback callback) {
        List<RhapsodyArtist> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseArtistList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList, type, key);
        }
    }

    /**
     * Only the fixed literal is formatted into the featured-tags template. There is no paging, so
     * one cache entry covers the whole genre list.
     */
    public static void getGenres(final RhapsodyCallbacks.RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getFeaturedTagsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseGenres(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseGenres(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON array body to RhapsodyGenre objects with parseGenreList; JSON errors become a
     * Throwable carrying the parser message.
     */
    private static void parseGenres(String url, RhapsodyCallbacks.RhapsodyListCallback callback) {
        List<RhapsodyGenre> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseGenreList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Formats the top-albums template with the literal, start and limit, and parses with
     * parseFeaturedArtists, so the callback gets RhapsodyAlbum objects.
     */
    public static void getFeaturedArtists(int start, int limit, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterTopAlbumsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Album-list parser (parseAlbumList) shared by getFeaturedArtists, getFeaturedAlbums,
     * getRelatedAlbums, getAlbumsByGenre, getGenreAlbums, getAllArtistAlbumsInLibrary and
     * getAllAlbumsInLibrary. Each of those delivers RhapsodyAlbum lists.
     */
    private static void parseFeaturedArtists(String url, RhapsodyListCallback callback) {
        List<RhapsodyAlbum> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseAlbumList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Keyed parser that search uses for type "album". It parses RhapsodyAlbum objects and echoes
     * type and the query key.
     */
    private static void parseFeaturedArtistsWithKey(String key, String url, String type, KeyedListCallback callback) {
        List<RhapsodyAlbum> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseAlbumList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList, type, key);
        }
    }

    /**
     * Same flow and parser as getFeaturedArtists, but with the featured-albums template. The two
     * differ only in URL, and so in cache key.
     */
    public static void getFeaturedAlbums(int start, int limit, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterFeaturedAlbumsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Keyed parser that search uses for type "playlist". It builds RhapsodyPlaylist objects with
     * parsePlaylistList and echoes type and the query key.
     */
    private static void parseFeaturedPlaylistsWithKey(String key, String url, String type, KeyedListCallback callback) {
        List<RhapsodyPlaylist> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parsePlaylistList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList, type, key);
        }
    }

    /**
     * The argument order differs from the paged editorial calls: genre id first, then the fixed
     * literal, then start, with no limit. The body goes through parseAlbums, so RhapsodyPost items
     * are delivered.
     */
    public static void getEditorialPostsByGenre(String id, int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenrePostsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseAlbums(new String(entry.data), callback);
            }
        }
        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);

                String getEditorialPostsByGenre = hr.body;
                // The whole response body is written to the log before parsing, on every
                // successful request.
                AppLogger.log("MUZO-UI", "RHAPSODY getEditorialPostsByGenre  onSuccess: " + getEditorialPostsByGenre);
                parseAlbums(getEditorialPostsByGenre, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                // The failure is logged after the callback has been told, using only the localized
                // message.
                AppLogger.log("MUZO-UI", "RHAPSODY getEditorialPostsByGenre  onFailure: " + e.getLocalizedMessage());
            }
        });

    }

    /**
     * Fetches one album object. The requested id is echoed to both onSuccess and onFailure of
     * RhapsodyItemCallback, so a caller with several detail requests in flight can match each
     * response to its id.
     */
    public static void getAlbumDetail(String id, final RhapsodyItemCallback callback) {
        // Final copy of id that the anonymous callback captures. It is passed to parseAlbumDetail
        // and onFailure as the name argument.
        final String finalIs = id;
        String url = String.format(ServiceUrls.getRhapsodyAlbumUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseAlbumDetail(finalIs, new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The full album body is logged before caching.
                AppLogger.log("MUZO-UI", "RHAPSODY getAlbumDetail onSuccess: " + hr.body);
                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseAlbumDetail(finalIs, hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("MUZO-UI", "RHAPSODY getAlbumDetail onFailure: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e, finalIs);
                }
            }
        });
    }

    /**
     * The body must be a JSON object, not an array; parseAlbum maps it to one RhapsodyAlbum. The
     * name parameter is the id given to getAlbumDetail and is passed through unchanged on both
     * outcomes.
     */
    private static void parseAlbumDetail(String name, String url, RhapsodyCallbacks.RhapsodyItemCallback callback) {
        RhapsodyAlbum album = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            album = RhapsodyParser.parseAlbum(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), name);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(album, name);
        }
    }

    /**
     * Fetches an artist bio by id with the usual cache-then-network flow. The body is not parsed
     * as JSON: parseArtistBio forwards the raw string.
     */
    public static void getArtistBio(String id, final RhapsodyItemResultCallback callback) {

        String url = String.format(ServiceUrls.getNapsterArtistBioUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseArtistBio(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseArtistBio(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

    }

    /**
     * Applies only a blank check. Any non-blank body, JSON or not, goes to onSuccess as a String,
     * and a blank one fails with the message "no BiosBlurbs". The callback must be non-null
     * because it is dereferenced without a guard.
     */
    private static void parseArtistBio(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {

        if (StringUtils.isBlank(url)) {
            callback.onFailure(new Throwable("no BiosBlurbs"));
            return;
        }

        callback.onSuccess(url);
    }

    /**
     * Fetches one artist by id from the artist template and parses it with parseArtistDetail into
     * a RhapsodyArtist.
     */
    public static void getArtistDetail(String id, final RhapsodyItemResultCallback callback) {

        String url = String.format(ServiceUrls.getNapsterArtistUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseArtistDetail(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseArtistDetail(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON object body with RhapsodyParser.parseArtist. The RhapsodyItemResultCallback gets
     * the single object, with no id echoed back.
     */
    private static void parseArtistDetail(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {
        RhapsodyArtist artist = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            artist = RhapsodyParser.parseArtist(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artist);
        }
    }

    /**
     * Uses the genre template (getNapsterGenreUrl) with id and the literal, and parses with
     * parseArtistSummary into a RhapsodyArtistDetail.
     */
    public static void getArtistSummary(String id, final RhapsodyItemResultCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseArtistSummary(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseArtistSummary(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON object body with RhapsodyParser.parseArtistDetail into a RhapsodyArtistDetail.
     * It is not the same as the helper named parseArtistDetail above, which calls
     * RhapsodyParser.parseArtist.
     */
    private static void parseArtistSummary(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {
        RhapsodyArtistDetail artist = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            artist = RhapsodyParser.parseArtistDetail(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artist);
        }
    }

    /**
     * The template gets four arguments in order: id, literal, start, limit. Results go through
     * parseTracks, so a blank body fails with the generic error.
     */
    public static void getArtistTracksPage(String id, int start, int limit, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getRhapsodyArtistTopTracksUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseTracks(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches an artist's top-albums page by id and start only; there is no limit argument. It
     * parses into a RhapsodyAlbum list.
     */
    public static void getRelatedAlbums(String id, int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterArtistTopAlbumsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");

        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches similar artists by id. The single JSON object body is turned into a RelatedArtists
     * value by parseSimilarArtists.
     */
    public static void getSimilarArtists(String id, final RhapsodyItemResultCallback callback) {
        String url = String.format(ServiceUrls.getNapsterSimilarArtistsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseSimilarArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseSimilarArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                // Only this failure path logs before calling back, recording the localized
                // message.
                AppLogger.log("MUZO-UI", "RHAPSODY getSimilarArtists onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON object body with parseRelatedArtists into one RelatedArtists value, delivered
     * without an id echo.
     */
    private static void parseSimilarArtists(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {
        RelatedArtists artist = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            artist = RhapsodyParser.parseRelatedArtists(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artist);
        }
    }

    /**
     * Formats the tag-playlists template with id, literal and start, and delivers RhapsodyPlaylist
     * objects through parseFeaturedPlaylists.
     */
    public static void getPlaylistsByArtist(String id, int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterTagPlaylistsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedPlaylists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedPlaylists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    // Playlist detail
    private static void parsePlaylistDetail(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {
        // Only createPlaylistAndAddToLibrary uses this helper. The body of the create response is
        // read as one JSON object and mapped to a RhapsodyPlaylist.
        RhapsodyPlaylist album = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            album = RhapsodyParser.parsePlaylist(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(album);
        }
    }

    /**
     * Maps a JSON array body to a RhapsodyPlaylist list. It is shared by getPlaylistsByArtist and
     * getAllPlaylistsInLibrary.
     */
    private static void parseFeaturedPlaylists(String url, RhapsodyListCallback callback) {
        List<RhapsodyPlaylist> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parsePlaylistList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Formats the playlist-tracks template with id and the literal. The enableHttpRequest flag
     * only decides whether a cached copy is replayed first; the GET is sent either way.
     */
    public static void getTopTracks(String id, final RhapsodyListCallback callback, boolean enableHttpRequest) {

        String url = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        // With the flag false, no cached copy is replayed, so the callback fires at most once,
        // from the network response.
        if (enableHttpRequest) {
            CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseTracks(new String(entry.data), callback);
                }
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches a genre's top-albums page by id and start into RhapsodyAlbum objects. The final
     * modifier on start has no effect, because only the format call uses it.
     */
    public static void getAlbumsByGenre(String id, final int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreTopAlbumsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * The template gets four arguments: id, literal, start and limit. The track list goes through
     * parseTracks, including its blank-body check.
     */
    public static void getTracksByGenre(String id, int start, int limit, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreTopTracksUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start, limit);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseTracks(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Differs from getAlbumsByGenre only in its template, getNapsterGenreAlbumsUrl, so the two
     * results are cached under separate keys.
     */
    public static void getGenreAlbums(String id, int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreAlbumsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Formats the genre top-artists template with id, literal and start; parsePlaylists delivers
     * RhapsodyArtist objects.
     */
    public static void getPlaylistsByGenre(String id, final int start, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreTopArtistsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", start);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parsePlaylists(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parsePlaylists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

    }

    /**
     * Fetches a genre's stations by id, with no paging, and parses them into RhapsodyStation
     * objects.
     */
    public static void getStations(String id, final RhapsodyListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterGenreStationsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseStations(new String(entry.data), callback);
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseStations(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });

    }

    /**
     * Maps a JSON array body to a RhapsodyStation list. The genre-stations fetch and the
     * programmed-stations library fetch both use it.
     */
    private static void parseStations(String url, RhapsodyCallbacks.RhapsodyListCallback callback) {
        List<RhapsodyStation> dataList = null;

        try {
            JSONArray jsonArray = new JSONArray(url);

            dataList = RhapsodyParser.parseStationList(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    /**
     * Fetches one post by id. When useCache is false, no cached copy is replayed and exactly one
     * callback fires, from the network. The fresh body is saved to the cache either way, so a
     * later call with useCache true can replay it.
     */
    public static void getPostDetail(String id, final RhapsodyCallbacks.RhapsodyItemCallback callback, boolean useCache) {
        final String finalIs = id;

        String url = String.format(ServiceUrls.getNapsterPostUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        if (useCache) {
            CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parsePostDetail(finalIs, new String(entry.data), callback);
                }
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The full post body is logged before caching.
                AppLogger.log("MUZO-UI", "RHAPSODY getPostDetail onSuccess: " + hr.body);

                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parsePostDetail(finalIs, hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // Like getAlbumDetail, the failure echoes the requested id so the caller can
                    // tell which post failed.
                    callback.onFailure(e, finalIs);
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getPostDetail onFailure: " + e.getMessage());

            }
        });
    }

    /**
     * Maps a JSON object body with parsePost into a RhapsodyPost. The id arrives as name and is
     * echoed on both outcomes.
     */
    private static void parsePostDetail(String name, String url, RhapsodyCallbacks.RhapsodyItemCallback callback) {
        RhapsodyPost post = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            post = RhapsodyParser.parsePost(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), name);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(post, name);
        }
    }

    /**
     * The template gets its arguments in order: literal, limit, query, type. The query is inserted
     * as given, so any URL encoding it needs must be done by the caller. type must be non-null
     * because equals is called on it, and it picks both the parser and the value echoed to the
     * callback.
     */
    public static void search(int limit, final String query, final String type, final KeyedListCallback callback) {

        String url = String.format(ServiceUrls.getNapsterSearchUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, query, type);

        // The full search URL, including the query, is logged before the cache lookup.
        AppLogger.log("MUZO-UI", "RHAPSODY searchUrl:" + url);
        CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                // Four-way dispatch: "artist" gives RhapsodyArtist, "track" gives RhapsodyTrack,
                // "album" gives RhapsodyAlbum, and "playlist" gives RhapsodyPlaylist lists. Any
                // other type string delivers nothing from the cache.
                if (type.equals("artist")) {
                    parsePlaylistsWithKey(query, new String(entry.data), type, callback);
                } else if (type.equals("track")) {
                    parseTracksWithKey(query, new String(entry.data), type, callback);
                } else if (type.equals("album")) {
                    parseFeaturedArtistsWithKey(query, new String(entry.data), type, callback);
                } else if (type.equals("playlist")) {
                    parseFeaturedPlaylistsWithKey(query, new String(entry.data), type, callback);
                }
            }
        }

        final String finalUrl = url;
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The response is cached before the type check, so an unrecognised type still
                // stores the body but never calls the callback.
                CacheEntry entry = new CacheEntry();
                entry.url = finalUrl;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                AppLogger.log("MUZO-UI", "RHAPSODY search onSuccess: " + type + "  " + hr.body);
                // The same dispatch as the cache path. The key passed back is the raw query
                // string, which lets the caller drop results for a query it has since replaced.
                if (type.equals("artist")) {
                    parsePlaylistsWithKey(query, hr.body, type, callback);
                } else if (type.equals("track")) {
                    parseTracksWithKey(query, hr.body, type, callback);
                } else if (type.equals("album")) {
                    parseFeaturedArtistsWithKey(query, hr.body, type, callback);
                } else if (type.equals("playlist")) {
                    parseFeaturedPlaylistsWithKey(query, hr.body, type, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // The failure reports the type, so a caller running one search per type knows
                    // which of them failed.
                    callback.onFailure(e, type);
                }
                AppLogger.log("MUZO-UI", "RHAPSODY onFailure: " + type + "  " + e.getLocalizedMessage());

            }
        });
    }

    /**
     * Account-bound: AccountProvider must return a user for ID, because user.username and
     * user.access_token are read without a null check. The favourites template gets only start and
     * limit, and enableHttpRequest decides only whether cached data is replayed first.
     */
    public static void getMemberFavoriteTracks(String ID, int start, int limit, final RhapsodyListCallback
            callback, boolean enableHttpRequest) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getRhapsodyFavoritesUrl(), start, limit);

        AppLogger.log("MUZO-UI", "RHAPSODY getMemberFavoriteTracks url:" + url);

        // 加载缓存数据
        if (enableHttpRequest) {
            // The cache key is the URL without the token plus the user name. Two accounts
            // therefore never share entries, and a refreshed token still finds the old entry.
            CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseTracks(new String(entry.data), callback);
                }
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        // The token is joined with '&', so the formatted template must already carry a query
        // string. For a formatted URL U and token T the request goes to U&access_token=T, while
        // the cache stays keyed by U.
        final String urlEx = url + "&access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getMemberFavoriteTracks onSuccess: " + hr.body);

                // 缓存数据
                CacheEntry entry = new CacheEntry();
                // The entry is saved under url, not urlEx, which keeps the token out of the cache
                // key so that loadMemberFavoriteTracks can find it.
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Synchronous, cache-only read of the same key that getMemberFavoriteTracks writes, for the
     * same start, limit and user; it never touches the network. It returns null when nothing is
     * cached or the cached text is not a JSON array.
     */
    public static List<RhapsodyTrack> loadMemberFavoriteTracks(String ID, int start, int limit) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getRhapsodyFavoritesUrl(), start, limit);

        List<RhapsodyTrack> list = null;
        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String data = new String(entry.data);
            try {
                JSONArray jsonArray = new JSONArray(data);

                list = RhapsodyParser.parseTrackList(jsonArray);
            } catch (JSONException e) {
                // Parse errors are swallowed, leaving list null for the caller to handle.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Fetches the member's tracks with no paging. The cached copy is replayed unconditionally
     * whenever present, and the token is joined with '?', since this template has no query string
     * of its own.
     */
    public static void getMemberTracks(String ID, final RhapsodyListCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        // String.format with no arguments returns the template unchanged unless it contains %
        // sequences.
        final String url = String.format(ServiceUrls.getRhapsodyMemberTracksUrl());

        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseTracks(new String(entry.data), callback);
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Paged library tracks. As in getTopTracks, enableHttpRequest only gates the cached replay and
     * the request is always sent. The cache is scoped to user.username.
     */
    public static void getAllTracksInLibrary(String ID, int start, int limit, final RhapsodyListCallback
            callback, boolean enableHttpRequest) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getRhapsodyLibraryTracksUrl(), start, limit);

        // 加载缓存数据
        if (enableHttpRequest) {
            CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseTracks(new String(entry.data), callback);
                }
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        // The '&' join relies on start and limit already forming the query; the cache entry below
        // stays keyed by the token-free url.
        final String urlEx = url + "&access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllTracksInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Cache-only counterpart of getAllTracksInLibrary. start and limit are part of the key, so
     * they must match exactly: data saved for start 0 and limit 50 is not found by a call with
     * start 0 and limit 20.
     */
    public static List<RhapsodyTrack> loadLibraryTracks(String ID, int start, int limit) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getRhapsodyLibraryTracksUrl(), start, limit);

        List<RhapsodyTrack> list = null;
        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String data = new String(entry.data);
            try {
                JSONArray jsonArray = new JSONArray(data);

                list = RhapsodyParser.parseTrackList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Library artists with no paging. It always replays a cached copy when present and parses with
     * parsePlaylists, so RhapsodyArtist objects are delivered.
     */
    public static void getAllArtistsInLibrary(String ID, final RhapsodyListCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getNapsterLibraryArtistsUrl());

        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parsePlaylists(new String(entry.data), callback);
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllArtistsInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parsePlaylists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * The account argument fills the template's first placeholder, followed by start and limit.
     * Albums are delivered through parseFeaturedArtists, and the cache is scoped to user.username.
     */
    public static void getAllArtistAlbumsInLibrary(String ID, String account, int start, int limit, final
    RhapsodyListCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);
        final String url = String.format(ServiceUrls.getNapsterLibraryArtistAlbumsUrl(), account, start, limit);

        // 加载缓存数据
        CacheEntry entry1 = RhapsodyCache.getInstance().load(url, user.username);
        if (entry1 != null && entry1.url != null && entry1.url.length() > 0) {
            if (callback != null) {
                parseFeaturedArtists(new String(entry1.data), callback);
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "&access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllArtistAlbumsInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * All library albums, unpaged. enableHttpRequest gates only the cached replay, and the fresh
     * body is stored under url and user.username, the same key loadLibraryAlbums reads.
     */
    public static void getAllAlbumsInLibrary(String ID, final RhapsodyListCallback callback, boolean enableHttpRequest) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);
        final String url = String.format(ServiceUrls.getNapsterLibraryAlbumsUrl());

        if (enableHttpRequest) {
            // 加载缓存数据
            CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseFeaturedArtists(new String(entry.data), callback);
                }
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllAlbumsInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedArtists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                // Failure is logged with the localized message before the caller is told.
                AppLogger.log("MUZO-UI", "RHAPSODY getAllAlbumsInLibrary onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Synchronous, cache-only read of what getAllAlbumsInLibrary saved for this user. It returns
     * null when there is no entry or the JSON fails to parse.
     */
    public static List<RhapsodyAlbum> loadLibraryAlbums(String ID) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getNapsterLibraryAlbumsUrl());

        List<RhapsodyAlbum> list = null;
        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String data = new String(entry.data);
            try {
                JSONArray jsonArray = new JSONArray(data);

                list = RhapsodyParser.parseAlbumList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Programmed stations from the user's library. The cache is read unconditionally, the token is
     * joined with '?', and the results are parsed as RhapsodyStation objects.
     */
    public static void getAllProgrammedStationsInLibrary(String ID, final RhapsodyListCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getNapsterProgrammedStationsUrl());

        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                parseStations(new String(entry.data), callback);
            }
        }
        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllProgrammedStationsInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseStations(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Cache-only counterpart of getAllProgrammedStationsInLibrary, keyed by the same template URL
     * and user.username. It returns null on a miss or a parse error.
     */
    public static List<RhapsodyStation> loadProgrammedStations(String ID) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getNapsterProgrammedStationsUrl());

        List<RhapsodyStation> list = null;
        // 加载缓存数据
        CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String data = new String(entry.data);
            try {
                JSONArray jsonArray = new JSONArray(data);

                list = RhapsodyParser.parseStationList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * All library playlists, unpaged. enableHttpRequest gates only the cached replay, and both
     * outcomes are parsed by parseFeaturedPlaylists into RhapsodyPlaylist objects.
     */
    public static void getAllPlaylistsInLibrary(String ID, final RhapsodyListCallback callback,
                                                boolean enableHttpRequest) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        final String url = String.format(ServiceUrls.getNapsterPlaylistsUrl());

        // 加载缓存数据
        if (enableHttpRequest) {
            CacheEntry entry = RhapsodyCache.getInstance().load(url, user.username);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseFeaturedPlaylists(new String(entry.data), callback);
                }
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAllPlaylistsInLibrary onSuccess: " + hr.body);
                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = user.username;
                RhapsodyCache.getInstance().save(entry);
                parseFeaturedPlaylists(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("MUZO-UI", "RHAPSODY getAllPlaylistsInLibrary onFailure: " + e.getLocalizedMessage());

                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * POSTs a form with one field, name, sending the token as a Bearer Authorization header rather
     * than a query parameter. Nothing is read from or written to the cache. The response body is
     * parsed as a single playlist object and delivered through the RhapsodyItemResultCallback.
     */
    public static void createPlaylistAndAddToLibrary(String ID, String name, final RhapsodyItemResultCallback
            callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        AppLogger.log("MUZO-UI", "RHAPSODY name:" + name);

        String url = String.format(ServiceUrls.getNapsterPlaylistCreateUrl());

        List<Param> headers = DefaultHeaders.defaultHeaders();
        // Write calls carry the token in this header; the URL itself has no token.
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        List<Param> parms = new ArrayList<>();
        parms.add(new Param("name", name));

        HttpClient2.getInstance().postHeadersAndForm(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                AppLogger.log("MUZO-UI", "RHAPSODY createPlaylistAndAddToLibrary onSuccess: " + hr.body);

                // No null guard is needed here because parsePlaylistDetail checks the callback
                // before each call.
                parsePlaylistDetail(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("MUZO-UI", "RHAPSODY createPlaylistAndAddToLibrary onFailure: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }, headers, parms);
    }

    /**
     * Sends a DELETE to the playlist URL for playlist id account. The caller's EmptyResultCallback
     * goes straight to HttpClient2, so it gets the raw result with no parsing or caching.
     */
    public static void deletePlaylist(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterPlaylistUrl(), account);
        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * Builds one "id" form field per track in list order and sends them with PUT to the URL from
     * getNapsterPlaylistTrackRemoveUrl for playlist account. For tracks a, b and c the form holds
     * id=a, id=b, id=c; a null or empty list sends an empty form.
     */
    public static void addTracksToPlaylist(String ID, List<RhapsodyTrack> list, String account, final
    EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterPlaylistTrackRemoveUrl(), account);

        List<Param> parms = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                parms.add(new Param("id", list.get(i).id));
            }
        }

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().putForm(url, callback, headers, parms);
    }

    /**
     * Sends a DELETE to the library-track URL formatted with account. There is no form body, and
     * the result goes raw to the callback.
     */
    public static void deleteTrackFromPlaylist(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterLibraryTrackUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * POSTs a single id form field holding trackID to the playlist-tracks URL for playlist
     * account, with a Bearer header.
     */
    public static void addTrackToPlaylist(String ID, String trackID, String account, final EmptyResultCallback
            callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, RhapsodyApi.serviceName);

        String url = String.format(ServiceUrls.getNapsterPlaylistTracksUrl(), account);

        List<Param> parms = new ArrayList<>();
        parms.add(new Param("id", trackID));

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers, parms);

    }

    /**
     * POSTs the id given as account as the id form field to the library-tracks endpoint; this
     * template takes no arguments.
     */
    public static void addAlbumToLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterLibraryTracksUrl());

        List<Param> parms = new ArrayList<>();
        parms.add(new Param("id", account));

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers, parms);
    }

    // Authorized GET request for a single item
    public static void getAuthorizedItem(String ID, String account, final EmptyResultCallback callback) {
        // Unlike the read methods above, this GET sends the token as a Bearer header, skips the
        // cache and leaves parsing to the caller's callback.
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterAuthorizedItemUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().getWithHeaders(headers, url, callback);
    }

    /**
     * Sends a DELETE to the favorite URL formatted with account. The raw result goes to the
     * callback.
     */
    public static void removeArtistFromLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterFavoriteUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * DELETE on the playlist-tracks URL formatted with account (a playlist id), which empties
     * that playlist of the user's library.
     */
    public static void removeTrackFromLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterPlaylistTrackRemoveUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * Sends a DELETE to the favorite-item URL formatted with account, with the Bearer header and
     * no body.
     */
    public static void removePlaylistFromLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterFavoriteItemUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * Sends a DELETE to the library-album removal URL formatted with account. The result is passed
     * through unparsed.
     */
    public static void removeAlbumFromLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterLibraryAlbumRemoveUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * POSTs account as the id form field to the stations-list endpoint, whose template takes no
     * arguments.
     */
    public static void addPlaylistToLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterStationsListUrl());

        List<Param> parms = new ArrayList<>();
        parms.add(new Param("id", account));

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers, parms);
    }

    /**
     * POSTs account as the id form field to the library album-list endpoint, with a Bearer header.
     */
    public static void addArtistToLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterLibraryAlbumListUrl());

        List<Param> parms = new ArrayList<>();
        parms.add(new Param("id", account));

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().postHeadersAndForm(url, callback, headers, parms);
    }

    /**
     * Sends a DELETE to the stations URL formatted with account. The callback gets the raw result.
     */
    public static void removeStationFromLibrary(String ID, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);

        String url = String.format(ServiceUrls.getNapsterStationsUrl(), account);

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        HttpClient2.getInstance().deleteWithHeaders(headers, url, callback);
    }

    /**
     * Sends a JSON body instead of a form: {"favorites":[{"id":account}]} is sent with PUT and a
     * Bearer header. Success needs a non-blank response body, which is then passed to
     * callback.onSuccess as a String.
     */
    public static void addTrackToFavorites(String ID, final Context context, String account, final EmptyResultCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, RhapsodyApi.serviceName);

        String url = String.format(ServiceUrls.getNapsterFavoritesUrl());

        List<Param> headers = DefaultHeaders.defaultHeaders();
        headers.add(new Param("Authorization", "Bearer " + user.access_token));

        JSONObject dataJson = new JSONObject();
        JSONArray dataArray = new JSONArray();

        try {
            JSONObject obj1 = new JSONObject();
            obj1.put("id", account);
            // put(0, ...) sets index 0 of the empty array, giving a one-element array.
            dataArray.put(0, obj1);

            dataJson.put("favorites", dataArray);

            new StringEntity(dataJson.toString());
        } catch (JSONException e) {
            AppLogger.log("MUZO-UI", "RHAPSODY JSONException:" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            AppLogger.log("MUZO-UI", "RHAPSODY UnsupportedEncodingException:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        // Only the inner array is logged, not the whole body that is sent.
        AppLogger.log("MUZO-UI", "RHAPSODY Add_Track_To_Favorites json: " + dataArray.toString());
        HttpClient2.getInstance().putBody(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Unlike the read methods, a null result is reported straight to the caller's
                // callback rather than through this wrapper's onFailure, so the failure log below
                // is not written for it.
                if (result == null) {
                    if (callback != null) {
                        callback.onFailure(new Exception("error"));
                    }
                } else {
                    HttpResponse hr = (HttpResponse) result;
                    // An empty or whitespace-only body counts as a failure, even though the
                    // request itself completed.
                    if (hr == null || StringUtils.isBlank(hr.body)) {
                        if (callback != null) {
                            callback.onFailure(new Exception("error"));
                        }
                        return;
                    }
                    AppLogger.log("MUZO-UI", "RHAPSODY Add_Track_To_Favorites onSuccess2: " + hr.body);

                    if (callback != null) {
                        callback.onSuccess(hr.body);
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("MUZO-UI", "RHAPSODY Add_Track_To_Favorites onFailure1:  " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }, headers, dataJson.toString());

    }

    /**
     * In the parameter order, enableHttpRequest comes before the callback. The token goes in the
     * query string, but both load and save use the shared "" user name, so the entry is keyed by
     * the album URL alone.
     */
    public static void getAlbumTracksInLibrary(String ID, String account, boolean enableHttpRequest, final
    RhapsodyListCallback callback) {
        RhapsodyGetUserInfoItem user = AccountProvider.getInstance().getUserInfoItem(ID, serviceName);
        final String url = String.format(ServiceUrls.getNapsterLibraryAlbumUrl(), account);
        List<Param> headers = DefaultHeaders.defaultHeaders();

        // 加载缓存数据
        if (enableHttpRequest) {
            CacheEntry entry = RhapsodyCache.getInstance().load(url, "");
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    parseTracks(new String(entry.data), callback);
                }
            }
        }

        // '?' joins the token because this template is formatted only with account.
        final String urlEx = url + "?access_token=" + user.access_token;
        HttpClient2.getInstance().getWithHeaders(headers, urlEx, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY getAlbumsTracksInLibrary onSuccess: " + hr.body);

                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTracks(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches one track by id with no cached replay, so the callback fires once, from the network.
     * The body is still saved to the cache under url.
     */
    public static void getTrackDetail(String ID, final RhapsodyItemResultCallback callback) {

        final String url = String.format(ServiceUrls.getNapsterTrackUrl(), ID, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        List<Param> headers = DefaultHeaders.defaultHeaders();

        HttpClient2.getInstance().getWithHeaders(headers, url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse hr = (HttpResponse) result;
                if (hr == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("MUZO-UI", "RHAPSODY trackDetail onSuccess: " + hr.body);

                // 缓存数据
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = hr.body.getBytes();
                entry.userName = "";
                RhapsodyCache.getInstance().save(entry);
                parseTrackDetail(hr.body, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Maps a JSON object body with parseTrack into one RhapsodyTrack. JSON errors become a
     * Throwable carrying the parser message.
     */
    private static void parseTrackDetail(String url, RhapsodyCallbacks.RhapsodyItemResultCallback callback) {
        RhapsodyTrack post = null;

        try {
            JSONObject jsonObject = new JSONObject(url);
            post = RhapsodyParser.parseTrack(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(post);
        }
    }

}
