package com.views.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * A round image (a cover shown as a disc) that can turn like a playing record: start, pause
 * where it is, cancel, or go back to upright. The smoothness is the time of one turn in seconds.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();
    private ObjectAnimator rotation;
    private int secondsPerTurn = 20;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Seconds per turn. */
    public void setSmoothness(int secondsPerTurn) {
        // At least one second per turn: 0 or a negative value gives 1000 ms rather than a
        // zero-length turn.
        this.secondsPerTurn = Math.max(1, secondsPerTurn);
        if (rotation != null) {
            // A running animator takes the new speed at once; before the first start the value is
            // only stored for roatateStart.
            rotation.setDuration(this.secondsPerTurn * 1000L);
        }
    }

    /** Starts turning, or goes on from where a pause stopped. */
    public void roatateStart() {
        if (rotation == null) {
            // Animates the view's own rotation property; linear and repeating forever, so the
            // speed stays even and there is no pause at each full turn.
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(secondsPerTurn * 1000L);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(ValueAnimator.INFINITE);
        }
        // A paused animator is resumed so it goes on from its angle; start() would begin again at
        // 0 degrees.
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isRunning()) {
            rotation.start();
        }
    }

    public void roatatePause() {
        if (rotation != null && rotation.isRunning()) {
            rotation.pause();
        }
    }

    /** Stops turning and leaves the image where it is. */
    public void roatateCancel() {
        if (rotation != null) {
            rotation.cancel();
            // The next roatateStart builds a new animator, which begins at 0 degrees.
            rotation = null;
        }
    }

    /** Stops turning and puts the image upright. */
    public void resetRoatate() {
        roatateCancel();
        setRotation(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the smaller side, so a view that is not square shows the largest
        // centred circle: 200 by 100 gives a radius of 50.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Save and restore keep the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
