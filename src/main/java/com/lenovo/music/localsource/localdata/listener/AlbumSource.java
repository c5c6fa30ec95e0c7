/*
 * Read access to the album list and to one album's tracks by id.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface AlbumSource extends DataSource {

	public AlbumList2 getAlbums();

	public MusicList2 getAlbum(long albumId);
	
	/**
	 * Receives the whole album list or a single album's tracks when either changes.
	 */
	public interface AlbumListener extends DataSource.Listener {
		public void onAlbumsChanged(AlbumList2 result);

		public void onAlbumChanged(MusicList2 result);
	}
}
