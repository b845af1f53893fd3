// Stand-in for the Tencent TMS launcher SDK (not served): the local database of collected statistics.
package com.tencent.tms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class QCommonDbHelper extends SQLiteOpenHelper {
    static final String AUTHORITY = "com.tencent.tms.stat";
    private static final String[] TABLES = {"stat", "stat_flow", "stat_state"};
    private static QCommonDbHelper sInstance;

    private QCommonDbHelper(Context context) {
        super(context, "qcommon_stat.db", null, 1);
    }

    public static synchronized QCommonDbHelper getDbHelper(Context context) {
        if (sInstance == null) {
            sInstance = new QCommonDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The content URI of table number flag (0 counts, 1 flows, 2 states). */
    public static Uri getUri(int flag) {
        return Uri.parse("content://" + AUTHORITY + "/" + TABLES[flag]);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, stat_key TEXT,"
                    + " stat_value TEXT, stat_data_type TEXT, stat_module_version TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Uri insert(Uri uri, ContentValues values) {
        long id = getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null,
                sortOrder);
    }
}
