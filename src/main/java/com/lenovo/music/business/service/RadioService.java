/*
 * Runs radio playback as an Android service that turns start commands, broadcasts and player
 * events into calls on the shared RadioPlayManager and PlayQueue singletons. onCreate registers
 * the command, play-state and headphone-unplug receivers and publishes the instance through
 * RadioServiceHolder; save() and onDestroy undo that. Playback state is mirrored to home-screen
 * widgets, to the lock screen via MusicProxy, and to an ongoing foreground notification whose
 * buttons send start commands back here. A floating desktop-lyrics view is shown or hidden
 * according to play state and whether an app activity is resumed. While it is shown, a timer
 * pushes the play position to it every 50 ms.
 */
package com.lenovo.music.business.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.RadioNotifyController;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayQueue;
import com.lenovo.music.business.manager.RadioPlayManager;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.plugin.MediaButtonIntentReceiver;
import com.lenovo.music.plugin.lyrics.desk.DesktopLrcHelper;
import com.lenovo.music.plugin.lyrics.desk.RadioDesktopLrcView;
import com.lenovo.music.plugin.widget.MediaAppBigWidgetProvider;
import com.lenovo.music.plugin.widget.MediaAppWidgetProvider;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class RadioService extends Service {
	private static final String TAG = "RadioService";
	/**
	 * Obtained in onCreate; every playback method checks it for null, so calls made before then do
	 * nothing.
	 */
	private volatile RadioPlayManager playbackManager = null;
	/**
	 * Start id of the most recent onStartCommand. The stop_service action passes it to
	 * stopSelf(int), so the stop is tied to the latest request.
	 */
	private int lastStartId = -1;
	/**
	 * Toggled by save(); true means the last save() call unregistered the command and play-state
	 * receivers.
	 */
	private boolean isSaved = false;
	private boolean isCommandReceiverRegistered = false;
	/**
	 * Set by updateNotification and cleared by removeNotification; the locale-change broadcast
	 * rebuilds the notification only while this is true.
	 */
	private boolean isForeground = false;
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Static flag set true in onCreate and false in onDestroy, readable without a service
	 * reference.
	 */
	public static boolean isServiceRunning = false;
	private MediaAppWidgetProvider mediaAppWidgetProvider = MediaAppWidgetProvider.getInstance();
	private MediaAppBigWidgetProvider mediaAppBigWidgetProvider = MediaAppBigWidgetProvider.getInstance();
	private Handler updateHandler;
	private AudioManager audioManager;
	private BroadcastReceiver noisyReceiver;
	private BroadcastReceiver commandReceiver;
	private boolean isPlayStateReceiverRegistered;
	private BroadcastReceiver playStateReceiver;
	private boolean isLrcReceiverRegistered;
	private BroadcastReceiver lrcReceiver;
	/**
	 * Static, so it reflects the one lyrics view in the process; showDesktopLrc and hideDesktopLrc
	 * check it to avoid creating a second view or timer.
	 */
	public static boolean isDesktopLrcShowing = false;
	private RadioDesktopLrcView desktopLrcView;
	private Timer timer;
	/**
	 * Delay in milliseconds that checkActivityStateDelayed waits before deciding whether to show
	 * or hide lyrics.
	 */
	private int desktopLrcCheckDelay = 15;
	/**
	 * Written from the timer thread on each tick while the lyrics view is expanded.
	 */
	private long lastLrcSyncTime = 0L;
	private Handler lrcRefreshHandler;

	public RadioService() {
		// Created in the constructor, so its messages run on the thread that builds the service.
		// Message 0 is the only one handled, and handlePlayerAction sends it.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					updateLockScreenPlayState();
				}

			}
		};
		noisyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Unplugging the audio output pauses without forcing, and only when the user
				// setting asks for it.
				if("android.media.AUDIO_BECOMING_NOISY".equals(action) && MusicApp.getSettings().isPauseMusicWhenEarphoneOff()) {
					pause(false);
				}

			}
		};
		commandReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(context, intent);
			}
		};
		isPlayStateReceiverRegistered = false;
		playStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Lyrics follow play state: they are shown while playing and no app activity is in
				// front, and hidden when not playing.
				if(RadioService.this.isPlaying()) {
					if(!MusicUtils.isAnyActivityResumed()) {
						RadioService.this.showDesktopLrc();
					}
				} else {
					RadioService.this.hideDesktopLrc();
				}

				// A screen-on broadcast hides the lyrics when an app activity is resumed, on top
				// of the play-state rule above.
				if("android.intent.action.SCREEN_ON".equals(intent.getAction()) && MusicUtils.isAnyActivityResumed()) {
					RadioService.this.hideDesktopLrc();
				}

			}
		};
		isLrcReceiverRegistered = false;
		lrcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.music.openlrc")) {
					RadioService.this.unlockDesktopLrc();
				}

			}
		};
		// Runs collapseSetting on this handler's thread; LrcTimerTask fires on a Timer thread and
		// only posts a message here.
		lrcRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(desktopLrcView != null) {
					desktopLrcView.collapseSetting();
				}

			}
		};
	}
	/**
	 * Listens for the audio-becoming-noisy broadcast; paired with unregisterNoisyReceiver in
	 * onDestroy.
	 */
	private void registerNoisyReceiver() {
		if(this.noisyReceiver != null) {
			LogHelper.info("RadioService", "registerNoisyReceiver!");
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.AUDIO_BECOMING_NOISY");
			this.registerReceiver(this.noisyReceiver, filter);
		}

	}
	private void unregisterNoisyReceiver() {
		if(this.noisyReceiver != null) {
			LogHelper.info("RadioService", "unregisterNoisyReceiver!");
			this.unregisterReceiver(this.noisyReceiver);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.verbose("RadioService", ">> onCreate");
        // The service starts without a foreground notification; updateNotification is what puts
        // one up.
        stopForeground(true);
		isServiceRunning = true;
		playbackManager = RadioPlayManager.getInstance(this);
		// Publishes this instance so other code can reach it, since onBind returns no binder.
		RadioServiceHolder.setService(this);
		audioManager = (AudioManager) this.getSystemService("audio");
		ComponentName rec = new ComponentName(this.getPackageName(), MediaButtonIntentReceiver.class.getName());
		// Routes hardware media buttons to MediaButtonIntentReceiver.
		audioManager.registerMediaButtonEventReceiver(rec);
		registerCommandReceiver();
		RadioNotifyController.getInstance().notifyChanged(this, "com.lenovo.music.radio.servicecreated_action");
		registerPlayStateReceiver();
		registerNoisyReceiver();
	}

	@Override
	public void onDestroy() {
		LogHelper.verbose("RadioService", ">> onDestroy");
        // Pushes the final play state to the lock screen before the player is torn down.
        updateLockScreenPlayState();
		hideDesktopLrc();
		// save() is what unregisters the command and play-state receivers here, provided its
		// toggle flag is not already set.
		save();
		RadioServiceHolder.setService(null);
		unregisterNoisyReceiver();
		unregisterLrcReceiver();
		isServiceRunning = false;
		// The player is destroyed last, after the holder is cleared and the receivers are
		// released.
		playbackManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		return this.handleCommand(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("RadioService", ">>>> onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("RadioService", ">>>> onBind()");
		// Returns null, so clients cannot bind; they use RadioServiceHolder instead.
		return null;
	}
	/**
	 * Dispatches start-command actions, including those sent by the notification buttons; the
	 * command extra is only logged here. A null intent yields 2, and every other intent yields 1
	 * whether or not an action matched. force_action defaults to true, so next without the extra
	 * still forces.
	 */
	private int handleCommand(Intent intent) {
		int result = 1;
		boolean force;

		if(intent == null) {
			result = 2;
		} else {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			force = intent.getBooleanExtra("force_action", true);
			LogHelper.info("RadioService", "onStartCommand: " + action + "/" + cmd + "/" + force);
			// Close leaves the foreground state and then exits the whole app through quit(true).
			if("com.lenovo.music.radioServicecommand.close".equals(action)) {
				this.stopForeground(true);
				this.quit(true);
			} else if("com.lenovo.music.radioServicecommand.previous".equals(action)) {
				this.previous();
			} else if("com.lenovo.music.radioServicecommand.play".equals(action)) {
				this.play();
			} else if("com.lenovo.music.radioServicecommand.next".equals(action)) {
				this.next(force);
			} else if("com.lenovo.music.desktoplyric_action".equals(action)) {
				if(isDesktopLrcShowing) {
					this.hideDesktopLrc();
					MusicApp.getSettings().setShowDesktopLyrics(false);
				} else {
					MusicApp.getSettings().setShowDesktopLyrics(true);
					this.showDesktopLrc();
				}
			} else if("com.lenovo.music.radioServicecommand.pause".equals(action)) {
				this.pause();
			} else if("com.lenovo.music.radioServicecommand.togglepause".equals(action)) {
				if(this.isPlaying()) {
					this.pause();
				} else {
					this.play();
				}
			} else if("com.lenovo.music.radioServicecommand.save".equals(action)) {
				this.save();
			} else if("com.lenovo.music.radioServicecommand.stop_service".equals(action)) {
				this.stopForeground(true);
				this.stopSelf(this.lastStartId);
			}
		}

		return result;
	}

	/**
	 * Alternates on each call. With isSaved false, it unregisters the command receiver, pushes the
	 * radio state to the widgets, unregisters the play-state receiver and sets the flag. With
	 * isSaved true, it only clears the flag. So the first and third calls do the work, and the
	 * second does nothing else. It is synchronized on this like the playback methods.
	 */
	public void save() {
		synchronized(this) {
			LogHelper.verbose("RadioService", ">> save");
			if(this.isSaved) {
				this.isSaved = false;
			} else {
				this.unregisterCommandReceiver();
				this.saveWidgetState(this);
				this.unregisterPlayStateReceiver();
				this.isSaved = true;
			}

		}
	}

	/**
	 * Notifies both widget sizes; the small widget receives the passed context, while the big
	 * widget always receives this service.
	 */
	public void saveWidgetState(Context context) {
		if(this.mediaAppWidgetProvider != null) {
			this.mediaAppWidgetProvider.notifyRadioChange(context);
		}

		if (mediaAppBigWidgetProvider != null) {
			mediaAppBigWidgetProvider.notifyRadioChange(this);
		}
	}

	/**
	 * Makes the same two notifications as saveWidgetState, always with this service as context. It
	 * is called after play-state, metadata and lyrics-visibility changes.
	 */
	public void refreshWidgets() {
		if (mediaAppBigWidgetProvider != null) {
			mediaAppBigWidgetProvider.notifyRadioChange(this);
		}

		if(this.mediaAppWidgetProvider != null) {
			this.mediaAppWidgetProvider.notifyRadioChange(this);
		}

	}
	/**
	 * Registers unconditionally, unlike the play-state receiver; isCommandReceiverRegistered lets
	 * unregisterCommandReceiver skip a second unregister.
	 */
	private void registerCommandReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
		mFilter.addAction("com.lenovo.music.radioServicecommand");
		mFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		mFilter.addAction("android.intent.action.LOCALE_CHANGED");
		mFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		mFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		mFilter.addAction("com.lenovo.music.radio.bigrefresh");
		mFilter.addAction("com.lenovo.music.radio.refresh");
		this.registerReceiver(this.commandReceiver, mFilter);
		this.isCommandReceiverRegistered = true;
	}

	private void unregisterCommandReceiver() {
		if(this.isCommandReceiverRegistered) {
			this.unregisterReceiver(this.commandReceiver);
			this.isCommandReceiverRegistered = false;
			LogHelper.info("RadioService", "mReceiver unregisterd ok.");
		} else {
			LogHelper.info("RadioService", "mReceiver not registerd.");
		}

	}

	/**
	 * Checks run in this order and the first match wins, mixing action tests with command-extra
	 * tests. For example, an intent with action radio.refresh and command appBigwidgetupdate
	 * updates the big widget with true, not the small one. The bigrefresh and refresh actions pass
	 * false as the last widget argument, while the command forms pass true. Unlike handleCommand,
	 * pause here honours force_action.
	 */
	private void handleBroadcast(Context context, Intent intent) {
		if(intent != null) {
			int[] appWidgetIds;
			boolean force;
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			force = intent.getBooleanExtra("force_action", true);
			LogHelper.info("RadioService", "---onStartCommand: " + action + "/" + cmd + "/" + force);
			if("ACTION_UPDATE_NOWPLAYING_THUMNAIL".equals(action)) {
				this.refreshWidgets();
				this.refreshLockScreen();
			} else if("appBigwidgetupdate".equals(cmd)) {
				appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				if (mediaAppBigWidgetProvider != null) {
					mediaAppBigWidgetProvider.updateRadioWidget(this, appWidgetIds, true);
				}
			} else if("com.lenovo.music.radio.bigrefresh".equals(action)) {
				appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				if (mediaAppBigWidgetProvider != null) {
					mediaAppBigWidgetProvider.updateRadioWidget(this, appWidgetIds, false);
				}
			} else if("appwidgetupdate".equals(cmd)) {
				appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				if(this.mediaAppWidgetProvider != null) {
					this.mediaAppWidgetProvider.updateRadioWidget(this, appWidgetIds, true);
				}
			} else if("com.lenovo.music.radio.refresh".equals(action)) {
				appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				if(this.mediaAppWidgetProvider != null) {
					this.mediaAppWidgetProvider.updateRadioWidget(this, appWidgetIds, false);
				}
			} else if("previous".equals(cmd)) {
				this.previous();
			} else if("play".equals(cmd)) {
				this.play();
			} else if("next".equals(cmd)) {
				this.next(force);
			} else if("pause".equals(cmd)) {
				this.pause(force);
			} else if("togglepause".equals(cmd)) {
				if(this.isPlaying()) {
					this.pause();
				} else {
					this.play();
				}
			} else if("stop".equals(cmd)) {
				this.quit(true);
			} else if("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
				this.stopPlayback();
			} else if("android.intent.action.LOCALE_CHANGED".equals(action) && this.playbackManager != null && this.isForeground()) {
				this.updateNotification();
			}
		}

	}

	public long getCurrentId() {
		synchronized(this) {
			return PlayQueue.getInstance().getCurrentId();
		}
	}

	public String getTitle() {
		synchronized(this) {
			return PlayQueue.getInstance().getCurrentTitle();
		}
	}

	public String getArtist() {
		synchronized(this) {
			return PlayQueue.getInstance().getCurrentArtist();
		}
	}

	/**
	 * Each playback entry point locks on this and does nothing when no manager has been obtained.
	 */
	public void play() {
		synchronized(this) {
			if(this.playbackManager != null) {
				playbackManager.resumeOrPlay();
			}

		}
	}

	public void stopPlayback() {
		synchronized(this) {
			if(this.playbackManager != null) {
				this.playbackManager.stop();
				removeNotification();
			}

		}
	}

	/**
	 * With false, only playback stops and the service lives on. With true, the app-wide quitting
	 * flag is set, receivers are released through save(), all activities are closed, and both this
	 * service and MusicService are stopped.
	 */
	public void quit(boolean isForceExit) {
        if(!isForceExit){
            Log.d(TAG,"isForceExit = "+isForceExit);
            stopPlayback();
        } else{
            Log.d(TAG,"isForceExit = "+isForceExit);
            MusicUtils.setQuiting(true);
            this.save();
            MusicUtils.destroyAllActivities();
            Intent intentQuit = new Intent(this, RadioService.class);
            this.stopService(intentQuit);
            Intent MusicQuit = new Intent(getApplicationContext(),MusicService.class);
            getApplicationContext().getApplicationContext().stopService(MusicQuit);
        }
	}

	public void pause() {
		pause(true);
	}

	/**
	 * Audio focus is reset before pausing. force goes straight to pauseInternal: it is true from
	 * pause(), and false from the headphone-unplug receiver.
	 */
	public void pause(boolean force) {
		synchronized(this) {
			if(this.playbackManager != null) {
				this.playbackManager.resetAudioFocus();
				playbackManager.pauseInternal(force);
			}

		}
	}

	public boolean isPlaying() {
		synchronized(this) {
			boolean playing = false;
			if(this.playbackManager != null) {
				playing = this.playbackManager.isStatePlaying();
			}

			return playing;
		}
	}

	public void previous() {
		synchronized(this) {
			if(this.playbackManager != null) {
				playbackManager.playPrevious();
			}

		}
	}

	public void forceNext() {
		next(true);
	}

	public void next(boolean force) {
		synchronized(this) {
			if(this.playbackManager != null) {
				playbackManager.playNext(force);
			}

		}
	}

	/**
	 * Returns -1 unless the player is both initialized and prepared, so callers must treat a
	 * negative value as unknown.
	 */
	public int getDuration() {
		synchronized(this) {
			int duration = -1;
			if(this.playbackManager != null && this.playbackManager.isInitialized() && this.playbackManager.isPrepared()) {
				duration = this.playbackManager.getDuration();
			}

			return duration;
		}
	}

	/**
	 * Follows the same -1 rule as getDuration; LrcTimerTask feeds this value to the lyrics view on
	 * every tick.
	 */
	public int getCurrentPosition() {
		synchronized(this) {
			int position = -1;
			if(this.playbackManager != null && this.playbackManager.isInitialized() && this.playbackManager.isPrepared()) {
				position = this.playbackManager.getCurrentPosition();
			}

			return position;
		}
	}

	/**
	 * Registers the unlock receiver before locking, so the open-lyrics broadcast reaches
	 * unlockDesktopLrc. The window lock is skipped if no view exists.
	 */
	public void lockDesktopLrcWithNotification() {
		this.registerLrcReceiver();
		DesktopLrcHelper.showLockNotification(this);
		DesktopLrcHelper.setLrcLocked(true);
		if(this.desktopLrcView != null) {
			this.desktopLrcView.lockWindow();
		}

	}

	/**
	 * Reverses lockDesktopLrcWithNotification; the receiver is dropped first, so it handles one
	 * unlock per lock.
	 */
	private void unlockDesktopLrc() {
		this.unregisterLrcReceiver();
		DesktopLrcHelper.cancelLockNotification(this);
		DesktopLrcHelper.setLrcLocked(false);
		if(this.desktopLrcView != null) {
			this.desktopLrcView.unlockWindow();
		}

	}

	/**
	 * After desktopLrcCheckDelay ms on the calling thread's looper, hides lyrics if any app
	 * activity is resumed and shows them otherwise.
	 */
	public void checkActivityStateDelayed() {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(MusicUtils.isAnyActivityResumed()) {
					RadioService.this.hideDesktopLrc();
				} else {
					RadioService.this.showDesktopLrc();
				}

			}
		}, this.desktopLrcCheckDelay);
	}

	/**
	 * Does nothing if lyrics are already shown, on pad products, or when the setting is off;
	 * otherwise it creates the view and starts the 50 ms timer.
	 */
	public void showDesktopLrc() {
		if(!isDesktopLrcShowing && !MusicUtils.isPadProduct() && MusicApp.getSettings().isShowDesktopLyrics()) {
			this.setDesktopLrcShown(true);
			this.startLrcTimer();
		}

	}

	public void hideDesktopLrc() {
		if(isDesktopLrcShowing) {
			this.stopLrcTimer();
			this.setDesktopLrcShown(false);
		}

	}

	/**
	 * Showing always builds a new view and refreshes its lyrics. Hiding clears the flag only when
	 * a view exists. In both cases the widgets are refreshed afterwards.
	 */
	private void setDesktopLrcShown(boolean show) {
		if(show) {
			isDesktopLrcShowing = true;
			desktopLrcView = new RadioDesktopLrcView(this);
			initDesktopLrcView();
		} else {
			if(desktopLrcView != null) {
				isDesktopLrcShowing = false;
				desktopLrcView.removeFromWindow(this);
				desktopLrcView = null;
			}
		}

		refreshWidgets();
	}

	private void initDesktopLrcView() {
		if(desktopLrcView != null) {
			desktopLrcView.refreshLrc();
		}

	}

	private void startLrcTimer() {
		Log.d("timer", "RadioService startTimer for desktoplrc is in.");
		timer = new Timer();
		// Uses a fixed-delay schedule with no initial delay and 50 ms between runs. A new Timer is
		// made on each call; showDesktopLrc limits this to one by checking the showing flag.
		timer.schedule(new LrcTimerTask(), 0L, 50L);
		Log.d("timer", "RadioService startTimer for desktoplrc is end.");
	}

	/**
	 * A cancelled Timer cannot be reused, so it is dropped here and startLrcTimer builds a fresh
	 * one.
	 */
	private void stopLrcTimer() {
		Log.d("timer", "RadioService timercancel for desktoplrc is in.");
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	public int getQueueSize() {
		synchronized(this) {
			int len = PlayQueue.getInstance().size();
			return len;
		}
	}

	/**
	 * Builds the RemoteViews and the notification once. Later calls only update the same
	 * RemoteViews the notification holds, then repost it through startForeground with id 1. Title
	 * and artist come from RadioServiceHolder, with a placeholder string for an unknown artist.
	 */
	public void updateNotification() {
		if (remoteViews == null) {
			remoteViews = new RemoteViews(getPackageName(), R.layout.newstatusbar);
		}
		String trackinfo = RadioServiceHolder.getTitle();
		String artist = RadioServiceHolder.getArtistName();
		if (MusicUtils.isUnknownName(artist)) {
			artist = getString(R.string.unknown_artist_name);
		}

		remoteViews.setTextViewText(android.R.id.title, trackinfo);
		remoteViews.setTextViewText(android.R.id.text1, artist);
		Intent intent;
		PendingIntent pendingIntent;
		// When the main activity exists and radio is playing, both the cover and the middle area
		// open it; otherwise the middle area opens the loading activity instead.
		if (MusicApp.getMainActivity() != null && isPlaying()) {
			intent = new Intent();
			intent.setAction("com.lenovo.music.activity.phone.MainActivity");
			intent.putExtra("collapse_statusbar", true);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.cover_view, pendingIntent);
			intent = new Intent();
			intent.setAction("com.lenovo.music.activity.phone.MainActivity");
			intent.putExtra("collapse_statusbar", true);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.middle_layout, pendingIntent);
		} else {
			intent = new Intent();
			intent.setAction("com.lenovo.music.activity.phone.MainActivity");
			intent.putExtra("collapse_statusbar", true);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.cover_view, pendingIntent);
			intent = new Intent("com.lenovo.music.ui.LeAppLoadingActivity");
			intent.putExtra("collapse_statusbar", true);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.middle_layout, pendingIntent);
		}
		// The buttons target this service explicitly with request code 0. Their actions differ, so
		// each yields a distinct PendingIntent, which handleCommand dispatches.
		intent = new Intent("com.lenovo.music.radioServicecommand.close");
		intent.setClass(this, RadioService.class);
		pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btn_close, pendingIntent);
		// The pause button's image and action follow the current state: pause while playing, play
		// otherwise.
		if (isPlaying()) {
			intent = new Intent("com.lenovo.music.radioServicecommand.pause");
			remoteViews.setImageViewResource(R.id.btn_pause, R.drawable.stat_notif_pause);
		} else {
			intent = new Intent("com.lenovo.music.radioServicecommand.play");
			remoteViews.setImageViewResource(R.id.btn_pause, R.drawable.stat_notif_play);
		}
		intent.setClass(this, RadioService.class);
		pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btn_pause, pendingIntent);
		intent = new Intent("com.lenovo.music.radioServicecommand.next");
		intent.putExtra("force_action", true);
		intent.setClass(this, RadioService.class);
		pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingIntent);
		// The background area and the notification's content intent both use an action that
		// handleCommand does not match.
		Intent nullIntent = new Intent("my.nullaction");
		pendingIntent = PendingIntent.getService(this, 0, nullIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.rl_newstatus, pendingIntent);
		if (notification == null) {
			notification = new Notification();
			notification.contentView = remoteViews;
			notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.ic_statusbaricon;
			notification.contentIntent = PendingIntent.getService(this, 0, nullIntent, 0);
			// Some ROMs expose this extra field; enable it through reflection when present
			if (PlaylistUtils.hasField("android.app.Notification", "contentViewTouchHandle")) {
				Class c = notification.getClass();
				try {
					Field field = c.getField("contentViewTouchHandle");
					field.setAccessible(true);
					// Reflection failures are only printed; the notification is still posted
					// below.
					field.setInt(notification, 1);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("RadioService", "Radio updateNotification.");
		// Posts and also refreshes the notification, because the same id is reused on every call.
		startForeground(1, notification);
		isForeground = true;
	}

	public void removeNotification() {
		this.stopForeground(true);
		isForeground = false;
	}

	public boolean isForeground() {
		return this.isForeground;
	}
	/**
	 * Guarded by its flag, so a second call does not register twice; the matching unregister
	 * swallows exceptions and clears the flag.
	 */
	private void registerPlayStateReceiver() {
		if(!isPlayStateReceiverRegistered) {
			IntentFilter playStateFilter = new IntentFilter();
			playStateFilter.addAction("com.lenovo.music.radio.playstatechanged_action");
			playStateFilter.addAction("android.intent.action.SCREEN_ON");
			this.registerReceiver(playStateReceiver, playStateFilter);
			isPlayStateReceiverRegistered = true;
		}

	}

	private void unregisterPlayStateReceiver() {
		if(isPlayStateReceiverRegistered) {
			try {
				this.unregisterReceiver(this.playStateReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isPlayStateReceiverRegistered = false;
		}

	}

	private void registerLrcReceiver() {
		if(!this.isLrcReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.music.openlrc");
			this.registerReceiver(this.lrcReceiver, filter);
			this.isLrcReceiverRegistered = true;
		}

	}

	private void unregisterLrcReceiver() {
		if(this.isLrcReceiverRegistered) {
			try {
				this.unregisterReceiver(this.lrcReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.isLrcReceiverRegistered = false;
		}

	}

	/**
	 * Both lock-screen updates go through the music service and are skipped when MusicProxy has
	 * none.
	 */
	private void updateLockScreenPlayState() {
		if (MusicProxy.getService() != null) {
			MusicProxy.getService().updateRadioPlaybackState();
		}
	}
	private void refreshLockScreen() {
		if (MusicProxy.getService() != null) {
			MusicProxy.getService().refreshRadioLockScreen();
		}
	}

	/**
	 * Play-state changes refresh the widgets and post message 0, so the lock-screen state updates
	 * on the handler's thread. Metadata changes refresh the widgets and the whole lock screen.
	 * Other actions are ignored.
	 */
	public void handlePlayerAction(String action) {
		if(!"com.lenovo.music.radio.playstatechanged_action".equals(action)) {
			if("com.lenovo.music.radio.metachanged_action".equals(action)) {
				this.refreshWidgets();
				this.refreshLockScreen();
			}
		} else {
			this.refreshWidgets();
			this.updateHandler.sendEmptyMessage(0);
		}

	}
	/**
	 * Runs on the Timer thread every 50 ms. While playing, it pushes the position to the lyrics
	 * text. Once the expanded settings panel has been open 3000 ms since its last click, it asks
	 * lrcRefreshHandler to collapse it. For example, a click at 10000 ms triggers a message on
	 * each tick from 13000 ms on, for as long as the view reports expanded.
	 */
	private class LrcTimerTask extends TimerTask {
		private LrcTimerTask() {
		}
		@Override
		public void run() {
			// Read into a local once, so a concurrent hide that nulls the field does not affect
			// this tick.
			RadioDesktopLrcView view = RadioService.this.desktopLrcView;
			if(RadioService.this.isPlaying() && view != null) {
				view.getDeslrc().updateProgress(RadioService.this.getCurrentPosition());
				if(view.isExpanded()) {
					RadioService.this.lastLrcSyncTime = System.currentTimeMillis();
					if(RadioService.this.lastLrcSyncTime - view.getSettingClickTime() >= 3000L) {
						RadioService.this.lrcRefreshHandler.sendEmptyMessage(0);
					}
				}
			}

		}
	}
}
