/*
 * Shows a grid of ten fixed artist categories, each a pair of sex and area codes, and fills each
 * tile with the avatar of a randomly picked artist from that category. The view is inflated once
 * and then reused. markLoaded shows a loading view, and a second later ArtistHandler attaches the
 * adapter. When a tile is drawn without a cover, a background thread calls loadArtists, which lets
 * only one request run at a time. The reply callback matches the result to the pair in flight
 * through currentSex and currentArea, then posts message 1 so the cover is drawn on the handler's
 * thread.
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
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OnlineArtistsFragment extends TabItemFragment {
	
	private View contentView;
	private XListView artistList;
	/**
	 * Built once by initArtists. Grid positions, the position in message 1 and the adapter indexes
	 * all refer to this list.
	 */
	private List<ArtistItem> artists = new ArrayList<ArtistItem>();
	/**
	 * Created together with the fragment, so its messages run on the thread that constructs the
	 * fragment. Message 0 shows the grid and message 1 draws one cover.
	 */
	private ArtistHandler handler = new ArtistHandler();
	private View loadingView;
	private ImageLoadHelper imageLoader;
	private GridAdapter<BaseAdapter> adapter;
	private int page = 1;
	/**
	 * Read by the worker threads that run loadArtists, which is why it is volatile. It is set from
	 * resources in onCreateView, before the adapter that starts those threads can exist.
	 */
	private volatile int pageSize;
	/**
	 * Pair of the request in flight. The reply callback uses these fields, not the request's own
	 * arguments, to decide which item gets the cover. currentSex is also the object that waiters
	 * block on and that is notified.
	 */
	private String currentSex = "";
	private String currentArea = "";
	/**
	 * False while a request is in flight; loadArtists holds new callers until it is true again.
	 */
	private boolean ready = true;
	private RoundedBitmapDisplayer roundedDisplayer;
	
	/**
	 * Opens the artist list popup for the tapped category. realPos indexes the wrapped adapter,
	 * and the query carries that item's title and its sex and area codes.
	 */
	private GridAdapter.ItemClickListener itemClickListener = new GridAdapter.ItemClickListener() {
		
		@Override
		public void onItemClick(int pos, int realPos) {
			final ArtistItem item = (ArtistItem) adapter.getItem(realPos);
			if (item != null) {
				SongQuery builder = new SongQuery();
				builder.setTitle(item.getTitle());
				builder.setArtistSex(item.getSex());
				builder.setArtistArea(item.getArea());
				builder.setMode(2);
				OnlineArtistListWindow pop = new OnlineArtistListWindow(activity, builder, contentView);
				pop.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
			}
		}
	};

	OnlineArtistsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and setup happen only on the first call. Later calls return the same view, so
		// the artist list, the adapter and the loaded covers outlive a recreated view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.online_artists, container, false);
			imageLoader = new ImageLoadHelper(activity);
			pageSize = activity.getResources().getInteger(R.integer.concurrent_artist_size);
			initArtists();
			initViews(contentView);
		}
		// The cached view may still be attached to its previous container. A view that has a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews(View contentView) {
		artistList = (XListView) contentView.findViewById(R.id.online_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, artistList);
		// The category grid is fixed, so pull to refresh and load more are both turned off.
		artistList.setPullLoadEnable(false);
		artistList.setPullRefreshEnable(false);
		artistList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		loadingView = contentView.findViewById(R.id.online_loading_view);
		int mRoundPixels = activity.getResources().getInteger(R.integer.list_photo_round_big_pixels);
		roundedDisplayer = new RoundedBitmapDisplayer(mRoundPixels);
	}
	
	/**
	 * Hides the grid and posts message 0 to run after 1000 ms. ArtistHandler then shows the grid
	 * and attaches the adapter.
	 */
	private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        artistList.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(0, 1000);
    }
	
	/**
	 * Sex and area codes go straight into the artist query. Each pair must be unique, because
	 * onGetHotArtistList gives a result to the first item whose pair matches.
	 */
	private void initArtists() {
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_chman_artist), "1", "1"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_chwoman_artist), "2", "1"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_chcombination_artist), "3", "1"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_euman_artist), "1", "3"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_euwoman_artist), "2", "3"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_eucombination_artist), "3", "3"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_jsman_artist), "1", "4"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_jswoman_artist), "2", "4"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_jscombination_artist), "3", "4"));
		artists.add(new ArtistItem(getResources().getString(R.string.artist_type_other_artist), "4", "5"));
	}

	@Override
	public int getTitleResId() {
		return R.string.online_artists_title;
	}
	
	@Override
	public void onDestroy() {
		// imageLoader is only created in onCreateView, so it is null if the view was never made.
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		SongCacheManager.cancelDownload(activity);
		super.onDestroy();
	}
	
	/**
	 * Runs on a worker thread started by ArtistGridAdapter.getView. The block on this queues
	 * concurrent callers, and the inner wait holds each one until the previous reply has set
	 * ready. The direct call and the call after a successful validation pass the same
	 * artistListCallback. A failed validation calls finishRequest so that later callers are
	 * released.
	 */
	private void loadArtists(final String sex, final String area) {
		synchronized (this) {
			// Only one request at a time: wait until the previous result has been delivered
			synchronized (currentSex) {
				while (!ready) {
	            	try {
	            		currentSex.wait();
	            	} catch (InterruptedException e) {
	            		e.printStackTrace();
	            	}
				}
			}
			currentSex = sex;
			currentArea = area;
			// Set back to true by artistListCallback, or when validation fails.
			ready = false;
			if (BaiduSdkUtil.isAuthValid(activity)) {
				ManagerFactory.getInstance(activity).getArtistManager(activity).getArtistListInAreaAsync(activity, page, pageSize, sex, area, "", artistListCallback);
			} else {
				BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {
					
					@Override
					public void onValidateResult(boolean isSuccess) {
						if (isSuccess) {
							ManagerFactory.getInstance(activity).getArtistManager(activity).getArtistListInAreaAsync(activity, page, pageSize, sex, area, "", artistListCallback);
						} else {
							finishRequest();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Marks the request in flight as done and wakes one waiting loadArtists caller. It is used for
	 * a failed validation and for non-zero result codes.
	 */
	private void finishRequest() {
		synchronized (currentSex) {
			ready = true;
			currentSex.notify();
		}
	}
	
	/**
	 * Stores the url on the first item whose sex and area both match, then posts message 1 with
	 * that index so the cover is drawn on the handler's thread. For example, sex "2" with area "3"
	 * matches index 4. With no match, nothing changes.
	 */
	private void onGetHotArtistList(String sex, String area, String url) {
		for(int i = 0; i < artists.size(); i++) {
			if (sex.equals(artists.get(i).getSex()) && area.equals(artists.get(i).getArea())) {
				artists.get(i).setCoverUrl(url);
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("position", i);
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			}
		}
	}
	
	@Override
	public void markNeedsLoad() {
		super.markNeedsLoad();
		if (artistList != null) {
			artistList.setAdapter(null);
		}
	}
	
	@Override
	public void markLoaded() {
		super.markLoaded();
		// Each call shows the loading view again, and the adapter is attached again a second
		// later.
		showLoading();
	}
	
	/**
	 * One grid tile: its category pair, the cover url once fetched, and the ImageView that
	 * currently shows it, if any. The handler draws into that view when the url arrives.
	 */
	private class ArtistItem {
		
		private String title;
		private String coverUrl;
		private String sex;
		private String area;
		private ImageView imageView;
		
		public ArtistItem(String title, String sex, String area) {
			this.title = title;
			this.sex = sex;
			this.area = area;
			coverUrl = null;
		}

		public String getTitle() {
			return title;
		}
		
		public String getSex() {
			return sex;
		}
		
		public String getArea() {
			return area;
		}

		public String getCoverUrl() {
			return coverUrl;
		}
		
		public void setCoverUrl(String url) {
			coverUrl = url;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
	}
	
	/**
	 * Binds each tile to the artists entry at its position, using the holder fields of the base
	 * adapter after super.getView.
	 */
	private class ArtistGridAdapter extends GridViewAdapter {

		ArtistGridAdapter(Context context, List<?> list, int systemTheme) {
			super(context, list, systemTheme);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			holder.coverView.setBackgroundResource(R.drawable.ic_singer_cover);
			holder.titleView.setText(artists.get(position).getTitle());
			holder.detailView.setVisibility(View.GONE);
			// Views are recycled, so this cover view may still be linked to another item.
			// Unlinking it stops a late message 1 for that item from drawing over this tile.
			for (ArtistItem item : artists) {
				if (item.getImageView() == holder.coverView) {
					item.setImageView(null);
				}
			}
			artists.get(position).setImageView(holder.coverView);
			// If the url is known, it is drawn now. Otherwise it is fetched on a new thread,
			// because loadArtists may block while it waits for an earlier request.
			if (artists.get(position).getCoverUrl() != null) {
				imageLoader.displayImage(holder.coverView, artists.get(position).getCoverUrl(), R.drawable.ic_singer_cover, holder.coverView.getScaleType(), roundedDisplayer);
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						loadArtists(artists.get(position).getSex(), artists.get(position).getArea());
					}
				}).start();
			}
			return view;
		}
	}
	
	private class ArtistHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 draws the cover only if the item is still linked to a view. If it is not,
			// getView draws it from coverUrl when the tile next appears.
			if (1 == msg.what) {
				int position = msg.getData().getInt("position");
				if (artists.get(position).getImageView() != null) {
					imageLoader.displayImage(artists.get(position).getImageView(), artists.get(position).getCoverUrl(), 
							R.drawable.ic_singer_cover, artists.get(position).getImageView().getScaleType(), roundedDisplayer);
				}
			} else if (msg.what == 0) {
				// Message 0, posted by showLoading, shows the grid. The adapter is built once and
				// reused on later loads.
				loadingView.setVisibility(View.GONE);
				artistList.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new GridAdapter<BaseAdapter>(activity, new ArtistGridAdapter(activity, artists, 1));
					adapter.setItemClickListener(itemClickListener);
					adapter.setColumnCount(activity.getResources().getInteger(R.integer.number_of_column_online_pad));
				}
				artistList.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Receives the reply for the request in flight, whose pair is still held in currentSex and
	 * currentArea.
	 */
	private ArtistCallbacks.ArtistLoadCallbacks.AreaArtistLoadCallback artistListCallback = new ArtistCallbacks.ArtistLoadCallbacks.AreaArtistLoadCallback() {

		@Override
		public void onGetArtistInArea(ArtistList2 list) {
			// Only result code 0 delivers a cover. Other codes, and an empty artist list, deliver no
			// cover but still set ready.
			switch (MusicUtils.mapResultCode(list.getErrorCode())) {
			case 0:
				synchronized (currentSex) {
					if (list.artists != null && list.artists.size() > 0) {
						// One artist from the reply is picked at random; with 20 artists, nextInt
						// gives an index from 0 to 19. Its big avatar is used, or the middle one
						// when the big one is empty.
						Random random = new Random();
						int number = random.nextInt(list.artists.size());
						Artist2 artist = list.artists.get(number);
						onGetHotArtistList(currentSex, currentArea, TextUtils.isEmpty(artist.avatarBig) ? artist.avatarMiddle : artist.avatarBig);
					}
					ready = true;
					currentSex.notify();
				}
				break;
			default:
				finishRequest();
				break;
			}
		}
	};
}
