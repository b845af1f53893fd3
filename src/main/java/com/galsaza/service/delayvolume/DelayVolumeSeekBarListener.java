/*
 * Turns seek-bar drags into throttled volume updates. During a drag, a Timer polls every 100 ms
 * and forwards the latest progress only when it has moved far enough from the last applied volume.
 * On release, the final progress is applied after a 50 ms pause. Both paths set volume and hand
 * applyRunnable to a cached thread pool, which reports getVolume() to the VolumeChangeListener off
 * the UI thread. If the first user move of a drag jumps more than 20 from the touch-down position,
 * the bar is held at its start and nothing is scheduled on release.
 */
package com.galsaza.service.delayvolume;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 延时后响应音量条
 */
public class DelayVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {


    private final long delayMillis = 150;

    /**
     * Smallest gap the poll will forward. With volume 40, a progress of 41 is ignored and 42 is
     * sent.
     */
    private final int stepThreshold = 2;
    private int volume = 0;
    /**
     * Written on the UI thread by onProgressChanged and read by PollTask on the Timer thread.
     */
    private int pendingVolume = 0;
    private int maxVolume = 100;

    private Timer pollTimer;
    private TimerTask pollTask;

    private int pendingCount = 0;

    VolumeChangeListener listener;
    ExecutorService volumeExecutor = Executors.newCachedThreadPool();

    /**
     * Progress at touch-down; the position the bar is snapped back to.
     */
    private int trackStartProgress = 0;
    private int trackProgress = 0;
    private boolean tracking = false;
    /**
     * Whether a user move has arrived since touch-down, so the jump test runs only on the first
     * move.
     */
    private boolean moved = false;
    /**
     * Set by a large first jump; it pins the bar for the rest of the drag and suppresses the
     * commit on release.
     */
    private boolean deferred = false;

    public DelayVolumeSeekBarListener() {
    }

    public DelayVolumeSeekBarListener(VolumeChangeListener cb) {
        listener = cb;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the poll timer if the object is collected mid-drag. Exceptions are swallowed so
        // super.finalize still runs.
        try {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        } catch (Exception e) {

        }
        super.finalize();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar.setProgress calls made below come back with fromUser false, so this guard keeps
        // them from re-entering.
        if (fromUser) {
            trackProgress = seekBar.getProgress();
            // Example: touch-down at 30 and a first report of 55 differ by 25, which is over 20,
            // so the bar returns to 30. A first report of 45 differs by 15 and is accepted.
            if (tracking && !moved && Math.abs(trackProgress - trackStartProgress) > 20) {
                seekBar.setProgress(trackStartProgress);
                moved = true;
                deferred = true;
                return;
            }
            moved = true;
            // After a jump, every later move is pulled back, so pendingVolume becomes the start
            // value.
            if (deferred) {
                seekBar.setProgress(trackStartProgress);
            }

            pendingVolume = seekBar.getProgress();
            if (listener != null)
                listener.onTrackingProgress();

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        trackStartProgress = seekBar.getProgress();
        tracking = true;
        if (listener != null)
            listener.onTrackingStarted();
        // A cancelled Timer cannot be scheduled again, so any old one is dropped and a fresh one
        // is made for this drag.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTimer == null) {
            pollTimer = new Timer();
            startPolling();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cancelling first means no further PollTask run starts after the final value is
        // scheduled.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        tracking = false;
        moved = false;
        if (deferred) {
            seekBar.setProgress(trackStartProgress);
            deferred = false;
        } else {
            deferred = false;
            int pro = seekBar.getProgress();
            pendingVolume = pro;

            // This path skips the stepThreshold test, so the release value is reported even when
            // it is within 1 of the last polled volume.
            scheduleVolume(pendingVolume);
            if (listener != null) {
                listener.onVolumeCommitted();
            }
        }
    }

    /**
     * Shares the instance lock with scheduleVolume and runs on the Timer thread.
     */
    private synchronized void applyVolume(int vol) {
        if (volume != vol) {
            if (Math.abs(volume - vol) >= stepThreshold) {
                volume = vol;
                volumeExecutor.execute(applyRunnable);
            }
        }
    }

    /**
     * Reads volume when it runs, not the value that queued it, so queued runs report the newest
     * value.
     */
    Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            int currVol = getVolume();
            if (listener != null)
                listener.onVolumeChanged(currVol);
        }
    };

    /**
     * Starts a new thread for each release. After 50 ms it sets volume even if it is unchanged,
     * and an interrupted sleep is only logged.
     */
    private synchronized void scheduleVolume(final int vol) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                volume = vol;

                volumeExecutor.execute(applyRunnable);
            }
        };
        thread.start();
    }

    public void startPolling() {
        pollTask = new PollTask();
        // The first run is immediate, then every 100 ms, all on the Timer's single thread.
        pollTimer.scheduleAtFixedRate(pollTask, 0, 100);
    }

    class PollTask extends TimerTask {

        @Override
        public void run() {
            applyVolume(pendingVolume);
        }
    }

}
