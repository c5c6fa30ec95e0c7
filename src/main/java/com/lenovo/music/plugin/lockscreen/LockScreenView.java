/*
 * Turns an upward drag on the lock screen's sliding area into slide-start, slide-end, unlock or
 * cancel calls on a SlidingListener. onInterceptTouchEvent records where the touch went down and
 * takes the gesture from child views once the finger has risen more than a twentieth of the
 * height. onTouchEvent then moves the view up with the finger and, on release, picks unlock or
 * cancel. downY and sliding are shared by the two handlers.
 */
package com.lenovo.music.plugin.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Sliding area of the music lock screen: dragging it up by more than a third of its height
 * unlocks; a shorter drag springs back.
 */
public class LockScreenView extends FrameLayout {

    public interface SlidingListener {
        void onSlideStart();

        void onSlideEnd();

        void onSlideCancel();

        void onUnlock();
    }

    private SlidingListener listener;
    private float downY;
    private boolean sliding = false;

    public LockScreenView(Context context) {
        super(context);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(SlidingListener l) {
        listener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Reset here too, because when a child takes the down event, onTouchEvent first sees
            // the gesture at the intercepted move.
            sliding = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > getHeight() / 20f) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Downward movement is clamped to zero, so the view never goes below its resting place;
        // downY 800 and y 600 give dy 200 and a translation of -200.
        float dy = Math.max(0, downY - ev.getY());
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!sliding && dy > 0) {
                sliding = true;
                if (listener != null) {
                    listener.onSlideStart();
                }
            }
            setTranslationY(-dy);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a release can unlock, and a cancel springs back; with a height of 900, a drag
            // of more than 300 px unlocks.
            boolean unlock = ev.getAction() == MotionEvent.ACTION_UP && dy > getHeight() / 3f;
            // onSlideEnd is sent only after an onSlideStart, but onUnlock or onSlideCancel follows
            // every release, a plain tap included.
            if (sliding && listener != null) {
                listener.onSlideEnd();
            }
            sliding = false;
            setTranslationY(0);
            if (listener != null) {
                if (unlock) {
                    listener.onUnlock();
                } else {
                    listener.onSlideCancel();
                }
            }
            return true;
        default:
            return true;
        }
    }
}
