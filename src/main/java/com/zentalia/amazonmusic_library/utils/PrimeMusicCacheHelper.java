/*
 * Stores and looks up cached responses in the SQLite table tb_cache, one row per loadurl holding
 * the loaded data, a cache time and a save time. The database handle is copied from
 * AMConfig.dbHelper when a helper is constructed, so that field must be set first. addCacheItem
 * asks hasHistoryItem and then updates or inserts, which keeps loadurl unique as long as writes go
 * through it.
 */
package com.zentalia.amazonmusic_library.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;

public class PrimeMusicCacheHelper {
    SQLiteDatabase db = AMConfig.dbHelper;

    //判断该项是否已存在
    public boolean hasHistoryItem(String url) {
        Cursor cursor = db.rawQuery("select id from tb_cache where loadurl=? ",
                new String[]{url});
        // A match on any number of rows counts as present.
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    //向缓存添加一条数据
    public void addCacheItem(PrimeMusicCacheItem prb) {

        // An existing row keeps its id; its data and both times are overwritten.
        if (hasHistoryItem(prb.getLoadurl())) {
            //曾经存在则更新
            updateCacheItem(prb);
        } else {
            db.execSQL("insert into tb_cache(loadurl,loaddata,cachetime,saveTime)values(?,?,?,?)",
                    new Object[]{prb.getLoadurl(),
                            prb.getLoaddata(), prb.getCacheTime(), prb.getSaveTime()});
        }
    }

    public void removeCacheItem(PrimeMusicCacheItem prrm) {
        // Deletes every row with the item's loadurl; the item's other fields are ignored.
        db.execSQL("delete from tb_cache where loadurl=? ",
                new Object[]{prrm.getLoadurl()});
    }


    //更新某一项
    public void updateCacheItem(PrimeMusicCacheItem prud) {
        db.execSQL("update tb_cache set loaddata=?,cachetime=?,saveTime=? where loadurl=? ",
                new Object[]{prud.getLoaddata(), prud.getCacheTime(), prud.getSaveTime(),
                        prud.getLoadurl()});
    }
    public PrimeMusicCacheItem searchCacheItem(String key) {
        Cursor cursor = db.rawQuery("select * from tb_cache where loadurl=? ", new
                String[]{key});
        // A new item is always returned, so a miss is not signalled by null: with no matching row
        // its fields stay at their defaults. Only the first matching row is read.
        PrimeMusicCacheItem cashItem = new PrimeMusicCacheItem();

        if(cursor.moveToNext()){
            cashItem.setCacheTime(cursor.getString(cursor.getColumnIndex("cachetime")));
            cashItem.setLoaddata(cursor.getString(cursor.getColumnIndex("loaddata")));
            cashItem.setLoadurl(cursor.getString(cursor.getColumnIndex("loadurl")));
            cashItem.setSaveTime(cursor.getString(cursor.getColumnIndex("saveTime")));

        }
        cursor.close();
        return cashItem;
    }

}
