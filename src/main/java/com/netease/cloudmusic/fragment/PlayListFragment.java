/*
 * Shows one playlist's tracks in a paged list with a header, a subscriber footer and an optional
 * ad, filling it first from the local database and then from the server. createLoadListener builds
 * the pager loader. On the first page, loadData reads the cached playlist, picks a loadMode, may
 * show cached tracks at once, then fetches the full or incremental playlist and syncs it; later
 * pages load ranges of ids through loadMusicRange. onLoaded then rebinds the list and header,
 * records missingCount, fills the footer once every track is loaded and may request an ad.
 * Sorting, deletion and subscription are handed to SortTask, DeleteTask and PlayListSubscribeTask,
 * which share the playList, sortType and progressDialog state held here.
 */
package com.netease.cloudmusic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.EditPlayListActivity;
import com.netease.cloudmusic.activity.LoginActivity;
import com.netease.cloudmusic.activity.PlayListActivity;
import com.netease.cloudmusic.activity.ProfileActivity;
import com.netease.cloudmusic.activity.RelativePeopleActivity;
import com.netease.cloudmusic.activity.ResourceCommentActivity;
import com.netease.cloudmusic.adapter.MusicListAdapter;
import com.netease.cloudmusic.adapter.PlayListAdapter;
import com.netease.cloudmusic.callback.MusicRemoveListener;
import com.netease.cloudmusic.db.DatabaseManager;
import com.netease.cloudmusic.exception.NetworkException;
import com.netease.cloudmusic.meta.Ad;
import com.netease.cloudmusic.meta.Album;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.virtual.Identifier;
import com.netease.cloudmusic.meta.virtual.LocalMusicInfo;
import com.netease.cloudmusic.meta.virtual.MusicExtraInfo;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.meta.virtual.SongPrivilege;
import com.netease.cloudmusic.module.download.DownloadListener;
import com.netease.cloudmusic.module.download.PlayListDownloader;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.service.PushService;
import com.netease.cloudmusic.task.BackgroundExecutor;
import com.netease.cloudmusic.task.PlayListSubscribeTask;
import com.netease.cloudmusic.task.SubscribeListener;
import com.netease.cloudmusic.ui.FlowLayout;
import com.netease.cloudmusic.ui.IndexBar;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.PlayListMoreDialog;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.AdCallback;
import com.netease.cloudmusic.utils.AdManager;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.JsonArrayUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.PinyinUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.TimeUtils;

import org.image.loader.bitmap.callback.BitmapCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class PlayListFragment extends BaseListFragment implements View.OnClickListener {
    public static final String CLASS_NAME = PlayListFragment.class.getName();

    // Largest number of tracks asked for in one page: 1000 on tablets and 500 otherwise. The same
    // value caps how many tracks the cached playlist read returns and how many ids the first fetch
    // in fetchUpdatedPlayList keeps.
    public static final int PAGE_SIZE = NeteaseMusicUtils.isTablet() ? 1000 : 500;

    // Footer added to the list in initViews. While the playlist has no subscribers it is hidden
    // and collapsed with a bottom padding of -1000; updateSubscribers fills it with at most five
    // avatars.
    private View subscriberFooter;
    private View subscriberView;
    private VFaceImage creatorFace;
    private ImageView highQualityIcon;

    // Inflated from the header's ViewStub the first time an ad loads, then reused. It stays null
    // until then, so resetState checks it before hiding it.
    NeteaseMusicSimpleDraweeView adImage;

    /**
     * 正常加载得到的歌单
     */
    PlayList playList;
    /**
     * 未同步的歌单
     */
    PlayList originalPlayList;

    // Most recent sort task. startSortTask cancels it before replacing it, and the progress
    // dialog's cancel listener cancels it while it is not finished.
    SortTask sortTask;

    // True when the cached playlist has an update time, a track update time or any track info, so
    // it has been fetched from the server before. It chooses fetchUpdatedPlayList over
    // fetchPlayList and makes hasChanged compare against originalPlayList.
    boolean hasRemoteData = false;
    // Set by fetchPlayList on every successful load, and by fetchUpdatedPlayList when the server's
    // track update time differs from the cached one. It triggers a re-sort in loadData and a save
    // of the tracks.
    boolean trackChanged = false;
    // Assigned only when the track update time is unchanged. It is then true if the server still
    // returned tracks, which makes fetchUpdatedPlayList merge them into the cached id order.
    boolean hasMusics = false;
    // Set when a page load throws NetworkException; cleared by resetState.
    boolean loadFailed = false;

    // Stays -1 until the first page is loaded; loadData then sets one of the four values described
    // there.
    int loadMode = -1;
    // Bound to the main looper so that loadData can post list updates to the UI thread.
    Handler handler = new Handler(Looper.getMainLooper());

    private MaterialDialog progressDialog = null;

    // Track slots in the ranges loaded so far that produced no MusicInfo. Later pages start at the
    // loaded size plus this count so those slots are not asked for again. For example, with 620
    // tracks and 495 of the first 500 loaded, it becomes 5 and the next page covers ids 500 to
    // 620.
    int missingCount = 0;

    public PlayList getPlayList() {
        return playList;
    }

    // Falls back to the id taken from the arguments before a playlist object exists.
    public long getPlayListId() {
        if (playList != null) {
            return playList.getId();
        } else {
            return playListId;
        }
    }

    @Override
    public MusicListAdapter getMusicListAdapter() {
        return getPlayListAdapter();
    }

    // A value of 0 keeps the playlist's own track order; 1, 2 and 3 group tracks by the
    // upper-cased pinyin of the song, album or singer name, as getSortKey shows. It is restored
    // from the cached playlist on the first page.
    int sortType = 0;

    private FlowLayout tagsLayout;
    private TextView editButton;
    private IndexBar sortBar;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void restoreSortType() {
        // Does nothing before initViews has created the adapter.
        if (adapter != null) {
            getPlayListAdapter().setSortType(sortType);
        }
    }

    // When no PlayListAdapter is set, returns a fresh adapter that is attached to nothing. Calls
    // made on it before initViews therefore change nothing on screen.
    public PlayListAdapter getPlayListAdapter() {
        if (adapter != null && adapter instanceof PlayListAdapter) {
            return (PlayListAdapter)adapter;
        } else {
            return new PlayListAdapter(getActivity());
        }
    }

    // Does nothing while the list is busy loading. Otherwise it refreshes the header and, when the
    // user is logged in and the list is still empty, starts the load again.
    @Override
    public void onNetworkChanged(Context context, Intent intent) {
        if (listView != null && !listView.isBusy()) {
            refreshHeader();
            if (loggedIn && listView.getRealAdapter().isEmpty()) {
                loadData();
            }
        }
    }

    public HashSet<Long> getSelectedIds() {
        return adapter.getCheckedIds();
    }

    // Copies only the editable fields (tags, name, cover and description), and only when the ids
    // match. It then saves basic info without tracks; savePlayList ignores playlists that do not
    // belong to the user.
    public void updatePlayList(PlayList newPlayList) {
        if (newPlayList != null && playList != null && newPlayList.getId() == playList.getId()) {
            playList.setTags(newPlayList.getTags());
            playList.setName(newPlayList.getName());
            playList.setCoverDocId(newPlayList.getCoverDocId());
            playList.setCoverUrl(newPlayList.getCoverUrl());
            playList.setDescription(newPlayList.getDescription());
            if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
                updateDescription();
            }
            refreshHeader();
            savePlayList(playList, false, null);
        }
    }

    // Applies the delta only to the thread this playlist owns. The result is clamped at zero, so a
    // delta of -3 on a count of 2 shows 0.
    @Override
    public void onCommentCountChanged(String threadId, int delta) {
        if (playList != null && playList.getThreadId() != null && playList.getThreadId().equals(threadId)) {
            playList.setCommentCount(playList.getCommentCount() + delta);
            if (playList.getCommentCount() < 0) {
                playList.setCommentCount(0);
            }
            updateCommentCount(playList.getCommentCount());
        }
    }

    // Only resource type 0 with this playlist's id counts, and each call adds exactly one share.
    @Override
    public void onShareCountChanged(long resourceId, int resourceType) {
        if (playList != null && resourceType == 0) {
            if (resourceId == playList.getId()) {
                playList.setShareCount(playList.getShareCount() + 1);
                updateShareCount(playList.getShareCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        listView.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addHeaderLayout(R.layout.playlist_header);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // For change type 1, resets the adapter state of every changed id whose type is 1 to 0, then
    // notifies the adapter once after the loop.
    @Override
    public void onListChanged(Context context, Intent intent) {
        super.onListChanged(context, intent);
        int type = intent.getIntExtra("list_change_type", 0);
        if (type == 1 && adapter != null) {
            HashSet<Identifier> ids = (HashSet<Identifier>)intent.getSerializableExtra("list_change_ids");
            for (Identifier id : ids) {
                if (id.type == 1) {
                    adapter.updateItemState(id.id, 0, false);
                }
            }
            notifyAdapterChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        creatorFace = (VFaceImage)this.rootView.findViewById(R.id.creatorFaceImage);
        creatorLayout.setVisibility(View.GONE);
        highQualityIcon = (ImageView)this.rootView.findViewById(R.id.highQualityplaylistIcon);
        highQualityIcon.setVisibility(View.GONE);
        creatorFace.setClickable(false);

        listView.initEmptyToast();
        setupEmptyToast(listView.getEmptyToast());
        listView.initFooter();
        subscriberFooter = inflater.inflate(R.layout.playlist_subscriber, null);
        listView.addFooterView(subscriberFooter);
        listView.setFooterDividersEnabled(false);
        adapter = new PlayListAdapter(getActivity());
        listView.setAdapter(adapter);
        getPlayListAdapter().attachListView(listView);
        listView.setLoaderListener(this, dataLoader);
        subscriberView = subscriberFooter.findViewById(R.id.playListSubscriberView);
        subscriberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscribers();
            }
        });
        sortBar = (IndexBar)rootView.findViewById(R.id.plSortBar);
        sortBar.setTextView((TextView)rootView.findViewById(R.id.plSortBarText));
        setEditEnabled(false);
    }

    @Override
    protected void createLoadListener() {
        // The loader's loadData fetches a page and onLoaded applies it to the views. Both use the
        // shared playList, so loadData replaces playList before onLoaded reads it.
        dataLoader = new PagerDataLoader<MusicInfo>() {
            @Override
            public void onLoaded(PagerListView<MusicInfo> list, List<MusicInfo> loaded) {
                // The fragment may be released while a page is loading; in that case the result is
                // dropped.
                if (isReleased()) {
                    return;
                }

                // An anonymous playlist cannot be shown to a logged-out user, so the screen
                // closes.
                if (!NeteaseMusicUtils.isLoggedIn() && playList.isAnonimous()) {
                    ToastUtils.show(getActivity(), R.string.playListAnonimousCantFind);
                    getActivity().finish();
                    return;
                }

                if (!loggedIn && loaded != null && loaded.size() == 0) {
                    ToastUtils.show(R.string.localMoreMusicLocalFail);
                }
                // Only the first page rebinds the adapter and index bar. It also resets
                // missingCount to the tracks of the first range that did not load.
                if (listView.isFirstPage()) {
                    refreshList();
                    bindListView(listView);
                    updateIndexBar(sortType);
                    // The first range holds at most PAGE_SIZE tracks. For example, with 1200
                    // tracks, a PAGE_SIZE of 500 and 480 loaded, total is 20; with 300 tracks and
                    // 298 loaded, it is 2.
                    int total;
                    if (playList.getMusicCount() > PAGE_SIZE) {
                        total = PAGE_SIZE - getLoadedCount();
                    } else {
                        total = playList.getMusicCount() - getLoadedCount();
                    }
                    missingCount = total;
                }

                // Once the loaded count reaches the playlist's track count, paging stops and the
                // subscriber footer is filled.
                if (playList.getMusicCount() <= getLoadedCount()) {
                    list.finishLoading();
                    list.setHasMore(false);
                    updateSubscribers();
                }
                // An ad is requested only for ad playlists, and only on the first page. If the ad
                // or its image fails, the creator row is shown instead.
                if (playList.isAdPlaylist() && listView.isFirstPage()) {
                    AdManager.getInstance().request(10, playList.getId(),
                            0, new AdCallback() {
                                @Override
                                public void onAdLoaded(final Ad ad) {
                                    if (isReleased()) {
                                        return;
                                    }

                                    // The ad image replaces the creator row. Its top margin
                                    // centres it on the row's height: (row height - ad height) / 2
                                    // plus the creator's top margin. For example, a 60px row, a
                                    // 40px ad and an 8px margin give 18px.
                                    final int adImgHeight =
                                            getResources().getDimensionPixelSize(R.dimen.playlistAdHeight);
                                    AdManager.getInstance().record(ad);
                                    if (adImage == null) {
                                        adImage =
                                                (NeteaseMusicSimpleDraweeView)((ViewStub)rootView
                                                        .findViewById(R.id.playListHeaderAd)).inflate();
                                    }
                                    adImage.setNeedApplyNightCover(false);

                                    ImageLoader.load(ad.getImageUrl(), NeteaseMusicUtils.dp(215f), adImgHeight, false,
                                            new BitmapLoadListener(PlayListFragment.this, new BitmapCallback() {
                                                @Override
                                                public void onBitmapLoaded(final Bitmap bitmap,
                                                                           final PlatformBitmapFactory factory, final ExecutorSupplier supplier) {
                                                    adImage.setImageBitmap(bitmap);
                                                    creatorLayout.setVisibility(View.GONE);
                                                    int layoutHeight =
                                                            NeteaseMusicUtils
                                                                    .getDimension(R.dimen.playlistUserFaceHeight);
                                                    LinearLayout.LayoutParams adParams =
                                                            (LinearLayout.LayoutParams)adImage
                                                                    .getLayoutParams();
                                                    adParams.topMargin =
                                                            (layoutHeight - adImgHeight) / 2
                                                                    + getResources().getDimensionPixelSize(
                                                                    R.dimen.playListMusicCreatorMarginTop);
                                                    adImage.setVisibility(View.VISIBLE);
                                                    adImage.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            AdManager.getInstance().onClick(getActivity(), ad);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(final String id, final Throwable throwable) {
                                                    super.onFailure(id, throwable);
                                                    showCreator();
                                                }
                                            }));
                                }

                                @Override
                                public void onAdFailed() {
                                    showCreator();
                                }
                            });
                }
            }

            @Override
            public List<MusicInfo> loadData() {
                List<MusicInfo> list = null;
                PlayList playListFromLocalDb = null;

                if (listView.isFirstPage()) {
                    // 先拿出本地的歌单数据显示
                    long profileId = AccountManager.getInstance().getCurrentProfile().getUserId();
                    // Reads at most PAGE_SIZE tracks of the cached copy for the current account.
                    playListFromLocalDb = DatabaseManager.getInstance().getPlayList(profileId, playList.getId(), PAGE_SIZE);
                    hasRemoteData = playListFromLocalDb != null && (playListFromLocalDb.getUpdateTime() != 0
                            || playListFromLocalDb.getTrackUpdateTime() != 0
                            || playListFromLocalDb.getTrackInfoMaps().size() != 0);
                    // The cached copy becomes the playlist and its sort type is restored.
                    // originalPlayList keeps a basic-info snapshot of it so that hasChanged and
                    // syncPlayList can later detect server changes.
                    if (hasRemoteData) {
                        playList = playListFromLocalDb;
                        sortType = playList.getSortType();
                        originalPlayList = PlayList.buildBasicInfoPlayList(playList);
                    }

                    // 0: 未登录有本地数据，1: 未登录无本地数据，2: 已登录有本地数据，3: 已登录无本地数据
                    if (!loggedIn) {
                        loadMode = !hasRemoteData ? 1 : 0;
                    } else {
                        loadMode = hasRemoteData ? 2 : 3;
                    }

                    // Mode 0 returns the cached tracks with no network call. Mode 2 prepares the
                    // cached tracks, posts them to the list on the main thread, and then continues
                    // to the fetch. Modes 1 and 3 go straight to the fetch.
                    switch (loadMode) {
                        case 0:
                            refreshSortedMusics();
                            return processMusics(playList.getMusics());
                        case 2:
                            refreshSortedMusics();
                            processMusics(playList.getMusics());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isReleased()) {
                                        return;
                                    }

                                    listView.getRealAdapter().setMusics(playList.getMusics());
                                    refreshList();
                                    bindListView(listView);
                                    updateIndexBar(sortType);
                                }
                            });
                            break;
                    }

                    try {
                        // With cached data, only changes are requested; without it, the whole
                        // playlist is fetched.
                        if (hasRemoteData) {
                            playList = fetchUpdatedPlayList();
                        } else {
                            playList = fetchPlayList();
                        }
                        // New or changed tracks are re-sorted so that they follow the current
                        // sortType.
                        if (trackChanged || hasMusics) {
                            refreshSortedMusics();
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        loadFailed = true;
                        throw e;
                    }
                    // syncPlayList runs only after a successful fetch, against the replaced
                    // playList.
                    if (playList != null) {
                        list = playList.getMusics();
                        syncPlayList();
                    }
                } else {
                    try {
                        // Later pages continue after the loaded tracks plus the missing slots, up
                        // to PAGE_SIZE ids further, capped at the track count. For example, with
                        // 1200 tracks, 500 loaded and 0 missing, the range is 500 to 1000, and the
                        // next one is 1000 to 1200.
                        int musicCount = playList.getMusicCount();
                        int musicsSize = playList.getMusics().size();
                        int startIndex = musicsSize + missingCount;
                        int endIndex =
                                startIndex + PAGE_SIZE <= musicCount ? startIndex + PAGE_SIZE : musicCount;
                        List<MusicInfo> allMusics = playList.getMusics();
                        list = loadMusicRange(startIndex, endIndex);
                        // Appends to the playlist's own list, so the next start index grows.
                        allMusics.addAll(list);
                        processMusics(list);
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        loadFailed = true;
                        throw e;
                    }
                }

                return list;
            }

            @Override
            public void onError(Throwable t) {
                showError(t, R.string.playListCantFind);
            }
        };
    }

    // Only playlists the user created get a remove listener; returning null leaves the adapter
    // without one.
    public MusicRemoveListener createDefaultRemoveListener() {
        return (playList != null && playList.isMyCreatePl()) ?
               new MusicRemoveListener() {
                   @Override
                   public void onRemove(MusicInfo musicInfo) {
                       confirmRemoveMusic(musicInfo, null);
                   }
               }
                                                             : null;
    }

    public MusicRemoveListener createRemoveListener(final DeleteCallback callback) {
        return (playList != null && playList.isMyCreatePl()) ?
               new MusicRemoveListener() {
                   @Override
                   public void onRemove(MusicInfo musicInfo) {
                       confirmRemoveMusic(musicInfo, callback);
                   }
               }
                                                             : null;
    }

    // Requires playList to be non-null. For the user's playlists, it passes a basic-info copy to
    // LocalSongChecker with 1 when hasChanged is true, or with 4 when only the cover URL differs
    // from the cached snapshot. For the starred playlist it also disables PushService.
    final void syncPlayList() {
        if (playList.isMyPL()) {
            if (hasChanged()) {
                LocalSongChecker.check(PlayList.buildBasicInfoPlayList(playList), 1);
            } else if (originalPlayList != null && playList != null && playList.getCoverUrl() != null && !playList
                    .getCoverUrl().equals(originalPlayList.getCoverUrl())) {
                LocalSongChecker.check(PlayList.buildBasicInfoPlayList(playList), 4);
            }
        }

        if (playList.isMyStarPL()) {
            PushService.setEnabled(false);
        }
    }

    // 本地缓存的歌单信息与当前歌单是否不同
    private boolean hasChanged() {
        // True when there was no cached data or no snapshot. Otherwise it is true when any of the
        // update time, subscribed flag, comment, share, booked or play count differs from the
        // snapshot.
        return !hasRemoteData
                || originalPlayList == null
                || (playList.getUpdateTime() == originalPlayList.getUpdateTime() && playList
                .isSubscribed() == originalPlayList
                .isSubscribed() && playList.getCommentCount() == originalPlayList.getCommentCount()
                && playList.getShareCount() == originalPlayList.getShareCount()
                && playList.getBookedCount() == originalPlayList.getBookedCount()
                && playList.getPlayCount() == originalPlayList.getPlayCount()) == false;
    }

    public void openEditor() {
        StatUtils.log("h121");
        // High-quality playlists cannot be edited; the check shows its own toast.
        if (checkHighQualityEditable(getPlayListActivity(), playList.isMyHighQualityPlaylist(), playList.getId())) {
            return;
        }
        EditPlayListActivity.start(getActivity(), PlayList.buildBasicInfoPlayList(playList));
    }

    private void confirmRemoveMusic(final MusicInfo deleteMusic,
                                    final DeleteCallback callback) {
        // Uses the same high-quality guard as openEditor before asking anything.
        if (checkHighQualityEditable(getPlayListActivity(), playList.isMyHighQualityPlaylist() ? true : false, playList.getId())) {
            return;
        }

        // The id comes from getFilterMusicId, not getId, and is checked against the adapter's
        // download state.
        long musicId = deleteMusic.getFilterMusicId();
        final List<Long> musicList = new ArrayList<Long>();
        musicList.add(musicId);
        // If the track is downloaded, a three-button dialog appears: the override named c deletes
        // the item and its file, b deletes only the item, and d does nothing. Otherwise a single
        // confirm removes only the item.
        if (hasAnyDownloaded(musicList)) {
            StatUtils.log("n151");
            DialogUtils.showDialog(getActivity(), R.string.makeSureToDeleteMusicFromList, R.string.makeSureToKeepDownloadedMusic, R.string.deleteMusicAndKeepDownloadFile,
                    R.string.deleteMusicAndNotKeepDownloadFile, R.string.cancel, new com.afollestad.materialdialogs.h() {
                        @Override
                        public void c(MaterialDialog materialDialog) {
                            StatUtils.log("n1511");
                            deleteMusics(musicList, SortOperation.OP_DEL_FILE_AND_ITEM, callback);
                        }

                        @Override
                        public void b(MaterialDialog materialDialog) {
                            StatUtils.log("n1512");
                            deleteMusics(musicList, SortOperation.OP_DEL_ITEM_ONLY, callback);
                        }

                        @Override
                        public void d(MaterialDialog materialDialog) {

                        }
                    }, true);
        } else {
            DialogUtils.showDialog(getActivity(), R.string.makeSureToDeleteMusicFromList,
                    R.string.delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMusics(musicList, SortOperation.OP_DEL_ITEM_ONLY, callback);
                        }
                    });
        }
    }

    @Override
    public boolean resetState(Bundle args) {
        boolean result;
        long plId = args.getLong("PL_AL_ID");
        long newPlId = args.getLong(KEY_PLAY_LIST_ID, 0);
        if (newPlId != 0 && getView() != null && plId == playListId) {
            loadPlayListById(newPlId, listView);
            result = false;
        } else {
            result = resetState();
        }
        return result;
    }

    @Override
    protected boolean resetState() {
        // Clears the load flags, hides the play bar and the ad, and disables editing before the
        // base class resets.
        hasRemoteData = false;
        loadFailed = false;
        playBar.setVisibility(View.GONE);
        if (adImage != null) {
            adImage.setVisibility(View.GONE);
        }
        setEditEnabled(false);
        return super.resetState();
    }

    @Override
    public void loadInitialData(Bundle args) {
        super.loadInitialData(args);

        // A playlist handed over through the activity's static field is used once and then
        // cleared. Without one, an id-only playlist is built from PL_AL_ID, and the screen closes
        // when that id is not positive.
        playList = PlayListActivity.pendingPlayList;
        PlayListActivity.pendingPlayList = null;

        if (playList == null) {
            playListId = args.getLong("PL_AL_ID");
            if (playListId <= 0) {
                ToastUtils.show(getActivity(), R.string.playListCantFind);
                getActivity().finish();
                return;
            } else {
                playList = new PlayList(playListId);
            }
        } else {
            playListId = playList.getId();
        }

        if (StringUtils.isEmpty(playList.getName())) {
            playList.setName(getString(R.string.headerTitlePlayList));
        }
        // Each new playlist starts in its own order with the index bar hidden; loadData may
        // restore a cached sort type.
        sortType = 0;
        if (sortBar != null) {
            sortBar.setVisibility(View.GONE);
        }
        getPlayListAdapter().setPlayListId(playListId, 1);
        getPlayListAdapter().setPlayList(playList);
        subscriberFooter.setVisibility(View.GONE);
        // A bottom padding of -1000 collapses the hidden footer until updateSubscribers shows it.
        subscriberFooter.setPadding(subscriberFooter.getPaddingLeft(), subscriberFooter.getPaddingTop(), subscriberFooter.getPaddingRight(), -1000);
        loadData();
    }

    private void unsubscribe(final boolean deleteFiles, final HashSet<Long> ids) {
        // After the subscribe task reports a positive total: if file deletion was asked for, the
        // playlist is no longer subscribed and ids is not empty, those tracks' files are deleted.
        // The header is refreshed in every such case.
        SubscribeListener listener = new SubscribeListener() {
            @Override
            public void onSubscribed(int total) {
                if (playList != null && total > 0) {
                    if (deleteFiles) {
                        if (!playList.isSubscribed()) {
                            if (ids != null && ids.size() > 0) {
                                deleteMusics(ids, SortOperation.OP_DEL_FILE_ONLY, null);
                            }
                        }
                        if (ids != null && ids.size() > 0) {
                            notifyAdapterChanged();
                        }
                    }
                    refreshHeader();
                }
            }
        };
        // A playlist not yet subscribed also reaches here, through onSubscribeClick with
        // deleteFiles false, and runs the same task.
        new PlayListSubscribeTask(getActivity(), playList, listener, true, 0, true).executeTask(playList.getId());
    }

    /**
     * 检查要删除的歌曲中是否有已下载的
     *
     * @return 是否有已下载
     */
    public boolean hasAnyDownloaded(Collection<Long> musicIds) {
        // Any adapter state other than -1, 7 or 9 counts as downloaded, and the scan stops at the
        // first such track. Without an adapter, or with no ids, the result is false.
        boolean downloadFound = false;
        if (adapter != null) {
            for (long musicId : musicIds) {
                int musicStat = adapter.getItemState(musicId);
                if (musicStat != -1 && musicStat != 7 && musicStat != 9) {
                    downloadFound = true;
                    break;
                }
            }
        }
        return downloadFound;
    }

    final void updateSubscribers() {
        LinearLayout container = (LinearLayout)subscriberFooter.findViewById(R.id.playListSubscriberContainer);
        // Rebuilds the avatars from scratch each time, stopping after five. Tapping an avatar
        // opens that profile only when the network check returns false.
        container.removeAllViews();
        Iterator<Profile> iter = playList.getSubscribers().iterator();
        int size = getResources().getDimensionPixelSize(R.dimen.trackDetailLikedPeopleAvatar);
        while (iter.hasNext()) {
            final Profile p = iter.next();
            VFaceImage faceImage = new VFaceImage(getActivity(), size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = NeteaseMusicUtils.dp(7);
            faceImage.setLayoutParams(params);
            faceImage.setFace(p.getAuthStatus(), p.getAvatarUrl(), p.getUserType());
            faceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtils.log("h119");
                    if (!ToastUtils.checkNetworkAccess(getActivity())) {
                        ProfileActivity.start(getActivity(), p.getUserId());
                    }
                }
            });
            container.addView(faceImage);
            if (container.getChildCount() == 5) {
                break;
            }
        }

        int dp60 = NeteaseMusicUtils.dp(60);
        // With at least one subscriber the footer is shown. A playlist with at most one track gets
        // a 60dp top padding so the footer sits lower; otherwise the padding is zero.
        if (playList.getBookedCount() > 0) {
            subscriberFooter.setVisibility(View.VISIBLE);
            if (playList != null && playList.getMusicCount() <= 1) {
                subscriberFooter.setPadding(subscriberFooter.getPaddingLeft(), dp60, subscriberFooter
                        .getPaddingRight(), 0);
            } else {
                subscriberFooter.setPadding(subscriberFooter.getPaddingLeft(), 0, subscriberFooter
                        .getPaddingRight(), 0);
            }

            if (playList.getBookedCount() > 0) {
                subscriberView.setVisibility(View.VISIBLE);
            } else {
                subscriberView.setVisibility(View.GONE);
            }
        } else {
            subscriberFooter.setVisibility(View.GONE);
            subscriberFooter.setPadding(subscriberFooter.getPaddingLeft(), subscriberFooter
                            .getPaddingTop(), subscriberFooter.getPaddingRight(),
                    -1000);// 压缩 Footer 的高度
        }

        subscriberView = subscriberFooter.findViewById(R.id.playListSubscriberView);
    }

    private void updateEmptyView() {
        // For the user's own playlists the message is styled: its first four characters in
        // 0xff666666 at 16sp, the text from the first '[' to the first ']' replaced by an icon,
        // and the rest in 0xff999999 at 14.6sp. The string resource must contain both brackets and
        // at least four characters.
        if (playList.isMyCreatePl()) {
            TextView textView = listView.getEmptyToast().getTextView();
            String message = getString(R.string.noMusicInMyPlayList);
            SpannableString span = new SpannableString(message);
            int startIndex = message.indexOf("[");
            int endIndex = message.indexOf("]");
            span.setSpan(new ForegroundColorSpan(0xff666666), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.textSize16SP)), 0, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Drawable drawable = getResources().getDrawable(R.drawable.icn_fav_empty);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), startIndex, endIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(0xff999999), 4, message.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.textSize14P6SP)), 4, message.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setPadding(getResources()
                    .getDimensionPixelSize(R.dimen.padding10Dp), textView.getPaddingTop(), getResources()
                    .getDimensionPixelSize(R.dimen.padding10Dp), textView.getPaddingBottom());
            textView.setText(span);
            textView.setGravity(Gravity.CENTER);
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            listView.getEmptyToast().setText(R.string.noMusicInOtherPlayList);
        }
    }

    final void refreshHeader() {
        // The starred playlist always shows its fixed localized name.
        if (playList.isMyStarPL()) {
            playList.setName(getString(R.string.iStarMusic));
        }

        // When logged in, a playlist for which isMyCreateAndDeletePl is true keeps editing off but
        // its creator row clickable. In every other case editing follows the login state.
        if (loggedIn) {
            if (playList.isMyCreateAndDeletePl()) {
                // 我创建并收藏的歌单不能编辑
                setEditEnabled(false);
                creatorLayout.setEnabled(true);
                creatorLayout.setClickable(true);
            } else {
                setEditEnabled(loggedIn);
            }
        } else {
            setEditEnabled(loggedIn);
        }

        playAllView.setVisibility(listView.getRealAdapter().isEmpty() ? View.GONE : View.VISIBLE);

        // Play is disabled for a playlist with no tracks or one for which isMyCreateAndDeletePl is
        // true; otherwise it follows the login state.
        if (playList == null || playList.getMusicCount() < 1) {
            playButton.setClickable(false);
            playButton.setEnabled(false);
        } else if (playList.isMyCreateAndDeletePl()) {
            playButton.setClickable(false);
            playButton.setEnabled(false);
        } else {
            playButton.setClickable(loggedIn);
            playButton.setEnabled(loggedIn);
        }

        if (playList != null && playList.getMusics() != null && playList.getMusics().size() > 0) {
            notifyAdapterChanged();
        }

        updateHeaderInfo();

        // There are three favourite states: the user's own playlist (not clickable), a playlist
        // the user subscribed to (enabled when logged in), and any other playlist (enabled when
        // logged in and the playlist has tracks).
        if (playList.isMyCreatePl()) {
            favIcon.setImageResource(!loggedIn ?
                                     R.drawable.list_detail_icn_fav_dis : R.drawable.list_detail_icn_be_faved);
            favButton.setClickable(false);
            // 我创建的歌单至少1个被人收藏的才可以按收藏按钮
            favButton.setEnabled(playList.getBookedCount() > 0);
        } else if (playList.isMySubPl()) {
            favIcon.setImageDrawable(NeteaseMusicUtils.getStateDrawable(getActivity(),
                    R.drawable.list_detail_icn_faved,
                    R.drawable.list_detail_icn_faved_dis,
                    -1, R.drawable.list_detail_icn_faved_dis));
            favButton.setClickable(loggedIn);
            favButton.setEnabled(loggedIn);
        } else {
            favIcon.setImageDrawable(NeteaseMusicUtils.getStateDrawable(getActivity(),
                    R.drawable.list_detail_icn_fav, R.drawable.list_detail_icn_fav_dis, -1,
                    R.drawable.list_detail_icn_fav_dis));
            if (loggedIn && playList.getMusicCount() > 0) {
                favButton.setClickable(true);
                favButton.setEnabled(true);
            } else {
                favButton.setClickable(false);
                favButton.setEnabled(false);
            }
        }

        // Special type 5 makes download unclickable, which also hides the whole play bar.
        downloadButton.setClickable(playList.getSpecialType() == 5 ? false : true);
        playBar.setVisibility(downloadButton.isClickable() ? View.VISIBLE : View.GONE);

        // Empty playlists also disable the more button and hide play-all.
        if (playList.getMusicCount() == 0) {
            moreButton.setEnabled(false);
            moreButton.setClickable(false);
            playAllView.setVisibility(View.GONE);
        }
        // Rebuilds the options menu only while the activity is alive.
        if (getPlayListActivity() != null
                && !getPlayListActivity().isFinishing() && !getPlayListActivity().isDestroyedCompat()) {
            getPlayListActivity().invalidateOptionsMenu();
        }
    }

    // 顺序有变化时才提交排序
    public void sortManually(List<Long> trackIds) {
        if (!trackIds.isEmpty()) {
            if (!NeteaseMusicUtils.isNetworkAvailable()) {
                ToastUtils.show(getActivity(), R.string.sortMusicFromPlayListFailByNetwork);
            } else {
                boolean changed = true;
                try {
                    if (playList != null && playList.getMusics() != null
                            && playList.getMusicCount() == trackIds.size()) {
                        Iterator<Long> it = trackIds.iterator();
                        int i = 0;
                        boolean mismatch = false;
                        while (it.hasNext()) {
                            long id = playList.getMusics().get(i).getId();
                            long newId = it.next();
                            if (id != newId) {
                                mismatch = true;
                                break;
                            }
                            i++;
                        }
                        changed = mismatch;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (changed && !isReleased()) {
                    deleteMusics(trackIds, SortOperation.OP_SORT_MANUL, null);
                }
            }
        }
    }

    // Call order matters: adapter inputs are set first, then the empty view, and refreshHeader
    // runs last so that it sees the adapter's current emptiness.
    final void refreshList() {
        ((PlayListAdapter)listView.getRealAdapter()).setLoggedIn(loggedIn);
        getPlayListAdapter().setPlayList(playList);
        getPlayListAdapter().setRemoveListener(createDefaultRemoveListener());

        updateEmptyView();

        // The empty view shows only when both the playlist and the adapter hold no tracks.
        if (playList != null && playList.getMusics() != null && playList.getMusics().size() == 0
                && listView.getRealAdapter().isEmpty()) {
            listView.showEmpty();
        } else {
            listView.hideEmpty();
        }

        refreshHeader();
    }

    @Override
    protected void onSubscribeClick() {
        StatUtils.log("h113");

        // A user cannot subscribe to their own playlist. Otherwise the rest runs only when
        // checkLogin returns false.
        if (playList.getCreateUser().getUserId() == AccountManager.getInstance().getCurrentProfile().getUserId()) {
            DialogUtils.showDialog(getActivity(), R.string.cantSubscribeOwnPlayList);
        } else if (!ToastUtils.checkLogin(getActivity())) {
            if (playList.isSubscribed()) {
                StatUtils.log("h1131");

                // Checked ids decide which dialog appears. With some checked, the override named c
                // unsubscribes and deletes those tracks' files, b unsubscribes without ids, and d
                // does nothing. With none checked, a single confirm unsubscribes.
                final HashSet<Long> ids = adapter.getCheckedIds();
                if (ids.size() > 0) {
                    DialogUtils.showDialog(getActivity(), R.string.delete_playlist_q3, R.string.makeSureToKeepDownloadedMusic,
                            R.string.unsubPlAndKeepDownloadFile, R.string.unsubPlAndNotKeepDownloadFile, R.string.cancel, new com.afollestad.materialdialogs.h() {
                                @Override
                                public void c(MaterialDialog materialDialog) {
                                    StatUtils.log("h1132");

                                    // 取消收藏，删除已下载。
                                    unsubscribe(true, ids);
                                }

                                @Override
                                public void b(MaterialDialog materialDialog) {
                                    StatUtils.log("h1133");

                                    unsubscribe(true, null);
                                }

                                @Override
                                public void d(MaterialDialog materialDialog) {

                                }
                            }, true);
                } else {
                    DialogUtils.showDialog(getActivity(), R.string.delete_playlist_q3, R.string.delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unsubscribe(true, null);
                        }
                    });
                }

            } else {
                unsubscribe(false, null);
            }
        }
    }

    /**
     * 歌单或歌曲未就绪时提示并返回 true
     */
    public boolean checkNotReady(boolean checkEmpty) {
        boolean notReady = true;
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (playList != null && playList.getMusics() != null) {
                if (checkEmpty && playList.getMusics().size() == 0) {
                    ToastUtils.show(getActivity(), R.string.noMusicInResouce);
                } else {
                    notReady = false;
                }
            } else {
                ToastUtils.show(getActivity(), R.string.loading);
            }
        }
        return notReady;
    }

    @Override
    protected void onMoreClick() {
        // Stops when the connection check returns true or the tracks are not loaded. The dialog
        // gets a basic-info copy rather than the live playlist.
        if (ToastUtils.checkConnection(getActivity()) || checkNotReady(false)) {
            return;
        }
        StatUtils.log("h115");
        PlayList pl = PlayList.buildBasicInfoPlayList(playList);

        PlayListMoreDialog dialog2 = new PlayListMoreDialog(getActivity(), pl, 0, null);
        dialog2.show();
    }

    @Override
    protected void onCommentClick() {
        if (checkNotReady(false)) {
            return;
        }

        StatUtils.log("h114");

        ResourceCommentActivity.start(getActivity(), null, playList.getCreateUser().getUserId(), playList.getId(),
                0);
    }

    @Override
    protected void onPlayClick() {
        // Play requires at least one loaded track.
        if (checkNotReady(true)) {
            return;
        }

        StatUtils.log("h117");

        // The extra play statistic is logged only when a particular app is installed.
        if (NeteaseMusicUtils.isAppInstalled("baidu")) {
            StatUtils.log(
                    "playClick", JsonArrayUtils
                            .buildArray("resourceId", playList.getId(), "position", -1, "count",
                                    playList.getMusicCount(),
                                    "type", "playlist"));
        }

        play(new PlayExtraInfo(playList.getId(), getString(R.string.playSourcePlayList),
                1, getPlayListAdapter().isShuffle()));
    }

    @Override
    protected void onDownloadClick() {
        // Downloading requires at least one loaded track. The header is refreshed whenever the
        // downloader reports a change.
        if (checkNotReady(true)) {
            return;
        }

        StatUtils.log("h116");

        StatUtils.log("downloadall", NeteaseMusicApplication.getInstance()
                .getString(R.string.json_id, playList.getId()));

        PlayListDownloader.download(getActivity(), playList, new DownloadListener() {
            @Override
            public void onChanged() {
                refreshHeader();
            }
        });
    }

    @Override
    protected void onCreatorClick() {
        StatUtils.log("h112");
        // A logged-out user who taps a creator with the current profile's id is sent to log in
        // instead of to the profile.
        if (!ToastUtils.checkNetworkAccess(getActivity())) {
            if (playList == null) {
                ToastUtils.show(getActivity(), R.string.loadingWait);
                return;
            } else {
                if (!NeteaseMusicUtils.isLoggedIn()
                        && playList.getCreateUser().getUserId() == AccountManager.getInstance().getCurrentProfile().getUserId()) {
                    LoginActivity.start(getActivity());
                } else {
                    ProfileActivity.start(getActivity(), playList.getCreateUser());
                }
            }
        }
    }

    public void openSubscribers() {
        StatUtils.log("h118");

        if (!ToastUtils.checkNetworkAccess(getActivity())) {
            // Uses the id from the arguments when no playlist object exists yet.
            RelativePeopleActivity.start(getActivity(), playList != null ? playList.getId() : playListId,
                    0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.editBtn:
                openEditor();
                break;
        }
    }

    @Override
    public void updateHeaderInfo() {
        // Skips when the fragment is detached or no playlist exists, because the resources and
        // playList are needed below.
        if (getActivity() == null || !isAdded() || playList == null) {
            return;
        }

        int width =
                NeteaseMusicUtils.getDimensionPx(R.dimen.playListImgCoverWitdh);
        int height =
                NeteaseMusicUtils.getDimension(R.dimen.playListImgCoverHeight);
        // The cover URL is sized to the header cover dimensions. Booked, comment and share counts
        // are passed as strings.
        loadCover(NeteaseMusicUtils.buildImageUrl(playList.getCoverUrl(), width, height));
        super.setHeaderInfo(null, playList.getName(), playList.getCreateUser().getNickname(), playList
                .getBookedCount() + "", playList.getCommentCount() + "", playList.getShareCount() + "", null, null);
        updateInfo();
    }

    @Override
    public void onTitleClick() {
        // With no data loaded, a sort task is started with type -1; otherwise the list scrolls to
        // the top.
        if (listView.hasNoData()) {
            startSortTask(-1);
        } else {
            ((PlayListActivity)getActivity()).scrollToTop();
        }
    }

    @Override
    protected void updateDescription() {
        if (playList != null && getActivity() != null && !getActivity().isFinishing()) {
            CharSequence description = playList.getDescription();

            // A high-quality playlist with a description gets a highlighted prefix built from the
            // cream string and icon. An empty description shows a placeholder text instead.
            if (playList.isHighQuality() && !StringUtils.isEmpty(playList.getDescription())) {
                description =
                        ToastUtils.highlightText(getActivity(), getString(R.string.playListAllCream), description.toString(), 9, -1, creamIcon);
            } else if (StringUtils.isEmpty(playList.getDescription())) {
                description = getString(R.string.plDesc1);
            } else {
                description = playList.getDescription();
            }

            setHeaderData(playList.getName(), description, playList.getCoverUrl(),
                    NeteaseMusicUtils.getDimension(R.dimen.playListDetailCoverWidth));

            // Tags are rebuilt each time. With no tags, a single unstyled "none" label is shown.
            tagsLayout.removeAllViews();
            List<String> tags = playList.getTags();
            if (tags == null || tags.size() <= 0) {
                TextView tv = new TextView(getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setTextColor(getActivity().getResources().getColor(R.color.theme_color_fff));
                tv.setText(R.string.none);
                tagsLayout.addView(tv);
            } else {
                for (int i = 0; i < tags.size(); i++) {
                    TextView tv = new TextView(getActivity());
                    tv.setBackgroundResource(R.drawable.list_detail_tag_dark);
                    tv.setPadding(NeteaseMusicUtils.dp(4), 0, NeteaseMusicUtils.dp(4), 0);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.theme_color_fff));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tv.setText(tags.get(i));
                    tv.setGravity(Gravity.CENTER);
                    tagsLayout.addView(tv);
                }
            }
            updateLayout();
        }
    }

    final void showCreator() {
        // Fades in only when the row is hidden, so repeated calls do not restart the animation.
        // The avatar is always refreshed.
        if (creatorLayout.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(200);
            creatorLayout.startAnimation(animation);
            creatorLayout.setVisibility(View.VISIBLE);
        }
        creatorFace.setFace(playList.getCreateUser().getAuthStatus(), playList.getCreateUser()
                .getAvatarUrl(), playList.getCreateUser().getUserType());
    }

    @Override
    protected void updateInfo() {
        // Ad playlists keep the creator row hidden here; onLoaded shows it only when the ad fails.
        if (!playList.isAdPlaylist()) {
            showCreator();
        }
        ((TextView)subscriberFooter.findViewById(R.id.playListSubNum)).setText(getString(R.string.playListSubNum,
                playList.getBookedCount()));
        playCountView.setText(NeteaseMusicUtils.formatCount(playList.getPlayCount()));
        infoView.setText(getString(R.string.playListInfoPlayNum, playList.getMusicCount()));

        // Billboard playlists also show their update time and change the activity title.
        if (playList.isBillboard()) {
            updateTimeView.setVisibility(View.VISIBLE);
            updateTimeView.setText(getActivity().getResources().getString(R.string.refreshRecently)
                    + TimeUtils.formatTime(playList.getUpdateTime()));
            getActivity().setTitle(R.string.billboardTitle);
        }

        // Keeps playListId in step with the playlist, which may have been replaced by a fetch.
        playListId = playList.getId();

        if (playList.isHighQuality()) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(200);
            highQualityIcon.setVisibility(View.VISIBLE);
            highQualityIcon.setAnimation(animation);
        } else {
            highQualityIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playlist_detail;
    }

    @Override
    protected void onDownloadCover() {
        StatUtils.log("n163");
        // Needs a loaded playlist and a non-zero cover doc id. The file is named from the playlist
        // name and doc id under the cache path.
        if (playList == null) {
            ToastUtils.show(R.string.loadingWait);
            return;
        } else if (playList.getCoverDocId() == 0) {
            ToastUtils.show(R.string.downloadFail);
            return;
        } else {
            ImageLoader.download(getActivity(), playList.getCoverUrl(),
                    new File(AppConstants.getCachePath(
                            (playList.getName() + "_" + playList.getCoverDocId()), false)));
        }
    }

    @Override
    protected void initHeaderViews() {
        // Reads playList, so it needs loadInitialData to have run. The edit button is shown only
        // for playlists the user created whose special type is not 5.
        super.initHeaderViews();
        tagsLayout = (FlowLayout)headerView.findViewById(R.id.playListTagsContainer);
        editButton = (TextView)headerView.findViewById(R.id.editBtn);
        editButton.setVisibility(View.VISIBLE);
        editButton.setTextColor(NeteaseMusicUtils.getTextColor(getActivity()));
        if (playList.isMyCreatePl()) {
            if (playList.getSpecialType() != 5) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(this);
            } else {
                editButton.setVisibility(View.GONE);
            }
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefresh() {
        StatUtils.log("h111");
        // Refreshes only when the tracks are loaded.
        if (!checkNotReady(false)) {
            super.doRefresh();
        }
    }

    // Only the user's playlists are stored, on a background thread. updateTrack selects the
    // database overload that also stores tracks and privileges; otherwise only basic info is
    // saved.
    public void savePlayList(final PlayList playList, final boolean updateTrack, final Map<Long, SongPrivilege> trackIdMap) {
        if (playList == null || playList.isMyPL() == false) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (updateTrack) {
                    DatabaseManager.getInstance()
                            .savePlayList(playList, updateTrack, AccountManager.getInstance().getCurrentProfile().getUserId(), trackIdMap);
                } else {
                    DatabaseManager.getInstance().savePlayList(playList, AccountManager.getInstance().getCurrentProfile().getUserId());
                }
            }
        });
    }

    public void saveSortOrder(final int type, final long id) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().saveSortOrder(type, id);
            }
        });
    }

    public void saveTrackStates(LinkedHashMap<Long, Boolean> states) {
        // Track states are stored only for the user's playlists, and on the calling thread.
        if (playList.isMyPL()) {
            DatabaseManager.getInstance().saveTrackStates(playList.getId(), states);
        }
    }

    @Override
    public void onMusicsLoaded(List<MusicInfo> musics, Map<Long, SongPrivilege> pvMap) {
        if (!playList.isMyPL()) {
            NeteaseMusicUtils.printLog("cloudmusicdb", "不是我的歌单里的歌曲， 不持久化");
        } else {
            super.onMusicsLoaded(musics, pvMap);
        }
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        // Each type logs its own label; other types log an empty one.
        String label = "";
        switch (sortType) {
            case 0:
                label = "h11d1";
                break;
            case 1:
                label = "h11d2";
                break;
            case 2:
                label = "h11d3";
                break;
            case 3:
                label = "h11d4";
                break;
            default:
                break;
        }
        StatUtils.log(label);

        // Does nothing but toast when there are no tracks, and names the current sort from the
        // plSortType array when the type is unchanged.
        if (playList == null || playList.getMusics() == null || listView.getRealAdapter().getCount() == 0) {
            ToastUtils.show(getString(R.string.noMusicToSort));
        } else if (this.sortType != sortType) {
            startSortTask(sortType);
        } else {
            ToastUtils.show(getString(R.string.nowSortTypeSameHint,
                    getResources().getStringArray(R.array.plSortType)[sortType]));
        }
    }

    private void startSortTask(int sortType) {
        // Only one sort runs at a time: the previous task is cancelled and its dialog dismissed
        // before the new task starts.
        if (sortTask != null) {
            sortTask.cancel(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        sortTask = new SortTask(this, getActivity(), sortType);
        sortTask.executeTask();
    }

    final void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(int messageResId) {
        // A dialog that is already showing is reused. Cancelling it cancels the sort task if it
        // has not finished.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogUtils.showProgressDialog(getActivity(), null, messageResId,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (sortTask != null && sortTask.getStatus() != AsyncTask.Status.FINISHED) {
                                sortTask.cancel(true);
                            }
                        }
                    }, null);
        }
    }

    private PlayListActivity getPlayListActivity() {
        return (PlayListActivity)getActivity();
    }

    private void updateIndexBar(int sortType) {
        // Type 0 hides the bar. Other types place it below the header's top margin and above the
        // mini player bar when that is showing, then attach it to the list.
        if (sortBar == null) {
            return;
        }
        if (sortType == 0) {
            sortBar.setVisibility(View.GONE);
            sortBar.setEnabled(false);
        } else {
            RelativeLayout.LayoutParams pLayout = (RelativeLayout.LayoutParams)sortBar.getLayoutParams();
            pLayout.setMargins(pLayout.leftMargin, getTopMargin(), pLayout.rightMargin,
                    getPlayListActivity().isPlayerBarShowing() ? listView.getMiniPlayerBarStubHeight() : 0);
            sortBar.setLayoutParams(pLayout);
            sortBar.setEnabled(true);
            sortBar.setListView(listView);
        }
    }

    private void applySortType(final int sortType) {
        updateIndexBar(sortType);
        notifyAdapterChanged();
        // The scroll is posted so that it runs after the adapter change. Sorted views put the
        // first track just under the header and rebuild the toolbar title; the original order
        // returns to the top.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (sortType != 0) {
                    listView.setSelectionFromTop(listView.getHeaderViewsCount(),
                            NeteaseMusicUtils.getDimensionPx(R.dimen.randomPlayHeight) + getHeaderOffset());
                    initToolbar(getToolbar(), getTitle());
                } else {
                    listView.setSelection(0);
                }
            }
        });
    }

    final int getHeaderOffset() {
        int statusHeight;
        // The offset is the status bar height when the device has a nav bar, and the nav bar
        // height otherwise.
        if (DeviceUtils.hasNavBar()) {
            statusHeight = NeteaseMusicUtils.getStatusBarHeight(getActivity());
        } else {
            statusHeight = NeteaseMusicUtils.getNavBarHeight(getActivity());
        }

        return statusHeight;
    }

    public List<MusicInfo> sortMusicList(List<MusicInfo> list, int sortType) {
        // Returns null for a null list and otherwise always a new list. Within a letter group, the
        // input order is kept unless type 2 regroups it by album. For example, keys [BETA, 1X,
        // ALPHA, BRAVO] give ALPHA, BETA, BRAVO, 1X.
        if (list == null) {
            return null;
        }

        List<MusicInfo> sortedList = new ArrayList<MusicInfo>();
        if (sortType != 0) {
            SparseArray<List<MusicInfo>> sortGroupMap = new SparseArray<List<MusicInfo>>();
            List<MusicInfo> noneCharList = new ArrayList<MusicInfo>();

            for (MusicInfo m : list) {
                String sortKey = getSortKey(m, sortType);
                // Keys whose first character is between "A" and "Z" are grouped by their first byte, which
                // for these ASCII letters equals the char code used by the loops below. Every
                // other key, including an empty one, gets the category "*" and goes after all
                // lettered groups.
                if (sortKey.compareTo("A") >= 0 && sortKey.charAt(0) <= 'Z') {
                    // The track's category is set to its whole sort key, not just the first
                    // letter.
                    m.setCategoryChar(sortKey);
                    if (sortGroupMap.get(sortKey.getBytes()[0]) == null) {
                        sortGroupMap.put(sortKey.getBytes()[0], new ArrayList<MusicInfo>());
                    }
                    sortGroupMap.get(sortKey.getBytes()[0]).add(m);
                } else {
                    m.setCategoryChar("*");
                    noneCharList.add(m);
                }
            }

            // Type 2 additionally splits the "*" tracks and each letter group by album id, in
            // first-seen order, and sorts each album with Album.sortAlbumByCdAndNo. A letter group
            // holding [album 7 track, album 3 track, album 7 track] becomes both album-7 tracks
            // followed by the album-3 track.
            if (sortType == 2) {
                LinkedHashMap<Long, List<MusicInfo>> aIdMusicsMap = new LinkedHashMap<Long, List<MusicInfo>>();
                if (noneCharList.size() > 0) {
                    for (MusicInfo m : noneCharList) {
                        long albumId = m.getAlbum().getId();
                        if (aIdMusicsMap.get(albumId) == null) {
                            aIdMusicsMap.put(albumId, new ArrayList<MusicInfo>());
                        }
                        aIdMusicsMap.get(albumId).add(m);
                    }
                    List<MusicInfo> sList = new ArrayList<MusicInfo>();
                    for (Entry<Long, List<MusicInfo>> e : aIdMusicsMap.entrySet()) {
                        if (e.getValue() != null && e.getValue().size() > 0) {
                            Album.sortAlbumByCdAndNo(e.getValue());
                            sList.addAll(e.getValue());
                        }
                    }
                    // The map is cleared so the letter loop below can reuse it.
                    aIdMusicsMap.clear();
                    noneCharList = sList;
                }

                for (int c = 'A'; c <= 'Z'; c++) {
                    if (sortGroupMap.get(c) == null) {
                        continue;
                    }
                    aIdMusicsMap.clear();
                    List<MusicInfo> sList = new ArrayList<MusicInfo>();
                    for (MusicInfo m : sortGroupMap.get(c)) {
                        long albumId = m.getAlbum().getId();
                        if (aIdMusicsMap.get(albumId) == null) {
                            aIdMusicsMap.put(albumId, new ArrayList<MusicInfo>());
                        }
                        aIdMusicsMap.get(albumId).add(m);
                    }
                    for (Entry<Long, List<MusicInfo>> e : aIdMusicsMap.entrySet()) {
                        if (e.getValue() != null && e.getValue().size() > 0) {
                            Album.sortAlbumByCdAndNo(e.getValue());// 按碟次顺序排序
                            sList.addAll(e.getValue());
                        }
                    }
                    sortGroupMap.put(c, sList);
                }
            }

            // Letter groups are emitted from A to Z, and the "*" tracks always come last.
            for (int c = 'A'; c <= 'Z'; c++) {
                if (sortGroupMap.get(c) == null) {
                    continue;
                }
                for (MusicInfo m : sortGroupMap.get(c)) {
                    sortedList.add(m);
                }
            }
            sortedList.addAll(noneCharList);
        } else {
            // Type 0 restores the playlist's own order. Each track's position in the list is
            // stored in its MusicExtraInfo.index, then the track info map is walked in its
            // iteration order. Every track needs an entry in the map and every entry a track in
            // the list. For example, if the map order is (9, 4) and the list is [4, 9], the result
            // is [9, 4].
            for (int i = 0; i < list.size(); i++) {
                MusicInfo m = list.get(i);
                playList.getTrackInfoMaps().get(m.getId()).index = i;
            }
            for (Entry<Long, MusicExtraInfo> entry : playList.getTrackInfoMaps().entrySet()) {
                sortedList.add(list.get(entry.getValue().index));
            }
        }
        return sortedList;
    }

    public String getSortKey(MusicInfo m, int sortType) {
        // Uses the pinyin cached in the track's MusicExtraInfo. When it is blank, the upper-cased
        // pinyin is computed, cached and returned. Types other than 1, 2 and 3 fall back to the
        // song name.
        String sortKey = "";
        switch (sortType) {
            case 1:
                sortKey = playList.getTrackInfoMaps().get(m.getId()).mPy;
                break;
            case 2:
                sortKey = playList.getTrackInfoMaps().get(m.getId()).aPy;
                break;
            case 3:
                sortKey = playList.getTrackInfoMaps().get(m.getId()).sPy;
                break;
        }
        if (!StringUtils.isNotBlank(sortKey)) {
            switch (sortType) {
                case 1:
                    sortKey = playList.getTrackInfoMaps().get(m.getId()).mPy = PinyinUtils
                            .toPinyin(m.getMusicName()).toUpperCase();
                    break;
                case 2:
                    sortKey = playList.getTrackInfoMaps().get(m.getId()).aPy = PinyinUtils
                            .toPinyin(m.getAlbumName()).toUpperCase();
                    break;
                case 3:
                    sortKey = playList.getTrackInfoMaps().get(m.getId()).sPy = PinyinUtils
                            .toPinyin(m.getSingerName()).toUpperCase();
                    break;
                default:
                    sortKey = playList.getTrackInfoMaps().get(m.getId()).mPy = PinyinUtils
                            .toPinyin(m.getMusicName()).toUpperCase();
                    break;
            }
        }
        return sortKey;
    }

    public List<MusicInfo> loadNextPage() {
        // Loads every remaining id, from the current list size to the track count, in a single
        // range.
        return processMusics(loadMusicRange(playList.getMusics().size(), playList.getMusicCount()));
    }


    // Synchronized so that concurrent callers do not append the same range twice. When the list
    // has no data, the remaining tracks are appended and musicsDirty is set so that
    // notifyMusicsChanged later pushes them to the adapter.
    public synchronized List<MusicInfo> getMusics(boolean dirty) {
        if (listView.hasNoData()) {
            musicsDirty = dirty;
            if (playList.getMusics() != null) {
                playList.getMusics().addAll(loadNextPage());
            }
        }
        return playList.getMusics();
    }

    final PlayList fetchPlayList() {
        // Asks for the whole playlist, passing 0 where fetchUpdatedPlayList passes the cached
        // track update time. A successful load sets trackChanged and saves the tracks; a null
        // result is returned as is.
        Map<Long, SongPrivilege> privileges = new HashMap<Long, SongPrivilege>();
        PlayList loadedList = CloudClient.getInstance().fetchPlayList(playList.getId(), 0,
                playList.getUnMatchMusicInfo(), null, privileges);
        setMusicsWithPrivileges(loadedList != null ? loadedList.getMusics() : null, privileges, true);
        if (loadedList != null) {
            trackChanged = true;
            savePlayList(loadedList, true, null);
        }

        return loadedList;
    }

    final PlayList fetchUpdatedPlayList() {
        // Logged-out users keep the cached playlist. A null server reply also keeps it.
        if (!loggedIn) {
            return playList;
        }

        LinkedHashMap<Long, Integer> versions = new LinkedHashMap<Long, Integer>();
        Map<Long, SongPrivilege> privileges = new HashMap<Long, SongPrivilege>();

        // 获取当前本地歌曲版本
        if (playList != null && playList.getMusics() != null && playList.getMusics().size() != 0) {
            List<MusicInfo> musics = playList.getMusics();
            for (int i = 0; i < musics.size(); i++) {
                MusicInfo m = musics.get(i);
                if (m != null && !playList.isUnmatchMusic(m.getId())) {
                    versions.put(m.getId(), m.getVersion());
                }
            }
        }

        PlayList updatedPlayList =
                CloudClient.getInstance().fetchPlayList(playListId, playList.getTrackUpdateTime(),
                        playList.getUnMatchMusicInfo(), versions, privileges);
        if (updatedPlayList == null) {
            return playList;
        }

        // Three outcomes follow. With the same track time and no tracks returned, the cached
        // tracks, track info and count are reused. With a new track time, the server's first ids
        // are used. With the same time but tracks returned, the cached id order is kept and
        // extended.
        trackChanged = updatedPlayList.getTrackUpdateTime() != playList.getTrackUpdateTime();
        if (!trackChanged) {
            hasMusics = updatedPlayList.getMusics() != null && updatedPlayList.getMusics().size() > 0;
        }

        List<MusicInfo> orginalList = null;
        if (!trackChanged && !hasMusics) {
            // 拿着旧歌曲数据
            updatedPlayList.setMusics(playList.getMusics());
            updatedPlayList.setTrackInfoMaps(playList.getTrackInfoMaps());
            updatedPlayList.setMusicCount(playList.getMusicCount());
        } else {
            int musicCount = updatedPlayList.getMusicCount();
            // Caps the id list at PAGE_SIZE. For example, 1200 tracks give 500 ids, and 320 tracks
            // give 320.
            int endIndex = musicCount > PAGE_SIZE ? PAGE_SIZE : musicCount;
            List<Long> allIds;
            if (!hasMusics) {
                allIds = updatedPlayList.getAllIds().subList(0, endIndex);
            } else {
                allIds = playList.getAllIds();
                // When the cache holds fewer ids than the cap, each returned track not yet in the
                // track info map is appended, with the next index and its version; otherwise the
                // cached ids are trimmed to the cap.
                if (allIds.size() < endIndex) {
                    List<MusicInfo> updatedMusics = updatedPlayList.getMusics();
                    for (MusicInfo m : updatedMusics) {
                        if (m != null && !playList.getTrackInfoMaps().containsKey(m.getId())) {
                            MusicExtraInfo p = new MusicExtraInfo();
                            p.index = playList.getTrackInfoMaps().size();
                            p.version = m.getVersion();
                            playList.getTrackInfoMaps().put(m.getId(), p);
                            allIds.add(m.getId());
                        }
                    }
                } else {
                    allIds = allIds.subList(0, endIndex);
                }
            }

            List<MusicInfo> updatedMusics = updatedPlayList.getMusics();
            orginalList = updatedPlayList.getMusics();
            List<MusicInfo> oldMusics = playList.getMusics();

            LongSparseArray<MusicInfo> mapInfoMaps = new LongSparseArray<MusicInfo>();

            if (updatedMusics != null) {
                for (MusicInfo m : updatedMusics) {
                    mapInfoMaps.put(m.getId(), m);
                }
            }
            // Server info replaces cached info for the same id. A cached LocalMusicInfo keeps its
            // file path around the new info, and cached tracks the server did not return are kept
            // unchanged.
            if (oldMusics != null && oldMusics.size() > 0) {
                for (MusicInfo o : oldMusics) {
                    MusicInfo m = mapInfoMaps.get(o.getId());
                    if (m == null) {
                        mapInfoMaps.put(o.getId(), o);
                    } else {
                        if (o instanceof LocalMusicInfo) {
                            mapInfoMaps.put(o.getId(), new LocalMusicInfo(m,
                                            ((LocalMusicInfo)o).getFilePath()));
                        } else {
                            mapInfoMaps.put(o.getId(), m);
                        }
                    }
                }
            }
            List<MusicInfo> sortedList = new ArrayList<MusicInfo>();
            // Builds the final list in id order, skipping ids for which neither the server nor the
            // cache has info.
            for (int i = 0; i < allIds.size(); i++) {
                MusicInfo m = mapInfoMaps.get(allIds.get(i));
                if (m != null) {
                    sortedList.add(m);
                }
            }
            updatedPlayList.setMusics(sortedList);

            // When the cached order was extended, the cached track info map, which now holds the
            // appended ids, is kept.
            if (hasMusics) {
                updatedPlayList.setTrackInfoMaps(playList.getTrackInfoMaps());
            }
        }

        // The sort type chosen locally survives the replacement.
        updatedPlayList.setSortType(playList.getSortType());
        playList = updatedPlayList;
        setMusicsWithPrivileges(
                playList != null ? playList.getMusics() : null, privileges, true);
        // Changed or newly returned tracks are saved with their privileges. Otherwise the basic
        // info is saved only when hasChanged is true. onMusicsLoaded receives the tracks as the
        // server returned them.
        if (trackChanged || hasMusics) {
            savePlayList(playList, trackChanged, privileges);
            if (hasMusics) {
                onMusicsLoaded(orginalList, privileges);
            }
        } else if (hasChanged()) {
            savePlayList(playList, false, privileges);
        } else {
            onMusicsLoaded(orginalList, privileges);
        }

        return playList;
    }

    final void refreshSortedMusics() {
        // Does nothing in the original order, since the loaded order already matches the playlist.
        if (sortType != 0) {
            List<MusicInfo> sortedList = sortMusicList(playList.getMusics(), sortType);
            playList.setMusics(sortedList);
        }
    }

    /**
     * 加载指定范围内的歌曲
     */
    private List<MusicInfo> loadMusicRange(int start, int end) {
        List<MusicInfo> musics = new ArrayList<MusicInfo>();
        Map<Long, SongPrivilege> privileges = new HashMap<Long, SongPrivilege>();

        // An empty or reversed range stops paging and returns an empty list. Otherwise start and
        // end must lie within the playlist's id list.
        if (end <= start) {
            listView.finishLoading();
        } else {
            List<Long> musicIds = playList.getAllIds().subList(start, end);
            LinkedHashMap<Long, MusicInfo> infoMap =
                    DatabaseManager.getInstance().loadMusics(musicIds);

            // When logged in, each id that is not unmatched is sent with its cached version, or 0
            // when the database has none, and returned tracks replace the cached ones.
            if (loggedIn) {
                LinkedHashMap<Long, Integer> mids = new LinkedHashMap<Long, Integer>();
                for (Entry<Long, MusicInfo> e : infoMap.entrySet()) {
                    MusicInfo m = e.getValue();
                    long id = e.getKey();
                    if (!playList.isUnmatchMusic(id)) {
                        mids.put(id, m == null ? 0 : m.getVersion());
                    }
                }

                List<MusicInfo> temp = CloudClient.getInstance().fetchMusics(mids, privileges);
                if (temp != null) {
                    for (MusicInfo m : temp) {
                        infoMap.put(m.getId(), m);
                    }
                    onMusicsLoaded(temp, null);
                }
            }

            // Ids still without info count toward missingCount, so the next page skips past them.
            for (Entry<Long, MusicInfo> e : infoMap.entrySet()) {
                MusicInfo m = e.getValue();
                if (m != null) {
                    m.setSp(privileges.get(m.getId()));
                    musics.add(m);
                } else {
                    missingCount += 1;
                }
            }
        }
        return musics;
    }

    public void notifyMusicsChanged() {
        // Runs only once per dirty mark. onLoaded is rerun with the full list so that its
        // first-page and end-of-list checks apply to the added tracks.
        if (musicsDirty) {
            musicsDirty = false;
            listView.getRealAdapter().setMusics(playList.getMusics());
            notifyAdapterChanged();
            dataLoader.onLoaded(listView, playList.getMusics());
        }
    }

    public void deleteMusics(Collection<Long> musicIds, SortOperation action, DeleteCallback callback) {
        // With no ids, removal actions show a toast and a manual sort does nothing. Otherwise the
        // ids go to DeleteTask, reusing the collection when it is already an ArrayList.
        if (musicIds.size() == 0) {
            switch (action) {
                case OP_DEL_FILE_ONLY:
                    ToastUtils.show(getActivity(), R.string.noMusicToDel);
                    break;
                case OP_DEL_ITEM_ONLY:
                case OP_DEL_FILE_AND_ITEM:
                    ToastUtils.show(getActivity(), R.string.noMusicSelectedPrompt);
                    break;
                default:
                    break;
            }

        } else {
            DeleteTask deleteTask = new DeleteTask(this, getActivity(), playList.getId(),
                    musicIds instanceof ArrayList ? (ArrayList<Long>)musicIds
                            : new ArrayList<Long>(musicIds), action, callback);
            deleteTask.executeTask();
        }
    }

    final Toolbar getToolbar() {
        // Valid only while the fragment is attached to a PlayListActivity.
        return getPlayListActivity().getActivityToolbar();
    }

    @Override
    public String getDefaultTitle() {
        return NeteaseMusicApplication.getInstance().getString(R.string.playlistDeailTitle);
    }

    @Override
    public String getTitle() {
        return playList != null ? playList.getName() : getDefaultTitle();
    }

    public void restoreScroll(Bundle bundle) {
        restoreScrollPosition(listView.getCurrentScrollY(), false, false);
    }

    public static boolean checkHighQualityEditable(Context context, final boolean isHighQualityPlaylist, final long id) {
        // Returns false, letting the caller continue, when the connection check returns true.
        // Otherwise it shows a toast and returns true only for high-quality playlists.
        if (ToastUtils.checkConnection(context)) {
            return false;
        }

        if (isHighQualityPlaylist) {
            ToastUtils.show(R.string.highQualityPlaylistCanNotModify);
            return true;
        }

        return false;
    }
}
