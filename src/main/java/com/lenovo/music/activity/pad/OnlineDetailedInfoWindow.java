/*
 * Shows, in a full-width popup, the songs of a SongQuery: either a topic (mode 0) or a paged top
 * list (mode 1), with a play-all header and play on tap. initLoader picks the mode and starts the
 * request, validating authorization first when needed. Replies go through
 * networkView.handleResultCode, whose listener passes successes to showTopic or showMusicList and
 * failures to updateCountView or endFailedLoadMore. In top-list mode, pulling past the end posts
 * loadMoreTask, which asks for the next page and sets loadingMore until the reply or failure is
 * handled. Download and media broadcasts refresh the rows, and close removes those listeners
 * before dismissing.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.callback.TopListCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.OnlineSongViewHolder;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.ToastManager;

import java.util.List;

public class OnlineDetailedInfoWindow extends PopupWindow implements AdapterView.OnItemClickListener,
		DownloadReceiver.DownloadListener, MediaChangedReceiver.MediaChangedListener {
	
	private View rootView;
	private View detailedContent;
	private Context context;
	private DetailedActionBar actionBar;
	private XListView listView;
	private TextView titleView;
	private View loadingView;
	private TextView emptyView;
	private LeNetworkUnavailableView networkView;
	private View headerView;
	private MusicListAdapter adapter;
	/**
	 * Topic id, used only in mode 0.
	 */
	private String topicId;
	/**
	 * Top list id, used only in mode 1.
	 */
	private String listId;
	/**
	 * 0 loads a topic and 1 a top list; any other value loads nothing.
	 */
	private int contentType;
	/**
	 * Songs on display. The first page replaces the list and later pages append to it;
	 * MusicListAdapter reads it directly.
	 */
	private List<Music2> items;
	private Topic2 topic;
	/**
	 * Last requested page, starting at 1. loadMoreTask raises it and endFailedLoadMore lowers it
	 * again.
	 */
	private int page = 1;
	/**
	 * True from requesting a further page until its reply or failure is handled; it blocks
	 * duplicate load-more requests.
	 */
	private boolean loadingMore;
	/**
	 * Set from resources only in mode 1.
	 */
	private int pageSize;
	private int totalPages;
	
	/**
	 * Installed on the list only after the first page is shown; refresh does nothing.
	 */
	private XListView.XListViewListener scrollListener = new XListView.XListViewListener() {
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			// The load is posted rather than run inline, and it is skipped while an earlier page
			// is still pending.
			if (!loadingMore) {
				Handler handler = new Handler();
				handler.post(loadMoreTask);
			}
		}
	};

	private Runnable loadMoreTask = new Runnable() {
		
		@Override
		public void run() {
            // Stops at totalPages: with 5 pages, no request is sent after page 5. Requiring items
            // means the first page must already be shown.
            if (!(items == null) && page < totalPages) {
        		page++;
            	ManagerFactory.getInstance(context).getTopListManager(context).getTopList(context, listId, page, pageSize, musicListCallback);
            	loadingMore = true;
            }
        }
    };
    
	/**
	 * Builds the popup, binds the query, registers the broadcast listeners and starts loading. The
	 * context must be an Activity, because it is cast to one to read the window frame.
	 */
	public OnlineDetailedInfoWindow(Context mContext, SongQuery info) {
		super(mContext);
		rootView = LayoutInflater.from(mContext).inflate(R.layout.online_detailed_info, null);
		context = mContext;
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is the visible frame below the status bar, less the action bar height, e.g. a
		// 24 to 800 frame with a 56 action bar gives 720 pixels.
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int mHeight = (int) (frame.bottom - statusBarHeight - mContext.getResources().getDimension(R.dimen.action_bar_height));
		setHeight(mHeight);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
		setBackgroundDrawable(dw);
		
		View main = rootView;
		
		// A touch released left of the content panel's left edge closes the window. Every touch is
		// consumed.
		main.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int detWidth = arg0.findViewById(R.id.detailed_content).getLeft();
				int leftPadding = (int) arg1.getX();
				if (arg1.getAction() == MotionEvent.ACTION_UP && leftPadding < detWidth) {
					close();
				}
				return true;
			}
		});
		
		main.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back goes through close, so the broadcast listeners are removed as well as the
				// window dismissed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					close();
					flag = true;
				}
				return flag;
			}
		});
		bindInfo(info);
		registerReceivers();
		initLoader();
	}
	
	/**
	 * Reads the mode, topic id and list id from the query, then wires the views. All later result
	 * handling uses the header, empty view and network view set up here.
	 */
	private void bindInfo(SongQuery info) {
		contentType = info.getMode();
		topicId = info.getTopic();
		listId = info.getType();
		detailedContent = rootView.findViewById(R.id.detailed_content);
		detailedContent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
		actionBar = (DetailedActionBar) rootView.findViewById(R.id.detailed_action_bar);
		
		actionBar.setTitle(info.getTitle());
		actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		listView = (XListView) rootView.findViewById(R.id.detailed_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(context, listView);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(this);
		headerView = MusicUtils.createPlayAllControlView(context, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Plays the whole list, starting at its first song.
				if (adapter != null && adapter.getCount() > 0) {
					Music2 rcs = (Music2) adapter.getItem(0);
					PlayProxy.playOnlineDefault(context, items, rcs);
					ToastManager.getInstance().showQuantityToast(context, R.plurals.play_all_songs_to_play, items.size());
				}
			}
		});
		
		titleView = (TextView) headerView.findViewById(R.id.play_control_title);
		titleView.setText(context.getResources().getString(R.string.play_all));
		listView.addHeaderView(headerView);
		loadingView = rootView.findViewById(R.id.loading_view);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		networkView = (LeNetworkUnavailableView) rootView.findViewById(R.id.online_network_view);
		// handleResultCode on this view calls back here. data is the Topic2 or SongList that the
		// request callback passed in.
		networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {

			@Override
			public void onSuccess(Object data) {
				switch (contentType) {
				case 0:
					Topic2 topic = (Topic2) data;
					showTopic(topic);
					break;
				case 1:
					SongList musicList = (SongList) data;
					showMusicList(musicList);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onNetworkError(Object data) {
				// Network errors and empty results are both shown as an empty list, unless
				// they answer a further page, which keeps the songs already shown.
				if (endFailedLoadMore()) {
					return;
				}
				updateCountView(0);
			}

			@Override
			public void onNoData(Object data) {
				if (endFailedLoadMore()) {
					return;
				}
				updateCountView(0);
			}

			@Override
			public void onRetryClicked() {
				// Retry repeats the first request for the mode; in mode 1 it uses the current page
				// value.
				switch (contentType) {
				case 0:
					loadTopic();
					break;
				case 1:
					loadMusicList();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Undoes a failed load-more. It clears the flag and steps page back, so the next load-more
	 * asks for the same page again; a failed request for page 3 leaves page at 2. It also stops
	 * the footer and hides the network view, so the songs already shown stay. Returns false when
	 * no load-more was pending, so the caller shows the empty state.
	 */
	private boolean endFailedLoadMore() {
		if (!loadingMore) {
			return false;
		}
		loadingMore = false;
		page--;
		listView.stopLoadMore();
		networkView.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Paired with unregisterReceivers in close. A change in playback or download state redraws the
	 * rows.
	 */
	private void registerReceivers() {
        DownloadReceiver.getInstance().addListener(this);
        MediaChangedReceiver.getInstance().addListener(this);
    }
    
    private void unregisterReceivers() {
    	DownloadReceiver.getInstance().removeListener(this);
    	MediaChangedReceiver.getInstance().removeListener(this);
    }

	@Override
	public void onMetaChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayStateChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Topic mode shows one result with no paging. Top-list mode reads the page size and page limit
	 * from resources and enables load-more before the first request.
	 */
	private void initLoader() {
		switch (contentType) {
		case 0:
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			actionBar.prepareTopicHeader();
			loadTopic();
			break;
		case 1:
			pageSize = context.getResources().getInteger(R.integer.concurrent_music_size);
			totalPages = context.getResources().getInteger(R.integer.total_music_pages);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			loadMusicList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps on header rows are ignored. Later positions are shifted by the header count, so
		// with one header, position 1 is song 0.
		if (arg2 < listView.getHeaderViewsCount()) {
			return;
		}
		if (items == null || items.isEmpty()) {
			return;
		}
		int realPos = arg2 - listView.getHeaderViewsCount();// adjust position
		Music2 rcs = (Music2) adapter.getItem(realPos);
		// A song without a song id cannot be played, so only a toast is shown.
		if (rcs == null || TextUtils.isEmpty(rcs.songId)) {
			ToastManager.getInstance().showToast(context, R.string.online_unsupport_play);
			return;
		}
		PlayProxy.playOnlineDefault(context, items, rcs);
		ToastManager.getInstance().showQuantityToast(context, R.plurals.play_all_songs_to_play, items.size());
	}
	
	/**
	 * Shows the loading view, then requests the topic directly if authorization is valid, or after
	 * validating it. A failed validation shows the empty state.
	 */
	private void loadTopic() {
		loadingView.setVisibility(View.VISIBLE);
		if (BaiduSdkUtil.isAuthValid(context)) {
			ManagerFactory.getInstance(context).getTopicManager(context).getTopic(context, topicId, topicCallback);
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
				
				@Override
				public void onValidateResult(boolean isSuccess) {
					if (isSuccess) {
						ManagerFactory.getInstance(context).getTopicManager(context).getTopic(context, topicId, topicCallback);
					} else {
						updateCountView(0);
					}
				}
			});
		}
	}
	
	/**
	 * Result code 0 with songs installs a new adapter over the topic's songs and stores the topic
	 * for the header. Anything else reaches updateCountView with 0, which shows the empty state.
	 */
	protected void showTopic(Topic2 topic) {
		int count = 0;
		switch (MusicUtils.mapResultCode(topic.getErrorCode())) {
		case 0:
			if (topic.songs != null && topic.songs.size() > 0) {
				this.topic = topic;
				items = topic.songs;
				adapter = new MusicListAdapter();
				listView.setAdapter(adapter);
				count = items.size();
			}
			break;
		default:
			break;
		}
		updateCountView(count);
	}
	
	/**
	 * Same flow as loadTopic, for the current page of the top list.
	 */
	private void loadMusicList() {
		loadingView.setVisibility(View.VISIBLE);
		if (BaiduSdkUtil.isAuthValid(context)) {
			ManagerFactory.getInstance(context).getTopListManager(context).getTopList(context, listId, page, pageSize, musicListCallback);
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
				
				@Override
				public void onValidateResult(boolean isSuccess) {
					if (isSuccess) {
						ManagerFactory.getInstance(context).getTopListManager(context).getTopList(context, listId, page, pageSize, musicListCallback);
					} else {
						updateCountView(0);
					}
				}
			});
		}
	}
	
	/**
	 * Handles the reply for any page. count starts at the number of songs already shown, so an
	 * empty later page, or code 1 or 2, keeps the list and only turns off load-more. With no songs
	 * yet, the result is the empty state. Page 1 replaces items and later pages append: 20 shown
	 * plus a page of 20 gives 40.
	 */
	protected void showMusicList(SongList musicList) {
		int count = 0;
        if (items != null) {
        	count = items.size();
        }
        loadingMore = false;
        switch(MusicUtils.mapResultCode(musicList.getErrorCode())) {
        case 0:
        	if (musicList.getSongs() == null || musicList.getSongs().size() == 0) {
        		listView.stopRefresh();
        		listView.stopLoadMore();
        		listView.setPullLoadEnable(false);
        		break;
        	}
            if (page == 1) {
                items = musicList.getSongs();
            } else {
            	items.addAll(musicList.getSongs());
            }
            count = items.size();
            titleView.setText(count + "");
            // The first non-empty page creates the adapter and only then installs the load-more
            // listener; later pages just refresh it.
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            	listView.stopRefresh();
        		listView.stopLoadMore();
            } else {
            	adapter = new MusicListAdapter();
                listView.setAdapter(adapter);
                listView.setXListViewListener(scrollListener);
            }
            break;
        case 1:
        	listView.stopRefresh();
    		listView.stopLoadMore();
    		listView.setPullLoadEnable(false);
            break;
        case 2:
        	listView.stopRefresh();
    		listView.stopLoadMore();
    		listView.setPullLoadEnable(false);
            break;
        }
        updateCountView(count);
	}
	
	/**
	 * Hides the loading view. A size of 0 removes the header, so play-all cannot be reached, and
	 * shows the empty view. Any other size writes the song count into the header. Topic mode also
	 * hides or fills the topic header in the action bar.
	 */
	private void updateCountView(int size) {
		loadingView.setVisibility(View.GONE);
		if (size == 0) {
			if (listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(headerView);
			}
            emptyView.setVisibility(View.VISIBLE);
            if (contentType == 0) {
            	actionBar.hideTopicHeader();
            }
        } else {
        	titleView.setText(MusicUtils.getPluralString(context, R.plurals.header_order_all_songs_to_play, size));
        	if (contentType == 0) {
        		actionBar.setTopic(topic);
        	}
        }
	}
	
	private TopicCallbacks.TopicLoadCallbacks topicCallback = new TopicCallbacks.TopicLoadCallbacks() {

		@Override
		public void onGetTopic(Topic2 topic) {
			// Both request callbacks hand the reply to networkView, which picks the LoadListener
			// method from the error code.
			networkView.handleResultCode(topic.getErrorCode(), topic);
		}
		
		@Override
		public void onGetTopicList(TopicList2 rankList) {
			
		}
	};
	
	private TopListCallbacks.TopListLoadCallbacks musicListCallback = new TopListCallbacks.TopListLoadCallbacks() {
		
		@Override
		public void onGetTopList(SongList list) {
			networkView.handleResultCode(list.getErrorCode(), list);
		}

		@Override
		public void onGetDescriptionList(TopListDescriptionList2 itemList) {
			
		}
	};
    
    /**
     * Reads items directly, so it is attached only after items is set. getItemId returns the
     * position.
     */
    private class MusicListAdapter extends BaseAdapter {
		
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
			OnlineSongViewHolder holder;
			View view = convertView;
			if (view == null) {
				// New rows get a holder built for the current mode; recycled rows reuse the holder
				// found on the view.
				holder = new OnlineSongViewHolder(context, contentType);
				view = holder.getView();
			} else {
				holder = OnlineSongViewHolder.from(view);
			}
			holder.bind(items.get(position));
			return view;
		}
	}

	@Override
	public void onItemAdded(Intent intent) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemUpdated(Intent intent) {
		
	}

	@Override
	public void onStatusChanged(Intent intent) {
		// Only statuses 3 and 4 refresh the rows. A missing extra reads as -1 and is ignored.
		int status = intent.getIntExtra("status", -1);
		Log.d(OnlineDetailedInfoWindow.class.getSimpleName(), "[] <action=" + intent.getAction() + ", statusStr=" + status + ">");
		switch (status) {
		case 3:
		case 4:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removes the broadcast listeners and detaches the adapter before dismissing. Every close path
	 * in this class goes through here.
	 */
	private void close() {
		unregisterReceivers();
		if (listView != null) {
			listView.setAdapter(null);
		}
		dismiss();
	}

	@Override
	public void onDownloadError(Intent intent) {
		
	}
}
