/*
 * Provides a pad action bar with settings, search, edit and cancel-edit buttons and a tab
 * indicator, all inflated from one layout. showAction and hideAction toggle buttons by integer
 * code, and showAction also attaches the click listeners. Edit and cancel-edit swap with each
 * other and report to the ActionBarCallback. Settings opens a popup and registers a broadcast
 * receiver that closes it. setViewPager must run before setTabLayoutWidth or resetTabs, because it
 * is the only place tabIndicator is looked up.
 */
package com.lenovo.music.ui.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.ActionBarCallback;
import com.lenovo.music.activity.pad.OnlineSearchWindow;

public class EmbeddedActionBar extends RelativeLayout {

	/**
	 * Edit and cancel-edit clicks call this without a null check, so setCallback must come before
	 * either button can be clicked.
	 */
	private ActionBarCallback callback = null;

	private ImageView settingsButton;
	private ImageView searchButton;
	private TextView editButton;
	private TextView cancelEditButton;

	private TabPageIndicator tabIndicator;

	/**
	 * Read only inside setViewPager, so it must be set before that call to turn on the indicator's
	 * selected mark.
	 */
	public boolean tabIndicatorEnabled = false;
	/**
	 * Holds the popup from the latest settings click; each click builds a new one.
	 */
	private PopupWindow settingsPopup;

	public EmbeddedActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.pad_embedded_actionbar_pager, this);
		settingsButton = (ImageView) findViewById(R.id.actionbar_menu_settings);
		searchButton = (ImageView) findViewById(R.id.actionbar_menu_search);
		editButton = (TextView) findViewById(R.id.actionbar_menu_edit);
		cancelEditButton = (TextView) findViewById(R.id.actionbar_menu_cacel_edit);
	}

	public EmbeddedActionBar(Context context) {
		this(context, null);
	}

	// 1 = settings, 2 = search, 3 = edit, 4 = cancel edit
	public void showAction(int type) {
		switch (type) {
		case 1:
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(settingsClickListener);
			break;
		case 3:
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(editClickListener);
			cancelEditButton.setVisibility(View.GONE);
			break;
		case 2:
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(searchClickListener);
			break;
		case 4:
			cancelEditButton.setVisibility(View.VISIBLE);
			cancelEditButton.setOnClickListener(cancelEditClickListener);
			editButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void setCallback(ActionBarCallback callback) {
		this.callback = callback;
	}

	/**
	 * Code 3 hides both edit and cancel-edit; any other code, including 4, falls to default and
	 * changes nothing.
	 */
	public void hideAction(int type) {
		switch (type) {
		case 1:
			settingsButton.setVisibility(View.GONE);
			break;
		case 3:
			editButton.setVisibility(View.GONE);
			cancelEditButton.setVisibility(View.GONE);
			break;
		case 2:
			searchButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void setViewPager(ViewPager view) {
		// Looks up the indicator and makes it visible; the mark flag is copied only when
		// tabIndicatorEnabled is already true.
		tabIndicator = (TabPageIndicator) findViewById(R.id.actionbar_tab_page_indicator);
		tabIndicator.setVisibility(VISIBLE);
		if (tabIndicatorEnabled) {
			tabIndicator.selectedMarkEnabled = true;
		}
		tabIndicator.setViewPager(view);
	}

	public void setTabLayoutWidth(int width) {
		// Replaces the indicator's params with a fresh RelativeLayout set: the given width in
		// pixels, wrapped height, and no layout rules.
		LayoutParams params = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		tabIndicator.setLayoutParams(params);
	}

	public void resetTabs() {
		tabIndicator.reset();
	}

	View.OnClickListener settingsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Marks the button while the popup is open; onDismiss and dismissSettings clear the
			// mark.
			settingsButton.setSelected(true);
			View view1 = new Settings(mContext);
			settingsPopup = new PopupWindow(view1,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			int[] location = new int[2];
			settingsButton.getLocationOnScreen(location);

			// Screen coordinates from getLocationOnScreen with NO_GRAVITY place the popup at the
			// button's left edge, 83 pixels below the button's top.
			settingsPopup.showAtLocation(settingsButton, Gravity.NO_GRAVITY,
					location[0], location[1] + 83);
			// The receiver registered here is unregistered when the popup is dismissed, however
			// that happens.
			settingsPopup.setOutsideTouchable(true);
			settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mContext.unregisterReceiver(settingsReceiver);
					settingsButton.setSelected(false);
				}
			});

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lenovo.music.setting_action");
			mContext.registerReceiver(settingsReceiver, filter);

			// Returning false lets the view's own touch handling still run after the dismiss.
			view1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissSettings();
					return false;
				}
			});
		}
	};

	/**
	 * Handles both a null popup and one already closed; dismiss() fires onDismiss, and the
	 * selection is cleared again for the case where nothing was showing.
	 */
	private void dismissSettings() {
		if (settingsPopup != null && settingsPopup.isShowing()) {
			settingsPopup.dismiss();
		}
		settingsButton.setSelected(false);
	}

	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Search opens in mode 0 with the search title, anchored at this bar with offset (0,
			// 0).
			SongQuery builder = new SongQuery();
			builder.setMode(0);
			builder.setTitle(getResources().getString(
					R.string.sliding_menu_title_search));
			OnlineSearchWindow pop = new OnlineSearchWindow(mContext, builder,
					EmbeddedActionBar.this);
			pop.showAtLocation(EmbeddedActionBar.this, Gravity.NO_GRAVITY, 0, 0);
		}
	};

	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Swaps to cancel-edit before telling the callback to enter edit mode.
			cancelEditButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			callback.startEditMode();
		}
	};

	View.OnClickListener cancelEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The callback leaves edit mode first, then the buttons swap back.
			callback.exitEditMode();
			cancelEditButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Registered only while a settings popup is open; any matching broadcast closes the popup.
	 */
	private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissSettings();
		}
	};
}
