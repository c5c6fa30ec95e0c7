/*
 * Holds the app's play mode in a double-checked singleton, loading it from the Music preferences
 * when the instance is created. nextPlayMode advances the mode and routes the result through
 * setPlayMode, which validates it, stores it and notifies the rest of the app.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.NotifyController;
import com.lenovo.music.utils.LogHelper;

public class PlayModeController {

	private volatile static PlayModeController instance = null;// mutli-thread
	// access
	// this
	// instance
	private int playMode = 0;
	private SharedPreferences preferences;
	private Context context;

	private PlayModeController(Context context) {
		this.context = context;

		if (this.context != null) {
			preferences = this.context.getSharedPreferences("Music",
					Context.MODE_PRIVATE);
		}
		playMode = preferences.getInt("playmode", 0);
	}

	public static PlayModeController getInstance(Context context) {
		if (instance == null) {
			synchronized (PlayModeController.class) {
				if (instance == null) {
					instance = new PlayModeController(context);
				}
			}
		}
		return instance;
	}

	 public int nextPlayMode() {
	 int mode = playMode;
	 if(MusicApp.getAppEnvironment().isNotLite()){
		 // Wraps past the last mode: in the full build 3 becomes 0, and in the lite build 2
		 // becomes 0.
		 mode = ++mode % 4;
	 }else {
		 mode = ++mode % 3;
	 }
	 setPlayMode(mode);
	 return mode;
	 }

	public int getPlayMode() {
		LogHelper.error("PlayModeController", "getPlayMode: " + playMode);
		return playMode;
	}

	/**
	 * Modes outside 0..2 or 0..3, depending on isNotLite (lite has 3), are logged and ignored. Every
	 * valid call broadcasts the change, persists it, and drops QueueManager history and shuffle
	 * state, even if the mode is unchanged.
	 */
	public void setPlayMode(int mode) {
		// The lock keeps the field update, broadcast and preference write of concurrent calls from
		// interleaving.
		synchronized (this) {
			if (mode >= 0 && mode < (!MusicApp.getAppEnvironment().isNotLite() ? 3 : 4)) {
				playMode = mode;
				NotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.playmodechanged_action");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("playmode", mode);
				EditorCompat.applyEditor(editor);
				QueueManager.getInstance(context).releaseHistory();
				QueueManager.getInstance(context).releaseShuffle();
				LogHelper.info("PlayModeController", "setpPlayMode: " + mode);
			} else {
				LogHelper.error("PlayModeController", "setpPlayMode error!!");
			}
		}
	}

}
