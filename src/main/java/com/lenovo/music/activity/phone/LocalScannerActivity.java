/*
 * Runs a media scan of external storage and shows its progress, then offers either to open the
 * local songs page or to scan again. A click on the scan button calls startScan, which checks that
 * storage is mounted, resets the count and starts the ScannerController. The controller reports
 * back through onFileFound, onScanCompleted and onError. scanState drives updateScanState: STARTED
 * spins the CD image and locks the button, and FINISED posts a delayed message whose handler runs
 * onScanFinished. The folder picker returns here for a result and so starts a scan on its own, and
 * a storage broadcast receiver closes the screen when the card is unmounted.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.media.scan.ScannerController;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.MusicUtils;

public class LocalScannerActivity extends BaseActivity implements ScannerController.ScanListener{
	
	private static final String TAG = LocalScannerActivity.class.getSimpleName();
	/**
	 * Taken from the application when the screen is created and may be null, so the finish click
	 * checks it before switching pages.
	 */
	private MainActivity mainActivity;
	private Context context;
	
	/**
	 * Created in onCreate with this activity as its listener, and cancelled in onDestroy if a scan
	 * is still running, so that no callbacks reach a destroyed screen.
	 */
	private ScannerController mediaScanner;

	private DrawableTextView scanButton;
	private DrawableTextView folderButton;
	private DrawableTextView settingButton;
	private ImageView cdImage;
	private TextView countText;
	private TextView pathText;
	
	/**
	 * Loaded once in initViews, restarted on cdImage each time a scan begins, and cancelled in
	 * onDestroy.
	 */
	private Animation scanAnimation;
	
	/**
	 * STARTED blocks a second startScan. FINISED only schedules the delayed finish, and
	 * onScanFinished then returns the state to UNSTART.
	 */
	private ScanState scanState = ScanState.UNSTART;
	private TextView titleText;
	
	/**
	 * Kept as one shared instance because updateScanState detaches it while scanning and attaches
	 * it again in the UNSTART state.
	 */
	private final View.OnClickListener scanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startScan();
		};
	};
	
	public enum ScanState{
		UNSTART, STARTED, FINISED
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		// Window features must be requested before setContentView; the platform throws if the
		// content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.local_scanner_activity);
		
		this.context = this;
		this.mainActivity = MusicApp.getMainActivity();
		this.mediaScanner = new ScannerController(this);
		this.mediaScanner.addListener(this);
		initViews();
		
		registerMediaReceiver();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered first so that an unmount broadcast cannot call
		// onBackPressed during teardown.
		unregisterMediaReceiver();
		MusicUtils.popActivity(this);
		if(cdImage != null){
			cdImage.clearAnimation();
		}
		
		if (null != scanAnimation) {
			scanAnimation.cancel();
		}
		// Drops any pending finish message, so that onScanFinished never runs after the views are
		// gone.
		finishHandler.removeCallbacksAndMessages(null);
		if(mediaScanner != null && mediaScanner.isScanning()){
			mediaScanner.cancelScan();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Swallows all touches once the activity is finishing, so that no button can start a scan
		// or open another screen on the way out.
		if (isFinishing()) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onError(int errorCode) {
		Log.i(TAG, "[onError] <errorCode="+ errorCode +">");
		// The settings button is shown for every error code, because a filter setting may explain
		// why nothing was found.
		settingButton.setVisibility(View.VISIBLE);
		// Codes 0, 2 and 3 end the scan with a count of zero. Any other code only logs and
		// notifies, which leaves the state, and so the disabled button, as it was.
		switch (errorCode) {
		case 0:
		case 2:
		case 3:
			scanState = ScanState.FINISED;
			updateScanState();
			countText.setText(MusicUtils.getPluralString(context, R.plurals.online_count_songs, 0));
			countText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Notifies observers of the external audio table so that song lists re-query whatever the
		// scan has already written.
		getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
	}
	@Override
	public void onFileFound(String filename, int fileCount) {
		Log.i(TAG, "[onScanFile] <count="+ fileCount +", "+System.currentTimeMillis()+">");
		// fileCount is the running total, so the label grows with each file, and the current path
		// is shown beneath it.
		countText.setText(MusicUtils.getPluralString(context, R.plurals.scan_songs_count, fileCount));
		countText.setVisibility(View.VISIBLE);
		pathText.setText(filename);
		pathText.setVisibility(View.VISIBLE);
	}
	@Override
	public void onScanCompleted(int totalCount, int filterCount, int availCount) {
		Log.i(TAG, "[onScanCompleted] <total="+ totalCount +", filter="+ filterCount +", available="+ availCount +">");
		scanState = ScanState.FINISED;
		updateScanState();
		getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		// Shows availCount rather than totalCount. For example, a scan with total=50, filter=8 and
		// available=42 displays 42 songs.
		countText.setText(MusicUtils.getPluralString(context, R.plurals.scan_songs_count, availCount));
		countText.setVisibility(View.VISIBLE);
		pathText.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * 用来接收来自文件扫描模块的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 257 is the request code that the folder button passes to the picker. The picker returns
		// RESULT_OK only after saving the chosen folders, so a new scan starts here. Backing out
		// of the picker gives RESULT_CANCELED, and then nothing happens.
		if (requestCode == 257
				&& resultCode == Activity.RESULT_OK) 
		{
				startScan();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews() {
		
		(findViewById(R.id.action_bar_slide_btn)).setVisibility(View.GONE);
		
		ImageButton mBackButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleText = (TextView) findViewById(R.id.action_bar_title_text);
		titleText.setText(R.string.scan_song);

		cdImage = (ImageView) findViewById(R.id.scan_cd);
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scanner);
		
		countText = (TextView) findViewById(R.id.scan_song_count);
		pathText = (TextView) findViewById(R.id.scan_song_path);
		
		View mScannerView = findViewById(R.id.scan);
        mScannerView.setVisibility(View.VISIBLE); 
		
		scanButton = (DrawableTextView) findViewById(R.id.scan_btn);		
		scanButton.setOnClickListener(scanClickListener);
		scanButton.setVisibility(View.VISIBLE);
		

		folderButton = (DrawableTextView) findViewById(R.id.scan_folder_btn);
		folderButton.setVisibility(View.VISIBLE);
		folderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LocalScannerActivity.this, LocalScannerFolderActivity.class);
				// Launched for a result so that onActivityResult can start a scan once folders are
				// chosen.
				startActivityForResult(intent, 257);
			}
		});
		
		settingButton = (DrawableTextView) findViewById(R.id.scan_setting_btn);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LocalScannerActivity.this, LocalScannerSettingActivity.class);
				// Launched without a result, so changing a setting does not start a scan by
				// itself.
				startActivity(intent);
			}
		});
	}
	
	private void startScan() {

		Log.i(TAG, "[mScannerListener().onClick()] <" + "mScanStarted="+ scanState +", storageState="+ Environment.getExternalStorageState()+ ">" + "  ------Start------>");
		// Without mounted storage the scan is refused with a toast, and scanState stays unchanged.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastUtils.show(this, R.string.sdcard_busy_title);
			return;
		}
		

		// Ignores repeated calls while a scan runs. From UNSTART or FINISED a new scan starts with
		// the count reset to zero.
		if (scanState != ScanState.STARTED) {
	        countText.setText(MusicUtils.getPluralString(context, R.plurals.scan_songs_count, 0));
			countText.setVisibility(View.VISIBLE);
	        if(mediaScanner != null){
	        	mediaScanner.startScan();
	        }
	        scanState = ScanState.STARTED;
	        updateScanState();
		}
	}

	private void onScanFinished() {
		
		// The state is set directly, without updateScanState, because the button here gets a
		// different listener from scanClickListener.
		scanState = ScanState.UNSTART;
		if(cdImage != null){
			cdImage.clearAnimation();
		}
		//scan_btn
		final long[] allSongIds = PlaylistUtils.getAllSongIds(context);
		if(allSongIds != null && allSongIds.length > 0){
			scanButton.setText(R.string.scan_songs_finish);
			scanButton.setTextColor(getResources().getColor(R.color.local_scanner_scan_text_color));
			titleText.setText(R.string.scan_song_result);
			countText.setTextColor(getResources().getColor(R.color.local_scanner_scan_text_color));
		}else{
			scanButton.setText(R.string.rescan_songs);
			scanButton.setTextColor(getResources().getColor(R.color.local_scanner_scan_text_color));
			countText.setTextColor(getResources().getColor(R.color.local_scanner_count_normal_color));
		}
		scanButton.setEnabled(true);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(allSongIds != null && allSongIds.length > 0){
					//直接切换Tab到本地音乐
					if(mainActivity != null){
						mainActivity.toggleSlidingMenu();
						mainActivity.showPlayBar(true);
						mainActivity.replacePage(MusicPageType.LOCAL_ALL_SONGS, null);
					}
					finish();
				}else{
					// The library was empty, so the same button starts another scan.
					startScan();
				}
				
			}
		});
	}
	
	private void updateScanState() {
		
		if(scanState == ScanState.UNSTART){
			if(cdImage != null){
				cdImage.clearAnimation();
			}
			//scan_btn
			scanButton.setText(R.string.start_scanning);
			scanButton.setEnabled(true);
			scanButton.setOnClickListener(scanClickListener);
			scanButton.setTextColor(getResources().getColor(R.color.local_scanner_scan_text_color));
			countText.setTextColor(getResources().getColor(R.color.local_scanner_count_normal_color));
		}
		if(scanState == ScanState.STARTED){
			// The animation is cleared before starting, so that each scan restarts it from the
			// beginning.
			if(cdImage != null){
				cdImage.clearAnimation();
			}
			if(cdImage != null){
				if(scanAnimation != null){
					cdImage.startAnimation(scanAnimation);
				}
			}
			// Disabling the button and removing its listener both keep taps from starting another
			// scan while one runs.
			scanButton.setEnabled(false);
			scanButton.setOnClickListener(null);
			scanButton.setTextColor(getResources().getColor(R.color.local_scanner_scan_text_color));
			countText.setTextColor(getResources().getColor(R.color.local_scanner_count_normal_color));
		}
		if(scanState == ScanState.FINISED){
			// The finish screen appears only after the scan_duration resource delay. The message
			// is posted to finishHandler, which onDestroy clears.
			int delay = getResources().getInteger(R.integer.scan_duration);
			finishHandler.sendEmptyMessageDelayed(0, delay);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Any message, whatever its what value, triggers onScanFinished.
	 */
	private Handler finishHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			onScanFinished();
		}
	};
	
	
	//--->start:媒体扫描界面SDCard媒体卸载广播监听
	
	private void registerMediaReceiver(){
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intent.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount broadcasts carry file: data URIs. A filter without this scheme would match
		// none of them.
		intent.addDataScheme("file");
		registerReceiver(mediaReceiver, intent);
	}
	
	private void unregisterMediaReceiver(){
		try {
			unregisterReceiver(mediaReceiver);
		} catch (IllegalArgumentException e) {
			// Catch if the receiver wasn't registered
		}
	}
	
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = Environment.getExternalStorageState();
			Log.i(TAG, "[onReceive()] <action="+ action +", status = "+status+">");
			// The filter also admits EJECT, but only UNMOUNTED acts, and only when storage now
			// reports unmounted or shared.
			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
				if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED) || status.equalsIgnoreCase(Environment.MEDIA_SHARED)){
					Log.i(TAG, "[onReceive() <--- UNMOUNTED --->");
					onBackPressed();
				}
			}
		}
	};
	//--->end:媒体扫描界面SDCard媒体卸载广播监听
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((Activity)context).overridePendingTransition(0, R.anim.slide_down_out);
	};

}
