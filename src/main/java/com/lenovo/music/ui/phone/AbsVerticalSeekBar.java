/*
 * Reuses ProgressBar's horizontal drawing for an upright bar. Width and height are swapped in
 * measuring and sizing, and the canvas is rotated before drawing. Touches map the Y position to
 * progress, with the top meaning full. Each change goes through onScaleChanged, which by default
 * only redraws; onTrackingStart and onTrackingStop do nothing here. A down event starts tracking,
 * up applies the final position and stops, and cancel stops without moving the progress.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * Progress bar standing upright (its minimum at the bottom) that the user drags. Every progress
 * change goes to onScaleChanged with the new fraction and whether the user made it; a drag is
 * framed by onTrackingStart and onTrackingStop.
 */
public class AbsVerticalSeekBar extends ProgressBar {

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void onScaleChanged(float scale, boolean fromUser) {
        invalidate();
    }

    void onTrackingStart() {
    }

    void onTrackingStop() {
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgressFromUser(progress, false);
    }

    private void setProgressFromUser(int progress, boolean fromUser) {
        super.setProgress(progress);
        int max = getMax();
        onScaleChanged(max > 0 ? (float) getProgress() / max : 0, fromUser);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the view takes the bar's
        // thickness as its width and the bar's length as its height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent gets the swapped size, so its drawing, done in the rotated frame, runs along
        // the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Drawn as the horizontal bar turned a quarter to the left.
        canvas.rotate(-90);
        // After the -90 rotation, shifting x by -height brings the drawing back into view. The
        // drawn x of 0 lands at the bottom and x equal to the height lands at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Inverted so the bottom maps to 0: height 220, padding 10 and a touch at y=60 give 1 -
        // 50/200 = 0.75.
        float scale = available <= 0 ? 0 : 1 - (event.getY() - getPaddingTop()) / available;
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
            onTrackingStart();
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            trackTouch(event);
            onTrackingStop();
            setPressed(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            onTrackingStop();
            setPressed(false);
            break;
        default:
            break;
        }
        // All events are consumed while enabled, so the later events of the drag arrive here.
        return true;
    }
}
