package com.galsaza.action.deezer;

import android.util.Base64;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.CacheEntry;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a per-request Basic authorization header from the stored device user and fetches entries,
 * returning any cached copy right away while the network result arrives later through a callback.
 */
public class DeezerAuth {

	/** Seconds added to the client time when building the authorization header. */
	public static long timeOffset = 0;

	/**
	 * Fetch the entry from a given URL with a Basic authorization header and cache the result
	 *
	 * @param url of the resource
	 * @param callback called with the result
	 * @return the cached entry, null if nothing is cached or the url is empty
	 */
	public static DeezerEntry fetchEntry(final String url, final Callback2 callback) {
		// The user may be null when no device is selected or its uuid is empty; the callback then
		// gets an error and the method returns null.
		DeezerUserInfoItem user = DeezerUserStore.getInstance().getDeviceUserInfo();
		if (user == null) {
			if(callback != null) {
				callback.onError(new Throwable("user is null."));
			}
			return null;
		}

		CacheEntry entry = DeezerCache.getInstance().find(url, user.user_name);
		DeezerEntry obj;
		// A cached entry only counts when its url is non-empty; its bytes are decoded with the
		// platform charset, matching how cacheEntry stored them.
		if (entry != null && entry.url != null && entry.url.length() > 0)
			obj = cacheEntry(url, user.user_name, new String(entry.data), null);
		else
			obj = null;
		// The header is built once before the request, so the time inside it is the time of the
		// call, not of the send.
		String basicAuthString = DeezerAuth.createAuthHeader(user);
		List<HttpClient.Param> params = new ArrayList<>();
		List<HttpClient.Param> headerlist = DefaultHeaders.defaultHeaders();
		headerlist.add(new HttpClient.Param("Authorization","Basic " + basicAuthString));
		// For a blank url the cached value is dropped and no request is made; the callback gets an
		// error and the method returns null.
		if (StringUtils.isBlank(url)) {
			obj = null;
			if(callback != null) {
				callback.onError(new Throwable("url is Empty."));
			}
		} else {
			// The live result goes to the callback while the cached object is returned, so a
			// caller can see the same entry twice: once returned, once delivered.
			HttpClient2.getInstance().get(url, new EmptyResultCallback() {
				@Override
				public void onSuccess(Object object) {
					String result = null;
					if(object == null){
						// Both null checks route to onFailure, so the callback hears exactly one
						// error per failed request.
						onFailure(new Exception("err"));
					}else {
						HttpResponse response = (HttpResponse) object;
						if (response == null) {
							onFailure(new Exception("err"));
						} else {
							result = response.body;

							AppLog.AppLogger.log("MUZO-UI", "getEntry onSuccess:" + result);

							// A good body replaces the cache entry for this url and user; a body
							// carrying an error message is reported and not cached.
							cacheEntry(url, user.user_name, result, callback);

						}
					}
				}

				@Override
				public void onFailure(Exception e) {
					AppLog.AppLogger.log("MUZO-UI", "getEntry onFailure:" + e.getLocalizedMessage());
					if(callback != null) {
						callback.onError(e);
					}

				}
			},headerlist,params);
		}

		return obj;

	}

	/**
	 * Parse a JSON result, cache it and return the parsed entry
	 *
	 * @param url of the resource
	 * @param userName of the current user
	 * @param result to parse the entry from
	 * @param callback called result with the entry
	 * @return parsed entry, null if the json cannot be parsed or carries an error message
	 */

    @SuppressWarnings("unchecked")
	private static DeezerEntry cacheEntry(String url, String userName, String result, final Callback2 callback) {
        // Parse first, save after: an error response or malformed JSON never overwrites a good
        // cached entry.
        DeezerEntry obj;
		try {
			obj = DeezerJsonParser.parseItem(new JSONObject(result));
			// A parsed object with a non-blank errorMessage is treated as failure even though the
			// JSON was valid.
			if (obj != null && !StringUtils.isBlank(obj.errorMessage)){
				if(callback != null){
					callback.onError(new Throwable(obj.errorMessage));
				}
				return null;
			}
			CacheEntry entry = new CacheEntry();
			entry.url = url;
			// The cache stores the raw JSON text so that it can be parsed again on the next fetch.
			entry.data = result.getBytes();
			entry.userName = userName;
			DeezerCache.getInstance().save(entry);
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback != null){
				callback.onError(e);
			}
			return null;
		}

		// onResult runs only after the save, so the cache already holds this body when the
		// callback fires.
		if(callback != null){
			callback.onResult(obj);
		}
		return obj;
	}

	/**
	 * Callback for a fetchEntry call
	 * @param <T> type of result
	 */
	public interface Callback2<T> {
		/**
		 * Called on error.
		 *
		 * @param error the reason for failure
		 */
		void onError(Throwable error);

		/**
		 * Called on success with the parsed result
		 *
		 * @param obj the parsed result
		 */
		void onResult(T obj);
	}

	/**
	 * Fetch the entry from a given URL with a Basic authorization header and cache the result
	 *
	 * @param url of the resource
	 * @param isNext of the query
	 * @param callback called with the result
	 * @return the cached entry, null if nothing is cached
	 */
	public static DeezerEntry fetchEntryFlagged(final String url, final boolean isNext,  final FlaggedCallback callback) {
		// Same flow as fetchEntry, but isNext is handed back with every callback so paged requests
		// can be told apart.
		DeezerUserInfoItem user = DeezerUserStore.getInstance().getDeviceUserInfo();
		if (user == null) {
			if(callback != null) {
				callback.onError(new Throwable("user is null."), isNext);
			}
			return null;
		}

		final CacheEntry entry = DeezerCache.getInstance().find(url, user.user_name);
		DeezerEntry result = null;
		if (entry != null && entry.url != null && entry.url.length() > 0)
			result = cacheEntry(url, user.user_name, new String(entry.data), isNext, null);

		String basicAuthString = DeezerAuth.createAuthHeader(user);
		List<HttpClient.Param> params = new ArrayList<>();
		List<HttpClient.Param> headerlist = DefaultHeaders.defaultHeaders();
		// No blank-url check here, so an empty url is still sent and any failure arrives through
		// onError.
		headerlist.add(new HttpClient.Param("Authorization","Basic " + basicAuthString));		HttpClient2.getInstance().get(url, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object object) {
				String result = null;
				if(object == null){
					onFailure(new Exception("err"));
				}else {
					HttpResponse response = (HttpResponse) object;
					if (response == null) {
						onFailure(new Exception("err"));
					} else {
						result = response.body;
						AppLog.AppLogger.log("MUZO-UI", "getEntry1 onSuccess:" + result);

						cacheEntry(url, user.user_name, result, isNext, callback);
					}
				}
			}

			@Override
			public void onFailure(Exception e) {
				if(callback != null) {
					callback.onError(e, isNext);
				}
				AppLog.AppLogger.log("MUZO-UI", "getEntry1 onFailure:" + e.getLocalizedMessage());
			}
		},headerlist,params);

		// Holds only the cached parse; the network result is delivered by callback alone.
		return result;
	}

	/**
	 * Parse a JSON result, cache it and return the parsed entry
	 *
	 * @param url of the resource
	 * @param userName of the current user
	 * @param result to parse the entry from
	 * @param isNext of the query
	 * @param flaggedCallback called result with the entry
	 * @return parsed entry, null if the json cannot be parsed or carries an error message
	 */
	private static DeezerEntry cacheEntry(String url, String userName, String result, boolean isNext, final FlaggedCallback flaggedCallback) {
		DeezerEntry entry;
		try {
			entry = DeezerJsonParser.parseItem(new JSONObject(result));
			// Unlike the other overload, the error path here never reaches onResult, and isNext is
			// passed through unchanged.
			if(entry != null && !StringUtils.isBlank(entry.errorMessage)){
				if(flaggedCallback != null)
					flaggedCallback.onError(new Throwable(entry.errorMessage), isNext);
				return null;
			}
			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.url = url;
			cacheEntry.data = result.getBytes();
			cacheEntry.userName = userName;
			DeezerCache.getInstance().save(cacheEntry);
		} catch (JSONException e) {
			e.printStackTrace();
			if (flaggedCallback != null)
				flaggedCallback.onError(e, isNext);
			return null;
		}

		if (flaggedCallback != null)
			flaggedCallback.onResult(entry, isNext);
		return entry;
	}

	/**
	 * Flagged callback from a fetchEntryFlagged call
	 * @param <T> type of result
	 */
	public interface FlaggedCallback<T> {
		/**
		 * Called on error.
		 *
		 * @param error the reason for failure
		 * @param isNext isNext of url
		 */
		void onError(Throwable error, boolean isNext);

		/**
		 * Called on success with the parsed result
		 *
		 * @param obj the parsed result
		 * @param isNext isNext of url
		 */
		void onResult(T obj, boolean isNext);
	}

	/**
	 * Hexadecimal encoding of the MD5 algorithm
	 *
	 * @param s the string to hash
	 * @return the hashed string
	 */
	private static String md5Hex(String s) {
		String hasString = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());

			// The signum of 1 keeps the digest positive; leading zeros are kept, so there are
			// always 32 hex digits.
			BigInteger hash = new BigInteger(1, digest.digest());
			hasString = String.format("%032x", hash);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" if MD5 is unavailable, which would then be base64 encoded into the header.
		return hasString;
	}

	/**
	 * Create the authorization header for the current user
	 *
	 * @param user to create header from
	 * @return a header to use for authorization
	 */
	private static String createAuthHeader(DeezerUserInfoItem user) {
		if(user == null){
			return "";
		}
		// Client time in whole seconds; shifted by timeOffset, which callers may set.
		long cur = System.currentTimeMillis() / 1000;

		// The parsed value is not used; only timeOffset changes cur.
		if(StringUtils.isDigits(user.offset_time)) {
			long server = Integer.parseInt(user.offset_time);
		}
		cur = cur + timeOffset;

		// The signed string joins token, secret and time with no separators, for example token
		// "t", secret "s" and time 100 give "ts100".
		String temp = user.access_token + user.deezer_secret + cur;
		String token = md5Hex(temp);
		String content = user.access_token + ":" + token;
		// Base64.DEFAULT inserts line breaks in long output; removing "\n" keeps the header on one
		// line.
		String result = Base64.encodeToString(content.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
		return result;
	}
	/**
	 * Adds the server value to the client time and subtracts the given offset
	 *
	 * @param client system time
	 * @param server value to add
	 * @param offset to subtract
	 * @return adjusted time
	 */
	public static long applyOffset(long client, long server, long offset) {
		// For example client 1000, server 50 and offset 20 give 1030.
		return client + server - offset;
	}
}
