/*
 * Shows an artist's online songs as a paged list with a "play all" header, a loading view and an
 * empty view. setArtist resets to page 1 and calls loadSongs, which checks authorization and then
 * has requestSongs ask the artist manager for 30 songs of the current page. The result goes
 * through the network view's result-code handling, whose listener calls onSongsLoaded on success
 * or rolls the page back on failure. Later pages are appended to the shared songs list, and
 * load-more stays enabled while the reported total exceeds what is held. While attached, the view
 * listens for media changes and redraws its rows.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.OnlineSongViewHolder;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.List;

/**
 * 在线歌手页的“歌曲”列表页面
 */
public class OnlineArtistDetailSongView extends RelativeLayout implements
        MediaChangedReceiver.MediaChangedListener {
    private Context context;
    /**
     * 播放列表的ListView
     */
    private XListView songListView;
    private SongAdapter adapter;
    /**
     * Loading属性的View
     */
    private View loadingView;
    /**
     * 获取不到结果时，显示的View
     */
    private TextView emptyView;

    /**
     * Set only by setArtist; artistId is parsed from it and stays 0 until then, which keeps
     * loadSongs from doing anything.
     */
    private Artist2 artist;
    private int artistId;
    /**
     * Null until the first non-empty page arrives; page 1 replaces it and later pages append to
     * it; the adapter, item clicks and play-all all read this same list.
     */
    private List<Music2> songs;

    private View headerView;
    private TextView headerTitle;

    /**
     * One-based page number for the next request: raised by load-more or retry, lowered again by
     * endFailedLoadMore when that page fails or is empty.
     */
    private int page = 1;

    public OnlineArtistDetailSongView(Context context) {
        this(context, null);
    }

    public OnlineArtistDetailSongView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnlineArtistDetailSongView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Inflated with this view as root so the layout's children become children of this view;
        // initViews looks them up right after.
        inflate(context, R.layout.online_artist_detail_song, this);

        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the shared MediaChangedReceiver while shown so that metadata and
        // play-state changes refresh the visible rows.
        registerMediaReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops media callbacks once the view leaves the window, balancing the registration in
        // onAttachedToWindow.
        MediaChangedReceiver.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void initViews() {
        songListView = (XListView) this
                .findViewById(R.id.online_artist_detailed_song_listview);

        OverScrollHelper.applyAbsListViewEdgeEffect(context, songListView);

        songListView
                .setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        // Both pull gestures start disabled; onSongsLoaded turns load-more on only while more
        // songs remain on the server.
        songListView.setPullRefreshEnable(false);
        songListView.setPullLoadEnable(false);
        songListView.setTextFilterEnabled(false);
        songListView.setXListViewListener(loadMoreListener);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // ignore header view
                if (position < songListView.getHeaderViewsCount()) {
                    return;
                }
                if (songs == null || songs.isEmpty()) {
                    return;
                }

                // List positions count header rows, adapter indexes do not; with the single
                // play-all header, position 3 maps to songs index 2.
                int index = position - songListView.getHeaderViewsCount();
                Music2 rcs = (Music2) adapter.getItem(index);
                if (rcs == null || TextUtils.isEmpty(rcs.songId)) {
                    return;
                }
                // Playback receives the whole loaded list together with the tapped song.
                PlayProxy.playOnlineWithCheck(context, songs, rcs);
            }
        });

        loadingView = findViewById(R.id.loading_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        addHeaderView();

        networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        // The network view turns a result code into one of these callbacks; onSuccess receives the
        // SongList that requestSongs passed to handleResultCode.
        networkView
                .setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {
                    @Override
                    public void onSuccess(Object data) {
                        SongList musicList = (SongList) data;
                        onSongsLoaded(musicList);
                    }

                    @Override
                    public void onNetworkError(Object data) {
                        // A failed later page is rolled back; on page 1 only the loading view is
                        // hidden.
                        endFailedLoadMore();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNoData(Object data) {
                        // No data on page 1 shows the empty view; on later pages it only rolls the
                        // page back.
                        if (!endFailedLoadMore()) {
                            updateLoadingState(false, 0);
                        }
                    }

                    @Override
                    public void onRetryClicked() {
                        // A failed load-more rolled the page back, so the retry asks for the next one.
                        if (songs != null && !songs.isEmpty()) {
                            page += 1;
                        }
                        // Example: a failed load of page 3 rolls back to 2, and retry raises it to
                        // 3 again; with nothing loaded yet, page 1 is reloaded.
                        loadSongs(true);
                    }
                });
    }

    private void addHeaderView() {
        // Any previous header is removed before a new one is built, so repeated calls leave a
        // single header; exceptions from the removal are swallowed.
        if (headerView != null) {
            try {
                if (songListView.getHeaderViewsCount() > 0) {
                    songListView.removeHeaderView(headerView);
                }
            } catch (Exception e) {
            }
        }

        headerView = MusicUtils.createPlayAllControlView(context,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Play-all starts with the first loaded song and the whole list, and does
                        // nothing before any songs have loaded.
                        if (adapter != null && adapter.getCount() > 0) {

                            Music2 rcs = (Music2) adapter.getItem(0);
                            PlayProxy.playOnlineWithCheck(context, songs, rcs);
                        }
                    }
                });
        headerTitle = (TextView) headerView
                .findViewById(R.id.play_control_title);
        // Starts as plain "play all" text; updateLoadingState swaps in a plural count once songs
        // arrive.
        headerTitle.setText(context.getResources()
                .getString(R.string.play_all));

        songListView.addHeaderView(headerView);
    }

    /**
     * The count is ignored while loading (callers pass -1); otherwise 0 shows the empty view and
     * any other count goes into the header, e.g. 45 gives the plural text for 45 and hides the
     * empty view.
     */
    private void updateLoadingState(boolean isLoading, int count) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                headerTitle
                        .setText(MusicUtils
                                .getPluralString(
                                        context,
                                        R.plurals.header_order_all_songs_to_play,
                                        count));
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void registerMediaReceiver() {
        MediaChangedReceiver.getInstance().addListener(this);
    }

    public void setArtist(Artist2 artist) {
        int musicCount = 0;
        // A null artist or a non-numeric count throws inside the try and is caught, leaving
        // musicCount at 0 so the check below shows the empty state.
        try {
            musicCount = Integer.parseInt(artist.musicCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (artist == null || musicCount <= 0) {
            this.updateLoadingState(false, 0);
            return;
        }
        this.artist = artist;
        this.artistId = Integer.parseInt(this.artist.artistId);
        // Reset to 1 so onSongsLoaded replaces the list of any earlier artist rather than
        // appending to it.
        this.page = 1;
        loadSongs(true);
    }

    /**
     * 加载当前页的歌曲
     * 
     * @param showLoading
     *            是否显示 loading
     */
    private void loadSongs(boolean showLoading) {
        // 获取到ArtistId
        if (artistId > 0) {
            // 显示Loading对话框
            if (showLoading) {
                // Only first loads and retries pass true; load-more passes false so the list is
                // not covered by the loading view.
                updateLoadingState(true, -1);
            }

            // 加载数据
            if (BaiduSdkUtil.isAuthValid(context)) {
                requestSongs();
            } else {
                // Without valid authorization it validates first; if validation fails, the network
                // view is given a fixed error code instead of making a request.
                BaiduSdkUtil.validateOAuth(context,
                        new BaiduSdkUtil.ValidateListener() {
                            @Override
                            public void onValidateResult(boolean isSuccess) {
                                if (isSuccess) {
                                    requestSongs();
                                } else {
                                    networkView.handleResultCode(-905, -1);
                                }
                            }
                        });
            }

        }
    }

    private void requestSongs() {
        // Asks for page `page` with 30 songs per page; only onGetArtistMusicList is used, and it
        // forwards the list's error code and the list itself so that a single path handles
        // success, no data and errors.
        ManagerFactory.getInstance(context).getArtistManager(context)
                .getArtistMusicListAsync(context, artistId, page, 30, new ArtistCallbacks.ArtistLoadCallbacks() {
                    @Override
                    public void onGetArtist(Artist2 artist) {

                    }

                    @Override
                    public void onGetHotArtistList(ArtistList2 artistList) {

                    }

                    @Override
                    public void onGetArtistMusicList(SongList musicList) {
                        networkView
                                .handleResultCode(musicList.getErrorCode(), musicList);
                    }

                    @Override
                    public void onGetArtistAlbumList(AlbumList2 albumList) {

                    }
                });
    }

    private XListView.XListViewListener loadMoreListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before loading; endFailedLoadMore undoes this if that page
            // fails or comes back empty.
            page += 1;
            loadSongs(false);
        }
    };

    /**
     * 加载完成之后
     * 
     * @param musicList
     *            获取的数据
     */
    /** A failed or empty further page is rolled back and ends the list's load-more; false on page 1. */
    private boolean endFailedLoadMore() {
        if (page <= 1) {
            return false;
        }
        page -= 1;
        songListView.stopLoadMore();
        return true;
    }

    private void onSongsLoaded(SongList musicList) {
        // A null or empty page rolls back any load-more and refreshes the rows; the empty view
        // appears only if nothing at all is held.
        if (musicList == null || musicList.getSongs() == null
                || musicList.getSongs().size() <= 0) {

            endFailedLoadMore();
            if (songs != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateLoadingState(false, songs == null ? 0 : songs.size());
            return;
        }

        // The header shows the total reported by the server, not the number held: a first page of
        // 30 out of 45 shows 45.
        updateLoadingState(false, musicList.getSongCount());

        if (this.page == 1) {
            songs = musicList.getSongs();
        } else {
            this.songs.addAll(musicList.getSongs());
        }

        // Example: total 45 with 30 held keeps load-more on; after page 2 brings the held count to
        // 45 it is turned off.
        if (musicList.getSongCount() > songs.size()) {
            songListView.setPullLoadEnable(true);
        } else {
            songListView.setPullLoadEnable(false);
        }

        // Created lazily on the first non-empty page, because getCount reads songs directly and
        // would fail while it is null.
        if (adapter == null) {
            adapter = new SongAdapter();
            if (songListView != null) {
                songListView.setAdapter(adapter);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMetaChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the shared songs list directly; its positions exclude the header, which is why the
     * item click subtracts the header count.
     */
    private class SongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OnlineSongViewHolder holder;

            // Rows are recycled: a new holder builds the row view, and a recycled row gets its
            // holder back through OnlineSongViewHolder.from.
            if (convertView == null) {
                holder = new OnlineSongViewHolder(context, 0);
                convertView = holder.getView();
            } else {
                holder = OnlineSongViewHolder.from(convertView);
            }

            holder.bind(songs.get(position));

            return convertView;
        }
    }

    /**
     * Assigned in initViews; every load result passes through it to the listener set there.
     */
    private LeNetworkUnavailableView networkView;
}
