/*
 * Callback for a paged view: page selected, scroll progress, scroll state.
 */
package com.lenovo.music.activity;

public interface PageChangeListener {
    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
