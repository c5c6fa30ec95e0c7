/*
 * Static entry points that screen play requests before handing them to MusicProxy. Each public
 * method checks some of: external storage mounted, non-empty input, network and the Wi-Fi-only
 * setting, a play mode of 0, 1 or 2, and placeholder online lists. A failed check usually shows a
 * toast and returns. Online songs with a successful offline copy, per OfflineMusicDao, go to
 * MusicProxy's offline variants. Static fields remember the last view id or key so the song-count
 * toast appears once per source view rather than on every call.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.cache.OfflineMusicDao;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.ToastManager;

import java.util.List;

/**
 * Proxy for {@link MusicProxy}. The client code shall call this class's methods
 * to play audio instead of calling {@link MusicProxy} directly.
 */
public class PlayProxy {
	/**
	 * Only stored and returned here; setAdding and isAdding let callers share the flag across the
	 * process.
	 */
	private static boolean isAdding = false;
	/**
	 * Last view id passed to playCursorWithViewId; it starts at 0, so a first call with view id 0
	 * shows no toast.
	 */
	private static int lastViewId;
	/**
	 * Last view id passed to playOnlineWithViewId, including -1.
	 */
	private static int lastListViewId;
	/**
	 * Last key passed to playCursorWithKey; updated only when the key changes.
	 */
	private static String lastViewKey;

	/**
	 * Play list by default.
	 * 
	 * @param pMusicList
	 *            music list
	 * @param curMusic
	 *            current playing music
	 */
	public static void playOnlineDefault(Context context,
			List<Music2> pMusicList, Music2 curMusic) {
		// curMusic is dereferenced below, so it must be non-null; the list is passed on unchecked.
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		// The cached-copy check looks only at curMusic, so the whole list takes the offline path
		// when just the current song is cached.
		boolean isOfflineSuccess = OfflineMusicDao.isOffline(context,
				curMusic.songId);
		LogHelper.info("MusicPlayProxy", "isOfflineSuccess = "
				+ isOfflineSuccess);

		if (isOfflineSuccess) {
			MusicProxy.playMusicListOffline(context, pMusicList, curMusic,
					isOfflineSuccess);
		} else {
			MusicProxy.playMusicList(context, pMusicList, curMusic);
		}
	}

	/**
	 * 
	 * Play list with specified order
	 * 
	 * @param context
	 *            context
	 * @param pMusicList
	 *            music list
	 * @param curMusic
	 *            current playing music
	 * @param playMode
	 *            play order
	 */
	public static void playOnline(Context context, List<Music2> pMusicList,
			Music2 curMusic, int playMode) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		boolean isOfflineSuccess = OfflineMusicDao.isOffline(context,
				curMusic.songId);
		LogHelper.info("MusicPlayProxy", "isOfflineSuccess = "
				+ isOfflineSuccess);
		if (isOfflineSuccess) {
			playAllForOffline(context, pMusicList, curMusic, playMode,
					isOfflineSuccess);
		} else {

			// View id -1 means no count toast, and it also resets lastListViewId to -1.
			playOnlineWithModeAndView(context, pMusicList, curMusic, playMode,
					-1);
		}

	}

	/**
	 * Play cursor
	 */
	public static void playCursorAll(Context context, Cursor cursor) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			return;
		}
		MusicProxy.playCursor(context, cursor);
		// Uses the shuffle wording with the cursor's row count; for example, 12 rows select the
		// plural form for 12.
		String tipStr = MusicUtils.getPluralString(context,
				R.plurals.shuffle_all_songs_to_play, cursor.getCount());
		ToastUtils.showToast(context, tipStr);
	}

	public static void playAllForOffline(Context context,
			List<Music2> musicList, Music2 currentMusic, int playMode,
			boolean isOfflineSuccess) {
		LogHelper.info("MusicPlayProxy", "playAllWithPlayModeForOffline is in");
		// An invalid mode makes this a silent no-op. Mode 2 forces shuffle, and unlike the cursor
		// methods, the given mode itself is stored.
		if (isValidPlayMode(playMode)) {
			MusicProxy.setPlayMode(playMode);
			boolean force_shuffle = false;
			if (playMode == 2)
				force_shuffle = true;
			MusicProxy.playMusicListWithMode(context, musicList, currentMusic,
					force_shuffle, isOfflineSuccess);
		}
	}

	/**
	 * playCursorFrom a cursor in specified order
	 */
	public static void playCursorFrom(Context context, Cursor cursor,
			int position, int playMode) {
		// No storage check or toast here; an empty or closed cursor or a bad mode is ignored
		// silently.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
			if (isValidPlayMode(playMode)) {
				MusicProxy.setPlayMode(playMode);
				MusicProxy.playCursorFrom(context, cursor, position);
			}
		}
	}

	/**
	 * PlayCursorWithKey a cursor in specified order
	 * 
	 * @param singleViewKey
	 *            the view identifier
	 */
	public static void playCursorWithKey(Context context, Cursor cursor,
			int position, int playMode, String singleViewKey) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			return;
		}
		if (isValidPlayMode(playMode)) {
			// The argument is only validated; the mode actually applied is the one
			// PlayModeController currently holds.
			int curMode = PlayModeController.getInstance(context).getPlayMode();
			MusicProxy.setPlayMode(curMode);
			MusicProxy.playCursorFrom(context, cursor, position);
			// Example: keys A, A, B show toasts on the first and third calls only.
			if (!MusicUtils.isEqual((Object) lastViewKey, (Object) singleViewKey)) {
				lastViewKey = singleViewKey;
				String tipStr = MusicUtils.getPluralString(context,
						R.plurals.play_all_songs_to_play, cursor.getCount());
				ToastUtils.showToast(context, tipStr);
			}
		}
	}

	/**
	 * Play cursor in specified order
	 */
	public static void playCursorWithViewId(Context context, Cursor cursor,
			int position, int playMode, int view_id) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			return;
		}
		if (isValidPlayMode(playMode)) {
			// As in playCursorWithKey, the controller's current mode is applied instead of the
			// argument.
			int mode = PlayModeController.getInstance(context).getPlayMode();
			MusicProxy.setPlayMode(mode);
			MusicProxy.playCursorInOrder(context, cursor, position);
			// lastViewId is updated on every valid call, so ids 5, 5, 7, 5 show toasts on the
			// first, third and fourth calls.
			if (lastViewId != view_id) {
				String tipStr = MusicUtils.getPluralString(context,
						R.plurals.play_all_songs_to_play, cursor.getCount());
				ToastUtils.showToast(context, tipStr);
			}
			lastViewId = view_id;
		}

	}

	/**
	 * Accepts exactly the modes 0, 1 and 2.
	 */
	private static boolean isValidPlayMode(int mode) {
		return (mode == 0 || mode == 1
				|| mode == 2) ? true : false;
	}

	/**
	 * Play given id array
	 */
	public static void playIds(Context context, long[] list, int position,
			boolean force_shuffle) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		// list must be non-null; only an empty list or a position at or past its end is rejected
		// here.
		if (list.length == 0 || position >= list.length) {
			return;
		}
		MusicProxy.playIds(context, list, position, force_shuffle);
		String tipStr = MusicUtils.getPluralString(context,
				R.plurals.play_all_songs_to_play, list.length);
		ToastUtils.showToast(context, tipStr);
	}

	/**
	 * Returns true when an entry that is null, or has album id, album title
	 * and title all empty or all "null", comes before any partly filled entry.
	 */
	private static boolean isPlaceholderList(List<Music2> musicList) {
		// The result is decided by the first entry that is not fully filled with real values;
		// fully filled entries are skipped. Example: [{a,b,c},{"","",""}] gives true;
		// [{a,"",c},null] gives false because the mixed entry returns first; a list of only real
		// entries gives false.
		for (Music2 m : musicList) {
			if (m == null) {
				return true;
			}
			if (TextUtils.isEmpty(m.albumId)
					&& TextUtils.isEmpty(m.albumTitle)
					&& TextUtils.isEmpty(m.title)) {
				return true;
			} else if (!TextUtils.isEmpty(m.albumId)
					&& !TextUtils.isEmpty(m.albumTitle)
					&& !TextUtils.isEmpty(m.title)) {
				if (m.albumId.equals("null") && m.albumTitle.equals("null")
						&& m.title.equals("null")) {
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Play list of online music
	 */
	public static void playOnlineWithCheck(Context context,
			List<Music2> musicList, Music2 playListMusic) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// This method toasts through ToastManager rather than ToastUtils and never shows the
			// song-count toast.
			ToastManager.getInstance().showToast(context,
					R.string.sdcard_busy_title);
			return;
		}
		if (musicList == null || musicList.size() == 0
				|| playListMusic == null) {
			return;
		}

		// A true result from handleNoNetwork ends the call.
		if (MusicUtils.handleNoNetwork(context)) {
			return;
		}
		// Off Wi-Fi, the Wi-Fi-only setting blocks playback; otherwise the user is warned about
		// mobile data and playback continues.
		if (!MusicUtils.isWifiNetworkAvailable(context)) {
			if (MusicApp.getSettings().isOnlineListenOnlyWifi()) {
				ToastManager.getInstance().showToast(context,
						R.string.setting_title_online_listen_only_wifi);
				return;
			} else {
				ToastManager.getInstance().showToast(context,
						R.string.toast_playing_song_with_data_throughput);
			}
		}

		// The placeholder check runs last, only after every network check has passed.
		if (isPlaceholderList(musicList)) {
			ToastManager.getInstance().showToast(context,
					R.string.online_music_unknown);
			return;
		}

		MusicProxy.playMusicListInOrder(context, musicList, playListMusic);
	}

	/**
	 * Play music list in specified order
	 * 
	 * @param view_id
	 *            id of the calling view, -1 for none
	 */
	public static void playOnlineWithViewId(Context context,
			List<Music2> musicList, Music2 playListMusic, int view_id) {

		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (musicList == null || musicList.size() == 0 || playListMusic == null) {
			return;
		}

		if (MusicUtils.handleNoNetwork(context)) {
			return;
		}
		if (!MusicUtils.isWifiNetworkAvailable(context)) {
			if (MusicApp.getSettings().isOnlineListenOnlyWifi()) {
				ToastUtils.showToast(context,
						R.string.setting_title_online_listen_only_wifi);
				return;
			} else {
				ToastUtils.showToast(context,
						R.string.toast_playing_song_with_data_throughput);
			}
		}

		if (isPlaceholderList(musicList)) {
			ToastUtils.showToast(context, R.string.online_music_unknown);
			return;
		}

		MusicProxy.playMusicListInOrder(context, musicList, playListMusic);
		// Example: ids 3, -1, 3 show toasts on the first and third calls, because the -1 call
		// resets lastListViewId.
		if (view_id != -1 && lastListViewId != view_id) {
			String tipStr = MusicUtils.getPluralString(context,
					R.plurals.play_all_songs_to_play, musicList.size());
			ToastUtils.showToast(context, tipStr);
		}
		lastListViewId = view_id;
	}

	/**
	 * Play given id array and notify user
	 */
	public static void playIdsAndNotify(Context context, long[] list,
			int position) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (list.length == 0 || position >= list.length) {
			return;
		}
		QueueManager mQueueManager = QueueManager.getInstance(context);
		// Queue membership is read before playIdsAt, so it describes the queue as it was before
		// this request.
		boolean bl = (mQueueManager.indexOfAudio(list[position]) >= 0) ? true
				: false;
		MusicProxy.playIdsAt(context, list, position);
		// only tell the user when the audio was not in the queue before
		if (!bl && !TextUtils.isEmpty(MusicProxy.getTrackName())) {
			// The track name is read after playIdsAt, so it names the track MusicProxy reports at
			// that point.
			String tipStr = context.getString(R.string.playlist_add_song,
					MusicProxy.getTrackName());
			ToastUtils.showToast(context, tipStr);
		}
	}

	/**
	 * Play the given position of current music queue.
	 */
	public static void playPosition(Context context, int position) {
		// No storage or range check here; the position goes straight to MusicProxy.
		MusicProxy.playPosition(context, position);
	}

	/**
	 * Play music list with specified play mode and viewId
	 */
	public static void playOnlineWithModeAndView(Context context,
			List<Music2> pMusicList, Music2 curMusic, int playMode, int view_id) {

		// The argument is validated, but PlayModeController's current mode is applied before the
		// list is played with the view-id toast logic.
		if (isValidPlayMode(playMode)) {
			int curMode = PlayModeController.getInstance(context).getPlayMode();
			MusicProxy.setPlayMode(curMode);
			playOnlineWithViewId(context, pMusicList, curMusic, view_id);

		}
	}

	/**
	 * Get if current operate is adding music.
	 */
	public static boolean isAdding() {
		return isAdding;
	}

	public static void setAdding(boolean value) {
		isAdding = value;
	}

	/**
	 * Play single music on line.
	 * 
	 * @see MusicProxy#playOnlineMusic(Context, Music2)
	 */
	public static void playSingleOnline(Context context, Music2 music) {
		// Storage is checked before the null check on context, then network and Wi-Fi policy as
		// for list playback.
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		if (context == null || music == null) {
			return;
		}
		if (MusicUtils.handleNoNetwork(context)) {
			return;
		}
		if (!MusicUtils.isWifiNetworkAvailable(context)) {
			if (MusicApp.getSettings().isOnlineListenOnlyWifi()) {
				ToastUtils.showToast(context,
						R.string.setting_title_online_listen_only_wifi);
				return;
			} else {
				ToastUtils.showToast(context,
						R.string.toast_playing_song_with_data_throughput);
			}
		}
		MusicProxy.playOnlineMusic(context, music);
	}

	/**
	 * Play a single audio by its id.
	 */
	public static void playAudioId(Context context, long audioId) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(context, R.string.sdcard_busy_title);
			return;
		}
		// Non-positive ids are ignored; isValidPlayMode(0) is always true, so only the id bound
		// decides.
		if (audioId <= 0 || !isValidPlayMode(0)) {
			return;
		}
		MusicProxy.playAudioId(context, audioId);
	}

}
