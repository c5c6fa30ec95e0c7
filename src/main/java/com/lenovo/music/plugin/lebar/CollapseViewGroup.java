/*
 * Runs an expanded player panel: a background layer, a play bar, a playlist that can be dragged to
 * reorder or swiped to remove, and a seek bar with time labels. Inflation wires the children,
 * fills a local list from the play queue and starts a progress timer if music is playing.
 * Attaching registers the broadcast receivers, and detaching unregisters them, cancels the timer
 * and releases the wake lock. Play-state, queue, metadata and screen broadcasts drive the
 * refreshes, while a 400 ms timer posts to a handler that redraws the progress. Animation
 * callbacks keyed by event and action ids toggle group visibility and report height offsets.
 */
package com.lenovo.music.plugin.lebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.manager.MediaPlayManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.DragSortController;
import com.lenovo.music.ui.DragSortListView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LocalMusicDbUtils;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares its state across the handlers and receivers below: items, the timer pair, the pending
 * flags, screenOn and the wake lock are all read and written from several of them.
 */
public class CollapseViewGroup extends FrameBase implements View.OnClickListener{ 
    /**
     * Refilled from QueueManager on inflation, in reloadQueue and after a drop, and shortened
     * directly by removeItem. It holds the queue's elements in a separate list, so changes to it
     * do not change the queue.
     */
    List<MusicItem> items = new ArrayList<MusicItem>();

	BackgroundDrawable background;
	PlayBar playBar;
	ContentPanel contentPanel;
	
	DragSortListView playlistView;
	PlayListAdapter playlistAdapter;
	
	DragSortController dragController;
	
	SeekBar seekBar;
	MySeekBarChangeListener seekListener;
	TextView currentTimeView;
	TextView totalTimeView;
	TextView summaryView;
    ImageView clearAllButton;
	
    CommonDialog dialog;
	EditText focusField;
	public CollapseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onFirstLayout() {
        // A negative y scroll shifts the background content down by the panel height minus the bar
        // height. For example, with a 1200 px panel and a 150 px bar it scrolls to (0, -1050),
        // which leaves only the bar-sized strip at the top.
        background.scrollTo(0, -getHeight()+playBar.getHeight());
	}
	

	

	/**
	 * Cleared on ACTION_SCREEN_OFF and set on ACTION_SCREEN_ON; the timer is only restarted while
	 * it is true.
	 */
	private boolean screenOn = true;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// While PlaybackEventHub.isPlaying() is true, size changes are ignored and the
		// first-layout flag stays as it is.
		if(PlaybackEventHub.isPlaying()){
		    return;
		}
		// Only a height change re-arms the first-layout flag, because the background offset in
		// onFirstLayout depends on getHeight() alone.
		if(h!=oldh) setFirstLayout(true);
		
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Registered here rather than on attach, so focus-field and wake-lock changes from hub
		// events are tied to this inflated instance.
		PlaybackEventHub.addStatusListener(playerEventListener);
	    focusField =(EditText) this.findViewById(R.id.focus_control);
	    // The focus field starts out unable to take focus; notifyEnd for event "1" is what makes
	    // it focusable and requests focus.
	    focusField.setFocusable(false);
	    focusField.setFocusableInTouchMode(false);
	    focusField.clearFocus();
		background = (BackgroundDrawable)findViewById(R.id.bgdrawable_container);
		playBar =(PlayBar)findViewById(R.id.playbar_container1);
		contentPanel = (ContentPanel)findViewById(R.id.playcontent_container);
		summaryView = (TextView) findViewById(R.id.playlist_list_summary);
		playBar.setPlayBar2GroupListener(playBarListener);
		findViewById(R.id.playlist_back).setOnClickListener(this);
		playlistView = (DragSortListView) findViewById(R.id.mediaplay_playlist);
		playlistView.setOnItemClickListener(itemClickListener);
		// remove it , before add
		items.clear();
		items.addAll(QueueManager.getInstance(getContext()).getQueue());
		playlistAdapter = new PlayListAdapter(getContext());
		playlistAdapter.updatePlayList(items, playlistView);
		playlistView.setAdapter(playlistAdapter);
		playlistAdapter.registerReceiver();
		// The literal 10 equals HANDLER_LOAD_DB, so 50 ms later loadHandler calls
		// playlistAdapter.refreshList().
		loadHandler.sendEmptyMessageDelayed(10, 50);
		
		dragController = createDragController(playlistView);

		playlistView.setFloatViewManager(dragController);
		playlistView.setOnTouchListener(dragController);
		playlistView.setDropListener(dropListener);
		playlistView.setRemoveListener(removeListener);
		
		clearAllButton = (ImageView)findViewById(R.id.playlist_clearall);
		clearAllButton.setOnClickListener(clearAllListener);
		
		currentTimeView = (TextView) findViewById(R.id.group_currenttime);
		totalTimeView = (TextView) findViewById(R.id.group_totaltime);
		seekBar = (SeekBar) findViewById(R.id.group_seek);
		
		seekListener = new MySeekBarChangeListener();
		seekBar.setOnSeekBarChangeListener(seekListener);
		// Progress is kept in thousandths of the duration; updateProgress and the seek listener
		// both use this 0..1000 scale.
		seekBar.setMax(1000);
		// startTimer cancels any running timer first, so starting again here and in
		// onAttachedToWindow does not stack two timers.
		if (MusicProxy.isPlaying()) {
			startTimer();
		}
		refreshHeader();
		updateProgress();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with unregisterReceivers in onDetachedFromWindow; each receiver registered here
		// is unregistered there.
		registerReceivers();
        MusicApp.getMainActivity().setSlidingEnabled(true);
		// The null check covers an attach before inflation has assigned seekBar. The screenOn
		// check keeps the timer off while the screen is dark.
		if (seekBar != null && MusicProxy.isPlaying() && screenOn) {
			startTimer();
		}
		updateWakeLockState();
	}
	
	public void pausePlayBar() {
	    // Forwards to the play bar's clickNext; does nothing until inflation has assigned playBar.
	    if (playBar!=null) playBar.clickNext();
	}
	
	public void resumePlayBar() {
	    // Forwards to the play bar's clickPrevious under the same null guard.
	    if (playBar!=null) playBar.clickPrevious();
	}
	
	
	public void stopPlayBar() {
	    // Forwards to the play bar's pauseIfPlaying under the same null guard.
	    if (playBar!=null) playBar.pauseIfPlaying();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Also unregisters the adapter's own receiver, which was registered in onFinishInflate.
		unregisterReceivers();
		cancelTimer();
		releaseWakeLock();
		if (MusicApp.getMainActivity()!=null)
		    MusicApp.getMainActivity().setSlidingEnabled(true);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Registers five receivers: play state, queue change, metadata (two actions), system screen
	 * events and the app's screen-state action.
	 */
	private void registerReceivers() {
		// play state change
        IntentFilter videoChangeFilter = new IntentFilter();
        videoChangeFilter.addAction("com.lenovo.music.playstatechanged_action");
        getContext().registerReceiver(playStateReceiver, videoChangeFilter);
		
		// queue change
        IntentFilter queueFilter = new IntentFilter();
        queueFilter.addAction("com.lenovo.music.queuechanged_action");
        getContext().registerReceiver(queueChangeReceiver, queueFilter);
            
		// metachange	
        IntentFilter trackFilter = new IntentFilter();
        trackFilter.addAction("com.lenovo.music.metachanged_action");
        trackFilter.addAction("com.lenovo.music.getrealmusic_action");
        getContext().registerReceiver(metaChangeReceiver, trackFilter);
		
		// screen lock/unlock
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(screenReceiver, intentFilter);
		
        IntentFilter homemaybefilter = new IntentFilter();
        homemaybefilter.addAction("com.lenovo.music.update_screen_state_action");
        getContext().registerReceiver(screenStateReceiver, homemaybefilter);
	}
	
	private void unregisterReceivers() {
		// The adapter can be null here if the view detaches before inflation created it.
		if (playlistAdapter!=null)
			playlistAdapter.unregisterReceiver();

	        getContext().unregisterReceiver(playStateReceiver);
	        getContext().unregisterReceiver(queueChangeReceiver);
	        getContext().unregisterReceiver(metaChangeReceiver);
	        getContext().unregisterReceiver(screenReceiver);
	        getContext().unregisterReceiver(screenStateReceiver);
	}
	
	@Override
	public void onDone(ActionEntity en) {
	}

	@Override
	public void onStart(ActionEntity en) {
		String eventid = en.getString("eventid");
		if ("1".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 15:
					findViewById(R.id.group_seek_group).setVisibility(View.VISIBLE);
					break;
			}
		} else if ("2".equals(eventid) || "6".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 15:
					findViewById(R.id.group_seek_group)
							.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	@Override
	public void onFinish(ActionEntity en) {
		String eventid = en.getString("eventid");
		if ("1".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 15:
					findViewById(R.id.group_seek_group).setVisibility(View.VISIBLE);
					break;
			}
		} else if ("2".equals(eventid) || "6".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 15:
					findViewById(R.id.group_seek_group).setVisibility(View.INVISIBLE);
					break;
			}
		} else if ("3".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 1:
					findViewById(R.id.group_playlist).setVisibility(View.VISIBLE);
					break;
				case 2:
					findViewById(R.id.group_playzone).setVisibility(View.INVISIBLE);
					break;
			}
		} else if ("4".equals(eventid) || "8".equals(eventid)) {
			int actionid = en.getInt("actionid");
			switch (actionid) {
				case 1:
					findViewById(R.id.group_playlist).setVisibility(View.INVISIBLE);
					break;
				case 2:
					findViewById(R.id.group_playzone).setVisibility(View.VISIBLE);
					break;
			}
		}
	}


	@Override
	public void onQueryValue(ActionEntity entity, String type) {
		String eventid = entity.getString("eventid");
		if ("1".equals(eventid)) {
			String actionid = entity.getString("actionid");
			if("1".equals(actionid)){
				if ("key_fy".equals(type)) {
					entity.put("value_fy", playBar.getHeight() - getHeight());
				}else if("key_dy".equals(type)){
					entity.put("value_dy", getHeight() - playBar.getHeight());
				}
			}
		} else if ("2".equals(eventid) || "6".equals(eventid)) {
			String actionid = entity.getString("actionid");
			if("1".equals(actionid)){
				if("key_dy".equals(type)){
					entity.put("value_dy", playBar.getHeight() - getHeight());
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.playlist_back:
                // The back control only requests the next event while the playlist is not switched
                // off in the hub.
                if (!PlaybackEventHub.isPlaylistOff()) {
                    LebarEventRequester.requestNext(PlaybackEventHub.getMainDispatcher());
                }
				break;
		}
		
	}
    
    /**
     * The summary count comes from MusicProxy.getQueueSize(), while the clear button's enabled
     * state follows the local items list. The two agree only once items has been reloaded.
     */
    private void refreshHeader() {
        int count = MusicProxy.getQueueSize();
        final String line2Str = MusicUtils.getPluralString(getContext(), R.plurals.media_playlist_title_count_songs, count);        
        summaryView.setText(line2Str);
        summaryView.setVisibility(View.VISIBLE);
        if(MusicProxy.getQueueSize()==0){
            // The clear image resource is assigned only in the empty-queue case.
            clearAllButton.setImageResource(R.drawable.media_player_list_clear_bg);
        }
        if (items.isEmpty()) {
            clearAllButton.setEnabled(false);
        } else {
            clearAllButton.setEnabled(true);
        }
    }
    

	/**
	 * Reorders the queue by rewriting order values rather than by moving list elements, then lets
	 * QueueManager sort on them.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop in place changes nothing, so the list is only redrawn.
				if (from == to) {
					playlistAdapter.notifyDataSetChanged();
				} else {
					// Dragging and swiping are disabled while orders are rewritten and re-enabled
					// at the end of this branch.
					dragController.setSortEnabled(false);
					dragController.setRemoveEnabled(false);
					int i;
					List<MusicItem> mQueuePlayList = QueueManager.getInstance(getContext()).getQueue();
                    // The current entry is captured before sorting, so moveToEntry can point
                    // playback back at the same song once its index has changed.
                    MusicItem mEntry = QueueManager.getInstance(getContext()).getCurrentEntry();
                    
					// Moving up rotates the order values in [to, from] by one step. For orders
					// [10,20,30,40] with from=3 and to=1 this gives [10,30,40,20], so ascending
					// orders place the moved item at index 1.
					if (from > to) {
						int tOrder = mQueuePlayList.get(to).getOrder();
						for (i = to; i < from; i++) {
							mQueuePlayList.get(i).setOrder(mQueuePlayList.get(i + 1).getOrder());
						}
						mQueuePlayList.get(from).setOrder(tOrder);
					} else {
						// Moving down rotates the other way. For orders [10,20,30,40] with from=1
						// and to=3 this gives [10,40,20,30], so ascending orders place the moved
						// item at index 3.
						int tOrder = mQueuePlayList.get(to).getOrder();
						for (i = to; i > from; i--) {
							mQueuePlayList.get(i).setOrder(mQueuePlayList.get(i - 1).getOrder());
						}
						mQueuePlayList.get(from).setOrder(tOrder);
					}
					// Only the rows between from and to changed, so only they are written, each as
					// audioId_online_order followed by "|" (for example "12_0_30|45_1_40" once
					// trimmed).
					StringBuffer orderStr = new StringBuffer();
					for (i = from > to ? to : from; i <= (from < to ? to : from); i++) {
						orderStr.append(mQueuePlayList.get(i).getAudioId()
								+ "_" + (mQueuePlayList.get(i).isOnline() ? 1 : 0) + "_"
								+ mQueuePlayList.get(i).getOrder() + "|");
					}
					// Drops the trailing separator. Since from differs from to, at least two rows
					// were appended, so the buffer is never empty here.
					String newOlder =orderStr.substring(0,orderStr.length()-1);
					if (!TextUtils.isEmpty(orderStr)) {
						LocalMusicDbUtils.updateAllOrder(getContext(), newOlder);
					}
					QueueManager.getInstance(getContext()).sortQueue();

                    // Rebuilds the local list from the sorted queue so the adapter shows the new
                    // order.
                    items.clear();
                    items.addAll(QueueManager.getInstance(getContext()).getQueue());
                    QueueManager.getInstance(getContext()).moveToEntry(mEntry);
					playlistAdapter.notifyDataSetChanged();
					dragController.setSortEnabled(true);
					dragController.setRemoveEnabled(true);
				}
			}
	};

	/**
	 * The row is removed from items first so the list updates at once; the queue removal follows
	 * through MusicProxy.
	 */
	private void removeItem(int position) {
        items.remove(position);
	    playlistAdapter.notifyDataSetChanged();
	        // Records a preference flag once any song has been removed from the queue.
	        MusicPreferences.putBoolean(getContext(), "media_queue_v3.0.x_tip", true);
        QueueManager queueManager = QueueManager.getInstance(getContext());
        // The entry is read from QueueManager by position before removeFromQueue, so its name is
        // still available for the toast.
        final MusicItem entry = queueManager.getEntryAt(position);
        MusicProxy.removeFromQueue(position);
        // Tells the next reloadQueue (driven by the queue-change broadcast) to re-enable drag sort
        // and remove.
        refreshPending = true;
        // The toast is shown only when no other queue entry has the same audio id and online flag,
        // so removing one of two duplicates is silent.
        if (entry != null
                && !queueManager.containsEntry(entry.getAudioId(),
                        entry.isOnline())) {
        	String tipStr = getContext().getString(R.string.playlist_remove_song,
                    entry.getTrackName());
	        ToastUtils.showToast(getContext(), tipStr);
        }
    }
	
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override 
		public void remove(int which) {
			// Both drag modes stay off until reloadQueue sees refreshPending, so a second removal
			// cannot start before the queue is reloaded.
			dragController.setRemoveEnabled(false);
			dragController.setSortEnabled(false);
			removeItem(which);
		}
	};

	public DragSortController createDragController(DragSortListView dslv) {
		// Rows are dragged by the info_view handle; the numeric remove and drag-init modes are
		// passed through as they are.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.info_view );
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setRemoveMode(2);
		controller.setDragInitMode(1);
		return controller;
	}
	

	ViewEventListener playBarListener = new ViewEventListener() {
		@Override
		public void onViewEvent(View view, String path, boolean isSetted) {
			// Forwards each play bar view event to the background, which updates its default
			// drawable from the given path and flag.
			background.setDefaultDrawable(view, path, isSetted);
		}
	};
	
	private final int DEFALUT_TIMER_PERIOD = 400;

	private TimerTask refreshTask;
	private Timer timer;
	/**
	 * Runs on the Timer's thread and only posts a message, so updateProgress runs on the handler's
	 * thread instead of the timer thread.
	 */
	class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// Removing a pending update first keeps at most one MSG_UPDATE_UI in the queue if the
			// handler falls behind.
			if (uiHandler.hasMessages(MSG_UPDATE_UI)) {
				uiHandler.removeMessages(MSG_UPDATE_UI);
			}
			uiHandler.sendEmptyMessage(MSG_UPDATE_UI);
		}
	}
	
	private final int MSG_UPDATE_UI = 1;
	/**
	 * Created during construction with no explicit looper, so it binds to the looper of the thread
	 * that builds the view.
	 */
	private final Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_UPDATE_UI:
				// Skips updates while the user drags the thumb, so the timer does not pull it back
				// to the playback position.
				if (seekListener.isTracking()) {
					return;
				}
				updateProgress();
				break;
			}
		}
	};
	
	private void startTimer() {
	    Log.d("timer","CollapseViewGroup startCurrentTimer is in.");
		// cancelTimer nulls both fields, so a new Timer and task are always made. A cancelled
		// TimerTask cannot be scheduled again.
		cancelTimer();
		if (timer == null) {
			// A daemon timer, so it does not keep the process alive; the first run is immediate,
			// then every 400 ms.
			timer = new Timer(true);
		}
		if (refreshTask == null) {
			refreshTask = new ProgressTimerTask();
		}
		timer.schedule(refreshTask, 0, DEFALUT_TIMER_PERIOD);
		Log.d("timer","CollapseViewGroup startCurrentTimer is end.");
	}

	private void cancelTimer() {
	    Log.d("timer","CollapseViewGroup cancelCurrentTimer is in.");
		if (refreshTask != null) {
			refreshTask.cancel();
			// Nulling both fields is what the receivers test (refreshTask == null && timer ==
			// null) to tell that no timer is running.
			refreshTask = null;
		}
		if (timer != null) {
	
			timer.cancel();
			timer = null;
		}
	}
	
    /**
     * Any exception from the proxy calls is printed and the remaining views keep their previous
     * values.
     */
    private void updateProgress() {

		try {
			// The seek bar accepts input only while MusicProxy reports the track as prepared.
			if (MusicProxy.isPrepared()) {
				seekBar.setEnabled(true);
			} else {
				seekBar.setEnabled(false);
			}
			// The displayed position is the smaller of getCurrentPosition() and getDuration(), so
			// the current time never exceeds the total.
			long position = MusicProxy.getCurrentPosition() > MusicProxy
					.getDuration() ? MusicProxy
					.getDuration() : MusicProxy.getCurrentPosition();
			currentTimeView.setText(MusicUtils.formatDuration(getContext(),
					(position / 1000)));
			totalTimeView.setText(MusicUtils.formatDuration(getContext(),
					(long) (MusicProxy.getDuration() / 1000)));
			// Uses the unclamped position, and SeekBar clamps values above its max of 1000. For
			// example, 60000 ms of 240000 ms gives 250. A zero duration leaves progress at 0.
			int progress = 0;
			if (MusicProxy.getDuration() > 0) {
				progress = (int) (1000 * ((float) MusicProxy
						.getCurrentPosition() / (float) MusicProxy
						.getDuration()));
			}
			seekBar.setProgress(progress);
			updateSecondaryProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateSecondaryProgress() {
		long progress = 0;
		// Only online tracks show buffering; local tracks always have a secondary progress of 0.
		if (MusicProxy.isCurrentOnline()) {
			progress = MusicProxy.getBufferedPosition();
			// Skips the call when the value is unchanged.
			if (progress != seekBar.getSecondaryProgress()) {
				seekBar.setSecondaryProgress((int) progress);
			}
		} else {
			seekBar.setSecondaryProgress(0);
		}
	}
	
	/**
	 * Message codes for loadHandler: 10 refreshes the adapter's list, 0 reloads the queue.
	 */
	private final int HANDLER_LOAD_DB = 10;
	private final int HANDLER_LOAD_QUEUE = 0;
	private void postLoadMessage(int token,boolean loadingVisiable,long delay) {
		// Dropping any pending queue reload coalesces bursts of queue broadcasts into a single
		// reload.
		loadHandler.removeMessages(HANDLER_LOAD_QUEUE);
		Message message = loadHandler.obtainMessage();
		message.what = HANDLER_LOAD_QUEUE;
		message.arg1 = token;
		message.obj = loadingVisiable;
		loadHandler.sendMessageDelayed(message, delay);
	}

	/**
	 * Rebuilds items from QueueManager, then applies at most one follow-up in priority order:
	 * re-enable dragging after a removal, scroll to the bottom, or scroll to the playing row.
	 */
	private void reloadQueue() {
		items.clear();
		items.addAll(QueueManager.getInstance(getContext()).getQueue());
		if (items.isEmpty()) {
		    clearAllButton.setEnabled(false);
			playlistAdapter.notifyDataSetChanged();
			refreshHeader();

		} else {
            clearAllButton.setEnabled(true);
			playlistAdapter.notifyDataSetChanged();
			refreshHeader();
			if (refreshPending) {
				dragController.setRemoveEnabled(true);
				dragController.setSortEnabled(true);
				refreshPending = false;
			} else if (scrollPending) {
				scrollToBottom();
				scrollPending = false;
			} else {
				scrollToPlayingItem();
			}
		}
	}
	
	private void scrollToBottom() {
		if (playlistView == null || playlistAdapter == null)
			return;
		// Jumps to the last row of the adapter.
		playlistView.setSelection(playlistAdapter.getCount() - 1);
	}
	
	private void scrollToPlayingItem() {
		if (playlistView == null || playlistAdapter == null)
			return;
		int playPositon = MusicProxy.getPosition();

		// For example, with the first visible row at 10, position 8 is more than one row above it
		// and is jumped to, while position 9 is scrolled to smoothly.
		switch (MusicProxy.getPlayMode()) {
		case 0:
		case 1:
			// For play modes 0 and 1, a target more than one row outside the visible range is
			// jumped to, while a nearer one is scrolled to smoothly. Mode 2 always jumps, and other
			// modes do nothing.
			if (playPositon < playlistView.getFirstVisiblePosition() - 1) {
				playlistView.setSelection(playPositon);
			} else if (playPositon > playlistView.getLastVisiblePosition() + 1) {
				playlistView.setSelection(playPositon);
			} else {
				playlistView.smoothScrollToPosition(playPositon);
			}
			break;
		case 2:
			playlistView.setSelection(playPositon);
			break;
		}

	}
	
	/**
	 * Set by removeItem and cleared by reloadQueue once the drag modes are restored; scrollPending
	 * is likewise cleared after scrolling to the bottom.
	 */
	boolean refreshPending = false;
	boolean scrollPending = false;
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    PowerManager.WakeLock wakeLock = null;



    private Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on msg.what only; the token and flag put into arg1 and obj by
			// postLoadMessage are not read here.
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_LOAD_QUEUE:
				reloadQueue();
				break;
			case HANDLER_LOAD_DB:
			    if (playlistAdapter!=null)
			        playlistAdapter.refreshList();
				break;
			}

		}

	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// play on a worker thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				PlayProxy.playPosition(getContext(), position);
			}
		}).start();
		}
	};


	private View.OnClickListener clearAllListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The confirm dialog opens only when getQueueSize() is positive. refreshHeader uses the
			// same value as the song count.
			if (MusicProxy.getQueueSize() > 0) {
			    String message = getResources().getString(R.string.media_player_clear_list_text);
			    showClearDialog(message);
			}
		}
	};

    /**
     * Builds a confirm dialog whose positive button runs confirmListener and whose negative button
     * only dismisses it. It can also be cancelled by Back or an outside touch.
     */
    private void showClearDialog(String content) {
		CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
		builder.setPositiveButton(getResources().getString(R.string.dialog_ok_button_text),
				confirmListener);
		builder.setNegativeButton(getResources()
				.getString(R.string.dialog_cancel_button_text), null);
		builder.setTitle(getResources().getString(R.string.wifi_only_tips));
		builder.setMessage(content);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		dialog.show();
	}

    /**
     * The message code for the retry of clearPlaylist on delayedHandler.
     */
    private static final int MSG_CLEAR_PLAYLIST = 0x12c;
    
    public abstract class DialogClickListener implements DialogInterface.OnClickListener {}
    private DialogClickListener confirmListener = new DialogClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int button) {
            // Only the positive button clears; other buttons fall through with no action.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                clearPlaylist();
            }
        }
    };
    
    /**
     * Clears only while PlayProxy is not adding songs: it stops playback, removes the notification
     * and empties the queue.
     */
    final void clearPlaylist() {
        if (!PlayProxy.isAdding()) {
            MediaPlayManager.getInstance(getContext()).stop();
            MediaPlayManager.getInstance(getContext()).stopNotification();
            QueueManager.getInstance(getContext()).clearQueue();
        } else {
            // retry later while songs are still being added
            if (delayedHandler.hasMessages(MSG_CLEAR_PLAYLIST)) {
                delayedHandler.removeMessages(MSG_CLEAR_PLAYLIST);
            }
            delayedHandler.sendEmptyMessageDelayed(MSG_CLEAR_PLAYLIST,
                    300L);
        }
    }
    
    /**
     * Handles the delayed retry on the thread that built the view, so clearPlaylist runs there
     * again.
     */
    private Handler delayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLEAR_PLAYLIST:
                clearPlaylist();
                break;
            default:
                break;
            }
        }
    };
	/**
	 * On each play-state change the wake lock is re-evaluated. Stopping playback shows the final
	 * position and stops the timer; starting playback starts the timer if none runs and the screen
	 * is on.
	 */
	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (playlistAdapter!=null)
				playlistAdapter.notifyDataSetChanged();
			updateWakeLockState();
			if (!MusicProxy.isPlaying()) {
				updateProgress();
				cancelTimer();
			} else if(refreshTask==null&&timer==null&&screenOn){
				startTimer();
			}
		}
	};
	
	   /**
	    * Any non-null queue-change intent triggers an immediate, coalesced reload through
	    * loadHandler.
	    */
	   private BroadcastReceiver queueChangeReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (intent != null) {
	                postLoadMessage(257, false,
	                        0L);
	            }
	        }
	    };
	    

	    /**
	     * Screen off stops the timer and releases the wake lock. Unlock may reacquire the lock,
	     * and screen on restarts or stops the timer according to play state.
	     */
	    private BroadcastReceiver screenReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					screenOn = false;
					releaseWakeLock();
					cancelTimer();
				}
				else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					// Reacquires the lock on unlock only when playback, the keep-screen-on setting
					// and the hub all agree.
					if (MusicProxy.isPlaying()&&MusicApp.getSettings().isKeepScreenOn()&&PlaybackEventHub.isPlaying()) {
						acquireWakeLock();
					}
				}
				else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					screenOn = true;
					if (!MusicProxy.isPlaying()) {
						updateProgress();
						cancelTimer();
					} else if(refreshTask==null&&timer==null&&screenOn){
						startTimer();
					}
				}
			}
	    	
	    };

        /**
         * An app broadcast that re-runs the wake-lock rules, for example when the main screen's
         * state changes.
         */
        private BroadcastReceiver screenStateReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.lenovo.music.update_screen_state_action".equals(action)) {
                    updateWakeLockState();
                }
            }
            
        };

	    /**
	     * On a metadata change the count and rows are redrawn and the list scrolls, to the bottom
	     * if requested and otherwise to the playing row.
	     */
	    private BroadcastReceiver metaChangeReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            refreshHeader();
	            if (playlistAdapter!=null)
	            	playlistAdapter.notifyDataSetChanged();
	    		if (scrollPending) {
	    			scrollToBottom();
	    			scrollPending = false;
	    		} else {
	    			scrollToPlayingItem();
	    		}
	            
	        }
	    };
    /**
     * Event "2" or "6" starting hides the focus field and its focus. Event "1" ending shows it,
     * requests focus and may take the wake lock. Event "2" or "6" ending releases the lock.
     */
    public PlayStateCallback playerEventListener = new PlayStateCallback(){

        @Override
        public void notifyStart(String eventid) {
            if("2".equals(eventid) || "6".equals(eventid)){
                focusField.setFocusable(false);
                focusField.setFocusableInTouchMode(false);
                focusField.clearFocus();
                focusField.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void notifyEnd(String eventid) {
            if("1".equals(eventid)){
                focusField.setFocusable(true);
                focusField.setFocusableInTouchMode(true);
                focusField.setVisibility(VISIBLE);
                focusField.requestFocus();
                if (MusicProxy.isPlaying() && MusicApp.getSettings().isKeepScreenOn()) {
                    acquireWakeLock();
                }
            }else if("2".equals(eventid) || "6".equals(eventid)){
                releaseWakeLock();
            }
            
        }

        @Override
        public void notifyCancel(String eventid) {
        }
    };

	/**
	 * The tracking flag separates a thumb drag from other input. It is read by uiHandler to pause
	 * timer updates.
	 */
	public class MySeekBarChangeListener  implements
			SeekBar.OnSeekBarChangeListener {
		private boolean tracking = false;
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			tracking = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {

			// Progress set by code, such as updateProgress, must not seek back into the player.
			if (!fromuser) {
				return;
			}
			// This is the inverse of the progress scaling. It works on a 0..1000 scale, so 240000
			// / 1000 * 250 gives 60000. The integer division is done before the
			// multiplication.
			int mPositionToSeek = (MusicProxy.getDuration() / 1000)
					* progress;
			// During a drag only the label follows the thumb, and the seek happens once in
			// onStopTrackingTouch. Changes outside a drag seek immediately.
			if (!tracking) {
				MusicProxy.seekTo(mPositionToSeek);
			}
			currentTimeView.setText(MusicUtils.formatDuration(getContext(),(long) (mPositionToSeek/1000)));
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			int mPositionToSeek = (MusicProxy.getDuration()/1000)
					* bar.getProgress();
			// Seeks to the final thumb position, clears tracking so timer updates resume, then
			// broadcasts the position change.
			MusicProxy.seekTo(mPositionToSeek);
			tracking = false;
			NotifyController.getInstance().notifyChanged(getContext(), "com.lenovo.music.positionchanged_action");
		}
		
		public boolean isTracking(){
			return tracking;
		}
	}

	
    /**
     * Creates the screen-dim lock lazily and acquires it only when not already held, so repeated
     * calls hold it once. It is synchronized with releaseWakeLock.
     */
    private synchronized void acquireWakeLock() {
        
        if (wakeLock==null) {
            wakeLock = ((PowerManager)getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MediaWakeLock");
        }
        
        if (!wakeLock.isHeld()){
            wakeLock.acquire();
        }
    }
    
    private synchronized void releaseWakeLock() {
        if (wakeLock!=null) {
            // The lock is only non-null after acquire, so this release matches a held lock;
            // nulling it makes the next acquire create a fresh one.
            wakeLock.release();
            wakeLock = null;
        }
    }


	private void updateWakeLockState() {
		// The screen is held on only while both play checks pass, keep-screen-on is set, and
		// MainActivity.isInBackground() returns false. Every other path releases the lock.
		if(MusicProxy.isPlaying()&&MusicApp.getSettings().isKeepScreenOn()&&PlaybackEventHub.isPlaying()){
			MusicApp.getMainActivity();
			if (!MainActivity.isInBackground()) {
				acquireWakeLock();
				return;
			}
		}
		releaseWakeLock();
	}
}
