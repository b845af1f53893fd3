package com.views.view.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Turns the phone's volume keys into speaker volume steps: each press moves the volume (0 to
 * 100) by the step, tells the {@link VolumeListener}, and shows a round volume display over the
 * page for a moment.
 */
public class CircularVolumeController {

    /** Told the new volume and the step; returns whether the key was used. */
    public interface VolumeListener {
        boolean onVolumeUp(int volume, int delta);

        boolean onVolumeDown(int volume, int delta);
    }

    /** A round volume display: an icon with an arc around it as long as the volume. */
    public static class VolumeView extends ImageView {

        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        /**
         * -90 puts the start of the arc at twelve o'clock.
         */
        private int startAngle = -90;
        private int volume;

        public VolumeView(Context context) {
            super(context);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            arcPaint.setColor(Color.WHITE);
            setScaleType(ScaleType.CENTER);
        }

        /** Where the arc starts, in degrees clockwise from three o'clock. */
        public void setStartAngel(int angle) {
            this.startAngle = angle;
            invalidate();
        }

        void setVolume(int volume) {
            this.volume = volume;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The arc is inset by the stroke width so its stroke stays inside the view.
            float inset = arcPaint.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The sweep follows the volume: 25 draws 90 degrees, 100 a full circle.
            canvas.drawArc(bounds, startAngle, 360f * volume / MAX_VOLUME, false, arcPaint);
        }
    }

    private static final int MAX_VOLUME = 100;
    private static final long SHOW_MILLIS = 1500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            volumeView.setVisibility(View.INVISIBLE);
        }
    };
    private VolumeView volumeView;
    private VolumeListener listener;
    private int volume;

    public CircularVolumeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Puts the volume display over the page: the layout's view with the id when it is a volume
     * display, else one made here, centred.
     */
    public void setLayout(int layoutId, int volumeViewId) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated with the content frame for its layout parameters but not attached; it is added
        // only when it holds a volume display.
        View layout = LayoutInflater.from(activity).inflate(layoutId, content, false);
        View found = layout.findViewById(volumeViewId);
        if (found instanceof VolumeView) {
            volumeView = (VolumeView) found;
            content.addView(layout);
        } else {
            volumeView = new VolumeView(activity);
            // 120 density-independent pixels: 240 px at density 2.
            int size = (int) (120 * activity.getResources().getDisplayMetrics().density);
            content.addView(volumeView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
    }

    public VolumeView getVolumeView() {
        return volumeView;
    }

    public void setVolumeListener(VolumeListener listener) {
        this.listener = listener;
    }

    /** The volume the next key press starts from. */
    public void setVolume(int volume) {
        // Clamped to between 0 and 100.
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    /**
     * Handles a volume key press: moves the volume by the step and tells the listener. Returns
     * whether the key was used.
     */
    public boolean onKeyEvent(int keyCode, int step, KeyEvent event) {
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        boolean down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        // With another key or no listener the key is not used and is left to the system.
        if (!up && !down || listener == null) {
            return false;
        }
        // The volume moves even when the listener does not use the key, and it is clamped: 95 plus
        // a step of 10 gives 100.
        volume = Math.max(0, Math.min(MAX_VOLUME, volume + (up ? step : -step)));
        // The step passes unsigned to both calls; a down press also gets a positive step.
        boolean used = up ? listener.onVolumeUp(volume, step) : listener.onVolumeDown(volume, step);
        if (used && volumeView != null) {
            volumeView.setVolume(volume);
            volumeView.setVisibility(View.VISIBLE);
            // Each press restarts the 1.5-second timer, so the display stays up while the keys
            // keep being pressed.
            handler.removeCallbacks(hider);
            handler.postDelayed(hider, SHOW_MILLIS);
        }
        return used;
    }
}
