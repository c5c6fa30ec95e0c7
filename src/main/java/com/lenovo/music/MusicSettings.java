/*
 * Wraps the private SharedPreferences file named "Music" with typed getters and setters, one key
 * per user option. Alias methods let other screens use their own names while reading and writing
 * the same keys. Every write to this file goes through commit, so the value is stored when the
 * setter returns and registered listeners, such as the one in MusicSettingsWatcher, are notified.
 * The constructor rewrites some keys for the LITE channel and for non-phone devices each time it
 * runs. The download folder is not kept in this file but delegated to DownloadProxy.
 */
package com.lenovo.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.music.business.service.DownloadProxy;

/**
 * 内部全局参数。
 */
public class MusicSettings {

    private final SharedPreferences preferences;
    private final Context context; // Application's context.

    /**
     * 偏好参数变化的监听者。
     * @param listener
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps registered listeners only weakly, so a caller must hold its own
        // strong reference or the listener stops firing.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Undoes registerListener.
     * @param listener
     */
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

	public void saveBoolean(String key, boolean val) {
		// commit writes synchronously before returning, and its success flag is not passed on to
		// the caller.
		preferences.edit().putBoolean(key, val).commit();
	}

	public boolean getBoolean(String key, boolean defaultVal) {
		return preferences.getBoolean(key, defaultVal);
	}

	public void saveInt(String key, int val) {
		preferences.edit().putInt(key, val).commit();
	}

	public int getInt(String key, int defaultVal) {
		return preferences.getInt(key, defaultVal);
	}

    public static void logSettingsMessage(String owner, String message) {
        // MusicSettingsWatcher uses this to tag debug lines with "[settings]" under the given
        // owner tag.
        Log.d(owner, "[settings]" + message);
    }

	/*
	 * Current selected navigation item id.
	 */
	public void setCurrentNavigationItem(String itemId) {
		preferences.edit().putString("navigation_current_item", itemId).commit();
	}

	public String getCurrentNavigationItem() {
		// Stored as a string, unlike the integer goto item, and "0" is returned when nothing was
		// saved.
		return preferences.getString("navigation_current_item", "0");
	}

	/*
	 * Temp Navigation target.
	 */
	public void setGotoNavigationItem(int itemId) {
		// Kept as a separate key beside the current item, and reading it back does not clear it.
		preferences.edit().putInt("navigation_goto_item", itemId).commit();
	}

	public int getGotoNavigationItem() {
		return preferences.getInt("navigation_goto_item", 0);
	}
	
	public void setFloatingCloudOn(boolean isFloatingOn) {
		saveBoolean("FLOATING_CLOUD", isFloatingOn);
	}

	public boolean isFloatingCloudOn() {
		return getBoolean("FLOATING_CLOUD", false);
	}
	
	public void setShowLyrics(boolean shouldShowLyric) {
		saveBoolean("show_lyrics", shouldShowLyric);
	}
	
	public void setShowCover(boolean shouldShowCover) {
		saveBoolean("show_cover", shouldShowCover);
	}
	
	public boolean isShowCover() {
		// Each getter supplies its own default when the key is absent. Covers default to on, while
		// floating cloud, desktop lyrics, shake switching, open cover and playback timer default
		// to off.
		return getBoolean("show_cover", true);
	}

	public void setAutoCorrectSongInfo(boolean shouldAutoCorrectSongInfo) {
		saveBoolean("auto_correct_song_info", shouldAutoCorrectSongInfo);
	}

	public boolean isAutoCorrectSongInfo() {
		return getBoolean("auto_correct_song_info", true);
	}

	public void setOnlineListenOnlyWifi(boolean shouldOnlineListenOnlyWifi) {
		saveBoolean("online_listen_only_wifi", shouldOnlineListenOnlyWifi);
	}

	public boolean isOnlineListenOnlyWifi() {
		return getBoolean("online_listen_only_wifi", true);
	}

	public void setSyncLyricsCovers(boolean shouldSyncLyricsCovers) {
		saveBoolean("sync_lyrics_covers", shouldSyncLyricsCovers);
	}

	public boolean isSyncLyricsCovers() {
		return getBoolean("sync_lyrics_covers", true);
	}

	public void setShowDesktopLyrics(boolean shouldShowDesktopLrc) {
		// Every desktop-lyrics alias below goes through this key, spelled with two underscores, so
		// writing a different spelling elsewhere would create a separate, unset value.
		saveBoolean("show__desktop_lyrics", shouldShowDesktopLrc);
	}

	public boolean isShowDesktopLyrics() {
		return getBoolean("show__desktop_lyrics", false);
	}

	public void setKeepScreenBright(boolean shouldKeepScreenBright) {
		saveBoolean("keep_screen_bright", shouldKeepScreenBright);
	}

	public boolean isKeepScreenBright() {
		return getBoolean("keep_screen_bright", true);
	}

	/**
	 * @param shouldRemLastPos : rem_last_pos.
	 */
	public void setRememberLastPosition(boolean shouldRemLastPos) {
		saveBoolean("rem_last_pos", shouldRemLastPos);
	}

	/**
	 * @return rem_last_pos.
	 */
	public boolean isRememberLastPosition() {
		return getBoolean("rem_last_pos", true);
	}

	public void setGradientSwitchSong(boolean shouldGradientSwitchSong) {
		saveBoolean("gradient_switch_song", shouldGradientSwitchSong);
	}

	public boolean isGradientSwitchSong() {
		return getBoolean("gradient_switch_song", true);
	}

	/**
	 * default:true
	 * @param isPauseMusicWhenEarphoneOffOn : pause_music_when_earphone_off.
	 */
	public void setPauseMusicWhenEarphoneOff(boolean isPauseMusicWhenEarphoneOffOn) {
		saveBoolean("pause_music_when_earphone_off", isPauseMusicWhenEarphoneOffOn);
	}

	/**
	 * @return pause_music_when_earphone_off.
	 */
	public boolean isPauseMusicWhenEarphoneOff() {
		return getBoolean("pause_music_when_earphone_off", true);
	}

	public void setDownloadWhileListen(boolean shouldDownloadWhileListen) {
		saveBoolean("download_while_listen", shouldDownloadWhileListen);
	}

	public boolean isDownloadWhileListen() {
		return getBoolean("download_while_listen", true);
	}

	public void setSwitchSongsWhenShake(boolean isSwitchSongsWhenShakeOn) {
		saveBoolean("switch_songs_when_shake", isSwitchSongsWhenShakeOn);
	}

	public boolean isSwitchSongsWhenShake() {
		return getBoolean("switch_songs_when_shake", false);
	}

	/**
	 * @param isLineCtrlOn : line_ctrl.
	 */
	public void setLineCtrl(boolean isLineCtrlOn) {
		saveBoolean("line_ctrl", isLineCtrlOn);
	}

	/**
	 * @return line_ctrl.
	 */
	public boolean isLineCtrlOn() {
		return getBoolean("line_ctrl", true);
	}

	/**
	 * @param isLockScreenOn : lock_screen.
	 */
	public void setLockScreen(boolean isLockScreenOn) {
		saveBoolean("lock_screen", isLockScreenOn);
	}

	/**
	 * @return lock_screen.
	 */
	public boolean isLockScreenOn() {
		return getBoolean("lock_screen", true);
	}

	public void setSleepTime(int scheduleSleepTime) {
		saveInt( "sleep_time", scheduleSleepTime);
	}

	public int getSleepTime(int defVal) {
		// The caller chooses the default, so an unset sleep time returns whatever defVal is
		// passed.
		return getInt( "sleep_time", defVal);
	}

	public void setMusicAppExit(boolean isExit) {
		saveBoolean("music_app_is_exit", isExit);
	}
	
	public void setDownloadFolder(String downloadFolder) {
		// The folder is not stored in these preferences; DownloadProxy keeps it, using the
		// application context held here.
		DownloadProxy.getInstance().setDownloadDir(context, downloadFolder);
	}

	public String getDownloadFolder() {
		return DownloadProxy.getInstance().getDownloadDir(context);
	}

	/* 各界面按旧名读写的设置，键同上 */
	public boolean shouldKeepScreenBright() {
		return isKeepScreenBright();
	}

	public boolean isKeepScreenOn() {
		return isKeepScreenBright();
	}

	public boolean isDesktopLyricEnabled() {
		return isShowDesktopLyrics();
	}

	public void setDesktopLrcEnabled(boolean enabled) {
		setShowDesktopLyrics(enabled);
	}

	public void setDesktopLrcShown(boolean shown) {
		// Both enabled and shown write the same show__desktop_lyrics key, so the two can never
		// differ.
		setShowDesktopLyrics(shown);
	}

	public boolean isShakeToSwitchSongs() {
		return isSwitchSongsWhenShake();
	}

	public void setShakeToSwitchSongs(boolean on) {
		setSwitchSongsWhenShake(on);
	}

	public boolean isRememberLastPos() {
		return isRememberLastPosition();
	}

	public void setRememberLastPos(boolean on) {
		setRememberLastPosition(on);
	}

	public boolean isPauseWhenEarphoneOff() {
		return isPauseMusicWhenEarphoneOff();
	}

	public boolean isPauseOnHeadsetUnplug() {
		return isPauseMusicWhenEarphoneOff();
	}

	public void setPauseWhenEarphoneOff(boolean on) {
		setPauseMusicWhenEarphoneOff(on);
	}

	public boolean isLineControlOn() {
		return isLineCtrlOn();
	}

	public void setLineControlOn(boolean on) {
		setLineCtrl(on);
	}

	public boolean isLockScreenByMusic() {
		return isLockScreenOn();
	}

	public boolean isLockScreenEnabled() {
		return isLockScreenOn();
	}

	public void setLockScreenByMusic(boolean on) {
		setLockScreen(on);
	}

	public boolean isSyncLyricsCover() {
		return isSyncLyricsCovers();
	}

	public void setSyncLyricsCover(boolean on) {
		setSyncLyricsCovers(on);
	}

	public boolean isCoverEnabled() {
		return isShowCover();
	}

	public boolean isAlbumCoverEnabled() {
		return isShowCover();
	}

	public int getScheduleSleepTime(int defVal) {
		return getSleepTime(defVal);
	}

	public void setScheduleSleepTime(int minutes) {
		// Minutes go into sleep_time, the same key that getScheduleSleepTime and getSleepTime
		// read.
		setSleepTime(minutes);
	}

	public boolean isOpenCloud() {
		return isFloatingCloudOn();
	}

	public void setOpenCloud(boolean on) {
		setFloatingCloudOn(on);
	}

	/**
	 * The player's cover page, which the online search asks to open first.
	 */
	public boolean isOpenCoverEnabled() {
		return getBoolean("open_cover", false);
	}

	public void setOpenCoverEnabled(boolean on) {
		saveBoolean("open_cover", on);
	}

	public void setOpenCoverConfirmed(boolean confirmed) {
		saveBoolean("open_cover_confirmed", confirmed);
	}

	public boolean isPlaybackTimerEnabled() {
		return getBoolean("playback_timer", false);
	}

    public MusicSettings(Context appContext) {
        context = appContext;
        /*指向name 为 "Music"的SharedPreferences */
        preferences = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
        // Defaults are applied only after preferences is assigned, because each setter writes
        // through it.
        applyDefaultSettings(context);
    }
    
    private void applyDefaultSettings(Context context) {
        // Runs on every construction, so for LITE these keys are reset on each start whatever the
        // user saved. For example, sync_lyrics_covers reads false even after it was set true in an
        // earlier session.
        if (!MusicApp.getAppEnvironment().isNotLite()) {
			setSyncLyricsCovers(false);
			setOnlineListenOnlyWifi(false);
			setDownloadWhileListen(false);
			setShowLyrics(true);
			setShowDesktopLyrics(false);
			setShowCover(false);
			setAutoCorrectSongInfo(false);
        }
    	// Checked separately from the LITE block, so on a LITE tablet show_lyrics is first set to
    	// true and then to false.
    	if (!MusicApp.getAppEnvironment().isPhone()) {
    		setShowLyrics(false);
        }
    }
}
