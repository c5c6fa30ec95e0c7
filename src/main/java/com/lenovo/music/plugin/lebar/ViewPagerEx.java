/*
 * ViewPager that ignores scrollTo while PlaybackEventHub reports the panel visible or the player
 * locked, so the pages stay fixed during those states.
 */
package com.lenovo.music.plugin.lebar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerEx extends ViewPager {

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPagerEx(Context context) {
		super(context);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (!PlaybackEventHub.isPanelVisible() && !PlaybackEventHub.isLocked()) {
			super.scrollTo(x, y);
		}
	}

}
