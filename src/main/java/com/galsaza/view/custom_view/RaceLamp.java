/*
 * Shows eleven vertical bars whose heights rise to a peak in the middle and fall off
 * symmetrically. The pattern shifts one step every SPEED ms. A Timer started in the constructor
 * posts each tick to the Handler's thread, where the head of the height queue moves to its tail
 * and the view is redrawn. onLayout fills the queue from the view height. onDraw centers each bar
 * vertically and spaces the bars width/12 apart. Detaching the view cancels the timer.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.AppResources;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class RaceLamp extends RelativeLayout {

    /**
     * onDraw reads indices 0 to 10, so this needs at least eleven entries.
     */
    LinkedList<Integer> heights = new LinkedList<Integer>();

    int SPEED = 50;

    int color = 0xff00b28e;
    int height;
    int width;
    int unitHeight = 0;
    int littleWidth = 10;

    Context context;

    public RaceLamp(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public RaceLamp(Context context, AttributeSet attrs, int d) {
        super(context, attrs, d);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, AppResources.AttrStyleables.RaceLamp,
                d, 0
        );
        // Index 1 of the RaceLamp styleable, defaulting to 50 ms between ticks.
        SPEED = a.getInteger(1, 50);
        a.recycle();

        this.context = context;
        // Ticks start at once, on the Timer's own thread.
        timer.schedule(task, 0, SPEED);
    }

    public void setSingleWidth(int little) {
        littleWidth = little;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer takes no new tasks, so the animation does not restart if the view is
        // attached again.
        timer.cancel();

    }

    /**
     * Built on the constructing thread, so posted work runs on that thread's looper.
     */
    Handler handler = new Handler();
    Timer timer = new Timer();
    // Rotates the bar heights by one step on each tick
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // The list is changed and the view invalidated only inside this posted Runnable, never
            // on the Timer thread itself.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Moves the head to the tail on the main thread. An empty list is left
                    // as it is.
                    if (!heights.isEmpty()) {
                        heights.offer(heights.poll());
                    }
                    invalidate();
                }
            });

        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        height = getHeight();
        width = getWidth();

        // For example, height 240 gives a unit of 20 and heights 40, 80, 120, 160, 200, 240, 200,
        // 160, 120, 80, 40.
        unitHeight = height / 12;

        // Every layout pass appends eleven more entries; onDraw reads only the first eleven.
        heights.offer(height - unitHeight * 2 * 5);
        heights.offer(height - unitHeight * 2 * 4);
        heights.offer(height - unitHeight * 2 * 3);
        heights.offer(height - unitHeight * 2 * 2);
        heights.offer(height - unitHeight * 2 * 1);
        heights.offer(height - unitHeight * 2 * 0);
        heights.offer(height - unitHeight * 2 * 1);
        heights.offer(height - unitHeight * 2 * 2);
        heights.offer(height - unitHeight * 2 * 3);
        heights.offer(height - unitHeight * 2 * 4);
        heights.offer(height - unitHeight * 2 * 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        height = getHeight();
        width = getWidth();
        // Bar i starts at i × width/12 and is littleWidth wide; for example, width 240 puts the
        // left edges at 0, 20, …, 200.
        int unitWidth = width / 12;
        Paint p = new Paint();
        p.setColor(color);
        for (int i = 0; i <= 10; i++) {
            int leftx = i * unitWidth;
            // Reading index 10 − i draws the queue from right to left; each bar is centered on the
            // vertical middle.
            int top = height / 2 - heights.get(10 - i) / 2;
            int rightx = leftx + littleWidth;
            int bottom = height / 2 + heights.get(10 - i) / 2;
            canvas.drawRect(leftx, top, rightx, bottom, p);

        }
    }
}
