/*
 * Pages horizontally through its children by placing them side by side and moving scrollX one
 * child width at a time. While the finger is down, a drag shifts scrollX directly. On release, the
 * fling velocity or the scroll position picks a target screen, and snapToScreen animates there
 * with a Scroller that computeScroll advances frame by frame. onInterceptTouchEvent and
 * onTouchEvent share touchState and lastTouchX, so a horizontal drag past the touch slop is taken
 * away from the children. currentScreen changes as soon as a snap starts, and the listener is told
 * at that moment.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 滚屏浏览 <br>
 */
public class LenovoScrollLayout extends ViewGroup {
    private Scroller scroller;
    private VelocityTracker velocityTracker; // 追踪滑动速度
    /**
     * Only init reads this, so the layout starts on screen 0 unless snapToScreen is called.
     */
    private int defaultScreen = 0; // 默认显示的位置ID
    private int currentScreen; // 当前显示单元的ID
    private float lastTouchX; // 最后一次触屏的X坐标
    /**
     * Scaled slop in pixels from the platform configuration; a horizontal move of up to this
     * distance leaves touches with the children.
     */
    private int touchSlop;
    /**
     * REST lets touches go to the children; SCROLLING makes onInterceptTouchEvent claim the
     * gesture.
     */
    private int touchState = TouchState.REST;
    private OnScreenChangeListener screenChangeListener;

    /**
     * 滚屏改变过程回调接口
     */
    public interface OnScreenChangeListener {
        /**
         * 改变事件-换屏发生
         * 
         * @param currentIndex 获得当前页
         */
        void onScreenChanged(int currentIndex);
    }

    /**
     * The Class TouchState.
     */
    private static class TouchState {
        /** The Constant REST. */
        private static final int REST = 0;

        /** The Constant SCROLLING. */
        private static final int SCROLLING = 1;
    }

    public LenovoScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LenovoScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LenovoScrollLayout(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        this.currentScreen = this.defaultScreen;
        this.scroller = new Scroller(context);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid edge to edge from x = 0 at their measured sizes; a GONE child takes no
        // space, so the children after it shift left into its slot.
        int childLeft = 0;
        final int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth,
                        childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets this view's own specs, so with an exact width every child is one
            // screen wide, which the scrollX = index * width mapping relies on.
            this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Puts the current screen back in view after a size change; for example, screen 2 at width
        // 720 sits at scrollX 1440.
        this.scrollTo(this.currentScreen * width, 0);
    }

    /**
     * When scrollX lies strictly between the current screen and a neighbour, any offset counts.
     * With current 1 and width 1000, scrollX 1010 goes to screen 2 and 990 goes to screen 0. Any
     * other offset goes to the nearest screen.
     */
    public void snapToDestination() {
        final int screenWidth = this.getWidth();
        final int scrollX = this.getScrollX();
        if (scrollX > (this.currentScreen * screenWidth)
                && scrollX < ((this.currentScreen + 1) * screenWidth)) {
            this.snapToScreen(this.currentScreen + 1);
        } else if (scrollX < (this.currentScreen * screenWidth)
                && scrollX > ((this.currentScreen - 1) * screenWidth)) {
            this.snapToScreen(this.currentScreen - 1);
        } else if (screenWidth > 0) {
            this.snapToScreen((scrollX + screenWidth / 2) / screenWidth);
        }
    }

    /**
     * Animates to the given screen and makes it current at once, before the animation ends; when
     * scrollX already matches the target, nothing happens and the listener is not called.
     */
    public void snapToScreen(int whichScreen) {
        Log.i("LenovoScrollLayout", "snap to Screen" + whichScreen);
        // clamp to a valid screen index
        whichScreen = Math.max(0, Math.min(whichScreen, this.getChildCount() - 1));
        // After clamping (with five children, 7 becomes 4 and -1 becomes 0), a screen that is
        // already in place is skipped.
        if (this.getScrollX() != (whichScreen * this.getWidth())) {
            final int delta = whichScreen * this.getWidth() - this.getScrollX();
            // Duration is half the distance in milliseconds, so a move of 720 pixels takes 360 ms.
            this.scroller.startScroll(this.getScrollX(), 0, delta, 0, Math.abs(delta) / 2);
            this.currentScreen = whichScreen;
            this.invalidate(); // Redraw the layout

            // 回调换屏事件
            if (this.screenChangeListener != null) {
                this.screenChangeListener.onScreenChanged(this.currentScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called while drawing: as long as the Scroller runs, each frame moves to its current
        // position and asks for another frame, and the loop ends once computeScrollOffset returns
        // false.
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            this.postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = x;
                // A DOWN during a running snap intercepts at once, so the user can catch the
                // moving page.
                this.touchState = this.scroller.isFinished()
                        ? TouchState.REST
                        : TouchState.SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX is not moved here, so the drag that onTouchEvent then handles is
                // measured from the DOWN point.
                final int xDiff = (int) Math.abs(x - this.lastTouchX);
                final boolean xMoved = xDiff > this.touchSlop;
                if (xMoved) {
                    this.touchState = TouchState.SCROLLING;
                }
                break;

            case MotionEvent.ACTION_UP:
                this.touchState = TouchState.REST;
                break;
            default:
                break;
        }

        return this.touchState != TouchState.REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("LenovoScrollLayout", "onTouchEvent  ACTION_DOWN");
                if (this.velocityTracker == null) {
                    // The tracker is created on DOWN, or on the first MOVE if DOWN went to a
                    // child, and released on UP. Only the DOWN that creates it is recorded.
                    this.velocityTracker = VelocityTracker.obtain();
                    this.velocityTracker.addMovement(event);
                }
                // A touch during a snap stops the animation where it is, leaving scrollX part-way
                // while currentScreen already names the target.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The value is positive when the finger moves left: going from x 300 to 260 gives
                // 40, which scrolls toward the next screen.
                final int scrollIMms = (int) (this.lastTouchX - x);
                // When a move is refused, lastTouchX stays put, so the next accepted move is
                // measured from the last accepted point.
                if (this.isScrollAllowed(scrollIMms)) {
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    }
                    this.velocityTracker.addMovement(event);
                    this.lastTouchX = x;
                    this.scrollBy(scrollIMms, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 初始化一个速率单位
                final VelocityTracker velocityTracker = this.velocityTracker;
                int velocityIMms = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second, and a positive x velocity means the
                    // finger moved right.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityIMms = (int) velocityTracker.getXVelocity();
                }
                // A release faster than 900 px/s to the right goes back one screen, and one faster
                // than 900 to the left goes forward, unless already at the first or last screen.
                // Slower releases, and flings past either end, fall back to snapToDestination.
                if ((velocityIMms > 900) && (this.currentScreen > 0)) {
                    // 足够快地向右移动屏幕
                    Log.e("LenovoScrollLayout", "snap left");
                    this.snapToScreen(this.currentScreen - 1);
                } else if (velocityIMms < -900 && this.currentScreen < this.getChildCount() - 1) {
                    // 足够快地向左划出屏幕
                    Log.e("LenovoScrollLayout", "snap right");
                    this.snapToScreen(this.currentScreen + 1);
                } else {
                    // 重新调整屏幕位置
                    this.snapToDestination();
                }

                // Released on every UP, so the next gesture starts with a new tracker from
                // VelocityTracker.obtain.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                this.touchState = TouchState.REST;
                break;
            default:
                break;
        }

        // Consumes every event so the rest of the gesture keeps arriving here after DOWN.
        return true;
    }

    /**
     * Determines whether scrolling by the given delta keeps the content within the first and
     * last screen.
     * 
     * @param derta scroll derta
     * @return True if the scroll is allowed.
     */
    private boolean isScrollAllowed(int derta) {
        final int screenWidth = this.getWidth();
        final int childCount = this.getChildCount();
        // The test uses the current scrollX: with three screens 1000 wide, scrollX 2000 with derta
        // 30 is refused, while scrollX 1990 with derta 30 is allowed.
        return ((this.getScrollX() <= 0 && derta < 0) || (this.getScrollX() >= (childCount - 1)
                * screenWidth && derta > 0)) ? false : true;
    }
}
