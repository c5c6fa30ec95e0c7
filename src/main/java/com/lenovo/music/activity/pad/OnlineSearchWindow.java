/*
 * Shows a full-width popup for searching songs online. On open it lists the saved query history; a
 * query that is typed, tapped from history or retried goes through search(), which saves the query
 * and asks the search manager for a page of 30 songs, with this window as the callback. The result
 * reaches onSearchMusic and is handed to networkView, which has this window as its load listener;
 * onSuccess, onNoData and onNetworkError then route it to showSearchResult or showEmpty. The
 * fields mode, pageNumber, filterText, musicList and searchResult are shared state: mode decides
 * whether the list, header and footer behave as history or as results, and pageNumber decides
 * whether results replace the list or are appended to it. History is stored as one
 * underscore-joined string in shared preferences.
 */
package com.lenovo.music.activity.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.phone.AutoSearchBar;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.ToastManager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnlineSearchWindow extends PopupWindow implements SearchCallbacks.MusicSearchCallbacks,LeNetworkUnavailableView.LoadListener, AutoSearchBar.SearchListener{
	private static final String TAG = "OnlineSearchWindow";
	private View mainView;
	private ViewStub searchBarStub;
	private AutoSearchBar searchBar;
	private Button searchButton;
	private LinearLayout searchContainer;
	private ImageView searchCancel;
	private View searchIcon;
	private XListView listView;
	private View headerView;
	private Button footButton;
	private ImageView headerIcon;
	private TextView headerLine1;
	private TextView headerLine2;
	private SearchResultAdapter resultAdapter;
	private List<Music2> musicList;
	private View contentView;
	private ImageLoadHelper imageLoader;
	private LeProgressDialog progressDialog;
	private SearchResult2 searchResult;
	private LeNetworkUnavailableView networkView;
	private View footView;
	/**
	 * Last trimmed query sent by search(); loadMore reuses it for the next page, and the adapter
	 * and header use it to highlight matches.
	 */
	private String filterText = "";
	/**
	 * One-based result page. Every new query resets it to 1, and loadMore increments it. Values
	 * above 1 make showSearchResult append rather than replace.
	 */
	private int pageNumber = 1;
	/** 搜索模式 */
	private SearchMode mode = SearchMode.HISTORY;
	/** 历史记录 */
	private String[] historyItems;
	private TextView tipView;
	private View tipParentView;
	private Context context;
	/** 搜索模式 */
	private enum SearchMode {
		HISTORY, SEARCH_RESULT
	}

	/**
	 * The context must be an Activity, because it is cast to read the window's visible frame and,
	 * later, the current focus. parent is kept as the anchor for the detail popups opened from the
	 * result header.
	 */
	public OnlineSearchWindow(Context context, SongQuery info, View parent) {
		super(context);
		this.context = context;
		this.mainView = parent;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.online_search_view, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置控件的高度
		Rect frame = new Rect();
		((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// Height is the top of the visible display frame plus the dimen. For example, a frame top
		// of 24px and a dimen of 600px give 624px.
		int statusHeight = (int) ((statusBarHeight + context.getResources().getDimension(R.dimen.online_search_height)));

		setHeight(statusHeight);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
		setBackgroundDrawable(dw);
		setInputMethodMode(INPUT_METHOD_NEEDED);//自动弹出键盘
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//不压缩布局
		setFocusable(true);//窗口要获得焦点才能使键盘弹出

		// Every touch is consumed. An ACTION_UP whose x lies left of the detailed_content panel's
		// left edge closes the window, so the strip beside the panel acts as a dismiss zone.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int left = v.findViewById(R.id.detailed_content).getLeft();
				int right = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP && right < left) {
					dismissWindow();
				}
				return true;
			}
		});
		// Only the back key is reported as handled and closes the window; every other key passes
		// through unhandled.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean backPressed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					backPressed = true;
					dismissWindow();
				}
				return backPressed;
			}
		});
		// initViews must run first, because the delayed refresh scheduled next calls
		// refreshHistory, which needs historyPrefs, the list and the tip views to exist.
		initViews();
		startDelayedCheck();
	}

	private XListView.LoadMoreListener loadMoreListener = new XListView.LoadMoreListener() {
		public void onRefresh() {
		}

		@Override
		public void loadMore() {
			// Moves to the next page and repeats the last query without a progress dialog;
			// showSearchResult then appends, because pageNumber is above 1.
			pageNumber++;
			search(filterText, false);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs on the thread that created the window, so refreshHistory can touch views. Only
			// code 257 is acted on, which is the code onLoadHistory posts.
			if (msg.what == 257) {
				refreshHistory();
			}
		};
	};

	private void initViews() {
		searchBarStub = (ViewStub) contentView.findViewById(R.id.search_bar);
		// Inflating replaces the stub in the layout, so this can only happen once per window.
		searchBar = (AutoSearchBar) searchBarStub.inflate();
		searchBar.setHintText(R.string.search_online_hint);
		searchButton = (Button)contentView.findViewById(R.id.search_btn);
		searchContainer = (LinearLayout) contentView.findViewById(R.id.online_search);
		searchCancel = (ImageView) contentView.findViewById(R.id.search_cancel);
		searchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.clearText();
			}
		});
		searchIcon = contentView.findViewById(R.id.search_icon);
		tipParentView = contentView.findViewById(R.id.tipParentView);
		tipView = (TextView) contentView.findViewById(R.id.tip_view);
		networkView = (LeNetworkUnavailableView)contentView.findViewById(R.id.online_network_view);

		searchContainer.setVisibility(View.VISIBLE);
		listView = (XListView) contentView.findViewById(R.id.detailed_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(context, listView);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(loadMoreListener);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		imageLoader = new ImageLoadHelper(context);
		// Must be assigned before loadHistory is called at the end of this method and before any
		// history refresh.
		historyPrefs = context.getSharedPreferences(
				"online_history", Context.MODE_PRIVATE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissWindow();
			}
		});
		searchBar.setOnSearchListener(new AutoSearchBar.SearchListener() {
			@Override
			public void onSearch(String filter) {
				// Each new query typed into the bar starts again from page 1.
				pageNumber = 1;
				search(filter, true);
			}
		});
		searchBar.setOnLoadHistoryListener(new AutoSearchBar.LoadHistoryListener() {
			@Override
			public void onLoadHistory() {
				// The worker thread does nothing but post to refreshHandler, so the history list
				// is rebuilt on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						refreshHandler.sendEmptyMessage(257);
					}
				}).start();
			}
		});
		searchBar.showSoftInput();
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (searchBar != null) {
					pageNumber = 1;
					search(searchBar.getData(), true);
				}
			}
		});
		// Footer row holding the clear-history button. The click clears history only while the
		// list is in history mode.
		footView = LayoutInflater.from(context).inflate(R.layout.online_search_more_foot, null);
		footButton = (Button) footView.findViewById(R.id.foot_btn);
		footButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == SearchMode.HISTORY) {
					clearHistory();
				}
			}
		});
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode == SearchMode.HISTORY) {
					// 位置-header头大小
					int pos = position - listView.getHeaderViewsCount();
					// Taps whose adjusted index falls past the last entry, such as on the footer
					// row, are ignored, as are taps when there is no history.
					if (historyItems == null || historyItems.length == 0 ||
							pos >= historyItems.length || 
							searchBar == null) {
						return;
					}
					// The tapped entry replaces the bar text and is searched as a fresh query from
					// page 1.
					searchBar.clearText();
					searchBar.appendText(historyItems[pos]);
					pageNumber = 1;
					search(searchBar.getData(), true);
				} else {
					hideKeyboard();
					// Positions below the header count belong to header views; the artist or album
					// header carries the map that updateHeader stored in its tag.
					if (position < listView.getHeaderViewsCount()) {
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) view.getTag();
						openDetail(map);
					} else {
						// Position minus header count gives the song index; for example, 4 - 2 = 2
						// with two header views.
						int pos = position - listView.getHeaderViewsCount();
						Music2 music = (Music2) resultAdapter.getItem(pos);
						// The whole current musicList is passed together with the chosen song.
						PlayProxy.playOnline(OnlineSearchWindow.this.context, musicList, music, 0);
					}
				}
			}
		});
		networkView.setOnlineLoadListener(this);
		headerView = LayoutInflater.from(context).inflate(R.layout.online_search_header_view, null);
		headerIcon = (ImageView) headerView.findViewById(R.id.icon);
		headerLine1 = (TextView) headerView.findViewById(R.id.line1);
		headerLine2 = (TextView) headerView.findViewById(R.id.line2);
		// Loads history once at startup; the list itself is filled later, by refreshHistory.
		historyItems = loadHistory();
	}
	
	/**
	 * Reads the keys that updateHeader puts in the header tag. An album opens the album song
	 * popup; any other type opens the artist popup. Long.valueOf throws NumberFormatException if
	 * albumId is missing or not numeric.
	 */
	private void openDetail(Map<String, String> map) {
		String type = map.get("type");
		if ("album".equals(type)) {
			SongQuery builder = new SongQuery();
			builder.setTitle(map.get("albumName"));
			builder.setAlbumId(Long.valueOf(map.get("albumId")));
			builder.setMode(2);
			OnlineArtistDetailAlbumSongView pop = new OnlineArtistDetailAlbumSongView(context, builder);
			pop.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
		} else {
			SongQuery builder = new SongQuery();
			builder.setTitle(map.get("artist_name"));
			builder.setArtistId(map.get("artist_id"));
			builder.setMode(2);
			OnlineArtistDetailWindow pop = new OnlineArtistDetailWindow(context, builder, mainView);
			pop.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
		}
	}
	
	private void startDelayedCheck() {
        MusicApp musicApp = (MusicApp) context.getApplicationContext();
        // Delays the first history refresh by the app's total animation duration. delayHandler
        // refreshes on any message, so the -1 code is not checked.
        delayHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }
	
	
	private void dismissWindow() {
		// Closing the progress dialog before dismissing prevents a loading dialog from outliving
		// the popup.
		showLoading(false);
		dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshHistory();
		}
	};
	public void hideKeyboard(){
        try{
            // Hides the keyboard through the current focus's window token; nothing happens when no
            // view has focus, and any exception is swallowed.
            InputMethodManager im =(InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
			if (im !=null && ((Activity) context).getCurrentFocus()!=null) {
				im.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
						0);
			}
        }catch(Exception e){
        	
        }
    }
	
	private SharedPreferences historyPrefs = null;
	/** 清空搜索历史 */
	public void clearHistory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					SharedPreferences.Editor editor = historyPrefs.edit();
					editor.putString("online_history", "");
					editor.commit();
					clearHistoryHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler clearHistoryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				refreshHistory();
			}
		};
	};

	/**
	 * Switches the window back to history mode: page reset, footer re-added, result header
	 * removed. It then shows either the saved queries or the empty tip.
	 */
	private void refreshHistory() {
		pageNumber = 1;
		mode = SearchMode.HISTORY;
		updateFooter();
		updateHeader(null);
		historyItems = loadHistory();
		if (historyItems != null && historyItems.length > 0) {
			tipView.setVisibility(View.GONE);
			tipParentView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built on every refresh, from the freshly loaded array.
			ArrayAdapter<String> mHistorysAdapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_history, historyItems);
			listView.setAdapter(mHistorysAdapter);
		} else {
			listView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			tipParentView.setVisibility(View.VISIBLE);
			tipView.setText(R.string.query_history_empty);
		}
	}

	/**
	 * Runs only when the network is available; otherwise the query is dropped, and neither history
	 * nor the list changes.
	 */
	@Override
	public void onSearch(String filter) {
		hideKeyboard();
		if(MusicUtils.isNetworkAvailable(context)){
			pageNumber = 1;
			filterText = filter;
			search(filter, true);
		}
	}

	/**
	 * The key is quoted, so it matches literally and ignores case, and each match gets its own
	 * colour span. For example, key "lo" in "Hello Lover" colours [3,5) and [6,8). Any exception,
	 * such as a null key, is caught and printed, leaving the text unstyled.
	 */
	public void highlightKeyword(Spannable spannable, String key) {
		try {
			Pattern p = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(spannable);
			int hightColor = context.getResources().getColor(R.color.search_online_result_highlight_color);
			while (m.find()) {
				int st, end;
				st = m.start();
				end = m.end();
				ForegroundColorSpan span = new ForegroundColorSpan(hightColor);
				spannable.setSpan(span, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are drawn from musicList, which is the same list object passed in as items at
	 * construction in showSearchResult.
	 */
	private class SearchResultAdapter extends BaseAdapter {
		private List<Music2> items;
		public SearchResultAdapter(List<Music2> mSearchResList) {
			items = mSearchResList;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Recycled rows reuse their ViewHolder, so only new rows inflate the layout and attach
			// the shared download listener.
			if (convertView == null) {
				convertView = View.inflate(OnlineSearchWindow.this.context, R.layout.online_hot_songlist_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.songName = (TextView) convertView.findViewById(R.id.online_songlist_song_name_text);
				mViewHolder.artistName = (TextView) convertView.findViewById(R.id.online_songlist_artist_text);
				mViewHolder.albumName = (TextView) convertView.findViewById(R.id.online_songlist_album_text);
				mViewHolder.downloadButton = (ImageButton) convertView.findViewById(R.id.online_songlist_download_button);
				mViewHolder.downloadButton.setOnClickListener(clickListener);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			Music2 music = musicList.get(position);
			SpannableString line1Span = null;
			String line1Str = null;
			// An unknown title shows a placeholder string, while an unknown artist or album
			// becomes an empty line.
			if (MusicUtils.isUnknownName(music.title)) {
				line1Str = context.getString(R.string.online_hot_unknown_song);
			} else {
				line1Str = music.title;
			}
			line1Span = new SpannableString(line1Str);
			highlightKeyword(line1Span, filterText);
			mViewHolder.songName.setText(line1Span);
			String line2Str = (MusicUtils.isUnknownName(music.artist)) ? "" : music.artist;
			SpannableString line2Span = new SpannableString(line2Str);
			highlightKeyword(line2Span, filterText);
			mViewHolder.artistName.setText(line2Span);
			String line3Str = (MusicUtils.isUnknownName(music.albumTitle)) ? "" : music.albumTitle;
			SpannableString line3Span = new SpannableString(line3Str);
			highlightKeyword(line3Span, filterText);
			mViewHolder.albumName.setText(line3Span);
			// Tagging the button with its song lets the single shared clickListener know which row
			// was tapped.
			mViewHolder.downloadButton.setTag(music);
			return convertView;
		}
		class ViewHolder {
			TextView songName;
			TextView artistName;
			TextView albumName;
			ImageButton downloadButton;
		}
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Music2 curMusic = (Music2) view.getTag();
				// A download starts, with a toast, only for a song that has a non-empty songId.
				if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
					DownloadProxy.getInstance().downloadMusic(OnlineSearchWindow.this.context, curMusic);
					ToastManager.getInstance().showToast(OnlineSearchWindow.this.context, 
							OnlineSearchWindow.this.context.getString(R.string.online_download_tip_download,
							curMusic.title));
				}
			}
		};
	}
	/**
	 * In history mode the footer is removed and added again, so exactly one copy stays attached
	 * and load-more is off. In result mode the footer is removed, and load-more depends on the
	 * reported total.
	 */
	private void updateFooter() {
		if (mode == SearchMode.HISTORY) {
			listView.setPullLoadEnable(false);
			listView.removeFooterView(footView);
			listView.addFooterView(footView);
		} else {
			listView.removeFooterView(footView);
			boolean isEnable = false;
			if (searchResult != null && !TextUtils.isEmpty(searchResult.total)) {
				int count = 0;
				try {
					// A total that does not parse leaves count at 0, which turns load-more off.
					count = Integer.parseInt(searchResult.total);
				} catch (Exception e) {
				}
				// Pages hold 30 songs. With a total of 75, page 2 gives 60 < 75, so loading more
				// is allowed; page 3 gives 90, so it is turned off.
				if (pageNumber * 30 < count) {
					isEnable = true;
					listView.setPullLoadEnable(true);
				}
			}
			if (!isEnable) {
				listView.setPullLoadEnable(false);
			}
		}
	}
	/** 更新头部信息 */
	private void updateHeader(SearchResult2 searchResult) {
		// The header is shown only for a result carrying an artist or album, with the artist
		// preferred. Its tag map feeds openDetail.
		if (mode == SearchMode.HISTORY) {
			if (listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(headerView);
			}
		} else {
			if (searchResult != null && (searchResult.album != null || searchResult.artist != null)) {
				try {
					// ListView on older platform versions accepts a header only while no adapter
					// is set, so the adapter is cleared first. On later pages it is set again
					// here; on page 1, showSearchResult sets it after this call.
					if (listView.getHeaderViewsCount() == 1) {
						listView.setAdapter(null);
						listView.addHeaderView(headerView);
						if (pageNumber > 1) {
							listView.setAdapter(resultAdapter);
						}
					}
				} catch (Exception e) {
				}
				Map<String, String> map = new HashMap<String, String>();
				int mRoundPixels = context.getResources().getInteger(R.integer.list_photo_round_big_pixels);
		    	RoundedBitmapDisplayer mRoundDisplayer = new RoundedBitmapDisplayer(mRoundPixels);
				if (searchResult.artist != null) {
					// Prefers the big avatar and falls back to the middle one.
					String cover = (searchResult.artist.avatarBig != null) ? searchResult.artist.avatarBig : searchResult.artist.avatarMiddle;
					imageLoader.displayImage(headerIcon, cover, R.drawable.ic_singer_cover, headerIcon.getScaleType(), mRoundDisplayer);
					SpannableString line1 = new SpannableString(searchResult.artist.name);
					highlightKeyword(line1, filterText);
					headerLine1.setText(line1);

					SpannableString line2 = new SpannableString(searchResult.artist.area);
					highlightKeyword(line2, filterText);
					headerLine2.setText(line2);
					map.put("type", "artist");
					map.put("artist_id", searchResult.artist.artistId);
					map.put("artist_name", line1.toString());
					headerView.setTag(map);
				} else {
					imageLoader.displayImage(headerIcon, searchResult.album.picBig, R.drawable.ic_singer_cover, headerIcon.getScaleType(), mRoundDisplayer);
					SpannableString line1 = new SpannableString(searchResult.album.title);
					highlightKeyword(line1, filterText);
					headerLine1.setText(line1);

					SpannableString line2 = new SpannableString(searchResult.album.artistName);
					highlightKeyword(line2, filterText);
					headerLine2.setText(line2);
					map.put("type", "album");
					map.put("albumId", searchResult.album.albumId);
					map.put("albumName", line1.toString());
					headerView.setTag(map);
				}
				// Empty header lines are hidden, so a missing area or artist name leaves no blank
				// row.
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
			} else if (listView.getHeaderViewsCount() > 0 && pageNumber == 1) {
				listView.removeHeaderView(headerView);
			}
		}
	}
	private void search(String filter, boolean showLoading) {
		// Null or blank queries are ignored after trimming, so no dialog appears and nothing is
		// saved.
		String query = TextUtils.isEmpty(filter) ? "" : filter.trim();
		if (TextUtils.isEmpty(query)) {
			return;
		}
		showLoading(showLoading);
		// The query is saved to history before the request, so it is kept even if the search
		// fails.
		saveHistory(query);
		filterText = query;
		LogHelper.info(TAG, "filter=" + filter + ", mPagerNumber=" + pageNumber
				+ ", PAGE_SIZE=30");
		if (BaiduSdkUtil.isAuthValid(context)) {
			ManagerFactory.getInstance(context).getSearchManager(context).search(query,
					pageNumber, 30, this);
		} else {
			// final copy for the listener. pageNumber, by contrast, is read when validation
			// completes.
			final String query2 = query;
			BaiduSdkUtil.validateOAuth(context, 
					new BaiduSdkUtil.ValidateListener() {
						@Override
						public void onValidateResult(boolean result) {
							if (result) {
								ManagerFactory.getInstance(context).getSearchManager(context).search(query2,
										pageNumber, 30, OnlineSearchWindow.this);
							} else {
								showLoading(false);
								// A failed validation stops the loading dialog and reports an
								// error code to networkView instead of searching.
								networkView.handleResultCode(-905, -1);
							}
						}
					});
		}
	}

	/** 获取历史搜索记录 */
	public String[] loadHistory() {
		// Returns null when nothing is stored or the string is empty. Otherwise it splits on
		// underscores; for example, "a_b_c" gives {"a","b","c"}.
		String result = historyPrefs.getString("online_history", null);
		if (result != null && !TextUtils.isEmpty(result)) {
			if (result.indexOf('_') > -1) {
				return result.split("_");
			} else {
				return new String[] { result };
			}
		}
		return null;
	}
	/** 保存历史 */
	private void saveHistory(String text) {
		if (text == null || TextUtils.isEmpty(text)) {
			return;
		}
		String[] result = loadHistory();
		String history = text;
		if (result != null) {
			int count = 1;
			for (int i = 0; i < result.length; i++) {
				if (!text.equals(result[i])) {
					history += ("_" + result[i]);
					count++;
				}
				// count starts at 1 for the new text, so stopping at 10 caps the stored list at
				// ten entries.
				if (count == 10) {
					break;
				}
			}
		}
		SharedPreferences.Editor editor = historyPrefs.edit();
		editor.putString("online_history", history);
		editor.commit();
	}

	/******************************网络******************************/
	@Override
	public void onGetSearchSuggestion(SearchSuggestions arg0) {}

	@Override
	public void onSearchAlbumPicture(String arg0) {}

	@Override
	public void onSearchArtistAvatar(String arg0) {}

	@Override
	public void onSearchLyric(String arg0) {}

	@Override
	public void onSearchMusic(SearchResult2 result) {
		// networkView, which has this window as its load listener, receives the error code
		// together with the result.
		showLoading(false);
		networkView.handleResultCode(result.getErrorCode(), result);
	}
	@Override
	public void onRetryClicked() {
		// Retries the current bar text at the current pageNumber.
		String filter = searchBar.getData();
		search(filter, true);
	}
	@Override
	public void onSuccess(Object response) {
		SearchResult2 searchResult = (SearchResult2)response;
		showSearchResult(searchResult);
	}
	@Override
	public void onNoData(Object response) {
		SearchResult2 searchResult = (SearchResult2)response;
		showEmpty(searchResult);
	}
	@Override
	public void onNetworkError(Object response) {
		// A network failure shows the same empty-result tip as a search with no data.
		SearchResult2 searchResult = (SearchResult2)response;
		showEmpty(searchResult);
	}
	/**
	 * 搜索匹配的歌曲数据
	 */
	private void showSearchResult(SearchResult2 searchResult) {
		// Stored so that updateFooter can read the total when deciding on load-more.
		this.searchResult = searchResult;
		hideKeyboard();
		if (searchResult != null && searchResult.songs != null && !searchResult.songs.isEmpty()) {
			mode = SearchMode.SEARCH_RESULT;
			tipView.setVisibility(View.GONE);
			tipParentView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LogHelper.info(TAG, "searchResult mCount = " +  searchResult.total +
					" mQuery = " + searchResult.query + " mRsWords = " + searchResult.rsWords +
					" mAlbum = " + (searchResult.album == null) + 
					" mArtist = " + (searchResult.artist == null) +
					" searchResult.mItems = " + searchResult.songs.size()+
					" mPageNo = " + pageNumber);
			if (pageNumber == 1) {
				// musicList is the result's own songs list, so later pages are added into that
				// same list with addAll.
				musicList = searchResult.songs;
				resultAdapter = new SearchResultAdapter(musicList);
				// Footer and header are updated before the adapter is set, as the header rule in
				// updateHeader needs.
				updateFooter();
				updateHeader(searchResult);
				listView.setAdapter(resultAdapter);
			} else {
				musicList.addAll(searchResult.songs);
				resultAdapter.notifyDataSetChanged();
				updateFooter();
				updateHeader(searchResult);
			}
			tipView.setVisibility(View.GONE);
			tipParentView.setVisibility(View.GONE);
		} else {
			showEmpty(searchResult);
		}
	}

	private void showEmpty(SearchResult2 searchResult) {
		// Shows the no-result tip with the last query and hides the list, while the footer and
		// header follow the current mode.
		tipView.setText(context.getString(R.string.search_result_empty_tip, filterText));
		tipView.setVisibility(View.VISIBLE);
		tipParentView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		updateFooter();
		updateHeader(searchResult);
	}
	private void showLoading(boolean show) {
		// Any open dialog is dismissed first, so repeated calls never stack dialogs, and calling
		// with false only closes one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (show) {
			progressDialog = LeProgressDialog.create(context,
					R.string.progress_dialog_loading, true);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}
}
