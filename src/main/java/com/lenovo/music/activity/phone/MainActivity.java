/*
 * Runs the phone main screen: a sliding menu over a content area whose pages a ViewManager pushes
 * and pops, plus a bottom play bar and a "driving" icon that animates down toward that bar.
 * onCreate builds the views, menu, first page, gesture sensor and NFC callback in a fixed order,
 * then runs any voice-command extras from the launch intent. Lifecycle callbacks broadcast action
 * intents and keep a static background flag. Menu and back keys are taken on key-up and routed to
 * toggleSlidingMenu and onBackPressed. Gesture sensor values turn into play bar and volume actions
 * only while resumed and while two system settings are on.
 */
package com.lenovo.music.activity.phone;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.analytics.ReaperAnalytics;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.nfc.NfcHandler;
import com.lenovo.music.business.nfc.NfcHandlerBase;
import com.lenovo.music.business.nfc.NfcHandlerBase.BeamUrisCallback;
import com.lenovo.music.business.nfc.NfcHandlerFactory;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.plugin.lebar.LebarEventRequester;
import com.lenovo.music.plugin.lebar.PlaybackEventHub;
import com.lenovo.music.plugin.lebar.PlayBarPlaceHolder;
import com.lenovo.music.plugin.sm.SlidingMenu;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.UiHelper;
import com.lenovo.music.ui.phone.ViewManager;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.SlidingTipPopup;
import com.lenovo.music.utils.SlidingTipPopup.WindowType;
import com.lenovo.music.utils.VolumeController;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements SensorEventListener {

	/**
	 * Set from NfcHandlerFactory and may stay null; the beam callback is attached only when it is
	 * non-null.
	 */
	private NfcHandlerBase nfcHandler=null;
	
	/**
	 * Static so isInBackground can be asked without an instance; onStop sets it true and onRestart
	 * sets it false, so a freshly created activity counts as foreground.
	 */
	private static boolean sInBackground = false;
	/**
	 * Returns whether the activity is in the background.
	 */

	public static boolean isInBackground() {
		return sInBackground;
	}

	private static void setInBackground(boolean in) {
		LogHelper.info("MainActivity", "goBackground: " + in);
		sInBackground = in;
	}
	
	private ViewManager playerManager = null;
	private PlayBarPlaceHolder playBarPlaceHolder;
	private ImageView drivingIcon = null;

	private SlidingMenu slidingMenu;
	private FrameLayout.LayoutParams drivingIconParams;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Vertical distance in pixels for the icon's fall; it stays -1 until updateDrivingIconPosition
	 * computes it.
	 */
	private int drivingOffset = -1;
	private SensorManager sensorManager;
	private Sensor gestureSensor;
	/**
	 * True while moveToBackground pops the page stack; dispatchTouchEvent drops every touch until
	 * it is cleared again.
	 */
	private boolean isNavigating = false;
	/**
	 * Last sensor value in the 7..14 band seen by sensorHandler; -1 means none yet, so the first
	 * value only seeds the comparison.
	 */
	private int lastGestureValue = -1;
	private Handler sensorHandler;
	private AnimationEndListener animationEndListener;
	private View toolBarView;

	/**
	 * True from onResume until onStop, not onPause, and onSensorChanged ignores events while it is
	 * false.
	 */
	private boolean isResumed = false;
	/**
	 * Set on ACTION_DOWN when the touch starts inside the play bar, so the matching ACTION_UP does
	 * not re-enable sliding.
	 */
	boolean isTouchingPlayBar = false;
	/**
	 * Sliding state captured by onOpenListener and restored by onCloseListener.
	 */
	private boolean slidingEnabledBeforeOpen = false;
	/**
	 * Gate for setSlidingEnabled; while false, every caller, the alias methods included, is
	 * ignored.
	 */
	private boolean slidingChangesAllowed = true;

	public interface AnimationEndListener {
		public void onAnimationEnd();
	}
	/**
	 * Delivers the end callback to whichever listener the latest startIconAnimation stored; the
	 * animation's end handler posts to it with a 30 ms delay.
	 */
	private Handler animationEndHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (animationEndListener != null) {
				animationEndListener.onAnimationEnd();
			}
		};
	};

	/**
	 * Starts the icon animation in its own message after updateDrivingIconPosition has set the new
	 * margins and offset.
	 */
	private Handler drivingIconHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			startDrivingIconAnimation(drivingIcon);
		};
	};
	
	/**
	 * Makes initBootstrap run its analytics setup at most once per instance.
	 */
	private boolean isBootstrapped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up only after setContentView, and playerManager must exist before
		// switchPageWithExtras, which does nothing while it is null; the voice intent is handled
		// last, once the page and play bar are in place.
		super.onCreate(savedInstanceState);
		LogHelper.info("Bootstrap","[" + MainActivity.class.getSimpleName() + ".onCreate()]");
		MusicUtils.adjustOrientation(this);
		MusicUtils.pushActivity(this);
		MusicApp.setMainActivity(this);
		setContentView(R.layout.sliding_menu_layout);
		RadioService.isServiceRunning = false;
				
		initToolBar();
		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_layout);
		BitmapUtils.setBitmapFromResource(slidingMenu, R.drawable.ic_cebianback, this, true);
		slidingMenu.setOnOpenedListener(onOpenedListener);
		slidingMenu.setOnOpenListener(onOpenListener);
		slidingMenu.setOnCloseListener(onCloseListener);

		// The full version gets MenuView and starts on MY_MUSIC; any other build gets MenuLiteView
		// and starts on LOCAL_ALL_SONGS.
		if (MusicApp.getAppEnvironment().isFullVersion()) {
			slidingMenu.setMenu(new MenuView(this));
		} else {
			slidingMenu.setMenu(new MenuLiteView(this));
		}

		ViewGroup mContent = (ViewGroup) findViewById(R.id.content);
		playBarPlaceHolder = (PlayBarPlaceHolder) findViewById(R.id.bottom_widget);
		
		playerManager = new ViewManager(this);
		playerManager.setContainer(mContent);
		// Screen size from the application, used later for the icon's fall distance, duration and
		// sideways drift.
		screenHeight = ((MusicApp) getApplication()).getHeight();
		screenWidth = ((MusicApp) getApplication()).getWidth();
		initDrivingIcon();
		
		if (MusicApp.getAppEnvironment().isFullVersion()) {
			switchPageWithExtras(MusicPageType.MY_MUSIC, null);
		} else {
			switchPageWithExtras(MusicPageType.LOCAL_ALL_SONGS, null);
		}
		UiHelper.setupUi(this);

		checkUpdate();

		initSensor();
		logScreenMetrics();
		initBootstrap();
		
		nfcHandler = NfcHandlerFactory.create(this);
		if(nfcHandler != null) {
			nfcHandler.setCallback(beamUrisCallback);
		}
		
		broadcastAction("com.lenovo.music.action.onCreate");
		handleVoiceIntent();
	}

	private void checkUpdate() {
		// Runs the update check only when the app environment enables it.
		if (MusicApp.getAppEnvironment().isUpdateCheckEnabled()) {
			new UpdateManager(this).check(true, true, false);
		}
	}

	private void initSensor() {
		// Takes the first sensor of the requested type; if there is none, gestureSensor stays null
		// and onResume registers no listener.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> ss = sensorManager
				.getSensorList(33171014);
		if (ss != null) {
			try {
				if (ss.size() > 0) {
					gestureSensor = ss.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Handles message 258, which handleGesture posts with the raw value in arg1. Only values
		// 7..14 count, and the play bar toggles when a value is lower than the one before; for
		// example, 10 followed by 8 toggles it, while 8 followed by 10 only updates
		// lastGestureValue.
		sensorHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 258:
					int key = msg.arg1;
					if ((key < 15 && key > 6)) {
						if (lastGestureValue != -1 && (key < lastGestureValue)) {
							playBarPlaceHolder.toggle();
						}
						lastGestureValue = key;
					}
					break;
				default:
					break;
				}
			};
		};
	}

	private void initDrivingIcon() {
		drivingIcon = (ImageView) findViewById(R.id.driving_icon);
		// Size comes from dimension resources; the top margin is filled in later by
		// updateDrivingIconPosition.
		drivingIconParams = new FrameLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.remote_photo_width),
				(int) getResources()
						.getDimension(R.dimen.remote_photo_height));
	}

	/**
	 * Logs the display's pixel size and density.
	 */
	private void logScreenMetrics(){
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;  
		int height = metric.heightPixels;  
		float density = metric.density;  
		int densityDpi = metric.densityDpi;  
		LogHelper.notice("MainActivity", "<width=" + width + ", height=" + height + ", density=" + density + ", densityDpi=" + densityDpi);
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onDestory()]");
		// sensorManager is always set in onCreate, so unregistering here needs no null check.
		sensorManager.unregisterListener(this);
		// Drops queued 257/258 messages so none runs against a destroyed activity.
		if (sensorHandler != null) {
			sensorHandler.removeCallbacksAndMessages(null);
			sensorHandler = null;
		}
		if (playerManager != null) {
			playerManager.destroy();
		}
		MusicUtils.popActivity(this);
		MusicUtils.setMainActivityExist(false);
		MusicApp.setMainActivity(null);
		broadcastAction("com.lenovo.music.action.onDestroy");
		pendingVoicePlay = false;
		super.onDestroy();
	}

	/**
	 * Compares the top page's id with the keys of six online pages. The caller must make sure
	 * getTopRecord() is non-null; onBackPressed checks this before calling.
	 */
	private boolean isOnlineTab() {
		return MusicUtils.isEqual(playerManager.getTopRecord().getId(),
				MusicPageType.ONLINE_RECOMMEND.getKey())
				|| MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.ONLINE_PLAYLIST.getKey())
				|| MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.ONLINE_HOT.getKey())
				|| MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.ONLINE_RADIO.getKey())
				|| MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.ONLINE_ARTIST_TYPE.getKey())
				|| MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.ONLINE_SEARCH.getKey());
	}

	@Override
	public void onBackPressed() {
		// Order of handling: close the sliding tip; do nothing until LebarEventRequester reports
		// all events ready; close the menu; send next or pause to the playback dispatchers; leave
		// an online tab for MY_MUSIC; otherwise broadcast action.goback.pre and go back through
		// moveToBackground.
		if(SlidingTipPopup.isShowing(WindowType.SLIDING)){
			SlidingTipPopup.dismiss(WindowType.SLIDING);
		}else{
			if (!LebarEventRequester.isAllEventsReady()){
				return;
			}
			if (slidingMenu != null && slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				// A playlist that is not off gets a next request on the main dispatcher; if it is
				// off but the panel is visible, the panel dispatcher gets a pause request.
				if (!PlaybackEventHub.isPlaylistOff()) {
					LebarEventRequester.requestNext(PlaybackEventHub.getMainDispatcher());
				} else if (PlaybackEventHub.isPanelVisible()) {
					LebarEventRequester.requestPause(PlaybackEventHub.getPanelDispatcher());					
				} else {
					if (playerManager.getTopRecord() != null
							&& isOnlineTab()) {
						switchPage(MusicPageType.MY_MUSIC);
						showPlayBar(true);
						broadcastAction("com.lenovo.music.action.goToMyMsic");
					} else {
						sendBroadcast(new Intent(
								"action.goback.pre"));
						moveToBackground();
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only logs; no state is written to outState.
		LogHelper.notice("MainActivity", "MainActivity.onSaveInstanceState()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		broadcastAction("com.lenovo.music.action.onConfigChanged");
	}

	@Override
	protected void onPause() {
		// The onPause broadcast goes out before super.onPause, and any pending voice playback is
		// dropped.
		broadcastAction("com.lenovo.music.action.onPause");
		super.onPause();
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onPause()]");
		LogHelper.info("MainActivity", "onPause");
		pendingVoicePlay = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onResume()]");
		broadcastAction("com.lenovo.music.action.onResume");
		// Sensor registration here pairs with unregistration in onStop; without a gesture sensor
		// nothing is registered.
		isResumed = true;
		if (gestureSensor != null) {
			sensorManager.registerListener(this, gestureSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		LogHelper.info("MainActivity", "onResume in");
		// Asks receivers to refresh the player list on every resume.
		sendPlayerListRefresh();
	}
	private void sendPlayerListRefresh(){
		Intent intent = new Intent();
		intent.setAction("com.lenovo.music.playerlistrefresh_action");
		sendBroadcast(intent);
	}

	@Override
	protected void onRestart() {
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onRestart()]");
		// The background flag is cleared before super.onRestart, and the screen-state broadcast is
		// sent only when the panel is visible and music is playing.
		setInBackground(false);
		if (PlaybackEventHub.isPanelVisible() && MusicProxy.isPlaying()) {
			sendBroadcast(new Intent(
					"com.lenovo.music.update_screen_state_action"));
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onStop()]");
		// onStop always broadcasts the screen-state action, whatever the panel or playback state.
		setInBackground(true);
		sendBroadcast(new Intent("com.lenovo.music.update_screen_state_action"));
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		broadcastAction("com.lenovo.music.action.onStop");
		isResumed = false;
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onNewIntent()] <intent="+intent+">");
		// When the new intent targets this activity by class name, the cancel-loading action is
		// broadcast before any voice command is handled.
		if (intent != null) {
			String className = intent.getComponent().getClassName();
			if (className != null
					&& className.equals(
							"com.lenovo.music.activity.phone.MainActivity")) {
				String cancelAction = "com.lenovo.music.cancleloding";
				Intent i = new Intent(cancelAction);
				sendBroadcast(i);
			}
		}
		
		handleLeVoiceIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogHelper.info("MainActivity", "onWindowFocusChanged in");
		// Consumes pendingVoicePlay once, requesting playback from the panel dispatcher only if
		// the panel is not already visible.
		if (pendingVoicePlay && !PlaybackEventHub.isPanelVisible()) {
			LebarEventRequester.requestPlayback(PlaybackEventHub.getPanelDispatcher());
			pendingVoicePlay = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogHelper.info("Bootstrap", "["+MainActivity.class.getSimpleName()+".onStart()]");
		broadcastAction("com.lenovo.music.action.onStart");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A null event returns true without reaching super, and exceptions from super are caught,
		// so the event counts as consumed.
		boolean result = true;
		if (event != null) {
			int code = event.getKeyCode();
			int action = event.getAction();
			if (KeyEvent.KEYCODE_MENU == code) {				
				// Menu and back act only on ACTION_UP and return true there, so super never sees
				// that up event; their ACTION_DOWN and all other keys go on to super.
				if (KeyEvent.ACTION_DOWN != action && KeyEvent.ACTION_UP == action) {
					if(SlidingTipPopup.isShowing(WindowType.SLIDING)) {
						SlidingTipPopup.dismiss(WindowType.SLIDING);
					}else {
						toggleSlidingMenu();
					}
					return true;
				}
			} else if (KeyEvent.KEYCODE_BACK == code) {
				if (KeyEvent.ACTION_DOWN != action && KeyEvent.ACTION_UP == action) {
					onBackPressed();
					return true;
				}
			}
			try {
				result = super.dispatchKeyEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (ev != null) {
			// Each new gesture recomputes whether it began on the play bar.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				isTouchingPlayBar = false;
				if (isTouchOnPlayBar(ev)) {
					isTouchingPlayBar = true;
				}
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// On finger-up, sliding is re-enabled unless the panel is visible or the gesture
				// began on the play bar; setSlidingEnabled may still ignore it while the menu is
				// open.
				if (!PlaybackEventHub.isPanelVisible() && !isTouchingPlayBar) {
					setSlidingEnabled(true);
				}
				isTouchingPlayBar = false;
			}
			// Touches are swallowed, returning true, while finishing, navigating or while the page
			// manager animates, so no page gets input during a transition.
			if (isResumed() && !isFinishing() && !isNavigating && !(playerManager!=null && playerManager.isAnimating())) {
				try {
					result = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private boolean isTouchOnPlayBar(MotionEvent ev) {
		boolean result = false;
		if (playBarPlaceHolder != null) {
			Rect rect = new Rect();
			// getHitRect gives the bar's bounds in its parent's coordinates, and these are tested
			// against the event's x and y as given.
			playBarPlaceHolder.getHitRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				result = true;
			}
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 521 shows the returned "result_string" extra as a toast when the result is
		// OK and the string is non-empty.
		case 521:
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				String tipStr = data.getExtras().getString("result_string",
						null);
				if (!TextUtils.isEmpty(tipStr)) {
					ToastUtils.show(this, tipStr);
				}
			}
			break;

		default:
			break;
		}
	}

	public void toggleSlidingMenu() {
		// Flips between the menu and the content, and does nothing before slidingMenu is set.
		if (slidingMenu != null) {
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
		}
	}

	public void switchPageWithExtras(MusicPageType activity, Bundle extras) {
		// While the page manager is animating the call is dropped, not queued.
		if (playerManager != null && !playerManager.isAnimating()) {
			playerManager.pushView(activity.getKey(),
					activity.getActivityClass(), extras,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}
	
	public void showPlayBar(boolean t) {
		LogHelper.error("MainActivity", "showPlayBarView = " + t);
		if (playBarPlaceHolder != null) {
			if (t) {
				playBarPlaceHolder.setVisibility(View.VISIBLE);
			} else {
				playBarPlaceHolder.setVisibility(View.GONE);
			}
		}
	}

	public void switchPage(MusicPageType activity) {
		if (playerManager != null && !playerManager.isAnimating()) {
			// Same guard as switchPageWithExtras, but pushes with pushViewRight and no extras.
			playerManager.pushViewRight(activity.getKey(),
					activity.getActivityClass(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	public void replacePage(MusicPageType activity, Bundle extras) {
		// Same guard, pushing with pushViewLeft and the given extras.
		if (playerManager != null && !playerManager.isAnimating()) {
			playerManager.pushViewLeft(activity.getKey(),
					activity.getActivityClass(), extras,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	public void showView(String id, Class<?> target, Bundle extras,
			boolean remove, int flags) {
		// Replaces the top page with no animation check, unlike the switch methods.
		playerManager.replaceTop(id, target, extras, remove, flags);
	}

	private void moveToBackground() {
		// With the menu open, the task goes to the back at once. Otherwise isNavigating blocks
		// touches while the stack is handled: MY_MUSIC on top or a failed goBack sends the task
		// back, and a successful goBack shows the new top, hiding the play bar if that top is
		// ONLINE_RADIO.
		if (playerManager != null && !playerManager.isAnimating()) {
			if (slidingMenu.isMenuShowing()) {
				moveTaskToBack(true);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Each path that moves the task back also calls checkActivityStateDelayed.
				MusicProxy.checkActivityStateDelayed();
			} else {
				isNavigating = true;
				if (MusicUtils.isEqual(playerManager.getTopRecord().getId(),
						MusicPageType.MY_MUSIC.getKey())) {
					moveTaskToBack(true);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					isNavigating = false;
					MusicProxy.checkActivityStateDelayed();
				} else {
					if (!playerManager.goBack()) {
						moveTaskToBack(true);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						isNavigating = false;
						MusicProxy.checkActivityStateDelayed();
					} else {
						playerManager.showTopView(false);
						isNavigating = false;
						if (playerManager.getTopRecord() != null
								&& MusicUtils.isEqual(playerManager
										.getTopRecord().getId(),
										MusicPageType.ONLINE_RADIO.getKey())) {
							showPlayBar(false);
						}
					}
				}
			}
		}
	}

	public void switchPageIfAllowed(MusicPageType activity) {
		// Goes back only when isNotTop reports false for the page's key; this variant also shows
		// the play bar first.
		if (playerManager != null && !playerManager.isAnimating()
				&& activity != null) {
			if (!playerManager.isNotTop(activity.getKey())) {
				showPlayBar(true);
				moveToBackground();
			}
		}
	}

	public void backToPage(MusicPageType activity) {
		if (playerManager != null && !playerManager.isAnimating()
				&& activity != null) {
			// Same test as switchPageIfAllowed but leaves the play bar as it is.
			if (!playerManager.isNotTop(activity.getKey())) {
				moveToBackground();
			}
		}
	}

	private void broadcastAction(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void initToolBar() {
		toolBarView = findViewById(R.id.tool_bar_view);
		// The action bar parent stays in the layout but is made invisible.
		toolBarView.findViewById(R.id.action_bar_parent_view).setVisibility(View.INVISIBLE);
	}

	SlidingMenu.OnCloseListener onCloseListener = new SlidingMenu.OnCloseListener() {
		public void onClose() {
			// Re-opens the gate before restoring, so the saved pre-open state is always applied.
			slidingChangesAllowed = true;
			setSlidingEnabled(slidingEnabledBeforeOpen);
		}
	};

	SlidingMenu.OnOpenedListener onOpenedListener = new SlidingMenu.OnOpenedListener() {
		// The sliding tip appears on every open of the full version while the
		// "sliding_v3.0.x_tip1" preference reads false.
		public void onOpened() {
			if (MusicApp.getAppEnvironment().isFullVersion()
					&& !MusicPreferences.getBoolean(MainActivity.this,
							"sliding_v3.0.x_tip1")) {
				SlidingTipPopup.showSlidingTip(MainActivity.this,
						slidingMenu.getMenu(), 0);
			}
		}
	};

	/**
	 * Sliding is enabled once, then slidingChangesAllowed is cleared. Later setSlidingEnabled calls,
	 * such as from touch-up, are ignored until the menu closes.
	 */
	SlidingMenu.OnOpenListener onOpenListener = new SlidingMenu.OnOpenListener() {
		public void onOpen() {
			// Saved before forcing sliding on, so onCloseListener can put back whatever the user
			// had.
			slidingEnabledBeforeOpen = isSlidingEnabled();
			slidingChangesAllowed = true;
			setSlidingEnabled(true);
			slidingChangesAllowed = false;
			hideKeyboard();
		}
	};

	public void startIconAnimation(AnimationEndListener animationEndListener,
			View v, String coverUri) {

		// The coverUri argument is not read; both overloads store the listener and place the icon
		// at the view's on-screen top.
		this.animationEndListener = animationEndListener;

		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		updateDrivingIconPosition(v.getMeasuredHeight(), pos[1]);
		
	}

	public void startIconAnimation(AnimationEndListener animationEndListener,
			View v) {


		this.animationEndListener = animationEndListener;

		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		updateDrivingIconPosition(v.getMeasuredHeight(), pos[1]);

	}

	public void updateDrivingIconPosition(int itemHeight, int rawY) {
		// The icon is centred on rawY through its top margin. Example: screenHeight 1280, play bar
		// 150, seek bar 10, rawY 400 gives drivingOffset 1280 - 150 - 400 + 20 = 750.
		int height_imageView = drivingIcon.getMeasuredHeight();
		drivingIconParams.setMargins(0, rawY - (height_imageView / 2), 0, 0);
		drivingIcon.setLayoutParams(drivingIconParams);
		int height_playbar = playBarPlaceHolder.getMeasuredHeight();
		int height_seekbr = playBarPlaceHolder.findGroupView(R.id.playbar_progress).getMeasuredHeight();
		drivingOffset = screenHeight - height_playbar - rawY + height_seekbr
				* 2;
		drivingIconHandler.sendEmptyMessageDelayed(0, 0);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void startDrivingIconAnimation(ImageView iv) {
		
		drivingIcon.clearAnimation();
		// Duration scales with the fall distance over the screen height and is at least 500 ms;
		// for example, offset 750 on a 1280 screen gives 1200*750/1280 = 703 ms, while offset 300
		// gives 281, raised to 500.
		int durationTime = (1200 * drivingOffset);
		if(screenHeight!=0)
			durationTime/=screenHeight;
		if (durationTime < 500) {
			durationTime = 500;
		}
		// create animationset
		final AnimationSet animationSet = new AnimationSet(true);

		// first
		TranslateAnimation upanimation = new TranslateAnimation(
				screenWidth / 4.0f, screenWidth / 8.0f, 0.0f,
				-drivingIcon.getHeight() * 3 / 2.0f);
		// The rise takes a third of the duration and starts at 10 ms; with width 720 it moves x
		// from 180 to 90 and lifts the icon 1.5 icon heights.
		upanimation.setDuration(durationTime / 3);
		upanimation.setInterpolator(new LinearInterpolator());
		upanimation.setStartOffset(10);
		animationSet.addAnimation(upanimation);
		// second
		TranslateAnimation downanimation = new TranslateAnimation(0.0f,
				-screenWidth / 8.0f, 0.0f,
				Math.abs(drivingOffset) + drivingIcon.getHeight() * 3 / 2.0f);
		// The fall takes the other two thirds and starts right after the rise, dropping the icon
		// 1.5 heights plus the absolute offset while drifting a further eighth of the width left.
		downanimation.setDuration(durationTime * 2 / 3);
		downanimation.setInterpolator(new LinearInterpolator());
		downanimation.setStartOffset(10 + (durationTime / 3));
		animationSet.addAnimation(downanimation);
		// scale animation layout
		ScaleAnimation scale = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// The 0.4 to 1.0 scale around the icon's centre spans the whole duration.
		scale.setDuration(durationTime);
		scale.setInterpolator(new AccelerateInterpolator());
		scale.setStartOffset(10);
		animationSet.addAnimation(scale);
		drivingIcon.setVisibility(View.VISIBLE);
		drivingIcon.setAnimation(animationSet);
		animationSet.start();
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

				drivingIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// The icon hides at the end and the stored listener is called 30 ms later through
				// animationEndHandler.
				drivingIcon.setVisibility(View.INVISIBLE);
				animationEndHandler.sendEmptyMessageDelayed(0, 30);
			}
		});

	}

	private void initBootstrap() {
		if (!isBootstrapped) {
			ReaperAnalytics.initialize(this);
			isBootstrapped = true;
		}
	}

	public void setSlidingEnabled(boolean enabled) {
		// Every sliding change in the class goes through this gate, which onOpenListener closes
		// and onCloseListener reopens.
		if (slidingChangesAllowed) {
			slidingMenu.setSlidingEnabled(enabled);
		}
	}

	public boolean isSlidingEnabled() {
		return slidingMenu.isSlidingEnabled();
	}

	/**
	 * These four methods are aliases of the same get and set, so the gate applies to them too.
	 */
	public boolean isSlideMenuEnabled() {
		return isSlidingEnabled();
	}

	public void setSlideMenuEnabled(boolean enabled) {
		setSlidingEnabled(enabled);
	}

	public void setScrollEnabled(boolean enabled) {
		setSlidingEnabled(enabled);
	}

	public boolean isTouchShowSlidingMenu() {
		return isSlidingEnabled();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first sensor value is truncated to an int and used only when resumed and when both
		// gesture settings are on.
		int data = (int) event.values[0];
		if (!isResumed) {
			return;
		}
		if (!isGestureEnabled() || !isGestureMusicEnabled()) {
			return;
		}
		handleGesture(data);
	}

	public void hideKeyboard() {
		// Hides the keyboard only if a view has focus; any exception is swallowed.
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (im != null && getCurrentFocus() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	final void handleGesture(int data) {
		// Acts only while the playback panel is visible. Values 2 and 3 collapse and expand the
		// play bar, 4 and 5 change the volume, and 15 only schedules message 257 after 500 ms.
		if (PlaybackEventHub.isPanelVisible()) {
			switch (data) {
			case 2:
				playBarPlaceHolder.collapse();
				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			case 3:
				playBarPlaceHolder.expand();
				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			case 4:
				VolumeController.getInstance(this).volumeDown();
				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			case 5:
				VolumeController.getInstance(this).volumeUp();
				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			case 15:

				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			default:
				// Any other value cancels pending 257 messages, sends 258 with the value 200 ms
				// later for sensorHandler's band check, and schedules a new 257 at 500 ms.
				sensorHandler.removeMessages(257);
				Message msg = sensorHandler
						.obtainMessage(258);
				msg.arg1 = data;
				sensorHandler.sendMessageDelayed(msg, 200);
				sensorHandler.sendEmptyMessageDelayed(
						257, 500);
				break;
			}
		}
	}

	private boolean isGestureMusicEnabled() {
		// The setting must be exactly 1; a missing setting reads as 0.
		int result = Settings.System.getInt(MainActivity.this.getContentResolver(),"gesture_music", 0);
		return result == 1;
	}

    private boolean isGestureEnabled(){
    	// Any non-zero value counts as on; a missing setting reads as 0.
    	boolean gesturalEnabler = (Settings.System.getInt(MainActivity.this.getContentResolver(),
                "gesture_enabled", 0) != 0);
    	return gesturalEnabler;
    }
    
	private BeamUrisCallback beamUrisCallback = new BeamUrisCallback() {

		
		@Override
		public Uri[] createBeamUris(Object obj) {
			Uri[] uri=null;
			if(NfcHandler.isNfcEnabled()) {
				uri = getMediaUris();
			}
			return uri;
		}
	};
	private Uri[] getMediaUris() {
		// Always one slot; it stays null unless the current queue entry is local with an audio id
		// above zero, for example id 42 gives the external audio content URI ending in /42.
		Uri[] uri = new Uri[1];
		MusicItem mEntry = QueueManager.getInstance(this).getCurrentEntry();
		if(mEntry!=null) {
			if(!mEntry.isOnline()&&mEntry.getAudioId()>0) {
				uri[0] = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mEntry.getAudioId());
			}
		}
		return uri;
	}
		
	/**
	 * Set by a voice "play" command and consumed by the next onWindowFocusChanged; onPause and
	 * onDestroy clear it.
	 */
	private boolean pendingVoicePlay = false;
		
	/**
	 * Reads the "levoice" bundle of an intent delivered to the running activity; only "cmd" equal
	 * to "play" acts, adding any ids to the queue and playing from the first.
	 */
	private void handleLeVoiceIntent(Intent intent) {
		LogHelper.info("MainActivity", "getLeVoiceInfoByIds 2");
		Bundle bundle = (Bundle) intent.getExtra("levoice");
		if (bundle != null) {
			long[] ids = bundle.getLongArray("ids");
			if (bundle.getString("cmd").equals("play")) {
				pendingVoicePlay = true;
                // A play command without ids plays the current queue, resuming it if paused.
                if (ids == null) {
                    MusicProxy.play();
                } else {
                    MusicProxy.addToQueue(ids, false);
                    MusicProxy.playIdsAt(this, ids, 0);
                }
			}
		}
	}
	
	/**
	 * Same handling for the launch intent; because it runs at the end of onCreate,
	 * pendingVoicePlay is set before the first window focus change.
	 */
	private void handleVoiceIntent() {
		LogHelper.info("MainActivity", "getLeVoiceInfoAndPlay 1 in");
		Bundle bundle = (Bundle) getIntent().getExtra("levoice");
		if (bundle == null) {
			LogHelper.info("MainActivity",
					"getLeVoiceInfoAndPlay 1 bundle = null return");
			return;
		}
		long[] ids = bundle.getLongArray("ids");
		if (bundle.getString("cmd").equals("play")) {
			pendingVoicePlay = true;
			if (ids == null) {
				MusicProxy.play();
			} else {
				MusicProxy.addToQueue(ids, false);
				MusicProxy.playIdsAt(this, ids, 0);
			}
		}
	}
}
