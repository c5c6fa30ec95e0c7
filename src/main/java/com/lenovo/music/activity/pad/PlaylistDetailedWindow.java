/*
 * Shows the playback queue in a popup as a drag-sortable list where a row can be tapped to play,
 * dragged to reorder or removed, and the whole queue can be cleared or added to. init builds the
 * window, copies QueueManager's queue into playlistEntries for the adapter, and registers this
 * instance with the media and queue broadcast receivers. onQueueChanged reloads that copy, while
 * onMetaChanged and onPlayStateChanged only redraw rows so the playing indicator moves. The remove
 * and drop handlers switch the drag controller off while they change the queue, and switch it back
 * on in stages. dismissWindow is the closing path: it unregisters the listeners and tells the
 * callback the list closed.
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
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.DragSortController;
import com.lenovo.music.ui.DragSortListView;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.pad.PlayBar;
import com.lenovo.music.utils.ToastManager;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.LocalMusicDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both receiver listener interfaces so that the same instance can be added in
 * registerReceivers and removed in dismissWindow.
 */
public class PlaylistDetailedWindow extends PopupWindow implements MediaChangedReceiver.MediaChangedListener, QueueChangeReceiver.QueueChangeListener {

    private static final String TAG = "PlaylistDetailedWindow";
    
    private View anchorView;
    private View rootView;
    private View contentView;
    private ImageView addButton;
    private DragSortListView listView;
    private DragSortController dragController;
    private TextView emptyView;
    private TextView countText;
    private Context context;
    private PlaylistAdapter adapter;
	/**
	 * Local copy of the queue that backs the adapter. loadPlaylistData and drop refill it,
	 * removeItem removes single rows, and dismissWindow empties it.
	 */
	private List<MusicItem> playlistEntries = new ArrayList<MusicItem>();
	/**
	 * Set by removeItem so that the next loadPlaylistData with a non-empty queue switches sorting
	 * back on, because removal leaves sorting disabled.
	 */
	private boolean needsReload = false;
    
    private PlayBar.PlayBarCallback playBarCallback;
    /**
     * Both init and dismissWindow check this callback before playBarCallback, so it takes
     * precedence whenever it is set.
     */
    private MediaPlayerActivity.PlaylistWindowListener mediaPlayerCallback;
    
    public PlaylistDetailedWindow(Context context,PlayBar.PlayBarCallback callback,View mainView) {
        super(context);
        // Kept as the anchor for the add-list popup opened by addClickListener.
        anchorView = mainView;
        playBarCallback = callback;
        init(context);
    }
      
    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.playlist_info, null);

        this.context = context;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        Rect frame= new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int height = (int) (statusBarHeight + context.getResources().getDimension(R.dimen.media_player_area_height));
        setHeight(height);
        
        // 软键盘弹出时平移窗口内容
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        // 允许点击popup window其他区域不隐藏popup window
        setOutsideTouchable(false);
        
        // The alpha byte 0xb0 is 176 of 255, so the dark backdrop is roughly 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
        setBackgroundDrawable(dw);
        // On ACTION_UP, a release left of the content panel's left edge closes the window.
        // Returning true consumes every touch that reaches the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.findViewById(R.id.detailed_content).getLeft();
                int x = (int) event.getX();
                
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < width) {
                        dismissWindow();
                    }
                }
                return true;
            }
        });
        rootView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWindow();
                    flag = true;
                }
                return flag;
            }
        });
        
        // Tells one callback that the list opened, and dismissWindow sends the matching
        // onPlaylistClosed to the same preference order.
        if (mediaPlayerCallback != null) {
        	mediaPlayerCallback.onPlaylistOpened();
        } else if (playBarCallback != null) {
            playBarCallback.onPlaylistOpened();
        }
        
        contentView = rootView.findViewById(R.id.detailed_content);
        
        contentView.startAnimation(AnimationUtils.loadAnimation(this.context,
                R.anim.slide_down_in));
        
        listView = (DragSortListView)rootView.findViewById(R.id.mediaplay_playlist);
        listView.setVerticalScrollbarPosition(DragSortListView.SCROLLBAR_POSITION_LEFT);
        listView.setTextFilterEnabled(false);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		countText = (TextView) rootView.findViewById(R.id.media_list_item);
		addButton = (ImageView) rootView.findViewById(R.id.media_add_list);
		
        listView.setOnItemClickListener(itemClickListener);
        // The controller is installed both as the float view manager and as the list's touch
        // listener, so drags begin on the info_view handle set in createDragController.
        dragController = createDragController(listView);
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
        adapter = new PlaylistAdapter();
        
		listView.setAdapter(adapter);
        // loadPlaylistData uses adapter, countText, emptyView, addButton and dragController, so it
        // must run after all of them are assigned above.
        loadPlaylistData();
        // Listeners are registered last, so onQueueChanged never runs before the views and adapter
        // exist.
        registerReceivers();
    }
    
    /**
     * Refreshes the copy, the pluralised count, and the top button. An empty queue shows the add
     * icon wired to addClickListener; otherwise the delete-all icon is wired to
     * clearClickListener.
     */
    private void loadPlaylistData() {
        Log.i(TAG, "-----> loadPalylistData");

		playlistEntries.clear();
		playlistEntries.addAll(QueueManager.getInstance(context).getQueue());
        adapter.notifyDataSetChanged();
        
        countText.setText(MusicUtils.getPluralString(context,
        		R.plurals.media_play_list, playlistEntries.size()));

		if (playlistEntries.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			addButton.setImageResource(R.drawable.media_add_list);
            addButton.setOnClickListener(addClickListener);
		} else {
			emptyView.setVisibility(View.GONE);
			addButton.setImageResource(R.drawable.media_delete_all);
            addButton.setOnClickListener(clearClickListener);
			// This is the only place sorting is re-enabled after a removal, because removeItem
			// turns removal back on but leaves sorting off.
			if (needsReload) {
				dragController.setRemoveEnabled(true);
				dragController.setSortEnabled(true);
				needsReload = false;
			}
		}
    }
    
    /**
     * 注册相关事件监听广播
     */
    private void registerReceivers() {
        MediaChangedReceiver.getInstance().addListener(this);
        QueueChangeReceiver.getInstance().addListener(this);
    }
    
    /**
     * 注销相关事件监听广播
     */
    private void unregisterReceivers() {
        MediaChangedReceiver.getInstance().removeListener(this);
        QueueChangeReceiver.getInstance().removeListener(this);
    }
    
    /**
     * 当前播放媒体文件发生改变时
     */
    @Override
    public void onMetaChanged() {
        Log.i(TAG, "-----> onMediaChanged");
        
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 当播放状态发生改变时
     */
    @Override
    public void onPlayStateChanged() {
        Log.i(TAG, "-----> onPlayStateChanged");
        
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Both removal and sorting start enabled. Dragging is tied to the info_view child of each row.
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
    
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		
		@Override
		public void remove(int which) {
			// Both features are turned off before the queue is touched, so no new drag starts
			// while the removal is in progress.
			dragController.setRemoveEnabled(false);
			dragController.setSortEnabled(false);
			removeItem(which);
		}
	};
	
	/**
	 * Removes the row from the local copy and then the same position from the player queue. This
	 * relies on both lists being in the same order.
	 */
	private void removeItem(int position) {
		Log.i(TAG, "-----> removeItem");

		// Returns early when the list is empty or the position is larger than its size.
		if (playlistEntries.isEmpty() || playlistEntries.size() < position) {
			return;
		}
        playlistEntries.remove(position);
        if (adapter != null) {
			adapter.notifyDataSetChanged();
        }

		// Stores a true flag under this preference key after any removal.
		MusicPreferences.putBoolean(context, "media_queue_v3.0.x_tip", true);
		QueueManager queueManager = QueueManager.getInstance(context);
		// The entry is read before MusicProxy removes it, so its track name is still available for
		// the toast.
		MusicItem entry = queueManager.getEntryAt(position);
		MusicProxy.removeFromQueue(position);
		needsReload = true;
		// The toast appears only when no other copy with the same audio id and online flag
		// remains. For example, a song queued twice and removed once shows no toast.
		if (entry != null && !queueManager.containsEntry(
                        entry.getAudioId(), entry.isOnline())) {
			String tipStr = context.getString(R.string.playlist_remove_song, entry
					.getTrackName());
			ToastManager.getInstance().showToast(context, tipStr);
		}

		countText.setText(MusicUtils.getPluralString(context,
				R.plurals.media_play_list, playlistEntries.size()));

		// Only removal is restored here. Sorting waits for loadPlaylistData to see needsReload.
		dragController.setRemoveEnabled(true);

	}
    
    /**
     * 播放或列表队列发生改变
     */
    @Override
    public void onQueueChanged() {
        Log.i(TAG, "-----> onQueueChanged");
        
        // The adapter check skips a reload if the window is not set up.
        if (adapter != null) {
			loadPlaylistData();
        }
    }
    
    /**
     * 关闭窗口并注销监听
     */
    public void dismissWindow() {
        contentView.startAnimation(AnimationUtils.loadAnimation(
                context, R.anim.slide_down_out));
        
        unregisterReceivers();
        
        if (mediaPlayerCallback != null) {
        	mediaPlayerCallback.onPlaylistClosed();
        } else if (playBarCallback != null) {
            playBarCallback.onPlaylistClosed();
        }
        
        if (listView != null) {
            // Detaching the adapter means the list stops reading rows from playlistEntries before
            // that list is cleared below.
            listView.setAdapter(null);
            
        }
   
        if (playlistEntries != null) { 
            playlistEntries.clear(); 
        }
        dismiss();
    }
    
    /**
     * Reads rows straight from playlistEntries. getItemId returns 0 for every row, so ids cannot
     * tell rows apart.
     */
    private class PlaylistAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewItem;
            
            // The entry is fetched before the view is reused or inflated. Recycled views carry
            // their ItemViewHolder in the tag, so the findViewById lookups run only once per view.
            MusicItem musicEntry = playlistEntries.get(position);
            
            if (convertView == null) { 
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.media_player_list_item, parent, false); 
                viewItem = new ItemViewHolder();
                viewItem.songNameText = (TextView) 
                        convertView.findViewById(R.id.songlist_song_name_text);
                viewItem.artistText = (TextView) 
                        convertView.findViewById(R.id.songlist_artist_text); 
                viewItem.albumText = (TextView) 
                        convertView.findViewById(R.id.songlist_album_text);
                viewItem.indicatorFrame = (FrameView)convertView.findViewById(R.id.play_indicator_frame);
                viewItem.durationText = (TextView)convertView.findViewById(R.id.songlist_duration);
                convertView.setTag(viewItem);
              
            } else {
                viewItem = (ItemViewHolder) convertView.getTag();
            }
            
            // Names that MusicUtils.isUnknownName flags are replaced with localised placeholders.
            // The artist and album fields below follow the same rule.
            String songName = "";
            if (MusicUtils.isUnknownName(musicEntry.getTrackName())) {
                songName = context.getString(R.string.online_hot_unknown_song);
            } else {
                songName = musicEntry.getTrackName();
            }
            viewItem.songNameText.setText(songName);
            
            String artistName = "";
            if (MusicUtils.isUnknownName(musicEntry.getArtistName())) {
            	artistName = context.getString(R.string.unknown_artist_name);
            } else {
            	artistName = musicEntry.getArtistName();
            }
            viewItem.artistText.setText(artistName);
            
            String albumName ="";
            if (MusicUtils.isUnknownName(musicEntry.getAlbumName())) {
                albumName = context.getString(R.string.unknown_album_name);
            } else {
                albumName = musicEntry.getAlbumName();
            }
            viewItem.albumText.setText(albumName);
            
            // Online entries show the media_list_total string instead of a time. For local entries
            // getDuration is divided by 1000 before formatDuration, so 245000 becomes 245.
            if(musicEntry.isOnline()) {
                viewItem.durationText.setText(context.getResources().getString(R.string.media_list_total));
            } else {
                viewItem.durationText.setText(MusicUtils.formatDuration(context, (long) (musicEntry.getDuration() / 1000)));
            }
            
            
            // The indicator shows on the row whose audio id matches the player and whose online
            // flag equals MusicProxy.isCurrentOnline(). Views are recycled, so every other row must
            // stop and hide its indicator.
            if (MusicProxy.getAudioId() == musicEntry.getAudioId() && MusicProxy.isCurrentOnline() == musicEntry.isOnline()) {
                viewItem.indicatorFrame.setVisibility(View.VISIBLE);
                
                // When playback is paused, the animations are started and then immediately
                // stopped, and the indicator stays visible.
                if (MusicProxy.isPlaying()) {
                    viewItem.indicatorFrame.startAnimations();
                } else {
                    viewItem.indicatorFrame.startAnimations();
                    viewItem.indicatorFrame.stopAnimations();
                }

            } else {
                viewItem.indicatorFrame.stopAnimations();
                viewItem.indicatorFrame.setVisibility(View.GONE);
            }
            
            return convertView;

        }
        
        class ItemViewHolder {
            private TextView songNameText;
            private TextView artistText;
            private TextView albumText;
            private TextView durationText;
            
            private FrameView indicatorFrame;
            
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// playPosition runs on a new thread so the click returns at once. Each click starts
			// its own thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					PlayProxy.playPosition(context, position);
				}
			}).start();

		}
	};
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View arg0) {
            // Opens the add-list popup at the top-left of the main view's window, passing 0L as
            // its second argument.
            LocalAddListWindow pop = new LocalAddListWindow(context, 0L);
			pop.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View arg0) {
            // Confirmation dialog: the positive button goes to clearConfirmListener, while the
            // negative button, an outside tap or cancel does nothing.
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok_button_text), clearConfirmListener);
            builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel_button_text), null);
			builder.setTitle(context.getResources().getString(R.string.wifi_only_tips));
			builder.setMessage(context.getResources().getString(R.string.media_player_clear_list_text));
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

    
	private DialogInterface.OnClickListener clearConfirmListener = new DialogInterface.OnClickListener() {

		@Override
        public void onClick(DialogInterface dialogInterface, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // If PlayProxy reports adding in progress, the clear is deferred. Any pending
                // message 300 is dropped and a new one is sent after 300 ms, so repeated
                // confirmations leave a single pending retry.
                if (!PlayProxy.isAdding()) {
                    MediaPlayManager.getInstance(context).stop();
                    MediaPlayManager.getInstance(context).stopNotification();
                    QueueManager.getInstance(context).clearQueue();
                } else {
                    if (handler.hasMessages(300)) {
                        handler.removeMessages(300);
                    }
                    handler.sendEmptyMessageDelayed(300, 300L);
                }
            }
        }
    };
    
    /**
     * Created without a Looper argument, so messages run on the thread that built this window.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 300:
                    // This is a single retry: if adding is still in progress, no further message
                    // is sent and the clear does not happen.
                    if (!PlayProxy.isAdding()) {
                        MediaPlayManager.getInstance(context).stop();
                        MediaPlayManager.getInstance(context).stopNotification();
                        QueueManager.getInstance(context).clearQueue();
                    }
                    break;
                default:
                    break;
            }
        }

    };
	/**
	 * Reorders by shifting the order values of the queue entries between the two positions, writes
	 * those values to the database, re-sorts the queue and rebuilds the local copy. A drop onto
	 * the same position does nothing.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			if (from != to)  {
				dragController.setSortEnabled(false);
				dragController.setRemoveEnabled(false);
				List<MusicItem> mQueuePlayList = QueueManager.getInstance(context).getQueue();
		    	MusicItem mEntry = QueueManager.getInstance(context).getCurrentEntry();
            
				int order = 0;
		    	// Moving up, for example from 4 to 1 with orders 10,20,30,40,50: saved = 20,
		    	// indices 1..3 become 30,40,50, and index 4 takes 20. The dragged entry gets the
		    	// order value that index 1 had.
		    	if (from > to)  {
					order = mQueuePlayList.get(to).getOrder();
		    		for (int i = to; i < from; i++) {
						mQueuePlayList.get(i).setOrder(
								mQueuePlayList.get(i + 1).getOrder());
		    		}
					mQueuePlayList.get(from).setOrder(order);
		    	} else {
					// Moving down, for example from 1 to 3 with orders 10,20,30,40: saved = 40,
					// index 3 becomes 30, index 2 becomes 20, and index 1 takes 40.
					order = mQueuePlayList.get(to).getOrder();
		    		for (int i = to; i > from; i--) {
						mQueuePlayList.get(i).setOrder(
								mQueuePlayList.get(i - 1).getOrder());
		    		}
					mQueuePlayList.get(from).setOrder(order);
		    	}
            
		    	// Builds "audioId_online_order|" for every index between from and to inclusive,
		    	// for example "12_0_30|7_1_40|". The trailing bar is then cut off.
		    	StringBuffer orderStr = new StringBuffer();
				for (int i = (from > to ? to : from); i <= (from < to ? to : from); i++) {
					orderStr.append(mQueuePlayList.get(i).getAudioId())
		    			.append("_")
		    			.append(mQueuePlayList.get(i).isOnline() ? 1 : 0)
		    			.append("_")
		    			.append(mQueuePlayList.get(i).getOrder())
		    			.append("|");
		    	}
		    	// Because from != to, the range always holds at least two entries, so the buffer
		    	// is never empty when the last character is removed.
		    	String newOlder = orderStr.substring(0, orderStr.length()-1);
				if (!TextUtils.isEmpty(orderStr)) {
					LocalMusicDbUtils.updateAllOrder(context, newOlder);
				}
		    	
		    	QueueManager.getInstance(context).sortQueue();
				playlistEntries.clear();
				playlistEntries.addAll(QueueManager.getInstance(context)
						.getQueue());
				// The entry captured before reordering is passed to moveToEntry after sortQueue,
				// so the queue is pointed back at it at its new position.
				QueueManager.getInstance(context).moveToEntry(mEntry);
				adapter.notifyDataSetChanged();
            
				// Both features are restored only at the end of the drop, after the local copy and
				// the adapter are refreshed.
				dragController.setSortEnabled(true);
				dragController.setRemoveEnabled(true);
			}
		}
	};
}
