package com.galsaza.action.qobuz;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Qobuz catalogue requests and turns their JSON into model items. Parsers never throw
 * JSONException; they log it and return what they have.
 */
public class QobuzApi {

	/**
	 * Success and error results for a user-info request.
	 */
	public static interface UserInfoCallback {
		public void onSuccess(QobuzGetUserInfoItem item);

		public void onError(Throwable error);
	}

	/**
	 * The error code separates local JSON failures (500) from network failures (-1003 or -1004 in
	 * this file).
	 */
	public static interface ListCallback {
		public void onSuccess(List<QobuzBaseItem> items);

		public void onError(Throwable error, int errorCode);
	}

	/**
	 * 解析playlist json
	 * 
	 * @param jsonObject
	 * @return
	 */
	private static List<QobuzBaseItem> parsePlaylists(JSONObject jsonObject) {
		// A new list is built on every call, so the caller owns the result.
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("playlists")) {
					playlists = jsonObject.getJSONObject("playlists");
				}
				// The "null" string check also skips a playlists object whose text form is "null",
				// not only a missing key.
				if (playlists != null && !playlists.toString().equals("null")) {
					if (playlists.has("items")) {
						items = playlists.getJSONArray("items");
					}
				}
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						if (itemObj != null) {
							// An item is always added here, because parsePlaylistItem only returns
							// null for null input, which is excluded above.
							QobuzBaseItem item = parsePlaylistItem(itemObj);
							if (item != null) {
								list.add(item);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Never returns null; on missing keys or a JSON error it returns the items collected so
		// far, possibly none.
		return list;
	}

	/*
	 * Parses one playlist entry; fields read before a JSON error stay set.
	 */
	private static QobuzBaseItem parsePlaylistItem(JSONObject jsonObject) {
		QobuzPlaylistItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new QobuzPlaylistItem();
		try {
			if (jsonObject.has("tags")) {
				JSONArray jsonArray = jsonObject.getJSONArray("tags");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						JSONObject itemObj = jsonArray.getJSONObject(i);
						if (itemObj != null) {
							TagsItem tagItem = parseTag(itemObj);
							if (tagItem != null) {
								info.mTagsList.add(tagItem);
							}
						}
					}
				}
			}
			if (jsonObject.has("tracks_count")) {
				info.tracks_count = jsonObject.getString("tracks_count");
			}
			if (jsonObject.has("public_at")) {
				info.public_at = jsonObject.getString("public_at");
			}

			if (jsonObject.has("genres")) {
				JSONArray jsonArray = jsonObject.getJSONArray("genres");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						JSONObject itemObj = jsonArray.getJSONObject(i);
						if (itemObj != null) {
							GenresItem genresItem = parseGenre(itemObj);
							if (genresItem != null) {
								info.mGenresList.add(genresItem);
							}
						}
					}
				}
			}

			if (jsonObject.has("images150")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images150");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isEmpty(item)) {
							// The index is written into a fixed array, so an images150 array
							// longer than image_small throws ArrayIndexOutOfBoundsException, which
							// the JSONException catch does not handle. Empty strings leave their
							// slot unchanged.
							info.image_small[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("is_collaborative")) {
				info.is_collaborative = jsonObject.getBoolean("is_collaborative");
			}
			if (jsonObject.has("images300")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images300");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isEmpty(item)) {
							// Same indexed write into image_large, bounded by that array's length.
							info.image_large[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("users_count")) {
				info.users_count = jsonObject.getString("users_count");
			}
			if (jsonObject.has("id")) {
				info.id = jsonObject.getString("id");
			}
			if (jsonObject.has("duration")) {
				info.duration = jsonObject.getString("duration");
			}
			if (jsonObject.has("updated_at")) {
				info.updated_at = jsonObject.getString("updated_at");
			}
			if (jsonObject.has("is_featured")) {
				info.is_featured = jsonObject.getBoolean("is_featured");
			}
			if (jsonObject.has("is_public")) {
				info.is_public = jsonObject.getBoolean("is_public");
			}
			if (jsonObject.has("description")) {
				info.description = jsonObject.getString("description");
			}
			if (jsonObject.has("is_published")) {
				info.is_published = jsonObject.getBoolean("is_published");
			}

			if (jsonObject.has("name")) {
				info.name = jsonObject.getString("name");
			}
			if (jsonObject.has("images")) {
				JSONArray jsonArray = jsonObject.getJSONArray("images");
				if (jsonArray != null) {
					for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
						String item = jsonArray.getString(i);
						if (!StringUtils.isEmpty(item)) {
							// Same indexed write into image_thumbnail, bounded by that array's
							// length.
							info.image_thumbnail[i] = item;
						}
					}
				}
			}
			if (jsonObject.has("created_at")) {
				info.created_at = jsonObject.getString("created_at");
			}

			if (jsonObject.has("owner")) {
				JSONObject ownerObj = jsonObject.getJSONObject("owner");
				if (ownerObj.has("id")) {
					info.owner_id = ownerObj.getString("id");
				}
				if (ownerObj.has("name")) {
					info.owner_name = ownerObj.getString("name");
				}
			}
		} catch (JSONException e) {
			// The partly filled item is still returned, unlike parseGenre and parseTag, which
			// return null on a JSON error.
			e.printStackTrace();
		}
		return info;
	}

	/*
	 * Playlist子项之一genres
	 */
	private static GenresItem parseGenre(JSONObject jsonObject) {
		GenresItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new GenresItem();
		try {
			if (jsonObject.has("id")) {
				info.id = jsonObject.getString("id");
			}
			if (jsonObject.has("percent")) {
				info.percent = jsonObject.getString("percent");
			}
			if (jsonObject.has("name")) {
				info.name = jsonObject.getString("name");
			}
			if (jsonObject.has("slug")) {
				info.slug = jsonObject.getString("slug");
			}
			if (jsonObject.has("color")) {
				info.color = jsonObject.getString("color");
			}
			if (jsonObject.has("path")) {
				JSONArray jsonArray = jsonObject.getJSONArray("path");
				for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
					// Each path element must be numeric; one bad element discards the genre.
					int item = jsonArray.getInt(i);
					info.path.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error drops the whole genre, so the caller skips it instead of adding a
			// partial one.
			info = null;
		}
		return info;
	}

	/*
	 * Playlist子项之一tags
	 */
	private static TagsItem parseTag(JSONObject jsonObject) {
		TagsItem info = null;
		if (jsonObject == null) {
			return info;
		}

		info = new TagsItem();
		try {
			if (jsonObject.has("featured_tag_id")) {
				info.featured_tag_id = jsonObject.getString("featured_tag_id");
			}
			if (jsonObject.has("color")) {
				info.color = jsonObject.getString("color");
			}
			if (jsonObject.has("name_json")) {
				info.name_json = jsonObject.getString("name_json");
			}
			if (jsonObject.has("genre_id")) {
				info.genre_id = jsonObject.getString("genre_id");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error drops the whole tag rather than keeping a partial one.
			info = null;
		}
		return info;
	}

	/**
	 * fetch most-streamed albums; a cached response is delivered first, then
	 * the network result
	 */
	public static void fetchStreamingCharts(int offset, int limit, final ListCallback callback) {
		String selectGenres = QobuzLocalStore.getInstance().getCheckedGenreIds();
		// limit 每页的显示个数 offset 偏移值
		final String url = String.format(
				"http://www.qobuz.com/api.json/0.2/album/getFeatured?" + "type=most-streamed&app_id=%s&offset=%d&limit=%d&"
						+ "genre_ids=%s&user_auth_token=%s", QobuzAppConfig.appId, offset, limit, selectGenres,
				getAuthToken());

		// Pages are told apart only by this URL, which carries offset, limit, the checked genre
		// ids and the auth token; changing any of them misses any earlier cache entry.
		QobuzRequestBody request = QobuzSearchCache.getInstance().loadSearch(url);
		// A cached response is delivered before the network request, so on a cache hit the
		// callback's onSuccess can run twice: first with cached items, then with fresh ones.
		// Callers must accept a replaced list.
		if (request != null && request.searchUrl != null && request.searchUrl.length() > 0) {
			String content = new String(request.content);
			try {

				JSONObject jsonObject = new JSONObject(content);
				List<QobuzBaseItem> items = parseAlbums(jsonObject);
				// This runs synchronously on the caller's thread, before the HTTP request is even
				// issued.
				callback.onSuccess(items);
			} catch (JSONException e) {
				e.printStackTrace();
				// A cache entry that is not valid JSON reports error code 500, and the network
				// request below still runs.
				callback.onError(new Exception("json error"), 500);
			}
		}

		AppLogger.log("MUZO-UI", "searchStreamingCharts url = " + url);
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					onFailure(new Exception("err"));
					return;
				}

				HttpResponse response = (HttpResponse) result;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String content = response.body;

				// The raw response is cached before it is parsed, so a body that later fails to
				// parse is still stored and read back on the next call for the same URL.
				QobuzRequestBody cacheRequest = new QobuzRequestBody();
				cacheRequest.searchUrl = url;
				cacheRequest.content = content.getBytes();
				QobuzSearchCache.getInstance().saveSearch(cacheRequest);
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<QobuzBaseItem> items = parseAlbums(jsonObject);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}

			}

			@Override
			public void onFailure(Exception error) {
				if (callback != null) {
					// Network failure for streaming charts reports -1003; best sellers uses -1004,
					// so callers can tell the two requests apart by the code.
					callback.onError(error, -1003);
				}
			}
		});
	}

	/**
	 * Reads albums.items; a missing key yields an empty list, and a JSON error mid-array keeps the
	 * albums parsed before it.
	 */
	private static List<QobuzBaseItem> parseAlbums(JSONObject jsonObject) {
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("albums")) {
					playlists = jsonObject.getJSONObject("albums");
				}
				if (playlists != null && playlists.has("items")) {
					items = playlists.getJSONArray("items");
				}
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						// Null elements are not filtered here; parseStreamingChartsAlbum turns
						// null into an empty item, which is still added.
						QobuzBaseItem item = parseStreamingChartsAlbum(itemObj);
						if (item != null) {
							list.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/*
	 * parse Album
	 */
	private static QobuzBaseItem parseStreamingChartsAlbum(JSONObject jsonObject) {
		// The item is created before the null check, so null input yields an empty item, never
		// null.
		QobuzStreamingChartsItem item = new QobuzStreamingChartsItem();
		if (jsonObject == null) {
			return item;
		}
		try {
			if (jsonObject.has("image")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("image");
				if (tempJsonObejct.has("thumbnail"))
					item.image_thumbnail = tempJsonObejct.getString("thumbnail");
				if (tempJsonObejct.has("small"))
					item.image_small = tempJsonObejct.getString("small");
				if (tempJsonObejct.has("large"))
					item.image_large = tempJsonObejct.getString("large");
			}
			if (jsonObject.has("media_count")) {
				item.media_count = jsonObject.getInt("media_count");
			}
			if (jsonObject.has("artist")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("artist");
				if (tempJsonObejct.has("name"))
					item.artist_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.artist_id = tempJsonObejct.getString("id");
				if (tempJsonObejct.has("albums_count"))
					item.artist_albums_count = tempJsonObejct.getInt("albums_count");
				if (tempJsonObejct.has("slug"))
					item.artist_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("label")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("label");
				if (tempJsonObejct.has("name"))
					item.label_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.label_id = tempJsonObejct.getInt("id");
				if (tempJsonObejct.has("albums_count"))
					item.label_albums_count = tempJsonObejct.getInt("albums_count");
				if (tempJsonObejct.has("supplier_id"))
					item.label_supplier_id = tempJsonObejct.getInt("supplier_id");
				if (tempJsonObejct.has("slug"))
					item.label_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("released_at")) {
				item.released_at = jsonObject.getString("released_at");
			}
			if (jsonObject.has("title")) {
				item.title = jsonObject.getString("title");
			}
			if (jsonObject.has("qobuz_id")) {
				// getLong and getInt also coerce numeric strings, but a non-numeric value throws
				// and stops parsing the remaining fields.
				item.qobuz_id = jsonObject.getLong("qobuz_id");
			}
			if (jsonObject.has("duration")) {
				item.duration = jsonObject.getLong("duration");
			}
			if (jsonObject.has("tracks_count")) {
				item.tracks_count = jsonObject.getInt("tracks_count");
			}
			if (jsonObject.has("popularity")) {
				item.popularity = jsonObject.getString("popularity");
			}
			if (jsonObject.has("genre")) {
				JSONObject tempJsonObejct = jsonObject.getJSONObject("genre");
				if (tempJsonObejct.has("name"))
					item.genre_name = tempJsonObejct.getString("name");
				if (tempJsonObejct.has("id"))
					item.genre_id = tempJsonObejct.getInt("id");
				if (tempJsonObejct.has("color"))
					item.genre_color = tempJsonObejct.getString("color");
				if (tempJsonObejct.has("slug"))
					item.genre_slug = tempJsonObejct.getString("slug");
			}
			if (jsonObject.has("id")) {
				item.id = jsonObject.getString("id");
			}
			if (jsonObject.has("streamable_at")) {
				item.streamable_at = jsonObject.getString("streamable_at");
			}
			if (jsonObject.has("maximum_sampling_rate")) {
				item.maximum_sampling_rate = jsonObject.getString("maximum_sampling_rate");
			}
			if (jsonObject.has("maximum_bit_depth")) {
				item.maximum_bit_depth = jsonObject.getString("maximum_bit_depth");
			}
			if (jsonObject.has("hires")) {
				item.hires = jsonObject.getBoolean("hires");
			}
			if (jsonObject.has("purchasable")) {
				item.purchasable = jsonObject.getBoolean("purchasable");
			}
			if (jsonObject.has("streamable")) {
				item.streamable = jsonObject.getBoolean("streamable");
			}
			if (jsonObject.has("previewable")) {
				item.previewable = jsonObject.getBoolean("previewable");
			}
			if (jsonObject.has("sampleable")) {
				item.sampleable = jsonObject.getBoolean("sampleable");
			}
			if (jsonObject.has("downloadable")) {
				item.downloadable = jsonObject.getBoolean("downloadable");
			}
			if (jsonObject.has("displayable")) {
				item.displayable = jsonObject.getBoolean("displayable");
			}

		} catch (JSONException e) {
			// On a JSON error the fields read so far stay set, and the partial item is returned.
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Same cache-then-network flow as fetchStreamingCharts, with type=best-sellers, a different
	 * item parser and failure code -1004.
	 */
	public static void fetchBestSellers(int offset, int limit, final ListCallback callback) {
		String selectGenres = QobuzLocalStore.getInstance().getCheckedGenreIds();
		// limit 每页的显示个数 offset 偏移值
		final String url = String.format(
				"http://www.qobuz.com/api.json/0.2/album/getFeatured?"
						+ "type=best-sellers&app_id=%s&offset=%d&limit=%d&" + "genre_ids=%s&user_auth_token=%s",
				QobuzAppConfig.appId, offset, limit, selectGenres, getAuthToken());

		// On a cache hit the callback can fire twice, once with cached items and once from the
		// network.
		QobuzRequestBody request = QobuzSearchCache.getInstance().loadSearch(url);
		if (request != null && request.searchUrl != null && request.searchUrl.length() > 0) {
			String content = new String(request.content);
			try {

				JSONObject jsonObject = new JSONObject(content);
				List<QobuzBaseItem> items = parseBestSellerAlbums(jsonObject);
				callback.onSuccess(items);
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onError(new Exception("json error"), 500);
			}
		}

		AppLogger.log("MUZO-UI", "request url = " + url);
		HttpClient2.getInstance().getWithHeaders(getListeners(), url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					onFailure(new Exception("err"));
					return;
				}

				HttpResponse response = (HttpResponse) result;
				if (response == null) {
					onFailure(new Exception("err"));
					return;
				}

				String content = response.body;

				QobuzRequestBody cacheRequest = new QobuzRequestBody();
				cacheRequest.searchUrl = url;
				cacheRequest.content = content.getBytes();
				QobuzSearchCache.getInstance().saveSearch(cacheRequest);
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<QobuzBaseItem> items = parseBestSellerAlbums(jsonObject);
					callback.onSuccess(items);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Exception("json error"), 500);
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (callback != null) {
					callback.onError(error, -1004);
				}
			}
		});
	}

	/**
	 * Same shape as parseAlbums, but each entry goes through parseDownloadChart.
	 */
	private static List<QobuzBaseItem> parseBestSellerAlbums(JSONObject jsonObject) {
		List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
		if (jsonObject != null) {
			try {
				JSONObject playlists = null;
				JSONArray items = null;
				if (jsonObject.has("albums")) {
					playlists = jsonObject.getJSONObject("albums");
				}
				if (playlists != null && playlists.has("items")) {
					items = playlists.getJSONArray("items");
				}
				if (items != null) {
					int len = items.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = items.getJSONObject(i);
						QobuzBaseItem item = parseDownloadChart(itemObj);
						if (item != null) {
							list.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}


}
