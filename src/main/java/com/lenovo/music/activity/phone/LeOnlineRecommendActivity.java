/*
 * Shows the online recommendation page: a header of focus pictures above a list with a playlist
 * section, one album row and a song section. Loading runs as a chain that starts after a delay set
 * in onCreate: focus list, then playlists, then new albums, then fresh songs. Each result goes to
 * networkView.checkResultCode, and networkView, with this activity as its OnlineLoadListener,
 * reports back through onComplete, onNoData or onNoNetwork, after which handleLoadedData binds the
 * result and starts the next request. A stage that reports no network is remembered in loadType,
 * so onRetry resumes there. RecommendAdapter builds its rows from the shared item lists, and
 * onDestroy cancels pending handler work and releases the lists, views and image caches.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.FavSongCollectionListener;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.online.cache.PlaylistEntryCache;
import com.lenovo.music.entry.OnlinePlaylist;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks;
import com.lenovo.music.onlinesource.callback.FocusCallbacks;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.callback.FreshMusicCallbacks;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.FocusList2;
import com.lenovo.music.onlinesource.model.FocusPic;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;
import com.lenovo.music.onlinesource.model.Playlist2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.LeLoadingView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线推荐页面
 */
public class LeOnlineRecommendActivity extends BaseActivity implements AlbumCallbacks.AlbumLoadCallbacks,
        FocusCallbacks.FocusListCallback, FreshMusicCallbacks.FreshMusicLoadCallback,
        PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback, LeNetworkUnavailableView.OnlineLoadListener {
    protected static final String TAG = LeOnlineRecommendActivity.class.getSimpleName();

    /**
     * Section titles indexed by positionToGroup: 0 for the playlist header, 1 for the album
     * header, 2 for the song header. getView reads this array only for type-1 rows, which are
     * exactly the three positions positionToGroup maps, so the index stays within 0..2.
     */
    private static final int[] GROUP_TITLES = { R.string.online_recommend_group_title_playlist,
            R.string.online_recommend_group_title_album,
            R.string.online_recommend_group_title_songs };

    /**
     * Only the size of this list is read: 5, used as the adapter's fixed row count in getCount and
     * as getViewTypeCount. The item view types 1 to 4 must stay below that count. -1 equals
     * AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of that type are not recycled.
     */
    private static List<Integer> VIEW_TYPES = new ArrayList<Integer>();

    static {
        VIEW_TYPES.clear();
        VIEW_TYPES.add(2);
        VIEW_TYPES.add(3);
        VIEW_TYPES.add(4);
        VIEW_TYPES.add(1);
        VIEW_TYPES.add(-1);
    }

    /**
     * Hidden when the playlist page is handled, and shown again by PhotoLoadedListener once a
     * focus image has loaded and the mask delay has passed.
     */
    private View topTitleBg;
    private DragTapListView listView;
    private RecommendAdapter adapter;
    /**
     * List header holding up to 4 focus pictures. It is added to the list in initViews, but it
     * only receives its items when the playlist page is handled, one stage after the focus list
     * arrives.
     */
    private LeOnlineRecommendFocusView focusView;
    private LeLoadingView loadingView;
    private LeNetworkUnavailableView networkView;
    /**
     * Shared by the focus header, the playlist rows and the album row. onDestroy clears both its
     * memory cache and its other cache.
     */
    private ImageLoadHelper photoLoader;

    /**
     * Set to this in initViews. Every load method and the adapter use it, so initViews must run
     * before scheduleLoad.
     */
    private Context context;

    /**
     * Shared with RecommendAdapter: row count and row positions come from the sizes of
     * playlistItems and songItems, while albumItems fills the single album row. Each list is
     * replaced, not appended to, when its stage loads with data.
     */
    private List<Playlist2> playlistItems;
    private List<Album2> albumItems;
    private List<Music2> songItems;
    private List<FocusPic> focusItems;

    /**
     * The stage whose request last reported no network, so that onRetry can restart the chain at
     * that point. NONE restarts from the focus list.
     */
    private enum LoadType {
        NONE, FOCUS, PLAYLIST, ALBUM, SONGS
    }

    private LoadType loadType = LoadType.NONE;

    /**
     * The adapter exists from construction, so it is non-null for every use before onDestroy.
     * onDestroy sets it to null, and the refresh paths that can run late check for that.
     */
    public LeOnlineRecommendActivity() {
        adapter = new RecommendAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with MusicUtils.popActivity near the end of onDestroy.
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_recommend_activity);
        // initViews must come before scheduleLoad, because setLoadingState touches listView,
        // loadingView and networkView, and the delayed load uses context.
        initViews();
        scheduleLoad();
        registerMetaReceiver();
    }

    /**
     * Because super is not called, the framework's view hierarchy state is not saved either. A
     * recreated activity starts over in onCreate and reloads every stage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /* Intentionally does not save any instance state. */
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so that a broadcast cannot call notifyDataSetChanged while
        // the lists are being torn down.
        unregisterMetaReceiver();
        // Drops the pending delayed load message and every posted runnable: the adapter refreshes,
        // the 300 ms loading-state switch and the title background reveal. None of them runs
        // against a destroyed page.
        loadHandler.removeCallbacksAndMessages(null);

        // Each item is reset before its list is cleared. Null entries are skipped.
        if (playlistItems != null) {
            for (Playlist2 mPlaylistItems : playlistItems) {
                if (mPlaylistItems != null) {
                    mPlaylistItems.reset();
                }
            }
            playlistItems.clear();
        }
        if (albumItems != null) {
            for (Album2 mAlbum : albumItems) {
                if (mAlbum != null) {
                    mAlbum.reset();
                }
            }
            albumItems.clear();
        }
        if (songItems != null) {
            for (Music2 mMusic : songItems) {
                if (mMusic != null) {
                    mMusic.reset();
                }
            }
            songItems.clear();
        }
        if (focusItems != null) {
            for (FocusPic mFocusItem : focusItems) {
                if (mFocusItem != null) {
                    mFocusItem.reset();
                }
            }
            focusItems.clear();
        }
        // The header is removed and releaseAdapter is called while adapter is still set. The
        // following notify then reports the emptied lists; for example, getCount drops to 5 + 0 +
        // 1 + 0 = 6.
        if (listView != null) {
            listView.removeHeaderView(focusView);
            listView.releaseAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // After this, the cover cache refresh, bindAlbumData, bindMusicData and metaReceiver all
        // skip their notify calls if they fire late.
        if (adapter != null) {
            adapter.releaseAlbumView();
            adapter = null;
        }
        if (focusView != null) {
            focusView.releaseResources();
        }
        if (photoLoader != null) {
            photoLoader.clearMemoryCache();
            photoLoader.clearCache();
        }

        MusicUtils.popActivity(this);
        // Only a request to the VM to collect garbage, made after the large lists and bitmaps have
        // been dropped.
        System.gc();
        super.onDestroy();
    }

    /**
     * Set by onPause and consumed by the next onScroll call, which jumps the list back to
     * firstVisiblePosition once.
     */
    private boolean restorePosition = false;

    @Override
    protected void onPause() {
        super.onPause();
        restorePosition = true;
    }

    /**
     * Built during construction of the activity, which happens on the main thread, so its messages
     * and posted runnables run there. Only scheduleLoad sends a message. Runnables given to post
     * or postDelayed run as message callbacks and do not reach handleMessage.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message starts the authorization check and then the load chain. The what value
            // is not inspected.
            checkNetworkAndLoad();
        }
    };

    /**
     * Passes the result and its error code to networkView, which reports back to onComplete,
     * onNoData or onNoNetwork with this same object.
     */
    @Override
    public void onGetFocusList(FocusList2 focusList) {
        networkView.checkResultCode(focusList.getErrorCode(), focusList);
    }

    @Override
    public void onGetPlayList(PlaylistPage playList) {
        networkView.checkResultCode(playList.getErrorCode(), playList);
    }

    /**
     * Left empty, so any single-album result delivered here is dropped.
     */
    @Override
    public void onGetAlbum(Album2 album) {

    }

    /**
     * Left empty, so any album-list result delivered here is dropped.
     */
    @Override
    public void onGetAlbumList(AlbumList2 albumList) {

    }

    /**
     * The album stage's result path, started from doLoadAlbumData.
     */
    @Override
    public void onGetNewAlbumList(AlbumList2 albumList) {
        networkView.checkResultCode(albumList.getErrorCode(), albumList);
    }

    @Override
    public void onGetFreshMusic(SongList musicList) {
        networkView.checkResultCode(musicList.getErrorCode(), musicList);
    }

    /**
     * Shows the loading view and reissues the request for the stage in loadType. With NONE, the
     * default branch restarts at the focus list.
     */
    @Override
    public void onRetry() {
        LogHelper.info(TAG, "[loadData()] <--->");
        setLoadingState(true, false);
        loadByType();
    }

    /**
     * A successful result is bound, and handleLoadedData starts the next stage.
     */
    @Override
    public void onComplete(Object data) {
        LogHelper.info(TAG, "[onLoadDataOK()] <--->");
        handleLoadedData(data);
    }

    /**
     * Empty results take the same path as full ones. The bind methods ignore empty data, but
     * handleLoadedData still starts the next stage, so one empty stage does not stop the chain.
     */
    @Override
    public void onNoData(Object data) {
        LogHelper.info(TAG, "[onLoadDataEmpty()] <--->");
        handleLoadedData(data);
    }

    /**
     * Maps the result type to its stage so that onRetry resumes there. A null result leaves
     * loadType and the views untouched. A type not listed here keeps the previous loadType but
     * still shows the error view.
     */
    @Override
    public void onNoNetwork(Object data) {
        if (data != null) {
            if (data instanceof FocusList2) {
                loadType = LoadType.FOCUS;
            } else if (data instanceof PlaylistPage) {
                loadType = LoadType.PLAYLIST;
            } else if (data instanceof AlbumList2) {
                loadType = LoadType.ALBUM;
            } else if (data instanceof SongList) {
                loadType = LoadType.SONGS;
            }

            setLoadingState(false, true);
            LogHelper.info(TAG, "[onLoadDataError()] <" + "mErrorLoadType=" + loadType + ">");
        }
    }

    /**
     * Issues one detail request per kept playlist, at most 4, so that each row's second line can
     * be read from PlaylistEntryCache. Requests for a null or empty list are skipped.
     */
    private void cachePlaylistCovers(List<Playlist2> playlistItems) {
        if (playlistItems != null && !playlistItems.isEmpty()) {
            for (Playlist2 playlistItem : playlistItems) {
                ManagerFactory.getInstance(context).getPlaylistManager(context).
                        getPlaylistMusicList(context, playlistItem.getListId(),
                                new PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback() {

                            @Override
                            public void onGetPlayListInfo(PlaylistDetail musicList) {
                                // Only a detail with status 50000 is cached. The refresh is posted
                                // to loadHandler so notifyDataSetChanged runs on the main thread,
                                // whichever thread delivers this callback. Until its entry is
                                // cached, a playlist row shows an empty second line.
                                if (musicList.getErrorCode() == 50000) {
                                    PlaylistEntryCache.storeOnlinePlaylist(musicList);
                                    loadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }

    /**
     * Called for each focus image the loader finishes. Every call schedules another reveal; extra
     * reveals have no further effect, since each only sets VISIBLE.
     */
    private class PhotoLoadedListener implements ImageLoadHelper.ImageLoadCompleteListener {

        @Override
        public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap bitmap) {

            // The reveal waits for the pic_mask_delay_time resource. If handleLoadedData hides the
            // background again before that delay ends, this runnable shows it again.
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   topTitleBg.setVisibility(View.VISIBLE);
                }
            }, getResources().getInteger(R.integer.pic_mask_delay_time));

        }

    }

    private void initViews() {
        context = this;

        photoLoader = new ImageLoadHelper(this);

        // Shows the online logo and makes the tool bar background transparent, so that the focus
        // pictures show behind it.
        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.tool_bar_view).setBackgroundResource(R.drawable.transparent);

        TextView mTitle = (TextView) findViewById(R.id.action_bar_title_text);
        mTitle.setText(getResources().getString(R.string.sliding_menu_title_recommend));
        // Tapping the title toggles the main activity's sliding menu.
        mTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MusicApp.getMainActivity().toggleSlidingMenu();
            }
        });

        networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        // This activity becomes networkView's load listener, which is the route by which every
        // stage's result comes back.
        networkView.setOnlineLoadListener(this);

        loadingView = (LeLoadingView) findViewById(R.id.online_loading_view);

        focusView = new LeOnlineRecommendFocusView(context);
        // The header height comes from the playlist_pic_height dimension, set as list-item layout
        // params because the header lives inside an AbsListView.
        int focusViewHeight = (int) context.getResources().getDimension(
                R.dimen.playlist_pic_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, focusViewHeight);
        focusView.setLayoutParams(params);
        // The 4 matches the cap that bindFocusData applies to focus pictures.
        focusView.setupFocusViews(photoLoader, 4);

        listView = (DragTapListView) findViewById(R.id.recommend_listview);
        DragTapTouchListener dl = new DragTapTouchListener(listView);
        dl.setMode(3);
        listView.setOnDragTapTouchListener(dl);
        // The focus view is added once as a header, before bindPlaylistData calls setAdapter.
        // Older list views reject headers added after an adapter has been set.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(focusView);
        }

        // Together with onPause, this restores the scroll position. An idle scroll state records
        // the first visible position, which counts the header, and the first onScroll after a
        // pause jumps back to it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = listView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                if (restorePosition) {
                    listView.setSelection(firstVisiblePosition);
                    restorePosition = false;
                }
            }
        });

        topTitleBg = findViewById(R.id.top_title_bg);
    }

    /**
     * Three states: (true, any) shows only the loading view; (false, true) shows only the network
     * error view; (false, false) shows only the list. While hidden, the list is INVISIBLE rather
     * than GONE.
     */
    private void setLoadingState(boolean isVisiable, boolean isError) {
        if (isVisiable) {
            listView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            networkView.setVisibility(View.GONE);
        } else {
            if (isError) {
                listView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.GONE);
                networkView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                networkView.setVisibility(View.GONE);
            }
        }
    }

    private int firstVisiblePosition = 0;

    /**
     * The loading view appears at once, but the first request waits for the application's total
     * animation duration. The message's what value of -1 is ignored by handleMessage.
     */
    private void scheduleLoad() {
        setLoadingState(true, false);
        MusicApp musicApp = (MusicApp) getApplication();
        loadHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }

    /**
     * Resumes the chain at the stage recorded by onNoNetwork. Each request continues from there
     * through handleLoadedData.
     */
    private void loadByType() {
        switch (loadType) {
            case FOCUS:
                doLoadFocusData();
                break;
            case PLAYLIST:
                doLoadPlaylistData();
                break;
            case ALBUM:
                doLoadAlbumData();
                break;
            case SONGS:
                doLoadMusicData();
                break;
            default:
                doLoadFocusData();
                break;
        }
    }

    /**
     * If OAuth validation fails, nothing is loaded and the loading view shown by scheduleLoad
     * stays up.
     */
    private void checkNetworkAndLoad() {
        if (BaiduSdkUtil.isAuthValid(this)) {
            doLoadOnlineData();
        } else {
            BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {

                @Override
                public void onValidateResult(boolean isSuccess) {
                    if (isSuccess) {
                        doLoadOnlineData();
                    }
                }
            });
        }
    }

    private void doLoadOnlineData() {
        LogHelper.info(TAG, "[doLoadOnlineData()] <--->");
        doLoadFocusData();
    }

    /**
     * The result arrives in onGetFocusList.
     */
    private void doLoadFocusData() {
        LogHelper.info(TAG, "[doLoadFocusData()] <--->");
        ManagerFactory.getInstance(context).getFocusManager(context).getFocusListAsync(context, this);
    }

    /**
     * The result arrives in onGetPlayList, since this activity is the PlaylistPageCallback passed
     * in.
     */
    private void doLoadPlaylistData() {
        LogHelper.info(TAG, "[doLoadPlaylistData()] <--->");
        ManagerFactory.getInstance(context).getPlaylistManager(context).
                getPlayList(this, 1, 4, "", this);
    }

    /**
     * Asks for 6 new albums; the result comes back through the AlbumLoadCallbacks that this
     * activity implements.
     */
    private void doLoadAlbumData() {
        LogHelper.info(TAG, "[doLoadAlbumData()] <--->");
        ManagerFactory.getInstance(context).getAlbumManager(context)
                .getNewAlbumList(context, 6, this);
    }

    /**
     * Asks for 10 fresh songs; the result arrives in onGetFreshMusic and ends the chain.
     */
    private void doLoadMusicData() {
        LogHelper.info(TAG, "[doLoadMusicData()] <--->");
        ManagerFactory.getInstance(context).getFreshMusicManager(context).getFreshMusicListAsync(context, 10, this);
    }

    /**
     * Binds one stage's result and starts the next: focus, then playlists, then albums, then
     * songs. A SongList ends the chain. Each data object is reset only after its bind has copied
     * the item references into this activity's own lists.
     */
    private void handleLoadedData(Object data) {
        if (data instanceof FocusList2) {
            bindFocusData((FocusList2) data);
            ((FocusList2) data).reset();
            doLoadPlaylistData();
        } else if (data instanceof PlaylistPage) {
            bindPlaylistData((PlaylistPage) data);
            ((PlaylistPage) data).reset();
            doLoadAlbumData();
        } else if (data instanceof AlbumList2) {
            bindAlbumData((AlbumList2) data);
            ((AlbumList2) data).reset();
            doLoadMusicData();
        } else if (data instanceof SongList) {
            bindMusicData((SongList) data);
            ((SongList)data).reset();
        }

        // A retry that resumes at the album or song stage never passes through a PlaylistPage, so
        // the list is revealed here instead. loadType still holds the retried stage at this point
        // and is cleared at the end.
        if (loadType == LoadType.ALBUM || loadType == LoadType.SONGS) {
            setLoadingState(false, false);
        }

        // On a load that passes through the playlist stage, the list is revealed 300 ms after the
        // playlist page, unless the error view has come up meanwhile. The focus header is filled
        // now with the items bound one stage earlier, and the title background stays hidden until
        // a focus image finishes loading.
        if (data instanceof PlaylistPage) {
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (networkView.getVisibility() != View.VISIBLE) {
                        setLoadingState(false, false);
                    }
                }
            }, 300);
            focusView.bindFocusItems(focusItems, new PhotoLoadedListener());
            topTitleBg.setVisibility(View.INVISIBLE);
        }

        // Cleared after every result, so the next no-network report sets it afresh.
        loadType = LoadType.NONE;
    }

    /**
     * Keeps at most 4 focus pictures, so 7 items keep indices 0..3. A null or empty list yields
     * one blank FocusPic, so the header always gets at least one placeholder.
     */
    private void bindFocusData(FocusList2 focusList) {
        List<FocusPic> focusItems = new ArrayList<FocusPic>();
        if (focusList == null || focusList.getItemCount() == 0) {
            FocusPic focusItem = new FocusPic();
            focusItems.add(focusItem);
        } else {
            for (int i = 0; i < (focusList.getItemCount() > 4 ? 4 : focusList.getItemCount()); i++) {
                focusItems.add(focusList.getItems().get(i));
            }

        }

        this.focusItems = focusItems;
        LogHelper.info(TAG, "[bindFocusData()] <" + "focusItems.size=" + focusItems.size() + ">");
    }

    /**
     * Only a non-empty page replaces playlistItems; otherwise the previous list stays. The adapter
     * is attached to the list here, so rows appear only after a non-empty playlist page, and the
     * later album and song binds only notify it.
     */
    private void bindPlaylistData(PlaylistPage playlist) {
        if (playlist != null && playlist.getItems() != null && !playlist.getItems().isEmpty()) {
            playlistItems = new ArrayList<Playlist2>();
            // At most 4 playlists are kept, the same count doLoadPlaylistData asks for.
            for (int i = 0; i < (playlist.getItems().size() > 4 ? 4 : playlist.getItems().size()); i++) {
                playlistItems.add(playlist.getItems().get(i));
            }

            listView.setAdapter(adapter);
            cachePlaylistCovers(playlistItems);
            LogHelper.info(TAG, "[bindPlaylistData()] <" + "mPlaylistData.size="
                    + playlistItems.size() + ">");
        }
    }

    /**
     * A null or empty result leaves the previous albumItems in place. Example: 9 albums keep
     * indices 0..5.
     */
    private void bindAlbumData(AlbumList2 albumList) {
        if (albumList != null && albumList.getAlbums() != null && !albumList.getAlbums().isEmpty()) {
            albumItems = new ArrayList<Album2>();
            // At most 6 albums are kept, the count doLoadAlbumData asks for.
            for (int i = 0; i < (albumList.getAlbums().size() > 6 ? 6 : albumList.getAlbums()
                    .size()); i++) {
                albumItems.add(albumList.getAlbums().get(i));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            LogHelper.info(TAG, "[bindAlbumData()] <" + "mAlbumData.size=" + albumItems.size()
                    + ">");
        }
    }

    /**
     * A null or empty result leaves the previous songItems in place. Example: 12 songs keep
     * indices 0..9.
     */
    private void bindMusicData(SongList musicList) {
        if (musicList != null && musicList.getSongs() != null && !musicList.getSongs().isEmpty()) {
            songItems = new ArrayList<Music2>();
            // At most 10 songs are kept, the count doLoadMusicData asks for.
            for (int i = 0; i < (musicList.getSongs().size() > 10 ? 10 : musicList.getSongs()
                    .size()); i++) {
                songItems.add(musicList.getSongs().get(i));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            LogHelper.info(TAG, "[bindMusicData()] <" + "mSongsData.size=" + songItems.size() + ">");
        }
    }

    /**
     * Lays the rows out flat, with P playlists and S songs: 0 is the playlist header, 1..P the
     * playlists, P+1 the album header, P+2 the album row, P+3 the song header, and P+4..P+3+S the
     * songs. For example, P=4 and S=10 give rows 0, 1-4, 5, 6, 7 and 8-17.
     */
    private class RecommendAdapter extends BaseAdapter {
        /**
         * The album row most recently created or bound by getView. releaseAlbumView recycles it.
         */
        LeOnlineRecommendAlbumView albumView = null;
        private int fixedItemCount;

        /**
         * Set as the tag of each inflated row, and of a header's more view. The click listeners
         * read viewType to choose an action. songId holds the playlist id on playlist rows and the
         * song id on song rows.
         */
        class ViewHolder {
            private int viewType;

            private TextView groupTitle;
            private View moreView;

            private TextView line1;
            private TextView line2;
            private ImageView picView;
            private String songId;

            private FrameView playIndicator;
            private View addFavView;
            private View removeFavView;
            private View menuView;
            private LeArrowView arrowView;

            private Playlist2 playlistItem;
        }

        public RecommendAdapter() {
            fixedItemCount = VIEW_TYPES.size();
        }

        /**
         * Returns 5 + P + 1 + S, which is two more than the last song row. For example, P=4 and
         * S=10 give 20: rows 18 and 19 get view type -1 and an empty LinearLayout from getView.
         */
        @Override
        public int getCount() {
            int playlistCount = (playlistItems == null ? 0 : playlistItems.size());
            int songCount = (songItems == null ? 0 : songItems.size());
            int totalCount = fixedItemCount + playlistCount + 1 + songCount;
            return totalCount;
        }

        /**
         * Offsets follow the row layout: a playlist is at position - 1, the album at position - P
         * - 2, and a song at position - P - 4. With P=4, position 6 is albumItems[0] and position
         * 8 is songItems[0]. Headers and -1 rows return null.
         */
        @Override
        public Object getItem(int position) {
            Object item = null;

            int playlistCount = (playlistItems == null ? 0 : playlistItems.size());

            int groupType = getItemViewType(position);

            if (position >= 0) {
                if (groupType == 2) {
                    if (playlistItems != null && !playlistItems.isEmpty()) {
                        item = playlistItems.get(position - 1);
                    }
                } else if (groupType == 3) {
                    if (albumItems != null && !albumItems.isEmpty()) {
                        item = albumItems.get(position - playlistCount - 1 - 1);
                    }
                } else if (groupType == 4) {
                    if (songItems != null && !songItems.isEmpty()) {
                        item = songItems.get(position - playlistCount - 1 - 3);
                    }
                }
            }

            return item;
        }

        /**
         * Maps the three header positions to 0, 1 and 2, the indices into GROUP_TITLES. Any other
         * position gives -1.
         */
        private int positionToGroup(int position) {
            int group = -1;

            int playlistCount = (playlistItems == null ? 0 : playlistItems.size());

            if (position == 0) {
                group = 0;
            } else if (position == playlistCount + 1) {
                group = 1;
            } else if (position == playlistCount + 1 + 2) {
                group = 2;
            }

            return group;
        }

        /**
         * Gives each header the view type of its section's items, which moreClickListener then
         * uses to pick the page to open.
         */
        private int groupToViewType(int groupPos) {
            int viewType = -1;

            if (groupPos == 0) {
                viewType = 2;
            } else if (groupPos == 1) {
                viewType = 3;
            } else if (groupPos == 2) {
                viewType = 4;
            }

            return viewType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 1: group header, 2: playlist item, 3: album row, 4: song item, -1: anything else
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = -1;

            int playlistCount = (playlistItems == null ? 0 : playlistItems.size());
            int songCount = (songItems == null ? 0 : songItems.size());

            if (position < 0) {
                // invalid position, stays -1
            } else if (position == 0 || position == playlistCount + 1
                    || position == playlistCount + 1 + 2) {
                viewType = 1;
            } else {
                // Only non-header positions reach these ranges. Below P+1 is a playlist, P+2 is
                // the album row, and below P+4+S is a song; anything past that stays -1. With P=0,
                // position 2 is the album row.
                if (position < playlistCount + 1) {
                    viewType = 2;
                } else if (position < playlistCount + 1 + 2) {
                    viewType = 3;
                } else if (position < playlistCount + 1 + songCount + 3) {
                    viewType = 4;
                }
            }

            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);

            ViewHolder viewItem;
            switch (itemViewType) {
                case 2:
                    if (convertView == null) {
                        convertView = View.inflate(context,
                                R.layout.online_recommend_list_item_for_playlist, null);
                        int playlistHeight = (int) context.getResources().getDimension(
                                R.dimen.online_recommend_list_item_for_playlist_height);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, playlistHeight);
                        convertView.setLayoutParams(params);

                        viewItem = new ViewHolder();
                        viewItem.line1 = (TextView) convertView.findViewById(R.id.line1);
                        viewItem.line2 = (TextView) convertView.findViewById(R.id.line2);
                        viewItem.picView = (ImageView) convertView.findViewById(R.id.pic_view);
                        // The placeholder is set only when the row is inflated. displayImage
                        // passes the same drawable for later binds.
                        viewItem.picView.setImageResource(R.drawable.ic_loadingback01);
                        convertView.setOnClickListener(itemClickListener);
                        convertView.setTag(viewItem);
                    } else {
                        viewItem = (ViewHolder) convertView.getTag();
                    }
                    // Set on every bind because the holder is reused with the row.
                    viewItem.viewType = 2;

                    Playlist2 playlistItem = (Playlist2) getItem(position);
                    if (playlistItem != null) {
                        OnlinePlaylist playlistEntry = PlaylistEntryCache
                                .getPlaylistEntry(playlistItem.getListId());

                        viewItem.line1.setText(playlistItem.getTitle());
                        viewItem.line2.setText(playlistEntry != null ? playlistEntry
                                .getDescription() : "");
                        // The uri is stored on the view under R.id.imageUri before the loader
                        // starts.
                        String imageUri = playlistItem.getPicW300();
                        viewItem.picView.setTag(R.id.imageUri, imageUri);

                        photoLoader.displayImage(viewItem.picView, imageUri,
                                R.drawable.ic_loadingback01,
                                viewItem.picView.getScaleType());
                        viewItem.songId = playlistItem.getListId();
                        viewItem.playlistItem = playlistItem;
                    }
                    break;
                // The more view shares the header's holder as its tag, so moreClickListener can
                // read the section's item type from it.
                case 1:
                    if (convertView == null) {
                        convertView = View.inflate(context,
                                R.layout.online_recommend_list_group_view,
                                null);
                        int moreHeight = (int) context.getResources().getDimension(
                                R.dimen.online_recommend_more_height);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, moreHeight);
                        convertView.setLayoutParams(params);
                        viewItem = new ViewHolder();
                        viewItem.groupTitle = (TextView) convertView
                                .findViewById(R.id.recommend_group_title_view);
                        viewItem.moreView = convertView
                                .findViewById(R.id.recommend_group_more_view);
                        viewItem.moreView.setOnClickListener(moreClickListener);
                        viewItem.moreView.setTag(viewItem);

                        convertView.setTag(viewItem);
                    } else {
                        viewItem = (ViewHolder) convertView.getTag();
                    }
                    // positionToGroup is valid here because type 1 is returned only at the three
                    // header positions.
                    viewItem.viewType = groupToViewType(positionToGroup(position));
                    viewItem.groupTitle.setText(GROUP_TITLES[positionToGroup(position)]);
                    break;
                // The single album row binds the whole albumItems list, not one item. albumView is
                // reassigned on every bind, so releaseAlbumView reaches only the last one.
                case 3:
                    if (convertView == null) {
                        albumView = new LeOnlineRecommendAlbumView(
                                LeOnlineRecommendActivity.this);
                        albumView.setListPhotoLoader(photoLoader);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        albumView.setLayoutParams(params);
                        convertView = albumView;
                    } else {
                        albumView = (LeOnlineRecommendAlbumView) convertView;
                    }
                    albumView.bindAlbums(albumItems);
                    break;
                case 4:
                    if (convertView == null) {
                        convertView = View.inflate(context,
                                R.layout.local_list_drag_tap_item_mysongs, null);

                        viewItem = new ViewHolder();
                        viewItem.line1 = (TextView) convertView.findViewById(R.id.line1);
                        viewItem.line2 = (TextView) convertView.findViewById(R.id.line2);
                        viewItem.picView = (ImageView) convertView.findViewById(R.id.icon);
                        viewItem.playIndicator = (FrameView) convertView
                                .findViewById(R.id.play_indicator_frame);
                        viewItem.addFavView = convertView.findViewById(R.id.menu7);
                        viewItem.removeFavView = convertView.findViewById(R.id.menu9);
                        viewItem.menuView = convertView.findViewById(R.id.menu8);
                        viewItem.menuView.setVisibility(View.VISIBLE);
                        // Wires the row's menu view through OnlineMusicUtils at inflate time. Its
                        // tag is refreshed with the current song on each bind below.
                        OnlineMusicUtils
                                .bindClickListener(context, viewItem.menuView, convertView);

                        viewItem.arrowView = (LeArrowView) convertView
                                .findViewById(R.id.arrow_view);
                        viewItem.arrowView.setVisibility(View.VISIBLE);

                        convertView.setOnClickListener(itemClickListener);
                        convertView.setTag(viewItem);
                    } else {
                        viewItem = (ViewHolder) convertView.getTag();
                    }
                    viewItem.viewType = 4;

                    Music2 music = (Music2) getItem(position);
                    if (music != null) {
                        String songName = music.title;
                        // Names that MusicUtils reports as unknown are shown with the localized
                        // unknown string.
                        if (MusicUtils.isUnknownName(songName)) {
                            songName = getResources().getString(R.string.unknown);
                        }
                        viewItem.line1.setText(songName);
                        String artistName = music.artist;
                        if (MusicUtils.isUnknownName(artistName)) {
                            artistName = getResources().getString(R.string.unknown);
                        }
                        viewItem.line2.setText(artistName);
                        viewItem.songId = music.songId;

                        // play indicator
                        long id = MusicProxy.getAudioId();
                        // A row is marked current when its numeric song id equals MusicProxy's
                        // audio id. Because rows are recycled, the else branch resets the colors
                        // and hides the indicator.
                        if (!TextUtils.isEmpty(music.songId) && Long.parseLong(music.songId) == id) {
                            viewItem.line1.setTextColor(getResources().getColor(
                                    R.color.list_item_line1_indicator_color));
                            viewItem.line2.setTextColor(getResources().getColor(
                                    R.color.list_item_line2_indicator_color));

                            viewItem.playIndicator.setVisibility(View.VISIBLE);
                            if (MusicProxy.isPlaying()) {
                                viewItem.playIndicator.startAnimations();
                            } else {
                                viewItem.playIndicator.startAnimations();
                                viewItem.playIndicator.stopAnimations();
                            }
                        } else {
                            viewItem.line1.setTextColor(getResources().getColor(
                                    R.color.list_item_line1_normal_color));
                            viewItem.line2.setTextColor(getResources().getColor(
                                    R.color.list_item_line2_normal_color));

                            viewItem.playIndicator.stopAnimations();
                            viewItem.playIndicator.setVisibility(View.GONE);
                        }

                        // fav indicator
                        long songId = -1;
                        // A song with an empty id is looked up in FavoriteStore as "-1".
                        if (!TextUtils.isEmpty(music.songId)) {
                            songId = Long.parseLong(music.songId);
                        }
                        if (FavoriteStore.isSongCollected(context, songId + "")) {
                            viewItem.addFavView.setVisibility(View.GONE);
                            viewItem.removeFavView.setVisibility(View.VISIBLE);
                        } else {
                            viewItem.addFavView.setVisibility(View.VISIBLE);
                            viewItem.removeFavView.setVisibility(View.GONE);
                        }
                        // Tags and listeners are set again on every bind, so a recycled row acts
                        // on the song it now shows.
                        viewItem.menuView.setTag(music);
                        viewItem.addFavView.setTag(viewItem);
                        viewItem.addFavView.setOnClickListener(new FavSongCollectionListener(
                                context, music, convertView));
                        viewItem.removeFavView.setOnClickListener(new FavSongCollectionListener(
                                context, music, convertView));
                    }
                    break;
            }

            // When no case built a view, as for a -1 row, a null convertView is replaced by an
            // empty LinearLayout.
            if (convertView == null) {
                convertView = new LinearLayout(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Header rows are disabled as list items. Their more view handles taps with its own
         * listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 1;
        }

        /**
         * Called from onDestroy before the adapter reference is dropped.
         */
        public void releaseAlbumView() {
            if (albumView != null) {
                albumView.recycle();
                albumView = null;
            }
        }

        /**
         * Here viewType is the section's item type from groupToViewType: 2 opens the playlist
         * list, 3 the new album page and 4 the fresh songs page. Nothing opens when
         * handleNoNetwork returns true.
         */
        private View.OnClickListener moreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!MusicUtils.handleNoNetwork(context)) {
                    ViewHolder viewItem = (ViewHolder) view.getTag();
                    if (viewItem != null) {
                        switch (viewItem.viewType) {
                            case 2:
                                openPlaylist(null);
                                break;
                            case 3:
                                openAlbum(null);
                                break;
                            case 4:
                                openFreshSongs();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        /**
         * Only playlist rows and song rows get this listener in getView.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MusicUtils.handleNoNetwork(context)) {
                    ViewHolder viewItem = (ViewHolder) view.getTag();
                    if (viewItem != null) {
                        switch (viewItem.viewType) {
                            case 2:
                                openPlaylist(viewItem.playlistItem);
                                break;
                            case 3:
                                openAlbum(viewItem.songId);
                                break;
                            case 4:
                                // Exceptions thrown by playSong are printed and the tap is
                                // dropped.
                                try {
                                    // viewId is the id of the clicked row's parent view, passed on
                                    // to PlayProxy.
                                    playSong(view, viewItem.songId, ((View)view.getParent()).getId());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        /**
         * Finds the first song whose id matches, ignoring case; no match or an empty id shows a
         * toast. Otherwise, playback of the whole songItems list starting at the matched song
         * begins when the main activity's icon animation ends.
         */
        private void playSong(View view, String musicId, final int viewId) {
            Music2 matchedMusic = null;

            for (Music2 music : songItems) {
                if (musicId.equalsIgnoreCase(music.songId)) {
                    matchedMusic = music;
                    break;
                }
            }

            if (matchedMusic == null || TextUtils.isEmpty(matchedMusic.songId)) {
                ToastUtils.show(LeOnlineRecommendActivity.this, R.string.online_unsupport_play);
            } else {
                final Music2 mMusic = matchedMusic;
                MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener(){
                    @Override
                    public void onAnimationEnd() {
                        PlayProxy.playOnlineWithModeAndView(context, songItems,
                                mMusic, 0, viewId);
                    }
                }, view);
            }
        }

        /**
         * A null playlist or an empty id, as from the more button, opens the playlist list page.
         * Otherwise the detail page receives the id, the title and the picture under the keys
         * shown.
         */
        private void openPlaylist(Playlist2 playlist) {
            if (!MusicUtils.handleNoNetwork(context)) {
                MainActivity mainActivity = MusicApp.getMainActivity();
                if (playlist == null || TextUtils.isEmpty(playlist.getListId())) {
                    mainActivity.replacePage(
                            MusicPageType.ONLINE_PLAYLIST,
                            null);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("playlistId", playlist.getListId());
                    extras.putString("playlistName", playlist.getTitle());
                    extras.putString("playlistImage", playlist.getPic300());
                    mainActivity.replacePage(
                            MusicPageType.ONLINE_PLAYLIST_DETAIL, extras);
                }
            }
        }

        /**
         * An empty id opens the new album page. A non-empty albumId must parse as an int, or
         * Integer.parseInt throws NumberFormatException.
         */
        private void openAlbum(String albumId) {
            if (!MusicUtils.handleNoNetwork(context)) {
                MainActivity mainActivity = MusicApp.getMainActivity();
                if (TextUtils.isEmpty(albumId)) {
                    mainActivity.replacePage(MusicPageType.ONLINE_NEW_ALBUM,
                            null);
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("albumId", Integer.parseInt(albumId));
                    mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST,
                            extras);
                }
            }
        }

        /**
         * Opens the fresh songs page unless handleNoNetwork returns true.
         */
        private void openFreshSongs() {
            if (!MusicUtils.handleNoNetwork(context)) {
                MainActivity mainActivity = MusicApp.getMainActivity();
                mainActivity.replacePage(MusicPageType.ONLINE_FRESH, null);
            }
        }
    }

    /**
     * Listens for three music broadcast actions. A failure while registering is printed, and the
     * page then runs without live updates.
     */
    private void registerMetaReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.music.metachanged_action");
            filter.addAction("com.lenovo.music.getrealmusic_action");
            filter.addAction("com.lenovo.music.playstatechanged_action");
            registerReceiver(metaReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A failure here, such as an IllegalArgumentException for a receiver that was never
     * registered, is printed and onDestroy goes on.
     */
    private void unregisterMetaReceiver() {
        try {
            unregisterReceiver(metaReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any of the three actions redraws the visible rows, so getView checks the playing song and
     * the favourite state again. It is skipped once onDestroy has set the adapter to null.
     */
    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();

        }
    };
}
