/*
 * Hosts the local music library as four swipeable tab fragments in a ViewPager paired with an
 * EmbeddedActionBar. onCreate builds the shared tab list, hands it to SongsTabAdapter and
 * registers for storage and MediaStore changes. From then on the content observers and the storage
 * listener pass each event to every tab. The shared tabCallback lets the first tab swap itself for
 * an edit fragment at index 0, and getItemPosition then forces the pager to rebuild that page.
 * onDestroy unregisters everything and nulls the list, which the observers and onStorageStatus
 * check before use.
 */
package com.lenovo.music.activity.pad;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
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
 * This class allow the music library to show into some tabs.
 */
public class AllSongsActivity extends FragmentActivity implements MediaMountedReceiver.MediaMountedListener {

    private ViewPager viewPager;
    private EmbeddedActionBar actionBar;
    private SongsTabAdapter pagerAdapter;

    /**
     * Read by the adapter, the observers, the callbacks and onStorageStatus. It is created in
     * onCreate and set to null in onDestroy, so the observers and onStorageStatus check for null.
     */
    private List<TabItemFragment> tabFragments = null;
	/**
	 * Runs on any change under the external audio media URI or its descendants and calls
	 * onMediaChanged on every tab. tabFragments is null after onDestroy, so a change delivered late
	 * is ignored.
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
	 * Runs on playlist changes and calls onPlaylistChanged on every tab. It has the same null guard as
	 * mediaObserver.
	 */
	private ContentObserver playlistObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if(tabFragments != null)
				for(int i = 0; i < tabFragments.size(); i++) {
					tabFragments.get(i).onPlaylistChanged();
				}
		}
	};

    /**
     * Given to every tab and to the action bar. The edit-mode methods replace the fragment at
     * index 0 in place. They rely on getItemPosition returning POSITION_NONE for it, so the
     * ViewPager drops the old page. The new fragment gets this same callback so it can switch
     * back.
     */
    private ActionBarCallback tabCallback = new ActionBarCallback() {

		@Override
		public void startEditMode() {
			tabFragments.remove(0);
			LocalSongsEditFragment fragment = new LocalSongsEditFragment();
			fragment.setCallback(this);
			tabFragments.add(0, fragment);
			pagerAdapter.notifyDataSetChanged();
			actionBar.showAction(4);
		}

		@Override
		public void exitEditMode() {
			tabFragments.remove(0);
			LocalSongsFragment fragment = new LocalSongsFragment();
			fragment.setCallback(this);
			tabFragments.add(0, fragment);
			pagerAdapter.notifyDataSetChanged();
			actionBar.showAction(3);
		}
		@Override
		public void showNormalActions() {
			actionBar.showAction(3);
		}
        @Override
		public void showEditActions() {
			actionBar.showAction(4);
		}
        @Override
		public void hideNormalActions() {
			actionBar.hideAction(3);
        }
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instead of setContentView, the standard content frame is removed and the layout is
        // inflated straight into its parent. The pager and action bar found below therefore sit
        // where that frame was.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.removeView(content);

        LayoutInflater.from(this).inflate(R.layout.shuffle_tab_view_pager, parent, true);

        // Insertion order is the tab order. Index 0 must stay the songs tab, because the edit-mode
        // callbacks remove and re-add at that index.
        tabFragments = new ArrayList<TabItemFragment>();
        LocalSongsFragment localSongsFragment = new LocalSongsFragment();
        localSongsFragment.setCallback(tabCallback);
        tabFragments.add(localSongsFragment);
        LocalArtistsFragment localArtistsFragment = new LocalArtistsFragment();
        localArtistsFragment.setCallback(tabCallback);
        tabFragments.add(localArtistsFragment);
        LocalAlbumsFragment localAlbumsFragment = new LocalAlbumsFragment();
        localAlbumsFragment.setCallback(tabCallback);
        tabFragments.add(localAlbumsFragment);
        LocalFoldersFragment localFoldersFragment = new LocalFoldersFragment();
        localFoldersFragment.setCallback(tabCallback);
        tabFragments.add(localFoldersFragment);

        viewPager = (ViewPager) findViewById(R.id.actionbar_viewPager);
        OverScrollHelper.applyViewPagerEdgeEffect(this, viewPager);
        pagerAdapter = new SongsTabAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // With four tabs, a limit of 4 keeps every page alive, so no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(4);

        // init header.
        actionBar = (EmbeddedActionBar) findViewById(R.id.actionbar_indicator);
        actionBar.setViewPager(viewPager);
        actionBar.setTabLayoutWidth(getResources().getInteger(R.integer.tablayout_width));
        actionBar.showAction(1);
        actionBar.setCallback(tabCallback);
        // Registered last, after tabFragments exists, so an early notification finds the tabs in
        // place.
        registerObservers();
    }

	@Override
    public void onPause() {
        super.onPause();

        // Mark the tabs for reload when another page is current.
		if(!String.valueOf(0).equals(MusicApp.getSettings().getCurrentNavigationItem()))
        for(int i = 0; i < tabFragments.size(); i++) {
            // Runs for each tab whenever the stored navigation item is not the text "0", including
            // when it is null, since equals(null) is false.
            tabFragments.get(i).markNeedsLoad();
        }
    }

    @Override
    protected void onDestroy() {
        // Observers are removed before the list is cleared. A callback already posted then finds
        // tabFragments null and does nothing.
        unregisterObservers();
        if(tabFragments!=null){
        	tabFragments.clear();
        	tabFragments=null;
        }
        super.onDestroy();
    }
    public void registerObservers() {
        MediaMountedReceiver.getInstance().addListener(this);
        // Passing true for notifyForDescendants makes changes to individual playlist or track URIs
        // under these roots fire the observers too.
        getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, playlistObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

    }

    public void unregisterObservers() {
        MediaMountedReceiver.getInstance().removeListener(this);
        getContentResolver().unregisterContentObserver(playlistObserver);
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    /**
     * Serves pages straight from the shared tabFragments list, so swaps made by tabCallback are
     * seen on the next notifyDataSetChanged.
     */
    private class SongsTabAdapter extends VisibleHintPagerAdapter {

        private List<TabItemFragment> fragments;

        public SongsTabAdapter(FragmentManager fm, List<TabItemFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabItemFragment f = fragments.get(position);
            // The title resource is formatted with a fixed argument of 0.
            return getResources().getString(f.getTitleResId(), 0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


		@Override
		public int getItemPosition(Object object) {
			TabItemFragment f = (TabItemFragment) object;
		    // Pages whose title resource is local_songs_title report POSITION_NONE, so after
		    // notifyDataSetChanged the ViewPager removes them and calls getItem again for that
		    // position. Every other page reports POSITION_UNCHANGED and is kept.
		    return f.getTitleResId()!=R.string.local_songs_title?PagerAdapter.POSITION_UNCHANGED:PagerAdapter.POSITION_NONE;
		}

    }

	/**
	 * Receives storage state from MediaMountedReceiver once registerObservers has added this
	 * activity, and passes the status string to every tab.
	 */
	@Override
	public void onStorageStatus(String status) {
		if(tabFragments != null)
			for(int i = 0; i < tabFragments.size(); i++) {
				tabFragments.get(i).setStatus(status);
			}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back key-downs bypass the superclass handling and are reported as not consumed; all
        // other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
