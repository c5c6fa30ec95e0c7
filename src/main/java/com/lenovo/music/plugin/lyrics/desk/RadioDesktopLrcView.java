/*
 * Shows the radio player's lyrics as a full-width overlay window that is placed at a saved height
 * and kept in step with playback. Construction inflates the layout, loads the saved size and
 * colour, adds the view to the window manager, registers a broadcast receiver and wires the
 * controls. Track and play-state broadcasts run refreshLrc and updatePlayIcon. refreshLrc seeks
 * the DesktopLrc child to the radio service's position, asks the lyric manager for lyrics and
 * applies the parsed rows when the download reports success. Touches on the lyric go through a
 * GestureDetector: scrolling drags the window and a tap toggles the control panel, while window
 * flags switch with the lock state. removeFromWindow saves the position and unregisters the
 * receiver that initWindow registered.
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
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * Desktop lyrics overlay for the radio player.
 */
public class RadioDesktopLrcView extends RelativeLayout implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener {

    private static void log(String message){
    }
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Context viewContext;
	private DesktopLrc lrcView;
	private FrameLayout settingAll;
	private LinearLayout settingDetail;
	private ImageButton settingPartCover;
	/**
	 * True while the control panel opened by tapping the lyric is showing; onClick toggles it and
	 * collapseSetting clears it.
	 */
	private boolean expanded = false;
	/**
	 * Pixel size read from settings in initLrcStyle and used by initViews to size the lyric text.
	 */
	private float textSize = 0.0f;
	private int lrcColor = 0;
	private ImageView greenLl, yellowLl, blueLl, purpleLl, orangeLl;
	/**
	 * Starts true, is cleared once initWindow adds the view and is set again by removeFromWindow;
	 * updateViewLayout calls are guarded by it because they need an attached view.
	 */
	private boolean removed = true;
	private BroadcastReceiver metaReceiver;
	private ImageView closeButton;
	private ImageView pauseButton;
	/**
	 * Index into textSizes, 2 by default (the 15sp entry); changeTextSize keeps it between
	 * minSizeIndex and maxSizeIndex.
	 */
	private int textSizeIndex = 2;
	private Float[] textSizes;
	private static int minSizeIndex = 0;
	private static int maxSizeIndex = 4;
	private List<LrcRow> lrcRows;
	/**
	 * True while the detail settings panel is visible, so the setting button can switch between
	 * that panel and the plain control row.
	 */
	private boolean settingShown = false;
	/**
	 * Time in milliseconds of the last click or touch on this view, returned by
	 * getSettingClickTime.
	 */
	private long lastClickTime = 0L;
	/**
	 * Finger offset inside the view at touch-down; onScroll subtracts it from raw screen
	 * coordinates so the grabbed point stays under the finger.
	 */
	private float downX = 0.0f;
	private float downY = 0.0f;
	private GestureDetector gestureDetector;
	/**
	 * Set by a scroll or fling so that the click ending a drag on the lyric is swallowed instead
	 * of toggling the panel.
	 */
	private boolean dragging = false;

	public DesktopLrc getDeslrc() {
		return this.lrcView;
	}

	/**
	 * The receiver must exist before initWindow, which registers it. initLrcStyle must run before
	 * initViews, which applies the loaded size and colour. The view is attached to the window
	 * before its children are wired.
	 */
	public RadioDesktopLrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every registered action is handled the same way: the lyric is re-fetched and re-seeked,
		// and the play button is redrawn.
		this.metaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshLrc();
				updatePlayIcon();
			}
		};
		this.viewContext = context;
		inflate(context, R.layout.desktop_lrcview, this);
		initLrcStyle();
		initWindow(context);
		initViews();
		this.gestureDetector = new GestureDetector(this.viewContext, this);
	}

	public RadioDesktopLrcView(Context context) {
		this(context, null, 0);
	}

	public RadioDesktopLrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds five sizes from 11sp to 19sp in 2sp steps, converted to pixels, then loads the saved
	 * size (default entry 2) and the saved colour (default green).
	 */
	private void initLrcStyle() {
		this.textSizes = new Float[5];
		Float[] atextSize = { Float.valueOf(11.0f), Float.valueOf(13.0f),
				Float.valueOf(15.0f), Float.valueOf(17.0f),
				Float.valueOf(19.0f) };
		int i;
		for (i = 0; i < atextSize.length; ++i) {
			this.textSizes[i] = Float.valueOf(DesktopLrcHelper.spToPx(
					this.viewContext, atextSize[i].floatValue()));
		}
		this.textSize = DesktopLrcHelper.getFloat(this.viewContext,
				"lrc_textsize", this.textSizes[this.textSizeIndex].floatValue());
		this.lrcColor = DesktopLrcHelper.getInt(this.viewContext, "lrc_color",
				this.viewContext.getResources()
						.getColor(R.color.desktop_lrc_green));
		// Recovers the index by exact float comparison. If the saved size is textSizes[3], the
		// index becomes 3, so one "bigger" tap reaches the 19sp entry. If no entry matches, the
		// index stays 2.
		for (i = 0; i < this.textSizes.length; ++i)
			if (this.textSize == this.textSizes[i].floatValue())
				this.textSizeIndex = i;
	}

	private boolean isRemoved() {
		return this.removed;
	}

	private void setRemoved(boolean isRemoved) {
		this.removed = isRemoved;
	}

	/**
	 * Creates the overlay layout parameters, adds the view through the application context's
	 * window manager, then registers the receiver.
	 */
	private void initWindow(Context context) {
		this.windowManager = ((WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		this.layoutParams = new WindowManager.LayoutParams();
		// TYPE_PRIORITY_PHONE is a system-level overlay window. MATCH_PARENT width and
		// WRAP_CONTENT height make it full width and only as tall as its content.
		this.layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		this.layoutParams.format = PixelFormat.RGBA_8888;
		// locked: not focusable and not touchable; unlocked: not focusable, not touch modal
		if (DesktopLrcHelper.isLrcLocked())
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		else
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The default y is half the screen height: on a 1920-pixel-tall display the window opens
		// at y = 960 unless lrc_location was saved.
		int hPix = context.getResources().getDisplayMetrics().heightPixels;
		LogHelper.info("", "hPix/2 = " + hPix / 2);
		int vmY = DesktopLrcHelper.getInt(context, "lrc_location", hPix / 2);
		LogHelper.info("", "vmY = " + vmY);
		this.layoutParams.x = 0;
		this.layoutParams.y = vmY;
		// removed is cleared only after addView succeeds, and the receiver is registered after
		// that.
		this.windowManager.addView(this, this.layoutParams);
		setRemoved(false);
		registerMetaReceiver();
	}

	/**
	 * Saves y first so the next construction reopens at the same height. It then detaches the view
	 * through the given context's window manager and unregisters the broadcast receiver.
	 */
	public void removeFromWindow(Context context) {
		DesktopLrcHelper.saveInt(this.viewContext, "lrc_location",
				this.layoutParams.y);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.removeView(this);
		setRemoved(true);
		this.viewContext.unregisterReceiver(this.metaReceiver);
	}

	/**
	 * The five colour buttons take clicks. The matching *_ll image views only show which colour is
	 * selected, through setColorBg.
	 */
	private void initViews() {
		this.settingDetail = ((LinearLayout) findViewById(R.id.setting_detail));
		ImageView mGreenColor = (ImageView) findViewById(R.id.green);
		mGreenColor.setOnClickListener(this);
		ImageView mYellowColor = (ImageView) findViewById(R.id.yellow);
		mYellowColor.setOnClickListener(this);
		ImageView mBlueColor = (ImageView) findViewById(R.id.blue);
		mBlueColor.setOnClickListener(this);
		ImageView mPurpleColor = (ImageView) findViewById(R.id.purple);
		mPurpleColor.setOnClickListener(this);
		ImageView mOrangeColor = (ImageView) findViewById(R.id.orange);
		mOrangeColor.setOnClickListener(this);

		this.greenLl = ((ImageView) findViewById(R.id.green_ll));
		this.yellowLl = ((ImageView) findViewById(R.id.yellow_ll));
		this.blueLl = ((ImageView) findViewById(R.id.blue_ll));
		this.purpleLl = ((ImageView) findViewById(R.id.purple_ll));
		this.orangeLl = ((ImageView) findViewById(R.id.orange_ll));

		ImageView mBigSize = (ImageView) findViewById(R.id.bigsize);
		mBigSize.setOnClickListener(this);
		ImageView mSmallSize = (ImageView) findViewById(R.id.smallsize);
		mSmallSize.setOnClickListener(this);
		ImageView mLockLrc = (ImageView) findViewById(R.id.lock_lrc);
		mLockLrc.setOnClickListener(this);
		this.closeButton = ((ImageView) findViewById(R.id.close));
		this.closeButton.setOnClickListener(this);
		this.settingAll = ((FrameLayout) findViewById(R.id.setting_all));
		this.lrcView = ((DesktopLrc) findViewById(R.id.lrc));
		this.lrcView.setFirstColor(this.lrcColor);

		int secondColor = this.viewContext.getResources().getColor(
				R.color.desktop_lrc_default);
		this.lrcView.setSecondColor(secondColor);
		setColorBg(this.lrcColor);
		this.lrcView.setLrcTextSize(this.textSize);
		// With no radio service yet, the lyric is left unseeked until the first broadcast or
		// refresh.
		if (RadioServiceHolder.getService() != null)
			this.lrcView.seekLrc(RadioServiceHolder.getService().getCurrentPosition());

		this.lrcView.invalidate();
		this.lrcView.setOnClickListener(this);
		this.lrcView.setOnTouchListener(this);
		this.settingPartCover = ((ImageButton) findViewById(R.id.setting_part_cover));
		// Consumes every touch it receives; setViewVisibility shows it only while the detail panel
		// is open.
		this.settingPartCover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		ImageView mSetting = (ImageView) findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		ImageView mPrevious = (ImageView) findViewById(R.id.previous);
		mPrevious.setOnClickListener(this);
		this.pauseButton = ((ImageView) findViewById(R.id.pause));
		this.pauseButton.setOnClickListener(this);
		// Must come after pauseButton is assigned, since setPlayIcon dereferences it.
		updatePlayIcon();
		ImageView mNext = (ImageView) findViewById(R.id.next);
		mNext.setOnClickListener(this);
		ImageView mMusic = (ImageView) findViewById(R.id.open_music);
		mMusic.setOnClickListener(this);
	}

	/**
	 * Every click records its time first. Lyric clicks are ignored when locked and only clear
	 * dragging after a drag. The other ids drive the service, the panels, colour and size.
	 */
	public void onClick(View view) {
		this.lastClickTime = System.currentTimeMillis();
		switch (view.getId()) {
		case R.id.lrc:
		    log("View click, id = 2131558849");
		    if(dragging){
		        dragging = false;
		        break;
		    }
			// Resets the flags to not-focusable only, dropping the set that onDown installed, then
			// toggles between the control row and nothing.
			if (!DesktopLrcHelper.isLrcLocked()) {
				if (!isRemoved()) {
					this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					this.windowManager.updateViewLayout(this, this.layoutParams);
				}

				if (!this.expanded) {
					this.expanded = true;
					setViewVisibility(true, false);
				} else {
					this.expanded = false;
					setViewVisibility(false, false);
				}
			}
			break;
		case R.id.previous:
			if (RadioServiceHolder.getService() != null)
				RadioServiceHolder.getService().previous();
			refreshLrc();
			break;
		case R.id.pause:
			// The icon is chosen from the state before the call: pausing a playing stream shows
			// the play image, and resuming shows the pause image.
			if (RadioServiceHolder.getService() != null) {
				if (RadioServiceHolder.getService().isPlaying()) {
					setPlayIcon(false);
					RadioServiceHolder.getService().pause();
				} else {
					setPlayIcon(true);
					RadioServiceHolder.getService().play();
				}
			}
			break;
		case R.id.next:
			if (RadioServiceHolder.getService() != null)
				RadioServiceHolder.getService().forceNext();
			refreshLrc();
			break;
		case R.id.open_music:
			// Opens the player's main screen by its action string rather than by an explicit
			// class.
			Intent openIntent = new Intent();
			openIntent.setAction("com.lenovo.music.activity.phone.MainActivity");
			// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity
			// context.
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.viewContext.startActivity(openIntent);
			break;
		// Switches between the detail panel and the plain control row.
		case R.id.setting:
		    if(settingShown)
		        setViewVisibility(true, false);
		    else
		        setViewVisibility(false, true);
			break;
		// Each colour case highlights its swatch, recolours the lyric's first colour and saves the
		// value under lrc_color, which initLrcStyle reads at the next construction.
		case R.id.yellow:
			int yellow = this.viewContext.getResources().getColor(
					R.color.desktop_lrc_yellow);
			setColorBg(yellow);
			this.lrcView.setFirstColor(yellow);
			DesktopLrcHelper.saveInt(this.viewContext, "lrc_color", yellow);
			break;
		case R.id.green:
			int green = this.viewContext.getResources().getColor(
					R.color.desktop_lrc_green);
			setColorBg(green);
			this.lrcView.setFirstColor(green);
			DesktopLrcHelper.saveInt(this.viewContext, "lrc_color", green);
			break;
		case R.id.blue:
			int blue = this.viewContext.getResources().getColor(
					R.color.desktop_lrc_blue);
			setColorBg(blue);
			this.lrcView.setFirstColor(blue);
			DesktopLrcHelper.saveInt(this.viewContext, "lrc_color", blue);
			break;
		case R.id.purple:
			int purple = this.viewContext.getResources().getColor(
					R.color.desktop_lrc_purple);
			setColorBg(purple);
			this.lrcView.setFirstColor(purple);
			DesktopLrcHelper.saveInt(this.viewContext, "lrc_color", purple);
			break;
		case R.id.orange:
			int orange = this.viewContext.getResources().getColor(
					R.color.desktop_lrc_orange);
			setColorBg(orange);
			this.lrcView.setFirstColor(orange);
			DesktopLrcHelper.saveInt(this.viewContext, "lrc_color", orange);
			break;
		case R.id.smallsize:
			changeTextSize(false);
			break;
		case R.id.bigsize:
			changeTextSize(true);
			break;
		case R.id.lock_lrc:
			// The tip is offset upward by the lyric view's height. The service performs the lock
			// itself, and the panel is collapsed afterwards.
			DesktopLrcHelper.showTip(this.viewContext, this.lrcView,
					this.viewContext.getResources().getString(
							R.string.desktop_lrc_lock_tip), new int[] { 0,
							-this.lrcView.getLayoutParams().height },
					R.layout.desktop_lock_lrc_tip);
			if (RadioServiceHolder.getService() != null)
				RadioServiceHolder.getService().lockDesktopLrcWithNotification();
			collapseSetting();
			break;
		case R.id.close:
			// Duration 0 is Toast.LENGTH_SHORT. The setting flag is cleared before the service
			// hides the overlay.
			Toast.makeText(this.viewContext,
					this.viewContext.getResources().getString(
							R.string.desktop_close_setting), 0).show();
			collapseSetting();
			MusicApp.getSettings().setDesktopLrcShown(false);
			if (RadioServiceHolder.getService() != null)
				RadioServiceHolder.getService().hideDesktopLrc();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the panel is already closed.
	 */
	public void collapseSetting() {
		if (this.expanded) {
			this.expanded = false;
			setViewVisibility(false, false);
		}
	}

	/**
	 * Leaves the icon unchanged when there is no radio service. When playing, setPlayIcon(false)
	 * shows the pause image.
	 */
	private void updatePlayIcon() {
		if (RadioServiceHolder.getService() != null)
			if (RadioServiceHolder.getService().isPlaying())
				setPlayIcon(false);
			else
				setPlayIcon(true);
	}

	private void setPlayIcon(boolean isPlaying) {
		if (isPlaying)
			this.pauseButton
					.setImageResource(R.drawable.desktop_lrc_play);
		else
			this.pauseButton
					.setImageResource(R.drawable.desktop_lrc_pause);
	}

	/**
	 * Re-applies whatever rows the last successful download stored in lrcRows and seeks to the
	 * current position.
	 */
	private void updateLrc() {
		if (RadioServiceHolder.getService() != null){
			setLrc(lrcRows, RadioServiceHolder.getService().getCurrentPosition());
			this.lrcView.seekLrc(RadioServiceHolder.getService().getCurrentPosition());
		}
	}

	/**
	 * Seeks at once, starts an asynchronous lyric request and immediately re-applies the cached
	 * rows. The download callback applies the new rows later.
	 */
	public void refreshLrc() {
		if (RadioServiceHolder.getService() != null) {
		    this.lrcView.seekLrc(RadioServiceHolder.getService().getCurrentPosition()); 
			fetchLyrics();
			updateLrc();
		}
	}

	/**
	 * Requests lyrics for the service's current title and artist, saved under
	 * MusicUtils.lyricPath.
	 */
	private void fetchLyrics() {
		if (RadioServiceHolder.getService() != null) {
			String trackName = RadioServiceHolder.getService().getTitle();
			String artistName = RadioServiceHolder.getService().getArtist();
			ManagerFactory
					.getInstance(this.viewContext)
					.getLyricManager(this.viewContext)
					.requestLyric(trackName, artistName, MusicUtils.lyricPath,
							new LyricCallbacks.LyricDownloadCallback() {
								@Override
								public void onDownloaded(int result,
										String fileName, String trackName,
										String artistName) {
									// Only result 1 loads rows. Any other result leaves lrcRows as
									// it was. The rows come from DesktopLrcHelper.loadLrcForTrack,
									// not from the callback's fileName.
									if (1 == result) {
										LrcParser builder = new LrcParser();
										lrcRows = DesktopLrcHelper
												.loadLrcForTrack(builder, true);
										updateLrc();
									}
								}
							});
		}
	}

	/**
	 * Listens for four actions covering radio metadata, play state, resolved track and song
	 * change.
	 */
	private void registerMetaReceiver() {
		IntentFilter metaChangeFilter = new IntentFilter();
		metaChangeFilter
				.addAction("com.lenovo.music.radio.metachanged_action");
		metaChangeFilter
				.addAction("com.lenovo.music.radio.playstatechanged_action");
		metaChangeFilter
				.addAction("com.lenovo.music.radio.getrealmusic_action");
		metaChangeFilter
				.addAction("com.lenovo.music.onesongchanged_action");
		this.viewContext.registerReceiver(this.metaReceiver, metaChangeFilter);
	}

	/**
	 * Clamps at the ends without resizing. At index 4, "bigger" gives 5 == maxSizeIndex + 1, so it
	 * returns to 4. At index 2, "smaller" gives 1 and applies the 13sp entry.
	 */
	private void changeTextSize(boolean isBig) {
		if (isBig)
			this.textSizeIndex += 1;
		else
			this.textSizeIndex -= 1;
		if (this.textSizeIndex == (minSizeIndex - 1))
			this.textSizeIndex = minSizeIndex;
		else if (this.textSizeIndex == (maxSizeIndex + 1))
			this.textSizeIndex = maxSizeIndex;
		else
			this.lrcView
					.setLrcTextSize(this.textSizes[this.textSizeIndex].floatValue());
	}

	/**
	 * Replaces the lyric rows, then seeks with the extra true flag so the new rows are positioned
	 * at curpos.
	 */
	public void setLrc(List<LrcRow> lrc, int curpos) {
		this.lrcView.setLyric(lrc);
		this.lrcView.seekLrc(curpos,true);
	}

	/**
	 * Compares the colour value with each resource colour and gives only the matching swatch the
	 * selection background. An unknown value highlights green, matching initLrcStyle's default.
	 */
	private void setColorBg(int id) {
		if (id == this.viewContext.getResources().getColor(
				R.color.desktop_lrc_green)) {
			this.greenLl
					.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			this.yellowLl.setBackgroundResource(0);
			this.blueLl.setBackgroundResource(0);
			this.purpleLl.setBackgroundResource(0);
			this.orangeLl.setBackgroundResource(0);
		} else if (id == this.viewContext.getResources().getColor(
				R.color.desktop_lrc_yellow)) {
			this.greenLl.setBackgroundResource(0);
			this.yellowLl
					.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			this.blueLl.setBackgroundResource(0);
			this.purpleLl.setBackgroundResource(0);
			this.orangeLl.setBackgroundResource(0);
		} else if (id == this.viewContext.getResources().getColor(
				R.color.desktop_lrc_blue)) {
			this.greenLl.setBackgroundResource(0);
			this.yellowLl.setBackgroundResource(0);
			this.blueLl.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			this.purpleLl.setBackgroundResource(0);
			this.orangeLl.setBackgroundResource(0);
		} else if (id == this.viewContext.getResources().getColor(
				R.color.desktop_lrc_purple)) {
			this.greenLl.setBackgroundResource(0);
			this.yellowLl.setBackgroundResource(0);
			this.blueLl.setBackgroundResource(0);
			this.purpleLl
					.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			this.orangeLl.setBackgroundResource(0);
		} else if (id == this.viewContext.getResources().getColor(
				R.color.desktop_lrc_orange)) {
			this.greenLl.setBackgroundResource(0);
			this.yellowLl.setBackgroundResource(0);
			this.blueLl.setBackgroundResource(0);
			this.purpleLl.setBackgroundResource(0);
			this.orangeLl
					.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
		} else {
			this.greenLl
					.setBackgroundResource(R.drawable.desktop_lrc_color_bg1);
			this.yellowLl.setBackgroundResource(0);
			this.blueLl.setBackgroundResource(0);
			this.purpleLl.setBackgroundResource(0);
			this.orangeLl.setBackgroundResource(0);
		}
	}

	/**
	 * Makes the window not touchable, so touches reach whatever lies under the overlay.
	 */
	public void lockWindow() {
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		this.windowManager.updateViewLayout(this, this.layoutParams);
	}

	/**
	 * Restores the unlocked flags from initWindow, but only while the view is attached.
	 */
	public void unlockWindow() {
		if (!isRemoved()) {
		    this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			this.windowManager.updateViewLayout(this, this.layoutParams);
		}
	}

	/**
	 * Three states: isLrc shows the control row without detail or close. isSetting shows the
	 * detail panel, the close button and the non-clickable cover. Neither hides them all. isLrc
	 * wins when both are true.
	 */
	private void setViewVisibility(boolean isLrc, boolean isSetting) {
	    log("setViewvisibility, isLrc = "+isLrc+", isSetting = "+isSetting);
		if(isLrc){
		    this.closeButton.setVisibility(View.GONE);
	        this.settingAll.setVisibility(View.VISIBLE);
	        this.settingDetail.setVisibility(View.GONE);
	        this.settingPartCover.setVisibility(View.GONE);
	        this.settingPartCover.setClickable(true);
	        this.settingShown = false;
		}else if(isSetting){
		    this.settingShown = true;
            this.closeButton.setVisibility(View.VISIBLE);
            this.settingAll.setVisibility(View.VISIBLE);
            this.settingPartCover.setVisibility(View.VISIBLE);
            this.settingPartCover.setClickable(false);
            this.settingDetail.setVisibility(View.VISIBLE);
		}else{
		    this.settingShown = false;
	        this.closeButton.setVisibility(View.GONE);
	        this.settingAll.setVisibility(View.GONE);
	        this.settingPartCover.setVisibility(View.GONE);
	        this.settingPartCover.setClickable(true);
	        this.settingDetail.setVisibility(View.GONE);
		}
	}

	public long getSettingClickTime() {
		return this.lastClickTime;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    log("onTouch ---> ");
		this.lastClickTime = System.currentTimeMillis();
		return this.gestureDetector.onTouchEvent(event);
	}

	/**
	 * Does nothing while locked or detached. Otherwise it records the in-view finger position that
	 * onScroll uses.
	 */
	public boolean onDown(MotionEvent event) {
		log("onDown: isRemoved = " + isRemoved());
		if (!(DesktopLrcHelper.isLrcLocked() || isRemoved())) {
			this.downX = event.getX();
			this.downY = event.getY();
			// This replaces the whole flag set with FLAG_ALT_FOCUSABLE_IM, so the not-focusable
			// and not-touch-modal bits are dropped while a finger is down. The tap, scroll and
			// fling handlers set it back to FLAG_NOT_FOCUSABLE.
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			this.windowManager.updateViewLayout(this,this.layoutParams);
		}
		return false;
	}

	/**
	 * Marks the gesture as a drag so the next lyric click is swallowed, and restores not-focusable
	 * flags.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent event, float velocityX, float velocityY) {
        if (!DesktopLrcHelper.isLrcLocked()) {
            dragging = true;
            if (!isRemoved()) {
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                this.windowManager.updateViewLayout(this, this.layoutParams);
            }
        }
        return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * With LEFT|TOP gravity, x and y are screen offsets. A finger down at (100, 20) inside the
	 * view and now at raw (300, 700) puts the window at x = 200, y = 680. The flags are updated
	 * first, then the new position is applied.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent event, float distanceX, float distanceY) {
        if (!DesktopLrcHelper.isLrcLocked()) {
            dragging = true;
            if (!isRemoved()) {
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                this.windowManager.updateViewLayout(this, this.layoutParams);
                this.layoutParams.x = ((int) (event.getRawX() - this.downX));
                this.layoutParams.y = ((int) (event.getRawY() - this.downY));
                this.windowManager.updateViewLayout(this, this.layoutParams);
            }
        }
        return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Clears dragging and restores the flags. The lyric's click handler then toggles the panel.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
	    log("onSingleTapUp: isRemoved = " + isRemoved());
		if (!DesktopLrcHelper.isLrcLocked()) {
		    dragging = false;
            if(!isRemoved()) {
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                this.windowManager.updateViewLayout(this, this.layoutParams);
            }
		}
		return false;
	}
}
