/*
 * A playback control bar view that shows the current track's title, artist, album cover and
 * progress, and sends play, pause, next, previous, play-mode and playlist requests through
 * MusicProxy and PlaybackEventHub. While the view is attached to a window, broadcast receivers and
 * PlaybackEventHub listeners redraw it from MusicProxy through refreshPlaybackState,
 * updateAlbumArt, updateControls and updatePlayModeIcon. A daemon Timer posts a tick to the UI
 * thread once a second through timerHandler to redraw progress. The constructor starts that timer.
 * A pause, a screen-off or a detach cancels it, and the play-state and screen receivers restart it
 * when playback runs with the screen on. onDone and onQueryValue answer ActionEntity events keyed
 * by eventid and actionid, showing or hiding parts of the bar and reporting slide offsets.
 */
package com.lenovo.music.plugin.lebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.ui.LeNowPlayingSeekBar;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.SlidingTipPopup;

import java.util.Timer;
import java.util.TimerTask;

public class PlayBar extends FrameBase implements View.OnClickListener {
	private Timer refreshTimer;
	private TimerTask refreshTask;
	View slideContainer;
	ImageView playlistButton;
	View leftContainer;
	View rightContainer;
	View sideButton;
	ViewEventListener groupListener;
	/**
	 * Scaled cover copies made by setScaledAlbum. After each call both fields refer to the bitmap
	 * now on screen, so the next call can recycle it once its replacement is shown.
	 */
	Bitmap previousBitmap;
	Bitmap currentBitmap;
	/**
	 * Cover URI last seen by updateAlbumArt. A different URI, or null here, clears bitmapLoaded so
	 * the cover is fetched and drawn again.
	 */
	String currentPath;

	public ViewEventListener getPlayBar2GroupListener() {
		return groupListener;
	}

	public void setPlayBar2GroupListener(ViewEventListener mPlayBar2GroupListener) {
		groupListener = mPlayBar2GroupListener;
	}

	public static PlayBar getInstance() {
		return instance;
	}

	private static PlayBar instance;

	public PlayBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The refresh timer starts at construction, before the view is attached, and its first
		// tick comes after 1000 ms.
		startCurrentTimer();
	}

	@Override
	public void onStart(ActionEntity entity) {
	}

	@Override
	public void onFirstLayout() {
		slideContainer.scrollTo(-playlistButton.getWidth(), 0);

		ViewGroup.LayoutParams p = rightContainer.getLayoutParams();
		p.width = leftContainer.getWidth();
		leftContainer.setLayoutParams(p);

		// These run after the first layout because updateAlbumArt sizes the scaled cover from
		// albumIcon's measured width and height, which are zero before layout.
		refreshPlaybackState();
		updateAlbumArt();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are bound before the mode listener is added, because its callback calls
		// updatePlayModeIcon, which uses modeButton.
		bindViews();
		PlaybackEventHub.addStatusListener(modeListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Receivers are registered on each attach and unregistered on each detach, so each
		// registration is paired with one call in unregisterReceivers.
		registerReceivers();

		PlaybackEventHub.addMainListener(playStateListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PlaybackEventHub.removeMainListener(playStateListener);
		// After a detach the timer stays stopped until a later attach brings the receivers back.
		// They restart it on the next play-state or screen-on broadcast while playing.
		cancelCurrentTimer();
		unregisterReceivers();
	}

	private void registerReceivers() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.lenovo.music.metachanged_action");
		f.addAction("com.lenovo.music.getrealmusic_action");
		mContext.registerReceiver(mediaChangedReceiver, f);

		IntentFilter f2 = new IntentFilter();
		f2.addAction("com.lenovo.music.playstatechanged_action");
		mContext.registerReceiver(playStateReceiver, f2);

		IntentFilter f3 = new IntentFilter();
		f3.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
		mContext.registerReceiver(coverUpdateReceiver, f3);
		
		IntentFilter f4 = new IntentFilter();
		f4.addAction("com.lenovo.music.playmodechanged_action");
		mContext.registerReceiver(playModeReceiver, f4);
		
		IntentFilter f5 = new IntentFilter();
		f5.addAction(Intent.ACTION_SCREEN_OFF);
		f5.addAction(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(screenReceiver, f5);
	}

	private void unregisterReceivers() {
		mContext.unregisterReceiver(mediaChangedReceiver);
		mContext.unregisterReceiver(playStateReceiver);
		mContext.unregisterReceiver(coverUpdateReceiver);
		mContext.unregisterReceiver(screenReceiver);
		mContext.unregisterReceiver(playModeReceiver);
	}

	private BroadcastReceiver mediaChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Text and buttons are redrawn on every metadata broadcast. The cover is refreshed
			// here only when the queue is empty; otherwise it waits for coverUpdateReceiver.
			refreshPlaybackState();
			if (QueueManager.getInstance(context).getSize() <= 0) {
				updateAlbumArt();
			}
		}
	};

	/**
	 * Text is updated before the buttons. A RemoteException from updateTrackText is printed and
	 * skips updateControls for that call.
	 */
	void refreshPlaybackState() {
		try {
			updateTrackText();
			updateControls();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The transport and mode buttons are enabled only while MusicProxy.getQueueSize() is positive.
	 */
	private void updateControls() {
		if (MusicProxy.getQueueSize() > 0) {
			playButton.setEnabled(true);
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			modeButton.setEnabled(true);
		} else {
			playButton.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			modeButton.setEnabled(false);
		}

		if (MusicProxy.isPlaying()) {
			playButton.setImageResource(R.drawable.media_player_pause_sel);
		} else {
			playButton.setImageResource(R.drawable.media_player_play_sel);
		}
	}

	/**
	 * The song line shows MusicProxy.getTrackName() and the artist line shows getKnownArtistName(). A
	 * missing id or a name that MusicUtils treats as unknown falls back to a string resource.
	 */
	private void updateTrackText() throws RemoteException {
		long id = MusicProxy.getAudioId();
		// A non-positive audio id means no track is loaded, so both lines get placeholder strings
		// and no names are read.
		if (id <= 0) {
			songNameView.setText(R.string.nothing_to_play);
			artistNameView.setText(R.string.unknown_artist_name);
		} else {
			if (MusicUtils.isUnknownName(MusicProxy.getTrackName())) {
				songNameView.setText(R.string.nothing_to_play);
			} else {
				songNameView.setText(MusicProxy.getTrackName());
			}
			if (MusicUtils.isUnknownName(MusicProxy.getKnownArtistName())) {
				artistNameView.setText(R.string.unknown_artist_name);
			} else {
				artistNameView.setText(MusicProxy.getKnownArtistName());
			}
		}
		// Progress is redrawn together with the text, so a track change moves the bar at once
		// instead of on the next timer tick.
		updateProgress();
	}

	/**
	 * Clearing the path makes the next updateAlbumArt treat the cover as new and reload it, even
	 * when the URI is unchanged.
	 */
	public void clearCurrentPath() {
		currentPath = null;
	}
	
	private void updateAlbumArt() {
		// When covers are turned off in settings, the default icon is shown and no bitmap is
		// fetched.
		if(!MusicApp.getSettings().isShowCover()){
			showDefaultAlbum();
			return;
		}
		
		String path = AlbumCoverManager.getInstance(mContext).getCoverUri();

		// bitmapLoaded is cleared only when the URI changes, so repeated calls for the same cover
		// skip fetching and rescaling.
		if (currentPath == null || !currentPath.equals(path)) {
			bitmapLoaded = false;
			currentPath = path;
		}

		if (!bitmapLoaded) {
			Bitmap bitmap = AlbumCoverManager.getInstance(mContext).getLargeCover();

			// A null or recycled bitmap leaves bitmapLoaded false, so the next call tries again;
			// the default icon is shown in the meantime.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmapLoaded = true;

				albumIcon.setVisibility(View.VISIBLE);
				defaultAlbumIcon.setVisibility(View.GONE);
				
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int newWidth = albumIcon.getWidth();
				int newHeight = albumIcon.getHeight();
				// Each scale is the icon size over the source size. For example, a 500x400 cover
				// and a 100x100 icon give scaleWidth 0.2 and scaleHeight 0.25.
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				// The larger scale is used, so the image covers the whole icon and whatever lies
				// past the right or bottom edge is cut off. In the example above 0.25 wins, so a
				// 125x100 image is drawn into 100x100.
				if (scaleWidth > scaleHeight) {
					setScaledAlbum(bitmap, newWidth, newHeight, scaleWidth);
				} else {
					// Scales this close mean the aspect ratios match, so the fetched bitmap is set
					// directly with no scaled copy, and previousBitmap is left as it was.
					if (Math.abs(scaleWidth - scaleHeight) < 0.000005f) {
						albumIcon.setImageBitmap(bitmap);
					} else {
						setScaledAlbum(bitmap, newWidth, newHeight, scaleHeight);
					}
				}
				
				// After a cover is drawn the listener gets the icon, the URI and true;
				// showDefaultAlbum reports null and false instead.
				if(groupListener != null) {
					groupListener.onViewEvent(albumIcon, currentPath, bitmapLoaded);
				}
			} else {
				showDefaultAlbum();
			}
		}
	}
	
	private void showDefaultAlbum() {
		albumIcon.setVisibility(View.GONE);
		defaultAlbumIcon.setVisibility(View.VISIBLE);
		if(groupListener != null) {
			groupListener.onViewEvent(albumIcon, null, false);
		}
	}

	/**
	 * The new copy is set on the view before the previous copy is recycled, so the view never
	 * holds a recycled bitmap. Only copies made here are recycled, never the source bitmap from
	 * AlbumCoverManager.
	 */
	private void setScaledAlbum(Bitmap bitmap, int newWidth, int newHeight, float scale) {
		currentBitmap = scaleBitmap(bitmap, newWidth, newHeight, scale);
		albumIcon.setImageBitmap(currentBitmap);
		if (previousBitmap != null && !previousBitmap.isRecycled()) {
			previousBitmap.recycle();
		}
		previousBitmap = currentBitmap;
	}

	/**
	 * Draws src scaled by scals from its top-left corner onto a new deswidth x desheight bitmap in
	 * src's config, with filtering and dithering turned on.
	 */
	private Bitmap scaleBitmap(Bitmap src, int deswidth, int desheight, float scals) {
		Matrix m = new Matrix();
		m.postScale(scals, scals);

		Bitmap current = Bitmap.createBitmap(deswidth, desheight, BitmapUtils.getBitmapConfig(src));
		Canvas canvas = new Canvas(current);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		canvas.drawBitmap(src, m, paint);
		return current;
	}

	private void bindViews() {
		slideContainer = findViewById(R.id.playbar_container4);
		playlistButton = (ImageView) findViewById(R.id.playbar_button1);
		leftContainer = findViewById(R.id.playbar_container2);
		rightContainer = findViewById(R.id.playbar_container3);
		sideButton = findViewById(R.id.playbar_button4);

		playButton = (ImageView) findViewById(R.id.playbar_button_play);
		nextButton = (ImageView) findViewById(R.id.playbar_button_next);
		prevButton = (ImageView) findViewById(R.id.playbar_button_pre);
		albumIcon = (MyImageView) findViewById(R.id.nowplaying_album_icon);
		defaultAlbumIcon = (MyImageView) findViewById(R.id.nowplaying_album_default);
		defaultAlbumIcon.setBackgroundResource(R.drawable.ic_coverdefault_s);

		songNameView = (TextView) findViewById(R.id.playbar_songname);
		artistNameView = (TextView) findViewById(R.id.playbar_artistname);
		progressBar = (LeNowPlayingSeekBar) findViewById(R.id.playbar_progress);

		// This uses the same id as sideButton, so modeButton and sideButton refer to one view.
		modeButton = (ImageView) findViewById(R.id.playbar_button4);
		modeButton.setOnClickListener(modeClickListener);
		// A maximum of 1000 matches the per-mille value that updateProgress computes.
		progressBar.setMax(1000);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);

		findViewById(R.id.playbar_container5).setOnClickListener(this);
		playlistButton.setOnClickListener(this);
	}

	private void startCurrentTimer() {
		Log.d("timer", "PlayBar startCurrentTimer is in.");
		cancelCurrentTimer();

		// cancelCurrentTimer has just set both fields to null, so a new Timer and task are made
		// here each time; a cancelled Timer or TimerTask cannot be scheduled again. The true
		// argument makes the Timer thread a daemon.
		if (refreshTimer == null) {
			refreshTimer = new Timer(true);
		}
		if (refreshTask == null) {
			refreshTask = new RefreshTask();
		}
		// The task first runs after 1000 ms and then every 1000 ms on the Timer's own thread, not
		// the UI thread.
		refreshTimer.schedule(refreshTask, 1000, 1000);
		Log.d("timer", "PlayBar startCurrentTimer is end.");
	}

	/**
	 * This may be called when nothing is scheduled. Both fields end up null, and the receivers
	 * check for that before they restart the timer.
	 */
	private void cancelCurrentTimer() {
		Log.d("timer", "PlayBar cancelCurrentTimer is in.");
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	// Posts a progress refresh to the UI thread, dropping any pending one.
	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			if (timerHandler.hasMessages(1)) {
				timerHandler.removeMessages(1);
			}
			timerHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The handler is created on the thread that constructs the view, so message 1 runs
	 * updateProgress there. This is how Timer ticks reach the views.
	 */
	private final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateProgress();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Total comes from getDuration() and current from getCurrentPosition(); a non-positive total
	 * shows 0. For example, total 200000 and current 50000 give 250 of 1000.
	 */
	private void updateProgress() {
		int total = MusicProxy.getDuration() <= 0 ? 0 : MusicProxy.getDuration();
		
		int cur = 0;
		if(total > 0 ) cur = MusicProxy.getCurrentPosition();
		
		int percent = 0;
		// The float division keeps the fraction; with integer division, any cur below total would
		// give 0.
		if(total > 0 ) percent = (int) (1000 * ((float) cur / total));

		progressBar.setProgress(percent);
		updateSecondaryProgress();
	}

	/**
	 * The buffered position is cast to int and applied only when it differs from the current
	 * secondary value. Tracks that are not online have it cleared to 0.
	 */
	private void updateSecondaryProgress() {
		if (MusicProxy.isCurrentOnline()) {
			long keepPos = MusicProxy.getBufferedPosition();
			if (keepPos != progressBar.getSecondaryProgress()) {
				progressBar.setSecondaryProgress((int) keepPos);
			}
		} else {
			progressBar.setSecondaryProgress(0);
		}
	}

	private BroadcastReceiver coverUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A true from_search extra clears currentPath, which forces a reload even when the
				// cover URI is the same.
				boolean form_search = intent.getBooleanExtra("from_search", false);
				if (form_search) {
					clearCurrentPath();
				}
			}
			updateAlbumArt();
		}
	};
	
	private BroadcastReceiver playModeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			updatePlayModeIcon();
		}
	};
	
	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateControls();
			// When paused, the bar gets one last progress update and the timer stops. When
			// playing, the timer restarts only if none exists and the screen is on, so repeated
			// broadcasts do not stack timers.
			if (!MusicProxy.isPlaying()) {
				updateProgress();
				cancelCurrentTimer();
			} else {
				if (refreshTask == null && refreshTimer == null && screenOn) {
					startCurrentTimer();
				}
			}
		}
	};
	
	private View.OnClickListener modeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toast is picked from getPlayMode() read after nextPlayMode(). Codes 0..3 match
			// updatePlayModeIcon(); any other code shows no toast.
			MusicProxy.nextPlayMode();

			// The icon and the toast both use the mode read after nextPlayMode().
			updatePlayModeIcon();
			switch (MusicProxy.getPlayMode()) {
			case 0:
				ToastUtils.show(PlayBar.this.getContext(), R.string.playback_modes_loop);
				break;
			case 1:
				ToastUtils.show(PlayBar.this.getContext(), R.string.playback_modes_repeat);
				break;
			case 2:
				ToastUtils.show(PlayBar.this.getContext(), R.string.playback_modes_shuffle);
				break;
			case 3:
				ToastUtils.show(PlayBar.this.getContext(), R.string.playback_modes_all);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by screenReceiver. It starts true and gates timer restarts in playStateReceiver.
	 */
	protected boolean screenOn = true;
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen-off stops the ticks. Screen-on repeats the play-state logic: if not playing
			// it redraws once and keeps the timer stopped.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOn = false;
				cancelCurrentTimer();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
				if (!MusicProxy.isPlaying()) {
					updateProgress();
					cancelCurrentTimer();
				} else {
					if (refreshTask == null && refreshTimer == null && screenOn) {
						startCurrentTimer();
					}
				}
			}
		}
	};
	/**
	 * Times in ms of the last accepted next and previous clicks, used to drop taps that come less
	 * than 500 ms apart.
	 */
	private long lastNextClickTime = 0;
	private long lastPrevClickTime = 0;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView prevButton;
	private MyImageView albumIcon;
	private MyImageView defaultAlbumIcon;
	private TextView songNameView;
	private TextView artistNameView;
	private LeNowPlayingSeekBar progressBar;
	private ImageView modeButton;
	/**
	 * True once a cover for currentPath has been drawn; false makes updateAlbumArt fetch and draw
	 * again.
	 */
	boolean bitmapLoaded = false;

	PlayStateCallback playStateListener = new PlayStateCallback() {

		@Override
		public void notifyStart(String command) {
			// Command 3 marks the playlist as on and schedules the sliding tip.
			if ("3".equals(command)) {
				PlaybackEventHub.setPlaylistOff(false);
				showSlidingTip();
			}
		}

		@Override
		public void notifyEnd(String command) {
			// Commands 4 and 8 mark the playlist as off. The playlist button icon is then set from
			// the flag, whatever the command was.
			if ("4".equals(command) || "8".equals(command)) {
				PlaybackEventHub.setPlaylistOff(true);
			}

			if (!PlaybackEventHub.isPlaylistOff()) {
				playlistButton.setImageResource(R.drawable.media_play_list_btn_sel);
			} else {
				playlistButton.setImageResource(R.drawable.media_player_btn_list_sel);
			}
		}

		@Override
		public void notifyCancel(String command) {

		}
	};
	
	PlayStateCallback modeListener = new PlayStateCallback() {

		@Override
		public void notifyStart(String command) {
			// Only command 1 updates the mode icon; every other command is ignored.
			if ("1".equals(command)) {
				updatePlayModeIcon();
			}
		}

		@Override
		public void notifyEnd(String command) {
			
		}

		@Override
		public void notifyCancel(String command) {
			
		}
		
	};

	@Override
	public void onDone(ActionEntity en) {
		// Event 1 hides playbar_container5 on action 2, shows playbar_button4 on 3 and hides the
		// progress bar on 14. Events 2 and 6 hide playbar_button4 on 2, show playbar_container5 on
		// 3 and show the progress bar on 14. Any other action changes nothing.
		String key = en.getString("eventid");
		if ("1".equals(key)) {
			int val = en.getInt("actionid");

			if (val == 2) {
				findViewById(R.id.playbar_container5).setVisibility(View.INVISIBLE);
			} else if (val == 3) {
				findViewById(R.id.playbar_button4).setVisibility(View.VISIBLE);
			} else if (val == 14) {
				findViewById(R.id.playbar_progress).setVisibility(View.INVISIBLE);
			}
		} else if ("2".equals(key) || "6".equals(key)) {
			int val = en.getInt("actionid");
			if (val == 2) {
				findViewById(R.id.playbar_button4).setVisibility(View.INVISIBLE);
			} else if (val == 3) {
				findViewById(R.id.playbar_container5).setVisibility(View.VISIBLE);
			} else if (val == 14) {
				findViewById(R.id.playbar_progress).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onQueryValue(ActionEntity entity, String key) {
		// Only action 11 with key_fx or key_dx fills a value. Let free be the bar width minus the
		// playlist, side and left widths. With widths 720, 80, 80 and 400, free is 160: event 1
		// gives fx -80 and dx 160, and events 2 and 6 give fx 80 and dx -160.
		String eventKey = entity.getString("eventid");
		if ("1".equals(eventKey)) {
			String actionKey = entity.getString("actionid");
			if ("11".equals(actionKey)) {
				if ("key_fx".equals(key)) {
					entity.put("value_fx", -playlistButton.getWidth());
				} else if ("key_dx".equals(key)) {
					entity.put("value_dx", playlistButton.getWidth() + (getWidth() - playlistButton.getWidth() - sideButton.getWidth() - leftContainer.getWidth()) / 2);
				}
			}
		} else if ("2".equals(eventKey) || "6".equals(eventKey)) {
			String actionKey = entity.getString("actionid");
			if ("11".equals(actionKey)) {
				if ("key_fx".equals(key)) {
					entity.put("value_fx", (getWidth() - sideButton.getWidth() - leftContainer.getWidth() - playlistButton.getWidth()) / 2);
				} else if ("key_dx".equals(key)) {
					entity.put("value_dx", -(getWidth() - sideButton.getWidth() - leftContainer.getWidth() - playlistButton.getWidth()) / 2 - playlistButton.getWidth());
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.playbar_button_play:
			// The buttons are redrawn right after play or pause, without waiting for the
			// play-state broadcast.
			if (MusicProxy.isPlaying()) {
				MusicProxy.pause();
			} else {
				MusicProxy.play();
			}
			updateControls();
			break;
		case R.id.playbar_button_next:
			long currentTime = System.currentTimeMillis();
			// Clicks within 500 ms of the last accepted one are ignored. For example, clicks at
			// 1000, 1300 and 1500 ms send next at 1000 and 1500 only.
			if(currentTime - lastNextClickTime >= 500) {
			    lastNextClickTime = currentTime;
				MusicProxy.next();
				updateControls();
			}
			break;
		case R.id.playbar_button_pre:
			long mCurrentTime = System.currentTimeMillis();
			if(mCurrentTime - lastPrevClickTime >= 500) {
				lastPrevClickTime = mCurrentTime;
				MusicProxy.previous();
				updateControls();
			}
			break;
		case R.id.playbar_button1:
			// The playlist button acts only while PlaybackEventHub reports playing. When the
			// playlist is off it requests the playlist and broadcasts a list refresh; otherwise it
			// sends a next request.
			if (PlaybackEventHub.isPlaying()) {
				if (PlaybackEventHub.isPlaylistOff()) {
					LebarEventRequester.requestPlaylist(PlaybackEventHub.getMainDispatcher());
					sendPlayerListRefresh();
				} else {
					LebarEventRequester.requestNext(PlaybackEventHub.getMainDispatcher());
				}
			}
			break;
		case R.id.playbar_container5:
			LebarEventRequester.requestPlayback(PlaybackEventHub.getStatusDispatcher());
			break;
		default:
			break;
		}

	}

	private void sendPlayerListRefresh() {
		Intent intent = new Intent(
			"com.lenovo.music.playerlistrefresh_action");
		mContext.sendBroadcast(intent);
	}
	/**
	 * Going through performClick means the 500 ms guard and updateControls run just as they do for
	 * a tap.
	 */
	public void clickNext() {
		nextButton.performClick();
	}

	public void clickPrevious() {
		prevButton.performClick();
	}

	public void pauseIfPlaying() {
		if (MusicProxy.isPlaying()) {
			MusicProxy.pause();
		}
		updateControls();
	}

	/**
	 * A zero delay runs the check on a later pass of this thread's looper, not inside the
	 * callback. The tip is shown only while the preference flag is false.
	 */
	private void showSlidingTip() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if (!MusicPreferences.getBoolean(mContext, "sliding_v3.0.x_tip2")) {
					SlidingTipPopup.showSlidingTip(mContext, playlistButton, 2);
				}
			}
		}, 0);
	}

	private void updatePlayModeIcon() {
		int mode = MusicProxy.getPlayMode();
		// Mode 1 maps to the once icon and 0 to the all icon; an unknown mode keeps the previous
		// icon.
		switch (mode) {
		case 1:
			modeButton.setImageResource(R.drawable.media_player_mode_once_sel);
			break;
		case 0:
			modeButton.setImageResource(R.drawable.media_player_mode_all_sel);
			break;
		case 2:
			modeButton.setImageResource(R.drawable.media_player_mode_shuffle_sel);
			break;
		case 3:
			modeButton.setImageResource(R.drawable.media_player_mode_order_sel);
			break;
		default:
			break;
		}
		
		// This enables the button by audio id, while updateControls enables it by queue size, so
		// the last of the two to run decides.
		if (MusicProxy.getAudioId() <= 0) {
			modeButton.setEnabled(false);
		} else {
			modeButton.setEnabled(true);
		}
	}

}
