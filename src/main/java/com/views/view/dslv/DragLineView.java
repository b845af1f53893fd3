package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a line beside a drag-sort list between two heights: while a row is dragged onto another,
 * it links the two rows.
 */
public class DragLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startY;
    private float endY;

    public DragLineView(Context context) {
        this(context, null);
    }

    public DragLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // Two density-independent pixels: at density 3 the line is 6 px wide.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the two ends of the line; equal ends draw nothing. */
    public void setPointYs(float startY, float endY) {
        this.startY = startY;
        this.endY = endY;
        invalidate();
    }

    public void clearPoints() {
        // Equal ends draw nothing, so this hides the line.
        setPointYs(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startY != endY) {
            // The line is always vertical, down the middle of the view.
            float x = getWidth() / 2f;
            canvas.drawLine(x, startY, x, endY, paint);
        }
    }
}
