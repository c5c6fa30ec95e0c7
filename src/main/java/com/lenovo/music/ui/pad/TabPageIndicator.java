/*
 * Keeps a scrolling row of text tabs in step with a ViewPager. setViewPager makes the indicator
 * the pager's page listener and builds the tabs. Each later page selection re-marks every tab and
 * scrolls the strip so the current tab sits in the middle. The tabs live in an inner LinearLayout,
 * the scroll view's only child, and follow the adapter's page count only when reset runs. Scroll
 * and state events are ignored.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs of the pad's embedded action bar, one per page of the pager with its page title. The
 * current tab is selected (and, with selectedMarkEnabled, also bold); a tap opens its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Read on every onPageSelected, so a change shows at the next selection or reset.
     */
    public boolean selectedMarkEnabled = false;
    private final LinearLayout tabs;
    private ViewPager pager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        pager = view;
        // setOnPageChangeListener replaces whatever listener the pager had, so from here on this
        // indicator receives its page events.
        view.setOnPageChangeListener(this);
        reset();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void reset() {
        tabs.removeAllViews();
        // With no pager or adapter the strip stays empty, and onPageSelected then finds no tabs to
        // mark.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local on each pass so every click listener opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(com.lenovo.music.R.color.navigation_item_title));
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Marks the page already shown, since no selection event arrives for it.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Visits all tabs, so the previously selected tab is cleared as well.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, selectedMarkEnabled && i == position
                    ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
        View current = tabs.getChildAt(position);
        if (current != null) {
            // Centers the tab. For example, tab left 300, tab width 100 and strip width 400 give
            // 300 - 150 = 150. HorizontalScrollView clamps out-of-range targets to its scroll
            // range.
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
