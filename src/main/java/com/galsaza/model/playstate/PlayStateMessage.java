package com.galsaza.model.playstate;

/**
 * Tells observers whether the selected device has started or stopped playing.
 */
public class PlayStateMessage {
    /**
     * Final, so the state is fixed once the message is built.
     */
    private final boolean playing;

    public PlayStateMessage(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
