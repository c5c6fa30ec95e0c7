/*
 * Shows the radio program being played: a flipper of spinning cover discs, a program info panel,
 * and buttons to like, comment on, subscribe to, download and view the source of the program. The
 * base player class feeds a Program into setData, which fills every view; handleMessage then
 * patches parts of them as later messages bring details, counts, subscription state or the titles
 * and covers of the neighbouring discs. The program field is the shared state that almost every
 * handler checks first. The disc spin runs as one endless RotateAnimation whose interpolator,
 * discSpinAnimator, is paused, resumed or reset by playback, buffering and swipe events rather
 * than the animation being stopped.
 */
package com.netease.cloudmusic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.Callback;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.listener.SingleClickListener;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.meta.virtual.ResourceInfo;
import com.netease.cloudmusic.module.download.DownloadListener;
import com.netease.cloudmusic.module.download.PlayListDownloader;
import com.netease.cloudmusic.network.ApiConfig;
import com.netease.cloudmusic.service.PlayService;
import com.netease.cloudmusic.service.PlayState;
import com.netease.cloudmusic.task.ActionDispatcher;
import com.netease.cloudmusic.task.ActionResultListener;
import com.netease.cloudmusic.task.LikeAction;
import com.netease.cloudmusic.task.SubscribeHelper;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.ui.DiscSwitchListener;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.PlayListMoreDialog;
import com.netease.cloudmusic.ui.PlayerDiscViewFlipper;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.TimeUtils;

/**
 * Overrides the hooks of BasePlayerActivity to draw program-specific content, and publishes itself
 * through the static instance field while alive.
 */
public class PlayerProgramActivity extends BasePlayerActivity {
    private TextView radioName, radioName2;
    private TextView programNameText, programOtherInfoText, programDescText, programMusicsText, commentCountText, praiseCountText, radioSubscribeCountText;
    private View programMusicsLine;

    TextView radioSubscribeBtn;
    PlayerDiscViewFlipper discSwitcher;
    RelativeLayout currentDiscLayout;
    private ImageView commentBtn, praiseBtn, preBtn, autoCloseBtn, sourceBtn, downloadBtn;
    private NeteaseMusicSimpleDraweeView radioCoverView;
    private LinearLayout programViewContainer;
    View radioInfoContainer;
    RelativeLayout artistImageContainer;
    private View musicOpContainer;

    /**
     * Null until setData accepts a Program, and reset to null by handleIntent; most click handlers
     * and message branches do nothing while it is null.
     */
    protected Program program = null;

    /**
     * Set by onDiscSwitching and cleared by onDiscSwitched; while true, cover loads are deferred
     * in 100 ms steps so a disc image is not swapped in during a swipe.
     */
    boolean discSwitching;
    /**
     * Built in bindViews and restarted on whichever disc child is current; its angle is driven by
     * discSpinAnimator, so pausing the spin never stops the animation itself.
     */
    RotateAnimation discRotateAnimation;
    /**
     * Used as the rotation's interpolator, so it must implement Interpolator; pause, resume, reset
     * and restore are the only controls this class applies to it.
     */
    DiscAnimationController discSpinAnimator = new DiscAnimationController();

    /**
     * Each of these arrays is indexed by disc position, with 0 for the left disc, 1 for the
     * current one and 2 for the right one (see onDiscTitleChanged). Message 10 replaces all of
     * them at once.
     */
    protected String[] picKeys = new String[] { "", "", "" };
    protected String[] titles = new String[] {"","", ""};
    protected String[] subtitles = new String[] {"","", ""};
    protected String[] extraTexts = new String[] {"","", ""};
    protected Boolean[] flags = new Boolean[] {false, false, false};
    protected Long[] ids = new Long[] {0L,0L,0L};
    protected String[] picUrls = new String[] { "", "", "" };

    /**
     * Opens the program's comment thread, passing the thread id, the DJ's user id, the program id
     * and 1; it does nothing when no program is loaded.
     */
    final void openComments() {
        if (program != null) {
            StatUtils.logAction("g317");
            ResourceCommentActivity.showComments(this, program.getThreadId(), program.getDj().getUserId(), program.getId(), 1);
        }
    }

    /**
     * Clearing program means the next setData call accepts whatever Program arrives, even one with
     * the current id, so a new intent always repaints every view.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        program = null;
    }

    /**
     * The views are built by initViews before the base class is told they exist, so code gated on
     * setViewsInitialized never sees unbound fields.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        initViews();
        setViewsInitialized(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // make sure we clear the running animation
        currentDiscLayout.clearAnimation();
    }

    /**
     * The current disc child is read again because a swipe may have changed it since the last
     * resume. The spin restarts after the platform's medium animation time, and the like count is
     * reapplied from program, which the praise handler updates in place.
     */
    @Override
    protected void onResume() {
        currentDiscLayout = (RelativeLayout) discSwitcher.getCurrentView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // restart the disc spin animation
                discSpinAnimator.restore();
                currentDiscLayout.startAnimation(discRotateAnimation);
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        if (program != null) {
            updateLikeCount(program.getLikedCount());
        }
        super.onResume();
    }

    /**
     * setContentView runs first so that every view exists before this instance is published. Any
     * activities held in previousActivity or lastActivity are then finished and their references
     * dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_program);

        instance = this;
        if (previousActivity != null) {
            previousActivity.finish();
            previousActivity = null;
        }
        if (lastActivity != null) {
            lastActivity.finish();
            lastActivity = null;
        }
    }

    /**
     * Unpublishes the static instance so nothing reaches a destroyed activity through it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * The spin is only paused here; it resumes later from updateProgress, onPlaybackResumed or
     * onPlayStateUpdate once the service reports playback.
     */
    @Override
    protected void onPlayStateChanged(boolean opt) {
        // pause the disc rotation
        discSpinAnimator.pause();
        super.onPlayStateChanged(opt);
    }

    /**
     * Downloads the current program through PlayListDownloader and, when the listener reports
     * completion, may offer to subscribe to its radio. It does nothing without a program.
     */
    final void share() {
        if (program != null) {
            StatUtils.logAction("g315");
            PlayListDownloader.download(this, program, new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    promptSubscribeRadio();
                }
            });
        }
    }

    /**
     * The dialog decides for itself whether to show, so calling this does not guarantee a prompt.
     */
    final void promptSubscribeRadio() {
        showSubscribeRadioDialog();
    }

    /**
     * The button's tag caches the state it last drew, so the drawable is rebuilt only when the
     * state flips. A null tag means nothing has been drawn yet, so the first call always sets an
     * image.
     */
    @Override
    public void updatePlayButton(boolean playing) {
        if (playing) {
            if (playBtn.getTag() == null  || !(Boolean)playBtn.getTag()) {
                playBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_btn_pause, R.drawable.play_btn_pause_prs, -1, -1));
                playBtn.setTag(true);
            }
        } else {
            if (playBtn.getTag() == null  || (Boolean)playBtn.getTag()) {
                playBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_btn_play, R.drawable.play_btn_play_prs, -1, -1));
                playBtn.setTag(false);
            }
        }
    }

    /**
     * Enables or disables the praise and comment buttons together with their count labels; setData
     * passes the current online state.
     */
    @Override
    protected void setInteractionEnabled(boolean enabled) {
        if (enabled && program != null && program.getRadio() != null && program.getRadio().getDJId() != AccountManager.getInstance().getProfile().getUserId()) {
        }
        praiseBtn.setEnabled(enabled);
        praiseCountText.setEnabled(enabled);
        commentBtn.setEnabled(enabled);
        commentCountText.setEnabled(enabled);
    }

    @Override
    protected void updateProgress(int progress) {
        // Buffering is assumed when secondary progress is above 10000 and playback progress is
        // still 0. The disc spin is paused then, and resumed on progress while playing and no swipe runs.
        if (progressBar.getSecondaryProgress() > 10000 && progressBar.getProgress() == 0) { // still buffering
            progressBar.showLoading();
            discSpinAnimator.pause();
        } else {
            // update the progress
            progressBar.hideLoading();
            // A progress of 0 is not applied, so the bar keeps its last value on such an update.
            if (progress > 0) {
                progressBar.setProgress(progress);
            }
            // The spin resumes only while no swipe is in progress and the service reports
            // playback, so a swipe's own reset and pause is not undone.
            if (!discSwitcher.isSwitching() && PlayService.isPlaying()) {
                discSpinAnimator.resume();
            }
        }
    }

    /**
     * Switches to the disc view: the disc area and music operations become visible and the program
     * info panel is hidden.
     */
    @Override
    protected void showPlayerControls() {
        super.showPlayerControls();
        artistImageContainer.setVisibility(View.VISIBLE);
        musicOpContainer.setVisibility(View.VISIBLE);
        programViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void setDiscSwitchEnabled(boolean enable) {
        discSwitcher.setSwitchEnabled(enable);
    }

    /**
     * Maps the flag onto the spin controller instead of starting or cancelling the rotation.
     */
    @Override
    protected void setDiscSpinning(boolean spinning) {
        if (spinning) {
            discSpinAnimator.resume();
        } else {
            discSpinAnimator.pause();
        }
    }

    /**
     * During a swipe the spin stays paused; onDiscSwitched sets up the rotation for the new disc
     * instead.
     */
    @Override
    protected void onPlaybackResumed() {
        if (!discSwitcher.isSwitching()) {
            discSpinAnimator.resume();
        }
    }

    /**
     * Returns true only when programData is a Program whose id differs from the loaded one, or
     * when nothing is loaded. For example, with program 5 loaded, another Program 5 returns false
     * and changes nothing, while Program 7 repaints all views. Non-Program data always returns
     * false.
     */
    @Override
    protected boolean setData(final Object programData, int source, boolean isForward) {
        if ((programData instanceof Program)) {
            Program tmp = (Program) programData;
            if (program == null || tmp == null || program.getId() != tmp.getId()) {
                program = tmp;
                // mainSong is a base-class field; it is also passed to openSource by the source
                // button.
                mainSong = program.getMainSong();
                setTitle(mainSong.getMusicName());
                setSubtitle(mainSong.getSingerName());
                // The program is assigned before this call because the override reads
                // program.getRadio() to load the radio cover. A null key is passed, so the disc
                // image is loaded from the URL alone.
                setCoverImages(program.getCoverUrl(), null);
                radioName.setText(program.getRadio() == null ? getString(R.string.unknown) : program.getRadio().getName());
                radioName2.setText(radioName.getText());
                // For a program named "Morning" with serial 3, the title is "Morning Vol.3"; when
                // a radio exists, its category is added by buildCategoryTitle.
                String programTitle = program.getName()+" Vol."+program.getSerial();
                if(program.getRadio()!= null){
                    programNameText.setText(ToastUtils.buildCategoryTitle(this, program.getRadio().getCategory(), programTitle, 10, programNameText));
                }else {
                    programNameText.setText(programTitle);
                }
                // With 12 tracks the label reads the title followed by "(12)". With 0 tracks there
                // is no suffix, and both the label and its divider line are hidden.
                programMusicsText.setText(getResources().getString(R.string.djProgramMusicJustTitle)+(program.getTrackCount() == 0? "" : "("+program.getTrackCount()+")"));
                programMusicsText.setVisibility(program.getTrackCount() == 0 ? View.GONE : View.VISIBLE);
                programMusicsLine.setVisibility(program.getTrackCount() == 0 ? View.GONE : View.VISIBLE);
                programDescText.setText(program.getIntroduction());
                updateListenCount(program.getListenerCount());
                updateLikeCount(program.getLikedCount());
                updateCommentCount(program.getCommentCount());
                setDownloadState(downloadBtn, isForward);
                // Without a radio, the subscribe area shows a count of 0 and the unsubscribed
                // look.
                int subCount = program.getRadio() == null ? 0 : program.getRadio().getSubCount();
                updateSubscribeState(program.getRadio() == null ? false : program.getRadio().isSubscribed(), subCount);
                setInteractionEnabled(NeteaseMusicUtils.isOnline());
                // Command 16 is sent only when source is 0; other sources skip it.
                if (source == 0) {
                    sendCommand(16, 0, 0, null);
                }
                return true;
            }
        }
        return false;
    }

    // view hierachy initialization
    @Override
    protected void bindViews() {
        // The base class binds its views first; this method relies on fields such as discView and
        // bottomPanel from there.
        super.bindViews();

        preBtn = (ImageView)findViewById(R.id.preBtn);
        preBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_btn_prev, R.drawable.play_btn_prev_prs, -1, -1));
        // Sends command 5 with first argument 0; a completed disc swipe that is not to the left
        // sends the same command with argument 1.
        preBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.logAction("g115");
                sendCommand(5, 0, 0, null);
            }
        });
        radioSubscribeCountText = (TextView) findViewById(R.id.radioSubscribeCount);
        musicOpContainer = findViewById(R.id.musicOpContainer);
        radioInfoContainer = findViewById(R.id.radioInfoContainer);
        radioInfoContainer.setBackgroundDrawable(NeteaseMusicUtils.createSelectorDrawable(this, null, new ColorDrawable(0x19ffffff), null, null));
        // Opens the radio's detail page, but only when the program has a radio and
        // checkNetworkUnavailable returns false. The stat is logged regardless.
        radioInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logAction("g3163");
                if (program != null && program.getRadio() != null && !ToastUtils.checkNetworkUnavailable(PlayerProgramActivity.this)) {
                    RadioDetailActivity.openRadio(PlayerProgramActivity.this, program.getRadio().getRadioId());
                }
            }
        });
        programMusicsLine = findViewById(R.id.programContainMusicsLine);
        programMusicsText = (TextView) findViewById(R.id.programContainMusics);
        programMusicsText.setBackgroundDrawable(NeteaseMusicUtils.createSelectorDrawable(this, null, new ColorDrawable(0x19ffffff), null, null));
        programMusicsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logAction("g3164");
                if (program != null && !ToastUtils.checkNetworkUnavailable(PlayerProgramActivity.this)) {
                    ProgramMusicActivity.openProgramMusic(PlayerProgramActivity.this, 9,
                            program.getId(), getString(R.string.djProgramMusicJustTitle));
                }
            }
        });

        programNameText = (TextView) findViewById(R.id.programName);
        programOtherInfoText = (TextView) findViewById(R.id.programOtherInfo);
        programDescText = (TextView) findViewById(R.id.programDesc);
        programDescText.setMovementMethod(new ProgramDescMovement(this));
        programViewContainer = (LinearLayout)findViewById(R.id.programViewContainer);
        // The top padding places the info panel below the action bar, the status bar when
        // hasStatusBar() is true, and the volume bar. For example, 56 + 24 + 40 px gives 120 px.
        programViewContainer.setPadding(programViewContainer.getPaddingLeft(),
                (hasStatusBar() ? NeteaseMusicUtils.getActionBarHeight(this)
                        + NeteaseMusicUtils.getSystemStatusBarHeight((Context) this) : NeteaseMusicUtils
                        .getActionBarHeight(this))
                        + getResources().getDimensionPixelSize(R.dimen.volumeHeight),
                programViewContainer.getPaddingRight(), programViewContainer.getPaddingBottom());

        radioName2 = (TextView) findViewById(R.id.radioName2);
        radioName2.setBackgroundDrawable(NeteaseMusicUtils.createSelectorDrawable(this, null, new ColorDrawable(0x19ffffff), null, null));
        // Forwarding the click makes the second radio name behave exactly like the radio info
        // area, including its stat logging and checks.
        radioName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioInfoContainer.performClick();
            }
        });
        radioName = (TextView) findViewById(R.id.radioName);
        programMusicsLine = findViewById(R.id.programContainMusicsLine);
        programMusicsText = (TextView) findViewById(R.id.programContainMusics);
        programMusicsText.setBackgroundDrawable(NeteaseMusicUtils.createSelectorDrawable(this, null, new ColorDrawable(0x19ffffff), null, null));
        programMusicsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logAction("g3164");
                if (program != null && !ToastUtils.checkNetworkUnavailable(PlayerProgramActivity.this)) {
                    ProgramMusicActivity.openProgramMusic(PlayerProgramActivity.this, 9,
                            program.getId(), getString(R.string.djProgramMusicJustTitle));
                }
            }
        });

        programNameText = (TextView) findViewById(R.id.programName);
        programOtherInfoText = (TextView) findViewById(R.id.programOtherInfo);
        programDescText = (TextView) findViewById(R.id.programDesc);
        programDescText.setMovementMethod(new ProgramDescMovement(this));
        programViewContainer = (LinearLayout)findViewById(R.id.programViewContainer);
        programViewContainer.setPadding(programViewContainer.getPaddingLeft(),
                (hasStatusBar() ? NeteaseMusicUtils.getActionBarHeight(this)
                        + NeteaseMusicUtils.getSystemStatusBarHeight((Context) this) : NeteaseMusicUtils
                        .getActionBarHeight(this))
                        + getResources().getDimensionPixelSize(R.dimen.volumeHeight),
                programViewContainer.getPaddingRight(), programViewContainer.getPaddingBottom());

        radioSubscribeBtn = (TextView)findViewById(R.id.radioSubscribeBtn);
        radioSubscribeBtn.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_btn_subscribe, R.drawable.play_btn_subscribe_prs, -1, -1));
        radioSubscribeBtn.setPadding(NeteaseMusicUtils.dpToPx(10), NeteaseMusicUtils.dpToPx(6), NeteaseMusicUtils.dpToPx(10), NeteaseMusicUtils.dpToPx(6));
        radioSubscribeBtn.setCompoundDrawablePadding(NeteaseMusicUtils.dpToPx(4));
        // The checks run in this order: a radio must exist, the stat is logged, the network must
        // be available, and login must not be needed. A user who owns the radio gets a toast.
        // Otherwise subscribe is called with 2 when already subscribed and 1 when not, so the same
        // button toggles.
        radioSubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program != null && program.getRadio() != null) {
                    StatUtils.logAction(program.getRadio().isSubscribed() ? "g3111" : "g311");
                    if (!ToastUtils.checkNetworkUnavailable(PlayerProgramActivity.this)) {
                        if (NeteaseMusicUtils.needLogin()) {
                            LoginActivity.startLogin(PlayerProgramActivity.this);
                        } else if (program.getRadio().getDJId() == AccountManager.getInstance().getProfile().getUserId()) {
                            ToastUtils.showToast(R.string.canNotSubSelf);
                        } else {
                            SubscribeHelper.subscribe(PlayerProgramActivity.this, null, program.getRadio().isSubscribed() ? 2 : 1, program.getRadio(), null);
                        }
                    }
                }
            }
        });
        radioSubscribeBtn.setTextColor(NeteaseMusicUtils.createColorStateList(this, 0x99FFFFFF, 0xFFFFFFFF, 0x33FFFFFF));

        downloadBtn = (ImageView)findViewById(R.id.downloadBtn);
        // The download button goes through share(), which downloads the program and may then offer
        // the subscription dialog.
        downloadBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                share();
            }
        });

        autoCloseBtn = (ImageView) findViewById(R.id.autoCloseBtn);
        autoCloseBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_time, R.drawable.play_icn_time_prs, -1, -1));
        autoCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatUtils.logAction("g428");
                // Shows the auto-close dialog with no callback, so nothing here reacts to the
                // choice.
                ToastUtils.showAutoCloseDialog((Context)PlayerProgramActivity.this, (Callback)null);
            }
        });
        commentCountText = (TextView) findViewById(R.id.commentCount);
        commentCountText.setTextColor(NeteaseMusicUtils.createColorStateList(this, 0x99FFFFFF, 0xFFFFFFFF, 0x33FFFFFF));
        commentBtn = (ImageView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openComments();
            }
        });
        praiseCountText = (TextView) findViewById(R.id.praiseCount);
        praiseCountText.setTextColor(NeteaseMusicUtils.createColorStateList(this, 0x99FFFFFF, 0xFFFFFFFF, 0x33FFFFFF));
        praiseBtn = (ImageView) findViewById(R.id.praiseBtn);
        praiseBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_praise, R.drawable.play_icn_praise_prs, -1, R.drawable.play_icn_praise_dis));
        // A radio is required even though the like targets the program. The action is chosen from
        // the current liked state and keyed as "A_DJ_1_" followed by the program id.
        praiseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatUtils.logAction("g318");
                if (program != null && program.getRadio() != null && !ToastUtils.checkNetworkUnavailable(PlayerProgramActivity.this)) {
                    if (NeteaseMusicUtils.needLogin()) {
                        LoginActivity.startLogin(PlayerProgramActivity.this);
                    } else {
                        LikeAction likeAction = program.isLiked() ? LikeAction.UnLikeProgram : LikeAction.LikeProgram;
                        likeAction.setResourceKey("A_DJ_1_" + program.getId());
                        ActionDispatcher.dispatch(PlayerProgramActivity.this, likeAction, new ActionResultListener() {

                            @Override
                            public void onActionResult(int resultCode) {
                                // Only result code 1 changes state; any other code leaves the
                                // program untouched.
                                switch (resultCode) {
                                    case 1:
                                        boolean isLike = !program.isLiked();
                                        program.setLiked(isLike);
                                        // The count moves by one and never drops below zero. For
                                        // example, liking at 4 gives 5, while unliking at 0 stays
                                        // at 0.
                                        program.setLikedCount(isLike ? program.getLikedCount() + 1 : (program.getLikedCount() - 1 >= 0 ? program.getLikedCount() - 1 : 0));
                                        // The new count, liked flag and program id go out as a
                                        // local broadcast; the praise button itself is not
                                        // repainted here, but onResume reapplies the stored count.
                                        Intent intent = new Intent(ActionConstants.PROGRAM_ACTION_BROADCAST);
                                        intent.putExtra("praiseCount", program.getLikedCount());
                                        intent.putExtra("programIsLiked", program.isLiked());
                                        intent.putExtra("programId", program.getId());
                                        LocalBroadcastManager.getInstance(PlayerProgramActivity.this).sendBroadcast(intent);
                                        // A fresh like is followed by the subscription prompt,
                                        // which applies its own conditions.
                                        if (isLike) {
                                            showSubscribeRadioDialog();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        });
        sourceBtn = (ImageView) findViewById(R.id.sourceName);
        sourceBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_src, R.drawable.play_icn_src_prs, -1, R.drawable.play_icn_src_dis));
        sourceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.logAction("g31a");
                if (program != null)
                    openSource(program, mainSong);
            }
        });

        radioCoverView = (NeteaseMusicSimpleDraweeView) findViewById(R.id.radioCover);
        artistImageContainer = (RelativeLayout) findViewById(R.id.artistImageContainer);
        discSwitcher = (PlayerDiscViewFlipper) findViewById(R.id.discSwitcher);
        // Taps anywhere on the flipper are forwarded to the base class's disc view.
        discSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                discView.performClick();
            }
        });
        discSwitcher.setOnPlayerDiscListener(new DiscSwitchListener() {

            @Override
            public void onDiscSwitching(boolean toCurrent) {
                if (artistImageContainer.getVisibility() != View.GONE) {
                    discSwitching = true;
                    discSpinAnimator.pause();
                }
            }

            @Override
            public void onDiscSwitched(boolean switched, boolean abort, boolean toLeft) {
                discSwitching = false;
                if (switched) {
                    setTitle(titles[1]);
                    setSubtitle(subtitles[1]);
                } else if (!switched && !abort) {
                    StatUtils.logAction("g1151");
                    StatUtils.logAction("g115");
                    sendCommand(toLeft ? 4 : 5, 1, 0, null);
                    currentDiscLayout = (RelativeLayout) discSwitcher.getCurrentView();
                    discSwitcher.getNextView().clearAnimation();
                    // Resetting and pausing before starting means the new disc begins from its
                    // initial angle and stays still until playback resumes it.
                    discSpinAnimator.reset();
                    discSpinAnimator.pause();
                    currentDiscLayout.startAnimation(discRotateAnimation);
                } else if (abort) {
                    currentDiscLayout = (RelativeLayout) discSwitcher.getCurrentView();
                    discSwitcher.getNextView().clearAnimation();
                    discSpinAnimator.reset();
                    discSpinAnimator.pause();
                    currentDiscLayout.startAnimation(discRotateAnimation);
                }
            }

            @Override
            public void onDiscTitleChanged(Boolean isLeft) {
                // A null isLeft selects the current entry 1, true selects 0 and false selects 2.
                int index = isLeft == null ? 1 : (isLeft ? 0 : 2);
                setTitle(titles[index]);
                setSubtitle(subtitles[index]);
            }

            @Override
            public void onDiscImageChanged(Boolean isLeft) {
                // The cover is drawn into child 1 of the incoming view; handleDelayedMessage and
                // onPlayStateUpdate also use child 1 for the disc image.
                ViewGroup targetContainer = (ViewGroup) discSwitcher.getNextView();
                loadImage((ImageView) targetContainer.getChildAt(1), isLeft == null ? picKeys[1] : (isLeft ? picKeys[0] : picKeys[2]),
                        isLeft == null ? picUrls[1] : (isLeft ? picUrls[0] : picUrls[2]));
            }
        });
        currentDiscLayout = (RelativeLayout) discSwitcher.getCurrentView();
        // setup the disc rotation animation
        discRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 25000 ms.
        discRotateAnimation.setDuration(25000);
        // Routing time through discSpinAnimator is what lets pause and resume hold and continue
        // the angle.
        discRotateAnimation.setInterpolator(discSpinAnimator);

        discRotateAnimation.setRepeatCount(Animation.INFINITE);
        discRotateAnimation.setRepeatMode(Animation.INFINITE);
        // Keeping the fill means the disc stays at its last angle instead of jumping back to zero
        // when the animation is cleared or ends.
        discRotateAnimation.setFillAfter(true);
        discRotateAnimation.setFillEnabled(true);

        // adjusted according to the status bar height
        artistImageContainer.setPadding(
                artistImageContainer.getPaddingLeft(),
                getStatusBarHeight(),
                artistImageContainer.getPaddingRight(),
                artistImageContainer.getPaddingBottom()
        );
        ((RelativeLayout.LayoutParams) bottomPanel.getLayoutParams()).topMargin = getStatusBarHeight();
    }

    @Override
    protected void showMoreMenu() {
        if (program != null) {
            StatUtils.logAction("g312");
            // Opens the more-options dialog for the program with mode 1; it does nothing without a
            // program.
            new PlayListMoreDialog(this, program, 1, null).show();
        }
    }

    /**
     * Flips the disc area and the info panel, which showPlayerControls keeps in opposite states.
     * The disc area fades in 200 ms, and the music operations flip without animation.
     */
    @Override
    protected void toggleInfoPanel() {
        Animation anim = null;
        if (artistImageContainer.getVisibility() == View.VISIBLE) {
            anim = new AlphaAnimation(1.0f, 0.0f);
        } else {
            anim = new AlphaAnimation(0.0f, 1.0f);
        }
        anim.setDuration(200);
        artistImageContainer.setVisibility(artistImageContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        artistImageContainer.startAnimation(anim);
        musicOpContainer.setVisibility(musicOpContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        View toggleContainer = programViewContainer;
        // When the info panel is about to hide, stale animations are cleared on both disc children
        // and the rotation restarts paused on the current one, so the disc reappears still.
        if (toggleContainer.getVisibility() == View.VISIBLE) {
            anim = new AlphaAnimation(1.0f, 0.0f);
            discSwitcher.getChildAt(0).clearAnimation();
            discSwitcher.getChildAt(1).clearAnimation();
            discSpinAnimator.pause();
            currentDiscLayout = (RelativeLayout) discSwitcher.getCurrentView();
            currentDiscLayout.startAnimation(discRotateAnimation);
        } else {
            anim = new AlphaAnimation(0.0f, 1.0f);
        }
        anim.setDuration(200);
        toggleViewWithAnimation(toggleContainer, anim);
        // Checked after the toggle, so the stat is logged only when the info panel has just been
        // hidden.
        if (programViewContainer.getVisibility() == View.GONE) {
            StatUtils.logAction("g316");
        }
    }

    /**
     * The bottom panel always takes the new visibility of the given view, and the same animation
     * object runs on both views so they fade together.
     */
    private void toggleViewWithAnimation(View view, Animation anim) {
        view.setVisibility(view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        bottomPanel.setVisibility(view.getVisibility());
        view.startAnimation(anim);
        bottomPanel.startAnimation(anim);
    }

    /**
     * The count is always refreshed. The subscribed state swaps the icon and label, and only the
     * subscribed icon is tinted with the theme colour.
     */
    private void updateSubscribeState(boolean state, int subscribedCount) {
        radioSubscribeCountText.setText(getResources().getString(R.string.subscribedCount,
                NeteaseMusicUtils.formatCount(subscribedCount)));
        if (state) {
            radioSubscribeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rdi_icn_subscribe_ok, 0, 0, 0);
            radioSubscribeBtn.setText(R.string.subedRadioDetail);
            ThemeUtils.tintDrawable(radioSubscribeBtn.getCompoundDrawables()[0], getThemeManager().getThemeColor());
        } else {
            radioSubscribeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rdi_icn_subscribe, 0, 0, 0);
            radioSubscribeBtn.setText(R.string.subscribe);
        }
    }

    /**
     * Counts above 999 show as "999+". The right margin follows the digit count: below 10 gets 20
     * dp, 10 to 99 gets 16, 100 to 999 gets 11, and more gets 6. Screens with density of 1.5 or
     * less add 2 dp, so 150 comments at density 1.5 gives 13 dp. A zero count hides the label and
     * uses the plain icon.
     */
    private void updateCommentCount(int count) {
        commentCountText.setText(count > 999 ? "999+" : String.valueOf(count));
        RelativeLayout.LayoutParams commentCountParams = (RelativeLayout.LayoutParams) commentCountText.getLayoutParams();
        commentCountParams.rightMargin = NeteaseMusicUtils.dpToPx(count < 10
                        ? 20 : (count <= 99 ? 16 : (count <= 999 ? 11 : 6)));
        if (getResources().getDisplayMetrics().density <= 1.5) {
            commentCountParams.rightMargin += NeteaseMusicUtils.dpToPx(2);
        }
        commentCountText.setVisibility(count == 0? View.GONE : View.VISIBLE);
        if (count == 0) {
            commentBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_cmt, R.drawable.play_icn_cmt_prs, -1, R.drawable.play_icn_cmt_dis));
        } else {
            commentBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_cmt_number, R.drawable.play_icn_cmt_number_prs, -1, R.drawable.play_icn_cmt_number_dis));
        }
    }

    /**
     * Reads program.getCreateTime(), so program must be non-null; both callers, setData and the
     * message-16 branch, ensure that.
     */
    private void updateListenCount(int count) {
        programOtherInfoText.setText(getString(R.string.programCreateTimeFormat,
                TimeUtils.formatDate(program.getCreateTime())) + " " + getString(R.string.playCount, NeteaseMusicUtils.formatCount(count)));
    }

    /**
     * Uses the same "999+" cap and digit-based margins as the comment count, but 2 dp wider: 22,
     * 18, 13 or 8 dp, plus 2 dp at density of 1.5 or less. With a non-zero count, the icon
     * reflects whether the loaded program is liked.
     */
    private void updateLikeCount(int curLikedCount) {
        praiseCountText.setText(curLikedCount > 999 ? "999+" : String.valueOf(curLikedCount));
        RelativeLayout.LayoutParams commentCountParams = (RelativeLayout.LayoutParams) praiseCountText.getLayoutParams();
        commentCountParams.rightMargin = NeteaseMusicUtils.dpToPx(curLikedCount < 10
                ? 22 : (curLikedCount <= 99 ? 18 : (curLikedCount <= 999 ? 13 : 8)));
        if (getResources().getDisplayMetrics().density <= 1.5) {
            commentCountParams.rightMargin += NeteaseMusicUtils.dpToPx(2);
        }
        praiseCountText.setVisibility(curLikedCount == 0 ? View.GONE : View.VISIBLE);
        if (curLikedCount == 0) {
            praiseBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_praise, R.drawable.play_icn_praise_prs, -1, R.drawable.play_icn_praise_dis));
        } else {
            if (program != null && program.isLiked()) {
                praiseBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_praised_number, R.drawable.play_icn_praised_number_prs, -1, R.drawable.play_icn_praised_number_dis));
            } else {
                praiseBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_icn_praise_number, R.drawable.play_icn_praise_number_prs, -1, R.drawable.play_icn_praise_number_dis));
            }
        }
    }

    final void showSubscribeRadioDialog() {
        if (program != null && program.getRadio() != null) {
            // The prompt needs a radio not owned by the current user and not yet subscribed, with
            // the stored flag still true; the flag defaults to true, so the prompt shows until it
            // is switched off.
            if (program.getRadio().getDJId() != AccountManager.getInstance().getProfile().getUserId() && !program.getRadio().isSubscribed()
                    && NeteaseMusicUtils.getPreferences().getBoolean("needDisplaySubscribeRadioToast", true)) {
                DialogUtils.showDialog(PlayerProgramActivity.this,
                        R.string.prompt,
                                getString(R.string.subscribeRadioToast, program.getRadio().getName()),
                        R.string.subscribeNow, R.string.subscribeLater, R.string.notRecommend,
                        new com.afollestad.materialdialogs.h() {
                            @Override
                            public void b(com.afollestad.materialdialogs.f dialog) {
                                StatUtils.logAction("g321");
                                DeviceUtils.applyEditor(NeteaseMusicUtils.getPreferences().edit().putBoolean("needDisplaySubscribeRadioToast", false));
                                radioSubscribeBtn.performClick();
                            }

                            @Override
                            public void c(com.afollestad.materialdialogs.f dialog) {
                                StatUtils.logAction("g322");
                            }

                            @Override
                            public void d(com.afollestad.materialdialogs.f dialog) {
                                StatUtils.logAction("g323");
                                DeviceUtils.applyEditor(NeteaseMusicUtils.getPreferences().edit().putBoolean("needDisplaySubscribeRadioToast", false));
                            }
                        }, true);
            }
        }
    }

    /**
     * Any disc-cover message still pending is dropped before a new one is posted with the key
     * first and the URL second, the order handleDelayedMessage unpacks. The post waits 100 ms
     * during a swipe and runs immediately otherwise. program must be non-null because its radio is
     * read next.
     */
    @Override
    protected void setCoverImages(String imageUrl, String imageKey) {
        super.setCoverImages(imageUrl, imageKey);
        handler.removeMessages(15);
        Message m = handler.obtainMessage(15, new String[] { imageKey, imageUrl });
        handler.sendMessageDelayed(m, discSwitching ? 100 : 0);
        // update the radio cover image
        if (program.getRadio() != null) {
            String picUrl = program.getRadio().getPicUrl();
            // An empty radio picture URL falls back to BASE_URL plus "djradio/pic?id=" and the
            // radio id.
            if (StringUtils.isEmpty(picUrl)) {
                picUrl = ApiConfig.BASE_URL + "djradio/pic?id="+program.getRadio().getRadioId();
            }
            ImageLoader.display(radioCoverView, picUrl);
        }
    }

    @Override
    protected void loadImage(ImageView discView, String picKey,
                             String picUrl) {
        // The small image derived from picKey is shown first and picUrl replaces it progressively;
        // the cast requires the disc view to be a DraweeView.
        ImageLoader.displayProgressive((DraweeView) discView, picUrl, PlayService.getSmallImageUrl(picKey), true, 0);
    }

    @Override
    protected void handleDelayedMessage(Message msg) {
        // During a swipe the message is copied and posted again every 100 ms until switching ends,
        // so the cover is applied only to a settled disc.
        if (discSwitching) {
            Message m = handler.obtainMessage(msg.what, msg.obj);
            handler.sendMessageDelayed(m, 100);
        } else {
            ViewGroup container = (ViewGroup) discSwitcher.getCurrentView();
            ImageView discView = (ImageView) container.getChildAt(1);
            loadImage(discView, ((String[]) msg.obj)[0], ((String[]) msg.obj)[1]);
        }
    }

    /**
     * The spin follows the service's playing state after the base update. A non-null state also
     * reloads the current disc's cover from its key and URL.
     */
    @Override
    protected void onPlayStateUpdate(PlayState state) {
        super.onPlayStateUpdate(state);
        if (PlayService.isPlaying()) {
            discSpinAnimator.resume();
        } else {
            discSpinAnimator.pause();
        }
        if (state != null) {
            ViewGroup container = (ViewGroup) discSwitcher.getCurrentView();
            ImageView discView = (ImageView) container.getChildAt(1);
            loadImage(discView, state.coverKey, state.coverUrl);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Applies the radio from a program with the same id and refreshes the radio names, info
        // line, description, track label and subscription. The incoming program must carry a
        // radio, since its name is read unchecked.
        if (msg.what == 54) {
            Program p = (Program) msg.obj;
            if (program != null && program.getId() == p.getId()) {
                program.setRadio(p.getRadio());
                radioName.setText(program.getRadio().getName());
                radioName2.setText(radioName.getText());
                programOtherInfoText.setText(getString(R.string.programCreateTimeFormat,
                        TimeUtils.formatDate(program.getCreateTime()))
                        + " "
                        + getString(R.string.playCount,
                                NeteaseMusicUtils.formatCount(program.getListenerCount())));
                programDescText.setText(program.getIntroduction());
                programMusicsText.setText(getResources().getString(R.string.djProgramMusicJustTitle)+(program.getTrackCount() == 0? "" : "("+program.getTrackCount()+")"));
                programMusicsText.setVisibility(program.getTrackCount() == 0 ? View.GONE : View.VISIBLE);
                programMusicsLine.setVisibility(program.getTrackCount() == 0 ? View.GONE : View.VISIBLE);
                updateSubscribeState(program.getRadio().isSubscribed(), program.getRadio().getSubCount());
                setSubtitle(program.getMainSong().getSingerName());
            }
        } else if (msg.what == 29) {
            updateLikeCount(msg.arg1);
        } else if (msg.what == 16) {
            ResourceInfo ri = (ResourceInfo) msg.obj;
            if (program != null && ri.getResourceId() == program.getId()) {
                updateCommentCount(ri.getCommentCount());
                updateLikeCount(ri.getPraiseCount());
                updateSubscribeState(ri.isSubscribed(), ri.getSubscribedCount());
                updateListenCount(ri.getListenCount());
            }
        } else if (msg.what == 30) {
            Radio tmp = (Radio) msg.obj;
            if (listType == 1 && program != null
                    && program.getRadio() != null
                    && program.getRadio().getRadioId() == tmp.getRadioId()) {
                program.getRadio().setSubCount(tmp.getSubCount());
                program.getRadio().setSubscribed(tmp.isSubscribed());
                updateSubscribeState(tmp.isSubscribed(), tmp.getSubCount());
            }
        } else if (msg.what == 10) {
            // The seven arrays must arrive in this order: keys, titles, subtitles, extra texts,
            // flags, ids and URLs; each replaces the matching field outright.
            final Object[][] prevNextKeys = (Object[][]) msg.obj;
            picKeys = (String[]) prevNextKeys[0];
            titles = (String[]) prevNextKeys[1];
            subtitles = (String[]) prevNextKeys[2];
            extraTexts = (String[]) prevNextKeys[3];
            flags = (Boolean[]) prevNextKeys[4];
            ids = (Long[]) prevNextKeys[5];
            picUrls = (String[]) prevNextKeys[6];
        } else if (msg.what == 34) {
            // Applies only when arg1 is 2 and obj holds the loaded program's id; arg2 equal to 1
            // selects the true download state.
            if (program != null && msg.arg1 == 2
                    && program.getId() == (Long)msg.obj) {
                setDownloadState(downloadBtn, msg.arg2 == 1 ? true : false);
            }
        } else if (msg.what == 124) {
            finish();
        }
    }

    /**
     * Shows the program's reason instead of the given text; with no program or an empty reason,
     * the action bar subtitle is left unchanged.
     */
    @Override
    protected void setSubtitle(String subtitle) {
        if (program != null && StringUtils.isNotEmpty(program.getReason())) {
            getSupportActionBar().setSubtitle(program.getReason());
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of stacking a new
     * one. The cast for the slide transition means context must be an Activity, otherwise a
     * ClassCastException is thrown after the activity has been started.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, PlayerProgramActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.player_slide_in_right, R.anim.player_slide_out_left);
    }

}
