/*
 * Builds the my-music page: a header with the login entry, the local song count and the
 * downloading count, above one list that shows local playlists and then the user's online
 * playlists. onCreate inflates the views, starts the local load chain (playlists, then recent
 * songs, then counts) and posts a delayed message. That message opens the second gate for binding
 * local data and starts a login check whose result decides whether favorite songs and private
 * playlists are fetched from the server. localPlaylists and onlinePlaylists are shared with jobs
 * and callbacks and are locked by synchronizing on the lists themselves. Broadcast receivers,
 * registered in onCreate and removed in onDestroy, refresh counts, user info and online lists.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.activity.phone.adapter.MyMusicAdapter;
import com.lenovo.music.business.online.OAuthCallbacks;
import com.lenovo.music.business.online.OnlineAccountManager;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.online.cache.PlaylistEntryCache;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.entry.OnlinePlaylist;
import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.entity.Playlist2;
import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.localsource.localdata.listener.PlaylistSource;
import com.lenovo.music.localsource.localdata.listener.RecentSource;
import com.lenovo.music.localsource.localdata.listener.SongSource;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongListEntity;
import com.lenovo.music.onlinesource.manager.LeServerRepository;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.plugin.adsorbable.AdsorbableListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.SlidingTipPopup;
import com.lenovo.music.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The my music page has a header with login and song counts, and a list of local playlists
 * followed by online ones. Local data, the animation delay and the login state arrive in stages,
 * and bindLocalData waits for the first two.
 */
public class MyMusicActivity extends BaseActivity {
    private static final String TAG = MyMusicActivity.class.getSimpleName();

    /**
     * Title bar widgets; initTitleBar makes both of them toggle the main activity's sliding menu.
     */
    private ImageView menuImage;
    private TextView barText;

    /**
     * One list view carries the header, the local playlists and the online playlists, all fed
     * through one adapter.
     */
    private AdsorbableListView onlineList;
    private MyMusicAdapter adapter;
    private View headView;
    private ImageView headLoginImage;
    private TextView headLoginText;
    private View headLocalText;
    private View headDownText;
    private TextView headLocalNumText;
    private TextView headDownNumText;

    /**
     * Float copy of the header, taken from the list itself. Each header widget below has a twin
     * here, and every setter updates both.
     */
    private View floatView;
    private ImageView floatLoginImage;
    private TextView floatLoginText;
    private View floatLocalText;
    private View floatDownText;
    private TextView floatLocalNumText;
    private TextView floatDownNumText;
    private View localLoadingView;

    /**
     * Created on demand by showLoginProgress and set back to null when dismissed, so each new
     * login shows a fresh dialog.
     */
    private LeProgressDialog loginProgressDialog;

    /**
     * Locked by synchronizing on this list. When present, index 0 holds the recent-songs entry,
     * marked by id -999L.
     */
    private List<Playlist2> localPlaylists = new ArrayList<Playlist2>();
    /**
     * Locked by synchronizing on this list. When present, index 0 holds the favorites entry,
     * marked by playlist id "-888".
     */
    private List<OnlinePlaylist> onlinePlaylists = new ArrayList<OnlinePlaylist>();

    /**
     * Written in the execute step of the job in loadLoginData and read in its onFinished step by
     * refreshUserHead.
     */
    private boolean loggedIn = false;
    // 获取我的收藏私有歌单列表失败(不包括收藏暂无信息)
    private boolean collectSongsPending = false;
    /**
     * Set to true when the private playlist request fails and cleared when it succeeds;
     * onAttachedToWindow retries the request while it is true.
     */
    private boolean collectPlaylistsPending = false;
    /**
     * Read by the title bar and header click handlers to switch pages and toggle the menu.
     */
    private MainActivity mainActivity;

    /**
     * Set by loadHandler. Together with loadDataFinished, it gates bindLocalData.
     */
    private boolean activityFinished = false;
    /**
     * Set by the recent-songs callback in loadRecentlyMusic once the local playlists and recent
     * songs are both in localPlaylists.
     */
    private boolean loadDataFinished = false;
    /**
     * Number of show requests minus hide requests for the login dialog; see showLoginProgress.
     */
    private int loginDialogCount = 0;
    private DragTapTouchListener dragTapListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("Bootstrap", "[" + MyMusicActivity.class.getSimpleName() + ".onCreate()]");
        // Paired with popActivity in onDestroy.
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_music_activity);
        // Order matters here. initViews looks up localLoadingView and the count
        // views, which startLoading uses right after. Receivers are registered last, by
        // registerReceivers.
        this.initViews();
        startLoading();
        registerReceivers();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The sliding tip stays on each focus change until the preference key is true, and it is
        // anchored on the main activity's content container.
        if (!MusicPreferences.getBoolean(this, "sliding_v3.0.x_tip")) {
            SlidingTipPopup.showSlidingTip(this,
                    MusicApp.getMainActivity().findViewById(R.id.content_container), 1);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved.
    }

    @Override
    protected void onDestroy() {
        LogHelper.info("Bootstrap", "[" + MyMusicActivity.class.getSimpleName() + ".onDestory()]");
        // Receivers go first, so no broadcast reaches refresh code after the adapter and lists
        // below are released.
        unregisterMyMusicReceivers();
        if (onlineList != null) {
            // The adapter is detached from the list before release, so the list no longer draws
            // from a released adapter.
            onlineList.setAAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        // Both lists are emptied through MusicUtils after the adapter has let go of them.
        MusicUtils.clearList(localPlaylists);
        MusicUtils.clearList(onlinePlaylists);
        dragTapListener = null;
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Retries the server requests whose last attempt failed, as recorded in the two pending
        // flags.
        if (collectSongsPending) {
            this.loadUserCollectSongs();
        }
        if (collectPlaylistsPending) {
            this.loadUserPlaylists();
        }
    }

    private void initViews() {
        // mainActivity must be set before initTitleBar runs, because its click
        // handlers call into it.
        mainActivity = MusicApp.getMainActivity();
        this.initTitleBar();

        // Init online list view
        onlineList = (AdsorbableListView) findViewById(R.id.mymusic_online_list);
        // The header is inflated with no parent and is attached through setHeaderView below.
        headView = View.inflate(this, R.layout.c_mymusic_headview, null);
        floatView = onlineList.getAFloatview();
        onlineList.setOnDragTapTouchListener(dragTapListener);
        // The drag-tap listener is created from the list's inner list and handed to the adapter.
        dragTapListener = onlineList.getInnerList().createDragTapListener();
        adapter = new MyMusicAdapter(this, onlineList);
        adapter.setDragTapListener(dragTapListener);
        onlineList.setHeaderView(headView);
        onlineList.setAAdapter(adapter);
        ((ImageView) onlineList.findHeaderViewById(R.id.mymusic_top_bg_image))
                .setImageResource(R.drawable.banner_1);
        ((ImageView) onlineList.findFloatViewById(R.id.mymusic_top_bg_image))
                .setImageResource(R.drawable.banner_1);
        headLoginImage = (ImageView) headView.findViewById(R.id.mymusic_login_image);
        floatLoginImage = (ImageView) floatView.findViewById(R.id.mymusic_login_image);
        headLoginText = (TextView) headView.findViewById(R.id.mumusic_login_text);
        floatLoginText = (TextView) floatView.findViewById(R.id.mumusic_login_text);
        // With online features on, both login texts and avatars open login or user info. With them
        // off, the login view is taken off the float view and hidden in the header; INVISIBLE
        // keeps its layout space.
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            headLoginText.setOnClickListener(loginClickListener);
            floatLoginText.setOnClickListener(loginClickListener);
            headLoginImage.setOnClickListener(loginClickListener);
            floatLoginImage.setOnClickListener(loginClickListener);
        } else {
            onlineList.removeAdsorbItem(R.id.login_view);
            headView.findViewById(R.id.login_view).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();

        // Init counts
        floatLocalText = floatView.findViewById(R.id.mumusic_local_text);
        headLocalText = headView.findViewById(R.id.mumusic_local_text);
        floatDownText = floatView.findViewById(R.id.mumusic_down_text);
        headDownText = headView.findViewById(R.id.mumusic_down_text);
        floatLocalNumText = (TextView) floatView.findViewById(R.id.mymusic_local_num_text);
        headLocalNumText = (TextView) headView.findViewById(R.id.mymusic_local_num_text);
        floatDownNumText = (TextView) floatView.findViewById(R.id.mymusic_down_num_text);
        headDownNumText = (TextView) headView.findViewById(R.id.mymusic_down_num_text);
        floatLocalText.setOnClickListener(this.localAllSongsListener);
        headLocalText.setOnClickListener(this.localAllSongsListener);
        // The download entry only works online; offline it is hidden in both copies but keeps its
        // space.
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            floatDownText.setOnClickListener(this.localDownloadListener);
            headDownText.setOnClickListener(this.localDownloadListener);
        } else {
            floatDownText.setVisibility(View.INVISIBLE);
            headDownText.setVisibility(View.INVISIBLE);
        }

        // Looked up here because startLoading shows it right after initViews returns.
        localLoadingView = findViewById(R.id.local_loading_view);
    }

    private void initTitleBar() {

        menuImage = (ImageView) findViewById(R.id.mymusic_menu_image);
        barText = (TextView) findViewById(R.id.mumusic_bar_text);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.toggleSlidingMenu();
            }
        });
        barText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.toggleSlidingMenu();
            }
        });
    }

    /** 监听本地歌曲查询状况 */
    private SongSource.SongListener songCountListener = new SongSource.SongListener() {
        @Override
        public void onSongsChanged(MusicList2 musicList) {
            // Runs each time the song store reports; the header shows the full local song count.
            logInfo("[loadSongAndDownloadCount().onGetMusicList()] <musicList.getCount()="
                    + musicList.getCount() + ">");
            // 设置本地歌曲数量到界面
            setLocalCountText(musicList.getCount());
        }
    };

    /**
     * Does nothing when online features are off, matching the hidden download entry. A count of 3
     * shows as "3" in both copies.
     */
    private void setDownloadCountText(int count) {
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            if (headDownNumText != null) {
                headDownNumText.setText("" + count);
            }
            if (floatDownNumText != null) {
                floatDownNumText.setText("" + count);
            }
        }
    }

    /**
     * Unlike the download count, the local count is shown whether or not online features are on.
     */
    private void setLocalCountText(int count) {
        if (headLocalNumText != null) {
            headLocalNumText.setText("" + count);
        }
        if (floatLocalNumText != null) {
            floatLocalNumText.setText("" + count);
        }
    }

    /**
     * Both download actions re-read the count from DownloadProxy instead of reading it from the
     * intent.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logInfo("[mServiceReceiver.onReceive()] <action=" + action + ">");
            if (action.equals("com.lenovo.music.DownloadService.ADDITEM")
                    || action.equals("com.lenovo.music.DownloadService.STATUS_CHANGE")) {
                setDownloadCountText(DownloadProxy.getInstance().getDownloadingCount());
            }
        }
    };
    /**
     * Broadcast action that takes back one show request for the login dialog.
     */
    String cancelLoadingAction = "com.lenovo.music.cancleloding";

    private BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logInfo("[mLoadingReceiver.onReceive()] <action=" + action+ ">");
            if (action.equals(cancelLoadingAction)) {
                // Only decrements the request counter; the dialog closes only when the counter
                // reaches zero.
                showLoginProgress(false);
            }
        }
    };

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions route as follows: login re-checks the login state and reloads user data,
            // logout clears it, the profile actions repaint the name or avatar, the favorites
            // actions refetch songs or playlists, cache changes recount offline songs, and the
            // sync action refetches all user data without checking login.
            String action = intent.getAction();
            logInfo("[mUserReceiver.onReceive()] <action=" + action + ">");
            if (action.equals("com.lenovo.music.login")) {
                // 已登录
                loadLoginData();
            } else if (action.equals("com.lenovo.music.loginOut")) {
                // 已登出
                onLogout();
            } else if (action.equals("com.lenovo.music.nickname")) {
                // 更新用户信息时
                refreshNickname();
            } else if (action.equals("com.lenovo.music.headUrl")) {
                // 更新用户信息时
                refreshHeadUrl();
            } else if (action.equals("com.lenovo.music.collecfav")) {
                loadUserCollectSongs();
            } else if (action.equals("com.lenovo.music.cache.changed")) {
                refreshOfflineCounts();
            } else if (action.equals("com.lenovo.music.collecfavlist.cancel")
                    || action.equals("com.lenovo.music.collecfavlist.success")) {
                loadUserPlaylists();
            }
            else if(action.equals("com.lenovo.music.activity.phone.MySongsActivity.sync_online_user_data"))
            	loadUserData();
        }
    };

    private void registerReceivers() {
        // All three registrations share one try, so an exception prints its trace and the
        // registrations after it are not made.
        try {
            IntentFilter servicefilter = new IntentFilter();
            servicefilter.addAction("com.lenovo.music.DownloadService.ADDITEM");
            servicefilter.addAction("com.lenovo.music.DownloadService.STATUS_CHANGE");
            registerReceiver(serviceReceiver, servicefilter);

            IntentFilter userFilter = new IntentFilter();
            userFilter.addAction("com.lenovo.music.login");
            userFilter.addAction("com.lenovo.music.loginOut");
            userFilter.addAction("com.lenovo.music.nickname");
            userFilter.addAction("com.lenovo.music.headUrl");
            userFilter.addAction("com.lenovo.music.collecfav");
            userFilter.addAction("com.lenovo.music.cache.changed");
            userFilter.addAction("com.lenovo.music.collecfavlist.cancel");
            userFilter.addAction("com.lenovo.music.collecfavlist.success");
            userFilter.addAction("com.lenovo.music.activity.phone.MySongsActivity.sync_online_user_data");
            registerReceiver(userReceiver, userFilter);

            IntentFilter loadingFilter = new IntentFilter();
            loadingFilter.addAction(cancelLoadingAction);
            registerReceiver(loadingReceiver, loadingFilter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterMyMusicReceivers() {
        // Each unregister call runs only if the calls before it did not throw.
        try {
            unregisterReceiver(serviceReceiver);
            if (userReceiver != null)
                unregisterReceiver(userReceiver);
            if (loadingReceiver != null)
                unregisterReceiver(loadingReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the single delayed message from startLoading; it does not inspect msg.what.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activityFinished = true;
            // Binds only if the recent-songs callback has already set loadDataFinished; otherwise
            // that callback does the bind later.
            bindLocalData(true);
            // The login check starts only after the delay, so server fetches begin after the entry
            // animation.
            loadLoginData();
        }
    };

    private void startLoading() {
        logInfo("[preLoadData()]");
        // Stays visible until the recent-songs callback hides it.
        localLoadingView.setVisibility(View.VISIBLE);
        resetCounts();
        MusicApp musicApp = (MusicApp) getApplication();
        // The delay is the application's total animation duration, so local data is not shown in
        // the list before then.
        loadHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }

    /**
     * Shows zero counts until the real values arrive, then starts the local playlist chain.
     */
    private void resetCounts() {
        setDownloadCountText(0);
        setLocalCountText(0);
        loadLocalPlaylists();
    }

    /** 检索本地歌单 */
    private void loadLocalPlaylists() {
        logInfo("[loadLocalListData()]");
        PlaylistSource.PlaylistListener listener = new PlaylistSource.PlaylistListener() {
            @Override
            public void onPlaylistsChanged(PlaylistList playlistList) {
                setLocalPlaylists(playlistList);
                logInfo("[loadLocalListData().onGetPlaylistList()] <size()="
                        + localPlaylists.size() + ">");
                loadRecentlyMusic();
            }
        };
        LocalStoreProvider.getInstance(this).getPlaylistStore().getPlaylistListAsync(listener);
    }

    private void setLocalPlaylists(PlaylistList playlistList) {
        // Java locks are reentrant, so buildRecentlyPlaylist can lock localPlaylists again while
        // this block holds it.
        synchronized (localPlaylists) {
            Playlist2 recentlyPlaylist = null;
            // The recent-songs entry object is kept across rebuilds. For example, [recent, A] plus
            // stored playlists [B, C] becomes [recent, B, C].
            if (localPlaylists.size() > 0 && localPlaylists.get(0).getId() == -999L) {
                recentlyPlaylist = localPlaylists.get(0);
            }
            if (recentlyPlaylist == null) {
                recentlyPlaylist = buildRecentlyPlaylist((MusicList2) null);
            }
            MusicUtils.clearList(localPlaylists);
            localPlaylists.add(recentlyPlaylist);
            // A null or empty store result leaves only the recent-songs entry.
            if (playlistList != null && playlistList.getCount() > 0) {
                localPlaylists.addAll(playlistList.getPlaylists());
            }
        }
    }

    /** 检索本地最近歌曲 */
    private void loadRecentlyMusic() {
        logInfo("[loadRecentlyMusic()]");
        RecentSource.RecentListener listener = new RecentSource.RecentListener() {
            @Override
            public void onRecentsChanged(MusicList2 musicList) {
                buildRecentlyPlaylist(musicList);
                // Until user data arrives, a favorites entry with zero songs is put in place so
                // the online section is not empty.
                if (onlinePlaylists.size() <= 0) {
                    buildCollectPlaylist((List<LeServerSongEntity>) null);
                }
                // Set before bindLocalData, so this callback does the bind when loadHandler has
                // already fired.
                loadDataFinished = true;
                // No notify here, because bindLocalData notifies once both gates are open. If the
                // delayed message has not fired yet, its own bindLocalData call notifies instead.
                bindOnlineData(false);
                bindLocalData(true);
                localLoadingView.setVisibility(View.INVISIBLE);
                // Counts are loaded only after the list data has been bound.
                loadSongAndDownloadCount();
            }
        };
        LocalStoreProvider.getInstance(this).getRecentMusicStore().getRecentlyMusicListAsync(listener);
    }

    /**
     * Reuses the entry at index 0 when its id is -999L; otherwise it creates one with that id and
     * the recent title and inserts it at index 0. With 12 recent songs its count becomes 12; a
     * null list gives 0.
     */
    private Playlist2 buildRecentlyPlaylist(MusicList2 musicList) {
        Playlist2 recentlyPlaylist = null;
        synchronized (localPlaylists) {
            if (localPlaylists.size() > 0 && -999L == localPlaylists.get(0).getId()) {
                recentlyPlaylist = localPlaylists.get(0);
            }
            if (recentlyPlaylist == null) {
                recentlyPlaylist = new Playlist2();
                recentlyPlaylist.setId(-999L);
                recentlyPlaylist.setName(getResources().getString(R.string.local_record_title));
                localPlaylists.add(0, recentlyPlaylist);
            }
            recentlyPlaylist.setSongIds(musicList);
            recentlyPlaylist.setSongCount((musicList == null) ? 0 : musicList.getCount());
            logInfo("[loadRecentlyMusic().onGetRecentlyList()] <mLocalPlaylists.size()()="
                    + localPlaylists.size() + ", " + recentlyPlaylist.toString() + ">");
        }
        return recentlyPlaylist;
    }

    /** 检索下载中歌曲个数 */
    private void loadSongAndDownloadCount() {
        logInfo("[loadSongAndDownloadCount()]");
        // 获取下载中歌曲个数
        Job2 job = new Job2() {
            // Carries the value from execute to onFinished.
            private int downloadCount = 0;
            @Override
            protected void execute() {
                downloadCount = DownloadProxy.getInstance().getDownloadingCount();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                setDownloadCountText(downloadCount);
                logInfo("[loadSongAndDownloadCount().onGetDownloadCount()] <mDownloadCount="
                        + downloadCount + ">");
            }
        };
        JobRunner.run(job);

        // The same listener field is passed on each call; it updates the local song count.
        LocalStoreProvider.getInstance(this).getSongStore().getMusicListAsync(songCountListener);
    }

    private boolean isLoggedIn() {
        // The login state comes from refreshUser on the user profile manager.
        return UserProfileManager.getInstance().refreshUser(this);
    }

    private void loadLoginData() {
        logInfo("[loadLoginData()]");
        Job2 job = new Job2() {
            @Override
            protected void execute() {
                loggedIn = isLoggedIn();
            }

            // Runs whether or not the user is logged in: the header is repainted and the online
            // list is reset to an empty favorites entry before any user data is fetched.
            @Override
            protected void onFinished() {
                super.onFinished();
                refreshUserHead();
                clearUserData();
                // 绑定数据到UI
                bindOnlineData(true);
                // Logged out, the online section keeps only the favorites entry with zero songs.
                if (loggedIn) {
                    loadUserData();
                }
            }
        };
        JobRunner.run(job);
    }

    /** 获取用户私有歌单和收藏歌曲数据 */
    private void loadUserData() {
        // 拉取我的收藏单曲(主要显示离线缓存)
        loadUserCollectSongs();
        // 获取用户私有歌单列表
        loadUserPlaylists();
    }

    private void loadUserCollectSongs() {
        logInfo("[loadUserCollectSongs()]");
        LeServerRepository.getInstance(this).getSongList(this, new JsonCallback.DetailCallback() {
            @Override
            public void onSuccess(LeServerSongListEntity songList) {
                // With a null body or a null song list, favorites are still rebuilt with zero
                // songs, but collectSongsPending is not cleared.
                int defaultSize = 0;
                ArrayList<LeServerSongEntity> mSongList = null;
                if (songList != null && songList.getSongs() != null) {
                    collectSongsPending = false;
                    // The FavoriteStore flag is cleared once the request has any answer, whether
                    // success or failure.
                    if (FavoriteStore.collectSongsUnanswered) {
                        FavoriteStore.collectSongsUnanswered = false;
                    }
                    // A success re-allows the failure tip, so a later failure streak may show it
                    // again if the preference allows.
                    FavoriteStore.collectSongsTipAllowed = true;
                    mSongList = (ArrayList<LeServerSongEntity>) songList.getSongs();
                }
                buildCollectPlaylist(mSongList);
                logInfo("[loadUserCollectSongs().onFinish()] ("
                        + (mSongList != null ? mSongList.size() : defaultSize) + ")<"
                        + (mSongList == null ? "" : mSongList.toString()) + ">");
                bindOnlineData(true);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                logInfo("[loadUserCollectSongs().onError()] <errorCode=" + errorCode + ", "
                        + "errorMsg=" + errorMsg + ">");
                // Marks the request for a retry in onAttachedToWindow.
                collectSongsPending = true;
                if (FavoriteStore.collectSongsUnanswered) {
                    FavoriteStore.collectSongsUnanswered = false;
                }
                // collectSongsTipAllowed limits the tip to once per failure streak, and the preference makes it
                // once ever. The songs and playlist failures share one preference key, so
                // whichever fails first uses up the single toast.
                if (FavoriteStore.collectSongsTipAllowed) {
                    String tipStr = getResources().getString(
                            R.string.online_get_collect_song_tip_failure);
                    // 如果是第一次提示信息，提示获取失败信息
                    if (!MusicPreferences.getBoolean(MyMusicActivity.this, "collect_playlist_tip_failure")) {
                        ToastUtils.show(MyMusicActivity.this, tipStr);
                        MusicPreferences
                                .putBoolean(MyMusicActivity.this, "collect_playlist_tip_failure", true);
                    }
                    FavoriteStore.collectSongsTipAllowed = false;
                }

            }
        });
    }

    /**
     * playCount holds the total number of songs and songCount holds how many have offline copies.
     * For example, 10 songs with 3 cached gives playCount 10 and songCount 3; a null list gives 0
     * and 0.
     */
    private OnlinePlaylist buildCollectPlaylist(List<LeServerSongEntity> songsList) {
        OnlinePlaylist mySongsPlaylist = null;
        synchronized (onlinePlaylists) {
            // 获取本地“我的收藏”歌单
            if (onlinePlaylists.size() > 0
                    && "-888".equals(onlinePlaylists.get(0).getPlaylistId())) {
                mySongsPlaylist = onlinePlaylists.get(0);
            }
            // 如果没有本地“我的收藏”歌单，则新建
            if (mySongsPlaylist == null) {
                mySongsPlaylist = new OnlinePlaylist();
                mySongsPlaylist.setPlaylistId("-888");
                mySongsPlaylist.setTitle(getResources().getString(R.string.collect_songs));
                onlinePlaylists.add(0, mySongsPlaylist);
            }
            // 设置歌单歌曲数量和列表
            mySongsPlaylist.setPlayCount((songsList == null) ? 0 : songsList.size());
            mySongsPlaylist.setSongs(songsList);
            // 离线歌曲数量
            mySongsPlaylist.setSongCount(countOfflineSongs(mySongsPlaylist.getSongs()));
        }
        return mySongsPlaylist;
    }

    private void loadUserPlaylists() {
        logInfo("[loadUserPlaylists()]");
        LeServerRepository.getInstance(this).getPlaylist(this, new JsonCallback.ItemCallback() {
            
            @Override
            public void onSuccess(LeServerPlaylistListEntity songlistList) {
                // A success answer clears the retry flag and re-allows the failure tip, the same
                // as for favorite songs.
                collectPlaylistsPending = false;
                if (FavoriteStore.collectPlaylistsUnanswered) {
                    FavoriteStore.collectPlaylistsUnanswered = false;
                }
                FavoriteStore.collectPlaylistsTipAllowed = true;

                // A null response is passed on as null, which leaves only the favorites entry in
                // the list.
                setOnlinePlaylists(songlistList == null ? null : songlistList.getPlaylists());
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                logInfo("[loadUserPlaylists().onError()] <errorCode=" + errorCode + ", errorMsg="
                        + errorMsg + ">");
                collectPlaylistsPending = true;
                if (FavoriteStore.collectPlaylistsUnanswered) {
                    FavoriteStore.collectPlaylistsUnanswered = false;
                }
                // The tip is limited as for favorite songs and shares the same preference key.
                if (FavoriteStore.collectPlaylistsTipAllowed) {
                    String tipStr = getResources().getString(
                            R.string.online_get_collect_playlist_tip_failure);
                    if (!MusicPreferences.getBoolean(MyMusicActivity.this, "collect_playlist_tip_failure")) {
                        ToastUtils.show(MyMusicActivity.this, tipStr);
                        MusicPreferences
                                .putBoolean(MyMusicActivity.this, "collect_playlist_tip_failure", true);
                    }
                    FavoriteStore.collectPlaylistsTipAllowed = false;
                }
            }
        });
    }

    /**
     * The favorites entry stays first and every other online entry is rebuilt from the server
     * list; onFinished then binds the result to the adapter.
     */
    private void setOnlinePlaylists(final List<LeServerPlaylistEntity> playlistList) {
        Job2 job = new Job2() {
            @Override
            protected void execute() {
                synchronized (onlinePlaylists) {
                    OnlinePlaylist myCollectPlaylist = null;
                    // 获取“我的收藏”歌单
                    if (onlinePlaylists.size() > 0
                            && "-888" == onlinePlaylists.get(0).getPlaylistId()) {
                        myCollectPlaylist = onlinePlaylists.get(0);
                    }
                    if (myCollectPlaylist == null) {
                        myCollectPlaylist = buildCollectPlaylist((List<LeServerSongEntity>) null);
                    }
                    // The list is emptied and the favorites entry goes back in at index 0 before
                    // the server playlists are appended.
                    MusicUtils.clearList(onlinePlaylists);
                    onlinePlaylists.add(myCollectPlaylist);

                    // 把歌单加入列表
                    if (playlistList == null || playlistList.size() <= 0) {
                        return;
                    }
                    for (int index = 0; index < playlistList.size(); index++) {
                        // Null entries in the server list are skipped.
                        if (playlistList.get(index) == null) {
                            continue;
                        }
                        OnlinePlaylist onlinePlaylist = new OnlinePlaylist();
                        onlinePlaylist.setPlaylistId(playlistList.get(index).getId());
                        onlinePlaylist.setTitle(playlistList.get(index).getTitle());
                        onlinePlaylist.setTag(playlistList.get(index).getLabels());
                        onlinePlaylist.setDescription(playlistList.get(index).getDescription());
                        onlinePlaylist.setPicUrl(playlistList.get(index).getImgUrl());
                        onlinePlaylist.setFromBaidu(false);
                        // As with favorites, playCount holds the total number of songs and
                        // songCount holds how many have offline copies.
                        onlinePlaylist.setPlayCount(playlistList.get(index).getSongs().size());
                        onlinePlaylist.setSongs(playlistList.get(index).getSongs());
                        onlinePlaylist.setSongCount(countOfflineSongs(onlinePlaylist.getSongs()));
                        onlinePlaylist.setExtra(playlistList.get(index));
                        onlinePlaylists.add(onlinePlaylist);
                        // Each playlist id is recorded in FavoriteStore and the entry is put in
                        // the playlist entry cache.
                        FavoriteStore.collectPlayList(MyMusicActivity.this,playlistList.get(index).getId());
                        PlaylistEntryCache.cachePlaylistEntryAsync(onlinePlaylist);
                    }
                }
                logInfo("[loadUserPlaylists().onFinish()] (" + playlistList.size() + ")<"
                        + onlinePlaylists.toString() + ">");
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                bindOnlineData(true);
            }

        };
        JobRunner.run(job);
    }

    /**
     * Counts songs whose id has a cached copy in FavoriteStore. For example, 4 songs with 2 cached
     * gives 2; a null list gives 0.
     */
    private int countOfflineSongs(List<LeServerSongEntity> songList) {
        int count = 0;
        if (songList == null) {
            return count;
        }
        for (LeServerSongEntity entity : songList) {
            count += FavoriteStore.getCachedSong(entity.getId()) == null ? 0 : 1;
        }
        return count;
    }

    /**
     * Triggered by the cache-changed broadcast; it recounts songCount for every online entry,
     * favorites included, then binds.
     */
    private void refreshOfflineCounts() {
        Job2 job = new Job2() {
            @Override
            protected void execute() {
                synchronized (onlinePlaylists) {
                    for (OnlinePlaylist onlinePlaylist : onlinePlaylists) {
                        int offlineCount = countOfflineSongs(onlinePlaylist.getSongs());
                        onlinePlaylist.setSongCount(offlineCount);
                    }
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                bindOnlineData(true);
            }

        };
        JobRunner.run(job);
    }

    /**
     * Binds only when both the delayed message and the recent-songs callback have run; isNotify
     * decides whether the list redraws now.
     */
    private void bindLocalData(boolean isNotify) {
        logInfo("[bindLocalData()] <mActivityInFinished=" + activityFinished + ", "
                + "mLoadDataFinished=" + loadDataFinished + ", "
                + "mLocalPlaylists.size()=" + localPlaylists.size() + ">");
        if (activityFinished && loadDataFinished) {
            adapter.setLocalPlaylists(localPlaylists);
            if (isNotify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike bindLocalData this has no gate, so online entries reach the adapter right away.
     */
    private void bindOnlineData(boolean isNotify) {
        logInfo("[bindOnlineData()] <mActivityInFinished=" + activityFinished + ", "
                + "mLoadDataFinished=" + loadDataFinished + ", "
                + "mOnlinePlaylists.size()=" + onlinePlaylists.size() + ">");

        adapter.setOnlinePlaylists(onlinePlaylists);
        if (isNotify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both local entries switch the main activity's page and show the play bar.
     */
    private View.OnClickListener localAllSongsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainActivity.replacePage(MusicPageType.LOCAL_ALL_SONGS, null);
            mainActivity.showPlayBar(true);
        }
    };

    private View.OnClickListener localDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainActivity.replacePage(MusicPageType.LOCAL_DOWNLOAD, null);
            mainActivity.showPlayBar(true);
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginOrOpenUserInfo();
        }
    };

    /**
     * Public, so other code can trigger it. A logged-in user gets the user info page; otherwise
     * the login dialog is shown while OnlineAccountManager logs in.
     */
    public void loginOrOpenUserInfo() {

        OnlineAccountManager mOAuthHelper = OnlineAccountManager.getInstance();
        if (mOAuthHelper.isLoggedIn(this)) {
            Intent in = new Intent();
            in.setClass(this, LeUserInfoActivity.class);
            startActivity(in);
        } else {
            showLoginProgress(true);
            mOAuthHelper.login(this, null, new OAuthCallbacks.LoginCallback() {
                
                @Override
                public void onLoginResult(boolean isSuccess, String userName) {
                    // Takes back the show request made before login, whatever the result.
                    showLoginProgress(false);
                    if(isSuccess){
                        refreshUserHead();
                    }
                    else{
                        // A failed login that reports "cancel" as the user name gets no toast; any
                        // other failure shows one.
                        if(!"cancel".equals(userName)){
                         // give the failure message to users by toast 
                            String tipStr = getResources().getString(
                                    R.string.com_lenovo_lsf_lenovouser_login_failure);
                            ToastUtils.show(MyMusicActivity.this, tipStr);
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent is in.");
    }

    /**
     * Reads the loggedIn field set by loadLoginData, not a fresh query. The avatar is replaced
     * only when the head URL is non-empty; otherwise the earlier image stays.
     */
    private void refreshUserHead() {
        if (loggedIn) {
            String userName = UserProfileManager.getInstance().getDisplayName();
            String headUrl = UserProfileManager.getInstance().getHeadUrl();
            setUserName(userName);
            if (!TextUtils.isEmpty(headUrl)) {
                if (headLoginImage != null) {
                    headLoginImage.setImageBitmap(UserProfileManager.getInstance().decodeBitmap(headUrl));
                }
                if (floatLoginImage != null) {
                    floatLoginImage.setImageBitmap(UserProfileManager.getInstance().decodeBitmap(headUrl));
                }
            }
        } else {
            setUserName(getResources().getString(R.string.mymusic_login_text_new));
            if (headLoginImage != null) {
                headLoginImage.setImageResource(R.drawable.my_songs_sign_sel);
            }
            if (floatLoginImage != null) {
                floatLoginImage.setImageResource(R.drawable.my_songs_sign_sel);
            }
        }
    }

    /**
     * Each name is cut with an ellipsis at the end to the max width from resources, measured with
     * that text view's own paint.
     */
    private void setUserName(String userName) {
        if (headView != null) {
            CharSequence charSequence = TextUtils.ellipsize(userName, headLoginText.getPaint(),
                    getResources().getDimension(R.dimen.my_songs_login_text_maxwidth), TextUtils.TruncateAt.END);
            headLoginText.setText(charSequence);
        }

        if (floatView != null) {
            CharSequence charSequence = TextUtils.ellipsize(userName, floatLoginText.getPaint(),
                    getResources().getDimension(R.dimen.my_songs_login_text_maxwidth), TextUtils.TruncateAt.END);
            floatLoginText.setText(charSequence);
        }
    }

    /**
     * Resets the header to the login prompt and empties the online list down to a favorites entry
     * with zero songs.
     */
    private void onLogout() {
        setUserName(getResources().getString(R.string.mymusic_login_text_new));
        if (headLoginImage != null) {
            headLoginImage.setImageResource(R.drawable.my_songs_sign_sel);
        }
        if (floatLoginImage != null) {
            floatLoginImage.setImageResource(R.drawable.my_songs_sign_sel);
        }
        clearUserData();
        // 绑定数据到UI
        bindOnlineData(true);

        // Resets the FavoriteStore flags so the next login's requests count as unanswered and may
        // show the failure tip again.
        FavoriteStore.collectPlaylistsUnanswered = true;
        FavoriteStore.collectSongsUnanswered = true;
        FavoriteStore.collectSongsTipAllowed = true;
        FavoriteStore.collectPlaylistsTipAllowed = true;
    }

    private void clearUserData() {
        logInfo("[clearUserData()]");
        // Each entry is released before the list is cleared, then an empty favorites entry is
        // rebuilt at index 0; the nested lock in buildCollectPlaylist is reentrant.
        synchronized (onlinePlaylists) {
            if (onlinePlaylists.size() > 0) {
                for (OnlinePlaylist onlinePlaylist : onlinePlaylists) {
                    onlinePlaylist.release();
                }
                onlinePlaylists.clear();
            }
            this.buildCollectPlaylist((List<LeServerSongEntity>) null);
        }
    }

    private void refreshNickname() {
        String userName = UserProfileManager.getInstance().getDisplayName();
        setUserName(userName);
    }

    /**
     * Unlike refreshUserHead, the avatar is replaced even when the head URL is empty.
     */
    private void refreshHeadUrl() {
        String headUrl = UserProfileManager.getInstance().getHeadUrl();
        if (headLoginImage != null) {
            headLoginImage.setImageBitmap(UserProfileManager.getInstance().decodeBitmap(headUrl));
        }
        if (floatLoginImage != null) {
            floatLoginImage.setImageBitmap(UserProfileManager.getInstance().decodeBitmap(headUrl));
        }
    }

    /**
     * Synchronized on the activity. Example: two show calls raise the counter to 2 and the dialog
     * is shown once; one hide brings it to 1 and the dialog stays; a second hide brings it to 0,
     * dismisses the dialog and drops it.
     */
    private synchronized void showLoginProgress(boolean isShow) {
        if (isShow) {
            loginDialogCount++;
        }
        else {
            loginDialogCount--;
        }
        if (isShow) {
            if (loginDialogCount <= 0) {
                return;
            }
            if (loginProgressDialog == null) {
                loginProgressDialog = LeProgressDialog.create(MyMusicActivity.this,
                        R.string.progress_dialog_logging, true);
            }
            if (loginProgressDialog != null) {
                if (!loginProgressDialog.isShowing()) {
                    loginProgressDialog.show();
                }
            }
        }
        else {
            if (loginDialogCount != 0) {
                return;
            }
            if (loginProgressDialog != null) {
                if (loginProgressDialog.isShowing()) {
                    loginProgressDialog.dismiss();
                }
            }
            loginProgressDialog = null;
        }
    }

    /**
     * All log lines from this page share the class's simple name as their tag.
     */
    private void logInfo(String infoStr) {
        LogHelper.info(TAG, infoStr);
    }
}
