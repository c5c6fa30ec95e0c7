/*
 * Read access to the track list, plus a listener that receives the new track list when it changes.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface TrackSource extends DataSource {

	public MusicList2 getTracks();

	public interface TrackListener extends DataSource.Listener {
		public void onTracksChanged(MusicList2 result);
	}
}
