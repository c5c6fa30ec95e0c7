/*
 * Turns a ScrollView into a two-page view in which each page is as tall as the view. Vertical
 * drags are taken from children and followed with scrollBy. On release, a fast fling goes to page
 * 0 or 1 and a slow release snaps to the nearest page, animated by a Scroller through
 * computeScroll. Each page change updates the action bar title and the two entry icons given by
 * setActionBarTextId and setFPviews. setFPviews must come before any drag, since the icons are
 * used directly.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lenovo.music.R;

public class AudioFPScrollView extends ScrollView {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private boolean flinging = false;
	/**
	 * Shared by the intercept and touch handlers; it holds the Y of the last event handled, so
	 * each move scrolls by the step since the previous one.
	 */
	private float lastY = 0;
	private float lastX = 0;
	private TextView actionBarText;
	private ImageView fpHistoryEnter;
	private ImageView fpEnter;
	private Context context;

	public AudioFPScrollView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AudioFPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AudioFPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void init() {
		scroller = new Scroller(context);
		this.setFocusable(true);
		this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void snapToNearestPage() {
		int pageHeight = this.getHeight();
		// Rounds to the nearest page, with an exact midpoint going to the lower one: with a height
		// of 800, a scroll of 400 gives 799 / 800 = 0 and a scroll of 401 gives 1.
		int destId = (getScrollY() + pageHeight / 2 - 1) / pageHeight;

		scrollToPage(destId);
	}

	public void scrollToPage(int destId) {
		// Distance still to travel; for example, height 800, scroll 300 and page 1 give dy = 500
		// over 500 ms. The invalidate starts the frames in which computeScroll applies the
		// Scroller's positions.
		int dy = (this.getHeight() * destId) - getScrollY();
		scroller.startScroll(getScrollX(), getScrollY(), 0, dy, 500);
		this.invalidate();
		setActionBarText(destId);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean Result = false;
		int action = event.getAction();
		switch (action) {
		// Takes the gesture once a move is more vertical than horizontal relative to the down
		// point; ties and sideways moves stay with the children.
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int dx = (int) Math.abs(lastX - x);
			int dy = (int) Math.abs(lastY - y);

			if (dy > dx){
				lastY = event.getY();
				Result = true;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;

		default:
			break;
		}
		return Result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Follows the finger directly and stops any running snap so the two do not fight.
			scrollBy(0, (int) (lastY - event.getY()));
			lastY = event.getY();
			if (!scroller.isFinished())
				scroller.abortAnimation();
			// 隐藏识别入口与历史记录入口
			hideFpEntries();
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

			int initialVelocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(initialVelocity) > minFlingVelocity) {
				// A positive Y velocity is a downward finger movement, which shows the first page;
				// an upward fling shows the second.
				if (initialVelocity > 0) {
					Log.i("dx", "---->" + initialVelocity);
					scrollToPage(0);
				} else if (initialVelocity < 0) {
					Log.i("dx", "---->" + initialVelocity);
					scrollToPage(1);
				}
				flinging = true;
			}
			recycleVelocityTracker();

			if (!flinging)
				snapToNearestPage();
			flinging = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			snapToNearestPage();
			flinging = false;
			break;
		}

		// Always claims the event, so ScrollView's own touch handling never runs.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0) {
		return super.dispatchTouchEvent(arg0);
	}

	public void setActionBarTextId(TextView tv) {
		actionBarText = tv;
	}

	private void setActionBarText(int pageid) {
		if (actionBarText != null) {
			switch (pageid) {
			case 0:
				actionBarText.setText(R.string.menu_text_identify_song);
				fpHistoryEnter.setVisibility(View.VISIBLE);
				fpEnter.setVisibility(View.INVISIBLE);
				break;
			case 1:
				actionBarText.setText(R.string.menu_text_identify_song_history);
				fpHistoryEnter.setVisibility(View.INVISIBLE);
				fpEnter.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	public void setFPviews(ImageView mFpHistoryEnter, ImageView mFpEnter) {
		this.fpHistoryEnter = mFpHistoryEnter;
		this.fpEnter = mFpEnter;
	}
	
	private void hideFpEntries(){
		fpHistoryEnter.setVisibility(View.INVISIBLE);
		fpEnter.setVisibility(View.INVISIBLE);
	}
}
