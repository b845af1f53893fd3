/*
 * Source-type names prefixed with this device's name, read once when the interface initializes.
 */
package org.teleal.cling.support.playqueue.callback.source;

import org.lanvalia.mediaserver.MediaServerInfo;

public interface PlayQueueSources {

    String ANDROID_PREFIX = "Android_" + MediaServerInfo.getDeviceName();
    /**
     * Compared whole by isRemoteLocalExact.
     */
    String REMOTE_LOCAL = ANDROID_PREFIX + "_" + "RemoteLocal";
    String TIAN_TIAN_DONG_TING = ANDROID_PREFIX + "天天动听";
    String TTPOD_SEARCH = ANDROID_PREFIX + "ttpod_search";

}
