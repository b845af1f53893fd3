package com.galsaza.view.alarm.util;

import android.content.Context;
import android.media.AudioManager;

import com.galsaza.app.WAApplication;

/**
 * Alarm helpers for the speaker.
 */
public class AlarmUtils {

    /**
     * The phone's alarm volume, as a fraction 0..1 when asFraction is true, else as a percentage
     * 0..100.
     */
    public static float getVolume(boolean asFraction) {
        AudioManager audioManager = (AudioManager) WAApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // A zero maximum gives 0 rather than dividing by zero. Volume 3 of 7 gives about 0.43, or
        // 42.9.
        float fraction = max <= 0 ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_ALARM) / max;
        return asFraction ? fraction : fraction * 100f;
    }
}
