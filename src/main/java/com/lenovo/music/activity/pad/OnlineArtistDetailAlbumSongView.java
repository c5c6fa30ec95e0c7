/*
 * Shows one online album's details and track list in a popup window that slides in over the
 * current activity. The constructor sizes the window, wires touch and back-key dismissal, and
 * stores the album id from the query. It then waits for the app's animation duration through the
 * handler before the first load. A load checks the online authorisation first, then requests the
 * album. The result reaches networkView, whose listener feeds applyAlbum, which fills the header,
 * the play-all row and the song adapter. The page counter, songs list and adapter are shared
 * between the first load and later pages.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.OnlineSongViewHolder;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OnlineArtistDetailAlbumSongView extends PopupWindow{
    
    private Context context;
    private DetailedActionBar actionBar;
    private ImageLoadHelper imageLoader;
    
    private ImageView coverView;
    private TextView albumNameView;
    private TextView albumArtistView;
    private TextView albumDateView;
    private LeNetworkUnavailableView networkView;
    
    private View loadingView;
    private TextView emptyView;
    
    /**
     * One-based page counter; 1 marks the first load, so applyAlbum replaces the song list instead
     * of appending to it.
     */
    private int page = 1;
    private View rootView;
    private View detailContentView;
    
    private String title;
    private long albumId;
    private String albumName;
    
    private XListView listView;
    /**
     * Set by applyAlbum; stays null until an album with songs arrives, and both the adapter and
     * the play calls read it directly.
     */
    private List<Music2> songs;
    private SongListAdapter songAdapter;
    private View playAllHeader;
    private TextView playAllTitle;
    
    /**
     * Only load-more is handled, and the list enables it only when applyAlbum turns pull-load on.
     * It advances the page before loading, and the spinner stays hidden because the list shows its
     * own footer.
     */
    private XListView.XListViewListener pageListener = new XListView.XListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            ++page;
            loadSongs(false);
        }
    };

    
    /**
     * Receives the single delayed message from startDelayedLoad and starts the first load with the
     * loading view shown; the message content is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadSongs(true);
        }
    };
    
    /**
     * 分析处理请求数据
     */
    private void applyInfo(SongQuery info){
        // Only the title and album id are kept from the query; the title goes to the action bar in
        // initViews, and the id is what loadAlbumDetail requests.
        this.title = info.getTitle();
        this.albumId = info.getAlbumId();
    }

    
    public OnlineArtistDetailAlbumSongView(Context context, SongQuery info){
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.online_artist_album_song_view, null);
        this.context = context;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        Rect frame = new Rect();
        ((Activity)this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height and added to the
        // configured popup height. For example, a top of 25 px and a dimension of 700 px give a
        // 725 px window.
        int statusBarHeight = frame.top;
        int height = (int)(statusBarHeight + context.getResources().getDimension(R.dimen.pop_window_height));
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);    
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
        setBackgroundDrawable(dw);
        
        // Each touch on the root is consumed, so nothing underneath receives it. A release to the
        // left of the content panel's left edge closes the popup, while taps on the panel do
        // nothing here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.findViewById(R.id.online_artist_detailed_content).getLeft();
                int x = (int)event.getX();
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    if( x < width ) {
                        close();
                    } 
                }
                return true;
            }
        });
        
        rootView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    close();
                    ret = true;
                    break;
                }
                return ret;
            }
        });
        // Order matters: applyInfo must set the title before initViews puts it on the action bar,
        // and the views must exist before the delayed load can touch them.
        applyInfo(info);
        initViews();
        startDelayedLoad();
    }

    /**
     * 初始化视图
     */
    private void initViews(){
        imageLoader = new ImageLoadHelper(context);
        
        detailContentView = rootView.findViewById(R.id.online_artist_detailed_content);
        // The content panel slides in from the left. The first request waits for the app's total
        // animation time, so it does not compete with this animation.
        detailContentView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_in));
        actionBar = (DetailedActionBar)rootView.findViewById(R.id.online_artist_detailed_action_bar);
        actionBar.setTitle(this.title);
        actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                close();
            }
        });
        
        listView = (XListView)rootView.findViewById(R.id.detailed_listview);
        OverScrollHelper.applyAbsListViewEdgeEffect(context, listView);
        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        // Pull-load starts disabled and is switched on later by applyAlbum once the album data
        // allows more pages.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setTextFilterEnabled(false);
        listView.setXListViewListener(pageListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // header rows (play all) are not songs
                if (position < listView
                        .getHeaderViewsCount()) {
                    return;
                }

                if (songs == null || songs.isEmpty()) {
                    return;
                }

                // Converts the list position to a song index by skipping the headers; with one
                // header, position 3 maps to songs index 2.
                int i = position - listView
                        .getHeaderViewsCount();
                Music2 rcs = (Music2) songAdapter
                        .getItem(i);
                // Only a song with a non-empty songId is played, and the whole current list is
                // passed as the queue with the tapped song as the start.
                if (rcs != null
                        && !TextUtils
                                .isEmpty(rcs.songId)) {
                    PlayProxy.playOnlineWithCheck(
                            context, songs, rcs);
                }
            }
        });
        addPlayAllHeader();
        
        loadingView = rootView.findViewById(R.id.loading_view);
        emptyView = (TextView)rootView.findViewById(R.id.empty_view);
        
        coverView = (ImageView)rootView.findViewById(R.id.online_album_cover);
        coverView.setBackgroundResource(R.color.transparent);
        albumNameView = (TextView)rootView.findViewById(R.id.online_album_name);
        albumArtistView = (TextView)rootView.findViewById(R.id.online_album_artist);
        albumDateView = (TextView)rootView.findViewById(R.id.online_album_date);
        
        networkView = (LeNetworkUnavailableView)rootView.findViewById(R.id.online_network_view);
        networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {
            
            @Override
            public void onSuccess(Object obj) {
                Album2 album = (Album2)obj;
                applyAlbum(album);
            }
            
            @Override
            public void onNetworkError(Object obj) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNoData(Object obj) {
                updateSongCount(0);
            }
            
            @Override
            public void onRetryClicked() {
                loadSongs(true);
            }
        });
    }
    
    /**
     * Builds the play-all row and adds it as a list header; if a row already exists and headers
     * are present, it is removed first, so repeated calls keep a single row.
     */
    private void addPlayAllHeader() {
        if (playAllHeader != null) {
            try {
                if (listView.getHeaderViewsCount() > 0) {
                    listView
                            .removeHeaderView(playAllHeader);
                }
            } catch (Exception e) {
            }
        }
        playAllHeader = MusicUtils
                .createPlayAllControlView(context,
                        new View.OnClickListener() {
                            public void onClick(
                                    View arg0) {
                                // Does nothing until an adapter with at least one song exists.
                                // Otherwise it plays the full song list starting from its first
                                // entry.
                                if (songAdapter == null
                                        || songAdapter
                                                .getCount() <= 0) {
                                    return;
                                }
                                Music2 rcs = (Music2) songAdapter
                                        .getItem(0);
                                PlayProxy
                                        .playOnlineWithCheck(
                                                context,
                                                songs,
                                                rcs);
                            }

                        });
        playAllTitle = (TextView) playAllHeader
                .findViewById(R.id.play_control_title);
        playAllTitle.setText(context
                .getResources().getString(R.string.play_all));
        listView.addHeaderView(playAllHeader);
    }
    
    /**
     * Delays the first load by the application's reported total animation duration, so the request
     * starts after the slide-in.
     */
    private void startDelayedLoad(){
        MusicApp musicApp = (MusicApp)((Activity)context).getApplication();
        handler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }
    
    /**
     * isShow controls only the loading spinner. The first load and retries pass true, and
     * load-more passes false. The album request goes out directly when authorisation is valid.
     * Otherwise it follows a successful OAuth validation, and a failed validation reports a fixed
     * error code to networkView instead.
     */
    private void loadSongs(boolean isShow){
        if( isShow ){
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        if( BaiduSdkUtil.isAuthValid(context) ) {
            loadAlbumDetail();
        } else {
            BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
                
                @Override
                public void onValidateResult(boolean isSuccess) {
                    if( isSuccess ) {
                        loadAlbumDetail();
                    } else {
                        networkView.handleResultCode(-905, -1);
                    }
                }
            });
        }
    }
    
    /**
     * Loads the album by albumId. Only onGetAlbum is handled, passing its error code and the album
     * to networkView; the other two callbacks are left empty.
     */
    private void loadAlbumDetail(){
        ManagerFactory.getInstance(context).
                getAlbumManager(context)
                .getAlbum(context, albumId, new AlbumCallbacks.AlbumLoadCallbacks() {
                    
                    @Override
                    public void onGetNewAlbumList(AlbumList2 obj) {
                        
                    }
                    
                    @Override
                    public void onGetAlbumList(AlbumList2 obj) {
                        
                    }
                    
                    @Override
                    public void onGetAlbum(Album2 item) {
                        // The whole Album2 is handed over with its error code, because the
                        // onSuccess listener in initViews casts that same object back to Album2
                        // for applyAlbum.
                        networkView.handleResultCode(item.getErrorCode(), item);
                    }
                });
    }
    
    /**
     * A null album shows the empty state. Otherwise the cover, name, artist and date are filled
     * before the song list is checked, so an album without songs still shows its header details.
     */
    private void applyAlbum(Album2 album){
        if( album == null ){
            updateSongCount(0);
            return;
        }
        
        // The header count comes from getMusicList, while the rows come from album.musicList.
        int count = 0;
        if( album.getMusicList() != null ){
            count = album.getMusicList().size();
        }
        albumName = album.title;
        albumNameView.setText(albumName);
        albumDateView.setText(context.getResources().getString(R.string.publish_date, album.publishTime));
        albumArtistView.setText(album.artistName);
        String imgUrl;
        // The cover uses the large picture and falls back to the small one when the large URL is
        // empty.
        if (TextUtils.isEmpty(album.picBig)) {
            imgUrl = album.picSmall;
        } else {
            imgUrl = album.picBig;
        }
        // The cover view is forced to the artist-photo dimensions before loading, and the image is
        // drawn with rounded corners and the default cover as placeholder.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        int w = (int) context.getResources()
                .getDimension(R.dimen.artist_photo_width);
        int h = (int) context.getResources()
                .getDimension(R.dimen.artist_photo_height);
        params.width = w;
        params.height = h;
        coverView.setLayoutParams(params);
        RoundedBitmapDisplayer mRoundDisplayer = new RoundedBitmapDisplayer(context.getResources().getInteger(R.integer.list_photo_round_big_pixels));
        imageLoader.displayImage(coverView, imgUrl, R.drawable.ic_singer_cover
                ,ImageView.ScaleType.FIT_CENTER,mRoundDisplayer);
        
        // An album with a null or empty song list ends in the empty state, which also removes the
        // play-all header.
        if( album.musicList == null || album.musicList.size() <= 0 ) {
            updateSongCount(0);
            return;
        }
        
        updateSongCount(count);
        // The first page replaces the list with the album's own list object; later pages append to
        // the list already held.
        if( page == 1 ) {
            this.songs = album.musicList;
        } else {
            this.songs.addAll(album.musicList);
        }
        if (album.musicList.size() > songs.size()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // The adapter is created and attached only once; later loads refresh it, and it reads the
        // songs field directly.
        if (songAdapter == null) {
            songAdapter = new SongListAdapter();
            listView.setAdapter(songAdapter);
        }
        songAdapter.notifyDataSetChanged();
    }
    
    /**
     * Always hides the spinner. Zero removes the play-all header when headers exist and shows the
     * empty view. A positive count writes a plural 'play all N songs' style title into the header
     * and hides the empty view.
     */
    private void updateSongCount(int count) {
        loadingView.setVisibility(View.GONE);
        if (count == 0) {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(playAllHeader);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            playAllTitle.setText(MusicUtils.getPluralString(
                    context, R.plurals.header_order_all_songs_to_play, count
                    ));
            emptyView.setVisibility(View.GONE);
        }
    }
    
    private void close(){
        dismiss();
    }
    
    /**
     * Backs the list directly with the songs field, so it is only attached after applyAlbum has
     * set that field. getItemId returns the position itself.
     */
    private class SongListAdapter extends BaseAdapter {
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
                public View getView(int position, View convertView,
                        ViewGroup parent) {
            OnlineSongViewHolder holder = null;

            // New rows get a fresh OnlineSongViewHolder and its view. Recycled rows recover their
            // holder from the view, so each row is rebound to the song at its position.
            if( convertView == null ) {
                holder = new OnlineSongViewHolder(context,0);
                convertView = holder.getView();
            } else {
                holder = OnlineSongViewHolder.from(convertView);
            }

            holder.bind(songs.get(position));

            return convertView;
        }
    }
}
