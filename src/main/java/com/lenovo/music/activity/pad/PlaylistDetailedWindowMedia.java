/*
 * Shows the play queue in a pop-up window as a list the user can drag to reorder or swipe to
 * remove, and tapping a row plays that song. The list reads from playlistEntries, a local copy of
 * QueueManager's queue. reloadPlaylist refreshes that copy whenever QueueChangeReceiver reports a
 * change, and media or play-state changes only redraw the rows. While a drop or a remove is being
 * applied, sorting and removal are switched off in dragController and switched back on afterwards.
 * A clear request is put off while PlayProxy reports adding, and is retried every 300 ms through
 * handler. closeWindow undoes the listener registration that init makes, so the window should be
 * closed through it.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.QueueChangeReceiver;
import com.lenovo.music.business.manager.MediaPlayManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.DragSortController;
import com.lenovo.music.ui.DragSortListView;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.pad.PlayBar;
import com.lenovo.music.utils.LocalMusicDbUtils;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailedWindowMedia extends PopupWindow implements
		MediaChangedReceiver.MediaChangedListener,
		QueueChangeReceiver.QueueChangeListener {
	private static final String TAG = "PlaylistDetailedWindow";
	/**
	 * Message code for a deferred clear request; both confirmClickListener and handler post it
	 * with a 300 ms delay.
	 */
	private static final int CLEAR_PLAY_LIST = 300;
	private TextView headerText;
	private TextView emptyView;
	private ImageView addListButton;
	private View contentView;
	private Context context;
	private View mainView;
	private View detailedContent;
	private DragSortListView playlistView;
	private DragSortController dragController;
	private QueueAdapter adapter;
	private MediaPlayerActivity.PlaylistWindowListener callback;
	private PlayBar.PlayBarCallback playBarCallback;
	// set after an item is removed; the next reload re-enables dragging
	private boolean needsRefresh = false;

	/**
	 * Local copy of the queue that backs the adapter. reloadPlaylist and drops replace it
	 * wholesale, removeItem drops single rows, and closeWindow empties it.
	 */
	private List<MusicItem> playlistEntries = new ArrayList<MusicItem>();
	/**
	 * Bound to addListButton only while the queue is empty. It opens the add-list window over
	 * mainView, anchored at its top-left corner.
	 */
	private View.OnClickListener addListClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LocalAddListWindow pop = new LocalAddListWindow(context, 0);
			pop.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
		}
	};
	/**
	 * Bound to addListButton only while the queue has entries. It asks for confirmation, and only
	 * the OK button acts, through confirmClickListener; cancelling or touching outside just closes
	 * the dialog.
	 */
	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CommonDialog.Builder builder = new CommonDialog.Builder(context);
			builder.setPositiveButton(
					context.getResources().getString(R.string.dialog_ok_button_text),
					confirmClickListener);
			builder.setNegativeButton(
					context.getResources().getString(R.string.dialog_cancel_button_text),
					null);
			builder.setMessage(context.getResources().getString(R.string.wifi_only_tips));
			builder.setTitle(context.getResources().getString(
					R.string.media_player_clear_list_text));
			CommonDialog clearDialog = builder.create();
			clearDialog.setCanceledOnTouchOutside(true);
			clearDialog.setCancelable(true);
			clearDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			clearDialog.show();
		}
	};
	private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int button) {
			// BUTTON1 is DialogInterface's positive-button constant; every other button is
			// ignored.
			if (button == DialogInterface.BUTTON1) {
				// 清除歌曲列表中的所有歌曲
				if (!PlayProxy.isAdding()) {
					MediaPlayManager.getInstance(context).stop();
					MediaPlayManager.getInstance(context).stopNotification();
					QueueManager.getInstance(context).clearQueue();
				} else {
					// Dropping any pending request first means that confirming several times
					// leaves a single retry queued.
					if (handler.hasMessages(CLEAR_PLAY_LIST)) {
						handler.removeMessages(CLEAR_PLAY_LIST);
					}
					handler.sendEmptyMessageDelayed(CLEAR_PLAY_LIST, 300);
				}
			}
		}
	};
	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * this window.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_PLAY_LIST:
				// Runs only if adding has finished by then. Otherwise the clear request is posted
				// again after the same delay.
				if (!PlayProxy.isAdding()) {
					MediaPlayManager.getInstance(context).stop();
					MediaPlayManager.getInstance(context).stopNotification();
					QueueManager.getInstance(context).clearQueue();
				} else {
					sendEmptyMessageDelayed(CLEAR_PLAY_LIST, 300);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Playback starts on a new thread so the UI thread is not held up. position indexes the queue
	 * directly, because playlistEntries mirrors the queue's order.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PlayProxy.playPosition(context, position);
				}
			}).start();
		}
	};
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removal and sorting are blocked while the item goes away. removeItem turns removal
			// back on, and sets needsRefresh so the next reload turns sorting back on as well.
			dragController.setRemoveEnabled(false);
			dragController.setSortEnabled(false);
			removeItem(which);
		}
	};
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row back in its own place changes nothing, and the controller stays
			// enabled.
			if (from != to) {
				dragController.setSortEnabled(false);
				dragController.setRemoveEnabled(false);
				// Reorders by rotating the order values across the range from..to, which sortQueue
				// then applies. Example with orders A10 B20 C30 D40, dragging from 3 to 1: the
				// loop gives B30 and C40, then D takes 20, so the sorted order is A D B C.
				// Dragging from 1 to 3 instead gives D30, C20 and B40, which sorts to A C D B.
				List<MusicItem> mQueuePlayList = QueueManager.getInstance(context).getQueue();
				MusicItem mEntry = QueueManager.getInstance(context).getCurrentEntry();
				int temp;
				if (from > to) {
					temp = mQueuePlayList.get(to).getOrder();
					for (int i = to; i < from; i++) {
						mQueuePlayList.get(i).setOrder(mQueuePlayList.get(i + 1).getOrder());
					}
					mQueuePlayList.get(from).setOrder(temp);
				} else {
					temp = mQueuePlayList.get(to).getOrder();
					for (int i = to; i > from; i--) {
						mQueuePlayList.get(i).setOrder(mQueuePlayList.get(i - 1).getOrder());
					}
					mQueuePlayList.get(from).setOrder(temp);
				}
				// Builds "audioId_online_order" records for every index between from and to,
				// joined with "|", for example "5_0_30|7_1_40|9_0_20", so the database is told
				// only about the rows whose order changed.
				StringBuffer orderStr = new StringBuffer();
				int beginTmp, endTmp;
				beginTmp = from;
				endTmp = to;
				if (from > to) {
					beginTmp = to;
					endTmp = from;
				}
				for (int i = beginTmp; i <= endTmp; i++) {
					long audioId = mQueuePlayList.get(i).getAudioId();
					int isOnline = mQueuePlayList.get(i).isOnline() == true ? 1 : 0;
					orderStr.append(audioId + "_" + isOnline + "_" + mQueuePlayList.get(i).getOrder() + "|");
				}
				// Strips the trailing "|" left by the loop.
				String newOlder = orderStr.substring(0, orderStr.length() - 1);
				if (!TextUtils.isEmpty(orderStr)) {
					LocalMusicDbUtils.updateAllOrder(context, newOlder);
				}
				// The queue is re-sorted by the new order values, and the local copy is rebuilt
				// from it.
				QueueManager.getInstance(context).sortQueue();
				playlistEntries.clear();
				playlistEntries.addAll(QueueManager.getInstance(context).getQueue());

				// 保证拖动的时候 current 不变
				QueueManager.getInstance(context).moveToEntry(mEntry);
				adapter.notifyDataSetChanged();
				// Dragging is re-enabled only once the adapter has the new order.
				dragController.setSortEnabled(true);
				dragController.setRemoveEnabled(true);
			}
		}
	};

	/**
	 * init runs straight away; it casts context to Activity, so an Activity is required here. It
	 * also registers listeners, which only closeWindow removes.
	 */
	public PlaylistDetailedWindowMedia(Context context,
			MediaPlayerActivity.PlaylistWindowListener callback, View mainView) {
		super(context);
		this.mainView = mainView;
		this.callback = callback;
		init(context);
	}

	private void init(Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.playlist_detailed_window_layout, null);
		this.context = context;
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		Rect frame = new Rect();
		((Activity) this.context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// Height is the status bar's top offset plus the bar-height dimension, for example 25 + 64
		// = 89 px, so the window covers just that strip.
		int statusBarHeight = frame.top;
		final int headerHeight = (int) (statusBarHeight + context.getResources()
				.getDimension(R.dimen.mediaplayer_bar_height));
		setHeight(headerHeight);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x1A1A1A);
		setBackgroundDrawable(dw);

		// Every touch on the content is consumed. Lifting a finger to the left of
		// detailed_content's left edge closes the window.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.findViewById(R.id.detailed_content).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < width) {
						closeWindow();
					}
				}
				return true;
			}
		});
		// Back closes the window and is consumed; all other keys pass through.
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					res = true;
				}
				return res;
			}
		});

		// Tells the owner that the list opened; closeWindow sends the matching close call to the
		// same callback.
		if (callback != null) {
			callback.onPlaylistOpened();
		} else if (playBarCallback != null) {
			playBarCallback.onPlaylistOpened();
		}
		detailedContent = contentView.findViewById(R.id.detailed_content);
		detailedContent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_down_in));
		playlistView = (DragSortListView) contentView
				.findViewById(R.id.mediaplay_playlist);
		playlistView.setVerticalScrollbarPosition(DragSortListView.SCROLLBAR_POSITION_LEFT);
		playlistView.setTextFilterEnabled(false);
		emptyView = (TextView) contentView.findViewById(R.id.empty_view);
		headerText = (TextView) contentView.findViewById(R.id.media_list_item);
		addListButton = (ImageView) contentView.findViewById(R.id.media_add_list);
		playlistView.setOnItemClickListener(itemClickListener);
		// The same controller acts as both the float-view manager and the touch listener, so it
		// decides when a drag or a swipe-remove begins.
		dragController = createDragController(playlistView);
		playlistView.setFloatViewManager(dragController);
		playlistView.setOnTouchListener(dragController);
		playlistView.setDropListener(dropListener);
		playlistView.setRemoveListener(removeListener);
		adapter = new QueueAdapter();
		playlistView.setAdapter(adapter);
		// The list is filled once before the receivers are registered; after that, each queue
		// change triggers a reload.
		reloadPlaylist();
		registerReceivers();
	}

	/**
	 * Copies the queue, updates the count in the header, and chooses the button's icon and action:
	 * add-list when the queue is empty, clear when it is not. It also re-enables dragging after a
	 * removal.
	 */
	private void reloadPlaylist() {
		Log.i(TAG, "-----> loadPalylistData");
		playlistEntries.clear();
		playlistEntries.addAll(QueueManager.getInstance(context).getQueue());
		adapter.notifyDataSetChanged();
		headerText.setText(MusicUtils.getPluralString(context, R.plurals.media_play_list, playlistEntries.size()));
		if (playlistEntries.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			addListButton.setImageResource(R.drawable.ic_action_book);
			addListButton.setOnClickListener(addListClickListener);
		} else {
			emptyView.setVisibility(View.GONE);
			addListButton.setImageResource(R.drawable.ic_action_discard);
			addListButton.setOnClickListener(clearClickListener);
			if (needsRefresh) {
				dragController.setRemoveEnabled(true);
				dragController.setSortEnabled(true);
				needsRefresh = false;
			}
		}
	}

	private void registerReceivers() {
		MediaChangedReceiver.getInstance().addListener(this);
		QueueChangeReceiver.getInstance().addListener(this);
	}

	private void unregisterReceivers() {
		MediaChangedReceiver.getInstance().removeListener(this);
		QueueChangeReceiver.getInstance().removeListener(this);
	}

	/**
	 * Only redraws, so the playing marker follows the current track; the list contents are left as
	 * they are.
	 */
	@Override
	public void onMetaChanged() {
		Log.i(TAG, "-----> onMediaChanged");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayStateChanged() {
		Log.i(TAG, "-----> onPlayStateChanged");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dragging starts from the info_view handle, and sorting and removal are both enabled from the
	 * start.
	 */
	public DragSortController createDragController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.info_view);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(2);
		controller.setRemoveMode(1);
		return controller;
	}

	/**
	 * The local copy is updated first so the row disappears at once. The queue entry at the same
	 * position is read before calling removeFromQueue, and the toast shows only if that song is no
	 * longer in the queue afterwards.
	 */
	private void removeItem(int position) {
		Log.i(TAG, "-----> removeItem");
		if (playlistEntries.isEmpty() || playlistEntries.size() < position) {
			// An empty list leaves both the queue and the view unchanged.
			return;
		}

		playlistEntries.remove(position);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MusicPreferences.putBoolean(context,
				"media_queue_v3.0.x_tip", true);

		QueueManager queueManager = QueueManager.getInstance(context);
		MusicItem entry = queueManager.getEntryAt(position);

		MusicProxy.removeFromQueue(position);

		// Lets the next reloadPlaylist re-enable sorting, which stays off until the queue reports
		// its change.
		needsRefresh = true;
		if (entry != null
				&& !queueManager.containsEntry(entry.getAudioId(),
						entry.isOnline())) {
			String tipStr = context.getString(R.string.playlist_remove_song,
					entry.getTrackName());
			ToastManager.getInstance().showToast(context, tipStr);
		}
		headerText.setText(MusicUtils.getPluralString(context, R.plurals.media_play_list, playlistEntries.size()));
		// Only removal comes back on here; sorting waits for the reload.
		dragController.setRemoveEnabled(true);
	}

	@Override
	public void onQueueChanged() {
		Log.i(TAG, "-----> onQueueChanged");
		if (adapter != null) {
			reloadPlaylist();
		}
	}

	/**
	 * Reads playlistEntries directly. getItemId always returns 0, so item ids carry no meaning for
	 * this list.
	 */
	private class QueueAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return playlistEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return playlistEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in their tag, so the findViewById lookups
			// run only when a row is first inflated.
			final MusicItem musicEntry = playlistEntries.get(position);
			ViewHolder viewItem = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.media_player_list_item, parent, false);
				viewItem = new ViewHolder();
				viewItem.titleText = (TextView) view
						.findViewById(R.id.songlist_song_name_text);
				viewItem.artistText = (TextView) view
						.findViewById(R.id.songlist_artist_text);
				viewItem.albumText = (TextView) view
						.findViewById(R.id.songlist_album_text);
				viewItem.indicatorFrame = (FrameView) view
						.findViewById(R.id.play_indicator_frame);
				viewItem.durationText = (TextView) view
						.findViewById(R.id.songlist_duration);
				view.setTag(viewItem);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}
			String songName = null;
			// Names that MusicUtils treats as unknown are replaced by localized placeholders, and
			// the same is done for artist and album below.
			if (MusicUtils.isUnknownName(musicEntry.getTrackName())) {
				songName = context.getString(R.string.online_hot_unknown_song);
			} else {
				songName = musicEntry.getTrackName();
			}
			viewItem.titleText.setText(songName);
			String artistName = null;
			if (MusicUtils.isUnknownName(musicEntry.getArtistName())) {
				artistName = context.getString(R.string.unknown_artist_name);
			} else {
				artistName = musicEntry.getArtistName();
			}
			viewItem.artistText.setText(artistName);
			String albumName = null;
			if (MusicUtils.isUnknownName(musicEntry.getAlbumName())) {
				albumName = context.getString(R.string.unknown_album_name);
			} else {
				albumName = musicEntry.getAlbumName();
			}
			viewItem.albumText.setText(albumName);
			// Online entries show a fixed label. Local durations are in milliseconds and divided
			// into seconds, for example 215000 becomes 215.
			if (musicEntry.isOnline()) {
				viewItem.durationText.setText(context.getResources().getString(R.string.media_list_total));
			} else {
				String totaltime = MusicUtils.formatDuration(context, (long) (musicEntry.getDuration() / 1000));
				viewItem.durationText.setText(totaltime);
			}
			// The playing marker needs both the audio id to match and the online flag to equal
			// isCurrentOnline().
			if (MusicProxy.getAudioId() == musicEntry.getAudioId()
					&& MusicProxy.isCurrentOnline() == musicEntry.isOnline()) {
				viewItem.indicatorFrame.setVisibility(View.VISIBLE);
				if (MusicProxy.isPlaying()) {
					viewItem.indicatorFrame.startAnimations();
				} else {
					viewItem.indicatorFrame.startAnimations();
					viewItem.indicatorFrame.stopAnimations();
				}
			} else {
				// Rows for other songs must hide the indicator, since a recycled row may have been
				// showing it.
				viewItem.indicatorFrame.stopAnimations();
				viewItem.indicatorFrame.setVisibility(View.GONE);
			}
			return view;
		}

		class ViewHolder {
			private TextView titleText, artistText, albumText, durationText;
			private FrameView indicatorFrame;
		}
	}

	/**
	 * Starts the slide-out animation, removes the receivers, notifies the callback, detaches the
	 * adapter and empties the local copy before dismissing.
	 */
	public void closeWindow() {
		detailedContent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_down_out));
		unregisterReceivers();
		if (callback != null) {
			callback.onPlaylistClosed();
		} else if (playBarCallback != null) {
			playBarCallback.onPlaylistClosed();
		}
		if (playlistView != null) {
			playlistView.setAdapter(null);
		}
		if (playlistEntries != null) {
			playlistEntries.clear();
		}
		dismiss();
	}
}
