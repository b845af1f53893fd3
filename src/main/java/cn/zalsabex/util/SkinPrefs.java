/*
 * Saves and reads string values in one private SharedPreferences file, named by prefName.
 */
package cn.zalsabex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPrefs {
    /**
     * Both methods read this name on each call, so changing it switches which file they use.
     */
    public static String prefName = "cn_demo_skin_pref";

    /**
     * 保存preference
     */
    public static boolean savePref(Context context,String prefKey, String prefValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context
                .MODE_PRIVATE).edit();
        editor.putString(prefKey, prefValue);
        // commit writes synchronously, and its success flag is returned to the caller.
        return editor.commit();
    }

    /**
     * 获取preference
     */
    public static String getPref(Context context, String prefKey, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        // Returns defaultValue if the key has never been saved.
        return  pref.getString(prefKey, defaultValue);
    }

}
