/*
 * Hosts the app's top-level sections as child activities under a navigation bar. onCreate adds
 * each NavItem to the bar and starts the item with id 0 through selectItem, which clears history
 * and shows the child activity tagged with the item id. Both bar selections and the settings key
 * "navigation_goto_item" go through selectItem, and a "music_app_is_exit" change triggers
 * handleBackPress. The settings listener is registered in onCreate and removed in onDestroy.
 */
package com.lenovo.music.activity.pad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.analytics.ReaperAnalytics;
import com.lenovo.music.ui.UiHelper;
import com.lenovo.music.ui.pad.NavigationBar;
import com.lenovo.music.utils.NavigationItems;
import com.lenovo.music.utils.NavigationItems.NavItem;

import java.util.HashMap;

public class NavigationActivity extends HistoryGroupActivity {
	private NavigationBar navigationBar = null;
	private NavItem currentItem = null;
	private HashMap<Integer, NavItem> navigationItems;
	/**
	 * Ensures analytics are initialized once per activity instance.
	 */
	private boolean statisticsStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listen to settings changes
		MusicApp.getSettings().registerListener(preferenceListener);

		// Init UI
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		ViewGroup parent = (ViewGroup) content.getParent();
		parent.removeView(content);

		LayoutInflater.from(this).inflate(R.layout.navigation_activity, parent, true);

		// Init Navigation items
		navigationItems = NavigationItems.getInstance(this).getNavItems();
		// Items are visited in HashMap order. Only an item whose id is 0 is started, and the bar
		// highlights index 0 whether or not such an item exists.
		int SelectedIndex = 0;
		for (NavItem item : navigationItems.values()) {
			getActivitiesZone().addItem(item);
			if (item.getId() == SelectedIndex) {
				selectItem(item);
			}
		}

		getActivitiesZone().selectItem(SelectedIndex);

		UiHelper.initialize(this);

		checkForUpdate();
        startStatistics();
	}

	/**
	 * Checks for an update when the app environment asks for it.
	 */
	private void checkForUpdate() {
		if (MusicApp.getAppEnvironment().isUpdateCheckEnabled()) {
			UpdateManager mUpdateManager = new UpdateManager(this);
			mUpdateManager.check(true, true, false);
		}
	}

	private void startStatistics() {
		if (statisticsStarted == false) {
			ReaperAnalytics.initialize(this);
			statisticsStarted = true;
		}
	}

	@Override
	protected void onDestroy() {
		getActivitiesZone().stopListening();
		MusicApp.getSettings().unregisterListener(preferenceListener);

		super.onDestroy();
	}

	/**
	 * Start an activity
	 * @param item
	 * @return Boolean, true is means start the activity success
	 */
	public boolean selectItem(NavItem item) {
		// History is cleared before the switch. currentItem changes only when showActivity
		// succeeds.
		clearHistory();
		boolean ok = false;

		Log.d("MusicApp-Navigation", "--->Change the activity content container");
		String tag = String.valueOf(item.getId());
		ok = showActivity(tag, item.createIntent());

		if (ok) {
			currentItem = item;
		}

		return ok;
	}

	/**
	 * Returns the navigation bar, setting it up on first use.
	 */
	NavigationBar getActivitiesZone() {
		// Created lazily; the first call, made in onCreate, attaches the item-change listener.
		if (navigationBar == null) {
			navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
			navigationBar.setOnItemChangedListener(itemChangeListener);
		}

		return navigationBar;
	}

	// Called when an item of the navigation bar is selected
	NavigationBar.OnItemChangedListener itemChangeListener = new NavigationBar.OnItemChangedListener() {
		@Override
		public boolean shouldChangeItem(NavItem selected) {
			// The returned flag tells the bar whether to move its selection.
			return selectItem(selected);
		}
	};

	/**
	 * Switches to the requested item or goes back when the settings ask for it.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("navigation_goto_item".equals(key)) {
				int selected = MusicApp.getSettings().getGotoNavigationItem();
				// -1 means no pending request. It is written back afterwards so that a later
				// request for the same id changes the value and fires again. When the requested id
				// equals the current navigation item, that child is destroyed first, so selectItem
				// starts it fresh.
				if (-1 != selected) {
					for (NavItem item : navigationItems.values()) {
						if (item.getId() == selected) {
							if(selected  == Integer.valueOf(MusicApp.getSettings().getCurrentNavigationItem())){
								destroyChildActivity(String.valueOf(selected));
							}
						    selectItem(item);
						}
					}
					getActivitiesZone().selectItem(selected);
					MusicApp.getSettings().setGotoNavigationItem(-1);
				}
			} else if ("music_app_is_exit".equals(key)) {
				handleBackPress(false);
			}
		}
	};

}
