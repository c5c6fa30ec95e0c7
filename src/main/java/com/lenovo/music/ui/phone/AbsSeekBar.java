/*
 * Turns touches on a horizontal ProgressBar into progress values and reports every change through
 * refreshProgress. Here that hook only redraws, and the two tracking hooks do nothing. A down
 * event marks the bar pressed and starts tracking before applying the first position. An up event
 * applies the last position before stopping, and a cancel stops without moving the progress.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that the user drags. Every progress change goes to refreshProgress
 * with the new fraction and whether the user made it; a drag is framed by notifyStartTracking
 * and notifyStopTracking.
 */
public class AbsSeekBar extends ProgressBar {

    public AbsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void refreshProgress(float scale, boolean fromUser) {
        invalidate();
    }

    void notifyStartTracking() {
    }

    void notifyStopTracking() {
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgressFromUser(progress, false);
    }

    private void setProgressFromUser(int progress, boolean fromUser) {
        super.setProgress(progress);
        int max = getMax();
        // The fraction uses getProgress after super has clamped the value, so 150 with max 100
        // reports 1.0. A max of 0 reports 0 instead of dividing by zero.
        refreshProgress(max > 0 ? (float) getProgress() / max : 0, fromUser);
    }

    private void trackTouch(MotionEvent event) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured from the left padding across the inner width: width 220, padding 10 on each
        // side and a touch at x=110 give 100/200 = 0.5. The result is then clamped to 0..1, so
        // dragging past either end pins the bar.
        float scale = available <= 0 ? 0 : (event.getX() - getPaddingLeft()) / available;
        scale = Math.max(0, Math.min(1, scale));
        setProgressFromUser(Math.round(scale * getMax()), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            notifyStartTracking();
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            trackTouch(event);
            notifyStopTracking();
            setPressed(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            notifyStopTracking();
            setPressed(false);
            break;
        default:
            break;
        }
        // While enabled, every event is consumed, so the bar keeps receiving the move and up
        // events of its drag.
        return true;
    }
}
