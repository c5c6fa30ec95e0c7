/*
 * Shows one artist's page: a header with a background image and subscribe and profile buttons,
 * above a four-tab pager whose first page (an ArtistTopSongsFragment) supplies the Artist that the
 * buttons, playback and play list read. The artist id comes from the "artistId" intent extra;
 * refreshArtist reads it in onCreate and onNewIntent, and when it changes the header and every
 * page fragment are reset. Touch and scroll listeners are attached only to the current page's list
 * and are re-attached in onAttachFragment and onPageSelected. A touch drag stretches the header
 * between minHeaderHeight and maxHeaderHeight, while list scrolling, when no drag is under way,
 * shrinks it toward toolbar plus tab strip height and sets the toolbar and button alpha from that
 * height.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.fragment.ArtistOverlayFragment;
import com.netease.cloudmusic.fragment.ArtistTopSongsFragment;
import com.netease.cloudmusic.fragment.BaseFragment;
import com.netease.cloudmusic.fragment.ContainerFragment;
import com.netease.cloudmusic.fragment.TrackListFragment;
import com.netease.cloudmusic.meta.Artist;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.task.OnSubscribeListener;
import com.netease.cloudmusic.task.SubscribeArtistTask;
import com.netease.cloudmusic.ui.DialogUtils;
import com.netease.cloudmusic.ui.HeightAnimation;
import com.netease.cloudmusic.ui.NeteaseMusicViewPager;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.PagerSlidingTabStrip;
import com.netease.cloudmusic.ui.drawable.AlphaBitmapDrawable;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.viewcompat.helper.AlphaHelper;

import org.image.load.base.callback.BitmapCallback;

import java.util.List;

public class ArtistActivity extends BaseActivity {

    /**
     * Tab labels for indices 0 to 3 (top songs, albums, MVs, details); updateCounts rewrites
     * indices 1 and 2 to add their counts.
     */
    private String[] titles = new String[4];

    private TextView btnSubscribe;
    ImageView artistBackground;
    View headerView;

    private TextView profileHomePageBtn;
    /**
     * True only when updateCounts got a profile id above zero; updateHeaderAlpha touches the
     * profile button only when this is set, so it stays hidden for artists without one.
     */
    private boolean profileVisible;

    private long artistId;

    /**
     * Toolbar height including the status bar on translucent devices; together with the tab strip
     * height it is the lowest height the header collapses to while the list scrolls.
     */
    int toolbarHeight;

    /**
     * Resting header height: artistBgMinHeight plus action bar plus, on translucent devices,
     * status bar; a released drag animates back to it.
     */
    int minHeaderHeight;
    /**
     * Upper bound for stretching the header by dragging; pinned to minHeaderHeight when there is
     * no background url or the bitmap cannot be scaled, which disables stretching.
     */
    int maxHeaderHeight;
    /**
     * Y of the previous touch event; 0 means no reference point yet, and onScroll resets it to 0
     * so the next move starts fresh.
     */
    float lastTouchY;

    /**
     * True while a touch move is resizing the header; onScroll skips its own resizing while set so
     * the two don't fight over the height.
     */
    boolean dragging = false;
    int scrollState;

    /**
     * Alpha last applied to the toolbar background; setHeaderAlpha compares against it to skip
     * repeated updates.
     */
    private float headerAlpha;

    private ArtistOverlayFragment artistFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (viewPager != null && getCurrentPage() == 0) {
            updateTouchListeners();
            updateScrollListeners();
        }
    }
    @Override
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException ignored) {
            }

        } else {
            super.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_page);
        setTitle(R.string.artist);

        titles[0] = getResources().getString(R.string.artistTOP50);
        titles[1] = getResources().getString(R.string.album);
        titles[2] = getResources().getString(R.string.mv);
        titles[3] = getResources().getString(R.string.artistDetail);

        btnSubscribe = (TextView) findViewById(R.id.subscribeBtn);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing needs the Artist from the top-songs page, so clicks before it has
                // loaded do nothing; logged-out users are sent to login, and after the task
                // reports a change the button is redrawn.
                StatUtils.logEvent("i115");
                Artist artist = getArtist();
                if (artist != null) {
                    if (NeteaseMusicUtils.needLogin()) {
                        LoginActivity.start((Context) ArtistActivity.this);
                    } else {
                        new SubscribeArtistTask(ArtistActivity.this, artist, new OnSubscribeListener() {
                            @Override
                            public void onSubscribeChanged(int result) {
                                updateSubscribeButton();
                            }
                        }, true).executeTask(new Void[0]);
                    }
                }
            }
        });

        headerView = findViewById(R.id.artistHeader);
        artistBackground = (ImageView) findViewById(R.id.artistBackground);

        profileHomePageBtn = (TextView) findViewById(R.id.profileHomePageBtn);
        // Stays hidden until updateCounts reports a profile id above zero.
        profileHomePageBtn.setVisibility(View.GONE);
        profileHomePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logEvent("i115");
                Artist artist = getArtist();
                if (artist != null) {
                    ProfileActivity.start(ArtistActivity.this, artist.getAccountId());
                }
            }
        });
        profileHomePageBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_btn_icn_artist, 0, 0, 0);
        profileHomePageBtn.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.profile_btn_alpha, R.drawable.profile_btn_alpha_prs, -1, -1));
        profileHomePageBtn.setPadding(NeteaseMusicUtils.dpToPx(11.0F), 0, NeteaseMusicUtils.dpToPx(11.0F), 0);
        profileHomePageBtn.setText(R.string.openProfileHomePage);
        initViews();
        int size;
        // For example a 200 px artistBgMinHeight, 56 px action bar and 24 px translucent status
        // bar give a minHeaderHeight of 280.
        size = getResources().getDimensionPixelSize(R.dimen.artistBgMinHeight);
        size += NeteaseMusicUtils.getActionBarHeight(this);
        if (DeviceUtils.isTranslucentStatusBar()) {
            size += NeteaseMusicUtils.getStatusBarHeight((Context) this);
        }
        minHeaderHeight = size;
        maxHeaderHeight = getMaxBackgroundHeight();
        // The header starts at its resting height; only a touch drag grows it toward
        // maxHeaderHeight.
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , minHeaderHeight));
        toolbarHeight = getToolbarHeight();
        // Must run after setContentView and the artistBackground lookup, because it writes the
        // default banner into that view and into the toolbar background.
        refreshArtist();
    }

    /**
     * Includes the status bar only when it is translucent, matching the extra padding added in
     * setupStatusBarPadding.
     */
    private int getToolbarHeight() {
        return DeviceUtils.isTranslucentStatusBar() ? NeteaseMusicUtils.getActionBarHeightWithStatusBar(this) : NeteaseMusicUtils.getActionBarHeight(this);
    }

    @Override
    protected boolean usesMiniPlayer() {
        return false;
    }

    @Override
    protected boolean usesToolbar() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupStatusBarPadding();
    }
    @Override
    protected void setupStatusBarPadding() {
        super.setupStatusBarPadding();
        if (DeviceUtils.isTranslucentStatusBar()) {
            setTranslucentStatusBar(true);
            toolbar.setPadding(toolbar.getPaddingLeft()
                    , NeteaseMusicUtils.getStatusBarHeight((Context) this)
                    , toolbar.getPaddingRight()
                    , toolbar.getPaddingBottom());
            ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).height += NeteaseMusicUtils.getStatusBarHeight((Context) this);
        }
    }

    /**
     * The new AlphaBitmapDrawable is given the stored alpha with force set, because the equality
     * check in setHeaderAlpha would otherwise skip an unchanged value.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        DeviceUtils.setBackground(toolbar, new AlphaBitmapDrawable(bitmap));
        setHeaderAlpha(headerAlpha, true);
    }

    public void setHeaderAlpha(float alpha) {
        setHeaderAlpha(alpha, false);
    }

    /**
     * Expects the toolbar background to be the AlphaBitmapDrawable installed by
     * setBackgroundBitmap, which refreshArtist provides during onCreate.
     */
    public void setHeaderAlpha(float alpha, boolean force) {
        if (headerAlpha != alpha || force) {
            headerAlpha = alpha;
            ((AlphaBitmapDrawable) getToolbar().getBackground()).setAlphaLevel(alpha);
        }
    }

    /**
     * Gives the tab titles, view pager, tab strip and ArtistPagerAdapter to the base class, then
     * binds them together.
     */
    private void initViews() {
        setTabTitles(titles);
        setViewPager((NeteaseMusicViewPager) findViewById(R.id.viewPager));
        setTabStrip((PagerSlidingTabStrip) findViewById(R.id.tabLayout));
        setPagerAdapter(new ArtistPagerAdapter(this, getSupportFragmentManager()));
        bindPager();
    }

    /**
     * Refreshes the subscribe button, shows the profile button only for a profile id above zero,
     * and rebuilds the album and MV tab titles with their count in smaller grey text.
     */
    public void updateCounts(int albumCount, int mvCount, long profileId) {
        updateSubscribeButton();
        if (profileId > 0) {
            profileVisible = true;
            profileHomePageBtn.setVisibility(View.VISIBLE);
        } else {
            profileVisible = false;
            profileHomePageBtn.setVisibility(View.GONE);
        }
        titles[1] = getString(R.string.album) + " " + albumCount;
        titles[2] = getString(R.string.mv) + " " + mvCount;
        NeteaseMusicApplication.getInstance().getThemeManager();
        // Only tabs 1 and 2 carry counts; the top-songs and details titles keep their plain
        // labels.
        for (int i = 1; i <= 2; i++) {
            SpannableString spanText = new SpannableString(titles[i]);
            // Characters from the last space to the end get the grey colour and 10dp size. The
            // title is label, space, count.
            int countStart = titles[i].lastIndexOf(' ');
            // For a title such as "Album 12", countStart is 5 and both spans cover " 12", indices
            // 5 up to 8.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_c5_888)), countStart, titles[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new AbsoluteSizeSpan(10, true), countStart, titles[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTabTitle(i, spanText);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean isArtistChanged;
        isArtistChanged = refreshArtist();
        if(isArtistChanged){
            btnSubscribe.setVisibility(View.GONE);
            if (profileHomePageBtn != null) {
                profileHomePageBtn.setVisibility(View.GONE);
            }
            headerView.getLayoutParams().height = minHeaderHeight;
            // An expansion fraction of 1 makes the toolbar background transparent (1 - 1 = 0) and
            // shows the buttons at full alpha, matching the collapsed-to-rest header.
            updateHeaderAlpha(1.0F);
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                // Every page fragment that exists is cast to Resettable, so each page class must
                // implement it.
                BaseFragment fragment = getFragment(i);
                if (fragment != null) {
                    ((Resettable) fragment).reset();
                }
            }
            // Selecting page 0 from another page triggers onPageSelected, which loads its data;
            // when page 0 is already current no selection event fires, so it is loaded directly.
            if (getCurrentPage() != 0) {
                selectPage(0);
                selectPage(0);
            }else{
                getFragment(0).loadData(null);
            }
        }
    }

    /**
     * Returns true only for a valid id that differs from the previous one; a missing extra reads
     * as 0, which shows a toast, finishes and returns false. In onCreate artistId starts at 0, so
     * any valid id counts as a change and the default banner is installed.
     */
    private boolean refreshArtist() {
        Intent intent = getIntent();
        long lastArtistId = artistId;
        artistId = intent.getLongExtra("artistId", 0);
        if (artistId <= 0) {
            ToastUtils.show(ArtistActivity.this, R.string.artistCantFind);
            finish();
        } else {
            if(lastArtistId != artistId) {
                artistBackground.setImageBitmap(scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_artist_ban)));
                setBackgroundBitmap(((BitmapDrawable) artistBackground.getDrawable()).getBitmap());
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until the top-songs page has an Artist; icon and text both follow isSubscribed.
     */
    final void updateSubscribeButton() {
        Artist artist = getArtist();
        if (artist != null) {
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(artist.isSubscribed() ? R.drawable.profile_btn_icn_check : R.drawable.profile_btn_icn_add, 0, 0, 0);
            btnSubscribe.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.profile_btn_alpha, R.drawable.profile_btn_alpha_prs, -1, -1));
            btnSubscribe.setPadding(NeteaseMusicUtils.dpToPx(11.0F), 0, NeteaseMusicUtils.dpToPx(11.0F), 0);
            btnSubscribe.setText(artist.isSubscribed() ? R.string.collected : R.string.collect);
        }
    }

    /**
     * Height of the tab strip, the part of the header that stays on screen.
     */
    public int getPinnedHeight() {
        return tabStrip.getHeight();
    }

    public long getArtistId() {
        return artistId;
    }

    /**
     * The Artist lives in the first page's fragment; null while that fragment is not created.
     */
    public Artist getArtist() {
        ArtistTopSongsFragment fragment = (ArtistTopSongsFragment) getFragment(0);
        if (fragment == null) {
            return null;
        }
        return fragment.getArtist();
    }

    public void loadBackground(String url) {
        // Without a url the header can no longer be stretched; the request still asks for an image
        // resized to screen width and the maximum background height.
        if (StringUtils.isEmpty(url)) {
            maxHeaderHeight = minHeaderHeight;
        }
        ImageLoader.loadBitmap(NeteaseMusicUtils.getResizedImageUrl(url, getResources().getDisplayMetrics().widthPixels, getMaxBackgroundHeight()), false, new BitmapLoadListener(ArtistActivity.this, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap param0, PlatformBitmapFactory param1, ExecutorSupplier param2) {
                // Results arriving after the activity started finishing are dropped; scaleBitmap
                // recomputes maxHeaderHeight from the real image.
                if (!isFinishing()) {
                    Bitmap bitmap;
                    bitmap = scaleBitmap(param0);
                    artistBackground.setImageBitmap(bitmap);
                    setBackgroundBitmap(bitmap);
                }
            }
        }));
    }

    /**
     * Scales to screen width keeping the aspect ratio: a 640×400 source on a 1080 px screen
     * becomes 1080×675, and maxHeaderHeight becomes the smaller of 675 and getMaxBackgroundHeight.
     * On OutOfMemoryError or a null source (NullPointerException) it returns null and pins
     * maxHeaderHeight to minHeaderHeight.
     */
    private Bitmap scaleBitmap(Bitmap source) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        double newWidth = screenWidth * 1D;
        try {
            Bitmap bitmap = Bitmap.createScaledBitmap(source, screenWidth, (int) (newWidth / source.getWidth() * source.getHeight()), false);
            if (bitmap != null) {
                maxHeaderHeight = Math.min(getMaxBackgroundHeight(), bitmap.getHeight());
                source = bitmap;
            }
        } catch (OutOfMemoryError error) {
            maxHeaderHeight = minHeaderHeight;
            source = null;
        } catch (NullPointerException e) {
            maxHeaderHeight = minHeaderHeight;
            source = null;
        }
        return source;
    }

    /**
     * Smaller of three times artistBgMinHeight and three quarters of the screen height; a 200 px
     * dimension on a 1920 px screen gives min(600, 1440) = 600.
     */
    private int getMaxBackgroundHeight() {
        return (int) Math.min(getResources().getDimension(R.dimen.artistBgMinHeight)*3.0F, getResources().getDisplayMetrics().heightPixels * 3 / 4);
    }

    /**
     * Only the current page's list gets the drag listener; the others are cleared so hidden pages
     * can't resize the header. Each page view must contain a PagerListView with id pagerListview.
     */
    private void updateTouchListeners() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            Fragment fragment = getFragment(i);
            if (fragment != null && fragment.getView() != null) {
                final PagerListView listView = (PagerListView) fragment.getView().findViewById(R.id.pagerListview);
                if (i == viewPager.getCurrentItem()) {
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false lets the list scroll as usual; true consumes the
                            // event so only the header moves.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    lastTouchY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float touchY = event.getY();
                                    // With no reference point (after onScroll reset it) the first
                                    // move only records its position.
                                    if (lastTouchY == 0) {
                                        lastTouchY = touchY;
                                        break;
                                    }
                                    // Negative when the finger moves up: going from 500 to 480
                                    // gives -20 and shrinks the header by 20 px, clamped at
                                    // minHeaderHeight.
                                    int scrollY = (int) (touchY - lastTouchY);
                                    lastTouchY = touchY;
                                    dragging = false;
                                    if (scrollY < 0) {
                                        //scroll page up
                                        if (headerView.getLayoutParams().height > minHeaderHeight) {
                                            dragging = true;
                                            headerView.getLayoutParams().height += scrollY;
                                            if (headerView.getLayoutParams().height < minHeaderHeight) {
                                                headerView.getLayoutParams().height = minHeaderHeight;
                                            }
                                            headerView.requestLayout();
                                            if (headerView.getLayoutParams().height > minHeaderHeight) {
                                                //update list space height
                                                View listSpace = ((ViewGroup) listView.getChildAt(0)).getChildAt(0);
                                                listSpace.getLayoutParams().height = headerView.getLayoutParams().height;
                                                listSpace.requestLayout();
                                                // The event is consumed only while the header is
                                                // still above its minimum; once it reaches the
                                                // minimum, moves fall through and scroll the list.
                                                return true;
                                            }
                                        }
                                    } else {
                                        //scroll page down
                                        if (listView.getChildAt(0) == null) {
                                            // An empty list has nothing to align, so the move is
                                            // consumed and ignored.
                                            return true;
                                        }
                                        // Stretching only happens while the list is at its very
                                        // top, its first row at offset 0, and the header is within
                                        // its bounds.
                                        if (headerView.getLayoutParams().height >= minHeaderHeight &&
                                                headerView.getLayoutParams().height <= maxHeaderHeight &&
                                                listView.getChildAt(0).getTop() == 0) {
                                            dragging = true;
                                            headerView.getLayoutParams().height += scrollY;
                                            if (headerView.getLayoutParams().height > maxHeaderHeight) {
                                                headerView.getLayoutParams().height = maxHeaderHeight;
                                            }
                                            headerView.requestLayout();
                                            if (headerView.getLayoutParams().height > minHeaderHeight) {
                                                //update list space height
                                                View listSpace = ((ViewGroup) listView.getChildAt(0)).getChildAt(0);
                                                listSpace.getLayoutParams().height = headerView.getLayoutParams().height;
                                                listSpace.requestLayout();
                                            }
                                            return true;
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // On release a stretched header springs back to
                                    // minHeaderHeight over 300 ms, with the spacer animated
                                    // alongside so the list follows.
                                    dragging = false;
                                    if (headerView.getLayoutParams().height > minHeaderHeight) {
                                        HeightAnimation anim = DialogUtils.createHeightAnimation(headerView, 300, minHeaderHeight);
                                        headerView.startAnimation(anim);
                                        if (listView.getChildAt(0) != null) {
                                            View listSpace = ((ViewGroup) listView.getChildAt(0)).getChildAt(0);
                                            listSpace.startAnimation(DialogUtils.createHeightAnimation(listSpace, 300, minHeaderHeight));
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    dragging = false;
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    listView.setOnTouchListener(null);
                }
            }
        }
    }

    /**
     * Only the current page's list reports scrolling; other lists are cleared so their scrolling
     * can't move the header.
     */
    private void updateScrollListeners() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment != null && fragment.getView() != null) {
                final ListView listView = (ListView) fragment.getView().findViewById(R.id.pagerListview);
                if (i == viewPager.getCurrentItem()) {
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            ArtistActivity.this.scrollState = scrollState;
                            // When scrolling stops, each other page's list is placed with row 1 at
                            // the header's height, so switching tabs shows content aligned under
                            // the header; lists already scrolled past the top are left alone
                            // unless the header is taller than the tab strip.
                            if (scrollState == SCROLL_STATE_IDLE) {
                                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                    if (i != viewPager.getCurrentItem()) {
                                        BaseFragment otherFragment = getFragment(i);
                                        if (otherFragment != null && otherFragment.getView() != null) {
                                            ListView otherListView = (ListView) otherFragment.getView().findViewById(R.id.pagerListview);
                                            if (otherListView.getFirstVisiblePosition() == 0 || headerView.getLayoutParams().height > tabStrip.getHeight()) {
                                                otherListView.setSelectionFromTop(1, headerView.getLayoutParams().height);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Skipped while a touch drag owns the header height.
                            if (!dragging) {
                                lastTouchY = 0;
                                ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                                // While the first row is visible the header is minHeaderHeight
                                // plus that row's top, which goes negative as it scrolls away: 280
                                // with top -100 gives 180, clamped between toolbar plus tab strip
                                // (say 80 + 48 = 128) and 280.
                                if (firstVisibleItem == 0) {
                                    lp.height = minHeaderHeight + view.getChildAt(0).getTop();
                                } else {
                                    lp.height = toolbarHeight + tabStrip.getHeight();
                                }
                                if (lp.height < toolbarHeight + tabStrip.getHeight()) {
                                    lp.height = toolbarHeight + tabStrip.getHeight();
                                } else if (lp.height > minHeaderHeight) {
                                    lp.height = minHeaderHeight;
                                }
                                headerView.setLayoutParams(lp);
                                // Expansion fraction from 0 when collapsed to 1 at rest: with the
                                // numbers above, (180 - 128) / (280 - 128) = 52 / 152, about 0.34.
                                float maxScroll = (float) (minHeaderHeight - toolbarHeight - tabStrip.getHeight());
                                float currentScroll = (float) (lp.height - toolbarHeight - tabStrip.getHeight());
                                updateHeaderAlpha(1f * currentScroll / maxScroll);
                            }
                        }
                    });
                } else {
                    listView.setOnScrollListener(null);
                }
            }
        }
    }

    /**
     * Takes the header's expansion fraction; the toolbar background gets 1 - alpha, growing opaque
     * as the header collapses, while the buttons fade with alpha and are hidden at exactly 0. The
     * profile button is touched only when profileVisible is set.
     */
    private void updateHeaderAlpha(float alpha) {
        setHeaderAlpha(1 - alpha);
        if (alpha == 0) {
            btnSubscribe.setVisibility(View.GONE);
            if (profileVisible) {
                profileHomePageBtn.setVisibility(View.GONE);
            }
        } else {
            btnSubscribe.setVisibility(View.VISIBLE);
            if (profileVisible) {
                profileHomePageBtn.setVisibility(View.VISIBLE);
                AlphaHelper.setAlpha(profileHomePageBtn, alpha);
            }
            AlphaHelper.setAlpha(btnSubscribe, alpha);
        }
    }


    /**
     * REORDER_TO_FRONT brings a running instance forward, which then gets the new artist through
     * onNewIntent.
     */
    public static void start(Context context, long artistId) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("artistId", artistId);
        context.startActivity(intent);
    }

    public static void startWithSource(Context context, long artistId, long sourceId) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("artistId", artistId);
        // The source id is stored under TrackListFragment.EXTRA_SOURCE_ID; nothing in this class
        // reads it.
        intent.putExtra(TrackListFragment.EXTRA_SOURCE_ID, sourceId);
        context.startActivity(intent);
    }

    @Override
    public BaseFragment getFragment(int index) {
        // Looks a page fragment up by a fixed tag prefix plus its index; null while that page is
        // not created.
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131624092:" + index);
    }

    public int getMinHeight() {
        return minHeaderHeight;
    }

    @Override
    public void onPageSelected(int index){
        // Moves both listeners to the new page, asks it to load, aligns its list under the header
        // with the same rule as onScrollStateChanged, then logs a stat event for pages 1 to 3.
        super.onPageSelected(index);
        updateScrollListeners();
        updateTouchListeners();
        BaseFragment fragment;
        fragment = getFragment(index);
        if (fragment != null) {
            fragment.loadData(null);
        }
        BaseFragment currentFragment = getFragment(getCurrentPage());
        PagerListView listView = currentFragment != null && currentFragment.getView() != null ? (PagerListView) currentFragment.getView().findViewById(R.id.pagerListview) : null;
        if (listView != null && (headerView.getLayoutParams().height > tabStrip.getHeight() || listView.getFirstVisiblePosition() == 0)) {
            listView.setSelectionFromTop(1, headerView.getLayoutParams().height);
        }

        if(index == 1){
            StatUtils.logEvent("i112");
        }else if (index == 3){
            StatUtils.logEvent("i113");
        }else if (index == 2){
            StatUtils.logEvent("i161");
        }
    }

    public ArtistTopSongsFragment getCurrentArtistFragment(){
        // Always page 0, whichever tab is showing.
        return (ArtistTopSongsFragment) getFragment(0);
    }

    @Override
    protected void onPlaybackEvent(long id, int event, long extra){
        // Playback events reach the top-songs page only once it reports ready.
        ArtistTopSongsFragment fragment = getCurrentArtistFragment();
        if (fragment != null && fragment.isReady()){
            fragment.onPlaybackEvent(id, event, extra);
        }
    }

    public List<MusicInfo> getPlayList() {
        // Null while page 0 is not created.
        return getCurrentArtistFragment() != null ? getCurrentArtistFragment().getMusicList() : null;
    }

    public PlayExtraInfo getPlayExtraInfo() {
        return getCurrentArtistFragment() != null ? getCurrentArtistFragment().getPlayExtraInfo() : null;
    }

    public void addArtistFragment(){
        // The overlay goes on the back stack, so goBack pops it before closing the activity;
        // commitAllowingStateLoss lets it commit even after state was saved.
        artistFragment = (ArtistOverlayFragment) Fragment.instantiate(this, ArtistOverlayFragment.class.getName(), null);
        getSupportFragmentManager().beginTransaction().add(R.id.artistContainer, artistFragment, ContainerFragment.TAG).addToBackStack(null).commitAllowingStateLoss();
    }
}
