/*
 * Runs song recognition from the microphone and keeps a browsable history of recognized songs,
 * with a small preview player for the history entries. On open it pauses the music service and the
 * radio, then about 200 ms later starts recognition once the SDK login check passes. Results from
 * the recognizer callbacks are written to the stored history and appended to historyList, which
 * HistoryAdapter reads directly for the gallery. The play, download, add and delete buttons all
 * act on the gallery's selected entry. When the list would be empty it holds a single placeholder
 * with trackId -1, which every action skips. onDestroy resumes what onCreate paused, then releases
 * the recognizer, the player and the audio focus.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.manager.RadioPlayManager;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.entry.SongEntry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.MusicCallbacks;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.player.MusicPlayer;
import com.lenovo.music.onlinesource.player.PlayerSettingsManager;
import com.lenovo.music.onlinesource.voice.SongInfo;
import com.lenovo.music.onlinesource.voice.VoiceRecognizer;
import com.lenovo.music.onlinesource.voice.VoiceRecognizerSource;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.ui.ReminderDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.VisualizerView;
import com.lenovo.music.ui.phone.AudioFPScrollView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PlayHistoryUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognizer reports onRecognizing, onError and onResult back to this activity, which was
 * registered as its listener in onCreate.
 */
public class AudioFPActivity extends BaseActivity implements VoiceRecognizer.RecognitionListener{

    private Context context;
    private TextView promptText = null;
    private ImageButton infoButton = null;
    private VisualizerView controlView = null;
    private Gallery historyGallery = null;
    private MyImageView fpButton;
    private MyImageView historyButton;
    /**
     * Filled by loadInfoText and shown as the message of the info dialog.
     */
    private String infoText;
    
    private TextView titleText;
    private AudioFPScrollView scrollView;
    
    private ImageLoadHelper imageLoader;
    /**
     * The list the gallery adapter reads on every getCount and getView. addHistory, removeTrack
     * and the placeholder methods change it, and each change must be followed by
     * notifyDataSetChanged before the gallery selection is set.
     */
    private List<HistoryData> historyList;
    /**
     * Set to true by startRecognition and to false by stopRecognition. The control view's click
     * handler reads it to decide whether to start or stop.
     */
    private boolean recognizing;
    private AnimationDrawable animation;
    private HistoryAdapter historyAdapter;

    private RadioPlayManager serviceManager;
    /**
     * Set in onCreate and read in onDestroy, so the service is only resumed if this screen paused
     * it.
     */
    private boolean musicWasActive = false;
    /**
     * Set only when onCreate paused a playing radio. onDestroy clears it after resuming.
     */
    private boolean serviceWasPaused = false;
    
    private AudioManager audioManager;
    /**
     * A separate preview player for history entries. It does not go through the MusicProxy
     * service, and it handles its own audio focus through audioFocusListener.
     */
    private MusicPlayer player;
    private ImageView playButton;
    private ImageView downloadButton;
    private ImageView addButton;
    private ImageView deleteButton;
    
    private VoiceRecognizerSource recognizer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.audio_fp);

        // When no service is bound, musicWasActive keeps its default of false, so onDestroy will
        // not start playback.
        if (MusicProxy.getService() != null) {
            // The service's playing flag is cleared while this screen is open. musicWasActive
            // records that, so onDestroy can call MusicProxy.play.
            if(MusicProxy.isPlaying()){
                MusicProxy.getService().pausePlayback(true);
                musicWasActive = true;
            } else {
                musicWasActive = false;
            }
        }

        // The radio is paused only if it is playing right now, and serviceWasPaused records that
        // this screen did it.
        serviceManager = RadioPlayManager.getInstance(this);
        if (serviceManager != null && serviceManager.isStatePlaying()) {
            serviceManager.pause();
            serviceWasPaused = true;
        }
        
        // If configuration fails, recognizer stays null. Every later use checks for null, so the
        // screen still opens, but recognition does nothing.
        try {
            recognizer = VoiceRecognizerSource.getInstance(context, 1282);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        if (recognizer != null) {
            recognizer.setRecognitionListener(this);
        }
        
        // The order matters. initTitleBar sets scrollView, which initControls uses at its end.
        // initControls creates historyGallery and imageLoader, which loadHistory and the adapter
        // need. initPlayer wires the buttons and the player before any history entry can be
        // played.
        initTitleBar();
        initControls();
        adjustLayoutHeight();
        initPlayer();
        loadHistory();
        
        // Recognition starts on its own shortly after the screen opens. The message is handled by
        // delayedHandler, which calls startIfLoggedIn.
        delayedHandler.sendEmptyMessageDelayed(0, 200);//刷新sdk的百度登录
        
    }
    /**
     * Handles only message 0, posted from onCreate. Any other value is ignored.
     */
    private Handler delayedHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                startIfLoggedIn();
                break;
            }
        }
    };
    /**
     * If the stored auth is still valid, recognition starts at once. Otherwise validation runs
     * asynchronously, and its callback either starts recognition or calls stopRecognition, which
     * puts the prompt back to its idle text.
     */
    private void startIfLoggedIn() {
        if(BaiduSdkUtil.isAuthValid(context)){
            startRecognition();
        }else{
            BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
                @Override
                public void onValidateResult(boolean result) {
                    if(result){
                        startRecognition();
                    } else {
                        stopRecognition();
                    }
                }
            });
        }
    }
    
    
    private void initTitleBar(){
        titleText = (TextView) findViewById(R.id.action_bar_title_text);
        if(titleText != null){
            titleText.setText(R.string.menu_text_identify_song);
        }
        
       // The scroll view gets the title view so it can update the title as it pages. It is also
       // used by initControls.
       scrollView = (AudioFPScrollView)findViewById(R.id.fp_myScrollView);
       scrollView.setActionBarTextId(titleText);
       findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
        if(backButton != null){
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    ((Activity)context).onBackPressed();
                }
            });
        }
        
        infoButton = (ImageButton) findViewById(R.id.action_bar_fp_info_btn);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setImageResource(R.drawable.action_bar_fp_info_btn_sel);
        // loadInfoText also assigns infoText itself, so this assignment only stores the same
        // string again.
        infoText=loadInfoText();
        
        if(infoButton != null){
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                  // A dialog with a single button that just dismisses it, showing the
                  // device-specific help text.
                  ReminderDialog.Builder localBuilder = new ReminderDialog.Builder(context);
                    
                    localBuilder.setMessage(infoText).setPositiveButton(com.lenovo.music.R.string.fp_knew,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                                    paramDialogInterface.dismiss();
                                }
                            }).create().show();
                }
            });
        }
    }
    
    private void initControls(){
        imageLoader = new ImageLoadHelper(this);

        promptText = (TextView) findViewById(R.id.fp_prompt);
        controlView = (VisualizerView) findViewById(R.id.fp_control_btn);
        // One view serves as both the start and the stop control, depending on the recognizing
        // flag.
        controlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                LogHelper.info("AudioFPActivity", "isStartRcongnized = " + recognizing);
                if (recognizing) {
                    stopRecognition();
                }else{
                    startRecognition();
                }
            }
        });

        historyGallery = (Gallery) findViewById(R.id.gallery_history);
        historyGallery.setOnItemClickListener(itemClickListener);
        
        historyButton = (MyImageView) findViewById(R.id.enter_fp_history_btn);
        if(historyButton != null){

            historyButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                	// Moving to the history page stops recognition. addHistory(null) adds nothing
                	// and only selects the newest entry.
                	stopRecognition();
                	addHistory(null);
                    ((AudioFPScrollView)findViewById(R.id.fp_myScrollView)).scrollToPage(1);
                    titleText.setText(R.string.menu_text_identify_song_history);
                }
            });
        }
        
        fpButton = (MyImageView) findViewById(R.id.enter_fp_btn);
        if(fpButton != null){

            fpButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // Going back to the recognition page starts a new recognition, selects the
                   // newest history entry and restores the recognition title.
                   startRecognition();
                   addHistory(null);
                    ((AudioFPScrollView)findViewById(R.id.fp_myScrollView)).scrollToPage(0);
                    titleText.setText(R.string.menu_text_identify_song);
                }
                
            });
        }
      // The scroll view gets both page buttons, so it can tie them to its paging.
      scrollView.setFPviews(historyButton,fpButton);
    }
    
    /**
     * The common reset path, called by the buttons, by onError and onResult, and by a start that
     * fails. It resets the visualizer, the prompt, the flag, the recognizer and the animation.
     */
    public void stopRecognition() {
        
        // Reset to the 'waiting' state
        if (controlView != null) {
            controlView.stopVisualizing();
        }
        promptText.setText(R.string.fp_start_fp_from_icon);
        recognizing = false;
        if (recognizer != null) {
            recognizer.stop();
        }
        
        if (animation != null && animation.isRunning())
            animation.stop();
    }
    public void startRecognition() {
        
        // With no network, only a toast is shown, after 200 ms. The recognizing flag and the
        // recognizer stay untouched.
        if(!MusicUtils.isNetworkAvailable((Context)this)){
            new Handler().postDelayed(new Runnable(){   

                 public void run() {   
                    ToastUtils.showToast(AudioFPActivity.this, R.string.online_no_network_audofp);
                 }   
            }, 200); 
        } else {
            //Don't allow MusicPlayback & recognize at the same time
            if(player!= null && player.isPlaying()){
                pausePlayback();
            }
            
            if (promptText != null)
                promptText.setText(R.string.fp_action_recongnizing);
            
            // The service is paused again here, because it may have been resumed since onCreate.
            if (MusicProxy.getService() != null) {
                MusicProxy.getService().pausePlayback(true);
            }
            
            // The flag is set before start() so a throwing start falls back through
            // stopRecognition, which clears it again.
            recognizing = true;
            
            if(recognizer != null){
                try {
                	recognizer.start();
                    if (controlView != null) {
                        controlView.startVisualizing();
                    }
                } catch (Exception e1) {
                    stopRecognition();
                }
            }
        }

    }
    
    @Override
    public void onRecognizing() {
        
    }

    /**
     * Releases the recognizer and the player and drops the view references. The pending focus
     * messages are removed so that focusHandler no longer calls into the released player after
     * destroy.
     */
    private void releaseResources() {
        LogHelper.info("AudioFPActivity", "releaseResource is in");
        if (recognizer != null) {
            recognizer.release();
        }
        
        recognizer = null;
        
        animation = null;
        controlView = null;
        
        historyAdapter = null;
        historyGallery.setAdapter(null);
        historyGallery = null;
        promptText = null;
        infoButton = null;

        historyButton = null;
        fpButton = null;
        
        historyList = null;
        imageLoader = null;
        if(player!=null){
           player.pause();
           player.release();
        }
        // Gives back the transient focus that playTrack may have requested.
        audioManager.abandonAudioFocus(audioFocusListener);
        focusHandler.removeMessages(100);
    }
    
    @Override
    protected void onDestroy(){
        // Resumes the music service only if onCreate found it playing and paused it.
        if(musicWasActive){
            MusicProxy.play();
        }
        
        // The radio is resumed only if this screen paused it and it has not started again since.
        if(serviceManager!=null && !serviceManager.isStatePlaying() && serviceWasPaused){
            serviceManager.resumeOrPlay();
            serviceWasPaused = false;
        }
        // Playback is resumed before the resources are released. popActivity matches the
        // pushActivity call in onCreate.
        releaseResources();
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onError(int errorCode) {
        Log.e("FpTrace", "VoiceRecongnizeListener onError = " + errorCode);
        // stopRecognition sets the idle prompt, so the failure text must be set after it, or it
        // would be overwritten.
        stopRecognition();
        promptText.setText(R.string.fp_start_fp_failed);
    }

    @Override
    public void onResult(SongInfo result) {
        // A result with songId 0 is treated as no match and only logged. Recognition is stopped in
        // both cases.
        if (result != null && result.songId!=0) {
            Log.e("FpTrace", "onFinished result = " + result.toString());
            handleResult(result);
        } else {
            Log.e("FpTrace", "onFinished result = null");
        }
        stopRecognition();
        
    }
    
    /**
     * Stores a recognized song and shows it as the newest history entry. Example: history [A, B,
     * C] and B is recognized. removeTrack gives [A, C], the append gives [A, C, B], and the newest
     * entry, B, is selected.
     */
    private void handleResult(SongInfo result) {
            
            // Update the view
            if(hasTrack(result.songId)){
                removeTrack(result.songId);
            }
            HistoryData newData = new HistoryData();
            
            newData.trackId = result.songId;
            newData.trackTitle = result.title;
            newData.trackArtist = result.artist;
            newData.albumId = result.album;
            
            // The stored entry has no cover URL. HistoryAdapter looks up the cover later and
            // writes it back through saveHistory.
            SongEntry fpHistoryEntry = new SongEntry();
            fpHistoryEntry.setAudioId(result.songId);
            fpHistoryEntry.setTrackName(result.title);
            fpHistoryEntry.setArtistName(result.artist);
            fpHistoryEntry.setAlbumName(result.album);
            fpHistoryEntry.setDuration(0);
            PlayHistoryUtils.addHistory(context,fpHistoryEntry);
            
            // The placeholder is dropped before the append, so the -1 entry does not stay at index
            // 0 beside real songs.
            removePlaceholder();
            addHistory(newData);
            ((AudioFPScrollView)findViewById(R.id.fp_myScrollView)).scrollToPage(1);
            titleText.setText(R.string.menu_text_identify_song_history);
        
    }
    
    private void addHistory(HistoryData newData){
        // A null argument adds nothing. Either way the selection moves to the last index, which is
        // the newest entry.
        if(newData != null){
            historyList.add(newData);
            historyAdapter.notifyDataSetChanged();
        }
        historyGallery.setSelection(historyList.size()-1);
    }
    
    private void loadHistory(){
        // Rebuilds the in-memory list from the stored history, in stored order, including any
        // cover URLs saved earlier.
        historyList = new ArrayList<HistoryData>();
        List<SongEntry> fpHistoryEntries = PlayHistoryUtils.getPlayHistory(context);
        for(int i=0;i<fpHistoryEntries.size(); i++){
            HistoryData newData = new HistoryData();
            
            newData.trackId = fpHistoryEntries.get(i).getAudioId();
            newData.trackTitle = fpHistoryEntries.get(i).getTrackName();
            newData.trackArtist = fpHistoryEntries.get(i).getArtistName();
            newData.albumId = fpHistoryEntries.get(i).getAlbumName();
            newData.coverUrl = fpHistoryEntries.get(i).getCoverUri();
            Log.e("AudioFPActivity", "newData.trackID = " + newData.trackId);
            historyList.add(newData);
        }
        // An empty store gives a single placeholder row. For a non-empty store, removePlaceholder
        // only drops index 0 when its id is -1.
        if(historyList.size() == 0){
            ensurePlaceholder();
        } else {
            removePlaceholder();
        }
        
        // The adapter is created only after historyList is complete, because it reads the list
        // directly.
        historyAdapter = new HistoryAdapter();
        historyGallery.setAdapter(historyAdapter);
    }
    
    private String pickTitle(Music2 music) {
        // Returns the first non-empty picture URL among picPremium, picHuge and picBig. Otherwise
        // it returns picSmall, which may itself be null or empty.
        if (music.picPremium != null && !TextUtils.isEmpty(music.picPremium)) 
            return music.picPremium;
        else if (music.picHuge != null && !TextUtils.isEmpty(music.picHuge)) 
            return music.picHuge;
        else if (music.picBig != null && !TextUtils.isEmpty(music.picBig)) 
            return music.picBig;
        else 
            return music.picSmall;
    }
    
    private void saveHistory(HistoryData data){
        // Writes the entry, with its cover URL, back to the stored history. The duration is always
        // 0.
        PlayHistoryUtils.updateHistory(context,toHistoryEntry(data));
    }
    
    private SongEntry toHistoryEntry(HistoryData data){
        SongEntry fpHistoryEntry = new SongEntry();
        fpHistoryEntry.setAudioId(data.trackId);
        fpHistoryEntry.setTrackName(data.trackTitle);
        fpHistoryEntry.setArtistName(data.trackArtist);
        fpHistoryEntry.setAlbumName(data.albumId);
        fpHistoryEntry.setCoverUri(data.coverUrl);
        fpHistoryEntry.setDuration(0);
        return fpHistoryEntry;
    }
    
    /**
     * Reads historyList with no copy of its own. Every row is a view holding a title, an artist
     * and a cover icon.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int pos) {
            // Every position reports id 0. Selection code here uses positions, not ids.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            LogHelper.info("AudioFPActivity", "position = " + position);
            
            final HistoryData item = historyList.get(position);
            // New row views are inflated and their child views cached in a ViewHolder tag.
            // Recycled views reuse the cached children.
            if (view == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mLayoutInflater.inflate(R.layout.track_list_item_for_fp_history, viewgroup, false);
                ViewHolder vh = new ViewHolder();
                vh.title = (TextView) view.findViewById(R.id.title);
                vh.artist = (TextView) view.findViewById(R.id.artist);
                vh.icon = (ImageView) view.findViewById(R.id.icon);
                view.setTag(vh);
            }
            
            final ViewHolder vh = (ViewHolder) view.getTag();

            TextView title = vh.title;
            // Titles and artists that MusicUtils treats as unknown are replaced with localized
            // placeholder strings.
            if (MusicUtils.isUnknownName(item.trackTitle)) {
                title.setText(R.string.online_hot_unknown_song);
            } else {
                title.setText(item.trackTitle);
            }
            LogHelper.info("AudioFPActivity", "trackid = " + item.trackId + " ;trackTitle = " + item.trackTitle + ";trackArtist = " + item.trackArtist);
            TextView artist = vh.artist;
            
            if (MusicUtils.isUnknownName(item.trackArtist)) {
                artist.setText(R.string.unknown_artist_name);
            } else {
                artist.setText(item.trackArtist);
            }
            
            final ImageView iconImageView = vh.icon;
            // A known cover URL is loaded directly. Otherwise the track is looked up
            // asynchronously, and its picture URL is stored on the item, shown in the captured
            // icon view, and saved, so later calls take the direct branch.
            if (item.coverUrl!= null && !TextUtils.isEmpty(item.coverUrl)) {
                imageLoader.displayArtistImage(iconImageView, item.coverUrl, R.drawable.ic_coverdefault_m, ImageView.ScaleType.FIT_XY, null, true);
            } else {

                ManagerFactory.getInstance(context).getMusicManager(context).getMusicAsync(item.trackId,
                        BaiduSdkUtil.defaultQuality, BaiduSdkUtil.defaultBitrate,
                        new MusicCallbacks.MusicLoadCallbacks() {

                            @Override
                            public void onGetMusic(Music2 music) {
                                if (music != null) {
                                    item.coverUrl = pickTitle(music);
                                    
                                    //update cover imageview
                                    if (item.coverUrl!=null && imageLoader != null) {
                                        imageLoader.displayArtistImage(iconImageView, item.coverUrl, R.drawable.ic_coverdefault_m, ImageView.ScaleType.FIT_XY, null, true);
                                    }
                                    
                                    //update item coverUrl to database
                                    saveHistory(item);
                                    
                                }
                            }

                            @Override
                            public void onGetMusicBitrate(Music2 arg0) {

                                }
                        });
            }

            return view;
        }
        
        /**
         * The cached child views of one row, stored as the view's tag.
         */
        class ViewHolder{

            private ImageView icon;

            private TextView title;

            private TextView artist;

        }
    }
    
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
           
            
        }
    };
   
    
    /**
     * One history row in memory. trackId -1 marks the placeholder, and albumId holds the album
     * name string set from getAlbumName or result.album.
     */
    private class HistoryData {
        private long trackId;
        private String trackTitle;
        private String trackArtist;
        private String albumId;
        private String coverUrl;
    }
    
    /**
     * 获取状态栏高度
     * @return 状态栏高度
     */
    public int getStatusBarHeight(Context context){
        // Reads the id of the internal status_bar_height dimension through reflection and turns it
        // into pixels. Any failure is logged and gives 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int sbHeight = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(sbHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
        
    }
    
    /**
     * 按屏幕高度减去标题栏和状态栏高度，设置识曲布局和历史布局的高度
     */
    public void adjustLayoutHeight(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        LinearLayout fp_layout =  (LinearLayout)findViewById(R.id.fp_layout);
        ViewGroup.LayoutParams params1=fp_layout.getLayoutParams();
        // For example, a 1920-pixel screen with a 144-pixel action bar and a 72-pixel status bar
        // gives 1920 − 144 − 72 = 1704 pixels for the recognition page.
        params1.height = (int) (metric.heightPixels-getResources().getDimension(R.dimen.audio_fp_actionbar_height) - getStatusBarHeight(this));
        fp_layout.setLayoutParams(params1);
        
        LinearLayout gallery_layout =  (LinearLayout)findViewById(R.id.gallery_layout);
        ViewGroup.LayoutParams params3=gallery_layout.getLayoutParams();
        // The history page gets the same height, so both pages of the scroll view line up.
        params3.height = params1.height;
        gallery_layout.setLayoutParams(params3);
    }
    
    /**
     * 根据设备类型获取识曲说明文字
     */
    public String  loadInfoText(){
        
        // When MusicApp.getAppEnvironment().isTablet() is true the tablet text is used, otherwise
        // the phone text. The field infoText is also set as a side effect.
        if(MusicApp.getAppEnvironment().isTablet()){
            infoText=getResources().getString(R.string.fp_action_info_tablet);
        }else {
            infoText=getResources().getString(R.string.fp_action_info_phone);
        }
       
        return infoText;
    }
    
    /**
     * One listener is shared by the play, download, add and delete buttons, and dispatches on the
     * view id. Recognition is always stopped first, so the microphone and the preview do not
     * overlap.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LogHelper.info("AudioFPActivity", "mPlayResourceListener onClick is in");
            stopRecognition();
            
            final int id = v.getId();
            boolean isPlaying = player.isPlaying();
            LogHelper.info("AudioFPActivity", "mPlayResourceListener onClick is in" + " isPlaying : " + isPlaying);
            switch (id) {
                case R.id.play_icon:
                    // Toggles the preview. If it is not playing, the selected entry is prepared
                    // again from the start.
                    if (isPlaying) {
                        pausePlayback();
                    } else {
                        playSelected();
                    }
                    break;
                case R.id.download_icon:
                    downloadTrack();
                    break;
                case R.id.add_icon:
                    addToQueue();
                    break;
                case R.id.delete_icon:
                    // After a delete the preview is paused whatever it was playing, and the button
                    // shows the play icon.
                    deleteHistory();
                    pausePlayback();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A linear search of historyList by trackId. An empty list gives false without entering the
     * loop.
     */
    private boolean hasTrack(long trackID) {

        boolean isExisted = false;
        int i = 0;

        // 这里面没数据时，不能进入循环里面
        while (i < historyList.size()) {

            HistoryData data = historyList.get(i);
            if (data.trackId == trackID) {
                isExisted = true;
                break;
            }
            i++;
        }
        return isExisted;
    }

    /**
     * todo 这里就不删除队列里的音乐
     */
    private void deleteHistory(){
        // Does nothing when no entry is selected or when the placeholder is selected.
        HistoryData data = getSelectedItem();
        if ((data != null) && (data.trackId >= 0)) {
            removeTrack(data.trackId);
        }
    }
    /**
     * 首先数据库删掉这条数据，然后和gallery所绑定的historyList中删除这个数据，最后根据index设置gallery当前的选择值
     */
    private void removeTrack(long trackID) {
        // The stored entry is deleted before the list is searched, so this happens even if the
        // list holds no matching entry. Only the first match is removed from the list.
        PlayHistoryUtils.deleteHistoryByAudioId(context, trackID);
        int deletedIndex = -1;
        for(int i=0;i< historyList.size();i++){
            if(historyList.get(i).trackId==trackID){
                historyList.remove(i);
                deletedIndex = i;
                break;
            }
        }
        ensurePlaceholder();
        historyAdapter.notifyDataSetChanged();
        // ensurePlaceholder has already run, so the size here counts a placeholder just added.
        // The selection stays at deletedIndex, clamped to the last index and to at least 0.
        // Deleting index 2 of three entries leaves two, so selection moves to 1. If the track was
        // not found, deletedIndex stays -1 and selection goes to 0.
        historyGallery.setSelection(Math.max(0, Math.min(deletedIndex, historyList.size()-1)));
        
    }

    // 历史为空时加入一条默认提示项
    private void ensurePlaceholder() {
        // The placeholder has a blank title, and the hint text goes in the artist field, where the
        // row shows it.
        if (historyList.size() == 0) {
            HistoryData newData = new HistoryData();
            newData.trackId = -1;
            newData.trackTitle = " ";
            newData.trackArtist = getString(R.string.fp_fp_default_history_info);
            historyList.add(newData);
        }
    }

    // 去掉默认提示项
    private void removePlaceholder() {
        // Only index 0 is checked, since the placeholder is only ever added to an empty list.
        // get(0) needs a non-empty list, which the placeholder normally keeps true.
        if (historyList.get(0).trackId == -1) {
            historyList.remove(0);
        }
    }

    private void downloadTrack() {
        HistoryData data = getSelectedItem();
        // Starts a download with the selected entry's id, title and artist. The placeholder and an
        // empty selection are skipped.
        if ((data != null) && (data.trackId >= 0)) {
          DownloadProxy.getInstance().downloadSong(context, data.trackId, false,data.trackTitle,data.trackArtist, null, true);
        }
    }

    private void addToQueue() {
        // The uid is one past the order of the last queue item, as a string. For example, a last
        // order of 7 gives "8", and an empty queue gives "0".
        Music2 music = new Music2();
        //下面代码是添加到队列尾部
        List<MusicItem> queueList = QueueManager.getInstance(this).getQueue();
        if(queueList.size() > 0){
            MusicItem beforeMusic = queueList.get(queueList.size()-1);
            music.uid = (beforeMusic.getOrder()+1)+ "";
        } else {
            music.uid = "0";
        }
        HistoryData data = getSelectedItem();
        // The queue is read before the selection is checked. With no valid selection, nothing is
        // added.
        if (data != null && data.trackId >= 0){
            music.songId = data.trackId + "";
            music.artist = data.trackArtist;
            music.albumTitle = data.albumId;
            music.title = data.trackTitle;
            
            MusicProxy.addToQueue(music);
            LogHelper.info("AudioFPActivity", music.toString());
        }
    }
    
 
    
    private void initPlayer(){
        LogHelper.info("AudioFPActivity", "initPlayResoure is in");
        
        // The AudioManager is kept for requesting focus in playTrack and for abandoning it in
        // releaseResources.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        playButton = (ImageView) findViewById(R.id.play_icon);
        playButton.setOnClickListener(playClickListener);
        
        deleteButton = (ImageView) findViewById(R.id.delete_icon);
        deleteButton.setOnClickListener(playClickListener);
        
        downloadButton = (ImageView) findViewById(R.id.download_icon);
        downloadButton.setOnClickListener(playClickListener);
        
        addButton = (ImageView) findViewById(R.id.add_icon);
        addButton.setOnClickListener(playClickListener);
        
        // The player reports back through the listener fields below. onPrepared is what actually
        // starts playback after playTrack.
        player = new MusicPlayer(context);
        player.setOnPreparedListener(preparedListener);
        player.setOnBufferingListener(bufferingListener);
        player.setOnCompletionListener(completionListener);
        player.setOnSaveListener(saveListener);
        player.setOnBlockListener(blockedListener);
        player.setOnErrorListener(errorListener);
        
        // Auto-save is on, and both the save path and the cache path point at the download
        // directory. If resolving that directory throws, the error is only logged and the paths
        // are not set.
        PlayerSettingsManager configuration = new PlayerSettingsManager(getApplicationContext());
        configuration.setAutoSave(true);
        try {
            configuration.setSavePath(DownloadProxy.getInstance().getDownloadDir(context)); 
            configuration.setCachePath(DownloadProxy.getInstance().getDownloadDir(context));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private void playSelected() {
        HistoryData item = getSelectedItem();
        if(item!=null && item.trackId >=0){
            // The pause icon is shown before preparation finishes. The completion, block and focus
            // handlers correct it later through updatePlayButton.
            playTrack(item.trackId, null);
            if(playButton!=null){
                playButton.setImageResource(R.drawable.media_player_pause_sel);
            }
        }
    }

    private HistoryData getSelectedItem() {
        HistoryData data = null;
        if (historyList != null) {
            // The gallery's selected position is checked against the list bounds, so an invalid
            // position such as -1 gives null.
            int pos = historyGallery.getSelectedItemPosition();
            if (pos >= 0 && pos < historyList.size()) {
                data = historyList.get(pos);
                LogHelper.info("AudioFPActivity", "start mHistoryGallery.getSelectedItemId() " + historyGallery.getSelectedItemId()+";getselection : "+historyGallery.getSelectedItemPosition());
            }
        }
        return data;
    }

    private void playTrack(long trackID,String path) {
        LogHelper.info("AudioFPActivity", "start..trackID: "+ trackID);
        // Transient focus is requested on every play. Focus changes then arrive at
        // audioFocusListener.
        audioManager.requestAudioFocus(audioFocusListener,
                                       AudioManager.STREAM_MUSIC,
                                       AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // reset comes before prepare, so a new track replaces whatever was loaded. Playback begins
        // only in preparedListener.onPrepared.
        player.reset();

        player.prepare(trackID, BaiduSdkUtil.defaultBitrate);
    }

    private void pausePlayback() {
        // The play icon is restored whether or not anything was playing.
        player.pause();
        if(playButton!=null){
            playButton.setImageResource(R.drawable.media_player_play_sel);
        }
        LogHelper.info("AudioFPActivity", "pause mStreamPlayer.isPlaying() : " + player.isPlaying());
    }

    
    MusicPlayer.PreparedListener preparedListener =  new MusicPlayer.PreparedListener() {
        
        @Override
        public void onPrepared() {
            LogHelper.info("AudioFPActivity",  "onPrepared...." + "duration = "+ player.getDuration());
            // Starts as soon as it is prepared. This is the only place the preview player is
            // started.
            player.start();
            LogHelper.info("AudioFPActivity",  "onPrepared...." + "end");
        }
    };
    
    MusicPlayer.BufferingListener bufferingListener = new MusicPlayer.BufferingListener() {
        
        @Override
        public void onBufferingUpdate(int progress) {
            LogHelper.info("AudioFPActivity",  "onBufferingUpdate : " + progress);
        }

        @Override
        public void onBufferingEnd() {
            LogHelper.info("AudioFPActivity",  "onBufferingEnd");
        }
    };
    MusicPlayer.ErrorListener errorListener = new MusicPlayer.ErrorListener() {
        
        @Override
        public boolean onError(int arg0) {
            // Only logs the error code and returns true. The button state is not changed here.
            LogHelper.info("AudioFPActivity",  "onError : " + arg0);
            return true;
        }
    };

    MusicPlayer.CompletionListener completionListener = new MusicPlayer.CompletionListener() {
        
        @Override
        public void onCompletion() {
            LogHelper.info("AudioFPActivity", "completed.."+"isPlaying : "+player.isPlaying());
            
            if (player != null) {
                // After the end of a track the player is paused and the button switches back to
                // the play icon.
                player.pause();
                updatePlayButton();
            }
        }
    };
    MusicPlayer.SaveListener saveListener = new MusicPlayer.SaveListener() {
        
        @Override
        public void onSave(int status, String path) {
            LogHelper.info("AudioFPActivity", "onSave status : "+ status +" path : "+path);
            
        }
    };
    
    MusicPlayer.BlockListener blockedListener = new MusicPlayer.BlockListener() {
        
        @Override
        public void onBlocked() {
            LogHelper.info("AudioFPActivity", "onBlocked..." +" isPlaying : "+player.isPlaying());
            // On a block, the player is paused, resumeBlock is called, and the button is refreshed
            // to match isPlaying.
            player.pause();
            player.resumeBlock();
            updatePlayButton();
        }
    };
    
    /**
     * All focus handling is moved onto focusHandler as message 100, with the focus change carried
     * in arg1.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (player == null) {
                // The player was released, give up the focus.
                audioManager.abandonAudioFocus(this);
                focusHandler.removeMessages(100);
            } else {
                // Hand the focus change over to the handler, delayed a little when focus is gained.
                int delay = focusChange == AudioManager.AUDIOFOCUS_GAIN ? 100 : 0;
                focusHandler.sendMessageDelayed(focusHandler.obtainMessage(100, focusChange, 0), delay);
            }

        }
    };
  /**
   * mPausedByTransientLossOfFocus records that a transient loss paused the player, so only that
   * case restarts on gain. Example: a transient loss while playing pauses the player and sets the
   * flag. Gain arrives about 100 ms later, clears the flag and calls playSelected, which prepares
   * the selected entry again from the start.
   */
  private Handler focusHandler = new Handler() {
      private boolean mPausedByTransientLossOfFocus = false;
  
      @Override  
      public void handleMessage(Message msg) {
          switch (msg.what) {
              case 100:
                  // msg.arg1 carries the focus change.
                  switch (msg.arg1) {
                      case AudioManager.AUDIOFOCUS_GAIN:
                          if (mPausedByTransientLossOfFocus) {
                              mPausedByTransientLossOfFocus = false;
                              playSelected();
                          }
                          break;
                      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                          if (player.isPlaying()) {
                              player.pause();
                              mPausedByTransientLossOfFocus = true;
                          }
                          break;
                      case AudioManager.AUDIOFOCUS_LOSS:
                          // A permanent loss clears the flag, so a later gain does not restart
                          // playback.
                          mPausedByTransientLossOfFocus = false;
                          player.pause();
                          break;
                  }
                  // The button is refreshed after every focus change, including ones that changed
                  // nothing.
                  updatePlayButton();

                  break;
              default:
                  break;
          }

      }
  };

    private void updatePlayButton() {

        // Logs the current stack trace on every call, to show which path asked for the refresh.
        Log.d("AudioFPActivity",  Log.getStackTraceString(new Throwable()));
        final boolean isPlaying = player.isPlaying();
        LogHelper.info("AudioFPActivity", "updatePlayButton ..." + "isPlaying = "+player.isPlaying());
        // The button is explicitly enabled only in the playing branch. The paused branch only
        // swaps the icon.
        if (isPlaying) {
            playButton.setEnabled(true);
            LogHelper.info("AudioFPActivity", "updatePlayButton 1");
            playButton.setImageResource(R.drawable.media_player_pause_sel);
        } else {
            LogHelper.info("AudioFPActivity", "updatePlayButton 2");
            playButton.setImageResource(R.drawable.media_player_play_sel);
        }
        LogHelper.info("AudioFPActivity", "updatePlayButton ..."+"end");
    }
    
    @Override
    public void onBackPressed()
    {
        // The activity finishes first, then leaves with the slide_down_out exit animation and no
        // enter animation.
        super.onBackPressed();
        ((Activity)context).overridePendingTransition(0,R.anim.slide_down_out);
    }
}
