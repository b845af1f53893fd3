/*
 * Caches Tidal responses by request URL in the tb_tidal_etag SQLite table, keeping each URL's ETag
 * and body bytes. save upserts: exists decides between update and insert. load reads a row back
 * into a TidalRequestETagItem.
 */
package com.galsaza.action.tidal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TidalRequestETagItem;

public class TidalEtagCache {
    
    private static TidalEtagCache instance = null;
    
    /**
     * Taken from the application's shared database when the singleton is first built, so
     * WAApplication.instance must already be set before the first getInstance call.
     */
    private SQLiteDatabase database = WAApplication.instance.database;
    
    public static TidalEtagCache getInstance() {
        if (instance == null) {
            instance = new TidalEtagCache();
        }
        
        return instance;
    }
    
    public void save(TidalRequestETagItem h) {
        if (exists(h.searchUrl)) {
            update(h);
        }
        else {
            String sql = "insert into tb_tidal_etag(searchurl ,etag, content)" +
                    " values(?,?,?) ";
            
            database.execSQL(sql, new Object[] {
                    h.searchUrl, h.eTag, h.content
            });
        }
    }
    
    /**
     * Always returns a new item, never null. With no matching row, eTag and searchUrl are empty
     * strings and content is null; with several rows, the last one read wins.
     */
    public TidalRequestETagItem load(final String searchUrl) {
        String sql = "select searchurl ,etag, content from tb_tidal_etag"
                + " where searchurl=?";
        
        Cursor cursor = database.rawQuery(sql, new String[] {
                searchUrl
        });
        
        String etag = "";
        byte[] bt = null;
        String _searchUrl = "";
        
        while (cursor.moveToNext()) {
            // getColumnIndex returns -1 for an unknown column, and the field then keeps its
            // default.
            int columnIndex = cursor.getColumnIndex("etag");
            if (columnIndex != -1) {
                etag = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("content");
            if (columnIndex != -1) {
                bt = cursor.getBlob(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("searchurl");
            if (columnIndex != -1) {
                _searchUrl = cursor.getString(columnIndex);
            }
        }
        
        cursor.close();
        
        TidalRequestETagItem result = new TidalRequestETagItem();
        result.content = bt;
        result.eTag = etag;
        result.searchUrl = _searchUrl;
        return result;
    }
    
    public void update(TidalRequestETagItem h) {
        String sql = "update tb_tidal_etag set content=?, etag=?"
                + " where searchurl=?";
        
        database.execSQL(sql, new Object[] {
                h.content, h.eTag, h.searchUrl
        });
    }
    
    public boolean exists(final String searchUrl) {
        String sql = "select etag" + " from tb_tidal_etag where searchurl=?";
        
        Cursor cursor = database.rawQuery(sql, new String[] {
                searchUrl
        });
        
        // Only the row count matters; the selected etag column is not read.
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }
    
}
