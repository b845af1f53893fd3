/*
 * Keeps search keywords per search type in tb_search_history, where the pair of search_key and
 * search_type acts as the key. addSearchHistory checks hasHistory first, so repeating a search
 * refreshes search_date instead of adding a row. querySearchHistory lists one type, newest first.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
	
	SQLiteDatabase db;

	public SearchHistoryDao() {
		db = WAApplication.instance.database;
	}

	/**
	 * Returns rows of the given type sorted by descending search_date, or an empty list when there
	 * are none.
	 */
	public List<SearchRequest> querySearchHistory(String searchType) {
		List<SearchRequest> requests = new ArrayList<SearchRequest>();
		SearchRequest request;
		Cursor cursor = db
				.rawQuery(
						"select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc",
						new String[] { searchType });
		while (cursor.moveToNext()) {
			request = new SearchRequest();
			request.keyword = cursor.getString(cursor.getColumnIndex("search_key"));
			request.timestamp = cursor.getLong(cursor.getColumnIndex("search_date"));
			request.searchType = cursor.getString(cursor.getColumnIndex("search_type"));
			requests.add(request);
		}
		cursor.close();
		return requests;
	}

	public boolean hasHistory(SearchRequest request) {
		Cursor cursor = db
				.rawQuery(
						"select id from tb_search_history where search_key=? and search_type=?",
						new String[] { request.keyword, request.searchType });
		boolean queryHistory = (cursor.getCount() == 0) ? false : true;
		cursor.close();

		return queryHistory;
	}

	/**
	 * search_date comes from the request's timestamp, not the clock, so the caller's value decides
	 * where the entry sorts in querySearchHistory.
	 */
	public void addSearchHistory(SearchRequest request) {
		if (!hasHistory(request)) {
			db.execSQL(
					"insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)",
					new Object[] { request.keyword, request.timestamp, request.searchType });
		} else {
			updateSearchDate(request);
		}

	}

	/**
	 * Removes the keyword only within its own type; the same keyword stored under another type
	 * stays.
	 */
	public void deleteSearchHistory(SearchRequest request) {
		db.execSQL(
				"delete from tb_search_history where search_key=? and search_type=?",
				new Object[] { request.keyword, request.searchType });
	}

	public void updateSearchDate(SearchRequest request) {
		db.execSQL(
				"update tb_search_history set  search_date=? where search_key=? and search_type=?",
				new Object[] { request.timestamp, request.keyword, request.searchType });
	}
	
	/**
	 * Deletes every entry of the given type and leaves other types untouched.
	 */
	public void clearSearchHistoryByType(String search_type){
		db.execSQL(
				"delete from tb_search_history where search_type=?",
				new Object[] {search_type });
	}

}
