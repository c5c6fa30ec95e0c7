package com.lenovo.music.activity.pad;

/**
 * What the pad action bar and the tabs of a screen tell the screen: edit mode starts or ends, the
 * edit or cancel-edit action is shown or hidden, the tabs changed. Each screen overrides the calls
 * it handles.
 */
public abstract class ActionBarCallback {
	public void startEditMode() {}
	public void exitEditMode() {}
	public void showNormalActions() {}
	public void showEditActions() {}
	public void hideNormalActions() {}
	public void refreshTabs() {}
}
