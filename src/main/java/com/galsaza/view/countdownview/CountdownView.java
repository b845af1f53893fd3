/*
 * Shows a countdown as mm:ss and reports the time left to a listener. start cancels any running
 * timer and shows the full time at once. A CountDownTimer then updates the text and calls the
 * listener on each tick, and once more with 0 at the end. Only one timer exists at a time, and
 * stop or detaching from the window cancels it. A new interval takes effect at the next start.
 */
package com.galsaza.view.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left of a countdown as minutes and seconds, and tells a listener at a chosen
 * interval how much time is left.
 */
public class CountdownView extends TextView {

    /** Told the time left, at the interval given with it. */
    public interface OnCountdownIntervalListener {
        void onCountdownInterval(CountdownView view, long remainTimeInMilliseconds);
    }

    private CountDownTimer timer;
    private long intervalMillis = 1000;
    private OnCountdownIntervalListener listener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownIntervalListener(long intervalMillis, OnCountdownIntervalListener listener) {
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    /** Counts down from this many milliseconds. */
    public void start(long millisInFuture) {
        // Cancels any previous timer so two timers never write the text at once.
        stop();
        show(millisInFuture);
        timer = new CountDownTimer(millisInFuture, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
                if (listener != null) {
                    listener.onCountdownInterval(CountdownView.this, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // The finish call is not given a remaining time, so 0 is shown and reported
                // explicitly.
                show(0);
                if (listener != null) {
                    listener.onCountdownInterval(CountdownView.this, 0);
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void show(long millis) {
        // Rounds up so a part second counts as a whole one. For example, 1500 ms gives 2 and
        // "00:02", 61000 ms gives "01:01", and 0 gives "00:00".
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer so it does not keep ticking for a view that is off screen.
        stop();
        super.onDetachedFromWindow();
    }
}
