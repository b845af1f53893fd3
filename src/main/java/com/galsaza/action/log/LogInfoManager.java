/*
 * Keeps one pending feedback entry in the application's private SharedPreferences file, and the
 * singleton's methods forward each call to the nested PrefsStore. Only subject, email and desc are
 * stored, next to an "exist_heep" flag that hasSavedLog reads. Saving wipes the file first, so
 * each save replaces the last entry, while clearing sets the flag false and blanks the three
 * strings. Loading never checks the flag, so it returns empty strings when nothing was saved.
 */
package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * 保存待上传的log信息
 *
 */
public class LogInfoManager {

    // 单例对象
    private static final LogInfoManager instance = new LogInfoManager();

    private LogInfoManager() {
    }

    public static LogInfoManager getInstance() {
        return instance;
    }

    /**
     * 保存log信息
     */
    public synchronized void saveLogInfo(LogInfoItem logInfoItem) {
        PrefsStore.save(logInfoItem);
    }

    /**
     * 是否存在有效的log信息
     */
    public synchronized boolean hasSavedLog() {
        return PrefsStore.exists();
    }

    /**
     * 清除保存的log
     */
    public void clearSavedLog() {
        PrefsStore.clear();
    }

    /**
     * 加载log信息
     */
    public LogInfoItem loadSavedLog() {
        return PrefsStore.load();
    }

    /**
     * log持久化
     *
     */
    public static class PrefsStore {
        /**
         * Re-fetched from WAApplication.instance in every method, so the application instance must
         * exist before any call.
         */
        private static SharedPreferences prefs;

        /**
         * 保存log信息
         */
        public static void save(LogInfoItem item) {
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedata = prefs.edit();
            // Removes every key of the earlier entry before the new values are written.
            sharedata.clear();
            sharedata.putBoolean("exist_heep", true);
            sharedata.putString("subject", item.subject);
            sharedata.putString("email", item.email);
            sharedata.putString("desc", item.desc);
            // commit writes synchronously, and its boolean result is ignored.
            sharedata.commit();
        }

        /**
         * 是否存在已保存的log信息
         */
        public static boolean exists() {
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            return prefs.getBoolean("exist_heep", false);
        }

        /**
         * 清除已保存的log
         */
        public static void clear() {
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedata = prefs.edit();
            // Keys are overwritten rather than removed, so they stay in the file after clearing.
            sharedata.putBoolean("exist_heep", false);
            sharedata.putString("subject", "");
            sharedata.putString("email", "");
            sharedata.putString("desc", "");
            sharedata.commit();
        }

        /**
         * 加载log信息
         */
        public static LogInfoItem load() {
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            // Fields that are not stored, such as appName, keep their LogInfoItem defaults.
            LogInfoItem item = new LogInfoItem();

            item.subject = prefs.getString("subject", "");
            item.email = prefs.getString("email", "");
            item.desc = prefs.getString("desc", "");

            return item;
        }
    }

}
