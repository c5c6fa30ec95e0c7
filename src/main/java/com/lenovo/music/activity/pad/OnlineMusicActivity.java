/*
 * Builds a tabbed online-music screen: five tab fragments are created in a fixed order, shown in a
 * ViewPager, and tied to an embedded action bar that acts as the tab indicator. Each tab's title
 * comes from the fragment's own title resource.
 */
package com.lenovo.music.activity.pad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lenovo.music.R;
import com.lenovo.music.ui.pad.EmbeddedActionBar;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicActivity extends FragmentActivity {

    private EmbeddedActionBar actionBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<TabItemFragment> tabFragments = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The standard content frame is detached, and the layout is inflated straight into its
        // parent with attachToRoot set to true, so the layout takes the frame's place instead of
        // sitting inside it. setContentView is never called, so findViewById still works only
        // because the new views are in the window hierarchy.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.removeView(content);
        LayoutInflater.from(this).inflate(R.layout.online_tab_activity, parent, true);

        // The order of the add calls is the tab order, because the adapter maps each pager
        // position directly to this list index.
        tabFragments = new ArrayList<TabItemFragment>();
        OnlinePopularFragment popularFragment = new OnlinePopularFragment();
        tabFragments.add(popularFragment);
        OnlineTopFragment topFragment = new OnlineTopFragment();
        tabFragments.add(topFragment);
        OnlineRadioFragment radioFragment = new OnlineRadioFragment();
        tabFragments.add(radioFragment);
        OnlineArtistsFragment artistsFragment = new OnlineArtistsFragment();
        tabFragments.add(artistsFragment);
        OnlineTopicFragment topicFragment = new OnlineTopicFragment();
        tabFragments.add(topicFragment);

        viewPager = (ViewPager) findViewById(R.id.actionbar_viewPager);
        OverScrollHelper.applyViewPagerEdgeEffect(this, viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 covers every other page of the five tabs, so the pager keeps all fragments
        // alive instead of destroying pages that scroll out of view.
        viewPager.setOffscreenPageLimit(5);
        actionBar = (EmbeddedActionBar) findViewById(R.id.actionbar_indicator);
        actionBar.setViewPager(viewPager);
        actionBar.setTabLayoutWidth(getResources().getInteger(R.integer.max_actionbar_tab_width));
        actionBar.showAction(2);
        actionBar.showAction(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips the FragmentActivity handling and is reported as unhandled by
        // returning false; every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
         }else {
            return super.onKeyDown(keyCode, event);
         }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Serves the shared fragment list by position: the page count is the list size, and each page
     * title is resolved from that fragment's getTitleResId.
     */
    private class TabPagerAdapter extends VisibleHintPagerAdapter {

        private List<TabItemFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<TabItemFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabItemFragment tabFragment = fragments.get(position);
            return getResources().getString(tabFragment.getTitleResId());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
