/*
 * Every caller goes through getDatabase, since the constructor is private, and gets the same
 * static handle. The first call, or any call after that handle was closed, builds a helper and
 * calls getWritableDatabase. On a new file that runs onCreate, which makes every table. Each
 * statement uses "if not exists", so running onCreate again is harmless. onUpgrade relies on this.
 */
package com.galsaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsaza.database.DbTables;

/**
 * Opens the app's shared SQLite database and creates its tables: recently played songs, the
 * local playlists and their songs, the search history, and the response caches of the music
 * services.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every caller in the process and guarded by the synchronized getDatabase, so two
     * threads cannot open it twice.
     */
    private static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The one writable database of the process; opened (and its tables created) on first call.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // If any caller closed the shared handle, the next call opens a new one instead of handing
        // back a closed database.
        if (database == null || !database.isOpen()) {
            // The helper keeps the context it is given, so passing the application context keeps a
            // short-lived activity from being held by the process-wide helper.
            database = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_last_played(id integer primary key autoincrement, playuri text, m_id text, title text, album text, creator text, artist text, albumarturi text, duration integer, folder_name text, source_type text, first_played_time integer)");
        db.execSQL("create table if not exists tb_music_folder(id integer primary key autoincrement, folder_name text)");
        db.execSQL("create table if not exists tb_album_info(id integer primary key autoincrement, playuri text, m_id text, title text, album text, creator text, artist text, albumarturi text, duration integer, folder_name text, source_type text)");
        db.execSQL("create table if not exists tb_search_history(id integer primary key autoincrement, search_key text, search_date integer, search_type text)");
        db.execSQL("create table if not exists tb_rhapsody(id integer primary key autoincrement, searchurl text, content blob, username text)");
        db.execSQL("create table if not exists tb_niheartradio(id integer primary key autoincrement, searchurl text, content blob, username text)");
        db.execSQL("create table if not exists tb_tidal_etag(id integer primary key autoincrement, searchurl text, etag text, content blob)");
        // The name comes from DbTables. The columns match the other URL caches but have no
        // username, so these rows are keyed by URL alone.
        db.execSQL("create table if not exists " + DbTables.qobuzSearchTable + "(id integer primary key autoincrement, searchurl text, content blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate only adds tables that are missing. A table that already exists keeps
        // its old columns, because "if not exists" skips it.
        onCreate(db);
    }
}
