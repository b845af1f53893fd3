package com.menucontroller.drawermenu.library;

import android.content.Context;
import android.util.DisplayMetrics;

/** Holder of the screen measures the app reads at start-up. */
public class MenuDrawer {

    /**
     * The screen's measures in pixels, read once at start-up: the app sizes its image rows and
     * grid cells from the screen width.
     */
    public static class Stats {

        /**
         * Nothing is cached: each call reads the metrics of the given context's resources.
         */
        private static DisplayMetrics metrics(Context context) {
            return context.getResources().getDisplayMetrics();
        }

        /** The screen height in pixels. */
        public static int retryCount(Context context) {
            return metrics(context).heightPixels;
        }

        /** The screen width in pixels. */
        public static int errorCount(Context context) {
            // Sizes derived from this are in pixels; for example, a 1080-pixel width split in
            // three gives 360-pixel cells.
            return metrics(context).widthPixels;
        }

        /** The screen density in dots per inch. */
        public static int failureCount(Context context) {
            return metrics(context).densityDpi;
        }
    }
}
