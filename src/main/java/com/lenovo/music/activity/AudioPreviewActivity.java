/*
 * Plays one audio URI from the incoming intent in a small preview screen with play/pause, a seek
 * bar, elapsed and total time, title, artist and cover art. onCreate checks the intent data, and
 * setupViews builds a PreviewPlayer that prepares asynchronously; when preparation finishes, the
 * player calls the activity's onPrepared, which starts playback and sets up the progress bar.
 * Meanwhile queryMediaInfo picks a content query by URI prefix, and AlbumQueryHandler fills in the
 * labels and, for media store rows, loads album art. ProgressUpdater reposts itself on handler to
 * refresh the position and detect the end of the track, and audio focus changes pass through
 * messageHandler to pause and resume playback. The player is handed to the next instance across
 * configuration changes and is released on destroy, on back or stop keys, or when the user leaves.
 */
package com.lenovo.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.ui.LeNowPlayingSeekBar;
import com.lenovo.music.ui.pad.MarqueeTextViewPad;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Serves as the listener for the player's completion and error events and for dialog clicks and
 * dismissal; onPrepared is reached through PreviewPlayer rather than being registered directly.
 */
public class AudioPreviewActivity extends Activity implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String logTag = AudioPreviewActivity.class
			.getSimpleName();
	/**
	 * Columns requested for media store rows; the default branch of onQueryComplete looks up these
	 * four by name.
	 */
	private static final String[] projection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION };
	
     private static final String _AudioID = MediaStore.Audio.Media._ID;  

	private PreviewPlayer player;

	/**
	 * Set once the error dialog appears, so a setSource failure followed by onError opens only one
	 * dialog.
	 */
	private boolean errorShown = false;

	/**
	 * Becomes true in onCompletion; startPlayback then rewinds to 0, and ProgressUpdater shows the
	 * full duration while it is set.
	 */
	private boolean playbackCompleted = false;

	private AudioManager audioManager;

	private ImageButton playButton;

	private ImageView coverView;

	private MarqueeTextViewPad titleView;

	private MarqueeTextViewPad artistView;
	private TextView positionView;
	private TextView durationView;

	private LeNowPlayingSeekBar progressBar;

	private Uri dataUri;

	/**
	 * Track length in milliseconds, taken from the player in setupProgress and overwritten by the
	 * DURATION column in onQueryComplete.
	 */
	private int duration;

	private AlbumQueryHandler queryHandler;

	/**
	 * Target size in pixels for the scaled album art, read from dimension resources in setupViews.
	 */
	private int coverWidth;
	private int coverHeight;
	
	/**
	 * Subquery used as a projection column; onQueryComplete replaces the ? with the track id, and
	 * an empty album_art comes back as null, so TextUtils.isEmpty skips it.
	 */
	private String albumArtQuery="(select case when (album_art == '' || album_art == null) then null else album_art end from audio,album_info where is_music=1 and audio.album_id=album_info._id and audio._id=?) as "+MediaStore.Audio.AlbumColumns.ALBUM_ART;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MusicUtils.adjustOrientation(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_preview_activity);
		// A URI without a scheme is treated like a missing one, and the activity finishes without
		// building views or a player.
		if (getIntent() != null && getIntent().getData() != null
				&& !TextUtils.isEmpty(getIntent().getData().getScheme())) {
			LogHelper.info(logTag, "[onCreate] <uri=" + getIntent().getData()
					+ ", scheme=" + getIntent().getData().getScheme() + ">");
			setupViews();
		} else {
			LogHelper.info(logTag, "[onCreate] [Error!] <uri is NULL>");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// If the player was handed over in onRetainNonConfigurationInstance, the field is already
		// null here, so the player keeps running for the next instance.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogHelper.info(logTag, "[onError()] <mp=" + mp + ", what=" + what
				+ ", extra=" + extra + ">");
		showErrorDialog(this);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (player != null) {
			LogHelper.verbose(logTag, "[onCompletion()] <mPlayer.isPlaying()="
					+ player.isPlaying() + ">");
			// Moves the bar to the end when the last update fell short, for example 29800 of 30000
			// ms.
			if(player.getCurrentPosition() != duration)
			{
				progressBar.setProgress(duration);
			}
			updatePlayButton();
            playbackCompleted=true;
            // Stops ProgressUpdater so it cannot overwrite the final position text.
            handler.removeCallbacksAndMessages(null);
            positionView.setText(MusicUtils.formatDuration(this,duration/1000));
            playButton.setImageResource(R.drawable.ic_appwidget_music_play_sel);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key handled here is consumed; next, previous, rewind and fast-forward are
		// swallowed with no action, and other keys go to the default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			releasePlayer();
			finish();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (player.isPlaying()) {
				player.pause();
			} else {
				startPlayback();
			}
			updatePlayButton();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Gives the live player to the next instance and clears the field so releasePlayer in
		// onDestroy leaves it alone; setupViews takes it back with
		// getLastNonConfigurationInstance.
		PreviewPlayer player1 = player;
		player = null;
		return player1;
	}

	@Override
	public void onUserLeaveHint() {
		// Leaving the screen stops playback and closes the preview instead of letting it keep
		// playing in the background.
		releasePlayer();
		finish();
		super.onUserLeaveHint();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores a prepare callback that arrives after the activity has started finishing.
		if (!isFinishing()) {
			player = (PreviewPlayer) mp;
			player.start();
			updateDuration();
			setupProgress();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button starts a fresh preview with a copy of the original intent; the
		// negative button only logs.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			LogHelper.verbose(logTag, "onClick: BUTTON_POSITIVE");
			Intent i = new Intent(getIntent());
			i.setClass(this, AudioPreviewActivity.class);
			startActivity(i);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			LogHelper.verbose(logTag, "onClick: BUTTON_NEGATIVE");
		} else {
			LogHelper.warn(logTag,
					"undefined button on DRM consume dialog!");
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The finish is posted through finishHandler instead of called directly, so it runs after
		// this dismiss callback returns.
		finishHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Finishes the activity whatever message it receives.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		} 
	};

	private void setupViews() {
		coverWidth = (int) getResources().getDimension(R.dimen.widget_cover_width);
		coverHeight = (int) getResources().getDimension(R.dimen.widget_cover_height);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dataUri = getIntent().getData();
		progressBar = (LeNowPlayingSeekBar) findViewById(R.id.audio_progress);
		coverView = (ImageView) findViewById(R.id.aduio_cover_view);
		titleView = (MarqueeTextViewPad) findViewById(R.id.aduio_song_view);
		artistView = (MarqueeTextViewPad) findViewById(R.id.aduio_artist_view);
		durationView = (TextView) findViewById(R.id.aduio_duration);
		positionView = (TextView) findViewById(R.id.aduio_position);
		playButton = (ImageButton) findViewById(R.id.aduio_control_play);
		// Clicks are ignored until preparation completes, because isPrepared stays false until
		// PreviewPlayer.onPrepared runs.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player != null && player.isPrepared()) {
					if (player.isPlaying()) {
						player.pause();
					} else {
						startPlayback();
					}
					updatePlayButton();
				}
			}
		});
		// Focus is requested before the source is set; startPlayback requests it again on every
		// resume.
		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// A retained player is reused: attachActivity rebinds its listeners to this instance, and
		// if it is already prepared, progress is set up here because onPrepared will not fire
		// again.
		player = (PreviewPlayer) getLastNonConfigurationInstance();
		if (player == null) {
			player = new PreviewPlayer();
			player.attachActivity(this);
			try {
				player.setSource(dataUri);
			} catch (IOException ex) {
				LogHelper.info(logTag, "Failed to open file: " + ex);
				showErrorDialog(this);
				return;
			}
		} else {
			player.attachActivity(this);
			if (player.isPrepared()) {
				setupProgress();
			}
		}
		queryMediaInfo();
	}

	/**
	 * OK finishes directly, and any other dismissal reaches onDismiss, which also finishes, so
	 * either path ends the preview.
	 */
	private void showErrorDialog(Context context) {
		if (!errorShown) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.playback_failed));
			builder.setPositiveButton(R.string.dialog_ok_button_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setOnDismissListener(this);
			builder.show();
			errorShown = true;
		}
	}

	/**
	 * The token tells onQueryComplete how to read the cursor: 257 reads a cl column, 260 a display
	 * name, 261 a title, and 258 or 259 the media store columns. Unknown schemes and queries that
	 * throw fall back to the last path segment of the URI.
	 */
	private void queryMediaInfo() {
		if (queryHandler == null) {
			queryHandler = new AlbumQueryHandler(getContentResolver());
		}
		if (dataUri.toString().trim().startsWith("content://mms/")) {
			try {
				queryHandler.startQuery(257, null, dataUri, null, null, null,
						null);
			} catch (Exception ex) {
				ex.printStackTrace();
				showTrackName(-1);
			}
		} else if (dataUri.toString().trim()
				.startsWith("content://com.android.email.attachmentprovider/")) {
			try {
				queryHandler.startQuery(260, null, dataUri, new String[] { "_id", "_data", "_display_name" }, null,
						null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				showTrackName(-1);
			}
		} else if (dataUri.toString().trim()
				.startsWith("content://downloads/all_downloads/")) {
			try {
				queryHandler.startQuery(261, null, dataUri, null, null, null,
						null);
			} catch (Exception ex) {
				ex.printStackTrace();
				showTrackName(-1);
			}
		} else if (dataUri.toString().trim().startsWith("content://media/")) {
			try {
				if ("media".equals(dataUri.getAuthority())) {
					queryHandler.startQuery(258, null, dataUri, projection,
							null, null, null);
				} else {
					queryHandler.startQuery(258, null, dataUri, null, null,
							null, null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showTrackName(-1);
			}
		} else if (dataUri.toString().trim().startsWith("file://")) {
			// A file URI is matched against the DATA column of external media, so only files in
			// the media store get a title and artist.
			try {
				queryHandler.startQuery(259, null,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, MediaStore.Audio.Media.DATA + "=?",
						new String[] { dataUri.getPath() }, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				showTrackName(-1);
			}
		} else {
			showTrackName(-1);
		}
	}

	private void setupProgress() {
		duration = player.getDuration();
		// .imy ringtones report a duration of 0x7FFFFFFF; treat them as not seekable
		if (dataUri.getPath().toLowerCase(Locale.getDefault()).endsWith(".imy")
				&& duration == Integer.MAX_VALUE) {
			seekable = false;
		} else {
			seekable = true;
		}
		if (progressBar != null) {
			// With a zero duration, the bar keeps its layout visibility and default maximum.
			if (duration != 0) {
				progressBar.setMax(duration);
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			// Outside touch mode, the bar takes focus so key presses can move it.
			if (!progressBar.isInTouchMode()) {
				progressBar.requestFocus();
			}
		}

		// The first refresh comes after 200 ms; ProgressUpdater then reposts itself every second.
		handler.postDelayed(new ProgressUpdater(), 200);
		updatePlayButton();
	}

	private void updatePlayButton() {
		if (playButton != null) {
			if (player.isPlaying()) {
				playButton.setImageResource(R.drawable.ic_appwidget_music_pause_sel);

			} else {
				playButton.setImageResource(R.drawable.ic_appwidget_music_play_sel);

				// Clearing handler when playback is not running stops ProgressUpdater;
				// startPlayback posts a new one.
				handler.removeCallbacksAndMessages(null);
			}
		}
	}

	private void bindData(int token, String songName, String artistName) {
		Log.i(logTag, "[bindData()] <token=" + token + ", songName="
				+ songName + ", artistName=" + artistName + ">");
		// Unknown titles show the nothing_to_play string, and unknown artists show the unknown
		// artist string.
		if (MusicUtils.isUnknownName(songName)) {
			titleView.setText(R.string.nothing_to_play);
		} else {
			titleView.setText(songName);
		}
		if (MusicUtils.isUnknownName(artistName)) {
			artistView.setText(R.string.unknown_artist_name);
		} else {
			artistView.setText(artistName);
		}
	}

	private void showTrackName(int token) {
		String trackName = dataUri.getLastPathSegment();
		Log.i(logTag, "[onQueryComplete()] -No- <token=" + token
				+ ", songName=" + trackName + ">");
		if (!MusicUtils.isUnknownName(trackName)) {
			titleView.setText(trackName);
		}
		updateDuration();
	}

	private void updateDuration() {
		// Does nothing until preparation completes, because PreviewPlayer.getDuration reports 0
		// before then.
		if ((player != null) && (player.getDuration() > 0)) {
			durationView.setText(MusicUtils.formatDuration(this,
					player.getDuration() / 1000));
		}
	}

	/**
	 * A MediaPlayer that records whether preparation finished, so callers can check isPrepared and
	 * read a duration of 0 instead of calling getDuration before the player is prepared.
	 */
	private static class PreviewPlayer extends MediaPlayer implements
			MediaPlayer.OnPreparedListener {
		private AudioPreviewActivity activity;
		private boolean prepared;

		/**
		 * Must be called before setSource, because it supplies the context that setDataSource
		 * uses; it also routes error and completion events to the activity and holds a partial
		 * wake lock while playing.
		 */
		public void attachActivity(AudioPreviewActivity activity) {
			this.activity = activity;
			if (this.activity != null) {
				setWakeMode(this.activity,
						PowerManager.PARTIAL_WAKE_LOCK);
			}
			setOnPreparedListener(this);
			setOnErrorListener(this.activity);
			setOnCompletionListener(this.activity);
		}

		public void setSource(Uri uri) throws IOException {
			setDataSource(this.activity, uri);
			prepareAsync();
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i(logTag, "prepared!!!");
			// The flag is set before forwarding, so the activity already sees isPrepared and a
			// real duration.
			prepared = true;
			this.activity.onPrepared(mp);
		}

		boolean isPrepared() {
			return prepared;
		}

		public int getDuration() {
			Log.i(logTag, "getDuration");
			int duration = 0;

			if (prepared) {
				Log.i(logTag, "getDuration1" + super.getDuration());
				duration = super.getDuration();
			}

			return duration;
		}

	}

	private void releasePlayer() {
		// Pending progress updates and delayed focus messages are cleared first so neither can
		// reach a released player; focus is abandoned only when a player was actually released.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		if(messageHandler!=null){
			messageHandler.removeMessages(AUDIOFOCUS_HANDLER);
		}
		if (player != null) {
			player.release();
			player = null;
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	/**
	 * After completion, playback rewinds to 0 and the flag is cleared before starting; the 200 ms
	 * progress loop is then started again.
	 */
	private void startPlayback() {
		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (playbackCompleted) {
			player.seekTo(0);
			playbackCompleted = false;
		}
		player.start();
		handler.postDelayed(new ProgressUpdater(), 200);
	}
	
	/**
	 * Applies focus changes on the main thread. A permanent loss pauses playback and clears the
	 * flag; a transient loss pauses only if playing and sets the flag, so a later gain resumes
	 * through startPlayback.
	 */
	private Handler messageHandler = new Handler() {
		private boolean mPausedByTransientLossOfFocus = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUDIOFOCUS_HANDLER:
				switch (msg.arg1) {
				case AudioManager.AUDIOFOCUS_LOSS:
					mPausedByTransientLossOfFocus = false;
					player.pause();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (player.isPlaying()) {
						mPausedByTransientLossOfFocus = true;
						player.pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					if (mPausedByTransientLossOfFocus) {
						mPausedByTransientLossOfFocus = false;
						startPlayback();
					}
					break;
				default:
					break;
				}
				// The button is refreshed after any focus message, since the playing state may
				// have changed.
				updatePlayButton();
			default:
				break;
			}		
		}

	};

	/**
	 * With no player, focus is given up and queued focus messages are dropped. Otherwise the
	 * change is queued on messageHandler; a gain is applied after 1800 ms, while losses are
	 * applied at once.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (player == null) {
				audioManager.abandonAudioFocus(this);
				messageHandler.removeMessages(AUDIOFOCUS_HANDLER);
			} else {
				int fadeInDuration = 0;
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					fadeInDuration = 1800;
				}
				messageHandler.sendMessageDelayed(messageHandler
						.obtainMessage(AUDIOFOCUS_HANDLER, focusChange, 0),
						fadeInDuration);
			}
		}
	};
	/**
	 * The focus message of messageHandler; releasePlayer removes it too.
	 */
	private static final int AUDIOFOCUS_HANDLER = 100;

	/**
	 * Runs the queries from queryMediaInfo in the background and delivers the results on the
	 * thread that created it; each token branch closes its cursor.
	 */
	private class AlbumQueryHandler extends AsyncQueryHandler {
		public AlbumQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Maps each character to one byte under ISO-8859-1; an empty array is returned if the
		 * charset is unavailable.
		 */
		public byte[] toIso88591Bytes(String data) {
			byte[] result = null;
			try {
				result = data.getBytes("iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				Log.e(logTag,
						"ISO_8859_1 must be supported!", e);
				result = new byte[0];
			}
			return result;
		}

		/**
		 * Returns null for a SQL NULL so it can be told apart from an empty string.
		 */
		private byte[] getBlobColumn(Cursor c, int cursorIndex) {
			byte[] result = null;
			if (!c.isNull(cursorIndex)) {
				result = toIso88591Bytes(c.getString(cursorIndex));
			}
			return result;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (token == 257) {
				// The path-segment label is set first and replaced by bindData when the row has a
				// usable value; the 261 and 260 branches follow the same pattern.
				showTrackName(257);
				String songStr2 = null;
				if (cursor != null && cursor.moveToFirst()) {
					int mSongColumn = -1;
					mSongColumn = cursor.getColumnIndex("cl");
					if (mSongColumn >= 0 && !cursor.isNull(mSongColumn)) {
						byte[] temp = getBlobColumn(cursor, mSongColumn);
						// Decodes the ISO-8859-1 bytes again with the platform default charset, so
						// a value whose characters each hold one byte of, for example, UTF-8 text
						// becomes that text.
						songStr2 = new String(temp);
						Log.d(logTag, "songStr2 = " + songStr2);
						bindData(257, songStr2, null);
					}
				}
				MusicUtils.closeCursor(cursor);
			} else if (token == 261) {
				showTrackName(261);
				String songStr = null;
				if (cursor != null && cursor.moveToFirst()) {
					int mSongColumn = -1;
					mSongColumn = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);

					if (mSongColumn >= 0) {
						songStr = cursor.getString(mSongColumn);
						bindData(261, songStr, null);
					}
				}
				MusicUtils.closeCursor(cursor);
			} else if (token == 260) {
				showTrackName(260);
				String songStr = null;
				if (cursor != null && cursor.moveToFirst()) {
					int mSongColumn = -1;
					mSongColumn = cursor
							.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (mSongColumn >= 0) {
						songStr = cursor.getString(mSongColumn);
						bindData(260, songStr, null);
					}
				}
				MusicUtils.closeCursor(cursor);
			} else {
				// For media store rows, sets the title and artist labels, takes DURATION in
				// milliseconds over the player's value, then runs a second query for album art.
				try {
					if (cursor != null && cursor.moveToFirst()) {
						
						int mIdColumn = cursor
						.getColumnIndex(_AudioID); 
						
						int mSongColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
						int mArtistColumn = cursor
								.getColumnIndex(MediaStore.Audio.Media.ARTIST);
						int mDurationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
						String songStr = cursor.getString(mSongColumn);
						String artistStr = cursor.getString(mArtistColumn);
						bindData(token, songStr, artistStr);
						// For example, 215000 ms is formatted from 215 seconds.
						duration = cursor.getInt(mDurationColumn);
						durationView.setText(MusicUtils.formatDuration(
								AudioPreviewActivity.this, duration / 1000));
						long trackId = cursor.getLong(mIdColumn);
						// Inserts the track id into the subquery by text, so an id of 42 gives
						// audio._id=42; the same id also filters the outer query.
						albumArtQuery=albumArtQuery.replaceAll("\\?", trackId+"");
						Log.i(logTag, "mAlbumArtColumn="+albumArtQuery);
						// Unlike the first query, this one runs synchronously inside the callback.
						Cursor albumCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{_AudioID,albumArtQuery}, _AudioID+"="+trackId, null, null);
						if(albumCursor!=null&&albumCursor.getCount()>0){
							albumCursor.moveToFirst();
							String albumArt = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
							if (!TextUtils.isEmpty(albumArt)) {
								// album_art holds a file path, so it is turned into a file URI for
								// decoding.
								Uri uri = Uri.parse("file://" + albumArt);
								Bitmap bitMapOrgin = CoverManager.getInstance(AudioPreviewActivity.this).decodeUri(uri);
								if (MusicUtils.isBitmapValid(bitMapOrgin)) {
									// Scales the art to the cover size, then recycles the
									// full-size bitmap once the copy exists.
									Bitmap bitMapRequest = Bitmap
											.createScaledBitmap(bitMapOrgin,
													coverWidth, coverHeight,
													true);
									bitMapOrgin.recycle();
									coverView.setImageBitmap(bitMapRequest);
								}else{
									// A failed decode shows the transparent placeholder, while an
									// empty album_art leaves the cover unchanged.
									coverView.setImageResource(R.drawable.media_play_cover_transparent);
								}
							}
						}
						MusicUtils.closeCursor(albumCursor);

					} else {
						// An empty cursor falls back to the path-segment title.
						showTrackName(token);
					}
				} finally {
					MusicUtils.closeCursor(cursor);
				}
			}
		}
	}
	/**
	 * Updates the bar and elapsed time, clamping the position to duration, so 30120 against 30000
	 * shows 30 s. It skips this while the user is dragging or duration is 0. At the end it calls
	 * onCompletion and stops; otherwise it clears pending callbacks and reposts itself after 1 s,
	 * so only one updater stays queued.
	 */
	private class ProgressUpdater implements Runnable {

		public void run() {
			if (player != null && !seekTracking && duration != 0) {
				if (progressBar != null) {
					progressBar.setProgress(player.getCurrentPosition());
				}
				long pos=player.getCurrentPosition()>=duration?(long)duration :(long)player.getCurrentPosition();
				pos=playbackCompleted?duration:pos;
				positionView.setText(MusicUtils.formatDuration(
						AudioPreviewActivity.this, pos / 1000));
				Log.i(logTag, "current: "+player.getCurrentPosition()+"/"+player.getDuration());
				// Catches the end of the track even if MediaPlayer's own completion callback is
				// late; requiring a positive position keeps an unprepared player, which reports a
				// duration of 0, from triggering it.
				if (player.getCurrentPosition() > 0
						&& player.getCurrentPosition() >= player
								.getDuration()) {
					onCompletion(player);
					return;
				}
			}
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new ProgressUpdater(), 1000);
		}
	}
	/**
	 * True while the user is dragging the bar; ProgressUpdater then stops moving it.
	 */
	private boolean seekTracking = false;
	private Handler handler = new Handler();
	/**
	 * False only in the .imy case in setupProgress; neither drags nor key presses seek then.
	 */
	private boolean seekable = true;

	/**
	 * During a drag, progress changes are not applied and the seek happens once on release; user
	 * changes outside a drag, such as key presses, seek at once.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar bar) {
			if (seekable) {
				seekTracking = true;
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			if (fromuser) {
				if (!seekTracking && player != null && seekable) {
					player.seekTo(progress);
				}
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			if ((player != null) && seekable) {
				player.seekTo(bar.getProgress());
			}
			seekTracking = false;
		}
	};
}
