/*
 * Shows one artist's online songs in a paged list, and plays a song when its row is tapped.
 * refreshData, or onRetry, calls loadData, which checks authorization; loadSongData then asks the
 * artist manager for one 30-song page, with this fragment as the callback. The result goes to the
 * network view, which holds this fragment as its load listener, and onComplete, onNoData and
 * onNoNetwork then update the rows, the footer and which of the loading, network, empty or list
 * views is visible. Reaching the bottom of the list arms a pull-up load that the touch listener
 * fires when the finger lifts, and bindData then appends that page.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseFragment;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.online.cache.FavSongCollectionListener;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.business.online.BaiduSdkUtil;

import java.util.ArrayList;
import java.util.List;

public class LeOnlineArtistDetailSong extends BaseFragment implements
		ArtistCallbacks.ArtistLoadCallbacks,
		LeNetworkUnavailableView.OnlineLoadListener{

	private static final String TAG = "LeOnlineArtistDetailSong";

	/**
	 * Host activity, stored in onAttach so that onCreate can use it before any view exists.
	 */
	private Activity activity;

	private View rootView;
	private LayoutInflater inflater;
	private View loadingView;
	private LeNetworkUnavailableView networkView;
	private TextView emptyView;
	private DragTapListView listView;
	private BaseAdapter adapter;
	private TextView footerText;

	/**
	 * Set by newInstance or refreshData; its musicCount is the total used to decide whether more
	 * pages remain.
	 */
	private Artist2 artist;
	/**
	 * Stays 0 when artistId cannot be parsed, and loadData then refuses to load.
	 */
	private int artistId;
	private List<Music2> songList = new ArrayList<Music2>();

	/**
	 * True when the last load returned songs; the scroll listener advances pageNumber only in that
	 * case, so a failed or cancelled page is asked for again rather than skipped.
	 */
	private boolean hasData = false;
	
	/**
	 * Armed when the list reaches its last song and more songs exist; the next ACTION_UP consumes
	 * it and starts the load.
	 */
	private boolean pullLoadPending = false;
	/**
	 * One-based. Page 1 replaces songList in bindData and later pages append to it.
	 */
	private int pageNumber = 1;

	/**
	 * Blocks further pull triggers until onComplete, onNoData, onNoNetwork or a cancelled pull
	 * clears it.
	 */
	private boolean loadingMore = false;

	private TextView headerTitle;

	private View headerView;

	private View bottomView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A missing or non-numeric id is swallowed here and leaves artistId at 0.
		try {
			artistId = Integer.parseInt(artist.artistId);
		} catch (Exception ex) {
		}

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		registerUpdateReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.online_music_artist_detail_song_fragment, container, false);
		
		bottomView = rootView.findViewById(R.id.song_bottom_view);

		listView = (DragTapListView) rootView.findViewById(R.id.song_listview);
		
		DragTapTouchListener dl=new DragTapTouchListener( listView );
		dl.setMode(1);
		listView.setOnDragTapTouchListener(dl);

		listView.setTextFilterEnabled(false);
		
		footerText = MusicUtils.addCountFooter(activity,listView,-1);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (!MusicUtils.isActivityNotStacked(LeOnlineArtistDetailSong.this.getActivity())) {
					showSongMenu(position, view);
				}
			}

		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					if (loadingMore || artist == null) {
						return;
					}
					
					// List positions include the header at position 0, so with 30 songs the last
					// song sits at position 30 and reaching it satisfies the check.
					if (listView.getLastVisiblePosition() >= songList.size()) {
						if (songList != null
								&& songList.size() < Integer
										.parseInt(artist.musicCount)) {
							loadingMore = true;
							
							// Example: after page 1 loads (hasData true), pageNumber becomes 2; if
							// that pull is then cancelled, hasData is false and the next pull asks
							// for page 2 again.
							if (hasData) {
								pageNumber++;
							}

							pullLoadPending = true;
							// With true this only switches the footer to the pull-up prompt; no
							// request is sent until the finger lifts.
							updateFooter(loadingMore);
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		
		dl.setUserTouchListener(new OnTouchListener() {

			private float lastRawY=0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				// Records the starting Y so that ACTION_MOVE can pass the activity the distance
				// moved since the previous event.
				case MotionEvent.ACTION_DOWN:
					lastRawY=event.getRawY();
					if(pullLoadPending){
                        footerText.setText(R.string.loosen_load_more);
					}
					break;
                case MotionEvent.ACTION_CANCEL:
                    break;
				// Releasing the finger while armed is what actually sends the request for the next
				// page.
				case MotionEvent.ACTION_UP:
					if(pullLoadPending){
                        footerText.setText(R.string.online_pull_up_loading);
						loadSongData();
						pullLoadPending=false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float rawY = event.getRawY();
					float dY = rawY - lastRawY;

					if (pullLoadPending) {
						// The activity receives every vertical delta; while a load is armed, its
						// return value decides whether the pull is still in effect.
						pullLoadPending = ((LeOnlineArtistDetailActivity) getActivity()).onListScrolled(dY, listView);
						if (!pullLoadPending) {
							// The page number was already advanced, so the next load asks for it
							// without advancing again.
							loadingMore = false;
							hasData = false;
							updateFooter(false);
						}
					} else {
						((LeOnlineArtistDetailActivity) getActivity()).onListScrolled(dY, listView);
					}

					lastRawY = event.getRawY();
					break;
				}
				// Returning false lets the list keep handling the touch itself.
				return false;
			}
		});

		loadingView = rootView.findViewById(R.id.song_loading_view);

		networkView = (LeNetworkUnavailableView) rootView.findViewById(R.id.song_network_view);
		networkView.setOnlineLoadListener(this);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);

		setupHeaderView();

		// When the view is rebuilt after data has already been loaded, the existing adapter is
		// attached again.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * The song plays only after the main activity's icon animation ends.
	 */
	private void showSongMenu(final int position, View view) {
		MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener() {

			@Override
			public void onAnimationEnd() {
				playSong(position);
			}
		}, view);
	}

	private void setupHeaderView() {

		// Removes any header from an earlier view creation before a new one is built, so the list
		// never carries two headers.
		if (headerView != null ){
               try {
               	if (listView.getHeaderViewsCount() > 0)
			listView.removeHeaderView(headerView);
               } catch (Exception E) {}
		}

		// The header's play button plays the whole songList, starting from its first song.
		headerView = MusicUtils.createOnlinePlayControlHeader(getActivity(), listView, false, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (adapter != null
						&& adapter.getCount() > 0) {
					Music2 rcs = (Music2) adapter
							.getItem(0);
					PlayProxy.playOnlineWithViewId(
							getActivity(), songList, rcs, -1);
				}
			}
		});
		listView.addHeaderView(headerView);

		headerTitle = (TextView) headerView.findViewById(R.id.play_control_title);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pageNumber is restored only when songs are already held, so an empty list always starts
		// again from page 1.
		if (savedInstanceState != null && !songList.isEmpty()) {
			// restore some info
			pageNumber = savedInstanceState.getInt("pageNumber");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("pageNumber", pageNumber);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Balances registerUpdateReceiver; afterwards the artist and every song are reset and the
		// list is emptied.
		activity.unregisterReceiver(updateReceiver);

		if (listView != null) {
			listView.releaseAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		if (artist != null) {
			artist.reset();
		}

		if (songList != null) {
			for (Music2 mMusic : songList) {
				if (mMusic != null) {
					mMusic.reset();
				}
			}

			songList.clear();
		}

		super.onDestroy();
	}

	/**
	 * Factory that stores the artist on the fragment; onCreate reads its artistId.
	 */
	public static LeOnlineArtistDetailSong newInstance(Artist2 artist) {
		LeOnlineArtistDetailSong f = new LeOnlineArtistDetailSong();
		f.artist = artist;
		return f;
	}
	
	private void playSong(int position) {
		try {
			// The list's own adapter is used because the click position counts the header row, and
			// that adapter applies the header offset when getItem is called.
			Music2 rcs = (Music2) listView.getAdapter().getItem(position);

			if (rcs != null && !TextUtils.isEmpty(rcs.songId)) {
				PlayProxy.playOnlineWithModeAndView(activity, songList, rcs,
						0, listView.getId());
			} else {
				ToastUtils.show(getActivity(), R.string.online_unsupport_play);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows exactly one of the loading, network error, empty or list views. A resultCount of 0 or
	 * less means empty, and the bottom view is hidden whenever loading has finished without a
	 * network error.
	 */
	private void updateViewState(boolean isLoading, boolean isNetworkError,
			int resultCount) {

		if (isLoading) {

			loadingView.setVisibility(View.VISIBLE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

		} else {

			if (isNetworkError) {
				loadingView.setVisibility(View.GONE);
				networkView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			} else {
				if (resultCount > 0) {
					loadingView.setVisibility(View.GONE);
					networkView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.GONE);
					networkView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * While loading, the footer shows the pull-up prompt. Otherwise the footer shows the plural
	 * song count and the header title shows the bare number, both taken from songList.
	 */
	private void updateFooter(boolean isLoading){
		if (isLoading){
			footerText.setText(R.string.online_pull_up_load_more);
		} else {
			int i = songList == null ? 0 : songList.size();

			footerText.setText(
					MusicUtils.getPluralString(activity, R.plurals.online_count_songs, i));
			headerTitle.setText(i + "");
		}
	}

	/**
	 * Reads songList directly, so any change to songList must be followed by notifyDataSetChanged.
	 */
	private class SongListAdapter extends BaseAdapter {

		/**
		 * Song count at the previous notifyDataSetChanged, used to tell a playback refresh from a
		 * newly appended page.
		 */
		private int lastCount = 0;

		@Override
		public int getCount() {
			return songList.size();
		}

		@Override
		public Object getItem(int position) {
			return songList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Music2 musicItem = songList.get(position);
		
			final SongItemHolder songItem;
			// Each new row gets a holder stored in its tag; recycled rows reuse that holder and
			// only have their text, colors and click targets rebound.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.local_list_drag_tap_item_mysongs, parent,
						false);
				
				songItem = new SongItemHolder();
		
				songItem.nameView = (TextView) convertView.findViewById(R.id.line1);
				songItem.nameView.setTextColor(getResources().getColor(R.color.list_item_line1_color));
				songItem.subtitleView = (TextView) convertView.findViewById(R.id.line2);
				songItem.arrowView = (LeArrowView) convertView.findViewById(R.id.arrow_view);
				songItem.arrowView.setVisibility(View.VISIBLE);
				songItem.playIndicator = (FrameView) convertView.findViewById(R.id.play_indicator_frame);
				songItem.menuView = convertView.findViewById(R.id.menu9);
				songItem.menuView.setVisibility(View.GONE);
				songItem.favoriteView = convertView.findViewById(R.id.menu7);
				songItem.favoriteView.setVisibility(View.VISIBLE);
				songItem.actionView = convertView.findViewById(R.id.menu8);
				songItem.actionView.setVisibility(View.VISIBLE);
				OnlineMusicUtils.bindClickListener(activity, songItem.actionView, convertView);
				convertView.setTag(songItem);
			} else {
				songItem = (SongItemHolder) convertView.getTag();
			}
			
			String songName;
			if (MusicUtils.isUnknownName(musicItem.title)) {
				songName = getString(R.string.online_hot_unknown_song);
			} else {
				songName = musicItem.title;
			}
			songItem.nameView.setText(songName);

			String albumName;
			if (TextUtils.isEmpty(musicItem.albumTitle)) {
				albumName = "";
			} else {
				albumName = musicItem.albumTitle;
			}

			songItem.subtitleView.setText(albumName);

			long id = MusicProxy.getAudioId();

			try {
				// A row is highlighted when its numeric songId equals the playing audio id; a
				// non-numeric id throws, is caught below, and the row keeps the colors of its
				// recycled view.
				if(!TextUtils.isEmpty(musicItem.songId) && Long.valueOf(musicItem.songId) == id){
					songItem.nameView.setTextColor(getResources().getColor(R.color.list_item_line1_indicator_color));
					songItem.subtitleView.setTextColor(getResources().getColor(R.color.list_item_line2_indicator_color));
					songItem.playIndicator.setVisibility(View.VISIBLE);
					
					if (MusicProxy.isPlaying()) {
						songItem.playIndicator.startAnimations();
					} else {
						songItem.playIndicator.startAnimations();
						songItem.playIndicator.stopAnimations();
					}
				} else {
					songItem.nameView.setTextColor(getResources().getColor(R.color.list_item_line1_normal_color));
					songItem.subtitleView.setTextColor(getResources().getColor(R.color.list_item_line2_normal_color));
					songItem.playIndicator.stopAnimations();
					songItem.playIndicator.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			songItem.favoriteView.setTag(musicItem);
			songItem.menuView.setTag(musicItem);
			songItem.actionView.setTag(musicItem);
			
			// New listeners are attached on every bind, so each one always points at the song
			// currently in the row.
			songItem.favoriteView.setOnClickListener(new FavSongCollectionListener(activity, musicItem, convertView));
			songItem.menuView.setOnClickListener(new FavSongCollectionListener(activity, musicItem, convertView));

			return convertView;
		}

		/**
		 * Returns the songList index of the playing song, or -1. Songs with an empty songId are
		 * given -1 so that they can match nothing.
		 */
		private int findPlayingPosition(List<Music2> list) {
			int ret = -1;

			if (list != null) {
				long id = MusicProxy.getAudioId();

				for (int i = 0; i < list.size(); i++) {
					long t_id;
					if (TextUtils.isEmpty(list.get(i).songId)) {
						t_id = -1;
					} else {
						t_id = Long.parseLong(list.get(i).songId);
					}
					if (id == t_id) {
						ret = i;
						break;
					}
				}
			}

			return ret;
		}

		/**
		 * Moves the selection only when the position is outside the visible range, so the list
		 * does not jump while the target is already on screen.
		 */
		private void scrollToPosition(int position) {
			int fistVisibleIndex = listView.getFirstVisiblePosition();
			int lastVisibleIndex = listView.getLastVisiblePosition();

			boolean isVisible = (position >= fistVisibleIndex && position <= lastVisibleIndex);

			if (!isVisible) {
				listView.requestFocus();
				listView.setSelection(position);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			Log.i("position", "LeOnlineArtistDetailSongActivity   enter notifyDataSetChanged mArtistSongList.size() is:" + songList.size());
			// Example: a page load that grows the list from 30 to 60 songs does not scroll; a
			// later playback broadcast with the count still at 60 scrolls to the playing song.
			if (lastCount == songList.size()) {
				int position = findPlayingPosition(songList);
				if (position > -1) {
					scrollToPosition(position);
				}
			}
			lastCount = songList.size();
		}
	}

	/**
	 * Fires on the three playback actions registered below and redraws the rows, so the playing
	 * highlight follows the current song.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void registerUpdateReceiver() {
		try {
			IntentFilter f = new IntentFilter();

			f.addAction("com.lenovo.music.metachanged_action");
			f.addAction("com.lenovo.music.getrealmusic_action");
			f.addAction("com.lenovo.music.playstatechanged_action");

			activity.registerReceiver(updateReceiver, f);
		} catch (Exception ex) {
		}
	}

	/**
	 * An invalid artistId only logs, and leaves the current view state as it is.
	 */
	private void loadData() {
		if (artistId <= 0) {
			Log.i(TAG, "[loadOnlineData()] --- Warnning!!! --- <mArtistId="
					+ artistId + "> invalidate artist id.");
		} else {
			updateViewState(true, false, -1);

			// Songs are loaded directly when authorization is already valid; otherwise they are
			// loaded only after validation succeeds.
			if (BaiduSdkUtil.isAuthValid(activity)) {
				loadSongData();
			} else {
				// 先进行验证，验证成功后再加载歌曲
				BaiduSdkUtil.validateOAuth(activity,
						new BaiduSdkUtil.ValidateListener() {
							@Override
							public void onValidateResult(boolean isSuccess) {
								if (isSuccess) {
									loadSongData();
								} else {
									// When validation fails, the network view is given a fixed
									// error code instead of a server result.
									networkView
											.checkResultCode(
													-905,
													-1);
								}
							}
						});
			}
		}
	}

	/**
	 * When musicCount is missing or not a number, and also when artist is null and the parse
	 * throws, size stays 0 and the empty view is shown without any request.
	 */
	public void refreshData(Artist2 artist) {
		Log.i(TAG, "[LeOnlineArtistDetailSong.refreshData()] <--- 2 --->");

		int size = 0;
		try {
			size = Integer.parseInt(artist.musicCount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (artist == null || size <= 0) {
			updateViewState(false, false, 0);
		} else {
			this.artist = artist;
			artistId = Integer.parseInt(this.artist.artistId);

			loadData();
		}
	}

	private void loadSongData() {
		// Logging reads artist.musicCount, so it sits in its own try and a failure here never
		// stops the request.
		try {
			Log.i(TAG, "[loadArtistSongData()] <mArtistId=" + artistId + ", mPagerNumber="
					+ pageNumber + ", pageSize=" + 30 + ", "
					+ songList.size() + "/" + artist.musicCount + ">");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The page size is fixed, so page N covers songs 30·(N-1)+1 to 30·N.
		final int pageSize = 30;

		// 向服务器加载当前歌手的歌曲信息
		ManagerFactory.getInstance(activity).getArtistManager(activity)
	 			.getArtistMusicListAsync(activity, artistId, pageNumber, pageSize, this);
	}
	
	/**
	 * Only the music-list callback is used, because this fragment requests nothing else from the
	 * artist manager.
	 */
	@Override
	public void onGetArtist(Artist2 result) {
	}
	@Override
	public void onGetArtistAlbumList(AlbumList2 result) {
	}
	@Override
	public void onGetArtistMusicList(SongList result) {
		// The result is handed to the network view together with its error code instead of being
		// bound here.
		networkView.checkResultCode(result.getErrorCode(), result);
	}
	@Override
	public void onGetHotArtistList(ArtistList2 Result) {
	}
	/**
	 * An empty page keeps the songs already shown, and clears hasData so the next pull asks for
	 * the same page again.
	 */
	private void bindData(SongList musicList) {
		if (musicList == null || musicList.getSongs() == null
				|| musicList.getSongs().size() <= 0) {
			Log.i(TAG, "[bindData()] <musicList.getItems()=null>");

			hasData = false;
			
			if(songList != null && adapter != null){
				adapter.notifyDataSetChanged();
			}
			
			updateViewState(false, false, songList == null ? 0 : songList.size());
			updateFooter(false);
		} else {
			Log.i(TAG, "[bindData()] <musicList.size()="
					+ musicList.getSongs().size() + ">");

			hasData = true;
			
			// resultCount is the size of this page, not the list total; any non-empty page makes
			// the list visible.
			updateViewState(false, false, musicList.getSongs().size());

			if (pageNumber == 1) {
				songList.clear();
				songList.addAll(musicList.getSongs());
			} else {
				songList.addAll(musicList.getSongs());
			}

			// The adapter is created on the first non-empty page, and is attached only if the list
			// view exists yet; onCreateView attaches it later otherwise.
			if (adapter == null) {
				adapter = new SongListAdapter();

				if (listView != null) {
					listView.setAdapter(adapter);
				}
			}

			musicList.reset();
			
			adapter.notifyDataSetChanged();
			updateFooter(false);
		}
	}
	
	@Override
	public void onRetry() {
		loadData();
	}
	
	/**
	 * Clears loadingMore before binding, so the next scroll to the bottom can arm another page.
	 */
	@Override
	public void onComplete(final Object data) {
		loadingMore = false;

		SongList musicList = (SongList) data;
		bindData(musicList);
	}
	
	/**
	 * When songs are already shown they stay visible with their count in the footer; otherwise the
	 * empty view is shown.
	 */
	@Override
	public void onNoData(final Object data) {
		hasData = false;
		
		loadingMore = false;

		if (songList.size() > 0) {
			Log.i(TAG, "[onLoadDataError()]");

			updateViewState(false, false, songList.size());
			updateFooter(false);
		} else {
			updateViewState(false, false, 0);
		}
	}
	
	/**
	 * Like onNoData, except that with no songs yet the network error view is shown instead of the
	 * empty view.
	 */
	@Override
	public void onNoNetwork(final Object data) {
		hasData = false;
		
		loadingMore = false;

		if (songList.size() > 0) {
			Log.i(TAG, "[onLoadDataError()]");

			updateViewState(false, false, songList.size());
			updateFooter(false);
		} else {
			updateViewState(false, true, 0);
		}
	}

	/**
	 * Row views looked up once per inflated row and kept in that row's tag.
	 */
	private class SongItemHolder {
		private TextView nameView;

		private TextView subtitleView;

		private ImageView arrowView;

		private View favoriteView;

		private View menuView;

		private View actionView;

		private FrameView playIndicator;
	}
}
