/*
 * Caches resolved Bonjour services in an SQLite table keyed by service name. query rebuilds a
 * ServiceInfo from the row matching a given info's name through ServiceInfoBuilder. save writes
 * every field back, replacing any earlier row of that name. Both methods are synchronized on the
 * instance, so one DeviceDatabase object never runs a query and a save at the same time.
 */
package com.zentalia.bonjour.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentalia.bonjour.model.ServiceInfo;
import com.zentalia.bonjour.model.ServiceInfo.ServiceInfoBuilder;

import java.util.Date;

/**
 * Resolved services kept across runs, one row per service name, so a service found again can skip
 * resolving.
 */
public class DeviceDatabase extends SQLiteOpenHelper {

    private static final String NAME = "bonjour_devices.db";
    private static final String TABLE = "service";

    public DeviceDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // service_name is the primary key, which is what lets save's replace-on-conflict overwrite
        // a service instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (service_name TEXT PRIMARY KEY, flags INTEGER, if_index INTEGER,"
                + " reg_type TEXT, domain TEXT, full_name TEXT, host_name TEXT, port INTEGER, uuid TEXT,"
                + " rrtype INTEGER, rrclass INTEGER, rdata BLOB, ip TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored service; rows return only as save runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The stored copy of the service with the same name, or null. */
    public synchronized ServiceInfo query(ServiceInfo info) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "service_name = ?",
                new String[]{info.getServiceName()}, null, null, null);
        // The finally closes the cursor on every path, including the early null return and
        // getColumnIndexOrThrow throwing IllegalArgumentException for a missing column.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ServiceInfoBuilder builder = new ServiceInfoBuilder(
                    cursor.getInt(cursor.getColumnIndexOrThrow("flags")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("if_index")),
                    cursor.getString(cursor.getColumnIndexOrThrow("service_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("reg_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("domain")));
            builder.fullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")))
                    .hostName(cursor.getString(cursor.getColumnIndexOrThrow("host_name")))
                    .port(cursor.getInt(cursor.getColumnIndexOrThrow("port")))
                    .uuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")))
                    .rrtype(cursor.getInt(cursor.getColumnIndexOrThrow("rrtype")))
                    .rrclass(cursor.getInt(cursor.getColumnIndexOrThrow("rrclass")))
                    .rdata(cursor.getBlob(cursor.getColumnIndexOrThrow("rdata")))
                    .ip(cursor.getString(cursor.getColumnIndexOrThrow("ip")));
            int updateTime = cursor.getColumnIndexOrThrow("update_time");
            // save writes SQL NULL when the service had no update time. Checking isNull keeps the
            // builder's update time unset, rather than reading the empty column as a number and
            // building a Date from it.
            if (!cursor.isNull(updateTime)) {
                builder.updateTime(new Date(cursor.getLong(updateTime)));
            }
            return builder.build();
        } finally {
            cursor.close();
        }
    }

    /** Replaces the row of the service's name. */
    public synchronized void save(ServiceInfo info) {
        ContentValues values = new ContentValues();
        values.put("service_name", info.getServiceName());
        values.put("flags", info.getFlags());
        values.put("if_index", info.getIfIndex());
        values.put("reg_type", info.getRegType());
        values.put("domain", info.getDomain());
        values.put("full_name", info.getFullName());
        values.put("host_name", info.getHostName());
        values.put("port", info.getPort());
        values.put("uuid", info.getUuid());
        values.put("rrtype", info.getRrtype());
        values.put("rrclass", info.getRrclass());
        values.put("rdata", info.getRdata());
        values.put("ip", info.getIp());
        // A missing update time is stored as NULL, which query recognises and skips.
        values.put("update_time", info.getUpdateTime() != null ? info.getUpdateTime().getTime() : null);
        // With CONFLICT_REPLACE, an existing row of the same service_name is removed and the new
        // row inserted. Every column is overwritten, including those that are null in info.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
