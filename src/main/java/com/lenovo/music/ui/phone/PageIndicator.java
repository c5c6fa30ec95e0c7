package com.lenovo.music.ui.phone;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own beyond those of ViewPager.OnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
