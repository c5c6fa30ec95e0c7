/*
 * A HorizontalScrollView with both standard constructors; touch interception defers to the base
 * class unchanged.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class OnlineHorizontalScrollView extends HorizontalScrollView {

	public OnlineHorizontalScrollView(Context context) {
		super(context);
	}

	public OnlineHorizontalScrollView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
