/*
 * Three-tab screen of featured user lists, where each tab's fragment loads its data only the first
 * time its page is selected. Page selection logs a per-tab action and passes the fragment user id
 * 1 and a list type of 5, 6 or 7, chosen by tab. updateTabTitles appends counts to the tab titles
 * once, and styleTabTitle shrinks and greys the appended count. Profile changes of type 1 are
 * passed on to each tab whose fragment has a view.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.lenovo.music.R;
import com.netease.cloudmusic.fragment.BaseFragment;
import com.netease.cloudmusic.fragment.RelativePeopleFragment;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.utils.StatUtils;

public class StarUserActivity extends BaseActivity {

    /**
     * Set after the first updateTabTitles call so later calls do not append the counts again.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager(R.string.headerTitleStar, R.array.starUserNames,
                new StarUserPagerAdapter(this, getSupportFragmentManager()));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onProfileChanged(Profile profile, int type) {
        super.onProfileChanged(profile, type);
        if (type == 1) {
            // The cast expects every page to hold a RelativePeopleFragment; pages whose fragment
            // or view does not exist yet are skipped.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                RelativePeopleFragment fragment = (RelativePeopleFragment) getFragment(i);
                if (fragment != null && fragment.getView() != null) {
                    fragment.onProfileChanged(profile, type);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        styleTabTitle(position);

        // Position 0 logs e1372, 1 logs e1373, and any other position e1375.
        StatUtils.logAction(position == 0 ? "e1372" : (position == 1 ? "e1373" : "e1375"));
        BaseFragment fragment;
        // isLoaded stops a second load when a tab is selected again.
        if ((fragment = getFragment(position)) != null && !fragment.isLoaded()) {
            Bundle args = new Bundle();
            args.putLong("userId", 1);
            // Tab 0 requests type 5, tab 1 type 6, and any other tab type 7.
            args.putInt("type", position == 0 ? 5 : (position == 1 ? 6 : 7));
            fragment.loadData(args);
        }
    }

    public void updateTabTitles(int numTastemaker, int numCommentator, int numDj) {
        if (!initialized) {
            // Example: a page title "Name" with 12 tastemakers becomes "Name 12"; styleTabTitle
            // uses that space to find where the count starts.
            setTabTitle(0, viewPager.getAdapter().getPageTitle(0) + " " + numTastemaker);
            setTabTitle(1, viewPager.getAdapter().getPageTitle(1) + " " + numCommentator);
            setTabTitle(2, viewPager.getAdapter().getPageTitle(2) + " " + numDj);
            for (int i = 0; i < 3; i++) {
                styleTabTitle(i);
            }
            initialized = true;
        }
    }

    // shows the count after the tab name in a smaller, dimmer style
    private void styleTabTitle(int position) {
        SpannableString ss = new SpannableString(getTabTitle(position));
        // Styling applies only when the title is longer than the plain name from starUserNames, so
        // titles without a count are left unchanged.
        if (ss.length() > getResources().getStringArray(R.array.starUserNames)[position].length()) {
            // The span runs from the first space to the end at 10 dp, because the size flag is
            // true; in "Name 12" it covers " 12".
            ss.setSpan(new AbsoluteSizeSpan(10, true), ss.toString().indexOf(" "), ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_c5_888)),
                    ss.toString().indexOf(" "), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTabTitle(position, ss);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, StarUserActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
