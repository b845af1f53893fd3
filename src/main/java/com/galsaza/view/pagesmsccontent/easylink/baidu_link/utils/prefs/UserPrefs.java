/*
 * Stores the user's mobile number and uuid as strings under separate keys in one private
 * SharedPreferences file of the application.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.prefs;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import android.content.Context;

public class UserPrefs {

    public static void setMobile(String mobile) {
        PrefsWriter.saveMobile(mobile);
    }

    public static void setUuid(String uuid) {
        PrefsWriter.saveUuid(uuid);
    }
    
    private static class PrefsWriter {
        /**
         * Because prefs is a static field of a nested class, it is created on the first use of
         * PrefsWriter, so WAApplication.instance must exist by then.
         */
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("XiaPu_sharePreferences_info", Context.MODE_PRIVATE);

        public static void saveUuid(String uuid) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("XiaPu_uuid_", uuid);
            // commit writes synchronously, and its success result is dropped.
            editor.commit();
        }

        public static void saveMobile(String mobile) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("XiaPu_mobile_", mobile);
            editor.commit();
        }

    }
}
