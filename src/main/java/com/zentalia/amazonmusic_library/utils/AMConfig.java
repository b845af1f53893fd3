package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Set-up of the Prime Music library: the application context, the name of the app's class that
 * plays, logs in and out for the library, and the database of cached answers and search history.
 */
public class AMConfig {

    public static Context context = null;
    public static String playHelperClassName = null;
    public static SQLiteDatabase dbHelper = null;

    private static final String DB_NAME = "prime_music.db";
    private static final int DB_VERSION = 1;

    public static void init(Context context, String playHelperClassName) {
        // The application context is kept when there is one, so this static field does not hold on
        // to an activity.
        AMConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AMConfig.playHelperClassName = playHelperClassName;
        // getWritableDatabase opens or creates the file now. PrimeMusicSearchHelper reads dbHelper
        // when it is constructed, so init must run before any helper is created.
        dbHelper = new SQLiteOpenHelper(AMConfig.context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists tb_cache(id integer primary key autoincrement,"
                        + " loadurl text, loaddata text, cachetime text, saveTime text)");
                db.execSQL("create table if not exists tb_search_history(id integer primary key autoincrement,"
                        + " keyword text, type text, saveTime text)");
            }

            // Nothing is done here, so raising DB_VERSION leaves the existing tables unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
