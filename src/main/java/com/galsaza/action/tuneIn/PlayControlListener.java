/*
 * Callback pair that tells a listener when playback starts or stops.
 */
package com.galsaza.action.tuneIn;

/**
 * 控制播放事件Listener
 *
 */
public interface PlayControlListener
{

    void onPlay();

    void onStop();

}
