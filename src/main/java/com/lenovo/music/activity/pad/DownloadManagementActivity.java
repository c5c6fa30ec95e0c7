/*
 * Shows the download lists as two tabs, one from DownloadingFragment and one from
 * DownloadedFragment, in a ViewPager paired with an EmbeddedActionBar. Each page title is
 * formatted from the fragment's getOffsets pair of string resource and count. Tabs ask for a title
 * refresh through tabCallback, which resets the action bar's tabs. MediaStore observers and the
 * storage listener forward every event to both tabs until onDestroy nulls the list.
 */
package com.lenovo.music.activity.pad;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.MediaMountedReceiver;
import com.lenovo.music.ui.pad.EmbeddedActionBar;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allow the download list to list in some tabs
 */

public class DownloadManagementActivity extends FragmentActivity implements MediaMountedReceiver.MediaMountedListener{


    private ViewPager viewPager;
    private EmbeddedActionBar actionBar;
    private DownloadTabAdapter pagerAdapter;
    private List<TabItemFragment> tabFragments = null;

	/**
	 * Runs on external audio media changes and calls onMediaChanged on every tab. The guard covers
	 * calls after tabFragments has been nulled.
	 */
	private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if(tabFragments != null) {
				for(int i = 0; i < tabFragments.size(); i++) {
					tabFragments.get(i).onMediaChanged();
				}
			}
		}
	};

	/**
	 * Runs on playlist changes and calls onPlaylistChanged on every tab.
	 */
	private ContentObserver playlistObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if(tabFragments != null) {
				for(int i = 0; i < tabFragments.size(); i++) {
					tabFragments.get(i).onPlaylistChanged();
				}
			}
		}
	};

    /**
     * Given to both tabs; a tab calls refreshTabs after its count changes. For example, when
     * DownloadedFragment's count goes from 3 to 5, getPageTitle from then on formats
     * online_downloaded_title with 5.
     */
    private ActionBarCallback tabCallback = new ActionBarCallback() {

		@Override
		public void refreshTabs() {
		    actionBar.resetTabs();
		}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content frame is removed and the layout is attached to the frame's former parent,
        // instead of going through setContentView.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.removeView(content);

        LayoutInflater.from(this).inflate(R.layout.shuffle_tab_view_pager, parent, true);

        tabFragments = new ArrayList<TabItemFragment>();
        DownloadingFragment downloading = new DownloadingFragment();
        downloading.setCallback(tabCallback);
        tabFragments.add(downloading);
        DownloadedFragment downloaded = new DownloadedFragment();
        downloaded.setCallback(tabCallback);
        tabFragments.add(downloaded);

        viewPager = (ViewPager) findViewById(R.id.actionbar_viewPager);
        OverScrollHelper.applyViewPagerEdgeEffect(this, viewPager);
        pagerAdapter = new DownloadTabAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // Two tabs with a limit of 2 keep both pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        // init header.
        actionBar = (EmbeddedActionBar) findViewById(R.id.actionbar_indicator);
        actionBar.setViewPager(viewPager);
        actionBar.setTabLayoutWidth(getResources().getInteger(R.integer.tablayout_width_download));
        actionBar.showAction(1);
        registerObservers();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mark the tabs for reload when another page is current.
		if(!String.valueOf(2).equals(MusicApp.getSettings().getCurrentNavigationItem())) {
            // Skipped only when the stored navigation item is the text "2"; a null value still
            // marks both tabs.
            for (int i = 0; i < tabFragments.size(); i++) {
                tabFragments.get(i).markNeedsLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers and the storage listener are removed, then the list is emptied and nulled.
        // Callbacks already queued see null and do nothing.
        unregisterObservers();
        if(tabFragments!=null){
        	tabFragments.clear();
        	tabFragments = null;
        }
    }

    public void registerObservers() {
        MediaMountedReceiver.getInstance().addListener(this);
        getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, playlistObserver);
        // true also registers for descendant URIs, so per-row changes trigger the observers.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    public void unregisterObservers() {
        MediaMountedReceiver.getInstance().removeListener(this);
        getContentResolver().unregisterContentObserver(playlistObserver);
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    /**
     * Keeps the default getItemPosition, so notifyDataSetChanged never re-creates pages here; only
     * titles change.
     */
    private class DownloadTabAdapter extends VisibleHintPagerAdapter {

        private List<TabItemFragment> fragments;

        public DownloadTabAdapter(FragmentManager fm, List<TabItemFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabItemFragment fragment = fragments.get(position);
            // getOffsets gives a string resource id followed by the number to format into it; for
            // example {online_downloaded_title, 12} yields that string with 12.
            int offsets[] = fragment.getOffsets();
            return getResources().getString(offsets[0], offsets[1]);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

	@Override
	public void onStorageStatus(String status) {
		// Status strings from MediaMountedReceiver reach both tabs; nothing is sent once onDestroy
		// has nulled the list.
		if(tabFragments != null) {
		    for(int i = 0; i < tabFragments.size(); i++) {
			    tabFragments.get(i).setStatus(status);
		    }
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back key-downs are reported as not consumed without calling the superclass; other keys
        // use the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
