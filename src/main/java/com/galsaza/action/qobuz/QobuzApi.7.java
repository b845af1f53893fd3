package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzApi {

	/** User info callback */
	public interface UserInfoCallback {
		void onSuccess6(QobuzGetUserInfoItem item);
		void onError(Throwable ex);
	}

	/** List callback */
	public interface ListCallback {
		void onSuccess7(List<QobuzBaseItem> items);
		void onError(Throwable ex, int faultCode);
	}

	/** Hides the user auth token of a request url before it is logged */
	private static String maskToken(String url) {
		if (url == null)
			return null;
		// Replaces every value of the user_auth_token parameter up to the next '&' or the end of
		// the url, so "a=1&user_auth_token=xyz&b=2" is logged as "a=1&user_auth_token=***&b=2".
		return url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***");
	}

	public static void loadUserFavorites(final String type, final ListCallback callback) {
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s";
		String url = String.format(requestUrl_, QobuzAppConfig.appId, type, getAuthToken());
		// A cached reply for the same url is parsed and delivered at once. The request below still
		// runs, so the callback can be called twice: first with cached data, then with fresh data.
		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
			List<QobuzBaseItem> items = null;
		try {
			JSONObject jobj = new JSONObject(result);
			// Only the first of albums, artists or tracks that is present is parsed. A reply with
			// none of them delivers a null list.
			if(jobj.has("albums")) {
				JSONObject obj = jobj.getJSONObject("albums");
				items = parseAlbumsPage(obj);
			}else if(jobj.has("artists")) {
				JSONObject obj = jobj.getJSONObject("artists");
				items = parseArtistsPage(obj);
			}else if(jobj.has("tracks")) {
				JSONObject obj = jobj.getJSONObject("tracks");
				items = parseTracksPage(obj);
			}			
			callback.onSuccess7(items);
		} catch (JSONException e) {
			e.printStackTrace();
			// 500 here marks a parse error in the reply, unlike the negative codes that mark a
			// failed request.
			callback.onError(new Exception("json error"), 500);
	}    
	}
		// request
		final String finalUrl = url;
		AppLog.AppLogger.log("MUZO-UI", "getUserFavorites url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				// Every reply that reaches this point is cached, whatever its content, and it
				// replaces any earlier entry for this url.
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				try {
					JSONObject jobj = new JSONObject(json);
					if(jobj.has("albums")) {
						JSONObject obj = jobj.getJSONObject("albums");
						items = parseAlbumsPage(obj);
					}else if(jobj.has("artists")) {
						JSONObject obj = jobj.getJSONObject("artists");
						items = parseArtistsPage(obj);
					}else if(jobj.has("tracks")) {
						JSONObject obj = jobj.getJSONObject("tracks");
						items = parseTracksPage(obj);
					}
					callback.onSuccess7(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}

			}
			public void onFailure(Exception error) {
				// Each request kind has its own negative fault code, from -1017 to -1024, so
				// callers can tell which call failed.
				if (callback != null)
					callback.onError(error, -1017);
			}
		});
	}

	private static List<QobuzBaseItem> parseAlbumsPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		// A null page object or a missing items array gives null, not an empty list.
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				items = parseAlbumList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	private static List<QobuzBaseItem> parseArtistsPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				items = parseArtistList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	private static List<QobuzBaseItem> parseTracksPage(JSONObject jobj) {
		List<QobuzBaseItem> items = null;
		if (jobj == null)
			return items;
		try {
			if(jobj.has("items")) {
				JSONArray array = jobj.getJSONArray("items");
				items = parseTrackList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	private static List<QobuzBaseItem> parseTrackList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			// A JSONException stops the loop, and the entries parsed before the bad one are still
			// returned.
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchTracksItem item = parseSearchTrack(obj);
				// Entries the item parser rejects with null are skipped, so the result can be
				// shorter than the array.
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	private static List<QobuzBaseItem> parseArtistList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchArtistsItem item = parseSearchArtistsItem(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	private static List<QobuzBaseItem> parseAlbumList(JSONArray array) {
		if (array == null)
			return null;
		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchAlbumsItem item = parseAlbumsItem(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	public static void deleteFavorite(final String type, final String ids, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/favorite/delete?app_id=%s&%s=%s&user_auth_token=%s";
		// The type argument is the name of the query parameter and ids is its value, for example
		// type "album_ids" with ids "1,2" gives "&album_ids=1,2". Neither is url-encoded, so the
		// caller must pass url-safe text.
		String url = String.format(pattern, QobuzAppConfig.appId, type, ids, getAuthToken());
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				// Success passes a null list, because this call returns no items.
				if (callback != null)
					callback.onSuccess7(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1018);
			}
		});
	}

	public static void createFavorite(final String type, final String ids, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/favorite/create?app_id=%s&%s=%s&user_auth_token=%s";
		String url = String.format(pattern, QobuzAppConfig.appId, type, ids, getAuthToken());
		AppLog.AppLogger.log("MUZO-UI", "createFavorites url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess7(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1019);
			}
		});
	}

	/** Fetch user playlists from the server */
	public static void fetchUserPlaylists(final boolean loadOwnOnly, final ListCallback callback) {
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s";
		String url = String.format(requestUrl_, QobuzAppConfig.appId, getAuthToken());

		// request
		final String finalUrl = url;
		AppLog.AppLogger.log("MUZO-UI", "getUserPlaylists url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(json);
					if(!jobj.has("playlists")) {
						if(callback != null) {
							callback.onSuccess7(items);
						}
					}

					// getJSONObject throws when playlists is absent, so that case ends in the
					// catch below with fault code 500.
					JSONObject obj = jobj.getJSONObject("playlists");
					if(!obj.has("items")) {
						if(callback != null) {
							callback.onSuccess7(items);
						}
					}
					items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
					if(callback != null) {
						callback.onSuccess7(items);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onError(new Exception("json error"), 500);
				}
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1020);
			}
		});
	}
	/** Deliver the cached user playlists, then fetch them again from the server. */
	public static void loadUserPlaylists(final boolean loadOwnOnly, final ListCallback callback) {
		String requestUrl_ = "https://www.qobuz.com/api.json/0.2/playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s";
		String url = String.format(requestUrl_, QobuzAppConfig.appId, getAuthToken());
		// The cache is keyed by the full request url, token included, so a different token or
		// loadOwnOnly value does not change the key, but a new token does.
		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		// On a cache hit the callback gets the cached list first and then, after the network
		// reply, gets the list again. Callers must accept onSuccess7 more than once per call.
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
			List<QobuzBaseItem> items = null;
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(result);
			if(!jobj.has("playlists")) {
				callback.onSuccess7(items);
			}

			JSONObject obj = jobj.getJSONObject("playlists");
			if(!obj.has("items")) {
				callback.onSuccess7(items);
			}
			items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
			callback.onSuccess7(items);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(new Exception("json error"), 500);
		}
	}

		// request
		final String finalUrl = url;
		AppLog.AppLogger.log("MUZO-UI", "getUserPlaylists url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				// The raw reply is cached before it is parsed, so a reply that fails to parse is
				// still served from the cache on the next call.
				QobuzSearchCache.getInstance().saveSearch(body);
				List<QobuzBaseItem> items = null;
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(json);
					if(!jobj.has("playlists")) {
						callback.onSuccess7(items);
					}

					JSONObject obj = jobj.getJSONObject("playlists");
					if(!obj.has("items")) {
						callback.onSuccess7(items);
					}
					items = parseUserPlaylists(obj.getJSONArray("items"), loadOwnOnly);
					callback.onSuccess7(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1020);
			}
		});
	}
	/** Parse array of user playlists */
	private static List<QobuzBaseItem> parseUserPlaylists(final JSONArray array, final boolean ownOnly) {
		if (array == null)
			return null;

		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<QobuzBaseItem>();
		// An empty array gives an empty list, not null, so callers can tell "no playlists" apart
		// from "no items array" (null).
		if (count == 0) return results;

		try {
			for (int i = 0; i < count; i++) {
				final JSONObject obj = array.getJSONObject(i);
				QobuzBaseItem item = parsePlaylistItem(obj);
				// Only QobuzPlaylistItem results are kept, because the owner test below needs
				// owner_name and owner_id.
				if (item != null && item instanceof QobuzPlaylistItem) {
					if (ownOnly) {
						// A playlist counts as the user's own when the stored username or login
						// contains its owner name, or the stored id contains its owner id. This is
						// a substring test, so owner name "ann" matches username "joanne".
						if(QobuzLocalStore.getInstance().loadCurrentUserInfo().username.contains(((QobuzPlaylistItem) item).owner_name) ||
								QobuzLocalStore.getInstance().loadCurrentUserInfo().login.contains(((QobuzPlaylistItem) item).owner_name) ||
								QobuzLocalStore.getInstance().loadCurrentUserInfo().id.contains(((QobuzPlaylistItem) item).owner_id)) {
							results.add(item);
						}
					} else {
						results.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}

	public static void createPlaylist(final String name, final String description, final int isPublic, final int isCollaborative,
									  final String albumId, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&album_id=%s&user_auth_token=%s";
		String url = null;
		try {
			// Only the name is url-encoded. The description, albumId and token go into the url as
			// they are.
			url = String.format(pattern, QobuzAppConfig.appId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, albumId, getAuthToken());
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, url stays null and a null url is passed to the request.
			e.printStackTrace();
		}
		AppLog.AppLogger.log("MUZO-UI", "createPlaylist url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess7(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1021);
			}
		});
	}

	public static void createPlaylistWithTracks(final String name, final String description, final int isPublic, final int isCollaborative,
									  final String trackIds, final ListCallback callback) {
		// The track ids go into the url as given, so a comma-separated list is sent unencoded.
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&&track_ids=%s&user_auth_token=%s";
		String url = null;
		try {
			url = String.format(pattern, QobuzAppConfig.appId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, trackIds, getAuthToken());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppLog.AppLogger.log("MUZO-UI", "createPlaylist url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess7(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1022);
			}
		});
	}

	public static void addTracksToPlaylist(final String playlistId, final String trackIds, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/playlist/addTracks?app_id=%s&playlist_id=%s&track_ids=%s&user_auth_token=%s";
		// Neither playlistId nor trackIds is encoded, so both must already be url-safe.
		String url = String.format(pattern, QobuzAppConfig.appId, playlistId, trackIds, getAuthToken());
		AppLog.AppLogger.log("MUZO-UI", "add tracks url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (callback != null)
					callback.onSuccess7(null);
			}
			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1023);
			}
		});
	}

	public static void fetchArtistAlbums(final String artist_id, final String extra, final int offset, final int limit, final ListCallback callback) {
		String pattern = "https://www.qobuz.com/api.json/0.2/artist/get?app_id=%s&artist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s";
		// offset and limit are formatted with %d, so only whole numbers reach the url. The result
		// is cached under this exact url, so each page has its own cache entry.
		String url = String.format(pattern, QobuzAppConfig.appId, artist_id, extra, offset, limit, getAuthToken());

		QobuzRequestBody body = QobuzSearchCache.getInstance().loadSearch(url);
		if (body != null && body.searchUrl != null && body.searchUrl.length() > 0) {
			String result = new String(body.content);
		try {
			List<QobuzBaseItem> items = new ArrayList<>();
			JSONObject jobj = new JSONObject(result);
			// The delivered list always holds exactly one element: the artist item, with the album
			// entries attached to it. When albums are present, those entries are nested in that
			// one item rather than added to the list.
			QobuzBaseItem artistAlbumItem = parseArtist(jobj); // first is artist info
			if(jobj.has("albums") && artistAlbumItem != null) {
				JSONObject obj = jobj.getJSONObject("albums");
				if (obj.has("items")) {
					((ArtistAlbumItem) artistAlbumItem).mArtistAlbumTrackses = parseArtistTracks(obj.getJSONArray("items"));
				}
			}
			// The artist item is added even when it is null, which happens only for a null object,
			// so the list can contain a null element.
			items.add(artistAlbumItem);
			callback.onSuccess7(items);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(new Exception("json error"), 500);
		}
		}

		// request
		final String finalUrl = url;
		AppLog.AppLogger.log("MUZO-UI", "seeAristsAlbums url = " + maskToken(url));
		HttpClient2.getInstance().get(getListeners(), url, new EmptyResultCallback() {
			public void onSuccess(Object t) {
				if (t == null) {
					onFailure(new Exception("err"));
					return;
				}
				final HttpResponse response = (HttpResponse)t;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String json = response.body;
				QobuzRequestBody body = new QobuzRequestBody();
				body.searchUrl = finalUrl;
				body.content = json.getBytes();
				QobuzSearchCache.getInstance().saveSearch(body);
				try {
					List<QobuzBaseItem> items = new ArrayList<>();
					JSONObject jobj = new JSONObject(json);
					QobuzBaseItem artistAlbumItem = parseArtist(jobj); // first is artist info
					if(jobj.has("albums") && artistAlbumItem != null) {
						JSONObject obj = jobj.getJSONObject("albums");
						if (obj.has("items")) {
							((ArtistAlbumItem) artistAlbumItem).mArtistAlbumTrackses = parseArtistTracks(obj.getJSONArray("items"));
						}
					}
					items.add(artistAlbumItem);
					callback.onSuccess7(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			public void onFailure(Exception error) {
				if (callback != null)
					callback.onError(error, -1024);
			}
		});
	}

	/** Parse artist */
	private static QobuzBaseItem parseArtist(JSONObject jobj) {
		if (jobj == null)
			return null;

		// The item is created before parsing, so a JSONException on one field still returns the
		// item with the fields read before the error. Fields read after the error keep their
		// default values.
		ArtistAlbumItem item = new ArtistAlbumItem();

		try {
			if(jobj.has("picture")) {
				item.picture = jobj.getString("picture");
			}
			if(jobj.has("id")) {
				// Numeric JSON fields such as id and the counts are read with getString, which
				// turns them into text.
				item.id = jobj.getString("id");
			}
			if(jobj.has("albums_as_primary_composer_count")) {
				item.albums_as_primary_composer_count = jobj.getString("albums_as_primary_composer_count");
			}
			if(jobj.has("albums_count")) {
				item.albums_count = jobj.getString("albums_count");
			}
			if(jobj.has("albums_as_primary_artist_count")) {
				item.albums_as_primary_artist_count = jobj.getString("albums_as_primary_artist_count");
			}
			if(jobj.has("name")) {
				item.name = jobj.getString("name");
			}

			if(jobj.has("image")) {
				JSONObject image = jobj.getJSONObject("image");
				if(image.has("small")) {
					item.image_small = image.getString("small");
				}
				if(image.has("medium")) {
					item.image_medium = image.getString("medium");
				}
				if(image.has("large")) {
					item.image_large = image.getString("large");
				}
				if(image.has("extralarge")) {
					item.image_extralarge = image.getString("extralarge");
				}
				if(image.has("mega")) {
					item.image_mega = image.getString("mega");
				}
			}
			if(jobj.has("slug")) {
				item.slug = jobj.getString("slug");
			}
			if(jobj.has("biography")) {
				JSONObject biography = jobj.getJSONObject("biography");
				if(biography.has("summary")) {
					item.biography_summary = biography.getString("summary");
				}
				if(biography.has("content")) {
					item.biography_content = biography.getString("content");
				}
			}
			if(jobj.has("media_count")) {
				// media_count is the only field read as an int, and a non-numeric value throws and
				// stops the fields after it.
				item.media_count = jobj.getInt("media_count");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	private static List<QobuzBaseItem> parseArtistTracks(final JSONArray array) {
		if (array == null)
			return null;

		int count = array.length();
		List<QobuzBaseItem> results = new ArrayList<>();
		try {
			for (int i = 0; i < count; i++) {
				final JSONObject obj = array.getJSONObject(i);
				QobuzBaseItem item = parseArtistAlbumTracks(obj);
				if (item != null) {
					results.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the other list parsers, one bad entry discards the whole list, so the caller
			// gets null instead of a partial list.
			return null;
		}

		return results;
	}

}
