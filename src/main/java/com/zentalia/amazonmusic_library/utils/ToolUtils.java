package com.zentalia.amazonmusic_library.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

import java.lang.reflect.Method;

/**
 * Helpers of the Prime Music pages. Playing, buying, logging out, the explicit-content setting
 * and leaving the pages are the app's part: they are handed to the class named in
 * {@link AMConfig#init} (the app's play helper), created with its no-argument constructor. The
 * stored token and explicit setting live in the library's preferences.
 */
public class ToolUtils {

    /**
     * All values of this class live in this one private preferences file; renaming it leaves the
     * stored token and explicit setting behind, unread.
     */
    private static final String PREFS = "prime_music";
    private static ProgressDialog progressDialog;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Loads the helper class by name and calls the public method whose parameter types match these
     * exactly, for example int.class rather than Integer.class. Each call runs on a new instance,
     * so the helper keeps no state between calls. Any failure is printed and yields null, so
     * callers never see an exception: a missing class, no public no-argument constructor, no such
     * method, or an exception thrown inside the method.
     */
    private static Object callHelper(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> helperClass = Class.forName(AMConfig.playHelperClassName);
            Method method = helperClass.getMethod(name, types);
            return method.invoke(helperClass.newInstance(), args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The stored Prime Music tokens, or null. */
    public static AMTokenBean ReadTokenInfoFromLocal(Context context) {
        // The token bean is stored as Gson JSON under "token_info"; a missing key means no token.
        String json = prefs(context).getString("token_info", null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AMTokenBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The explicit-content setting: 0 lets explicit titles play, 1 blocks them. */
    public static int getExplicit(Context context) {
        // Defaults to 0 until a value is stored, so explicit titles play.
        return prefs(context).getInt("explicit", 0);
    }

    public static void setLocalExplicit(Context context, int explicit) {
        // apply writes to disk in the background, but the next getExplicit already reads the new
        // value.
        prefs(context).edit().putInt("explicit", explicit).apply();
    }

    /** Sends the explicit-content setting to the speaker; it is stored once the speaker agrees. */
    public static void setExplicit(FragmentActivity activity, int explicit) {
        callHelper("setExplicit", new Class<?>[]{Context.class, int.class}, activity, explicit);
    }

    /** Asks whether to let explicit titles play; the adapter is redrawn when that is set. */
    public static void showCloseExplicit(FragmentActivity activity, NodeItemAdapter adapter) {
        callHelper("showCloseExplicit", new Class<?>[]{FragmentActivity.class, NodeItemAdapter.class}, activity, adapter);
    }

    public static void showDialog(FragmentActivity activity, String title, String msg, String leftButton,
            String rightButton, int explicit, OnGetCheckListener listener) {
        callHelper("showDialog", new Class<?>[]{FragmentActivity.class, String.class, String.class, String.class,
                String.class, int.class, OnGetCheckListener.class}, activity, title, msg, leftButton, rightButton, explicit, listener);
    }

    /** Plays the node (or the page of nodes it belongs to) on the speaker. */
    public static void gotoPlay(FragmentActivity activity, NodeInfo nodeInfo, boolean isRadio, int type, int currentPage,
            String pageCount, int position, String name) {
        // The helper method is named amPlay, not gotoPlay.
        callHelper("amPlay", new Class<?>[]{FragmentActivity.class, NodeInfo.class, boolean.class, int.class, int.class,
                String.class, int.class, String.class}, activity, nodeInfo, isRadio, type, currentPage, pageCount, position, name);
    }

    /** Tells that playing needs a purchase and offers the purchase page. */
    public static void GotoBuy(FragmentActivity activity, String msg) {
        callHelper("showBuyDialog", new Class<?>[]{FragmentActivity.class, String.class}, activity, msg);
    }

    /** Asks to log out; on success the user is sent to sign in again. */
    public static void gotoLogout(FragmentActivity activity, int framid) {
        callHelper("gotoLogout", new Class<?>[]{FragmentActivity.class, int.class}, activity, framid);
    }

    /**
     * After a logout: this build has no Prime Music sign-in page, so the user is taken out of the
     * Prime Music pages.
     */
    public static void gotoLogin(FragmentActivity activity) {
        indexBack(activity);
    }

    /** Leaves the Prime Music pages. */
    public static void indexBack(FragmentActivity activity) {
        callHelper("indexBack", new Class<?>[]{FragmentActivity.class}, activity);
    }

    /** Shows (show) or hides the loading dialog. */
    public static void showProgDlg(FragmentActivity activity, boolean show, String msg) {
        if (show) {
            if (activity == null) {
                return;
            }
            // A new dialog is made when the activity differs, so the dialog always belongs to the
            // activity passed in.
            if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setOwnerActivity(activity);
                // Back closes the dialog, but the field keeps it until showProgDlg is called with
                // false.
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        } else if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared so the next show builds a new dialog and the static field no longer refers
            // to the activity.
            progressDialog = null;
        }
    }

    /** The URL part of a node description "path#label": the text before the first "#". */
    public static String GetUrlByDesc(String desc) {
        if (desc == null) {
            return "";
        }
        // Example: "a/b#Songs" gives "a/b", "#Songs" gives "", and "a/b" gives "a/b".
        int index = desc.indexOf('#');
        return index >= 0 ? desc.substring(0, index) : desc;
    }
}
