/*
 * Shows one online playlist as a header picture above a song list, and lets the user collect it,
 * queue all of its songs, or turn offline caching on. onCreate reads the extras, builds the views,
 * and then schedules a delayed load. That load either converts the parceled songs on a worker
 * thread or requests the playlist over the network. Both paths end by binding the header and the
 * list, and showLoadingState picks which one of four views is visible: loading, network error,
 * empty or list. Two receivers are registered in onCreate and unregistered in onDestroy: one
 * refreshes the list on playback and cache broadcasts, and the other keeps the collect button in
 * step with collect and cancel events for this playlist id.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.online.cache.PlaylistEntryCache;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.leserver.UrlUtils;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.ui.phone.ListHeaderPicView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page for one online playlist. A collected playlist arrives whole as a "playlistEntity"
 * parcelable (isCollected); any other playlist is loaded by id through the playlist manager, and
 * its result comes back through the PlaylistInfoCallback methods.
 */
public class LeOnlinePlaylistDetailActivity extends Activity implements
        PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback,
        LeNetworkUnavailableView.OnlineLoadListener {

    private static final String logTag = LeOnlinePlaylistDetailActivity.class
            .getSimpleName();

    /**
     * Set once by initBundle. It keys the playlist request, the favorite store lookups, the
     * offline cache calls and the id filter in collectReceiver.
     */
    private String playlistId;

    /**
     * Starts as the name from the extras or the parcel. It is replaced by the loaded or parceled
     * title before updateTitle shows it.
     */
    private String playlistName;

    /**
     * When non-empty, showPlaylistData writes it over the loaded detail's PicW300 picture, so the
     * header uses the image the caller passed in.
     */
    private String playlistImageUri;

    /**
     * Picks the load path: parcel conversion or network request. It also decides whether the
     * toolbar shows the more button and whether the header shows the offline switch or the edit
     * bar.
     */
    private boolean isCollected;

    /**
     * Only assigned when isCollected is true; it stays null on the network path.
     */
    private LeServerPlaylistEntity playlistEntity;

    private View toolBarView;

    private TextView titleText;

    private Context context;

    private OnlineSongsListView songsListView;

    private ListHeaderPicView headerPicView;

    private LeNetworkUnavailableView networkUnavailableView;

    private ImageLoadHelper imageLoader;

    /**
     * Assigned in onComplete and reset in onDestroy; downloadPlaylist, addToPlayQueue and
     * toggleOffline read it.
     */
    private PlaylistDetail playlistData;

    private ImageButton moreButton;

    private View loadingView;

    private View emptyView;

    /**
     * Created while the activity is constructed, so it posts to the main thread; the worker thread
     * and the 300 ms reveal delays use it to reach the views.
     */
    private Handler handler = new Handler();

    private View topTitleBg;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        MusicUtils.pushActivity(this);

        MusicUtils.adjustOrientation(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.online_playlist_detail_activity);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run before initViews, because the toolbar, header and offline switch all branch on
        // isCollected, and initOfflineSwitch reads playlistId and playlistEntity.
        initBundle();

        initViews();

        // Only posts a delayed message, so every view already exists when a result arrives.
        scheduleLoad();

        registerReceivers();

    }

    /**
     *
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // Unregistering first stops broadcasts from reaching the list and header that are released
        // below.
        unregisterReceiver(queueReceiver);

        unregisterReceiver(collectReceiver);

        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader.clearMemoryCache();
            // Cancels any pending picture load that targets the header before the header releases
            // its picture view.
            imageLoader.cancelDisplay(headerPicView.getPicView());
        }

        if (playlistData != null) {
            playlistData.reset();
        }

        if (songsListView != null) {
            songsListView.release();
        }

        if (headerPicView != null) {
            headerPicView.releasePicView();
        }
        // Stops offline caching that initOfflineSwitch or toggleOffline started for this context.
        SongCacheManager.cancelDownload(this);

        MusicUtils.popActivity(this);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the main activity's page switch for this page type;
        // super.onBackPressed is never called. The back button, initBundle and collectReceiver
        // also leave through here.
        MusicApp.getMainActivity().switchPageIfAllowed(MusicPageType.ONLINE_PLAYLIST_DETAIL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetPlayListInfo(PlaylistDetail musicList) {
        // Passes both the detail's error code and the detail to the network view, which judges the
        // result; initViews registers this activity as that view's OnlineLoadListener.
        networkUnavailableView.checkResultCode(musicList.getErrorCode(), musicList);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRetry() {
        // A retry from the network view repeats the whole load, including the network check and
        // the SDK auth check.
        loadPlaylist();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onComplete(Object result) {

        // Until showPlaylistData runs, the title still shows the name from the intent extras.
        // showPlaylistData replaces playlistName with the loaded title.
        PlaylistDetail plist = (PlaylistDetail) result;

        // Kept for the collect, queue and offline actions and for the reset in onDestroy.
        playlistData = plist;

        showPlaylistData();

        updateTitle();

        // cache this data
        PlaylistEntryCache.cacheOnlinePlaylistAsync(plist);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNoData(Object result) {
        // A count of 0 with both flags false selects the empty view.
        showLoadingState(false, false, 0);
        updateTitle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNoNetwork(Object result) {
        // The network-error flag wins, so the -1 count is ignored.
        showLoadingState(false, true, 0 - 1);
        updateTitle();
    }

    /**
     * For a collected playlist, the id, name and image are taken from the parcel only when it
     * carries a song list; otherwise the error is logged and the page is left through
     * onBackPressed. For any other playlist, the three values come from plain string extras, and
     * any of them may be null.
     */
    private void initBundle() {

        Bundle data = getIntent().getExtras();

        isCollected = data.getBoolean("isCollected", false);
        if (isCollected) {
            playlistEntity = data
                    .getParcelable("playlistEntity");
            if ((playlistEntity != null) && (playlistEntity.getSongs() != null)) {
                playlistId = playlistEntity.getId();
                playlistName = playlistEntity.getTitle();
                playlistImageUri = playlistEntity.getImgUrl();
            } else {
                LogHelper.error(logTag, "[initBundle()] <invalidate bundle!>");
                onBackPressed();
            }
        } else {
            playlistId = data.getString("playlistId");
            playlistName = data.getString("playlistName");
            playlistImageUri = data.getString("playlistImage");
        }

        LogHelper.notice(logTag, "[initBundle()] <mPlaylistId=" + playlistId
                + ", mPlaylistName=" + playlistName + ", mPlaylistImageUri="
                + playlistImageUri + ", mIsCollected=" + isCollected + ">");
    }

    /**
     * titleText is assigned in initToolBar; until then a call does nothing.
     */
    private void updateTitle() {
        if (titleText != null)
            titleText.setText(playlistName);
    }

    private void initViews() {

        context = this;

        imageLoader = new ImageLoadHelper(this);

        initToolBar();

        headerPicView = new ListHeaderPicView(context);

        headerPicView.getEditBarView().setVisibility(View.VISIBLE);

        // Button 1 toggles collection through downloadPlaylist, and button 2 queues every loaded
        // song through addToPlayQueue.
        headerPicView.getEditBarBtn1View().setOnClickListener(clickListener);

        headerPicView.getEditBarBtn2View().setOnClickListener(clickListener);

        // A collected playlist shows the offline switch and hides the edit bar, which overrides
        // the VISIBLE set just above; other playlists show the reverse.
        if (isCollected) {
            headerPicView.getOfflineView().setVisibility(View.VISIBLE);
            headerPicView.getOfflineSwitch().setOnClickListener(clickListener);
            headerPicView.getEditBarView().setVisibility(View.GONE);
        } else {
            headerPicView.getOfflineView().setVisibility(View.GONE);
            headerPicView.getEditBarView().setVisibility(View.VISIBLE);
        }

        songsListView = (OnlineSongsListView) findViewById(R.id.online_list);
        songsListView.setMode(2);
        songsListView.getListView().setVerticalScrollBarEnabled(false);
        songsListView.setEnableCountFooter(true);
        // Offline flags are shown on song rows only for a collected playlist, which is the only
        // case with an offline switch.
        songsListView.setEnableOfflineFlag(isCollected);
        // The header is added as a list header, so it scrolls with the songs.
        songsListView.addHeader(headerPicView);

        loadingView = findViewById(R.id.playlist_loading_view);
        emptyView = findViewById(R.id.playlist_empty_view);
        networkUnavailableView = (LeNetworkUnavailableView) findViewById(R.id.playlist_network_view);
        // Retries from this view come back through onRetry.
        networkUnavailableView.setOnlineLoadListener(this);

        // Needs headerPicView to exist and isCollected to be known, so it runs after both are set
        // up.
        initOfflineSwitch();

        topTitleBg = findViewById(R.id.top_title_bg);

    }

    /**
     * The more button is shown and wired only for a collected playlist, because showMoreMenu
     * passes the parceled entity.
     */
    private void initToolBar() {
        toolBarView = findViewById(R.id.tool_bar_view);
        findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.tool_bar_view).setBackgroundResource(
                R.drawable.transparent);
        ImageButton mBackButton =  (ImageButton)findViewById(R.id.action_bar_back_btn);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.action_bar_title_text);
        // Shows the loading text until updateTitle puts in the playlist name.
        titleText.setText(R.string.loading);

        moreButton = (ImageButton) findViewById(R.id.action_bar_more_btn);
        if (isCollected) {
            moreButton.setImageResource(R.drawable.allsongs_right_more_bg_sel);
            moreButton.setOnClickListener(clickListener);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves exactly one of the four views visible, and loading wins over network error. With both
     * flags false, dataCounter picks the view: (false, false, 12) shows the list, and (false,
     * false, 0) or -1 shows the empty view. (false, true, -1) shows the network view, and the
     * count is ignored.
     */
    private void showLoadingState(boolean isShowLoad, boolean isShowNetError,
            int dataCounter) {

        if (isShowLoad) {
            loadingView.setVisibility(View.VISIBLE);
            networkUnavailableView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            songsListView.setVisibility(View.INVISIBLE);
        } else if (isShowNetError) {
            loadingView.setVisibility(View.INVISIBLE);
            networkUnavailableView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            songsListView.setVisibility(View.INVISIBLE);
        } else {
            if (dataCounter > 0) {
                emptyView.setVisibility(View.INVISIBLE);
                songsListView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                songsListView.setVisibility(View.INVISIBLE);
            }

            loadingView.setVisibility(View.INVISIBLE);
            networkUnavailableView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty id always gives the uncollected icon and label; otherwise the favorite store
     * decides both.
     */
    private void updateCollectButton() {
        if (!TextUtils.isEmpty(playlistId)
                && FavoriteStore.isPlayListCollected(context, playlistId)) {
            headerPicView.getEditBarBtn1View().setImageResource(
                    R.drawable.online_playlist_collect_sel);
            headerPicView.getEditBarBtn1View().setText(
                    R.string.cancle_collection_songlist);
        } else {
            headerPicView.getEditBarBtn1View().setImageResource(
                    R.drawable.online_playlist_uncollect_sel);
            headerPicView.getEditBarBtn1View().setText(
                    R.string.online_playlist_collect_btn_title);
        }
    }

    /**
     * The collect and cache entries are built every time, but the menu opens only for a collected
     * playlist, anchored to the more button and the toolbar.
     */
    private void showMoreMenu() {

        List<MusicUtils.MenuItem2> data = new ArrayList<MusicUtils.MenuItem2>();

        data.add(MusicUtils.MenuItem2.COLLECT);
        data.add(MusicUtils.MenuItem2.CACHE);

        if (isCollected) {
            OnlineMusicUtils.showPlaylistMenu(context, data, moreButton,
                    toolBarView, playlistEntity);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            case R.id.action_bar_back_btn:
                onBackPressed();
                break;
            case R.id.action_bar_more_btn:
                showMoreMenu();
                break;
            case R.id.edit_bar_btn1_view:
                downloadPlaylist();
                break;
            case R.id.edit_bar_btn2_view:
                addToPlayQueue();
                break;
            case R.id.playlist_offline_switch:
                toggleOffline();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Any of the four actions registered in registerReceivers triggers a list refresh; the intent
     * itself is only logged.
     */
    private BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info(logTag, "[mQueueReceiver.onReceive()] <intent="
                    + intent + ">");
            if (songsListView != null)
                songsListView.refresh();
        }
    };

    /**
     * Acts only on the success and cancel actions, and only for broadcasts whose playlist id
     * matches this page.
     */
    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before any extra is read.
            if ((intent == null) || (TextUtils.isEmpty(intent.getAction()))) {
                return;
            }

            LogHelper.info(logTag,
                    "[mCollectReceiver.onReceive()] <intent=" + intent + ">");

            String updateId = intent
                    .getStringExtra("playlistId");

            // process only for this plalist
            if ((!TextUtils.isEmpty(updateId))
                    && (MusicUtils.isEqual((Object) updateId, (Object) playlistId))) {

                // Success updates the button. Cancel leaves a collected page, because that page is
                // built from the collected entry; on any other page it only resets the button.
                if ("com.lenovo.music.collecfavlist.success".equals(intent
                        .getAction())) {
                    // add success
                    updateCollectButton();
                } else if ("com.lenovo.music.collecfavlist.cancel".equals(intent
                        .getAction())) {
                    if (isCollected) {
                        onBackPressed();
                    } else {
                        updateCollectButton();
                    }
                }
            }

        }
    };


    /**
     * Any exception is caught and printed, so a failed registration does not stop onCreate.
     */
    private void registerReceivers() {
        try {
            IntentFilter intentf = new IntentFilter();
            intentf.addAction("com.lenovo.music.metachanged_action");
            intentf.addAction("com.lenovo.music.getrealmusic_action");
            intentf.addAction("com.lenovo.music.playstatechanged_action");
            intentf.addAction("com.lenovo.music.cache.changed");

            registerReceiver(queueReceiver, intentf);

            IntentFilter collectIntentf = new IntentFilter();
            collectIntentf
                    .addAction("com.lenovo.music.collecfavlist.success");
            collectIntentf.addAction("com.lenovo.music.collecfavlist.cancel");

            registerReceiver(collectReceiver, collectIntentf);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The load waits for the app's total animation duration; the -1 message code is never read by
     * loadHandler.
     */
    private void scheduleLoad() {

        //load data
        MusicApp app = (MusicApp) getApplication();

        loadHandler.sendEmptyMessageDelayed(0 - 1,
                app.getAnimTotalDuration());
    }

    /**
     * Created on the main thread, so handleMessage runs there for both load paths.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (isCollected) {
                // deal with server loading
                if ((playlistEntity == null) || (playlistEntity.getSongs() == null)) {
                    // initBundle has already logged this case and asked to leave the page.
                    return;
                }

                // The song conversion runs on a new thread, and its result is posted back through
                // handler so that only the main thread touches views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<Music2> songs = UrlUtils
                                .toBaiduMusicList(playlistEntity.getSongs());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playlistName = playlistEntity.getTitle();
                                updateTitle();
                                showServerPlaylist(songs);
                            }
                        });
                    }
                }).start();

            } else {
                // Both the first load and onRetry go through loadPlaylist.
                loadPlaylist();
            }
        }
    };

    /**
     * With no network, it shows the network view and makes no request. Otherwise it shows the
     * loading view, then requests the playlist directly when SDK auth is valid, or validates first
     * and requests only on success. On a failed validation, showLoadingState(false, false, -1)
     * selects the empty view, and the network view is then given the fixed code -905.
     */
    private void loadPlaylist() {
        if (!MusicUtils.isNetworkAvailable(this)) {
            showLoadingState(false, true, 0 - 1);
        } else {
            showLoadingState(true, false, 0 - 1);

            if (BaiduSdkUtil.isAuthValid(this)) {
                ManagerFactory.getInstance(context).getPlaylistManager(context)
                        .getPlaylistMusicList(this, playlistId, this);
            } else {
                // Keeps the activity under its own name because, inside the listener, this refers
                // to the listener.
                final Context activity  = this;
                BaiduSdkUtil.validateOAuth(this, new BaiduSdkUtil.ValidateListener() {

                    @Override
                    public void onValidateResult(boolean isSuccess) {
                        if (isSuccess) {
                            ManagerFactory.getInstance(context).getPlaylistManager(context)
                                    .getPlaylistMusicList(activity, playlistId, LeOnlinePlaylistDetailActivity.this);
                        } else {
                            showLoadingState(false, false, 0 - 1);
                            networkUnavailableView.checkResultCode(-905, 0 - 1);
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * A null detail, null items or no items shows the empty view and binds nothing. Otherwise it
     * binds the header and the adapter, syncs the collect button, and hides the top title
     * background until PicLoadCallback shows it again.
     */
    private void showPlaylistData() {
        if ((playlistData == null) || (playlistData.getItems() == null)
                || (playlistData.getItems().size() <= 0)) {// no items
            showLoadingState(false, false, 0);
            return;
        }

        if (!TextUtils.isEmpty(playlistImageUri)) {
            playlistData.setPicW300(playlistImageUri);
        }

        // onComplete calls updateTitle right after this method, so the loaded title replaces the
        // name from the extras.
        playlistName = playlistData.getTitle();
        headerPicView.bindPlaylist(imageLoader, playlistData, isCollected,
                new PicLoadCallback());

        songsListView.setAdapterData(playlistData.getItems());

        updateCollectButton();

        // The list is revealed 300 ms after its data is set; for example, 20 items ends in
        // showLoadingState(false, false, 20), which shows the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingState(false, false, playlistData.getItems()
                        .size());
            }
        }, 300);

        topTitleBg.setVisibility(View.INVISIBLE);
    }

    /**
     * The emptiness check and the later count use the entity's own song list, not the converted
     * songs argument.
     */
    private void showServerPlaylist(List<Music2> songs) {
        if ((playlistEntity == null) || (playlistEntity.getSongs() == null)
                || playlistEntity.getSongs().isEmpty()) {// no items
            showLoadingState(false, false, 0);
            return;
        }

        playlistName = playlistEntity.getTitle();
        headerPicView.bindServerPlaylist(imageLoader, playlistEntity, songs,
                new PicLoadCallback());

        songsListView.setAdapterData(songs);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingState(false, false,
                        playlistEntity.getSongs().size());
            }
        }, 300);
    }

    /**
     * After the pic_mask_delay_time delay, the top title background is shown whether or not the
     * picture loaded; the header is marked complete only when a bitmap arrived.
     */
    private class PicLoadCallback implements ImageLoadHelper.ImageLoadCompleteListener {

        @Override
        public void onImageLoaded(ImageView imageView, String imgUri,
                String clsName, final Bitmap picBitmap) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    topTitleBg.setVisibility(View.VISIBLE);

                    if (picBitmap != null) {
                        headerPicView.setPicLoadCompleted(true);
                    }
                }
            }, getResources().getInteger(R.integer.pic_mask_delay_time));

        }
    }

    /**
     * Toggles collection: an uncollected id is collected with the loaded items, and a collected
     * one is cancelled. collectReceiver updates the button when the matching broadcast arrives.
     */
    private void downloadPlaylist() {
        if (!MusicUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.online_no_network);
        } else {
            if (!FavoriteStore.isPlayListCollected(this, playlistId)) {
                OnlineMusicUtils.collectPlaylist(this, playlistData,
                        playlistData.getItems());
            } else {// has been added to collection
                OnlineMusicUtils.cancelCollectPlaylist(this, playlistId);
            }
        }
    }

    /**
     * Passes every loaded item to downloadAll, but only when a network is available; otherwise a
     * toast is shown.
     */
    private void addToPlayQueue() {
        if (!MusicUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.online_no_network);
        } else {
            DownloadProxy.getInstance().downloadAll(this,
                    playlistData.getItems());
        }
    }

    /**
     * Restores the switch from the stored open state, and resumes caching the parceled songs when
     * it is open.
     */
    private void initOfflineSwitch() {
        if (isCollected) {
            headerPicView.getOfflineSwitch().setChecked(
                    FavoriteStore.isPlayListOpen(context, playlistId));
            if (headerPicView.getOfflineSwitch().isChecked()) {
                SongCacheManager.cacheSongs(this, playlistEntity.getSongs(),playlistId);
            }
        }
    }

    /**
     * For the switch, the checked state already holds the new value when this click runs, so
     * checked means the user just turned offline mode on.
     */
    private void toggleOffline() {

        if (headerPicView.getOfflineSwitch().isChecked()) {// open
            ToastUtils.show(this, R.string.online_playlist_offline_on);
            headerPicView.getOfflineTextView().setText(
                    R.string.play_offline_switch_prompt_on);

            LogHelper.verbose(logTag, "doOfflineSongs:" + playlistData);
            if (isCollected) {
                SongCacheManager.cacheSongs(this, playlistEntity.getSongs(), playlistId);
            } else {// download
                SongCacheManager.cachePlayList(this, playlistData);
            }

            // Stores the open state that initOfflineSwitch reads the next time the page opens.
            FavoriteStore.openPlayList(context, playlistId);
        } else {// close
            ToastUtils.show(this, R.string.online_playlist_offline_off);
            headerPicView.getOfflineTextView().setText(
                    R.string.play_offline_switch_prompt_off);
            // Uses the same context-wide cancel as onDestroy, then clears the stored open state.
            SongCacheManager.cancelDownload(this);
            FavoriteStore.closePlayList(context, playlistId);
        }
    }
}
