/*
 * Runs the landscape tablet player screen: it reads the current track, queue and play state from
 * MusicProxy and draws them into the title, progress, control, volume, cover and lyric views, and
 * it passes button, seek bar and menu actions back to MusicProxy, the playlist helpers and the
 * download and lyric managers. onCreate wires the views, copies the current track into
 * currentEntry and fills the views. It then registers this activity with four broadcast receivers
 * and a playlist content observer, which onDestroy removes again. Later refreshes come from those
 * callbacks, chiefly onMetaChanged and onPlayStateChanged. Two Timers post to main-thread
 * Handlers: one refreshes the progress bar while playing, and the other scrolls the lyrics while
 * synced lyrics play. Lyrics come from a local file first, otherwise from an online request, and a
 * search dialog can request them again with edited names.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.LandCoverReceiver;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.OneSongChangeReceiver;
import com.lenovo.music.business.PlayControlReceiver;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MediaPlayManager;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.plugin.lyrics.common.LrcView2;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeDownloadView;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.MusicDialog;
import com.lenovo.music.ui.pad.CustomGallery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.ImageUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.LyricFiles;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <code>MediaPlayerActivity</code> - Media Player Activity
 */
public class MediaPlayerActivity extends Activity implements DownloadReceiver.DownloadListener,
        LandCoverReceiver.LandCoverListener, MediaChangedReceiver.MediaChangedListener,
        OneSongChangeReceiver.OneSongChangeListener, PlayControlReceiver.PlayControlListener {

    // ---------------------------------------------------
    private static final String TAG = "MediaPlayerActivity";
    /**
     * Message code for positionHandler. L_REFRESH also has the value 1, but it is only sent to
     * lrcHandler, so the two codes never share a queue.
     */
    private static final int L_CURRENT_POSITION = 1;
    private static final int L_REFRESH = 1;
    /**
     * Handled by lrcHandler, which runs reloadLyrics() for it; no send of this code appears in
     * this class.
     */
    private static final int L_RELOAD = 2;

    // --------------------------------------------------
    private View rootView;
    /**
     * positionTimer and positionTask are created and cancelled as a pair. stopPositionTimer()
     * nulls both, so each start gets a fresh Timer and a fresh task.
     */
    private Timer positionTimer;
    private TimerTask positionTask;
    private AudioManager mAudioManager;
    /**
     * Set anew each time the playlist cover is tapped to open the window; playlistCloseListener
     * calls closeWindow() on the most recent instance.
     */
    private PlaylistDetailedWindowMedia mWindow;
    private LayoutInflater mInflater;
    private MusicDialog menuDialog;
    private ImageView loveButton;
    private ImageLoadHelper imageLoader;
    private ImageView moreButton;
    private SeekBar volumeBar;
    private TextView artistForLrc;
    private TextView titleForLrc;
    private View coverLandView;
    private ImageView coverLandImage;
    private TextView titleView;
    private TextView summaryView;
    private ImageView logoView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    /**
     * Shared by progressBar and positionHandler: while the user drags, isTracking() makes the
     * timer-driven refresh skip updateProgress() so the thumb is not pulled back under the finger.
     */
    private MySeekBarChangeListener seekBarListener;
    private ImageView playlistCoverView;
    private TextView playlistTitleView;
    private TextView playlistSummaryView;
    /**
     * Main-thread handler that only reacts to PLAY_LIST_CLEAR, used by clearPlaylistWork() to
     * retry itself while songs are still being added.
     */
    private Handler messageHandler = new InnerHandler();
    private ImageView listMoreButton;
    private ImageView addButton;
    /**
     * Snapshot of the playing track. loadCurrentEntry() replaces it with a new MusicItem on
     * create, on each meta change and before the lyric search dialog opens; the menus and the love
     * and download logic read it.
     */
    private MusicItem currentEntry;
    /**
     * At most one love-state query is kept here; loveObserver cancels a leftover task before
     * starting a new one.
     */
    private LoveStateTask loveTask = null;
    private GalleryAdapter galleryAdapter;
    private CustomGallery gallery;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set by toggleLove() so the next onMetaChanged() leaves an open popup menu alone. The
     * non-skipped branch of onMetaChanged() clears it again.
     */
    private boolean playlistHidden = false;

    // -------------------------------------------------
    private ImageView repeatButton;
    private ImageView prevButton;
    private ImageView pauseButton;
    private ImageView nextButton;

    /**
     * Lyric scrolling uses the same create-on-start, null-on-stop pattern as the position timer,
     * plus the lyricScrolling flag that ends the task's inner loop.
     */
    private TimerTask lyricTask;
    private Timer lyricTimer;
    private LrcView2 lyricsView;
    /**
     * True only once non-empty lyric rows have been loaded for the current track; loadLyrics()
     * resets it first, and updateLyricScroll() and onLrcLineChanged() scroll only when it is set.
     */
    private boolean lyricSynced = false;
    /**
     * Read by LyricScrollTask on the timer thread as its loop condition; stopLyricTimer() clears
     * it so a running loop ends after its current 100 ms sleep.
     */
    private boolean lyricScrolling = true;
    /**
     * Rows parsed from a local file or a downloaded lyric; cleared and nulled at the start of each
     * loadLyrics() so rows of the previous track never linger.
     */
    private List<LrcRow> lyricRows;

    /**
     * Holds the "clearing" progress shown by clearDialogListener; showProgressDialog(false),
     * called from onMetaChanged(), dismisses it once the cleared queue is broadcast.
     */
    private LeProgressDialog progressDialog;
    /**
     * Only one search dialog is shown at a time: showSearchDialog() does nothing while this one is
     * still showing.
     */
    private CommonDialog searchDialog;
    private CommonDialog.Builder searchDialogBuilder;
    /**
     * Delay message code for clearPlaylistWork() retries. Its value 300 matches the retry delay in
     * milliseconds only by coincidence; the two are set separately.
     */
    private static final int PLAY_LIST_CLEAR = 300;
    /**
     * Both edit fields are rebound on each showSearchDialog() call; the search listeners and
     * updateSearchButton() read their current text rather than the values passed to
     * setSearchParams().
     */
    EditText songNameEdit;
    EditText artistNameEdit;

    private TextView lrcTipLoadView;
    private TextView lrcClickTipView;
    private View lrcTipView;
    /**
     * True from LoveStateTask.onPreExecute() until its result is applied or it is cancelled; while
     * set, loveObserver drops further change notifications instead of starting another query.
     */
    private boolean loveLoading = false;

    /**
     * When set, the next onMetaChanged() clears it and skips the gallery, lyric and cover reload
     * for that one event.
     */
    private boolean skipMediaChange = false;
    /**
     * releaseWakeLock() only releases when this flag is set and wakeLock is non-null, then clears
     * both.
     */
    private boolean wakeLockHeld = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The standard content frame is removed from its parent and the landscape layout is
        // inflated straight into that parent, so the layout takes its place in the window and
        // findViewById() below still finds its views.
        ViewGroup rootContent = (ViewGroup) findViewById(android.R.id.content);
        ViewParent oldParent = rootContent.getParent();
        ViewGroup parentView = (ViewGroup) oldParent;
        parentView.removeView(rootContent);
        // inflate() with attachToRoot true returns the root it attached to, so rootView is the
        // former parent of the content frame, not the inflated layout; it is later handed to the
        // playlist window.
        rootView = LayoutInflater.from(this).inflate(R.layout.media_player_activity_land, parentView, true);
        imageLoader = new ImageLoadHelper(this);

        // initViews() must come first because updateViews() and the receiver callbacks write into
        // the views it looks up.
        initViews();
        loadCurrentEntry();
        // Must run after loadCurrentEntry(), because updateSongInfo() reads currentEntry's names
        // and would fail on a null entry; initViews() needs no entry.
        updateViews(true);
        // The position timer is started only when already playing; otherwise onPlayStateChanged()
        // starts it once playback begins.
        if (MusicProxy.isPlaying()) {
            startPositionTimer();
        }

        // Receivers are registered last so no broadcast reaches this activity before its views and
        // currentEntry exist.
        registerReceivers();
    }

    /**
     * @see Activity#onDestroy
     */
    @Override
    protected void onDestroy() {
        // Receivers go first so no callback touches views during teardown; the timers are then
        // cancelled so their daemon threads stop posting to the handlers.
        unregisterReceivers();
        stopPositionTimer();
        stopLyricTimer();
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Registered for the whole external playlists URI with descendants, so any playlist change
     * fires it; it is only used to refresh the love icon of a local track.
     */
    private ContentObserver lovePlaylistObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "[mLovePlayListObserver.onChange()]");
            // Notify Love status changed
            if (MusicProxy.isCurrentOnline()) {
                return;
            }
            // The work is forwarded to loveObserver, which queries the love state on a background
            // task instead of on this main-thread callback.
            if (loveObserver != null) {
                loveObserver.onChange(false);
            }
        }
    };

    /**
     * Each call here must be paired with unregisterReceivers(); toggleLove(), the ringtone menu
     * item and clearPlaylistWork() remove and re-add all listeners around their changes.
     */
    private void registerReceivers() {
        MediaChangedReceiver.getInstance().addListener(this);
        PlayControlReceiver.getInstance().addListener(this);
        LandCoverReceiver.getInstance().addListener(this);
        OneSongChangeReceiver.getInstance().addListener(this);

        // LovePlaylist change
        this.getContentResolver().registerContentObserver(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true,
                lovePlaylistObserver);
    }

    /**
     * Exact mirror of registerReceivers(): the same four listeners and the same observer instance
     * are removed.
     */
    private void unregisterReceivers() {
        MediaChangedReceiver.getInstance().removeListener(this);
        PlayControlReceiver.getInstance().removeListener(this);
        LandCoverReceiver.getInstance().removeListener(this);
        OneSongChangeReceiver.getInstance().removeListener(this);

        // LovePlaylist change
        this.getContentResolver().unregisterContentObserver(
                lovePlaylistObserver);
    }

    /** 返回 */
    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed() ;
        }
    };

    @Override
    public void onBackPressed() {
        Log.i(TAG, "[onBackPressed()]");
        // The fade-in and fade-out animations are requested for the transition that finish()
        // starts.
        overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 521:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Looks up every view once and attaches the listeners; it ends by drawing the cover and
        // loading lyrics, which need the lyric, tip and cover views found above.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageButton mActionBackBtn = (ImageButton) findViewById(R.id.mediaplay_backhome);
        mActionBackBtn.setOnClickListener(backClickListener);
        titleView = (TextView) findViewById(R.id.mediaplay_title);
        summaryView = (TextView) findViewById(R.id.mediaplay_summary);
        loveButton = (ImageView) findViewById(R.id.media_love_button);
        loveButton.setOnClickListener(loveClickListener);
        moreButton = (ImageView) findViewById(R.id.media_more_button);
        moreButton.setOnClickListener(moreClickListener);

        logoView = (ImageView) findViewById(R.id.mediaplay_logo);
        currentTimeView = (TextView) findViewById(R.id.mediaplay_currenttime);
        totalTimeView = (TextView) findViewById(R.id.mediaplay_totaltime);
        progressBar = (SeekBar) findViewById(R.id.media_progress);
        seekBarListener = new MySeekBarChangeListener();
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // The bar works in per-mille of the track: updateProgress() writes 0 to 1000 and
        // MySeekBarChangeListener turns a progress back into milliseconds.
        progressBar.setMax(1000);
        repeatButton = (ImageView) findViewById(R.id.mediaplay_repeat_pad);
        repeatButton.setOnClickListener(playModeClickListener);
        prevButton = (ImageView) findViewById(R.id.mediaplay_pre_pad);
        prevButton.setOnClickListener(prevClickListener);
        pauseButton = (ImageView) findViewById(R.id.mediaplay_pause_pad);
        pauseButton.setOnClickListener(pauseClickListener);
        nextButton = (ImageView) findViewById(R.id.mediaplay_next_pad);
        nextButton.setOnClickListener(nextClickListener);
        addButton = (ImageView) findViewById(R.id.media_add_button);
        addButton.setOnClickListener(addClickListener);
        listMoreButton = (ImageView) findViewById(R.id.media_list_more_button);
        listMoreButton.setOnClickListener(queueMoreClickListener);

        // The playlist panel's back button shares backClickListener with the header, so both
        // finish the activity.
        ImageButton mPlayListBackBtn = (ImageButton) findViewById(R.id.mediaplay_list_backhome);
        mPlayListBackBtn.setImageResource(R.drawable.pad_playlist_back);
        mPlayListBackBtn.setOnClickListener(backClickListener);
        playlistTitleView = (TextView) findViewById(R.id.mediaplay_list_title);
        playlistSummaryView = (TextView) findViewById(R.id.mediaplay_list_summary);
        playlistCoverView = (ImageView) findViewById(R.id.mediaplay_list_iv);
        // The cover starts with the open listener; PlaylistWindowListener swaps it for the close
        // listener and back as the window opens and closes.
        playlistCoverView.setOnClickListener(playlistOpenListener);

        volumeBar = (SeekBar) findViewById(R.id.mediaplay_sound_bar);

        // 获得系统AudioManager空间
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 获得系统音量最大值
        int MaxSound = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 获得系统音量当前值
        int currentSount = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range equals the music stream's volume range, so a progress value is a volume
        // index directly; VolumeSeekBarListener and onVolumeChanged() rely on this one-to-one
        // mapping.
        volumeBar.setMax(MaxSound);
        volumeBar.setProgress(currentSount);
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());
        volumeBar.setFocusable(true);

        titleForLrc = (TextView) findViewById(R.id.mediaplay_title_for_lrc);
        artistForLrc = (TextView) findViewById(R.id.mediaplay_artist_for_lrc);
        lyricsView = (LrcView2) findViewById(R.id.lyrics_view);
        // The lyric view is given the dimension resource width in whole pixels, as the int cast
        // truncates it.
        lyricsView.setScreenshowwidth((int) getResources().getDimension(R.dimen.media_player_land_lyric_width));
        lyricsView.setListener(lyricsListener);

        lrcTipLoadView = (TextView) findViewById(R.id.lrc_tip_text_load);
        lrcClickTipView = (TextView) findViewById(R.id.lrc_click_tip_text);
        lrcTipView = findViewById(R.id.lrc_tip_view);
        // Tapping the lyric tip refreshes currentEntry from MusicProxy first, so the search dialog
        // is prefilled with the names of the track playing now.
        lrcTipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCurrentEntry();
                showSearchDialog(currentEntry,
                        getResources().getString(R.string.media_play_search_lrc), false);
            }
        });
        coverLandImage = (ImageView) findViewById(R.id.mediaplay_cover_land_vis);
        coverLandView = findViewById(R.id.mediaplay_cover_land);

        gallery = (CustomGallery) findViewById(R.id.custom_gallery);
        galleryAdapter = new GalleryAdapter(this, imageLoader);
        gallery.setAdapter(galleryAdapter);
        // The gallery starts on the current queue position; onMetaChanged() moves it again after a
        // track change.
        gallery.setSelection(MusicProxy.getPosition());


        // Cover and lyrics are loaded last, after galleryAdapter exists and all lyric and tip
        // views have been found.
        updateCover();
        reloadLyrics();

    }

    private void updateCover() {

        // The cover image is always drawn first. The container's background is then either the
        // default resource, when there is no small cover, or a blurred copy of the drawn image
        // built by CoverBlurTask.
        if (coverLandImage != null) {
            AlbumCoverManager.getInstance(this).showCover(coverLandImage, R.drawable.music_activity_bg);

            // When a small cover exists, the image view, its container and this context are passed
            // to CoverBlurTask in the order its blurCover() reads them.
            if (AlbumCoverManager.getInstance(this).getSmallCover() == null) {
               coverLandView.setBackgroundResource(R.drawable.music_activity_bg) ;
            } else {
              new CoverBlurTask().execute(this, coverLandImage, coverLandView);
            }
        }
    }

    private void loadCurrentEntry() {
        // A new MusicItem is built on each call rather than the old one being updated, so a
        // listener that was handed the previous entry keeps its own snapshot.
        currentEntry = new MusicItem();
        currentEntry.setTrackName(MusicProxy.getTrackName());
        currentEntry.setAudioId(MusicProxy.getAudioId());
        currentEntry.setArtistName(MusicProxy.getKnownArtistName());
        currentEntry.setAlbumName(MusicProxy.getAlbumName());
        // The online flag copies MusicProxy.isCurrentOnline(). The love button and the logo decide
        // between download and love by the same call.
        currentEntry.setOnline(MusicProxy.isCurrentOnline());
    }

    private void updateViews(boolean isFirst) {
        // The order is fixed: names and the love button, then progress, then buttons, then the
        // queue summary, all read fresh from MusicProxy.
        updateSongInfo();
        updateProgress();
        updateControls();
        updatePlaylistTitle();
    }

    private void showProgressDialog(boolean isShow) {
        // Any dialog already showing is dismissed and dropped first, so at most one progress
        // dialog exists. With false this only dismisses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (isShow) {
            progressDialog = LeProgressDialog.create(this,
                    R.string.progress_clearing_space,
                    false);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private void releaseWakeLock() {
        Log.i(TAG, "[releaseLrcWakeLock()] <isWakeLock=" + wakeLockHeld + ">");
        // Releases only a lock this class marked as held, then forgets it, so a second call does
        // nothing.
        if (wakeLock != null && wakeLockHeld) {
            wakeLock.release();
            wakeLock = null;
            wakeLockHeld = false;
        }
    }

    private void updateSongInfo() {
        // An audio id of zero or below is treated as nothing loaded: placeholder names are shown,
        // the song menu button is hidden and the love button is left untouched.
        if (MusicProxy.getAudioId() <= 0) {
            titleForLrc.setText(R.string.nothing_to_play);
            artistForLrc.setText(R.string.unknown_artist_name);
            titleView.setText(R.string.nothing_to_play);
            summaryView.setText(R.string.unknown_artist_name);
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            if (MusicUtils.isUnknownName(currentEntry.getTrackName())) {
                titleForLrc.setText(R.string.nothing_to_play);
                titleView.setText(R.string.nothing_to_play);
            } else {
                titleForLrc.setText(currentEntry.getTrackName());
                titleView.setText(currentEntry.getTrackName());
            }
            if (MusicUtils.isUnknownName(currentEntry.getArtistName())) {
                artistForLrc.setText(R.string.unknown_artist_name);
                summaryView.setText(R.string.unknown_artist_name);
            } else {
                artistForLrc.setText(currentEntry.getArtistName());
                summaryView.setText(currentEntry.getArtistName());
            }

            // The love or download button is refreshed only when a track is loaded, since its
            // choice depends on currentEntry's id.
            updateLoveButton();
        }

        // The logo follows MusicProxy.isCurrentOnline() and not currentEntry, so it is right even
        // before the next loadCurrentEntry() call.
        if (MusicProxy.isCurrentOnline()) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    private void updateLoveButton() {
        // Online tracks show the download state, local tracks the love state
        if (currentEntry != null && currentEntry.isOnline()) {
            // While a download of this id runs, the button stops responding and keeps whatever
            // image it had.
            if (DownloadProxy.getInstance().isDownloading(
                    currentEntry.getAudioId())) {
                loveButton.setClickable(false);
            } else {
                final Context context = loveButton.getContext();
                if (DownloadProxy.getInstance().canDownload(context,
                        currentEntry.getAudioId())) {
                    loveButton.setImageResource(R.drawable.pad_download_icon);
                    loveButton.setClickable(true);
                } else {
                    // Once the id can no longer be downloaded, the downloaded image is shown and
                    // clickability is left as set before.
                    loveButton.setImageResource(R.drawable.pad_downloaded_icon);
                }
            }
        } else if (currentEntry != null
                && PlaylistHelper.isLoveSong(currentEntry.getAudioId())) {
            loveButton.setImageResource(R.drawable.pad_love_on);
        } else {
            loveButton.setImageResource(R.drawable.pad_love_off);
        }
        // Made visible after each branch, since the button stays shown whatever state it ends in.
        loveButton.setVisibility(View.VISIBLE);
    }

    private void toggleLove() {
        // Setting playlistHidden first keeps an open popup from being dismissed by the meta change
        // this edit may cause.
        playlistHidden = true;
        // Listeners and the playlist observer are removed while the love playlist is written, so
        // the change notifications from this edit do not start a second refresh.
        unregisterReceivers();

        if (currentEntry != null) {
            if (!currentEntry.isOnline()) {
                if (PlaylistHelper.isLoveSong(currentEntry.getAudioId())) {
                    PlaylistHelper.removeSongFromLovePlaylist(getApplicationContext(),
                            currentEntry.getAudioId());
                } else {
                    PlaylistHelper.addSongToLovePlaylist(getApplicationContext(),
                            currentEntry.getAudioId());
                }
                // Redrawn straight after the write, since the observer is not registered to report
                // it.
                updateLoveButton();
            }

            // Receivers come back before updateViews(), so later broadcasts are handled again once
            // the screen is redrawn.
            registerReceivers();
            updateViews(false);
        }
    }

    private OnClickListener loveClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Online track: start the download
            if (MusicProxy.isCurrentOnline()) {
                MusicItem entry = new MusicItem();

                entry.setAudioId(currentEntry.getAudioId());

                // The download is started for MusicProxy.getCurrentMusic() with the button as its
                // view, and the toast names the track from currentEntry.
                LeDownloadView.startDownload(MediaPlayerActivity.this,
                        loveButton, MusicProxy.getCurrentMusic());

                ToastManager.getInstance().showToast(
                        MediaPlayerActivity.this,
                        getString(R.string.online_download_tip_download,
                                currentEntry.getTrackName()));
            } else {
                toggleLove();
            }
            // Runs for both branches, so after starting a download the button at once shows the
            // downloading or downloaded state.
            updateLoveButton();
        }
    };

    private ContentObserver loveObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A change that arrives while a query runs is dropped rather than queued; otherwise
            // any leftover task is cancelled and a new LoveStateTask reads the love state off the
            // main thread.
            if (loveLoading == false) {
                if (loveTask != null && !loveTask.isCancelled()) {
                    loveTask.cancel(true);
                    loveTask = null;
                }
                loveTask = new LoveStateTask();
                loveTask.execute("");
            }
        }
    };

    // ========================for popup menu
    private OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The song menu offers lyric search and cover search only, built fresh on each tap.
            List<MenuItem2> menus = new ArrayList<MediaPlayerActivity.MenuItem2>();

            menus.add(MenuItem2.SEARCHLRC);
            menus.add(MenuItem2.SEARCHCOVER);

            // The listener receives the current snapshot before the popup opens, so a track change
            // while the menu is open does not change what a choice acts on.
            songMenuListener.setEntry(currentEntry);
            PopupWindow menuPopup = createMenuPopup(MediaPlayerActivity.this,
                    songMenuListener, menus);

            // The popup is anchored to the screen's right edge with its top at the bottom of the
            // more button, using the button's on-screen y plus its height.
            int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            menuPopup.showAtLocation(moreButton, Gravity.RIGHT | Gravity.TOP,
                    0, location[1] + moreButton.getHeight());
        }
    };

    /**
     * Callback pair used by the popup menus: setEntry() is called before the menu opens and
     * onMenuSelected() when an item is tapped.
     */
    public static interface MenuItemListener {

        public void onMenuSelected(MenuItem2 item);

        public void setEntry(MusicItem entry);
    }

    private MenuItemListener songMenuListener = new MenuItemListener() {

        // Entry given by setEntry(); a null entry makes onMenuSelected() ignore every choice.
        private MusicItem mEntry;

        @Override
        public void setEntry(MusicItem entry) {
            mEntry = entry;
        }

        @Override
        public void onMenuSelected(MenuItem2 item) {
            if (mEntry != null) {
                switch (item) {
                    case INFO:
                        PlaylistUtils.showSongInfo(MediaPlayerActivity.this,
                                mEntry.getAudioId());
                        break;


                    // Receivers are removed around setRingtone() and re-added afterwards; the
                    // toast shows only when a tip text comes back.
                    case RING:
                        MediaPlayerActivity.this.unregisterReceivers();
                        String tipStr = PlaylistUtils.setRingtone(MediaPlayerActivity.this,
                                mEntry.getAudioId());
                        if (!TextUtils.isEmpty(tipStr)) {
                            ToastManager.getInstance().showToast(
                                    MediaPlayerActivity.this, tipStr);
                        }
                        MediaPlayerActivity.this.registerReceivers();
                        break;

                    // The removal targets MusicProxy.getPosition(), the current queue position,
                    // with the entry's name used only for the dialog text.
                    case DELETE:
                        showRemoveDialog(mEntry.getTrackName(),
                                MusicProxy.getPosition());
                       break;

                    // false picks the lyric listener and lyric title in showSearchDialog(); the
                    // cover item passes true.
                    case SEARCHLRC:
                        showSearchDialog(mEntry, getResources()
                                .getString(R.string.media_play_search_lrc), false); // 搜索歌词
                        break;

                    case SEARCHCOVER:
                        showSearchDialog(mEntry, getResources().getString(
                                R.string.media_play_search_cover), true); // 搜索封面
                        break;

                    default:
                        break;
                }
            }
        }

    };

    // ------------------for popup menu

    // ------------------for remove dialog

    public abstract class RemoveSongListener implements
            DialogInterface.OnClickListener {
        /**
         * The position must be set before the dialog is shown, because onClick() reads it only
         * when the user confirms.
         */
        public abstract void setRemovePosition(int removePosition);
    }

    private RemoveSongListener removeDialogListener = new RemoveSongListener() {

        // Single slot shared by all remove dialogs: showing another dialog before this one is
        // answered replaces the position.
        private int removePosition;

        @Override
        public void setRemovePosition(int position) {
            removePosition = position;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int button) {
            // Only the positive button removes; the toast is the plural string for a count of one.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                int mSelectSong = 1;

                MusicProxy.removeFromQueue(removePosition);

                String toastMessage = MusicUtils.getPluralString(
                        MediaPlayerActivity.this,
                        R.plurals.local_edit_remove_songs, mSelectSong);

                ToastManager.getInstance().showToast(
                        MediaPlayerActivity.this,
                        toastMessage);

            }
        }

    };

    /**
     * Each value keeps the string resource shown as its label by PopupMenuAdapter; the order of a
     * menu is the order of the list passed to createMenuPopup(), not the declaration order.
     */
    public static enum MenuItem2 {

        SEARCHLRC(R.string.media_play_search_lrc),SEARCHCOVER(R.string.media_play_search_cover),
        ADD(R.string.track_menu_item_add),
        RING(R.string.track_menu_item_ring),
        DELETE(R.string.remove_item), INFO(R.string.track_menu_item_songinfo),
        CLEAR(R.string.media_menu_clear_queue),
        REMOVE(R.string.media_menu_clear_duplicate);

        private int titleResId;

        MenuItem2(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    // ---------------------------------------------------------------------------

    private void showRemoveDialog(String songName, final int position) {
        // The target position is stored in the shared removeDialogListener before the dialog is
        // built, so the listener knows it when OK is pressed.
        removeDialogListener.setRemovePosition(position);
        MusicDialog dialog = new MusicDialog(this, removeDialogListener, null);
        dialog.setTitle(R.string.remove_progress_title);

        dialog.setPositiveButton(getResources().getString(
                R.string.dialog_ok_button_text));
        dialog.setNegativeButton(getResources().getString(
                R.string.dialog_cancel_button_text));

        String description = getResources().getString(R.string.remove_one_song, songName);
        dialog.setMessage(description);

        // Touching outside or pressing back cancels without removing; the cancel listener does
        // nothing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

        dialog.show();
    }

    private void startPositionTimer() {
        // Stopping first guarantees one running timer. A cancelled TimerTask cannot be scheduled
        // again, and stopPositionTimer() nulls both objects, so new ones are always made here.
        stopPositionTimer();
        if (positionTimer == null) {
            positionTimer = new Timer(true);
        }
        if (positionTask == null) {
            positionTask = new PositionTimerTask();
        }
        // Daemon timer: first run after 1000 ms, then every 400 ms, each run only posting a
        // message to positionHandler.
        positionTimer.schedule(positionTask, 1000L, 400L);
    }

    private void stopPositionTimer() {
        // Cancelling the task and the Timer ends its thread; nulling them lets the next start
        // build fresh ones.
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    private void startLyricTimer() {
        // stopLyricTimer() clears lyricScrolling to end any running loop, and the flag is then set
        // true for the new task.
        stopLyricTimer();
        lyricScrolling = true;
        if (lyricTimer == null) {
            lyricTimer = new Timer(true);
        }
        if (lyricTask == null) {
            lyricTask = new LyricScrollTask();
        }
        lyricTimer.schedule(lyricTask, 1000L, 400L);
    }

    private void stopLyricTimer() {
        // The flag is cleared before the cancel, because a LyricScrollTask already inside its
        // while loop is not stopped by cancel() and only leaves when it sees the flag.
        lyricScrolling = false;
        if (lyricTask != null) {
            lyricTask.cancel();
            lyricTask = null;
        }
        if (lyricTimer != null) {
            lyricTimer.cancel();
            lyricTimer = null;
        }
    }

    private void updateProgress() {
        try {
            // Seeking is allowed only while the player reports prepared, so a drag before
            // preparation cannot send a seek.
            if (MusicProxy.isPrepared()) {
                progressBar.setEnabled(true);
            } else {
                progressBar.setEnabled(false);
            }
            int duration = 0;
            if (MusicProxy.getDuration() > 0) {
                duration = MusicProxy.getDuration();
            }
            int progress = 0;
            if (duration > 0) {
                // Per-mille of the bar's 1000 range. For example, getCurrentPosition() 90000 and
                // getDuration() 180000 give 1000 * 0.5 = 500. A duration of zero or below
                // leaves progress at 0 rather than dividing by it.
                progress = (int) (1000 * ((float) MusicProxy.getCurrentPosition() / duration));
            }
            // Both labels take whole seconds, as milliseconds are divided by 1000 with the
            // remainder dropped, e.g. 90999 ms shows as 90 seconds.
            currentTimeView.setText(MusicUtils.formatDuration((Context) this, (long) (MusicProxy.getCurrentPosition() / 1000)));
            totalTimeView.setText(MusicUtils.formatDuration((Context) this, (long) (MusicProxy.getDuration() / 1000)));
            progressBar.setProgress(progress);
            updateSecondaryProgress();
        } catch (Exception e) {
            // Any exception here is only printed; views set before the failure keep their new
            // values and the rest keep their old ones.
            e.printStackTrace();
        }
    }

    private void updateSecondaryProgress() {
        // For online tracks the buffered position is written only when it differs from the bar,
        // saving needless redraws; local tracks always show no secondary progress.
        if (MusicProxy.isCurrentOnline()) {
            long cachePos = MusicProxy.getBufferedPosition();
            if (cachePos != progressBar.getSecondaryProgress()) {
                progressBar.setSecondaryProgress((int) cachePos);
            }
        } else {
            progressBar.setSecondaryProgress(0);
        }
    }

    public class MySeekBarChangeListener implements OnSeekBarChangeListener {
        /**
         * True between touch start and touch stop; it decides whether progress changes seek at
         * once or only update the time label.
         */
        private boolean tracking = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user changes are acted on, so setProgress() from updateProgress() never causes
            // a seek.
            if (fromuser) {
                // Reverse of updateProgress(): e.g. duration 180000 ms and progress 500 give
                // 180000 / 1000 * 500 = 90000 ms. The division comes first, so the sub-second part
                // of the duration is dropped.
                int mPositionToSeek = MusicProxy.getDuration() / 1000 * progress;
                // During a touch drag the seek is held back until onStopTrackingTouch(); other
                // user changes, such as key presses, seek at once.
                if (!tracking) {

                    MusicProxy.seekTo(mPositionToSeek);
                    Log.i(TAG, "[SeekBar.onProgressChanged()] <duration="
                            + MusicProxy.getDuration()
                            + ", mPositionToSeek=" + mPositionToSeek + ", "
                            + MusicProxy.getCurrentPosition() + ">");
                }
                currentTimeView.setText(MusicUtils.formatDuration((Context) MediaPlayerActivity.this, (long) (mPositionToSeek / 1000)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Same per-mille to milliseconds conversion as onProgressChanged(), applied to the
            // final thumb position.
            int mPositionToSeek = MusicProxy.getDuration() / 1000 * bar.getProgress();

            MusicProxy.seekTo(mPositionToSeek);
            tracking = false;
            // Clears tracking and then broadcasts a position change, so other listeners such as
            // onPositionChanged() realign lyrics and progress.
            NotifyController.getInstance().notifyChanged(MediaPlayerActivity.this,
                    "com.lenovo.music.positionchanged_action");
            Log.i(TAG, "[SeekBar.onStopTrackingTouch()] <duration="
                    + MusicProxy.getDuration() + ", mPositionToSeek="
                    + mPositionToSeek + ", " + MusicProxy.getCurrentPosition() + ">");
        }

        /**
         * Read by positionHandler to skip timer refreshes while the user drags.
         */
        public boolean isTracking() {
            return tracking;
        }
    }

    private void updateControls() {
        // The play and pause button works only with a loaded track and shows pause while playing
        // and play otherwise; previous and next depend on the queue size.
        updatePlayMode();

        if (MusicProxy.getAudioId() > 0) {
            pauseButton.setEnabled(true);
        } else {
            pauseButton.setEnabled(false);
        }

        // The image is set from the current state right after a click; the later play-state
        // broadcast repeats this through onPlayStateChanged().
        if (MusicProxy.isPlaying()) {
            pauseButton.setImageResource(R.drawable.pad_pause_icon);
        } else {
            pauseButton.setImageResource(R.drawable.pad_play_icon);
        }

        // Previous and next are enabled only when MusicProxy.getQueueSize() is above zero.
        if (MusicProxy.getQueueSize() > 0) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    private void updatePlayMode() {
        int playMode = MusicProxy.getPlayMode();
        // Values 0 to 3 each pick their own drawable; any other value leaves the current image in
        // place.
        switch (playMode) {
            case 0:
              repeatButton.setImageResource(R.drawable.pad_play_mode_0);
                break;
            case 1:
              repeatButton.setImageResource(R.drawable.pad_play_mode_1);
                break;
            case 2:
              repeatButton.setImageResource(R.drawable.pad_play_mode_2);
                break;
            case 3:
              repeatButton.setImageResource(R.drawable.media_player_mode_order_sel);
                break;
            default:
                break;
        }
        // The mode button is disabled when no track is loaded, as in updateSongInfo().
        if (MusicProxy.getAudioId() <= 0) {
            repeatButton.setEnabled(false);
        } else {
            repeatButton.setEnabled(true);
        }

    }

    // -------------------------------------------------------------

    private void updatePlaylistTitle() {
        // The summary shows the queue size with a plural string; the list menu button is hidden on
        // each refresh.
        playlistTitleView.setVisibility(View.VISIBLE);

        String line2Str;

        // MusicProxy.getQueueSize() is used as the song count for the plural string;
        // updateControls() and addClickListener use it the same way.
        int count = MusicProxy.getQueueSize();

        line2Str = MusicUtils.getPluralString(this,
                R.plurals.media_playlist_title_count_songs, count);

        // Only the empty-queue case sets an add button image here; a non-empty queue leaves the
        // image as it was.
        playlistSummaryView.setText(line2Str);
        playlistSummaryView.setVisibility(View.VISIBLE);
        listMoreButton.setVisibility(View.GONE);

        // Different "Add" button image for an empty queue
        if (MusicProxy.getQueueSize() == 0) {
            addButton.setImageResource(R.drawable.pad_queue_add_empty);
        }
    }

    final void clearPlaylistWork() {
        // The clear runs only when PlayProxy is not adding songs; otherwise it reschedules itself
        // through messageHandler.
        if (!PlayProxy.isAdding()) {
            // Receivers are removed while playback stops and the queue is cleared, and registered
            // again after the change broadcasts below are sent; these arrive later, so the meta
            // change dismisses the progress dialog and updates this screen.
            unregisterReceivers();

            // Playback and its notification are stopped before the queue is cleared, then queue
            // and meta change broadcasts are sent.
            MediaPlayManager.getInstance(this).stop();
            MediaPlayManager.getInstance(this).stopNotification();
            QueueManager.getInstance(this).clearQueue();

            // Update UI
            NotifyController.getInstance().notifyChanged(this,
                    "com.lenovo.music.queuechanged_action");
            NotifyController.getInstance().notifyChanged(this,
                    "com.lenovo.music.metachanged_action");
            registerReceivers();
        } else {
            // Still adding songs: retry later
            if (messageHandler.hasMessages(PLAY_LIST_CLEAR)) {
                messageHandler.removeMessages(PLAY_LIST_CLEAR);
            }
            // Any pending retry is removed first, so at most one PLAY_LIST_CLEAR is queued, and a
            // new try comes 300 ms later.
            messageHandler.sendEmptyMessageDelayed(PLAY_LIST_CLEAR, 300L);
        }
    }

    /** InnerHandler for clearPlaylistWork */
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, where the activity and this handler are created, so retries
            // of clearPlaylistWork() run there too.
            switch (msg.what) {
                case PLAY_LIST_CLEAR:
                    clearPlaylistWork();
                    break;

                default:
                    break;
            }
        }
    }

    // 对话框接口
    private ClearConfirmListener clearDialogListener = new ClearConfirmListener() {

        @Override
        public void onClick(DialogInterface dialoginterface, int button) {
            // Only a positive answer clears: the progress dialog is shown first and is dismissed
            // by onMetaChanged() after the clear's meta broadcast.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                showProgressDialog(true);
                clearPlaylistWork();
            }
        }

    };

    public abstract class ClearConfirmListener implements
            DialogInterface.OnClickListener {
    }

    private void showConfirmDialog(String description) {
        // The dialog is built once and reused; the no-title window feature is requested only at
        // creation, before the dialog has content.
        if (menuDialog == null) {
            menuDialog = new MusicDialog(this, clearDialogListener, null);

            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉对话框标题 显示自定义的
        }
        // Buttons, title and message are set again on each call, so the reused dialog shows the
        // given description.
        menuDialog.setPositiveButton(getResources().getString(
                R.string.dialog_ok_button_text));
        menuDialog.setNegativeButton(getResources().getString(
                R.string.dialog_cancel_button_text));

        menuDialog.setTitle(getResources().getString(R.string.wifi_only_tips));

        menuDialog.setMessage(description);

        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setCancelable(true);
        menuDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

        menuDialog.show();
    }

    public abstract class SearchDialogListener implements
    DialogInterface.OnClickListener {
        /**
         * Lets showSearchDialog() hand names and an id to whichever listener it picks before the
         * dialog opens.
         */
        public abstract void setSearchParams(String songName, String artistName,
                long audioId);
    }

    private OnClickListener queueMoreClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The queue menu offers clear queue and remove duplicates; only CLEAR has a branch in
            // queueMenuListener.
            List<MenuItem2> menus = new ArrayList<MediaPlayerActivity.MenuItem2>();
            menus.add(MenuItem2.CLEAR);
            menus.add(MenuItem2.REMOVE);
            PopupWindow menuPopup = createMenuPopup(MediaPlayerActivity.this,
                    queueMenuListener, menus);

            int[] location = new int[2];
            listMoreButton.getLocationOnScreen(location);
            menuPopup.showAtLocation(listMoreButton,
                    Gravity.RIGHT | Gravity.TOP, 0,
                    location[1] + listMoreButton.getHeight());
        }
    };

    private MenuItemListener queueMenuListener = new MenuItemListener() {

        @Override
        public void setEntry(MusicItem entry) {

        }

        @Override
        public void onMenuSelected(MenuItem2 item) {
            switch (item) {
                case CLEAR:
                    final QueueManager queueManager = QueueManager
                            .getInstance(MediaPlayerActivity.this);
                    // Removes the head of the queue until QueueManager reports size zero; as a
                    // do-while it always sends at least one removal, even on an empty queue.
                    do {
                        MusicProxy.removeFromQueue(0);
                    } while (queueManager.getSize() != 0);
                    break;

                default:
                    break;
            }
        }
    };

    // =====================for popup menu
    private class PopupMenuAdapter extends BaseAdapter {
        /**
         * Backs the popup list with the given MenuItem2 list; positions map straight to list
         * indexes, which createMenuPopup()'s click handler also uses.
         */
        private List<MenuItem2> menuItems;

        public PopupMenuAdapter(List<MenuItem2> mItems) {
            menuItems = mItems;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 menuItem = menuItems.get(position);

            // A recycled row is reused; a new one is inflated from the row layout, whose root must
            // be a TextView for the cast below.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.media_pop_view_item,
                        parent, false);
            }

            // The row label is looked up from the item's string resource on each bind.
            if (convertView != null) {

                ((TextView) convertView).setText(MediaPlayerActivity.this
                        .getResources().getString(menuItem.getTitleResId()));
            }

            return convertView;
        }
    }

    private PopupWindow popupWindow;

    private PopupWindow createMenuPopup(Context cx,
            final MenuItemListener menuItemListener,
            final List<MenuItem2> menuData) {

        // The new popup replaces the field, so onMetaChanged() can only dismiss the most recently
        // created menu.
        popupWindow = new PopupWindow(cx);

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.media_pop_view,
                null);
        ListView menuListView = (ListView) view
                .findViewById(R.id.media_pop_list);
        PopupMenuAdapter menuAdapter = new PopupMenuAdapter(menuData);

        menuListView.setAdapter(menuAdapter);
        menuListView.setFocusableInTouchMode(true);
        menuListView.setFocusable(true);
        // A tap passes the item at that list index to the listener and then dismisses the popup.
        menuListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (menuItemListener != null) {
                    menuItemListener.onMenuSelected(menuData.get(arg2));
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);

        // A background drawable together with outside touchable and focusable lets a touch outside
        // or the back key close the popup.
        popupWindow.setBackgroundDrawable(cx.getResources().getDrawable(
                R.drawable.lemusic_mediaplay_poplist_bg));
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Returned unshown; callers place it with showAtLocation() next to their anchor button.
        return popupWindow;
    }

    // -----------------------------------------------------


    public abstract class PlaylistWindowListener {

        /**
         * Called by the playlist window when it opens and closes; the implementation in
         * playlistOpenListener toggles the cover button between open and close.
         */
        public abstract void onPlaylistOpened();

        public abstract void onPlaylistClosed();
    }

    private OnClickListener playlistOpenListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // A new window is made for each open, given rootView as its parent view, and shown at
            // the top-left with no gravity.
            mWindow = new PlaylistDetailedWindowMedia(
                    MediaPlayerActivity.this, new PlaylistWindowListener() {

                        @Override
                        public void onPlaylistOpened() {
                            // After opening, the cover shows the close image and its next tap
                            // closes the window.
                            playlistCoverView.setImageResource(R.drawable.pad_playlist_cover_close);
                            playlistCoverView.setOnClickListener(playlistCloseListener);
                        }

                        @Override
                        public void onPlaylistClosed() {
                            playlistCoverView.setImageResource(R.drawable.pad_playlist_cover_open);
                            playlistCoverView.setOnClickListener(playlistOpenListener);
                        }
                    }, rootView);
            mWindow.showAtLocation(playlistCoverView, Gravity.NO_GRAVITY, 0,
                    0);

        }
    };

    private OnClickListener playlistCloseListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Only reachable after onPlaylistOpened() installed this listener, at which point
            // mWindow holds the open window.
            mWindow.closeWindow();
        }
    };

    // ----------------------------------------------------
    private OnClickListener playModeClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The mode is advanced first and then read back, so the icon and toast reflect the
            // mode MusicProxy now reports.
            MusicProxy.nextPlayMode();
            updatePlayMode();
            int playMode = MusicProxy.getPlayMode();
            switch (playMode) {
                case 0:
                    ToastManager.getInstance().showToast(MediaPlayerActivity.this,
                            R.string.playback_modes_loop);
                    break;

                case 1:
                    ToastManager.getInstance().showToast(MediaPlayerActivity.this,
                            R.string.playback_modes_repeat);
                    break;

                case 2:
                    ToastManager.getInstance().showToast(MediaPlayerActivity.this,
                            R.string.playback_modes_shuffle);
                    break;

                case 3:
                    ToastManager.getInstance().showToast(MediaPlayerActivity.this,
                            R.string.playback_modes_all);
                    break;

                default:
                    break;
            }
        }
    };

    private OnClickListener prevClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Buttons are refreshed at once from MusicProxy; the meta and play-state broadcasts
            // bring the rest of the screen up to date later.
            MusicProxy.previous();
            updateControls();
        }
    };

    private OnClickListener pauseClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Toggles on the live play state instead of on the button image.
            if (MusicProxy.isPlaying()) {
                MusicProxy.pause();
            } else {
                MusicProxy.play();
            }
            updateControls();
        }
    };

    private OnClickListener nextClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Like previous, only the controls are redrawn here; the new track's names, cover and
            // lyrics arrive through onMetaChanged().
            MusicProxy.next();
            updateControls();
        }
    };

    private OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Clear current queue, prompt for confirmation
            if (MusicProxy.getQueueSize() > 0) {
                // Asks for confirmation before clearing the queue; an empty queue gets no dialog.
                showConfirmDialog(getResources().getString(
                        R.string.media_player_clear_list_text));
            }
        }
    };

    /*--------------------------------blurred landscape cover background--------------------------*/

    public static class CoverBlurTask extends
            AsyncTask<Object, Object, Object> {

        /**
         * Container whose background gets the blurred image. It is set on the worker thread in
         * blurCover() and read in applyBackground() on the main thread.
         */
        private View coverView;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
        @Override
        protected Object doInBackground(Object... args) {
            // The arguments must be, in order, a Context, the view to capture and the view whose
            // background will be set.
            return blurCover(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result, from no cover URI, no drawing cache or an out-of-memory error, leaves
            // the background unchanged.
            applyBackground((BitmapDrawable)result);
        }

        protected BitmapDrawable blurCover(Object... args) {
            // The three casts assume the argument order used in updateCover().
            Context context = (Context) args[0];
            View view = (View) args[1];
            coverView = (View) args[2];

            BitmapDrawable bg = null;
            AlbumCoverManager coverManager = AlbumCoverManager.getInstance(context);
            String imageUri = coverManager.getCoverUri();

            // Nothing is blurred when the view is missing or AlbumCoverManager reports no cover
            // URI.
            if (view != null
                    && imageUri != null) {
                // The view's drawing cache setting is saved so the finally block can put it back
                // after the capture.
                boolean cacheState = view.isDrawingCacheEnabled();
                try {
                    view.setDrawingCacheEnabled(true);
                    // 开启之后才能使用API buildDrawingCache()
                    view.buildDrawingCache();
                    Bitmap drawingCache = view.getDrawingCache();
                    if (drawingCache != null) {

                        // The cache is scaled to the view's current width and height before
                        // blurring.
                        Bitmap cache = Bitmap.createScaledBitmap(
                                drawingCache, view.getWidth(), view.getHeight(), true);

                            // The scaled copy is passed to ImageUtils.blurBitmap() with 80 as its
                            // second argument and wrapped in a drawable using the context's
                            // resources.
                            Bitmap blur_bitmap = ImageUtils.blurBitmap(cache, 80);

                            bg = new BitmapDrawable(context.getResources(), blur_bitmap);
                    }

                } catch (OutOfMemoryError e) {
                    // On out-of-memory the drawable is still null, so no background is applied;
                    // finally still restores the cache setting.
                    return bg;
                } finally {
                    // Runs on every path, so the captured view's cache setting ends as it was
                    // found.
                    view.setDrawingCacheEnabled(cacheState);
                }
            }

            return bg;
        }

        protected void applyBackground(BitmapDrawable result) {
            // Skipped for null, so the container keeps its previous background.
            if (result != null) {
                coverView.setBackgroundDrawable(result);
            }
        }
    }

    // ==========================for volume bar
    private class VolumeSeekBarListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // 判断当前是否是用户在滑动SeekBar
            if (fromUser) {
                // Because the bar's max is the stream maximum, progress is passed on as the volume
                // index; flags 0 asks for no system volume UI.
                int SeekPosition = seekBar.getProgress();

                // 设定当前音量为用户滑动SeekBar后的值
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        SeekPosition, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

    // ==========================for lyrics start
    class LyricScrollTask extends TimerTask {

        @Override
        public void run() {
            // Puts the lyric at the current line before the loop: first offset minus line index
            // times (SIZEWORD + INTERVAL - 1); e.g. index 3 with SIZEWORD 30 and INTERVAL 10 gives
            // an offset 3 * 39 = 117 above the first.
            lyricsView.setOffsetY(lyricsView.getFristOffsetY()
                    - lyricsView.getIndexByTime(MusicProxy.getCurrentPosition())
                    * (lyricsView.getSIZEWORD() + lyricsView.getINTERVAL() - 1));

            // The loop keeps the timer's single thread busy, so the 400 ms period starts no second
            // run; it ends only when stopLyricTimer() clears lyricScrolling.
            while (lyricScrolling) {
                try {

                    Thread.sleep(100);
                    long currenttime = MusicProxy.getCurrentPosition();
                    lyricsView.setOffsetY(lyricsView.getOffsetY()
                            - lyricsView.getTotalWidth());

                    // Every 100 ms the offset moves by getTotalWidth() and the index is looked up
                    // for the current time; drawing is left to the main thread through lrcHandler.
                    lyricsView.getIndexByTime(currenttime);
                    // A pending refresh is removed first, so at most one L_REFRESH waits in the
                    // queue.
                    lrcHandler.removeMessages(L_REFRESH);
                    lrcHandler.sendEmptyMessage(L_REFRESH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class PositionTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread; it only posts, replacing any pending message, so progress
            // views are changed on the main thread and refreshes do not pile up.
            if (positionHandler.hasMessages(L_CURRENT_POSITION)) {
                positionHandler.removeMessages(L_CURRENT_POSITION);
            }
            positionHandler.sendEmptyMessage(L_CURRENT_POSITION);
        }
    }

    private final Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case L_CURRENT_POSITION:
                    // Skipped while the user drags, so the thumb follows the finger instead of the
                    // playback position.
                    if (!seekBarListener.isTracking()) {
                        updateProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final Handler lrcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both codes run on the main thread; L_REFRESH resets the lyric view after each scroll
            // step and L_RELOAD reruns reloadLyrics().
            switch (msg.what) {
                case L_REFRESH:
                    refreshLyrics();
                    break;

                case L_RELOAD:
                    reloadLyrics();
                    break;
            }
        }

    };

    private LrcView2.LrcListener lyricsListener = new LrcView2.LrcListener() {

        @Override
        public void onLrcLineChanged(int index, LrcRow lrc) {
            Log.i(TAG, "    Land   row.time:" + lrc.getTime());
            if (lyricsView == null) {
                return;
            }
            // Line changes are ignored while paused, so a stopped track does not restart
            // scrolling.
            if (!MusicProxy.isPlaying()) {
                return;
            }

            // With synced rows the offset is snapped to the current line and the scroll timer
            // restarted from there.
            if (lyricSynced) {
                lyricsView.setOffsetY(lyricsView.getFristOffsetY()
                        - lyricsView.getIndexByTime(MusicProxy.getCurrentPosition())
                        * (lyricsView.getSIZEWORD()
                                + lyricsView.getINTERVAL() - 1));
                startLyricTimer();
            }
        }

        @Override
        public void onLrcShown() {
            // Showing the lyrics stops timed scrolling; it restarts on the next line change while
            // playing.
            stopLyricTimer();
        }

        @Override
        public void onLrcHidden() {

        }
    };

    @Override
    public void onNowPlayingThumbnail() {
    }

    // --------------------------------------for lyrics-----------------------------------
    private void refreshLyrics() {
        // Called on the main thread for each L_REFRESH from LyricScrollTask.
        if (lyricsView != null) {
            lyricsView.reset();
        }
    }

    private void loadLyrics() {
        // State of the previous track is cleared first, so a failed load never shows old rows as
        // synced.
        lyricSynced = false;
        if (lyricRows != null) {
            lyricRows.clear();
            lyricRows = null;
        }

        // With no track the tip is shown but made unclickable, so it cannot open a search for
        // nothing.
        if (MusicProxy.getAudioId() <= 0) {// 当前没有播放文件的时候
            lrcTipLoadView.setVisibility(View.GONE);
            lrcClickTipView.setVisibility(View.GONE);
            lrcTipView.setVisibility(View.VISIBLE);
            lrcTipView.setClickable(false);
            lyricsView.setLrcVisibile(View.GONE);
            return;
        }
        lyricsView.setLrcVisibile(View.VISIBLE);
        lrcTipView.setClickable(true);
        // The playing file's path is used to look for local lyrics before any network request.
        String filePathName = MusicProxy.getFilePath();
        // An empty path from MusicProxy.getFilePath() leaves the tip views as they were and starts
        // no search.
        if (!TextUtils.isEmpty(filePathName)) {
            LrcParser builder = new LrcParser();
            // Non-empty rows from the file mark the lyrics as synced and show them at once; no
            // online request is made.
            lyricRows = lyricsView.loadLrcFromFile(filePathName, builder, false);
            if (lyricRows != null && lyricRows.size() > 0) {
                lyricSynced = true;
                showLocalLyrics();
            } else {
                // Offline, the loading tip is hidden and the search tip is shown only when online
                // features are enabled.
                if (!MusicUtils.isNetworkAvailable((Context) this)) {// 当前网络为不可用状态
                    lrcTipLoadView.setVisibility(View.INVISIBLE);
                    if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
                        lrcTipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Online, a request is sent only when online features are enabled and the
                    // cover and lyric sync setting is on; otherwise both tips are hidden.
                    if (MusicApp.getAppEnvironment().isOnlineEnabled()
                            && AlbumCoverManager.isSyncLyricsCover(this)) {
                        searchOnlineLyric();
                    } else {
                        lrcTipLoadView.setVisibility(View.INVISIBLE);
                        lrcTipView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void showLocalLyrics() {
        // Rows are set and the synced flag passed in before the offset is computed, since
        // getIndexByTime() uses the loaded rows.
        lyricsView.invalidateLrc();
        lyricsView.setLrc(lyricRows);
        lyricsView.setBlLrc(lyricSynced);
        lyricsView.setOffsetY(lyricsView.getFristOffsetY()
                - lyricsView.getIndexByTime(MusicProxy.getCurrentPosition())
                * (lyricsView.getSIZEWORD()
                        + lyricsView.getINTERVAL() - 1));
        lyricsView.setLrcVisibile(View.VISIBLE);
        lrcTipLoadView.setVisibility(View.GONE);
        lrcTipView.setVisibility(View.GONE);
        // Last step: scrolling starts only if playing, so paused tracks show static lyrics.
        updateLyricScroll();
    }

    private void searchOnlineLyric() {
        String trackName = MusicProxy.getTrackName();
        String artistName = MusicProxy.getKnownArtistName();
        // Both names must be non-empty to search; otherwise the search tip is shown at once.
        if (!TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(artistName)) {
            lrcTipLoadView.setVisibility(View.VISIBLE);
            lrcTipView.setVisibility(View.GONE);
            LogHelper.info(TAG, " Land  getOnlineLyric -> trackName:" + trackName + " artistName:"
                    + artistName);
            // Lyrics are requested into MusicUtils.lyricPath with the names from MusicProxy; the
            // callback decides which tip or lyrics to show.
            ManagerFactory.getInstance(this).getLyricManager(this).requestLyric(trackName,
                    artistName, MusicUtils.lyricPath, new LyricCallbacks.LyricDownloadCallback() {
                        @Override
                        public void onDownloaded(int status, String lyricPath,
                                String musicTitle, String artist) {

                            LogHelper.info(TAG, " Land ------status = " + status);
                            // Status 1 counts as downloaded; the rows are then parsed from the
                            // builder, and an empty result falls back to the search tip with
                            // lyrics hidden.
                            if (1 == status && lyricsView != null) {
                                LrcParser builder = new LrcParser();
                                lyricRows = lyricsView
                                        .loadLrcFromBuilder(builder, false);
                                LogHelper.info(TAG, " Land ------rows = " + lyricRows);
                                if (lyricRows != null && lyricRows.size() > 0) {
                                    lyricSynced = true;
                                    showLocalLyrics();
                                } else {
                                    lyricsView.setLrcVisibile(View.GONE);
                                    lrcTipLoadView.setVisibility(View.GONE);
                                    lrcTipView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any other status hides the loading tip and shows the search tip.
                                lrcTipLoadView.setVisibility(View.GONE);
                                lrcTipView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            lrcTipLoadView.setVisibility(View.GONE);
            lrcTipView.setVisibility(View.VISIBLE);
        }
    }

    private void reloadLyrics() {
        // Single entry point for reloading, used by initViews(), onMetaChanged() and the L_RELOAD
        // message.
        loadLyrics();
    }

    private void updateLyricScroll() {
        // Scrolling runs only while playing with synced rows; any other case stops the timer.
        if (MusicProxy.isPlaying() && lyricSynced) {
            startLyricTimer();
        } else {
            stopLyricTimer();
        }
    }

    // ------------------------------------------------------------------------------------

    /*--------------------------for lyrics and cover search dialog-------------------------------*/


    public void showSearchDialog(MusicItem mMusicEntry, String dialogTitle, boolean pick) {
        // Nothing happens while a search dialog is already open, so taps cannot stack dialogs.
        if (searchDialog == null || !searchDialog.isShowing()) {
            SearchDialogListener sl;
            // pick true selects the cover listener and false the lyric listener; both get the
            // entry's names and id.
            if (pick) {
                sl = coverSearchListener;
            } else {
                sl = lrcSearchListener;
            }
            sl.setSearchParams(mMusicEntry.getTrackName(),
                    mMusicEntry.getArtistName(), mMusicEntry.getAudioId());

            // A new builder and layout are made on each open, and songNameEdit and artistNameEdit
            // are rebound to the new fields.
            searchDialogBuilder = new CommonDialog.Builder(MediaPlayerActivity.this);
            View layout = View.inflate(MediaPlayerActivity.this, R.layout.search_dialog,
                    (ViewGroup) findViewById(R.id.search_dialog));

            TextView name_tv = (TextView) layout
                    .findViewById(R.id.search_dialog_songname_text);

            searchDialogBuilder.setTitle(dialogTitle);
            searchDialogBuilder.setView(layout);

            songNameEdit = (EditText) layout
                    .findViewById(R.id.search_dialog_songname_edit);
            name_tv.setText(getResources().getString(R.string.search_dialog_songname));
            songNameEdit.setText(mMusicEntry.getTrackName());

            artistNameEdit = (EditText) layout
                    .findViewById(R.id.search_dialog_artistname_edit);

            searchTextWatcher.setSearchCover(pick);
            // The watcher is added before the artist text is set, so setting it fires
            // onTextChanged(); updateSearchButton() acts on whatever searchDialog holds at that
            // moment.
            songNameEdit.addTextChangedListener(searchTextWatcher);
            artistNameEdit.addTextChangedListener(searchTextWatcher);
            artistNameEdit.setText(mMusicEntry.getArtistName());

            searchDialogBuilder.setPositiveButton(getResources().getString(
                    R.string.dialog_ok_button_text), sl);
            searchDialogBuilder.setNegativeButton(getResources().getString(
                    R.string.dialog_cancel_button_text), null);

            searchDialog = searchDialogBuilder.create();
            searchDialog.setCanceledOnTouchOutside(false);
            searchDialog.setCancelable(true);
            searchDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    hideSoftKeyboard();
                }
            });

            searchDialogBuilder.setTitle(dialogTitle);

            // The dialog is shown before its positive button is read, as the builder's button is
            // taken from the shown dialog.
            searchDialog.show();

            // OK starts enabled only when both names are non-empty; the watcher keeps it in step
            // as the user types.
            Button positiveButton = searchDialogBuilder.getPositiveButton();
            if (positiveButton != null) {
                if (TextUtils.isEmpty(artistNameEdit.getText().toString())
                        || TextUtils.isEmpty(songNameEdit.getText().toString())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            // 并且弹出键盘
            songNameEdit.setFocusable(true);// 允许编辑
            songNameEdit.requestFocus(); // 获得焦点
            // The keyboard is opened for whichever field holds focus, normally the song name just
            // given focus.
            if (songNameEdit.isFocused()) { // 显示键盘
                toggleSoftInput(songNameEdit, songNameEdit.isFocused());
            } else if (artistNameEdit.isFocused()) {
                toggleSoftInput(artistNameEdit, artistNameEdit.isFocused());
            }

        }
    }

    /**
     * Hide/Show soft-keyboard
     * 
     * @param editText
     * @param hasFocus
     */
    private void toggleSoftInput(final EditText editText, final boolean hasFocus) {
        // The Handler is bound to the calling thread's looper and runs the show or hide 500 ms
        // later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    inputManager.showSoftInput(editText,
                            InputMethodManager.SHOW_IMPLICIT);
                } else {
                    inputManager.hideSoftInputFromWindow(
                            editText.getWindowToken(), 0);
                }
            }
        }, 500);
    }

    private class SearchTextWatcher implements TextWatcher {

        /**
         * Chooses which title is restored once both fields are filled; showSearchDialog() sets it
         * for each dialog.
         */
        private boolean searchCover = true ;

        public void setSearchCover (boolean isSearchCover) {
            searchCover = isSearchCover ;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Every keystroke in either field re-checks the OK button and the title.
            updateSearchButton(searchCover);
        }
    }

    private SearchTextWatcher searchTextWatcher = new SearchTextWatcher();

    private void updateSearchButton(boolean isSearchCover) {
        // Works on the latest dialog and its builder; with no dialog yet it does nothing.
        if (searchDialog != null) {
            Button positiveButton = searchDialogBuilder.getPositiveButton();
            if (positiveButton != null) {
                String songText = songNameEdit.getText().toString();
                String artistText = artistNameEdit.getText().toString();
                // An empty field disables OK and switches the title to the empty-field tip;
                // filling both restores the lyric or cover title.
                if (TextUtils.isEmpty(songText)
                        || TextUtils.isEmpty(artistText)) {
                    positiveButton.setEnabled(false);
                    searchDialog
                            .setTitle(R.string.search_dialog_empty_tip);
                } else {
                    positiveButton.setEnabled(true);
                    searchDialog.setTitle(isSearchCover ? R.string.media_play_search_cover
                            : R.string.media_play_search_lrc);
                }
            }
        }
    }

    SearchDialogListener lrcSearchListener = new SearchDialogListener() {

        // Overwritten from the edit fields when OK is pressed, so the values passed to
        // setSearchParams() only last until then; the audio id is not kept.
        private String searchSong;
        private String searchArtist;

        @Override
        public void setSearchParams(String songName, String artistName,
                long audioId) {
            searchSong = songName;
            searchArtist = artistName;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int button) {
            hideSoftKeyboard();
            // The keyboard is hidden for any button; only OK searches, and only if
            // handleNoNetwork() returns false.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // The trimmed field texts are used, so names made only of spaces become empty and
                // start no search.
                if (!MusicUtils.handleNoNetwork(MediaPlayerActivity.this)) {
                    searchSong = songNameEdit.getText().toString().trim();
                    searchArtist = artistNameEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchSong)
                            && !TextUtils.isEmpty(searchArtist)) {
                        // The key is taken now, so the callback can tell whether the same track is
                        // still current when the lyric arrives.
                        searchOnlineLyricWithKey(searchSong, searchArtist, currentKeyStr());
                    }
                }
            }

        }
    };

    SearchDialogListener coverSearchListener = new SearchDialogListener() {

        private String searchSong;
        private String searchArtist;
        // Stored for this dialog but not read by onClick(), which takes the names from the fields.
        private long searchAudioId;

        @Override
        public void setSearchParams(String songName, String artistName,
                long audioId) {
            searchSong = songName;
            searchArtist = artistName;
            searchAudioId = audioId;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int button) {

            hideSoftKeyboard();
            // The cover URI is read before the button check; the search itself only reads the
            // fields and shows the cover search tip as a toast.
            String ImageUri = AlbumCoverManager.getInstance(MediaPlayerActivity.this).getCoverUri();
            if (button == DialogInterface.BUTTON_POSITIVE) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (!MusicUtils.handleNoNetwork(MediaPlayerActivity.this)) {
                        if (TextUtils.isEmpty(ImageUri)) {
                        }
                        searchSong = songNameEdit.getText().toString().trim();
                        searchArtist = artistNameEdit.getText().toString().trim();
                        String tipStr = getResources().getString(R.string.media_play_search_cover_tips);
                        ToastManager.getInstance().showToast(
                                MediaPlayerActivity.this, tipStr);
                    }
                }
            }
        }
    };

    final void hideSoftKeyboard() {
        // Uses the artist field's window token; before any search dialog exists the field is null
        // and nothing happens, and any exception is swallowed.
        try {
            if (artistNameEdit != null) {
                artistNameEdit.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        artistNameEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }



    final String currentKeyStr() {
        // Key of the playing track: online flag and audio id joined by a bar, e.g. "true|42" for
        // online id 42 and "false|42" for local id 42, so equal ids from the two sources do not
        // match.
        boolean isPlayingOnline = MusicProxy.isCurrentOnline();
        return (new StringBuilder()).append(isPlayingOnline?"true|":"false|")
                .append(MusicProxy.getAudioId()).toString();
    }


    public void searchOnlineLyricWithKey(String trackName, String artistName, String keyStr) {
        // Unlike searchOnlineLyric(), this takes the names from the dialog and a key captured when
        // the search was asked for.
        if (!TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(artistName)) {
            LogHelper.info(TAG, "  Land Search Lyric -> trackName:" + trackName + " artistName:" + artistName + " keyStr:" +keyStr);
            ManagerFactory.getInstance(this).getLyricManager(this).requestLyric(trackName, artistName, MusicUtils.lyricPath,
                    new LyricCallbacks.LyricDownloadCallback() {
                @Override
                public void onDownloaded(int status, String lyricPath, String musicTitle, String artist) {
                    LogHelper.info(TAG, "- Land -----status = " + status);
                    // Status 1 with a lyric view goes on to the key check; any other status shows
                    // the search tip and hides the lyrics.
                    if (1 == status && lyricsView != null) {
                        LogHelper.info(TAG, "- Land -----getKeyStr().equals(keyStr) = " + currentKeyStr().equals(keyStr));
                        // Apply only if the song has not changed meanwhile
                        if(currentKeyStr() != null && currentKeyStr().equals(keyStr)) {
                            LogHelper.info(TAG, "- Land -----songChanged(id) = " + keyStr);
                            // The downloaded file is first moved to the path where loadLyrics()
                            // looks for this track, so the next reload finds it locally.
                            renameDownloadedLyric(lyricPath);
                            LrcParser builder = new LrcParser();
                            LogHelper.info(TAG, "-- Land ----rows = " + lyricRows);
                            lyricRows = lyricsView.loadLrcFromBuilder(builder, false);
                            if (lyricRows != null && lyricRows.size() > 0) {
                                lyricSynced = true;
                                showLocalLyrics();
                            } else {
                                lyricsView.setLrcVisibile(View.GONE);
                                lrcTipLoadView.setVisibility(View.GONE);
                                lrcTipView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // The failure branch hides the lyric view as well, so no stale rows stay
                        // on screen.
                        lrcTipLoadView.setVisibility(View.GONE);
                        lrcTipView.setVisibility(View.VISIBLE);
                        lyricsView.setLrcVisibile(View.GONE);
                    }
                }
            });
        } else {
            lrcTipLoadView.setVisibility(View.GONE);
            lrcTipView.setVisibility(View.VISIBLE);
        }
    }


    private boolean renameDownloadedLyric(final String downloadFileName) {
        // Returns true only when a rename took place; an empty name, a path already in place, a
        // missing source or an undeletable target all give false.
        boolean doRename = false;
        if (TextUtils.isEmpty(downloadFileName)) {
            return false;
        }
        String trackName = MusicProxy.getTrackName();
        String artistName = MusicProxy.getKnownArtistName();
        String albumName = MusicProxy.getAlbumName();
        String _data = MusicProxy.getFilePath();
        // Target path worked out by LyricFiles.findLrcPath() from the playing track's names and
        // file path.
        String lrcfile = LyricFiles.findLrcPath(trackName, albumName, artistName, _data);
        // When the download already sits at the target path, nothing is moved and false is
        // returned.
        if (!lrcfile.equals(downloadFileName)) {
            File originFile = new File(downloadFileName);
            File destFile = new File(lrcfile);
            if (!originFile.isFile() || !originFile.exists()) {
                return false;
            }
            // An existing file at the target is deleted first; if that fails the rename is not
            // tried.
            if (destFile.isFile() && destFile.exists()) {
                if (destFile.delete() == false) {
                    return false;
                }
            }
            // The result of File.renameTo() is what is logged and returned.
            doRename = originFile.renameTo(destFile);
        }
        LogHelper.info(TAG, "  Land Rename Lyric " + downloadFileName + " To " +
                lrcfile + " result:" + doRename);
        return doRename;
    }


    /*--------------------------for lyrics and cover search dialog end-------------------------------*/

    // ===BroadCast====================volume changed=================
    @Override
    public void onVolumeChanged() {
        // Called for volume broadcasts; the stream volume is read back so the bar also follows
        // hardware keys.
        int value = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeBar != null) {
            volumeBar.setProgress(value);
        }
    }

    // ===BroadCast====================position changed=================
    @Override
    public void onPositionChanged() {
        Log.i(TAG, "[mPositionReceiver.onReceive()]");

        // Lyrics are snapped to the new position with the same line height formula as
        // LyricScrollTask, then the progress views are refreshed.
        lyricsView.setOffsetY(lyricsView.getFristOffsetY()
                - lyricsView.getIndexByTime(MusicProxy.getCurrentPosition())
                * (lyricsView.getSIZEWORD() + lyricsView
                        .getINTERVAL() - 1));
        updateProgress();
    }

    // ===BroadCast====================mode changed=================
    @Override
    public void onPlayModeChanged() {
        Log.i(TAG, "[mPlayModeReceiver.onReceive()]");
        // Only the mode icon is refreshed; the toast is shown by playModeClickListener alone.
        updatePlayMode();
    }

    // ===BroadCast====================meta changed=================
    @Override
    public void onMetaChanged() {
        Log.i(TAG, "[mMediaChangeReceiver.onReceive()]");
        // Dismisses the clearing progress dialog, since the meta broadcast sent by
        // clearPlaylistWork() lands here.
        showProgressDialog(false);

        // Dismiss the opened popup menu
        if (popupWindow != null && popupWindow.isShowing() && !playlistHidden) {
            // An open popup menu is closed on a track change, unless toggleLove() marked this
            // change with playlistHidden.
            popupWindow.dismiss();
        }

        // The snapshot is rebuilt before updateViews(), so names and the love button reflect the
        // new track.
        loadCurrentEntry();
        updateViews(false);

        updatePlaylistTitle();

        // The skip flag is consumed here; otherwise playlistHidden is reset and the gallery,
        // lyrics and cover are reloaded for the new track.
        if (skipMediaChange) {
            skipMediaChange = false;
        } else {
            playlistHidden = false;

            gallery.setSelection(MusicProxy.getPosition());
            reloadLyrics();
            updateCover();
        }
    }

    // ===BroadCast====================play state changed=================
    @Override
    public void onPlayStateChanged() {
        Log.i(TAG,
                "[mPlayStateReceiver.onReceive()] <mCurrentStatus = "
                        + MusicProxy.getPlayerStatus() + ">");
        // Buttons follow every play-state change; progress is written once more on pause so the
        // bar shows where playback stopped.
        updateControls();

        // Stopping on pause saves timer runs, and starting on play restarts a fresh timer even if
        // one was running.
        if (!MusicProxy.isPlaying()) {
            updateProgress();
            stopPositionTimer();
        } else {
            startPositionTimer();
        }
    }

    // ===BroadCast====================download=================
    @Override
    public void onItemAdded(Intent intent) {
        // Only events whose music_id matches the current entry refresh the button; other downloads
        // are ignored.
        if (intent != null && intent.getExtras() != null) {
            long item_id = intent.getExtras().getLong(
                    "music_id");
            if (currentEntry != null && (item_id == currentEntry.getAudioId())) {
                updateLoveButton();
            }
        }
    }

    @Override
    public void onItemUpdated(Intent intent) {
    }

    @Override
    public void onStatusChanged(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Same id check as onItemAdded(), so the icon changes from downloading to downloaded
            // for this track only.
            long item_id = intent.getExtras().getLong(
                    "music_id");
            if (currentEntry != null && (item_id == currentEntry.getAudioId())) {
                updateLoveButton();
            }
        }
    }

    @Override
    public void onDownloadError(Intent intent) {
    }

    // ====
    @Override
    public void onLandCoverChanged() {
        // The landscape cover and its blur are redrawn and the gallery rebinds its items.
        updateCover();
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSongChanged() {
        // On a song change only the lyric timer is started or stopped; lyric loading waits for
        // onMetaChanged().
        updateLyricScroll();
    }


    /**
     * Reads the love state of currentEntry in the background and sets the icon on the main thread;
     * loveLoading brackets its run.
     */
    class LoveStateTask extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return queryLoveState(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyLoveState(result.booleanValue());
        }

        /**
         * A null entry counts as not loved; otherwise the result is PlaylistHelper.isLoveSong()
         * for the entry's id.
         */
        protected Boolean queryLoveState(String... params) {
            if (currentEntry == null) {
                return false;
            }

            boolean result = PlaylistHelper.isLoveSong(currentEntry.getAudioId());
            if (result) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so loveObserver ignores changes until this
            // task finishes or is cancelled.
            loveLoading = true;
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Clearing the flag on cancel lets the next playlist change start a new query.
            loveLoading = false;
            super.onCancelled();
        }

        /**
         * Called from onPostExecute(): the icon follows the result and loveLoading is cleared so
         * further changes are handled again.
         */
        protected void applyLoveState(boolean isLove) {
            if (isLove) {
                loveButton.setImageResource(R.drawable.pad_love_on);
            } else {
                loveButton.setImageResource(R.drawable.pad_love_off);
            }
            loveLoading = false;
            super.onPostExecute(isLove);
        }
    }

}
