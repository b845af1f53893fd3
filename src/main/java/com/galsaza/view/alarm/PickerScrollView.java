/*
 * A vertical picker wheel over a list of entries, where the index `selected` and the drag offset
 * `moveOffset` together decide what is drawn. `onDraw` lays the entries out in rows around the
 * view's centre, shrinking and fading each one by its distance from the middle. Touch moves change
 * `moveOffset`, and every half row crossed moves `selected` by one instead. On release the offset
 * is reset and the listener hears the final entry.
 */
package com.galsaza.view.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.view.alarm.bean.ItemPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the selected entry is drawn in the middle at the largest text size,
 * its neighbours above and below smaller and fainter. Dragging moves the wheel; on release it
 * settles on the nearest entry and reports it.
 */
public class PickerScrollView extends View {

    public interface OnSelectListener {
        void onSelect(ItemPicker pickers, int position);
    }

    /**
     * The height is split into five rows, but `onDraw` walks offsets -3 to 3 so that rows sliding
     * in from the edges show during a drag.
     */
    private static final int VISIBLE_ROWS = 5;

    private List<ItemPicker> data = new ArrayList<ItemPicker>();
    private int selected = 0;
    private float mMaxTextSize = 40f;
    private float mMinTextSize = 24f;
    private float moveOffset = 0f;
    private float lastY;
    private OnSelectListener onSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerScrollView(Context context) {
        super(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<ItemPicker> data) {
        this.data = data == null ? new ArrayList<ItemPicker>() : data;
        // Clamps the selection when the new list is shorter; an empty list leaves it at 0.
        selected = Math.min(selected, Math.max(0, this.data.size() - 1));
        invalidate();
    }

    public void setSelected(int position) {
        if (position >= 0 && position < data.size()) {
            selected = position;
            moveOffset = 0f;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setmMaxTextSize(float mMaxTextSize) {
        this.mMaxTextSize = mMaxTextSize;
        invalidate();
    }

    public void setmMinTextSize(float mMinTextSize) {
        this.mMinTextSize = mMinTextSize;
        invalidate();
    }

    private float rowHeight() {
        // Before layout the height is 0, so a row derived from the text size stands in. This keeps
        // the drag arithmetic working with a nonzero row.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : mMaxTextSize * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float row = rowHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int offset = -VISIBLE_ROWS / 2 - 1; offset <= VISIBLE_ROWS / 2 + 1; offset++) {
            int index = selected + offset;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + offset * row + moveOffset;
            // Distance runs from 0 at the centre to 1 at 2.5 rows away. With a 40 px row, an entry
            // one row off gets 0.4, so its size is 40 - 16 × 0.4 = 33.6 and its alpha is 185.
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * (VISIBLE_ROWS / 2f)));
            paint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * distance);
            paint.setColor(Color.argb((int) (255 - 175 * distance), 0, 0, 0));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The baseline is shifted by half of ascent plus descent so the text is vertically
            // centred on y.
            canvas.drawText(data.get(index).getShowContent(), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // Crossing half a row selects the neighbour and moves the offset back by a row, so
                // the text does not jump. For example, with a 40 px row, an offset of 25 becomes
                // -15. At either end of the list the loop stops and the offset just grows.
                while (moveOffset > row / 2 && selected > 0) {
                    selected--;
                    moveOffset -= row;
                }
                while (moveOffset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    moveOffset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the wheel onto the selected entry.
                moveOffset = 0f;
                invalidate();
                // Also guards against an empty list, where `selected` is 0 but no entry exists.
                if (onSelectListener != null && selected < data.size()) {
                    onSelectListener.onSelect(data.get(selected), selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
