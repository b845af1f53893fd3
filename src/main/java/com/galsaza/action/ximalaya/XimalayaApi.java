/*
 * Wraps the remote audio API as static asynchronous calls. Each public fetch or search method
 * formats a GET URL that carries the app key, device id, a fixed client type and package id, the
 * current access token and a signature. It sends that URL through HttpClient2 with the default
 * headers and hands the parsed JSON to a caller callback. requestAccessToken must succeed first,
 * because it stores the token in the XimalayaSession singleton that every later URL reads when it
 * is built. Responses are either bare JSON arrays, or paged objects whose counters fill an
 * XmlyNewAlbumListItem and whose list goes through one of the private parse methods.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Shared state lives in XimalayaSession, and results go
 * to the callback each method is given rather than being returned.
 */
public class XimalayaApi {

	/**
	 * Gets an access token by POSTing a client-credentials form. On success the token is written
	 * to XimalayaSession and callback.onSuccess receives null, so callers must read the token from
	 * the session, not from the callback argument. A null response, an unparsable body and a blank
	 * token all end in callback.onFailure.
	 */
	public static void requestAccessToken(final DataCallback callback) {
		String actionUrl = String.format("https://api.ximalaya.com/oauth2/access_token",
				"YOUR_APP_KEY", "YOUR_APP_SECRET");
		// The credentials travel in the form body as client_id, client_secret and grant_type, not
		// in the query string.
		List<Param> params = new ArrayList<>();
		params.add(new Param("client_id", "YOUR_APP_KEY"));
		params.add(new Param("client_secret", "YOUR_APP_SECRET"));
		params.add(new Param("grant_type", "client_credentials"));

		// Each request builds a fresh default header list; no header is added to it here.
		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().postHeadersAndForm(actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						// A null result is sent to this object's own onFailure, so the caller sees
						// the same failure path as for a network error.
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						String accessToken = parseAccessToken(response.body);
						// parseAccessToken returns an empty string both when the key is missing
						// and when the body is not valid JSON, so this one blank check covers both
						// cases.
						if (StringUtils.isBlank(accessToken)) {
							onFailure(new Exception("requese faild"));
							return;
						}
						// The token is stored before the caller is notified, so any request the
						// caller builds inside its onSuccess already carries the new token.
						XimalayaSession.getInstance().accessToken = accessToken;

						// Unlike onFailure, this call has no null check, so a non-null callback is
						// required for the success path.
						callback.onSuccess(null);

					}

					@Override
					public void onFailure(Exception e) {
						// When no callback was given, the null check makes a failure pass
						// silently.
						if (callback != null) {
							callback.onFailure(e);
						}
					}
				}, headers, params);
	}

	/**
	 * Reads access_token from a JSON object body. It never returns null: an absent key or invalid
	 * JSON leaves the initial empty string, which the caller treats as a failure through isBlank.
	 */
	private static String parseAccessToken(String jsonString) {
		String token = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("access_token")) {
				token = jsonObject.getString("access_token");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return token;
	}

	/**
	 * Lists content categories. The endpoint sends no extra query parameters, so the signature is
	 * computed with sign(null). On success the callback gets a list of XmlyNewCategoriesListItem
	 * entries.
	 */
	public static void fetchCategories(final DataCallback callback) {
		// The device id and access token are read from the session when the URL is formatted. A
		// token refreshed later does not change a request already built.
		String actionUrl = String
				.format("http://api.ximalaya.com/categories/list?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&sig=%s",
						"YOUR_APP_KEY",
						XimalayaSession.getInstance().deviceId,
						2, "com.galsaza",
						XimalayaSession.getInstance().accessToken,
						XimalayaSession.getInstance().sign(null));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						// The cast assumes HttpClient2 delivers an HttpResponse on success; only
						// its body string is used, and the status is not checked here.
						HttpResponse response = (HttpResponse) result;
						try {
							// The body must be a top-level JSON array. An object or invalid text
							// throws JSONException, which turns into a failure callback.
							JSONArray array = new JSONArray(response.body);

							List<XmlyNewBaseItem> items = parseCategories(array);
							callback.onSuccess(items);

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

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
	 * Maps each array element to an XmlyNewCategoriesListItem in array order. A null or empty
	 * array yields an empty list, never null. An absent key leaves that field at its default. An
	 * element that is not an object, or a field of the wrong type, throws inside the per-element
	 * try, so only that element is dropped. For example, three elements where the second has id
	 * "abc" give a list of two.
	 */
	private static List<XmlyNewBaseItem> parseCategories(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewCategoriesListItem item = new XmlyNewCategoriesListItem();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.id = jsonObject.getInt("id");
				}

				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}

				if (jsonObject.has("category_name")) {
					item.category_name = jsonObject.getString("category_name");
				}

				if (jsonObject.has("cover_url_small")) {
					item.cover_url_small = jsonObject
							.getString("cover_url_small");
				}

				if (jsonObject.has("cover_url_middle")) {
					item.cover_url_middle = jsonObject
							.getString("cover_url_middle");
				}

				if (jsonObject.has("cover_url_large")) {
					item.cover_url_large = jsonObject
							.getString("cover_url_large");
				}

				if (jsonObject.has("order_num")) {
					item.order_num = jsonObject.getInt("order_num");
				}
				// This add runs only after every field read above succeeded; an exception jumps
				// past it to the catch.
				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Lists provinces for live radio. The province_code read from each entry has the same name as
	 * the province_code query parameter that buildRadiosUrl sends.
	 */
	public static void fetchLiveProvinces(final DataCallback callback) {
		String actionUrl = String.format(
				"http://api.ximalaya.com/live/provinces?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
				"YOUR_APP_KEY",
				2, XimalayaSession.getInstance().deviceId,
				"com.galsaza", XimalayaSession.getInstance().accessToken,
				XimalayaSession.getInstance().sign(null));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							// As with categories, the body must be a bare JSON array; any other
							// shape becomes a failure.
							JSONArray array = new JSONArray(response.body);

							List<XmlyNewBaseItem> items = parseProvinces(array);
							callback.onSuccess(items);

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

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
	 * Follows the same per-element rules as parseCategories and produces XmlyNewZhiboItemInfo
	 * entries. Here updated_at and created_at are read as strings, while parseAlbums, parseTracks
	 * and parseRadios read their timestamps as longs.
	 */
	private static List<XmlyNewBaseItem> parseProvinces(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewZhiboItemInfo item = new XmlyNewZhiboItemInfo();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.id = jsonObject.getInt("id");
				}

				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}

				if (jsonObject.has("province_code")) {
					item.province_code = jsonObject.getInt("province_code");
				}

				if (jsonObject.has("province_name")) {
					item.province_name = jsonObject.getString("province_name");
				}

				if (jsonObject.has("updated_at")) {
					item.updated_at = jsonObject.getString("updated_at");
				}

				if (jsonObject.has("created_at")) {
					item.created_at = jsonObject.getString("created_at");
				}

				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Lists announcer categories, signed with no extra parameters like the other array endpoints.
	 * Each entry becomes an XmlyNewZhuboItemInfo.
	 */
	public static void fetchAnnouncerCategories(final DataCallback callback) {
		String actionUrl = String.format(
				"http://api.ximalaya.com/announcers/categories?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
				"YOUR_APP_KEY",
				2, XimalayaSession.getInstance().deviceId,
				"com.galsaza", XimalayaSession.getInstance().accessToken,
				XimalayaSession.getInstance().sign(null));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							// An object body, or an array holding non-objects, either fails here
							// or drops elements later in parseAnnouncerCategories.
							JSONArray array = new JSONArray(response.body);

							List<XmlyNewBaseItem> items = parseAnnouncerCategories(array);
							callback.onSuccess(items);

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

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
	 * Reads id, kind, vcategory_name and order_num per element. A malformed element is logged and
	 * skipped, and an empty or null array gives an empty list.
	 */
	private static List<XmlyNewBaseItem> parseAnnouncerCategories(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewZhuboItemInfo item = new XmlyNewZhuboItemInfo();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.id = jsonObject.getInt("id");
				}

				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}

				if (jsonObject.has("vcategory_name")) {
					item.vcategory_name = jsonObject.getString("vcategory_name");
				}

				if (jsonObject.has("order_num")) {
					item.order_num = jsonObject.getInt("order_num");
				}

				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Lists the tags of one category. The two extra query values, category_id and the fixed type
	 * 0, are also put into the TreeMap passed to sign, so the signed set matches the extra
	 * parameters in the URL. A TreeMap iterates its keys in ascending order.
	 */
	public static void fetchTags(final int categoryId, final DataCallback callback) {
		Map<String, String> params = new TreeMap<>();
		params.put("category_id", categoryId + "");
		params.put("type", 0 + "");

		// Both extra values are integers formatted with %d, so they need no URL encoding.
		String actionUrl = String.format("http://api.ximalaya.com/tags/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&type=%d&sig=%s",
				"YOUR_APP_KEY", 2,
				XimalayaSession.getInstance().deviceId, "com.galsaza",
				XimalayaSession.getInstance().accessToken, categoryId, 0,
				XimalayaSession.getInstance().sign(params));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONArray array = new JSONArray(response.body);

							List<XmlyNewBaseItem> items = parseTags(array);
							callback.onSuccess(items);

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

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
	 * Reads no id for tags. Each item carries kind, tag_name and three cover sizes, and tag_name
	 * is the kind of text fetchAlbumsByTag takes as tagName.
	 */
	private static List<XmlyNewBaseItem> parseTags(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewTagListItem item = new XmlyNewTagListItem();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}

				if (jsonObject.has("tag_name")) {
					item.tag_name = jsonObject.getString("tag_name");
				}

				if (jsonObject.has("cover_url_small")) {
					item.cover_url_small = jsonObject
							.getString("cover_url_small");
				}

				if (jsonObject.has("cover_url_middle")) {
					item.cover_url_middle = jsonObject
							.getString("cover_url_middle");
				}

				if (jsonObject.has("cover_url_large")) {
					item.cover_url_large = jsonObject
							.getString("cover_url_large");
				}

				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return items;
	}

	/**
	 * Pages through the albums of a category and tag. page, count and calc_dimension go into both
	 * the query and the signed map. The callback receives page metadata plus the albums parsed by
	 * parseAlbums.
	 */
	public static void fetchAlbumsByTag(int categoryId, String tagName,
			int calc_dimension, int page, int count, PagedListCallback callback) {
		Map<String, String> params = new TreeMap<>();
		params.put("category_id", categoryId + "");
		// The signed map keeps the raw tag text; only the URL copy below is percent-encoded. A
		// null tagName makes URLEncoder.encode throw NullPointerException before any request is
		// sent.
		params.put("tag_name", tagName);
		params.put("calc_dimension", calc_dimension + "");
		params.put("page", page + "");
		params.put("count", count + "");
		// If encoding failed, the URL would stay empty and still be requested. UTF-8 is a charset
		// every Java platform must support, so that catch is not expected to run.
		String actionUrl = "";
		try {
			actionUrl = String.format("http://api.ximalaya.com/albums/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&tag_name=%s&calc_dimension=%d&page=%d&count=%d&sig=%s",
					"YOUR_APP_KEY", 2,
					XimalayaSession.getInstance().deviceId, "com.galsaza",
					XimalayaSession.getInstance().accessToken, categoryId,
					URLEncoder.encode(tagName, "UTF-8"), calc_dimension, page, count,
					XimalayaSession.getInstance().sign(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							// The paged endpoints return a JSON object. Its counters are optional,
							// but without an albums array the response is reported as a failure
							// even if the counters parsed.
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("category_id")) {
								metaInfo.category_id = jsonObject
										.getInt("category_id");
							}

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// tag_name is copied into the metadata only when the response echoes
							// it back.
							if (jsonObject.has("tag_name")) {
								metaInfo.tag_name = jsonObject
										.getString("tag_name");
							}

							if (jsonObject.has("albums")) {
								JSONArray array = jsonObject
										.getJSONArray("albums");
								List<XmlyNewBaseItem> items = parseAlbums(array);
								// On success the callback receives two values: metadata, then the
								// list.
								callback.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}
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
	 * Shared by fetchAlbumsByTag, fetchAlbumsByAnnouncer and searchAlbums. The JSON id goes into
	 * albumId rather than id. updated_at and created_at must be numeric, because getLong throws on
	 * other text and drops the album. The output keeps array order and skips only malformed
	 * elements.
	 */
	private static List<XmlyNewBaseItem> parseAlbums(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewAlbumListHotItem item = new XmlyNewAlbumListHotItem();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.albumId = jsonObject.getInt("id");
				}

				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}

				if (jsonObject.has("category_id")) {
					item.category_id = jsonObject.getInt("category_id");
				}

				if (jsonObject.has("album_title")) {
					item.album_title = jsonObject.getString("album_title");
				}

				if (jsonObject.has("album_tags")) {
					item.album_tags = jsonObject.getString("album_tags");
				}

				if (jsonObject.has("album_intro")) {
					item.album_intro = jsonObject.getString("album_intro");
				}

				if (jsonObject.has("play_count")) {
					item.play_count = jsonObject.getInt("play_count");
				}

				if (jsonObject.has("favorite_count")) {
					item.favorite_count = jsonObject.getInt("favorite_count");
				}

				if (jsonObject.has("include_track_count")) {
					item.include_track_count = jsonObject
							.getInt("include_track_count");
				}

				if (jsonObject.has("is_finished")) {
					item.is_finished = jsonObject.getInt("is_finished");
				}

				if (jsonObject.has("updated_at")) {
					item.updated_at = jsonObject.getLong("updated_at");
				}

				if (jsonObject.has("created_at")) {
					item.created_at = jsonObject.getLong("created_at");
				}

				if (jsonObject.has("cover_url_small")) {
					item.cover_url_small = jsonObject
							.getString("cover_url_small");
				}

				if (jsonObject.has("cover_url_middle")) {
					item.cover_url_middle = jsonObject
							.getString("cover_url_middle");
				}

				if (jsonObject.has("cover_url_large")) {
					item.cover_url_large = jsonObject
							.getString("cover_url_large");
				}
				
				// Fall back to the announcer's avatar when the album has no large cover
				if(StringUtils.isBlank(item.cover_url_large)) {
					// The large cover stays blank when the album has no announcer object or the
					// announcer has no avatar_url. An announcer value that is not an object
					// throws, and the whole album is dropped.
					if(jsonObject.has("announcer")) {
						JSONObject announcerObj = jsonObject.getJSONObject("announcer");
						if(announcerObj.has("avatar_url")) {
							item.cover_url_large = announcerObj.getString("avatar_url");
						}
					}
				}

				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Builds the signed URL for one page of an album's tracks without sending it; fetchAlbumBrowse
	 * uses it. sort is put into the URL without encoding, so it must already be URL-safe, and its
	 * raw value is what gets signed.
	 */
	public static String buildAlbumBrowseUrl(int albumId, String sort, int page, int count) {
		Map<String, String> params = new TreeMap<>();
		// The TreeMap orders its keys as album_id, count, page, sort, whatever order the URL lists
		// them in.
		params.put("album_id", albumId + "");
		params.put("sort", sort);
		params.put("page", page + "");
		params.put("count", count + "");
		String actionUrl;
		actionUrl = String.format("http://api.ximalaya.com/albums/browse?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&album_id=%d&page=%d&count=%d&sort=%s&sig=%s",
				"YOUR_APP_KEY", 2,
				XimalayaSession.getInstance().deviceId, "com.galsaza",
				XimalayaSession.getInstance().accessToken, albumId, page, count, sort,
				XimalayaSession.getInstance().sign(params));
		return actionUrl;
	}

	/**
	 * Fetches one page of the tracks in an album. The callback receives metadata with the page
	 * counters and category_id, plus XmlyNewAlbumListDetailItem entries from parseTracks.
	 */
	public static void fetchAlbumBrowse(int albumId, String sort, int page, int count,
			AlbumPageCallback callback) {
		final AlbumPageCallback cb = callback;
		String actionUrl = buildAlbumBrowseUrl(albumId, sort, page, count);
		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("category_id")) {
								metaInfo.category_id = jsonObject
										.getInt("category_id");
							}

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// The tracks array is required. Without it the response counts as a
							// failure, even though the counters above may already be filled.
							if (jsonObject.has("tracks")) {
								JSONArray array = jsonObject
										.getJSONArray("tracks");
								List<XmlyNewBaseItem> items = parseTracks(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Shared by fetchAlbumBrowse and searchTracks. Besides the flat track fields, it flattens the
	 * nested announcer object into announcer_id, announcer_kind and announcer_nickname; an
	 * announcer that is not an object throws and drops the track. Each of the play URLs is kept in
	 * its own field, and any that are absent stay at their defaults.
	 */
	private static List<XmlyNewBaseItem> parseTracks(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewAlbumListDetailItem detailItem = new XmlyNewAlbumListDetailItem();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					detailItem.id = jsonObject.getInt("id");
				}
				if (jsonObject.has("kind")) {
					detailItem.kind = jsonObject.getString("kind");
				}
				if (jsonObject.has("category_id")) {
					detailItem.category_id = jsonObject.getInt("category_id");
				}
				if (jsonObject.has("track_title")) {
					detailItem.track_title = jsonObject
							.getString("track_title");
				}
				if (jsonObject.has("track_tags")) {
					detailItem.track_tags = jsonObject.getString("track_tags");
				}
				if (jsonObject.has("track_intro")) {
					detailItem.track_intro = jsonObject
							.getString("track_intro");

				}
				if (jsonObject.has("play_count")) {
					detailItem.play_count = jsonObject.getInt("play_count");
				}
				if (jsonObject.has("favorite_count")) {
					detailItem.favorite_count = jsonObject
							.getInt("favorite_count");
				}
				if (jsonObject.has("cover_url_small")) {
					detailItem.cover_url_small = jsonObject
							.getString("cover_url_small");
				}
				if (jsonObject.has("cover_url_middle")) {
					detailItem.cover_url_middle = jsonObject
							.getString("cover_url_middle");
				}
				if (jsonObject.has("cover_url_large")) {
					detailItem.cover_url_large = jsonObject
							.getString("cover_url_large");
				}
				// The announcer fields are set only when the nested object and each key exist.
				// Otherwise they keep their defaults, and the track is still kept.
				if (jsonObject.has("announcer")) {
					JSONObject nestedObject = jsonObject
							.getJSONObject("announcer");
					if (nestedObject.has("id")) {
						detailItem.announcer_id = nestedObject.getInt("id");
					}
					if (nestedObject.has("kind")) {
						detailItem.announcer_kind = nestedObject
								.getString("kind");
					}
					if (nestedObject.has("nickname")) {
						detailItem.announcer_nickname = nestedObject
								.getString("nickname");
					}
				}
				if (jsonObject.has("updated_at")) {
					detailItem.updated_at = jsonObject.getLong("updated_at");
				}
				if (jsonObject.has("created_at")) {
					detailItem.created_at = jsonObject.getLong("created_at");
				}
				// duration is read as an int here, whereas formatDuration and parseDurationMillis
				// take a decimal string that they multiply by 1000.
				if (jsonObject.has("duration")) {
					detailItem.duration = jsonObject.getInt("duration");
				}
				if (jsonObject.has("comment_count")) {
					detailItem.comment_count = jsonObject
							.getInt("comment_count");
				}
				if (jsonObject.has("play_url_32")) {
					detailItem.play_url_32 = jsonObject.getString("play_url_32");
				}
				if (jsonObject.has("play_url_64")) {
					detailItem.play_url_64 = jsonObject.getString("play_url_64");
				}
				if (jsonObject.has("play_url_64_m4a")) {
					detailItem.play_url_64_m4a = jsonObject
							.getString("play_url_64_m4a");
				}
				if (jsonObject.has("play_url_24_m4a")) {
					detailItem.play_url_24_m4a = jsonObject
							.getString("play_url_24_m4a");
				}
				if (jsonObject.has("order_num")) {
					detailItem.order_num = jsonObject.getInt("order_num");
				}
				items.add(detailItem);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Builds the signed URL for a page of live radio stations, filtered by radioType and
	 * provinceCode. All four extra values are integers formatted with %d, so none needs encoding.
	 */
	public static String buildRadiosUrl(int radioType, int provinceCode, int page, int count) {
		Map<String, String> params = new TreeMap<>();
		params.put("radio_type", radioType + "");
		params.put("province_code", provinceCode + "");
		params.put("page", page + "");
		params.put("count", count + "");

		String actionUrl;
		actionUrl = String.format("http://api.ximalaya.com/live/radios?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&radio_type=%d&province_code=%d&page=%d&count=%d&sig=%s",
				"YOUR_APP_KEY", 2,
				XimalayaSession.getInstance().deviceId, "com.galsaza",
				XimalayaSession.getInstance().accessToken, radioType, provinceCode,
				page, count, XimalayaSession.getInstance().sign(params));
		return actionUrl;

	}

	/**
	 * Sends the URL from buildRadiosUrl and passes the stations from parseRadios to the callback.
	 * The metadata carries only the page counters, since category_id is not read for radios.
	 */
	public static void fetchRadios(int radioType, int provinceCode, int page, int count,
			AlbumPageCallback callback) {
		final AlbumPageCallback cb = callback;

		String actionUrl = buildRadiosUrl(radioType, provinceCode, page, count);

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {

							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// A missing radios array is a failure, which matches how the album and
							// track endpoints treat their lists.
							if (jsonObject.has("radios")) {
								JSONArray array = jsonObject
										.getJSONArray("radios");
								List<XmlyNewBaseItem> items = parseRadios(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							onFailure(new Exception("requese faild"));
						}
					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Shared by fetchRadios and searchRadios. Each entry becomes an XmlyNewZhiboStationItemInfo,
	 * with each stream URL in its own field. Only the small and large covers are read, so
	 * cover_url_middle is never set here. Timestamps must be numeric, or the station is dropped.
	 */
	private static List<XmlyNewBaseItem> parseRadios(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewZhiboStationItemInfo item = new XmlyNewZhiboStationItemInfo();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.id = jsonObject.getInt("id");
				}
				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}
				if (jsonObject.has("program_name")) {
					item.program_name = jsonObject.getString("program_name");
				}
				if (jsonObject.has("radio_name")) {
					item.radio_name = jsonObject.getString("radio_name");
				}
				if (jsonObject.has("radio_desc")) {
					item.radio_desc = jsonObject.getString("radio_desc");
				}
				if (jsonObject.has("schedule_id")) {
					item.schedule_id = jsonObject.getInt("schedule_id");
				}
				if (jsonObject.has("rate24_aac_url")) {
					item.rate24_aac_url = jsonObject.getString("rate24_aac_url");
				}
				if (jsonObject.has("rate64_aac_url")) {
					item.rate64_aac_url = jsonObject.getString("rate64_aac_url");
				}
				if (jsonObject.has("rate24_ts_url")) {
					item.rate24_ts_url = jsonObject.getString("rate24_ts_url");
				}
				if (jsonObject.has("rate64_ts_url")) {
					item.rate64_ts_url = jsonObject.getString("rate64_ts_url");
				}
				if (jsonObject.has("radio_play_count")) {
					item.radio_play_count = jsonObject
							.getInt("radio_play_count");
				}
				if (jsonObject.has("cover_url_small")) {
					item.cover_url_small = jsonObject
							.getString("cover_url_small");

				}
				if (jsonObject.has("cover_url_large")) {
					item.cover_url_large = jsonObject
							.getString("cover_url_large");
				}
				if (jsonObject.has("updated_at")) {
					item.updated_at = jsonObject.getLong("updated_at");
				}
				if (jsonObject.has("created_at")) {
					item.created_at = jsonObject.getLong("created_at");
				}
				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Returns only the signing map. fetchAnnouncers formats its URL separately, so a parameter
	 * added here must also be added to that format string, or the signed set and the query will
	 * disagree.
	 */
	public static Map<String, String> buildAnnouncersParams(int vcategoryId, int page, int count, int calcDimension) {
		Map<String, String> params = new TreeMap<>();
		params.put("vcategory_id", vcategoryId + "");
		params.put("calc_dimension", calcDimension + "");
		params.put("page", page + "");
		params.put("count", count + "");
		return params;
	}

	/**
	 * Pages through the announcers in one vcategory, ranked by calcDimension. The callback
	 * receives metadata and XmlyNewZhuboAnnouncersItemInfo entries from parseAnnouncers.
	 */
	public static void fetchAnnouncers(int vcategoryId, int page, int count, int calcDimension,
			PagedListCallback callback) {
		final PagedListCallback cb = callback;
		Map<String, String> params = buildAnnouncersParams(vcategoryId, page, count, calcDimension);
		// The URL lists page before calc_dimension and count, but only the map reaches sign, and
		// it iterates calc_dimension, count, page, vcategory_id.
		String actionUrl = String.format("http://api.ximalaya.com/announcers/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&vcategory_id=%d&page=%d&calc_dimension=%d&count=%d&sig=%s",
				"YOUR_APP_KEY", 2,
				XimalayaSession.getInstance().deviceId, "com.galsaza",
				XimalayaSession.getInstance().accessToken, vcategoryId, page,
				calcDimension, count, XimalayaSession.getInstance().sign(params));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}
							// The response's vcategory_id is stored in the metadata's category_id
							// field, so callers read it there.
							if (jsonObject.has("vcategory_id")) {
								metaInfo.category_id = jsonObject
										.getInt("vcategory_id");
							}
							if (jsonObject.has("announcers")) {
								JSONArray array = jsonObject
										.getJSONArray("announcers");
								List<XmlyNewBaseItem> items = parseAnnouncers(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							onFailure(new Exception("requese faild"));
						}
					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Follows the same per-element skip rules as the other parsers. is_verified is read with
	 * getBoolean, which in org.json also accepts the strings true and false in any case. Any other
	 * value throws, and that announcer is dropped.
	 */
	private static List<XmlyNewBaseItem> parseAnnouncers(JSONArray array) {
		List<XmlyNewBaseItem> items = new ArrayList<>();
		if (array == null || array.length() == 0) {
			return items;
		}
		int len = array.length();
		for (int i = 0; i < len; i++) {
			XmlyNewZhuboAnnouncersItemInfo item = new XmlyNewZhuboAnnouncersItemInfo();
			try {

				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.has("id")) {
					item.id = jsonObject.getInt("id");
				}
				if (jsonObject.has("kind")) {
					item.kind = jsonObject.getString("kind");
				}
				if (jsonObject.has("vcategory_id")) {
					item.vcategory_id = jsonObject.getInt("vcategory_id");
				}
				if (jsonObject.has("nickname")) {
					item.nickname = jsonObject.getString("nickname");
				}
				if (jsonObject.has("vdesc")) {
					item.vdesc = jsonObject.getString("vdesc");
				}
				if (jsonObject.has("vsignature")) {
					item.vsignature = jsonObject.getString("vsignature");

				}
				if (jsonObject.has("avatar_url")) {
					item.avatar_url = jsonObject.getString("avatar_url");
				}
				if (jsonObject.has("announcer_position")) {
					item.announcer_position = jsonObject
							.getString("announcer_position");
				}
				if (jsonObject.has("follower_count")) {
					item.follower_count = jsonObject.getInt("follower_count");
				}
				if (jsonObject.has("following_count")) {
					item.following_count = jsonObject.getInt("following_count");
				}
				if (jsonObject.has("released_album_count")) {
					item.released_album_count = jsonObject
							.getInt("released_album_count");
				}
				if (jsonObject.has("released_track_count")) {
					item.released_track_count = jsonObject
							.getInt("released_track_count");
				}
				if (jsonObject.has("is_verified")) {
					item.is_verified = jsonObject.getBoolean("is_verified");
				}
				items.add(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Lists the albums of one announcer, sent as aid. The albums go through parseAlbums, so items
	 * look the same as tag and search results. Only the page counters fill the metadata.
	 */
	public static void fetchAlbumsByAnnouncer(int announcerId, int page, int count,
			PagedListCallback callback) {
		final PagedListCallback cb = callback;
		Map<String, String> params = new TreeMap<>();
		params.put("aid", announcerId + "");
		params.put("page", page + "");
		params.put("count", count + "");

		String actionUrl = String.format(
				"http://api.ximalaya.com/albums/by_announcer?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&aid=%d&page=%d&count=%d&sig=%s",
				"YOUR_APP_KEY",
				2, XimalayaSession.getInstance().deviceId,
				"com.galsaza", XimalayaSession.getInstance().accessToken,
				announcerId, page, count, XimalayaSession.getInstance().sign(params));

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {
					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							if (jsonObject.has("albums")) {
								JSONArray array = jsonObject
										.getJSONArray("albums");
								List<XmlyNewBaseItem> items = parseAlbums(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							onFailure(new Exception("requese faild"));
						}
					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Searches albums by keyword within a category. The raw key is signed, and the percent-encoded
	 * key is sent. For example, a key with a space goes into the query as a plus sign. A null key
	 * throws from URLEncoder.encode before any request is made.
	 */
	public static void searchAlbums(final String key, int categoryId, final int page,
			final int count, final PagedListCallback callback) {
		final PagedListCallback cb = callback;

		Map<String, String> params = new TreeMap<>();

		params.put("q", key);
		params.put("category_id", categoryId + "");
		params.put("page", page + "");
		params.put("count", count + "");
		// If encoding ever failed, actionUrl would stay null and be passed to the client as is.
		// With UTF-8 that branch is not expected.
		String actionUrl = null;
		try {
			actionUrl = String.format("http://api.ximalaya.com/search/albums?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
					"YOUR_APP_KEY", XimalayaSession.getInstance().deviceId,
					2, "com.galsaza",
					XimalayaSession.getInstance().accessToken,
					URLEncoder.encode(key, "UTF-8"), categoryId, page, count,
					XimalayaSession.getInstance().sign(params));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// Search results reuse the album parser, so a search hit has the same
							// fields as an album from fetchAlbumsByTag, including the
							// announcer-avatar cover fallback.
							if (jsonObject.has("albums")) {
								JSONArray array = jsonObject
										.getJSONArray("albums");
								List<XmlyNewBaseItem> items = parseAlbums(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Searches live radio stations by keyword. Unlike album and track search it sends no category
	 * filter, and stations are parsed as in fetchRadios.
	 */
	public static void searchRadios(final String key, final int page, final int count,
			final PagedListCallback callback) {
		final PagedListCallback cb = callback;

		Map<String, String> params = new TreeMap<>();

		params.put("q", key);
		params.put("page", page + "");
		params.put("count", count + "");
		String actionUrl = null;
		try {
			actionUrl = String.format("http://api.ximalaya.com/search/radios?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&page=%d&count=%d&sig=%s",
					"YOUR_APP_KEY", XimalayaSession.getInstance().deviceId,
					2, "com.galsaza",
					XimalayaSession.getInstance().accessToken,
					URLEncoder.encode(key, "UTF-8"), page, count,
					XimalayaSession.getInstance().sign(params));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// The list key is radios, not albums. A response without it is a
							// failure.
							if (jsonObject.has("radios")) {
								JSONArray array = jsonObject
										.getJSONArray("radios");
								List<XmlyNewBaseItem> items = parseRadios(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	/**
	 * Searches tracks by keyword within a category. Encoding and signing work as in searchAlbums,
	 * and results go through parseTracks, so they carry the flattened announcer fields.
	 */
	public static void searchTracks(final String key, int categoryId, final int page,
			final int count, final PagedListCallback callback) {
		final PagedListCallback cb = callback;

		Map<String, String> params = new TreeMap<>();

		params.put("q", key);
		params.put("category_id", categoryId + "");
		params.put("page", page + "");
		params.put("count", count + "");
		String actionUrl = null;
		try {
			actionUrl = String.format("http://api.ximalaya.com/search/tracks?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
					"YOUR_APP_KEY", XimalayaSession.getInstance().deviceId,
					2, "com.galsaza",
					XimalayaSession.getInstance().accessToken,
					URLEncoder.encode(key, "UTF-8"), categoryId, page, count,
					XimalayaSession.getInstance().sign(params));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		List<Param> headers = DefaultHeaders.defaultHeaders();
		HttpClient2.getInstance().getWithHeaders(headers, actionUrl,
				new EmptyResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (result == null) {
							onFailure(new Exception("err"));
							return;
						}
						HttpResponse response = (HttpResponse) result;
						try {
							JSONObject jsonObject = new JSONObject(
									response.body);
							XmlyNewAlbumListItem metaInfo = new XmlyNewAlbumListItem();

							if (jsonObject.has("total_page")) {
								metaInfo.total_page = jsonObject
										.getInt("total_page");
							}

							if (jsonObject.has("total_count")) {
								metaInfo.total_count = jsonObject
										.getInt("total_count");
							}

							if (jsonObject.has("current_page")) {
								metaInfo.current_page = jsonObject
										.getInt("current_page");
							}

							// Without a tracks array the search counts as a failure, as in
							// fetchAlbumBrowse.
							if (jsonObject.has("tracks")) {
								JSONArray array = jsonObject
										.getJSONArray("tracks");
								List<XmlyNewBaseItem> items = parseTracks(array);
								cb.onSuccess(metaInfo, items);
							} else {
								onFailure(new Exception("requese faild"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new Exception("requese faild"));
						}

					}

					@Override
					public void onFailure(Exception e) {
						if (cb != null) {
							cb.onFailure(e);
						}
					}
				});
	}

	// ----------- util methods ----------- //

	public static String formatDate(long timeLong) {
		// Formats milliseconds since the epoch as yyyy-MM-dd HH:mm:ss at the fixed offset
		// GMT+08:00, whatever the device time zone; for example 0 becomes 1970-01-01 08:00:00. A
		// new formatter is made on each call, because SimpleDateFormat is not thread-safe and
		// cannot be shared across callers.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// java.sql.Date extends java.util.Date, so the formatter accepts it and formats it as a
		// full timestamp in milliseconds.
		return formatter.format(new Date(Long.valueOf(timeLong)));
	}

	/**
	 * Turns a decimal seconds string into mm:ss. For example, "125.7" gives 125700 ms, then 125 s,
	 * then minute 2 and second 5, so "02:05". Text that cannot be parsed gives 0, which is
	 * "00:00".
	 */
	public static String formatDuration(String durationStr) {
		int duration = parseDurationMillis(durationStr) / 1000;
		// Minutes are not wrapped into hours, so 3700 seconds gives "61:40"; padding only pads
		// single digits to two.
		int minute = duration / 60;
		int second = duration - minute * 60;
		return (minute <= 9 ? ("0" + minute) : ("" + minute)) + ":"
				+ (second <= 9 ? ("0" + second) : ("" + second));
	}

	/**
	 * Multiplies a decimal seconds string by 1000, and the int cast truncates toward zero: "2.5"
	 * gives 2500. Null or non-numeric text is caught and returns 0. Under Java's narrowing rules,
	 * values above Integer.MAX_VALUE milliseconds clamp to that maximum.
	 */
	public static int parseDurationMillis(String durationStr) {
		int duration = 0;
		try {
			duration = (int) (Float.parseFloat(durationStr) * 1000);
		} catch (Exception e) {
		}
		return duration;
	}
}
