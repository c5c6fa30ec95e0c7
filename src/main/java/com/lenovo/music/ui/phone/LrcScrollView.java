/*
 * Vertical ScrollView that takes over a gesture once the finger has moved more than 100 px
 * sideways from its down point, and otherwise leaves the decision to ScrollView.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LrcScrollView extends ScrollView {

    public LrcScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LrcScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LrcScrollView(Context context) {
        super(context);
    }

    float touchDownX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
        } else {
            // Every event that is not a down is tested, including up. For example, a down at x 200
            // and a move to x 310 give 110 > 100, so the gesture is intercepted.
            if (Math.abs(touchDownX - ev.getX()) > 100) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
