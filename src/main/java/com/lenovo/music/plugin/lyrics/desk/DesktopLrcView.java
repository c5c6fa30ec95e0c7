/*
 * Hosts the desktop lyrics as a full-width overlay window added through WindowManager, plus a
 * settings bar and panel for color, text size, locking, playback controls and closing. The
 * constructor loads the saved size and color before adding the window and wiring the views,
 * because initViews applies those values. Lyrics come from a local file first; when none are
 * found, they come from an online request whose callback refreshes the view. A broadcast receiver
 * registered in addToWindow reloads lyrics and the play icon on player changes. Touches on the
 * lyric line go through a GestureDetector that drags the window, rewrites its flags and suppresses
 * the click after a drag.
 */
package com.lenovo.music.plugin.lyrics.desk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

public class DesktopLrcView extends RelativeLayout implements GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener {
	private Context context;

	private DesktopLrc lrcView;
	private ImageView closeButton;
	private FrameLayout settingAll;
	private ImageButton settingPartCover;
	private LinearLayout settingPanel;

	private ImageView pauseButton;

	private ImageView greenBg;
	private ImageView yellowBg;
	private ImageView blueBg;
	private ImageView purpleBg;
	private ImageView orangeBg;
	/**
	 * Five text sizes in pixels, converted from 11 to 19 sp; textSizeIndex selects one, and
	 * minTextIndex and maxTextIndex bound it.
	 */
	private Float [] textSizes;

	private GestureDetector gestureDetector;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * True while the settings bar is shown after a tap on the lyric line.
	 */
	private boolean expanded=false;
	private List<LrcRow> lyricLines;
	private float textSize=0;
	private int lrcColor=0;
	private static int minTextIndex=0;
	private static int maxTextIndex=4;

	/**
	 * Starts true and becomes false only after addView; window updates check it so a detached view
	 * is not laid out again.
	 */
	private boolean removed = true;
	private boolean isRemoved() {
		return removed;
	}

	private void setRemoved(boolean removed) {
		this.removed = removed;
	}

	private int textSizeIndex=2;
	private boolean settingVisible = false;
	/**
	 * Time of the last click or touch, exposed through getSettingClickTime().
	 */
	private long settingClickTime = 0;

	/**
	 * Discards its message, so the log calls below have no effect.
	 */
	private static void log (String msg) {
	}

	public DesktopLrc getDeslrc() {
		return lrcView;
	}

	public DesktopLrcView(Context context, AttributeSet attrs,int defstyle) {
		super(context, attrs,defstyle);
		this.context=context;
		inflate(context, R.layout.desktop_lrcview, this);
		// Order matters: loadTextSettings fills textSize and lrcColor, which initViews then
		// applies to the lyric view; the gesture detector is created last.
		loadTextSettings();
		addToWindow(context);
		initViews();
		gestureDetector = new GestureDetector(this.context, this);
	}

	public DesktopLrcView(Context context) {
		this(context,null,0);
	}

	public DesktopLrcView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	private void loadTextSettings() {
		textSizes = new Float[5];

		Float [] textSizeDefaults = {11F, 13F, 15F, 17F, 19F};
		for (int i = 0; i < textSizeDefaults.length; i++) {
			textSizes[i] = DesktopLrcHelper.spToPx(context, textSizeDefaults[i]);
		}

		// The saved size defaults to the middle entry (15 sp). The loop below recovers its index
		// by exact float equality and leaves index 2 if nothing matches.
		textSize = DesktopLrcHelper.getFloat(context, "lrc_textsize", textSizes[textSizeIndex]);
		lrcColor = DesktopLrcHelper.getInt(context, "lrc_color", context.getResources().getColor(R.color.desktop_lrc_default));

		for (int i = 0; i < textSizes.length; i++) {
			if (textSize == textSizes[i]) {
				textSizeIndex = i;
			}
		}
	}

	private void addToWindow(Context context) {
        this.windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        this.layoutParams.format =PixelFormat.RGBA_8888;
        // Locked: the window ignores touches, so they reach whatever is underneath. Unlocked:
        // touches outside its bounds pass to the windows behind.
        if(DesktopLrcHelper.isLrcLocked()) {
        	this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
        	this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        this.layoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
		int hPix = context.getResources().getDisplayMetrics().heightPixels;
		LogHelper.info("", "hPix/2 = " + hPix/2);
		// Restore the saved vertical position, defaulting to half the screen height, e.g. 960 on a
		// 1920 px tall display.
		int vmY = DesktopLrcHelper.getInt(context, "lrc_location", hPix/2);
		LogHelper.info("", "vmY = " + vmY);
		this.layoutParams.x = 0;
		this.layoutParams.y = vmY ;
		this.windowManager.addView(this, layoutParams);
		setRemoved(false);

		// The receiver lives exactly as long as the window is added; removeFromWindow unregisters
		// it.
		registerMetaReceiver();
	}

	public void removeFromWindow(Context context) {
		// Persist the current y first so the next addToWindow restores the window to the same
		// place.
		DesktopLrcHelper.saveInt(this.context, "lrc_location", this.layoutParams.y);
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).removeView(this);
		setRemoved(true);
		this.context.unregisterReceiver(metaReceiver);
	}

	private void initViews() {
		settingPanel=(LinearLayout)findViewById(R.id.setting_detail);

		ImageView mGreenColor=(ImageView)findViewById(R.id.green);
		mGreenColor.setOnClickListener(this);
		ImageView mYellowColor=(ImageView)findViewById(R.id.yellow);
		mYellowColor.setOnClickListener(this);
		ImageView mBlueColor=(ImageView)findViewById(R.id.blue);
		mBlueColor.setOnClickListener(this);
		ImageView mPurpleColor=(ImageView)findViewById(R.id.purple);
		mPurpleColor.setOnClickListener(this);
		ImageView mOrangeColor=(ImageView)findViewById(R.id.orange);
		mOrangeColor.setOnClickListener(this);

		greenBg= (ImageView)findViewById(R.id.green_ll);
		yellowBg=(ImageView)findViewById(R.id.yellow_ll);
		blueBg=(ImageView)findViewById(R.id.blue_ll);
		purpleBg=(ImageView)findViewById(R.id.purple_ll);
		orangeBg=(ImageView)findViewById(R.id.orange_ll);

		ImageView mBigSize=(ImageView)findViewById(R.id.bigsize);
		mBigSize.setOnClickListener(this);
		ImageView mSmallSize=(ImageView)findViewById(R.id.smallsize);
		mSmallSize.setOnClickListener(this);
		ImageView mLockLrc=(ImageView)findViewById(R.id.lock_lrc);
		mLockLrc.setOnClickListener(this);

		this.closeButton = (ImageView)findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		settingAll = (FrameLayout) findViewById(R.id.setting_all);
		lrcView=(DesktopLrc)findViewById(R.id.lrc);
		// The first color comes from saved settings; the second is always the default resource
		// color.
		lrcView.setFirstColor(lrcColor);
		int secondColor=context.getResources().getColor(R.color.desktop_lrc_default);
		lrcView.setSecondColor(secondColor);
		setColorBg(lrcColor);

		lrcView.setLrcTextSize(textSize);
		// Seed the lyric view with the player position before any lyrics are loaded.
		lrcView.updateProgress(MusicProxy.getCurrentPosition());
		lrcView.invalidate();
		lrcView.setOnClickListener(this);
		lrcView.setOnTouchListener(this);

        this.settingPartCover = (ImageButton)findViewById(R.id.setting_part_cover);
        // swallow touches so they don't reach the views below the cover
        settingPartCover.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

		ImageView mSetting=(ImageView)findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		ImageView mPrevious=(ImageView)findViewById(R.id.previous);
		mPrevious.setOnClickListener(this);
		pauseButton=(ImageView)findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		syncPlayIcon();
		ImageView mNext=(ImageView)findViewById(R.id.next);
		mNext.setOnClickListener(this);
		ImageView mMusic=(ImageView)findViewById(R.id.open_music);
		mMusic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		settingClickTime = System.currentTimeMillis();
		switch(viewId){
		case R.id.setting:
			if (settingVisible) {
				this.switchViewMode(true, false);
			} else {
				this.switchViewMode(false, true);
			}
			break;
		case R.id.lrc:
			log("View click, id = " + viewId);
			// A drag can still end in a click on the lyric view; scrolled swallows that one click
			// and is reset.
			if (scrolled) {
				scrolled = false;
				break;
			}
			if(!DesktopLrcHelper.isLrcLocked()) {
				if (!isRemoved()) {
					// Replaces all flags with FLAG_NOT_FOCUSABLE alone, overwriting what onDown
					// set; this is skipped while detached.
					this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					windowManager.updateViewLayout(this, layoutParams);
				}
				// Each tap toggles between lyrics with the settings bar and lyrics alone.
				if(!expanded) {
					expanded = true;
					switchViewMode(true, false);
				} else {
					expanded = false;
					switchViewMode(false, false);
				}
			}
			break;
		case R.id.green:
			// Each swatch highlights itself, recolors the current-line text and stores the color
			// under lrc_color for the next loadTextSettings.
			int colorGreen=context.getResources().getColor(R.color.desktop_lrc_green);
			setColorBg(colorGreen);
			lrcView.setFirstColor(colorGreen);
			DesktopLrcHelper.saveInt(this.context, "lrc_color", colorGreen);
			break;
		case R.id.yellow:
			int colorYellow=context.getResources().getColor(R.color.desktop_lrc_yellow);
			setColorBg(colorYellow);
			lrcView.setFirstColor(colorYellow);
			DesktopLrcHelper.saveInt(this.context, "lrc_color", colorYellow);
			break;
		case R.id.blue:
			int colorBlue=context.getResources().getColor(R.color.desktop_lrc_blue);
			setColorBg(colorBlue);
			lrcView.setFirstColor(colorBlue);
			DesktopLrcHelper.saveInt(this.context, "lrc_color", colorBlue);
			break;
		case R.id.purple:
			int colorPurple=context.getResources().getColor(R.color.desktop_lrc_purple);
			setColorBg(colorPurple);
			lrcView.setFirstColor(colorPurple);
			DesktopLrcHelper.saveInt(this.context, "lrc_color", colorPurple);
			break;
		case R.id.orange:
			int colorOrange=context.getResources().getColor(R.color.desktop_lrc_orange);
			setColorBg(colorOrange);
			lrcView.setFirstColor(colorOrange);
			DesktopLrcHelper.saveInt(this.context, "lrc_color", colorOrange);
			break;
		case R.id.smallsize:
			changeTextSize(false);
			break;
		case R.id.bigsize:
			changeTextSize(true);
			break;
		case R.id.lock_lrc:
			// The tip is anchored to lrcView and shifted upward by its layout height.
			DesktopLrcHelper.showTip(context, lrcView,
					context.getResources().getString(R.string.desktop_lrc_lock_tip),
					new int[]{0,-lrcView.getLayoutParams().height},R.layout.desktop_lock_lrc_tip);
			MusicProxy.lockDesktopLrc();
			collapseSettings();
			break;
		case R.id.pause:
			// Acts only while the service is available; the icon is set to the state after the
			// toggle, so pausing shows the play icon.
			if(MusicProxy.getService()!=null) {
				if(MusicProxy.isPlaying()) {
					setPlayIcon(false);
					MusicProxy.pause();
				} else {
					setPlayIcon(true);
					MusicProxy.play();
				}
			}
			break;
		case R.id.previous:
			MusicProxy.previous();
			// Reload at once so the lyrics follow the track just selected.
			reloadLyrics();
			break;
		case R.id.next:
			MusicProxy.next();
			reloadLyrics();
			break;
		case R.id.open_music:
			Intent it = new Intent();
            it.setAction("com.lenovo.music.activity.phone.MainActivity");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
			break;
		case R.id.close:
			Toast.makeText(context, context.getResources().getString(R.string.desktop_close_setting), Toast.LENGTH_SHORT).show();
			collapseSettings();
			MusicApp.getSettings().setDesktopLrcEnabled(false);
			MusicProxy.closeDesktopLrc();
			break;
		}
	}

	public void collapseSettings() {
		if (expanded) {
			expanded = false;
			switchViewMode(false, false);
		}
	}

	private void syncPlayIcon() {
		// The icon shows the action available: pause while playing, play otherwise.
		if(MusicProxy.isPlaying()) {
			setPlayIcon(false);
		} else {
			setPlayIcon(true);
		}
	}

	private void setPlayIcon(boolean play) {
		if (play) {
			pauseButton.setImageResource(R.drawable.desktop_lrc_play);
		} else {
			pauseButton.setImageResource(R.drawable.desktop_lrc_pause);
		}
	}

	private void refreshLyrics() {
		setLrc(lyricLines,MusicProxy.getCurrentPosition());
		lrcView.updateProgress(MusicProxy.getCurrentPosition());
	}

    public void reloadLyrics() {
		lrcView.updateProgress(MusicProxy.getCurrentPosition());
		// Clears and drops the previous list, then looks up local lyrics, passing getAlbumName()
		// as the path argument.
		if (lyricLines != null) {
			lyricLines.clear();
			lyricLines = null;
		}
		String filePathName = MusicProxy.getAlbumName();
		LrcParser builder = new LrcParser();
		lyricLines = DesktopLrcHelper.loadLrc(filePathName, builder, false);
		// With no local rows, a missing SD card shows a toast and returns without refreshLyrics.
		// Otherwise an online request may start, and refreshLyrics still runs at once with the
		// null or empty list.
		if(lyricLines == null || lyricLines.size() <= 0) {
			//Prepare for online
            boolean isSDAvailable = MusicUtils.isSdCardMounted();
            if (!isSDAvailable) {
            	ToastUtils.show(context, R.string.loadlyrics_error_sdcard_unavailable);
                return;
            }

            //Judge if support online accessing.
            boolean isSupportOnline = MusicApp.getAppEnvironment().isOnlineSupported();
            LogHelper.info("", "isSupportOnline = " + isSupportOnline);
            if (isSupportOnline) {
            	loadOnlineLyrics();
			}
		}
		refreshLyrics();
	}

	private void loadOnlineLyrics(){
        String trackname=MusicProxy.getTrackName();
        String artistname=MusicProxy.getArtistName();

        ManagerFactory.getInstance(context).getLyricManager(context).requestLyric(trackname, 
        		artistname, MusicUtils.lyricPath, new LyricCallbacks.LyricDownloadCallback() {
			
			@Override
			public void onDownloaded(int status, String lyricPath, String title, String artist) {
				// Status 1 is the only outcome handled; lyrics are then loaded through
				// loadLrcForTrack, not from the lyricPath argument.
				if(1==status){
					LrcParser builder = new LrcParser();
					lyricLines = DesktopLrcHelper.loadLrcForTrack(builder, false);
					refreshLyrics();
				}
			}

		});  
    }

    private void registerMetaReceiver() {
    	IntentFilter metaChangeFilter=new IntentFilter();
		metaChangeFilter.addAction("com.lenovo.music.metachanged_action");
		metaChangeFilter.addAction("com.lenovo.music.playstatechanged_action");
		metaChangeFilter.addAction("com.lenovo.music.getrealmusic_action");
		metaChangeFilter.addAction("com.lenovo.music.onesongchanged_action");
		context.registerReceiver(metaReceiver, metaChangeFilter);
    }

	/**
	 * Any of the four player actions reloads the lyrics and resyncs the play icon.
	 */
	private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	reloadLyrics();
	    	syncPlayIcon();
	    }
	};

	private void changeTextSize(boolean isAdd){
		if (isAdd) {
			textSizeIndex++;
		} else {
			textSizeIndex--;
		}
		// Stepping past an end undoes the step without touching the view; e.g. index 4 plus one
		// becomes 5, is reset to 4, and the size is unchanged.
		if(textSizeIndex==minTextIndex-1){
			textSizeIndex=minTextIndex;
		}else if(textSizeIndex==maxTextIndex+1) {
			textSizeIndex = maxTextIndex;
		} else {
			lrcView.setLrcTextSize(textSizes[textSizeIndex]);
		}
	}

	public void setLrc(List<LrcRow> lrc, int curpos) {
		lrcView.setLyric(lrc);
		lrcView.seekTo(curpos, false);
	}

	/**
	 * Highlights the swatch whose color resource equals lrcflag and clears the others; an
	 * unrecognized color falls back to highlighting green.
	 */
	private void setColorBg(int lrcflag){
		if(lrcflag==context.getResources().getColor(R.color.desktop_lrc_green)){
			greenBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			yellowBg.setBackgroundResource(0);
			blueBg.setBackgroundResource(0);
			purpleBg.setBackgroundResource(0);
			orangeBg.setBackgroundResource(0);
		}else if(lrcflag==context.getResources().getColor(R.color.desktop_lrc_yellow)){
			greenBg.setBackgroundResource(0);
			yellowBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			blueBg.setBackgroundResource(0);
			purpleBg.setBackgroundResource(0);
			orangeBg.setBackgroundResource(0);
		}else if(lrcflag==context.getResources().getColor(R.color.desktop_lrc_blue)){
			greenBg.setBackgroundResource(0);
			yellowBg.setBackgroundResource(0);
			blueBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			purpleBg.setBackgroundResource(0);
			orangeBg.setBackgroundResource(0);
		}else if(lrcflag==context.getResources().getColor(R.color.desktop_lrc_purple)){
			greenBg.setBackgroundResource(0);
			yellowBg.setBackgroundResource(0);
			blueBg.setBackgroundResource(0);
			purpleBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			orangeBg.setBackgroundResource(0);
		}else if(lrcflag==context.getResources().getColor(R.color.desktop_lrc_orange)){
			greenBg.setBackgroundResource(0);
			yellowBg.setBackgroundResource(0);
			blueBg.setBackgroundResource(0);
			purpleBg.setBackgroundResource(0);
			orangeBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
		}else{
			greenBg.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			yellowBg.setBackgroundResource(0);
			blueBg.setBackgroundResource(0);
			purpleBg.setBackgroundResource(0);
			orangeBg.setBackgroundResource(0);
		}
	}

	public void lockTouch () {
		// Makes the window pass every touch through while keeping it unfocusable.
		this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		this.windowManager.updateViewLayout(this, layoutParams);
	}

	public void unlockTouch () {
		if (!isRemoved()) {
			// Restores the unlocked flags used by addToWindow; skipped while detached.
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			this.windowManager.updateViewLayout(this, layoutParams);
		}
	}

	/**
	 * Three states. isLrc shows the settings bar without the panel or close button. isSetting
	 * shows the panel, the close button and the touch-swallowing cover. Neither hides all of them.
	 * settingVisible tracks the panel for the setting button's toggle.
	 */
	private void switchViewMode (boolean isLrc, boolean isSetting) {
		log("setViewvisibility, isLrc = " + isLrc + ", isSetting = " + isSetting);
		if (isLrc) {
			closeButton.setVisibility(View.GONE);
			settingAll.setVisibility(View.VISIBLE);
			settingPanel.setVisibility(View.GONE);
            settingPartCover.setVisibility(View.GONE);
            settingPartCover.setClickable(true);
			settingVisible = false;
		} else if (isSetting) {
			settingVisible = true;
			closeButton.setVisibility(View.VISIBLE);
			settingAll.setVisibility(View.VISIBLE);
            settingPartCover.setVisibility(View.VISIBLE);
            settingPartCover.setClickable(false);
			settingPanel.setVisibility(View.VISIBLE);
		}else{
			settingVisible = false;
			closeButton.setVisibility(View.GONE);
			settingAll.setVisibility(View.GONE);
            settingPartCover.setVisibility(View.GONE);
            settingPartCover.setClickable(true);
			settingPanel.setVisibility(View.GONE);
		}
	}

	public long getSettingClickTime() {
		return settingClickTime;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Touch-down point in lyric-view coordinates, subtracted from raw positions while dragging.
	 */
	private float touchDownX = 0, touchDownY = 0;
	/**
	 * Set by a drag or fling so the click that follows is ignored; cleared by a single tap.
	 */
	private boolean scrolled = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		log("onTouch ---> ");
		settingClickTime = System.currentTimeMillis();
		// Every boolean callback below returns false, so lrcView's own touch handling is not
		// blocked and its click still reaches onClick.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		log("onDown: isRemoved = " + isRemoved());
		// A locked or detached view ignores gestures.
		if (DesktopLrcHelper.isLrcLocked() || isRemoved()) {
			return false;
		}
		touchDownX = event.getX();
		touchDownY = event.getY();

		// Replaces the flags with FLAG_ALT_FOCUSABLE_IM alone during the gesture; onScroll,
		// onFling, onSingleTapUp and a lyric click set FLAG_NOT_FOCUSABLE back.
		this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		windowManager.updateViewLayout(this, layoutParams);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX,
			float velocityY) {
		if(!DesktopLrcHelper.isLrcLocked()) {
			// A fling counts as a drag for the click that follows.
			scrolled = true;
			if (!isRemoved()) {
				this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(this, layoutParams);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX,
			float distanceY) {
		if(!DesktopLrcHelper.isLrcLocked()) {
			scrolled = true;
			if (!isRemoved()) {
				this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(this, layoutParams);
				// Keeps the touch-down point under the finger: touching at x 120 and moving to raw
				// x 500 puts the window at x 380. The y set here is what removeFromWindow saves.
				this.layoutParams.x = (int) (currentEvent.getRawX() - touchDownX);
				this.layoutParams.y = (int) (currentEvent.getRawY() - touchDownY);
				windowManager.updateViewLayout(this, layoutParams);
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		log("onSingleTapUp: isRemoved = " + isRemoved());
		if(!DesktopLrcHelper.isLrcLocked()) {
			// A plain tap clears scrolled so the click that follows is handled.
			scrolled = false;
			if (!isRemoved()) {
				this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(this, layoutParams);
			}
		}
		return false;
	}
}
