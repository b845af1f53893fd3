/*
 * Callbacks for a volume drag: start, each move, each applied volume, and release.
 */
package com.galsaza.service.delayvolume;

/**
 * 音量条拖动事件的回调
 */
public interface VolumeChangeListener {

    void onTrackingStarted();

    void onVolumeChanged(int volume);

    void onVolumeCommitted();

    void onTrackingProgress();
}
