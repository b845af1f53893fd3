/*
 * Provides app-wide lookups for a remote component: network state, locale, and cached identity
 * values (package name, app key, channel, process name). Each identity getter returns a static
 * field on QubeRemoteConstants when that field is non-empty. Otherwise it fills the field from a
 * lazily created config object, or from ActivityThread for the process name, and returns whatever
 * the field then holds. The config object is created once by reflection and kept in mBaseConfig,
 * which all config-based getters share.
 */
package com.tencent.tms.remote.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tms.QubeCommonBaseConfig;

import java.util.Locale;

import qrom.component.log.QRomLog;

public class RemoteUtil {
    /**
     * Config instance created by getConfig; it stays null while creation keeps failing, so each
     * later call tries again.
     */
    private static QubeCommonBaseConfig mBaseConfig = null;
    private static final String TAG = "RemoteUtil";

    public static boolean isNetWorkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService("connectivity");
            if (connMgr == null) {
                return false;
            }
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    public static String getAppPackageName() {
        String str;
        if (!StringUtil.isEmpty(QubeRemoteConstants.APP_PACKAGE_NAME_DB)) {
            str = QubeRemoteConstants.APP_PACKAGE_NAME_DB;
        } else {
            initCommonConfig();
            str = QubeRemoteConstants.APP_PACKAGE_NAME_DB;
        }
        return str;
    }

    public static String getAppKey() {
        String str;
        if (!StringUtil.isEmpty(QubeRemoteConstants.APP_KEY)) {
            str = QubeRemoteConstants.APP_KEY;
        } else {
            initCommonConfig();
            str = QubeRemoteConstants.APP_KEY;
        }
        return str;
    }

    public static String getChannel() {
        String str;
        if (!StringUtil.isEmpty(QubeRemoteConstants.APP_CHANNEL)) {
            str = QubeRemoteConstants.APP_CHANNEL;
        } else {
            // Unlike the package name and key, the channel is read straight from the config; if
            // the config returns an empty value, every call asks the config again.
            QubeCommonBaseConfig mConfig = getConfig();
            if (mConfig != null) {
                QubeRemoteConstants.APP_CHANNEL = mConfig.getChannel();
            }
            str = QubeRemoteConstants.APP_CHANNEL;
        }
        return str;
    }

    public static String getProcessName() {
        String str;
        if (!StringUtil.isEmpty(QubeRemoteConstants.PROCESSNAME)) {
            str = QubeRemoteConstants.PROCESSNAME;
        } else {
            // Uses the hidden ActivityThread API; any failure is swallowed and the cached field is
            // returned unchanged, possibly still null or empty.
            try {
                QubeRemoteConstants.PROCESSNAME = ActivityThread.currentActivityThread().getProcessName();
            } catch (Exception e) {
            }
            str = QubeRemoteConstants.PROCESSNAME;
        }
        return str;
    }

    private static void initCommonConfig() {
        try {
            if (getConfig() != null) {
                QubeRemoteConstants.APP_PACKAGE_NAME_DB = getConfig().getAppPackageName();
                QubeRemoteConstants.APP_KEY = getConfig().getAppKey();
            }
        } catch (Exception e) {
            QubeRemoteConstants.APP_PACKAGE_NAME_DB = null;
            QubeRemoteConstants.APP_KEY = null;
            QRomLog.w(TAG, "initAppInfoByAppConfig -> err msg : " + e.getMessage());
        }
    }

    public static boolean isCHDefaultLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale, any "zh" language, or one of the listed Chinese locales counts as
        // Chinese.
        if (locale == null || "zh".equalsIgnoreCase(locale.getLanguage()) || Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale) || Locale.TAIWAN.equals(locale) || locale == null) {
            return true;
        }
        return false;
    }

    private static QubeCommonBaseConfig getConfig() {
        try {
            // Locking on the class keeps concurrent first calls from each creating their own
            // instance.
            synchronized (RemoteUtil.class) {
                if (mBaseConfig == null) {
                    mBaseConfig = (QubeCommonBaseConfig) Class.forName("qrom.component.config.QubeCommonConfig").newInstance();
                }
            }
        } catch (Exception ex) {
        }
        return mBaseConfig;
    }
}
