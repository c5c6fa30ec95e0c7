/*
 * Lists the device's local songs, loaded asynchronously from the external MediaStore audio table,
 * and offers a media scan when no songs are found. markLoaded registers this fragment for media
 * changes and either shows the scan prompt (while MusicApp.initialized is set) or starts a query.
 * markNeedsLoad unregisters it, cancels pending queries and detaches the cursor. Query results
 * pass through SongQueryHandler into the shared adapter and listView, where showQueryResult picks
 * between the song list and the scan panel. Scanner callbacks move scanState from UNSTART to
 * STARTED to FINISED, and updateScanView redraws the scan button and icon from that state.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.media.scan.ScannerController;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.ui.pad.SongsListView;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.ToastManager;

public class LocalSongsFragment extends TabItemFragment
	implements AdapterView.OnItemClickListener, MediaChangedReceiver.MediaChangedListener, ScannerController.ScanListener
{
	private static final String TAG = "LocalSongsFragment";
	private static final int TOKEN_TRACK_QUERY = 519;
	private static final int TOKEN_TRACK_DELETE = 520;
	/**
	 * Static, so the value is shared by all instances: it is set from onScanCompleted's fileFound,
	 * zeroed by resetScanState, and shown in the scan count text by markLoaded.
	 */
	private static int songCount = 0;
	/**
	 * The current value decides what updateScanView draws and whether startScan may begin another
	 * scan.
	 */
	public static enum ScanState
	{
		UNSTART, STARTED, FINISED;
	}

	private SongQueryHandler queryHandler = null;
	private SongsListAdapter adapter = null;
	private SongsListView listView;
	private View playControlView;
	private TextView headerTitle;
	private ScanState scanState = ScanState.UNSTART;
	private View rootView;
	private View scanLayout;
	private Button scanButton;
	private ImageView scanIcon;
	private TextView scanCountText;
	private AnimationDrawable scanAnimation;
	private TextView scanPathText;
	private ScannerController scanner;
	private View sdcardView;

	/**
	 * Reinstalled whenever the button returns to UNSTART, because the STARTED state removes the
	 * listener and the FINISED state replaces it.
	 */
	private final OnClickListener scanClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			Log.i(TAG, "[mScannerListener().onClick()] <mScanStarted=" + scanState + ">  ------Start------>");
			startScan();
		}
	};
	private boolean visibleToUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreation and detached from any previous parent
		// before it is returned, since a View can have only one parent and adding it again would
		// throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.local_songs, container, false);
			bindViews(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Remembered so showQueryResult shows the normal actions only while this tab is visible.
		visibleToUser = isVisibleToUser;
		if (!isVisibleToUser) {
			return;
		}
		// Normal actions appear only when songs are already loaded and the app is not in its
		// initialized (first-scan) mode.
		if (adapter != null && adapter.getCount() > 0 && !MusicApp.initialized) {
			callback.showNormalActions();
		}
	}

	private void bindViews(View view)
	{
		// The scan panel starts hidden with the "no songs" text; showQueryResult or markLoaded
		// reveals it later.
		scanLayout = view.findViewById(R.id.all_songs_scan);
		scanButton = (Button) view.findViewById(R.id.all_songs_scan_btn);
		scanCountText = (TextView) view.findViewById(R.id.all_songs_scan_count);
		scanCountText.setText(R.string.scan_no_songs);
		scanLayout.setVisibility(View.GONE);
		scanCountText.setVisibility(View.VISIBLE);
		scanPathText = (TextView) view.findViewById(R.id.all_songs_scan_path);
		scanButton.setOnClickListener(scanClickListener);
		Button onlineButton = (Button) view.findViewById(R.id.all_songs_online_btn);
		if (MusicApp.getAppEnvironment().isOnlineEnabled())
			onlineButton.setVisibility(View.VISIBLE);
		else
			onlineButton.setVisibility(View.GONE);
		onlineButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					MusicApp.getSettings().setGotoNavigationItem(3);
				}
			});
		sdcardView = view.findViewById(R.id.sdcard_view);
		scanIcon = (ImageView) view.findViewById(R.id.all_songs_scan_cd);
		listView = (SongsListView) view.findViewById(R.id.detailed_songs_listview);
		listView.setOnItemClickListener(this);
		// This shuffle control is installed as the list header in markLoaded; its click plays
		// every row of the adapter's current cursor.
		playControlView = MusicUtils.createShuffleControlView(activity, new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PlayProxy.playCursorAll(getActivity(), adapter.getCursor());
				ToastManager.getInstance().showQuantityToast(activity,
						R.plurals.shuffle_all_songs_to_play, adapter.getCount());
			}
		}, true);
		headerTitle = (TextView) playControlView.findViewById(R.id.play_control_title);
		headerTitle.setText(activity.getResources().getString(R.string.track_play_control_shuffle));
		// With no SD card mounted, the card notice is shown right away instead of waiting for a
		// status broadcast.
		if (!MusicUtils.isSdCardMounted()) {
			setStatus("unmounted");
		}
	}

	@Override
	public int getTitleResId()
	{
		return R.string.local_songs_title;
	}

	@Override
	public void setStatus(String status)
	{
		// status must be non-null. "unmounted" or "shared" hides both the list and the scan panel;
		// any other status re-queries with the loading indicator.
		if (status.equalsIgnoreCase("unmounted") || status.equalsIgnoreCase("shared")) {
			sdcardView.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
			listView.hideContent();
		} else {
			sdcardView.setVisibility(View.GONE);
			startQuery(TOKEN_TRACK_QUERY, true);
		}
	}

	@Override
	public void onMetaChanged()
	{
		// Only redraws rows from the existing cursor; no new query is run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayStateChanged()
	{
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMediaChanged()
	{
		// Media and playlist changes re-query without the loading indicator.
		startQuery(TOKEN_TRACK_QUERY, false);
	}

	@Override
	public void onPlaylistChanged()
	{
		startQuery(TOKEN_TRACK_QUERY, false);
	}

	private void startQuery(int token, boolean showloading)
	{
		// The scan panel is hidden first; showQueryResult shows it again if the result is empty.
		scanLayout.setVisibility(View.GONE);
		listView.setLoadingVisiable(showloading);
		// Cancelling the pending operation with the same token means only the latest query reaches
		// onQueryComplete; the handler is created lazily on the first call.
		if (queryHandler != null) {
			queryHandler.cancelOperation(token);
		} else {
			queryHandler = new SongQueryHandler(activity.getContentResolver());
		}
		queryHandler.startQuery(token, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				SongViewHolder.getBasicProjection(), SongViewHolder.getAllSongsSelection(activity), null, null);
	}

	private void startScan()
	{
		// The controller is created once, and this fragment registers itself as its listener only
		// at that point.
		if (scanner == null) {
			scanner = new ScannerController(activity);
			scanner.addListener(this);
		}
		// Clicks while a scan is STARTED are ignored, so only one scan runs at a time.
		if (scanState != ScanState.STARTED) {
			scanCountText.setText(MusicUtils.getPluralString(activity,
					R.plurals.scan_songs_count, 0));
			if (scanner != null) {
				scanner.startScan();
			}
			scanState = ScanState.STARTED;
			updateScanView();
		}
	}

	private void updateScanView()
	{
		// The three state checks are independent; each one sets the button's text, enabled flag
		// and click handler for that state.
		if (scanState == ScanState.UNSTART) {
			scanIcon.setImageResource(R.drawable.ic_scan);
			scanButton.setText(R.string.menu_item_scan);
			scanButton.setEnabled(true);
			scanButton.setOnClickListener(scanClickListener);
		}
		if (scanState == ScanState.STARTED) {
			startScanAnimation();
			if (scanAnimation != null) {
				scanAnimation.start();
			}
			// Removing the listener as well as disabling the button keeps a second scan from being
			// requested.
			scanButton.setEnabled(false);
			scanButton.setOnClickListener(null);
		}
		if (scanState == ScanState.FINISED) {
			if (scanAnimation != null && scanAnimation.isRunning())
				scanAnimation.stop();
			scanIcon.setImageResource(R.drawable.ic_scan);
			scanButton.setEnabled(true);
			// The ids are captured when the scan finishes, and the click handler below acts on
			// that snapshot: with 0 ids the button reads "rescan" and a click calls startScan;
			// with 5 ids it reads "listen" and a click hides the panel and re-queries.
			final long[] audioIds = PlaylistUtils.getAllSongIds(activity);
			if (audioIds == null || audioIds.length <= 0) {
				scanButton.setText(R.string.rescan_songs);
			} else {
				scanButton.setText(R.string.scan_finish_listen_music);
			}
			// Songs found: show the list; otherwise scan again
			scanButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					scanState = ScanState.UNSTART;
					if (audioIds != null && audioIds.length > 0) {
						scanLayout.setVisibility(View.GONE);
						startQuery(TOKEN_TRACK_QUERY, false);
					} else {
						startScan();
					}
				}
			});
		}
	}

	private void startScanAnimation()
	{
		// The nosong_sel drawable is cast to AnimationDrawable and set to loop; updateScanView
		// starts it after this call.
		scanIcon.setImageResource(R.drawable.nosong_sel);
		scanAnimation = ((AnimationDrawable) scanIcon.getDrawable());
		if (scanAnimation != null) {
			scanAnimation.setOneShot(false);
		}
	}

	@Override
	public void onError(int errorCode)
	{
		Log.i(TAG, "[onError()] <errorCode=" + errorCode + ">");
		scanPathText.setVisibility(View.GONE);
		// Error codes 0, 2 and 3 end the scan as FINISED with a count of zero; any other code only
		// hides the path text and leaves scanState at STARTED.
		switch (errorCode) {
		case 0:
		case 2:
		case 3:
			scanState = ScanState.FINISED;
			updateScanView();
			scanCountText.setText(MusicUtils.getPluralString(
					activity, R.plurals.scan_songs_count, 0));
			break;
		default:
			break;
		}
	}

	@Override
	public void onFileFound(String filePath, int scannedFileCount)
	{
		// The path text shows the file most recently found, and the count text shows the running
		// total.
		scanPathText.setVisibility(View.VISIBLE);
		scanPathText.setText(filePath);
		scanCountText.setText(MusicUtils.getPluralString(
				activity, R.plurals.scan_songs_count, scannedFileCount));
	}

	@Override
	public void onScanCompleted(int fileScanned, int dbMatched, int fileFound)
	{
		Log.i(TAG, "[onScanCompleted()] <total=" + fileScanned + ", filter=" + ", available=" + fileFound + ">");
		// The count shown is fileFound, and it is also stored in songCount for markLoaded to
		// display.
		scanState = ScanState.FINISED;
		updateScanView();
		scanPathText.setVisibility(View.GONE);
		scanCountText.setText(MusicUtils.getPluralString(activity, R.plurals.scan_songs_count, fileFound));
		LocalSongsFragment.songCount = fileFound;
	}

	private void playSongAt(int position)
	{
		Cursor cursor = adapter.getCursor();
		// List positions include header rows, so the header count is subtracted; with one header,
		// position 3 maps to cursor row 2, and out-of-range rows are ignored.
		int nHeader = listView.getHeaderViewsCount();
		int actualPos = position - nHeader;
		if (actualPos >= 0 && actualPos < cursor.getCount())
			PlayProxy.playCursorFrom(activity, cursor, actualPos, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clicks are ignored when there is no cursor, the cursor is empty, or the click lands on a
		// header row such as the shuffle control.
		if (adapter.getCursor() == null || adapter.getCursor().getCount() == 0) {
			return;
		} else if (listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount()) {
			return;
		} else {
			ToastManager.getInstance().showQuantityToast(activity, R.plurals.play_all_songs_to_play, adapter.getCount());
			playSongAt(position);
			adapter.clearSelection();
		}
	}

	private void resetScanState()
	{
		// Zeroes the shared count, stops any running animation and restores the UNSTART look of
		// the scan button.
		LocalSongsFragment.songCount = 0;
		scanState = ScanState.UNSTART;
		if (scanAnimation != null && scanAnimation.isRunning())
			scanAnimation.stop();
		updateScanView();
	}

	private class SongQueryHandler extends AsyncQueryHandler
	{
		public SongQueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// Null or already-closed cursors are dropped. The raw cursor is wrapped with its TITLE
			// column, and if the wrapper throws IllegalStateException the raw cursor is closed and
			// the list is left unchanged.
			if (cursor == null || cursor.isClosed())
				return;
			PinyinSortCursor sortCursor = null;
			try {
				sortCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);
			} catch (IllegalStateException e) {
				cursor.close();
				return;
			}
			// The first result creates the adapter, and later results swap the cursor into the
			// same adapter.
			if (adapter == null) {
				adapter = new SongsListAdapter(activity, R.layout.track_list_item,
						sortCursor, 0);
				adapter.setParentView(rootView);
			} else {
				adapter.changeCursor(sortCursor);
			}
			listView.setAdapter(adapter);
			// The count comes from the raw cursor, not from the wrapper.
			showQueryResult(cursor.getCount(), token);
		}

		private void showQueryResult(int count, int token)
		{
			listView.onDataLoaded(count, true);
			// A non-empty result clears MusicApp.initialized, so later markLoaded calls query
			// instead of showing the scan prompt; the header shows the count.
			if (count > 0) {
				if (MusicApp.initialized) {
					MusicApp.initialized = false;
				}
				if (visibleToUser) {
					callback.showNormalActions();
				}
				headerTitle.setText(MusicUtils
						.getPluralString(activity, R.plurals.header_shuffle_all_songs_to_play, count));
			} else {
				// With no songs, the actions are hidden and the scan panel is shown in its current
				// scan state.
				callback.hideNormalActions();
				scanLayout.setVisibility(View.VISIBLE);
				updateScanView();
			}
		}
	}

	@Override
	public void markNeedsLoad()
	{
		super.markNeedsLoad();
		// Undoes markLoaded: it unregisters the listener, cancels both tokens, stops the animation
		// and detaches the list from the adapter and its cursor.
		MediaChangedReceiver.getInstance().removeListener(this);
		if (queryHandler != null) {
			queryHandler.cancelOperation(TOKEN_TRACK_QUERY);
			queryHandler.cancelOperation(TOKEN_TRACK_DELETE);
		}
		if (scanAnimation != null)
			scanAnimation.stop();
		if (listView != null)
			listView.setAdapter(null);
		if (adapter != null) {
			adapter.clearSelection();
			adapter.changeCursor(null);
		}
	}

	@Override
	public void markLoaded()
	{
		super.markLoaded();
		// Resetting first puts the scan panel in its UNSTART look before either branch below runs.
		resetScanState();
		MediaChangedReceiver.getInstance().addListener(this);
		listView.setHeaderView(playControlView);
		// In initialized mode, the start-scanning prompt is shown with the last scanned count
		// instead of running a query.
		if (MusicApp.initialized) {
			callback.hideNormalActions();
			scanLayout.setVisibility(View.VISIBLE);
			scanButton.setOnClickListener(scanClickListener);
			scanButton.setText(activity.getResources().getString(R.string.start_scanning));
			scanCountText.setText(MusicUtils.getPluralString(activity, R.plurals.scan_songs_count, songCount));
		} else
			startQuery(TOKEN_TRACK_QUERY, true);
	}
}
