package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place, or flung away to remove them. A controller
 * ({@link DragSortController}) decides when a drag starts and makes the floating copy of the row;
 * the list moves the copy with the finger and reports to its listeners: the row it is over
 * ({@link DragListener}), the drop ({@link DropListener}) and the removal ({@link RemoveListener}).
 * Positions are adapter positions, header rows excluded.
 */
public class DragSortListView extends ListView {

    /** Told each time the dragged row moves over another row. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Told where the dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told which row was removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    private DragSortController floatViewManager;
    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private boolean switchItemNow;

    private boolean dragging;
    private View mFloatView;
    private final Point mFloatLoc = new Point();
    private int srcPos;
    /**
     * srcPos is where the drag began. floatPos is the adapter row currently under the copy's
     * centre.
     */
    private int floatPos;
    /** Offset from the float view's top to the finger. */
    private int touchOffsetY;
    /**
     * The row under the copy is made invisible so that only the floating copy shows it.
     */
    private View hiddenRow;
    /** The controller's touch listener: it sees every touch on the list, rows included. */
    private OnTouchListener controllerTouchListener;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default controller sorts and removes by fling. Because setOnTouchListener is
        // overridden, it ends up in controllerTouchListener.
        DragSortController controller = new DragSortController(this);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        setFloatViewManager(controller);
        setOnTouchListener(controller);
    }

    public void setFloatViewManager(DragSortController manager) {
        this.floatViewManager = manager;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    /** The listener sees each touch before the rows do, so that a touch on a row can start a drag. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // This is not passed to super, so the view's own touch listener is never set, and
        // dispatchTouchEvent calls this one instead.
        this.controllerTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A true from the controller ends the event here, so neither the rows nor onTouchEvent see
        // it.
        if (controllerTouchListener != null && controllerTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    /** With true, each row the dragged row passes over is reported as a drop at once. */
    public void setSwitchItemNow(boolean switchItemNow) {
        this.switchItemNow = switchItemNow;
    }

    public View getmFloatView() {
        return mFloatView;
    }

    public Point getmFloatLoc() {
        return mFloatLoc;
    }

    public int getmFloatViewHeight() {
        // This is 0 when no drag is running.
        return mFloatView == null ? 0 : mFloatView.getHeight();
    }

    /**
     * Starts dragging the row at the position; deltaY is the finger's offset from the row's top.
     * Returns false when dragging is off or a drag is going on.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (!dragEnabled || dragging || floatViewManager == null) {
            return false;
        }
        View floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        int width = row.getWidth();
        int height = row.getHeight();
        // It is measured to exactly the row's size, so the copy covers the row's spot.
        floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        floatView.layout(0, 0, width, height);
        mFloatView = floatView;
        // The copy starts over the row. Only y changes after this, so x stays at the row's left.
        mFloatLoc.set(row.getLeft(), row.getTop());
        touchOffsetY = deltaY;
        srcPos = position;
        floatPos = position;
        dragging = true;
        hiddenRow = row;
        // INVISIBLE rather than GONE keeps the row's space, so the other rows do not shift.
        hiddenRow.setVisibility(View.INVISIBLE);
        invalidate();
        return true;
    }

    /** Ends a drag without a drop. */
    public void cancelDrag() {
        if (dragging) {
            endDrag();
        }
    }

    /** Ends a drag and reports the drop when the row moved. */
    public void stopDrag() {
        if (!dragging) {
            return;
        }
        // The drop is told while the floating row still stands: the controller clears its drag
        // state when the floating row goes.
        if (dropListener != null && !switchItemNow) {
            // With switchItemNow the drops were already reported while moving, so none is reported
            // at the end.
            dropListener.drop(srcPos, floatPos);
        }
        endDrag();
    }

    /** Removes the row at the position, ending any drag. */
    public void removeItem(int position) {
        // The drag is cancelled first so the hidden row shows again and no drop is reported for
        // it.
        cancelDrag();
        if (removeListener != null) {
            removeListener.remove(position);
        }
    }

    private void endDrag() {
        dragging = false;
        if (hiddenRow != null) {
            hiddenRow.setVisibility(View.VISIBLE);
            hiddenRow = null;
        }
        // mFloatView is cleared before the controller is told, so getmFloatView() returns null
        // during onDestroyFloatView().
        View floatView = mFloatView;
        mFloatView = null;
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only y is used, because the copy moves vertically.
                moveFloatView((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloatView((int) event.getY());
                stopDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        // Every event is consumed during a drag so the list does not scroll with the finger.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a drag runs, the list takes the events away from its rows.
        return dragging || super.onInterceptTouchEvent(event);
    }

    private void moveFloatView(int y) {
        int top = y - touchOffsetY;
        // The copy may hang at most half out. With a list 1000 high and a copy 100 high, the top
        // stays between -50 and 950.
        top = Math.max(-getmFloatViewHeight() / 2, Math.min(top, getHeight() - getmFloatViewHeight() / 2));
        mFloatLoc.y = top;
        int center = top + getmFloatViewHeight() / 2;
        // This reads the row at mid width under the copy's centre. Gaps such as dividers give
        // INVALID_POSITION and keep floatPos as it is.
        int position = pointToPosition(getWidth() / 2, center);
        if (position != INVALID_POSITION) {
            int adapterPosition = position - getHeaderViewsCount();
            int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
            // Header and footer rows are skipped, and the listeners are told only when the row
            // actually changes.
            if (adapterPosition >= 0 && adapterPosition < count && adapterPosition != floatPos) {
                int previous = floatPos;
                floatPos = adapterPosition;
                if (dragListener != null) {
                    dragListener.drag(srcPos, floatPos);
                }
                if (switchItemNow && dropListener != null) {
                    // Each drop is a single step from the previous row, not from srcPos. Passing
                    // rows 3 and 4 from 2 reports (2,3), (3,4) and then (4,5).
                    dropListener.drop(previous, floatPos);
                }
            }
        }
        // Near the edges the list scrolls under the dragged row.
        int edge = getHeight() / 8;
        // With a list 800 high the edge is 100. Each move whose centre is within 100 of an edge
        // scrolls by half the copy's height over 50 ms.
        if (center < edge) {
            smoothScrollBy(-getmFloatViewHeight() / 2, 50);
        } else if (center > getHeight() - edge) {
            smoothScrollBy(getmFloatViewHeight() / 2, 50);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the rows so it lies on top of them.
        super.dispatchDraw(canvas);
        if (dragging && mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragging) {
            // A new layout may reuse the hidden row for another position.
            if (hiddenRow != null) {
                hiddenRow.setVisibility(View.VISIBLE);
            }
            // The row at srcPos is hidden again, not the one at floatPos. It is null when scrolled
            // off screen.
            hiddenRow = getChildAt(srcPos + getHeaderViewsCount() - getFirstVisiblePosition());
            if (hiddenRow != null) {
                hiddenRow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
