/*
 * Caches response content in the SQLite table tb_rhapsody, one row per search URL and user name,
 * using the database held by WAApplication.instance. save picks update or insert by calling
 * exists, and load reads a row back as a CacheEntry.
 */
package com.galsaza.action.rhapsody;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.CacheEntry;

public class RhapsodyCache {

	/**
	 * Created on the first getInstance call, which captures WAApplication.instance.database at
	 * that moment.
	 */
	private static RhapsodyCache instance = null;
	private SQLiteDatabase database;

	private RhapsodyCache() {
		database = WAApplication.instance.database;
	}

	public static RhapsodyCache getInstance() {
		if (instance == null) {
			instance = new RhapsodyCache();
		}
		return instance;
	}

	public void save(CacheEntry ce) {
		// Keyed on the searchurl and username pair: an existing row only has its content replaced.
		if (exists(ce.url, ce.userName))
			update(ce);
		else
			database.execSQL(
					"insert into tb_rhapsody(searchurl, content, username) values(?,?,?) ",
					new Object[] { ce.url, ce.data, ce.userName });
	}

	public void update(CacheEntry ce) {
		database.execSQL(
				"update tb_rhapsody set content=? where searchurl=? and username=?",
				new Object[] { ce.data, ce.url, ce.userName });
	}

	public CacheEntry load(String searchurl,String username) {
		Cursor cursor = database
				.rawQuery(
						"select searchurl, content, username from tb_rhapsody where searchurl=? and username=?",
						new String[] { searchurl,username });
		// With no matching row the result is still not null: url is "", data is null and userName
		// is the argument passed in. When several rows match, the last one read wins.
		String url = "";
		byte[] content = null;
		while (cursor.moveToNext()) {
			int index = cursor.getColumnIndex("content");
			if (index != -1) {
				content = cursor.getBlob(index);
			}
			index = cursor.getColumnIndex("searchurl");
			if (index != -1) {
				url = cursor.getString(index);
			}
			index = cursor.getColumnIndex("username");
			if (index != -1) {
				username = cursor.getString(index);
			}
		}
		cursor.close();

		CacheEntry ce = new CacheEntry();
		ce.data = content;
		ce.url = url;
		ce.userName = username;
		return ce;
	}

	public boolean exists(String searchurl,String username) {
		Cursor cursor = database
				.rawQuery(
						"select content from tb_rhapsody where searchurl=? and username = ?",
						new String[] { searchurl,username });
		// True when at least one row matches the pair.
		boolean rs = cursor.getCount() == 0 ? false : true;
		cursor.close();
		return rs;
	}

}
