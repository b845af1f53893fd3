/*
 * Keeps the Prime Music search history in the tb_search_history table of AMConfig.dbHelper.
 * addHistoryItem inserts without checking and the table has no unique column, so keeping one row
 * per keyword and kind relies on callers calling hasHistoryItem first, then updateHistoryItem when
 * it returns true. queryAllHistory reads one kind back as items.
 */
package com.zentalia.amazonmusic_library.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history in the library's database (AMConfig.dbHelper), one row per words and kind.
 */
public class PrimeMusicSearchHelper {

    /**
     * Read once when the helper is constructed, so AMConfig.init must already have run; otherwise
     * this is null and every method throws NullPointerException.
     */
    SQLiteDatabase db = AMConfig.dbHelper;

    public boolean hasHistoryItem(PrimeMusicSearchHistoryItem item) {
        Cursor cursor = db.rawQuery("select id from tb_search_history where keyword=? and type=?",
                new String[]{item.searchKey, item.searchType});
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    public void addHistoryItem(PrimeMusicSearchHistoryItem item) {
        db.execSQL("insert into tb_search_history(keyword,type,saveTime) values(?,?,?)",
                new Object[]{item.searchKey, item.searchType, String.valueOf(item.searchDate)});
    }

    /** Moves the search to now. */
    public void updateHistoryItem(PrimeMusicSearchHistoryItem item) {
        db.execSQL("update tb_search_history set saveTime=? where keyword=? and type=?",
                new Object[]{String.valueOf(item.searchDate), item.searchKey, item.searchType});
    }

    public void clearHistory(String type) {
        db.execSQL("delete from tb_search_history where type=?", new Object[]{type});
    }

    /** The searches of a kind, newest first. */
    public List<PrimeMusicSearchHistoryItem> queryAllHistory(String type) {
        List<PrimeMusicSearchHistoryItem> items = new ArrayList<>();
        // saveTime is stored as text, so it is cast to get numeric order: as text "999" would sort
        // above "1000", but as integers 1000 comes first.
        Cursor cursor = db.rawQuery("select keyword,type,saveTime from tb_search_history where type=? order by cast(saveTime as integer) desc",
                new String[]{type});
        while (cursor.moveToNext()) {
            PrimeMusicSearchHistoryItem item = new PrimeMusicSearchHistoryItem();
            item.searchKey = cursor.getString(0);
            item.searchType = cursor.getString(1);
            try {
                // A saveTime that is not a number comes back as 0 instead of aborting the whole
                // list.
                item.searchDate = Long.parseLong(cursor.getString(2));
            } catch (NumberFormatException e) {
                item.searchDate = 0;
            }
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
