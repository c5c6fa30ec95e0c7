/*
 * Lists an artist's online albums as a four-column grid, loading 12 per page with load-more
 * paging. setArtist resets to page 1 and starts loadAlbums, which checks authorisation before
 * fetchAlbumPage. The result goes to networkView, whose listener routes success to showAlbums and
 * errors or empty data to the rollback in endFailedLoadMore. Tapping a grid item opens an
 * OnlineArtistDetailAlbumSongView popup anchored at the view passed to setRootView, so that must
 * be set before the first tap. A cell's click view also fetches the album and plays its first
 * track.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OnlineArtistDetailAlbumView extends RelativeLayout{
    
    private Context context;
    private ImageLoadHelper imageLoader;
    /**
     * One-based page number. It is incremented before each load-more and decremented again by
     * endFailedLoadMore when that page fails or comes back empty.
     */
    private int page = 1;
    private View rootView;

    private XListView albumListView;
    private View loadingView;
    private TextView emptyView;
    private LeNetworkUnavailableView networkView;
    
    private Artist2 artist;
    /**
     * Holds the parsed artistId from setArtist, not the album total. It is the id sent to the
     * artist album request, and loadAlbums does nothing while it is zero or negative.
     */
    private int albumCount;
    
    private List<Album2> albums;
    private GridAdapter<BaseAdapter> gridAdapter;
    
    /**
     * Only load-more is used. It advances the page and loads without the full-screen spinner,
     * since the list footer shows progress.
     */
    private XListView.XListViewListener pageListener = new XListView.XListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            ++page;
            loadAlbums(false);
        }
    };

    public OnlineArtistDetailAlbumView(Context context){
        this(context, null, 0);
    }
    
    public OnlineArtistDetailAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnlineArtistDetailAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.online_artist_detail_album, this);
        initViews();
    }
    
    /**
     * The anchor view for the album popup in showAlbums; the popup is shown at the top-left of
     * this view's window.
     */
    public void setRootView(View view){
        this.rootView = view;
    }
    
    private void initViews(){
        imageLoader = new ImageLoadHelper(context);
        albumListView = (XListView)findViewById(R.id.online_artist_detailed_album_listview);
        OverScrollHelper.applyAbsListViewEdgeEffect(context, albumListView);
        albumListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        albumListView.setPullRefreshEnable(false);
        albumListView.setPullLoadEnable(false);
        albumListView.setTextFilterEnabled(false);
        albumListView.setXListViewListener(pageListener);
        
        loadingView = findViewById(R.id.loading_view);
        emptyView = (TextView)findViewById(R.id.empty_view);

        networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {

            @Override
            public void onSuccess(Object obj) {
                AlbumList2 albumList = (AlbumList2) obj;
                showAlbums(albumList);
            }

            @Override
            public void onNetworkError(Object obj) {
                // On a network failure, a later page is rolled back and load-more is ended. The
                // spinner is hidden either way, and the empty view is left as it was.
                endFailedLoadMore();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNoData(Object obj) {
                // Empty data on a later page only rolls the page back. On page 1 it shows the
                // empty view.
                if( !endFailedLoadMore() ) updateLoadingState(false, 0);
            }

            @Override
            public void onRetryClicked() {
                // A failed further page was rolled back, so the retry asks for the next page again.
                if( albums != null && !albums.isEmpty() ) page++;
                loadAlbums(true);
            }
        });
    }
    
    /**
     * When loading, only the spinner is shown and the empty view keeps its state. When done, the
     * empty view appears only for a size of exactly 0, so callers pass -1 to hide it without a
     * real count.
     */
    private void updateLoadingState(boolean isLoading, int albumSize){
        if( isLoading ) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            if( albumSize == 0 ) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    
    private void loadAlbums(boolean isShow){
        if( albumCount > 0 ) {
            // Passing -1 means a call with isShow false hides the spinner and the empty view, as
            // used for load-more.
            updateLoadingState(isShow, -1);
            if( BaiduSdkUtil.isAuthValid(context) ) {
                fetchAlbumPage();
            } else {
                BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
                    
                    @Override
                    public void onValidateResult(boolean isSuccess) {
                        if( isSuccess ) {
                            fetchAlbumPage();
                        } else {
                            // A failed OAuth validation is reported to networkView as a fixed
                            // error code, so it goes through the same result handling as request
                            // errors.
                            networkView.handleResultCode(-905, -1);
                        }
                    }
                });
            }
        } 
    }
    
    public void setArtist(Artist2 artist){
        int size = 0;
        // A null artist makes the field access throw inside the try, leaving size at 0 so the
        // check below returns with the empty state. An unparsable albumCount does the same.
        try{
            size = Integer.parseInt(artist.albumCount);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if( artist == null || size <= 0 ) {
            updateLoadingState(false, 0);
            return;
        }
        this.artist = artist;
        this.albumCount = Integer.parseInt(this.artist.artistId);//不能改成size;两个参数不一致奥！！
        // Resetting to page 1 makes showAlbums replace any previous artist's albums and rebuild
        // the grid adapter.
        page = 1;
        loadAlbums(true);
    }

    /**
     * Requests the current page, 12 albums per page. Only onGetArtistAlbumList carries the result, which
     * goes to networkView with its error code.
     */
    private void fetchAlbumPage(){
        ManagerFactory.getInstance(context)
                .getArtistManager(context)
                .getArtistAlbumListAsync(context,
                        this.albumCount,
                        page,
                        12,
                        new ArtistCallbacks.ArtistLoadCallbacks() {
                            
                            @Override
                            public void onGetHotArtistList(ArtistList2 artList) {
                                
                            }
                            
                            @Override
                            public void onGetArtistMusicList(SongList musicList) {
                                
                            }
                            
                            @Override
                            public void onGetArtistAlbumList(AlbumList2 albumList) {
                                // The AlbumList2 itself is handed over with its error code,
                                // because the onSuccess listener casts the same object back for
                                // showAlbums.
                                networkView.handleResultCode(albumList.getErrorCode(), albumList);
                            }

                            @Override
                            public void onGetArtist(Artist2 artList) {
                            }
                        });
    }
    
    private void showAlbums(AlbumList2 albumList){
        if( albumList != null &&
                albumList.getAlbums() != null &&
                albumList.getAlbums().size() > 0 ) {
            // Page 1 replaces the album list with the response's list object; later pages append
            // to it.
            if( page == 1 ){
                this.albums = albumList.getAlbums();
            }else{
                this.albums.addAll(albumList.getAlbums());
            }
            // Load-more stays on while the reported total exceeds what is loaded. With a total of
            // 30, two pages of 12 give 24 and keep it on; the third page brings 30 and turns it
            // off.
            if (albumList.getCount() > albums.size()) {
                albumListView.setPullLoadEnable(true);
            } else {
                albumListView.setPullLoadEnable(false);
            }
            // Page 1 builds a new GridAdapter over the whole list, laid out in 4 columns; later
            // pages refresh the existing one.
            if( page > 1 && gridAdapter != null ){
                gridAdapter.notifyDataSetChanged();
                updateLoadingState(false, albums.size());
                return;
            }
            gridAdapter = new GridAdapter<BaseAdapter>(
                    context, new AlbumGridItemAdapter(
                            context,albums,
                            1));
            gridAdapter.setOnItemClickListener(new GridAdapter.ItemClickListener() {
                
                // realPos indexes the full albums list. The popup gets the album's title and
                // numeric id in mode 2 and is shown at offset 0,0 over rootView's window.
                @Override
                public void onItemClick(int pos, int realPos) {
                    SongQuery builder = new SongQuery();
                    builder.setTitle(albums.get(realPos).title);
                    builder.setAlbumId(Long.valueOf(albums.get(realPos).albumId));
                    builder.setMode(2);
                    OnlineArtistDetailAlbumSongView pop = new OnlineArtistDetailAlbumSongView(context,builder);
                    pop.showAtLocation(rootView, 0, 0, 0);
                }
            });
            gridAdapter.setNumColumns(4);
            albumListView.setAdapter(gridAdapter);
            updateLoadingState(false, albums.size());
        }else{
            // An empty or missing response on a later page just rolls that page back. On page 1 it
            // shows the empty view.
            if( !endFailedLoadMore() ) updateLoadingState(false, 0);
        }
    }

    /** A failed or empty further page is rolled back and ends the list's load-more; false on page 1. */
    private boolean endFailedLoadMore() {
        // For example, if loading page 3 fails, page drops back to 2, so the next load-more or
        // retry asks for page 3 again.
        if( page <= 1 ) return false;
        page--;
        albumListView.stopLoadMore();
        return true;
    }
    
    /**
     * Fetches the album by its string id and plays its track list from the first song, but only
     * when the mapped result code is 0 and the list is non-empty. Any other outcome is ignored
     * without feedback.
     */
    private void openAlbum(String albumIdStr){
        ManagerFactory.getInstance(context).getAlbumManager(context)
                .getAlbum(context, Long.valueOf(albumIdStr), new AlbumCallbacks.AlbumLoadCallbacks() {
                    
                    @Override
                    public void onGetNewAlbumList(AlbumList2 obj) {
                        
                    }
                    
                    @Override
                    public void onGetAlbumList(AlbumList2 obj) {
                        
                    }
                    
                    @Override
                    public void onGetAlbum(Album2 item) {
                        final int resultCode = item.getErrorCode();
                        switch (MusicUtils.mapResultCode(resultCode)) {
                        case 0:
                            if( item.musicList != null &&
                                    item.musicList.size() > 0 ) {
                                PlayProxy.playOnlineWithCheck(context, item.musicList, item.musicList.get(0));
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
    }
    
    /**
     * Wraps the shared albums list in mode 1. The inherited holder, filled by the superclass
     * getView, supplies the image, name and click views that each cell rebinds.
     */
    private class AlbumGridItemAdapter extends GridViewAdapter{

        AlbumGridItemAdapter(Context context, List<?> items, int mode) {
            super(context, items, mode);
        }
        
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            final Album2 albumItem = albums.get(position);
            View v = super.getView(position, convertView, parent);
            String imgUrl;
            
            // Grid cells prefer the small picture and fall back to the large one, the opposite
            // order from the popup's cover.
            if (TextUtils.isEmpty(albumItem.picSmall)) {
                imgUrl = albumItem.picBig;
            } else {
                imgUrl = albumItem.picSmall;
            }
            int mRoundPixels = context.getResources().getInteger(R.integer.list_photo_round_big_pixels);
            RoundedBitmapDisplayer mRoundDisplayer = new RoundedBitmapDisplayer(mRoundPixels);
            imageLoader.displayImage(holder.imageView, imgUrl, R.drawable.ic_singer_cover
                    ,holder.imageView.getScaleType(),mRoundDisplayer);
            String title = null;
            // Names the helper treats as unknown are replaced with a localized placeholder title.
            if( MusicUtils.isUnknownName(albumItem.title) ) {
                title = context.getResources().getString(R.string.online_hot_unknown_song);
            } else {
                title = albumItem.title;
            }
            holder.nameText.setText(title);
            // The listener is replaced on every bind, so a recycled cell always plays the album
            // now at its position.
            holder.clickView.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    openAlbum(albumItem.albumId);
                }
            });
            return v;
        }
    }
}
