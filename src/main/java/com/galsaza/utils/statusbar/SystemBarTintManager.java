package com.galsaza.utils.statusbar;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Colours the status and navigation bars of an activity and tells the status bar's height.
 */
public class SystemBarTintManager {

    private final Activity activity;
    /**
     * Both tints start disabled, so colour calls do nothing until they are enabled.
     */
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    /**
     * Colours the status bar, once its tint is enabled.
     */
    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled) {
            // Window.setStatusBarColor needs API level 21 or later.
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Colours the navigation bar, once its tint is enabled.
     */
    public void setNavigationBarTintColor(int color) {
        if (navigationBarTintEnabled) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public SystemBarConfig getConfig() {
        // A new config on each call; it holds the activity until release.
        return new SystemBarConfig(activity);
    }

    /**
     * Sizes of the system bars of an activity.
     */
    public static class SystemBarConfig {
        private Activity activity;

        SystemBarConfig(Activity activity) {
            this.activity = activity;
        }

        /**
         * The status bar's height in pixels, 0 when the system does not tell it.
         */
        public int getStatusBarHeight() {
            Resources resources = activity.getResources();
            // Looks up the framework dimen by name; getIdentifier gives 0 when the dimen is
            // absent.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        /**
         * Lets go of the activity.
         */
        public void release() {
            // After release, getStatusBarHeight would throw on the null activity.
            activity = null;
        }
    }
}
