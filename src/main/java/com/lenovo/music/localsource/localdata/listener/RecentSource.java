/*
 * Read access to the recently played list. RecentObserver casts each store listener to
 * RecentListener before calling it.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface RecentSource extends DataSource {

	public MusicList2 getRecents();

	public interface RecentListener extends DataSource.Listener {
		public void onRecentsChanged(MusicList2 result);
	}
}
