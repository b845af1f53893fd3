/*
 * Stores the user's custom radio list as one JSON string in the private custom_radio preferences.
 * Access goes through a lazily created singleton that forwards save and load to a static storage
 * helper.
 */
package com.galsaza.action.tune;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomRadioManager {

	private CustomRadioManager() {

	}

	private static class CustomRadioStorage {

		public static void saveItems(List<TuneCustomRadioItem> items) {
			Context ctx = WAApplication.instance;
			SharedPreferences settings = ctx.getSharedPreferences(
					"custom_radio", Context.MODE_PRIVATE);
			Editor editor = settings.edit();

			// A null or empty list clears the whole preferences file instead of writing an empty
			// JSON array, so a later load returns a new empty list.
			if (items == null || items.size() == 0) {
				editor.clear();
				editor.commit();
			} else {
				Gson gson = new Gson();
				String json = gson.toJson(items);
				editor.putString("custom_radio_info", json);
				editor.commit();
			}
		}

		public static List<TuneCustomRadioItem> loadItems() {

			// Returned as is when nothing is stored, so callers then get an empty list rather than
			// null.
			List<TuneCustomRadioItem> items = new ArrayList<TuneCustomRadioItem>();
			Context ctx = WAApplication.instance;
			SharedPreferences sharePrferenceModel = ctx
					.getSharedPreferences("custom_radio", Context.MODE_PRIVATE);
			String json = sharePrferenceModel.getString("custom_radio_info",
					null);

			if (json != null) {
				// The TypeToken keeps the generic element type, which Gson needs in order to
				// rebuild TuneCustomRadioItem objects rather than plain maps.
				Type t = new com.google.gson.reflect.TypeToken<List<TuneCustomRadioItem>>() {
				}.getType();
				Gson gson = new Gson();
				items = gson.fromJson(json, t);
			}
			return items;
		}

	}

	private static CustomRadioManager instance;

	public static CustomRadioManager getInstance() {
		// Double-checked creation: the class lock is taken only while instance is still null.
		if (instance == null) {
			synchronized (CustomRadioManager.class) {
				if (instance == null) {
					instance = new CustomRadioManager();
				}
			}
		}
		return instance;
	}

	public void save(List<TuneCustomRadioItem> items) {
		CustomRadioStorage.saveItems(items);
	}

	public List<TuneCustomRadioItem> load() {
		return CustomRadioStorage.loadItems();
	}

}
