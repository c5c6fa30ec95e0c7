/*
 * Turns preference changes into actions. watch registers a listener on MusicSettings and, outside
 * the LITE channel, pushes the current download-while-listen and save-path values once at start.
 * After that, the listener matches each changed key and informs the music service, the player
 * settings, the shake handler or the screen-state notifier. Keys not listed there are ignored.
 */
package com.lenovo.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.onlinesource.player.PlayerSettingsManager;

import java.io.FileNotFoundException;

/**
 * Watch settings changing and trigger corresponding actions.
 */
public class MusicSettingsWatcher {
    private Context context;

    public MusicSettingsWatcher(Context context) {
        this.context = context;
    }
    
    public void watch() { 
        MusicApp.getSettings().registerListener(settingsListener);

        // For LITE only the listener is registered, and the initial pushes are skipped.
        if (MusicApp.getAppEnvironment().isNotLite()) {
            updateDownloadWhileListen(MusicApp.getSettings().isDownloadWhileListen());
            try {	// no need to do below initialization for LITE version.
                PlayerSettingsManager.getInstance(context).setSavePath(MusicApp.getSettings().getDownloadFolder());
            } catch (FileNotFoundException fe) {
                MusicSettings.logSettingsMessage("MusicSettingsWatcher", "Download path '" + MusicApp.getSettings().getDownloadFolder() + "' is NOT found");
            }
        }
    }
    
    /**
     * Held in a field because SharedPreferences keeps listeners weakly; a listener held nowhere
     * else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The new value is read again from MusicSettings rather than from the
            // sharedPreferences argument; the listener is registered only on that file.
            if ("lock_screen".equals(key)) {
                updateLockScreen(MusicApp.getSettings().isLockScreenOn());
            } else if ("download_while_listen".equals(key)) {
                updateDownloadWhileListen(MusicApp.getSettings().isDownloadWhileListen());
            } else if ("download_path_key".equals(key)){
                try {
                    // The path comes from DownloadProxy through getDownloadFolder. A missing
                    // folder only prints a stack trace here, whereas watch logs it.
                    PlayerSettingsManager.getInstance(context).setSavePath(MusicApp.getSettings().getDownloadFolder());
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            } else if ("switch_songs_when_shake".equals(key)) {
            	MusicProxy.setShakeEnabled(MusicApp.getSettings().isSwitchSongsWhenShake());
            } else if ("keep_screen_bright".equals(key)) {
                NotifyController.getInstance().notifyChanged(context, "com.lenovo.music.update_screen_state_action");
            }
        }
    };

    /**
     * Need to inform service lock screen preference setting changed.
     * @param isLockScreenOn
     */
    private void updateLockScreen(boolean isLockScreenOn) {
        MusicSettings.logSettingsMessage("MusicSettingsWatcher", "setLockScreenRemoteViewOn: " + isLockScreenOn);
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.lenovo.music.musicservicecommand.set_lockscreen");

        // The service receives the state as the string "on" or "off" in the command extra, not as
        // a boolean.
        if (isLockScreenOn) {
            intent.putExtra("command", "on");
        } else {
            intent.putExtra("command", "off");
        }
        context.startService(intent);
    }
    private void updateDownloadWhileListen(boolean shouldDownloadWhileListen) {
        MusicSettings.logSettingsMessage("MusicSettingsWatcher", "setShouldDownloadWhileListen: " + shouldDownloadWhileListen);
        // The argument is only logged. When getService returns null nothing is applied; otherwise
        // applyAutoSaveSetting is called without the value.
        if (MusicProxy.getService() != null) {
        	MusicProxy.getService().applyAutoSaveSetting();
        }
    }
}
