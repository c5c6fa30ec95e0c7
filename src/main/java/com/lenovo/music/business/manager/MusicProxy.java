/*
 * A static facade through which the rest of the app drives one shared MusicService, installed with
 * setService. The play-start methods check that external storage is mounted, and the online ones
 * also check the network and the wifi-only setting. They then choose a play mode (2 when shuffle
 * is forced, otherwise the mode saved in PlayModeController) and hand ids or Music2 lists to the
 * service. The remaining methods forward to the service and return a fixed fallback (-1, 0, false
 * or null) while no service is set. Cursor helpers first turn a query result into an id array.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

public class MusicProxy {

	/**
	 * Null until setService is called. The accessors below return their fallback values while it
	 * is null.
	 */
	private static MusicService service = null;
	
	public static void setService(MusicService service2) {
		// Logs and assigns only when the reference actually changes. Passing null clears the
		// service.
		if (service != service2) {
			LogHelper.info("liumm2", "setService" + service2);
			service = service2;
		}
	}
	
	public static MusicService getService() {
		return service;
	}

	/**
	 * A shared zero-length result for a null cursor, so callers can test the length without a null
	 * check.
	 */
	private static final long[] EMPTY_IDS = new long[0];

	public static long[] getIdsFromCursor(Cursor cursor) {
		long[] list;

		if (cursor == null)
			return EMPTY_IDS;
		int len = cursor.getCount();
		list = new long[len];
		// With a count of 0 the loop below never reads, so an empty cursor yields an empty array.
		cursor.moveToFirst();
		int colidx;
		try {
			// Prefers an audio_id column and falls back to _id. If neither exists, the second
			// lookup throws IllegalArgumentException to the caller.
			colidx = cursor.getColumnIndexOrThrow("audio_id");
		} catch (IllegalArgumentException ex) {
			colidx = cursor.getColumnIndexOrThrow("_id");
		}
		// Reads the rows in cursor order: a 3-row cursor yields [id0, id1, id2] and leaves the
		// cursor past the last row.
		for (int i = 0; i < len; i++) {
			list[i] = cursor.getLong(colidx);
			cursor.moveToNext();
		}
		return list;
	}

	public static void playCursor(Context context, Cursor cursor) {
		// Forces mode 2 no matter what play mode is saved.
		playCursorAt(context, cursor, -1, true);
	}

	public static void playCursorFrom(Context context, Cursor cursor, int pos) {
		// Keeps the saved play mode and starts at the given row.
		playCursorAt(context, cursor, pos, false);
	}

	public static void playCursorAt(Context context, Cursor cursor, int pos, boolean force_shuffle) {
		long[] list = getIdsFromCursor(cursor);
		playIds(context, list, pos, force_shuffle);
	}

	/**
	 * Checks run in order: storage must be mounted, then the list must be non-empty with a service
	 * bound. Each failed check shows a toast and returns. pos goes to playAll unchecked;
	 * playCursor passes -1. Exceptions from the service are printed and swallowed.
	 */
	public static void playIds(Context context, long[] ids, int pos, boolean force_shuffle) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}

		if (ids.length == 0 || getService() == null) {
			LogHelper.info("MusicProxy", "attempt to play empty song list");
			// The count is formatted into the message. It shows 0 for an empty list, but the real
			// length when only the service is missing.
			String message = context.getString(R.string.emptyplaylist, Integer.valueOf(ids.length));
			ToastUtils.showToast(context, message);
			return;
		}
		try {
			if (force_shuffle) {
				if (service != null) {
					service.setPlayMode(2);
				}
			} else {
				if (service != null) {
					// The saved mode is read from PlayModeController on every call rather than
					// kept here.
					int playModel = PlayModeController.getInstance(context).getPlayMode();
					service.setPlayMode(playModel);
				}
			}

			if (service != null) {
				service.playAll(ids, pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playCursorInOrder(Context context, Cursor cursor, int pos) {
		long[] list = getIdsFromCursor(cursor);
		// Always passes false, so this path sets mode 0 before playTracks.
		playIdsInOrder(context, list, pos, false);
	}

	/**
	 * Like playIds, but mode 0 is set unless force_shuffle is given, and playTracks (the
	 * list in play-record order) is called instead of playAll.
	 */
	public static void playIdsInOrder(Context context, long[] ids, int pos, boolean force_shuffle) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}

		if (ids.length == 0 || getService() == null) {
			LogHelper.info("MusicProxy", "attempt to play empty song list");
			String message = context.getString(R.string.emptyplaylist, Integer.valueOf(ids.length));
			ToastUtils.showToast(context, message);
			return;
		}
		try {
			if (force_shuffle) {
				if (service != null) {
					service.setPlayMode(2);
				}
			} else {
				if (service != null) {
					service.setPlayMode(0);
				}
			}
			if (service != null) {
				service.playTracks(ids, pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playMusicList(Context context, List<Music2> musicList, Music2 nowMusic) {
		playOnlineMusicList(context, musicList, nowMusic, true);
	}

	public static void playMusicListOffline(Context context, List<Music2> musicList, Music2 nowMusic,
			boolean isOfflineSuccess) {
		// Forces mode 2 and passes the offline flag through. Unlike playMusicList, this path skips
		// the network and wifi checks.
		playMusicListWithMode(context, musicList, nowMusic, true, isOfflineSuccess);
	}
	
	public static void playMusicListInOrder(Context context, List<Music2> musicList, Music2 nowMusic) {
		// Uses the saved mode instead of forcing mode 2.
		playOnlineMusicList(context, musicList, nowMusic, false);
	}
	/**
	 * Chooses the mode the same way playIds does, but runs no network checks, and null inputs
	 * return silently with no toast.
	 */
	public static void playMusicListWithMode(Context context, List<Music2> musicList,Music2 nowMusic, boolean force_shuffle, boolean isOfflineSuccess) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}

		try {
			if (context == null || nowMusic == null || musicList == null || getService() == null) {// player is not inited yet.
				return;
			}
			if (force_shuffle) {
				if (service != null) {
					service.setPlayMode(2);
				}
			} else {
				if (service != null) {
					int playModel = PlayModeController.getInstance(context).getPlayMode();
					service.setPlayMode(playModel);
				}
			}
			if (service != null) {
				service.playOnlineList(musicList, nowMusic, isOfflineSuccess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in this order: storage, then network availability, then the wifi-only setting.
	 * Off wifi, playback is either blocked with a toast or started with a data-usage warning.
	 */
	public static void playOnlineMusicList(Context context, List<Music2> musicList,
			Music2 nowMusic, boolean force_shuffle) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}

		// When handleNoNetwork returns true the no-network case has already been dealt with, and
		// playback must not start.
		if (MusicUtils.handleNoNetwork(context)) {
			return;
		}
		if (!MusicUtils.isWifiNetworkAvailable(context)) {
			if (MusicApp.getSettings().isOnlineListenOnlyWifi()) {
				ToastUtils.showToast(context, R.string.setting_title_online_listen_only_wifi);
				return;
			} else {
				// A warning only: execution falls through and playback starts over mobile data.
				ToastUtils.showToast(context, R.string.toast_playing_song_with_data_throughput);
			}
		}

		try {
			if (context == null || nowMusic == null || musicList == null || getService() == null) {// player is not inited yet.
				return;
			}
			if (force_shuffle) {
				if (service != null) {
					service.setPlayMode(2);
				}
			} else {
				if (service != null) {
					int playModel = PlayModeController.getInstance(context).getPlayMode();
					service.setPlayMode(playModel);
				}
			}
			if (service != null) {
				// Always passes false for the offline flag. Only playMusicListWithMode forwards a
				// value from the caller.
				service.playOnlineList(musicList, nowMusic, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays a single id picked from the array by pos rather than queuing the whole list. Here the
	 * empty-list and service check runs before the storage check, and an out-of-range pos does
	 * nothing. For ids {7, 9}, pos 1 plays id 9, while pos 2 returns quietly.
	 */
	public static void playIdsAt(Context context, long[] ids, int pos) {
		if (ids.length == 0 || getService() == null) {
			LogHelper.info("MusicProxy", "attempt to play empty song list");
			String message = context.getString(R.string.emptyplaylist, Integer.valueOf(ids.length));
			ToastUtils.showToast(context, message);
			return;
		}

		if (pos >= 0 && pos <= ids.length - 1) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ToastUtils.showToast(context, R.string.sdcard_busy_title);
				return;
			}
			if (service != null) {
				service.playById(ids[pos]);
			}
		}
	}

	/**
	 * The bounds check uses the size of QueueManager's queue, while the position itself is set on
	 * the service, which then plays its current entry.
	 */
	public static void playPosition(Context context, int pos) {
		LogHelper.info("MusicProxy", "play position:" + pos);
		// Returns silently, with no toast, when no service is bound, unlike the list-play methods.
		if (service == null)
			return;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}

		List<MusicItem> currentPlaylist = QueueManager.getInstance(context).getQueue();
		if (currentPlaylist == null || currentPlaylist.size() == 0) {
			LogHelper.info("MusicProxy", "attempt to play empty song list");
			String message = context.getString(R.string.emptyplaylist, Integer.valueOf(0));
			ToastUtils.showToast(context, message);
			return;
		}

		// With 5 queued items the valid positions are 0..4, so a pos of 5 is logged and ignored.
		if (pos >= 0 && pos <= currentPlaylist.size() - 1) {

			setPosition(pos);
			if (service != null)
				service.playCurrentMusic();
		} else {
			LogHelper.info("MusicProxy", "position:" + pos + " is invalide.");
		}
		return;
	}


	/**
	 * -1 means no service is set, so callers must not use it as an index.
	 */
	public static int getPosition() {
		if (service == null)
			return -1;
		return service.getQueuePosition();
	}
	public static void setPosition(int pos) {
		if (service != null) {
			service.setQueuePosition(pos);
		}
	}


	public static int getQueueSize() {
		if (service == null)
			return 0;
		return service.getQueueSize();
	}

	public static String getCachePath() {
		if (service == null)
			return null;
		return service.getCurrentCachePath();
	}

	public static String getFilePath() {
		if (service == null)
			return null;
		return service.getCurrentPath();
	}

	public static long getAudioId() {
		if (service == null)
			return -1;
		return service.getCurrentAudioId();
	}

	/**
	 * Returns null both when there is no service and when MusicUtils treats the artist name as
	 * unknown, so callers only ever receive a real name.
	 */
	public static String getKnownArtistName() {
		if (service == null)
			return null;
		if(MusicUtils.isUnknownName(service.getArtistName())){
			return null;
		}
		if (service != null) {
			return service.getArtistName();
		} else {
			return null;
		}
	}

	public static long getAlbumId() {
		if (service == null)
			return -1;
		return service.getCurrentAlbumId();
	}

	public static int getPlayMode() {
		if (service == null)
			return -1;
		return service.getPlayMode();
	}

	public static void nextPlayMode() {
		if (service != null)
			service.nextPlayMode();
	}

	public static void removeFromQueue(int index) {
		if (service != null)
			service.removeFromQueue(index);
	}

	public static int getAudioSessionId() {
		if (service == null)
			return -1;
		return service.getAudioSessionId();
	}

	public static int seekTo(int position) {
		if (service == null)
			return -1;
		return service.seekTo(position);
	}

	public static boolean isPlaying() {
		return service == null ? false : service.isPlaying();
	}

	public static boolean isPrepared() {
		return service == null ? false : service.isPrepared();
	}

	public static boolean isCurrentOnline() {
		return service == null ? false : service.isCurrentOnline();
	}

	public static long getBufferedPosition() {
		return service == null ? 0 : service.getDownloadProgress();
	}

	public static Music2 getCurrentMusic() {
		return service == null ? null : service.getCurrentTrack();
	}

	public static void addAudio(long songId) {
		if (service != null)
			service.addAudio(songId);
	}

	public static void addToQueue(long[] list, boolean isFromRecord) {
		if (service != null)
			service.addToQueue(list, isFromRecord);
	}

	public static void addToFavorites(long[] ids) {
		if (service != null)
			service.addToFavorites(ids);
	}

	public static void stopPlayback() {
		if (service != null) {
			service.stopPlayback();
		}
	}
    
	/**
	 * Forwards only when the lock-screen setting is on.
	 */
	public static void stopLockScreen() {
		if (service != null) {
			if (MusicApp.getSettings().isLockScreenOn()) {
				service.stopLockScreen();
            }
		}
	}
	
	public static void setVolume(float left, float right) {
		if (service != null) {
			service.setVolume(left, right);
		}
	}
	
	/**
	 * Checks isPlaying first, so the desktop lyrics are shown only during playback.
	 */
	public static void showDesktopLrcIfPlaying() {
		if (service != null) {
			if (isPlaying()) {
				service.showDesktopLrcIfEnabled();
			}
		}
	}

	public static void checkActivityStateDelayed() {
		if (service != null) {
			service.checkActivityStateDelayed();
		}
	}
	
	public static void lockDesktopLrcWithNotification() {
		if (service != null) {
			service.lockDesktopLrcWithNotification();
        }
	}
	
	public static int getPlayerStatus() {
		return service == null ? -1 : service.getPlayerStatus();
	}
    
	public static void setShakeEnabled(boolean enabled) {
		if (service != null) {
			service.setShake(enabled);
		}
	}
	
	public static void addToQueue(Music2 musicInfo) {
		if (service != null) {
			service.addToQueue(musicInfo);
		}
	}

	/**
	 * Plays one Music2 at once. It runs the storage and wifi-only checks but not handleNoNetwork,
	 * and leaves the play mode unchanged.
	 */
	public static void playOnlineMusic(Context context, Music2 currentMusic) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		
		if (!MusicUtils.isWifiNetworkAvailable(context)) {
			if (MusicApp.getSettings().isOnlineListenOnlyWifi()) {
				ToastUtils.showToast(context, R.string.setting_title_online_listen_only_wifi);
				return;
			}else{
				ToastUtils.showToast(context, R.string.toast_playing_song_with_data_throughput);
			}
		}

		try {
			if (context == null || currentMusic == null || getService() == null) {// player is not inited yet.
				return;			}
			
			if (service != null) {
				service.playSongNow(currentMusic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks storage only. It shows no toast when the service is missing and does not change the
	 * play mode.
	 */
	public static void playAudioId(Context context, long id) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		
		if (service != null) {
			service.playById(id);
		}
	}

	public static String getTrackName() {
		return service == null ? null : service.getTrackName();
	}

	public static String getArtistName() {
		return service == null ? null : service.getArtistName();
	}

	public static String getAlbumName() {
		return service == null ? null : service.getAlbumName();
	}

	public static void setPlayMode(int mode) {
		if (service != null)
			service.setPlayMode(mode);
	}

	public static int getCurrentPosition() {
		return service == null ? 0 : service.getPlayingPosition();
	}

	public static int getDuration() {
		return service == null ? 0 : service.getDuration();
	}

	public static void play() {
		if (service != null)
			service.play();
	}

	public static void pause() {
		if (service != null)
			service.pause();
	}

	/**
	 * Calls pausePlayback(true) on the service instead of the plain pause that pause() uses.
	 */
	public static void forcePause() {
		if (service != null)
			service.pausePlayback(true);
	}

	public static void previous() {
		if (service != null)
			service.playPrevious();
	}

	public static void next() {
		if (service != null)
			service.playNext();
	}

	public static void closeDesktopLrc() {
		if (service != null)
			service.hideDesktopLrcIfShown();
	}

	public static void lockDesktopLrc() {
		if (service != null)
			service.lockDesktopLrc();
	}
}
