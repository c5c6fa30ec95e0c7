/*
 * Lets list rows be swiped open to the left while the ListView keeps its vertical scrolling.
 * onTouch records the row under a press and tracks the finger's velocity. Once a leftward movement
 * passes the touch slop, it cancels the ListView's own gesture and scrolls the row by the finger's
 * offset; on release it gives the row a fling with the measured velocity. Rows report their state
 * back through stateListener, which sets or clears activeItem. While a row is in state 1 or 2, the
 * next whole gesture is consumed only to cancel that row's swipe.
 */
package com.lenovo.music.plugin.dtlv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * <p>
 * 对ListView的onTouch进行拦截，实现列表项的横向拖拽功能。
 * </p>
 */

public class DragTapTouchListener implements View.OnTouchListener {
		
    /**
     * Last state a row reported; reset and setDragItem put it back to 0.
     */
    private int state;
    private ListView listView;
    /**
     * True for the rest of a gesture that began while a row was in state 1 or 2; such a gesture
     * never reaches the list.
     */
    private boolean intercepting = false;
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    private VelocityTracker velocityTracker;
    private DragTapItemView pressedItem;
    private int touchSlop;
    private int maxFlingVelocity;
    private View.OnTouchListener userTouchListener;
    private boolean horizontalSwipe = false;
    private DragTapItemView activeItem;
    /**
     * Mode 1 disables row dragging; any other value, including the default 2, enables it.
     */
    private int mode = 2;
    /**
     * State 2 makes the reporting row the active one and state 1 clears it; other states only
     * update state.
     */
    DragTapItemView.DragTapStateListener stateListener = new DragTapItemView.DragTapStateListener() {

        @Override
        public void onDragTapStateChanged(DragTapItemView item, int newState) {
            state = newState;
            if (state == 2) {
                activeItem = item;
            } else if (state == 1) {
                activeItem = null;
            }
        }

    };

    public DragTapTouchListener(ListView listview) {
        listView = listview;
        ViewConfiguration vc = ViewConfiguration.get(listview.getContext());
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        state = 0;
        bindItemListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The extra user listener sees every event first, and its return value is ignored.
        dispatchUserTouch(v, event);
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!intercepting
                    && (state == 1 || state == 2)) {
                intercepting = true;
            }

            if (intercepting) {
                if (activeItem != null) {
                    activeItem.cancelSwipe();
                }
                return true;
            }

            if (1 != mode) {
                // The press is hit-tested in raw screen coordinates; pressing outside any
                // DragTapItemView leaves pressedItem unset, so later moves do nothing.
                View vtemp = findChildAt((int) rawX, (int) rawY);
                if (vtemp != null && vtemp instanceof DragTapItemView) {
                    pressedItem = (DragTapItemView) vtemp;
                    downRawX = rawX;
                    downRawY = rawY;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);
                }
            }

            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (pressedItem != null) {
                pressedItem.setTouching(false);
            }

            if (activeItem != null) {
                activeItem.cancelSwipe();
            }

            // Read before the flags are cleared below, so the return value still reflects this
            // gesture. Returning true keeps the list from treating a swipe or a closing tap as a
            // click.
            final boolean bIntercepInternel = (intercepting || horizontalSwipe);
            if (!intercepting && horizontalSwipe && pressedItem != null
                    && velocityTracker != null) {
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int v_x = (int) velocityTracker.getXVelocity();
                final int v_y = (int) velocityTracker.getYVelocity();
                // The state listener is bound before the fling so the row's resulting state
                // reaches stateListener.
                bindItemListener();
                pressedItem.onFling(v_x, v_y);
            }

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            intercepting = false;
            pressedItem = null;
            horizontalSwipe = false;
            
            if (bIntercepInternel) {
                return true;
            }
            
            break;
        case MotionEvent.ACTION_MOVE:

            // Any movement also cancels an already open row's swipe.
            if (activeItem != null) {
                activeItem.cancelSwipe();
            }

            if (intercepting) {
                return true;
            }

            if (1 != mode) {
                if (pressedItem == null || velocityTracker == null) {
                    break;
                }
                final float deltaX_move = rawX - downRawX;
                final float deltaY_move = rawY - downRawY;
                velocityTracker.addMovement(event);

                // Only leftward drags, where deltaX is negative, can open a row; a rightward
                // position skips the rest of this move.
                if (deltaX_move > 0) {
                    break;
                }

                // Vertical movement past the slop, before any horizontal swipe is recognised,
                // drops the row and leaves the gesture to the list.
                if (!horizontalSwipe && Math.abs(deltaY_move) > touchSlop) {
                    pressedItem = null;
                    break;
                }

                if (!horizontalSwipe && Math.abs(deltaX_move) > touchSlop) {
                    horizontalSwipe = true;
                }

                if (horizontalSwipe) {
                    // 横向拖拽开始后，让ListView放弃本次手势
                    listView.requestDisallowInterceptTouchEvent(true);
                    // A cancel copy of the event makes the list drop its own pressed and scrolling
                    // state for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    // The offset is measured from the press point, not from the previous event: a
                    // finger 40 px left of its down position gives -40.
                    pressedItem.scrollByDistance((int) deltaX_move);
                    return true;
                }
            }
            break;

        }
        return false;
    }

    private View findChildAt(final int x, final int y) {
        final Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        // Raw screen coordinates are made list-local because getHitRect reports child bounds in
        // the parent's coordinates.
        int view_x = x - listViewCoords[0];
        int view_y = y - listViewCoords[1];
        View child;

        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(view_x, view_y)) {
                return child;
            }
        }

        return null;
    }

    public int getState() {
        return state;
    }

    public void setUserTouchListener(android.view.View.OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    private void dispatchUserTouch(View v, MotionEvent event) {
        if (userTouchListener != null) {
            userTouchListener.onTouch(v, event);
        }
    }

    private void bindItemListener() {
        if (pressedItem != null) {
            pressedItem.setDragTapStateChangeListener(stateListener);
        }
    }

    /*
     * 设置此tounchListener的模式。模式为1时不处理列表项的拖拽。
     */
    public void setMode(int m) {
        mode = m;
    }

    /*
     * 绑定单个item到DragTouchListener，并解除之前滑开的item。可以结合函数reset()来使用。
     */
    public void setDragItem(DragTapItemView dragItem) {

        if (activeItem != null) {
            // The open row is detached from stateListener before its swipe is cancelled, so the
            // cancel does not report a new state here.
            this.state = 0;
            activeItem.setDragTapStateChangeListener(null);
            activeItem.cancelSwipe();
            activeItem = null;
        }

        if (dragItem != null) {
            // The new row becomes pressedItem without new down coordinates, so the next
            // ACTION_DOWN sets those.
            pressedItem = dragItem;
            intercepting = false;
            bindItemListener();
        }

    }

    /*
     * 重置整个Drag Listener的状态。 包括涉及到的自身状态和被拖拽的Items的状态。
     */
    public void reset() {
        if (activeItem != null) {
            activeItem.cancelSwipe();
        }
        intercepting = false;
        horizontalSwipe = false;
        pressedItem = null;
        state = 0;
    }
}
