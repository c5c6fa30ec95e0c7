/*
 * Shows the songs of one artist from the media store in a drag-tap list with an alphabet scroller,
 * a play-all header and a song-count footer. onCreate reads the extras, builds the views and, when
 * storage is mounted, asks uiHandler to start a load after the app's total animation duration.
 * Loads go through loadHandler, which issues an asynchronous query on ArtistSongsQueryHandler. Its
 * onQueryComplete wraps the result in a PinyinSortCursor on the title column and either installs
 * or swaps the adapter. Media-store changes trigger a re-query, while playlist changes and
 * playback broadcasts only redraw rows; a storage receiver toggles the no-storage view.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.CoverManager.CoverEntry;
import com.lenovo.music.business.manager.CoverManager.CoverType;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.localsource.LocalQueryHandler;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.AlphabetScrollerView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalArtistSongsActivity extends Activity implements View.OnCreateContextMenuListener,
        AlphabetScrollerView.DrawerTool
{
	protected static final String TAG = "LocalArtistSongsActivity";
	/**
	 * What value for the hideHandler timer sent 3000 ms after scrolling stops; hideHandler
	 * refreshes the scroller for any message, so this value only matters to removeMessages.
	 */
	private static final int MSG_HIDE_TIMER = 0x301;

	/**
	 * What value of loadHandler messages; loadDataDelayed removes pending ones first, so a burst
	 * of load requests collapses into one query.
	 */
	private static final int MSG_LOAD_DATA = 0x00;

	/**
	 * Token of the artist-songs query, used to cancel an outstanding query before reissuing it and
	 * again in onDestroy.
	 */
	private static final int QUERY_ARTIST_SONG_TOKEN = 0x207;

	/**
	 * uiHandler message sent once by checkStorageAndLoad; it starts a load 50 ms later with the
	 * loading view shown.
	 */
	private static final int MSG_DELAYED_LOAD = -0x01;

    /**
     * Posted to uiHandler 10 ms after each non-null query result to redraw the rows.
     */
    private static final int MSG_UPDATE_UI = 0x01;

	/**
	 * Request code whose result, when it carries a non-empty "result_string" extra, is shown as a
	 * toast in onActivityResult.
	 */
	private static final int REQUEST_ADD_TIPS = 521;
	/**
	 * Set in onCreate and joined with the list view id as "startTime-id" to form the key passed to
	 * playCursorWithKey.
	 */
	private long startTime;
	/**
	 * selection, queryType and tag come from the intent extras and are reused unchanged for every
	 * query and for the edit screen.
	 */
	private String selection;
	private int queryType;
	private Object tag;
	private View toolBarView;
	private ImageButton menuButton;
	private DragTapListView listView;
	private TextView songCountView;
	private AlphabetScrollerView alphabetScrollerView;
	private View contentView;
	private View loadingView;
	private View sdcardView;
	private TextView letterView;
	private View letterBarView;
	private DragTapAdapterMain adapter;
	private DragTapTouchListener touchListener;
	private ArtistSongsQueryHandler queryHandler;
	private MainActivity mainActivity;
	private String artistName;
	private Uri artistUri;
	private View headerView;
	private TextView playControlTitleView;


	/**
	 * Resets any open drag-tap row before acting; EDIT opens the edit screen for the same query,
	 * SEARCH swaps the main page, and other items are ignored.
	 */
	private MusicUtils.MenuItemListener menuCallback = new MusicUtils.MenuItemListener() {
		@Override
		public void onMenuItemClick(MusicUtils.MenuItem2 menu, final Context context, final DragTapTouchListener dragTapTouchListener) {
			final MainActivity mMainActivity = MusicApp.getMainActivity();
			if (dragTapTouchListener != null) {
				dragTapTouchListener.reset();
			}
			switch (menu) {
				case EDIT:
					startEditActivity(mMainActivity,context);
					break;
				case SEARCH:
					mMainActivity.replacePage(MusicPageType.LOCAL_SEARCH, null);
					break;
			}
		}

	};

	/**
	 * Ignores taps while the cursor is null or empty and taps on header rows; playback starts only
	 * when the icon animation ends.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Get item info
			if (adapter.getCursor() != null && adapter.getCursor().getCount()  != 0) {
				if (listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount()) {
					return;
				}
				SongItemViewHolder item = (SongItemViewHolder) view.getTag();
				if (null == item) {
					return;
				} else {
					CoverEntry entry = new CoverEntry();
					entry.setImageType(CoverType.COVER_THUMB);
					entry.setArtistName(item.getArtistName());
					entry.setAlbumName(item.getAlbumName());
					entry.setSongName(item.getSongName());
					final String path = CoverManager.getInstance(LocalArtistSongsActivity.this).buildImagePath(entry);
					String bgPath = null;
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						bgPath = "file://" + path;
					}
					// The adapter position is captured as is, header rows included; playSongAt
					// subtracts the header count later.
					final int mPosition = position;
					MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener() {
						
						@Override
						public void onAnimationEnd() {
							playSongAt(mPosition);
							
						}
					}, view, bgPath);
				}
			}
		}
	};
	/**
	 * Touch scrolling cancels any pending hide and shows the scroller, with the letter bar only
	 * when a letter is set; reaching idle schedules a refresh after 3 s. Fling states change
	 * nothing.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// scrolling
				hideHandler.removeMessages(MSG_HIDE_TIMER);
				alphabetScrollerView.refreshState();
				if (TextUtils.isEmpty(letterView.getText())) {
					letterBarView.setVisibility(View.GONE);
				} else {
					letterBarView.setVisibility(View.VISIBLE);
				}
				alphabetScrollerView.setVisibility(View.VISIBLE);
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TIMER, 3000);

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	private Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			alphabetScrollerView.refreshState();
		}
	};
	/**
	 * msg.obj must be a Boolean saying whether to show the loading view. An outstanding query with
	 * the same token is cancelled, or the handler is created on first use, so at most one artist
	 * query is in flight.
	 */
	private Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				boolean isLoadingVisiable = (Boolean) msg.obj;
				Log.i(TAG, "[loadData()] <" + "isLoadingVisiable=" + isLoadingVisiable + ">");
				if (isLoadingVisiable) {
					setLoadingVisible(true);
				}
				if (queryHandler != null) {
					queryHandler.cancel(QUERY_ARTIST_SONG_TOKEN);
				} else {
					queryHandler = new ArtistSongsQueryHandler(LocalArtistSongsActivity.this, getContentResolver());
				}
				queryHandler.dispatchQuery(QUERY_ARTIST_SONG_TOKEN, queryType, artistUri, LocalAllSongsActivity.getProjection(LocalArtistSongsActivity.this), selection, null, tag);
			}
		}

	};

	/**
	 * Any change under the external audio URI or its descendants re-queries at once without the
	 * loading view; loadDataDelayed coalesces bursts of notifications.
	 */
	private ContentObserver mediaObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "[mObserver.onChanged()] <" + "------" + ">");
			loadDataDelayed(false, 0L);

		}
	};

	/**
	 * Playlist changes only redraw the existing rows; no new query is made.
	 */
	private ContentObserver playlistObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "[mPlaylistObserver.onChanged()] <" + "------" + ">");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Receives the three playback actions registered in registerObservers and only redraws rows.
	 */
	private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DELAYED_LOAD:
				loadDataDelayed(true, 50);
				break;
			case MSG_UPDATE_UI:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	/**
	 * Order matters: readArguments fills artistName before initViews sets the title, and initViews
	 * creates sdcardView and menuButton before checkStorageAndLoad may touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_artist_songs_activity);
		readArguments();
		initViews();
		checkStorageAndLoad();
		registerObservers();
		registerStorageReceiver();
		
	}

	@Override
	protected void onDestroy() {
		// The query is cancelled before teardown so onQueryComplete never touches views after
		// destroy.
		unregisterObservers();
		// Dropping the scheduled first load and any pending load keeps a query from being
		// dispatched after teardown.
		uiHandler.removeMessages(MSG_DELAYED_LOAD);
		loadHandler.removeMessages(MSG_LOAD_DATA);
		unregisterStorageReceiver();
		if (queryHandler != null) {
			queryHandler.cancel(QUERY_ARTIST_SONG_TOKEN);
		}
		touchListener = null;
		if (listView != null) {
			listView.releaseAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (adapter != null) {
			adapter.unregisterRefreshReceiver();
			adapter.changeCursor((Cursor) null);
		}
		MusicUtils.popActivity(this);
        super.onDestroy();
    }

	/**
	 * Does not call super; leaving this page is delegated to the main activity, and
	 * onQueryComplete calls this when the artist has no songs.
	 */
	@Override
	public void onBackPressed() {
		if (mainActivity != null) {
			mainActivity.switchPageIfAllowed(MusicPageType.LOCAL_ARTIST_SONGS);
		}
	}

	/**
	 * No menu items are added; a long-press instead opens the row's drag-tap panel by clicking its
	 * arrow and scrolls to it. With one header, a long-press on the header (mi.position 0) gives
	 * position -1 and returns, while the first song (mi.position 1) gives 0 and proceeds.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
		if(adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() <= 0){
			return;
		}
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
		if (mi == null || mi.position < 0) {
			return;
		}
		adapter.getCursor().moveToPosition(mi.position);
		int position = adapter.getCursor().getPosition() - listView.getHeaderViewsCount();
		if (position < 0) {
			return ;
		}
		if(mi.targetView == null || mi.targetView.getTag() == null){
			return;
		}
		SongItemViewHolder item = (SongItemViewHolder) mi.targetView.getTag();
		item.getArrow().performClick();
		scrollToPosition(mi.position);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADD_TIPS:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String tipStr = data.getExtras().getString("result_string", null);
				if (!TextUtils.isEmpty(tipStr)) {
					ToastUtils.show(this, tipStr);
				}
			}
			break;
		}
	}

	/**
	 * Wires the action bar, the list with its header and footer, and the alphabet scroller.
	 */
	private void initViews() {
		View backView;
		toolBarView = findViewById(R.id.tool_bar_view);
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		if (MusicUtils.isUnknownName(artistName)) {
			title.setText(R.string.unknown_artist_name);
		} else {
			title.setText(artistName);
		}
		menuButton = (ImageButton) findViewById(R.id.action_bar_menu_sel_btn);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setImageResource(R.drawable.allsongs_right_more_bg_sel);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuButton.setBackgroundColor(getResources().getColor(R.color.artist_songer_search_press));
				List<MusicUtils.MenuItem2> data = new ArrayList<MusicUtils.MenuItem2>();
				data.add(MusicUtils.MenuItem2.SEARCH);
				data.add(MusicUtils.MenuItem2.EDIT);
				PlaylistUtils.showMenuPopup(LocalArtistSongsActivity.this,data,menuButton,toolBarView,menuCallback);
			}

		});
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		backView = findViewById(R.id.action_bar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		listView = (DragTapListView) findViewById(R.id.artist_list);
		// headerView is null on the first call, so an old header is removed only if this method
		// runs again; failures there are swallowed.
		if (headerView != null) {
			try {
				int headerCount = listView.getHeaderViewsCount();
				if (headerCount > 0) {
					listView.removeHeaderView(headerView);
				}
			} catch (Exception e) {
			}
		}
		// The header's play button plays the adapter's whole current cursor.
		headerView = MusicUtils.createAlphabetPlayControlHeader(this, listView, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayProxy.playCursorAll(LocalArtistSongsActivity.this,adapter.getCursor());
			}
		});
		listView.addHeaderView(headerView);
		playControlTitleView = (TextView)headerView.findViewById(R.id.play_control_title);
		// The footer starts with -1 before any data; updateSongCount overwrites it.
		songCountView = MusicUtils.addCountFooter(this, listView, -1);

		loadingView = findViewById(R.id.loading_view);
		sdcardView = findViewById(R.id.sdcard_view);
		sdcardView.setVisibility(View.GONE);

		mainActivity = MusicApp.getMainActivity();
		listView.setOnCreateContextMenuListener(this);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(itemClickListener);
		// This listener is handed to the adapter in setupAdapter and reset by cancelDragTap and
		// menuCallback.
		touchListener = listView.resetTouchListener();
		contentView = findViewById(R.id.list_content);
		alphabetScrollerView = (AlphabetScrollerView) findViewById(R.id.alphabetView);
		letterBarView = findViewById(R.id.letterView);
		letterView = (TextView) findViewById(R.id.letter);
		alphabetScrollerView.bindList(listView, letterView, letterBarView, this);
		alphabetScrollerView.setVisibility(View.VISIBLE);
		alphabetScrollerView.setNewDrawerTool(this);
		// Touching the scroller cancels the pending hide so it stays in its current state while in
		// use.
		alphabetScrollerView.setOnEventListener(new AlphabetScrollerView.OnEventListener() {
			@Override
			public void onEvent() {
				cancelHideTimer();
			}
		});
		// The letter bar starts hidden; scrollListener shows it only when the letter text is set.
		letterBarView.setVisibility(View.GONE);
		listView.setOnScrollListener(scrollListener);
	}
	/**
	 * Opens the edit screen on the external audio URI with this page's selection, query type and
	 * tag, an empty order and mode 18, started from the main activity with a slide transition.
	 */
	private void startEditActivity(MainActivity mMainActivity,Context context) {
		Intent intent = new Intent();
		intent.setClass(mMainActivity, LocalEditActivity.class);
		intent.putExtra("uri", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("selection", selection);
		intent.putExtra("order_by", "");
		intent.putExtra("mode", 18);
		intent.putExtra("tag", tag.toString());
		intent.putExtra("query_type", queryType);
		mMainActivity.startActivity(intent);
		mMainActivity.overridePendingTransition(R.anim.right_to_current, R.anim.current_to_left);
	}
	
	public void cancelHideTimer() {
		hideHandler.removeMessages(MSG_HIDE_TIMER);
	}

    /**
     * Reads the name, uri, selection, tag and query_type extras; with no extras the activity is
     * finished.
     */
    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args == null) finish();
        else {
        	artistName = args.getString("name");
        	artistUri = (Uri) args.get("uri");
        	selection = args.getString("selection");
        	tag = args.get("tag");
        	queryType = args.getInt("query_type");
        }
    }

    /**
     * Converts a list position to a cursor row by removing header rows: with one header, list
     * position 3 plays row 2. Positions outside the cursor are ignored.
     */
    private void playSongAt(int position) {
    	Cursor cursor = adapter.getCursor();
        if (cursor == null)
            return;
        int listViewHeaderCount = listView.getHeaderViewsCount();
        position -= listViewHeaderCount;
        if (position < 0 || position >= cursor.getCount()) {
				return;
			}
		PlayProxy.playCursorWithKey(this,cursor,position,  0,startTime+"-"+listView.getId());
	}

	/**
	 * Showing the loading view also hides the content, but hiding it leaves the content hidden;
	 * onQueryComplete shows content only when rows exist.
	 */
	private void setLoadingVisible(boolean isVisiable) {
		if (isVisiable) {
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The header title receives the raw count as text in both the loading and loaded cases.
	 */
	private void updateSongCount(boolean isLoading, int count) {
		if  (isLoading){
			songCountView.setText(R.string.loading);
		}else {
			songCountView.setText(MusicUtils.getPluralString(this,R.plurals.local_count_songs,count));
		}

		playControlTitleView.setText(count + "");
	}

	/**
	 * Posted on hideHandler as a runnable after 50 ms; removeMessages(MSG_HIDE_TIMER) does not
	 * cancel it because it matches only that what value.
	 */
	private void scrollToPosition(final int position) {
	    hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaylistUtils.scrollListToPosition(listView, position);
            }
        }, 50L);
            
	}

	/**
	 * Registered in onCreate and undone by unregisterObservers in onDestroy.
	 */
	private void registerObservers() {
		getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
		registerPlaylistObserver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lenovo.music.metachanged_action");
		intentFilter.addAction("com.lenovo.music.getrealmusic_action");
		intentFilter.addAction("com.lenovo.music.playstatechanged_action");
		registerReceiver(metaChangedReceiver, intentFilter);
	}

    /**
     * Replaces any pending load, so calls arriving within the delay trigger a single query
     * carrying the latest loading flag.
     */
    private void loadDataDelayed(boolean isLoadingVisiable, long delayMillis) {
        loadHandler.removeMessages(MSG_LOAD_DATA);
		Message message = loadHandler.obtainMessage();
		// MSG_LOAD_DATA is the what value that removeMessages above matches.
		message.what = MSG_LOAD_DATA;
		message.obj = isLoadingVisiable;
		loadHandler.sendMessageDelayed(message, delayMillis);
    }

	private void unregisterObservers() {
		getContentResolver().unregisterContentObserver(mediaObserver);
		unregisterPlaylistObserver();
		unregisterReceiver(metaChangedReceiver);
	}

	private void registerPlaylistObserver() {
		getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, playlistObserver);
	}

	private void unregisterPlaylistObserver() {
		getContentResolver().unregisterContentObserver(playlistObserver);
	}
	
	/**
	 * Without mounted storage the no-storage view is shown and no load is scheduled; otherwise the
	 * first load waits for the app's total animation duration.
	 */
	private void checkStorageAndLoad(){
		if (!MusicUtils.isSdCardMounted()) {
			updateStorageState();
			return;
		}
		MusicApp musicApp = (MusicApp) getApplication();
        uiHandler.sendEmptyMessageDelayed(MSG_DELAYED_LOAD, musicApp.getAnimTotalDuration());
	}
	
	/**
	 * The adapter is never in playlist mode, reports playlist id 0 and offsets columns by the
	 * header count; its refresh receiver is unregistered in onDestroy or when a query returns no
	 * rows.
	 */
	private void setupAdapter(PinyinSortCursor c) {
		adapter = new DragTapAdapterMain(this, R.layout.local_list_drag_tap_item, c, listView) {
			@Override
			public void onDragTapped(int position) {
				scrollToPosition(position);
			}

			@Override
			public boolean isPlaylistMode() {
				return false;
			}

			@Override
			public long getPlaylistId() {
				return 0;
			}

			@Override
			public int getColumnOffset() {
				return listView.getHeaderViewsCount();
			}
		};
		adapter.registerRefreshReceiver();
		adapter.setTouchListener(touchListener);
		
	}

	private void registerStorageReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Storage broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        f.addDataScheme("file");
        registerReceiver(storageReceiver, f);
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is ignored.
     */
    private void unregisterStorageReceiver() {
        try {
            unregisterReceiver(storageReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Only toggles views; becoming mounted hides the no-storage view but neither reloads nor shows
     * the content.
     */
    private void updateStorageState() {
        if (!MusicUtils.isSdCardMounted()) {
            sdcardView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            menuButton.setVisibility(View.INVISIBLE);
        } else {
        	sdcardView.setVisibility(View.GONE);
        	menuButton.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Logs the action and storage state, then refreshes only the storage-dependent views.
	 */
	private BroadcastReceiver storageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = Environment.getExternalStorageState();
			Log.i(TAG, "[onReceive()] <" + "action=" + action + ", status = " + status + ">");
			updateStorageState();
		}
	};

	/**
	 * DrawerTool callback from the alphabet scroller that closes any open drag-tap row.
	 */
	@Override
	public void cancelDragTap() {
	    touchListener.reset();
	}

	class ArtistSongsQueryHandler extends LocalQueryHandler {

		public ArtistSongsQueryHandler(Context context, ContentResolver cr) {
			super(context, cr);
		}

		@Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			setLoadingVisible(false);
			if(cursor!=null&&!cursor.isClosed()){
				PinyinSortCursor mSortCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);
				if (adapter == null) {
	                setupAdapter(mSortCursor);
	                listView.setAdapter(adapter);
	            } else {
	            	adapter.changeCursor(mSortCursor);
	            }
				// The empty check uses the raw cursor; with no rows the adapter is detached, its
				// receiver released and cursor dropped, and the page navigates back.
				if (cursor.getCount() > 0) {
					contentView.setVisibility(View.VISIBLE);
				    updateSongCount(false, cursor.getCount());
				} else {
					if(listView!=null){
						listView.setAdapter(null);
					}
					if(adapter!=null){
						adapter.unregisterRefreshReceiver();
						adapter.changeCursor((Cursor) null);
						adapter=null;
					}
					onBackPressed();
				}
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI, 10);
			}
		}
	}
}
