/*
 * Shows online search results for one song and lets the user pick a lyric file and a cover picture
 * for it. onCreate reads the intent extras, builds the views and posts a delayed message, and the
 * handler then starts the search. onGetLrcPicList hands each result to the network view, while
 * onComplete, onNoData and onNoNetwork react to the outcome. bindLrcPicData splits a result into
 * picture and lyric URLs, bindPicData builds the tappable thumbnail row, and bindLyricData
 * downloads the lyrics in a background job and fills the gallery. The OK button stores both
 * choices under searchKey and closes the screen, and onDestroy deletes the temporary lyric
 * downloads.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.SongInfo;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.manager.LyricManager2;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.ui.phone.LrcGallery;
import com.lenovo.music.ui.phone.LrcGalleryAdapter;
import com.lenovo.music.ui.phone.OnlineHorizontalScrollView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.LyricFiles;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 搜索结果Activity类
 * <p>主要包含歌词图片选择功能</p>
 *
 */
public class SearchResultActivity extends Activity 
implements SearchCallbacks.LrcPicListCallback, LeNetworkUnavailableView.OnlineLoadListener {
	private static final String TAG = SearchResultActivity.class.getSimpleName();
	/**
	 * songName and artistName drive the search and the temporary lyric file names; the src fields
	 * are the names used when saving the chosen lyric and cover.
	 */
	private String songName;
	private String artistName;
	private String albumName;
	private String srcArtistName;
	private String srcSongName;
	/**
	 * Key under which MusicUtils stores the chosen lyric path and picture path.
	 */
	private String searchKey;
	private LinearLayout picContainer;
	private OnlineHorizontalScrollView picScrollView;
	/**
	 * After bindPicData, index 0 holds "NONE_LYRIC", and each index matches a key in picViews and
	 * the tag on the thumbnail built for it.
	 */
	private List<String> picUrls = new ArrayList<String>();
	//歌词URL列表
	private List<String> lrcUrls = new ArrayList<String>();
	//本地缓存的歌词列表
	private List<String> localLyricPaths = new ArrayList<String>();
	//图片选中标识控件
	private Map<Integer,ImageView> picViews = new HashMap<Integer,ImageView>();
	private LayoutInflater inflater;
	private TextView songNameView;
	private TextView artistNameView;
	private LrcGallery lrcGallery;
	private View loadingView;
	private LeNetworkUnavailableView networkView;
	private LrcGalleryAdapter lrcAdapter;
	private View okButton;
	private ImageLoadHelper imageLoader;
	/**
	 * Holds the chosen picture URL, or "NONE_LYRIC" for no picture; it is set by bindPicData and
	 * by taps on the thumbnails.
	 */
	private String selectedLyricPath;
	private View.OnClickListener picClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v != null) {
				// The tag is the thumbnail's index in picUrls; the loop relies on picViews keys
				// running from 0 without gaps, which bindPicData provides by keying each marker by
				// its loop index.
				int position = (Integer) v.getTag();
				selectedLyricPath = picUrls.get(position);
				for(int pos = 0; pos < picViews.size(); pos++){
					if(pos == position) {
						picViews.get(pos).setVisibility(View.VISIBLE);
					} else {
						picViews.get(pos).setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (v.getId() == R.id.action_bar_back_btn) {
        		onBackPressed();
        	} else {
        		if(v.getId() == R.id.search_ok_btn_view){
        			// When lyrics were downloaded, the gallery's list is the localLyricPaths
        			// object itself, so gallery positions index it directly; position 0 holds
        			// null, which saveLyricAndBroadcast records as "NONE_LYRIC". When there was no
        			// lyric URL, the gallery uses a separate list, localLyricPaths stays empty and
        			// the range check skips saving.
        			int lrcPos = lrcGallery.getSelectedItemPosition();
        			String localLyricPath = null;
        			if (lrcPos >= 0 && lrcPos < localLyricPaths.size()) {
        				localLyricPath = localLyricPaths.get(lrcPos);
        				saveLyricAndBroadcast(localLyricPath);
					}
        			// The picture choice is applied on OK whether or not a lyric was saved; the
        			// back button skips both.
        			applySelectedLyric();
        		}
				onBackPressed();
        	}
        }
	};
	
    /**
     * Any message starts the search; startDelayedSearch is the only sender, and onDestroy removes
     * pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startOnlineSearch();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// add the activity to remember list
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        //no topbar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //first set layout, then init content
        setContentView(R.layout.search_result_activity);
        // readArguments must run before initViews, which shows songName and artistName in the
        // header.
        readArguments(getIntent().getExtras());
        initViews();
        startDelayedSearch();
	}
	
	@Override
	protected void onDestroy() {
		if(picContainer != null){
			picContainer.removeAllViews();
			picContainer = null;
		}
		
		if(picViews != null){
			picViews.clear();
		}
		
		if(imageLoader != null){
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		
		// Deleting the temporary lyric files is submitted to JobRunner instead of running on this
		// thread.
		clearTempLyricFiles();
		
		if(picUrls != null){
			picUrls.clear();
		}
		
		if(lrcUrls != null){
			lrcUrls.clear();
		}
		
		// Drops a still-pending search message so startOnlineSearch cannot run after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		
		// remove the activity from remember list
        MusicUtils.popActivity(this);
		
		super.onDestroy();
	}

	@Override
	public void onGetLrcPicList(ChannelList lrcPicList) {
		networkView.checkResultCode(lrcPicList.getErrorCode(), lrcPicList);
	}

	@Override
	public void onRetry() {
		startOnlineSearch();
	}

	@Override
	public void onComplete(Object data) {
		//清空歌词和图片地址列表
		picUrls.clear();
		lrcUrls.clear();
		
		ChannelList lrcPicList = (ChannelList) data;
		// A null result, a null channel list and an empty one all go to onNoData, which still
		// builds the "no lyric" and current-cover choices.
		if(lrcPicList == null || lrcPicList.getChannels() == null
				|| lrcPicList.getChannels().size() <= 0){
			onNoData(data);
		} else {
			bindLrcPicData(lrcPicList);
		}
	}

	@Override
	public void onNoData(Object data) {
		//关闭加载动画
		setLoadingVisible(false);
		networkView.setVisibility(View.GONE);
		
		//清空歌词和图片地址列表
		picUrls.clear();
		lrcUrls.clear();
		
		ChannelList lrcPicList = (ChannelList) data;
		// lrcPicList may be null here; bindLrcPicData then only clears the lists and binds the
		// fixed choices.
		bindLrcPicData(lrcPicList);
	}

	@Override
	public void onNoNetwork(Object data) {
		//关闭加载动画
		setLoadingVisible(false);
		
		networkView.setVisibility(View.VISIBLE);
	}
	
	private void readArguments(Bundle bundle){
		//原歌曲名，歌手名
		songName = bundle.getString("search_song_name");
		artistName = bundle.getString("search_artist_name");
		albumName = bundle.getString("search_album_name");
		
		//需要保存的歌曲名，歌手名
		srcArtistName = bundle.getString("search_src_artistname");
		srcSongName = bundle.getString("search_src_songname");
		searchKey = bundle.getString("search_key");
		
		//如果歌曲名为空，返回
		if(TextUtils.isEmpty(songName)){
			// onCreate still goes on to initViews and the delayed search after this call returns.
			onBackPressed();
		}
	}
	
	private void initViews(){
		imageLoader = new ImageLoadHelper(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//设置action_bar
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.playbar_search_title);
		final View backView = findViewById(R.id.action_bar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(actionClickListener);
		
		//设置歌曲名
		songNameView = (TextView) findViewById(R.id.search_song_name_view);
		// A missing name leaves only the resource prefix rather than appending "null".
		String songNameText = getResources().getString(
				R.string.playbar_search_result_song) + (TextUtils.isEmpty(songName) ? "" : songName);
		songNameView.setText(songNameText);
		
		//设置歌手名
		artistNameView = (TextView) findViewById(R.id.search_artist_name_view);
		String artistNameText = getResources().getString(
				R.string.playbar_search_result_artist) + (TextUtils.isEmpty(artistName) ? "" : artistName);
		artistNameView.setText(artistNameText);
		
		//设置加载动画view
		loadingView = findViewById(R.id.online_loading_view);
		
		//设置空白页
		networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(this);
		
		//设置OK按钮
		okButton = findViewById(R.id.search_ok_btn_view);
		okButton.setOnClickListener(actionClickListener);
		
		//歌词图片控件
		picContainer = (LinearLayout) findViewById(R.id.artist_picture_view);
		picScrollView = (OnlineHorizontalScrollView) findViewById(R.id.search_result_pic_scroll);
		
		//歌词gallery控件
		lrcGallery = (LrcGallery) findViewById(R.id.lrc_gallery);
	}
	
    private void setLoadingVisible(boolean isVisiable) {
        if (isVisiable) {
        	loadingView.setVisibility(View.VISIBLE);
        } else {
        	loadingView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Records the lyric choice under searchKey, storing an empty path as "NONE_LYRIC". It then
     * moves the temporary file to the path LyricFiles builds from the src names and broadcasts
     * ACTION_SONG_LRCCHANGED; the stored value is the path as it was before the move.
     */
    private void saveLyricAndBroadcast(String localLyricPath){
		//保存最终歌词Path
    	MusicUtils.putLyricPath(searchKey, TextUtils.isEmpty(localLyricPath) 
    			? "NONE_LYRIC" : localLyricPath);
		
		//修改保存歌词文件名
		if (!TextUtils.isEmpty(localLyricPath)) {
			File file = new File(localLyricPath);
			if (file.exists()) {
				String des = LyricFiles.buildLrcPath(srcSongName, srcArtistName);
				if (!TextUtils.isEmpty(des))
					file.renameTo(new File(des));
			}
		}
		
		//通知歌词view刷新
		Intent intent = new Intent();
		// Receivers identify the song by the src names, not by the searched ones.
		intent.setAction("ACTION_SONG_LRCCHANGED");
		intent.putExtra("song_name", srcSongName);
		intent.putExtra("artist_name", srcArtistName);
		sendBroadcast(intent);
	}
    
    private void applySelectedLyric(){
    	//创建SongInfo
    	final SongInfo tItem = createTrackItem(this, srcArtistName, albumName, srcSongName);
    	
    	// Picking the first thumbnail stores "NONE_LYRIC" as the picture and tells
    	// AlbumCoverManager that the search cover is null.
    	if("NONE_LYRIC".equalsIgnoreCase(selectedLyricPath)){
    		//保存图片Path
    		MusicUtils.putPicPath(searchKey, "NONE_LYRIC");
    		
    		//通知Alubm View
        	AlbumCoverManager.getInstance(this).notifySearchCover(tItem, null, null);
    	} else {
    		//按命名规则保存图片
    		new ImageLoadHelper(this).loadImage(selectedLyricPath, new ImageLoadHelper.ImageLoadCompleteListener() {
				@Override
				public void onImageLoaded(
						ImageView imageView, 
						String imageUri,
						String filePath, 
						Bitmap bitmap) {
					// The selected URL is loaded again and, if the bitmap is usable, written as a
					// thumbnail cover at the path CoverManager builds from the src names; an
					// unusable bitmap stores "NONE_LYRIC" instead.
					if(MusicUtils.isBitmapValid(bitmap)){
						CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
				    	entry.setImageType(CoverManager.CoverType.COVER_THUMB);
				    	entry.setArtistName(srcArtistName);
				    	entry.setAlbumName(albumName);
				    	entry.setSongName(srcSongName);
						CoverManager imagemanager = CoverManager.getInstance(SearchResultActivity.this);
						String filePath2 = imagemanager.buildImagePath(entry);
						String filePath3 = "file://" + filePath2;
						//移除当前映射
						ImageLoader.getInstance().cancelDisplayTask(imageView);
						// The old entry for that file URI is evicted from the image loader's
						// memory cache, so later displays read the new file rather than a cached
						// bitmap.
						MemoryCacheUtil.removeFromCache(filePath3, ImageLoader.getInstance().getMemoryCache());
						//保存图片
						imagemanager.saveImage(CoverManager.CoverType.COVER_THUMB, filePath2, bitmap);
						
						//通知Album View
						AlbumCoverManager.getInstance(SearchResultActivity.this)
								.notifySearchCover(tItem, bitmap, filePath3);
						
						//保存图片Path
						MusicUtils.putPicPath(searchKey, filePath2);
					} else {
						//保存图片Path
						MusicUtils.putPicPath(searchKey, "NONE_LYRIC");
					}
				}
			});
    	}
	}
	
    private SongInfo createTrackItem(Context context, String artist, 
    		String album, String track) {
    	// Setting the key to searchKey ties the SongInfo to the paths MusicUtils stored for this
    	// search.
    	SongInfo tItem = new SongInfo(context);
    	tItem.setInfo(artist, album, track);
    	tItem.setKey(searchKey);
    	return tItem;
    }
    
	//删除临时文件
	private void clearTempLyricFiles(){
		Job2 job = new Job2() {
			@Override
			protected void execute() {
				// Keeps the file at the song's own "search_data" lyric path and deletes every
				// other downloaded file; null entries, such as the gallery's leading null, are
				// skipped. Angle brackets are stripped from each path before it becomes a File.
				if(localLyricPaths != null){
					for(int i = 0; i < localLyricPaths.size(); i++){
						if(localLyricPaths.get(i) != null && !localLyricPaths.get(i).equals(
								LyricFiles.findLrcPath(srcSongName, albumName, srcArtistName, "search_data"))){
							File originFile = new File(localLyricPaths.get(i)
				            		.replaceAll("(\\<|\\>)", ""));
							if (originFile.isFile() && originFile.exists()) {
								originFile.delete();
					        }
						}
					}
					localLyricPaths.clear();
				}
			}
		};
		JobRunner.submit(job);
	}
	
	private void startDelayedSearch(){
    	MusicApp musicApp = (MusicApp)getApplication();
    	// The handler does not read the message's what value of -1; only the delay matters, and it
    	// comes from MusicApp's total animation duration.
    	handler.sendEmptyMessageDelayed(-1, 
    			musicApp.getAnimTotalDuration());
	}
	
	private void startOnlineSearch(){
        setLoadingVisible(true);
        // With valid auth the request goes out at once; otherwise OAuth validation runs first and
        // the same request is sent only if it succeeds. On failure the spinner is hidden and the
        // network view is given code -905.
        if (BaiduSdkUtil.isAuthValid(this)) {
        	ManagerFactory.getInstance(this)
        		.getSearchManager(this)
        		.getLyricPic(this, songName, artistName, this);
        } else {
        	final SearchResultActivity activity = this;
            BaiduSdkUtil.validateOAuth(this, new BaiduSdkUtil.ValidateListener() {
                @Override
                public void onValidateResult(boolean isValid) {
                    if (isValid) {
                        ManagerFactory.getInstance(activity).getSearchManager(activity)
                        		.getLyricPic(activity, 
                        				songName, artistName, 
                        				SearchResultActivity.this);
                    } else {
                        setLoadingVisible(false);
                        networkView.checkResultCode(-905, -1);
                    }
                }
            });
        }
	}
	
	private void bindLrcPicData(ChannelList lrcPicList) {
		LogHelper.info(TAG, "[bindLrcPicData()] <items="
				+ (lrcPicList == null ? null : lrcPicList.getChannels()) + ">");
		
		//清空上一次saved数据
		MusicUtils.clearList(lrcUrls);
		MusicUtils.clearList(picUrls);
		MusicUtils.clearList(localLyricPaths);

		if (lrcPicList != null && lrcPicList.getChannels() != null) {
			String picUrl = null;
			// Lyric and picture URLs are filtered separately, so their indexes need not line up:
			// channels A (lyric, no picture) and B (both) give lrcUrls [A, B] but picUrls [B].
			for (Channel3 lrcPic : lrcPicList.getChannels()) {
				if(!TextUtils.isEmpty(lrcPic.getLrcLink())){
					lrcUrls.add(lrcPic.getLrcLink());
				}
				
				picUrl = null;
				// Tries getPicS500 first, then getPicS180, then getPicS1000; a channel with none
				// of them adds no picture.
				if (!TextUtils.isEmpty(lrcPic.getPicS500())) {
					picUrl = lrcPic.getPicS500();
    			} else if (!TextUtils.isEmpty(lrcPic.getPicS180())) {
    				picUrl = lrcPic.getPicS180();
    			} else {
    				picUrl = lrcPic.getPicS1000();
    			}
				
				if(!TextUtils.isEmpty(picUrl)){
					picUrls.add(picUrl);
				}
			}
		}
		LogHelper.info(TAG, "[bindLrcPicData()] <mLrcList.size()=" + lrcUrls.size() + 
                ", mPicList.size()=" + picUrls.size() + ">");
		
		//设置图片View
		bindPicData();
		
		//设置歌词列表
		bindLyricData();
	}
	
	private void bindPicData(){
		//加载原始图片列表
		//1.以NONE_LYRIC标识为第一值
		//2.搜索结果页面，选中第二张图
		picUrls.add(0, "NONE_LYRIC");
		
        // The existing cover file, if present, is appended after the search pictures, so the list
        // reads "NONE_LYRIC", the search URLs, then the local file URI. With two search URLs and a
        // saved cover there are four thumbnails and index 1 selects the first search URL; with no
        // search URLs, index 1 is the local cover.
        CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
        entry.setImageType(CoverManager.CoverType.COVER_THUMB);
        entry.setArtistName(srcArtistName);
        entry.setAlbumName(albumName);
        entry.setSongName(srcSongName);
        String mCurrentImagPath = CoverManager.getInstance(this).buildImagePath(entry);
        
        try{
            File file = new File(mCurrentImagPath);
            if(file.exists()){
            	picUrls.add("file://" + mCurrentImagPath);
            }
            
			if(picContainer != null && picUrls.size() > 0){
				for(int i = 0; i < picUrls.size(); i++){
					LinearLayout artistPiclay = (LinearLayout) inflater.inflate(
							R.layout.online_artist_type_pic_item_lay, null);
				    ImageView headImage = (ImageView)artistPiclay.findViewById(R.id.artist_type_photo); 
				    ImageView headImageB = (ImageView) artistPiclay.findViewById(R.id.artist_type_photo_b);
				    
				    // With only the sentinel there is no index 1, so selectedLyricPath keeps
				    // whatever value it had.
				    if(i == 1){
				    	selectedLyricPath = picUrls.get(1);
				    	headImageB.setVisibility(View.VISIBLE);
				    }
				    
				    // Each marker is keyed by its loop index, matching the tag set on its image
				    // for the click handler.
				    picViews.put(i, headImageB);
				    
					String imageUrl = picUrls.get(i);
					headImage.setTag(i);
					headImage.setOnClickListener(picClickListener);
					imageLoader.displayArtistImage(headImage, imageUrl, 
							R.drawable.vibe_music_local_music_all_cover_b, 
							ImageView.ScaleType.FIT_CENTER, 
							null, true);
					picContainer.addView (artistPiclay);
				}
			}
        } catch(Exception ex){
        	// Any exception while building the row is printed, and the thumbnails already added
        	// stay.
        	ex.printStackTrace();
        }

		LogHelper.info(TAG, "[bindPicData()] <mPicList.size()="
				+ picUrls.size() + ">");
	}
	
	private void bindLyricData() {
		loadLyricFiles(lrcUrls, artistName, songName, new LyricListener() {
			@Override
			public void onLyricListReady(List<String> lyricList) {
				// The adapter is created once, and the picture row is scrolled by a fixed
				// dimension only on that first bind.
				if(lrcAdapter == null){
					lrcAdapter = new LrcGalleryAdapter(SearchResultActivity.this);
					picScrollView.scrollTo(
							(int)getResources()
									.getDimension(R.dimen
											.media_player_select_pic_scrollx),
							(int)picScrollView.getY());
				}
				
				SongInfo tItem = createTrackItem(SearchResultActivity.this, 
						srcArtistName, albumName,
						srcSongName);
				// The current lyric is offered only when the stored choice for this key is not
				// "NONE_LYRIC" and its "search_data" file exists.
				String lyricPath = MusicUtils.getLyricPath(tItem.getKey());
				if(!"NONE_LYRIC".equalsIgnoreCase(lyricPath)){
					String curLyricPath = LyricFiles.findLrcPath(srcSongName, 
							albumName, srcArtistName, "search_data");
					if(new File(curLyricPath).exists()){
						lyricList.add(0, curLyricPath);
					}
				}
				// Final order: null for "no lyric" at 0, then the current lyric if it was added,
				// then the downloads; lyricList may be localLyricPaths itself, so these inserts
				// shift that list too.
				lyricList.add(0, null);
				
				lrcAdapter.loadLrcFiles(lyricList);
				lrcGallery.setAdapter(lrcAdapter);
				// Selects index 1 when there is any entry beyond the null, so the first real lyric
				// is preselected; otherwise the null entry is selected.
				lrcGallery.setSelection(lyricList.size() <= 1 ? 0 : 1);
				
				setLoadingVisible(false);

				LogHelper.info(TAG, "[bindLyricData()] <lyricList.size()="
						+ lyricList.size() + ">");
			}
		});
	}
	
	public void loadLyricFiles(final List<String> lyricUrlList,
            final String artistName, final String songName,
            final LyricListener listener) {

        // With no URLs, the listener is called at once on the calling thread with a new empty
        // list, and localLyricPaths is left untouched.
        if (lyricUrlList == null || lyricUrlList.isEmpty() || lyricUrlList.size() < 1) {
            listener.onLyricListReady(new ArrayList<String>());
            return ;
        }
        
        final LyricManager2 manager = ManagerFactory.getInstance(this).getLyricManager(this);

        Job2 job = new Job2() {
            @Override
            protected void execute() {
            	String localLyricPath = null;
            	// Each URL is saved into MusicUtils.lyricTmpPath under a name ending in its index,
            	// and only files that isValidLyricFile accepts are appended to the shared
            	// localLyricPaths.
            	for (int i = 0; i < lyricUrlList.size(); i++) {
            		localLyricPath = manager.saveLyric(MusicUtils.lyricTmpPath,
            				buildLyricFileName(artistName, songName, i), 
                            lyricUrlList.get(i));
            		if(isValidLyricFile(localLyricPath)){
            			localLyricPaths.add(localLyricPath);
            		}
				}
            }
            
            @Override
            protected void onFinished() {
                // Hands over the field itself rather than a copy, so changes the listener makes
                // also change localLyricPaths.
                listener.onLyricListReady(localLyricPaths);
            }
        };
        JobRunner.submit(job);
    }
	
	/**
	 * Returns true when the path is non-empty, the file exists and available() reports more than
	 * zero bytes. An exception while opening or reading is printed, and the file still counts as
	 * valid.
	 */
	private boolean isValidLyricFile(String localLyricPath){
		boolean result = false;
		FileInputStream fis = null;
		if(!TextUtils.isEmpty(localLyricPath)){
			File lyricFile = new File(localLyricPath);
			if(lyricFile.exists()){
				try{
					fis = new FileInputStream(lyricFile);
					int available = fis.available();
		            if(available <= 0){
		            	return false;
		            }
				} catch (Exception e){
					e.printStackTrace();
				} finally{
					if(fis != null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				result = true;
			}
		}
		return result;
	}
	
    /**
     * Builds the name from the activity's songName and artistName fields and ignores its name
     * parameters: song "Song", artist "Artist" and index 2 give "Song-Artist-2".
     */
    private String buildLyricFileName(String artistName, String songName, int index) {
        return this.songName + "-"
                + this.artistName
                + "-" + index;
                
    }
    
    /**
     * Implemented in bindLyricData; loadLyricFiles calls it either directly or from the job's
     * onFinished.
     */
    public interface LyricListener {
        void onLyricListReady(List<String> lyricList);
    }
}
