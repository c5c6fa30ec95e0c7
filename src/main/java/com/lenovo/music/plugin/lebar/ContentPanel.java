/*
 * A FrameBase view that, once inflated, builds a fragment pager with a circle indicator and reacts
 * to PlaybackEventHub events. onFinishInflate wires the adapter, the indicator and a
 * lyric-fragment scroll listener, and registers a callback with the hub. That callback saves the
 * main activity's slide-menu state on event "1" and puts it back on "2" or "6". onFinish uses the
 * same event ids, keyed by action id, to show or hide the content container and the indicator.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.ui.phone.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ContentPanel extends FrameBase {

	ViewPager pager;
	ViewPagerAdapter pagerAdapter;
	CirclePageIndicator indicator;

	MPDefaltFragment defaultFragment;
	List<MusicItem> songs = new ArrayList<MusicItem>();
	/**
	 * Slide-menu state saved at event "1" so events "2" and "6" can restore it; it starts false,
	 * so a "2" arriving before any "1" disables the menu.
	 */
	boolean lrcFlag = false;

	TextView titleView;

	PlayStateCallback listener = new PlayStateCallback() {

		@Override
		public void notifyStart(String eventID) {
			if ("1".equals(eventID)) {
				lrcFlag = MusicApp.getMainActivity().isSlideMenuEnabled();

				// With one page or fewer, or on the first page, the menu stays enabled; only a
				// later page disables it, e.g. position 1 of 3 gives false.
				if (pagerAdapter.getCount() <= 1) {
					MusicApp.getMainActivity().setSlideMenuEnabled(true);
				} else if (pagerAdapter.getCurrentPosition() > 0) {
					MusicApp.getMainActivity().setSlideMenuEnabled(false);
				} else {
					MusicApp.getMainActivity().setSlideMenuEnabled(true);
				}
			} else if ("2".equals(eventID) || "6".equals(eventID)) {
				MusicApp.getMainActivity().setSlideMenuEnabled(lrcFlag);
			}
		}

		@Override
		public void notifyEnd(String eventID) {
		}

		@Override
		public void notifyCancel(String eventID) {
		}
	};

	public ContentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		pager = (ViewPager) findViewById(R.id.playcontent_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.playcontent_indicator);

		titleView = (TextView) findViewById(R.id.actionbar_g_title);
		PlaybackEventHub.addStatusListener(listener);

		// Casting to Activity requires this view to be inflated with an Activity context; any
		// other context throws ClassCastException here.
		Activity act = (Activity) getContext();
		pagerAdapter = new ViewPagerAdapter(this, act.getFragmentManager());
		if (MusicApp.getAppEnvironment().isArtistModeEnabled()) {
			pagerAdapter.addArtistFragmentNames();
		} else {
			pagerAdapter.addDefaultFragmentNames();
		}
		pagerAdapter.addScrollListener(indicator.getScrollListener());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pagerAdapter);

		// The offscreen limit equals the page count, so every page is kept alive instead of being
		// recreated when it scrolls out of view.
		pager.setOffscreenPageLimit(pagerAdapter.getCount());

		indicator.setViewPager(pager);

		pagerAdapter.addScrollListener(MPLrcFragment.newInstance(this, 2));

		// Artist mode opens on the second page (index 1); otherwise the pager opens on the first.
		if (MusicApp.getAppEnvironment().isArtistModeEnabled()) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(0);
		}
	}

	@Override
	public void onDone(ActionEntity entity) {
	}

	@Override
	public void onFinish(ActionEntity entity) {
		String eventID = entity.getString("eventid");
		if ("1".equals(eventID)) {
			int actionID = entity.getInt("actionid");
			// Action 12 shows the container on event "1"; on "2" or "6" the same action hides it
			// with INVISIBLE, which keeps its layout space.
			if (actionID == 12)
				findViewById(R.id.playcontent_container).setVisibility(View.VISIBLE);
		} else if ("2".equals(eventID) || "6".equals(eventID)) {
			int actionID = entity.getInt("actionid");
			if (actionID == 12) {
				findViewById(R.id.playcontent_container).setVisibility(View.INVISIBLE);
			} else if (actionID == 32) {
				indicator.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hiding the indicator also detaches the adapter as page-change listener, and showing it
	 * reattaches the adapter; the null checks allow calls before inflation.
	 */
	public void setCircleIndicatorVisible(boolean visible) {
		if (indicator != null) {
			indicator.setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
		}
		 if (pager != null) {
			 pager.setOnPageChangeListener(visible == true ? pagerAdapter
			 : null);
		 }


	}

	public void setMPDefaltFragment(MPDefaltFragment fragment) {
		defaultFragment = fragment;
	}

	/**
	 * Returns null until setMPDefaltFragment has supplied a fragment.
	 */
	public View.OnClickListener getSearchLrcAndPicListener() {
		return defaultFragment == null ? null : defaultFragment.getSearchListener();
	}
}
