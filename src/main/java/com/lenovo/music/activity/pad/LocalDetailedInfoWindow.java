/*
 * Full-width popup that lists the songs matched by a SongQuery's uri, selection and mode, sorted
 * by title through PinyinSortCursor. The constructor sizes the window and sets touch and back-key
 * dismissal. It then wires the views in bindInfo, registers content observers and starts the first
 * asynchronous query, tagged with token 519. Changes to media or playlists trigger a reload, while
 * meta or play-state changes only rebind the rows. Tapping a row plays from that song, and the
 * shuffle header plays the whole list. dismissWindow must be used to close the popup, because it
 * unregisters the observers, cancels the query and closes the cursor.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongsListView;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.ToastManager;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.MusicUtils;

public class LocalDetailedInfoWindow extends PopupWindow implements
		AdapterView.OnItemClickListener, MediaChangedReceiver.MediaChangedListener {

	/**
	 * Must be an Activity, since the constructor casts it to read the window frame.
	 */
	private Context context;
	private View popupContent;

	private View anchorView;

	private View detailedContent;

	private DetailedActionBar actionBar;

	private SongsListView songsListView;

	private SongQueryHandler queryHandler = null;
	private SongsListAdapter songsAdapter = null;

	private TextView playControlTitle;

	private View playControlView;

	private String selection;
	private int mode;
	private Uri uri;

	/**
	 * Passed to the adapter as its playlist id only when mode is 4.
	 */
	private long ownerId;

	/**
	 * new Handler() binds to the constructing thread's looper, so onChange runs there and reloads
	 * without the loading indicator.
	 */
	private ContentObserver mediaObserver = new ContentObserver(new Handler()) {

		public void onChange(boolean selfChange) {
			Log.d("LocalDetailedInfoWindow",
					"Data from MediaStore.Audio.Media.EXTERNAL_CONTENT_URI!");
			loadSongs(false);
		}
	};

	private ContentObserver playlistObserver = new ContentObserver(new Handler()) {

		public void onChange(boolean selfChange) {
			Log.d("LocalDetailedInfoWindow",
					"Data from MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI changed!");
			loadSongs(false);
		}
	};

	public LocalDetailedInfoWindow(Context context, SongQuery info, View mainView) {
		super(context);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		popupContent = inflater.inflate(R.layout.local_detailed_info_pop, null);
		anchorView = mainView;
		setContentView(popupContent);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// Height is the status bar height plus pop_window_height; for example, a frame top of 24
		// and a dimension of 600px give a height of 624.
		Rect frame = new Rect();
		((Activity) this.context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int height = (int) (statusBarHeight + context.getResources()
				.getDimension(R.dimen.pop_window_height));

		setHeight(height);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
		setBackgroundDrawable(dw);

		// An ACTION_UP left of detailed_content's left edge closes the window; for example, with
		// that edge at 300, a tap at x 120 closes it and a tap at 400 does not. Returning true
		// consumes every touch.
		popupContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.findViewById(R.id.detailed_content).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP && x < width) {
					dismissWindow();
				}
				return true;
			}
		});

		popupContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retValue = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissWindow();
					retValue = true;
				}
				return retValue;
			}
		});

		// This order is needed because loadSongs uses the list view, uri, selection and mode that
		// bindInfo sets.
		bindInfo(info);
		registerObservers();
		loadSongs(true);
	}

	private void bindInfo(SongQuery info) {
		selection = info.getSelection();
		mode = info.getMode();
		uri = info.getUri();

		ownerId = info.getId();

		detailedContent = popupContent.findViewById(R.id.detailed_content);
		detailedContent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_left_in));

		actionBar = (DetailedActionBar) popupContent
				.findViewById(R.id.detailed_action_bar);
		actionBar.setTitle(info.getTitle());
		actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissWindow();

			}
		});

		songsListView = (SongsListView) popupContent
				.findViewById(R.id.detailed_listview);
		songsListView.setOnItemClickListener(this);

		// The shuffle handler reads songsAdapter, which exists only after the first query has
		// returned.
		playControlView = MusicUtils.createShuffleControlView(context,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PlayProxy.playCursorAll(context,
								songsAdapter.getCursor());
						ToastManager
								.getInstance()
								.showQuantityToast(
										context,
										R.plurals.shuffle_all_songs_to_play,
										songsAdapter.getCount());
					}
				}, false);

		playControlTitle = (TextView) playControlView
				.findViewById(R.id.play_control_title);
		playControlTitle.setText(context.getResources().getString(
				R.string.track_play_control_shuffle));
		// The control becomes a list header, which is why clicks are shifted by the header count.
		songsListView.addPlayControlView(playControlView);

	}

	/**
	 * No sort order is requested here, because the title sort is done by PinyinSortCursor.
	 */
	private void loadSongs(boolean loadingVisible) {
		songsListView.setLoadingVisiable(loadingVisible);
		if (queryHandler != null) {
			queryHandler.cancelOperation(519);
		} else {
			queryHandler = new SongQueryHandler(context.getContentResolver());
		}
		// Mode 4 lists a playlist and needs the full projection
		queryHandler.startQuery(519, null, uri,
				(4 == mode ? SongViewHolder.FULL_PROJECTION
						: SongViewHolder.getBasicProjection()), selection,
				null, null);
	}

	private class SongQueryHandler extends AsyncQueryHandler {

		public SongQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor == null || cursor.isClosed()) {
				return;
			}

			PinyinSortCursor mSortCursor;
			// If the sorting wrapper throws IllegalStateException, the raw cursor is closed and
			// the list is left unchanged.
			try {
				mSortCursor = new PinyinSortCursor(cursor,
						MediaStore.Audio.Media.TITLE);
			} catch (IllegalStateException e) {
				cursor.close();
				return;
			}

			// The first result creates the adapter and attaches it; later results only replace its
			// cursor, closing the previous one.
			if (songsAdapter == null) {
				songsAdapter = new SongsListAdapter(context,
						R.layout.songs_list_item, mSortCursor, mode);
				songsAdapter.setParentView(anchorView);
				if (4 == mode) {
					songsAdapter.setPlaylistId(ownerId);
				}
				songsListView.setAdapter(songsAdapter);
			} else {
				songsAdapter.changeCursor(mSortCursor);
			}
			onSongCountChanged(cursor.getCount());

		}
	}

	/**
	 * notifyForDescendants is true, so a change under any child URI of either table triggers a
	 * reload; unregisterObservers undoes all three registrations.
	 */
	private void registerObservers() {
		context.getContentResolver().registerContentObserver(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true,
				playlistObserver);
		context.getContentResolver().registerContentObserver(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
				mediaObserver);

		MediaChangedReceiver.getInstance().addListener(this);
	}

	/**
	 * These only rebind the visible rows and do not query again.
	 */
	@Override
	public void onMetaChanged() {
		if (songsAdapter != null) {
			songsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayStateChanged() {
		if (songsAdapter != null) {
			songsAdapter.notifyDataSetChanged();
		}
	}

	private void unregisterObservers() {
		context.getContentResolver().unregisterContentObserver(mediaObserver);
		context.getContentResolver()
				.unregisterContentObserver(playlistObserver);

		MediaChangedReceiver.getInstance().removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		// Taps are ignored when there is no cursor, when it is empty, or when the tap is on a
		// header such as the shuffle control.
		if (songsAdapter.getCursor() == null
				|| songsAdapter.getCursor().getCount() == 0
				|| (songsListView.getHeaderViewsCount() > 0 && position < songsListView
						.getHeaderViewsCount())) {
			return;
		}

		ToastManager.getInstance()
				.showQuantityToast(context,
						R.plurals.play_all_songs_to_play,
						songsAdapter.getCount());
		playFrom(position);
		songsAdapter.clearSelection();
	}

	private void playFrom(int position) {
		Cursor cursor = songsAdapter.getCursor();
		int listViewHeaderCount = songsListView
				.getHeaderViewsCount();
		// Header rows are subtracted; for example, with 1 header, position 3 plays cursor row 2.
		int i1 = position - listViewHeaderCount;
		if (i1 >= 0 && i1 < cursor.getCount()) {
			PlayProxy.playCursorFrom(context, cursor,
					i1, 0);
		}
	}

	/**
	 * When the count reaches 0 the window closes itself, except in mode 4, where it stays open.
	 */
	public void onSongCountChanged(int count) {
		songsListView.setSongCount(count, true);
		if (count > 0) {
			playControlTitle
					.setText(MusicUtils
							.getPluralString(
									context,
									R.plurals.header_shuffle_all_songs_to_play,
									count));
		} else if (4 != mode) {
			dismissWindow();
		}
	}

	/**
	 * Observers are removed first so no reload starts during teardown, and the list is detached
	 * before its cursor is closed.
	 */
	protected void dismissWindow() {
		unregisterObservers();
		if (songsListView != null) {
			songsListView.setAdapter(null);
		}
		if (queryHandler != null) {
			queryHandler.cancelOperation(519);
		}
		if (songsAdapter != null) {
			songsAdapter.changeCursor(null);
		}
		this.dismiss();
	}

}
