/*
 * Runs music playback as an Android service that returns no binder, so clients drive it through
 * start intents, broadcasts and the static MusicProxy hook that onCreate points at this instance.
 * onCreate gets the MediaPlayManager singleton, routes media buttons and a RemoteControlClient to
 * the lock screen, and registers receivers and content observers. It then reloads the saved queue
 * and schedules a background check that drops deleted tracks from the queue. Commands from every
 * entry point end in MediaPlayManager or QueueManager, mostly while holding the service's own
 * monitor, and mainHandler runs deferred work on the main thread. save() undoes the registrations
 * and persists the queue, and onDestroy calls it and then ends the whole process.
 */
package com.lenovo.music.business.service;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.music.utils.LogUtil;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MediaPlayManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayModeController;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.manager.RadioCoverManager;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.localsource.localdata.cache.observers.MediaObserverManager;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.plugin.MediaButtonIntentReceiver;
import com.lenovo.music.plugin.lebar.base.EventRegistry;
import com.lenovo.music.plugin.lockscreen.LockScreenStarter;
import com.lenovo.music.plugin.lyrics.desk.DesktopLrcHelper;
import com.lenovo.music.plugin.lyrics.desk.DesktopLrcView;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PermissionXml;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {

	private static final String TAG = "MusicService";

	/**
	 * Set once in onCreate from MediaPlayManager.getInstance and never cleared; volatile so the
	 * Timer and AsyncTask threads that read it see the assigned reference. Most callers still
	 * null-check it.
	 */
	private volatile MediaPlayManager playbackController = null;
	private AudioManager audioManager;
	/**
	 * Built once in onCreate with a pending broadcast aimed at MediaButtonIntentReceiver; playback
	 * state and metadata for the lock screen are pushed through this instance even while
	 * setLockScreenRemoteViewOn(false) has a different client registered.
	 */
	private RemoteControlClient mRemoteControlClient;

	/**
	 * Cleared on media eject, or in onCreate when external storage is not mounted; while false,
	 * startUpdateQueueTask does nothing.
	 */
	private boolean sdCardAvailable = true;

	/**
	 * Latest startId from onStartCommand; stopSelf(lastStartId) only stops the service if no newer
	 * start request has arrived since.
	 */
	private int lastStartId = -1;

	/**
	 * Toggled by save(): true after a full teardown, so the next call only resets it instead of
	 * unregistering everything again.
	 */
	private boolean saved = false;

	/**
	 * Both are filled by initLockScreenControllers in onCreate; refreshLockScreen and
	 * refreshRadioLockScreen read the iosMusicController flag and the keyguard lock state from
	 * them.
	 */
	private PermissionXml iosLockScreenController = null;
	private KeyguardManager kgm = null;

	/**
	 * Set when a start intent carries the headerset_click command, so queueListener starts
	 * playback once the restored queue is ready; cleared in onDestroy.
	 */
	private boolean headsetClicked = false;

	private boolean mainReceiverRegistered = false;

	/*
	 * 0: play state changed, 1: start queue update, 2: meta data changed,
	 * 3: destroy
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// isPlaying() is read when the message is handled, not when it is posted, so the lock
			// screen gets the player's state at that moment.
			case 0:
				mRemoteControlClient
						.setPlaybackState(isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING
								: RemoteControlClient.PLAYSTATE_PAUSED);
				break;
			// Senders remove any pending message 1 before posting, so a burst of media-store
			// changes or scanner events collapses into one queue check.
			case 1:
				startUpdateQueueTask();
				break;
			case 2:
				notifyMetaChanged();
				break;
			case 3:
				exitProcess();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * queueUpdating is set in onPreExecute and cleared on finish or cancel, all on the main
	 * thread; startUpdateQueueTask skips while it is true.
	 */
	private MediaDatabaseObserver mediaObserver = null;
	private QueueUpdateTask queueUpdateTask = null;
	private boolean queueUpdating = false;

	/**
	 * scanning is true while scanMediaLibrary polls the media store; the mount receiver starts no
	 * second scan during that time.
	 */
	private MediaScanTask mediaScanTask = null;
	private boolean scanning = false;

	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "ACTION_AUDIO_BECOMING_NOISY is received!");
			// Fires when audio output is about to move back to the speaker, for example when
			// headphones are pulled; the pause is not forced, as it is not a user action.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				if (MusicApp.getSettings().isPauseMusicWhenEarphoneOff()) {
					pausePlayback(false);
				}
			}
		}
	};

	/**
	 * Maps a file deleted in the file manager back to its MediaStore row and drops that track from
	 * the play queue.
	 */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri uri = intent.getData();
			// Decoding turns percent-escapes back into the characters stored in the DATA column.
			String data = Uri.decode(uri.toString());
			LogHelper.info(TAG, "deletionReceiver: action=" + action
					+ ", data=" + data);
			if ("com.mediatek.filemanager.ACTION_DELETE".equals(action)
					&& (data != null)) {
				// Backslash is escaped first so the escapes added next are not doubled; then the
				// LIKE wildcards % and _ get a backslash and single quotes are doubled for the SQL
				// literal. For example a_b%'c becomes a\_b\%''c.
				data = data.replace("\\", "\\\\").replace("%", "\\%")
						.replace("_", "\\_").replaceAll("'", "''");

				LogHelper.info(TAG, "deletionReceiver: data=" + data);

				String where = MediaStore.Audio.Media.DATA + " LIKE '%"
						+ data.replaceFirst("file:///", "") + "' ESCAPE '\\'";

				LogHelper.info(TAG, "deletionReceiver: where=" + where);
				Cursor cursor = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID }, where,
						null, null);

				if (cursor != null) {
					// Only the first matching row is used, so only one queue entry is removed per
					// delete broadcast.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int colIdx = cursor
								.getColumnIndex(MediaStore.Audio.Media._ID);
						int trackId = cursor.getInt(colIdx);
						LogHelper.info(TAG,
								"deletionReceiver: track id=" + trackId);
						QueueManager queue = QueueManager.getInstance(MusicService.this);
						queue.removeAt(queue.indexOfAudio(trackId));
					}
					cursor.close();
				} else {
					LogHelper.error(TAG, "Cannot find " + uri.toString()
							+ " in DB!");
				}
			}
		}
	};

	/**
	 * Runs on mainHandler and replaces any pending message 2 with a new one, so several
	 * love-playlist edits produce one metadata notice, sent only when nothing is playing.
	 */
	private ContentObserver loveObserver = new ContentObserver(mainHandler) {
		@Override
		public void onChange(boolean selfChange) {
			LogHelper.verbose(TAG, "LovePlaylistObserver changed");
			if (mainHandler != null) {
				mainHandler.removeMessages(2);
				mainHandler.sendEmptyMessage(2);
			}
		}
	};

	private boolean loveObserverRegistered = false;

	/**
	 * QueueManager calls this after reloadQueue; saved playback state is restored only when the
	 * remember-last-position setting is on, and playback then starts only if a headset click
	 * started the service.
	 */
	private QueueManager.OnQueueReloadListener queueListener = new QueueManager.OnQueueReloadListener() {

		@Override
		public void onReloaded() {
			if (MusicApp.getSettings().isRememberLastPosition()) {
				if (playbackController != null) {
					playbackController.restorePlaybackState();
					if (headsetClicked) {
						play();
					}
				}
			}
		}

	};

	private boolean fmExitRegistered = false;
	/**
	 * When the FM exit broadcast arrives, media-button events are routed to
	 * MediaButtonIntentReceiver again.
	 */
	private BroadcastReceiver fmExitReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mFmExitReceiver onReceive is in.");
			registerMediaButtonEvent();
		}
	};
	private boolean deleteReceiverRegistered = false;

	private boolean mediaObserverRegistered = false;

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			handleBroadcastCommand(context, intent);
		}
	};

	/**
	 * Set by ACTION_SHUTDOWN; afterwards startUpdateQueueTask refuses to start any queue update.
	 */
	private boolean shutdown = false;

	private BroadcastReceiver mediaMountReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
					// Cancelling with false lets a running scan finish its current query; its
					// onCancelled still clears scanning and the task field.
					if (mediaScanTask != null) {
						mediaScanTask.cancel(false);
					}

					// Media-store changes during removal no longer schedule queue checks;
					// registration comes back only when a later scan finishes.
					unregisterMediaObserver();

					sdCardAvailable = false;
					stopPlayback();
				} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
					sdCardAvailable = true;
					// A new scan re-registers the media observer and schedules one queue check
					// when it completes; none is started while one is already scanning.
					if (!scanning) {
						mediaScanTask = new MediaScanTask();
						mediaScanTask.execute(new Void[0]);
					}
				}
			}
		}
	};

	private boolean playStateRegistered = false;

	/**
	 * Static so code holding no service reference can read it; it changes only in
	 * setDesktopLrcShown.
	 */
	public static boolean desktopLrcShown = false;

	/**
	 * On each play-state change or screen-on, floating lyrics are shown while playing only if no
	 * activity of the app is resumed, and hidden when playback stops; a screen-on with a resumed
	 * activity hides them too.
	 */
	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (MusicProxy.isPlaying()) {
				if (!MusicUtils.isAnyActivityResumed()) {
					MusicProxy.showDesktopLrcIfPlaying();
				}
			} else { 
				hideDesktopLrcIfShown();
			}

			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (MusicUtils.isAnyActivityResumed()) {
					hideDesktopLrcIfShown();
				}
			}
		}
	};

	private boolean lrcReceiverRegistered = false;
	/**
	 * forceQuit sends the same com.music.openlrc broadcast, so quitting also unlocks the lyrics
	 * view and cancels its lock notification.
	 */
	private BroadcastReceiver lrcReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.music.openlrc")) {
				unlockDesktopLrc();
			}
		}
	};

	/**
	 * Runs every 50 ms on the Timer thread started by startLrcTimer, moving lyrics to the current
	 * play position.
	 */
	private class DesktopLrcUpdateTask extends TimerTask {

		@Override
		public void run() {

			// A local copy is taken because the main thread can null desktopLrcView in
			// setDesktopLrcShown(false) between the check and the use.
			DesktopLrcView view = desktopLrcView;
			if (MusicProxy.isPlaying() && view != null) {

				view.getDeslrc().updateProgress(
						MusicProxy.getCurrentPosition());
				// With the settings panel open, each tick at least 3000 ms after the last settings
				// click asks lrcHandler to collapse it, e.g. a click at t and a tick at t+3050
				// sends one; ticks keep sending until the view reports collapsed.
				if (view.isExpanded()) {
					lastLrcTime = System.currentTimeMillis();
					if ((lastLrcTime - view.getSettingClickTime()) >= 3000) {
						lrcHandler.sendEmptyMessage(0);
					}
				}
			}

		}

	}

	/**
	 * Non-null only between startLrcTimer and cancelLrcTimer.
	 */
	private Timer lrcTimer;
	/**
	 * Delay in milliseconds used by checkActivityStateDelayed.
	 */
	private int desktopLrcCheckDelay = 15;

	private DesktopLrcView desktopLrcView;
	private long lastLrcTime = 0;

	/**
	 * Created on the service's main thread, so collapseSettings runs there and not on the Timer
	 * thread that requests it.
	 */
	private Handler lrcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (desktopLrcView != null) {
				desktopLrcView.collapseSettings();
			}
		};
	};

	// Applies the equalizer effects for the current headset state
	private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isHeadsetOn = false;

			if ((null != intent) && (null != intent.getAction())
					&& Intent.ACTION_HEADSET_PLUG.equalsIgnoreCase(intent.getAction())) {
				try {
					AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// The headset counts as on when the wired plug state extra is 1 or Bluetooth
					// A2DP is active, so unplugging a wired headset while Bluetooth audio is on
					// keeps the effects enabled.
					isHeadsetOn = (intent.getIntExtra("state", 0) == 1)
							|| localAudioManager.isBluetoothA2dpOn();

					boolean isPrepared = isPrepared();
					boolean isEqualizerEnabled = EqualizerHelper
							.isEffectEnabled(context);
					boolean isPlaying = isPlaying();
					int audioSessionId = getAudioSessionId();

					LogHelper.info(TAG, "[mHeadsetReceiver.onReceive()] <"
							+ "audioSessionId=" + audioSessionId + ", "
							+ "isHeadsetOn=" + isHeadsetOn + ", "
							+ "isPrepared=" + isPrepared + ", "
							+ "isEqualizerEnabled=" + isEqualizerEnabled + ", "
							+ "isPlaying=" + isPlaying + ">");
					// With the equalizer disabled nothing is changed, whatever the headset state.
					if (isEqualizerEnabled) {

						if (isHeadsetOn) {
							EqualizerHelper.setAroundEffectEnabled(context,
									audioSessionId, true, isHeadsetOn);
							EqualizerHelper.setBassEffectEnabled(context,
									audioSessionId, true, isHeadsetOn);
							// Only during playback is the player refreshed, and 100 ms later the
							// left and right volumes stored by the effect (indexes 0 and 1) are
							// applied again.
							if (isPlaying) {
								playbackController.refreshPlayer();
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										float[] mVolumesFromEffect = EqualizerHelper
												.getSoundVolume(context);
										setVolume(mVolumesFromEffect[0],
												mVolumesFromEffect[1]);
									}
								}, 100);
							}
						} else {
							EqualizerHelper.setAroundEffectEnabled(context,
									audioSessionId, false, isHeadsetOn);
							EqualizerHelper.setBassEffectEnabled(context,
									audioSessionId, false, isHeadsetOn);
						}
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
	};

	public void stopLockScreen() {
		Log.i(TAG, "----> stop music lockscreen");
		// STOPPED state lets the lock screen drop this player's controls.
		mRemoteControlClient.setPlaybackState(mRemoteControlClient.PLAYSTATE_STOPPED);
	}

	/**
	 * Widgets are refreshed before System.exit so they are redrawn before the process ends.
	 */
	private void exitProcess() {
		LogHelper.info(TAG, "doDestory ");
		NotifyController.getInstance().refreshWidgets(this);
		System.exit(0);
	}

	private void notifyMetaChanged() {
		// Sent only while not playing; reached from love-playlist changes through message 2.
		if (!isPlaying()) {
			NotifyController.getInstance().notifyChanged(this,
					"com.lenovo.music.metachanged_action");
		}
	}

	/**
	 * Runs on the main thread from message 1; a request arriving while an update runs is dropped
	 * rather than queued.
	 */
	private void startUpdateQueueTask() {
		if (sdCardAvailable) {
			Log.d(TAG, "isShutDown = " + shutdown);
			if (shutdown) {
				Log.d(TAG, "is shut down ,startUpdateQueueTask return");
			} else {
				if (queueUpdating == false) {
					if ((queueUpdateTask != null)
							&& !queueUpdateTask.isCancelled()) {
						// A leftover task that is not already cancelled is cancelled and forgotten
						// before a new one starts.
						queueUpdateTask.cancel(true);
						queueUpdateTask = null;
					}

					queueUpdateTask = new QueueUpdateTask();
					// The string argument is passed through but never read by
					// updateQueueInBackground.
					queueUpdateTask.execute(new String[] { "" });
				}
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread and removes local tracks whose audio id no longer exists
	 * in the media store; online entries are always kept.
	 */
	private void updateQueue() {
		LogHelper.info(TAG, "updateQueue");
		QueueManager queueManager = QueueManager.getInstance(this);
		int oldSize = queueManager.getSize();
		if (oldSize != 0) { // only if there is something in the queue
			List<MusicItem> playlist = queueManager.getQueue();
			// The loop reads a copy so index i keeps pointing at original positions while entries
			// are removed from the live queue list.
			List<MusicItem> list = new LinkedList<MusicItem>(playlist);
			int curPos = queueManager.getPosition();
			int nowCurPos = curPos;
			boolean isPlaying = false;
			// Example: 5 items, curPos 3, items 1 and 3 missing; i=1 lowers nowCurPos to 2, i=3
			// stops the current track, leaving 3 items with position 2 on the item that followed
			// the removed one.
			for (int i = 0; i < oldSize; i++) {
				MusicItem entry = list.get(i);
				if (entry != null && !entry.isOnline()
						&& !queueManager.existsAudio(entry.getAudioId())) {
					playlist.remove(entry);
					queueManager.removeFromDb(entry);
					if (i == curPos) {
						// the current item was removed, so stop it; it is
						// replayed from the new position afterwards
						if (isPlaying()) {
							// The local flag remembers the removed track was playing, so playback
							// restarts from the new position; a paused track is stopped but not
							// resumed.
							isPlaying = true;
							stopPlayback();
						} else {
							if (isPaused()) {
								stopPlayback();
							}
						}
						// If the removed current track was last, the position moves back one, e.g.
						// 4 items with curPos 3 gives nowCurPos 2.
						if (curPos == oldSize - 1) {
							// deleted the last item of a list that was playing,
							// so need to slide back
							nowCurPos--;
						}
					} else {
						// deleted another item so need to check if current
						// position is still valid
						if (curPos > i) {
							nowCurPos--;
						}
					}
				}
			}
			int size = playlist.size();
			// An emptied queue gets position -1, meaning no current track.
			if (size == 0) {
				queueManager.setPosition(-1);
			} else {
				// Clamping keeps the position inside 0..size-1 after several decrements or
				// removals.
				if (nowCurPos < 0) {
					nowCurPos = 0;
				} else if (nowCurPos >= size) {
					nowCurPos = size - 1;
				}

				LogHelper
						.error(TAG, "  updateQueue   CurrentMusic : "
								+ queueManager.getCurrentId() + " curPos "
								+ curPos + " nowCurPos =" + nowCurPos
								+ " size =" + size + " oldSize =" + oldSize);

				// Position and playback are touched only when something was removed.
				if (size != oldSize) {
					queueManager.setPosition(nowCurPos);
					if (isPlaying) {
						playCurrentMusic();
					}
				}
			}
		}
	}

	private void registerNoisyReceiver() {
		if (noisyReceiver != null) {
			LogHelper.info(TAG, "registerNoisyReceiver!");
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

			registerReceiver(noisyReceiver, iFilter);
		}
	}

	private void unregisterNoisyReceiver() {
		if (noisyReceiver != null) {
			LogHelper.info(TAG, "unregisterNoisyReceiver!");
			unregisterReceiver(noisyReceiver);
		}
	}

	/*
	 * Register the observer of the love playlist.
	 */
	private void registerLoveObserver() {
		// Does nothing if already registered or if the love playlist id is -1; the flag then stays
		// false, so later calls such as toggleLove retry.
		if (!loveObserverRegistered) {
			long lovestId = PlaylistHelper.getLovePlaylistId(this);
			if (lovestId != -1) {
				ContentResolver resolver = getContentResolver();
				if (resolver != null) {
					Uri lovestUri = MediaStore.Audio.Playlists.Members
							.getContentUri("external", lovestId);
					// Descendant URIs are observed too, so changes to any member row of the love
					// playlist fire loveObserver.
					resolver.registerContentObserver(lovestUri, true,
							loveObserver);
					loveObserverRegistered = true;
				}
			}
		}
	}

	/*
	 * Unregister the observer of the love playlist.
	 */
	private void unregisterLoveObserver() {
		if (loveObserverRegistered) {
			ContentResolver resolver = getContentResolver();
			if (resolver != null) {
				resolver.unregisterContentObserver(loveObserver);
				loveObserverRegistered = false;
			}
		}
	}

	public void onCreate() {
		super.onCreate();

		LogHelper.verbose(TAG, ">> onCreate");

		stopForeground(true);

		// The controller and MusicProxy's reference are set up first, because getAudioSessionId
		// and the listeners below rely on them.
		playbackController = MediaPlayManager.getInstance(this);
		MusicProxy.setService(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName rec = new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(rec);
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(rec);
		// An explicit component makes the pending broadcast reach only MediaButtonIntentReceiver.
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
				mediaButtonIntent, 0);
		mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
		
		// These six flags are applied only when the lock-screen setting is on;
		// setLockScreenRemoteViewOn, called later with the same setting, registers again and sets
		// the same six.
		int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
				| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_NEXT
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP;
		if (MusicApp.getSettings().isLockScreenOn()) {
			audioManager.registerRemoteControlClient(mRemoteControlClient);
			mRemoteControlClient
					.setTransportControlFlags(flags);
		}
		initLockScreenControllers();

		registerMainReceiver();
		LockScreenStarter.register(this);

		registerMediaMountReceiver();

		// Opens an audio-effect control session for the player's session id so equalizer apps can
		// attach; save() sends the matching close broadcast.
		Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		Log.i(TAG, "[onCreate()] <getAudioSessionId()="+ getAudioSessionId() + ">");
		i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
		i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
		sendBroadcast(i);

		final String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			sdCardAvailable = false;
		} else {
			// do not wait for load when onCreate
			// just make the thread to do the task
			mainHandler.removeMessages(1);
			mainHandler.sendEmptyMessage(1);
		}

		// The listener is set before reloadQueue so the reload's completion reaches queueListener.
		QueueManager.getInstance(this).setListener(queueListener);

		QueueManager.getInstance(this).reloadQueue();

		registerMediaObserver();
		MediaObserverManager.getInstance(this).registerObservers();
		registerLoveObserver();
		registerDeleteReceiver();

		registerFmExitReceiver();
		NotifyController.getInstance().notifyChanged(this,
				"com.lenovo.music.servicecreated_action");

		registerPlayStateReceiver();

		setLockScreenRemoteViewOn(MusicApp.getSettings().isLockScreenOn());

		registerNoisyReceiver();

		registerHeadsetReceiver();
	}

	private void initLockScreenControllers() {
		iosLockScreenController = PermissionXml.getInstance();
		kgm = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public void onDestroy() {
		LogHelper.verbose(TAG, ">> onDestroy");

		// save() removes most registrations; the noisy and headset receivers and the shared
		// observers are removed here afterwards.
		save();

		headsetClicked = false;

		MusicUtils.setQuiting(false);

		MusicProxy.setService(null);
		
		EqualizerHelper.saveVolume(this);
		unregisterNoisyReceiver();

		unregisterHeadsetReceiver();
		EventRegistry.getInstance().clear();
		MediaObserverManager.getInstance(this).unregisterObservers();
		
		// Sleeps 500 ms on the main thread, then ends the whole process with System.exit.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		return handleStartCommand(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG,">>>> onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG,">>>> onBind()");
		return null;
	}
	
	/*
	 * register KEYCODE_MEDIA_BUTTON
	 */
	public void registerMediaButtonEvent() {
		ComponentName rec = new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(rec);
		Log.d(TAG, "registerMediaButtonEvent is in.");
	}

	private int handleStartCommand(Intent intent) {
		// START_STICKY asks Android to recreate the service after it is killed; such a restart
		// delivers a null intent, which returns START_NOT_STICKY.
		int ret = START_STICKY;

		if (intent != null) {
			final String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			// Extra missing means force true, so "next" from an intent without it is forced.
			boolean force = intent.getBooleanExtra("force_action", true);
			// Set before the action is dispatched, so a queue reload finishing later sees it.
			if (cmd != null && cmd.equals("headerset_click")) {
				headsetClicked = true;
			}
			LogHelper.info(TAG, "onStartCommand1: " + action + "/" + cmd + "/"
					+ force);
			if ("com.lenovo.music.musicservicecommand.close"
					.equals(action)) {
				stopForeground(true);
				exitService(true);
			} else if ("com.lenovo.music.musicservicecommand.love"
					.equals(action)) {
				toggleLove();
			} else if ("com.lenovo.music.musicservicecommand.previous"
					.equals(action)) {
				playPrevious();
			} else if ("com.lenovo.music.musicservicecommand.play"
					.equals(action)) {
				play();
			} else if ("com.lenovo.music.musicservicecommand.next"
					.equals(action)) {
				playNextWithForce(force);
			} else if ("com.lenovo.music.playmodechanged_action".equals(action)) {
				// Cycling the play mode is ignored while the queue is empty.
				if (getQueueSize() > 0) {
					nextPlayMode();
				}
			} else if ("com.lenovo.music.desktoplyric_action".equals(action)) {
				// Toggles floating lyrics and stores the setting; showDesktopLrcIfEnabled still
				// shows nothing on pad products although the setting is saved as true.
				if (desktopLrcShown) {
					hideDesktopLrcIfShown();
					MusicApp.getSettings().setShowDesktopLyrics(false);
				} else {
					MusicApp.getSettings().setShowDesktopLyrics(true);
					showDesktopLrcIfEnabled();
				}
			} else if ("com.lenovo.music.musicservicecommand.pause"
					.equals(action)) {
				pause();
			} else if ("com.lenovo.music.musicservicecommand.togglepause"
					.equals(action)) {
				if (isPlaying()) {
					pause();
				} else {
					play();
				}
			} else if ("com.lenovo.music.musicservicecommand.save"
					.equals(action)) {
				save();
			} else if ("com.lenovo.music.musicservicecommand.stop_service"
					.equals(action)) {
				stopForeground(true);
				// The service stops only if lastStartId is still the latest start request.
				stopSelf(lastStartId);
			} else if ("com.lenovo.music.musicservicecommand.set_lockscreen"
					.equals(action)) {
				// Command "on" registers lock-screen controls; any other value unregisters them.
				if (cmd.equals("on")) {
					setLockScreenRemoteViewOn(true);
				} else {
					setLockScreenRemoteViewOn(false);
				}
			}
		} else {
			ret = START_NOT_STICKY;
		}
		return ret;
	}

	public void save() {
		// Holds the service monitor so playback commands cannot run during teardown.
		synchronized (this) {
			LogHelper.verbose(TAG, ">> save");

			// The first call tears down and sets saved; the second only clears it; a third would
			// tear down again.
			if (saved) {
				saved = false;
			} else {
				try {
					// Closes the effect session opened in onCreate; any failure is ignored so the
					// queue is still persisted.
					Intent i = new Intent(
							AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
					i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
							getAudioSessionId());
					i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
					sendBroadcast(i);
				} catch (Exception e) {
				}

				// Position, queue and playback state are written before the player is released.
				QueueManager.getInstance(this).savePosition();
				QueueManager.getInstance(this).saveQueue();

				QueueManager.getInstance(this).savePlaybackState();
				// close the mediaplayer
				playbackController.release();
				audioManager.unregisterRemoteControlClient(mRemoteControlClient);

				unregisterMainReceiver();
				LockScreenStarter.unregister(this);

				// The mount receiver is nulled after unregistering, so later saves skip it;
				// nothing registers it again.
				if (mediaMountReceiver != null) {
					unregisterReceiver(mediaMountReceiver);
					mediaMountReceiver = null;
				}

				unregisterMediaObserver();
				unregisterLoveObserver();
				unregisterDeleteReceiver();

				unregisterPlayStateReceiver();
				unregisterFmExitReceiver();

				NotifyController.getInstance().refreshWidgets(this);

				saved = true;
			}
		}
	}

	private void toggleLove() {
		// Love state changes only for local tracks; an online track still triggers the metadata
		// notice below.
		if (!MusicProxy.isCurrentOnline()) {
			unregisterLoveObserver();

			// the observer is paused while the media store is changed
			if (PlaylistHelper.isLoveSong(MusicProxy.getAudioId())) {
				PlaylistHelper.removeSongFromLovePlaylist(
						getApplicationContext(), MusicProxy.getAudioId());
			} else {
				PlaylistHelper.addSongToLovePlaylist(getApplicationContext(),
						MusicProxy.getAudioId());
			}

			registerLoveObserver();
		}
		NotifyController.getInstance().notifyChanged(this,
				"com.lenovo.music.metachanged_action");
	}

	private void registerFmExitReceiver() {
		if (!fmExitRegistered) {
			Log.d(TAG, "registerFmExitReceiver IS IN.");
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("ACTION_INTENT_FM_EXIT");
			registerReceiver(fmExitReceiver, iFilter);
			fmExitRegistered = true;
		}
	}

	private void registerDeleteReceiver() {
		if (!deleteReceiverRegistered) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.mediatek.filemanager.ACTION_DELETE");
			// With a data scheme in the filter, only intents carrying file: URI data match this
			// receiver.
			iFilter.addDataScheme("file");
			registerReceiver(deleteReceiver, iFilter);
			deleteReceiverRegistered = true;
		}
	}

	private void unregisterDeleteReceiver() {
		if (deleteReceiverRegistered) {
			try {
				unregisterReceiver(deleteReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			deleteReceiverRegistered = false;
		}
	}

	private void unregisterFmExitReceiver() {
		if (fmExitRegistered) {
			try {
				unregisterReceiver(fmExitReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			fmExitRegistered = false;
		}
	}

	private void registerMediaObserver() {
		if (!mediaObserverRegistered) {
			if (mediaObserver == null) {
				// Created once and reused; it posts to mainHandler, which debounces the changes.
				mediaObserver = new MediaDatabaseObserver(mainHandler);
			}

			getContentResolver().registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
					mediaObserver);
			mediaObserverRegistered = true;
		}
	}

	private void unregisterMediaObserver() {
		if (mediaObserverRegistered && mediaObserver != null) {
			// The flag is cleared before unregistering, so an onChange already queued sees false
			// and schedules nothing.
			mediaObserverRegistered = false;
			getContentResolver().unregisterContentObserver(mediaObserver);
		}
	}

	private void registerMainReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
		mFilter.addAction("com.lenovo.music.musicservicecommand");
		mFilter.addAction("com.lenovo.music.musicservicecommand.love");
		mFilter.addAction(Intent.ACTION_SHUTDOWN);
		mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		mFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mFilter.addAction("com.lenovo.music.bigrefresh");
		mFilter.addAction("com.lenovo.music.refresh");
		registerReceiver(mainReceiver, mFilter);
		mainReceiverRegistered = true;
	}

	private void unregisterMainReceiver() {
		if (mainReceiverRegistered) {
			unregisterReceiver(mainReceiver);
			mainReceiverRegistered = false;

			LogHelper.info(TAG, "mReceiver unregisterd ok.");
		} else {
			LogHelper.info(TAG, "mReceiver not registerd.");
		}
	}

	/**
	 * Branches are tested in order, so a broadcast with a recognised command extra is handled by
	 * that command before any system action branch is considered.
	 */
	private void handleBroadcastCommand(Context context, Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			final String cmd = intent.getStringExtra("command");
			boolean force = intent.getBooleanExtra("force_action", true);

			LogHelper.info(TAG, "onStartCommand2: " + action + "/" + cmd + "/"
					+ force);
			// Redraws the playback notification and the lock-screen metadata.
			if ("ACTION_UPDATE_NOWPLAYING_THUMNAIL".equals(action)) {
				if (playbackController != null) {
					playbackController.updateNotification();
				}
				refreshLockScreen();
			} else if ("appBigwidgetupdate".equals(cmd)
					|| "com.lenovo.music.bigrefresh"
							.equals(action)) {
				// The widget id array is passed as received, possibly null, to NotifyController.
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				NotifyController.getInstance().updateBigWidgets(this,
						appWidgetIds);
			} else if ("appwidgetupdate".equals(cmd)
					|| "com.lenovo.music.refresh"
							.equals(action)) {
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				NotifyController.getInstance().updateSmallWidgets(this,
						appWidgetIds);
			} else if ("previous".equals(cmd)) {
				playPrevious();
			} else if ("play".equals(cmd)) {
				play();
			} else if ("next".equals(cmd)) {
				playNextWithForce(force);
			} else if ("addlove".equals(cmd)) {
				toggleLove();
			} else if ("pause".equals(cmd)) {
				// Unlike the start-command pause, which always forces, this uses the force_action
				// extra, defaulting to true.
				pausePlayback(force);
			} else if ("togglepause".equals(cmd)) {
				if (isPlaying()) {
					pause();
				} else {
					play();
				}
			} else if ("stop".equals(cmd)) {
				exitService(true);
			} else if (Intent.ACTION_SHUTDOWN.equals(action)) {
				// Set before stopping so any queue update requested later is refused.
				shutdown = true;
				stopPlayback();
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				if (playbackController != null) {
					if (playbackController.isNotificationShown()) {
						playbackController.updateNotification();
					}
				}
			} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				// A starting media scan schedules a queue check through message 1.
				mainHandler.removeMessages(1);
				mainHandler.sendEmptyMessage(1);
			}
		}
	}

	private void registerMediaMountReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addDataScheme("file");
		registerReceiver(mediaMountReceiver, iFilter);
	}

	public int getQueuePosition() {
		// The queue accessors below lock the service monitor like the playback commands, so they
		// wait while play() blocks on a queue reload.
		synchronized (this) {
			return QueueManager.getInstance(this).getPosition();
		}
	}

	public void setQueuePosition(int pos) {
		synchronized (this) {
			QueueManager.getInstance(this).setPosition(pos);
		}
	}

	public int getQueueSize() {
		synchronized (this) {
			return QueueManager.getInstance(this).getSize();
		}
	}

	public String getCurrentCachePath() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentCachePath();
		}
	}

	public String getCurrentPath() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentPath();
		}
	}

	public long getCurrentAudioId() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentId();
		}
	}

	public String getTrackName() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentTitle();
		}
	}

	public String getArtistName() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentArtist();
		}
	}

	public String getAlbumName() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentAlbum();
		}
	}

	public long getCurrentAlbumId() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentAlbumId();
		}
	}

	public void setPlayMode(final int playModeFromFile) {
		synchronized (this) {
			PlayModeController.getInstance(this).setPlayMode(playModeFromFile);
		}
	}

	public int getPlayMode() {
		synchronized (this) {
			return PlayModeController.getInstance(this).getPlayMode();
		}
	}

	public void playOnlineList(List<Music2> list, final Music2 music, boolean isOfflineSuccess) {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.playOnlineList(list, music, isOfflineSuccess);
			}
		}
	}

	public void playAll(final long[] list, int position) {
		synchronized (this) {
			// A null or empty list is ignored and playback is left as it is.
			if (list == null || list.length == 0) {
				return;
			}

			// play mode 2 picks a random start position
			if (position < 0) {
				// Out-of-range positions are clamped: with 5 tracks, -1 becomes 0 and 9 becomes 4;
				// in play mode 2 either one becomes nextRandom(5) instead, and a one-track list is
				// never randomized.
				position = 0;
				if (2 == PlayModeController
						.getInstance(this).getPlayMode()) {
					if (list.length > 1) {
						if (playbackController != null) {
							position = playbackController.getRandomizer().nextRandom(
									list.length);
						}
					}
				}
			} else if (position > list.length - 1) {
				position = list.length - 1;
				if (2 == PlayModeController
						.getInstance(this).getPlayMode()) {
					if (list.length > 1) {
						if (playbackController != null) {
							position = playbackController.getRandomizer().nextRandom(
									list.length);
						}
					}
				}
			}
			if (playbackController != null) {
				// Hands the normalized position to playAll; playTracks below normalizes the same
				// way but calls playList.
				playbackController.playAll(list, position);
			}
		}
	}

	public void playTracks(final long[] list, int position) {
		synchronized (this) {
			if (list == null || list.length == 0) {
				return;
			}

			if (position < 0) {
				position = 0;
				if (2 == PlayModeController
						.getInstance(this).getPlayMode()) {
					if (list.length > 1) {
						if (playbackController != null) {
							position = playbackController.getRandomizer().nextRandom(
									list.length);
						}
					}
				}
			} else if (position > list.length - 1) {
				position = list.length - 1;
				if (2 == PlayModeController
						.getInstance(this).getPlayMode()) {
					if (list.length > 1) {
						if (playbackController != null) {
							position = playbackController.getRandomizer().nextRandom(
									list.length);
						}
					}
				}
			}
			if (playbackController != null) {
				playbackController.playList(list, position);
			}
		}
	}

	public void playById(final long id) {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.play(id);
			}
		}
	}

	public void playCurrentMusic() {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.playCurrentMusic();
			}
		}
	}

	public void play() {
		synchronized (this) {
			// Blocks until the queue reload ends, while holding the monitor, so playOrResume sees
			// the loaded queue.
			if (QueueManager.getInstance(this).isReloading()) {
				QueueManager.getInstance(this).waitForLoad();
			}

			if (playbackController != null) {
				playbackController.playOrResume();
			}
		}
	}

	public void stopPlayback() {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.stop();

				// The playback notification is removed together with the stop.
				playbackController.stopNotification();
			}
		}
	}

	public void exitService(boolean isForceExit) {
		// false only stops playback and keeps the service; true quits through forceQuit.
		if (!isForceExit) {
			Log.d(TAG, "isForceExit = " + isForceExit);
			stopPlayback();
		} else {
			Log.d(TAG, "isForceExit = " + isForceExit);
			forceQuit();
		}
	}

	/**
	 * force to exit the process of Music
	 */
	private void forceQuit() {
		Log.d(TAG, "forceQuit is in");
		// Order matters: lyrics are unlocked, quitting is flagged, the lock screen and playback
		// stop, activities close, and stopping the service then runs onDestroy, which ends the
		// process.
		sendBroadcast(new Intent("com.music.openlrc"));
		MusicUtils.setQuiting(true);
		MusicProxy.stopLockScreen();
		MusicProxy.stopPlayback();
		MusicUtils.destroyAllActivities();
		Intent intentQuit = new Intent(getApplicationContext(),
				MusicService.class);
		getApplicationContext().getApplicationContext().stopService(intentQuit);
	}

	public void pause() {
		pausePlayback(true);
	}

	/*
	 * The force parameter indicates a user action, so the music can be paused
	 * without checking the focus.
	 */
	public void pausePlayback(boolean force) {
		synchronized (this) {
			if (playbackController != null) {
				// Audio focus is reset before pausing.
				playbackController.resetAudioFocus();
				playbackController.pausePlayback(force);
			}
		}
	}

	public boolean isPlaying() {
		synchronized (this) {
			return playbackController != null ? playbackController
					.isPlaying() : false;
		}
	}

	public boolean isPaused() {
		synchronized (this) {
			return playbackController != null ? playbackController
					.isPaused() : false;
		}
	}

	public boolean isPrepared() {
		synchronized (this) {
			return playbackController != null ? playbackController
					.isPrepared() : false;
		}
	}

	public void playPrevious() {
		synchronized (this) {
			if (QueueManager.getInstance(this).isReloading()) {
				QueueManager.getInstance(this).waitForLoad();
			}

			if (playbackController != null) {
				playbackController.playPrevious();
			}
		}
	}

	public void playNext() {
		playNextWithForce(true);
	}

	public void playNextWithForce(final boolean force) {
		synchronized (this) {
			if (QueueManager.getInstance(this).isReloading()) {
				QueueManager.getInstance(this).waitForLoad();
			}
			if (playbackController != null) {
				playbackController.playNext(force);
			}
		}
	}

	public int getPlayingPosition() {
		synchronized (this) {
			// -1 unless the player is both initialized and prepared.
			return playbackController != null
					&& playbackController.isInitialized()
					&& playbackController.isPrepared() ? playbackController
					.getCurrentPosition() : -1;
		}
	}

	public int getDuration() {
		synchronized (this) {
			// Before the player is prepared, the duration stored for the current queue entry is
			// returned, so the lock screen can show a length early.
			return (playbackController != null
					&& playbackController.isInitialized() && playbackController
					.isPrepared()) ? playbackController.getDuration()
					: QueueManager.getInstance(this).getCurrentDuration();
		}
	}

	public int seekTo(final int pos) {
		synchronized (this) {
			// -1 means the seek was refused because the player is not ready.
			return playbackController != null
					&& playbackController.isInitialized()
					&& playbackController.isPrepared() ? playbackController
					.seekTo(pos) : -1;
		}
	}

	public void removeFromQueue(final int position) {
		synchronized (this) {
			// Out-of-range positions are ignored, e.g. 3 in a 3-item queue.
			if (position >= 0
					&& position <= (QueueManager.getInstance(this).getSize() - 1)) {
				// Removing another entry only edits the queue; removing the current one goes
				// through removeCurrentAndPlay so playback moves on.
				if (QueueManager.getInstance(this).getPosition() != position) {
					QueueManager.getInstance(this).removeAt(position);
				} else {
					if (playbackController != null) {
						playbackController.removeCurrentAndPlay();
					}
				}
			}
		}
	}

	public int getAudioSessionId() {
		synchronized (this) {
			// -1 when there is no player; onCreate and save send this value in their
			// effect-session broadcasts.
			return playbackController != null ? playbackController
					.getAudioSessionId() : -1;
		}
	}

	public void applyAutoSaveSetting() {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.setAutoSave(MusicApp.getSettings()
						.isDownloadWhileListen());
			}
		}
	}

	public boolean isCurrentOnline() {
		synchronized (this) {
			return QueueManager.getInstance(this).isCurrentOnline();
		}
	}

	public long getDownloadProgress() {
		synchronized (this) {
			// 0 when there is no player.
			return playbackController != null ? playbackController
					.getDownloadProgress() : 0;
		}
	}

	public void nextPlayMode() {
		synchronized (this) {
			PlayModeController.getInstance(this).nextPlayMode();
		}
	}

	public Music2 getCurrentTrack() {
		synchronized (this) {
			return QueueManager.getInstance(this).getCurrentOnlineSong();
		}
	}

	public void addAudio(final long trackId) {
		synchronized (this) {
			QueueManager.getInstance(this).addAudio(trackId);
		}
	}

	public void addToQueue(final long[] list, final boolean isFromRecord) {
		synchronized (this) {
			QueueManager.getInstance(this).addAudioIds(list, isFromRecord);
		}
	}

	public void addToFavorites(final long[] list) {
		// The observer is unregistered for the whole batch and re-registered once; songs already
		// loved are skipped, so duplicates in the list add nothing.
		unregisterLoveObserver();

		for (int i = 0; i < list.length; i++) {
			if (!PlaylistHelper.isLoveSong(list[i])) {
				PlaylistHelper.addSongToLovePlaylist(getApplicationContext(),
						list[i]);
			}
		}

		registerLoveObserver();

		NotifyController.getInstance().notifyChanged(this,
				"com.lenovo.music.metachanged_action");
	}

	private void refreshLockScreen() {

		// radio and music do not play at the same time
		if (RadioService.isServiceRunning) {
			return;
		}

		// With iosMusicController on, a locked keyguard gets fresh metadata only; unlocked, the
		// controls follow the play state. Example: flag on, unlocked, paused turns controls off
		// and writes no metadata.
		boolean isPlaying = isPlaying();
		Log.d(TAG, "updateLockScreen mIosMusicController = "
				+ iosLockScreenController.iosMusicController);
		if (iosLockScreenController.iosMusicController) {
			if (kgm.isKeyguardLocked()) {
				updateLockScreenMetadata();
				return;
			} else {
				setLockScreenRemoteViewOn(isPlaying);
			}
		}
		if (isPlaying) {
			updateLockScreenMetadata();
		}
	}

	/**
	 * updates the lock screen with the song's information in music
	 */
	private void updateLockScreenMetadata() {
		// create new editdata
		RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);
		// editMetadata(true) starts from empty fields so nothing from the previous track remains;
		// unknown names are replaced by localized placeholders.
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_TITLE,
				!MusicUtils.isUnknownName(getTrackName()) ? getTrackName()
						: getResources().getString(R.string.unknown));
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_ALBUM,
				!MusicUtils.isUnknownName(getAlbumName()) ? getAlbumName()
						: getResources().getString(R.string.unknown_album_name));
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_ARTIST,
				!MusicUtils.isUnknownName(getArtistName()) ? getArtistName()
						: getResources().getString(
								R.string.unknown_artist_name));
		// If duration or cover fails, the error is logged and apply() is skipped, so the lock
		// screen keeps its previous metadata.
		try {
			ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
					getDuration());
			LogHelper.info(TAG, "remote control client->trackname: "
					+ getTrackName() + "albumname: " + getAlbumName()
					+ "artistname: " + getArtistName());
			AlbumCoverManager.getInstance(this).applyLockScreenCover(ed, 100,
					R.drawable.ic_coverdefault_m);
			ed.apply();
		} catch (Exception e) {
			LogHelper.error(TAG, "updateLockScreen: " + e);
		}
	}

	/**
	 * {@link #updateRadioLockScreen()} updates the lock screen with the song's
	 * information in Radio
	 */
	private void updateRadioLockScreen() {
		// create new editdata
		RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);
		// Same layout as updateLockScreenMetadata, but title, album, artist and cover come from
		// the radio service.
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_TITLE,
				!MusicUtils.isUnknownName(RadioServiceHolder.getTitle()) ? RadioServiceHolder
						.getTitle() : getResources().getString(
						R.string.unknown));
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_ALBUM,
				!MusicUtils.isUnknownName(RadioServiceHolder
						.getAlbumName()) ? RadioServiceHolder.getAlbumName()
						: getResources().getString(R.string.unknown_album_name));
		ed.putString(
				MediaMetadataRetriever.METADATA_KEY_ARTIST,
				!MusicUtils.isUnknownName(RadioServiceHolder
						.getArtistName()) ? RadioServiceHolder.getArtistName()
						: getResources().getString(
								R.string.unknown_artist_name));
		try {
			ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
					getDuration());
			LogHelper.info(TAG, "updateRadioLockScreen remote control client->trackname: "
					+ RadioServiceHolder.getTitle()
					+ "albumname: "
					+ RadioServiceHolder.getAlbumName()
					+ "artistname: " + RadioServiceHolder.getArtistName());
			RadioCoverManager.getInstance(this).applyRemoteCover(ed, 100,
					R.drawable.ic_coverdefault_m);
			ed.apply();
		} catch (Exception e) {
			LogHelper.error(TAG, "updateLockScreen: " + e);
		}
	}

	/**
	 * {@link #refreshRadioLockScreen()} refreshes the lockScreen when updates
	 * song's information in Radio
	 */
	public void refreshRadioLockScreen() {
		// Mirrors refreshLockScreen for radio and does nothing unless the radio service is
		// running.
		if (RadioService.isServiceRunning) {
			boolean isPlaying = RadioServiceHolder.getService()
					.isPlaying();
			Log.d(TAG, "updateRadioLockScreen mIosMusicController = "
					+ iosLockScreenController.iosMusicController);
			if (iosLockScreenController.iosMusicController) {
				if (kgm.isKeyguardLocked()) {
					updateRadioLockScreen();
					return;
				} else {
					setLockScreenRemoteViewOn(isPlaying);
				}
			}
			if (isPlaying) {
				updateRadioLockScreen();
			}
		}
	}

	/**
	 * {@link #updateRadioPlaybackState()} updates the LockScreen playState
	 */
	public void updateRadioPlaybackState() {
		// Pushes the radio's play state through the shared client; nothing happens if no radio
		// service is held.
		if (RadioServiceHolder.getService() != null) {
			mRemoteControlClient
					.setPlaybackState(RadioServiceHolder.getService()
							.isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING
							: RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	/*
	 * Updates the lock screen for the given notification action.
	 */
	public void notifyChanged(String action) {
		Log.d(TAG, "notifyChanged is in .action :" + action);
		// A play-state change queues message 0 for the playback state and refreshes metadata; a
		// metadata change only refreshes metadata.
		if ("com.lenovo.music.playstatechanged_action".equals(action)) {
			mainHandler.sendEmptyMessage(0);
			refreshLockScreen();
		} else if ("com.lenovo.music.metachanged_action".equals(action)) {
			refreshLockScreen();
		}
	}

	public void setVolume(final float leftVolume, final float rightVolume) {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.setVolume(leftVolume, rightVolume);
			}
		}
	}

	/**
	 * register play state receiver, including screen on
	 */
	private void registerPlayStateReceiver() {
		// Includes ACTION_SCREEN_ON so lyrics visibility is rechecked each time the screen turns
		// on.
		if (!playStateRegistered) {
			IntentFilter pFilter = new IntentFilter();
			pFilter.addAction("com.lenovo.music.playstatechanged_action");
			pFilter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(playStateReceiver, pFilter);
			playStateRegistered = true;
		}
	}

	/**
	 * unregister play state receiver
	 */
	private void unregisterPlayStateReceiver() {
		if (playStateRegistered) {
			try {
				unregisterReceiver(playStateReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			playStateRegistered = false;
		}
	}

	private void registerLrcReceiver() {
		if (!lrcReceiverRegistered) {
			IntentFilter pFilter = new IntentFilter();
			pFilter.addAction("com.music.openlrc");
			registerReceiver(lrcReceiver, pFilter);
			lrcReceiverRegistered = true;
		}
	}

	private void unregisterLrcReceiver() {
		if (lrcReceiverRegistered) {
			try {
				unregisterReceiver(lrcReceiver);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			lrcReceiverRegistered = false;
		}
	}

	public void lockDesktopLrcWithNotification() {
		// The receiver is registered first so the com.music.openlrc broadcast can unlock the view;
		// the lock flag is stored even when no view exists.
		registerLrcReceiver();
		DesktopLrcHelper.showLockNotification(this);
		DesktopLrcHelper.setLrcLocked(true);

		if (desktopLrcView != null) {
			desktopLrcView.lockTouch();
		}
	}

	private void unlockDesktopLrc() {
		unregisterLrcReceiver();
		DesktopLrcHelper.cancelLockNotification(this);
		DesktopLrcHelper.setLrcLocked(false);

		if (desktopLrcView != null) {
			desktopLrcView.unlockTouch();
		}
	}

	public void checkActivityStateDelayed() {
		// The Handler binds to the calling thread's looper, so this must be called from a looper
		// thread; the check runs desktopLrcCheckDelay ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MusicUtils.isAnyActivityResumed()) {
					MusicProxy.closeDesktopLrc();
				} else {
					MusicProxy.showDesktopLrcIfPlaying();
				}
			}
		}, desktopLrcCheckDelay);
	}

	public void showDesktopLrcIfEnabled() {
		// Shows lyrics only if not already shown, not on a pad product and enabled in settings;
		// the first check prevents a second timer.
		if (!desktopLrcShown && !MusicUtils.isPadProduct()
				&& MusicApp.getSettings().isShowDesktopLyrics()) {
			setDesktopLrcShown(true);
			startLrcTimer();
		}
	}

	public void hideDesktopLrcIfShown() {
		if (desktopLrcShown) {
			cancelLrcTimer();
			setDesktopLrcShown(false);
		}
	}

	private void setDesktopLrcShown(boolean show) {
		// Showing always builds a new view; hiding runs only if a view exists. The lyrics-changed
		// notice is sent in both cases.
		if (show) {
			desktopLrcShown = true;
			desktopLrcView = new DesktopLrcView(this);
			showLrcView();
		} else if (desktopLrcView != null) {
			desktopLrcShown = false;
			desktopLrcView.removeFromWindow(this);
			desktopLrcView = null;
		}
		NotifyController.getInstance().notifyChanged(this,
				"com.lenovo.music.desktoplyricchanged_action");
	}

	private void showLrcView() {
		if (desktopLrcView != null) {
			desktopLrcView.reloadLyrics();
		}
	}

	private void startLrcTimer() {
		Log.d("timer", "MusicService startTimer for desktoplrc is in.");
		// Each start creates a new Timer thread that runs the task now and then every 50 ms.
		lrcTimer = new Timer();
		lrcTimer.schedule(new DesktopLrcUpdateTask(), 0, 50);
		Log.d("timer", "MusicService startTimer for desktoplrc is end.");
	}

	private void cancelLrcTimer() {
		Log.d("timer", "MusicService timercancel for desktoplrc is in.");
		if (lrcTimer != null) {
			// purge drops the cancelled task; the field is nulled so a later start creates a fresh
			// Timer.
			lrcTimer.cancel();
			lrcTimer.purge();
			lrcTimer = null;
		}
	}

	public void lockDesktopLrc() {
		if (desktopLrcView != null) {
			desktopLrcView.lockTouch();
		}
	}

	public int getPlayerStatus() {
		// -1 when no player exists; this accessor does not take the service monitor.
		return playbackController == null ? -1 : playbackController.getStatus();
	}

	private void setLockScreenRemoteViewOn(boolean isLockScreenOn) {
		LogUtil.logDebug(TAG, "setLockScreenRemoteViewOn isplay " + isLockScreenOn
				+ ";kgm.isKeyguardLocked() = " + this.kgm.isKeyguardLocked());
		if (isLockScreenOn) {
			// Media buttons are routed here first, then the client is registered with previous,
			// play, play/pause, pause, next and stop.
			registerMediaButtonEvent();
			audioManager.registerRemoteControlClient(mRemoteControlClient);
			int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
			int flagsWithStop = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP;
			mRemoteControlClient.setTransportControlFlags(flagsWithStop);
		} else {
			// mRemoteControlClient is unregistered but kept, so playback-state updates still go to
			// it.
			audioManager.unregisterRemoteControlClient(mRemoteControlClient);
			// register an empty client so that the lock screen shows no controls
			ComponentName rec = new ComponentName(getPackageName(),
					MediaButtonIntentReceiver.class.getName());
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(rec);
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
					mediaButtonIntent, 0);
			audioManager.registerRemoteControlClient(new RemoteControlClient(mediaPendingIntent));
		}
	}

	/**
	 * Raw AsyncTask: onPreExecute, onPostExecute and onCancelled run on the main thread,
	 * updateQueue on a worker; the result is always null.
	 */
	class QueueUpdateTask extends AsyncTask {
		protected Object doInBackground(final Object[] params) {
			return updateQueueInBackground((String[]) params);
		}

		protected void onPostExecute(final Object params) {
			onQueueUpdateFinished((Integer) params);
		}

		protected Integer updateQueueInBackground(final String... params) {
			updateQueue();
			return null;
		}

		@Override
		protected void onCancelled() {
			queueUpdating = false;
			queueUpdateTask = null;
		}

		protected void onQueueUpdateFinished(final Integer transTime) {
			queueUpdating = false;
		}

		@Override
		protected void onPreExecute() {
			queueUpdating = true;
		}
	}

	/**
	 * MediaDatabaseObserver monitors the MediaStore.Audio for additions or
	 * deletions
	 * 
	 */
	class MediaDatabaseObserver extends ContentObserver {
		private Handler handler = null;

		public MediaDatabaseObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.e("MediaDbObserver", "databasechanged");
			// Checked so a change already queued when the observer is unregistered does nothing.
			if (mediaObserverRegistered) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}
	}

	class MediaScanTask extends AsyncTask {
		private boolean cancelled = false;

		protected Object doInBackground(final Object[] params) {
			return scanMediaLibrary((Void[]) params);
		}

		protected void onPostExecute(final Object params) {
			onScanFinished((Boolean) params);
		}

		/**
		 * Polls the media store until a query returns a cursor, closes it at once and returns
		 * true; a task cancelled before starting returns false.
		 */
		protected Boolean scanMediaLibrary(final Void... params) {
			if (!cancelled) {
				scanning = true;
				String[] projection = new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.TITLE };
				while (!cancelled) {
					Cursor cursor = getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							projection, MediaStore.Audio.Media.IS_MUSIC + "=1",
							null, null);
					if ((cursor != null) && (cursor.getCount() >= 0)) {
						if (!cursor.isClosed()) {
							cursor.close();
						}
						break;
					}
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			// Setting cancelled stops the polling loop at its next check.
			cancelled = true;
			scanning = false;
			mediaScanTask = null;
		}

		/**
		 * Registering the observer only here means media-store changes made during the scan cause
		 * no queue checks; one check is queued instead.
		 */
		protected void onScanFinished(final Boolean result) {
			scanning = false;

			// Update content when scan is finished. The
			// media database observer is only registered
			// now. That way we get one update - after the
			// scan has finished.
			registerMediaObserver();
			mainHandler.removeMessages(1);
			mainHandler.sendEmptyMessage(1);
		}
	}

	public void setShake(boolean isShakeEnabled) {
		synchronized (this) {
			if (playbackController != null) {
				playbackController.setShakeEnabled(isShakeEnabled);
			}
		}
	}

	public void addToQueue(Music2 music) {
		if (playbackController != null) {
			playbackController.addToQueue(music);
		}
	}

	public void playSongNow(Music2 music) {
		if (playbackController != null) {
			// true is passed through to MediaPlayManager.enqueueAndPlay together with the song.
			playbackController.enqueueAndPlay(music, true);
		}
	}

	private void registerHeadsetReceiver() {
		LogHelper.info(TAG, "registerHeadsetReceiver!");
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
		// state at once and the effects are applied at startup.
		registerReceiver(mHeadsetReceiver, iFilter);
	}

	private void unregisterHeadsetReceiver() {
		LogHelper.info(TAG, "unregisterHeadsetReceiver!");
		// Paired with registerHeadsetReceiver in onCreate; called once from onDestroy.
		unregisterReceiver(mHeadsetReceiver);
	}
}
