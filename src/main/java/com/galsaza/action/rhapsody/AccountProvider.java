package com.galsaza.action.rhapsody;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * Keeps the Rhapsody/Napster account of each speaker and service (the speaker's answer to the
 * user-info request), and the user name and password last typed on the login page.
 */
public class AccountProvider {

    /**
     * Created on first use and kept for the life of the process.
     */
    private static AccountProvider instance = null;

    public static AccountProvider getInstance() {
        if (instance == null) {
            instance = new AccountProvider();
        }
        return instance;
    }

    /**
     * Stores the account that the speaker uuid reports for serviceName.
     */
    public void saveUserInfo(RhapsodyGetUserInfoItem item, String uuid, String serviceName) {
        // A null item leaves the stored account as it was; it does not clear it.
        if (item == null) {
            return;
        }
        // One preferences file per speaker and service, named by plain concatenation: uuid "abc"
        // and "Rhapsody" give "abcRhapsody_login_status".
        SharedPreferences prefs = prefs(uuid + serviceName + "_login_status");
        Editor editor = prefs.edit();
        editor.putString("USER_NAME", item.username);
        editor.putString("STATE", item.state);
        editor.putString("MSG", item.msg);
        editor.putString("CATALOG", item.catalog);
        editor.putString("ACCESS_TOKEN", item.access_token);
        editor.putString("REFRESH_TOKEN", item.refresh_token);
        editor.putString("EXPIRES_IN", item.expires_in);
        editor.putString("GUID", item.guid);
        editor.putBoolean("IS_SUSPENDED", item.isSuspended);
        // commit writes before returning, so a read right after sees the account; it blocks the
        // calling thread on disk.
        editor.commit();
    }

    /**
     * Same as saveUserInfo.
     */
    public void storeItem(RhapsodyGetUserInfoItem item, String uuid, String serviceName) {
        saveUserInfo(item, uuid, serviceName);
    }

    /**
     * The account stored for the speaker uuid and serviceName; never null (fields are "" when
     * nothing was stored).
     */
    public RhapsodyGetUserInfoItem getUserInfo(String uuid, String serviceName) {
        // A file never written gives all defaults, so a stored empty account and no account look
        // the same.
        SharedPreferences prefs = prefs(uuid + serviceName + "_login_status");
        RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
        item.username = prefs.getString("USER_NAME", "");
        item.state = prefs.getString("STATE", "");
        item.msg = prefs.getString("MSG", "");
        item.catalog = prefs.getString("CATALOG", "");
        item.access_token = prefs.getString("ACCESS_TOKEN", "");
        item.refresh_token = prefs.getString("REFRESH_TOKEN", "");
        item.expires_in = prefs.getString("EXPIRES_IN", "");
        item.guid = prefs.getString("GUID", "");
        item.isSuspended = prefs.getBoolean("IS_SUSPENDED", false);
        return item;
    }

    /**
     * Same as getUserInfo.
     */
    public RhapsodyGetUserInfoItem getAccount(String uuid, String serviceName) {
        return getUserInfo(uuid, serviceName);
    }

    /**
     * Same as getUserInfo.
     */
    public RhapsodyGetUserInfoItem getUserInfoItem(String uuid, String serviceName) {
        return getUserInfo(uuid, serviceName);
    }

    /**
     * Remembers what was typed on the login page of serviceName.
     */
    public void storeUserInfo(String username, String password, String serviceName) {
        // Kept per service only, so every speaker shares the last typed login.
        Editor editor = prefs(serviceName + "_login_info").edit();
        editor.putString("LOC_USERNAME", username);
        editor.putString("LOC_USERPWD", password);
        editor.commit();
    }

    /**
     * The user name and password remembered by storeUserInfo, in username and passwd.
     */
    public RhapsodyGetUserInfoItem loadItem(String serviceName) {
        SharedPreferences prefs = prefs(serviceName + "_login_info");
        RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
        item.username = prefs.getString("LOC_USERNAME", "");
        // Only this method fills passwd; getUserInfo leaves it unset.
        item.passwd = prefs.getString("LOC_USERPWD", "");
        return item;
    }

    private static SharedPreferences prefs(String name) {
        return WAApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
