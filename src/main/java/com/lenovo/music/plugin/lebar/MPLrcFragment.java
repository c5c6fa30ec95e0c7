/*
 * Shows the current track's lyrics in a scrolling LrcView and keeps them in step with playback.
 * Player and screen broadcasts drive refreshSong(), which calls loadLyrics() only when the audio
 * id changes. Lyrics come from a local file first, then from an online request whose callback is
 * dropped unless its name and singer match the values captured at refresh. syncTimer() starts a 20
 * ms scroll timer only while playing, with lyrics loaded and the screen on, and each tick is
 * posted to the main-thread handler. A menu pane offers half-second lyric offset steps, an offset
 * reset and a highlight color picked from a bitmap and saved in SharedPreferences; onAttach must
 * run before onCreateView, and onActivityCreated before any timer or offset call.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.MediaPlayerFragment;
import com.lenovo.music.activity.PageChangeListener;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.SongInfo;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.plugin.lyrics.common.LrcView;
import com.lenovo.music.plugin.lyrics.common.LrcView2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.LyricFiles;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MPLrcFragment extends MediaPlayerFragment implements
		View.OnClickListener, PageChangeListener {

	/**
	 * Set true again in every onCreateView, so the first onStart after a new view refreshes the
	 * song; later starts only resync the timer.
	 */
	boolean initialLoad = true;
	private boolean screenOn = true;
	/**
	 * Static, so it is shared by every instance. loadLyrics() clears it first and sets it only
	 * when parsing yields at least one row; it gates the timer and the offset buttons.
	 */
	private static boolean hasLyric = false;

	LrcView lyricsView;
	TextView loadingTipText;
	View tipView;

	/**
	 * Requests the panel only while it is hidden, so repeated taps send no extra requests.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!PlaybackEventHub.isPanelVisible()) {
				LebarEventRequester.requestPanelShow(PlaybackEventHub
						.getPanelDispatcher());
			}
		}
	};

	ContentPanel contentPanel;

	/**
	 * A line change restarts the timer through startTimer(), which clears offsetInitialized, so
	 * the next tick snaps to the row for the current position instead of keeping the running
	 * scroll.
	 */
	private LrcView2.LrcListener lrcViewListener = new LrcView2.LrcListener() {

		@Override
		public void onLrcLineChanged(int line, LrcRow row) {
			if (MusicProxy.isPlaying() && hasLyric) {
				startTimer();
			}
		}

		@Override
		public void onLrcShown() {
			stopTimer();
		}

		@Override
		public void onLrcHidden() {
			// Hiding the lyrics also closes an open menu panel, which keeps the two from being out
			// of step.
			if (PlaybackEventHub.isPanelVisible()) {
				LebarEventRequester.requestPanelHide(PlaybackEventHub
						.getPanelDispatcher());
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity.getApplicationContext();
		// This preferences file holds LRC_SETTING_COLOR and LRC_SETTING_PROGRESS, which
		// colorSeekBarListener writes and onActivityCreated reads back.
		settings = appContext.getSharedPreferences("LRC_SETTING_COLOR", 0);
	}

	/**
	 * Needs contentPanel, appContext and rootView, so it runs only after onAttach and inflation.
	 * The pane is looked up once, and the bitmap is loaded only if it is absent or recycled.
	 */
	private void initMenuPane() {
		if (contentPanel != null) {
			if (menuPane == null) {
				menuPane = rootView.findViewById(R.id.lrc_menu_pane);
			}
			if (menuPane != null) {
				colorSeekBar = (SeekBar) menuPane
						.findViewById(R.id.play_menu_seekbar);
				if (colorBitmap == null || colorBitmap.isRecycled()) {
					colorBitmap = ((BitmapDrawable) appContext
							.getResources()
							.getDrawable(R.drawable.ic_color)).getBitmap();
				}
				colorSeekBar.setOnSeekBarChangeListener(colorSeekBarListener);
				// A maximum of 100 makes progress a percentage of the bitmap width in
				// colorForProgress().
				colorSeekBar.setMax(100);

				if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
					menuPane.findViewById(R.id.play_menu_button_group1)
							.setVisibility(View.VISIBLE);
					menuPane.findViewById(R.id.play_menu_button_searchlyricpic)
							.setOnClickListener(
									contentPanel.getSearchLrcAndPicListener());
				} else {
					menuPane.findViewById(R.id.play_menu_button_group1)
							.setVisibility(View.GONE);

				}

				DrawableTextView buttonForward = (DrawableTextView) menuPane
						.findViewById(R.id.play_menu_button_forward);
				// Labels use 0.5, matching the 500 ms steps applied in onClick().
				buttonForward
						.setText(appContext.getResources().getString(
								R.string.forward05second, 0.5));
				buttonForward.setOnClickListener(this);

				menuPane.findViewById(R.id.play_menu_button_returnback)
						.setOnClickListener(this);

				DrawableTextView buttonBack = (DrawableTextView) menuPane
						.findViewById(R.id.play_menu_button_back);
				buttonBack.setText(appContext.getResources().getString(
						R.string.back05second, 0.5));
				buttonBack.setOnClickListener(this);

				menuPane.findViewById(R.id.play_menu_button_color)
						.setOnClickListener(this);
			}
		}

	}

	/**
	 * Samples the pixel on the bitmap's middle row at the x that progress maps to. Example: width
	 * 300 and max 100 give x = 150 for progress 50; progress 100 gives 300, clamped to 299. With
	 * no bitmap or progress out of range it returns black.
	 */
	private int colorForProgress(int progress) {
		if (colorBitmap == null || colorBitmap.isRecycled() || progress < 0
				|| progress > colorSeekBar.getMax()) {
			return Color.BLACK;
		} else {
			int x = Math.min(colorBitmap.getWidth() * progress / colorSeekBar.getMax(),
					colorBitmap.getWidth() - 1);
			int y = colorBitmap.getHeight() / 2;
			return colorBitmap.getPixel(x, y);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initialLoad = true;
		rootView = inflater.inflate(R.layout.media_player_lrc_fragment,
				container, false);
		initMenuPane();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The handler must exist before addLrcOffset() posts to it and before the timer posts
		// redraws.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (PROGRESS_ADDTIME_MESSAGE == msg.what) {
					syncTimer();
				}
			}
		};

		contentPane = rootView.findViewById(R.id.lrc_content_pane);
		rootView.findViewById(R.id.lrc_menu_button).setOnClickListener(
				menuClickListener);

		lyricsView = (LrcView) rootView.findViewById(R.id.lyrics_view);
		lyricsView.setScreenshowwidth(MusicApp.getInstance().getWidth() - 80);

		// -1 marks a key never saved, so nothing is restored unless both exist. setProgress()
		// fires colorSeekBarListener when the value changes, which recomputes the color from the
		// bitmap and writes both keys again.
		int savedProgress = settings.getInt("LRC_SETTING_PROGRESS", -1);
		int savedColor = settings.getInt("LRC_SETTING_COLOR", -1);
		if ((savedProgress != -1) && (savedColor != -1)) {
			lyricsView.setHighLightRowColor(savedColor);
			colorSeekBar.setProgress(savedProgress);
		}
		loadingTipText = (TextView) rootView.findViewById(R.id.lrc_tip_text_load);
		tipView = rootView.findViewById(R.id.lrc_tip_view);
		// contentPanel is dereferenced without a check here, so the fragment must come from
		// newInstance().
		tipView.setOnClickListener(contentPanel.getSearchLrcAndPicListener());

		lyricsView.setListener(lrcViewListener);

		// Receivers go in last, once every view their branches touch has been found.
		registerListeners();
	}

	@Override
	public void onDestroy() {
		// The timer is stopped before the receiver is removed, and the bitmap reference is dropped
		// after that.
		stopTimer();
		unregisterListeners();
		if (colorBitmap != null && !colorBitmap.isRecycled()) {
			colorBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lyrics load only once per created view; after that, returning to the screen just
		// restarts or stops the timer.
		if (initialLoad) {
			initialLoad = false;
			refreshSong();
		}
		syncTimer();
	}

	@Override
	public void onPageSelected(int position) {
		// Only selecting page 0 resyncs the timer; other pages leave it as it is.
		if (position == 0) {
			syncTimer();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Runs on the main thread and reads views, so it must stay registered only while the views
	 * exist, which registerListeners() and unregisterListeners() ensure.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A closed song shows the search tip and hides both the lyrics and the menu button.
			if (action.equals("ACTION_SONG_CLOSED")) {
				loadingTipText.setVisibility(View.INVISIBLE);
				tipView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.INVISIBLE);
				lyricsView.setLrcVisibile(View.INVISIBLE);
			} else if (action.equals("com.lenovo.music.metachanged_action")) {
				refreshSong();
			} else if (action.equals("com.lenovo.music.playstatechanged_action")) {
				syncTimer();
			} else if (action
					.equals("ACTION_SONG_LRCCHANGED")) {
				String sname = intent.getStringExtra("song_name");
				songName = MusicProxy.getTrackName();
				// Only a change for the current track's name forces a reload. Setting
				// currentSongId to -1 makes refreshSong() treat the track as new.
				if (songName != null && null != sname && sname.equals(songName)) {
					currentSongId = -1;
					refreshSong();
				}
			} else if (action
					.equals("com.lenovo.music.onesongchanged_action")) {
				syncTimer();
			} else if ("com.lenovo.music.positionchanged_action".equals(action)) {
				if (null != lyricsView) {
					int currenttime = MusicProxy.getCurrentPosition();
					// Position plus offset picks the row, and the view is snapped so that row sits
					// at the first offset. Example: first offset 300, word size 30, interval 10,
					// row 4 gives 300 - 4 * 39 = 144.
					currenttime = currenttime + getLrcOffset();

					int int_row = lyricsView.getIndexByTime(currenttime);
					lyricsView
							.setOffsetY(lyricsView.getFristOffsetY()
									- int_row
									* (lyricsView.getSIZEWORD()
											+ lyricsView.getINTERVAL() - 1));
				}
				syncTimer();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Setting screenOn before stopping makes later syncTimer() calls keep the timer
				// off until the screen returns.
				screenOn = false;
				stopTimer();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
				if (MusicProxy.isPlaying() && hasLyric) {
					startTimer();
				} else {
					stopTimer();
				}
			}
		}
	};
	/**
	 * -1 means no track loaded; refreshSong() reloads whenever this differs from the player's
	 * audio id.
	 */
	long currentSongId = -1;
	private SharedPreferences settings;

	/**
	 * The receiver is registered on the application context and must be balanced by
	 * unregisterListeners() in onDestroy. One callback serves both panel and status events.
	 */
	private void registerListeners() {
		IntentFilter f = new IntentFilter();
		f.addAction("ACTION_SONG_LRCCHANGED");
		f.addAction("ACTION_SONG_CLOSED");
		f.addAction("com.lenovo.music.playstatechanged_action");
		f.addAction("com.lenovo.music.playstatechanged_action");
		f.addAction("com.lenovo.music.positionchanged_action");
		f.addAction("com.lenovo.music.queuechanged_action");
		f.addAction("com.lenovo.music.metachanged_action");
		f.addAction("com.lenovo.music.onesongchanged_action");
		f.addAction(Intent.ACTION_SCREEN_OFF);
		f.addAction(Intent.ACTION_SCREEN_ON);

		appContext.registerReceiver(receiver, f);
		PlaybackEventHub.addPanelListener(menuEventListener);
		PlaybackEventHub.addStatusListener(menuEventListener);
	}

	private void unregisterListeners() {
		appContext.unregisterReceiver(receiver);
		PlaybackEventHub.removePanelListener(menuEventListener);
		PlaybackEventHub.removeStatusListener(menuEventListener);
	}

	/**
	 * Resets the view before handing it the rows, then calls syncTimer() because hasLyric may have
	 * just become true.
	 */
	private void showLyrics() {
		lyricsView.reset();
		lyricsView.setLrc(lrcRows);
		lyricsView.setBlLrc(hasLyric);

		loadingTipText.setVisibility(View.INVISIBLE);
		tipView.setVisibility(View.INVISIBLE);
		lyricsView.setLrcVisibile(View.VISIBLE);
		syncTimer();
	}

	/**
	 * The single gate for the timer: all three of playing, lyrics loaded and screen on must hold,
	 * otherwise it is stopped.
	 */
	private void syncTimer() {
		if (MusicProxy.isPlaying() && hasLyric && screenOn) {
			startTimer();
		} else {
			stopTimer();
		}
	}

	private void refreshSong() {
		// Name and artist are captured here so isCurrentSong() can reject online replies meant for
		// an earlier track.
		songName = MusicProxy.getTrackName();
		artistName = MusicProxy.getArtistName();
		if (MusicProxy.getQueueSize() > 0) {
			if (currentSongId != MusicProxy.getAudioId()) {
				currentSongId = MusicProxy.getAudioId();
				loadLyrics();
			}
		} else {
			// An empty queue clears the id, so the first track queued later is always treated as
			// new.
			currentSongId = -1;
			lyricsView.setLrcVisibile(View.INVISIBLE);
			loadingTipText.setVisibility(View.INVISIBLE);
			tipView.setVisibility(View.INVISIBLE);
			closeMenu();
		}
	}

	/**
	 * Clears the previous rows and shows the loading tip before anything is looked up. A local
	 * lyric file is tried first. With no network, the search tip appears only when online features
	 * are enabled. An online search starts only if online is enabled and isSyncLyricsCover allows
	 * it.
	 */
	private void loadLyrics() {
		hasLyric = false;
		if (lrcRows != null) {
			lrcRows.clear();
			lrcRows = null;
		}
		lyricsView.setLrcVisibile(View.INVISIBLE);
		loadingTipText.setVisibility(View.VISIBLE);
		tipView.setVisibility(View.INVISIBLE);
		closeMenu();
		long mAudioId = MusicProxy.getAudioId();
		SongInfo songInfo = AlbumCoverManager.getInstance(appContext)
				.buildCurrentItem();
		String lrcPath = MusicUtils.getLyricPath(songInfo.getKey());
		// Without a valid audio id or with the no-lyric marker path, the search tip is shown and
		// no lookup runs.
		if (mAudioId <= 0 || "NONE_LYRIC" == lrcPath) {
			loadingTipText.setVisibility(View.INVISIBLE);
			tipView.setVisibility(View.VISIBLE);
			return;
		} else {
			String filePath = MusicProxy.getAlbumName();
			if (TextUtils.isEmpty(filePath)) {
				loadingTipText.setVisibility(View.INVISIBLE);
				tipView.setVisibility(View.VISIBLE);
				return;
			} else {
				LrcParser parser = new LrcParser();
				// Rows with content mark lyrics present; the menu button then appears unless the
				// panel is open.
				lrcRows = lyricsView.loadLrcFromFile(filePath, parser, false);
				if (lrcRows != null && lrcRows.size() > 0) {
					hasLyric = true;
					showLyrics();
					showMenuButton();
				} else if (!MusicUtils.isNetworkAvailable(appContext)) {
					loadingTipText.setVisibility(View.INVISIBLE);
					if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
						tipView.setVisibility(View.VISIBLE);
					}
				} else if (MusicApp.getAppEnvironment().isOnlineEnabled()
						&& AlbumCoverManager.isSyncLyricsCover(appContext)) {
					searchOnlineLyrics();
				} else {
					loadingTipText.setVisibility(View.INVISIBLE);
					tipView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Both title and artist are required for the request; if either is empty, the search tip is
	 * shown instead.
	 */
	private void searchOnlineLyrics() {
		String name = MusicProxy.getTrackName();
		String singer = MusicProxy.getArtistName();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(singer)) {
			loadingTipText.setVisibility(View.INVISIBLE);
			tipView.setVisibility(View.VISIBLE);
			return;
		} else {
			ManagerFactory
					.getInstance(appContext)
					.getLyricManager(appContext)
					.requestLyric(name, singer, MusicUtils.lyricPath,
							new LyricCallbacks.LyricDownloadCallback() {
								@Override
								public void onDownloaded(int status,
										String result, String name,
										String singer) {
									// A reply for another track is ignored and the current screen
									// is left as it is.
									if (MPLrcFragment.this.isCurrentSong(name, singer)) {
										// Status 1 means the download succeeded, so the rows are
										// built from the view's loaded text; an empty result still
										// ends on the search tip.
										if (1 == status) {
											LrcParser parser = new LrcParser();
											lrcRows = lyricsView
													.loadLrcFromBuilder(parser, false);
											if (lrcRows != null
													&& lrcRows.size() > 0) {
												hasLyric = true;
												showLyrics();
												showMenuButton();
											} else {
												loadingTipText
														.setVisibility(View.INVISIBLE);
												tipView.setVisibility(View.VISIBLE);
											}
										} else {
											loadingTipText.setVisibility(View.INVISIBLE);
											tipView.setVisibility(View.VISIBLE);
											return;
										}
									}
								}
							});
		}

	}
	List<LrcRow> lrcRows;

	String artistName;

	String songName;

	/**
	 * 判断获取当前歌词时所用参数与本次回调的参数是否一致
	 */
	private boolean isCurrentSong(String name, String singer) {
		// Compares each pair so that null matches only null. Example: artistName null and singer
		// "X" makes singerFlag false; both null leaves it true.
		boolean singerFlag = true;
		boolean nameFlag = true;
		if (artistName != null) {
			singerFlag = artistName.equals(singer);
		} else if (singer != null) {
			singerFlag = singer.equals(artistName);
		}
		if (songName != null) {
			nameFlag = songName.equals(name);
		} else if (name != null) {
			nameFlag = name.equals(songName);
		}
		return singerFlag && nameFlag;
	}

	Handler handler;
	Timer timer = null;
	boolean offsetInitialized = false;

	/**
	 * Always stops first, so at most one timer exists. The first tick comes 500 ms after start,
	 * then one every 20 ms.
	 */
	private void startTimer() {
		Log.d("timer", "MPLrcFragment startTimer is in.");
		stopTimer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so the scrolling and redraw are
				// posted to the main-thread handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
				try {
					if (lyricsView != null) {
						// The first tick snaps to the row for the playback position plus the lyric
						// offset. Later ticks only scroll by the view's scroll step. stopTimer() clears
						// the flag, so every restart snaps again.
						if (!offsetInitialized) {
							offsetInitialized = true;
							long currenttime = MusicProxy.getCurrentPosition();
							currenttime = currenttime + getLrcOffset();
							
			                int int_row = lyricsView.getIndexByTime(currenttime);
			                lyricsView.setOffsetY(lyricsView.getFristOffsetY() - int_row * (lyricsView.getSIZEWORD() + lyricsView.getINTERVAL() - 1));
						} else {
					        long ctime = MusicProxy.getCurrentPosition();
					        ctime = ctime + getLrcOffset();
					        // Each later tick moves the offset up by getTotalWidth(), giving a
					        // steady scroll between snaps.
					        lyricsView.setOffsetY(lyricsView.getOffsetY() - lyricsView.getTotalWidth());
					        lyricsView.getIndexByTime(ctime);
						}
						lyricsView.invalidate();
					}
				} catch (NullPointerException e) {
				}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 500, 20);
		Log.d("timer", "MPLrcFragment startTimer is end.");
	}

	/**
	 * cancel() stops future ticks, but a runnable already posted to the handler can still run
	 * once. Clearing offsetInitialized makes the next start snap again.
	 */
	private void stopTimer() {
		Log.d("timer", "MPLrcFragment stopTimer is in.");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		offsetInitialized = false;
	}

	int position;
	View rootView;
	Context appContext;

	/**
	 * The only place contentPanel is set; onActivityCreated needs it, so a fragment made another
	 * way fails there.
	 */
	public static MPLrcFragment newInstance(ContentPanel cpanel, int position) {
		MPLrcFragment mplf = new MPLrcFragment();
		mplf.position = position;
		mplf.contentPanel = cpanel;
		return mplf;
	}

	public void setIndicatorVisible(boolean visible) {
		if (contentPanel != null) {
			contentPanel.setCircleIndicatorVisible(visible);
		}
	}

	View menuPane;
	/**
	 * notifyStart with "20" opens the pane and hides the indicator and menu button; notifyEnd with
	 * "21", "2" or "6" closes it, and the last two also scroll the content back. With an empty
	 * queue, any start hides the menu button.
	 */
	PlayStateCallback menuEventListener = new PlayStateCallback() {

		@Override
		public void notifyStart(String className) {
			if (MusicProxy.getQueueSize() <= 0) {
				rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.INVISIBLE);
			}
			if ("20".equals(className)) {
				menuPane.setVisibility(View.VISIBLE);
				setIndicatorVisible(false);
				rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void notifyCancel(String className) {
		}

		@Override
		public void notifyEnd(String className) {
			if ("21".equals(className) || "2".equals(className)
					|| "6".equals(className)) {
				menuPane.setVisibility(View.INVISIBLE);
				setIndicatorVisible(true);
				colorSeekBar.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.VISIBLE);
				if ("2".equals(className) || "6".equals(className)) {
					contentPane.scrollTo(0, 0);
					rootView.postInvalidate();
				}
			}
		}
	};

	/**
	 * Also marks the hub's panel as hidden so later isPanelVisible() checks see it closed; lrcMode
	 * decides whether the menu button stays shown.
	 */
	private void hideMenu(boolean lrcMode) {
		menuPane.setVisibility(View.INVISIBLE);
		contentPane.scrollTo(0, 0);
		rootView.postInvalidate();
		setIndicatorVisible(true);
		PlaybackEventHub.setPanelVisible(false);
		setMenuButtonVisible(lrcMode);
	}

	private void setMenuButtonVisible(boolean visible) {
		if (visible) {
			rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.lrc_menu_button).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Always ends with the menu button hidden, closing the panel first if the hub reports it open.
	 */
	private void closeMenu() {
		if (PlaybackEventHub.isPanelVisible()) {
			hideMenu(false);
		} else {
			setMenuButtonVisible(false);
		}
	}

	/**
	 * The open pane hides the button itself, so it is shown only while the panel is closed.
	 */
	private void showMenuButton() {
		if (!PlaybackEventHub.isPanelVisible()) {
			setMenuButtonVisible(true);
		}
	}

	private static final int PROGRESS_ADDTIME_MESSAGE = 1;
	/**
	 * Last row addLrcOffset() snapped to; an unchanged row triggers a small nudge instead.
	 */
	int highlightRow = 0;
	private Bitmap colorBitmap;
	SeekBar colorSeekBar;

	SeekBar.OnSeekBarChangeListener colorSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Every change, including setProgress() during restore, commits both keys synchronously.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int color = colorForProgress(progress);
			lyricsView.setHighLightRowColor(color);
			lyricsView.invalidate();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LRC_SETTING_COLOR", color);
			editor.putInt("LRC_SETTING_PROGRESS", progress);
			editor.commit();
		}
	};
	View contentPane;

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.play_menu_button_forward:
			if (lyricsView != null && hasLyric) {
				// Positive 500 ms per tap; the returned value is the new total offset in seconds.
				float time = addLrcOffset(500);
				showOffsetToast(time);
			}
			break;
		case R.id.play_menu_button_returnback:
			if (lyricsView != null && hasLyric) {
				// Adding the negative of the current offset brings it to zero. Example: offset
				// 1500 is followed by addLrcOffset(-1500), giving 0.
				int timenum = getLrcOffset();
				addLrcOffset(-timenum);
				ToastUtils.show(appContext, appContext
						.getResources().getString(R.string.returnback));
			}
			break;
		case R.id.play_menu_button_back:
			if (lyricsView != null && hasLyric) {
				float time = addLrcOffset(-500);
				showOffsetToast(time);
			}
			break;
		case R.id.play_menu_button_color:
			// Toggles only the seek bar; the pane stays open.
			if (colorSeekBar.isShown()) {
				colorSeekBar.setVisibility(View.INVISIBLE);
			} else {
				colorSeekBar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * time is the total offset in seconds, and its sign picks the label. Example: -1.5 shows the
	 * back text with 1.5, and 0 shows the reset text.
	 */
	private void showOffsetToast(float time) {
		if (time > 0) {
			ToastUtils.show(appContext, appContext.getResources().getString(
					R.string.forward05second, Math.abs(time)));
		} else if (time == 0) {
			ToastUtils.show(appContext, appContext
					.getResources().getString(R.string.returnback));
		} else {
			ToastUtils
					.show(appContext, appContext.getResources()
							.getString(R.string.back05second, Math.abs(time)));
		}
	}

	/**
	 * Stops the timer so ticks do not fight the manual move, stores time ms on top of the saved
	 * offset for this track's lyric path, then finds the row for position plus the new offset.
	 * Example: a saved 1000 plus 500 returns 1.5f.
	 */
	private float addLrcOffset(int time) {
		stopTimer();
		String name = MusicProxy.getTrackName();
		String singer = MusicProxy.getArtistName();
		String album = MusicProxy.getAlbumName();
		String data = MusicProxy.getAlbumName();
		String lrcpath = LyricFiles.findLrcPath(name, album, singer, data);
		lyricsView.addOffset(lrcpath, time);
		long currenttime = MusicProxy.getCurrentPosition();
		currenttime = currenttime + lyricsView.getSavedOffset(lrcpath);

		int highrow = lyricsView.getIndexByTime(currenttime);
		// A new row snaps the view to it; the same row only nudges 5 in the direction of the
		// change, so each tap moves the view.
		if (highlightRow != highrow) {
			highlightRow = highrow;
			lyricsView.setOffsetY(lyricsView.getFristOffsetY() 
					- highlightRow
					* (lyricsView.getSIZEWORD() + lyricsView.getINTERVAL() - 1));
		} else if (time > 0) {
			lyricsView.setOffsetY(lyricsView.getOffsetY() - 5);
		} else {
			lyricsView.setOffsetY(lyricsView.getOffsetY() + 5);
		}
		lyricsView.invalidate();
		// Removing the pending message first means quick repeated taps give one syncTimer() call, 50 ms
		// after the last tap. That call restarts the timer only if playback, lyrics and the screen
		// allow it.
		if (handler.hasMessages(PROGRESS_ADDTIME_MESSAGE)) {
			handler.removeMessages(PROGRESS_ADDTIME_MESSAGE);
		}
		handler.sendEmptyMessageDelayed(PROGRESS_ADDTIME_MESSAGE, 50);
		return lyricsView.getSavedOffset(lrcpath) / 1000.0f;
	}

	/**
	 * Uses the same path lookup as addLrcOffset(), so both read and write the same saved offset in
	 * milliseconds.
	 */
	private int getLrcOffset() {
		String name = MusicProxy.getTrackName();
		String singer = MusicProxy.getArtistName();
		String album = MusicProxy.getAlbumName();
		String data = MusicProxy.getAlbumName();
		String lrcpath = LyricFiles.findLrcPath(name, album, singer, data);
		return lyricsView.getSavedOffset(lrcpath);
	}

}
