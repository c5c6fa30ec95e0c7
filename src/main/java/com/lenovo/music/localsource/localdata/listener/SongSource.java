/*
 * Read access to the full song list, plus a listener told when that list changes.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface SongSource extends DataSource {

	public MusicList2 getSongs();

	public interface SongListener extends DataSource.Listener {
		public void onSongsChanged(MusicList2 result);
	}
}
