/*
 * Base class for the app's activity groups. On creation it binds the music service and registers
 * broadcast receivers and a media-store observer, and onDestroy undoes each of these. Queue
 * broadcasts become toasts. Each track-change broadcast restarts a 10-second timer whose runnable
 * records a play for the current local track if it is still playing. onResume and onStop refresh
 * the foreground flag passed to ToastUtils, and the unbindRequested flag decides whether a dropped
 * service connection is bound again.
 */
package com.lenovo.music.activity;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PlayRecordDbUtils;

import java.util.List;

public abstract class BaseActivity extends ActivityGroup {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.adjustOrientation(this);
        // The binding, receivers and observer set up here are each released in onDestroy.
        bindMusicService();
        registerReceivers();
        registerContentObserver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state.
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicProxy.checkActivityStateDelayed();
        // Toasts are only shown while the app is in the foreground
        boolean isAppOnForeground = isAppOnForeground();
        LogHelper.info("BaseActivity", "onResume isAppOnForeground = " + isAppOnForeground);
        // isAppOnForeground also returns true while the keyguard restricts input, so the flag
        // stays true behind a lock screen.
        if (isAppOnForeground) {
            ToastUtils.setAppOnForeground(true);
        } else {
            ToastUtils.setAppOnForeground(false);
        }
    }

    @Override
    protected void onPause() {
        MusicProxy.checkActivityStateDelayed();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // 不在前台，不进行任何提示
        boolean isAppOnForeground = isAppOnForeground();
        LogHelper.info("BaseActivity", "onStop isAppOnForeground = " + isAppOnForeground);
        if (isAppOnForeground) {
            ToastUtils.setAppOnForeground(true);
        } else {
            ToastUtils.setAppOnForeground(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        // Cancels any pending play-record runnable so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(updateRunnable);
        unbindMusicService();
        unregisterContentObserver();
        super.onDestroy();
    }

    /**
     * True once unbindMusicService has run, which stops onServiceDisconnected from binding again;
     * bindMusicService clears it.
     */
    private boolean unbindRequested;
    /**
     * The binder passed to onServiceConnected is not kept; the connection is used only for binding
     * and unbinding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            serviceConnection = this;  // anonymous class implements ServiceConnection
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceConnection = this;  // the same connection stays usable for rebinding and unbinding
            // A disconnect that was not requested, such as the service process dying, starts a new
            // bind with the same connection.
            if (!unbindRequested) {
                bindMusicService();
            }
        }
    };

    /**
     * Bind to the MusicService
     */
    public void bindMusicService() {
        unbindRequested = false;
        Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding lasts.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Safely unbind from the MusicService
     */
    public void unbindMusicService() {
        // Set before unbinding so that a disconnect callback arriving afterward does not bind
        // again.
        unbindRequested = true;
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver queueTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                Log.i("BaseActivity", "[onReceiver()]" + intent.getAction() + "<" + intent.getExtras()
                        + ">");
                // Both the action and the extras must be present; a broadcast without extras shows
                // no toast.
                if (null != intent.getAction() && null != intent.getExtras()) {
                    Bundle bundle = intent.getExtras();
                    // Actions are compared ignoring case; a single-song addition toasts the track
                    // name, and an empty or missing name shows nothing.
                    if ("com.lenovo.music.addmusictoqueue_action".equalsIgnoreCase(intent.getAction())
                            || "com.lenovo.music.inqueue_action".equalsIgnoreCase(intent
                                    .getAction())) {
                        String songName = bundle.getString("track_name");
                        if (!TextUtils.isEmpty(songName)) {
                            String tipStr = context.getString(R.string.playlist_add_song, songName);
                            ToastUtils.showToast(context, tipStr);
                        }
                    } else if ("com.lenovo.music.addmusicstoqueue_action".equalsIgnoreCase(intent
                            .getAction())) {
                        // A missing count defaults to 0, which shows no toast; a count of 3 picks
                        // the plural string for three songs.
                        int count = bundle.getInt("music_count", 0);
                        if (count > 0) {
                            String tipStr = MusicUtils.getPluralString(context,
                                    R.plurals.add_songs_to_queue, count);
                            ToastUtils.showToast(context, tipStr);
                        }
                    }
                }
            }
        }
    };

    private void registerReceivers() {
        IntentFilter queueTipfilter = new IntentFilter();
        queueTipfilter.addAction("com.lenovo.music.addmusictoqueue_action");
        queueTipfilter.addAction("com.lenovo.music.addmusicstoqueue_action");
        queueTipfilter.addAction("com.lenovo.music.inqueue_action");
        // The queue actions and the track-change action go to separate receivers;
        // unregisterReceivers removes both.
        registerReceiver(queueTipReceiver, queueTipfilter);
        IntentFilter metaChangeFilter = new IntentFilter();
        metaChangeFilter.addAction("com.lenovo.music.metachanged_action");
        registerReceiver(metaChangedReceiver, metaChangeFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * must run only once for each registerReceivers call.
     */
    public final void unregisterReceivers() {
        unregisterReceiver(queueTipReceiver);
        unregisterReceiver(metaChangedReceiver);
    }

    /**
     * Bound to the thread that creates the activity; it runs updateRunnable.
     */
    private Handler handler = new Handler();

    // Records the current track once, if it is still playing after the delay
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the recording when the stored last path already matches the current cache path,
            // ignoring case, so one track is not counted twice.
            if (TextUtils.isEmpty(MusicUtils.getLastPath())
                    || !MusicUtils.getLastPath().equalsIgnoreCase(MusicProxy.getCachePath())) {
                // Online tracks and paused playback are not recorded; the cache path is stored
                // first, so the check above fails for the same track on later runs.
                if (!MusicProxy.isCurrentOnline() && MusicProxy.isPlaying()) {
                    MusicUtils.setLastPath(MusicProxy.getCachePath());
                    PlayRecordDbUtils.recordPlay(BaseActivity.this, MusicProxy.getAudioId());
                }
            }
        }
    };

    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Ignored while the cache path is empty, so nothing is scheduled without a current
                // track.
                if (!TextUtils.isEmpty(MusicProxy.getCachePath())
                        && intent.getAction().equalsIgnoreCase(
                                "com.lenovo.music.metachanged_action")) {
                    try {
                        // Cancelling before reposting restarts the timer: if changes arrive at 0 s
                        // and 4 s, the runnable runs once, at 14 s.
                        handler.removeCallbacks(updateRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 10000 ms, so a track must still be current and playing ten seconds after the
                    // last change to be recorded.
                    handler.postDelayed(updateRunnable, 10000);
                }
            }
        }
    };

    private KeyguardManager keyguardManager;
    private ActivityManager activityManager;

    // 是否在前台执行
    private boolean isAppOnForeground() {
        // Both services are fetched on every call; the fields hold only the latest instances.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Returns a list of application processes that are running on the
        // device
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (appProcesses == null)
            return false;
        final String packageName = getPackageName();
        // Only the process named after the package is checked; it counts as foreground when its
        // importance is foreground or visible, or otherwise while the keyguard restricts input.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                } else {
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Created with a Handler on the creating thread, so onChange runs on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Any change to the external audio media store clears every play record, not only the
            // records of the changed tracks.
            PlayRecordDbUtils.deleteAllRecords(BaseActivity.this);
        }
    };

    private void registerContentObserver() {
        // Passing true also delivers changes to URIs below the external audio URI, such as single
        // tracks.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true, contentObserver);
    }

    private void unregisterContentObserver() {
        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
