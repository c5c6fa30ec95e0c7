/*
 * Runs online radio playback as one shared instance: it keeps a play queue, picks the next or
 * previous index for the current play mode, and drives a RadioPlayerManager whose callbacks return
 * here through the OnlinePlayerListener methods. Player events and errors post integer messages to
 * a Handler, which shows toasts or the Wi-Fi dialog, schedules delayed skips or handles track end
 * on the handler's thread. playState (0 playing, 1 stopped, 2 paused, 3 invalid) is read by most
 * methods before they act. Track and play-state changes are broadcast through
 * RadioNotifyController and forwarded to the service held by RadioServiceHolder. playMusic and
 * resume do nothing unless audio focus is granted first.
 */
package com.lenovo.music.business.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.RadioNotifyController;
import com.lenovo.music.effect.dolby.DolbyController;
import com.lenovo.music.effect.dolby.DolbyControllerFactory;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;
import java.util.Random;

public class RadioPlayManager implements OnlinePlayerListener {

	/**
	 * Shared by playPrevious and playNext in random mode; it remembers its own last pick, which is
	 * separate from the queue position.
	 */
	private final RandomPicker picker = new RandomPicker();
	private Context context = null;
	private RadioPlayerManager player = null;
	/**
	 * volatile so the double-checked locking in getInstance never hands out a half-built instance
	 * to another thread.
	 */
	private volatile static RadioPlayManager instance = null;
	private DolbyController dolbyEffect = null;
	private AudioFocusHelper2 audioFocus;
	private PlayQueue queue = null;

	/**
	 * Set false by onInfo when the stream is not seekable and back to true by stopPlayback.
	 */
	private boolean canPlay = true;
	/**
	 * Not reference counted, so the single release in destroy clears every timed acquire made by
	 * the completion callbacks.
	 */
	private PowerManager.WakeLock wakeLock;

	// 0 列表循环, 1 单曲循环, 2 随机, 3 顺序播放一次
	private int playMode = 0;

	// 0 播放中, 1 停止, 2 暂停, 3 无效
	private int playState = 3;

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that first called
	 * getInstance, and every case below runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int msgId = msg.what;

			switch (msgId) {
			case 0: { // playback not initialized
				ToastUtils.show(context, R.string.service_start_error_msg);
				break;
			}
			// Posted by playMusic when the Wi-Fi-only setting blocks playback of an uncached
			// track.
			case 6: { // wifi only
				showWifiOnlyDialog();
				break;
			}
			case 1: { // failed to play
				ToastUtils.show(context, R.string.playback_failed);
				// A failure skips ahead only when there is somewhere to go; removing pending
				// message 10 first leaves at most one forced skip queued, fired after 2000 ms.
				if (queue.size() > 1) {
					handler.removeMessages(10);
					Bundle extras = new Bundle();
					extras.putBoolean("force",
							true);
					Message newMsg = Message.obtain();
					newMsg.what = 10;
					newMsg.setData(extras);
					handler.sendMessageDelayed(newMsg, 2000);
				}
				break;
			}
			// force=true reaches playNext as isCross, so single-loop mode still advances and
			// play-once mode wraps to the start instead of stopping.
			case 10: { // delayed play next
				final Bundle extras = msg.getData();
				if (null != extras) {
					final boolean isCross = extras.getBoolean(
							"force", false);
					playNext(isCross);
				}
				break;
			}
			// Posted by onCompletion and onCompleted so handleTrackEnd runs on the handler thread
			// rather than the player callback thread.
			case 3: { // track completed
				handleTrackEnd();
				break;
			}
			case 2: { // failed to start stream
				ToastUtils.show(context, R.string.fail_to_start_stream);
				break;
			}
			// Posted 2000 ms after onError handles a media server death, giving the reinitialized
			// player time before the effect session is reopened.
			case 4: { // reopen audio effect session
				openAudioEffectSession();
				break;
			}

			case 5: {
				ToastUtils.show(context, R.string.sdcard_busy_title);
			}
				break;
			case 7: { // network not available
				ToastUtils.show(context, R.string.online_no_network);
				break;
			}
			case 8: { // nothing to play
				ToastUtils.show(context, R.string.nothing_to_play);
				break;
			}
			// The timeout stops playback, then makes an unforced skip only if the queue holds more
			// than one track.
			case 9: { // online play timeout
				ToastUtils.show(context, R.string.online_music_timeout);
				stop();
				if (queue.size() > 1) {
					playNext(false);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Built once on first use and reused; showWifiOnlyDialog shows it only if it is not already on
	 * screen.
	 */
	private AlertDialog wifiOnlyDialog = null;
	
	/**
	 * Time of the last skip while fading is enabled; a fade runs only if more than 1200 ms have
	 * passed since it.
	 */
	private long lastSkipTime = 0;
	/**
	 * Fade level on a 0 to 100 scale, stepped down by adjustVolume during a skip.
	 */
	private int volume = 100;

	/**
	 * Registers itself as the player's listener so all playback callbacks arrive here; the queue
	 * is the shared PlayQueue instance and the wake lock is partial, tagged with the class name.
	 */
	private RadioPlayManager(Context context) {
		this.context = context;
		player = new RadioPlayerManager(this.context);
		player.setListener(this);
		queue = PlayQueue.getInstance();
		audioFocus = new AudioFocusHelper2(context, this);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		wakeLock.setReferenceCounted(false);
	}

	/**
	 * 功能描述: 创建杜比音响评估程序
	 * 
	 * @param audioSessionId
	 */
	private void enableDolby(Context context, int audioSessionId) {
		Log.i("RadioPlayManager", "switchToDolbyMusicMode ...");
		if (dolbyEffect == null) {
			dolbyEffect = DolbyControllerFactory.create(context,
					audioSessionId);
		}

		if (dolbyEffect != null) {
			dolbyEffect.start();
		}
	}

	/**
	 * 功能描述: 释放杜比音响评估程序
	 */
	private void disableDolby() {
		if (dolbyEffect != null) {
			dolbyEffect.stop();
			dolbyEffect = null;
		}
	}

	/**
	 * 功能描述: 重新打开音效会话，然后继续播放下一首或停止
	 * 
	 */
	private void openAudioEffectSession() {

		if (context != null) {
			// request to open music player's effect session
			Intent i = new Intent(
					AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
			i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
			context.sendBroadcast(i);
		}
		if (playState == 0) {
			playNext(true);
		} else {
			stop();
		}

	}

	/**
	 * 功能描述: 获取在线播放管理的唯一实例
	 * 
	 * @param context
	 *            参数传递值
	 * @return RadioPlayManager
	 */
	public static RadioPlayManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RadioPlayManager.class) {
				if (instance == null) {
					instance = new RadioPlayManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 功能描述: 释放单例获取到的对象
	 */
	public static void releaseInstance() {
		instance = null;
		System.gc();
	}

	/**
	 * Once queue is null, playNext and resumeOrPlay return early because they check it.
	 */
	public void release() {
		stop();
		releaseFocus();
		releaseQueue();
		audioFocus = null;

		if (queue != null) {
			queue.clear();
		}
		queue = null;
	}

	/**
	 * 功能描述: 重置音频焦点
	 */
	public void resetAudioFocus() {
		if (audioFocus != null) {
			audioFocus.reset();
		}
	}

	/**
	 * 功能描述: 在线播放整体销毁
	 */
	public void destroy() {
		wakeLock.release();
		reset();
		disableDolby();
	}

	/**
	 * 功能描述: 检查当前网络设置是否允许在线播放
	 * 
	 * @return boolean
	 */
	private boolean isNetworkAllowed() {
		return (MusicUtils.isWifiNetworkAvailable(context) || !MusicApp
				.getSettings().isOnlineListenOnlyWifi());
	}

	/**
	 * Uses the application context with a TYPE_SYSTEM_ALERT window so it can appear without an
	 * activity; the settings intent needs FLAG_ACTIVITY_NEW_TASK for the same reason.
	 */
	private void showWifiOnlyDialog() {

		final Context ctx = context.getApplicationContext();
		if (null == wifiOnlyDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getResources().getString(
					R.string.wifi_only_tips));
			builder.setMessage(ctx.getResources().getString(
					R.string.setting_title_online_listen_only_wifi_dialog));
			builder.setPositiveButton(R.string.dialog_ok_button_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("com.lenovo.music.activity.phone.SettingsActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
							return;
						}
					});
			builder.setNegativeButton(R.string.dialog_cancel_button_text, null);
			wifiOnlyDialog = builder.create();
			wifiOnlyDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		if (!wifiOnlyDialog.isShowing()) {
			wifiOnlyDialog.show();
		}
	}

	/**
	 * 功能描述: 获取播放器的音频sessionID
	 * 
	 * @return int
	 */
	public int getAudioSessionId() {
		if (null != player) {
			return player.getAudioSessionId();
		}

		return -1;
	}

	public void setVolume(float vol) {
		if (null != player) {
			player.setVolume(vol);
		}
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return int
	 */
	public int getCurrentPosition() {
		if (null != player) {
			return player.getPosition();
		}

		return 0;
	}

	/**
	 * 功能描述: 返回当前媒体总时长
	 * 
	 * @return int
	 */
	public int getDuration() {
		if (null != player) {
			return player.getDuration();
		}

		return -1;
	}

	/**
	 * 功能描述: 播放器是否已初始化
	 * 
	 * @return boolean
	 */
	public boolean isInitialized() {

		if (null != player) {
			return player.isInitialized();
		}

		return false;
	}

	/**
	 * 功能描述: 是否已准备好
	 * 
	 * @return boolean
	 */
	public boolean isPrepared() {

		if (null != player) {
			return player.isPrepared();
		}

		return false;

	}

	public boolean isStatePlaying() {
		return playState == 0;
	}

	/**
	 * 功能描述: 获取当前下载进度
	 * 
	 * @return long
	 */
	public long getDownloadProgress() {
		if (null != player) {
			return player.getDownloadProgress();
		}

		return 0;
	}

	/**
	 * 上一首与当前歌曲相同且下载进度为1000时返回true
	 * 
	 * @return
	 */
	public boolean isCachedSameMusic() {
		boolean ret = false;

		try {
			Music2 entryCacheLast = queue.getLast();
			Music2 entryCacheCurrent = queue.getCurrent();

			if (null != entryCacheLast && null != entryCacheCurrent) {
				if (entryCacheLast.songId.equals(entryCacheCurrent.songId)) {
					if (1000L == getDownloadProgress()) {
						ret = true;
					}
				}
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * 这个方法的作用是设置好列表和具体歌曲，然后播放音乐
	 * @param list
	 * @param music
	 */
	public void playAll(List<Music2> list,Music2 music) {
		LogHelper.info("RadioPlayManager", "playAll");
		if (list == null || list.size() == 0 || music == null
				|| !list.contains(music))
			return;
		queue.setQueueWithCurrent(list, music);
		playCurrentMusic();
	}

	/**
	 * 这个方法的作用是从queue中获取当前项，并播放之
	 * 
	 * @return void
	 */
	public void playCurrentMusic() {
		LogHelper.info("RadioPlayManager", "playCurrentMusic");
		Music2 entry = null;
		entry = queue.getCurrent();

		if (null == entry) {
			handler.sendEmptyMessage(0);
			return;
		}
		Music2 entryCacheLast = queue.getLast();
		if (null != entryCacheLast) {
			if (entryCacheLast.songId.equals(entry.songId)) {
				if (isStatePlaying()) {
					LogHelper.info("RadioPlayManager",
							"playCurrentMusic is playing");
				} else if (playState == 2) {
					resume();
					return;
				}
			}
		}
		playMusic(entry, false);
	}

	/**
	 * 这个方法的作用是播放给定的歌曲
	 * 
	 * @param music
	 *            要播放的歌曲
	 * @param isAppendQueue
	 *            是否先加入播放队列
	 * @return void
	 */
	private void playMusic(Music2 music, boolean isAppendQueue) {
		LogHelper.info("RadioPlayManager", ">> play( " + music + ")");
		if (!audioFocus.requestFocus()) {
			LogHelper.info("RadioPlayManager",
					"play online failed to get audio focus.");
			return;
		}

		handler.removeMessages(10);

		if (null == music) {
			LogHelper.error("RadioPlayManager",
					"The current music is null!");
			handler.sendEmptyMessage(0);
			return;
		}
		int pos0 = -1;
		int pos1 = -1;

		// Positions are read before and after the add; equal positions mean the added track was
		// already current.
		if (isAppendQueue) {
			pos0 = queue.getPosition();
			queue.add(music, true);
			pos1 = queue.getPosition();

		}

		// A cached copy of the same track lets playback continue past both network checks below.
		boolean isExsitMusic = isCachedSameMusic();

		if (!MusicUtils.isNetworkAvailable(context)) {
			if (!isExsitMusic) {
				stop();
				handler.sendEmptyMessage(7);
				return;
			}
		}
		boolean networkAllowed = isNetworkAllowed();

		if (!networkAllowed) {
			if (!isExsitMusic) {
				stop();
				handler.sendEmptyMessage(6);
				return;
			}

		}
		if (isAppendQueue) {
			if (pos1 == -1) {
				return;
			}
			if (pos0 == pos1) {
				if (playState == 0) {
					return;
				}
				if (playState == 2) {
					player.resume();
					playState = 0;
					notifyPlayStateChanged();
					RadioNotifyController.getInstance().notifyChanged(context,
							"com.lenovo.music.radio.playstatechanged_action");
					return;
				}

			}
		}

		final Music2 entry = queue.getCurrent();
		if (null == entry) {
			LogHelper.error("RadioPlayManager",
					"The current music is null!");
			handler.sendEmptyMessage(0);
			return;
		}

		// stop current playback first
		stopPlayback(false);
		audioFocus.reset();

		if (MusicApp.getAppEnvironment().isK910Family()) {
			enableDolby(context, getAudioSessionId());
		}

		if (null != player) {
			player.openMusic(entry);
		}

		// Set to playing before the stream is prepared; onPrepared or onBuffering starts the
		// player itself.
		playState = 0;

		RadioNotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.radio.metachanged_action");
		RadioNotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.radio.playstatechanged_action");
		notifyPlayStateChanged();

		// If openMusic left the player uninitialized, playback is stopped and the start-error
		// toast is shown.
		if (null != player && !player.isInitialized()) {
			stop();
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * 这个方法的作用是根据播放模式播放上一首
	 * 
	 * @return void
	 */
	public void playPrevious() {
		int pos = -1;
		LogHelper.info("RadioPlayManager", "prev");
		final int size = queue.size();
		boolean isFadingSkip = MusicApp.getSettings().isGradientSwitchSong();
		// Each fade step lowers volume by 1 and sleeps 5 ms, so a full fade from 100 blocks the
		// calling thread for about 500 ms.
		if (isFadingSkip && size > 1) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastSkipTime) > 1200) {
				if (isStatePlaying()) {
					while (volume != 0) {
						adjustVolume(-1);
						SystemClock.sleep(5);
					}
					volume = 100;
				}
			}
			lastSkipTime = System.currentTimeMillis();
		}

		handler.removeMessages(10);
		if (size <= 0) {
			LogHelper.info("RadioPlayManager", "No play queue");
			return;
		}
		pos = queue.getPosition();

		if (pos >= 0) {
			switch (playMode) {
			case 0:
			case 1: {
				pos -= 1;
				if (pos < 0) {
					pos = (size - 1);
				}
				break;
			}

			case 2: {
				if (size == 1) {
					pos = 0;
					break;
				}
				int rand = 0;
				int currPos = pos;
				// Keeps drawing until the index differs from the current one; size 1 is handled
				// above because no such index exists.
				do {
					rand = picker.nextIndex(size);
				} while (rand == currPos);
				pos = rand;
				break;
			}

			case 3: {
				pos -= 1;
				if (pos < 0) {
					pos = 0;
				}
				break;
			}
			default:
				pos = 0;
				break;
			}
			queue.setIndex(pos);
			playCurrentMusic();
		}
	}

	/**
	 * 这个方法的作用是根据播放模式播放下一首
	 *
	 */
	public void playNext(boolean isCross) {
		LogHelper.info("RadioPlayManager", ">> next(" + isCross + ")");
		if (null == queue) {
			return;
		}

		final int size = queue.size();
		boolean isFadingSkip = MusicApp.getSettings().isGradientSwitchSong();
		if (isFadingSkip && size > 1) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastSkipTime) > 1200) {
				if (isStatePlaying()) {
					while (volume != 0) {
						adjustVolume(-1);
						SystemClock.sleep(5);
					}
					volume = 100;
				}
			}
			lastSkipTime = System.currentTimeMillis();
		}

		handler.removeMessages(10);
		if (size <= 0) {
			LogHelper.info("RadioPlayManager", "No play queue");
			return;
		}

		int pos = queue.getPosition();

		switch (playMode) {
		case 0: {
			pos += 1;
			if (pos >= size) {
				pos = 0;
			}
			break;
		}

		case 1: {
			if (isCross) {
				pos += 1;
				if (pos >= size) {
					pos = 0;
				}
			}
			break;
		}

		case 2: {
			if (size == 1) {
				pos = 0;
				break;
			}

			int rand = 0;

			// Loops until the pick differs from the current position, which is possible because
			// size is at least 2 here.
			final int currPos = pos;
			do {
				rand = picker.nextIndex(size);
			} while (rand == currPos);

			pos = rand;
			break;
		}

		case 3: {
			pos += 1;
			if (pos >= size) {
				if (isCross) {
					pos = 0;
				} else {
					stop();
					return;
				}
			}
			break;
		}
		default:
			pos = 0;
			break;
		}

		queue.setIndex(pos);
		playCurrentMusic();
	}

	/**
	 * 这个方法的作用是停止播放，并且重置音乐
	 */
	public void stop() {
		stopPlayback(true);
	}

	/**
	 * Maps the 0 to 100 level to a logarithmic gain of 1 - ln(100 - v) / ln(100). For v=90 that is
	 * 1 - 0.5 = 0.5, v=50 gives about 0.15, and v=100 gives ln(0), which is negative infinity, so
	 * the result is clamped to 1.
	 */
	private void adjustVolume(final int mod) {
		volume += mod;

		Log.i("RadioPlayManager", "updateVolume: mCurrentVolume1 = "
				+ volume);
		if (volume < 0) {
			volume = 0;
		} else if (volume > 100) {
			volume = 100;
		}

		float fVolume = 1.0f - ((float) Math.log(100 - volume) / (float) Math
				.log(100));

		if (fVolume < 0) {
			fVolume = 0;
		} else if (fVolume > 1) {
			fVolume = 1;
		}
		Log.i("RadioPlayManager", "DD.W fVolume = " + fVolume);

		player.setVolume(fVolume);
	}

	/**
	 * 这个方法的作用是关闭音频，释放焦点。并且重置播放状态为停止状态。
	 * 
	 * @return void
	 */
	public void stopPlayback(boolean stopNotify) {
		handler.removeMessages(10);

		if (playState == 1
				|| playState == 3) {
			return;
		}
		playState = 1;
		canPlay = true;

		if (null != player && player.isInitialized()) {
			LogHelper.error("RadioPlayManager", "mPlayer.stop();");
			player.stop();

			if (stopNotify) {
				notifyMetaChanged();
			}

			audioFocus.reset();
		}

		if (stopNotify) {
			RadioNotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.radio.playstatechanged_action");
		}
	}

	/**
	 * 这个方法的作用是释放音频焦点
	 * 
	 * @return void
	 */
	public void releaseFocus() {
		if (null != audioFocus) {
			audioFocus.abandonFocus();
			audioFocus.reset();
		}
	}

	/**
	 * 这个方法的作用是清除播放队列
	 * 
	 * @return void
	 */
	public void releaseQueue() {
		if (null != queue) {
			queue.clear();
		}
	}

	/**
	 * 这个方法的作用是释放焦点，重置音频播放状态机为无效状态。然后重置播放列表。
	 * 
	 * @return void
	 */
	public void reset() {
		handler.removeMessages(10);

		playState = 3;
		if (null != audioFocus) {
			audioFocus.abandonFocus();
			audioFocus.reset();
		}

		if (null != player) {
			player.release();
		}

		releaseQueue();
		notifyMetaChanged();
		RadioNotifyController.getInstance().notifyChanged(context,
				"com.lenovo.music.radio.playstatechanged_action");
	}

	/**
	 * 这个方法作用是判断条件，当是暂停状态时，恢复播放。当是停止时开始播放。
	 * 
	 * @return void
	 */
	public void resumeOrPlay() {
		final int size = queue == null ? 0 : queue.size();

		if (null != queue) {
			handler.removeMessages(10);
			if (size == 0) {
				handler.removeMessages(8);
				handler.sendEmptyMessage(8);
			} else if (playState == 2) {
				LogHelper.info("RadioPlayManager", "play resume");
				resume();
			} else {
				playCurrentMusic();
			}
		}
	}

	public void pause() {
		pauseInternal(true);
	}

	/**
	 * Acts only when the player is initialized and the state is playing; afterwards the state is
	 * paused.
	 */
	public void pauseInternal(boolean notifStateUpdate) {
		LogHelper.info("RadioPlayManager", "pause:" + notifStateUpdate);
		handler.removeMessages(10);
		if (null != player && player.isInitialized()) {
			LogHelper.info("RadioPlayManager", "pause1");
			if (playState == 0) {
				LogHelper.info("RadioPlayManager", "pause2");
				player.pause();
				playState = 2;
				notifyPlayStateChanged();
				RadioNotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.radio.playstatechanged_action");
			}
		}
	}

	/**
	 * 这个方法的作用是开始播放
	 * 
	 * @return void
	 */
	public void resume() {
		LogHelper.info("RadioPlayManager", "resume");
		if (!audioFocus.requestFocus()) {
			LogHelper.info("RadioPlayManager",
					"resume failed to get audio focus.");
			return;
		}

		handler.removeMessages(10);
		if (null != player && player.isInitialized()) {
			LogHelper.info("RadioPlayManager", "resume1");
			if (playState == 2) {
				LogHelper.info("RadioPlayManager", "resume2");
				audioFocus.reset();
				if (MusicApp.getAppEnvironment().isK910Family()) {
					enableDolby(context, getAudioSessionId());
				}
				player.resume();
				playState = 0;
				notifyPlayStateChanged();
				RadioNotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.radio.playstatechanged_action");
			}

		}
	}

	/**
	 * 这个方法的作用是处理歌曲播放结束，然后播放下一首
	 * 
	 * @return void
	 */
	private void handleTrackEnd() {

		int mode = playMode;
		if (mode == 1
				|| (null != queue && queue.size() == 1)) {
			if (playState == 0) {
				player.start();
			}
		}

		playNext(false);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogHelper.info("RadioPlayManager", "onCompletion");
		wakeLock.acquire(3000);
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int duration = mp.getDuration();
		// A zero duration is routed to the error handler with code 0, which shows the stream error
		// and stops.
		if (duration == 0) {
			onError(mp, 0, 0);
		} else {
			player.start();
			playState = 0;
			notifyPlayStateChanged();
			RadioNotifyController.getInstance().notifyChanged(context,
					"com.lenovo.music.radio.playstatechanged_action");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogHelper.info("RadioPlayManager", "onError: what=" + what + ", extra="
				+ extra);

		boolean processed = false;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			processed = true;
			if (context != null) {
				// release player's audio effect session
				Intent i = new Intent(
						AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
				i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
				i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
						context.getPackageName());
				context.sendBroadcast(i);
			}

			if (null != player) {
				player.reinitialize();
			}

			if (handler != null) {
				handler.removeMessages(4);
				handler.sendEmptyMessageDelayed(
						4, 2000);
			}
			break;
		default:
			if (what != -38) {
				handler.sendEmptyMessage(2);
				stop();
			}

			break;
		}
		return processed;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean processed = false;

		switch (what) {
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			processed = true;
			canPlay = false;
			break;

		default:
			break;
		}

		return processed;
	}

	
	@Override
	public void onBuffering() {
		LogHelper.info("RadioPlayManager", "onPrepared online mCurrentStatus="
				+ playState);

		if (playState != 1) {
			if (playState == 2) {
				player.pause();
			} else {
				player.start();
				playState = 0;
				notifyPlayStateChanged();
				RadioNotifyController.getInstance().notifyChanged(context,
						"com.lenovo.music.radio.playstatechanged_action");
			}
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
	}

	@Override
	public void onBufferingEnd() {
	}

	@Override
	public void onCompleted() {
		LogHelper.info("RadioPlayManager", "onCompletion online");
		wakeLock.acquire(3000);
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onBlocked() {
		LogHelper.info("RadioPlayManager", "onBlocked online");
		pauseInternal(false);
	}

	@Override
	public boolean onErrorCode(int what) {
		boolean ret = true;
		LogHelper.info("RadioPlayManager", "onError online:" + what);
		if (what == -102) {
			pauseInternal(false);
		} else if (what == -101) {
			pauseInternal(false);
		} else if (what == -100) {
			pauseInternal(false);
		} else if (what == -201) {
			pauseInternal(false);
		} else if (what == -1) {
			pauseInternal(false);
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Forwards only when a service is registered with RadioServiceHolder; otherwise the change is
	 * dropped.
	 */
	public void notifyPlayStateChanged() {
		if (RadioServiceHolder.getService() != null) {
			RadioServiceHolder.getService().handlePlayerAction("com.lenovo.music.radio.playstatechanged_action");
		}
	}

	public void notifyMetaChanged() {
		if (RadioServiceHolder.getService() != null) {
			RadioServiceHolder.getService().handlePlayerAction("com.lenovo.music.radio.metachanged_action");
		}
	}

	/**
	 * lastIndex starts at 0, so with more than one track the first pick is never index 0.
	 */
	public class RandomPicker {
		private Random random;
		private int lastIndex;

		public RandomPicker() {
			super();

			random = new Random();
		}

		/**
		 * Redraws while the result equals the previous pick and size exceeds 1; with size 1 it
		 * returns 0. Random.nextInt throws IllegalArgumentException for a size of zero or less.
		 */
		public int nextIndex(final int trackTypeSize) {
			int ret;

			do {
				ret = random.nextInt(trackTypeSize);
			} while (ret == lastIndex && trackTypeSize > 1);

			lastIndex = ret;

			return ret;
		}
	}

}
