/*
 * Shows the downloads still in progress as a tab. On markLoaded it reads a snapshot from
 * DownloadProxyIpc into downloadItems and registers with DownloadReceiver. The receiver callbacks
 * then add rows, update byte counts, remove rows and mark errors. Each row is a HashMap keyed by
 * strings, and the fragment and the adapter share the same list. Row taps and the pause/resume-all
 * button first change the map's "state", then call DownloadProxyIpc, then refresh. The adapter's
 * notifyDataSetChanged override also switches the empty view, the count footer and the all button,
 * and reports count changes to callback.refreshTabs. markNeedsLoad unregisters the listener and
 * empties the list, and progress refreshes wait while the list scrolls.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingFragment extends TabItemFragment implements 
DownloadReceiver.DownloadListener{
    //ui
    private View rootView;
    private ListView downloadList;
    private TextView countText,pauseAllText;
    private View noSongView,pauseAllView;
    private View currentDownloadContainer;
    /**
     * The adapter is given this same list, so changes made by the fragment's callbacks and by the
     * adapter's methods are both seen on the next refresh. Each map holds title, artist, state,
     * music_id, current_bytes, total_bytes and bit_rate.
     */
    private List<Map<String, Object>> downloadItems=new ArrayList<Map<String,Object>>();
    private MusicDownloadManagerAdapter adapter=null;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	// rootView is kept between calls, so the views and their listeners are built only once per
	// fragment instance.
	if (rootView == null) {
	    rootView = inflater.inflate(R.layout.online_download_current, container,
		    false);
	    initViews(rootView);
	}
	// A view that still has a parent cannot be added to another container, so it is detached from
	// any earlier one before it is returned again.
	ViewGroup parent = (ViewGroup) rootView.getParent();
	if (parent != null) {
	    parent.removeView(rootView);
	}
	return rootView;
    }

    /**
     * initialize all controls.
     * 
     * @param view
     */
    private void initViews(View view) {
	downloadList = (ListView) rootView
		.findViewById(R.id.list_current_download);
	currentDownloadContainer = rootView.findViewById(R.id.v_current_download);

	downloadList.setTextFilterEnabled(false);
	// The adapter must exist before updatePauseAllState below, which disables the all button when
	// the adapter is null or empty.
	adapter=new MusicDownloadManagerAdapter(activity,downloadItems);
	// The footer text set here is replaced by the adapter's notifyDataSetChanged with either an
	// empty string or a plural song count.
	countText = MusicUtils.addCountFooter(activity, downloadList, -1);
	// list refreshes are deferred while scrolling
	downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		    // 屏幕停止滚动时
		    scrolling = false;
		    // Refreshes once scrolling stops, so byte counts that updateProgress stored without
		    // refreshing during the scroll are now drawn.
		    adapter.notifyDataSetChanged();
		    break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		    scrolling = true;
		    break;
		}
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {
	    }
	});
	noSongView=rootView.findViewById(R.id.down_nosong_view);
	View mNosongViewLay = rootView.findViewById(R.id.down_nosong_view_lay);
	pauseAllView=rootView.findViewById(R.id.pause_or_resume_all_view);
	pauseAllText=(TextView)rootView.findViewById(R.id.pause_or_resume_all);
	// This needs pauseAllText from the line above. With no rows yet the button is only disabled.
	// With init true, a list mixing states gets the resume-all form.
	updatePauseAllState(true);
	mNosongViewLay.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		// Tapping the empty-state layout only stores navigation item 3 in the app settings;
		// nothing else is done here.
		MusicApp.getSettings().setGotoNavigationItem(3);
	    }
	});
	// The view starts empty; loadDownloads fills the list later from markLoaded.
	downloadItems.clear();
    }

    @Override
    public int[] getOffsets() {
	// Pairs the tab title string id with lastCount, which notifyDataSetChanged updates just before
	// it calls callback.refreshTabs.
	return new int[] { R.string.online_downloading_title, lastCount };
    }

    @Override
    public void setStatus(String status) {
	
    }

    /**
     * Item count seen by the last notifyDataSetChanged. A change in it triggers
     * callback.refreshTabs.
     */
    private int lastCount = 0;
    
    //adapter
    public class MusicDownloadManagerAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = null;
	private LayoutInflater inflater;

	public MusicDownloadManagerAdapter(Context context, List<Map<String,Object>> data) {
	    // The list is kept by reference, not copied, so add, remove and state changes made
	    // elsewhere show up here.
	    this.data = data;
	    inflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
	    return (data == null) ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder mHolder = new ViewHolder();
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.music_list_item_3, null);
		mHolder.iconView = (ImageView) convertView
			.findViewById(R.id.icon);
		mHolder.titleText = (TextView) convertView
			.findViewById(R.id.line1);
		mHolder.statusText = (TextView) convertView
			.findViewById(R.id.line2);
		mHolder.progressBar = (ProgressBar) convertView
			.findViewById(R.id.progress);
		mHolder.deleteView = (ImageView) convertView
			.findViewById(R.id.delete_view);
		mHolder.textView = convertView
			.findViewById(R.id.down_text_view);
		mHolder.sizeText = (TextView) convertView
			.findViewById(R.id.song_size);
		convertView.setTag(mHolder);
	    } else {
		mHolder = (ViewHolder) convertView.getTag();
	    }
	    // The map values are cast directly. music_id must be a Long and state and the byte counts
	    // Integers, as addDownloadItem stores them. A missing key fails on unboxing.
	    final long musicId = (Long) data.get(position).get("music_id");
	    final String bitRate = (String) data.get(position).get("bit_rate");
	    
	    // The icon's tag holds the row state so the click listener reads it at tap time. The
	    // listener rewrites the tag, so a second tap toggles back before the row is rebound.
	    mHolder.iconView.setTag((Integer) data.get(position).get("state"));
	    mHolder.iconView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    int state = (Integer)v.getTag();
		    // A tag of 1 pauses the row and sets the tag to 2. A tag of 2 or 6 resumes it and sets
		    // the tag to 1. Any other state, such as 7, ignores the tap.
		    if (1 == state) {
		    	pauseDownload(musicId,bitRate);
		        v.setTag(2);
		    } else if (2 == state||6==state) {
		        resumeDownload(musicId,bitRate);
		        v.setTag(1);
		    }
		}
	    });
	    
	    mHolder.deleteView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Removes the row and asks the service to delete the download; the row is matched by
		    // music id and bit rate.
		    cancelDownload(musicId,bitRate);
		}
	    });
	    mHolder.textView.setTag((Integer) data.get(position).get("state"));

	    String title = (String) data.get(position).get("title");
	    String artist = (String) data.get(position).get("artist");
	    // The artist is appended to the title only when it is present and has non-blank content.
	    if (artist != null && artist.trim().length() > 0) {
		mHolder.titleText.setText(title + "-" + artist);
	    } else {
		mHolder.titleText.setText(title);
	    }

	    int mCurBytes = (Integer)data.get(position).get("current_bytes");
	    int mTotalBytes = (Integer)data.get(position).get("total_bytes");

	    int progress = 0;
	    // Example: 3,145,728 of 10,485,760 bytes gives 314,572,800 / 10,485,760 = 30. The long
	    // multiply avoids int overflow above about 21 MB. A zero total, or more current than total
	    // bytes, leaves progress at 0.
	    if (mTotalBytes > 0 && mCurBytes <= mTotalBytes) {
		progress = (int) (mCurBytes * 100L / mTotalBytes);
	    }
	    mHolder.progressBar.setProgress(progress);

	    // Example: 3,145,728 and 10,485,760 bytes print "3.0 / 10.0 MB". The default locale
	    // decides the decimal separator.
	    mHolder.sizeText.setText(String.format("%.1f / %.1f MB",
		mCurBytes / (1024 * 1024f), mTotalBytes / (1024 * 1024f)));

	    int state = (Integer)data.get(position).get("state");
	    // State 1 shows the progress bar and size. States 2 and 6 hide both and show a status text
	    // with the start icon. State 7 shows the unavailable text and icon. Any other state
	    // changes nothing.
	    switch (state) {
	    case 1:
		mHolder.progressBar.setVisibility(View.VISIBLE);
		mHolder.statusText.setVisibility(View.GONE);
		mHolder.iconView.setImageResource(R.drawable.download_icon);
		mHolder.sizeText.setVisibility(View.VISIBLE);
		break;
	    case 2:
		mHolder.progressBar.setVisibility(View.GONE);
		mHolder.statusText.setVisibility(View.VISIBLE);
		mHolder.statusText.setText(R.string.download_manager_continue);
		mHolder.iconView.setImageResource(R.drawable.download_start);
		mHolder.sizeText.setVisibility(View.GONE);
		break;
	    case 6:
		mHolder.progressBar.setVisibility(View.GONE);
		mHolder.statusText.setVisibility(View.VISIBLE);
		mHolder.statusText.setText(R.string.download_error_pause);
		mHolder.iconView.setImageResource(R.drawable.download_start);
		mHolder.sizeText.setVisibility(View.GONE);
		break;
	    case 7:
		mHolder.progressBar.setVisibility(View.GONE);
		mHolder.statusText.setVisibility(View.VISIBLE);
		mHolder.statusText.setText(R.string.download_status_unavailable);
		mHolder.iconView.setImageResource(R.drawable.download_unavail);
		break;
	    default:
		break;
	    }
	    return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	    // An empty list shows the no-song view and blanks the count. Otherwise the download
	    // container is shown with a plural song count.
	    if (getCount() <= 0) {
		if (countText != null) {
		    countText.setText("");
		}
		noSongView.setVisibility(View.VISIBLE);
		currentDownloadContainer.setVisibility(View.GONE);
	    } else {
		if (countText != null) {
		    countText.setText(MusicUtils.getPluralString(activity,
			    R.plurals.local_count_songs, getCount()));
		}
		noSongView.setVisibility(View.GONE);
		currentDownloadContainer.setVisibility(View.VISIBLE);
	    }
	    // init is false here, so a list that mixes states keeps whichever button form it already
	    // shows.
	    updatePauseAllState(false);
	    // The tabs refresh only when the row count changes, not on every progress update.
	    if (lastCount != getCount()) {
		lastCount = getCount();
		callback.refreshTabs();
	    }
	}
	
	//methods relative to updating download list
	public void pauseDownload(long id, String bitRate) {
		// A row is matched on music id and bit rate together, and only the first match is changed.
		for (int i = 0; i < data.size(); i++) {
		    long mId = (Long)data.get(i).get("music_id");
		    String mBitRate = (String)data.get(i).get("bit_rate");
		    if (mId == id && mBitRate.equals(bitRate)) {
		    	data.get(i).remove("state");
		    	data.get(i).put("state",2);
		        // The local state is changed before the service call, so the refresh below already
		        // draws the paused row.
		        DownloadProxyIpc.getInstance().pauseDownload(mId, bitRate);
			notifyDataSetChanged();
			break;
		    }
		}
	}

	public void resumeDownload(long id, String bitRate) {
		for (int i = 0; i < data.size(); i++) {
		    long mId = (Long)data.get(i).get("music_id");
		    String mBitRate = (String)data.get(i).get("bit_rate");
		    if (mId == id && mBitRate.equals(bitRate)) {
			data.get(i).remove("state");;
			data.get(i).put("state", 1);
			DownloadProxyIpc.getInstance().resumeDownload(mId, bitRate);
			notifyDataSetChanged();
			break;
		    }
		}
	}

	public void cancelDownload(long id, String bitRate) {
		for (int i = 0; i < data.size(); i++) {
		    long mId = (Long)data.get(i).get("music_id");
		    String mBitRate = (String)data.get(i).get("bit_rate");
		    if (mId == id && mBitRate.equals(bitRate)) {
			// The row is removed before the service delete, and the refresh follows both.
			data.remove(i);
			DownloadProxyIpc.getInstance().deleteDownload(mId, bitRate);
			notifyDataSetChanged();
			break;
		    }
		}
	}
	
	/**
	 * Only rows in state 1 become 2, each paused through the service. The list refreshes once
	 * after the loop rather than once per row.
	 */
	public void pauseAll() {
	    for (int i = 0; i < data.size(); i++) {
		int state = (Integer)data.get(i).get("state");
		if (state == 1) {
		    data.get(i).remove("state");
		    data.get(i).put("state", 2);
		    long mId = (Long)data.get(i).get("music_id");
		    String mBitRate = (String)data.get(i).get("bit_rate");
		    DownloadProxyIpc.getInstance().pauseDownload(mId, mBitRate);
		}
	    }
	    notifyDataSetChanged();
	}
	
	/**
	 * Rows in state 2 or 6 become 1 and are resumed; rows in state 7 stay as they are. The list
	 * refreshes once at the end.
	 */
	public void resumeAll() {
	    for (int i = 0; i < data.size(); i++) {
		int state = (Integer)data.get(i).get("state");
		if (2==state || 6==state) {
		    data.get(i).remove("state");
		    data.get(i).put("state", 1);
		    long mId = (Long)data.get(i).get("music_id");
		    String mBitRate = (String)data.get(i).get("bit_rate");
		    DownloadProxyIpc.getInstance().resumeDownload(mId, mBitRate);
		}
	    }
	    notifyDataSetChanged();
	}
	
	/**
	 * When curBytes reaches totalBytes the first row with that music id is dropped. Otherwise its
	 * byte counts are replaced. Example: 5,000,000 of 5,000,000 removes the row and refreshes even
	 * mid-scroll, while 4,000,000 of 5,000,000 only stores the counts.
	 */
	public void updateProgress(long id, int curBytes, int totalBytes) {
		if (curBytes >= totalBytes) {
			for (int i = 0; i < data.size(); i++) {
			    long mId = (Long)data.get(i).get("music_id");
			    if (mId == id) {
				data.remove(i);
				break;
			    }
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
			    long mId = (Long)data.get(i).get("music_id");
			    if (mId == id) {
				Map<String,Object> itemData = data.get(i);
				itemData.put("current_bytes", curBytes);
				itemData.put("total_bytes", totalBytes);
				break;
			    }
			}
		}
		// While scrolling a progress change is not refreshed. The idle handler in initViews
		// refreshes it later; a removed row is told at once.
		if (!scrolling || curBytes >= totalBytes) {
		    notifyDataSetChanged();
		}
	    }

	/**
	 * Drops the first row with this music id, if there is one, and refreshes even when nothing
	 * matched.
	 */
	public void removeDownload(long musicId) {
		for (int i = 0; i < data.size(); i++) {
		    long mId = (Long)data.get(i).get("music_id");
		    if (mId == musicId) {
			data.remove(i);
			break;
		    }
		}
		notifyDataSetChanged();
	    }
	
	public class ViewHolder {
	    private ProgressBar progressBar;
	    private TextView titleText, statusText, sizeText;
	    private ImageView iconView, deleteView;
	    private View textView;
	}
    }
    

    /**
     * Set by the scroll listener in initViews and read by updateProgress to hold back progress
     * refreshes.
     */
    private boolean scrolling = false;

    /**
     * Does nothing until initViews has created the adapter. The adapter is set on the list again
     * because markNeedsLoad cleared it.
     */
    void loadDownloads() {
	if (adapter != null) {
	    // 读取正在下载
	    downloadList.setAdapter(adapter);
	    
	    // Each loop round reads one download's fields through the same sync id, and remove(syncId)
	    // runs once the loop ends. Each addDownloadItem call refreshes the list.
	    int syncId = DownloadProxyIpc.getInstance().newSyncId();
	    while(DownloadProxyIpc.getInstance().hasNext(syncId)){
	    	long musicId = DownloadProxyIpc.getInstance().getMusicId(syncId);
	    	int downloadState=DownloadProxyIpc.getInstance().getState(syncId);
	    	String songTitle=DownloadProxyIpc.getInstance().getTitle(syncId);
	    	String artist=DownloadProxyIpc.getInstance().getArtist(syncId);
	    	int curBytes=DownloadProxyIpc.getInstance().getCurrentBytes(syncId);
	    	int totalBytes=DownloadProxyIpc.getInstance().getTotalBytes(syncId);
	    	String bitRate=DownloadProxyIpc.getInstance().getBitRate(syncId);
	    	addDownloadItem(downloadState, artist, songTitle, musicId, 
					 curBytes, totalBytes, bitRate);
	    }
	    DownloadProxyIpc.getInstance().remove(syncId);
	}
    }

    
    /**
     * Boxing fixes the types that every cast relies on: musicId is stored as a Long, and state and
     * the byte counts as Integers. The refresh is skipped while the adapter is null.
     */
    private void addDownloadItem(int downloadState,String artist,String songTitle,long musicId,
    			int curBytes,int totalBytes,String bitRate) {
		Map<String,Object> m=new HashMap<String,Object>();
		m.put("title", songTitle);
		m.put("artist", artist);
		m.put("state", downloadState);
		m.put("music_id", musicId);
		m.put("current_bytes", curBytes);
		m.put("total_bytes", totalBytes);
		m.put("bit_rate", bitRate);
	    downloadItems.add(m);
	    if (adapter != null) {
		adapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * With downloadAll true the button shows resume-all, and a tap resumes every row and switches
	 * to the pause form. With false it is the reverse. Each call replaces the click listener.
	 */
	private void updatePauseAllView(boolean downloadAll) {
	    if (pauseAllText != null) {
		if (downloadAll) {
		    pauseAllText.setText(R.string.download_resume_all);
		    pauseAllText.setCompoundDrawablesWithIntrinsicBounds(
			    R.drawable.download_start, 0, 0, 0);
		    pauseAllView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				    if (adapter != null) {
				    	adapter.resumeAll();
				    }
				    updatePauseAllView(false);
				}
		    });
		} else {
		    pauseAllText.setText(R.string.download_pause_all);
		    pauseAllText.setCompoundDrawablesWithIntrinsicBounds(
			    R.drawable.download_icon, 0, 0, 0);
		    pauseAllView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				    if (adapter != null) {
					adapter.pauseAll();
				    }
				    updatePauseAllView(true);
				}
		    });
		}
	    }
	}

	/**
	 * If every row is in state 1 or 7 the button shows pause-all. If every row is in state 2, 6 or
	 * 7 it shows resume-all. Example: with states [1, 2] it keeps its form, unless init is true,
	 * which picks resume-all. A list of only state 7 matches the first test.
	 */
	public void updatePauseAllState(boolean init) {
	    if (adapter == null || adapter.getCount() <= 0) {
		pauseAllText.setEnabled(false);
	    } else {
		if (isAllDownloading()) {
		    updatePauseAllView(false);
		} else if (isAllPausedOrFailed()) {
		    updatePauseAllView(true);
		} else if (init) {
		    updatePauseAllView(true);
		}
		pauseAllText.setEnabled(true);
	    }
	}
	
	/**
	 * Returns false for an empty list, and true only when every state is 1 or 7.
	 */
	private boolean isAllDownloading() {
	    if (downloadItems != null && downloadItems.size() > 0) {
		for (int i = 0; i < downloadItems.size(); i++) {
		    int state = (Integer)downloadItems.get(i).get("state");
		    if (state != 1 &&
			    state != 7) {
			return false;
		    }
		}
		return true;
	    }
	    return false;
	}
	
	/**
	 * Returns false for an empty list, and true only when every state is 2, 6 or 7.
	 */
	private boolean isAllPausedOrFailed() {
	    if(this.downloadItems != null && downloadItems.size() > 0) {
		for(int i = 0; i < downloadItems.size(); i++) {
		    int state = (Integer)downloadItems.get(i).get("state");
		    if (state != 2 &&
			state != 6 && 
			state != 7) {
			return false;
		    }
		}
		return true;
	    } else {
		return false;
	    }
	}  

    @Override
    public void markNeedsLoad() {
	// The listener is removed and the list emptied before super, so no callback changes rows while
	// the tab waits to load again.
	DownloadReceiver.getInstance().removeListener(this);
	if (downloadList != null) {
	    downloadList.setAdapter(null);
	}
	if (downloadItems != null) {
	    downloadItems.clear();
	}
	super.markNeedsLoad();
    }
    
    @Override
    public void markLoaded() {
	super.markLoaded();
	// The snapshot is read first and the listener added after it, so callbacks act on the rows
	// just loaded.
	loadDownloads();
	DownloadReceiver.getInstance().addListener(this);
    }
	

	@Override
	public void onItemAdded(Intent intent) {
	    long musicId = intent.getLongExtra("music_id", -1);
	    // A missing music id falls back to -1 and the intent is ignored. A new row starts at zero
	    // bytes, in state 1 unless the intent gives another.
	    if (-1 != musicId) {
	    	String title = intent.getStringExtra("title");
		String artist = intent.getStringExtra("artist");
		String bitRate = intent.getStringExtra("bit_rate");
		int state = intent.getIntExtra("state", 1);
		
		Log.i("DownloadedFragment", "addDownloadItem: title=" + title 
			+ ", musicId=" + musicId + ", bitRate=" + bitRate);
	    	this.addDownloadItem(state, artist, title, musicId, 0, 0, bitRate);
	    }
	}
	
	@Override
	public void onItemUpdated(Intent intent) {
	    long musicId = intent.getLongExtra("music_id", -1);
	    if (-1 != musicId) {
	    	int curBytes = intent.getIntExtra("current_bytes", 0);
	    	int totalBytes = intent.getIntExtra("total_bytes", 0);
	    	
	    	// Without this check, an update with both counts 0 would meet curBytes >= totalBytes
	    	// in updateProgress and remove the row.
	    	if (totalBytes > 0) {
	    		Log.i("DownloadedFragment", "update progress: musicId=" + musicId 
	    				+ ", curBytes=" + curBytes + ", totalBytes=" + totalBytes);
		    	adapter.updateProgress(musicId, curBytes, totalBytes);
	    	}
	    }
	}
	
	@Override
	public void onStatusChanged(Intent intent) {
	    long musicId = intent.getLongExtra("music_id", -1);
	    int status = intent.getIntExtra("status", 0);
	    // Only status 3 is handled, by removing the row with that id; other statuses are ignored.
	    if (3 == status) {
			adapter.removeDownload(musicId);
	    }
	}

	@Override
	public void onDownloadError(Intent intent) {
	    long musicId = intent.getLongExtra("music_id", -1);
	    int errType = intent.getIntExtra("err_type", 0);
	    int errCode = intent.getIntExtra("err_code", 0);
	    // err_type 1 moves every row in state 1 to 6. Type 2 moves the first row with the given id
	    // to 6, if the id is positive. Type 3 with err_code 601 moves the matching row to 7.
	    // Anything else is ignored.
	    switch (errType) {
	    case 1:
		for (int i = 0; i < downloadItems.size(); i++) {
		    int state = (Integer)downloadItems.get(i).get("state");
		    if (1 == state) {
			downloadItems.get(i).remove("state");
			downloadItems.get(i).put("state", 6);
		    }
		}
		adapter.notifyDataSetChanged();
		break;
	    case 2:
		if (musicId > 0) {
		    for (int i = 0; i < downloadItems.size(); i++) {
			long id = (Long)downloadItems.get(i).get("music_id");
			if (id == musicId) {
			    downloadItems.get(i).remove("state");
			    downloadItems.get(i).put("state", 6);
			    break;
			}
		    }
		    adapter.notifyDataSetChanged();
		}
		break;
	    case 3:
		if (601 == errCode) {
		    for (int i = 0; i < downloadItems.size(); i++) {
			long id = (Long)downloadItems.get(i).get("music_id");
			if (id == musicId) {
			    downloadItems.get(i).remove("state");
			    downloadItems.get(i).put("state", 7);
			    break;
			}
		    }
		    adapter.notifyDataSetChanged();
		}
		break;
	    default:
		//ignore
		break;
	    }    
	}

    
}
