/*
 * Shows a list of favourite songs taken from the launching intent's "songs" extra, sorted by
 * pinyin and indexed by an alphabet scroller, and lets the user play, shuffle, download or remove
 * them. onCreate builds two list headers (an offline switch, then play controls), sorts and binds
 * the songs, and registers a receiver that redraws rows when playback or cache state changes. The
 * offline switch flips isOfflineOpen, saves it, bumps requestCode and starts or cancels batch
 * caching in SongCacheManager, which asks isRunning and isAllowed whether a batch may go on. A
 * removal first goes to the server repository, and only its onStart callback updates the list,
 * counters, favourite store and offline cache. onDestroy detaches the adapters, cancels caching
 * and unregisters the receiver.
 */
package com.lenovo.music.activity.phone;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.online.cache.OfflineMusicDao;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.business.online.cache.SongCacheManager.CacheControl;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.leserver.UrlUtils;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.manager.LeServerRepository;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.plugin.dtlv.DragTapItemView;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.AlphabetScrollerView;
import com.lenovo.music.ui.AlphabetScrollerView.DrawerTool;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.LeSwitchButton;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinIndexSorter;
import com.lenovo.music.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 当前类功能：收藏歌曲列表页面
 */
public class MySongDetailActivity extends ListActivity  implements OnClickListener, CacheControl,DrawerTool {
    private final static String TAG = "MySongDetailActivity";
    /**
     * Set to this in onCreate; inner listeners and the pinyin sorter use it as their Context.
     */
    private Context context;
    private LayoutInflater mInflater;
    private SongAdapter mAdapter;
    private ListView listView;
    /**
     * Starts empty in initViews and is replaced by the sorted list in loadSongs; the adapter holds
     * this same instance, so a removal from it is seen by the adapter, by playSong and by caching.
     */
    private List<LeServerSongEntity> songList;

    private View emptyView;
    /**
     * Footer text view from MusicUtils.addCountFooter; it shows the plural song count and is
     * rewritten after each removal.
     */
    private TextView countView;
    private View letterLayout;
    private TextView letterView;

    private View listViewLayout;
    private DragTapTouchListener touchListener;
    private DragTapListView dragListView;
    private View playControlView;
    private TextView playControlTitle;

    private View headView;

    private TextView collectButton;
    // 每次切换离线开关都会变化，用于判断旧的缓存任务是否仍然有效
    private int requestCode;
    private AlphabetScrollerView alphabetView;
    // 模式切换
    private LeSwitchButton offlineSwitchButton;
    private TextView offlineSwitchPrompt;

    /**
     * Loaded from FavoriteStore in initOfflineSwitch, flipped by the switch, and reported to the
     * cache manager through isRunning; onDestroy sets it false so a running batch sees it as
     * stopped.
     */
    private boolean isOfflineOpen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_song_detail_activity);
        context = this;
        // Random base for cache rounds: nextInt(100) gives 0 to 99, times 1000, e.g. 42 becomes
        // 42000; each switch click adds one (42001, 42002), so tasks started under an older value
        // fail isAllowed.
        requestCode = new Random().nextInt(100) * 1000;
        // initViews must come before loadSongs, because loadSongs writes into playControlTitle,
        // countView and the list view created here.
        initViews();
        loadSongs();

        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        // Adapters are detached before teardown so the list stops holding the adapter and its
        // rows.
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (dragListView != null) {
            dragListView.releaseAdapter();
        }
	    // Stops any cache batch still in progress, and clearing the flag makes isRunning report
	    // false to tasks that are still checking it.
	    SongCacheManager.cancelDownload(this);
	    isOfflineOpen = false;
        try {
            // unregisterReceiver throws if the receiver was never registered, e.g. when
            // registerReceivers failed; the exception is caught and printed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the pushActivity call in onCreate.
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    private void initViews() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        songList = new ArrayList<LeServerSongEntity>();
        // initHeader must run before initOfflineSwitch, because the switch and its prompt are
        // looked up inside headView.
        initHeader();
        initActionBar();
        initOfflineSwitch();
        emptyView = findViewById(R.id.song_detail_empty_view);
        listViewLayout = findViewById(R.id.listview_rl);
        // The layout's list must be a DragTapListView for this cast to succeed; the touch listener
        // gives rows their swipe menus.
        dragListView = (DragTapListView) getListView();
        touchListener = new DragTapTouchListener(dragListView);
        dragListView.setOnDragTapTouchListener(touchListener);
        countView = MusicUtils.addCountFooter(this, dragListView, -1);
        alphabetView=(AlphabetScrollerView) findViewById(R.id.alphabetView);
        letterLayout=findViewById(R.id.letterView);
        letterView=(TextView)findViewById(R.id.letter);

        // Binds the scroller to the list, the popup letter view and its layout; the letter layout
        // stays hidden until the scroller shows it.
        alphabetView.bindListView(dragListView,letterView,letterLayout,this);
        
        alphabetView.setVisibility(View.VISIBLE);
        letterLayout.setVisibility(View.GONE);
        // Registers this activity as DrawerTool, so the scroller can call cancelDragTap and close
        // any open swipe menu.
        alphabetView.setNewDrawerTool(this);
        collectButton=(TextView)findViewById(R.id.collect_onlinge_songs);
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Opens the online recommendation page through the main activity with
            	// FLAG_ACTIVITY_CLEAR_TOP, leading to songs that can be collected.
            	MainActivity mainActivity=MusicApp.getMainActivity();
    			mainActivity.showView(MusicPageType.ONLINE_RECOMMEND.getKey(), MusicPageType.ONLINE_RECOMMEND.getActivityClass(), null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
    }
    private void initHeader(){
        // On a repeat call the old headers are removed first, so they are not added twice.
        if(playControlView!=null){
            try{
                if(getListView().getHeaderViewsCount()>0){
                    getListView().removeHeaderView(playControlView);
                    getListView().removeHeaderView(headView);
                }
            }catch(Exception e){

            }
        }
        // 为歌曲列表添加离线开关头部和播放控制头部
        headView = LayoutInflater.from(context).inflate(R.layout.my_song_detail_headview, null);
        getListView().addHeaderView(headView);
        playControlView = MusicUtils.createPlayControlHeader(this, getListView(), true,
                new OnClickListener() {
                    public void onClick(View v) {
                        // The header's play button plays in shuffle mode starting at index 0.
                        playSong(0,true);
                    }
                });
        getListView().addHeaderView(playControlView);
        playControlTitle = (TextView) playControlView.findViewById(R.id.play_control_title);
    }
    private void initOfflineSwitch(){
    	offlineSwitchButton = (LeSwitchButton) headView.findViewById(R.id.play_offline_switch);
    	offlineSwitchPrompt = (TextView) headView.findViewById(R.id.play_offline_switch_prompt);
    	offlineSwitchButton.setOnClickListener(this);
    	// The saved offline flag decides the first switch state before any caching starts in
    	// loadSongs.
    	isOfflineOpen = FavoriteStore.isPlayOff(context);
    	updateOfflineSwitch();
    }
    private void initActionBar(){
    	findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        ImageButton mBackButton=(ImageButton) findViewById(R.id.action_bar_back_btn);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MySongDetailActivity.this.onBackPressed();
            }
        });
        TextView mTitleView =(TextView) findViewById(R.id.action_bar_title_text);
        mTitleView.setText(getResources().getString(R.string.collect_songs));
        
    }
    private void showOfflineToast() {
        // Reports the new switch state just after it was toggled in onClick.
        if (isOfflineOpen) {
            ToastUtils.show(this, R.string.online_playlist_offline_on);
        } else {
            ToastUtils.show(this, R.string.online_playlist_offline_off);
        }
    }
    private void updateOfflineSwitch(){
        // Keeps the switch and its prompt text in step with isOfflineOpen.
        offlineSwitchButton.setChecked(isOfflineOpen);
        if (isOfflineOpen) {
            offlineSwitchPrompt.setText(getResources().getString(R.string.play_offline_switch_prompt_on));
        } else {
            offlineSwitchPrompt.setText(getResources().getString(R.string.play_offline_switch_prompt_off));
        }
    }
    private void updateEmptyState(boolean isLoading, boolean hasNetwork, int count) {
        // Loading or no network hides both views; the empty view shows only when loading has
        // finished with network and count is 0. The callers here always pass false and true, so
        // only the count branches are reached.
        if (isLoading) {
            emptyView.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.GONE);
        } else if (!hasNetwork) {
            emptyView.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.GONE);
        } else if (count > 0) {
            emptyView.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
        }
    }

    private void loadSongs() {
    	 Bundle bd = getIntent().getExtras();
    	 // The songs arrive as a parcelable list in the intent extras; nothing is fetched here.
    	 List<LeServerSongEntity> songs = bd.getParcelableArrayList("songs");
    	 if(songs != null && songs.size() > 0){
    		 PinyinIndexSorter listCompare = new PinyinIndexSorter();
    		 // The sorter returns the sorted list and keeps the section data that the adapter
    		 // reads from the same sorter object.
    		 songList = listCompare.sortSongs(songs,context);
    		 final int songCount = songList.size();
    		 updateEmptyState(false, true, songCount);
             // The count is shown in both the play header and the footer, e.g. 3 songs shows "3"
             // and the plural string for 3.
             playControlTitle.setText("" + songCount);
             countView.setText(MusicUtils.getPluralString(MySongDetailActivity.this, R.plurals.local_count_songs, songList.size()));
             mAdapter = new SongAdapter(songList,listCompare);
             getListView().setAdapter(mAdapter);
             // Caching is only attempted when there are songs; with an empty list the empty view
             // is shown instead.
             refreshOfflineCache();
    	 }else{
    		updateEmptyState(false, true, 0);
    	 }
    }


    /**
     * Bound once per inflated row; the song is read from the view's tag when clicked, and getView
     * resets that tag on each bind, so a recycled row acts on the song it shows now.
     */
    private void bindUnCollect(View mMenu9View,final View parentView) {
	if(parentView != null){
		mMenu9View.setOnClickListener(new OnClickListener() {
	            public void onClick(View view) {
	                if (view != null && view.getTag() != null) {
	                    if (parentView != null) {
	                        // Closes the row's swipe menu before acting, so the menu does not stay
	                        // open over a changed list.
	                        if (parentView instanceof DragTapItemView) {
	                            ((DragTapItemView) parentView).onCloseClicked();
	                        }
	                    }
	                    LeServerSongEntity curMusic = (LeServerSongEntity) view.getTag();
	                    // A song without an id is ignored, because the removal request is keyed by
	                    // id.
	                    if (curMusic != null && !TextUtils.isEmpty(curMusic.getId())) {
	                        unCollectSong(curMusic);
	                    }
	                }
	            }
	        });
	}
       
    }

    /**
     * Same pattern as bindUnCollect: the row tag gives the song, which is converted to a Music2
     * and handed to DownloadProxy only if it has a songId.
     */
    public void bindDownload(View mDownLoadView,final View parentView){
	    mDownLoadView.setOnClickListener(new OnClickListener(){
		public void onClick(View view){
		 	if(view!=null&&view.getTag()!=null){
		 	if(parentView!=null){
		 		if(parentView instanceof DragTapItemView){
				 ((DragTapItemView) parentView).onCloseClicked();
				}
		 	}
		 	LeServerSongEntity curMusic=(LeServerSongEntity)view.getTag();
		 	if(curMusic!=null&& !TextUtils.isEmpty(curMusic.getId())){
		 		Music2 song = UrlUtils.toBaiduMusic(curMusic);
		 	if(song!=null&&!TextUtils.isEmpty(song.songId)){
		 	DownloadProxy.getInstance().downloadMusic(MySongDetailActivity.this, song);
		 	}
		 	}
		 	}
		}
	});
    }

    private void unCollectSong(final LeServerSongEntity curMusic) {
    	// Sends a removal for the single id; all local updates happen in onStart, so the list
    	// changes as the request begins, not after a result.
    	LeServerRepository.getInstance(this).removeSongIds(this, new JsonCallback.StartCallback() {
	        
	        @Override
	        public void onStart() {
	            runOnUiThread(new Runnable(){
	                public void run() {
	                   if(songList != null){
					   try{
						 songList.remove(curMusic);
						 // Re-sorting and rebuilding the adapter's section data only happens while
						 // songs remain; the sorter is run on the same list instance.
						 if (!songList.isEmpty()) {
						     PinyinIndexSorter listCompare = new PinyinIndexSorter();
						     listCompare.sortSongs(songList, context);
						     mAdapter.resetSongs(songList, listCompare);
						 }
						 playControlTitle.setText("" + songList.size());
						 countView.setText(MusicUtils.getPluralString(MySongDetailActivity.this, R.plurals.local_count_songs, songList.size()));
					      	// The counters and rows are refreshed first, then a broadcast is sent,
					      	// the toast is shown and the song is removed from the favourite store
					      	// and the offline cache.
					      	mAdapter.notifyDataSetChanged();
						  sendBroadcast(new Intent("com.lenovo.music.collecfav"));
				      	 	 Toast.makeText(context, getResources().getString(R.string.un_collection_song_prompt), Toast.LENGTH_LONG).show();
				      	 	 FavoriteStore.removeFavSong(context, curMusic.getId());
					        OfflineMusicDao.deleteOfflineMusic(context, curMusic.getId(), "-1");
	                           }catch(Exception e){
	                               e.printStackTrace();
	                           }
	                         }
	                }
	            });
	        }
	        
	        @Override
	        public void onFailure(String errorNo, String strMsg) {
	        }
	    },new String[]{curMusic.getId()});
    }


    @Override
    public void onClick(View view) {
	switch(view.getId()){
	    case R.id.play_offline_switch:
		// requestCode is bumped before the new batch starts, so tasks from the previous round fail
		// isAllowed while the new round passes.
		requestCode++;
		isOfflineOpen = !isOfflineOpen;
		updateOfflineSwitch();
		showOfflineToast();
		// The choice is saved under the current user id from UserProfileManager.
		FavoriteStore.saveUserSongDetail(context, UserProfileManager.getInstance().getUserId(), isOfflineOpen);
		refreshOfflineCache();
		break;
	    default:
		break;
	}
    
    }


    /**
     * When on, caches songList in batches tagged with the current requestCode and this activity as
     * CacheControl; when off, cancels downloads.
     */
    private void refreshOfflineCache() {
    	LogHelper.verbose(TAG,"startOffLineCache ---"+isOfflineOpen);
    	if(isOfflineOpen){
    		SongCacheManager.cacheSongsInBatches(this, songList, this, requestCode);
    	} else {
    		SongCacheManager.cancelDownload(this);
    	}
	}

	@Override
	public boolean isRunning() {
		return isOfflineOpen;
	}
	// 只有当前这一轮请求的缓存任务才允许继续
	@Override
	public boolean isAllowed(int  requestCode) {
		return requestCode == this.requestCode;
	}
	/**
	 * Adapter over the shared song list that also serves the alphabet sections, delegating to a
	 * MusicSectionIndexer built from the sorter; every call to the indexer is synchronized on it.
	 */
	private class SongAdapter extends BaseAdapter implements SectionIndexer{
		private List<LeServerSongEntity> songs;
		private MusicSectionIndexer sectionIndexer;
		public SongAdapter(List<LeServerSongEntity> music,PinyinIndexSorter listCompare) {
			songs = music;
			if(songs != null) {
				sectionIndexer = new MusicSectionIndexer(listCompare.getSectionIndex(),listCompare.getSections());
			}else {
				sectionIndexer = null;
			}
		}

		/**
		 * Builds a new indexer from the re-sorted data so section positions match the changed
		 * list.
		 */
		private void resetSongs(List<LeServerSongEntity> music, PinyinIndexSorter listCompare) {
			songs = music;
			sectionIndexer = new MusicSectionIndexer(listCompare.getSectionIndex(), listCompare.getSections());
		}

		@Override
		public Object[] getSections() {
			if (sectionIndexer == null) {
				// With no indexer there is one blank section, and both lookups return -1.
				return new String[] { " " };
			} else {
				synchronized (sectionIndexer) {
					return sectionIndexer.getSections();
				}
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			if (sectionIndexer == null) {
				return -1;
			} else {
				synchronized (sectionIndexer) {
					return sectionIndexer.getPositionForSection(sectionIndex);
				}
			}

		}

		@Override
		public int getSectionForPosition(int position) {
			if (sectionIndexer == null) {
				return -1;
			}
			synchronized (sectionIndexer) {
				return sectionIndexer.getSectionForPosition(position);
			}
		}

		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Views and menu listeners are set up only on inflation; each bind refreshes text,
		 * colours, the playing indicator, the cache icon and the menu tags.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeServerSongEntity song = songs.get(position);
			ViewHolder mViewHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.local_list_drag_tap_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.titleView = (TextView) convertView.findViewById(R.id.line1);
				mViewHolder.titleView.setTextColor(MySongDetailActivity.this.getResources().getColor(R.color.list_item_line1_color));
				mViewHolder.artistView = (TextView) convertView.findViewById(R.id.line2);
				mViewHolder.arrowView =(LeArrowView) convertView.findViewById(R.id.arrow_view);
				mViewHolder.arrowView.setVisibility(View.VISIBLE);
				mViewHolder.playFrame = (FrameView) convertView.findViewById(R.id.play_indicator_frame);
				mViewHolder.cacheIcon=(ImageView)convertView.findViewById(R.id.cache_icon);
				mViewHolder.menu9View=convertView.findViewById(R.id.menu9);
				mViewHolder.menu9View.setVisibility(View.VISIBLE);
				mViewHolder.menu7View=convertView.findViewById(R.id.menu7);
				// menu7 is hidden, leaving remove (menu9) and download (menu8) as the visible row
				// actions.
				mViewHolder.menu7View.setVisibility(View.GONE);
				bindUnCollect(mViewHolder.menu9View,convertView);
				mViewHolder.menu8View=convertView.findViewById(R.id.menu8);
				mViewHolder.menu8View.setVisibility(View.VISIBLE);
				bindDownload(mViewHolder.menu8View,convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// 歌手
			SpannableString artist = new SpannableString(MusicUtils.isUnknownName(song.getArtist()) ? "":song.getArtist());
			// 专辑
			SpannableString album = new SpannableString(MusicUtils.isUnknownName(song.getAlbum()) ? "":song.getAlbum());
			// 歌名
			if(MusicUtils.isUnknownName(song.getTitle())){
				mViewHolder.titleView.setText(R.string.online_hot_unknown_song);
			}else{
				mViewHolder.titleView.setText(song.getTitle());
			}
			mViewHolder.artistView.setText(artist+"-"+album);
			mViewHolder.titleView.setTextColor(getResources().getColor(R.color.list_item_line1_normal_color));
			mViewHolder.artistView.setTextColor(getResources().getColor(R.color.list_item_line2_normal_color));
			// The row is highlighted when the song's numeric id equals the id of the current
			// audio.
			final long currentid = MusicProxy.getAudioId();
			if(Long.parseLong(song.getId()) == currentid){
				mViewHolder.titleView.setTextColor(getResources().getColor(R.color.list_item_line1_indicator_color));
				mViewHolder.artistView.setTextColor(getResources().getColor(R.color.list_item_line2_indicator_color));
				mViewHolder.playFrame.setVisibility(View.VISIBLE);
				if (MusicProxy.isPlaying()) {
				    mViewHolder.playFrame.startAnimations();
				}else{
				    mViewHolder.playFrame.startAnimations();
				    mViewHolder.playFrame.stopAnimations();
				}
			} else {
				mViewHolder.titleView.setTextColor(getResources().getColor(R.color.list_item_line1_normal_color));
				mViewHolder.artistView.setTextColor(getResources().getColor(R.color.list_item_line2_normal_color));
				mViewHolder.playFrame.stopAnimations();
				mViewHolder.playFrame.setVisibility(View.GONE);
			}
			// The cache icon shows only for songs that FavoriteStore marks as cached; the
			// cache-changed broadcast triggers a redraw that updates it.
			if(FavoriteStore.isSongCached(context, song.getId())){
    				  mViewHolder.cacheIcon.setVisibility(View.VISIBLE);
    			  }else{
    				  mViewHolder.cacheIcon.setVisibility(View.GONE);
    			  }
			// Tags are reset on every bind, which is what the menu click listeners read.
			mViewHolder.menu7View.setTag(song);
			mViewHolder.menu9View.setTag(song);
			mViewHolder.menu8View.setTag(song);
			return convertView;
		}



		/**
		 * Holds a row's looked-up views so recycled rows skip the findViewById calls.
		 */
		private class ViewHolder  {
			private TextView titleView;
			private TextView artistView;
			private ImageView arrowView;
			private FrameView playFrame;
			private ImageView cacheIcon;
			private View menu9View;
			private View menu7View;
			private View menu8View;

		}
	 }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        LogHelper.info(TAG,"onListItemClick is in");
        // Taps on the headers are ignored; e.g. with two headers, position 2 is the first song.
        if(position >= getListView().getHeaderViewsCount()){
            LogHelper.info(TAG,"onListItemClick begin play position = " + position);
            playFromList(position,v);
        }
    }
    private void playFromList(final int position,View view){
	    // Playback waits until the main activity's icon animation ends, then converts the list
	    // position into a songList index.
	    MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener() {
	            @Override
	            public void onAnimationEnd(){
	            	playSong(position - getListView().getHeaderViewsCount(),false);
	            }
	        
	        },view);
    }
   private void  playSong(int position,boolean shuffle){// shuffle 是否随机播放
       // An out-of-range or empty selection does nothing.
       if (songList != null && !songList.isEmpty() && position >= 0 && position < songList.size()) {
	     Music2 curMusic = UrlUtils.toBaiduMusic(songList.get(position));
	     List<Music2> pMusicList = new ArrayList<Music2>();
	        // The queue covers the whole list; the slot whose id matches the chosen song reuses
	        // the curMusic object, so the queue holds the same instance that is passed as the
	        // current song.
	        for(int i =0;i<songList.size();i++){
	            if(curMusic != null && songList.get(i).getId().equals(curMusic.songId)){
	                pMusicList.add(curMusic);
	            }else{
	                pMusicList.add(UrlUtils.toBaiduMusic(songList.get(i)));
	            }
	        }
	
	       if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
		   	// Shuffle goes through playOnlineDefault; a normal tap uses playOnline with playmode
		   	// 0.
		   	if(shuffle){
		   		PlayProxy.playOnlineDefault(context, pMusicList, curMusic);
		   	}else{
			   int playmode = 0;
		       PlayProxy.playOnline(this, pMusicList, curMusic,playmode);
		   }
	       } else {
	           ToastUtils.show(this, R.string.online_unsupport_play);
	       }
       }
   }


    @Override
    public void onBackPressed() {
        MusicApp.getMainActivity().backToPage(MusicPageType.MY_SONG_DETAIL);
    }
    /**
     * On any registered action, redraws rows so the playing highlight and cache icons follow
     * playback and caching.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mAdapter != null){
        	mAdapter.notifyDataSetChanged();
            }
        
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; a registration failure is only
     * printed.
     */
    private void registerReceivers() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lenovo.music.metachanged_action");
            intentFilter.addAction("com.lenovo.music.getrealmusic_action");
            intentFilter.addAction("com.lenovo.music.playstatechanged_action");
            //添加缓存完成通知监听
            intentFilter.addAction("com.lenovo.music.cache.changed");
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public void cancelDragTap() {
		touchListener.reset();
	}

}
