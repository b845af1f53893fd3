/*
 * A lazily created singleton SQLite helper bound to the application context, with two tables: one
 * keyed by event time and one keyed by zip path. An upgrade drops both tables and recreates them,
 * so any rows still waiting are discarded.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The statistics database: events not yet reported and log uploads not yet done. One instance per
 * process.
 */
public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE_EVENT = "local_event";
    static final String TABLE_UPLOAD = "upload_log";

    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "statistics.db", null, 1);
    }

    public static synchronized DBHelper me(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never keeps an activity alive.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // report_date is the primary key, so two events stored under the same millisecond text
        // cannot both be kept.
        db.execSQL("CREATE TABLE " + TABLE_EVENT
                + " (report_date TEXT PRIMARY KEY, report_type TEXT, report_content TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_UPLOAD
                + " (upload_file_path TEXT PRIMARY KEY, upload_params TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOAD);
        onCreate(db);
    }
}
