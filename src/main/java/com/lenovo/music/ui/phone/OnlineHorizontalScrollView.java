/*
 * HorizontalScrollView with the shared horizontal edge effect that, on each touch down, calls
 * setScrollEnabled(false) on the main activity, and otherwise intercepts exactly as the framework
 * does.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.utils.OverScrollHelper;

public class OnlineHorizontalScrollView extends HorizontalScrollView {

	public OnlineHorizontalScrollView(Context context) {
		super(context);
		OverScrollHelper.applyHorizontalEdgeEffect(context, this);
	}

	public OnlineHorizontalScrollView(Context context, AttributeSet attribute) {
		super(context, attribute);
		OverScrollHelper.applyHorizontalEdgeEffect(context, this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Masking removes the pointer-index bits, so only a first-finger down matches. A second
		// finger arrives as ACTION_POINTER_DOWN and leaves the main activity untouched.
		int actionCode = action & MotionEvent.ACTION_MASK;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			MusicApp.getMainActivity().setScrollEnabled(false);
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
