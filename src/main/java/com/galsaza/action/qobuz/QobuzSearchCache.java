/*
 * Lazily created singleton that caches Qobuz search responses in an application SQLite table keyed
 * by search URL. saveSearch first checks whether a row exists, then either updates its content or
 * inserts a new row. While saveSearch is the only writer, that keeps at most one row per URL.
 * loadSearch always returns an object, which is empty when nothing matches.
 */
package com.galsaza.action.qobuz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.database.DbTables;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzRequestBody;

public class QobuzSearchCache {
    private static QobuzSearchCache instance = null;
    private SQLiteDatabase database;

    private QobuzSearchCache() {
        // Captures the database reference once, when the singleton is created.
        database = WAApplication.instance.database;
    }

    public static QobuzSearchCache getInstance() {
        if (instance == null) {
            instance = new QobuzSearchCache();
        }
        return instance;
    }

    public void saveSearch(QobuzRequestBody d) {

        // An existing row has only its content replaced; otherwise a new row is inserted.
        if (hasSearch(d.searchUrl)) {
            updateSearch(d);
        } else {
            final String query = "insert into " + DbTables.qobuzSearchTable + "(searchurl, content) values(?,?) ";
            database.execSQL(query, new Object[]{d.searchUrl, d.content});
        }

    }

    public QobuzRequestBody loadSearch(String url) {
        String query = "select searchurl, content from " + DbTables.qobuzSearchTable
                + " where searchurl=?";
        Cursor cursor = database.rawQuery(query, new String[]{url});
        byte[] data = null;
        String url2 = "";
        // If several rows match, the values from the last row read are kept.
        while (cursor.moveToNext()) {
            int idData = cursor.getColumnIndex("content");
            if (idData != -1) {
                data = cursor.getBlob(idData);
            }

            int idUrl = cursor.getColumnIndex("searchurl");
            if (idUrl != -1) {
                url2 = cursor.getString(idUrl);
            }

        }
        cursor.close();

        // With no match, content is null and searchUrl is "", so callers must check content rather
        // than test for a null result.
        QobuzRequestBody d = new QobuzRequestBody();
        d.content = data;
        d.searchUrl = url2;
        return d;
    }

    public void updateSearch(QobuzRequestBody d) {
        final String query = "update " + DbTables.qobuzSearchTable + " set content=? where searchurl=?";
        database.execSQL(query, new Object[]{d.content, d.searchUrl});
    }

    public boolean hasSearch(String url) {
        boolean ret = false;
        String query = "select searchurl from " + DbTables.qobuzSearchTable
                + " where searchurl=?";
        Cursor cursor = database.rawQuery(query, new String[]{url});

        // True when at least one row has this exact URL.
        ret = (cursor.getCount() != 0);
        cursor.close();

        return ret;
    }

}
