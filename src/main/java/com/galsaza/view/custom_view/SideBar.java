/*
 * Draws the 27 index labels in equal horizontal rows and turns the finger's height into a row
 * index. While the finger is down, each change of index is stored in chosen, passed to the
 * listener, written into the optional letter view and redrawn with that label bold. Lifting or
 * cancelling the touch resets chosen to -1, hides the letter view and redraws with no label bold.
 * The listener and the letter view are optional and read at touch time, so they can be set or
 * replaced at any point.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of a sorted list: touching or sliding over a letter reports it,
 * and shows it large in the given text view while the finger is down.
 */
public class SideBar extends View {

    /** Told the letter under the finger. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    /**
     * Index of the bold label, or -1 when no finger is down; it also stops the same label being
     * reported twice in a row.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        // 11sp converted to pixels for this display, so the labels scale with the user's font
        // size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** The view that shows the touched letter large. */
    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setSideTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the height, with its baseline at 80% of its row. For
        // example, a height of 540 gives rows of 20, so row 3 ("D") has its baseline at 60 + 16 =
        // 76. The CENTER alignment set in the constructor makes width / 2 the middle of the text.
        float rowHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * i + rowHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The finger's fraction of the height, scaled to the label count. For example, y = 100 on
        // a height of 540 gives 100 / 540 * 27 = 5.0, which is "F". The cast truncates towards
        // zero, so a y slightly above the top still gives 0, and a y at or below the bottom gives
        // 27 or more.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (letterView != null) {
                    letterView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Only a new, in-range index is acted on, so sliding within one row causes no
                // repeated callback. A finger dragged past either end keeps the last label chosen.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed, including the first down, so this view receives the whole
        // gesture up to its up or cancel event.
        return true;
    }
}
