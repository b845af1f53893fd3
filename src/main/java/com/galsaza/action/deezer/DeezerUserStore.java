/*
 * Stores Deezer user records in Android SharedPreferences, with one preferences file per device
 * UUID, behind a single instance created when the class loads. Per-device calls look up the device
 * currently selected on WAApplication and read its UUID. If there is no device, or the UUID is
 * null or empty, saves do nothing and loads return null. Account data is kept in the file named
 * uuid plus "deezer", while the username/password pair is kept in a separate file named uuid plus
 * "DEEZER_USER_LOGIN_INFO". The private DeezerPrefs helper reads and writes both files.
 */
package com.galsaza.action.deezer;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils;

public class DeezerUserStore {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private final static DeezerUserStore instance = new DeezerUserStore();

    private DeezerUserStore() {

    }

    public static DeezerUserStore getInstance() {
        return instance;
    }

    public void saveUserInfo(DeezerUserInfoItem user, String uuid) {
        DeezerPrefs.saveUserInfo(user, uuid);
    }

    /**
     * If no device is selected or its UUID is null or empty, nothing is saved and no error is
     * reported.
     */
    public void saveUserInfoForDevice(DeezerUserInfoItem userInfoItem) {
        /*
        1. 获取当前设备uuid
        2. 调用saveUserInfo(userInfoItem, uuid)保存
         */
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            // devInfoExt must be non-null. Only the device itself is null-checked above.
            String uuid = deviceItem.devInfoExt.getDeviceUUID();
            if (uuid != null && uuid.length() != 0) {
                saveUserInfo(userInfoItem, uuid);
            }
        }
    }

    /**
     * Returns null when there is no selected device or when its UUID is null or empty.
     */
    public DeezerUserInfoItem getDeviceUserInfo() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        DeezerUserInfoItem item = null;
        if (deviceItem != null) {
            String uuid = deviceItem.devInfoExt.getDeviceUUID();
            if (uuid != null && uuid.length() != 0) {
                item = getUserInfo(uuid);
            }
        }
        return item;
    }

    /**
     * Never returns null itself, because loadUserInfo fills every field and uses an empty string
     * for any key that is not stored.
     */
    public DeezerUserInfoItem getUserInfo(String uuid) {
        return DeezerPrefs.loadUserInfo(uuid);
    }

    public DeezerUserInfoItem getLoginInfo() {
        return DeezerPrefs.loadLoginInfo();
    }

    public void saveLoginInfo(String username, String password) {
        DeezerPrefs.saveLoginInfo(username, password);
    }

    private static class DeezerPrefs {
        private static final String USER_NAME = "user_name";
        private static final String USER_PASSWORD = "user_password";
        private static final String ACCESS_TOKEN = "access_token";
        private static final String TIME = "time";
        private static final String FW_CUR_TIME = "fw_cur_time";
        private static final String OFFSET_TIME = "offset_time";
        private static final String LIST_URL = "list_url";
        private static final String DEEZER_SECRET = "deezer_secret";

        /**
         * Each load and save method reassigns this to the file for its UUID before using it, so no
         * value carries over between calls.
         */
        private static SharedPreferences prefs;

        //加载该设备的用户信息
        public static DeezerUserInfoItem loadUserInfo(String uuid) {
            prefs = WAApplication.instance.getSharedPreferences(uuid + "deezer", Context.MODE_PRIVATE);
            DeezerUserInfoItem item = new DeezerUserInfoItem();
            item.user_name = prefs.getString(USER_NAME, "");
            item.user_password = prefs.getString(USER_PASSWORD, "");
            item.access_token = prefs.getString(ACCESS_TOKEN, "");
            item.time = prefs.getString(TIME, "");
            item.fw_cur_time = prefs.getString(FW_CUR_TIME, "");
            item.offset_time = prefs.getString(OFFSET_TIME, "");
            item.list_url = prefs.getString(LIST_URL, "");
            item.deezer_secret = prefs.getString(DEEZER_SECRET, "");
            return item;
        }

        //根据uuid保存
        public static void saveUserInfo(DeezerUserInfoItem item, String uuid) {
            //创建设备uuid为名称的XML文件
            prefs = WAApplication.instance.getSharedPreferences(uuid + "deezer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first leaves only this item's fields in the file. A field put as null is
            // removed, because putString with null acts as remove.
            editor.clear();
            editor.putString(USER_NAME, item.user_name);
            editor.putString(USER_PASSWORD, item.user_password);
            editor.putString(ACCESS_TOKEN, item.access_token);
            editor.putString(TIME, item.time);
            editor.putString(FW_CUR_TIME, item.fw_cur_time);
            editor.putString(OFFSET_TIME, item.offset_time);
            editor.putString(LIST_URL, item.list_url);
            editor.putString(DEEZER_SECRET, item.deezer_secret);

            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }

        public static DeezerUserInfoItem loadLoginInfo() {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                DeezerUserInfoItem itemReturned;
                String uuid = deviceItem.devInfoExt.getDeviceUUID();
                if (uuid != null && uuid.length() != 0) {
                    prefs = WAApplication.instance.getSharedPreferences(uuid + "DEEZER_USER_LOGIN_INFO", Context.MODE_PRIVATE);
                    String username = prefs.getString("user_name", "");
                    String password = prefs.getString("user_password", "");
                    // Returns an item only when both values are non-blank. If either is missing,
                    // the caller gets null, the same as when no device is selected.
                    if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
                        itemReturned = new DeezerUserInfoItem();
                        itemReturned.user_name = username;
                        itemReturned.user_password = password;
                        return itemReturned;
                    }
                }
            }

            return null;
        }

        /**
         * Writes to the login file, not the account file, and does not clear it. Passing null for
         * either argument removes that stored key.
         */
        public static void saveLoginInfo(String username, String password) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                String uuid = deviceItem.devInfoExt.getDeviceUUID();
                if (uuid != null && uuid.length() != 0) {
                    prefs = WAApplication.instance.getSharedPreferences(uuid + "DEEZER_USER_LOGIN_INFO", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("user_name", username);
                    editor.putString("user_password", password);
                    editor.commit();
                }
            }

        }
    }

}
