/*
 * Keeps the radio service account state and talks to its user login and logout endpoints.
 * Credentials and a login state string are kept in the "radionetconfig" shared preferences. login
 * and logout post forms with the API key and an Accept-Language header, then report on
 * RadioMessageBus: what 1 with a map for login, and what 2 for logout. A shared static location
 * listener records the last reported location.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

import com.galsaza.utils.LanguageUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioLoginStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioNetAccount {
	public static final String LINE_SEPARATOR;

	static {
		LINE_SEPARATOR = System.getProperty("line.separator");
	}

	/**
	 * Set on every location update. It is left as it was when a provider is disabled.
	 */
	static Location lastLocation = null;
	public static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
			readLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			readLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	public static void saveCredentials(Context ctx, String username, String password) {
		// commit writes to storage at once, on the calling thread.
		SharedPreferences pref = ctx.getSharedPreferences("radionetconfig", ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
	}

	public static void saveState(Context ctx, String state) {
		SharedPreferences pref = ctx.getSharedPreferences("radionetconfig", ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("state", state);
		editor.commit();
	}

	/**
	 * Returns a map with "username" and "password" keys. The values are empty strings when nothing
	 * was saved.
	 */
	public static HashMap<String, String> loadCredentials(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("radionetconfig", ctx.MODE_PRIVATE);
		String username = pref.getString("username", "");
		String password = pref.getString("password", "");
		HashMap<String, String> result = new HashMap();
		result.put("username", username);
		result.put("password", password);
		return result;
	}

	public static String loadState(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("radionetconfig", ctx.MODE_PRIVATE);
		// "logout" is the default, so an account that has never logged in reads as logged out.
		return pref.getString("state", "logout");
	}

	/**
	 * Form fields login, password and apikey go to the host's login endpoint. Any non-null
	 * response dispatches message 1 and then saves the credentials and the logged-in state.
	 */
	public static void login(Context ctx, String username, String password) {
		final String url = String.format("https://%s/info/partner_v3/user/login", RadioNetApi.host);
		final Context context = ctx;
		final String newUserName = username;
		final String newUserPassword = password;

		List<Param> params = new ArrayList();
		params.add(new Param("login", username));
		params.add(new Param("password", password));
		params.add(new Param("apikey", RadioNetApi.apiKey));

		List<Param> headers = new ArrayList();
		headers.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

		HttpClient2.getInstance().postHeadersAndForm(url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					return;
				}

				HttpResponse response = (HttpResponse) result;
				if (response == null) {
					return;
				}

				String r = response.body;

				Message msg = new Message();
				msg.what = 1;
				// Receivers read the keys "login", "pass" and "state" from this map.
				HashMap map = new HashMap();
				map.put("login", newUserName);
				map.put("pass", newUserPassword);
				map.put("state", RadioLoginStatus.LOGGED_IN);
				msg.obj = map;
				RadioMessageBus.getInstance().dispatchMessage(msg);

				RadioNetAccount.saveCredentials(context, newUserName, newUserPassword);
				RadioNetAccount.saveState(context, RadioLoginStatus.LOGGED_IN);
			}

			@Override
			public void onFailure(Exception e) {
				// A failed login only prints the stack trace. No message is sent and the stored
				// state stays as it was.
				e.printStackTrace();
			}
		}, headers, params);
	}

	/**
	 * The stored state becomes "logout" whether the request succeeds or fails, but only a non-null
	 * response dispatches message 2.
	 */
	public static void logout(Context ctx) {
		final String url = String.format("https://%s/info/partner_v3/user/logout", RadioNetApi.host);
		final Context context = ctx;

		List<Param> params = new ArrayList();
		params.add(new Param("apikey", RadioNetApi.apiKey));

		List<Param> headers = new ArrayList();
		headers.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

		HttpClient2.getInstance().postHeadersAndForm(url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					return;
				}

				HttpResponse response = (HttpResponse) result;
				if (response == null) {
					return;
				}

				String r = response.body;

				RadioNetAccount.saveState(context, "logout");
				Message msg = new Message();
				msg.what = 2;
				RadioMessageBus.getInstance().dispatchMessage(msg);

			}

			@Override
			public void onFailure(Exception e) {
				RadioNetAccount.saveState(context, "logout");
			}
		}, headers, params);
	}

	private static Location readLocation(Location location) {
		double lng = 0;
		double lat = 0;
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		return location;
	}
}
