package com.views.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The controller of a {@link DragSortListView}: watches the touches on the list, starts a drag
 * (on touch down, on the first move, or on a long press, on the whole row or on a handle view),
 * removes a row on a tap of its remove view or on a sideways fling, and makes the floating copy
 * of the dragged row.
 */
public class DragSortController implements View.OnTouchListener {

    /** Drag start modes of {@link #setDragInitMode(int)}. */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;
    /** Remove modes of {@link #setRemoveMode(int)}. */
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    /** Told of taps on rows. */
    public interface OnRowTapListener {
        /** A single tap on the row at the position. */
        void onRowTap(int position);

        /** A long press on the row at the position. */
        void onRowLongPress(int position);
    }

    private final DragSortListView listView;
    private final GestureDetector detector;
    private final int touchSlop;
    private int dragHandleId;
    private int flingHandleId;
    private int clickRemoveId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int dragInitMode = ON_DOWN;
    private int removeMode = FLING_REMOVE;
    private int backgroundColor = Color.BLACK;
    private OnRowTapListener tapListener;

    /**
     * The adapter position of the row touched down on. Below 0 means no row, either a header or no
     * row at all, and every gesture check below then does nothing.
     */
    private int downPosition = -1;
    private int downX;
    private int downY;
    /**
     * The finger's distance from the touched row's top, given to startDrag so that the floating
     * copy stays in the same place under the finger.
     */
    private int downOffsetY;
    /**
     * True in ON_DRAG mode after a down on the handle. The first vertical move past the slop
     * starts the drag.
     */
    private boolean dragPending;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        this.detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (removeEnabled && removeMode == CLICK_REMOVE && downPosition >= 0
                        && hitsView(e, clickRemoveId)) {
                    DragSortController.this.listView.removeItem(downPosition);
                    return true;
                }
                if (tapListener != null && downPosition >= 0) {
                    // The tap listener gets the list position with headers counted, while
                    // removeItem() gets the adapter position without them.
                    tapListener.onRowTap(downPosition + DragSortController.this.listView.getHeaderViewsCount());
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null && downPosition >= 0) {
                    tapListener.onRowLongPress(downPosition + DragSortController.this.listView.getHeaderViewsCount());
                }
                // The drag uses the row and offset saved at touch down, not the point where the
                // press ends up.
                if (sortEnabled && dragInitMode == ON_LONG_PRESS && downPosition >= 0 && hitsView(e, dragHandleId)) {
                    DragSortController.this.startDrag(downPosition, downX, downOffsetY);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Sideways means the horizontal speed is more than twice the vertical. For
                // example, 1200 against 500 counts, but 1200 against 700 does not.
                if (removeEnabled && removeMode == FLING_REMOVE && downPosition >= 0
                        && Math.abs(velocityX) > Math.abs(velocityY) * 2
                        && (flingHandleId == 0 || hitsView(e1, flingHandleId))) {
                    DragSortController.this.listView.removeItem(downPosition);
                    return true;
                }
                return false;
            }
        });
    }

    /** Id of the view inside a row that starts a drag; 0 for the whole row. */
    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    /** Id of the view inside a row that a remove fling must start on; 0 for the whole row. */
    public void setFlingHandleId(int id) {
        this.flingHandleId = id;
    }

    /** Id of the view inside a row that removes the row when tapped. */
    public void setClickRemoveId(int id) {
        this.clickRemoveId = id;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }

    /** How a drag starts: {@link #ON_DOWN}, {@link #ON_DRAG} or {@link #ON_LONG_PRESS}. */
    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    /** How a row is removed: {@link #CLICK_REMOVE} or {@link #FLING_REMOVE}. */
    public void setRemoveMode(int mode) {
        this.removeMode = mode;
    }

    /** Background colour of the floating copy. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setOnRowTapListener(OnRowTapListener listener) {
        this.tapListener = listener;
    }

    /** Makes the floating copy of the row at the position: a picture of the row. */
    public View onCreateFloatView(int position) {
        // The child index is the list position minus the first visible one. With 1 header and
        // first visible 3, position 5 is child 3. The result is null when the row is off screen.
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        // This is unpressed so the picture does not show the pressed highlight.
        row.setPressed(false);
        row.setDrawingCacheEnabled(true);
        Bitmap picture = Bitmap.createBitmap(row.getDrawingCache());
        row.setDrawingCacheEnabled(false);
        ImageView floatView = new ImageView(listView.getContext());
        // The colour shows through any transparent parts of the row's picture.
        floatView.setBackgroundColor(backgroundColor);
        floatView.setImageBitmap(picture);
        return floatView;
    }

    /** Called when the floating copy is no longer shown. */
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }

    /** Starts the drag of the row at the position; y is the finger's offset from the row's top. */
    public boolean startDrag(int position, int x, int y) {
        // Returns false when the list refuses, such as when dragging is off or a drag is already
        // running.
        return listView.startDrag(position, x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each event first. Its result is ignored, so a removal by tap or fling
        // does not consume the event. Tap, long-press and fling callbacks only come after this
        // gesture's down was stored below.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                int listPosition = listView.pointToPosition(downX, downY);
                // Header rows give a negative value here as well as taps outside any row.
                downPosition = listPosition == DragSortListView.INVALID_POSITION
                        ? -1 : listPosition - listView.getHeaderViewsCount();
                // This is reset on every down so that a pending drag from an earlier gesture
                // cannot start.
                dragPending = false;
                if (downPosition >= 0) {
                    View row = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
                    downOffsetY = row == null ? 0 : downY - row.getTop();
                    if (sortEnabled && hitsView(event, dragHandleId)) {
                        if (dragInitMode == ON_DOWN) {
                            // Returning true makes the list skip its own dispatch, so the rows
                            // never see this down.
                            return startDrag(downPosition, downX, downOffsetY);
                        }
                        // In ON_LONG_PRESS mode nothing is pending, and the detector's onLongPress
                        // starts the drag.
                        dragPending = dragInitMode == ON_DRAG;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel counts, so a sideways move is left to the fling removal.
                if (dragPending && Math.abs(event.getY() - downY) > touchSlop) {
                    dragPending = false;
                    return startDrag(downPosition, downX, downOffsetY);
                }
                break;
            default:
                // Up, cancel and other actions end a pending drag that never started.
                dragPending = false;
                break;
        }
        return false;
    }

    /** Whether the touch is on the view with this id in the touched row (any place for 0). */
    private boolean hitsView(MotionEvent event, int id) {
        int listPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
        if (listPosition == DragSortListView.INVALID_POSITION) {
            return false;
        }
        View row = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        // Id 0 counts any point in the row.
        if (id == 0) {
            return true;
        }
        View target = row.findViewById(id);
        // A handle that is not visible is never hit.
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] listOnScreen = new int[2];
        int[] targetOnScreen = new int[2];
        listView.getLocationOnScreen(listOnScreen);
        target.getLocationOnScreen(targetOnScreen);
        // The event is relative to the list, so screen positions map it into the target. With the
        // list at screen x 0 and the target at 300, a touch at 320 becomes 20.
        int x = (int) event.getX() + listOnScreen[0] - targetOnScreen[0];
        int y = (int) event.getY() + listOnScreen[1] - targetOnScreen[1];
        return x >= 0 && y >= 0 && x < target.getWidth() && y < target.getHeight();
    }
}
