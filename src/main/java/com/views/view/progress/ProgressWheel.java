/*
 * Draws a square ring fitted to the view's shorter side, with a bar arc running clockwise from
 * twelve o'clock in proportion to progress over the maximum, and a line of text centred in the
 * view. Every setter only stores its value and calls invalidate, so onDraw recomputes the geometry
 * from the current size and fields on each pass. The paints are set up once in the constructor,
 * with stroke widths scaled by screen density.
 */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round progress display: a rim, a bar along the rim that grows with the progress (out of a
 * maximum), and a text in the middle. The rim and bar can be hidden, leaving the text.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int maxProgress = 100;
    private String text = "";
    private boolean notShowCircle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six density-independent pixels; at a density of 2 this is 12 px. Rim and bar share the
        // width, so the bar exactly covers the rim beneath it.
        float width = 6 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.BLUE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A text size of 20 scaled pixels, which follows the user's font-size setting as well as
        // screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        // Null is stored as the empty string, so drawText in onDraw always receives a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressStardard(int progress) {
        // Stored as given; onDraw caps it at the maximum, so a value above the maximum draws a
        // full ring.
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgressStandard(int maxProgress) {
        // Zero or a negative maximum makes onDraw draw no bar rather than divide by zero.
        this.maxProgress = maxProgress;
        invalidate();
    }

    /** With true only the text is drawn. */
    public void setNotShowCircle(boolean notShowCircle) {
        this.notShowCircle = notShowCircle;
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by the stroke width keeps the ring inside
        // the square.
        float inset = rimPaint.getStrokeWidth();
        // The largest centred square: in a 300 x 200 view, size is 200, left is 50 plus the inset
        // and top is 0 plus the inset.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        if (!notShowCircle) {
            canvas.drawArc(bounds, 0, 360, false, rimPaint);
            // Progress 30 of 100 gives 108 degrees; progress 150 of 100 is capped and gives 360.
            float sweep = maxProgress <= 0 ? 0 : 360f * Math.min(progress, maxProgress) / maxProgress;
            // A start angle of -90 puts the bar's start at the top, and a positive sweep runs
            // clockwise.
            canvas.drawArc(bounds, -90, sweep, false, barPaint);
        }
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. With an ascent of -20 and a descent of 5, the baseline sits 7.5 px
        // below the middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
