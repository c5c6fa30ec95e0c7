/*
 * Feeds a ListView with one row per MusicItem and highlights the track that MusicProxy reports as
 * current. The caller passes in the list and the ListView through updatePlayList, and this must
 * happen before the view asks for a count, because getCount reads the list directly. While a
 * receiver is active, between registerReceiver and unregisterReceiver, each refresh broadcast
 * calls refreshList. refreshList redraws every row and scrolls the current track into view when it
 * is off screen.
 */
package com.lenovo.music.plugin.lebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

public class PlayListAdapter extends BaseAdapter{
	Context context;
	List<MusicItem> playList;
	private ListView listView;

	/**
	 * Keeps the caller's list by reference, so changes the caller makes to it show up on the next
	 * redraw; the ListView is needed later by scrollToPosition.
	 */
	public void updatePlayList(List<MusicItem> mCurPlayList, ListView listView){
   		playList = mCurPlayList;
   		this.listView = listView;
	}

	public PlayListAdapter(Context context) {
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return playList.size();
	}

	@Override
	public Object getItem(int position) {
		return playList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MusicItem musicEntry = playList.get(position);
		ViewHolder viewItem;
		// Recycled rows carry their ViewHolder in the view tag, so the five findViewById lookups
		// run only when a row is first inflated.
		if (view == null) {
			view = View.inflate(context, R.layout.media_player_list_item, null);
			viewItem = new ViewHolder();
			viewItem.titleView = (TextView)view.findViewById(R.id.line1);
			viewItem.artistView = (TextView)view.findViewById(R.id.line2);
			viewItem.durationView = (TextView)view.findViewById(R.id.media_total_time);
			viewItem.albumView = (TextView)view.findViewById(R.id.media_list_album);
			viewItem.indicatorFrame = (FrameView)view.findViewById(R.id.playlist_indicator_frame);
			view.setTag(viewItem);
		} else {
			viewItem =(ViewHolder)view.getTag();
		}
		
        String songName;
        // Each of the three text fields falls back to a string resource when MusicUtils treats the
        // stored name as unknown.
        if (MusicUtils.isUnknownName(musicEntry.getTrackName())) {
            songName = context.getString(R.string.online_hot_unknown_song);
        } else {
            songName = musicEntry.getTrackName();
        }
		viewItem.titleView.setText(songName);
		String artistName;
        if (MusicUtils.isUnknownName(musicEntry.getArtistName())) {
            artistName = context.getString(R.string.unknown_artist_name);
        } else {
            artistName = musicEntry.getArtistName();
        }
		viewItem.artistView.setText(artistName);
		String mAlbumName;
        if (MusicUtils.isUnknownName(musicEntry.getAlbumName())) {
            mAlbumName = context.getString(R.string.unknown_album_name);
        } else {
            mAlbumName = musicEntry.getAlbumName();
        }
		viewItem.albumView.setText(mAlbumName);
			
        // Online items show a fixed label instead of a time; local durations are divided by 1000
        // before formatting, so 215000 becomes 215.
        if (musicEntry.isOnline()) {
        	viewItem.durationView.setText(context.getResources().
    				getString(R.string.media_list_total));
        } else {
            String totaltime =
                    MusicUtils.formatDuration(context, (long)(musicEntry.getDuration() / 1000));
            viewItem.durationView.setText(totaltime);
        }
		
		// A row counts as current only when both the audio id and the online flag match the
		// player, so a local item and an online item sharing an id are not both highlighted.
		if(MusicProxy.getAudioId() == musicEntry.getAudioId() 
				&& MusicProxy.isCurrentOnline() == musicEntry.isOnline()){
			viewItem.titleView.setTextColor(context.getResources().
					getColor(R.color.list_item_line1_indicator_color));
			viewItem.artistView.setTextColor(context.getResources().
					getColor(R.color.list_item_line2_indicator_color));
			viewItem.albumView.setTextColor(context.getResources().
					getColor(R.color.list_item_line2_indicator_color));
			viewItem.durationView.setTextColor(context.getResources().
					getColor(R.color.list_item_line2_indicator_color));
			
			viewItem.indicatorFrame.setVisibility(View.VISIBLE);
			if (MusicProxy.isPlaying()) {
				viewItem.indicatorFrame.startAnimations();
			} else {
				viewItem.indicatorFrame.startAnimations();
				viewItem.indicatorFrame.stopAnimations();
			}
			
		} else {
			// Rows are recycled, so every colour and the indicator must be reset here; otherwise a
			// row once used for the current track would keep its highlight.
			int color = context.getResources().getColor(R.color.list_item_line1_normal_color);
			viewItem.titleView.setTextColor(color);
			viewItem.artistView.setTextColor(color);
			viewItem.albumView.setTextColor(color);
			viewItem.durationView.setTextColor(color);
			viewItem.indicatorFrame.stopAnimations();
			viewItem.indicatorFrame.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Returns the first index whose audio id equals the player's, or -1 for a null list or no
	 * match; unlike getView, it ignores the online flag.
	 */
	private int findPlayingPosition(List<MusicItem> list) {
    	if (list != null) {
    		long id = MusicProxy.getAudioId();
    		for (int i = 0; i < list.size(); i++) {
    			long t_id = list.get(i).getAudioId();
    			if (id == t_id) {
    				return i;
    			}
    		}
    		
    	}
    	return -1;
    }
	
	public void registerReceiver() {
    	IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.music.playerlistrefresh_action");
        context.registerReceiver(refreshReceiver, filter);
    }
    
    public void unregisterReceiver() {
    	// Must follow a matching registerReceiver call; Android throws IllegalArgumentException
    	// when asked to unregister a receiver that is not registered.
    	context.unregisterReceiver(refreshReceiver);
    }
    
    /**
     * Scrolls only when the position lies outside the first-to-last visible range, so a visible
     * current row does not jump.
     */
    private void scrollToPosition(int position) {
    	int fistVisibleIndex = listView.getFirstVisiblePosition();
    	int lastVisibleIndex = listView.getLastVisiblePosition();
    	
    	boolean visiable = position >= fistVisibleIndex 
    			&& position <= lastVisibleIndex;
    	
    	if (!visiable) {
    		listView.requestFocus();
    		listView.setSelection(position);
    	}
    }
    
    public void refreshList() {
    	// The position is looked up before the redraw, and a result of -1 skips scrolling.
    	int position = findPlayingPosition(playList);
    	notifyDataSetChanged();
    	if (position > -1) {
    		scrollToPosition(position);
		}
    }
    
    /**
     * Registered without a handler, so onReceive runs on the main thread, where the adapter and
     * ListView may be touched.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent intent) {
    		refreshList();
    	}
    	
    };
    
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
    class ViewHolder{
        private TextView titleView;
        private TextView artistView;
        private TextView durationView;
        private TextView albumView;
        private FrameView indicatorFrame;
	}
}
