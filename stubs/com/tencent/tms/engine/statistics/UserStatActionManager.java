// Stand-in for the Tencent TMS launcher SDK (not served): the statistics settings kept in preferences,
// and reads of the statistics database.
package com.tencent.tms.engine.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.tms.db.QCommonDbHelper;

final class UserStatActionManager {
    private static final String PREFS = "user_stat_action";

    private UserStatActionManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The QIMEI the statistics server assigned; none has been assigned without a server. */
    static String getQImei(Context context) {
        return prefs(context).getString("qimei", null);
    }

    static boolean getCloseAll(Context context) {
        return prefs(context).getBoolean("close_all", false);
    }

    static void setCloseAll(Context context, boolean closeAll) {
        prefs(context).edit().putBoolean("close_all", closeAll).apply();
    }

    static long getReportTime(Context context) {
        return prefs(context).getLong("report_time", 0L);
    }

    static void setReportTime(Context context) {
        prefs(context).edit().putLong("report_time", System.currentTimeMillis()).apply();
    }

    /** True until the first call: whether the first report is still to be made. */
    static boolean getFirstReport(Context context) {
        SharedPreferences prefs = prefs(context);
        boolean first = prefs.getBoolean("first_report", true);
        if (first) {
            prefs.edit().putBoolean("first_report", false).apply();
        }
        return first;
    }

    static Cursor getReportCurstor(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return QCommonDbHelper.getDbHelper(context).query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
