/*
 * Runs the online music search screen, where one list shows either the saved query history or
 * pages of song results, with an optional header row for a matched artist or album. A query goes
 * through search(), which saves it to history, shows a progress dialog and asks the search manager
 * for page pageNumber of 30 results, passing this activity as the callback. onSearchMusic hands
 * the result to networkView, which has this activity as its load listener, and onComplete,
 * onNoData and onNoNetwork then redraw the screen. The searchType field decides what list clicks,
 * the footer button, the header and the footer mean. History is kept as one underscore-joined
 * string in shared preferences, and a broadcast receiver redraws result rows when playback
 * changes.
 */
package com.lenovo.music.activity.phone;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.FavSongCollectionListener;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.AutoSearchBar;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeOnlineSearchActivity extends ListActivity implements 
	SearchCallbacks.MusicSearchCallbacks,AutoSearchBar.SearchListener,LeNetworkUnavailableView.OnlineLoadListener {
	/**
	 * HISTORY: the list holds saved queries, a tap refills the search bar and the footer clears
	 * history. SEARCH_RESULT: the list holds songs, a tap plays a song or opens the header's
	 * artist or album, and the footer loads the next page.
	 */
	private enum SearchType {
		HISTORY, SEARCH_RESULT
	};

	private TextView emptyView;
	private TextView tipView;

	private Context context;
	private ImageLoadHelper imageLoader;
	private View headerView;
	private ImageView headerIcon;
	private TextView headerLine1;
	private TextView headerLine2;
	/**
	 * The screen starts in history mode until a search returns songs.
	 */
	private SearchType searchType = SearchType.HISTORY;
	private View footerView;
	private TextView footerButton;
	/**
	 * Collects every loaded page: it is cleared on page 1 and appended to on later pages. The same
	 * list object is handed to SearchResultAdapter, so changing it changes the rows.
	 */
	private List<Music2> resultList = new ArrayList<Music2>();
	private SearchResultAdapter resultAdapter;
	/**
	 * The last trimmed query. It is used to highlight matches and is searched again by the "load
	 * more" footer.
	 */
	private String currentFilter = "";
	private LeProgressDialog progressDialog;
	private SearchResult2 searchResult;
	/**
	 * 1-based page index. It is reset to 1 for each new query and raised by one for each "load
	 * more".
	 */
	private int pageNumber = 1;
	/**
	 * Gets one delayed message from scheduleInitialLoad and shows history. It handles every
	 * message the same way, whatever its what value.
	 */
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showHistory();
		}
	};

	private String[] historyItems;
	private SharedPreferences historyPrefs = null;
	/**
	 * Created on the main thread, so showHistory runs on the UI thread even though message 0x0101
	 * is sent from a worker thread in onLoadHistory.
	 */
	private Handler historyLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x0101) {
				showHistory();
			}
		}
	};

	/**
	 * Receives what 0 from the clearHistory worker once the preference has been emptied, then
	 * redraws the history on the UI thread.
	 */
	private Handler clearHistoryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showHistory();
			}
		}
	};
	private DragTapListView listView;
	
	private AutoSearchBar searchBar;
	private LeNetworkUnavailableView networkView;
	private ImageView searchCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_online_activity);
		context = this;
		initViews();
		scheduleInitialLoad();
		this.registerResultReceiver();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (searchType == SearchType.HISTORY) {
			if (historyItems != null && historyItems.length != 0 && position < historyItems.length) {
				if (searchBar != null) {
					searchBar.clearText();
					searchBar.appendText(historyItems[position]);
					pageNumber = 1;
					search(searchBar.getData());
				}
			}
		} else {
			hideKeyboard();
			// Position 0 is the artist or album header only while a header is attached. Its tag is
			// the map that updateHeader built.
			if (getListView().getHeaderViewsCount() > 0 && position == 0) {
				Map<String, String> map = (Map<String, String>) v.getTag();
				openAlbumOrArtist(map);
			} else {
				// The list's own adapter counts header and footer rows, so position needs no
				// adjusting here. A row with no Music2 or with an empty songId shows the
				// unsupported-play toast.
				final Music2 music = (Music2) getListView().getAdapter().getItem(position);
				if (music != null && !TextUtils.isEmpty(music.songId)) {
					// Playback starts only when the main activity's icon animation, started from
					// the tapped row, ends.
					MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener(){
						@Override
						public void onAnimationEnd() {
							PlayProxy.playSingleOnline(context, music);
						}
					}, v);
				} else {
					ToastUtils.show(this, R.string.online_unsupport_play);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogHelper.info("LeOnlineSearchActivity", "onDestroy");
		showProgress(false);
		context.unregisterReceiver(resultReceiver);
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		if (resultList != null) {
			for (Music2 mMusic : resultList) {
				if (mMusic != null) {
					mMusic.reset();
				}
			}
			resultList.clear();
		}
		MusicUtils.popActivity(this);
		if (listView != null) {
			listView.releaseAdapter();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogHelper.info("LeOnlineSearchActivity", "onBackPressed");
		this.hideKeyboard();
		MainActivity mainActivity = MusicApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_SEARCH);
		}
	}

	/**
	 * The filter is compiled as a case-insensitive regular expression, so characters such as "("
	 * or "*" keep their regex meaning. A pattern that fails to compile is caught and the text
	 * stays unhighlighted. Each match gets its own color span; for example filter "ab" on "Abba"
	 * colors only characters 0 to 2.
	 */
	public void highlightFilter(Spannable spans, String filter) {
		try {
			Pattern pattern = java.util.regex.Pattern.compile(filter,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(spans);

			int searchHighlightColor = getResources().getColor(
					R.color.search_online_result_highlight_color);
			while (matcher.find()) {
				ForegroundColorSpan span = new ForegroundColorSpan(
						searchHighlightColor);
				final int st = matcher.start();
				final int end = matcher.end();
				spans.setSpan(span, st, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the window token of the focused view; with nothing focused the keyboard is left alone.
	 * Any exception is ignored.
	 */
	public void hideKeyboard() {
		LogHelper.info("LeOnlineSearchActivity", "hideSoftInputFromWindow");
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null && getCurrentFocus() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
				LogHelper.info("LeOnlineSearchActivity", "hideSoftInputFromWindow--");
			}
		} catch (Exception ex) {
		}
	}

	private void initViews() {
		this.initActionBar();
		imageLoader = new ImageLoadHelper(this);
		historyPrefs = getSharedPreferences("online_history", Context.MODE_PRIVATE);
		tipView = (TextView) findViewById(R.id.tip_view);
		ViewStub viewStub = (ViewStub) findViewById(R.id.search_bar);
		// The search bar is inflated from a ViewStub, so it exists only after this call.
		searchBar = (AutoSearchBar) viewStub.inflate();
		searchBar.setHintText(R.string.search_online_hint2);
		searchBar
		.setOnSearchListener(new AutoSearchBar.SearchListener() {
			@Override
			public void onSearch(String filter) {
				pageNumber = 1;
				search(filter);
			}
		});
		searchBar
		.setOnLoadHistoryListener(new AutoSearchBar.LoadHistoryListener() {
			@Override
			public void onLoadHistory() {
				// The thread does nothing but post 0x0101; showHistory itself then runs on the
				// main thread through historyLoadHandler.
				new Thread(new Runnable() {
					public void run() {
						historyLoadHandler.sendEmptyMessage(0x0101);
					}
				}).start();
			}
		});
		searchBar.showSoftInput();
		View view = findViewById(R.id.search_icon);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (searchBar != null) {
					pageNumber = 1;
					search(searchBar.getData());
				}
			}
		});
		searchCancel = (ImageView) findViewById(R.id.search_cancel);
		searchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchBar.clearText();
			}
		});
		footerView = LayoutInflater.from(this).inflate(
				R.layout.online_search_more_foot, null);
		footerButton = (TextView) footerView.findViewById(R.id.foot_btn);
		// One button with two roles that follow searchType: clear history, or fetch the next page
		// of the current query.
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchType == SearchType.HISTORY) {
					clearHistory();
				} else {
					pageNumber = pageNumber + 1;
					search(currentFilter);
				}
			}
		});
		// The footer is added before any adapter is set, as older list views require. updateHeader
		// detaches the adapter for the same reason before it adds the header.
		getListView().addFooterView(footerView);
		getListView().setTextFilterEnabled(false);
		listView = (DragTapListView) getListView();
		// The list must be a DragTapListView in the layout, or this cast fails.
		listView.setOnDragTapTouchListener(new DragTapTouchListener(listView));
		
		headerView = LayoutInflater.from(this).inflate(
				R.layout.online_search_header_view, null);
		headerIcon = (ImageView) headerView.findViewById(R.id.icon);
		headerLine1 = (TextView) headerView.findViewById(R.id.line1);
		headerLine2 = (TextView) headerView.findViewById(R.id.line2);

		networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(this);
		
		// Fills historyItems at once so taps on history rows work even before showHistory has run.
		historyItems = loadHistory();
		emptyView = (TextView) findViewById(R.id.empty_view);
	}
	
	private void initActionBar() {
		TextView mTitleView = (TextView) findViewById(R.id.action_bar_title_text);
		mTitleView.setText(getResources().getString(R.string.sliding_menu_title_search));
		
		mTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicApp.getMainActivity().toggleSlidingMenu();
			}
		});
		
		findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
	}

	/**
	 * Puts off the first showHistory by the app's total animation time. The message value -1 has
	 * no meaning because resetHandler ignores it.
	 */
	private void scheduleInitialLoad() {
		MusicApp musicApp = (MusicApp) getApplication();
		this.resetHandler
				.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
	}

	/**
	 * Any type other than "album" is treated as an artist. The ids must be decimal integer strings
	 * for Integer.valueOf, and the chosen page opens in the main activity if there is one.
	 */
	private void openAlbumOrArtist(Map<String, String> map) {
		String type = map.get("type");
		Bundle bundle = new Bundle();
		MusicPageType activity;
		if ("album".equals(type)) {
			bundle.putInt("albumId", Integer.valueOf(map.get("albumId")));
			bundle.putString("albumName", map.get("albumName"));
			activity = MusicPageType.ONLINE_ARTIST_ALBUM_LIST;
		} else {
			bundle.putInt("artist_id", Integer.valueOf(map.get("artist_id")));
			bundle.putString("artist_name", map.get("artist_name"));
			activity = MusicPageType.ONLINE_ARTIST_DETAIL;
		}
		MainActivity mainActivity = MusicApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.replacePage(activity, bundle);
		}
	}

	/**
	 * Three cases. History mode removes the header. A result with an artist or album shows the
	 * header, and the artist wins when both are set. Any other result removes the header only on
	 * page 1, so a header from page 1 stays while later pages load.
	 */
	private void updateHeader(SearchResult2 searchResult) {
		if (searchType == SearchType.HISTORY) {
			if (getListView().getHeaderViewsCount() > 0) {
				getListView().removeHeaderView(headerView);
			}
		} else if (searchResult != null
				&& (searchResult.album != null || searchResult.artist != null)) {
			// Detach the adapter before adding the header view
			try{
				// The adapter is detached before addHeaderView. On page 1 showSearchResult sets
				// the new adapter right after this call, so it is only put back here for later
				// pages. Exceptions are ignored.
				if (getListView().getHeaderViewsCount() == 0) {
					getListView().setAdapter(null);
					getListView().addHeaderView(headerView);
					if (pageNumber > 1) {
						getListView().setAdapter(resultAdapter);
					}
				}
			}catch(Exception e){}
			
			Map<String, String> map = new HashMap<String, String>();
			ViewGroup.LayoutParams params = headerIcon.getLayoutParams();
			int listPhotoWidth = (int) getResources().getDimension(
					R.dimen.list_photo_width);
			int ListPhotoHeight = (int) getResources().getDimension(
					R.dimen.list_photo_height);
			params.width = listPhotoWidth;
			params.height = ListPhotoHeight;
			headerIcon.setLayoutParams(params);
			
			if (null != searchResult.artist) {
				String cover = null;
				// Uses the big avatar and falls back to the middle one when the big one is null.
				if (null !=  searchResult.artist.avatarBig)
					cover  = searchResult.artist.avatarBig;
				else 
					cover = searchResult.artist.avatarMiddle;
				imageLoader.displayArtistImage(headerIcon,
						cover, R.drawable.ic_singer_cover,
						ImageView.ScaleType.FIT_CENTER, null, true);
				// Header text is highlighted with the same query as the rows.
				SpannableString ss = new SpannableString(
						searchResult.artist.name); // 歌手
				highlightFilter(ss, currentFilter);
				headerLine1.setText(ss);
				
				SpannableString ss2 = new SpannableString(
						searchResult.artist.area);
				highlightFilter(ss2, currentFilter);
				headerLine2.setText(ss2);
				
				map.put("type", "artist");
				map.put("artist_id", searchResult.artist.artistId);
				// The plain text without spans is stored, and openAlbumOrArtist later passes it as
				// the page name.
				map.put("artist_name", ss.toString());
				headerView.setTag(map);
				
			} else {
				imageLoader.displayArtistImage(
						headerIcon, 
						searchResult.album.picBig,
						R.drawable.ic_singer_cover,
						ImageView.ScaleType.FIT_CENTER, null, true);
				
				SpannableString ss = new SpannableString(
						searchResult.album.title);
				highlightFilter(ss, currentFilter);
				headerLine1.setText(ss);
				
				SpannableString ss2 = new SpannableString(
						searchResult.album.artistName);
				highlightFilter(ss2, currentFilter);
				headerLine2.setText(ss2);
				
				map.put("type", "album");
				map.put("albumId", searchResult.album.albumId);
				map.put("albumName", ss.toString());
				headerView.setTag(map);
			}
			
			// Empty header lines are hidden so the header does not keep a blank line.
			if (TextUtils.isEmpty(headerLine1.getText())) {
				headerLine1.setVisibility(View.GONE);
			} else {
				headerLine1.setVisibility(View.VISIBLE);
			}
			
			if (TextUtils.isEmpty(headerLine2.getText())) {
				headerLine2.setVisibility(View.GONE);
			} else {
				headerLine2.setVisibility(View.VISIBLE);
			}
			
		} else {
			// A header from page 1 is kept on later pages even if that page's result has no artist
			// or album.
			if (getListView().getHeaderViewsCount() > 0 && pageNumber == 1) {
				getListView().removeHeaderView(headerView);
			}
		}
	}

	/**
	 * In history mode the footer is always attached and labeled as "clear". In result mode it
	 * stays only while pageNumber * 30 < total. For example, with total "75" the footer shows on
	 * pages 1 (30) and 2 (60) and is removed on page 3 (90). An empty or non-numeric total counts
	 * as 0 and hides it.
	 */
	private void updateFooter() {
		if (searchType == SearchType.HISTORY) {
			if (getListView().getFooterViewsCount() == 0) {
				getListView().addFooterView(footerView);
			}
			footerButton.setText(R.string.query_history_clear);
		} else {
			footerButton.setText(R.string.search_online_load_more);
			boolean visible = false;
			if (searchResult != null
					&& !TextUtils.isEmpty(searchResult.total)) {
				int count = 0;
				try {
					count = Integer.parseInt(searchResult.total);
				} catch (Exception ex) {
					count = 0;
				}
				if(pageNumber * 30 < count){
					visible = true;
					if (getListView().getFooterViewsCount() == 0) {
						getListView().addFooterView(footerView);
					}
				}
			}
			if (!visible && getListView().getFooterViewsCount() > 0) {
				getListView().removeFooterView(footerView);
			}
		}
	}

	/**
	 * Draws song rows from the list passed in, which is resultList, and marks the song now playing
	 * and the songs already collected.
	 */
	private class SearchResultAdapter extends ArrayAdapter<Music2> {
		private int itemLayoutId;
		private Context context;
		private List<Music2> musicList;
		private LayoutInflater inflater;

		public SearchResultAdapter(Context _context, int _resource,
				int _textViewResourceId, List<Music2> _objects) {
			super(_context, _resource, _textViewResourceId, _objects);
			this.context = _context;
			this.itemLayoutId = _resource;
			this.musicList = _objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ResultViewHolder viewItem;
			// A new row sets its fixed visibility and the menu8 listener once. A recycled row
			// reuses the holder kept in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, null);
				viewItem = new ResultViewHolder();
				viewItem.line1View = (TextView) convertView
						.findViewById(R.id.line1);
				viewItem.line2View = (TextView) convertView
						.findViewById(R.id.line2);
				viewItem.arrowView = (LeArrowView) convertView
						.findViewById(R.id.arrow_view);
				viewItem.arrowView.setVisibility(View.VISIBLE);

				viewItem.playIndicator = (FrameView) convertView
						.findViewById(R.id.play_indicator_frame);
				viewItem.menu9View = convertView.findViewById(R.id.menu9);
				viewItem.menu9View.setVisibility(View.GONE);
				viewItem.menu7View = convertView.findViewById(R.id.menu7);
				viewItem.menu7View.setVisibility(View.VISIBLE);
				// 更多
				viewItem.menu8View = convertView.findViewById(R.id.menu8);
				viewItem.menu8View.setVisibility(View.VISIBLE);
				OnlineMusicUtils.bindClickListener(context, viewItem.menu8View, convertView);
				convertView.setTag(viewItem);
			} else {
				viewItem = (ResultViewHolder) convertView.getTag();
			}
			Music2 item = musicList.get(position);
			// Colors are reset on every bind, because a recycled row may still have the
			// now-playing colors.
			viewItem.line1View
					.setTextColor(getResources().getColor(
							R.color.list_item_line1_normal_color));
			viewItem.line2View
					.setTextColor(getResources().getColor(
							R.color.list_item_line2_normal_color));
			String line1Str = null;
			if (item != null && !MusicUtils.isUnknownName(item.title)) {
				line1Str = item.title;
			} else {
				line1Str = getString(R.string.online_hot_unknown_song);
			}
			SpannableString line1 = new SpannableString(line1Str);
			highlightFilter(line1, currentFilter);
			viewItem.line1View.setText(line1);
			String line2Str = null;
			if (item != null
					&& (!MusicUtils.isUnknownName(item.artist) || !MusicUtils
							.isUnknownName(item.albumTitle))) {
				if (!MusicUtils.isUnknownName(item.artist)
						&& !MusicUtils.isUnknownName(item.albumTitle)) {
					line2Str = item.albumTitle + "-" + item.artist;
				} else {
					// 只显示不为空的数据
					if (MusicUtils.isUnknownName(item.artist)) {
						line2Str = item.albumTitle;
					} else {
						line2Str = item.artist;
					}
				}
			}

			if (!TextUtils.isEmpty(line2Str)) {
				SpannableString line2 = new SpannableString(line2Str);
				highlightFilter(line2, currentFilter);
				viewItem.line2View.setText(line2);
				viewItem.line2View.setVisibility(View.VISIBLE);
			} else {
				viewItem.line2View.setVisibility(View.GONE);
			}

			// A row whose songId equals the current audio id gets the indicator colors and the
			// play indicator. When playback is paused the animations are started and then stopped
			// at once.
			long id = MusicProxy.getAudioId();
			// An item without a song id gets songId -1, so the collected check below looks up the
			// string "-1".
			long songId = TextUtils.isEmpty(item.songId) ? -1 : Long.parseLong(item.songId); 
			if (item != null && !TextUtils.isEmpty(item.songId) && Long.valueOf(item.songId) == id) {
				viewItem.line1View
						.setTextColor(getResources().getColor(
								R.color.list_item_line1_indicator_color));
				viewItem.line2View
						.setTextColor(getResources().getColor(
								R.color.list_item_line2_indicator_color));
				viewItem.playIndicator.setVisibility(View.VISIBLE);
				if (MusicProxy.isPlaying()) {
					viewItem.playIndicator.startAnimations();
				} else {
					viewItem.playIndicator.startAnimations();
					viewItem.playIndicator.stopAnimations();
				}
			} else {
				viewItem.playIndicator.stopAnimations();
				viewItem.playIndicator.setVisibility(View.GONE);
			}

			// A collected song shows menu9, any other song shows menu7. Only one of the two is
			// ever visible.
			final boolean mIsLike = FavoriteStore.isSongCollected(context, songId+""); // 是否是收藏音乐
			if (mIsLike) {
				viewItem.menu7View.setVisibility(View.GONE);
				viewItem.menu9View.setVisibility(View.VISIBLE);
			} else {
				viewItem.menu7View.setVisibility(View.VISIBLE);
				viewItem.menu9View.setVisibility(View.GONE);
			}

			// Each menu view is tagged with the song now bound, because the row may be recycled
			// for another song.
			if (item != null) {
				viewItem.menu7View.setTag(item);
				viewItem.menu9View.setTag(item);
				viewItem.menu8View.setTag(item);
			}
			// Fresh listeners are set on every bind so they act on this row's current item and
			// view.
			viewItem.menu7View.setOnClickListener(new FavSongCollectionListener(
					context, item, convertView));
			viewItem.menu9View.setOnClickListener(new FavSongCollectionListener(
					context, item, convertView));
			return convertView;
		}

		class ResultViewHolder {
			private ImageView arrowView;
			private TextView line1View;
			private TextView line2View;
			private View menu7View;
			private View menu9View;
			private View menu8View;
			private FrameView playIndicator;

		}
	}

	private class HistoryAdapter extends ArrayAdapter<String> {
		private int itemLayoutId;
		private Context context;
		private String[] items;
		private LayoutInflater inflater;

		public HistoryAdapter(Context _context, int _resource, int _textViewResourceId, String[] _objects) {
			super(_context, _resource, _textViewResourceId, _objects);
			this.context = _context;
			this.itemLayoutId = _resource;
			this.items = _objects;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HistoryViewHolder viewItem;
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, null);
				viewItem = new HistoryViewHolder();
				viewItem.line1View = (TextView) convertView
						.findViewById(R.id.line1);
				viewItem.line2View = (TextView) convertView
						.findViewById(R.id.line2);
				viewItem.line2View.setVisibility(View.GONE);

				convertView.setTag(viewItem);
			} else {
				viewItem = (HistoryViewHolder) convertView.getTag();
			}
			String item = items[position];
			String line1Str = null;
			if (item != null && !MusicUtils.isUnknownName(item)) {
				line1Str = item;
			} else {
				line1Str = getString(R.string.online_hot_unknown_song);
			}
			viewItem.line1View.setText(line1Str);
			return convertView;
		}

		class HistoryViewHolder {
			private TextView line1View;
			private TextView line2View;
		}
	}

	/**
	 * Resets to page 1 and history mode before the footer and header are updated, so both pick the
	 * history layout. History is read again because a search may have just saved a new entry.
	 */
	private void showHistory() {
		pageNumber = 1;
		searchType = SearchType.HISTORY;
		this.updateFooter();
		this.updateHeader((SearchResult2) null);
		historyItems = loadHistory();
		if (historyItems != null && historyItems.length > 0) {
			tipView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			// This overrides the label updateFooter just set, but only when there is history to
			// show.
			footerButton
					.setText(R.string.online_query_history_clear);
			getListView().setAdapter(
					new HistoryAdapter(this,
							R.layout.list_item_for_double_line_mysongs, 0,
							historyItems));
		} else {
			getListView().setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Splits the stored string on '_'. For example "rock_jazz" gives ["rock", "jazz"], so a query
	 * that itself contains '_' comes back as several entries. Returns null when nothing is stored
	 * or the value is empty.
	 */
	public String[] loadHistory() {
		String str = historyPrefs.getString("online_history", null);
		if (str != null && !TextUtils.isEmpty(str)) {
			if (str.indexOf('_') > -1) {
				return str.split("_");
			} else {
				return new String[] { str };
			}
		}
		return null;
	}

	/**
	 * The new query goes first, followed by the older entries that differ from it, at most 10 in
	 * all. For example history [a, b, c] plus query "b" gives "b_a_c". commit writes the value
	 * before returning.
	 */
	private void saveHistory(String oName) {
		if (oName != null && !TextUtils.isEmpty(oName)) {
			String[] history = loadHistory();
			String newHistoryStr = oName;
			if (history != null) {
				// The count starts at 1 for the new query, so at most nine old entries are kept.
				int jsonArraySize = 1;
				for (int i = 0; i < history.length; i++) {
					if (!oName.equals(history[i])) {
						newHistoryStr = newHistoryStr + ("_" + history[i]); // 重组查询历史信息，把有重复记录前面几条去掉，其他保留下来
						jsonArraySize++;
					}
					if (jsonArraySize == 10) {// 最多保留10条查询记录
						break;
					}
				}
			}
			SharedPreferences.Editor editor = historyPrefs.edit();
			editor.putString("online_history", newHistoryStr);
			editor.commit();
		}
	}

	/**
	 * Writes an empty string, which loadHistory reads as no history, on a worker thread. The view
	 * is then refreshed on the UI thread through clearHistoryHandler.
	 */
	public void clearHistory() {
		Log.i("LeOnlineSearchActivity", "clearHistorysFromPref...");
		new Thread(new Runnable() {
			public void run() {
				synchronized (this) {
					SharedPreferences.Editor editor = historyPrefs.edit();
					editor.putString("online_history", "");
					editor.commit();
					clearHistoryHandler.sendEmptyMessage(0); // 清空显示界面
				}
			}
		}).start();
	}
	
	/**
	 * A null or blank query returns before any dialog, history write or request. The trimmed text
	 * is what is saved, highlighted and sent, so " rock " is searched as "rock".
	 */
	private void search(String filter) {
		String filterStr;
		if (TextUtils.isEmpty(filter)) {
			filterStr = "";
		} else {
			filterStr = filter.trim();
		}
		
		if (TextUtils.isEmpty(filterStr)) {
			return;
		}
		
		showProgress(true);
		this.saveHistory(filterStr);
		currentFilter = filterStr;

		LogHelper.info("LeOnlineSearchActivity", "filter=" + filter + ", mPagerNumber=" + pageNumber
				+ ", PAGE_SIZE=30");
		
		// With a valid authorization the request is sent now. Otherwise validation runs first and
		// the same request follows on success. In that case pageNumber is read when the callback
		// runs, not when search was called.
		if (BaiduSdkUtil.isAuthValid(context)) {
			ManagerFactory.getInstance(context).getSearchManager(context).search(filterStr, pageNumber, 30, this);
		} else {
			final String filterString = filterStr;
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
				@Override
				public void onValidateResult(boolean isSuccess) {
					if (isSuccess) {
						ManagerFactory.getInstance(context).getSearchManager(context)
						.search(filterString, pageNumber, 30, LeOnlineSearchActivity.this);
					} else {
						// On failed validation the dialog is closed and networkView gets a fixed
						// code so it can show its error state.
						showProgress(false);
						networkView.checkResultCode(-905, -1);
					}
				}
			});
		}
	}

	/**
	 * Any of the three actions just redraws the result rows, so the now-playing indicator and the
	 * collected icons follow playback. Registration errors are ignored, and onDestroy unregisters
	 * the receiver.
	 */
	private void registerResultReceiver() {
		try {
			IntentFilter fil = new IntentFilter();
			fil.addAction("com.lenovo.music.metachanged_action");
			fil.addAction("com.lenovo.music.getrealmusic_action");
			fil.addAction("com.lenovo.music.playstatechanged_action");
			context.registerReceiver(resultReceiver, fil);
		} catch (Exception ex) {
		}
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (resultAdapter != null) {
				resultAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onSearch(String filter) {
		this.hideKeyboard();
		if(!MusicUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, R.string.online_no_network_search);
		}else {
			pageNumber = 1;
			currentFilter = filter;
			search(filter);
		}
	}

	@Override
	public void onGetSearchSuggestion(SearchSuggestions albumDetail) {}
	
	@Override
	public void onSearchAlbumPicture(String albumName) {}

	@Override
	public void onSearchArtistAvatar(String albumCover) {}

	@Override
	public void onSearchLyric(String albumDesc) {}

	@Override
	public void onSearchMusic(SearchResult2 result) {
		showProgress(false);
		networkView.checkResultCode(result.getErrorCode(), result);
	}

	@Override
	public void onRetry() {
		search(searchBar.getData());
	}

	@Override
	public void onComplete(Object result) {
		SearchResult2 searchResult = (SearchResult2)result;
		showSearchResult(searchResult);
	}

	@Override
	public void onNoData(Object result) {
		hideKeyboard();
		SearchResult2 searchResult = (SearchResult2)result;
		showEmptyResult(searchResult);
	}

	@Override
	public void onNoNetwork(Object result) {
		hideKeyboard();
	}

	/**
	 * The result is kept in a field because updateFooter reads its total. A page with no songs
	 * goes to the empty-result view instead.
	 */
	private void showSearchResult(SearchResult2 searchResult) {
		this.searchResult = searchResult;
		hideKeyboard();
		if (searchResult != null && searchResult.songs != null && !searchResult.songs.isEmpty()) {
			searchType = SearchType.SEARCH_RESULT;
			tipView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			LogHelper.info("LeOnlineSearchActivity", "searchResult mCount = " + searchResult.total
					+ " mQuery = " + searchResult.query + " mRsWords = " + searchResult.rsWords
					+ " mAlbum = " + (searchResult.album == null) + " mArtist = "
					+ (searchResult.artist == null) + " searchResult.mItems = "
					+ searchResult.songs.size() + " mPageNo = " + pageNumber);
			// Page 1 replaces the list and builds a new adapter, and the footer and header are set
			// before setAdapter. Later pages append to resultList and notify the existing adapter.
			if (pageNumber == 1) {
				resultList.clear();
				resultList.addAll(searchResult.songs);
				resultAdapter = new SearchResultAdapter(this,
						R.layout.local_list_drag_tap_item_mysongs, 0, resultList);
				this.updateFooter();
				this.updateHeader(searchResult);
				getListView().setAdapter(resultAdapter);
			} else {
				resultList.addAll(searchResult.songs);
				resultAdapter.notifyDataSetChanged();
				this.updateFooter();
				this.updateHeader(searchResult);
			}
			emptyView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			// The tip shows the server's total, not the number loaded. A total that does not parse
			// shows as 0.
			int total = 0;
			try {
				total = Integer.parseInt(searchResult.total);
			} catch (Exception ex) {
				total = 0;
			}
			tipView.setText(MusicUtils.getPluralString(this,
					R.plurals.search_result_tip,
					total));
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
					.getDimension(R.dimen.search_online_tip_result_font_size));
			tipView.setBackgroundResource(R.drawable.music_activity_bg);
		}else {
			this.showEmptyResult(searchResult);
		}
		// reset runs only after the header, footer and tip have read the result's fields.
		if (searchResult != null) {
			searchResult.reset();
		}
	}
	
	/**
	 * Shows the no-result tip with the current query, hides the list and the network view, and
	 * updates the footer and header from whatever result came back.
	 */
	private void showEmptyResult(SearchResult2 searchResult){
		tipView.setText(getString(
				R.string.search_result_empty_tip, currentFilter));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(
						R.dimen.search_online_tip_no_result_font_size));
		tipView.setBackgroundResource(R.drawable.music_activity_bg);
		tipView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.online_no_data);
		emptyView.setVisibility(View.VISIBLE);
		networkView.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		this.updateFooter();
		this.updateHeader(searchResult);
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one is open. create may return
	 * null, and then nothing is shown.
	 */
	private void showProgress(boolean isShow) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (isShow) {
			progressDialog = LeProgressDialog.create(this, R.string.progress_dialog_loading, true);
			if(progressDialog != null){
				progressDialog.show();
			}
		}
	}
}
