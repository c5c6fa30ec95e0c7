package com.lenovo.music.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button that will repeatedly call a 'listener' method as long as the button is pressed.
 */
public class RepeatingImageButton extends ImageButton {

	/**
	 * Default interval in milliseconds, used until setRepeatListener replaces it.
	 */
	private long repeatInterval = 500;
	private long lastPressTime;
	private int repeatCount;
	private RepeatListener repeatListener;

	public RepeatingImageButton(Context context) {
		this(context, null);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setLongClickable(true);
	}

	/**
	 * Sets the listener to be called while the button is pressed and the interval in milliseconds
	 * with which it will be called. Once the method is called, the value is retained and the
	 * 'listener' method will be called with the same interval
	 *
	 * @param listener the listener that will be called
	 * @param interval the interval in milliseconds for calls
	 */
	public void setRepeatListener(RepeatListener listener, long interval) {
		repeatListener = listener;
		repeatInterval = interval;
	}

	@Override
	public boolean performLongClick() {
		// A long press starts the repeat cycle: it stamps the start time, resets the counter and
		// posts the first call at once.
		lastPressTime = SystemClock.elapsedRealtime();
		repeatCount = 0;
		post(repeater);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// remove the repeater, but call the hook one more time
			removeCallbacks(repeater);
			// lastPressTime is nonzero only after a long press, so a plain tap never fires the
			// final call. Resetting it prevents a second final call.
			if (lastPressTime != 0) {
				notifyRepeat(true);
				lastPressTime = 0;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Reporting these keys as handled keeps the key-up coming to this view, which ends the
			// repeat.
			super.onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// remove the repeater, but call the hook one more time
			removeCallbacks(repeater);
			if (lastPressTime != 0) {
				notifyRepeat(true);
				lastPressTime = 0;
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private Runnable repeater = new Runnable() {
		public void run() {
			notifyRepeat(false);
			// Repeats only while the button is pressed, so the chain stops on release even without
			// removeCallbacks.
			if (RepeatingImageButton.this.isPressed()) {
				postDelayed(this, repeatInterval);
			}
		}
	};

	private void notifyRepeat(boolean last) {
		long now = SystemClock.elapsedRealtime();
		if (repeatListener != null) {
			// Duration counts from the long press. repeatCount runs 0, 1, 2 while held and is -1
			// on the final call. With a 500 ms interval: calls near 0, 500 and 1000 ms, then a
			// release at 1200 ms gives duration 1200 and count -1.
			repeatListener.onRepeat(this, now - lastPressTime, last ? -1 : repeatCount++);
		}
	}

	public interface RepeatListener {
		/**
		 * This method will be called repeatedly at roughly the interval specified in
		 * setRepeatListener(), for as long as the button is pressed.
		 * 
		 * @param view The button as a View.
		 * @param duration the total duration in milliseconds that the button has been pressed.
		 * @param repeatCount the number of times that the method has been called for this virtual
		 *            button press.
		 */
		void onRepeat(View view, long duration, int repeatCount);
	}

}
