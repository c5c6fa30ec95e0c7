/*
 * Hosts a two-page song-identify screen: page 0 is a TrackListFragment that runs identification,
 * and page 1 is a SongListFragmentAdapter that lists identified songs. Results reach page 1
 * through onSongsIdentified. Selecting page 1 loads it and stops any identify running on page 0.
 * The clear menu item exists only on page 1 and is rebuilt on each page change. Both back and
 * navigation end in createShortcutOrFinish, which on the first exit asks about a home screen
 * shortcut before finishing.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.h;
import com.lenovo.music.R;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.fragment.TabPageListener;
import com.netease.cloudmusic.fragment.TrackListFragment;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.ui.a.DialogUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.SongIdentifyListener;
import com.netease.cloudmusic.utils.StatUtils;

import java.util.List;

public class IdentifyActivity extends BaseActivity implements TabPageListener, SongIdentifyListener {

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initToolbar();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPages(R.string.headerTitleSongIdentify, R.array.identify,
                new IdentifyPagerAdapter(this, getSupportFragmentManager()));
        // On API level 18 the pages cannot be swiped; only the tabs switch them.
        if (Build.VERSION.SDK_INT == 18) {
            viewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on page 0 during identification cancels it and stays on the screen; a second back
        // then leaves.
        if (getCurrentPage() == 0) {
            TrackListFragment f = (TrackListFragment) getPageFragment(0);
            if (f != null && f.isIdentifying()) {
                f.cancelIdentify();
                return;
            }
        }
        createShortcutOrFinish();
    }

    @Override
	public void onNavigateBack() {
    	createShortcutOrFinish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt whenever onPageSelected calls invalidateOptionsMenu, so the clear item follows
        // the current page.
        if (getCurrentPage() == 1) {
            MenuItem menuItem = menu.add(0, 1, 1, R.string.menuClear);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            SongListFragmentAdapter f = (SongListFragmentAdapter) getPageFragment(1);
            if (f != null) {
                f.clear();
            }
        }
        // The clear item is still passed to super after clearing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSwitched(int state) {
    }

    @Override
    public void onPageRefresh(int tabIndex) {
        TrackListFragment f = (TrackListFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:2131624092:0");
        if (f != null) {
            f.refresh();
        }
    }

    @Override
    public void setSwipeEnabled(boolean swipeEnabled) {
        // The argument is ignored, so swiping stays disabled whatever callers pass.
        super.setSwipeEnabled(false);
    }

    public static void start(Context context) {
        Intent i = new Intent(context, IdentifyActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

	@Override
	public void onPageSelected(int page) {
		super.onPageSelected(page);
		invalidateOptionsMenu();

        if (page == 0) {
            StatUtils.logEvent("c243");
		} else {
            StatUtils.logEvent("c244");
			// Page 1 is loaded only when selected, and leaving page 0 stops a running
			// identification.
			loadPage(page);
            TrackListFragment trackListFragment = (TrackListFragment) getPageFragment(0);
            if (trackListFragment != null) {
                trackListFragment.stopIdentify();
            }
        }
	}

    @Override
    public void onSongsIdentified(List<MusicInfo> songInfos) {
        SongListFragmentAdapter f = (SongListFragmentAdapter) getPageFragment(1);
        if (f != null) {
            f.setSongs(songInfos);
        }
    }

    /**
     * Builds the launcher install-shortcut broadcast, whose shortcut opens RedirectActivity with
     * the "identify" URI; "duplicate" false asks the launcher not to add a second copy.
     */
    public static Intent createShortcutIntent(Context context) {
        Intent addShortcutIntent = new Intent(context, RedirectActivity.class);
        addShortcutIntent.setData(Uri.parse(AppConstants.SCHEME + "://identify"));
        Intent launcherIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        launcherIntent.putExtra("duplicate", false);
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortcutIntent);
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.melodyIdentify));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.identify_widget_icn);
        launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        return launcherIntent;
    }

    // offers the home screen shortcut once, on the first exit
    private void createShortcutOrFinish() {
        SharedPreferences preferences = NeteaseMusicUtils.getAppPreferences();
        if (!preferences.getBoolean("createdIdentifyShortcut", false)) {
            StatUtils.logEvent("c2241");
            // The flag is written before the dialog shows, so the question is asked only once
            // whatever the user answers; commit writes it at once.
            preferences.edit().putBoolean("createdIdentifyShortcut", true).commit();
            DialogUtils.showConfirmDialog(this,
                    R.string.whetherCreateIdentifyShortcutTitle,
                    R.string.whetherCreateIdentifyShortcutContent,
                    R.string.doCreate,
                    R.string.cancel,
                    new h() {
                        // Callback b logs, broadcasts the shortcut intent and finishes; callback c
                        // only finishes.
                        @Override
                        public void b( f dialog) {
                            StatUtils.logEvent("c2242");
                            sendBroadcast(createShortcutIntent(IdentifyActivity.this));
                            finish();
                        }

                        @Override
                        public void c( f dialog) {
                            finish();
                        }
                    }, true);
        } else {
            finish();
        }
    }
}
