package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.LandCoverReceiver;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.MediaMountedReceiver;
import com.lenovo.music.business.OneSongChangeReceiver;
import com.lenovo.music.business.PlayControlReceiver;
import com.lenovo.music.business.QueueChangeReceiver;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PlayRecordDbUtils;

import java.util.Stack;
import java.util.UUID;

/**
 * An Activity Group that takes children activities and displays them in its
 * window.
 * <p>
 * Child activities of this package started from a child are shown inside the
 * group under a generated id, and the id of the previous child is kept on a
 * history stack. When a child finishes, the group goes back to the previous
 * activity in the history.
 */
public class HistoryGroupActivity extends ActivityGroup {

    /**
     * Exception for when finish() is called from onCreate onStart etc of a
     * activity.
     */
    public class FinishDuringCreateException extends RuntimeException {
        private static final long serialVersionUID = -381867791077495723L;

        public FinishDuringCreateException(Activity activity) {
            super("finish() called during OnCreate() of activity " + activity.getComponentName().toShortString());
        }
    }

    /**
     * One shared params instance fills the zone in both directions with weight 1. It is static, so
     * every group instance uses it.
     */
    private static final LinearLayout.LayoutParams weightedLayoutParams = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);

    private final Stack<String> historyStack = new Stack<String>();

    // A local activity manager to manage lifecycle of child activities.
    private final LocalActivityManager localActivityManager;

    /**
     * This is true only while showActivity is inside startActivity. finishFromChild reads it to
     * tell a finish() during the child's own start from a normal finish.
     */
    private volatile boolean starting;

    private FrameLayout activitiesZone = null;

    private FrameLayout getActivitiesZone() {
    	if (activitiesZone == null) {
    		activitiesZone = (FrameLayout) findViewById(R.id.activities_zone);
    	}
    	return activitiesZone;
    }

    /**
     * Starts or resumes the child activity with the given id and shows its
     * window in the activities zone.
     * 
     * @param id
     *            the id under you started the activity
     * @param requestedIntent
     *            the intent of the started activity, or null to reuse the
     *            intent of an existing activity with that id
     * @return true if the activity was shown
     */
    protected synchronized boolean showActivity(String id, Intent requestedIntent) {
        // A null intent only resumes a child already known under this id. If there is neither an
        // intent nor such a child, nothing is started and false is returned.
        Intent intent = requestedIntent;
        Activity activity = localActivityManager.getActivity(id);

        // If the activity is already there, resume it.
        if (activity != null && intent == null) {
            intent = activity.getIntent();
        }

        // In case there is no intent given yet.
        if (intent != null) {
            // Go for the start.
            starting = true;
            // The current id is captured before the start replaces it. If the new child finishes
            // during its own start, the group falls back to this one.
            String parentId = localActivityManager.getCurrentId();
            try {
                // The id is stored in settings before the start. A start that is then cancelled by
                // finish() leaves it stored.
                MusicApp.getSettings().setCurrentNavigationItem(id);
                Window window = localActivityManager.startActivity(id, intent);
                View barrierView = window.getDecorView();

                // Replace whatever view there was before.
                getActivitiesZone().removeAllViews();
                getActivitiesZone().addView(barrierView, weightedLayoutParams);
                // The decor view is made focusable in touch mode and given focus, so key events
                // reach the shown child.
                barrierView.setFocusableInTouchMode(true);
                barrierView.requestFocus();

                // activity is non-null only for an id that existed before this call, so a newly
                // started child's title is not set here.
                if (activity != null) {
                    setTitle(activity.getTitle());
                }
                return true;
            } catch (RuntimeException re) {
                // Only a failure whose cause is FinishDuringCreateException is absorbed here.
                // Every other runtime failure from the child's start propagates unchanged.
                if (!(re.getCause() instanceof FinishDuringCreateException)) {
                    // only handle FinishDuringCreateException, else keep going
                    throw re;
                }
                Log.v("HistoryGroupActivity", re.getCause().getMessage() + " [id:" + id + "]");
                // The half-started child is destroyed first. The previous child is then re-shown
                // with its own intent.
                localActivityManager.destroyActivity(id, true);
                if (parentId != null) {
                    showActivity(parentId, null);
                }
                // recover from cancelled finish
            } finally {
                // Reset on every path, so that later finish() calls get normal history handling.
                starting = false;
            }
        }
        return false;
    }

    protected synchronized void destroyChildActivity(String id) {
        localActivityManager.destroyActivity(id, true);
    }

    /**
     * Each goBack destroys the current child and shows the one below it. The loop ends when the
     * stack is empty, with the bottom child still shown.
     */
    protected synchronized void clearHistory() {
        while (!historyStack.empty()) {
            goBack();
        }
    }

    /**
     * resolveActivity gives null when nothing matches. Such intents count as external and go to
     * the platform.
     */
    private boolean isInternalIntent(Intent intent) {
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null
            && getPackageName().equals(componentName.getPackageName());
    }

    // We handle tracking of history.
    @Override
	public synchronized void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        // Activities of other packages start normally. Those of this package open inside the group
        // and are recorded in history.
        if (!isInternalIntent(intent)) {
            super.startActivityFromChild(child, intent, requestCode);
        } else {
            startNestedActivity(intent);
        }
    }

    // We handle tracking of history.
    @Override
	public synchronized void finishFromChild(Activity child) {
        // A finish() raised during showActivity is turned into an exception, which showActivity
        // catches and unwinds.
        if (starting) {
            // finish() was called while the child is being started; this is
            // caught and handled in showActivity.
            throw new FinishDuringCreateException(child);
        }

        // With empty history, only the current child finishing closes the group. A finish from any
        // other child is ignored.
        if (historyStack.empty()) {
            // the only way to finish the group activity is that the current
            // child activity finishes itself
            if (localActivityManager.getCurrentActivity() == child) {
                super.finishFromChild(child);
            }
        } else {
            // get back
            goBack();
        }
    }

    private void startNestedActivity(Intent intent) {
        String currentId = localActivityManager.getCurrentId();
        // Each nested child gets a fresh random id. The previous id is pushed only if the child
        // was actually shown, so a child that finished during start leaves history unchanged.
        if (showActivity(UUID.randomUUID().toString(), intent)) {
            historyStack.push(currentId);
        }
    }
    
    @Override
	protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    }

    public HistoryGroupActivity() {
    	localActivityManager = getLocalActivityManager();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindMusicService();
        registerReceivers();
        MusicApp.getSettings().setMusicAppExit(false);
    }

    @Override
	protected void onResume() {
    	super.onResume();
    }
    
    @Override
	protected void onStop() {
    	super.onStop();
    }

    @Override
	protected void onDestroy() {
        unbindMusicService();
        unregisterReceivers();
        super.onDestroy();
    }

    // To be Called when we go back into history
    private String goBack() {
        // The stack must be non-empty, because pop throws EmptyStackException otherwise. The
        // current id is read before showActivity changes it, and the old child is destroyed only
        // after the previous one is shown.
        String previousId = historyStack.pop();
        String currentId = localActivityManager.getCurrentId();
        showActivity(previousId, null);
        localActivityManager.destroyActivity(currentId, true);
        return previousId;
    }

    @Override
	protected synchronized void onChildTitleChanged(Activity childActivity, CharSequence title) {
        setTitle(title);
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
	public boolean onSearchRequested() {
        return false;
    }

    //*************************** about broadcast handler ***********************//
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            // When the service connects, the field is set to this same connection object. It
            // stays set on disconnect, so unbindMusicService still unbinds.
            serviceConnection = this;
        }

        public void onServiceDisconnected(ComponentName componentname) {
            // The binding stays registered until unbindMusicService is called.
        }
    };
    
    public void bindMusicService() {
        Intent i = new Intent(this, MusicService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void unbindMusicService() {
        if (serviceConnection != null) {
            try {
                // Unbinding a connection that is not registered throws IllegalArgumentException.
                // It is printed and ignored here.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private void registerReceivers() {
        IntentFilter audioFilter = new IntentFilter();//MusicService Audio Recepter
        audioFilter.addAction("com.lenovo.music.metachanged_action");
        audioFilter.addAction("com.lenovo.music.getrealmusic_action");
        audioFilter.addAction("com.lenovo.music.playstatechanged_action");
        registerReceiver(MediaChangedReceiver.getInstance(), audioFilter);
        
        IntentFilter mountfilter = new IntentFilter();//Media Mounted Receiver
        mountfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mountfilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mountfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mountfilter.addDataScheme("file");
        registerReceiver(MediaMountedReceiver.getInstance(), mountfilter);
        
        IntentFilter downloadfilter = new IntentFilter();//DownloadReceiver
        downloadfilter.addAction("com.lenovo.music.DownloadService.ADDITEM");
        downloadfilter.addAction("com.lenovo.music.DownloadService.UPDATE");
        downloadfilter.addAction("com.lenovo.music.DownloadService.STATUS_CHANGE");
        downloadfilter.addAction("com.lenovo.music.DownloadService.DOWNLOAD_ERROR");
        registerReceiver(DownloadReceiver.getInstance(), downloadfilter);
        
        IntentFilter playControlfilter = new IntentFilter();// PlayControlRecevier （not notification）
        playControlfilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
        playControlfilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        playControlfilter.addAction("com.lenovo.music.positionchanged_action");
        playControlfilter.addAction("com.lenovo.music.playmodechanged_action");
        registerReceiver(PlayControlReceiver.getInstance(), playControlfilter);
        
        IntentFilter queueChangeFilter = new IntentFilter();//QueueChangeReceiver 播放队列改变广播处理
        queueChangeFilter.addAction("com.lenovo.music.queuechanged_action");
        registerReceiver(QueueChangeReceiver.getInstance(), queueChangeFilter);
        
		IntentFilter landCoverFilter = new IntentFilter();
		landCoverFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL_LAND");
		registerReceiver(LandCoverReceiver.getInstance(), landCoverFilter);
    	
		IntentFilter onSongFilter = new IntentFilter();
		onSongFilter.addAction("com.lenovo.music.onesongchanged_action");
		registerReceiver(OneSongChangeReceiver.getInstance(), onSongFilter);
    	
        // The observer watches external audio including descendant URIs. Any change deletes all
        // play records.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    private void unregisterReceivers() {
        unregisterReceiver(MediaChangedReceiver.getInstance());
        unregisterReceiver(MediaMountedReceiver.getInstance());
        unregisterReceiver(DownloadReceiver.getInstance());
        unregisterReceiver(PlayControlReceiver.getInstance());
        unregisterReceiver(QueueChangeReceiver.getInstance());
        unregisterReceiver(LandCoverReceiver.getInstance());
        unregisterReceiver(OneSongChangeReceiver.getInstance());
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
    	@Override
    	public void onChange(boolean selfChange) {
    		PlayRecordDbUtils.deleteAllRecords(HistoryGroupActivity.this);
    	}
    };
    
    private boolean exitPending = false;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to the two-press exit logic and never steps back through the
		// child history.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			handleBackPress(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitPending = false;
		}
	};
	
	/**
	 * The first press with isPressAgain shows a toast and arms exitPending for 2000 ms. For
	 * example, presses at 0 s and 1.5 s quit, while presses at 0 s and 2.5 s only show the toast
	 * again. Passing false quits at once.
	 */
	protected void handleBackPress(boolean isPressAgain) {
    	if(!exitPending&&isPressAgain){
    		exitPending = true;
    		Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
    		exitHandler.sendEmptyMessageDelayed(0, 2000);
    	}else{
    		// The quit steps are: mark quitting, stop playback, stop the music service, tear
    		// down the download proxy, then close the group.
    		MusicUtils.setQuiting(true);
            MusicProxy.stopPlayback();
            Intent intent = new Intent(this, MusicService.class);
            stopService(intent);
            DownloadProxyIpc.destroy();
            finish();
    	}
	}
    
}
