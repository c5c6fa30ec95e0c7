/*
 * Read access to the playlist list. PlaylistObserver casts each store listener to PlaylistListener
 * before calling it.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.PlaylistList;

public interface PlaylistSource extends DataSource {

	public PlaylistList getPlaylists();

	public interface PlaylistListener extends DataSource.Listener {
		public void onPlaylistsChanged(PlaylistList result);
	}
}
