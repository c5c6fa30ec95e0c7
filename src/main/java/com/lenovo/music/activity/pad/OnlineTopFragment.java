/*
 * Shows a fixed grid of online chart categories, fills each cell's cover from a random song of
 * that chart, and plays a chart when its cell is tapped. markLoaded shows the loading view, and a
 * message one second later lets ShowListHandler attach a GridAdapter wrapping TopItemAdapter.
 * Binding a cell links its ImageView to the TopItem. When no cover is known yet, binding requests
 * that chart through randomSongCallback, and updateItemCover paints the linked view and stores the
 * URL. Every chart request first checks BaiduSdkUtil authorization, and validates it when needed.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.TopListCallbacks;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.ToastManager;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OnlineTopFragment extends TabItemFragment {

	private List<Music2> musicItems;
	private List<TopItem> topItems = new ArrayList<TopItem>();
	/**
	 * Nothing in this class changes this value, so every chart request asks for page 1.
	 */
	private int pageIndex = 1;

	private View rootView;
	private View loadingView;
	private XListView listView;
	private GridAdapter<BaseAdapter> adapter;
	private ShowListHandler handler = new ShowListHandler();
	/**
	 * Used as the page size of chart requests, not as the grid's column count, which
	 * ShowListHandler reads from a different integer resource.
	 */
	private int columnCount;
	private ImageLoadHelper imageLoader;
	private BitmapDisplayer displayer = new CircleBitmapDisplayer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view and the category list are built only once and reused after the fragment view is
		// recreated, so topItems is filled a single time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_top_fragment_layout,
					container, false);
			imageLoader = new ImageLoadHelper(activity);
			columnCount = activity.getResources().getInteger(R.integer.pad_online_top_column_count);
			initTopItems();
			initViews(rootView);
		}
		// A reused rootView may still be attached to its previous container, and it must be
		// detached before it is returned for the new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.online_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		loadingView = view.findViewById(R.id.online_loading_view);
		
		
		int mRoundPixels = activity.getResources().getInteger(R.integer.list_photo_round_big_pixels);
		// This replaces the circle displayer set at construction, so covers in both bind and
		// updateItemCover are drawn with rounded corners.
		displayer = new RoundedBitmapDisplayer(mRoundPixels);
	}

	private void showLoadingState() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The handler ignores the message code and swaps the loading view for the list after 1000
		// ms.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Each entry pairs a label with a chart type string that is passed unchanged to getTopList,
	 * and grid order follows insertion order.
	 */
	private void initTopItems() {

		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_new_songs), "1"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_hot_songs), "2"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_billboard_songs), "8"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_balladry_songs), "13"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_hitto_songs), "18"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_ktv_songs), "6"));

		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_film_song), "14"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_hegemony_songs), "7"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_jaz_songs), "12"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_rock_song), "11"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_fast_chinese_song), "16"));
		topItems.add(new TopItem(getResources().getString(
				R.string.online_top_fast_westen_song), "17"));
	}

	private class ShowListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The adapter is built on the first message only, and later messages just reattach it
			// after markNeedsLoad has cleared the list's adapter.
			if (adapter == null) {
				adapter = new GridAdapter<BaseAdapter>(activity,
						new TopItemAdapter(activity, topItems, 1));
				adapter.setOnItemClickListener(itemClickListener);
				adapter.setColumnCount(activity.getResources().getInteger(
						R.integer.online_fragment_grid_columnCount));
			}

			listView.setAdapter(adapter);
		}

	}

	private class TopItemAdapter extends GridViewAdapter {

		TopItemAdapter(Context context, List<?> list, int type) {
			super(context, list, type);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			// The background is reset on every bind, so a recycled view shows the default picture
			// until a cover loads over it.
			holder.image.setBackgroundResource(R.drawable.deafult_online_top);

			holder.title.setText(topItems.get(position).getName());
			holder.clickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadTopSongs(topItems.get(position).getType());
					ToastManager.getInstance().showToast(
							activity,
							getString(R.string.online_top_play, topItems.get(
									position).getName()));
				}
			});
			
			// A recycled ImageView may still be linked to the item it showed before. For example,
			// if position 0's view is reused for position 7, item 0 loses the link, so a late
			// cover for chart 0 cannot overwrite chart 7's cell.
			for (TopItem item : topItems) {
				if (item.getImageView() == holder.image) {
					item.setImageView(null);
				}
			}
			topItems.get(position).setImageView(holder.image);
			// Until a cover URL has been stored for this item, each bind of the position sends
			// another chart request through playRandomSong.
			if (topItems.get(position).getCover() != null) {
				imageLoader.displayImage(holder.image, topItems.get(position).getCover(), R.drawable.deafult_online_top,
						holder.image.getScaleType(), displayer);
			} else {
				playRandomSong(topItems.get(position).getType());
			}

			return view;
		}
	}

	private GridAdapter.ItemClickListener itemClickListener = new GridAdapter.ItemClickListener() {

		@Override
		public void onItemClick(int firstVisibleItem, int position) {
			// The click position comes from GridAdapter, and a null item ends the click without
			// opening the window.
			TopItem item = (TopItem) adapter.getItem(position);
			if (item == null) {
				return;
			}
			SongQuery builder = new SongQuery();
			builder.setTitle(item.getName());
			builder.setType(item.getType());
			builder.setMode(1);
			OnlineDetailedInfoWindow pop = new OnlineDetailedInfoWindow(activity, builder);
			pop.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
		}

	};

	private class TopItem {
		private String title;
		private String coverUrl;
		private String type;
		private ImageView imageView;

		public TopItem(String title, String type) {
			this.title = title;
			this.type = type;
			coverUrl = null;
		}

		public String getName() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getCover() {
			return coverUrl;
		}

		public void setCover(String cover) {
			coverUrl = cover;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

	}

	@Override
	public int getTitleResId() {
		return R.string.online_top_title;
	}

	@Override
	public void onDestroy() {
		// Clears the image loader's disk and memory caches and cancels song downloads for this
		// activity before the fragment goes away.
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		SongCacheManager.cancelDownload(activity);
		super.onDestroy();
	}

	/**
	 * When authorization is already valid, the chart is requested at once. Otherwise it is
	 * requested only if validation succeeds, and a failed validation does nothing.
	 */
	private void loadTopSongs(final String type) {
		if (BaiduSdkUtil.isAuthValid(activity)) {
			ManagerFactory.getInstance(activity)
			.getTopListManager(activity).getTopList(activity, type, pageIndex,
					columnCount, topListCallback);
		} else {
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						ManagerFactory.getInstance(activity)
						.getTopListManager(activity).getTopList(activity, type,
								pageIndex, columnCount, topListCallback);
					}
				}

			});
		}

	}

	private TopListCallbacks.TopListLoadCallbacks topListCallback = new TopListCallbacks.TopListLoadCallbacks() {

		@Override
		public void onGetTopList(SongList musicList) {
			// Only mapped code 0 is acted on, and every other code is dropped silently.
			int code = MusicUtils.mapResultCode(musicList.getErrorCode());
			switch (code) {
			case 0:
				if (musicList.songs != null && musicList.songs.size() > 0) {
					// The whole chart is kept as the play queue, and playback starts with its
					// first song.
					musicItems = musicList.getSongs();
					PlayProxy.playOnlineWithCheck(activity, musicItems,
							musicList.songs.get(0));
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onGetDescriptionList(TopListDescriptionList2 arg0) {
			
		}
	};

	private TopListCallbacks.TopListLoadCallbacks randomSongCallback = new TopListCallbacks.TopListLoadCallbacks() {

		@Override
		public void onGetTopList(SongList musicList) {
			int code = MusicUtils.mapResultCode(musicList.getErrorCode());
			switch (code) {
			case 0:
				if (musicList.songs != null && musicList.songs.size() > 0) {
					// The index is drawn from 0 to size - 1, so a 20-song chart yields 0 to 19.
					// The big picture is used when it is present and the small one otherwise.
					Random random = new Random();
					int number = random.nextInt(musicList.songs.size());
					Music2 music = musicList.songs.get(number);
					updateItemCover(
							musicList.getType(),
							TextUtils.isEmpty(music.picBig) ? music.picSmall
									: music.picBig);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onGetDescriptionList(TopListDescriptionList2 arg0) {
			
		}
	};

	private void playRandomSong(final String type) {
		// Requests are issued while holding the fragment's own lock, the same object any other
		// synchronized code on this instance uses.
		synchronized (this) {
			if (BaiduSdkUtil.isAuthValid(activity)) {
				ManagerFactory.getInstance(activity)
				.getTopListManager(activity).getTopList(activity, type, pageIndex,
						columnCount, randomSongCallback);
			} else {
				BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

					@Override
					public void onValidateResult(boolean result) {
						if (result) {
							ManagerFactory.getInstance(activity)
							.getTopListManager(activity).getTopList(activity,
									type, pageIndex, columnCount,
									randomSongCallback);
						}
					}

				});
			}
		}
	}

	/**
	 * Matches the first item whose type equals the chart type reported in the response. The URL is
	 * stored even when no view is linked, so the next bind shows it through getCover instead of
	 * requesting the chart again.
	 */
	private void updateItemCover(String type, String coverUrl) {
		for (int i = 0; i < topItems.size(); i++) {
			if (type.equals(topItems.get(i).getType())) {
				ImageView view = topItems.get(i).getImageView();
				if (view != null) {
					imageLoader.displayImage(view,
							coverUrl, R.drawable.deafult_online_top,
							view.getScaleType(), displayer);
				}
				topItems.get(i).setCover(coverUrl);
				break;
			}
		}
	}

	@Override
	public void markNeedsLoad() {
		super.markNeedsLoad();
		if (listView != null) {
			listView.setAdapter(null);
		}
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		showLoadingState();
	}
}
