/*
 * Caches request content per pair of search URL and user name in the tb_niheartradio table of the
 * application's SQLite database. saveItem works as an upsert: it calls exists, then updates the
 * content of the matching row or inserts a new row. queryItem reads the stored blob back. The
 * singleton is created on first use and takes WAApplication.instance.database, so that database
 * must be open before the first getInstance call.
 */
package com.galsaza.action.iheartradio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioRequestItem;

public class NIHeartRadioDatabase {

	private SQLiteDatabase database;
	private static NIHeartRadioDatabase instance = null;
	
	private NIHeartRadioDatabase() {
		database = WAApplication.instance.database;
	}
	
	/**
	 * 获取单例对象
	 */
	public static NIHeartRadioDatabase getInstance() {
		if (instance == null) {
			instance = new NIHeartRadioDatabase();
		}
		return instance;
	}
	
	/**
	 * 保存数据
	 * @param item 保存的数据对象
	 */
	public void saveItem(NIHeartRadioRequestItem item) {
		// When a row with both keys exists, only its content is replaced, so saving the same pair
		// twice through this method keeps one row.
		if (exists(item.searchUrl, item.userName)) {
			updateItem(item);
		} else {
            // Parameters are bound in column order: search URL, content, user name.
            database.execSQL("insert into " + "tb_niheartradio" + "(searchurl, content, username) values(?,?,?) ",
                    new Object[] { item.searchUrl, item.content, item.userName });
			
		}
	}
	
	/**
	 * 更新数据
	 */
	public void updateItem(NIHeartRadioRequestItem item) {
        database.execSQL("update " + "tb_niheartradio" + " set content=? where searchurl=? and username=?",
                new Object[] { item.content, item.searchUrl, item.userName });

	}
	
	/**
	 * 查询数据
	 */
	public NIHeartRadioRequestItem queryItem(String searchUrl, String userName) {
		NIHeartRadioRequestItem item = null;
		byte[] contents = null;
		String temSearchUrl = "";
		String temUserName = userName;
		
        Cursor cursor = database.rawQuery("select " + "searchurl, content, username"
                + " from " + "tb_niheartradio" + " where searchurl=? and username=?", new String[] {
                searchUrl, userName });
		// If several rows match, each pass overwrites the values, so the last row read wins.
		while (cursor.moveToNext()) {
			int indexContent = cursor.getColumnIndex("content");
			if (indexContent != -1) {
				contents = cursor.getBlob(indexContent);
			}
			
			int indexSearchUrl = cursor.getColumnIndex("searchurl");
			if (indexSearchUrl != -1) {
				
				temSearchUrl = cursor.getString(indexSearchUrl);
			}
			int indexUserName = cursor.getColumnIndex("username");
			if (indexUserName != -1) {
				
				temUserName = cursor.getString(indexUserName);
			}
		}
		
		cursor.close();
		
		// An item is returned in every case, never null. With no matching row, content is null,
		// searchUrl is empty and userName is the argument that was passed in.
		item = new NIHeartRadioRequestItem();
		item.content = contents;
		item.searchUrl = temSearchUrl;
		item.userName = temUserName;
		return item;
	}
	
	/**
	 * 判断数据是否存在
	 */
	public boolean exists(String searchUrl, String userName) {
		boolean flag = false;
		
        Cursor cursor = database.rawQuery("select " + "content" + " from " + "tb_niheartradio"
                + " where searchurl=? and username = ?", new String[] { searchUrl,
                userName });
		
		// Only the row count matters here; the selected content is not read.
		if (cursor.getCount() == 0)
			
			flag = false;
		else
			flag = true;
		cursor.close();
		
		return flag;
	}
}
