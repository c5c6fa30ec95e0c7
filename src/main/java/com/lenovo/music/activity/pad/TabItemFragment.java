/*
 * Base class for the pad tab fragments. It keeps the attached activity as a Context, holds an
 * optional ActionBarCallback, and tracks a needsRefresh flag that starts true, is cleared on
 * resume and is set again in onDestroy. Its empty hooks let subclasses respond to status, playlist
 * and media changes.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class TabItemFragment extends Fragment{
	protected Context activity;
	private boolean needsRefresh = true;
	
	protected ActionBarCallback callback = null;

	/**
	 * Package-private, so only classes in this package can call it.
	 */
	TabItemFragment() {}

	public void setCallback(ActionBarCallback callback) {
		this.callback = callback;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (needsRefresh) {
			markLoaded();
		}
	}

	@Override
	public void onDestroy() {
		markNeedsLoad();
		super.onDestroy();
	}

	public void markLoaded() {
		needsRefresh = false;
	}

	public void markNeedsLoad() {
		needsRefresh = true;
	}
	
	public void setStatus(String text) {}
	public void onPlaylistChanged() {}
	public void onMediaChanged() {}
	public int getTitleResId() {return 0;}
	public int[] getOffsets() {return new int[] { 0, 0 };}
}
