/*
 * Renders a horizontal strip of number labels on NumberPicker's base and scrolls it by touch. Each
 * label has tick marks at the top and bottom, and the middle label is the selected value. A fixed
 * array of value indices and a pixel offset, scrollOffset, hold the scroll state; scrollBy shifts
 * that array one slot each time the offset passes a gap and pushes the new middle index through
 * updateValue and setValue. On release, touch handling either starts a fling or posts a snap.
 * computeScroll then plays the fling or snap scroller back through scrollBy until it finishes,
 * which may queue a snap. Value-to-text lookup goes through a sparse cache that is refilled
 * whenever the range, labels, formatter or value change.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Scroller;

import com.lenovo.music.R;

/**
 * Very simple modification for android.widget.NumberPicker
 */
public class HorizontalCycleView extends NumberPicker {
	/**
	 * Read once per class load; used as the delay before a snap when the touch began while the
	 * wheel was not in the large state.
	 */
	private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	/**
	 * NONE turns off drawing, scrolling and computeScroll; SMALL clips the drawing; LARGE is the
	 * interactive state the constructor selects outside edit mode.
	 */
	private static final int SELECTOR_WHEEL_STATE_NONE = 0;
	private static final int SELECTOR_WHEEL_STATE_SMALL = 1;
	private static final int SELECTOR_WHEEL_STATE_LARGE = 2;

	/**
	 * Use a custom NumberPicker formatting callback to format the value.
	 */
	public static interface Formatter2 {
		public String format(int value);
	}

	/**
	 * Use a custom NumberPicker value changed listener
	 */
	public interface OnValueChangedListener {
		void onValueChanged(HorizontalCycleView picker, int oldVal, int newVal);
	}

	/**
	 * Interface used to be notified when the scroll state of the NumberPicker
	 * changes.
	 */
	public interface OnScrollStateChangedListener {
		public void onScrollStateChanged(HorizontalCycleView picker, int scrollState);
	}

	/**
	 * Told the current value each time the fling or snap scroller reaches its end in
	 * computeScroll.
	 */
	public interface OnScrollFinishedListener {
		public void onScrollFinished(int curValue);
	}

	/**
	 * Interface used to be notified of touch actions on the view.
	 */
	public interface OnTouchActionListener {
		/**
		 * Receives the masked action of down, cancel and up events handled by onTouchEvent; move
		 * events are not passed on.
		 */
		public void onTouchAction(int action);
	}

	/**
	 * Created lazily by postSnap and reused, so there is at most one queued snap at a time.
	 */
	private SnapRunnable snapRunnable;

	private VelocityTracker velocityTracker;

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * flingScroller carries the post-release momentum and snapScroller the settle back to the
	 * origin offset; computeScroll drives whichever one is still running, fling first.
	 */
	private final Scroller flingScroller;
	private final Scroller snapScroller;

	private int selectorWheelState;

	private String[] displayedValues;
	private int minValue;
	private int maxValue;

	/**
	 * scrollOrigin is the resting offset (0 in the shown layout), and horizontalGap is the drift
	 * from it that triggers a one-item shift in scrollBy.
	 */
	private int scrollOrigin;
	private int horizontalGap;

	private int itemHeight;
	private int itemWidth;

	private int value;

	private OnValueChangedListener valueChangedListener;

	private int textSize = 40;

	/**
	 * Maps a value index to its label; indices outside the min..max range map to an empty string,
	 * so they draw as blanks.
	 */
	private final SparseArray<String> selectorIndexToStringCache = new SparseArray<String>();
	/**
	 * One slot per visible label, left to right; Integer.MIN_VALUE marks a slot not yet filled by
	 * rebuildSelectorWheel.
	 */
	private int[] selectorBuffer = { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
	private int[] selectorIndices = selectorBuffer;

	// Index of the selected (middle) item.
	private int middleIndex = selectorIndices.length / 2;

	/**
	 * When true, the indices before minValue and after maxValue wrap to the other end of the
	 * range; when false, scrolling stops at the ends.
	 */
	private boolean wrapSelectorWheel;

	private final int solidColor;
	private final boolean interactive;
	private final boolean measureTextWidth;

	/**
	 * Always true in the shown code, so the horizontal branches are the ones in use.
	 */
	private boolean horizontal = true;

	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private OnScrollFinishedListener scrollFinishedListener;

	private OnScrollStateChangedListener scrollListener;

	private int previousScrollX; // The previous X position of the scroller.

	private int previousScrollY; // The previous Y position of the scroller.

	private OnTouchActionListener touchActionListener = null;

	/**
	 * Colour and size defaults, overwritten by loadResourceValues when the matching resources
	 * exist.
	 */
	private int textColor = 16777215;
	private int textFocusColor = 16074390;
	private int longScaleLineColor = 16777215;
	private int longScaleLineFocusColor = 16074390;
	private float shortScaleHeight = 10;
	private float labelMarginTop = 18;
	private float longScaleWidth = 1;

	// Current offset of the selector items.
	private int scrollOffset;

	private Formatter2 mFormatter;

	public void setOnEventListener(OnTouchActionListener onEventListener) {
		this.touchActionListener = onEventListener;
	}

	/**
	 * Reads each colour and dimension separately, so a missing resource falls back to its default
	 * without affecting the others; a null context leaves all defaults in place.
	 */
	private void loadResourceValues(Context context) {
		if (context != null) {
			try {
				textColor = context.getResources().getColor(R.color.online_radio_hc_text_color);
			} catch (NotFoundException e) {
				textColor = 16777215;
			}
			try {
				textFocusColor = context.getResources().getColor(R.color.online_radio_hc_text_focus_color);
			} catch (NotFoundException e) {
				textFocusColor = 16074390;
			}

			try {
				longScaleLineColor = context.getResources().getColor(R.color.online_radio_hc_long_scale_line_color);
			} catch (NotFoundException e) {
				longScaleLineColor = 16777215;
			}
			try {
				longScaleLineFocusColor = context.getResources().getColor(
						R.color.online_radio_hc_long_scale_line_focus_color);
			} catch (NotFoundException e) {
				longScaleLineFocusColor = 16074390;
			}

			try {
				shortScaleHeight = context.getResources().getDimension(R.dimen.online_radio_hc_short_scale_height);
			} catch (NotFoundException e) {
				shortScaleHeight = 10;
			}
			try {
				labelMarginTop = context.getResources().getDimension(R.dimen.online_radio_hc_label_margin_top);
			} catch (NotFoundException e) {
				labelMarginTop = 18;
			}

			try {
				longScaleWidth = context.getResources().getDimension(R.dimen.online_radio_hc_long_scale_width);
			} catch (NotFoundException e) {
				longScaleWidth = 20;
			}

			try {
				textSize = (int) context.getResources().getDimension(R.dimen.online_radio_channel_font_size);
			} catch (NotFoundException e) {
				textSize = 40;
			}
		}
	}

	public HorizontalCycleView(Context context) {
		this(context, null);
	}

	public HorizontalCycleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The order matters: the resource values must be loaded before the Paint is built, because the
	 * paint takes textSize and textColor; both scrollers must exist before any touch or
	 * computeScroll can reach them.
	 */
	public HorizontalCycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		setBackgroundResource(R.drawable.transparent);

		solidColor = Color.BLACK;
		interactive = true;

		loadResourceValues(context);

		// Field initialisers run before this body, so maxTextWidth is already -1 here and the
		// comparison gives false.
		measureTextWidth = (maxTextWidth == Integer.MAX_VALUE);

		// Without this the view group would skip onDraw, and the strip would never be painted.
		setWillNotDraw(false);

		setSelectorWheelState(SELECTOR_WHEEL_STATE_NONE);

		touchSlop = ViewConfiguration.getTapTimeout();
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		maxFlingVelocity /= 1;
		{
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			this.paint = paint;
		}
		// The third argument enables flywheel, so a fling started during a running fling adds to
		// its speed.
		flingScroller = new Scroller(getContext(), null, true);

		snapScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));

		if (interactive) {
			if (isInEditMode()) {
				setSelectorWheelState(SELECTOR_WHEEL_STATE_SMALL);
			} else {
				setSelectorWheelState(SELECTOR_WHEEL_STATE_LARGE);
			}
		}

		setFocusable(false);

		// The inherited child at index 1 is cast to EditText and given TYPE_NULL so that tapping
		// it does not open a soft keyboard.
		EditText et = (EditText) getChildAt(1);
		if (et != null) {
			et.setInputType(InputType.TYPE_NULL);
		}
	}

	private int maxTextWidth = -1;

	private int maxHeight = -1;
	private final Paint paint;
	private boolean laidOut;
	private boolean isTap;
	private int verticalGap;

	private float lastTouchY;
	private float downY;
	private float lastTouchX;
	private float downX;

	private boolean wasIdleOnDown;

	/**
	 * Limits the spec to maxSize and makes it exact, unless maxSize is -1.
	 */
	private int resolveMeasureSpec(int measureSpec, int maxSize) {
		// For example, an AT_MOST spec of 500 with maxSize 300 becomes EXACTLY 300, UNSPECIFIED
		// becomes EXACTLY 300, and an EXACTLY spec is kept as given.
		if (maxSize != -1) {
			int specSize = MeasureSpec.getSize(measureSpec);
			int specMode = MeasureSpec.getMode(measureSpec);
			switch (specMode) {
			case MeasureSpec.AT_MOST:
				measureSpec = MeasureSpec.makeMeasureSpec(Math.min(specSize, maxSize), MeasureSpec.EXACTLY);
				break;
			case MeasureSpec.UNSPECIFIED:
				measureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
				break;
			case MeasureSpec.EXACTLY:
				break;
			default:
				throw new IllegalArgumentException("Unknown measure mode: " + specMode);
			}
		}
		return measureSpec;
	}

	/**
	 * Takes the larger of maxSize and the measured size and lets resolveSizeAndState fit it to the
	 * spec; -1 returns the measured size unchanged.
	 */
	private int resolveSize(int maxSize, int measured, int measureSpec) {
		if (maxSize != -1) {
			int desiredSize = Math.max(maxSize, measured);
			return resolveSizeAndState(desiredSize, measureSpec, 0);
		} else {
			return measured;
		}
	}

	/**
	 * Any exception thrown while measuring is printed and swallowed, which can leave the measured
	 * dimension as the superclass set it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			widthMeasureSpec = resolveMeasureSpec(widthMeasureSpec, maxTextWidth);

			heightMeasureSpec = resolveMeasureSpec(heightMeasureSpec, maxHeight);

			// Try greedily to fit the max width and height.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// With maxSize 0, the desired size is just the superclass's measured size, fitted
			// again to the possibly tightened spec.
			int widthSize = resolveSize(0, getMeasuredWidth(), widthMeasureSpec);
			int heightSize = resolveSize(0, getMeasuredHeight(), heightMeasureSpec);
			setMeasuredDimension(widthSize, heightSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Claims the gesture on down so that onTouchEvent receives the rest; the down event also stops
	 * any running fling or snap and records where the touch began.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;

		if (!isEnabled() || !interactive) {
			return false;
		}

		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchY = event.getY();
			downY = event.getY();
			lastTouchX = event.getX();
			downX = event.getX();
			// Cancel any pending snap.
			cancelSnap();
			isTap = false;
			wasIdleOnDown = true;

			// In LARGE state, a down that stops a moving strip is not a tap; a down on a strip
			// that was already still is a tap candidate.
			if (selectorWheelState == SELECTOR_WHEEL_STATE_LARGE) {
				// Handle pressed state before any state change.
				paint.setAlpha(0xFF);
				boolean idle = flingScroller.isFinished() && snapScroller.isFinished();
				if (!idle) {
					flingScroller.forceFinished(true);
					snapScroller.forceFinished(true);
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}

				// isTap is true only when both scrollers were already finished, so touching to
				// stop a fling never counts as a tap.
				isTap = idle;
				wasIdleOnDown = true;
				intercept = true;
			} else {
				wasIdleOnDown = false;
				setSelectorWheelState(SELECTOR_WHEEL_STATE_LARGE);
				intercept = true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float currentMoveY = event.getY();
			final int deltaDownY = (int) Math.abs(currentMoveY - downY);
			// In horizontal mode the test uses the x of the down event, not the distance moved, so
			// a gesture starting farther than the slop from the left edge is taken at once as a
			// touch scroll.
			if (horizontal) {
				if (downX > touchSlop) {
					isTap = false;
					setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					intercept = true;
				}
			} else if (deltaDownY > touchSlop) {
				isTap = false;
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				intercept = true;
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		default:
			break;
		}

		return intercept;
	}

	/**
	 * Consumes every event while enabled; a move converts finger travel into scrollBy calls, and
	 * an up either ends a tap or turns the release velocity into a fling or snap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		// The tracker lives from the first event until a non-tap up recycles it, so that the
		// velocity covers the whole drag.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
			if (this.touchActionListener != null) {
				this.touchActionListener.onTouchAction(action);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (!horizontal) {
				float currentMoveY = ev.getY();
				if (isTap || scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int deltaDownY = (int) Math.abs(currentMoveY - downY);
					if (deltaDownY > touchSlop) {
						isTap = false;
						setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				}

				// Scrolls by the change since the previous move rather than since the down, so
				// each pixel is applied once.
				int deltaMoveY = (int) (currentMoveY - lastTouchY);
				scrollBy(0, deltaMoveY);
				invalidate();
				lastTouchY = currentMoveY;
			} else {
				float currentMoveX = ev.getX();
				// Switches to touch scroll once the finger has moved more than the slop from the
				// down point; the scroll itself is applied on every move either way.
				if (isTap || scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int deltaDownX = (int) Math.abs(currentMoveX - downX);
					if (deltaDownX > touchSlop) {
						isTap = false;
						setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				}

				int deltaMoveX = (int) (currentMoveX - lastTouchX);
				scrollBy(deltaMoveX, 0);
				invalidate();
				lastTouchX = currentMoveX;
			}

			break;
		}
		case MotionEvent.ACTION_UP:
			if (this.touchActionListener != null) {
				this.touchActionListener.onTouchAction(action);
			}
			// A tap only drops the wheel to the SMALL state; no value change happens here.
			if (isTap) {
				setSelectorWheelState(SELECTOR_WHEEL_STATE_SMALL);
			} else {
				VelocityTracker velocityTracker = this.velocityTracker;
				// Units of 1000 give pixels per second, capped at maxFlingVelocity; the sign gives
				// the direction passed to startFling.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				final int initialVelocity;
				if (!horizontal) {
					initialVelocity = (int) velocityTracker.getYVelocity();
				} else {
					initialVelocity = (int) velocityTracker.getXVelocity();
				}
				if (Math.abs(initialVelocity) > minFlingVelocity) {
					startFling(initialVelocity);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				} else {
					// A slow release snaps at once if the touch began with the wheel idle and
					// nothing is still moving; otherwise the snap waits for the double-tap
					// timeout.
					if (wasIdleOnDown) {
						if (flingScroller.isFinished() && snapScroller.isFinished()) {
							postSnap(0);
						}
					} else {
						postSnap(doubleTapTimeout);
					}
				}
				velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		}
		return true;
	}

	/**
	 * A move in LARGE state halts any queued snap and jumps a running fling to its end; up and
	 * cancel drop a queued snap before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (selectorWheelState == SELECTOR_WHEEL_STATE_LARGE) {
				cancelSnap();
				stopFling();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelSnap();
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Centre and enter keys cancel a queued snap before the superclass handles the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			cancelSnap();
			break;
		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			cancelSnap();
			break;
		default:
			break;
		}

		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Called by the framework on each frame after invalidate; it turns the active scroller's new
	 * position into a scrollBy delta and keeps invalidating until the scroller ends.
	 */
	@Override
	public void computeScroll() {
		if (selectorWheelState == SELECTOR_WHEEL_STATE_NONE) {
			return;
		}

		// The fling scroller takes priority; the snap scroller runs only once the fling has
		// finished.
		Scroller scroller = this.flingScroller;
		if (scroller.isFinished()) {
			scroller = this.snapScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		if (horizontal) {
			final int currentScrollerX = scroller.getCurrX();
			// previousScrollX is reset to 0 before each fling or snap, so the first frame measures
			// from the scroller's start. This matters for negative flings, which start at
			// Integer.MAX_VALUE.
			if (previousScrollX == 0) {
				previousScrollX = scroller.getStartX();
			}
			scrollBy(currentScrollerX - previousScrollX, 0);
			previousScrollX = currentScrollerX;
		} else {
			final int currentScrollerY = scroller.getCurrY();
			if (previousScrollY == 0) {
				previousScrollY = scroller.getStartY();
			}
			scrollBy(0, currentScrollerY - previousScrollY);
			previousScrollY = currentScrollerY;
		}
		// The finish check comes after the last scrollBy, so the final position is applied before
		// listeners hear about it.
		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		} else {
			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	/**
	 * Adds the delta to scrollOffset and, for each full gap crossed, moves the indices by one slot
	 * and updates the value. For example, at width 304 with three slots, horizontalGap is 150 and
	 * itemWidth is 152; a drag of +160 makes the offset 160, which is above 150, so the offset
	 * becomes 8, the strip shifts to the previous value, and the value drops by 1.
	 */
	@Override
	public void scrollBy(int x, int y) {
		if (selectorWheelState == SELECTOR_WHEEL_STATE_NONE) {
			return;
		}

		final int[] selectorIndices = this.selectorIndices;
		if (!horizontal) {
			if (!wrapSelectorWheel && y > 0 && selectorIndices[middleIndex] <= minValue) {
				scrollOffset = scrollOrigin;
				return;
			} else if (!wrapSelectorWheel && y < 0 && selectorIndices[middleIndex] >= maxValue) {
				scrollOffset = scrollOrigin;
				return;
			}

			scrollOffset += y;
			while (scrollOffset - scrollOrigin > verticalGap) {
				scrollOffset -= itemHeight;
				shiftSelectorsPrevious(selectorIndices);
				updateValue(selectorIndices[middleIndex]);

				if (!wrapSelectorWheel && selectorIndices[middleIndex] <= minValue) {
					scrollOffset = scrollOrigin;
				}
			}

			while (scrollOffset - scrollOrigin < -verticalGap) {
				scrollOffset += itemHeight;
				shiftSelectorsNext(selectorIndices);
				updateValue(selectorIndices[middleIndex]);

				if (!wrapSelectorWheel && selectorIndices[middleIndex] >= maxValue) {
					scrollOffset = scrollOrigin;
				}
			}
		} else {
			// Without wrapping, a drag toward the values below minValue, or above maxValue, is
			// refused at that end, and the offset is snapped back to the origin.
			if (!wrapSelectorWheel && x > 0 && selectorIndices[middleIndex] <= minValue) {
				scrollOffset = scrollOrigin;
				return;
			} else if (!wrapSelectorWheel && x < 0 && selectorIndices[middleIndex] >= maxValue) {
				scrollOffset = scrollOrigin;
				return;
			}

			scrollOffset += x;
			// A loop rather than an if, so a single large delta can cross several items in one
			// call.
			while (scrollOffset - scrollOrigin > horizontalGap) {
				scrollOffset -= itemWidth;
				shiftSelectorsPrevious(selectorIndices);
				updateValue(selectorIndices[middleIndex]);
				// Reaching an end while shifting pins the offset to the origin, which also ends
				// the loop.
				if (!wrapSelectorWheel && selectorIndices[middleIndex] <= minValue) {
					scrollOffset = scrollOrigin;
				}
			}
			while (scrollOffset - scrollOrigin < -horizontalGap) {
				scrollOffset += itemWidth;
				shiftSelectorsNext(selectorIndices);
				updateValue(selectorIndices[middleIndex]);
				if (!wrapSelectorWheel && selectorIndices[middleIndex] >= maxValue) {
					scrollOffset = scrollOrigin;
				}
			}
		}
	}

	@Override
	public int getSolidColor() {
		return solidColor;
	}

	/**
	 * Sets the listener to be notified on change of the current value.
	 * 
	 * @param onValueChangedListener
	 *            The listener.
	 */
	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
		valueChangedListener = onValueChangedListener;
	}

	public void setOnScrollListener(OnScrollStateChangedListener onScrollListener) {
		scrollListener = onScrollListener;
	}

	public void setOnScrollFinishedListener(OnScrollFinishedListener onScrollFinishListener) {
		scrollFinishedListener = onScrollFinishListener;
	}

	/**
	 * A new formatter rebuilds the label cache so that the visible strings use it; passing the
	 * current formatter does nothing.
	 */
	public void setFormatter(Formatter2 formatter) {
		if (formatter == mFormatter) {
			return;
		}
		mFormatter = formatter;
		rebuildSelectorWheel();
	}

	/**
	 * Out-of-range values are clamped to the nearest end when not wrapping, or sent to the
	 * opposite end when wrapping. For example, with range 0..10 and wrapping, 11 becomes 0.
	 */
	@Override
	public void setValue(int value) {
		Log.i("LeOnlineRadioActivity", "[setValue()] <value=" + value + ">");

		// This check runs before clamping, so passing the current value never rebuilds the wheel.
		if (this.value == value) {
			return;
		}
		if (value < minValue) {
			value = wrapSelectorWheel ? maxValue : minValue;
		}
		if (value > maxValue) {
			value = wrapSelectorWheel ? minValue : maxValue;
		}
		this.value = value;
		rebuildSelectorWheel();
		invalidate();
	}

	@Override
	public boolean getWrapSelectorWheel() {
		return wrapSelectorWheel;
	}

	/**
	 * When no labels are set, the width is the number of digits in maxValue times the widest
	 * digit, e.g. 3 for 108; otherwise it is the widest label.
	 */
	private void updateMaxTextWidth() {
		if (!measureTextWidth) {
			return;
		}
		int maxWidth = 0;
		if (displayedValues == null) {
			float maxDigitWidth = 0;
			for (int i = 0; i <= 9; i++) {
				final float digitWidth = paint.measureText(String.valueOf(i));
				if (digitWidth > maxDigitWidth) {
					maxDigitWidth = digitWidth;
				}
			}
			int numberOfDigits = 0;
			int current = maxValue;
			while (current > 0) {
				numberOfDigits++;
				current = current / 10;
			}
			maxWidth = (int) (numberOfDigits * maxDigitWidth);
		} else {
			final int valueCount = displayedValues.length;
			for (int i = 0; i < valueCount; i++) {
				final float textWidth = paint.measureText(displayedValues[i]);
				if (textWidth > maxWidth) {
					maxWidth = (int) textWidth;
				}
			}
		}
		if (maxTextWidth != maxWidth) {
			if (maxWidth > 0) {
				maxTextWidth = maxWidth;
			} else {
				maxTextWidth = 0;
			}
			invalidate();
		}
	}

	/**
	 * Sets whether the selector wheel shown during flinging/scrolling should
	 * wrap around the {@link NumberPicker#getMinValue()} and
	 * {@link NumberPicker#getMaxValue()} values.
	 * 
	 * @param wrapSelectorWheel
	 *            Whether to wrap.
	 */
	@Override
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		// Wrapping needs the range to be at least as large as the number of slots, so that a
		// wrapped strip shows no repeated value.
		if (wrapSelectorWheel && (maxValue - minValue) < selectorIndices.length) {
			throw new IllegalStateException("Range less than selector items count.");
		}
		if (wrapSelectorWheel != this.wrapSelectorWheel) {
			this.wrapSelectorWheel = wrapSelectorWheel;
		}
	}

	/**
	 * Gets the current value.
	 * 
	 * @return The current value.
	 */
	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Gets the lower bound of the range of values of thie NumberPicker.
	 * 
	 * @return The lower bound of the range of values of thie NumberPicker.
	 */
	@Override
	public int getMinValue() {
		return minValue;
	}

	/**
	 * Sets the lower bound of the range of values of this NumberPicker.
	 * 
	 * @param minValue
	 *            The lower bound of the range of values of this NumberPicker.
	 */
	@Override
	public void setMinValue(int minValue) {
		// Raising the minimum pulls the current value up to it; wrapping is turned on only when
		// the range exceeds the slot count, so the setWrapSelectorWheel check cannot throw here.
		if (this.minValue == minValue) {
			return;
		}
		// The new range also drives the label cache and the text width, so both are refreshed
		// after the field changes.
		if (minValue < 0) {
			throw new IllegalArgumentException("minValue must be >= 0");
		}
		this.minValue = minValue;
		if (this.minValue > value) {
			value = this.minValue;
		}
		boolean wrapSelectorWheel = (maxValue - this.minValue) > selectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		rebuildSelectorWheel();
		updateMaxTextWidth();
	}

	/**
	 * Gets the upper bound of the range of values of thie NumberPicker.
	 * 
	 * @return The upper bound of the range of values of thie NumberPicker.
	 */
	@Override
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the upper bound of the range of values of this NumberPicker.
	 * 
	 * @param maxValue
	 *            The upper bound of the range of values of this NumberPicker.
	 */
	@Override
	public void setMaxValue(int maxValue) {
		// Lowering the maximum pulls the current value down to it; the wrap rule and refresh match
		// setMinValue.
		if (this.maxValue == maxValue) {
			return;
		} else if (maxValue < 0) {
			throw new IllegalArgumentException("maxValue must be >= 0");
		}
		this.maxValue = maxValue;
		if (this.maxValue < value) {
			value = this.maxValue;
		}
		boolean wrapSelectorWheel = (this.maxValue - minValue) > selectorIndices.length;
		setWrapSelectorWheel(wrapSelectorWheel);
		rebuildSelectorWheel();
		updateMaxTextWidth();
	}

	/**
	 * Gets the values to be displayed instead of string values.
	 * 
	 * @return The displayed values.
	 */
	@Override
	public String[] getDisplayedValues() {
		return displayedValues;
	}

	/**
	 * Sets the values to be displayed.
	 * 
	 * @param displayedValues
	 *            The displayed values.
	 */
	@Override
	public void setDisplayedValues(String[] displayedValues) {
		// The same array instance is ignored; a new array rebuilds the cache, which indexes it as
		// value minus minValue.
		if (this.displayedValues == displayedValues) {
			return;
		}
		this.displayedValues = displayedValues;
		if (this.displayedValues != null) {
		}
		rebuildSelectorWheel();
		updateMaxTextWidth();
	}

	/**
	 * With autoCalculateMinMax, the range is set directly to 0..length-1, bypassing setMinValue
	 * and setMaxValue, so the wrap flag and the value clamp are not recomputed.
	 */
	public void setDisplayedValues(String[] displayeValues, boolean autoCalculateMinMax) {
		if (autoCalculateMinMax) {
			minValue = 0;
			maxValue = displayeValues.length - 1;
		}
		setDisplayedValues(displayeValues);
	}

	/**
	 * Fixed strengths for both faded edges, independent of scroll position.
	 */
	@Override
	protected float getTopFadingEdgeStrength() {
		return 0.9f;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0.9f;
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelSnap();
	}

	/**
	 * Gap and item sizes are computed only on the first layout pass, from the size at that moment;
	 * later passes keep them.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!laidOut) {
			laidOut = true;

			updateItemLayout();
			updateFadingEdge();
		}
		// Runs on every pass and turns off the vertical fading edge that updateFadingEdge enabled.
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Non-positive sizes are ignored. Only the paint changes here; the gaps use the new textSize
	 * when updateItemLayout next runs.
	 */
	public void setTextSize(int textSize) {
		if (textSize <= 0) {
			return;
		}
		this.textSize = textSize;
		paint.setTextSize(textSize);
	}

	/**
	 * Resizes the strip to scaleCnt slots, keeps the selected slot in the middle (e.g. 5 slots
	 * gives middle index 2), and then rebuilds and re-lays out the items.
	 */
	public void setScale(int scaleCnt) {
		if (selectorBuffer.length == scaleCnt) {
			return;
		}

		selectorBuffer = new int[scaleCnt];
		for (int i = 0; i < scaleCnt; i++) {
			selectorBuffer[i] = Integer.MIN_VALUE;
		}
		selectorIndices = selectorBuffer;
		middleIndex = selectorIndices.length / 2;
		// A large minValue can push the middle slot toward the end, but never past the last slot.
		if (middleIndex < minValue) {
			middleIndex = Math.min(minValue, selectorIndices.length - 1);
		}
		updateItemLayout();
	}

	/**
	 * Left empty so that inherited child views are not drawn; all painting happens in onDraw.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Draws each slot's label at the current offset, with the middle slot in the focus colour, and
	 * draws a tick at the top and bottom edges centred on each label.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (selectorWheelState == SELECTOR_WHEEL_STATE_NONE) {
			return;
		}

		/**
		 * start position
		 */
		float textX = labelMarginTop;
		float textY = labelMarginTop;

		if (!horizontal) {
			textX = labelMarginTop;
			textY = scrollOffset;
		} else {
			// Horizontally, the first label starts at scrollOffset, so the whole strip follows the
			// drag; labelMarginTop sets the baseline.
			textX = scrollOffset;
			textY = labelMarginTop;
		}

		// Draw the selector wheel.
		int saveCount = canvas.save();
		// In SMALL state the drawing is clipped by one itemHeight at the top and bottom.
		if (selectorWheelState == SELECTOR_WHEEL_STATE_SMALL) {
			Rect clip_bounds = canvas.getClipBounds();
			clip_bounds.inset(0, itemHeight);
			canvas.clipRect(clip_bounds);
		}

		// draw the selector wheel
		final int[] selectorIndices = this.selectorIndices;

		for (int i = 0; i < selectorIndices.length; i++) {
			final int selectorIndex = selectorIndices[i];
			// Labels come from the cache filled by rebuildSelectorWheel and the shift methods, so
			// every index in the strip has an entry.
			final String scrollSelectorValue = selectorIndexToStringCache.get(selectorIndex);
			/** choose middle value at center */
			if (i - middleIndex > 0) {
				paint.setColor(textColor);
			} else if (i - middleIndex < 0) {
				paint.setColor(textColor);
			} else {
				paint.setColor(textFocusColor);
			}

			canvas.drawText(scrollSelectorValue, textX, textY, paint);

			// draw the long scale
			if (horizontal) {
				// Each tick runs from shortScaleHeight above the bottom edge down to the bottom,
				// and is repeated at the top from 0 to shortScaleHeight.
				float y = getHeight();
				float y1 = getHeight() - shortScaleHeight;
				float w = longScaleWidth;
				if (i - middleIndex == 0) {
					paint.setColor(longScaleLineFocusColor);
					// The focus tick width is read from resources on every frame, instead of being
					// stored like longScaleWidth.
					w = getContext().getResources().getDimension(R.dimen.online_radio_focus_line_width);
				} else {
					paint.setColor(longScaleLineColor);
					w = longScaleWidth;
				}

				// Centring the tick on textX matches the paint's centre text alignment, so each
				// tick sits under the middle of its label.
				float left = textX - w / 2f;
				canvas.drawRect(left, y1, left + w, y, paint);
				y = shortScaleHeight;
				y1 = 0;
				canvas.drawRect(left, y1, left + w, y, paint);

				// Steps to the next slot by one item width, matching the shift size used in
				// scrollBy.
				if (horizontal) {
					textX += itemWidth;
				} else {
					textY += itemHeight;
				}
			}
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Accessibility events sent to this view are dropped.
	 */
	@Override
	public void sendAccessibilityEvent(int eventType) {
	}

	/**
	 * Fills each slot with the value at its distance from the middle. For example, with 3 slots
	 * and value 5 the slots get 4, 5 and 6; when wrapping with range 0..10 and value 0 they get
	 * 10, 0 and 1.
	 */
	private void rebuildSelectorWheel() {
		selectorIndexToStringCache.clear();
		final int[] selectorIndices = this.selectorIndices;
		final int current = getValue();
		for (int i = 0; i < selectorIndices.length; i++) {
			int selectorIndex = current + (i - middleIndex);
			if (wrapSelectorWheel) {
				selectorIndex = getWrappedIndex(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
			cacheValue(selectorIndices[i]);
		}
	}

	/**
	 * Called from scrollBy with the new middle index; it wraps the index if needed, applies it
	 * through setValue, and then reports the old and new values.
	 */
	private void updateValue(int current) {
		if (value == current) {
			return;
		}
		int value;
		if (wrapSelectorWheel) {
			value = getWrappedIndex(current);
		} else {
			value = current;
		}
		int previous = this.value;
		setValue(value);

		notifyValueChanged(previous, value);
	}

	/**
	 * Scroller.abortAnimation moves to the fling's final position, so the remaining distance is
	 * applied at once through scrollBy instead of being dropped.
	 */
	private void stopFling() {
		final Scroller scroller = this.flingScroller;

		if (!scroller.isFinished()) {
			int distance;

			if (horizontal) {
				int currX = scroller.getCurrX();
				scroller.abortAnimation();
				distance = scroller.getCurrX() - currX;
				scrollBy(distance, 0);
			} else {
				int currY = scroller.getCurrY();
				scroller.abortAnimation();
				distance = scroller.getCurrY() - currY;
				scrollBy(0, distance);
			}
		}
	}

	/**
	 * Entering LARGE restores full paint alpha; other states leave the alpha unchanged.
	 */
	private void setSelectorWheelState(int selectorWheelState) {
		this.selectorWheelState = selectorWheelState;
		if (selectorWheelState == SELECTOR_WHEEL_STATE_LARGE) {
			paint.setAlpha(0xFF);
		}
	}

	/**
	 * Reports the value field as the new value, which setValue has already updated by the time
	 * this runs.
	 */
	private void notifyValueChanged(int previous, int current) {
		if (valueChangedListener != null) {
			valueChangedListener.onValueChanged(this, previous, value);
		}
	}

	/**
	 * Splits the view width into equal gaps across the slots after reserving 2 pixels per gap. For
	 * example, a width of 304 with 3 slots gives horizontalGap (304 - 4) / 2 = 150 and itemWidth
	 * 152; the offset is reset to the origin.
	 */
	private void updateItemLayout() {
		rebuildSelectorWheel();
		int totalTextHeight = selectorIndices.length * textSize;
		int totalTextWidth = (selectorIndices.length - 1) * 2;
		float totalTextGapHeight = (getBottom() - getTop()) - totalTextHeight;
		float totalTextGapWidth = (getRight() - getLeft()) - totalTextWidth;
		float textGapCount = selectorIndices.length - 1;

		if (horizontal) {
			// The division by textGapCount fails for a single slot, because the slot count minus 1
			// is zero.
			horizontalGap = (int) (totalTextGapWidth / textGapCount);
			itemWidth = horizontalGap + 2;
			scrollOrigin = 0;
		} else {
			verticalGap = (int) ((totalTextGapHeight / textGapCount) + 0.5f);
			itemHeight = textSize + verticalGap;
			scrollOrigin = 0;
		}
		scrollOffset = scrollOrigin;
	}

	/**
	 * Sets the fading length to half the height left over around one line of text.
	 */
	private void updateFadingEdge() {
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength((getBottom() - getTop() - textSize) / 2);
	}

	/**
	 * Both scrollers report the value when they finish; only the end of a fling in LARGE state
	 * queues a snap and returns the scroll state to idle.
	 */
	private void onScrollerFinished(Scroller scroller) {
		if (scrollFinishedListener != null) {
			scrollFinishedListener.onScrollFinished(value);
		}

		if (scroller == flingScroller && selectorWheelState == SELECTOR_WHEEL_STATE_LARGE) {
			postSnap(0);
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Listeners are called only on a real change, so repeated calls with the same state are
	 * silent.
	 */
	private void setScrollState(int newScrollState) {
		if (scrollState == newScrollState) {
			return;
		}
		scrollState = newScrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(HorizontalCycleView.this, newScrollState);
		}
	}

	/**
	 * The previous positions are reset so that computeScroll takes its first delta from the
	 * scroller's start position.
	 */
	private void startFling(int velocity) {
		previousScrollY = 0;
		previousScrollX = 0;

		if (horizontal) {
			if (velocity > 0) {
				// A positive fling starts at 0 and moves toward Integer.MAX_VALUE; a negative one
				// starts at Integer.MAX_VALUE and moves toward 0. Either way the position stays in
				// bounds, and computeScroll uses only the deltas.
				flingScroller.fling(0, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
			} else {
				flingScroller.fling(Integer.MAX_VALUE, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
			}
		} else {
			if (velocity > 0) {
				flingScroller.fling(0, 0, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
			} else {
				flingScroller.fling(0, Integer.MAX_VALUE, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
			}
		}
		invalidate();
	}

	/**
	 * Maps an index past one end to the other end. For example, with range 0..10, 11 becomes 0 + 1
	 * % 10 - 1 = 0, 12 becomes 1, and -1 becomes 10 - 1 % 10 + 1 = 10.
	 */
	private int getWrappedIndex(int selectorIndex) {
		if (selectorIndex > maxValue) {
			selectorIndex = minValue + (selectorIndex - maxValue) % (maxValue - minValue) - 1;
		} else if (selectorIndex < minValue) {
			selectorIndex = maxValue - (minValue - selectorIndex) % (maxValue - minValue) + 1;
		}
		return selectorIndex;
	}

	/**
	 * Slides the strip one slot left and fills the last slot with one more than its left
	 * neighbour; wrapping sends maxValue + 1 to minValue.
	 */
	private void shiftSelectorsNext(int[] selectorIndices) {
		System.arraycopy(selectorIndices, 1, selectorIndices, 0, selectorIndices.length - 1);
		int nextScrollSelectorIndex = selectorIndices[selectorIndices.length - 2] + 1;
		if (wrapSelectorWheel && nextScrollSelectorIndex > maxValue) {
			nextScrollSelectorIndex = minValue;
		}
		selectorIndices[selectorIndices.length - 1] = nextScrollSelectorIndex;
		cacheValue(nextScrollSelectorIndex);
	}

	/**
	 * Slides the strip one slot right and fills the first slot with one less than its right
	 * neighbour; wrapping sends minValue - 1 to maxValue.
	 */
	private void shiftSelectorsPrevious(int[] selectorIndices) {
		System.arraycopy(selectorIndices, 0, selectorIndices, 1, selectorIndices.length - 1);
		int nextScrollSelectorIndex = selectorIndices[1] - 1;
		if (wrapSelectorWheel && nextScrollSelectorIndex < minValue) {
			nextScrollSelectorIndex = maxValue;
		}
		selectorIndices[0] = nextScrollSelectorIndex;
		cacheValue(nextScrollSelectorIndex);
	}

	/**
	 * Stores each label only once; later calls for the same index reuse the cached string until
	 * rebuildSelectorWheel clears the cache.
	 */
	private void cacheValue(int selectorIndex) {
		final SparseArray<String> cache = selectorIndexToStringCache;
		final String scrollSelectorValue = cache.get(selectorIndex);
		if (scrollSelectorValue == null) {
			// Without wrapping, the strip can hold indices past either end, and these show as
			// empty labels.
			if (selectorIndex < minValue || selectorIndex > maxValue) {
				cache.put(selectorIndex, "");
			} else {
				if (displayedValues != null) {
					int displayedValueIndex = selectorIndex - minValue;
					cache.put(selectorIndex, displayedValues[displayedValueIndex]);
				} else {
					cache.put(selectorIndex, formatValue(selectorIndex));
				}
			}
		}
	}

	/**
	 * The formatter, when set, replaces the plain decimal text of the value.
	 */
	private String formatValue(int value) {
		Formatter2 formatter = mFormatter;
		return formatter != null ? formatter.format(value) : String.valueOf(value);
	}

	private void cancelSnap() {
		if (snapRunnable != null) {
			removeCallbacks(snapRunnable);
		}
	}

	/**
	 * Removing the pending callback before posting again means only the latest snap request runs.
	 */
	private void postSnap(int delayMillis) {
		if (snapRunnable == null) {
			snapRunnable = new SnapRunnable();
		} else {
			removeCallbacks(snapRunnable);
		}
		postDelayed(snapRunnable, delayMillis);
	}

	/**
	 * Starts an 800 ms snap that moves the offset back to the origin; computeScroll then plays the
	 * snap through scrollBy.
	 */
	class SnapRunnable implements Runnable {
		@Override
		public void run() {
			// Reset so that computeScroll measures the snap's first frame from its start position.
			previousScrollY = 0;
			previousScrollX = 0;

			// Nothing to do when the strip is already at rest on the origin.
			if (scrollOrigin == scrollOffset) {
				return;
			}
			if (horizontal) {
				int distance = scrollOrigin - scrollOffset;
				snapScroller.startScroll(0, 0, distance, 0, 800);
			} else {
				int distance = scrollOrigin - scrollOffset;
				// Vertically, a gap of more than half an item is shortened by one item, so the
				// snap goes to the nearer item instead of travelling back across it.
				if (Math.abs(distance) > itemHeight / 2) {
					distance += distance > 0 ? -itemHeight : itemHeight;
				}
				snapScroller.startScroll(0, 0, 0, distance, 800);
			}

			invalidate();
		}
	}
}
