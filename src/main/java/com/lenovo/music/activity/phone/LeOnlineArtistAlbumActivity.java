/*
 * Shows one online album's cover, artist, date and songs, loaded by the album id and name from the
 * intent extras. onCreate builds the views, then waits as long as the app's enter animation before
 * calling loadAlbum. onGetAlbum passes the album's error code and the album to the network view's
 * checkResultCode. The callbacks onComplete, onNoData, onNoNetwork and onRetry then switch between
 * the loading, error, empty and list views. A reload broadcast naming another album reloads this
 * screen in place. onDestroy resets and clears songs, unregisters the receivers, drops pending
 * loads and releases the image loader and list.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LeOnlineArtistAlbumActivity extends BaseActivity implements AlbumCallbacks.AlbumLoadCallbacks, LeNetworkUnavailableView.OnlineLoadListener {
	private static final String TAG = LeOnlineArtistAlbumActivity.class.getName();
	private Context context;
	private TextView titleView;
	
	private ImageLoadHelper imageLoader;
	private ImageView coverView;
	private TextView albumNameView, artistNameView, releaseDateView, emptyView;

	private OnlineSongsListView songsList;
	
	private LeNetworkUnavailableView networkErrorView;
	private View loadingView;

	private MainActivity mainActivity;
	/**
	 * At 1, bindAlbum replaces the song list instead of appending to it.
	 */
	private int pageNumber = 1;
	private int albumId;
	private String albumName;
	/**
	 * Shared with songsList as its adapter data; it is rebound on playback broadcasts and reset
	 * and emptied in onDestroy.
	 */
	private List<Music2> songs = new ArrayList<Music2>();
	
	/**
	 * Passed to every cover load so the cover is drawn as a circle.
	 */
	private BitmapDisplayer imageDisplayer = new CircleBitmapDisplayer();
	// Falls back to the default cover when no usable bitmap was loaded
	static ImageLoadHelper.ImageLoadCompleteListener imageLoadListener = new ImageLoadHelper.ImageLoadCompleteListener() {
		@Override
		public void onImageLoaded(ImageView imageView, String imageUri, String packageName, Bitmap loadedImage) {
			if (!MusicUtils.isBitmapValid(loadedImage) && ImageLoadHelper.canDisplayUri(imageView, imageUri)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageResource(R.drawable.vibe_music_local_music_all_cover);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_artist_detail_album_activity);
		
		context = this;
		mainActivity = MusicApp.getMainActivity();
		
		readAlbumExtras(getIntent());
		initView();
		
		// Views must exist before this, because the delayed loadAlbum writes to the title, state
		// views and list.
		scheduleRefresh();
		registerReceivers();
	}
	
	/**
	 * Does not call super, so nothing is saved, not even the view state the base class would
	 * store.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outcicle) {
		
    }
	
	@Override
	protected void onDestroy() {
		if (mainActivity != null) {
			mainActivity.showPlayBar(true);
		}
		if (songs != null) {
			for (Music2 mMusic : songs) {
				if (mMusic != null) {
					mMusic.reset();
				}
			}
			songs.clear();
		}
		unregisterAlbumReceivers();
		// Drops a pending delayed load so loadAlbum cannot run after the activity is destroyed.
		refreshHandler.removeCallbacksAndMessages(null);
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
			imageLoader.cancelDisplay(coverView);
		}
		
		if (songsList != null) {
			songsList.release();
		}

		MusicUtils.popActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so the activity is not finished here; the main activity switches
		// back to the album list page instead.
		sendBroadcast(new Intent("action.goback.pre"));
		if (mainActivity != null) {
			mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_ARTIST_ALBUM_LIST);
			mainActivity.showPlayBar(true);
		}
	}
	
	/**
	 * Bundle.getInt gives 0 for a missing albumId, and albumName is null when absent.
	 */
	private void readAlbumExtras(Intent intent) {
		Bundle bundle = intent.getExtras();
		this.albumId = bundle.getInt("albumId");
		this.albumName = bundle.getString("albumName");
	}
	
	private void initView() {
		imageLoader = new ImageLoadHelper(this);
		
		titleView = (TextView) findViewById(R.id.action_bar_title_text);
		findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		
		View backView = findViewById(R.id.action_bar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		albumNameView = (TextView) findViewById(R.id.album_name);
		artistNameView = (TextView) findViewById(R.id.album_artist);
		releaseDateView = (TextView) findViewById(R.id.album_date);
		coverView = (ImageView) findViewById(R.id.album_cover);

		songsList = (OnlineSongsListView) findViewById(R.id.online_list);
		songsList.setMode(2);
		songsList.getListView().setVerticalScrollBarEnabled(false);
		songsList.setEnableCountFooter(true);
		songsList.setEnablePlayAllHeader(true);

		loadingView = findViewById(R.id.online_loading_view);
		networkErrorView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkErrorView.setOnlineLoadListener(this);
		emptyView = (TextView) findViewById(R.id.empty_view);
	}
	
	/**
	 * Loading takes precedence over the error state, and the error state over the result count;
	 * resultCount is read only in the last branch, so callers pass -1 when it does not apply. For
	 * example, showState(false, false, 0) hides the list and shows the empty view, while the first
	 * two branches leave the list's visibility unchanged.
	 */
	private void showState(boolean isLoading, boolean isNetworkError, int resultCount) {
		if (isLoading) {
			loadingView.setVisibility(View.VISIBLE);
			networkErrorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (isNetworkError) {
			loadingView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.GONE);
			if (resultCount > 0) {
				songsList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				songsList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private BroadcastReceiver songsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			songsList.setAdapterData(songs);
		}
	};
	
	/**
	 * Broadcasts for the album already shown are ignored; otherwise the id and name are read from
	 * this intent and the album reloads at once, without the animation delay.
	 */
	private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				if (intent.getExtras().getInt("albumId") != albumId) {
					readAlbumExtras(intent);
					loadAlbum();
				}
			}
		}
	};
	
	/**
	 * Any exception is swallowed, so a failure in the first registration also skips the second.
	 */
	private void registerReceivers() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lenovo.music.metachanged_action");
			intentFilter.addAction("com.lenovo.music.getrealmusic_action");
			intentFilter.addAction("com.lenovo.music.playstatechanged_action");
			this.context.registerReceiver(songsChangedReceiver, intentFilter);
			IntentFilter filter = new IntentFilter();
	        filter.addAction("com.lenovo.music.action.reload");
	        this.context.registerReceiver(reloadReceiver, filter);
		} catch (Exception e) {
		}
	}
	
	private void unregisterAlbumReceivers() {
		this.context.unregisterReceiver(songsChangedReceiver);
		this.context.unregisterReceiver(reloadReceiver);
	}

	/**
	 * The title reads "loading" until a callback calls refreshTitle. With valid auth the album is
	 * requested directly; otherwise it is requested only after validation succeeds, and a failed
	 * validation passes -905 to the network view.
	 */
	private void loadAlbum() {
		titleView.setText(R.string.loading);
		showState(true, false, -1);
		if (BaiduSdkUtil.isAuthValid(context)) {
			ManagerFactory.getInstance(context).getAlbumManager(context).getAlbum(context, albumId, this);
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						ManagerFactory.getInstance(context).getAlbumManager(context).getAlbum(context, albumId, LeOnlineArtistAlbumActivity.this);
					} else {
						networkErrorView.checkResultCode(-905, -1);
					}
				}
			});
		}
	}
	
	// Loads the album once the enter animation has had time to finish
	private void scheduleRefresh() {
		MusicApp app = (MusicApp) this.getApplication();
		// The handler ignores the message's what value; any message triggers a load.
		refreshHandler.sendEmptyMessageDelayed(-1, app.getAnimTotalDuration());
	}

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			loadAlbum();
		}
	};
	
	@Override
	public void onGetAlbum(Album2 album) {
		networkErrorView.checkResultCode(album.getErrorCode(), album);
	}
	
	/**
	 * A null album shows the empty state and leaves the title unchanged.
	 */
	private void bindAlbum(Album2 album) {
		if (album == null) {
			showState(false, false, 0);
			return;
		} else {
			int albumCount = album.getMusicCount();
			int listCount = album.getMusicList() == null ? 0 : album.getMusicList().size();
			Log.i(TAG, "[bindData()] <album.mTitle=" + album.title + ", album.mAlbumId=" + album.albumId + ", getTotalCount()=" + albumCount + ", getItems().size()=" + listCount + ">");
			// A mismatch is only logged. For example, a count of 12 with 10 list items still binds
			// the 10 items.
			if (albumCount > 0 && (albumCount != listCount)) {
				Log.i(TAG, "[bindData()] {Error album data!} <albumId=" + album.albumId + ">");
			}

			// The server's title replaces the name from the extras, and refreshTitle shows it at
			// the end.
			albumName = album.title;
			releaseDateView.setText(getString(R.string.publish_date, album.publishTime));
			artistNameView.setText(album.artistName);

			// Uses picSmall when picBig is null or empty.
			String bigPicUrl = TextUtils.isEmpty(album.picBig) ? album.picSmall : album.picBig;

			// The cover is resized to the artist photo dimensions before the load, so the image
			// fills that fixed box.
			ViewGroup.LayoutParams params = coverView.getLayoutParams();
			int width = (int) getResources().getDimension(R.dimen.artist_photo_width);
			int height = (int) getResources().getDimension(R.dimen.artist_photo_height);
			params.width = width;
			params.height = height;
			coverView.setLayoutParams(params);
			imageLoader.displayImage(coverView, bigPicUrl, R.drawable.vibe_music_local_music_all_cover,
					ImageView.ScaleType.FIT_CENTER, imageDisplayer, imageLoadListener);

			if (album.musicList != null && album.musicList.size() > 0) {
				showState(false, false, album.musicList.size());
				
				// On page 1, songs left from an earlier album are discarded. Later pages append to
				// the list.
				if (pageNumber == 1) {
		 			songs.clear();
		 			songs.addAll(album.musicList);
		 		} else {
		 			songs.addAll(album.musicList);
		 		}
				songsList.setAdapterData(songs);
				// Called only after songs holds its own references to the items.
				album.reset();
			} else {
				showState(false, false, 0);
			}
			refreshTitle();
		}
	}

	/**
	 * loadAlbum only requests a single album, so these list callbacks do nothing.
	 */
	@Override
	public void onGetAlbumList(AlbumList2 albums) {

	}

	@Override
	public void onGetNewAlbumList(AlbumList2 albums) {

	}

	@Override
	public void onRetry() {
		loadAlbum();
	}

	@Override
	public void onComplete(Object result) {
		refreshTitle();
		Album2 alBums = (Album2) result;
		bindAlbum(alBums);
	}

	@Override
	public void onNoData(Object albums) {
		// Restores the title from the last known album name and shows the empty view.
		refreshTitle();
		showState(false, false, 0);
	}

	@Override
	public void onNoNetwork(Object e) {
		refreshTitle();
		// Hides both the loading view and the empty view and shows the network error view, whose
		// retry leads back to onRetry.
		showState(false, true, -1);
	}
	
	private void refreshTitle() {
		// Guards against calls made before initView has set up the views.
		if (titleView != null && albumNameView != null) {
			titleView.setText(albumName);
			albumNameView.setText(albumName);
		}
	}
}
