/*
 * Reads a DragSortListView's touches in onTouch and keeps one gesture's state in fields set at
 * ACTION_DOWN, which every later action relies on. A move may start a drag, and from then on the
 * touched row is only shifted with setTranslationY. The up then calls the list's drop or remove,
 * with the header count taken off the positions, and reset clears the state after every up and
 * cancel.
 */
package com.lenovo.music.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling of a DragSortListView. A row is dragged by its drag handle once the finger moves
 * on it (setDragHandleId; a tap stays the list's item click; drag init mode 2 also by a long press
 * anywhere on the row) and dropped where the finger is let go. A horizontal swipe of more than a
 * third of the row's width removes it (remove mode 1 right and left, mode 2 to the right only).
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private int dragHandleId = 0;
    private boolean removeEnabled = false;
    private boolean sortEnabled = true;
    private int dragInitMode = 1;
    private int removeMode = 1;

    private int downPosition = -1;
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging = false;
    private boolean handleDown = false;
    private View downRow;
    private final int touchSlop;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            downTime = ev.getEventTime();
            downPosition = listView.pointToPosition(x, y);
            // Child indexes start at the first visible row, so with first visible position 5 a
            // down at position 7 is child 2.
            downRow = downPosition < 0 ? null
                    : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
            handleDown = sortEnabled && downRow != null && onHandle(downRow, x, y);
            // Returning false leaves the down to the list, so taps, clicks and scrolling keep
            // working until a drag or swipe takes over.
            return false;
        case MotionEvent.ACTION_MOVE:
            // A drag starts only on an item row, not on a header or footer. It needs either a down
            // on the handle followed by a vertical move past the touch slop, or, in init mode 2, a
            // move more than 500 ms after the down that stays within half a row height of it.
            if (!dragging && sortEnabled && downRow != null
                    && downPosition >= listView.getHeaderViewsCount()
                    && downPosition < listView.getCount() - listView.getFooterViewsCount()
                    && (handleDown && Math.abs(ev.getY() - downY) > touchSlop
                    || dragInitMode == 2 && ev.getEventTime() - downTime > 500
                    && Math.abs(ev.getY() - downY) < downRow.getHeight() / 2)) {
                dragging = true;
                cancelList(ev);
            }
            if (dragging && downRow != null) {
                // The row follows the finger's vertical offset and the event is consumed, so the
                // list does not scroll meanwhile.
                downRow.setTranslationY(ev.getY() - downY);
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
            if (downRow != null) {
                downRow.setTranslationY(0);
            }
            int headers = listView.getHeaderViewsCount();
            if (dragging) {
                int to = listView.pointToPosition(x, y);
                if (to < 0) {
                    // When the finger is off every row, a finger above the list drops on the first
                    // visible position and any other on the last.
                    to = y < 0 ? listView.getFirstVisiblePosition() : listView.getLastVisiblePosition();
                }
                // With 2 headers, 10 items and 1 footer (count 13), the target is kept within 2 to
                // 11, so drop gets 0 to 9.
                to = Math.max(headers, Math.min(to, listView.getCount() - listView.getFooterViewsCount() - 1));
                listView.drop(downPosition - headers, to - headers);
                reset();
                return true;
            }
            float dx = ev.getX() - downX;
            // A remove needs more than a third of the row width sideways (over 200 px on a 600 px
            // row), less than one row height of vertical drift, and an item row.
            if (removeEnabled && downRow != null && Math.abs(dx) > downRow.getWidth() / 3f
                    && Math.abs(ev.getY() - downY) < downRow.getHeight()
                    && (removeMode == 1 || dx > 0)
                    && downPosition >= headers
                    && downPosition < listView.getCount() - listView.getFooterViewsCount()) {
                cancelList(ev);
                listView.remove(downPosition - headers);
                reset();
                return true;
            }
            reset();
            return false;
        case MotionEvent.ACTION_CANCEL:
            if (downRow != null) {
                downRow.setTranslationY(0);
            }
            reset();
            return false;
        default:
            return dragging;
        }
    }

    private boolean onHandle(View row, int x, int y) {
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect r = new Rect();
        handle.getHitRect(r);
        if (handle == row) {
            return r.contains(x, y);
        }
        // getHitRect is relative to the handle's parent, so the left and top of each parent up to
        // the row, and then the row's own, are added to reach the list coordinates that x and y
        // use.
        View p = (View) handle.getParent();
        while (p != null && p != row) {
            r.offset(p.getLeft(), p.getTop());
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        r.offset(row.getLeft(), row.getTop());
        return r.contains(x, y);
    }

    /** The list lets go of the gesture (no click, no long press) once this controller takes it. */
    private void cancelList(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        listView.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void reset() {
        dragging = false;
        handleDown = false;
        downRow = null;
        downPosition = -1;
    }
}
