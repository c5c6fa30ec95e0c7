/*
 * TextView that, when clicked, acts as a menu-key press by calling onKeyDown with KEYCODE_MENU on
 * its hosting Activity. All three constructors install this listener.
 */
package com.lenovo.music.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class MenuTextView extends TextView {

	public MenuTextView(Context context) {
		super(context);
		initClickListener();
	}

	public MenuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClickListener();
	}

	public MenuTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClickListener();
	}

	private void initClickListener() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the view's context is not itself an Activity, for example a wrapping context,
				// the click does nothing.
				if (getContext() instanceof Activity) {
					Activity activity = (Activity) getContext();
					activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				}
			}
		});
	}
}
