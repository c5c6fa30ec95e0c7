/*
 * Gives static access to one stored RadioService reference and to the current entry of the
 * PlayQueue singleton. The service may be null, so calls made through it are guarded. The metadata
 * getters read the queue's current entry and turn names that MusicUtils treats as unknown into
 * null.
 */
package com.lenovo.music.business.manager;

import android.text.TextUtils;

import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.LyricFiles;
import com.lenovo.music.utils.MusicUtils;

public class RadioServiceHolder {
	private static RadioService service=null;

	public static void setService(RadioService service) {
		// Logs and stores only when the reference actually changes; passing null clears it.
		if(RadioServiceHolder.service != service){
			LogHelper.info("devuser2", "setService"+service);
			RadioServiceHolder.service = service;
		}
	}

	public static RadioService getService() {
		return RadioServiceHolder.service;
	}

	public static void checkActivityStateDelayed() {
		if (RadioServiceHolder.service != null) {
			RadioServiceHolder.service.checkActivityStateDelayed();
		}
	}
	
	/**
	 * Returns -1 when the queue has no current entry.
	 */
	public static long getCurrentMusicId() {
		return PlayQueue.getInstance().getCurrentId();
	}

	public static int getQueueSize() {
		return PlayQueue.getInstance().size();
	}
	
	public static Music2 getCurrentMusic(){
		return PlayQueue.getInstance().getCurrent();
	}

	public static String getArtistName() {
		String artist = PlayQueue.getInstance().getCurrentArtist();
		if (MusicUtils.isUnknownName(artist)) {
			artist = null;
		}
		return artist;
	}

	public static String getAlbumName() {
		String album = PlayQueue.getInstance().getCurrentAlbum();
		if (MusicUtils.isUnknownName(album)) {
			album = null;
		}
		return album;
	}

	public static String getTitle() {
		return PlayQueue.getInstance().getCurrentTitle();
	}

	/**
	 * Returns the lyric path found by LyricFiles.findLrcPath, or null otherwise. The lookup runs
	 * only when the title and a known artist name are both non-empty, and the album passed may be
	 * null.
	 */
	public static String getDescription() {
		String lrc = null;
		if(!TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(getArtistName()))
			lrc=LyricFiles.findLrcPath(getTitle(), getAlbumName(), getArtistName(), null);
		return lrc;
	}
			
}
