/*
 * Probes content providers for tables and columns, and maps a SIM slot or ICC id to a row _id in
 * the telephony siminfo table. Each method runs one query, reads the cursor, and closes the cursor
 * in a finally block. On any exception it logs and returns whatever result it had reached, which
 * is 1 or -1 if the query itself threw.
 */
package com.tencent.tms.qlauncher.sim;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import qrom.component.log.QRomLog;

/**
 * 检测辅助类
 */
public final class DetectorUtils {

    private static final String TAG = "DetectorUtils";

    /**
     * 检测是否有指定的字段
     * 
     * @param field 表列
     * @return 0表示查询到了,1表示查询不到,-1表示没有记录
     */
    public static int detectField(Context cr, Uri uri, String field,
            String checksum_slot1, String checksum_slot2) {
        // The value stays 1 in two cases: the column exists but no row matches either checksum, or
        // moveToFirst fails even though the count is positive.
        int rs = 1;// 0表示查询到了,1表示查询不到

        Cursor c = null;
        try {
            c = cr.getContentResolver().query(uri, null, null, null, null);

            if (c != null) {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {// 有记录。
                        // getColumnIndex returns -1 when the cursor has no such column, which
                        // leads to the else branch.
                        int index = c.getColumnIndex(field);
                        if (index > -1) {
                            do {
                                String value = c.getString(index);
                                // Null cells are skipped. A null checksum never matches, because
                                // value.equals(null) is false. Example: the rows hold "a" and "b"
                                // and the checksums are "b" and "x"; the second row matches, so rs
                                // becomes 0 and the loop stops.
                                if (value != null
                                        && (value.equals(checksum_slot1) || value
                                                .equals(checksum_slot2))) {
                                    rs = 0;
                                    break;
                                }
                            } while (c.moveToNext());
                        } else {
                            rs = 1;
                        }
                    }
                } else {
                    // An empty result counts as no records (-1), even when the column would exist.
                    rs = -1;
                }
            } else {
                // A null cursor from the provider is reported as no records, the same as an empty
                // table.
                rs = -1;
            }
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        } finally {
            // Closing here releases the cursor on every path, including an early break and an
            // exception.
            if (c != null) {
                c.close();
            }
        }
        return rs;
    }

    /**
     * 查询数据表中是否有指定字段
     * 
     * @return 0表示有,1表示没有
     */
    public static int hasField(Context cr, Uri uri, String field) {
        int rs = 1;// 0表示查询到了,1表示查询不到
        Cursor c = null;
        try {
            // Only the column names of the cursor are used, so this answers 0 even when the table
            // has no rows.
            c = cr.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                int index = c.getColumnIndex(field);
                if (index > -1) {
                    rs = 0;
                }
            }
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rs;
    }

    // 把数据库中的sim卡slot MAP到ANDROID系统中的1，2，
    public static int get_idInDBBySimIndex(Context cr, int index) {
        // Stays -1 when the provider returns nothing or the query throws.
        int _id = -1;
        // 去siminfo表的SLOT字段查询
        Uri uri = Uri.parse("content://telephony/siminfo");
        Cursor c = null;
        try {
            // Rows whose slot is -1 also match, so a record with no slot answers only when no row
            // holds the requested index.
            c = cr.getContentResolver().query(uri, new String[] {
                    "_id", "slot"
            }, "slot = ? or slot = ?", new String[] {
                    String.valueOf(index), "-1"
            }, "_id desc");
            if (c != null) {
                if (c.moveToFirst()) {
                    // Because of the descending sort, the first row has the largest _id. It is
                    // kept only if no row holds the exact slot, meaning every match has slot -1.
                    _id = c.getInt(0);// 取_id最大的一条
                    do {
                        // Example: the rows are (_id 5, slot -1) and (_id 3, slot 1), and index is
                        // 1. _id starts at 5, then the second row's slot equals 1, so the result
                        // is 3.
                        if (c.getInt(1) == index) {
                            _id = c.getInt(0);
                            break;
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return _id;
    }

    public static int get_idInDBBySimIccId(Context cr, String iccId) {
        int _id = -1;
        // 去siminfo表的icc_id字段查询
        Uri uri = Uri.parse("content://telephony/siminfo");
        Cursor c = null;
        try {
            c = cr.getContentResolver().query(uri, new String[] {
                    "_id", "slot"
            }, "icc_id = ?", new String[] {
                iccId
            }, "_id desc");
            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first row is read, which is the largest _id with this icc_id. The
                    // slot column is fetched but unused.
                    _id = c.getInt(0);// 取_id最大的一条
                }
            }
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return _id;
    }
}
