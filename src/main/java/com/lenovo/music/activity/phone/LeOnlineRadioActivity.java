/*
 * Shows the online radio screen: a short delay after creation it fetches the radio list,
 * validating the Baidu SDK OAuth first if needed, keeps the channels of category "1", restores the
 * saved channel index and requests that channel's songs, which it hands to RadioPlayManager after
 * starting RadioService. Broadcasts about track, play state, downloads, covers, lifecycle,
 * settings, headset and screen drive the song text, buttons, wake lock, cover and lyrics. A cover
 * refresh goes through message 257 on coverHandler, then ImageLoader, CoverLoadingListener and
 * BlurBackgroundTask. Two Timers repaint the remaining time and scroll the lyrics. The screenOff,
 * stopped and lyricsLoaded flags gate them, and onCreate must register the receivers that
 * onDestroy unregisters.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.RadioCoverManager;
import com.lenovo.music.business.manager.RadioPlayManager;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.onlinesource.callback.RadioCallbacks;
import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.RadioCategory;
import com.lenovo.music.onlinesource.model.RadioList2;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.plugin.lyrics.common.LrcView2;
import com.lenovo.music.ui.LeDownloadView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.HorizontalCycleView;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.ImageUtils;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The radio manager's list and channel results are passed to networkView.checkResultCode, and
 * networkView gets this activity as its OnlineLoadListener.
 */
public class LeOnlineRadioActivity extends Activity implements RadioCallbacks.RadioLoadCallbacks,LeNetworkUnavailableView.OnlineLoadListener{

	private static final String LOG_TAG = "LeOnlineRadioActivity";
	
	private ImageView downloadButton,playButton,nextButton;
	private LrcView2 lyricsView;
	private TextView songNameView,songerView,timeView,emptyView;
	private ImageView coverMask;
	private MyImageView coverView, bgCover,coverTmpView, coverFlView;
	
	private LeNetworkUnavailableView networkView;
	private HorizontalCycleView cycleView;
	private View noNetworkView,bottomView;
	private PowerManager.WakeLock wakeLock = null;
	private boolean wakeLockHeld;
	/**
	 * Index into channels of the channel last requested; loadChannelByIndex also persists it under
	 * "radio_last_channel_index".
	 */
	private int channelIndex;
	private Context appContext;
	/**
	 * Id of the channel last requested; while it is empty, cycleValueListener ignores every wheel
	 * change.
	 */
	private String curChannelId;
	/**
	 * Only channels from categories whose cid is "1"; rebuilt on each radio list result and reset
	 * and nulled in onDestroy.
	 */
	private List<Channel2> channels = new ArrayList<Channel2>();
	/**
	 * Read only by cycleValueListener, which switches channels only while it is 0 or 1.
	 */
	private int scrollState = 0;
	/**
	 * Replaced in initViews by the online_radio_channel_scale_size integer resource and passed to
	 * cycleView.setScale.
	 */
	private int channelScale = 5;
	private RadioPlayManager radioPlayer = null;
	/**
	 * True only while lyricLines holds at least one row; gates every start of the lyrics timer.
	 */
	private boolean lyricsLoaded;
	/**
	 * Loop condition of LyricsSyncTask.run(); cancelLyricsTask clears it and startLyricsTask sets
	 * it again.
	 */
	private boolean lyricsRunning = true;
	private Timer lyricsSyncTimer,timeUpdateTimer;
	private TimerTask timeUpdateTask,lyricsSyncTask;
	private List<LrcRow> lyricLines = null;
	/**
	 * Set only when playback starts, so onDestroy stops RadioService only if this activity started
	 * it.
	 */
	private Intent serviceIntent;
	/**
	 * Lets onComplete drop results that arrive after onDestroy has torn the views down.
	 */
	private boolean destroyed = false;
	/**
	 * Set on SCREEN_OFF and cleared only on USER_PRESENT, so while it is true acquireWakeLock does
	 * nothing and the lyrics timer is not started by updateLyricsVisibility or the play-state
	 * receiver.
	 */
	private boolean screenOff = false;
	/**
	 * True between onStop and onStart; USER_PRESENT takes no wake lock while it is set.
	 */
	private boolean stopped = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with popActivity at the end of onDestroy.
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_radio_activity);
		destroyed = false;
		// The main activity, not this one or the application, is the Context given to every
		// manager, preference and download call below.
		appContext=MusicApp.getMainActivity();
		// Views must exist before the delayed load and the receivers can call back into them.
		initViews();
		// The first network request waits for the app's animation duration rather than starting
		// inside onCreate.
		startDelayedLoad();
		registerReceivers();
	}
	@Override
	protected void onResume() {
		super.onResume();
		RadioServiceHolder.checkActivityStateDelayed();
	}
	@Override
	protected void onPause() {
		RadioServiceHolder.checkActivityStateDelayed();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Must mirror registerReceivers exactly, since unregistering a receiver that was never
		// registered throws.
		unregisterReceivers();
		// Drops a pending cover load so no image request starts after the views are torn down.
		coverHandler.removeMessages(257);
		if(serviceIntent!=null)
			stopService(serviceIntent);
		// The player is released and its singleton dropped before the cover manager and bitmaps
		// are freed.
		try{
			radioPlayer.release();
			RadioPlayManager.releaseInstance();
			radioPlayer = null;
		}catch(IllegalArgumentException iae){
			iae.printStackTrace();
		}
		
		RadioCoverManager.getInstance(appContext).unregisterThumbnailReceiver();
		RadioCoverManager.getInstance(appContext).recycle();
		RadioCoverManager.release();
		
		// defaultCover was loaded in initViews and is still shown in coverFlView, so it is
		// recycled only here.
		if(defaultCover!=null){
			defaultCover.recycle();
			defaultCover = null;
		}
		
		// Each of the four cover views may hold a bitmap from the loader or the blur task; each is
		// recycled explicitly rather than left to the collector.
		Drawable bgDrawable =bgCover.getBackground();
		if(bgDrawable!=null && bgDrawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable)bgDrawable).getBitmap();
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		}
		Drawable tmpDrawable =coverTmpView.getDrawable();
		if(tmpDrawable!=null && tmpDrawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable)tmpDrawable).getBitmap();
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		}
		Drawable flDrawable =coverFlView.getDrawable();
		if(flDrawable!=null && flDrawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable)flDrawable).getBitmap();
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		}
		Drawable coverDrawable =coverView.getDrawable();
		if(coverDrawable!=null && coverDrawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable)coverDrawable).getBitmap();
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		}
		System.gc();
		
		// Each channel is reset before the list is dropped; onRadioListLoaded creates a new list
		// if it finds null.
		if(channels!=null){
			for(Channel2 channel:channels)
				channel.reset();
			channels.clear();
			channels = null;
		}
		if(imageLoader!=null)
			imageLoader.clearMemoryCache();
		
		// Nulling the listeners removes their references to this activity.
		playClick = null;
		nextClick = null;
		downloadClick = null;
		coverListener = null;
		
		cancelTimeTask();
		cancelLyricsTask();
		releaseWakeLock();
		
		MusicUtils.popActivity(this);
		// Set before super.onDestroy() so any later onComplete returns at once.
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		// Registered on every start but unregistered only in onDestroy.
		RadioCoverManager.getInstance(appContext).registerThumbnailReceiver();
		// Re-fetched here because onDestroy nulls it and the play state checks below need it.
		if(radioPlayer==null)
			radioPlayer = RadioPlayManager.getInstance(appContext);
		// Takes the bright-screen wake lock only when audio is playing and the keep-screen-bright
		// setting is on.
		if(radioPlayer.isStatePlaying()&&MusicApp.getSettings().shouldKeepScreenBright())
			acquireWakeLock();
	}
	@Override
	protected void onStop() {
		stopped = true;
		// The wake lock is held only while the activity is visible; USER_PRESENT checks stopped
		// for the same reason.
		releaseWakeLock();
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		Log.i(LOG_TAG,"[onBackPressed()] <--->");
		// super is not called, so Back does not finish this activity; the main activity is asked
		// to return to the ONLINE_RADIO page, and nothing happens if it is null.
		MainActivity mainActivity = MusicApp.getMainActivity();
		if(mainActivity != null){
			mainActivity.backToPage(MusicPageType.ONLINE_RADIO);
		}
	}
	/**
	 * Any message triggers loadChannels; startDelayedLoad sends what = -1.
	 */
	private Handler delayHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            loadChannels();
        }

    };
    

	/**
	 * start delayed loader
	 */
	private void startDelayedLoad() {
		MusicApp musicApp = (MusicApp)getApplication();
    	// The delay is the app-wide total animation duration in milliseconds.
    	delayHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
	}

	/**
	 * load online channels
	 */
	private void loadChannels() {
		// With valid auth the list is requested at once; otherwise OAuth is validated first and a
		// failure is reported to networkView as code -905.
		if(BaiduSdkUtil.isAuthValid(appContext)){
			ManagerFactory.getInstance(appContext).getRadioManager(appContext).getRadioList(LeOnlineRadioActivity.this);
		}else{
			BaiduSdkUtil.validateOAuth(appContext, new BaiduSdkUtil.ValidateListener() {
				@Override
				public void onValidateResult(boolean isSuccess) {
					if(isSuccess){
						ManagerFactory.getInstance(appContext).getRadioManager(appContext).getRadioList(LeOnlineRadioActivity.this);
					}else{
						networkView.checkResultCode(-905,-1);
					}
				}
			});
		}
	}
	
	/**
	 * An index outside 0..size-1, including any index on an empty list, is ignored and leaves
	 * channelIndex unchanged; a valid one is stored and persisted before the request goes out.
	 */
	private void loadChannelByIndex(int channelIndex) {
		Log.i(LOG_TAG, "[loadChannelByIndex()] <channelIndex="+channelIndex+">");
		if (channelIndex >= 0 && channelIndex < channels.size() ){
			this.channelIndex = channelIndex;
			MusicPreferences.putInt(appContext, "radio_last_channel_index",this.channelIndex);
			loadChannelList(channels.get(channelIndex));
		}
	}
	
	private void loadChannelList(Channel2 channel2) {
		try {
			// curChannelId changes even if the id then fails to parse as a long and no request is
			// sent.
			curChannelId = channel2.channelId;
			Log.i(LOG_TAG, "[loadChannelList()] <mChannelIndex="+ channelIndex + ", mCurChannelId="+ curChannelId + ", name="+ channel2.name+">");
			ManagerFactory.getInstance(appContext).getRadioManager(appContext).getChannel(Long.parseLong(channel2.channelId), 100, 0, LeOnlineRadioActivity.this);
		} catch(NumberFormatException e) {
			Log.w(LOG_TAG, "Long type id missing or broken");
		}
	}
	
	@Override
	public void onGetArtistChannel(Channel2 artChannel) {
		Log.i(LOG_TAG, "[onGetArtistChannel()] <errorCode="+ artChannel.getErrorCode() + ">");
	}

	@Override
	public void onGetPublicChannel(Channel2 chart) {
		Log.i(LOG_TAG, "[onGetPublicChannel()] <errorCode="+ chart.getErrorCode() + ">");
		networkView.checkResultCode(chart.getErrorCode(), chart);
	}

	@Override
	public void onGetRadioList(RadioList2 radios) {
		// The list's error code and model go to networkView, not straight to onRadioListLoaded.
		networkView.checkResultCode(radios.getErrorCode(), radios);
	}

	@Override
	public void onRetry() {
		// Retries from the start, including the auth check.
		loadChannels();
	}

	@Override
	public void onComplete(Object model) {
		if(destroyed){
			Log.i(LOG_TAG, "activity destory");
			return;
		}
		
		// Any successful result first shows the content views and hides the error view, then
		// dispatches on the model type.
		noNetworkView.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
		cycleView.setVisibility(View.VISIBLE);
		if(model instanceof RadioList2){
			onRadioListLoaded((RadioList2) model);
		} else if(model instanceof Channel2){
			onPublicChannelResult((Channel2)model);
		}
	}

	@Override
	public void onNoData(Object model) {
		// onNoData and onNoNetwork share one outcome: the error view is shown and the content
		// views are hidden but keep their layout space.
		Log.i(LOG_TAG, "[onLoadDataEmpty()] <--->");
		noNetworkView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
    	cycleView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onNoNetwork(Object model) {
		Log.i(LOG_TAG, "[onLoadDataError()] <--->");
		noNetworkView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
    	cycleView.setVisibility(View.INVISIBLE);
	}
	
	private void onRadioListLoaded(RadioList2 radios){
        // A null list or null categories is ignored, leaving the current channels and wheel
        // unchanged.
        if(radios!=null&&radios.getRadios()!=null){
            if(channels!=null){
                for(Channel2 channel2:channels)
                	channel2.reset();
                channels.clear();
            }else
                channels = new ArrayList<Channel2>();
            for(RadioCategory radio:radios.getRadios()){
                // A category counts only if its cid is "1"; every other category's channels are
                // skipped.
                if(!TextUtils.isEmpty(radio.cid)&&"1".equalsIgnoreCase(radio.cid))
                    channels.addAll(radio.getChannels());
            }
            // Reset only after its channels have been copied into the list.
            radios.reset();
            // onComplete has just made cycleView visible, so on that path emptyView becomes GONE.
            if(cycleView.getVisibility()==View.VISIBLE)
            	emptyView.setVisibility(View.GONE);
            else
            	emptyView.setVisibility(View.VISIBLE);
            // Restores the last selected channel. A stored index outside the list falls back to 0,
            // and loadChannelByIndex() ignores 0 when the list is empty.
            int channelIndex = MusicPreferences.getIntOrDefault(appContext, "radio_last_channel_index", 0);
            // For example, a stored index of 7 with 5 channels loads channel 0, while a stored 3
            // loads channel 3.
            if(channelIndex >=0 && channels != null && !channels.isEmpty() &&channelIndex < channels.size()){
                loadChannelByIndex(channelIndex);
            }else{
            	loadChannelByIndex(0);
            }
            // this.channelIndex is updated by loadChannelByIndex(). If nothing was loaded, the
            // previous value remains.
            updateCycleView(this.channelIndex);
            
        }
    }
	
	private void onPublicChannelResult(Channel2 channel){
		// An empty or missing song list shows the unsupported toast and returns before
		// channel.reset().
		if(channel==null||channel.getMusicList()==null||channel.getMusicList().isEmpty()){
			ToastUtils.showToast(LeOnlineRadioActivity.this, R.string.online_channel_unsupport_play);
			return;
		}
		
		if (channel.getErrorCode() == 50000) {
            // loadChannelByIndex set channelIndex before the request, so a late answer for a
            // channel the user has already left has a different id and is dropped. For example,
            // moving from index 2 to 3 before index 2 answers gives channelIndex 3 and a mismatch.
            Channel2 curChannel = channels.get(channelIndex);
            if (!curChannel.channelId.equals(channel.channelId)) {
                Log.i(LOG_TAG,"<curChannel=" + curChannel.name + ", publicChannel="+ channel.name + "> match failure");
                return;
            }
            // The wheel is pointed at the channel being played, and playback starts from the first
            // song of the list.
            cycleView.setValue(channelIndex);
            cycleView.setVisibility(View.VISIBLE);
			
           	String tipStr = getString(R.string.online_radio_add_song, channel.name);
            ToastUtils.showToast(LeOnlineRadioActivity.this, tipStr);
            
            playMusicList(channel.getMusicList(), channel.getMusicList().get(0));
            
        } else if (channel.getErrorCode() == -800) {
        	ToastUtils.showToast(LeOnlineRadioActivity.this, R.string.online_channel_unsupport_play);
        }
		channel.reset();
	}
	
	public void playMusicList(List<Music2> audiolist, Music2 music) {
		// With no network, the helper handles it and nothing is started.
		if(MusicUtils.handleNoNetwork(appContext)){
			return;
		}
		try{
			if(appContext != null 
					&& music != null 
					&& audiolist != null){
				// RadioService is started again on every play call, and the intent is kept for
				// stopService in onDestroy.
				serviceIntent = new Intent(this, RadioService.class);
				startService(serviceIntent);
				if(radioPlayer!=null)
					radioPlayer.playAll(audiolist, music);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void initViews(){
		bgCover = (MyImageView)findViewById(R.id.mediaplay_cover);
		coverMask = (ImageView)findViewById(R.id.bgdrawable_content_mask);
		channelScale = getResources().getInteger(R.integer.online_radio_channel_scale_size);
		// Fills the displayMetrics field with the screen size.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// The fallback cover is loaded once and shown in coverFlView until a real cover arrives.
		defaultCover = CoverManager.getInstance(appContext).loadDrawableBitmap(appContext, R.drawable.ic_radiodefault);
		coverView = (MyImageView) findViewById(R.id.radio_imageView_cover);
		coverTmpView = (MyImageView) findViewById(R.id.radio_imageView_tmp);
		coverFlView = (MyImageView) findViewById(R.id.radio_imageView_cover_fl);
		coverFlView.setImageBitmap(defaultCover);
		
		findViewById(R.id.tool_bar_view).setBackgroundResource(0);
        TextView mTitleView = (TextView) findViewById(R.id.action_bar_title_text);
        mTitleView.setText(getResources().getString(R.string.sliding_menu_title_radio));
        // Tapping the title toggles the main activity's sliding menu.
        mTitleView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MusicApp.getMainActivity().toggleSlidingMenu();
			}
		});
        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
		
		timeView = (TextView) findViewById(R.id.radio_time_view);
		lyricsView = (LrcView2) findViewById(R.id.radio_lyrics_view);
		// The lyrics line width is the screen width minus 80, for example 1000 on a 1080-wide
		// screen.
		lyricsView.setScreenshowwidth(MusicApp.getInstance().getWidth()-80);
		
		songNameView = (TextView) findViewById(R.id.radio_track_song_name_view);
		songerView = (TextView) findViewById(R.id.radio_track_songer_view);
		emptyView = (TextView) findViewById(R.id.radio_textView_empty);
		
		downloadButton = (ImageView) findViewById(R.id.radio_button_download);
		downloadButton.setOnClickListener(downloadClick);
		// Stays unclickable until updateDownloadState finds the current song downloadable.
		downloadButton.setClickable(false);
		
		playButton = (ImageView) findViewById(R.id.radio_button_play);
		playButton.setOnClickListener(playClick);
		
		nextButton = (ImageView) findViewById(R.id.radio_button_next);
		nextButton.setOnClickListener(nextClick);
		
		noNetworkView = findViewById(R.id.no_network_view);
		networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(this);
		
	    cycleView = (HorizontalCycleView)findViewById(R.id.radio_cycle_view);
	    
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		
	    cycleView.setOnValueChangedListener(cycleValueListener);
	    cycleView.setOnEventListener(cycleEventListener);
	    bottomView = findViewById(R.id.radio_bottom_view);
	    
    }

	
	private void updateCycleView(int value){
		// With no channels the wheel is left as it was. With 3 channels it gets range 0..2 and one
		// channel name for each index.
		if(channels!=null&&!channels.isEmpty()){
            String[] displayedValues = new String[channels.size()];
            for(int n=0;n<channels.size();n++)
            	displayedValues[n] = channels.get(n).name;
            cycleView.setMaxValue(channels.size()-1);
            cycleView.setMinValue(0);
            cycleView.setDisplayedValues(displayedValues);
            cycleView.setScale(channelScale);
            cycleView.setValue(value);
            cycleView.invalidate();
        }
	}
	
	 private void updateSongInfo() {
		 // With a current song, both views get text only when title and artist are both non-empty;
		 // otherwise the name view gets the title, or the artist if the title is empty, and the
		 // artist view keeps its old text.
		 if(RadioServiceHolder.getCurrentMusic()!=null){
		    	String artistName = RadioServiceHolder.getArtistName();
		    	String trackName = RadioServiceHolder.getTitle();
		    	if(!TextUtils.isEmpty(trackName)&&!TextUtils.isEmpty(artistName)){
		    		songNameView.setText(trackName);
			    	songerView.setText(artistName);
		    	}else
		    		songNameView.setText(TextUtils.isEmpty(trackName)?artistName:trackName);
		    	timeView.setVisibility(View.VISIBLE);
		    	lyricsView.setLrcVisibile(View.VISIBLE);
		    	songNameView.setVisibility(View.VISIBLE);
		    	songerView.setVisibility(View.VISIBLE);
		    	emptyView.setVisibility(View.GONE);
		    }else{
		    	timeView.setVisibility(View.GONE);
		    	lyricsView.setLrcVisibile(View.GONE);
		    	songNameView.setVisibility(View.GONE);
		    	songerView.setVisibility(View.GONE);
		    	emptyView.setVisibility(View.VISIBLE);
		    }
		    // The buttons, download state and cover are refreshed in both cases; the cover refresh
		    // waits 300 ms.
		    updateControls();
		    updateDownloadState();
		    updateSongCover(false);
        }
	
	private void registerReceivers(){
		// Every receiver registered here must also appear in unregisterReceivers.
		IntentFilter metaChangeFilter = new IntentFilter();
		metaChangeFilter.addAction("com.lenovo.music.radio.metachanged_action");
		metaChangeFilter.addAction("com.lenovo.music.radio.getrealmusic_action");
		registerReceiver(mediaChangeReceiver, metaChangeFilter);
		
		IntentFilter playStateFilter = new IntentFilter();
		playStateFilter.addAction("com.lenovo.music.radio.playstatechanged_action");
		registerReceiver(playStateReceiver, playStateFilter);
		
		IntentFilter downLoadFilter = new IntentFilter();
		downLoadFilter.addAction("com.lenovo.music.DownloadService.ADDITEM");
		downLoadFilter.addAction("com.lenovo.music.DownloadService.STATUS_CHANGE");
		registerReceiver(downloadReceiver, downLoadFilter);

		IntentFilter mCoverFilter = new IntentFilter();
		mCoverFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
		registerReceiver(coverReceiver, mCoverFilter);
		
		IntentFilter lifecycleFilter = new IntentFilter();
		lifecycleFilter.addAction("com.lenovo.music.action.onStart");
		lifecycleFilter.addAction("com.lenovo.music.action.onStop");
		lifecycleFilter.addAction("com.lenovo.music.action.onResume");
		lifecycleFilter.addAction("com.lenovo.music.action.onPause");
		registerReceiver(lifecycleReceiver, lifecycleFilter);

		IntentFilter settingsFilter = new IntentFilter();
		settingsFilter.addAction("keep_screen_bright");
		registerReceiver(screenBrightReceiver, settingsFilter);

		// Sent by the system when audio output is about to switch to the speaker, such as on a
		// headset unplug.
		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(audioNoisyReceiver, intentFilter);

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenFilter);
	}
	
	private void unregisterReceivers(){
		unregisterReceiver(mediaChangeReceiver);
		unregisterReceiver(playStateReceiver);
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(coverReceiver);
		unregisterReceiver(lifecycleReceiver);
		unregisterReceiver(screenBrightReceiver);
		unregisterReceiver(audioNoisyReceiver);
		unregisterReceiver(screenReceiver);
	}
	
	private BroadcastReceiver mediaChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "[MediaChangeReceiver.onReceive()] <intent="
					+ intent + ">");
			if (intent != null) {
				// Both the track-change and real-music actions refresh the song text and reload
				// the lyrics.
				updateSongInfo();
				loadLyricsFromLocal();
			}
		}
	};
	
	
	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "[PlayStateReceiver.onReceive()] <intent="+ intent + ", isPlaying="+ radioPlayer.isStatePlaying() + ">");
			updateControls();

			// A stop or pause leaves a final time reading and stops both timers. Play with the
			// screen on starts the time timer, and the lyrics timer only if lyrics are loaded.
			if(radioPlayer!=null&&!radioPlayer.isStatePlaying()){
				updateTimeText();
				cancelTimeTask();
				cancelLyricsTask();
			}else if(!screenOff){
			    startTimeTask();
			    if (lyricsLoaded)
					startLyricsTask();
			}
		}
	};
	
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "[DownLoadReceiver.onReceive()] <intent="+ intent + ">");
			if(intent!=null&&intent.getExtras()!=null){
				// getLong gives 0 when the extra is absent, which matches only a current song
				// whose id is 0.
				long mid = intent.getExtras().getLong("music_id");
				if(RadioServiceHolder.getCurrentMusic()!=null &&mid == RadioServiceHolder.getCurrentMusicId())
				{
					updateDownloadState();
					// Reports completion only in the log; the button state was already refreshed
					// above.
					if (!DownloadProxy.getInstance().isDownloading(RadioServiceHolder.getCurrentMusicId())){
						Log.i(LOG_TAG,"MusicDownload complete");
					}
				}
			}
		}
	};
	
	
	private BroadcastReceiver lifecycleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(LOG_TAG, "[LifecycleReceiver.onReceive()] <intent=" + intent + ">");
			if (intent != null) {
				// Only onStart and onStop change the wake lock; the onResume and onPause actions
				// are received and only logged.
				if ("com.lenovo.music.action.onStart".equals(intent.getAction())) {
					if (radioPlayer.isStatePlaying() && MusicApp.getSettings().shouldKeepScreenBright()) {
						acquireWakeLock();
					}
				} else if ("com.lenovo.music.action.onStop".equals(intent.getAction())) {
					releaseWakeLock();
				}
			}
		}
	};
	
	private BroadcastReceiver coverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "[CoverReceiver.onReceive()] <intent=" + intent + ">");
			if (intent != null) {
				// A new thumbnail triggers the same delayed cover load as a track change.
				updateSongCover(false);
			}
		}

	};
	
	private BroadcastReceiver screenBrightReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-evaluated whenever the setting broadcast arrives, so switching it off releases a
			// held lock.
			if ((radioPlayer!=null&&radioPlayer.isStatePlaying()) && MusicApp.getSettings().shouldKeepScreenBright()) {
				acquireWakeLock();
			} else {
				releaseWakeLock();
			}
		}
	};
	
	private BroadcastReceiver audioNoisyReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			// Pauses only while playing and when pause-on-unplug is enabled in settings.
			if ((radioPlayer!=null&&radioPlayer.isStatePlaying()) && MusicApp.getSettings().isPauseOnHeadsetUnplug()) {
				radioPlayer.pause();
			}
		}
	};
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The screen going off stops both timers and drops the wake lock.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOff = true;
				cancelTimeTask();
				cancelLyricsTask();
				releaseWakeLock();
			}else if(Intent.ACTION_USER_PRESENT.equals(action)){
				// Unlocking clears screenOff, so acquireWakeLock can succeed from here on.
				screenOff = false;
				if((radioPlayer!=null&&radioPlayer.isStatePlaying()) && MusicApp.getSettings().shouldKeepScreenBright()&&!stopped){
					acquireWakeLock();
				}
			}else if(Intent.ACTION_SCREEN_ON.equals(action)){
				Log.d("timer", "LeOnlineRadioActivityv ACTION_SCREEN_ON is in .");
				// Screen-on restarts the time timer without checking play state, and restarts
				// lyrics only if they are loaded.
				startTimeTask();
				if (lyricsLoaded)
					startLyricsTask();
			}
		}
	};
	 
	private OnClickListener playClick = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// Toggles between pause and resumeOrPlay, then refreshes the icon and wake lock right
			// away.
			if(radioPlayer!=null){
				if(radioPlayer.isStatePlaying()){
					radioPlayer.pause();
				}else{
					radioPlayer.resumeOrPlay();
				}
				updateControls();
			}
		}
		
	};
	
	private OnClickListener nextClick = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if(radioPlayer!=null){
				// Advances playback and then clears the image memory cache on a separate thread.
				radioPlayer.playNext(true);
				updateControls();
				new Thread(new Runnable(){
	                @Override
	                public void run(){
	                	if(imageLoader!=null) imageLoader.clearMemoryCache();
	                }
	                
	            }).start();
			}
		}
		
	};
	
	private OnClickListener downloadClick = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if (RadioServiceHolder.getCurrentMusic() != null) {
					MusicItem entry = new MusicItem();
					entry.setAudioId(Long.parseLong(RadioServiceHolder.getCurrentMusic().songId));
					// The download is started for the current song through LeDownloadView with
					// appContext.
					LeDownloadView.startDownload(appContext, null,RadioServiceHolder.getCurrentMusic());
			} 
		}
			
	};
	
	private void updateControls(){
	    // Play is enabled only for a current music id above 0, and next only with a non-empty
	    // queue.
	    if(RadioServiceHolder.getCurrentMusicId()>0){
	        playButton.setEnabled(true);
	    }else{
	        playButton.setEnabled(false);
	    }
	    if(radioPlayer!=null&&radioPlayer.isStatePlaying())
	        playButton.setImageResource(R.drawable.radio_pause_sel);
	    else{
	    	// Stopping playback also clears any animation on the cover.
	    	coverView.clearAnimation();
			playButton.setImageResource(R.drawable.radio_play_sel);
	    }
	    if (RadioServiceHolder.getQueueSize() > 0)
	    	nextButton.setEnabled(true);
	    else
	    	nextButton.setEnabled(false);
	    // The wake lock follows the same rule as in onStart: held only while playing with
	    // keep-screen-bright on.
	    if (radioPlayer!=null&&radioPlayer.isStatePlaying()&&MusicApp.getSettings().shouldKeepScreenBright())
			acquireWakeLock();
		else 
			releaseWakeLock();
	}
	
	private void updateDownloadState(){
		// While downloading the button is disabled; a downloadable song enables it; otherwise its
		// clickable state is left unchanged.
		if(DownloadProxy.getInstance().isDownloading(RadioServiceHolder.getCurrentMusicId())){
			downloadButton.setClickable(false);
		}else if(DownloadProxy.getInstance().canDownload(appContext, RadioServiceHolder.getCurrentMusicId())){
			downloadButton.setClickable(true);
		}
	}
	
	
	private void acquireWakeLock() {
		Log.i(LOG_TAG, "[acquireLyricsWakeLock()] <shouldKeepScreenBright()="
				+ MusicApp.getSettings().shouldKeepScreenBright() + ">");
		// A lock already held or an off screen makes this a no-op, so repeated calls never stack
		// locks.
		if (wakeLock == null && !wakeLockHeld && !screenOff) {
			wakeLockHeld = true;
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"RadioWakeLock");
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		Log.i(LOG_TAG, "[releaseLyricsWakeLock()] <isWakeLock=" + wakeLockHeld
				+ ">");
		// Safe to call repeatedly; only a held lock is released and both fields are cleared
		// together.
		if (wakeLock != null && wakeLockHeld) {
			wakeLock.release();
			wakeLock = null;
			wakeLockHeld = false;
		}
	}
	/**
	 * Created with the thread that builds the activity, so updateTimeText runs there rather than
	 * on the Timer thread.
	 */
	private final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateTimeText();
			}
		}
	};
	private void startTimeTask() {
		Log.d("timer", "LeOnlineRadioActivity startTimeTask is in.");
		// A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so both
		// are cancelled and rebuilt each time.
		cancelTimeTask();
		if (timeUpdateTimer == null) {
			timeUpdateTimer = new Timer(true);
		}
		if (timeUpdateTask == null) {
			timeUpdateTask = new TimeUpdateTask();
		}
		// Runs at once and then every 400 ms.
		timeUpdateTimer.schedule(timeUpdateTask, 0,400);
		Log.d("timer", "LeOnlineRadioActivity startTimeTask after mTimer schedule run.");
	}

	private void cancelTimeTask() {
		Log.d("timer", "LeOnlineRadioActivity cancelLyricsTask is in.");
		if (timeUpdateTask != null) {
			timeUpdateTask.cancel();
			timeUpdateTask = null;
		}
		if (timeUpdateTimer != null) {
			timeUpdateTimer.cancel();
			timeUpdateTimer = null;
		}
	}
	
	private void updateTimeText() {
		try {
			if (radioPlayer != null) {
				long duration = radioPlayer.getDuration();
				long position = radioPlayer.getCurrentPosition();
				// Shows remaining time over total. For example, a duration of 245000 ms at
				// position 65000 ms gives 180 s over 245 s before formatDuration formats them.
				String timeStr = MusicUtils.formatDuration(this, (duration - position) / 1000);
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(timeStr + " / "+ MusicUtils.formatDuration(this, duration / 1000));
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	class TimeUpdateTask extends TimerTask {
		public void run() {
			// Removing a pending message keeps at most one time update queued if the main thread
			// falls behind.
			if(timeHandler.hasMessages(1))
				timeHandler.removeMessages(1);
			timeHandler.sendEmptyMessage(1);
		}
	}

	
	private Bitmap defaultCover;
	private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The radio default drawable stands in while loading, for an empty URI and on failure; images
     * are cached in memory and on disc and subsampled by powers of two.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                                                    .showStubImage(R.drawable.ic_radiodefault)
                                                    .showImageForEmptyUri(R.drawable.ic_radiodefault)
                                                    .showImageOnFail(R.drawable.ic_radiodefault)
                                                    .cacheInMemory()
                                                    .cacheOnDisc()
                                                    .bitmapConfig(BitmapUtils.getDefaultConfig())
                                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                                    .build();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private CoverLoadingListener coverListener = new CoverLoadingListener();
    
    /**
     * Keeps setDefaultCover from repeating its fade; a successful cover load clears it.
     */
    boolean defaultCoverShown = false;
    private Handler coverHandler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);     
            // Only message 257 does work, and a message with no data bundle is ignored.
            if(msg==null||msg.getData()==null)
                return; 
            // When MusicUtils.isPadProduct() is true the URI stays null, so only the default
            // cover is shown.
            if(msg.what==257){           	
            	String imageUri;
            	if(MusicUtils.isPadProduct())
            		imageUri = null;
            	else 
            		imageUri = RadioCoverManager.getInstance(appContext).getCurrentCoverUri();
                
            	Log.i(LOG_TAG, "[mUpdateCoverHandler()] <imageUri="+ imageUri + ">");
            	// The isFirst flag set by updateSongCover picks instant display over a fade.
            	boolean isFirst=msg.getData().getBoolean("isFirst", false);
            	if(imageUri==null)
                    setDefaultCover(isFirst);
                else{
                    coverListener.setFirstLoad(isFirst);
                    // Rebuilt if it has been nulled, with a full configuration from
                    // initImageLoader.
                    if(imageLoader ==null){
                        imageLoader=ImageLoader.getInstance();
                        initImageLoader();
                    }
                    int coverWidth = (int)getResources().getDimension(R.dimen.online_radio_cover_default_width);
                    int coverHeight = (int)getResources().getDimension(R.dimen.online_radio_cover_default_height);
                    // The target size is the cover dimension resources unchanged, since both are
                    // divided by 1.
                    ImageSize targetSize = new ImageSize(coverWidth/1,coverHeight/1);
                	imageLoader.loadImage(imageUri, targetSize, displayOptions, coverListener);
                }
                
            }
        }
    };
	private class CoverLoadingListener extends SimpleImageLoadingListener {

		/**
		 * Set before each loadImage call so the result is shown without a fade on a first load.
		 */
		private boolean firstLoad;
		public void setFirstLoad(boolean isFirst){
		    firstLoad=isFirst;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    
		    String curCoverPath = RadioCoverManager.getInstance(appContext).getCurrentCoverUri();
		    Log.i(LOG_TAG, "[onLoadingComplete()] <imageUri="+ imageUri + ", curCoverPath="+ curCoverPath+">");
		    
		    // A result is used only if it is still the current cover, or no current URI is known,
		    // so a late image for a previous song is dropped.
		    if(TextUtils.isEmpty(curCoverPath)||curCoverPath.equals(imageUri)){
		        if(MusicUtils.isBitmapValid(loadedImage)){
                    showCover(true);
                    if (defaultCoverShown)
                        defaultCoverShown = false;
                    // coverView shows a round copy, and the unrounded bitmap goes to coverTmpView
                    // as the blur source.
                    Bitmap mBitmap = BitmapUtils.toRoundBitmap(loadedImage);
                    Log.v("LeOnlineRadioActivity", "viewwidth:" +coverView.getWidth()+" viewheight:" + coverView.getHeight());
                    
                    // The previous round bitmap is recycled before the new one is set, since
                    // nothing else refers to it.
                    Drawable oldDrawable =coverView.getDrawable();
                    if(oldDrawable!=null && oldDrawable instanceof BitmapDrawable){
                        Bitmap bitmap = ((BitmapDrawable)oldDrawable).getBitmap();
                        if(bitmap != null){
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                    // A first load is set directly; later loads go through
                    // BitmapUtils.displayBitmap with the arguments true and 300.
                    if(firstLoad)
                        coverView.setImageBitmap(mBitmap);
                    else
                        BitmapUtils.displayBitmap(appContext, coverView, mBitmap, true,300);
                    
                    Drawable tmpDrawable =coverTmpView.getDrawable();
                    // The old blur source is recycled only after the new one is in place, so the
                    // view never draws a recycled bitmap.
                    coverTmpView.setImageBitmap(loadedImage);
                    if(tmpDrawable!=null && tmpDrawable instanceof BitmapDrawable){
                        Bitmap bitmap = ((BitmapDrawable)tmpDrawable).getBitmap();
                        if(bitmap != null){
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                    coverMask.setVisibility(View.VISIBLE);
                    // Arguments must be Context, source View, target ImageView, in the order
                    // doInBackgroundBlur casts them.
                    new BlurBackgroundTask().execute(LeOnlineRadioActivity.this,coverTmpView,bgCover);//毛玻璃
                }else
                    setDefaultCover(false);
		        if(view != null){
	                ImageView imageView = (ImageView)view;
	                Drawable drawable = imageView.getDrawable();
	                if(drawable!=null && drawable instanceof BitmapDrawable){
	                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
	                    if(bitmap != null){
	                        bitmap.recycle();
	                        bitmap = null;
	                    }
	                }
	            }
		        
		    }
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			
			String curCoverPath = RadioCoverManager.getInstance(appContext).getCurrentCoverUri();
            Log.i(LOG_TAG, "[onLoadingFailed()] <imageUri="+ imageUri + ", curCoverPath="+ curCoverPath+">");
            
            // Failures for a cover that is no longer current are ignored, like late successes.
            if(TextUtils.isEmpty(curCoverPath)||curCoverPath.equals(imageUri)){
			    setDefaultCover(false);
            }
		}
	};
	
	private void initImageLoader() {
    	int coverWidth = (int)getResources().getDimension(R.dimen.online_radio_cover_default_width);
		int coverHeight = (int)getResources().getDimension(R.dimen.online_radio_cover_default_height);
		// An initialized loader only drops its memory cache. Otherwise a full
		// configuration is built: thread priority NORM_PRIORITY − 2 = 3, a 100 × 1024 × 1024 =
		// 104857600 byte disc cache and a 5 × 1024 × 1024 = 5242880 byte memory cache.
		if (imageLoader != null && imageLoader.isInited()) {
			// The else branch destroys any running loader before initializing it with the new
			// configuration.
			imageLoader.clearMemoryCache();
		} else {
        	ImageLoaderConfiguration config = new ImageLoaderConfiguration
        	        .Builder(this)
        			.threadPriority(Thread.NORM_PRIORITY - 2)
        			.denyCacheImageMultipleSizesInMemory()
        			.discCacheFileNameGenerator(new Md5FileNameGenerator())
        			.tasksProcessingOrder(QueueProcessingType.FIFO)
        			.discCacheSize(100 * 1024 * 1024)
                    .memoryCacheSize(5 * 1024 * 1024)
                    .memoryCacheExtraOptions(coverWidth/1, coverHeight/1)
                    .build();
        	try{
           	 // Failures from destroy are swallowed so init still runs.
           	 imageLoader.destroy();
            }catch(Exception e){}
        	imageLoader.init(config);
        }
	}
	
	private void updateSongCover(boolean isFirst){
		Log.i(LOG_TAG, "[updateSongCover()] <isFirst="+ isFirst + ">");
		if(isFirst){
		    initImageLoader();
		}
	    // Removing the pending message merges rapid calls: three track changes within 300 ms give
	    // one cover load, for the last song.
	    coverHandler.removeMessages(257);
		Message msg=new Message();
        msg.what=257;
        Bundle bundle=new Bundle();
        bundle.putBoolean("isFirst", isFirst);
        msg.setData(bundle);
        
        if(isFirst) {
        	// A first load reinitializes the loader and is sent at once; every other load waits
        	// 300 ms.
        	coverHandler.sendMessage(msg);
        } else {
        	coverHandler.sendMessageDelayed(msg, 300);
        }
    }
	
	/**
     * set album cover default
     */
    private void setDefaultCover(boolean isFirst){
        Log.i(LOG_TAG, "[setDefaultCover()] <isFirst="+ isFirst + ">");
        // Runs once until a real cover clears defaultCoverShown, so repeated failures do not
        // restart the fade.
        if (!defaultCoverShown) {
            defaultCoverShown = true;
            // The mask and the blurred background are both replaced, since no real cover backs
            // them.
            coverMask.setVisibility(View.GONE);
            showCover(false);
            BitmapUtils.displayBitmap(appContext, coverFlView, defaultCover, true,300);
            // setBackground exists only from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            	bgCover.setBackground(getResources().getDrawable(R.drawable.music_activity_bg));
            } else {
            	bgCover.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_activity_bg));
            }
        }
    }
    
    
    private void showCover(boolean isCoverShow){
        // Exactly one of the real cover and the default cover view is visible at a time.
        if(isCoverShow){
        	coverFlView.setVisibility(View.GONE);
        	coverView.setVisibility(View.VISIBLE);
        }else{
        	coverFlView.setVisibility(View.VISIBLE);
        	coverView.setVisibility(View.GONE); 
        }
    }
    
 // Refreshes the lyrics view on the main thread
	private final Handler lyricsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Message 1 from the lyrics timer resets the view so it redraws at the offset the
				// timer set.
				lyricsView.reset();
			}
		}
	};

	class LyricsSyncTask extends TimerTask {
		public void run() {
			// Drops a queued reset so at most one waits on the main thread.
			if(lyricsHandler.hasMessages(1))
				lyricsHandler.removeMessages(1);
			if (lyricsView == null || radioPlayer==null)
				return;
			// The start offset is the first offset minus the current line index times the line
			// pitch. For example, first offset 300, index 4, word size 40 and interval 11 give 300
			// − 4 × 50 = 100.
			lyricsView.setOffsetY(lyricsView.getFristOffsetY()-lyricsView.getIndexByTime(radioPlayer.getCurrentPosition())*(lyricsView.getSIZEWORD()+lyricsView.getINTERVAL()-1));
			
			// run() stays in this loop until cancelLyricsTask() clears lyricsRunning or a newer
			// task replaces this one. A Timer runs its tasks on one thread, so the 100 ms repeat
			// never starts a second loop while this one is active.
			while (lyricsRunning && lyricsSyncTask == this) {
				try {
					Thread.sleep(100);
					// A released player ends the task and its loop at once.
					if(radioPlayer==null){
						cancel();
						return;
					}
					long currenttime = radioPlayer.getCurrentPosition();
					// Each 100 ms step moves the offset by getTotalWidth and re-reads the line
					// index for the current position before asking the main thread to redraw.
					lyricsView.setOffsetY(lyricsView.getOffsetY() - lyricsView.getTotalWidth());
					lyricsView.getIndexByTime(currenttime);
					lyricsHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadLyricsFromLocal() {
		lyricsLoaded = false;
		// The current song's description is used as the path of its local lyrics file.
		String filePathName =RadioServiceHolder.getDescription();
		Log.i(LOG_TAG, "[doLoadLyricsFromLocal()] <filePathName="+ filePathName + "|"+new File(filePathName).exists()+"|"+lyricsLoaded+">");
		LrcParser builder = new LrcParser();
		// The previous song's rows are dropped before parsing, so a failed load never shows old
		// lyrics.
		if(lyricLines!=null){
			lyricLines.clear();
			lyricLines = null;
		}
		lyricLines = lyricsView.loadLrcFromFile(filePathName, builder, true);
		
		if (lyricLines != null && lyricLines.size() > 0) {
			lyricsLoaded = true;
			applyLyrics();
		} else {
			lyricsLoaded = false;
			// Without a mounted SD card it shows a toast and returns before
			// updateLyricsVisibility, so the view and timer keep their prior state.
			if (!MusicUtils.isSdCardMounted()) {
				ToastUtils.showToast(this, R.string.loadlyrics_error_sdcard_unavailable);
				return;
			}
			// No local rows leads to an online attempt, whose result arrives later in its
			// callback.
			loadLyricsFromOnline();
		}

		updateLyricsVisibility();
		Log.i(LOG_TAG, "[doLoadLyrics()] <localFromLocal="+lyricsLoaded+">");
	}
	
	private void applyLyrics() {
		if (lyricsView != null) {
			try {
				// The old rows are invalidated before the new ones are set, then the view is moved
				// to the line for the current position.
				lyricsView.invalidateLrc();
				lyricsView.setLrc(lyricLines);
				lyricsView.setBlLrc(lyricsLoaded);
				if(radioPlayer!=null)
					lyricsView.setOffsetY(lyricsView.getFristOffsetY()-lyricsView.getIndexByTime(radioPlayer.getCurrentPosition())*(lyricsView.getSIZEWORD()+lyricsView.getINTERVAL()-1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadLyricsFromOnline() {
        // Online lookup needs both online support and the lyrics-and-cover sync setting; otherwise
        // both flags are only logged.
        if (MusicApp.getAppEnvironment().isSupportOnline() && AlbumCoverManager.isSyncLyricsCover(appContext)) {
        	String trackName = RadioServiceHolder.getTitle();
        	String artistName = RadioServiceHolder.getArtistName();

            Log.i(LOG_TAG, "[loadLyricsFromOnline()] <trackName="+ trackName + ", artistName=" + artistName + ">");

            // A missing title or artist means no request is sent and lyrics stay hidden.
            if (!TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(artistName)) {
                ManagerFactory.getInstance(appContext).getLyricManager(appContext).requestLyric(trackName, artistName, MusicUtils.lyricPath, new LyricCallbacks.LyricDownloadCallback() {
                            @Override
                            public void onDownloaded(int status, String lyricPath, String trackName, String artistName) {
                                Log.i(LOG_TAG, "[loadLyricsFromOnline()] <status="+ status + ", lyricPath=" + lyricPath + ">");
                                // Only status 1 is handled; other statuses leave lyricsLoaded
                                // false and the view as it was.
                                if (1 == status) {
                                    LrcParser builder = new LrcParser();
                                    if (lyricLines != null) {
                                        lyricLines.clear();
                                        lyricLines = null;
                                    }
                                    // The downloaded file is parsed through loadLrcFromBuilder,
                                    // and the same rules as the local path then set lyricsLoaded
                                    // and visibility.
                                    lyricLines = lyricsView.loadLrcFromBuilder(builder, true);
                                    if (lyricLines != null && lyricLines.size() > 0) {
                                        lyricsLoaded = true;
                                        applyLyrics();
                                        updateLyricsVisibility();
                                    } else {
                                        lyricsLoaded = false;
                                        updateLyricsVisibility();
                                    }
                                }
                            }
                        });

            }
        } else {
            Log.i(LOG_TAG, "[loadLyricsFromOnline()] <isSupportOnline="
                    + MusicApp.getAppEnvironment().isSupportOnline() + ", isSyncLyricsCover=" + AlbumCoverManager.isSyncLyricsCover(appContext) + ">");
        }
    }
	
	private void updateLyricsVisibility() {
		Log.i(LOG_TAG, "[loadLyricsFromOnline()] <mLyricsReady="+ lyricsLoaded + ">");
		// The scroll timer runs only with lyrics loaded, playback running and the screen on; in
		// every other case it is stopped.
		if (lyricsLoaded&&radioPlayer!=null&&radioPlayer.isStatePlaying()&&!screenOff) {
			startLyricsTask();
		} else {
			cancelLyricsTask();
		}

		if (lyricsLoaded) {
			lyricsView.setLrcVisibile(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the layout space when there are no lyrics.
			lyricsView.setLrcVisibile(View.INVISIBLE);
		}
	}

	private void startLyricsTask() {
		Log.d("timer", "LeOnlineRadioActivity startLyricsTask is in.");
		// Cancelling first clears lyricsRunning, so it is set again here before the new task runs;
		// the old task's loop also exits because lyricsSyncTask no longer refers to it.
		cancelLyricsTask();
		lyricsRunning = true;
		if (lyricsSyncTimer == null) {
			lyricsSyncTimer = new Timer(true);
		}
		if (lyricsSyncTask == null) {
			lyricsSyncTask = new LyricsSyncTask();
		}
		// First run after 500 ms, then every 100 ms.
		lyricsSyncTimer.schedule(lyricsSyncTask, 500, 100);
		Log.d("timer", "LeOnlineRadioActivity startLyricsTask after lyricstimer schedule run.");
	}

	private void cancelLyricsTask() {
		Log.d("timer", "LeOnlineRadioActivity cancelLyricsTask is in.");
		// Clearing the flag makes a running loop exit at its next check; nulling the task ends it
		// even if the flag is set again.
		lyricsRunning = false;
		if (lyricsSyncTask != null) {
			lyricsSyncTask.cancel();
			lyricsSyncTask = null;
		}
		if (lyricsSyncTimer != null) {
			lyricsSyncTimer.cancel();
			lyricsSyncTimer = null;
		}
	}
	
	// Handle changing channel
    private HorizontalCycleView.OnValueChangedListener cycleValueListener = new HorizontalCycleView.OnValueChangedListener(){
        @Override
        public void onValueChanged(HorizontalCycleView picker, int oldVal, int newVal){
        	Log.i(LOG_TAG,"[onValueChange()] <oldVal="+oldVal+", newVal="+newVal+", scrollState="+scrollState+">");
        	// only while the scroll state is 0 or 1
        	if((scrollState==0||scrollState==1)&& oldVal != newVal){
                // No switch happens before the first channel is requested or when the wheel lands
                // on the channel already loaded.
                if(!TextUtils.isEmpty(curChannelId)&&!channels.get(newVal).channelId.equals(curChannelId))
                    loadChannelByIndex(newVal);
            }
        }
    };
    
    private HorizontalCycleView.OnTouchActionListener cycleEventListener = new HorizontalCycleView.OnTouchActionListener(){

		@Override
		public void onTouchAction(int what){
			// Sliding the main activity's menu is disabled while a finger is down on the wheel and
			// enabled again on up or cancel.
			switch(what){
			case MotionEvent.ACTION_DOWN:
				MusicApp.getMainActivity().setSlidingEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				MusicApp.getMainActivity().setSlidingEnabled(true);
				break;
			}
		}
	};
    
    /**
     * Static, so it keeps no hidden reference to the activity; it builds a blurred copy of the
     * cover off the main thread and sets it as the target's background.
     */
    public static class BlurBackgroundTask extends AsyncTask <Object,Void,Object>{

        /**
         * Set in the background step and cleared after the result is applied.
         */
        private ImageView coverTarget;

        @Override
        protected void onPreExecute(){}

        @Override
        protected Object doInBackground(Object... params){
            return doInBackgroundBlur(params);
        }

        @Override
        protected void onPostExecute(Object result){
             setBlurredBackground((BitmapDrawable)result);
        }
        
        protected BitmapDrawable doInBackgroundBlur(Object... params){
            Context context = (Context)params[0];
            View view = (View)params[1];
            coverTarget = (ImageView)params[2];
            BitmapDrawable bg =null;
            if(view!=null){
                // The view's drawing-cache setting is restored in finally whatever happens.
                boolean wasDrawingCacheEnabled =view.isDrawingCacheEnabled();
                try {
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    Bitmap sourceBitmap = view.getDrawingCache();
                     if(sourceBitmap!=null){
                         
                         int width = (int)context.getResources().getDimension(R.dimen.remote_photo_width);
                         int height = (int)context.getResources().getDimension(R.dimen.remote_photo_height);
                         // The snapshot is scaled to half of the remote_photo dimensions before
                         // blurring with radius argument 80.
                         Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width/2,height/2,
                                 true);
                         Bitmap blur_bitmap = ImageUtils.blurBitmap(scaledBitmap, 80); //毛玻璃
                         bg = new BitmapDrawable(context.getResources(), blur_bitmap);
                     }
                     // Out-of-memory errors are swallowed and null is returned, so the background
                     // stays as it was.
                     return bg;
                } catch (OutOfMemoryError error) { 
                } catch(Exception ex){
                    ex.printStackTrace();
                }finally {
                    view.setDrawingCacheEnabled(wasDrawingCacheEnabled);
                }
            }
            return bg;
        }

        @SuppressWarnings("deprecation")
        protected void setBlurredBackground(BitmapDrawable result) {
            // A null result leaves the background unchanged. The replaced background bitmap is
            // recycled only after the new one is set, and only if an earlier blur produced it.
            if(result != null){
                Drawable oldDrawable =coverTarget.getBackground();
                Object oldBlur = coverTarget.getTag();
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                	coverTarget.setBackground(result);
                } else {
                	coverTarget.setBackgroundDrawable(result);
                }
                // The tag marks which background came from a blur, so only a blur bitmap this task
                // made is recycled later.
                coverTarget.setTag(result);
                if(oldDrawable!=null && oldDrawable == oldBlur && oldDrawable instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable)oldDrawable).getBitmap();
                    bitmap.recycle();
                    bitmap = null;
                }
                coverTarget = null;
            }
        }

    }
}
