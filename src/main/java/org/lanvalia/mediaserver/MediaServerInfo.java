package org.lanvalia.mediaserver;

import android.os.Build;

/**
 * Describes the phone as a media server.
 */
public class MediaServerInfo {

    /**
     * The phone's model name, e.g. "Pixel 7", which names its queue sources.
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        // An empty string rather than null, so callers need no null check.
        return model == null ? "" : model;
    }
}
