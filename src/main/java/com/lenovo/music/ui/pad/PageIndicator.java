/*
 * A marker interface for views that track a ViewPager through its page-change callbacks; it adds
 * no methods.
 */
package com.lenovo.music.ui.pad;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
