/*
 * Runs music playback for the app as a process-wide singleton. It turns QueueManager positions
 * into open and start calls on MusicPlayer, keeps its own playing/paused/stopped/error status, and
 * reacts to player callbacks as the OnlinePlayerListener. Local tracks go through playTrack.
 * Online tracks go through playOfflineMusic when the queue reports a successful offline copy,
 * through playOnlineTrack when the entry already holds a Music2, and otherwise through
 * playOnlineMusic, which fetches that Music2 first. Next and previous pick a queue position from
 * the play mode and then call playCurrentMusic. Toasts, dialogs, delayed skips and completion
 * handling go through playbackHandler, while the foreground notification is rebuilt on a separate
 * HandlerThread; shake detection, audio focus, a wake lock and media button registration are
 * switched on and off along with playback.
 */
package com.lenovo.music.business.manager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.lenovo.lenovoabout.update.base.DeviceProperties;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.effect.dolby.DolbyController;
import com.lenovo.music.effect.dolby.DolbyControllerFactory;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.fingerprint.FingerprintClient;
import com.lenovo.music.onlinesource.fingerprint.FingerprintException;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.MusicCallbacks;
import com.lenovo.music.plugin.MediaButtonIntentReceiver;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayManager implements OnlinePlayerListener {
	private static final String TAG = "MediaPlayManager";

	/** Playback status values. */
	private static final int STATUS_PLAYING = 0;
	/**
	 * getStatus hands these raw values to callers, so other code compares against the same
	 * numbers.
	 */
	private static final int STATUS_STOPPED = 1;
	private static final int STATUS_PAUSED = 2;
	private static final int STATUS_ERROR = 3;

	/** Play modes as returned by the play mode controller. */
	private static final int PLAY_MODE_REPEAT_ALL = 0;
	/**
	 * These must equal the ints PlayModeController.getPlayMode returns; every switch on the play
	 * mode below falls back to position 0 for any other value.
	 */
	private static final int PLAY_MODE_REPEAT_ONE = 1;
	private static final int PLAY_MODE_SHUFFLE = 2;
	private static final int PLAY_MODE_SEQUENTIAL = 3;

	/** Play back message codes. */
	private static final int PLAY_QUERY_ERROR = 0;
	/**
	 * Message codes for playbackHandler. Only PLAY_NEXT reads message data: a Bundle whose "force"
	 * flag is passed to playNext.
	 */
	private static final int PLAY_PLAY_FAILURE = 1;
	private static final int PLAY_FAIL_TO_START_STREAM = 2;
	private static final int MUSIC_TRACK_COMPLETE = 3;
	private static final int PLAY_ON_ERROR_INFO = 4;
	private static final int MUSIC_SDCARD_FAIL = 5;
	private static final int MUSIC_SET_NETWORK = 6;
	private static final int NO_NETWORK_DEVICE = 7;
	private static final int PLAY_NOTHING = 8;
	private static final int MUSIC_ONLINE_TIMEOUT = 9;
	private static final int PLAY_NEXT = 10;

	/**
	 * Callback of on-line track ID3 information.
	 * 
	 * @see MediaPlayManager#fingerprintMatch(Context, long, String[],
	 *      ID3ResultListener)
	 */
	public interface ID3ResultListener {
		/**
		 * Called on whatever thread delivers the getMusicAsync result, and only when the
		 * fingerprint result partly but not fully matches the stored tags, after the media store
		 * row has been rewritten.
		 */
		public void onResult(Music2 result);
	}

	/**
	 * volatile is required for the double-checked locking in getInstance, so another thread cannot
	 * see a partly constructed instance.
	 */
	private static volatile MediaPlayManager instance = null;

	/**
	 * The context passed by the first getInstance caller is kept for the singleton's lifetime;
	 * updateNotification and stopNotification only act when it is the MusicService itself.
	 */
	private Context context;

	private MusicPlayer player;

	/**
	 * Created lazily by switchToDolbyMusicMode and cleared by releaseDolby; it is only touched
	 * when isK910Family() is true.
	 */
	private DolbyController dolbyEffect = null;

	private PlayModeController playModeSettings;

	private AudioFocusHelper audioFocus;

	/**
	 * Partial wake lock held for timed periods only: 2.5 s after a ready player is stopped and 3 s
	 * after a track completes.
	 */
	private PowerManager.WakeLock wakeLock;

	private QueueManager playQueue;

	/**
	 * Whether seeking is allowed. {@code seekable=false} while on-line
	 * streaming is blocked or the media is not seekable.
	 */
	private boolean seekable = true;

	/** whether the notification is shown */
	private boolean notificationShown = false;

	/** Playback status, one of playing, stopped, paused and error */
	private int playStatus = STATUS_ERROR;

	/** Random generator */
	private final ShuffleRandomizer randomizer = new ShuffleRandomizer();

	/**
	 * Set by restorePlaybackState once the saved local track has been opened and seeked. The next
	 * playTrack or playOfflineMusic for that saved id then calls player.start() instead of
	 * reopening, so playback continues from the saved position; those methods clear it at their
	 * end, and playOnlineTrack clears it at once.
	 */
	private boolean needReload = false;

	/** Play back message handler. */
	private Handler playbackHandler = new Handler() {
		// The handler is built with the no-argument constructor, so these cases run on the looper
		// of the thread that first called getInstance, not on the thread that posted them.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_QUERY_ERROR: {
				ToastUtils.showToast(context,
						R.string.service_start_error_msg);
				break;
			}
			case PLAY_PLAY_FAILURE: {
				ToastUtils.showToast(context, R.string.playback_failed);
				// Auto-skip only when another track exists; with one item the next position would
				// be the same failing track. Any pending PLAY_NEXT is replaced, and the new one
				// fires after 2 s with force=true, so sequential mode wraps to 0 instead of
				// stopping.
				if (playQueue.getSize() > 1) {
					playbackHandler
							.removeMessages(PLAY_NEXT);
					Bundle bundle = new Bundle();
					bundle.putBoolean("force", true);
					Message msgNext = Message.obtain();
					msgNext.what = PLAY_NEXT;
					msgNext.setData(bundle);
					playbackHandler.sendMessageDelayed(msgNext, 2000);
				}
				break;
			}
			case PLAY_FAIL_TO_START_STREAM: {
				ToastUtils.showToast(context, R.string.fail_to_start_stream);
				break;
			}
			case MUSIC_TRACK_COMPLETE: {
				// Posted by onCompletion for local files and by onCompleted for streams, after a
				// wake lock has been taken.
				handleTrackCompleted();
				break;
			}
			case PLAY_ON_ERROR_INFO: {
				// Reached 2 s after onError reset the player because the media server died.
				openAudioEffectSession();
				break;
			}
			case MUSIC_SDCARD_FAIL: {
				ToastUtils.showToast(context, R.string.sdcard_busy_title);
				break;
			}
			case MUSIC_SET_NETWORK: {
				showWifiOnlyDialog();
				break;
			}
			case NO_NETWORK_DEVICE: {
				ToastUtils.showToast(context, R.string.online_no_network);
				break;
			}
			case PLAY_NOTHING: {
				ToastUtils.showToast(context, R.string.nothing_to_play);
				break;
			}
			case MUSIC_ONLINE_TIMEOUT: {
				ToastUtils.showToast(context, R.string.online_music_timeout);
				// Stops and drops the notification, then skips without force, so in sequential
				// mode a timeout on the last track ends playback.
				stop();
				stopNotification();
				if (playQueue.getSize() > 1) {
					playNext(false);
				}
				break;
			}
			case PLAY_NEXT: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// force defaults to false when the bundle lacks the key.
					boolean force = bundle.getBoolean("force", false);
					playNext(force);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/** Shake sensor manager. */
	private SensorManager sensorManager = null;

	/** Shake vibrator. */
	private Vibrator vibrator = null;

	/** Last shake time. */
	private long lastShakeTime = 0;

	/** Shake sensor listener. */
	private SensorEventListener shakeListener = new SensorEventListener() {
		// Called for every accelerometer sample while registered.
		public void onSensorChanged(SensorEvent sensorEvent) {
			// The setting is checked on every event, so turning it off takes effect even while the
			// listener is still attached.
			if (!MusicApp.getSettings().isSwitchSongsWhenShake())
				return;

			final int type = sensorEvent.sensor.getType();
			final float[] arrData = sensorEvent.values;
			// A shake is any single axis reaching 18 in absolute value (SensorManager reports
			// m/s², so a little under twice standard gravity). Axes are not combined: {3, 19.5,
			// 9.8} triggers, {12, 12, 12} does not.
			if (type == Sensor.TYPE_ACCELEROMETER
					&& (Math.abs(arrData[0]) >= 18.0f
							|| Math.abs(arrData[1]) >= 18.0f || Math
							.abs(arrData[2]) >= 18.0f)) {
				if (isPlaying()) {
					long timeDiff = System.currentTimeMillis()
							- lastShakeTime;
					Log.d(TAG, "---> Shake[before Switch]: " + "timeDiff="
							+ timeDiff);
					// Shakes while not playing are ignored, and one within 1500 ms of the last
					// accepted shake is dropped. lastShakeTime only moves on an accepted shake, so
					// continuous shaking skips at most once every 1.5 s.
					if (timeDiff >= 1500) {
						lastShakeTime = System.currentTimeMillis();
						Log.d(TAG, "---> Shake[Switch]: " + "timeDiff="
								+ timeDiff + ", " 
								+ ", x="
								+ Math.abs(arrData[0])
								+ ", y="
								+ Math.abs(arrData[1])
								+ ", z="
								+ Math.abs(arrData[2])
								+ ", TYPE_ACCELEROMETER="
								+ (type == Sensor.TYPE_ACCELEROMETER));
						// vibrator is assigned in registerSensor before the listener is
						// registered. playNext(true) forces the skip, so repeat-one advances and
						// sequential wraps at the end.
						vibrator.vibrate(100);
						playNext(true);
					}
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** Last sensor values. */
	private float[] lastSensorValues = null;

	/** Dialog shown when only Wifi play options are checked. */
	private AlertDialog wifiOnlyDialog = null;

	/**
	 * Started once in the constructor; its looper backs notificationHandler, so notification
	 * rebuilds run off the playback handler's thread.
	 */
	private HandlerThread handlerThread = null;

	/**
	 * Used both to post and to recognise notification refreshes; sendNotificationMessage removes
	 * pending ones with this code before posting.
	 */
	private int notificationWhat = 0x10001;

	private NotificationHandler notificationHandler = null;

	/** Whether playback has failed. */
	private boolean hasError = false;

	/**
	 * Built on the first updateNotification and reused; later refreshes only change
	 * notificationView, which this notification references.
	 */
	private Notification notification;

	/** Whether buffer is blocked. */
	private boolean blocked = false;

	/** Notification status panel view */
	private RemoteViews notificationView;

	/**
	 * Order matters: player.setListener(this) attaches the callbacks before any track can be
	 * opened, and startHandlerThread must run before anything calls sendNotificationMessage. The
	 * equalizer is bound to the session id that getAudioSessionId reads from the player created
	 * here.
	 */
	private MediaPlayManager(Context context) {
		this.context = context;
		player = MusicPlayer.getInstance(context);
		player.setListener(this);
		playModeSettings = PlayModeController.getInstance(context);
		playQueue = QueueManager.getInstance(context);
		audioFocus = new AudioFocusHelper(context, this);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
				.getClass().getName());
		// Not reference counted: repeated acquires do not stack, and one release() drops the lock
		// however many timed acquires preceded it.
		wakeLock.setReferenceCounted(false);
		startHandlerThread();

		EqualizerHelper.initEqualizer(context, getAudioSessionId());
	}

	/**
	 * Acquire wake lock for a specific time.
	 * 
	 * @param timeout
	 *            timeout in milliseconds
	 * @see PowerManager.WakeLock#acquire(long)
	 */
	private void acquireWakeLock(long timeout) {
		// Skips when already held, so a second timed acquire does not extend the first: a stop at
		// 0 ms (2500) followed by a completion at 1000 ms still lets the lock lapse at 2500 ms.
		if (!wakeLock.isHeld()) {
			Log.d(TAG, "acquireWakeLock, timeout=" + timeout);
			wakeLock.acquire(timeout);
		}
	}

	/**
	 * The controller is created once and reused until releaseDolby clears it; a later call then
	 * builds a new one with the session id passed at that time. If the factory returns null,
	 * nothing starts.
	 */
	private void switchToDolbyMusicMode(Context context, int sessionId) {
		Log.i(TAG, "switchToDolbyMusicMode ...");

		if (dolbyEffect == null) {
			dolbyEffect = DolbyControllerFactory
					.create(context, sessionId);
		}
		if (dolbyEffect != null) {
			dolbyEffect.start();
		}
	}

	private void releaseDolby() {
		if (dolbyEffect != null) {
			dolbyEffect.stop();
			dolbyEffect = null;
		}
	}

	/** Send open audio effect control session broadcast. */
	private void openAudioEffectSession() {
		// Re-announces the player's session to audio effect panels through the platform broadcast
		// after the reset in onError, then skips with force if the status still says playing.
		if (context != null) {
			Intent audioEffectIntent = new Intent(
					"android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
			audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
					getAudioSessionId());
			audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
					context.getPackageName());
			context.sendBroadcast(audioEffectIntent);
		}

		// play the next track if it was playing, otherwise stop
		if (playStatus == STATUS_PLAYING) {
			playNext(true);
		} else {
			stop();
		}
	}

	/**
	 * Register the media button event receiver.
	 */
	public void registerMediaButtonEvent() {
		// Called on every start and resume so this receiver stays the most recently registered
		// media button target.
		Log.d(TAG, "registerMediaButtonEvent.");
		ComponentName mReceiverComponent;
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mReceiverComponent = new ComponentName(context.getPackageName(),
				MediaButtonIntentReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
	}

	/** Register the shake sensor if shake is enabled. */
	public void registerSensor() {
		// sensorManager doubles as the registered flag: non-null means the listener is attached,
		// and unregisterSensor sets it back to null.
		if (sensorManager != null) {
			Log.d(TAG, "sensor is registered.");
			return;
		}
		// With the setting off, nothing is registered and sensorManager stays null, so a later
		// call after enabling the setting registers normally.
		if (!MusicApp.getSettings().isSwitchSongsWhenShake())
			return;
		Log.d(TAG, "registered sensor.");
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (sensorManager != null && shakeListener != null) {
			sensorManager.registerListener(shakeListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/** Unregister the shake sensor. */
	public void unregisterSensor() {
		Log.d(TAG,
				"unregisterSensor: mSensorManager="
						+ ((sensorManager == null) ? "null" : "not null"));
		// Only the sensor manager reference is cleared; vibrator is kept, and the next
		// registerSensor fetches both again.
		if (sensorManager != null && shakeListener != null) {
			sensorManager.unregisterListener(shakeListener);
			sensorManager = null;
		}
	}

	/**
	 * Turn the shake effect on or off.
	 */
	public void setShakeEnabled(boolean shakeOn) {
		// Locks the manager so two concurrent toggles cannot both see sensorManager as null and
		// register twice.
		synchronized (this) {
			if (shakeOn) {
				registerSensor();
			} else {
				unregisterSensor();
			}
		}
	}

	/** Returns the singleton instance. */
	public static MediaPlayManager getInstance(Context context) {
		// Double-checked locking: the unsynchronized read avoids locking once the instance exists,
		// and the second check inside the lock stops two threads from both constructing it.
		if (instance == null) {
			synchronized (MediaPlayManager.class) {
				if (instance == null) {
					instance = new MediaPlayManager(context);
				}
			}
		}
		return instance;
	}

	public void resetAudioFocus() {
		if (audioFocus != null) {
			audioFocus.restoreVolume();
		}
	}

	/**
	 * Drops the wake lock outright, then releases the player, focus and notification through
	 * shutdown and stops any effect. The singleton itself stays in place.
	 */
	public void release() {
		wakeLock.release();
		shutdown();
		releaseDolby();
	}

	/**
	 * Try to restore last saved local playback state.
	 */
	public void restorePlaybackState() {
		// Only a local entry that is the saved one and has a saved position above 0 is reopened
		// and seeked there. Online entries and a position of 0 leave needReload false, so the next
		// play opens the track from the start.
		MusicItem entry = playQueue.getCurrentEntry();
		if (entry != null
				&& !entry.isOnline()
				&& playQueue.isSavedEntry(entry)
				&& playQueue.getSavedPosition() > 0
				&& openLocalMusic(entry.getAudioId(),
						playQueue.getSavedPosition())) {
			needReload = true;
		}
	}

	/** Public method to get shuffle randomizer. */
	public final ShuffleRandomizer getRandomizer() {
		return randomizer;
	}

	/**
	 * True on Wi-Fi, or on any network when the Wi-Fi-only setting is off; mobile data with the
	 * setting on gives false.
	 */
	private boolean isNetworkAllowed() {
		return MusicUtils.isWifiNetworkAvailable(context)
				|| !MusicApp.getSettings().isOnlineListenOnlyWifi();
	}

	/**
	 * Built once on the application context, with its window typed as a system alert so it can
	 * appear without an activity.
	 */
	private void showWifiOnlyDialog() {
		final Context appContext = context.getApplicationContext();
		if (wifiOnlyDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setTitle(appContext.getResources().getString(
					R.string.wifi_only_tips));
			builder.setMessage(appContext.getResources().getString(
					R.string.setting_title_online_listen_only_wifi_dialog));
			builder.setPositiveButton(R.string.dialog_ok_button_text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The settings screen is opened by an implicit action; NEW_TASK is
							// needed because the starting context is not an activity.
							Intent localIntent = new Intent();
							localIntent
									.setAction("com.lenovo.music.activity.phone.SettingsActivity");
							localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(localIntent);
						}
					});
			builder.setNegativeButton(R.string.dialog_cancel_button_text, null);
			wifiOnlyDialog = builder.create();
			wifiOnlyDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		// The reused dialog is shown at most once at a time; repeated MUSIC_SET_NETWORK messages
		// while it is visible do nothing.
		if (!wifiOnlyDialog.isShowing()) {
			wifiOnlyDialog.show();
		}
	}

	public int getAudioSessionId() {
		return player != null ? player.getAudioSessionId() : -1;
	}

	public void setAutoSave(boolean autosave) {
		if (player != null) {
			player.setAutoSave(autosave);
		}
	}

	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	/**
	 * Defaults differ when there is no player: duration is 0 while position is -1.
	 */
	public int getCurrentPosition() {
		return player != null ? player.getPosition() : -1;
	}

	/**
	 * Online entries count as seekable here; streaming limits are covered by seekable instead. A
	 * local entry without a path is not seekable, and neither is a .imy file whose reported
	 * duration is Integer.MAX_VALUE.
	 */
	private boolean canSeekCurrent() {
		MusicItem entry = playQueue.getCurrentEntry();
		if (entry != null && !entry.isOnline()) {
			final String path = entry.getPath();
			if (path == null
					|| (path.toLowerCase().endsWith(".imy") && getDuration() == Integer.MAX_VALUE)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A seek to 0 is permitted even when seeking is otherwise off. Other targets are clamped to
	 * [0, duration]: with a duration of 200000, msec 250000 seeks to 200000. Returns the player's
	 * result, or -1 when no seek was made.
	 */
	public int seekTo(int msec) {
		LogHelper.info(TAG, "seek is in.;isInitialized = "
				+ isInitialized() + ";isPrepared = " + isPrepared()
				+ ";mSeekable = " + seekable + ";mediaCanSeek = "
				+ canSeekCurrent());
		if (player != null && isInitialized() && isPrepared()) {
			if (msec == 0 || (seekable && canSeekCurrent())) {
				if (msec < 0) {
					msec = 0;
				}
				final int length = player.getDuration();
				if (msec >= length) {
					msec = length;
				}
				return player.seekTo(msec);
			} else {
				LogHelper.error(TAG,
						"seek, sorry, seek is not supported");
			}
		}
		return -1;
	}

	public boolean isInitialized() {
		return player != null ? player.isReady() : false;
	}

	public boolean isPrepared() {
		return player != null ? player.isPrepared() : false;
	}

	public boolean isPlaying() {
		return playStatus == STATUS_PLAYING;
	}

	public boolean isPaused() {
		return playStatus == STATUS_PAUSED;
	}

	public long getDownloadProgress() {
		return player != null ? player.getDownloadProgress() : 0;
	}

	/** Whether the on-line track to play is the one already loaded. */
	public boolean isCachedCurrent() {
		// Compares the pending entry, which is the one last opened, with the queue's current
		// entry. It is true when both are online with the same audio id and the download progress
		// equals 1000; playOnlineTrack then skips its network checks.
		try {
			MusicItem currentEntry = playQueue.getPendingEntry();
			MusicItem needPlayMusicItem = playQueue.getCurrentEntry();
			if (currentEntry != null && needPlayMusicItem != null
					&& currentEntry.isOnline() && needPlayMusicItem.isOnline()
					&& currentEntry.getAudioId() == needPlayMusicItem
							.getAudioId() && 1000 == getDownloadProgress()) {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Play all tracks from a given list.
	 * 
	 * @param list
	 *            list of track IDs
	 * @param position
	 *            initial track position in list
	 */
	public void playAll(long[] list, int position) {
		// The position is clamped into the list: for 5 ids, 9 becomes 4 and -2 becomes 0. A null
		// or empty list returns without touching the queue.
		LogHelper.info(TAG, "playAll");
		if (list == null || list.length == 0) {
			return;
		}
		int size = list.length;
		if (position > size - 1) {
			position = size - 1;
		}
		if (position < 0) {
			position = 0;
		}
		playQueue.playAudioIds(list, position);
		playCurrentMusic();
		return;
	}

	/**
	 * Same clamping as playAll, but the queue is filled through playRecordIds instead of
	 * playAudioIds.
	 */
	public void playList(long[] list, int position) {
		LogHelper.info(TAG, "playAll");
		if (list == null || list.length == 0) {
			return;
		}
		int size = list.length;
		if (position > size - 1) {
			position = size - 1;
		}
		if (position < 0) {
			position = 0;
		}
		playQueue.playRecordIds(list, position);
		playCurrentMusic();
		return;
	}

	/**
	 * The chosen track must be an element of the list by equals; otherwise nothing is queued or
	 * played.
	 */
	public void playOnlineList(List<Music2> list, Music2 music,
			boolean isOfflineSuccess) {
		LogHelper.info(TAG, "playAll");
		if (list == null || list.size() == 0 || music == null
				|| !list.contains(music)) {
			return;
		}
		playQueue.setOnlinePlaylist(list, music);
		playCurrentMusic();
	}

	/**
	 * The old status is saved before stop(), because stop() sets it to stopped; only a track that
	 * was playing is restarted at the new position.
	 */
	public void removeCurrentAndPlay() {
		int size = playQueue.getSize();
		int curPosition = playQueue.getPosition();
		if (curPosition >= 0 && curPosition <= size - 1) {
			if (size == 1) {
				stop();
				stopNotification();
				playQueue.clearQueue();
			} else {
				int status = playStatus;
				stop();
				stopNotification();
				playQueue.removeAt(curPosition);
				size = playQueue.getSize();
				int newPosition = 0;
				int playmode = playModeSettings.getPlayMode();
				switch (playmode) {
				case PLAY_MODE_REPEAT_ALL:
					// After removal the following track slides into curPosition, so keeping the
					// index selects it. With size 5 and index 4 removed, the new size is 4 and the
					// index wraps to 0.
					newPosition = curPosition;
					if (newPosition >= size) {
						newPosition = 0;
					}
					break;

				case PLAY_MODE_REPEAT_ONE:
					newPosition = curPosition;
					if (newPosition >= size) {
						newPosition = 0;
					}
					break;

				case PLAY_MODE_SEQUENTIAL:
					newPosition = curPosition;
					// In sequential mode, removing the last track only moves the position to 0 and
					// returns without playing, even if it was playing.
					if (newPosition >= size) {
						newPosition = 0;
						playQueue.setPosition(newPosition);
						return;
					}
					break;
				case PLAY_MODE_SHUFFLE:
					if (size == 1) {
						newPosition = 0;
					} else {
						// Random index over the shrunk queue; the randomizer only avoids repeating
						// its own previous value, not curPosition.
						newPosition = randomizer.nextRandom(size);
					}
					break;
				default:
					newPosition = 0;
					break;
				}
				playQueue.setPosition(newPosition);
				if (status == STATUS_PLAYING) {
					playCurrentMusic();
				}
			}
		}
	}

	/**
	 * If the current entry is the track already opened (same audio id and same online flag), it is
	 * not reopened: nothing happens while it plays, a paused track resumes once audio focus is
	 * granted, and only in other states is it stopped and opened again. A null current entry posts
	 * PLAY_QUERY_ERROR.
	 */
	public void playCurrentMusic() {
		LogHelper.info(TAG, "playCurrentMusic");
		MusicItem newTrack = playQueue.getCurrentEntry();
		if (newTrack == null) {
			playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
		} else {
			MusicItem mLastMusicItem = playQueue.getPendingEntry();
			if (mLastMusicItem != null
					&& mLastMusicItem.getAudioId() == newTrack.getAudioId()
					&& mLastMusicItem.isOnline() == newTrack.isOnline()) {
				if (isPlaying()) {
					LogHelper.info(TAG,
							"playCurrentMusic is playing");
					return;
				}
				if (playStatus == STATUS_PAUSED) {
					if (!audioFocus.requestFocus()) {
						LogHelper.info(TAG,
								"resume failed to get audio focus.");
						return;
					}
					resumePlayback();
					return;
				}
				stopPlayback(true);
			}
			// Online routing: an entry whose offline copy checks out plays through the local path,
			// an entry already holding Music2 data plays directly, and any other entry has its
			// Music2 fetched first.
			boolean isOnline = newTrack.isOnline();
			if (isOnline) {
				boolean isOfflineSuccess = playQueue
						.checkEntry(newTrack);
				LogHelper.info(TAG,
						"audioId = " + newTrack.getAudioId()
								+ "and isOfflineSuccess "
								+ isOfflineSuccess);
				if (isOfflineSuccess) {
					playOfflineMusic(newTrack, false,
							isOfflineSuccess);
				} else if (newTrack.getMusic() != null) {
					playOnlineTrack(newTrack.getMusic(), false, false);
				} else {
					playOnlineMusic(newTrack);
				}
			} else {
				// Local tracks are fingerprinted in the background on devices not flagged as
				// tablets; playback does not wait for it, and a partial match can rewrite the
				// track's tags.
				if(!isTabletDevice()){
					fingerprintMatch(context, newTrack.getAudioId(),
							PlaylistUtils.getMusicInfo(context, newTrack.getAudioId()), null);
				}
				playTrack(newTrack.getAudioId(), false);
			}
			// Broadcast after any routing choice, including ones that then fail or wait on a
			// network callback.
			sendPlaylistRefresh();
		}

	}

	/**
	 * The property is read with a default of "tablet", so a device without the property counts as
	 * a tablet and skips fingerprinting.
	 */
	private boolean isTabletDevice() {
		String device = DeviceProperties.getProperty(
				"ro.lenovo.device",
				"tablet");
		return !TextUtils.isEmpty(device)
				&& device.equalsIgnoreCase("tablet");
	}

	private void sendPlaylistRefresh() {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.music.playerlistrefresh_action");
		context.sendBroadcast(intent);
	}

	/**
	 * Plays a queue entry from local storage. The steps run in order: audio focus, cancelling a
	 * pending auto-skip, id and storage checks, user-pick handling, then either a fresh open of
	 * the current queue entry or, for a restored session, a plain start.
	 */
	private void playOfflineMusic(MusicItem musicItem, boolean isFromUser,
			boolean isOfflineSuccess) {
		long audioId = musicItem.getAudioId();
		LogHelper.info(TAG, ">> playOfflineMusic( "
				+ audioId + ")");

		// Without focus the current playback is stopped as well, not only this request dropped.
		if (!audioFocus.requestFocus()) {
			LogHelper.info(TAG,
					"play local failed to get audio focus.");
			stopPlayback(true);
			return;
		}

		playbackHandler.removeMessages(PLAY_NEXT);

		if (audioId <= 0) {
			LogHelper.error(TAG,
					"The current music Id is -1!");
			playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			playbackHandler.sendEmptyMessage(MUSIC_SDCARD_FAIL);
			return;
		}
		// For a user pick the id is added to the queue. If the position did not change, the track
		// was already current, so it is left playing or resumed from pause rather than restarted;
		// if the queue reports -1, nothing is played.
		if (isFromUser) {
			int oriPos = playQueue.getPosition();
			playQueue.addAudioEntry(audioId, true);
			int curPos = playQueue.getPosition();
			if (curPos == -1) {
				return;
			} else if (oriPos == curPos) {
				if (playStatus == STATUS_PLAYING) {
					return;
				} else if (playStatus == STATUS_PAUSED) {
					player.resume();
					playStatus = STATUS_PLAYING;
					sendNotificationMessage();
					NotifyController.getInstance().notifyChanged(context,
							"com.lenovo.music.playstatechanged_action");
					return;
				}
			}
		}

		// A restored session applies only to the saved track; any other id drops it, and the track
		// is opened normally.
		if (needReload && audioId != playQueue.getSavedId()) {
			needReload = false;
		}
		MusicItem item = null;
		if (!needReload) {
			item = playQueue.getCurrentEntry();
			if (item == null) {
				LogHelper.error(TAG,
						"The current music is null!");
				playbackHandler
						.sendEmptyMessage(PLAY_QUERY_ERROR);
				return;
			}
			if (item.getAudioId() == -1) {
				LogHelper.error(TAG,
						"The current music audioId is -1!");
				playbackHandler
						.sendEmptyMessage(PLAY_QUERY_ERROR);
				return;
			}
			/** Stop first */
			stopPlayback(false);

			// Recorded before opening, so playCurrentMusic and isCachedCurrent can tell which
			// track the player holds.
			playQueue.setPendingEntry(item);
		}

		audioFocus.restoreVolume();

		if (MusicApp.getAppEnvironment().isK910Family()) {
			switchToDolbyMusicMode(context, getAudioSessionId());
		}

		if (isFromUser) {
			playQueue.releaseHistory();
		}

		if (!needReload) {
			// openMusic does not change playStatus; it becomes playing in onPrepared once the
			// player reports a non-zero duration.
			player.openMusic(item);
		} else {
			player.start();
			playStatus = STATUS_PLAYING;
		}

		registerMediaButtonEvent();
		registerSensor();
		sendNotificationMessage();
		NotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.metachanged_action");
		NotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.playstatechanged_action");
		// A player that is not ready right after the open counts as a failure: stop, drop the
		// notification and post PLAY_PLAY_FAILURE, which also schedules a forced skip when more
		// tracks exist.
		if (!player.isReady()) {
			stop();
			stopNotification();
			playbackHandler
					.sendEmptyMessage(PLAY_PLAY_FAILURE);
		}

		needReload = false;
	}

	/**
	 * Fetches the Music2 for an online queue entry at the default quality and bitrate, then plays
	 * it. The network checks come first: no network posts a toast, and a disallowed mobile network
	 * shows the Wi-Fi-only dialog.
	 */
	public void playOnlineMusic(MusicItem entry) {
		LogHelper.info(TAG, ">> getOnlineMusicAndPlay( "
				+ entry + ")");
		if (entry == null || entry.getAudioId() < 0) {
			LogHelper.error(TAG,
					"The current music Id is -1!");
			playbackHandler
					.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}

		if (!MusicUtils.isNetworkAvailable(context)) {
			stop();
			playbackHandler
					.sendEmptyMessage(NO_NETWORK_DEVICE);
			return;
		}

		if (!isNetworkAllowed()) {
			stop();
			playbackHandler
					.sendEmptyMessage(MUSIC_SET_NETWORK);
			return;
		}

		/** Stop first */
		stopPlayback(false);
		ManagerFactory.getInstance(context).getManager(context)
				.getMusicAsync(entry.getAudioId(),
						BaiduSdkUtil.defaultQuality,
						BaiduSdkUtil.defaultBitrate,
						new MusicCallbacks.MusicLoadCallbacks() {

							// The result may arrive after the queue has moved on. It is attached
							// to the current entry only when the ids match, yet playOnlineTrack
							// still plays the current entry's own Music2 and posts
							// PLAY_QUERY_ERROR if that entry has none.
							@Override
							public void onGetMusic(Music2 result) {
								if (result != null
										&& !TextUtils.isEmpty(result.songId)) {
									MusicItem currEntry = playQueue
											.getCurrentEntry();
									if (currEntry != null
											&& currEntry.isOnline()) {
										long workingId = Long
												.valueOf(result.songId);
										if (currEntry.getAudioId() == workingId) {
											currEntry.setMusic(result);
										}
										playOnlineTrack(result, false, false);
										NotifyController
												.getInstance()
												.notifyChanged(
														context,
														"com.lenovo.music.getrealmusic_action");
									}
								} else {
									stop();
									stopNotification();
									playbackHandler
											.sendEmptyMessage(PLAY_QUERY_ERROR);
								}

							}

							@Override
							public void onGetMusicBitrate(Music2 result) {
							}
						});

	}

	/**
	 * Opens the current entry's cache path without starting it and seeks to newPosition. Returns
	 * true only when the player is initialised and prepared right after openPath, and only then is
	 * the entry made pending. audioId is only validated; the entry opened is always the queue's
	 * current one.
	 */
	public boolean openLocalMusic(long audioId, int newPosition) {
		LogHelper.info(TAG, ">> openLocalMusic( "
				+ audioId + ",position)");
		boolean ret = false;
		if (audioId <= 0) {
			LogHelper.error(TAG,
					"The current music Id is -1!");
			return ret;
		}

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return ret;
		}

		playQueue.releaseShuffle();

		MusicItem item = playQueue.getCurrentEntry();
		if (item == null) {
			LogHelper.error(TAG,
					"The current music is null!");
			return ret;
		}
		if (item.getAudioId() == -1) {
			LogHelper.error(TAG,
					"The current music audioId is -1!");
			return ret;
		}
		/** Stop first */
		stopPlayback(false);

		player.openPath(item.getCachePath());
		if (isInitialized() && isPrepared()) {
			player.seekTo(newPosition);
			playQueue.setPendingEntry(item);
			ret = true;
		}
		return ret;
	}

	/**
	 * User-initiated local play: the id is added to the queue and the history is released.
	 */
	public void play(long audioId) {
		playTrack(audioId, true);
	}

	/**
	 * Local counterpart of playOfflineMusic with the same order of steps. Differences:
	 * releaseShuffle runs before the entry is read, and only the restored-session branch sends the
	 * notification and state broadcast here, while a fresh open leaves that to onPrepared.
	 */
	private void playTrack(long audioId, boolean isFromUser) {
		LogHelper.info(TAG, ">> play( " + audioId + ")");
		if (!audioFocus.requestFocus()) {
			LogHelper.info(TAG,
					"play local failed to get audio focus.");
			stopPlayback(true);
			return;
		}

		playbackHandler.removeMessages(PLAY_NEXT);

		if (audioId <= 0) {
			LogHelper.error(TAG,
					"The current music Id is -1!");
			playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			playbackHandler.sendEmptyMessage(MUSIC_SDCARD_FAIL);
			return;
		}

		// Same user-selection rule as playOfflineMusic: an unchanged position means resume or
		// no-op.
		if (isFromUser) {
			int oriPos = playQueue.getPosition();
			playQueue.addAudioEntry(audioId, true);
			int curPos = playQueue.getPosition();
			if (curPos == -1) {
				return;
			} else if (oriPos == curPos) {
				if (playStatus == STATUS_PLAYING) {
					return;
				} else if (playStatus == STATUS_PAUSED) {
					player.resume();
					playStatus = STATUS_PLAYING;
					sendNotificationMessage();
					NotifyController.getInstance().notifyChanged(context,
							"com.lenovo.music.playstatechanged_action");
					return;
				}
			}
		}

		if (needReload && audioId != playQueue.getSavedId()) {
			needReload = false;
		}
		MusicItem item = null;
		if (!needReload) {
			playQueue.releaseShuffle();
			item = playQueue.getCurrentEntry();
			if (item == null) {
				LogHelper.error(TAG,
						"The current music is null!");
				playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
				return;
			}
			if (item.getAudioId() == -1) {
				LogHelper.error(TAG,
						"The current music audioId is -1!");
				playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
				return;
			}
			/** Stop first */
			stopPlayback(false);

			playQueue.setPendingEntry(item);
		}

		audioFocus.restoreVolume();

		if (MusicApp.getAppEnvironment().isK910Family()) {
			switchToDolbyMusicMode(context, getAudioSessionId());
		}

		if (isFromUser) {
			playQueue.releaseHistory();
		}
		LogHelper.error(TAG, "mNeedReload: " + needReload);

		if (!needReload) {
			player.openMusic(item);
		} else {
			player.start();
			playStatus = STATUS_PLAYING;
			sendNotificationMessage();
			NotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.playstatechanged_action");
		}

		registerMediaButtonEvent();
		registerSensor();
		NotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.metachanged_action");
		if (!player.isReady()) {
			stop();
			stopNotification();
			playbackHandler
					.sendEmptyMessage(PLAY_PLAY_FAILURE);
		}

		needReload = false;
	}

	/** Plays an on-line music track. */
	private void playOnlineTrack(Music2 track, boolean isFromUser,
			boolean isOfflineSuccess) {
		// Plays the queue's current online entry from the Music2 attached to it; for a user pick
		// the track is added to the queue first.
		LogHelper.info(TAG, ">> play( " + track + ")");

		// Unlike the local paths, losing focus here returns without stopping what is playing.
		if (!audioFocus.requestFocus()) {
			LogHelper.info(TAG,
					"play online failed to get audio focus.");

			return;
		}

		needReload = false;
		playbackHandler.removeMessages(PLAY_NEXT);

		if (track == null) {
			LogHelper.error(TAG,
					"The current music is null!");
			playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}

		// uid is one more than the order of the last queue item, or "0" for an empty queue; a last
		// order of 7 gives "8".
		if (playQueue.getSize() > 0) {
			MusicItem lastMusicItem = playQueue.getQueue()
					.get(playQueue.getSize() - 1);
			track.uid = "" + (lastMusicItem.getOrder() + 1);
		} else {
			track.uid = "0";
		}

		int oriPos = -1, curPos = -1;
		if (isFromUser) {
			oriPos = playQueue.getPosition();
			playQueue.addOnlineEntry(track, isOfflineSuccess, false);
			curPos = playQueue.getPosition();
		}
		// Computed after the add, so for a user pick it compares the newly current entry with the
		// pending one.
		boolean isCachedCurrent = isCachedCurrent();
		if (!MusicUtils.isNetworkAvailable(context)
				&& !isCachedCurrent) {
			stop();
			playbackHandler
					.sendEmptyMessage(NO_NETWORK_DEVICE);
			return;
		}

		boolean isNetworkAllowed = isNetworkAllowed();
		if (!isNetworkAllowed && !isCachedCurrent) {
			stop();
			playbackHandler
					.sendEmptyMessage(MUSIC_SET_NETWORK);
			return;
		}

		// Same user-pick rule as the local paths, applied only once the network checks have
		// passed.
		if (isFromUser) {
			if (curPos == -1) {
				return;
			} else if (oriPos == curPos) {
				if (playStatus == STATUS_PLAYING) {
					return;
				} else if (playStatus == STATUS_PAUSED) {
					player.resume();
					playStatus = STATUS_PLAYING;
					sendNotificationMessage();
					NotifyController.getInstance().notifyChanged(context,
							"com.lenovo.music.playstatechanged_action");
					return;
				}
			}
		}

		playQueue.releaseShuffle();
		MusicItem item;
		item = playQueue.getCurrentEntry();
		if (item == null) {
			LogHelper.error(TAG,
					"The current music is null!");
			playbackHandler
					.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}
		// The opened entry must already carry Music2 data; the track argument only feeds the uid
		// and the add.
		Music2 music = item.getMusic();
		if (music == null) {
			LogHelper.error(TAG,
					"The current music is null!");
			playbackHandler.sendEmptyMessage(PLAY_QUERY_ERROR);
			return;
		}

		/** Stop first */
		stopPlayback(false);

		playQueue.setPendingEntry(item);

		audioFocus.restoreVolume();

		if (MusicApp.getAppEnvironment().isK910Family()) {
			switchToDolbyMusicMode(context, getAudioSessionId());
		}
		if (isFromUser) {
			playQueue.releaseHistory();
		}
		player.openMusic(item);

		registerMediaButtonEvent();
		registerSensor();
		// Status becomes playing straight after openMusic, before buffering; onBuffering then
		// starts the player, since the status is no longer stopped.
		playStatus = STATUS_PLAYING;
		sendNotificationMessage();
		NotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.metachanged_action");
		NotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.playstatechanged_action");
		// This failure posts PLAY_QUERY_ERROR rather than PLAY_PLAY_FAILURE, so no automatic skip
		// is scheduled.
		if (!player.isReady()) {
			stop();
			stopNotification();
			playbackHandler
					.sendEmptyMessage(PLAY_QUERY_ERROR);
		}
	}

	/**
	 * Repeat-all and repeat-one wrap from 0 to the last index; sequential stays at 0. Shuffle
	 * first asks the queue for a position and, on -1, falls back to a random one.
	 */
	public void playPrevious() {
		LogHelper.info(TAG, "prev");
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			playbackHandler.sendEmptyMessage(MUSIC_SDCARD_FAIL);
			return;
		}

		if (!audioFocus.requestFocus()) {
			LogHelper.info(TAG,
					"prev failed to get audio focus.");
			return;
		}

		int newPosition = 0;
		int size = playQueue.getSize();

		playbackHandler.removeMessages(PLAY_NEXT);
		if (size <= 0) {
			LogHelper.info(TAG, "No play queue");
			return;
		}
		int curPosition = playQueue.getPosition();
		if (curPosition < 0) {
			return;
		}
		int playmode = playModeSettings.getPlayMode();
		switch (playmode) {
		case PLAY_MODE_REPEAT_ALL:
		case PLAY_MODE_REPEAT_ONE:
			newPosition = curPosition - 1;
			if (newPosition < 0) {
				newPosition = size - 1;
			}
			break;

		case PLAY_MODE_SEQUENTIAL:
			newPosition = curPosition - 1;
			if (newPosition < 0) {
				newPosition = 0;
			}
			break;
		case PLAY_MODE_SHUFFLE:
			if (size == 1) {
				newPosition = 0;
			} else {
				// On -1 the loop draws until the value differs from curPosition; size is at least
				// 2 here, so a different value exists.
				newPosition = playQueue.getNextPosition(false);
				if (newPosition == -1) {
					do {
						newPosition = randomizer.nextRandom(size);
					} while (newPosition == curPosition);
				}
			}
			break;
		default:
			newPosition = 0;
			break;
		}

		playQueue.setPosition(newPosition);
		playCurrentMusic();
	}

	/**
	 * force marks a user or forced skip: repeat-one advances instead of repeating, and sequential
	 * wraps to 0 instead of stopping. In sequential with size 3 at position 2, force gives 0,
	 * while no force stops and removes the notification.
	 */
	public void playNext(boolean force) {
		LogHelper.info(TAG, ">> next(" + force + ")");
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			playbackHandler.sendEmptyMessage(MUSIC_SDCARD_FAIL);
			return;
		}

		if (!audioFocus.requestFocus()) {
			LogHelper.info(TAG,
					"next failed to get audio focus.");
			return;
		}

		int newPosition = 0;
		int size = playQueue.getSize();

		playbackHandler.removeMessages(PLAY_NEXT);
		if (size <= 0) {
			LogHelper.info(TAG, "No play queue");
			return;
		}
		// With position -1, repeat-all and sequential land on 0.
		int curPosition = playQueue.getPosition();
		int playmode = playModeSettings.getPlayMode();
		switch (playmode) {
		case PLAY_MODE_REPEAT_ALL:
			newPosition = curPosition + 1;
			if (newPosition >= size) {
				newPosition = 0;
			}
			break;

		case PLAY_MODE_REPEAT_ONE:
			if (force) {
				newPosition = curPosition + 1;
				if (newPosition >= size) {
					newPosition = 0;
				}
			} else {
				newPosition = curPosition;
			}
			break;

		case PLAY_MODE_SEQUENTIAL:
			newPosition = curPosition + 1;
			if (newPosition >= size) {
				if (force) {
					newPosition = 0;
				} else {
					stop();
					stopNotification();
					return;
				}
			}
			break;
		case PLAY_MODE_SHUFFLE:
			if (size == 1) {
				newPosition = 0;
			} else {
				newPosition = playQueue.getNextPosition(true);
				if (newPosition == -1) {
					do {
						newPosition = randomizer.nextRandom(size);
					} while (newPosition == curPosition);
				}
			}
			break;
		default:
			newPosition = 0;
			break;
		}
		playQueue.setPosition(newPosition);
		playCurrentMusic();
	}

	public void stop() {
		stopPlayback(true);
	}

	/**
	 * force=false halts the player but leaves playStatus, the shake sensor and broadcasts alone;
	 * the play paths use it before opening another track. force=true also marks the status
	 * stopped, broadcasts the change and unregisters shake.
	 */
	public void stopPlayback(boolean force) {

		LogHelper.info(TAG, "stop:" + force + "status:"
				+ playStatus);
		playbackHandler.removeMessages(PLAY_NEXT);

		// The status starts as error and shutdown sets it again, so in those states only the
		// pending PLAY_NEXT is cancelled.
		if (playStatus == STATUS_STOPPED
				|| playStatus == STATUS_ERROR) {
			return;
		}

		if (force) {
			playStatus = STATUS_STOPPED;
		}
		// Reset so an earlier not-seekable or blocked stream does not keep the next track from
		// seeking.
		seekable = true;
		if (player != null) {
			if (player.isReady()) {
				player.stop();
				audioFocus.restoreVolume();
				// Holds a 2.5 s wake lock after stopping a ready player.
				acquireWakeLock(2500);
			}
		}
		if (force) {
			NotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.playstatechanged_action");
			unregisterSensor();
		}
	}

	/**
	 * Error status makes later stopPlayback calls return early until onPrepared or onBuffering
	 * sets playing again. The state broadcast goes out immediately through notifyChangedNow.
	 */
	public void shutdown() {
		playbackHandler.removeMessages(PLAY_NEXT);
		playStatus = STATUS_ERROR;
		unregisterSensor();
		if (player != null) {
			player.release();
			audioFocus.abandonFocus();
			audioFocus.restoreVolume();
		}
		stopNotification();
		NotifyController.getInstance().notifyChangedNow(context,
				"com.lenovo.music.playstatechanged_action", null);
	}

	/**
	 * An empty queue posts "nothing to play", replacing any pending one so repeated presses queue
	 * a single toast. A paused track resumes after focus; on focus failure a state broadcast is
	 * still sent. Any other status starts the current entry.
	 */
	public void playOrResume() {
		playbackHandler.removeMessages(PLAY_NEXT);
		int size = playQueue.getSize();
		if (size == 0) {
			playbackHandler
					.removeMessages(PLAY_NOTHING);
			playbackHandler.sendEmptyMessage(PLAY_NOTHING);
			return;
		}
		if (playStatus == STATUS_PAUSED) {
			LogHelper.info(TAG, "play resume");
			if (!audioFocus.requestFocus()) {
				LogHelper.info(TAG,
						"resume failed to get audio focus.");
				NotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.playstatechanged_action");
				return;
			}
			resumePlayback();
			return;
		}
		playCurrentMusic();
	}

	public void pause() {
		pausePlayback(true);
	}

	/**
	 * Only a ready player whose status is playing is paused; isFromUser is passed to the player.
	 * Shake detection is switched off while paused and back on in resumePlayback.
	 */
	public void pausePlayback(boolean isFromUser) {
		LogHelper.info(TAG, "pause:" + isFromUser);
		playbackHandler.removeMessages(PLAY_NEXT);
		if (player != null && player.isReady()) {
			LogHelper.info(TAG, "pause1");
			if (playStatus == STATUS_PLAYING) {
				LogHelper.info(TAG, "pause2");
				unregisterSensor();
				player.pause(isFromUser);
				playStatus = STATUS_PAUSED;
				sendNotificationMessage();
				NotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.playstatechanged_action");
			}
		}
	}

	/**
	 * Does not request audio focus; playCurrentMusic and playOrResume obtain it before calling.
	 */
	public void resumePlayback() {
		LogHelper.info(TAG, "resume");
		playbackHandler.removeMessages(PLAY_NEXT);
		if (player != null && player.isReady()) {
			LogHelper.info(TAG, "resume1");
			if (playStatus == STATUS_PAUSED) {
				LogHelper.info(TAG, "resume2");
				audioFocus.restoreVolume();
				if (MusicApp.getAppEnvironment().isK910Family()) {
					switchToDolbyMusicMode(context, getAudioSessionId());
				}
				player.resume();
				registerMediaButtonEvent();
				registerSensor();
				playStatus = STATUS_PLAYING;
				sendNotificationMessage();
				NotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.playstatechanged_action");
			}
		}
	}

	private void startHandlerThread() {
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		notificationHandler = new NotificationHandler(
				handlerThread.getLooper());
	}

	/**
	 * Removing pending refreshes first collapses quick successive state changes into one rebuild.
	 */
	private void sendNotificationMessage() {
		notificationHandler.removeMessages(notificationWhat);
		Message msg = notificationHandler.obtainMessage();
		msg.what = notificationWhat;
		notificationHandler.sendMessage(msg);
	}

	/**
	 * refresh the notification 1.wether to show notification 2.refresh the
	 * notification if show notification
	 */
	public void updateNotification() {
		// Runs on the NotificationHandler thread. Nothing is shown unless the context is the
		// MusicService, the radio service is not running, and the notification is already up or
		// MusicProxy reports playing; a pause therefore refreshes an existing notification but
		// never creates one.
		if (context == null || !(context instanceof MusicService)
				|| RadioService.isServiceRunning) {
			return;
		}

		if (!notificationShown && !MusicProxy.isPlaying()) {
			return;
		}

		if (this.notificationView == null) {
			this.notificationView = new RemoteViews(context.getPackageName(),
					R.layout.newstatusbar);
		}

		String trackName = MusicProxy.getTrackName();
		String artist = MusicProxy.getArtistName();

		if (MusicUtils.isUnknownName(artist)) {
			artist = context.getString(R.string.unknown_artist_name);
		}
		PendingIntent pi = null;
		notificationView.setTextViewText(android.R.id.title, trackName);
		notificationView.setTextViewText(android.R.id.text1, artist);
		// While playing, a phone build with a main activity instance opens it from both cover and
		// middle, and a pad build opens navigation. In every other case (paused, or playing with
		// no main activity on a phone) the cover opens the main or navigation screen and the
		// middle area starts the loading activity.
		if (MusicApp.getMainActivity() != null && isPlaying()) {
			Intent showReslutediIntent = new Intent();
			showReslutediIntent
					.setAction("com.lenovo.music.activity.phone.MainActivity");
			showReslutediIntent.putExtra("collapse_statusbar", true);
			// Request code 0 and flags 0 return the same PendingIntent for intents that differ
			// only in extras, so each pair of equal intents here shares one.
			pi = PendingIntent.getActivity(context, 0, showReslutediIntent, 0);
			notificationView.setOnClickPendingIntent(R.id.cover_view, pi);
			Intent onIntent = new Intent();
			onIntent.setAction("com.lenovo.music.activity.phone.MainActivity");
			onIntent.putExtra("collapse_statusbar", true);
			pi = PendingIntent.getActivity(context, 0, onIntent, 0);
			notificationView.setOnClickPendingIntent(R.id.middle_layout, pi);
		} else if (MusicUtils.isPadProduct() && isPlaying()) {
			Intent showReslutediIntent = new Intent();
			showReslutediIntent
					.setAction("com.lenovo.music.activity.pad.NavigationActivity");
			showReslutediIntent.putExtra("collapse_statusbar", true);
			pi = PendingIntent.getActivity(context, 0, showReslutediIntent, 0);
			notificationView.setOnClickPendingIntent(R.id.cover_view, pi);
			Intent onIntent = new Intent();
			onIntent.setAction("com.lenovo.music.activity.pad.NavigationActivity");
			onIntent.putExtra("collapse_statusbar", true);
			pi = PendingIntent.getActivity(context, 0, onIntent, 0);
			notificationView.setOnClickPendingIntent(R.id.middle_layout, pi);
		} else {
			if (MusicUtils.isPadProduct()) {
				Intent showReslutediIntent = new Intent();
				showReslutediIntent.setAction("com.lenovo.music.activity.pad.NavigationActivity");
				showReslutediIntent.putExtra("collapse_statusbar", true);
				pi = PendingIntent.getActivity(context, 0, showReslutediIntent, 0);
				notificationView.setOnClickPendingIntent(R.id.cover_view, pi);
			} else {
				Intent showReslutediIntent = new Intent();
				showReslutediIntent.setAction("com.lenovo.music.activity.phone.MainActivity");
				showReslutediIntent.putExtra("collapse_statusbar", true);
				pi = PendingIntent.getActivity(context, 0, showReslutediIntent, 0);
				notificationView.setOnClickPendingIntent(R.id.cover_view, pi);
			}
			Intent onIntent = new Intent(
					"com.lenovo.music.ui.LeAppLoadingActivity");
			onIntent.putExtra("collapse_statusbar", true);
			pi = PendingIntent.getActivity(context, 0, onIntent, 0);
			notificationView.setOnClickPendingIntent(R.id.middle_layout, pi);
		}

		Intent closeIntent = new Intent("com.lenovo.music.musicservicecommand.close");
		closeIntent.setClass(context, MusicService.class);
		pi = PendingIntent.getService(context, 0, closeIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.btn_close, pi);

		// Icon and command follow isPlaying: while playing the button shows pause and sends the
		// pause command, otherwise play.
		Intent pauseIntent = null;
		if (isPlaying()) {
			pauseIntent = new Intent("com.lenovo.music.musicservicecommand.pause");
			notificationView.setImageViewResource(R.id.btn_pause,
					R.drawable.stat_notif_pause);
		} else {
			pauseIntent = new Intent("com.lenovo.music.musicservicecommand.play");
			notificationView.setImageViewResource(R.id.btn_pause,
					R.drawable.stat_notif_play);
		}
		pauseIntent.setClass(context, MusicService.class);
		pi = PendingIntent.getService(context, 0, pauseIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.btn_pause, pi);

		Intent nextIntent = new Intent("com.lenovo.music.musicservicecommand.next");
		nextIntent.putExtra("force_action",
				true);
		nextIntent.setClass(context, MusicService.class);
		pi = PendingIntent.getService(context, 0, nextIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.btn_next, pi);

		Intent nullIntent = new Intent("my.nullaction");
		pi = PendingIntent.getService(context, 0, nullIntent, 0);
		notificationView.setOnClickPendingIntent(R.id.rl_newstatus, pi);
		if (notification == null) {
			notification = new Notification();
			notification.contentView = notificationView;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.ic_statusbaricon;
			notification.contentIntent = PendingIntent.getService(context, 0,
					nullIntent, 0);
			
			// Sets contentViewTouchHandle to 1 by reflection, but only on platforms whose
			// Notification class has that field; failures are printed and the notification is
			// still posted.
			if(PlaylistUtils.hasClassField("android.app.Notification", "contentViewTouchHandle")){
				Class localclass = notification.getClass();
				Field field;
				try {
					field = localclass.getField("contentViewTouchHandle");
					field.setAccessible(true);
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
		// startForeground with id 1 on every refresh replaces the posted notification and keeps
		// the service in the foreground.
		Log.d(TAG, "media updateNotification.");
		((MusicService) context).startForeground(1, notification);
		notificationShown = true;
	}

	/**
	 * stopForeground(true) also removes the notification; with notificationShown false, refreshes
	 * while paused will not put it back.
	 */
	public void stopNotification() {
		if (context == null || !(context instanceof MusicService)) {
			return;
		}
		((MusicService) context).stopForeground(true);
		notificationShown = false;
	}

	public boolean isNotificationShown() {
		return notificationShown;
	}

	/**
	 * && binds tighter than ||, so the repeat branch runs for repeat-one, or for a one-track queue
	 * in any mode except sequential. There, hasError ends handling, .ape and .mid files stop, a
	 * local or isSuccess() track restarts with player.start(), and other online tracks are
	 * reopened. Any other case, or a status other than playing, calls playNext(false).
	 */
	private void handleTrackCompleted() {
		int playmode = playModeSettings.getPlayMode();
		if (playmode == PLAY_MODE_REPEAT_ONE
				|| (playQueue != null && playQueue.getSize() == 1)
				&& playmode != PLAY_MODE_SEQUENTIAL) {
			if (hasError) {
				Log.d(TAG, "isError = true,so return.");
				return;
			}

			if (playStatus == STATUS_PLAYING) {
				MusicItem currentMusic = playQueue.getCurrentEntry();
				String path = currentMusic.getPath();
				if (!TextUtils.isEmpty(path)
						&& path.toLowerCase().endsWith(".ape")) {
					LogHelper.info(TAG, "it is ape");
					stop();
				} else if (!TextUtils.isEmpty(path)
						&& path.toLowerCase().endsWith(".mid")) {
					LogHelper.info(TAG, "it is midi");
					stop();
				} else {
					if (currentMusic.isSuccess() || !currentMusic.isOnline()) {
						player.start();
					} else {
						playOnlineTrack(currentMusic.getMusic(), false, false);
					}
					NotifyController.getInstance().notifyChanged(context,
							"com.lenovo.music.onesongchanged_action");
					return;
				}
			}
		}
		Log.i("animation", "enter handleTrackCompleted before next");
		playNext(false);
	}

	/**
	 * Local player completion; the 3 s wake lock spans the hop to playbackHandler, where
	 * handleTrackCompleted chooses what plays next.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogHelper.info(TAG, "onCompletion");
		acquireWakeLock(3000);
		playbackHandler
				.sendEmptyMessage(MUSIC_TRACK_COMPLETE);
	}

	/**
	 * A zero duration is passed to onError with what=0, which takes its default branch: failure
	 * toast, hasError set, and a stop.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogHelper.info(TAG, "onPrepared local");
		final int duration = mp.getDuration();
		if (duration == 0) {
			onError(mp, 0, 0);
		} else {
			player.start();
			playStatus = STATUS_PLAYING;
			hasError = false;
			sendNotificationMessage();
			NotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.playstatechanged_action");
		}
	}

	/**
	 * Server death closes the effect session, resets the player and, 2 s later, reopens the
	 * session and skips or stops. Any other code except -38 posts the stream failure toast, sets
	 * hasError, which suppresses repeat looping in handleTrackCompleted, and stops. Returns true
	 * only for server death.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean ret = true;
		LogHelper.info(TAG, "onError: what=" + what + ", extra="
				+ extra);
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			if (context != null) {
				Intent audioEffectIntent = new Intent(
						"android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
				audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
						getAudioSessionId());
				audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
						context.getPackageName());
				context.sendBroadcast(audioEffectIntent);
			}

			if (player != null) {
				player.reset();
			}

			if (playbackHandler != null) {
				playbackHandler
						.removeMessages(PLAY_ON_ERROR_INFO);
				playbackHandler.sendEmptyMessageDelayed(
						PLAY_ON_ERROR_INFO, 2000);
			}
			break;

		default:
			if (what != -38) {
				playbackHandler
						.sendEmptyMessage(PLAY_FAIL_TO_START_STREAM);
				hasError = true;

				stop();
				stopNotification();
			}
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Only MEDIA_INFO_NOT_SEEKABLE is consumed; it turns seekable off until stopPlayback or
	 * onBuffering resets it.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean ret = false;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			seekable = false;
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Three cases: a paused, unblocked track is paused again without the user flag; a blocked
	 * stream, or any status other than stopped, starts and becomes playing with the blocked, error
	 * and seek flags reset; a stopped, unblocked track stays idle.
	 */
	@Override
	public void onBuffering() {
		LogHelper.info(TAG, "onPrepared online mCurrentStatus="
				+ playStatus + ";isBlocked = " + blocked);
		if (!blocked && playStatus == STATUS_PAUSED) {
			player.pause(false);
		} else if (blocked || playStatus != STATUS_STOPPED) {
			player.start();
			playStatus = STATUS_PLAYING;
			hasError = false;
			blocked = false;
			seekable = true;
			sendNotificationMessage();
			NotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.playstatechanged_action");
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
	}

	@Override
	public void onBufferingEnd() {
	}

	/**
	 * Online completion is ignored while the radio service runs; otherwise it is handled like
	 * onCompletion.
	 */
	@Override
	public void onCompleted() {
		if (!RadioService.isServiceRunning) {
			LogHelper.info(TAG, "onCompletion online");
			acquireWakeLock(3000);
			playbackHandler
					.sendEmptyMessage(MUSIC_TRACK_COMPLETE);
		}
	}

	/**
	 * The next onBuffering restarts a blocked stream even from the stopped status.
	 */
	@Override
	public void onBlocked() {
		LogHelper.info(TAG, "onBlocked online");
		blocked = true;
		seekable = false;
	}

	/**
	 * Each listed code pauses without the user flag and reports the error as handled; any other
	 * code returns false and changes nothing.
	 */
	@Override
	public boolean onErrorCode(int what) {
		boolean ret = true;
		LogHelper.info(TAG, "onError online:" + what);
		if (what == -102) {
			pausePlayback(false);
		} else if (what == -101) {
			pausePlayback(false);
		} else if (what == -100) {
			pausePlayback(false);
		} else if (what == -201) {
			pausePlayback(false);
		} else if (what == -1) {
			pausePlayback(false);
		} else {
			ret = false;
		}
		return ret;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	public int getStatus() {
		return playStatus;
	}

	/**
	 * Preview of playPrevious with no queue change: shuffle uses peekPosition instead of
	 * getNextPosition. The random fallback still updates the randomizer's last value, so a preview
	 * affects the next random pick.
	 */
	public int getPreviousPosition() {
		int size = playQueue.getSize();
		int newPosition = 0;
		if (size <= 0) {
			LogHelper.info(TAG, "No play queue");
			return -1;
		}

		int curPosition = playQueue.getPosition();
		if (curPosition < 0) {
			return -1;
		}

		int playmode = playModeSettings.getPlayMode();
		switch (playmode) {
		case PLAY_MODE_REPEAT_ALL:
		case PLAY_MODE_REPEAT_ONE:
			newPosition = curPosition - 1;
			if (newPosition < 0) {
				newPosition = size - 1;
			}
			break;

		case PLAY_MODE_SEQUENTIAL:
			newPosition = curPosition - 1;
			if (newPosition < 0) {
				newPosition = 0;
			}
			break;
		case PLAY_MODE_SHUFFLE:
			if (size == 1) {
				newPosition = 0;
			} else {
				newPosition = playQueue.peekPosition(false);
				if (newPosition == -1) {
					do {
						newPosition = randomizer.nextRandom(size);
					} while (newPosition == curPosition);
				}
			}
			break;
		default:
			newPosition = 0;
			break;
		}
		return newPosition;
	}

	/**
	 * Preview of a forced next: repeat-one shows the following track and sequential wraps to 0.
	 * Returns -1 for an empty queue or a negative position.
	 */
	public int getNextPosition() {
		int size = playQueue.getSize();
		int newPosition = 0;
		if (size <= 0) {
			LogHelper.info(TAG, "No play queue");
			return -1;
		}

		int curPosition = playQueue.getPosition();
		if (curPosition < 0) {
			return -1;
		}

		int playmode = playModeSettings.getPlayMode();
		switch (playmode) {
		case PLAY_MODE_REPEAT_ALL:
		case PLAY_MODE_REPEAT_ONE:
		case PLAY_MODE_SEQUENTIAL:
			newPosition = curPosition + 1;
			if (newPosition >= size) {
				newPosition = 0;
			}
			break;

		case PLAY_MODE_SHUFFLE:
			if (size == 1) {
				newPosition = 0;
			} else {
				newPosition = playQueue.peekPosition(true);
				if (newPosition == -1) {
					do {
						newPosition = randomizer.nextRandom(size);
					} while (newPosition == curPosition);
				}
			}
			break;
		default:
			newPosition = 0;
			break;
		}
		return newPosition;
	}

	/**
	 * songId must parse as a long, or Long.parseLong throws. A new id is appended and announced
	 * with its id and title; an id already queued, or -1, only triggers a bare inqueue broadcast.
	 */
	public void addToQueue(Music2 music) {
		Long audioId = Long.parseLong(music.songId);
		if (playQueue.indexOfAudio(audioId) == -1
				&& audioId != -1) {
			playQueue.addOnline(music, false);
			Bundle bundle = new Bundle();
			bundle.putLong("id", audioId);
			bundle.putString("track_name", music.title);
			NotifyController.getInstance().notifyChangedAsync(context,
					"com.lenovo.music.inqueue_action", bundle);
		} else {
			NotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.inqueue_action");
		}
	}

	/**
	 * Perform on-line fingerprint matching for a specific track.
	 * 
	 * @param mCurrentMusicID
	 *            track ID to match
	 * @param mCurrentMusicinfo
	 *            old track information
	 * @param id3Interface
	 *            listener of result
	 */
	public static void fingerprintMatch(final Context context,
			final long mCurrentMusicID, final String[] mCurrentMusicinfo,
			final ID3ResultListener id3Interface) {
		// Identifies a local file by fingerprint on a one-task executor, then fetches the full
		// Music2 for the matched id. It returns at once when online features are off or there is
		// no network. shutdown() after submit only refuses new tasks, so the submitted one still
		// runs.
		final Context mContext = context;
		if (!MusicApp.getAppEnvironment().isOnlineEnabled()
				|| !MusicUtils.isNetworkAvailable(mContext)) {
			return;
		}
		ExecutorService matchThread = Executors.newSingleThreadExecutor();
		matchThread.submit(new Runnable() {
			@Override
			public void run() {
				FingerprintClient audioFP = new FingerprintClient(mContext);
				try {
					// return a basic info
					Music2 result = audioFP.identify(mContext,
							mCurrentMusicinfo[8], // absolute path
							mCurrentMusicinfo[0], // music title
							mCurrentMusicinfo[2], // album title
							mCurrentMusicinfo[1] // music artist
							);
					if (result != null && result.songId != null) {
						long songId = new Integer(result.songId).intValue();

						ManagerFactory.getInstance(mContext)
								.getManager(mContext)
								.getMusicAsync(songId,
										BaiduSdkUtil.defaultQuality,
										BaiduSdkUtil.defaultBitrate,
										new MusicCallbacks.MusicLoadCallbacks() {

											@Override
											public void onGetMusic(
													Music2 result) {

												// Each field matches when both sides are empty, or
												// when either lowercased value contains the other:
												// "Song" and "song (live)" match, while one empty
												// and one non-empty side do not.
												if (result != null
														&& result.albumTitle != null
														&& result.artist != null
														&& result.title != null) {
													boolean songMatch = false;
													if (TextUtils
															.isEmpty(result.title)
															&& TextUtils
																	.isEmpty(mCurrentMusicinfo[0])) {
														songMatch = true;
													} else if (!TextUtils
															.isEmpty(result.title)
															&& !TextUtils
																	.isEmpty(mCurrentMusicinfo[0])) {
														if (result.title
																.toLowerCase()
																.indexOf(
																		mCurrentMusicinfo[0]
																				.toLowerCase()) >= 0
																|| mCurrentMusicinfo[0]
																		.toLowerCase()
																		.indexOf(
																				result.title.toLowerCase()) >= 0) {
															songMatch = true;
														}
													}

													boolean artistMatch = false;
													if (TextUtils
															.isEmpty(result.artist)
															&& TextUtils
																	.isEmpty(mCurrentMusicinfo[1])) {
														artistMatch = true;
													} else if (!TextUtils
															.isEmpty(result.artist)
															&& !TextUtils
																	.isEmpty(mCurrentMusicinfo[1])) {
														if (result.artist
																.toLowerCase()
																.indexOf(
																		mCurrentMusicinfo[1]
																				.toLowerCase()) >= 0
																|| mCurrentMusicinfo[1]
																		.toLowerCase()
																		.indexOf(
																				result.artist.toLowerCase()) >= 0) {
															artistMatch = true;
														}
													}

													boolean albumMatch = false;
													if (TextUtils
															.isEmpty(result.albumTitle)
															&& TextUtils
																	.isEmpty(mCurrentMusicinfo[2])) {
														albumMatch = true;
													} else if (!TextUtils
															.isEmpty(result.albumTitle)
															&& !TextUtils
																	.isEmpty(mCurrentMusicinfo[2])) {
														if (result.albumTitle
																.toLowerCase()
																.indexOf(
																		mCurrentMusicinfo[2]
																				.toLowerCase()) >= 0
																|| mCurrentMusicinfo[2]
																		.toLowerCase()
																		.indexOf(
																				result.albumTitle.toLowerCase()) >= 0) {
															albumMatch = true;
														}
													}
													LogHelper
															.notice(TAG,
																	"[ID3]<songMatch="
																			+ songMatch
																			+ ", "
																			+ result.title
																			+ "|"
																			+ mCurrentMusicinfo[0]
																			+ ", artistMatch="
																			+ artistMatch
																			+ ", "
																			+ result.artist
																			+ "|"
																			+ mCurrentMusicinfo[1]
																			+ ", albumMatch="
																			+ albumMatch
																			+ ", "
																			+ result.albumTitle
																			+ "|"
																			+ mCurrentMusicinfo[2]
																			+ ">");
													// Only a partial match is applied; results where all
													// three fields match or none match are both skipped.
													if (songMatch && artistMatch
															&& albumMatch) {
														LogHelper
																.notice(TAG,
																		"[ID3] <Perfectly matched, ignore this result.>");
														return;
													} else if (!songMatch
															&& !artistMatch
															&& !albumMatch) {
														return;
													}

													// Overwrites title, artist and album in this media
													// store row and, when the id is queued, the names
													// cached in the play queue, then informs the
													// listener.
													String whereClause = Media._ID
															+ " = ?";
													String[] whereArgs = { String
															.valueOf(mCurrentMusicID) };

													ContentValues values = new ContentValues();
													values.put(Media.TITLE,
															result.title);
													values.put(Media.ARTIST,
															result.artist);
													values.put(Media.ALBUM,
															result.albumTitle);

													mContext.getContentResolver()
															.update(Media.EXTERNAL_CONTENT_URI,
																	values,
																	whereClause,
																	whereArgs);

													QueueManager playQueue = QueueManager
															.getInstance(mContext);
													if (playQueue
															.indexOfAudio(mCurrentMusicID) != -1) {
														ContentValues valuesQueue = new ContentValues();
														valuesQueue
																.put("artist_name",
																		result.artist);
														valuesQueue
																.put("album_name",
																		result.albumTitle);
														valuesQueue
																.put("track_name",
																		result.title);
														playQueue
																.updateAudioInfo(
																		mCurrentMusicID,
																		valuesQueue);
													}

													if (id3Interface != null) {
														id3Interface
																.onResult(result);
													}
												}

											}

											@Override
											public void onGetMusicBitrate(
													Music2 result) {
											}

										});

					}
				} catch (FingerprintException e) {
					Log.i(TAG, "e.getMessage() is:" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
		matchThread.shutdown();
	}

	/**
	 * Enqueue a specific on-line music track to play queue and play it
	 * immediately.
	 * 
	 * @param music
	 *            music track
	 */
	public void enqueueAndPlay(Music2 music, boolean isOfflineSuccess) {
		playOnlineTrack(music, true, isOfflineSuccess);
	}

	/**
	 * Clear the player's FADE messages.
	 */
	public void refreshPlayer() {
		player.clearFadeMessages();
	}

	/**
	 * Util for randomly play
	 */
	public class ShuffleRandomizer {
		private Random random;
		private int lastValue;

		public ShuffleRandomizer() {
			random = new Random();
		}

		/**
		 * Returns a value in [0, interval) that differs from the previous return whenever interval
		 * > 1; interval 1 always gives 0. lastValue starts at 0, so the first call returns 0 only
		 * when interval is 1. interval must be positive, or Random.nextInt throws.
		 */
		public int nextRandom(int interval) {
			int ret = -1;
			while (true) {
				ret = random.nextInt(interval);
				if (ret != lastValue || interval <= 1) {
					break;
				}
			}
			lastValue = ret;
			return ret;
		}
	}

	public class NotificationHandler extends Handler {
		public NotificationHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on handlerThread's looper; only messages with notificationWhat trigger
		 * updateNotification.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "NotificationHandler is in ,handleMessage current thread: "
					+ Thread.currentThread().getId());
			if (msg.what == notificationWhat) {
				updateNotification();
			}
		}
	}
}
