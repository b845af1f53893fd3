/*
 * Draws three stroked sine curves across the full width, centred vertically. Their height is taken
 * from the last volume, clamped to 0 to 100. Each wave rebuilds the same Path point by point, and
 * each later wave is lower. While animating, the phase comes from the uptime clock and onDraw asks
 * for another frame, so the waves keep moving until updateAnim(false) stops the loop. With
 * animation off they are drawn once, frozen at phase 0.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waves that show the loudness of the voice being heard: their height follows the last volume
 * (0 to 100), and they move while the animation is on.
 */
public class VolumeWaveView extends View {

    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every wave and frame, so it is reset before each wave is built.
     */
    private final Path path = new Path();
    private int volume;
    private boolean animating;

    public VolumeWaveView(Context context) {
        this(context, null);
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVolume(int volume) {
        // Out-of-range input is clamped: 150 becomes 100 and -3 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    /** Starts or stops the waves' movement. */
    public void updateAnim(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        // Volume is floored at 5 so silence still shows a ripple. For example, with a height of
        // 200 (middle 100), volume 0 gives an amplitude of 5 px and volume 60 gives 60 px.
        float amplitude = middle * Math.max(volume, 5) / 100f;
        // The phase advances one radian every 150 ms of uptime.
        double phase = animating ? SystemClock.uptimeMillis() / 150.0 : 0;
        for (int wave = 0; wave < WAVES; wave++) {
            path.reset();
            // Wave 0 is drawn at full amplitude, wave 1 at 2/3 and wave 2 at 1/3.
            float waveAmplitude = amplitude * (WAVES - wave) / WAVES;
            // Points are 4 px apart, so when the width is not a multiple of 4 the last point falls
            // short of the right edge.
            for (int x = 0; x <= width; x += 4) {
                // Two full sine periods span the width, and each wave is shifted one radian from
                // the previous one. Math.max(1, width) avoids dividing by zero when the width is
                // 0.
                double angle = 2 * Math.PI * x / Math.max(1, width) * 2 + phase + wave;
                // The waves fade out towards both ends.
                double envelope = Math.sin(Math.PI * x / Math.max(1, width));
                float y = (float) (middle + waveAmplitude * envelope * Math.sin(angle));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (animating) {
            // Schedules the next frame; once animating is false, no further frame is requested.
            postInvalidateOnAnimation();
        }
    }
}
