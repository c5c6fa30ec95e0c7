/*
 * Horizontal scroller that snaps between a menu position at scroll 0 and a content position
 * further right. MenuOnGlobalLayoutListener, once registered, replaces the container's children
 * after the first layout and measures the first child's width as scrollToViewPos. It then posts a
 * scroll by that width and reveals both views. onScrollChanged keeps picking the snap target
 * menuWidth from the current scroll position. onTouchEvent lets drags scroll, and on finger-up
 * calls menuSlide to glide to that target. menuOpen is static and so shared by every instance.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

public class MenuHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Static, so every instance shares it, and each new instance's init resets it to false.
	 */
	private static boolean menuOpen;
	private int menuOffset;
	/**
	 * Width of the first child, set by the layout listener. The content position is compared
	 * against twice this value.
	 */
	private int scrollToViewPos;
	private float lastMotionX = -1.0f;
	/**
	 * Latest horizontal scroll position, recorded by onScrollChanged.
	 */
	private int currentPos;
	private MenuHorizontalScrollView selfView;
	// 定义菜单View的宽度
	private int menuWidth;
	private FrameLayout menuContainer;

	public MenuHorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MenuHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		selfView = this;
		// Hidden until the listener's posted runnable has scrolled it into place.
		selfView.setVisibility(View.INVISIBLE);
		menuOpen = false;
		menuOffset = MusicUtils.dipToPx(mContext, 45);
		OverScrollHelper.applyHorizontalEdgeEffect(getContext(), this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so children get first claim on every touch, and this view handles only
		// touches they leave.
		return false;
	}

	// 滑动到相应的显示布局
	private void menuSlide() {
		Log.e("MenuScroll", "MenuHorizontalScrollView.menuSlide: menuWidth = " + menuWidth);
		// A target of 0 is the menu position, so sliding there marks the menu open.
		if (menuWidth == 0) {
			menuOpen = true;
		} else {
			menuOpen = false;
		}
		selfView.smoothScrollTo(menuWidth, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Snaps to whichever end is nearer. For example, a menu 720 wide with a 90 px offset gives
		// a threshold of 315, so l 200 targets 0 and l 400 targets 630. menuContainer must be set
		// through the listener's constructor before the first scroll.
		if (l < (menuContainer.getMeasuredWidth() - menuOffset) / 2) {
			menuWidth = 0;
		} else {
			menuWidth = menuContainer.getWidth() - menuOffset;
		}
		Log.e("MenuScroll", "MenuHorizontalScrollView.onScrollChanged: menuWidth = " + menuWidth);
		Log.e("MenuScroll", "MenuHorizontalScrollView.onScrollChanged: current = " + currentPos); 
		// Updated after the logging, so the log above shows the previous position.
		currentPos = l;
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		int lastMotionXInt = (int) ev.getRawX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = (int) ev.getRawX();
			Log.e("MenuScroll", "MenuHorizontalScrollView.onTouchEvent: lastMotionX = " + lastMotionXInt);
		}
		// The touch is left unconsumed in two cases: at scroll 0 with the finger left of
		// scrollToViewPos, or at twice scrollToViewPos with the finger right of menuOffset.
		if ((currentPos == 0 && lastMotionXInt < scrollToViewPos)
				|| (currentPos == scrollToViewPos * 2 && lastMotionXInt > menuOffset)) {
			Log.e("MenuScroll", "MenuHorizontalScrollView.onTouchEvent: current = " + currentPos); 
			Log.e("MenuScroll", "MenuHorizontalScrollView.onTouchEvent: scrollToViewPos = " + scrollToViewPos); 
			ret = false;
		} else {
			int showWidth = MusicUtils.dipToPx(mContext, 30);
			// Otherwise the touch is consumed without scrolling
			if (menuOpen || !(lastMotionX > showWidth)) {
				// This scrolling branch is reached only when the menu is open or the down landed
				// within 30 dp of the left edge. On finger-up it glides to the snap target and
				// returns false; other actions scroll through super.
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					menuSlide();
					return false;
				} else {
					return super.onTouchEvent(ev);
				}
			}
		}
		return ret;
	}

	/**
	 * One-shot listener. menuContainer is the menu's frame laid under this view, shown once the
	 * view has scrolled into place.
	 */
	public class MenuOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		private ViewGroup container;
		private View[] childViews;
		private ScrollCallback adapter;
		MenuHorizontalScrollView outerScroll;

		public MenuOnGlobalLayoutListener(ViewGroup container, View[] childViews,
				ScrollCallback adapter, FrameLayout menuContainer) {
			this.container = container;
			this.childViews = childViews;
			this.adapter = adapter;
			outerScroll = MenuHorizontalScrollView.this;
			// The menu frame is handed to the outer view when the listener is built, because
			// onScrollChanged reads its width.
			outerScroll.menuContainer = menuContainer;
		}

		@Override
		public void onGlobalLayout() {
			// Removed first, so the setup runs once even though layouts keep occurring.
			outerScroll.selfView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			adapter.onScrollFinished();
			// Assumes the container's first childViews.length children are the ones being
			// replaced.
			container.removeViewsInLayout(0, childViews.length);
			int width = outerScroll.selfView.getMeasuredWidth();
			int height = outerScroll.selfView.getMeasuredHeight();
			// Output pair filled by the callback with the width and height for each child.
			int dims[] = new int[2];
			outerScroll.scrollToViewPos = 0;
			for (int i = 0; i < childViews.length; i++) {
				adapter.onScrollUpdated(i, width, height, dims);
				childViews[i].setVisibility(View.VISIBLE);
				container.addView(childViews[i], dims[0], dims[1]);
				if (i == 0) {
					// Only the first child's width counts toward the scroll that brings the
					// content into view.
					outerScroll.scrollToViewPos += dims[0];
				}
			}
			// Posting delays the scroll until after the layout pass that the new children trigger,
			// on this thread's looper.
			Handler hander = new Handler();
			hander.post(new Runnable() {
				@Override
				public void run() {
					outerScroll.selfView.scrollBy(outerScroll.scrollToViewPos, 0);
					outerScroll.selfView.setVisibility(View.VISIBLE);
					outerScroll.menuContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
