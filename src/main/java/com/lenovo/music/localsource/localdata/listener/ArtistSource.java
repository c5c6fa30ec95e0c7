/*
 * Read access to the artist list and to one artist's tracks by id.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface ArtistSource extends DataSource {

	public ArtistList2 getArtists();

	public MusicList2 getArtist(long artistId);
	
	/**
	 * Receives the whole artist list or a single artist's tracks when either changes.
	 */
	public interface ArtistListener extends DataSource.Listener {
		public void onArtistsChanged(ArtistList2 result);

		public void onArtistChanged(MusicList2 result);
	}
}
