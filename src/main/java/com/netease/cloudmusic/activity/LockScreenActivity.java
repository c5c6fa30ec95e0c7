/*
 * Shows a music control panel over the lock screen, with a clock and date, album art, track names,
 * scrolling lyrics, a sleep-timer countdown and play buttons whose set depends on the play mode.
 * onResume takes a PlayState snapshot from PlayService, lays out the buttons for its mode, fills
 * in the track info and starts the clock and countdown handler loops. After that, handleCommand
 * reacts to service messages (track change, pause, star, like) by updating the same views, and
 * button taps send numeric commands back through sendCommand. Lyrics arrive through a LyricManager
 * listener that schedules a LyricScrollTask on a Timer every 50 ms. onStop cancels the timer and
 * both handlers, and track-change messages clear the lyrics. The fields musicId, userId,
 * cloudSong, program and playMode are written by handleCommand and read by the click handlers and
 * by lyric loading.
 */
package com.netease.cloudmusic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.task.ActionDispatcher;
import com.netease.cloudmusic.task.ActionResultListener;
import com.netease.cloudmusic.task.LikeAction;
import com.netease.cloudmusic.task.StarMusicRequest;
import com.netease.cloudmusic.task.StarResultCallback;
import com.netease.cloudmusic.meta.CommonLyric;
import com.netease.cloudmusic.meta.Lyric;
import com.netease.cloudmusic.meta.LyricInfo;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PrivateCloudSong;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.module.floatlyric.FloatLyricUtil;
import com.netease.cloudmusic.service.PlayService;
import com.netease.cloudmusic.service.PlayState;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.LyricListener;
import com.netease.cloudmusic.utils.LyricManager;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.TimeUtils;
import com.swipebacklayout.SwipeBackHelper;
import com.swipebacklayout.SwipeBackLayout;
import com.swipebacklayout.SwipeBackListener;
import com.swipebacklayout.SwipeBackUtils;

import org.c.a.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * ClassName      LockScreenActivity
 *
 * Description    锁屏界面Activity
 */

public class LockScreenActivity extends BaseActivity3 {
    /**
     * Snapshot taken from PlayService.getCurrentPlayInfo() in onResume. It may be null, and in
     * that case getPlayState finishes the activity and hands out an empty PlayState.
     */
    private PlayState playState;
    /**
     * True from onResume until onStop. updateTrackInfo loads lyrics only while this is true, so a
     * track-change message that arrives while the activity is stopped does not subscribe to
     * lyrics.
     */
    private boolean resumed = false;
    /**
     * Passed to LyricManager with userId so the lyric lookup can tell an uploaded cloud song from
     * a catalogue song.
     */
    private boolean cloudSong;

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView trashButton;
    private ImageView starButton;
    private ImageView praiseButton;

    TextView lyricView;
    TextView translatedLyricView;
    TextView rawTranslateLyricView;

    private TextView musicNameView;
    private TextView artistNameView;
    private TextView currentTimeView;
    private TextView dateView;
    TextView closeCountdownView;

    NeteaseMusicSimpleDraweeView albumImage;
    private ImageView sliderView;

    /**
     * Starts at 3, which has no case of its own in updatePlayerButtons. Buttons are rearranged
     * only when the service reports a different mode; if it reports 3, the layout's own
     * visibilities are left as they are.
     */
    int playMode = 3;
    /**
     * Song id used for starring and lyric lookup. It is set to 0 for programs (mode 1), which
     * makes subscribeLyrics skip loading because it requires a value above 0.
     */
    long musicId;

    /**
     * lyricTask and lyricTimer are replaced or cancelled only while holding the
     * LockScreenActivity.class lock, in subscribeLyrics, toggleLyricTimer and resetLyricViews.
     */
    LyricScrollTask lyricTask;
    Timer lyricTimer;
    /**
     * The user's lyric offset from LyricInfo. A stored -1 becomes 0, and resetLyricViews sets it
     * back to 0 on track changes.
     */
    long lyricOffset = 0;
    private boolean translated = false;
    /**
     * Set only by message 51 in mode 1. The praise button does nothing while this is null.
     */
    Program program;
    /**
     * A value above 0 marks a cloud-uploaded song. The star request then attaches a
     * PrivateCloudSong carrying this owner id.
     */
    long userId;
    private SwipeBackLayout swipeBackLayout;
    private SwipeBackHelper swipeBackHelper;

    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler(){
        public void handleMessage(Message msg) {
            // A new message is obtained for the re-send because the incoming one belongs to the
            // current dispatch.
            Message message = obtainMessage();
            Calendar cal = Calendar.getInstance();
            // Compares with the minute saved by the last updateTimeView, so the text is rebuilt
            // only when the minute has actually changed.
            if (cal.get(Calendar.MINUTE) != minute) {
                updateTimeView();
            }
            if (cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
                updateDateView();
            }
            // Ticks every 9999 ms, so a new minute or day appears within about ten seconds of the
            // change.
            sendMessageDelayed(message, 9999);
        }
    };
    /**
     * The last day of week and minute drawn, written by updateDateView and updateTimeView and
     * compared on each tick.
     */
    int dayOfWeek;
    int minute;

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // autoClose is an index into R.array.autoCloseTimeValue, which is read here as
            // minutes, and autoCloseSetTime is the epoch millisecond when the timer was set.
            HashMap<String, Long> info = NeteaseMusicUtils.getAutoCloseInfo();
            long autoClose = info.get("autoClose");
            long autoCloseSetTime = info.get("autoCloseSetTime");
            // remain = minutes × 60000 − elapsed. For example, a 30-minute entry set 10 minutes
            // ago gives 1,800,000 − 600,000 = 1,200,000 ms.
            long remain = getResources().getIntArray(R.array.autoCloseTimeValue)[(int) autoClose] * 60 * 1000 - (System.currentTimeMillis() - autoCloseSetTime);

            // Active only when an entry is chosen (index not 0), a start time exists and time is
            // left, which is the same test as isAutoCloseActive.
            if (autoClose != 0 && autoCloseSetTime != 0 && remain > 0) {
                closeCountdownView.setVisibility(View.VISIBLE);
                // Formats minutes and seconds. 1,200,000 ms is 1200 s, which gives 1200/60 = 20
                // and 1200%60 = 0, shown as "20:00".
                closeCountdownView.setText(String.format("%02d:%02d", remain / 1000 / 60, remain / 1000 % 60));
                // The runnable sends a fresh message after one second, so the view updates once a
                // second. onStop removes both the runnable and pending messages.
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdownHandler.sendMessage(countdownHandler.obtainMessage());
                    }
                }, 1000);
            } else {
                // When the countdown has ended or no timer is set, the countdown view is hidden
                // and the play icon is shown.
                closeCountdownView.setVisibility(View.GONE);
                setPlaying(false);
            }
        }
    };

    /**
     * Service messages by what code: 4 and 5 mark playing and clear lyrics, 6 marks paused, 8
     * marks playing, 25 and 26 set the star icon, 29 sets the program like icon and 51 carries new
     * track info.
     */
    @Override
    protected void handleCommand(Message msg) {
        switch (msg.what) {
            case 4:
                setPlaying(true);
                resetLyricViews();
                break;

            case 5:
                setPlaying(true);
                resetLyricViews();
                break;

            case 6:
                setPlaying(false);
                break;

            case 8:
                setPlaying(true);
                break;

            case 25:
            case 26:
                // 25 shows the starred icon and 26 the unstarred one.
                setStarred(msg.what == 25);
                break;

            case 29:
                // Applied only in program mode, because only that mode shows the praise button.
                if (playMode == 1) {
                    setPraised(((Program) msg.obj).isLiked());
                }
                break;

            // Lyrics are cleared first so no scrolling from the previous track continues. The new
            // mode comes in arg2, and obj is an Object[] whose first element is the Program in
            // mode 1.
            case 51:
                resetLyricViews();
                playMode = msg.arg2;
                Object[] trackInfo = (Object[]) msg.obj;

                // In program mode the song fields are zeroed, so starring and lyric loading have
                // no song id to work with.
                if(playMode == 1){
                    program = (Program)trackInfo[0];
                    musicId = 0;
                    userId = 0;
                    cloudSong = false;
                } else {
                    // Uses songId when it is positive and otherwise fallbackSongId. For example,
                    // songId 0 with fallbackSongId 42 gives musicId 42.
                    musicId = getPlayState().songId <= 0 ? getPlayState().fallbackSongId : getPlayState().songId;
                    userId = getPlayState().userId;
                    cloudSong = getPlayState().cloudSong;
                }
                updateTrackInfo();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // System UI flags are applied before super.onCreate and setContentView so the first layout
        // already uses the translucent, immersive window.
        setupSystemUi();

        // Lets the window appear over the keyguard and asks the system to dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // The helper wraps the content in a SwipeBackLayout. This must come after setContentView,
        // and swipeBackHelper.onPostCreate completes it in onPostCreate.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
        swipeBackLayout = swipeBackHelper.getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(1);
        swipeBackLayout.addSwipeListener(new SwipeBackListener() {
            @Override
            public void onSwipeProgress(int state, float progress) {
                // Converts the window to translucent when a swipe reports state 0, so whatever
                // lies beneath can show through while the panel is dragged.
                if (state == 0) {
                    SwipeBackUtils.convertActivityToTranslucent(LockScreenActivity.this);
                }
            }

            @Override
            public void onSwipeStateChanged(int state) {
            }

            @Override
            public void onSwipeFinished() {

            }
        });
        closeCountdownView = (TextView) findViewById(R.id.closeDeadtime);
        // 锁屏滑动图标特效
        sliderView = (ImageView) findViewById(R.id.lockSlider);
        // The slider's background is an AnimationDrawable, which starts its frame animation here.
        sliderView.setBackgroundResource(R.drawable.lock_icn_slider);
        AnimationDrawable animationDrawable = (AnimationDrawable) sliderView.getBackground();
        animationDrawable.start();

        currentTimeView = (TextView) findViewById(R.id.lockScreenCurrentTime);
        dateView = (TextView) findViewById(R.id.lockScreenDate);

        albumImage = (NeteaseMusicSimpleDraweeView) findViewById(R.id.albumImage);
        musicNameView = (TextView) findViewById(R.id.musicName);
        artistNameView = (TextView) findViewById(R.id.artistName);
        lyricView = (TextView) findViewById(R.id.lockScreenLyric);
        translatedLyricView = (TextView) findViewById(R.id.translatedLockScreenLyric);
        rawTranslateLyricView = (TextView) findViewById(R.id.rawTranslateLyric);

        trashButton = (ImageView) findViewById(R.id.trashButton);
        trashButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_del, R.drawable.lock_btn_del_prs, -1, -1));
        trashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first trash tap, clears the "firstTrashRadioMusic" preference so it no
                // longer reads true.
                if( NeteaseMusicUtils.getPreferences().getBoolean("firstTrashRadioMusic", true)){
                    DeviceUtils.commit(NeteaseMusicUtils.getPreferences().edit().putBoolean("firstTrashRadioMusic", false) );
                }
                // Trash sends command 22 to the service; the play service decides what happens to
                // the track.
                sendCommand(22, 0, 0, null);
            }
        });
        prevButton = (ImageView) findViewById(R.id.lockScreenPre);
        prevButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_prev, R.drawable.lock_btn_prev_prs, -1, -1));
        prevButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Previous sends 5 and next sends 4. The icon changes when the service answers
                // with messages 4 or 5 in handleCommand.
                sendCommand(5, 0, 0, null);
            }
        });
        playButton = (ImageView) findViewById(R.id.lockScreenPlay);
        playButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_pause, R.drawable.lock_btn_pause_prs, -1, -1));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles playback from the service's current state, not the icon tag. The icon is
                // switched at once instead of waiting for the service's reply.
                if (PlayService.isPausedOrStopped()) {
                    sendCommand(1, 0, 0, null);
                    setPlaying(true);
                } else {
                    sendCommand(6, 0, 0, null);
                    setPlaying(false);
                }
            }
        });
        nextButton = (ImageView) findViewById(R.id.lockScreenNext);
        nextButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_next, R.drawable.lock_btn_next_prs, -1, -1));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand(4, 0, 0, null);
            }
        });
        praiseButton = (ImageView) findViewById(R.id.praiseButton);
        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no program (song modes) the tap does nothing. It also stops when checkLogin
                // returns true.
                if (program == null) return;
                if (ToastUtils.checkLogin(LockScreenActivity.this)) return;
                // Captures the program in a final local so the callback updates the program that
                // was tapped, even if message 51 replaces the field meanwhile.
                final Program program = LockScreenActivity.this.program;
                // Picks unlike or like from the current state. The action parameter is "A_DJ_1_"
                // followed by the program id.
                LikeAction action = program.isLiked() ? LikeAction.UnLikeProgram : LikeAction.LikeProgram;
                action.setParam("A_DJ_1_" + program.getId());

                ActionDispatcher.dispatch(LockScreenActivity.this, action, new ActionResultListener() {
                    @Override
                    public void onLikeResult(int result) {
                        switch (result) {
                            // Only result 1 changes anything; every other result leaves the
                            // program and icon as they were.
                            case 1: {
                                final boolean liked = !program.isLiked();
                                program.setLiked(liked);
                                // Adds one on like and subtracts one on unlike, clamped at 0. A
                                // count of 0 that gets unliked stays 0, and 5 becomes 6 on like.
                                program.setLikedCount(liked ? program.getLikedCount() + 1 : (program.getLikedCount() - 1 >= 0 ? program.getLikedCount() - 1 : 0));

                                Intent broadCast = new Intent(ActionConstants.ACTION_PROGRAM_LIKE);
                                broadCast.putExtra("praiseCount", program.getLikedCount());
                                broadCast.putExtra("programIsLiked", program.isLiked());
                                broadCast.putExtra("programId", program.getId());
                                // A local broadcast carrying the new count, liked flag and id lets
                                // other screens that listen for ACTION_PROGRAM_LIKE update
                                // themselves.
                                LocalBroadcastManager.getInstance(LockScreenActivity.this).sendBroadcast(broadCast);

                                // The icon change is posted to uiHandler instead of being called
                                // straight from the result callback.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setPraised(liked);
                                    }
                                });
                            }

                        }
                    }
                });
            }
        });

        starButton = (ImageView) findViewById(R.id.starButton);
        starButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the starred state before flipping the icon, so the failure callback can
                // restore it.
                final boolean starred = Profile.isMyStarMusic(musicId);
                // Stops when checkNetwork returns true.
                if (ToastUtils.checkNetwork(LockScreenActivity.this)) return;

                // In mode 6 starring goes to the service as command 21 instead of a direct
                // request.
                if (playMode == 6) {
                    sendCommand(21, 0, 0, null);
                } else {
                    MusicInfo song = new MusicInfo();
                    song.setId(musicId);
                    // Flips the icon optimistically before the request runs.
                    setStarred(!starred);
                    if (userId > 0) {
                        song.setCloudSong(new PrivateCloudSong());
                        song.getCloudSong().setUserId(userId);
                    }

                    new StarMusicRequest(NeteaseMusicApplication.getInstance(), false, new StarResultCallback() {
                        @Override
                        public void onStarResult(boolean star, int totalCount, int result) {
                            // When the callback reports star as false, the icon goes back to the
                            // state it had before the tap.
                            if (!star) setStarred(starred);
                        }
                    }, true).execute(song);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Refreshed on every resume, so a service snapshot taken after a track change is picked up
        // when the screen returns.
        playState = PlayService.getCurrentPlayInfo();
        if (playState == null) {
            finish();
        }

        // Buttons come first because updateTrackInfo checks starButton and praiseButton
        // visibility. resumed is already true here, so updateTrackInfo also subscribes to lyrics.
        updatePlayerButtons();
        updateTrackInfo();
        updateClockViews();
        // Starts the clock loop, which onStop cleared.
        timeHandler.sendMessage(timeHandler.obtainMessage());

        // Starts the per-second countdown only when a sleep timer is running; otherwise its view
        // is hidden.
        if (!isAutoCloseActive()) {
            closeCountdownView.setVisibility(View.GONE);
        } else {
            countdownHandler.sendMessage(countdownHandler.obtainMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Stops lyric scrolling and both handler loops so nothing keeps updating the views while
        // the activity is stopped.
        if (lyricTask != null) {
            lyricTask.cancel();
        }
        if(lyricTimer != null){
            lyricTimer.cancel();
            lyricTimer = null;
        }
        toggleLyricTimer(LockScreenActivity.this, false);
        timeHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);

        // When floating lyrics are supported, not in multi-window and not already showing, sends
        // this broadcast action as the panel leaves the screen.
        if (NeteaseMusicUtils.supportsFloatLyric() && !NeteaseMusicUtils.isInMultiWindow() && !FloatLyricUtil.isFloatLyricShowing()) {
            sendBroadcast(new Intent("com.netease.cloudmusic.VISUALKLOATLYRIC"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the lyric listener so LyricManager no longer calls back into this activity
        // after it is destroyed.
        if (lyricListener != null) {
            LyricManager.getInstance().removeListener(lyricListener);
        }
    }

    /**
     * Callers read fields straight off the result. On a null snapshot this finishes the activity
     * and returns an empty PlayState so those reads still work during the finishing pass.
     */
    private PlayState getPlayState() {
        if (playState == null) {
            finish();
            return new PlayState();
        }
        return playState;
    }

    /**
     * Modes 2 and 4 show previous, play, next and star. Mode 1 shows previous, play, next and
     * praise. Mode 6 shows trash, play, next and star. Every other mode hides all six. Nothing
     * changes if the mode equals the field.
     */
    private void updatePlayerButtons() {
        // update view's according to current play mode
        if (playMode != getPlayState().playMode) {
            playMode = getPlayState().playMode;
            switch (playMode) {
                case 2:
                case 4:
                    prevButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    starButton.setVisibility(View.VISIBLE);
                    praiseButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    break;
                case 1:
                    prevButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    praiseButton.setVisibility(View.VISIBLE);
                    starButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    break;
                case 6:
                    trashButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    starButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.GONE);
                    praiseButton.setVisibility(View.GONE);
                    break;
                default:
                    prevButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    starButton.setVisibility(View.GONE);
                    praiseButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void updateTrackInfo() {
        // Syncs the play icon with the service's real state before the rest of the track info is
        // filled in.
        setPlaying(!PlayService.isPausedOrStopped());
        //init star status
        if (starButton.getVisibility() == View.VISIBLE) {

            // In mode 4 a fallbackSongId of 0 or less means there is nothing to star, so the
            // button is disabled and shows its disabled icon.
            if (playMode == 4 && getPlayState().fallbackSongId <= 0) {
                //fallbackSongId不大于0时不能收藏
                starButton.setEnabled(false);
                starButton.setImageResource(R.drawable.lock_btn_love_dis);
            } else {
                //其他情况都能收藏
                starButton.setEnabled(true);
                setStarred(Profile.isMyStarMusic(musicId));
            }

        }
        // The praise state comes from the snapshot's praised flag, not from the program object.
        if (praiseButton.getVisibility() == View.VISIBLE) {
            setPraised(getPlayState().praised);
        }

        if (resumed) {
            //only when ui is ready will load lyric
            loadLyrics(getPlayState());
        }
        loadAlbumCover(getPlayState());
        // Names are replaced only when both are non-empty; otherwise the previous track's text
        // stays on screen.
        if (!TextUtils.isEmpty(getPlayState().musicName) && !TextUtils.isEmpty(getPlayState().artistName)) {
            musicNameView.setText(getPlayState().musicName);
            artistNameView.setText(getPlayState().artistName);
        }
    }

    /**
     * Returns true only when autoClose is not 0, autoCloseSetTime is not 0 and the computed
     * remaining time is positive. It uses the same arithmetic as countdownHandler.
     */
    private boolean isAutoCloseActive() {

        HashMap<String, Long> info = NeteaseMusicUtils.getAutoCloseInfo();
        long autoClose = info.get("autoClose");
        long autoCloseSetTime = info.get("autoCloseSetTime");
        long remain = this.getResources().getIntArray(R.array.autoCloseTimeValue)[(int) autoClose] * 60 * 1000 - (System.currentTimeMillis() - autoCloseSetTime);

        return !(autoClose == 0 || autoCloseSetTime == 0 || remain <= 0);
    }

    private void updateClockViews() {
        updateTimeView();
        updateDateView();
    }

    /**
     * Saves the day of week for the tick comparison. The text is the formatted date, a space, then
     * TimeUtils.getCurrentTime().
     */
    final void updateDateView() {
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        StringBuilder sb = new StringBuilder(TimeUtils.formatDate(System.currentTimeMillis()));
        sb.append(' ').append(TimeUtils.getCurrentTime());
        dateView.setText(sb.toString());
    }

    /**
     * Saves the minute for the tick comparison. The hour is not zero-padded and the minute is, so
     * 9:05 shows as "9:05" and 21:30 as "21:30".
     */
    final void updateTimeView() {
        Calendar cal = Calendar.getInstance();
        minute = cal.get(Calendar.MINUTE);
        String i = "" + cal.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? ("0" + minute) : minute);
        currentTimeView.setText(i);
    }

    /**
     * Reads the cover from getPlayState(). ImageLoader gets the default image URL and the full
     * cover URL, and if loading fails it retries with the small image URL, but only when coverUrl
     * is not empty.
     */
    private void loadAlbumCover(PlayState state) {
        final String coverUrl = getPlayState().coverUrl;
        String defaultImageUrl = getPlayState().defaultImageUrl;
        ImageLoader.load(albumImage, defaultImageUrl, PlayService.getImageUrl(coverUrl), true, new BitmapLoadListener(this, new a_2() {
            @Override
            public void onFailure(String s, Throwable throwable) {
                if (StringUtils.isNotEmpty(coverUrl)) {
                    ImageLoader.load(albumImage, PlayService.getSmallImageUrl(coverUrl));
                }
            }
        }));
    }

    private void loadLyrics(PlayState state) {
        subscribeLyrics(LockScreenActivity.this, musicId, userId, cloudSong);
    }

    /**
     * The tag holds the last drawn state (true means the pause icon is shown), so the drawable is
     * rebuilt only on a real change. A null tag always redraws.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            if (playButton != null && (playButton.getTag() == null || !(Boolean) playButton.getTag())) {
                playButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_pause, R.drawable.lock_btn_pause_prs, -1, -1));
                playButton.setTag(true);
            }

        } else {
            if (playButton != null && (playButton.getTag() == null || (Boolean) playButton.getTag())) {
                playButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_play, R.drawable.lock_btn_play_prs, -1, -1));
                playButton.setTag(false);
            }

        }
    }

    /**
     * Chooses the filled or outline heart pair according to star.
     */
    final void setStarred(boolean star) {
        int posId = star ? R.drawable.lock_btn_loved : R.drawable.lock_btn_love;
        int preId = star ? R.drawable.lock_btn_loved_prs : R.drawable.lock_btn_love_prs;
        starButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, posId, -1, -1, preId));
    }

    /**
     * Switches between the praised and unpraised drawable pairs.
     */
    final void setPraised(boolean praise) {
        if (praise) {
            praiseButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_praised, R.drawable.lock_btn_praised_prs, -1, -1));
        } else {
            praiseButton.setImageDrawable(NeteaseMusicUtils.getButtonDrawable(this, R.drawable.lock_btn_praise, R.drawable.lock_btn_praise_prs, -1, -1));
        }
    }

    final boolean isTranslated() {
        return translated;
    }

    final void setTranslated(boolean translated) {
        this.translated = translated;
    }

    /**
     * Created once on the first lyric subscription and reused for later tracks; removed in
     * onDestroy.
     */
    private LyricListener lyricListener;

    private void subscribeLyrics(final Context context, final long songId, final long cloudUserId, final boolean cloudSong) {
        // The guard checks the musicId field, which equals songId at the one call site. Programs
        // and unknown songs (0) never subscribe.
        if (musicId > 0) {
            if (lyricListener == null) {
                lyricListener = new LyricListener() {
                    @Override
                    public void onLyricLoaded(LyricInfo info) {
                        // Drops results for any track other than the current musicId, so a late
                        // answer for a previous song cannot start its lyrics.
                        if (info == null || info.getMusicId() != musicId) return;
                        switch (info.getLyricInfoType()) {
                            case Lyric_Loaded_Or_Update:
                            case Lyric_In_Local:
                                HashMap<String, Object> result = Lyric.parseLrc(info.getLyric(), info.getMusicId(), false);
                                ArrayList lyrics = (ArrayList) result.get("sentences");
                                // A translation counts only when its version is above 0 and the
                                // text is neither empty nor the literal string "null".
                                setTranslated(info.getTranslateVersion() > 0 && !StringUtils.isEmpty(info.getTranslateLyric()) && !"null".equals(info.getTranslateLyric()));
                                // In bilingual mode the single lyric view is hidden in favour of
                                // the two translation views, and the translated sentences are
                                // merged into the lyric list in place.
                                if (AccountPrefs.isTranslateEnabled() && isTranslated()) { // a bilingual and translate switch is on
                                    translatedLyricView.setVisibility(View.VISIBLE);
                                    rawTranslateLyricView.setVisibility(View.VISIBLE);
                                    lyricView.setVisibility(View.GONE);
                                    List copyOfLyrics = (List) Lyric.parseLrc(info.getTranslateLyric(), info.getMusicId(), false).get("sentences");
                                    CommonLyric.mergeLyricAndTransLyric(lyrics, copyOfLyrics);
                                } else {
                                    translatedLyricView.setVisibility(View.GONE);
                                    rawTranslateLyricView.setVisibility(View.GONE);
                                    lyricView.setVisibility(View.VISIBLE);
                                }
                                // offset comes from the parsed lyric file and is handed to the
                                // scroll task. lyricOffset is the user's adjustment, where -1
                                // means none and becomes 0.
                                long offset = (Long) result.get("offset");
                                lyricOffset = (info.getLyricUserOffset() == -1) ? 0 : info.getLyricUserOffset();
                                // An empty sentence list starts no timer, so the views keep
                                // whatever resetLyricViews left in them.
                                if (lyrics.size() > 0) {
                                    synchronized (LockScreenActivity.class) {
                                        // Any running timer is cancelled before the new one
                                        // starts, so only one task scrolls at a time.
                                        if (lyricTimer != null) lyricTimer.cancel();
                                        lyricTimer = new Timer();
                                        lyricTask = new LyricScrollTask(LockScreenActivity.this, context, lyrics, offset);
                                        // First run after 50 ms and then every 50 ms.
                                        lyricTimer.schedule(lyricTask, 50, 50);
                                    }
                                }
                                break;
                            // The lyric text is unchanged, so only the user offset is refreshed
                            // and the running task keeps going.
                            case Lyric_Version_Not_Update:
                                lyricOffset = info.getLyricUserOffset();
                                break;
                        }
                    }

                    @Override
                    public void onLyricCleared() {
                    }
                };
            }

            LyricManager.getInstance().loadLyric(songId, cloudSong, cloudUserId, lyricListener);
        }
    }

    /**
     * With start true it reschedules a copy of the current task, because a cancelled TimerTask
     * cannot be scheduled again. With false it cancels and drops the timer but keeps the task.
     */
    private void toggleLyricTimer(Context context, boolean start) {
        if (start) {
            synchronized (LockScreenActivity.class) {
                if (lyricTask != null) {
                    if (lyricTimer != null) {
                        lyricTimer.cancel();
                    }
                    lyricTask = lyricTask.copy();
                    lyricTimer = new Timer();
                    lyricTimer.schedule(lyricTask, 50, 50);
                }
            }
        } else {
            synchronized (LockScreenActivity.class) {
                if (lyricTimer != null) {
                    lyricTimer.cancel();
                    lyricTimer = null;
                }
            }
        }
    }

    /**
     * Cancels the timer and drops the task under the shared lock so a listener that is scheduling
     * a new task cannot overlap. It then zeroes the offset and blanks all three lyric views.
     */
    private void resetLyricViews() {
        synchronized (LockScreenActivity.class) {
            if (lyricTimer != null) {
                lyricTimer.cancel();
                lyricTimer = null;
            }
            lyricTask = null;
        }
        lyricOffset = 0;
        lyricView.setText("");
        translatedLyricView.setText("");
        rawTranslateLyricView.setText("");
    }

    /**
     * Reports false; swipe handling here goes through swipeBackHelper, set up in onCreate.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarHidden() {
        return false;
    }

    /**
     * On API 19 this hides the navigation bar in sticky immersive mode with a translucent status
     * bar. On API 21 and above it also lays out under the status bar and paints it transparent.
     */
    private void setupSystemUi() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // 强制状态栏透明
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final View decor = getWindow().getDecorView();
            decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen bit, the listener applies the flags
                    // again so the bars go back to the immersive state.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // 强制状态栏透明
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            final View decor = getWindow().getDecorView();
            decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decor.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            });
        }
    }

    /**
     * Reapplies the system UI flags when focus changes. On API 19 this happens only when focus is
     * gained, and on API 21 and above on every change.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // 强制状态栏透明
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
        // Called after the helper's onPostCreate, so the window starts translucent and what lies
        // beneath can show.
        SwipeBackUtils.convertActivityToTranslucent(this);
    }

    /**
     * Falls back to the helper's lookup when the normal lookup finds nothing. The null check
     * covers calls made before onCreate assigns swipeBackHelper.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }
}
