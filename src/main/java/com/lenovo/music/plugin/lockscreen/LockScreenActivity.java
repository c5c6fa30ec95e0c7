/*
 * Lock-screen player shown over the keyguard, with a clock, the current track line, a position bar
 * and prev, play/pause and next buttons, all driven through MusicProxy. While resumed,
 * progressUpdater refreshes the text every 500 ms. Metadata broadcasts go to metaReceiver, which
 * triggers a debounced cover lookup on coverHandler. coverHandler hands the cover URI to the
 * shared ImageLoader, and CoverLoadingListener draws it over a blurred copy. Sliding to unlock
 * finishes the activity, and the back key is swallowed.
 */
package com.lenovo.music.plugin.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.ImageUtils;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class LockScreenActivity extends Activity implements OnClickListener
{

	LockScreenView slidingView;
	ImageView getupArrow;
	AnimationDrawable arrowAnimation = null;
	/**
	 * Main-thread handler shared by the 500 ms refresh loop and the 15 ms playback-timer
	 * runnables.
	 */
	Handler handler = new Handler();
	CoverLoadingListener coverListener = new CoverLoadingListener();
	/**
	 * Reposts itself, so exactly one chain runs while the activity is resumed. onResume starts it
	 * and onPause removes it. Restarting the arrow animation on each tick keeps it running if it
	 * has stopped.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			updateInfo();
			if (arrowAnimation != null){
				arrowAnimation.start();
			}
			handler.postDelayed(progressUpdater, 500);
		}
	};

	/**
	 * Only onUnlock acts, and finishing the activity is the sole way out because onKeyDown
	 * consumes the back key.
	 */
	private LockScreenView.SlidingListener interactListener = new LockScreenView.SlidingListener()
	{
		@Override
		public void onSlideEnd()
		{
		}

		@Override
		public void onSlideCancel()
		{
		}

		@Override
		public void onUnlock()
		{
			LockScreenActivity.this.finish();
		}

		@Override
		public void onSlideStart()
		{
		}
	};
	TextView hourText, minuteText, calendarText, songInfoText, positionText, durationText;
	SeekBar progressBar;
	StringBuilder infoBuilder = new StringBuilder();
	/**
	 * Value the seek bar is set to on each refresh. It is written only at creation, when a drag
	 * ends, and reset to 0 by prev and next.
	 */
	int progress;
	private ImageLoader imageLoader = ImageLoader.getInstance();;
	ImageView coverView;
	private String lastCoverUri = null;
	DisplayImageOptions displayOptions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// These three flags let the window show above the keyguard, dismiss it, and wake the
		// screen when launched.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.lockscreen);
		slidingView = (LockScreenView) findViewById(R.id.sliding);
		slidingView.setOnInteractListener(interactListener);
		getupArrow = (ImageView) findViewById(R.id.getup_arrow);
		// If loading_sel is not an AnimationDrawable, the cast fails and arrowAnimation stays
		// null. Every use of it is null-checked.
		try{
			getupArrow.setImageResource(R.drawable.loading_sel);
			arrowAnimation = (AnimationDrawable) getupArrow.getDrawable();
		}catch (Exception e){
			e.printStackTrace();
		}
					
		// Paired with unregisterMetaReceiver in onDestroy, so the receiver lives for the whole
		// activity lifetime, not just while resumed.
		registerMetaReceiver();
		findViewById(R.id.lockscreen_next).setOnClickListener(this);
		findViewById(R.id.lockscreen_pre).setOnClickListener(this);
		findViewById(R.id.lockscreen_pptoggle).setOnClickListener(this);
		hourText = (TextView) findViewById(R.id.lockscreen_hour);
		minuteText = (TextView) findViewById(R.id.lockscreen_minute);
		calendarText = (TextView) findViewById(R.id.lockscreen_calendar);
		songInfoText = (TextView) findViewById(R.id.lockscreen_songinfo);
		positionText = (TextView) findViewById(R.id.lockscreen_position);
		durationText = (TextView) findViewById(R.id.lockscreen_duration);
		progressBar = (SeekBar) findViewById(R.id.lockscreen_progress);
		coverView = (ImageView) findViewById(R.id.lockscreen_cover);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			// Seeking happens only when the finger lifts, so dragging does not issue a stream of
			// seek calls.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				progress = seekBar.getProgress();
				MusicProxy.seekTo(progress);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});
		progress = MusicProxy.getCurrentPosition();

		// Order matters here: coverHandler reads displayOptions and imageLoader when the scheduled
		// message fires 300 ms later, so both must be set up first.
		initDisplayOptions();
		initImageLoader();
		scheduleCoverUpdate();
		updateInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startPlaybackTimer();
		handler.postDelayed(progressUpdater, 500);
	}
	
	/**
	 * When the setting is on, playback is force-paused on resume and again 15 ms later. The second
	 * call catches playback that restarts right after the first pause.
	 */
	private void startPlaybackTimer(){
		if(MusicApp.getSettings().isPlaybackTimerEnabled()){
			MusicProxy.forcePause();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MusicProxy.forcePause();
				}
			}, 15);
		}
	}
	
	/**
	 * onPause removes only progressUpdater, so this 15 ms play still runs after the pause.
	 */
	private void stopPlaybackTimer(){
		if(MusicApp.getSettings().isPlaybackTimerEnabled()){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MusicProxy.play();
				}
			}, 15);
		}
	}

	@Override
	protected void onPause()
	{
		// Queued before the rest of onPause runs, so the delayed play fires on the handler after
		// the activity has paused.
		stopPlaybackTimer();
		super.onPause();
		if (arrowAnimation != null){
			arrowAnimation.stop();
		}
		// Stops the refresh loop started in onResume, so no updates run while the window is
		// hidden.
		handler.removeCallbacks(progressUpdater);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterMetaReceiver();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lockscreen_pre:
			{
				MusicProxy.previous();
				// The position is reset to 0 so the bar shows the start of the new track. The
				// image memory cache is cleared on a background thread to keep the click handler
				// off that work.
				progress = 0;
				new Thread(new Runnable(){
					@Override
					public void run() {
						imageLoader.clearMemoryCache();
					}
				}).start();
				break;
			}
			case R.id.lockscreen_pptoggle:
			{
				if (MusicProxy.isPlaying()){
					MusicProxy.pause();
				}
				else{
					MusicProxy.play();
				}
				break;
			}
			case R.id.lockscreen_next:
			{
				MusicProxy.next();
				progress = 0;
				new Thread(new Runnable(){
					@Override
					public void run() {
						imageLoader.clearMemoryCache();
				    }
				}).start(); 
				break;
			}
		}
	}

	/**
	 * The song line is "<getKnownArtistName>.<getTrackName>", with Chinese placeholders when either is
	 * null. Times are in milliseconds, so 125000 is formatted as 125 seconds.
	 */
	private void updateInfo()
	{
		hourText.setText(LockScreenText.getHourText());
		minuteText.setText(LockScreenText.getMinuteText());
		calendarText.setText(LockScreenText.getDateText());
		infoBuilder.setLength(0);
		if (MusicProxy.getKnownArtistName() == null){
			infoBuilder.append("未知艺术家.");
		}
		else{
			infoBuilder.append(MusicProxy.getKnownArtistName()).append(".");
		}
		if (MusicProxy.getTrackName() == null){
			infoBuilder.append("未知歌曲名");
		}
		else{
			infoBuilder.append(MusicProxy.getTrackName());
		}
		songInfoText.setText(infoBuilder.toString());
		positionText.setText(MusicUtils.formatDuration(this, MusicProxy.getCurrentPosition() / 1000));
		durationText.setText(MusicUtils.formatDuration(this, MusicProxy.getDuration() / 1000));
		// The bar's max and progress are both in milliseconds. For example, with a 240000 ms
		// duration and progress 60000, the thumb sits at a quarter of the bar.
		progressBar.setMax(MusicProxy.getDuration());
		progressBar.setProgress(progress);
	}
	
	/**
	 * Debounces cover lookups: a burst of broadcasts within 300 ms cancels the pending message 999
	 * and leaves a single lookup.
	 */
	private void scheduleCoverUpdate()
	{
		coverHandler.removeMessages(999);
		coverHandler.sendEmptyMessageDelayed(999, 300);
	}
	
	private Handler coverHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 999){
				AlbumCoverManager mgr = AlbumCoverManager.getInstance(LockScreenActivity.this);
				String coverUri = mgr.getCoverUri();
				// Only a non-null URI updates lastCoverUri. A null URI just clears the background,
				// and no load is started.
				if (lastCoverUri != coverUri){
					if (coverUri == null){
						coverView.setBackgroundColor(0);
					}else{
						lastCoverUri = coverUri;
						imageLoader.loadImage(coverUri, displayOptions, coverListener);
					}
					
				}
			}
		}
	};
	
	/**
	 * Configures the process-wide ImageLoader only when it is not yet initialised: 100 × 0x100000
	 * bytes (100 MiB) of disc cache and 5 MiB of memory cache. Decoded images are capped at the
	 * huge_photo dimensions. destroy is called before init, and its exceptions are ignored.
	 */
	private void initImageLoader(){
		int screenWidth = (int) getResources().getDimension(R.dimen.huge_photo_width);
		int screenHeight = (int) getResources().getDimension(R.dimen.huge_photo_height);
		if(imageLoader == null || !imageLoader.isInited()){
			if(imageLoader == null){
				imageLoader = ImageLoader.getInstance();
			}
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.discCacheSize(100 * 0x100000)
			.memoryCacheSize(5 * 0x100000)
			.memoryCacheExtraOptions(screenWidth, screenHeight)
			.build();
			try{
				imageLoader.destroy();
			}catch(Exception e){
			}
			imageLoader.init(config);
		}
	}

	/**
	 * The transparent cover drawable stands in while loading, for an empty URI, and on failure.
	 * IN_SAMPLE_INT decodes at power-of-two subsampling.
	 */
	private void initDisplayOptions(){
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.media_play_cover_transparent)
				.showImageForEmptyUri(R.drawable.media_play_cover_transparent)
				.showImageOnFail(R.drawable.media_play_cover_transparent)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(BitmapUtils.getDefaultConfig())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
	
	private void registerMetaReceiver(){
		IntentFilter f = new IntentFilter();
		f.addAction("com.lenovo.music.metachanged_action");
		f.addAction("com.lenovo.music.getrealmusic_action");
		f.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
		f.addAction("ACTION_UPDATE_COVERTIP");
		registerReceiver(metaReceiver, f);
	}
	
	private void unregisterMetaReceiver(){
		unregisterReceiver(metaReceiver);
	}
	
	/**
	 * Every listed action, whatever its extras, leads only to a debounced cover refresh.
	 */
	private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			scheduleCoverUpdate();
		}
	};
	
	/**
	 * Results are applied only when lastCoverUri is empty or equals the loaded URI. A load that
	 * finishes after the track has changed is ignored.
	 */
	private class CoverLoadingListener extends SimpleImageLoadingListener{
		@Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (TextUtils.isEmpty(lastCoverUri) || lastCoverUri.equals(imageUri)){
				if (MusicUtils.isBitmapValid(loadedImage)){
					BitmapUtils.displayBitmap(LockScreenActivity.this, coverView, loadedImage,
							true, 300);
					blurCover(loadedImage);
				}else{
					coverView.setBackgroundColor(0);
				}
			}
		}

		/**
		 * Stretches the cover to exactly 500×500; for example, a 250×400 image is scaled by 2.0
		 * and 1.25. The view's drawing cache, holding the cover just displayed, is shrunk to a
		 * quarter per side (720×720 gives 180×180) and blurred with radius 30. That blurred image
		 * becomes the background layer at alpha 100 of 255. The sharp cover sits on top, inset 80
		 * px left and right and 130 px top and bottom. An OutOfMemoryError leaves the plain cover
		 * in place, and the finally block restores the view's original drawing-cache setting.
		 */
		private void blurCover(Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();

			int newWidth = 500;
			int newHeight = 500;

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			final Bitmap bitMap = Bitmap.createBitmap(loadedImage, 0, 0, width,
					height,matrix, true);
			View viewSource = coverView;
			boolean flag = viewSource.isDrawingCacheEnabled();
			try{
				viewSource.setDrawingCacheEnabled(true);
				Bitmap cacheBitmap = viewSource.getDrawingCache();
				if (cacheBitmap != null){
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(cacheBitmap,
							(int)(cacheBitmap.getWidth()*0.25),
							(int)(cacheBitmap.getHeight()*0.25), true);
					Bitmap blur_bitmap = ImageUtils.blurBitmap(scaledBitmap, 30);
					BitmapDrawable bg = new BitmapDrawable(getResources(),
							blur_bitmap);
					Drawable[] array = new Drawable[2];
					array[0] = bg;
					array[0].setAlpha(100);
					array[1] = new BitmapDrawable(bitMap);
					LayerDrawable la = new LayerDrawable(array);
					la.setLayerInset(0, 0, 0, 0, 0);
					la.setLayerInset(1, 80, 130, 80, 130);
					coverView.setImageDrawable(la);
					
				}
			}catch(OutOfMemoryError e){
				
			}finally{
				viewSource.setDrawingCacheEnabled(flag);
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// The same staleness check as on success, so a failed load for an earlier track does
			// not clear the current cover.
			if (TextUtils.isEmpty(lastCoverUri) || lastCoverUri.equals(imageUri)){
				coverView.setBackgroundColor(0);
			}
		}

	}
}
