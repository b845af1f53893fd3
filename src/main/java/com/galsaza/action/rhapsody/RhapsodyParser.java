/*
 * Converts JSON objects and arrays from the catalogue into rhapsody model objects, with one static
 * parse method per model and a list variant that applies it to each element in order. Shared
 * helpers resolve names and ids that arrive either as a nested object or as flat fields, collect
 * image urls, and pick artwork. Required ids are read with getString, so a missing "id" throws
 * JSONException, which propagates out of every list method and abandons the whole list. Optional
 * fields fall back to empty strings, zero or null. Genres, artist details and posts recurse into
 * their own nested arrays.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyArtistDetail;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyPostBody;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the catalogue's JSON replies into the rhapsody models. A nested artist or album may come
 * as an object ({"id", "name"}) or as flat fields (artistName, albumId, albumName).
 */
public class RhapsodyParser {

    /**
     * If objectKey holds a JSON object, its "name" wins and flatKey is never read, so a nested
     * object without "name" yields "" even when the flat field exists. Otherwise flatKey is read,
     * with "" when it is absent. Example: {"artist":{"name":"A"},"artistName":"B"} gives "A", and
     * {"artistName":"B"} gives "B".
     */
    private static String name(JSONObject object, String objectKey, String flatKey) {
        JSONObject child = object.optJSONObject(objectKey);
        if (child != null) {
            return child.optString("name", "");
        }
        return object.optString(flatKey, "");
    }

    /**
     * Follows the same rule as name, but reads "id" from the nested object. For example,
     * {"album":{"name":"X"},"albumId":"7"} gives "" because the object form takes precedence.
     */
    private static String id(JSONObject object, String objectKey, String flatKey) {
        JSONObject child = object.optJSONObject(objectKey);
        if (child != null) {
            return child.optString("id", "");
        }
        return object.optString(flatKey, "");
    }

    /** Urls of an "images" array whose entries are strings or objects with a "url". */
    private static List<String> images(JSONObject object) {
        // The result starts empty and stays empty when "images" is missing or not an array.
        List<String> urls = new ArrayList<>();
        JSONArray images = object.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                // optJSONObject returns null for a string entry, so that entry is read as a plain
                // url string instead.
                JSONObject image = images.optJSONObject(i);
                String url = image != null ? image.optString("url", "") : images.optString(i, "");
                // Blank urls are dropped, so the list can be shorter than the JSON array.
                if (url.length() > 0) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /** The picture of a station or playlist: its "artwork" (an address or an object with "url"), else its first image. */
    private static RhapsodyStation.Artwork artwork(JSONObject object) {
        String url;
        JSONObject artwork = object.optJSONObject("artwork");
        if (artwork != null) {
            // For the object form, "url" is preferred and "imageUrl" is the fallback.
            url = artwork.optString("url", artwork.optString("imageUrl", ""));
        } else {
            url = object.optString("artwork", "");
        }
        // If "artwork" gave nothing, the first non-blank entry of "images" is used.
        if (url.length() == 0) {
            List<String> images = images(object);
            if (images.size() > 0) {
                url = images.get(0);
            }
        }
        // Returns null rather than an empty Artwork, so the artwork field of a playlist or station
        // can be null.
        if (url.length() == 0) {
            return null;
        }
        RhapsodyStation.Artwork result = new RhapsodyStation.Artwork();
        result.imageUrl = url;
        return result;
    }

    /**
     * The id is required. trackId and trackName mirror id and name so both field pairs hold the
     * same values.
     */
    public static RhapsodyTrack parseTrack(JSONObject object) throws JSONException {
        RhapsodyTrack track = new RhapsodyTrack();
        track.id = object.getString("id");
        track.trackId = track.id;
        track.name = object.optString("name", "");
        track.trackName = track.name;
        track.artist = name(object, "artist", "artistName");
        track.artistId = id(object, "artist", "artistId");
        // The album id is resolved once and shared by the track and the album object built for it.
        // That album carries only an id and a name, with no tracks or images.
        track.albumId = id(object, "album", "albumId");
        RhapsodyAlbum album = new RhapsodyAlbum();
        album.id = track.albumId;
        album.albumId = track.albumId;
        album.name = name(object, "album", "albumName");
        track.album = album;
        return track;
    }

    /**
     * The array must be non-null, and each element must be an object, because getJSONObject throws
     * otherwise.
     */
    public static List<RhapsodyTrack> parseTrackList(JSONArray array) throws JSONException {
        List<RhapsodyTrack> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseTrack(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Requires "id". A missing "released" becomes 0.
     */
    public static RhapsodyAlbum parseAlbum(JSONObject object) throws JSONException {
        RhapsodyAlbum album = new RhapsodyAlbum();
        album.id = object.getString("id");
        album.albumId = album.id;
        album.name = object.optString("name", "");
        album.artist = name(object, "artist", "artistName");
        album.released = object.optLong("released", 0);
        album.images = images(object);
        // Tracks are parsed only when a "tracks" array is present and are appended to the album's
        // tracks list.
        JSONArray tracks = object.optJSONArray("tracks");
        if (tracks != null) {
            album.tracks.addAll(parseTrackList(tracks));
        }
        return album;
    }

    public static List<RhapsodyAlbum> parseAlbumList(JSONArray array) throws JSONException {
        List<RhapsodyAlbum> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseAlbum(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * A genre is attached only when a non-empty genre id is found in either form. Otherwise the
     * genre field keeps whatever value the new RhapsodyArtist had.
     */
    public static RhapsodyArtist parseArtist(JSONObject object) throws JSONException {
        RhapsodyArtist artist = new RhapsodyArtist();
        artist.id = object.getString("id");
        artist.name = object.optString("name", "");
        String genreId = id(object, "genre", "genreId");
        if (genreId.length() > 0) {
            artist.genre = new RhapsodyArtist.Genre();
            artist.genre.genreId = genreId;
        }
        return artist;
    }

    /**
     * A null array gives an empty list, unlike the other list methods. parseRelatedArtists relies
     * on this for groups that are missing from the reply.
     */
    public static List<RhapsodyArtist> parseArtistList(JSONArray array) throws JSONException {
        List<RhapsodyArtist> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(parseArtist(array.getJSONObject(i)));
            }
        }
        return list;
    }

    /** An artist with the artists filed under it ("children", else "artists"). */
    public static RhapsodyArtistDetail parseArtistDetail(JSONObject object) throws JSONException {
        RhapsodyArtistDetail detail = new RhapsodyArtistDetail();
        detail.id = object.getString("id");
        detail.name = object.optString("name", "");
        // "children" wins even when it is an empty array, because optJSONArray then returns a
        // non-null array and "artists" is not read.
        JSONArray children = object.optJSONArray("children");
        if (children == null) {
            children = object.optJSONArray("artists");
        }
        if (children != null) {
            // Each child is parsed recursively as a full detail, so the tree is as deep as the
            // JSON. A child without "id" throws and abandons the whole tree.
            for (int i = 0; i < children.length(); i++) {
                detail.children.add(parseArtistDetail(children.getJSONObject(i)));
            }
        }
        return detail;
    }

    /** Related artists, grouped as the reply groups them (primary, secondary, tertiary, other). */
    public static RelatedArtists parseRelatedArtists(JSONObject object) throws JSONException {
        // Each group that is missing from the reply becomes an empty list rather than null.
        RelatedArtists related = new RelatedArtists();
        related.primaryArtists = parseArtistList(object.optJSONArray("primary"));
        related.secondaryArtists = parseArtistList(object.optJSONArray("secondary"));
        related.tertiaryArtists = parseArtistList(object.optJSONArray("tertiary"));
        related.otherArtists = parseArtistList(object.optJSONArray("other"));
        return related;
    }

    /**
     * tagId and id both hold the required "id".
     */
    public static RhapsodyGenre parseGenre(JSONObject object) throws JSONException {
        RhapsodyGenre genre = new RhapsodyGenre();
        genre.tagId = object.getString("id");
        genre.id = genre.tagId;
        genre.name = object.optString("name", "");
        // Entries of "genres" that are not objects are skipped, whereas the list methods throw on
        // them.
        JSONArray genres = object.optJSONArray("genres");
        if (genres != null) {
            for (int i = 0; i < genres.length(); i++) {
                JSONObject child = genres.optJSONObject(i);
                if (child != null) {
                    genre.genres.add(parseGenre(child));
                }
            }
        }
        // artists is replaced only when an "artists" array exists.
        JSONArray artists = object.optJSONArray("artists");
        if (artists != null) {
            genre.artists = parseArtistList(artists);
        }
        // "childGenres" is preferred over "subGenres" whenever it is present.
        JSONArray children = object.optJSONArray("childGenres");
        if (children == null) {
            children = object.optJSONArray("subGenres");
        }
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    // The same child object is added to both childTags and subGenres, so a change
                    // made through one list is seen through the other.
                    RhapsodyGenre childGenre = parseGenre(child);
                    genre.childTags.add(childGenre);
                    genre.subGenres.add(childGenre);
                }
            }
        }
        return genre;
    }

    public static List<RhapsodyGenre> parseGenreList(JSONArray array) throws JSONException {
        List<RhapsodyGenre> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseGenre(array.getJSONObject(i)));
        }
        return list;
    }

    public static RhapsodyPlaylist parsePlaylist(JSONObject object) throws JSONException {
        RhapsodyPlaylist playlist = new RhapsodyPlaylist();
        playlist.id = object.getString("id");
        // The id is required and the name is optional. The two cast lines that follow store the
        // same id and name through the RhapsodyStation type, so code reading the playlist as a
        // station sees the same values.
        playlist.name = object.optString("name", "");
        ((RhapsodyStation) playlist).id = playlist.id;
        ((RhapsodyStation) playlist).name = playlist.name;
        // May be null when the object has no artwork and no image.
        playlist.artwork = artwork(object);
        return playlist;
    }

    public static List<RhapsodyPlaylist> parsePlaylistList(JSONArray array) throws JSONException {
        List<RhapsodyPlaylist> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePlaylist(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * stationId and stationName mirror id and name.
     */
    public static RhapsodyStation parseStation(JSONObject object) throws JSONException {
        RhapsodyStation station = new RhapsodyStation();
        station.id = object.getString("id");
        station.stationId = station.id;
        station.name = object.optString("name", "");
        station.stationName = station.name;
        station.artwork = artwork(object);
        return station;
    }

    public static List<RhapsodyStation> parseStationList(JSONArray array) throws JSONException {
        List<RhapsodyStation> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseStation(array.getJSONObject(i)));
        }
        return list;
    }

    public static RhapsodyPost parsePost(JSONObject object) throws JSONException {
        RhapsodyPost post = new RhapsodyPost();
        post.id = object.getString("id");
        post.name = object.optString("name", "");
        // title falls back to the already parsed name when "title" is missing, and date falls back
        // to 0.
        post.title = object.optString("title", post.name);
        post.date = object.optLong("date", 0);
        List<String> images = images(object);
        // The first non-blank entry of "images" wins. Otherwise the flat "imageUrl" is used, else
        // "".
        post.imageUrl = images.size() > 0 ? images.get(0) : object.optString("imageUrl", "");
        JSONArray albums = object.optJSONArray("albums");
        if (albums != null) {
            // albums and playlists are replaced only when their arrays exist.
            post.albums = parseAlbumList(albums);
        }
        JSONArray playlists = object.optJSONArray("playlists");
        if (playlists != null) {
            post.playlists = parsePlaylistList(playlists);
        }
        JSONArray bodies = object.optJSONArray("bodies");
        // "bodies" is preferred over "body".
        if (bodies == null) {
            bodies = object.optJSONArray("body");
        }
        if (bodies != null) {
            for (int i = 0; i < bodies.length(); i++) {
                // Each body part must be an object, because getJSONObject throws otherwise. Its
                // type and text default to "".
                JSONObject part = bodies.getJSONObject(i);
                RhapsodyPostBody body = new RhapsodyPostBody();
                body.type = part.optString("type", "");
                body.text = part.optString("text", "");
                post.bodies.add(body);
            }
        }
        JSONArray related = object.optJSONArray("relatedPosts");
        if (related != null) {
            // Related posts are parsed recursively, so each one also needs an "id".
            post.relatedPosts = parsePostList(related);
        }
        return post;
    }

    public static List<RhapsodyPost> parsePostList(JSONArray array) throws JSONException {
        List<RhapsodyPost> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePost(array.getJSONObject(i)));
        }
        return list;
    }
}
