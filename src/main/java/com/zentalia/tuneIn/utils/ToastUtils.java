package com.zentalia.tuneIn.utils;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Short messages of the TuneIn pages about the stream a row stands for.
 */
public class ToastUtils {

    /** Tells the stream URL of a search result and its link. */
    public static void show(FragmentActivity activity, String url, String link) {
        if (activity != null) {
            Toast.makeText(activity, url + "\n" + link, Toast.LENGTH_SHORT).show();
        }
    }

    /** Tells the media URL about to play and the picture or page that goes with it. */
    public static void playUrl(FragmentActivity activity, String mediaUrl, String extra) {
        if (activity != null) {
            Toast.makeText(activity, mediaUrl, Toast.LENGTH_SHORT).show();
        }
    }
}
