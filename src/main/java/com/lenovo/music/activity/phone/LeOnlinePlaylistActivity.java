/*
 * Shows online playlists in a paged grid. onCreate reads page limits from resources, builds views
 * and posts a delayed message to initHandler, which runs loadPlaylists to check authorization and
 * request page pageNum. Responses arrive in onGetPlayList and go to networkView.checkResultCode;
 * this activity is that view's OnlineLoadListener, so onComplete binds the page while onNoData and
 * onNoNetwork only change which panel is visible. Pulling up on the XListView posts loadMoreTask,
 * which advances pageNum until maxPage; pageNum, loadingMore and the playlists list are shared
 * across these steps, and PlaylistAdapter rows are wrapped by a GridAdapter with a column count
 * from resources.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.Playlist2;
import com.lenovo.music.onlinesource.model.PlaylistPage;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 在线播放列表界面
 *
 */ 
public class LeOnlinePlaylistActivity extends Activity
		implements PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback, LeNetworkUnavailableView.OnlineLoadListener {

	private static final String TAG = LeOnlinePlaylistActivity.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	
	private XListView listView;
	private GridAdapter<BaseAdapter> gridAdapter;
	/**
	 * Holds every page bound so far: page 1 replaces its contents and later pages append to it.
	 */
	private List<BaseObject2> playlists = new ArrayList<BaseObject2>();
	
	private View loadingView;
	private LeNetworkUnavailableView networkView;
	
	/**
	 * Number of playlists per request, read from resources in readPageSizes.
	 */
	private int pageSize;
	/**
	 * Highest page loadMoreTask will request.
	 */
	private int maxPage;
	/**
	 * One-based number of the page most recently requested.
	 */
	private int pageNum = 1;
	/**
	 * Set while a later page is in flight and cleared in onGetPlayList; onLoadMore ignores pulls
	 * while it is true.
	 */
	private boolean loadingMore;
	
	/**
	 * Created with the activity, so it runs tasks on the thread that built the activity; it
	 * carries loadMoreTask and the delayed list reveal, and both are removed in onDestroy.
	 */
	private Handler handler=new Handler();
	
	private ImageLoadHelper imageLoader;
	
	/**
	 * First visible row, recorded when scrolling comes to rest.
	 */
	private int scrollPosition=0;
	/**
	 * Set in onPause; the next onScroll callback jumps back to scrollPosition and clears it.
	 */
	private boolean restoreScroll=false;
	
	private XListView.XListViewListener listViewListener = new XListView.XListViewListener(){
		// Left empty because pull-to-refresh is turned off in initViews.
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			if (!loadingMore) {
				handler.post(loadMoreTask);
			}
		}
	};
	
	private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            // Requests the next page only while pageNum is below maxPage. With maxPage 3, pulls
            // request pages 2 and 3; at pageNum 3 the else branch stops the footer and disables
            // pull-load.
            if (playlists != null && pageNum < maxPage) {
                pageNum++;
                requestPlaylistPage();
                // While this is true, further load-more events are ignored; onGetPlayList clears it.
                loadingMore = true;
            } else {
                listView.stopLoadMore();
                listView.setPullLoadEnable(false);
            }
        }
    };
	
	private GridAdapter.ItemClickListener itemClickListener = new GridAdapter.ItemClickListener() {

		@Override
		public void onItemClick(int i, int position) {
			if (!MusicUtils.isActivityNotStacked(LeOnlinePlaylistActivity.this)) {
				MainActivity mainActivity = MusicApp.getMainActivity();
				if (mainActivity != null) {
					// The position given to this listener is used directly with
					// gridAdapter.getItem and cast to Playlist2.
					Playlist2 rcs = (Playlist2) gridAdapter.getItem(position);
					if (rcs != null) {
						Bundle extras = new Bundle();
						extras.putString("playlistId",rcs.getListId());
						extras.putString("playlistName",rcs.getTitle());
						extras.putString("playlistImage",rcs.getPicW300());
						mainActivity.replacePage(MusicPageType.ONLINE_PLAYLIST_DETAIL,extras);
					}
				}
			}
		}
	}; 
			
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.online_playlist_activity);
		context=this;
		
		// Page limits must be read before any request, because requestPlaylistPage and
		// loadMoreTask use pageSize and maxPage.
		readPageSizes();
		initViews();
		scheduleInit();
	}
	
	@Override
	protected void onDestroy() {
		// Clears both handlers, so no delayed load, page request or 300 ms reveal runs after
		// destruction.
		initHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		BaseObject2.resetAll(playlists);
		pageNum = 1;

		if (listView != null)
			listView.setAdapter(null);

		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		MusicUtils.popActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.restoreScroll=true;
	}
	
	@Override
	public void onBackPressed() {
		MainActivity mainActivity = MusicApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_PLAYLIST);
		}
	}

	private void readPageSizes() {
		pageSize = getResources().getInteger(R.integer.online_playlist_page_size);
		maxPage = getResources().getInteger(R.integer.online_playlist_max_page_size);
	}
	
	private void initViews() {
		imageLoader=new ImageLoadHelper(this);
		
		inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

		findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
		TextView mToolBarTitleView = (TextView) findViewById(R.id.action_bar_title_text);
		mToolBarTitleView.setText(R.string.sliding_menu_title_playlist);

		mToolBarTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicApp.getMainActivity().toggleSlidingMenu();
			}
		});

		listView = (XListView) findViewById(R.id.list_view);
		// Only pull-up paging is enabled; pull-down refresh is off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listViewListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// The position is saved only when scrolling stops, not on every scroll event.
				if(arg1==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					scrollPosition=listView.getFirstVisiblePosition();
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// 暂停后恢复到之前的滚动位置
				if(restoreScroll){
					listView.setSelection(scrollPosition);
					restoreScroll=false;
				}
			}
		});
		
		loadingView = findViewById(R.id.online_loading_view);
		networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(this);
	}
	
	/**
	 * Loading wins over isError, and listCount matters only when both are false. The list is made
	 * INVISIBLE rather than GONE, so it keeps its layout space; a count of zero or less leaves all
	 * three views hidden.
	 */
	private void showState(boolean isLoading, boolean isError, int listCount){
		if(isLoading){
			loadingView.setVisibility(View.VISIBLE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.INVISIBLE);
		}else{
			if(isError){
				loadingView.setVisibility(View.GONE);
				networkView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}else{
				if(listCount>0){
					loadingView.setVisibility(View.GONE);
					networkView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else{
					loadingView.setVisibility(View.GONE);
					networkView.setVisibility(View.GONE);
					listView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void loadPlaylists(){
		showState(true,false,-1);
		
		if (BaiduSdkUtil.isAuthValid(context)) {
			requestPlaylistPage();
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						requestPlaylistPage();
					} else {
						// 授权校验失败
						showState(false, true,-1);
						// The error panel is shown before the result code is passed on, replacing
						// the loading view.
						networkView.checkResultCode(-905,-1);
					}
				}

			});
		}
	}

	private void requestPlaylistPage() {
        LogHelper.info(TAG, "[getPlayList()] <mCurPageNum=" + pageNum + "/"
                + maxPage + ", mPageSize=" + pageSize + ">");
        // this is passed both as the Context and as the PlaylistPageCallback that receives
        // onGetPlayList.
        ManagerFactory.getInstance(context)
				.getPlaylistManager(context).getPlayList(this,pageNum, pageSize,
						"", this);
	}
	
	private void scheduleInit() {
		// Resetting pageNum makes the first load fetch page 1, which bindPlaylists treats as a
		// full replace.
		pageNum = 1;
		MusicApp musicApp = (MusicApp) getApplication();
		initHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
	}

	@Override
	public void onGetPlayList(PlaylistPage palylist)	{
		// Cleared on every response, success or failure, so a failed page does not block further
		// pull-loads.
		loadingMore = false;
		networkView.checkResultCode(palylist.getErrorCode(),palylist);
	}

	@Override
	public void onRetry() {
		loadPlaylists();
	}

	@Override
	public void onComplete(Object data)	{
		PlaylistPage playlist=(PlaylistPage)data;
		bindPlaylists(playlist);
	}

	@Override
	public void onNoData(Object data) {
		showState(false, false, 0);
	}

	@Override
	public void onNoNetwork(Object data) {
		showState(false, true,0);
	}

	private void bindPlaylists(PlaylistPage playlist){
		// A null page, null items and an empty item list are all treated as empty.
		if (playlist == null || playlist.getItems()==null || playlist.getItems().isEmpty()) {
			// An empty later page ends the loading and keeps the rows already shown.
			if (pageNum > 1) {
				listView.setPullLoadEnable(false);
			} else {
				showState(false,false,0);
			}
		} else {
			LogHelper.info(TAG, "[bindData()] <playlist.getCount()=" + playlist.getTotal()
					+ ", playlist.getItems().size()=" + playlist.getItems().size() + ">" + playlist);
			
			// Page 1 builds a new PlaylistAdapter and GridAdapter; later pages reuse the existing
			// gridAdapter and only notify it.
			if (pageNum == 1) {
				playlists.clear();
				playlists.addAll(playlist.getItems());
				gridAdapter = new GridAdapter<BaseAdapter>(this, new PlaylistAdapter());
				gridAdapter.setItemClickListener(itemClickListener);
				int num = getResources().getInteger(R.integer.online_playlist_column_num);
				gridAdapter.setColumnNum(num);
				listView.setAdapter(gridAdapter);
				
				final int size=playlists.size();
				// The list is revealed 300 ms later with the size captured now, while the loading
				// view stays in place until then.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showState(false,false,size);
					}
				},300);
			} else {
				playlists.addAll(playlist.getItems());
				gridAdapter.notifyDataSetChanged();
				// Ends the footer's load-more indicator once the new rows are in place.
				listView.stopRefresh();
				listView.stopLoadMore();
				showState(false,false,playlists.size());
			}
			// Called only after the items have been added to playlists.
			playlist.reset();
		}
	}

	/**
	 * Declared after onCreate in the source, but field initializers run when the activity is
	 * constructed, before onCreate posts to it.
	 */
	private Handler initHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadPlaylists();
		}
		
	};
	
	private class PlaylistAdapter extends BaseAdapter {
        private ImageView.ScaleType scaleType;

        @Override
		public int getCount() {
			// A null list counts as zero rows.
			return (playlists == null) ? 0 : playlists.size();
		}

		@Override
		public Object getItem(int i) {
			return playlists.get(i);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Playlist2 playlistItem = (Playlist2) getItem(position);
			
			ViewHolder viewItem;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.online_playlist_item_view, parent, false);
				
				viewItem = new ViewHolder();
				viewItem.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewItem.titleView = (TextView) convertView.findViewById(R.id.playlist_title_view);
				viewItem.countView = (TextView) convertView.findViewById(R.id.playlist_count_view);
				
				convertView.setTag(viewItem);
				
				if (scaleType == null)
                    scaleType = viewItem.icon.getScaleType();
			}else{
				viewItem=(ViewHolder)convertView.getTag();
			}
			
			// Always uses the 300-wide picture, with ic_loadingback04 as the placeholder resource.
			String extraImage=playlistItem.getPicW300();
			viewItem.icon.setTag(R.id.imageUri, extraImage);
            imageLoader.displayImage(
                    viewItem.icon,
                    extraImage,
                    R.drawable.ic_loadingback04,
            		scaleType);

            // An empty title falls back to the string resource R.string.unknown.
            String title = TextUtils.isEmpty(playlistItem.getTitle())?getResources().getString(R.string.unknown):playlistItem.getTitle();
			viewItem.titleView.setText(title);
			// The collect count is shown as plain decimal text.
			viewItem.countView.setText(""+playlistItem.getCollectNum());
			
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView icon;
			private TextView titleView;
			private TextView countView;
		}
		
	}
}
