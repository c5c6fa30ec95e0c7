/*
 * Runs the radio-mode player screen on top of PlayerActivity2: it shows the track title and
 * artist, a square album cover, and like, trash, next and more controls. The cover sits in an
 * ImageSwitcher with two views, one visible and one hidden, and a swap is done by flipping their
 * visibility with a fade-and-scale animation. Cover bitmaps come back from ImageLoader and pass
 * through imageHandler, which runs on a private HandlerThread, and are then posted to uiHandler so
 * the views change on the UI thread. Message 10 schedules a preload of the upcoming cover
 * (currentUrls[2]) into the hidden view, so when that track starts, loadAlbumCover finds the path
 * tag and swaps at once. Back navigation pops any added fragment first, and otherwise may offer a
 * launcher shortcut before finishing.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.fragment.RadioTrashFragment;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.service.PlayService;
import com.netease.cloudmusic.service.PlayState;
import com.netease.cloudmusic.ui.AlbumCoverView;
import com.netease.cloudmusic.ui.AnimUtils;
import com.netease.cloudmusic.ui.ArEverMaterialSeekBar;
import com.netease.cloudmusic.ui.BottomSheetDialog.BottomSheetHelper;
import com.netease.cloudmusic.ui.BottomSheetDialog.MusicMenuItems;
import com.netease.cloudmusic.ui.BottomSheetDialog.OnMenuActionListener;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.Serializable;

/**
 * initViews must run before onDestroy, because onDestroy uses imageHandler, which initViews
 * creates.
 */
public class PlayerRadioActivity extends PlayerActivity2 {
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; cover bitmaps are applied through it.
     */
    Handler uiHandler = new Handler();
    /**
     * Null until initViews builds it on imageLoadThread's looper; codes 1, 2 and 3 are handled
     * there.
     */
    Handler imageHandler;
    /**
     * Started in initViews and quit in onDestroy.
     */
    private HandlerThread imageLoadThread = new HandlerThread("PlayerRadioActivityImageLoadThread");
    private TextView musicNameView;
    private TextView artistNameView;

    private ImageView moreBtn;
    private ImageView trashBtn;

    /**
     * Holds two AlbumCoverView children. Which one counts as shown is decided by visibility, not
     * by the switcher's own index.
     */
    private ImageSwitcher albumSwitcher;

    /**
     * Built once in onCreate and reused for every swap in showNextAlbum, as well as being set as
     * the switcher's default animations.
     */
    private AnimationSet inAnimationSet;
    private AnimationSet outAnimationSet;

    /**
     * Decoded lazily on first request and then cached for the activity's lifetime.
     */
    private Bitmap placeholderBitmap;
    /**
     * Id of the track whose cover was last applied; 0 means none yet, so the first loaded cover
     * replaces the visible view in place without animating.
     */
    long lastMusicId;
    /**
     * Side padding for each cover view, computed in initViews and read by the switcher's view
     * factory.
     */
    int albumPadding;

    @Override
    public void handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else
            promptShortcutThenFinish();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            promptShortcutThenFinish();
        }
    }

    /**
     * Builds a launcher INSTALL_SHORTCUT broadcast whose inner intent opens RedirectActivity on a
     * radio URI with this app's scheme.
     */
    public static Intent createShortcutIntent(Context context) {
        Intent originIntent = new Intent(context, RedirectActivity.class);
        // The current time in milliseconds is the query part, so every shortcut intent built here
        // carries a distinct data URI.
        originIntent.setData(Uri.parse(AppConstants.URL_SCHEME + "://radio?" + System.currentTimeMillis()));

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); // 创建Intent对象
        intent.putExtra("duplicate", false); // 设置是否允许重复创建
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, originIntent); // 设置主Intent
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.headerTitleRadio)); // 设置快捷方式名称

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.radio_widget_icn)); // 设置快捷方式图标

        return intent;
    }

    /**
     * Show radio shortcut creation prompt if necessary; otherwise just
     * invoke {@link #finish()}.
     */
    private void promptShortcutThenFinish() {
        SharedPreferences preferences = NeteaseMusicUtils.getPreferences();
        // The flag is written before the dialog appears, so the prompt is offered at most once,
        // even if the user cancels.
        if (!preferences.getBoolean("createdRadioShortcut", false)) {
            preferences.edit().putBoolean("createdRadioShortcut", true).commit();
            DialogUtils.showConfirmDialog(this, R.string.whetherCreateRadioShortcutTitle,
                    R.string.whetherCreateRadioShortcutContent, R.string.doCreate,
                    R.string.cancel, new com.afollestad.materialdialogs.h() {
                        // The b callback sends the shortcut broadcast and then finishes; the c
                        // callback below only finishes.
                        @Override
                        public void b(com.afollestad.materialdialogs.f dialog) {
                            sendBroadcast(createShortcutIntent(PlayerRadioActivity.this));
                            finish();
                        }

                        @Override
                        public void c(com.afollestad.materialdialogs.f dialog) {
                            finish();
                        }
                    }, true);
        } else {
            finish();
        }
    }

    /**
     * Goes through the inherited launch with an empty anonymous Serializable; the 6 is the same
     * type value that updateTrackInfo checks for on state.type.
     */
    public static void start(final Context context) {
        launch(context, new Serializable() {
        }, 0, 0, 6, null, false, 0, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Incoming cover: fades in from 0 to 1 and scales from 0.8 to 1 about its centre over 200
        // ms.
        inAnimationSet = new AnimationSet(true);
        AlphaAnimation inAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        inAlphaAnim.setDuration(200);
        inAnimationSet.addAnimation(inAlphaAnim);
        ScaleAnimation inScaleAnim = new ScaleAnimation(0.8f, 1.f, 0.8f, 1.f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        inScaleAnim.setDuration(200);
        inAnimationSet.addAnimation(inScaleAnim);

        // Outgoing cover: over 500 ms it shrinks to 0.75, slides left by half its own width and
        // fades out, all decelerating.
        outAnimationSet = new AnimationSet(true);
        ScaleAnimation outScaleAnim = new ScaleAnimation(1, 0.75f, 1, 0.75f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        outScaleAnim.setDuration(500);
        outAnimationSet.addAnimation(outScaleAnim);
        TranslateAnimation outTranslateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        outTranslateAnim.setDuration(500);
        outAnimationSet.addAnimation(outTranslateAnim);
        AlphaAnimation outAlphaAnim = new AlphaAnimation(1.0f, 0.f);
        outAlphaAnim.setDuration(500);
        outAnimationSet.addAnimation(outAlphaAnim);
        outAnimationSet.setInterpolator(new DecelerateInterpolator());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_radio);
        super.setTitle(getResources().getString(R.string.headerTitleRadio));

        // Registers this page as the active radio page and finishes and clears any page still held
        // in radioPage or legacyRadio.
        activeRadioPage = this;
        if (radioPage != null) {
            radioPage.finish();
            radioPage = null;
        }
        if (legacyRadio != null) {
            legacyRadio.finish();
            legacyRadio = null;
        }

        // The guide appears 1000 ms after creation, and the flag is cleared only inside that
        // runnable, so if the runnable never runs the guide is still pending for a later entry.
        boolean isFirstEnter = NeteaseMusicUtils.getPreferences().getBoolean("firstEnterRadioPage", true);
        if (isFirstEnter) {
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showGuide(PlayerRadioActivity.this, null);
                    NeteaseMusicUtils.getPreferences().edit().putBoolean("firstEnterRadioPage", false).commit();
                }
            }, 1000);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeRadioPage = null;
        imageHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        imageLoadThread.quit();
    }

    @Override
    protected void setTrashEnabled(boolean enabled) {
        super.setTrashEnabled(enabled);
        trashBtn.setEnabled(enabled);
    }

    @Override
    public void setPlayingState(boolean isPlaying) {
        if (isPlaying)
            playBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_rdi_btn_pause, R.drawable.play_rdi_btn_pause_prs, -1, -1));
        else
            playBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_rdi_btn_play, R.drawable.play_rdi_btn_play_prs, -1, -1));
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case 23:
                // msg.obj carries a track id as a Long, and a result for any track other than the
                // current one is ignored.
                if (currentMusic != null && currentMusic.getId() == (Long) msg.obj) {
                    // Codes 200 and 502 count as success. For example, a starred track with arg2 =
                    // 5 shows the like-success text, a newline and the point-increase text for 5;
                    // an unstarred track shows the dislike text.
                    if (msg.arg1 == 200 || msg.arg1 == 502) {
                        int addition = msg.arg2;
                        ToastUtils.showToast(currentMusic.isStarred() ? getString(R.string.radioLikeSuc) + (addition > 0 ? "\n" + getString(R.string.pointIncrease, addition) : "") : getString(R.string.radioDisLikeSuc));
                    } else {
                        // On failure, 505 gets its own message and every other code the generic
                        // one, and the like icon is reset from isStarred, undoing the immediate
                        // icon flip made by the like button.
                        ToastUtils.showToast(msg.arg1 == 505 ? R.string.radioLikeFaulDueToPlayListFull :
                                R.string.likeFailed);
                        setLikeState(currentMusic.isStarred());
                    }
                }
                break;
            case 24:
                ToastUtils.showToast(R.string.radioWaitingToast);
                break;
            // Schedules a preload of the upcoming cover 2000 ms later and replaces any
            // still-pending preload; an empty URL only cancels the pending one.
            case 10:
                String coverUrl = currentUrls[2];
                imageHandler.removeMessages(3);
                if (StringUtils.isNotEmpty(coverUrl)) {
                    imageHandler.sendMessageDelayed(imageHandler.obtainMessage(3, coverUrl), 2000L);
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        musicNameView = (TextView) findViewById(R.id.musicName);
        musicNameView.requestFocus();
        artistNameView = (TextView) findViewById(R.id.artistName);
        moreBtn = (ImageView) findViewById(R.id.moreBtn);
        moreBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_rdi_icn_more, R.drawable.play_rdi_icn_more_prs, -1, R.drawable.play_rdi_icn_more_dis));
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only while a track is loaded, titled with its name and translated
                // names.
                if (currentMusic != null)
                    BottomSheetHelper.show(PlayerRadioActivity.this, NeteaseMusicApplication.getInstance().getString(R.string.musicTitle, currentMusic.getMusicNameAndTransNames(null, true, true)), MusicMenuItems.createRadioMusicItems(PlayerRadioActivity.this, currentMusic, new OnMenuActionListener() {
                        @Override
                        public void onAction() {
                            onMusicMenuAction();
                        }
                    }), true);
            }
        });
        trashBtn = (ImageView) findViewById(R.id.trashBtn);
        trashBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_rdi_icn_del, R.drawable.play_rdi_icn_del_prs, -1, R.drawable.play_rdi_icn_del_dis));
        trashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows a one-time hint about long-pressing and clears the flag;
                // every tap sends play event 22.
                StatUtils.logEvent("g414");
                if (NeteaseMusicUtils.getPreferences().getBoolean("firstTrashRadioMusic", true)) {
                    ToastUtils.showToast(R.string.radioLongPressToManageTrashMusic);
                    DeviceUtils.applyEditor(NeteaseMusicUtils.getPreferences().edit().putBoolean("firstTrashRadioMusic", false));
                }
                sendPlayEvent(22, 0, 0, null);
            }
        });
        // A long press stacks RadioTrashFragment over radioRootView on the back stack, where
        // handleBack and onBackPressed can pop it. It is skipped while ToastUtils.isBlocked is
        // true, and returning true keeps the click handler from firing as well.
        trashBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StatUtils.logEvent("g4141");
                if (!ToastUtils.isBlocked(PlayerRadioActivity.this)) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.radioRootView, Fragment.instantiate(PlayerRadioActivity.this, RadioTrashFragment.class.getName(), null)).addToBackStack(null).commit();
                }
                return true;
            }
        });
        seekBar = (ArEverMaterialSeekBar) findViewById(R.id.playSeekBar);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        nextBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.play_rdi_icn_next, R.drawable.play_rdi_icn_next_prs, -1, -1));
        currentTimeView = (TextView) findViewById(R.id.currentTime);
        totalTimeView = (TextView) findViewById(R.id.totalTime);
        albumSwitcher = (ImageSwitcher) findViewById(R.id.smallAlbumCover);
        ((View) detailPanel.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSmallAlbumPanel();
            }
        });

        // The cover takes the height left over by the bars and controls, but never more than the width minus padding
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int albumSize = getResources().getDisplayMetrics().heightPixels
                - NeteaseMusicUtils.getStatusBarHeight(this) - getResources().getDimensionPixelSize(R.dimen.radioControlContainerHeight)
                - getResources().getDimensionPixelSize(R.dimen.radioPlaySeekBarHeight)
                - getResources().getDimensionPixelSize(R.dimen.radioTitleHeight)
                - NeteaseMusicUtils.dpToPx(18.0f) - getResources().getDimensionPixelSize(R.dimen.radioPlayAlbumPadding) - NeteaseMusicUtils.dpToPx(6.0f)
                - (DeviceUtils.hasNavigationBar() ? NeteaseMusicUtils.getNavigationBarHeight(this) : 0);
        // The cover is capped at the width minus both paddings and then centred. With width 1080
        // and padding 40, a leftover height of 1100 becomes 1000 with padding 40, while a height
        // of 900 stays 900 with padding (1080 - 900) / 2 = 90.
        if (albumSize > screenWidth - getResources().getDimensionPixelSize(R.dimen.radioPlayAlbumPadding) * 2) {
            albumSize = screenWidth - getResources().getDimensionPixelSize(R.dimen.radioPlayAlbumPadding) * 2;
            albumPadding = getResources().getDimensionPixelSize(R.dimen.radioPlayAlbumPadding);
        } else
            albumPadding = (screenWidth - albumSize) / 2;
        albumSwitcher.setInAnimation(inAnimationSet);
        albumSwitcher.setOutAnimation(outAnimationSet);
        albumSwitcher.getLayoutParams().height = albumSize;
        // Both switcher children come from this factory: a cover view that fills the switcher with
        // albumPadding on both sides.
        albumSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AlbumCoverView view = new AlbumCoverView(PlayerRadioActivity.this, null);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setPadding(albumPadding, 0, albumPadding, 0);
                return view;
            }
        });
        ((ImageView) albumSwitcher.getCurrentView()).setImageBitmap(getPlaceholderBitmap());
        // The first view shows the placeholder immediately, without the incoming animation.
        albumSwitcher.setAnimateFirstView(false);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A track whose id is not positive cannot be liked, so only a toast is shown.
                if (getMusicId(currentMusic) <= 0) {
                    ToastUtils.showToast(R.string.musicCantFind);
                } else {
                    // The icon flips at once to the opposite of the stored starred state, before
                    // event 21 is sent and any result arrives.
                    boolean willDelete = MusicInfo.isStarred(getMusicId(currentMusic));
                    setLikeState(!willDelete);
                    StatUtils.logEvent(willDelete ? "g413" : "g412");
                    likeBtn.startAnimation(AnimUtils.loadAnimation(PlayerRadioActivity.this, R.anim.like_music));
                    sendPlayEvent(21, 0, 0, null);
                }
            }
        });
        // The thread must run before its looper is read; getLooper waits until the looper is
        // ready.
        imageLoadThread.start();
        // 1: cover of the current track loaded, 2: cover of the upcoming track preloaded, 3: preload that cover
        imageHandler = new Handler(imageLoadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If the track has changed since the last applied cover (lastMusicId nonzero and
                // different), the bitmap goes into the hidden view and is animated in; otherwise
                // it replaces the visible cover in place. For example, with lastMusicId 0, the
                // first cover never animates.
                if (msg.what == 1) {
                    final String path = ((Object[]) msg.obj)[0].toString();
                    final Bitmap bitmap = (Bitmap) ((Object[]) msg.obj)[1];
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView currentAlbumView;
                            if (currentMusic != null && lastMusicId != 0 && lastMusicId != currentMusic.getId()) {
                                currentAlbumView = getHiddenAlbumView();
                                currentAlbumView.setImageBitmap(bitmap);
                                showNextAlbum();
                            } else {
                                currentAlbumView = getVisibleAlbumView();
                                currentAlbumView.setImageBitmap(bitmap);
                            }
                            // The tag stores the small-image path, which loadAlbumCover compares
                            // to recognise a cover that is already loaded.
                            currentAlbumView.setTag(path);
                            if (currentMusic != null)
                                lastMusicId = currentMusic.getId();
                        }
                    });
                } else if (msg.what == 2) {
                    final String url = ((Object[]) msg.obj)[0].toString();
                    final String path = ((Object[]) msg.obj)[1].toString();
                    final Bitmap bitmap = (Bitmap) ((Object[]) msg.obj)[2];
                    // The preload result is dropped if currentUrls[2] has changed since the
                    // request, so the hidden view holds only the current upcoming cover.
                    if (url.equals(currentUrls[2])) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageView albumView = getHiddenAlbumView();
                                albumView.setImageBitmap(bitmap);
                                albumView.setTag(path);
                            }
                        });
                    }
                } else if (msg.what == 3) {
                    final String url = msg.obj.toString();
                    // Loads the small-image variant and sends the result back as code 2, removing
                    // any older code-2 result that has not yet run.
                    final String path = PlayService.getSmallImageUrl(url);
                    ImageLoader.loadBitmap(path, true, new BitmapLoadListener(PlayerRadioActivity.this, new org.c.a.a.a.a_2() {
                        @Override
                        public void a(Bitmap bitmap, PlatformBitmapFactory bitmapFactory, ExecutorSupplier executorSupplier) {
                            imageHandler.removeMessages(2);
                            Message msg = imageHandler.obtainMessage(2, new Object[]{url, path, bitmap});
                            imageHandler.sendMessage(msg);
                        }
                    }));
                }
            }
        };
        // Like and trash start disabled until the player reports ready.
        likeBtn.setEnabled(isPlayerReady());
        trashBtn.setEnabled(isPlayerReady());
    }

    /**
     * Swaps by flipping visibility instead of using the switcher's showNext; the incoming view is
     * brought to the front while the outgoing one runs its exit animation.
     */
    final void showNextAlbum() {
        View nextAlbumView = getHiddenAlbumView();
        View currentAlbumView = getVisibleAlbumView();

        albumSwitcher.bringChildToFront(nextAlbumView);
        nextAlbumView.setVisibility(View.VISIBLE);
        currentAlbumView.setVisibility(View.GONE);
        currentAlbumView.startAnimation(outAnimationSet);
        nextAlbumView.startAnimation(inAnimationSet);
    }

    /**
     * Decodes the placeholder once and returns the cached bitmap afterwards.
     */
    private Bitmap getPlaceholderBitmap() {
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_disk_play_fm);
        }
        return placeholderBitmap;
    }

    /**
     * Picks the current child if it is visible, else the other child; getHiddenAlbumView makes the
     * opposite choice, so the two never return the same view.
     */
    final ImageView getVisibleAlbumView() {
        return (ImageView) (albumSwitcher.getCurrentView().getVisibility() == View.VISIBLE ? albumSwitcher.getCurrentView() : albumSwitcher.getNextView());
    }

    final ImageView getHiddenAlbumView() {
        return (ImageView) (albumSwitcher.getCurrentView().getVisibility() != View.VISIBLE ? albumSwitcher.getCurrentView() : albumSwitcher.getNextView());
    }

    @Override
    protected void loadAlbumCover(ImageView target, String coverUrl, String coverPath) {
        if (!StringUtils.isEmpty(coverUrl)) {
            getPlaceholderBitmap();
            final String path = PlayService.getSmallImageUrl(coverUrl);
            if (path.equals(getHiddenAlbumView().getTag())) {
                showNextAlbum();
            } else {
                ImageLoader.loadBitmap(path, true, new BitmapLoadListener(this, new org.c.a.a.a.a_2() {
                    @Override
                    public void a(Bitmap bitmap, PlatformBitmapFactory bitmapFactory, ExecutorSupplier executorSupplier) {
                        imageHandler.removeMessages(1);
                        Message msg = imageHandler.obtainMessage(1, new Object[]{path, bitmap});
                        imageHandler.sendMessage(msg);
                    }
                }));
            }
        }
    }

    @Override
    protected void requestCoverImage(String coverUrl, String coverPath) {
        super.requestCoverImage(coverUrl, coverPath);
        baseHandler.removeMessages(15);
        Message msg = baseHandler.obtainMessage(15, new String[]{coverUrl, coverPath});
        baseHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    protected void handleCoverMessage(Message msg) {
        loadAlbumCover(null, ((String[]) msg.obj)[0], ((String[]) msg.obj)[1]);
    }

    @Override
    protected void onIntentReady(Intent intent) {
        // The detail panel is shown once the intent is ready.
        super.onIntentReady(intent);
        detailPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateTrackInfo(PlayState state) {
        super.updateTrackInfo(state);
        // Title, artist and cover are refreshed here only for state type 6, the value that start
        // passes.
        if (state != null && state.type == 6) {
            musicNameView.setText(state.title);
            artistNameView.setText(state.artist);
            // The view that is visible before the load is remembered, so a swap made synchronously
            // by loadAlbumCover can be detected right after it.
            ImageView shownAlbumView = getVisibleAlbumView();
            loadAlbumCover(null, state.coverUrl, state.coverPath);
            // A preloaded cover is swapped in at once, so its id is recorded here. A cover that
            // still loads asynchronously compares the then-current track against this id and
            // records the id itself.
            if (getVisibleAlbumView() != shownAlbumView)
                lastMusicId = state.musicId;
        }
    }

    @Override
    protected void setLikeState(boolean isStarred) {
        likeBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, isStarred ? R.drawable.play_rdi_icn_loved : R.drawable.play_rdi_icn_love,
                isStarred ? R.drawable.play_rdi_icn_loved_prs : R.drawable.play_rdi_icn_love_prs, -1, isStarred ? R.drawable.play_rdi_icn_loved_dis : R.drawable.play_rdi_icn_love_dis));
    }

    @Override
    protected void setProgressValue(int progress) {
        // While the secondary progress is above 10000 and playback progress is still 0, a loading
        // indicator is shown. Otherwise it is hidden, and only a positive progress is applied, so
        // a 0 never moves the bar back.
        if (seekBar.getSecondaryProgress() > 10000 && seekBar.getProgress() == 0) {
            seekBar.showLoading();
        } else {
            seekBar.hideLoading();
            if (progress > 0)
                seekBar.setProgress(progress);
        }
    }

    @Override
    protected boolean setMusicInfo(Object musicInfo, int duration, boolean songChanged) {
        if (!(musicInfo instanceof MusicInfo))
            return false;
        MusicInfo newMusic = (MusicInfo) musicInfo;
        notifyMusicChanged(newMusic);
        if (currentMusic != null && newMusic != null && currentMusic.getId() == newMusic.getId())
            return false;
        currentMusic = newMusic;
        musicNameView.setText(currentMusic.getMusicNameAndTransNames(null, false));
        artistNameView.setText(currentMusic.getSingerName());
        infoPanel.refresh();
        // The info panel is rebound only while it is visible; when hidden, it is bound later by
        // toggleSmallAlbumPanel.
        if (infoPanel.getVisibility() == View.VISIBLE)
            infoPanel.bind(radioType, currentMusic);
        return super.setMusicInfo(musicInfo, duration, songChanged);
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    protected void toggleSmallAlbumPanel() {
        if (infoPanel.getVisibility() != View.GONE || infoPanel.bind(radioType, currentMusic)) {
            Animation infoMask;
            Animation detail;
            // The detail panel toggles with a 200 ms fade; when it reappears, leftover cover
            // animations on both children are cleared first.
            if (detailPanel.getVisibility() == View.VISIBLE) {
                detail = new AlphaAnimation(1.0f, 0.0f);
            } else {
                detail = new AlphaAnimation(0.0f, 1.0f);
                albumSwitcher.getCurrentView().clearAnimation();
                albumSwitcher.getNextView().clearAnimation();
            }
            detail.setDuration(200L);
            detailPanel.setVisibility(detailPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            detailPanel.startAnimation(detail);
            // The fade direction follows the info panel's current visibility, and g416 is logged
            // when that panel is currently GONE.
            if (infoPanel.getVisibility() == View.VISIBLE)
                infoMask = new AlphaAnimation(1.0F, 0.0F);
            else
                infoMask = new AlphaAnimation(0.0F, 1.0F);

            infoMask.setDuration(200L);
            if (infoPanel.getVisibility() == View.GONE)
                StatUtils.logEvent("g416");

            startPanelAnimation(overlayView, infoMask);
        }
    }

    @Override
    protected void setSubtitle(String subtitle) {
    }
}
