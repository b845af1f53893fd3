/*
 * Decodes a GIF resource into a Movie and plays it on a loop. onDraw picks the frame from the time
 * elapsed since the first draw after loading. It scales the frame to fit inside the view, centres
 * it, and then asks for the next frame while the view is visible. Playback is driven by repeated
 * redraws, not a timer.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/** Plays an animated GIF from the resources, looping, scaled to fit the view. */
public class GifView extends View {

    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieResource(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        movie = Movie.decodeStream(stream);
        // Resetting the start time makes the next draw begin from the first frame.
        startTime = 0;
        // The measured size depends on the movie, so layout is redone.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize uses the movie's natural size unless the parent's spec limits it.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width or height would make the scale below divide by zero.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A movie that reports no duration, such as a single frame, uses 1000 ms so the remainder
        // is defined.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // The elapsed time wraps to loop the animation. With an 800 ms duration, 2100 ms elapsed
        // shows the frame at 500.
        movie.setTime((int) ((now - startTime) % duration));
        // The smaller ratio keeps the aspect ratio. A 300 by 200 view with a 100 by 100 movie
        // gives scale 2 and a left offset of 50.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws are only re-requested while visible, which stops the loop otherwise.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
