/*
 * Draws a grey ring and a white arc from the top, clockwise, sweeping 3.6 degrees per unit of
 * progress, optionally over a dial drawable that turns by the same angle. A touch goes down, move,
 * then up or cancel: down claims the gesture from the parent and notifies the listener that
 * tracking started, and down and each move turn the finger's angle about the view centre into a
 * value from 0 to 100. Up or cancel hands the gesture back and reports the final value.
 * setProgressMapped is the programmatic path; it clamps the value and notifies no one.
 */
package com.views.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: the progress (0 to 100) is set by turning a finger around the centre, from
 * the top clockwise. A dial image can be drawn in the middle, fixed or turned with the progress,
 * and the progress line along the ring can be hidden.
 */
public class MapCircleSeekBar extends View {

    /** Told of the progress as the user turns the bar. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(MapCircleSeekBar seekBar, int progress);

        void onStartTrackingTouch(MapCircleSeekBar seekBar);

        void onStopTrackingTouch(MapCircleSeekBar seekBar, int progress);
    }

    /**
     * Shared by the angle-to-value mapping in updateFromTouch and the value-to-sweep mapping in
     * onDraw, so the two always agree.
     */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnSeekBarChangeListener listener;
    private Drawable clockDrawable;
    private boolean lineVisible = true;
    private boolean rotateBackground = true;
    private int progress;

    public MapCircleSeekBar(Context context) {
        this(context, null);
    }

    public MapCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(width);
        linePaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the progress, 0 to 100, without telling the listener. */
    public void setProgressMapped(int progress) {
        // Clamped to the ring's range: 120 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setLineVisible(boolean visible) {
        this.lineVisible = visible;
        invalidate();
    }

    /** Whether the dial image turns with the progress. */
    public void setBGRotate(boolean rotate) {
        this.rotateBackground = rotate;
        invalidate();
    }

    public void setClockDrawable(Drawable drawable) {
        this.clockDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // Progress 25 gives 90 degrees, which is a quarter turn.
        float sweep = 360f * progress / MAX;
        if (clockDrawable != null) {
            // Saving and restoring limits the rotation to the dial, so the ring and line below are
            // drawn unrotated.
            canvas.save();
            if (rotateBackground) {
                // The bounds centre equals the view centre, so the dial turns in place, clockwise,
                // by the same angle as the line.
                canvas.rotate(sweep, bounds.centerX(), bounds.centerY());
            }
            // The dial gets the same inset square as the ring, so it sits inside the ring's
            // stroke.
            clockDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            clockDrawable.draw(canvas);
            canvas.restore();
        }
        if (lineVisible) {
            canvas.drawArc(bounds, 0, 360, false, ringPaint);
            // Starting at -90 puts zero at the top, matching where updateFromTouch measures zero.
            canvas.drawArc(bounds, -90, sweep, false, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When the view is disabled, returning false lets the touch pass on to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the circular gesture partway through.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // A tap alone sets the progress to the touched angle, without any move.
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, the parent may intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // Reports the final value even when the gesture never changed it.
                    listener.onStopTrackingTouch(this, progress);
                }
                return true;
            default:
                return false;
        }
    }

    private void updateFromTouch(float x, float y) {
        // The y difference is flipped so that the angle is 0 at the top and grows clockwise. A
        // point right of centre gives atan2(positive, 0), which is 90 degrees; a point left of
        // centre gives -90.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            // Maps the negative half to 180 to 360, so -90 becomes 270.
            angle += 360;
        }
        // 90 degrees gives 25; 359 degrees gives 99.72, which rounds to 100, so both ends are
        // reachable just either side of the top.
        int value = (int) Math.round(angle / 360 * MAX);
        if (value != progress) {
            // The value is capped at MAX before being stored.
            progress = Math.min(MAX, value);
            invalidate();
            if (listener != null) {
                // Fires only when the value changes, so moves that stay on the same value send
                // nothing.
                listener.onProgressChanged(this, progress);
            }
        }
    }
}
