/*
 * Wraps the SQLite tables of a DBHelper, one for stored events and one for pending uploads. Each
 * add builds ContentValues and inserts with CONFLICT_REPLACE: a row that clashes with a table
 * constraint is deleted and the new one inserted, rather than the insert failing. Queries copy
 * cursor rows into fresh bean lists, and removes delete by the key column. All methods are
 * synchronized on this instance, so calls through one shared StatisticsDBHelper run one at a time.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.UploadLogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the statistics database. Events are keyed by report date and uploads by zip
 * path, so storing one again replaces it.
 */
public class StatisticsDBHelper {

    /**
     * Source of the databases; getWritableDatabase or getReadableDatabase is called anew in each
     * method rather than held.
     */
    private final DBHelper helper;

    public StatisticsDBHelper(DBHelper helper) {
        this.helper = helper;
    }

    /**
     * Column names must match those of the table DBHelper creates; a null getter value is stored
     * as SQL NULL.
     */
    public synchronized void addLocalEventData(LocalEventData data) {
        ContentValues values = new ContentValues();
        values.put("report_date", data.getReport_date());
        values.put("report_type", data.getReport_type());
        values.put("report_content", data.getReport_content());
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_EVENT, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored events of one type, oldest first. */
    public synchronized List<LocalEventData> queryAllLocalEventData(String reportType) {
        List<LocalEventData> list = new ArrayList<>();
        // reportType is bound through "?" rather than spliced into the SQL. report_date sorts as
        // text, so "oldest first" holds for formats like yyyy-MM-dd HH:mm:ss.
        Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_EVENT,
                new String[]{"report_date", "report_type", "report_content"}, "report_type = ?",
                new String[]{reportType}, null, null, "report_date");
        try {
            // The indexes 0 to 2 follow the order of the projection array above.
            while (cursor.moveToNext()) {
                LocalEventData data = new LocalEventData();
                data.setReport_date(cursor.getString(0));
                data.setReport_type(cursor.getString(1));
                data.setReport_content(cursor.getString(2));
                list.add(data);
            }
        } finally {
            // The finally closes the cursor even when a getter throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every row with that date; a date with no row is a no-op.
     */
    public synchronized void removeLocalEventData(String reportDate) {
        helper.getWritableDatabase().delete(DBHelper.TABLE_EVENT, "report_date = ?", new String[]{reportDate});
    }

    public synchronized void addUploadData(UploadLogData data) {
        ContentValues values = new ContentValues();
        values.put("upload_file_path", data.getUpload_file_path());
        values.put("upload_params", data.getUpload_params());
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_UPLOAD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Called once an upload of that zip path is done; an unknown path deletes nothing.
     */
    public synchronized void removeUploadData(String filePath) {
        helper.getWritableDatabase().delete(DBHelper.TABLE_UPLOAD, "upload_file_path = ?", new String[]{filePath});
    }

    public synchronized List<UploadLogData> queryAllUploadData() {
        List<UploadLogData> list = new ArrayList<>();
        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_UPLOAD,
                new String[]{"upload_file_path", "upload_params"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                UploadLogData data = new UploadLogData();
                data.setUpload_file_path(cursor.getString(0));
                data.setUpload_params(cursor.getString(1));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
