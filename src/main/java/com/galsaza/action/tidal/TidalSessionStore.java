/*
 * Persists Tidal login details and account status per device in Android SharedPreferences, keyed
 * by prefixing the device udn to two file names. One file holds the saved country code, user name
 * and password. The other holds user name, user id, session id and country code. The public
 * singleton methods forward to the private TidalPrefsStore helpers, which do the reads and writes.
 * Reads always return a new item filled with defaults when nothing was stored.
 */
package com.galsaza.action.tidal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;

public class TidalSessionStore {

    private static TidalSessionStore instance = null;

    public static TidalSessionStore getInstance() {
        if (instance == null) {
            instance = new TidalSessionStore();
        }
        return instance;
    }

    /**
     * loginItem must really be a TiDalLoginItem, since the writer casts to it; other
     * TiDalLoginBaseItem subtypes fail with a ClassCastException.
     */
    public void saveLogin(String udn, TiDalLoginBaseItem loginItem) {
        TidalPrefsStore.writeLoginPrefs(udn, loginItem);
    }

    public TiDalLoginBaseItem loadLogin(String udn) {
        return TidalPrefsStore.readLoginPrefs(udn);
    }

    /**
     * Writes happen only while a device is selected, but they go under the udn argument, not the
     * selected device's uuid.
     */
    public void saveUserInfo(String udn, TiDalGetUserInfoItem userInfo) {
        DeviceItem dItem = WAApplication.instance.selectedDevice;
        if (dItem != null) {
            TidalPrefsStore.writeUserInfoPrefs(udn, userInfo);
        }
    }

    /**
     * Reads under the selected device's uuid. With no device selected it returns null instead of
     * an empty item.
     */
    public TiDalGetUserInfoItem getCurrentUserInfo() {
        DeviceItem dItem = WAApplication.instance.selectedDevice;
        if (dItem == null)
            return null;
        return loadUserInfo(dItem.uuid);
    }

    public TiDalGetUserInfoItem loadUserInfo(String udn) {
        if (udn == null)
            return null;
        return TidalPrefsStore.readUserInfoPrefs(udn);
    }

    private static class TidalPrefsStore {
        public static void writeLoginPrefs(String udn, TiDalLoginBaseItem loginBaseItem) {
            // 保存登录信息
            SharedPreferences mPrefs = WAApplication.instance.getSharedPreferences(udn + "tidal_login_info", Context.MODE_PRIVATE);
            // commit writes synchronously, and its boolean result is ignored.
            Editor mEditor = mPrefs.edit();
            mEditor.putString("COUNTRYCODE", ((TiDalLoginItem) loginBaseItem).countryCode);
            mEditor.putString("LOC_USERNAME", ((TiDalLoginItem) loginBaseItem).userName);
            mEditor.putString("LOC_USERPWD", ((TiDalLoginItem) loginBaseItem).userpwd);
            mEditor.commit();
        }

        public static TiDalLoginBaseItem readLoginPrefs(String udn) {
            SharedPreferences mPrefs = WAApplication.instance.getSharedPreferences(udn + "tidal_login_info", Context.MODE_PRIVATE);
            TiDalLoginItem loginInfo = new TiDalLoginItem();
            // Absent keys fall back to country "US" and an empty user name and password.
            String countryCode = mPrefs.getString("COUNTRYCODE", "US");
            loginInfo.countryCode = countryCode;
            String userName = mPrefs.getString("LOC_USERNAME", "");
            loginInfo.userName = userName;
            String userPwd = mPrefs.getString("LOC_USERPWD", "");
            loginInfo.userpwd = userPwd;
            return loginInfo;
        }

        public static void writeUserInfoPrefs(String udn, TiDalGetUserInfoItem userInfo) {
            SharedPreferences mPrefs = WAApplication.instance.getSharedPreferences(udn + "tidal_login_status", Context.MODE_PRIVATE);
            Editor mEditor = mPrefs.edit();
            mEditor.putString("USER_NAME", userInfo.username);
            mEditor.putString("USER_ID", userInfo.userId);
            mEditor.putString("SESSION_ID", userInfo.sessionId);
            mEditor.putString("USER_COUNTRYCODE", userInfo.countryCode);
            mEditor.commit();
        }

        /**
         * Only session id, user id, user name and country code are restored, with country
         * defaulting to "US". Other TiDalGetUserInfoItem fields stay as the new item has them.
         */
        public static TiDalGetUserInfoItem readUserInfoPrefs(String udn) {
            SharedPreferences mPrefs = WAApplication.instance.getSharedPreferences(udn + "tidal_login_status", Context.MODE_PRIVATE);
            TiDalGetUserInfoItem userInfo = new TiDalGetUserInfoItem();
            String username = mPrefs.getString("USER_NAME", "");
            String userId = mPrefs.getString("USER_ID", "");
            String sessionId = mPrefs.getString("SESSION_ID", "");
            String countryCode = mPrefs.getString("USER_COUNTRYCODE", "US");

            userInfo.sessionId = sessionId;
            userInfo.userId = userId;
            userInfo.username = username;
            userInfo.countryCode = countryCode;
            return userInfo;
        }
    }
}
