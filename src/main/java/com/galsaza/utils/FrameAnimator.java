package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows a list of image resources in an image view one after another.
 */
public class FrameAnimator {

    /**
     * Frames are always set on the main thread, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private List<Integer> frames;
    private boolean loop;
    private int frameDurationMs;
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Without a view or frames the chain just ends, and start must be called again.
            if (!running || imageView == null || frames == null || frames.isEmpty()) {
                return;
            }
            // Reached after the last frame; without loop the last frame stays shown.
            if (index >= frames.size()) {
                if (!loop) {
                    running = false;
                    return;
                }
                index = 0;
            }
            imageView.setImageResource(frames.get(index));
            index++;
            handler.postDelayed(this, frameDurationMs);
        }
    };

    public void setFrames(ImageView imageView, List<Integer> frames) {
        this.imageView = imageView;
        this.frames = frames;
    }

    /**
     * Starts from the first frame, showing each for frameDurationMs; with loop it starts over after
     * the last frame, otherwise it stops on it.
     */
    public void start(boolean loop, int frameDurationMs) {
        // Removes any pending frame first, so two chains never run at once.
        stop();
        this.loop = loop;
        this.frameDurationMs = frameDurationMs;
        this.index = 0;
        this.running = true;
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
