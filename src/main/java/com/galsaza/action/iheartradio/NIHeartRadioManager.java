/*
 * Stores and loads per-device iHeartRadio user info and login credentials in Android
 * SharedPreferences, keyed by device UUID. The public methods ignore a null or empty UUID, and
 * otherwise delegate to the nested NIHeartRadioPrefs, which opens a preferences file named by the
 * UUID plus a fixed suffix. The "current" variants take the UUID from
 * WAApplication.instance.selectedDevice and do nothing, or return null, when no device is
 * selected. For a usable UUID, loads never return null: keys that were never saved come back as
 * empty strings.
 */
package com.galsaza.action.iheartradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.HeartRadioLoginBase;
import com.galsaza.model.newiheartradio.HeartRadioLoginInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

/**
 * 
 * NIHeartRadioManager.java
 *
 */
public class NIHeartRadioManager {
    private static NIHeartRadioManager instance = null;

    private NIHeartRadioManager() {

    }

    /**
     * Lazily created singleton. It holds no state of its own, since all data lives in the
     * preferences files.
     */
    public static NIHeartRadioManager getInstance() {
        if (instance == null) {
            instance = new NIHeartRadioManager();
        }

        return instance;
    }

    /**
     * 保存用户数据
     * @param userInfo 用户数据
     */
    public void saveUserInfo(NIHeartRadioGetUserInfoItem userInfo, String uuid) {
        // A null or empty UUID makes the save a silent no-op.
        if (uuid != null && uuid.length() != 0) {
            NIHeartRadioPrefs.saveUserInfo(userInfo, uuid);
        }
    }

    /**
     * 获取用户数据
     */
    public NIHeartRadioGetUserInfoItem getUserInfo(String uuid) {
        // This returns null for a null or empty UUID. Otherwise it returns an item whose unsaved
        // fields are empty strings.
        NIHeartRadioGetUserInfoItem userInfo = null;
        if (uuid != null && uuid.length() != 0) {
            userInfo = NIHeartRadioPrefs.loadUserInfo(uuid);
        }

        return userInfo;
    }

    /**
     * This returns null when no device is selected or its UUID is empty. The selected device's
     * devInfoExt must be non-null, since it is dereferenced without a check.
     */
    public NIHeartRadioGetUserInfoItem getCurrentUserInfo() {
        NIHeartRadioGetUserInfoItem userInfo = null;
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item != null) {
            String uuid = item.devInfoExt.getDeviceUUID();
            if (uuid != null && uuid.length() != 0) {
                userInfo = NIHeartRadioPrefs.loadUserInfo(uuid);
            }
        }

        return userInfo;
    }


    /**
     * 获取登录状态
     */
    public HeartRadioLoginBase getLoginInfo(String uuid) {
        HeartRadioLoginBase loginBase = null;
        if (uuid != null && uuid.length() != 0) {
            loginBase = NIHeartRadioPrefs.loadLoginStatus(uuid);
        }

        return loginBase;
    }

    /**
     * 保存登录状态
     */
    public void saveLoginInfo(HeartRadioLoginBase loginBase, String uuid) {
        if (uuid != null && uuid.length() != 0) {
            NIHeartRadioPrefs.saveLoginStatus(loginBase, uuid);
        }
    }

    /**
     * The empty-UUID check is left to saveLoginInfo, so an empty UUID writes nothing.
     */
    public void saveCurrentLoginInfo(HeartRadioLoginBase loginBase) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item != null) {
            String uuid = item.devInfoExt.getDeviceUUID();
            saveLoginInfo(loginBase, uuid);
        }
    }

    private static class NIHeartRadioPrefs {
        /**
         * Every method reassigns this field before using it, so it only ever holds the file opened
         * by the latest call, and no method depends on an earlier one's value.
         */
        static SharedPreferences prefs;

        /**
         * 保存登录信息
         */
        public static void saveLoginStatus(HeartRadioLoginBase item, String uuid) {
            // For UUID "abc" the file is "abciheartradio_login_status", kept separate from the
            // user-info file "abciheartradio".
            prefs = WAApplication.instance.getSharedPreferences(uuid + "iheartradio_login_status", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // The item must really be a HeartRadioLoginInfo, or these casts throw
            // ClassCastException.
            editor.putString("COUNTRYCODE", ((HeartRadioLoginInfo)item).countryCode);
            editor.putString("LOC_USERNAME", ((HeartRadioLoginInfo) item).userName);
            editor.putString("LOC_USERPWD", ((HeartRadioLoginInfo) item).password);
            // commit writes synchronously and returns a success flag, which is not checked here.
            editor.commit();
        }

        public static HeartRadioLoginBase loadLoginStatus(String uuid) {
            // This always returns a HeartRadioLoginInfo, with empty strings for keys that were
            // never saved.
            HeartRadioLoginInfo loginInfo = new HeartRadioLoginInfo();
            prefs = WAApplication.instance.getSharedPreferences(uuid + "iheartradio_login_status", Context.MODE_PRIVATE);
            String countryCode = prefs.getString("COUNTRYCODE", "");
            loginInfo.countryCode = countryCode;
            String userName = prefs.getString("LOC_USERNAME", "");
            loginInfo.userName = userName;
            String password = prefs.getString("LOC_USERPWD", "");
            loginInfo.password = password;
            return loginInfo;
        }

        /**
         * 保存用户信息
         */
        public static void saveUserInfo(NIHeartRadioGetUserInfoItem userInfo, String uuid) {
            prefs = WAApplication.instance.getSharedPreferences(uuid + "iheartradio", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("USER_NAME", userInfo.name);

            editor.putString("PROFILE_ID", userInfo.profileId);

            editor.putString("SESSION_ID", userInfo.sessionId);
            // The key names here must match those read in loadUserInfo; for example, customRadio
            // travels under "Radio_Custom".
            editor.putString("Radio_Custom", userInfo.customRadio);

            editor.putString("countryCode", userInfo.countryCode);
            editor.commit();
        }

        /**
         * 读取用户信息
         */
        public static NIHeartRadioGetUserInfoItem loadUserInfo(String uuid) {
            prefs = WAApplication.instance.getSharedPreferences(uuid + "iheartradio", Context.MODE_PRIVATE);
            NIHeartRadioGetUserInfoItem userItem = new NIHeartRadioGetUserInfoItem();
            String name = prefs.getString("USER_NAME", "");

            String profileID = prefs.getString("PROFILE_ID", "");

            String sessionID = prefs.getString("SESSION_ID", "");
            String searchUrl = prefs.getString("Radio_Custom", "");

            String countryCode = prefs.getString("countryCode", "");

            userItem.sessionId = sessionID;
            userItem.profileId = profileID;
            userItem.name = name;
            userItem.customRadio = searchUrl;
            userItem.countryCode = countryCode;
            return userItem;
        }
    }
}
