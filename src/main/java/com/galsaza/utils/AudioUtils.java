/*
 * Makes an activity's hardware volume keys adjust the music stream.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

public class AudioUtils {
    public static void setMusicVolumeControl(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
