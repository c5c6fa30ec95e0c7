/*
 * Shows the popular tab: a horizontal banner of up to five topics that auto-scrolls every three
 * seconds, and a three-column grid of fresh songs that grows through the list's load-more gesture.
 * markLoaded registers for download events, takes a snapshot of download state, resets the song
 * count, and requests topics and the first batch of songs; markNeedsLoad undoes the listener,
 * timer, banners and snapshot. Song results go to the network view, whose LoadListener callbacks
 * show the grid, the empty view or hide the loading view. musicList, downloadInfos, pageIndex,
 * loadingMore and totalCount are shared between the loaders, the callbacks and the grid adapter.
 */
package com.lenovo.music.activity.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.manager.ListPhotoLoader;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.callback.FreshMusicCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.ToastManager;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OnlinePopularFragment extends TabItemFragment implements DownloadReceiver.DownloadListener{
	
	private ImageLoadHelper imageLoader;
	private ListPhotoLoader bannerImageLoader;
	
	private XListView listView;
	private GridAdapter<BaseAdapter> gridAdapter;
	private HorizontalScrollView bannerScroller;
	private LinearLayout bannerContainer;
	
	private LeNetworkUnavailableView networkView;
	private View loadingView;
	private View emptyView;
	
	/**
	 * Snapshot of download entries read over IPC, one string-keyed map per download; the grid
	 * adapter scans it for every cell it draws.
	 */
	private List<Map<String, Object>> downloadInfos = new ArrayList<Map<String, Object>>();
	private List<Music2> musicList;
	private View contentView = null;
	private BitmapDisplayer displayer = new CircleBitmapDisplayer();
	private int scrollX = 0;
	private int bannerWidth;
	
	private Timer timer = null;
	private TimerTask scrollTask;
	/**
	 * Holds how many songs to request, not a page number: each request asks for pageIndex songs
	 * and the result replaces the whole list.
	 */
	private int pageIndex;
	/**
	 * Starts high, so load-more stays enabled until the count query in refreshRunnable returns the
	 * real songCount.
	 */
	private int totalCount = 1000;
	private boolean loadingMore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. It is removed from any old parent
		// before being returned, because a view that still has a parent cannot be added to a new
		// container.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.online_popular_fragment, container, false);
			initViews(contentView);
		}
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
	}
	

	private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			// loadingMore blocks a second request while one is in flight. It is cleared in
			// showMusicList, onNetworkError and onNoData.
			if(!loadingMore) {
				Handler handler = new Handler();
				handler.post(refreshRunnable);
			}
		}
	};
	
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			// request six more songs than the previous load
			pageIndex += 6;
			// If the starting count is N, the first load-more asks for N+6 songs, and
			// showMusicList replaces the grid contents with that larger list.
			ManagerFactory.getInstance(activity).getFreshMusicManager(activity).getFreshMusicListAsync(activity, pageIndex, musicListListener);
			// The flag is set only after the request is issued. The count query below is a
			// separate request that updates only totalCount.
			loadingMore = true;
			// query the total count to know when paging ends
			ManagerFactory.getInstance(activity).getFreshMusicManager(activity).getFreshMusicListAsync(activity, 100, new FreshMusicCallbacks.FreshMusicLoadCallback() {
				
				@Override
				public void onGetFreshMusic(SongList musicList) {
					totalCount = musicList.songCount;
				}
			});
		}
	};
	private void initViews(View rootView) {
		// The same starting value marks a first load: showMusicList compares pageIndex with it to
		// decide whether to build a new adapter or refresh the existing one.
		pageIndex = activity.getResources().getInteger(R.integer.min_load_list_count);
		
		bannerImageLoader = new ListPhotoLoader(activity);
		imageLoader = new ImageLoadHelper(activity);
		bannerScroller = (HorizontalScrollView) rootView.findViewById(R.id.online_banner_scroller);
		OverScrollHelper.applyHorizontalEdgeEffect(activity, bannerScroller);
		bannerContainer = (LinearLayout) rootView.findViewById(R.id.online_banner_item);
		loadingView = rootView.findViewById(R.id.online_loading_view);
		emptyView = rootView.findViewById(R.id.online_gridview_empty);
		listView = (XListView) rootView.findViewById(R.id.online_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, listView);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listViewListener);
		networkView = (LeNetworkUnavailableView) contentView.findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {

			@Override
			public void onSuccess(Object data) {
				SongList musicList = (SongList) data;
				showMusicList(musicList);
			}

			@Override
			public void onNetworkError(Object data) {
				loadingMore = false;
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onNoData(Object data) {
				loadingMore = false;
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRetryClicked() {
				// On retry, the old banners are cleared so loadTopics does not append duplicates.
				// startAutoScroll will not start a second timer while one exists.
				bannerContainer.removeAllViews();
				pageIndex = activity.getResources().getInteger(R.integer.min_load_list_count);
				loadTopics();
				loadMusicList(true);
			}
			
		});
	}
	
	/**
	 * Walks an IPC cursor identified by a fresh sync id, copying each download's fields into
	 * downloadInfos, then releases the cursor with remove. The snapshot is cleared first, so it
	 * always reflects one full pass.
	 */
	void loadDownloadState() {
		downloadInfos.clear();
		int syncId = DownloadProxyIpc.getInstance().newSyncId();
		while (DownloadProxyIpc.getInstance().hasNext(syncId)) {
			long musicId = DownloadProxyIpc.getInstance().getMusicId(syncId);
			int downloadState = DownloadProxyIpc.getInstance().getState(syncId);
			String songTitle = DownloadProxyIpc.getInstance().getTitle(syncId);
			String artist = DownloadProxyIpc.getInstance().getArtist(syncId);
			int curBytes = DownloadProxyIpc.getInstance().getCurrentBytes(syncId);
			int totalBytes = DownloadProxyIpc.getInstance().getTotalBytes(syncId);
			String bitRate = DownloadProxyIpc.getInstance().getBitRate(syncId);
			addDownloadInfo(downloadState, artist, songTitle, musicId, curBytes, totalBytes, bitRate);
		}
		DownloadProxyIpc.getInstance().remove(syncId);
	}

	private void addDownloadInfo(int download, String artist, String song, long musicId, int current, int total, String bitrate) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("title", song);
		info.put("artist", artist);
		info.put("state", download);
		// musicId is autoboxed to Long here. getView and the pause/start methods rely on this when
		// they cast the value back to Long.
		info.put("music_id", musicId);
		info.put("current_bytes", current);
		info.put("total_bytes", total);
		info.put("bit_rate", bitrate);
		downloadInfos.add(info);
	}

	@Override
	public void onItemAdded(Intent intent) {
		// A new download rebuilds the snapshot so later getView calls can find its entry.
		loadDownloadState();
	}


	@Override
	public void onItemUpdated(Intent intent) {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onStatusChanged(Intent intent) {
		// A missing extra gives -1, which is ignored. Only statuses 3 and 4 redraw the grid.
		int status = intent.getIntExtra("status", -1);
		if (status >= 0) {
			if ((3 == status || 4 == status) && gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void onDownloadError(Intent intent) {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	private GridAdapter.ItemClickListener gridItemListener = new GridAdapter.ItemClickListener() {
		
		@Override
		public void onItemClick(int position, int realPosition) {
			// realPosition indexes musicList directly. The whole list is passed along with the
			// chosen item so playback gets the full song list as context.
			Music2 item = musicList.get(realPosition);
			if(item != null){
    			PlayProxy.playOnlineWithCheck(activity, musicList, item);
    		}
		}
	};
	
	/**
	 * Supplies one song cell per musicList entry. GridAdapter wraps it and lays the cells out
	 * three per row.
	 */
	public class MyGridAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView cover;
			TextView percentText;
			TextView statusText;
			TextView titleText;
			TextView artistText;
			ImageView actionIcon;
			ImageView divider;
		}  

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(activity, R.layout.online_popular_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cover = (ImageView) convertView.findViewById(R.id.popular_item_image);
				viewHolder.statusText = (TextView) convertView.findViewById(R.id.status_down_text);
				viewHolder.percentText = (TextView) convertView.findViewById(R.id.percent_down_text);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.line1);
				viewHolder.artistText = (TextView) convertView.findViewById(R.id.line2);
				viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.down_image);
				viewHolder.divider = (ImageView) convertView.findViewById(R.id.right_divider_line);
				convertView.setTag(viewHolder);
			}
			final Music2 music = musicList.get(position);
			// Hides the right divider on every third cell (positions 2, 5, 8…), which is the last
			// column of a three-column row.
			if((position + 1) % 3 == 0){
				viewHolder.divider.setVisibility(ImageView.INVISIBLE);
			}
			imageLoader.displayImage(viewHolder.cover, music.picSmall, R.drawable.pad_default_cover, 
					ImageView.ScaleType.FIT_XY, displayer);
			String songName = music.title;
			if(MusicUtils.isUnknownName(songName)){
				songName = getResources().getString(R.string.unknown);
			}
			viewHolder.titleText.setText(songName);
			String artistName = music.artist;
			if(MusicUtils.isUnknownName(artistName)){
				artistName = getResources().getString(R.string.unknown);
			}
			viewHolder.artistText.setText(artistName);
			
			// Sets the default icon and click action from whether the song is already downloaded.
			// A matching snapshot entry below can override both.
			if (DownloadProxy.getInstance().isDownloaded(music)) {
				viewHolder.percentText.setVisibility(View.GONE);
				viewHolder.actionIcon.setImageResource(R.drawable.pad_downloaded_icon);
				viewHolder.actionIcon.setOnClickListener(null);
				viewHolder.statusText.setText(R.string.online_downloaded_text);
			} else {
				viewHolder.actionIcon.setImageResource(R.drawable.pad_download_icon);
				viewHolder.statusText.setText(R.string.online_download_text);
				viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (null != music && !TextUtils.isEmpty(music.songId)) {
			                DownloadProxy.getInstance().downloadMusic(activity, music);
			                ToastManager.getInstance().showToast(activity,
			                		activity.getString(R.string.online_download_tip_download, music.title));
			            }
					}
				});
			}
			for (int i = 0; i < downloadInfos.size(); i++) {
				final Long musicId = (Long) downloadInfos.get(i).get("music_id");
				// Long.valueOf parses songId to a long, and equals compares it by value with the
				// boxed id stored in the snapshot.
				if (Long.valueOf(music.songId).equals(musicId)) {
					int curBytes = (Integer) downloadInfos.get(i).get("current_bytes");
					int totalBytes = (Integer) downloadInfos.get(i).get("total_bytes");
					int progress = 0;
					// Multiplying as long avoids int overflow. For example, 30,000,000 bytes × 100
					// exceeds the int range, but as long, 30,000,000×100/40,000,000 gives 75. The
					// guard avoids dividing by zero and keeps the value at most 100.
					if (totalBytes > 0 && curBytes <= totalBytes) {
						progress = (int) ((long) curBytes * 100 / totalBytes);
					}
					viewHolder.percentText.setText(String.valueOf(progress));
					final String bitRate = (String) downloadInfos.get(i).get("bit_rate");
					final int state = (Integer) downloadInfos.get(i).get("state");
					switch (state) {
					// In state 1 the cell shows downloading and a tap pauses. States 2 and 6 show
					// the paused icon and a tap resumes; they differ only in whether the percent
					// is shown.
					case 1:
						viewHolder.percentText.setVisibility(View.VISIBLE);
						viewHolder.statusText.setText(R.string.online_downloading_text);
						viewHolder.actionIcon.setImageResource(R.drawable.pad_downloading_icon);
						viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pauseDownload(musicId, bitRate);
							}
						});
						break;
					case 2:
						viewHolder.percentText.setVisibility(View.VISIBLE);
						viewHolder.actionIcon.setImageResource(R.drawable.pad_download_paused_icon);
						viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startDownload(musicId, bitRate);
							}
						});
			 			break;
					case 6:
						viewHolder.percentText.setVisibility(View.GONE);
						viewHolder.actionIcon.setImageResource(R.drawable.pad_download_paused_icon);
						viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startDownload(musicId, bitRate);
							}
						});
						break;
					// State 7 sets no new click listener, so the listener chosen above by
					// isDownloaded stays in place.
					case 7:
						viewHolder.percentText.setVisibility(View.GONE);
						viewHolder.actionIcon.setImageResource(R.drawable.pad_download_waiting_icon);
						break;
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Finds the first snapshot entry that matches both id and bit rate. It marks the entry as
		 * state 2 locally before asking the download service to pause, then redraws so the icon
		 * changes at once.
		 */
		public void pauseDownload(long id, String bitRate) {
			for (int i = 0; i < downloadInfos.size(); i++) {
				final long musicId = (Long) downloadInfos.get(i).get("music_id");
				String mBitRate = (String) downloadInfos.get(i).get("bit_rate");
				if (musicId == id && mBitRate.equals(bitRate)) {
					downloadInfos.get(i).remove("state");
					downloadInfos.get(i).put("state", 2);
					DownloadProxyIpc.getInstance().pauseDownload(musicId, bitRate);
					notifyDataSetChanged();
					break;
				}
			}
		}
		/**
		 * Mirrors pauseDownload: it sets the matching entry to state 1, asks the service to
		 * resume, and redraws.
		 */
		public void startDownload(long id, String bitRate) {
			for (int i = 0; i < downloadInfos.size(); i++) {
				final long musicId = (Long) downloadInfos.get(i).get("music_id");
				String mBitRate = (String) downloadInfos.get(i).get("bit_rate");
				if (musicId == id && mBitRate.equals(bitRate)) {
					downloadInfos.get(i).remove("state");
					downloadInfos.get(i).put("state", 1);
					DownloadProxyIpc.getInstance().resumeDownload(musicId, bitRate);
					notifyDataSetChanged();
					break;
				}
			}
			
		}

	}
	
	
	private TopicCallbacks.TopicLoadCallbacks topicListener = new TopicCallbacks.TopicLoadCallbacks() {
		
		@Override
		public void onGetTopicList(TopicList2 topicList) {
			// Builds at most five banner views even if more topics come back. Each banner is one
			// focus-photo width wide with 15px of horizontal padding.
			if (topicList != null && topicList.getTotalCount() > 0) {
				List<Topic2> topics = topicList.getTopics();
				int size = topics.size();
				if (size > 5) {
					size = 5;
				}
				for (int i = 0; i < size; i++) {
					final Topic2 item = topics.get(i);
					String imageUrl = item.picS640;
					ImageView imageView = new ImageView(activity);
					ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(
							bannerImageLoader.getFocusPhotoWidth(),
							ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setCropToPadding(true);
					imageView.setPadding(15, 0, 15, 0);
					imageView.setLayoutParams(iconParams);
					bannerImageLoader.displayImage(imageView, imageUrl, R.drawable.pad_banner_default);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap opens the detail window in mode 0 for this topic's code,
							// titled with its album name, anchored at the fragment's root view.
							SongQuery songQuery = new SongQuery();
							songQuery.setTitle(item.albumName);
							songQuery.setMode(0);
							songQuery.setTopic(item.code);
							OnlineDetailedInfoWindow detailedInfoWindow = new OnlineDetailedInfoWindow(activity,
									songQuery);
							detailedInfoWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);

						}
					});
					bannerContainer.addView(imageView);
				}
				// The container's measured width is known only after layout, so the scroll range
				// is computed in a one-shot global-layout listener that removes itself on its
				// first call.
				ViewTreeObserver vto = bannerContainer.getViewTreeObserver();
				ViewTreeObserver.OnGlobalLayoutListener pl = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						bannerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int focusWidth = bannerImageLoader.getFocusPhotoWidth();
						int margin = 15;
						// leave the last two banners out of the scroll range
						int offset = (focusWidth + margin) * 2;
						// For example, with 400px banners, offset = (400+15)×2 = 830. Five banners
						// measure 2000px, so bannerWidth = 1170.
						bannerWidth = bannerContainer.getMeasuredWidth() - offset;
						startAutoScroll();
					}
				};
				vto.addOnGlobalLayoutListener(pl);
			}
		}

		@Override
		public void onGetTopic(Topic2 topicList) {}
		
	};

	
	private void loadMusicList(boolean isShowLoadingView) {
		// When the loading view is shown, the grid and empty view are hidden so that only the
		// spinner is visible until a callback resolves the state.
		if (isShowLoadingView) {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
		// Requests go out only with a valid auth. Otherwise OAuth is validated first, and a failed
		// validation ends in the empty view.
		if (BaiduSdkUtil.isAuthValid(activity)) {
			ManagerFactory.getInstance(activity).getFreshMusicManager(activity).getFreshMusicListAsync(activity, pageIndex, musicListListener);
		} else {
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean success) {
					if (success) {
						ManagerFactory.getInstance(activity).getFreshMusicManager(activity).getFreshMusicListAsync(activity, pageIndex, musicListListener);
					} else {
						loadingView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

			});
		}
	}
	
	private void loadTopics() {
		if (BaiduSdkUtil.isAuthValid(activity)) {
			// Asks for one batch of five topics. If auth validation fails, nothing is shown and
			// the banner stays empty.
			ManagerFactory.getInstance(activity).getTopicManager(activity).getTopicList(activity, 1, 5, topicListener);;
		} else {
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean success) {
					if (success) {
						ManagerFactory.getInstance(activity).getTopicManager(activity).getTopicList(activity, 1, 5, topicListener);
					}
				}

			});
		}
	}

	private FreshMusicCallbacks.FreshMusicLoadCallback musicListListener = new FreshMusicCallbacks.FreshMusicLoadCallback() {
		
		@Override
		public void onGetFreshMusic(SongList musicList) {
			// The error code and the list go to the network view, which routes them to the
			// LoadListener set up in initViews.
			networkView.handleResultCode(musicList.getErrorCode(), musicList);
		}
	};
	
	@Override
	public int getTitleResId() {
		return R.string.online_popular_title;
	}
	
	@Override
	public void onDestroy() {
		// Both image caches are cleared and pending song-cache downloads are cancelled before the
		// fragment is torn down.
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		if (bannerImageLoader != null) {
			bannerImageLoader.clearCache();
			bannerImageLoader.clearMemoryCache();
		}
		
		SongCacheManager.cancelDownload(activity);

		super.onDestroy();
	}

	private void showMusicList(SongList musicDatas) {
		// size starts as the current list length and is replaced by the new result's length when
		// songs arrive. It decides below whether a first load shows the grid or the empty view.
		int size = 0;
		if (musicList != null) {
			size = musicList.size();
		}
		loadingMore = false;
		if (musicDatas.getSongs() != null && !musicDatas.getSongs().isEmpty()) {
			size = musicDatas.getSongs().size();
			// On the first load, a new grid adapter is built around the result list. On later
			// loads, the same list object is cleared and refilled so the existing adapter only
			// needs notifyDataSetChanged.
			if (pageIndex == activity.getResources().getInteger(R.integer.min_load_list_count)) {
				musicList = musicDatas.getSongs();
				gridAdapter = new GridAdapter<BaseAdapter>(activity, new MyGridAdapter());
				gridAdapter.setItemClickListener(gridItemListener);
				gridAdapter.setColumnCount(3);
				listView.setAdapter(gridAdapter);
			} else {
				musicList.clear();
				musicList.addAll(musicDatas.getSongs());
				gridAdapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}

		}
		// Load-more stays enabled while the server's total is larger than what is shown. For
		// example, with totalCount 40 and 40 songs loaded, it turns off.
		if (totalCount > musicList.size()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		// Visibility changes only on the first load. Load-more results only refresh the grid and
		// close the footer.
		if (pageIndex == activity.getResources().getInteger(R.integer.min_load_list_count)) {
			loadingView.setVisibility(View.GONE);
			if (size > 0) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} 

		 
		
	}
	
	private void startAutoScroll() {

		// Skipped when a timer already exists, so repeated layouts or retries never stack timers.
		// The first step runs after 3 seconds and then every 3 seconds.
		if (timer == null) {
			timer = new Timer();
			final Runnable Timer_Tick = new Runnable() {
				public void run() {					
					scrollBannerStep();
				}
			};
			if (scrollTask != null) {
				scrollTask.cancel();
				scrollTask = null;
			}
			scrollTask = new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs on the timer's background thread, so the scroll is posted to
					// the UI thread, where view changes must happen.
					getActivity().runOnUiThread(Timer_Tick);
				}
			};
			timer.schedule(scrollTask, 3000, 3000);
		}
	}
	
	
	private void scrollBannerStep() {
		// Advances one banner width plus 5px from the current position, and wraps to 0 once
		// bannerWidth is reached. For example, with 400px banners and bannerWidth 1170, the
		// positions go 0, 405, 810, then 1215 wraps back to 0.
		scrollX = bannerScroller.getScrollX() + bannerImageLoader.getFocusPhotoWidth() + 5;
		if (scrollX >= bannerWidth) {
			scrollX = 0;
		} 
		bannerScroller.smoothScrollTo(scrollX, 0);
		
	}
	
	private void stopAutoScroll() {
		// Both references are nulled so that a later startAutoScroll can create a fresh timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
	}

	@Override
	public void markNeedsLoad() {
		// Undoes markLoaded: it stops download events, stops the timer, and drops the banners and
		// snapshot. bannerContainer is set only in initViews, so this needs onCreateView to have
		// run.
		DownloadReceiver.getInstance().removeListener(this);
		stopAutoScroll();
		bannerContainer.removeAllViews();
		downloadInfos.clear();
		super.markNeedsLoad();
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		// The listener is registered before the snapshot is taken, so download changes during or
		// after the read still trigger updates.
		DownloadReceiver.getInstance().addListener(this);
		loadDownloadState();
		// Resetting the count makes showMusicList treat the coming result as a first load and
		// build a new adapter.
		pageIndex = activity.getResources().getInteger(R.integer.min_load_list_count);
		loadTopics();
		loadMusicList(true);
	}

}
