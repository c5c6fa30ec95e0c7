/*
 * Extends HorizontalScrollView and records its first child once inflation finishes; touch
 * interception and scrollBy pass straight to the base class.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LeHorizontalScrollView extends HorizontalScrollView {

    /**
     * Set only in onFinishInflate when at least one child exists, otherwise it stays null.
     */
    private View firstChild;
    private Rect childBounds = new Rect();

    public LeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once after XML inflation, so children added later are never recorded.
        int childCount = getChildCount();
        if (childCount > 0) {
            firstChild = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }
}
