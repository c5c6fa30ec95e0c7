/*
 * Sets up process-wide services when the app process starts and keeps shared network and push
 * state. onCreate runs in every process: it moves a stored theme id, syncs the download directory
 * between two preference stores, and installs a crash handler. It then registers receivers that
 * differ between the main and secondary processes, initialises databases and a background handler
 * thread, and starts network tracking; only the main process runs version upgrade steps and
 * migrations. networkReceiver compares each connectivity broadcast with the cached networkType and
 * passes changes to the listeners. restartPush creates a PushWorker whose registration callback
 * stores pushAlias and triggers refreshLoginStatus, which the network receiver retries until
 * loggedIn is true.
 */
package com.netease.cloudmusic;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.R;
import com.lenovo.pushsdk.PushException;
import com.lenovo.pushsdk.PushWorker;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.ThemeSwitchTask;
import com.netease.cloudmusic.db.CacheDatabase;
import com.netease.cloudmusic.db.DatabaseManager;
import com.netease.cloudmusic.db.MainDatabase;
import com.netease.cloudmusic.db.dao.impl.DownloadDb;
import com.netease.cloudmusic.executor.BackgroundExecutor;
import com.netease.cloudmusic.net.api.CloudClient;
import com.netease.cloudmusic.service.download.DownloadManager;
import com.netease.cloudmusic.service.upload.UploadWorker;
import com.netease.cloudmusic.theme.ThemeColors;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.ConfigManager;
import com.netease.cloudmusic.utils.ConnectionTracker;
import com.netease.cloudmusic.utils.CrashHandler;
import com.netease.cloudmusic.utils.DataManager;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.FileUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.LyricManager;
import com.netease.cloudmusic.utils.MainHandler;
import com.netease.cloudmusic.utils.MobileUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.wakeup.WakeupHelper;

import im.yixin.sdk.api.YXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NeteaseMusicApplication extends Application {
    public static final String TAG = NeteaseMusicApplication.class.getName();
    /**
     * Assigned by the constructor, so getInstance works from the moment the framework creates the
     * application object.
     */
    private static NeteaseMusicApplication instance = null;

    private DataManager dataManager;
    private DownloadManager downloadService;
    /**
     * Stays null if ThemeManager.getInstance throws during onCreate, and getThemeManager then
     * returns null.
     */
    ThemeManager themeManager;

    private MainHandler mainHandler;

    /**
     * Every read and write is synchronized on the list itself, so adds and removes from other
     * threads wait while a change is being delivered.
     */
    ArrayList<NetworkChangeListener> networkListeners = new ArrayList<NetworkChangeListener>();

    /**
     * Replaced by each restartPush call; the previous worker is stopped first if it reports itself
     * started.
     */
    PushWorker pushWorker;

    /**
     * Registration value received in onRegistered; restartPush clears it, and refreshLoginStatus
     * does nothing while it is null.
     */
    String pushAlias;

    /**
     * Holds the result of the last successful syncPushToken call; while false and pushAlias is
     * set, each network broadcast in the main process with a connection retries the sync.
     */
    boolean loggedIn = false;

    /**
     * Volatile because the receiver writes it while other threads read it through getNetworkType;
     * per the comment in the receiver, 0 means no connection.
     */
    volatile int networkType = 0;

    public NeteaseMusicApplication() {
        super();
        instance = this;
    }

    /**
     * Called only on a change away from type 0, and acts only in the main process when the new
     * network is reported as connected.
     */
    private void handleConnectivityChange(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected() && isMainProcess()) {
            LyricManager.getInstance().onNetworkConnected();
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = NeteaseMusicUtils.getActiveNetworkInfo();
            int currentNetworkType = NeteaseMusicUtils.getNetworkType(networkInfo);
            // A broadcast that leaves the type unchanged skips all change handling and only
            // reaches the push check below.
            if (currentNetworkType != networkType) {
                ConnectionTracker.reset();
                // Extra network info is stored only for type 1, matching the same step done once
                // in onCreate.
                if (currentNetworkType == 1) {
                    MobileUtils.setExtraInfo(networkInfo.getExtraInfo());
                }
                // The status refresh runs on the background executor, and any Throwable is printed
                // and dropped so a failed refresh cannot reach the executor thread.
                if ((MobileUtils.isFreeFlowEnabled() || MobileUtils.isFreeFlowPending()) && currentNetworkType != 0) {
                    BackgroundExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                MobileUtils.refreshFreeFlowStatus();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (networkType == 0) {
                    //from none-connected to connected
                    handleConnectivityChange(networkInfo);
                }
                // The old value is kept before the overwrite so every listener gets both states,
                // e.g. a change from 0 to 2 calls onNetworkChanged(0, 2).
                int lastState = networkType;
                networkType = currentNetworkType;

                synchronized (networkListeners) {
                    int size = networkListeners.size();
                    for (int i = 0; i < size; ++i) {
                        networkListeners.get(i).onNetworkChanged(lastState, networkType);
                    }
                }
            }
            if (pushAlias != null && !loggedIn) {
                //在网络连接上之后更新一次注册状态
                if (NeteaseMusicUtils.isNetworkAvailable() && isMainProcess()) {
                    refreshLoginStatus();
                }
            }
        }
    };

    /**
     * Finds the running process with this pid and checks that its name equals the package name,
     * which is the name the main process carries. Any exception, or no match, gives false. It
     * queries the system on every call, including each network broadcast.
     */
    final boolean isMainProcess() {
        try {
            int pid = Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid && getPackageManager().getPackageInfo(getPackageName(), 0).packageName.equals(appProcess.processName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Throws instead of returning null when the constructor never ran, i.e. when this class is not
     * the manifest's application class.
     */
    public static NeteaseMusicApplication getInstance() {
        if (instance == null) {
            throw new RuntimeException("NeteaseMusicApplication is not configured as <application>. Please check AndroidManifest.xml <application> section.");
        }

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        try {
            // If the native library fails to load, a toast is shown and startup continues.
            System.loadLibrary("fpGenerate");
        }catch (Throwable throwable) {
            ToastUtil.show(this, R.string.cantInitSo);
            throwable.printStackTrace();
        }
        // One-time move of a theme id into the ThemeColors preferences: a stored 5 is written
        // there and then removed here, while 0 or a missing key changes nothing.
        SharedPreferences additionalPerfer = DeviceUtils.getPreferences("additional_perfer_file");
        int themeId = additionalPerfer.getInt("current_theme", 0);
        if(themeId > 0) {
            ThemeColors.getPreferences().edit().putInt("current_theme", themeId).commit();
            additionalPerfer.edit().remove("current_theme").commit();
        }
        try {
            // Created before super.onCreate, and a failure only leaves the field null.
            themeManager = ThemeManager.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate();


        try {
            // Loads AsyncTask on the main thread so its static initialisation happens on that
            // thread and not on whichever thread first uses it.
            Class.forName(AsyncTask.class.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        AppConstants.init(this);
        // Two-way sync of the download directory. A configured directory missing from the
        // preferences is copied there only if it matches a known storage volume. An empty
        // configured value with a stored preference copies the preference back into ConfigManager.
        String chinaMobileDownloadDir = ConfigManager.getInstance().getString("musicDownloadDirectory");
        if(StringUtils.isNotEmpty(chinaMobileDownloadDir) && !NeteaseMusicUtils.getPreferences().contains("musicDownloadDirectory")) {
            List<String> volumes = NeteaseMusicUtils.getStorageVolumes();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] additionalFiles = getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
                if(additionalFiles != null) {
                    if (additionalFiles.length > 1 && additionalFiles[1] != null) {
                        // The volume root is the path cut before "/Android/data/<package>", e.g.
                        // "/storage/sdcard1/Android/data/<package>/files/Documents" gives
                        // "/storage/sdcard1".
                        String volume = additionalFiles[1].getAbsolutePath().substring(0, additionalFiles[1].getAbsolutePath().indexOf("/Android/data/" + getPackageName()));
                        volumes.add(volume);
                    }
                }
            }
            if(volumes.contains(chinaMobileDownloadDir)) {
                DeviceUtils.save(NeteaseMusicUtils.getPreferences().edit().putString("musicDownloadDirectory", chinaMobileDownloadDir));
                // init runs again once the directory preference has been written.
                AppConstants.init(this);
            }
        } else if(StringUtils.isEmpty(chinaMobileDownloadDir) && NeteaseMusicUtils.getPreferences().contains("musicDownloadDirectory")) {
            ConfigManager.getInstance().putString("musicDownloadDirectory", NeteaseMusicUtils.getPreferences().getString("musicDownloadDirectory", "")).commit();
        }

        if (Build.VERSION.SDK_INT >= 9) {
            // Replaces the thread policy with one built only with permitNetwork, so network calls
            // are allowed on this thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        }

        // Set after AppConstants.init so the handler gets the crash log directory that init set
        // up.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, AppConstants.CRASH_LOG_DIR));
        dataManager = DataManager.getInstance();
        boolean isMainProcess = isMainProcess();
        Log.d(TAG, "in NeteaseMusicApplication onCreate, MainProcess:" + isMainProcess);
        // Secondary processes only reload theme drawables when asked; the reload runs on a new
        // thread so the receiver returns quickly.
        if (!isMainProcess) {
            //in a secondary process
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    new Thread(){
                        @Override
                        public void run() {
                            ThemeManager.getInstance(NeteaseMusicApplication.this).updateDrawableResources();
                        }
                    }.start();
                }
            }, new IntentFilter("cloudmusic.broadcast.action.RESET_THEME_RESOURCE"));
        } else {
            //in the main process
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(
                            new BroadcastReceiver() {
                                @Override
                                public void onReceive(
                                        Context context, Intent intent) {
                                    ThemeSwitchTask task = new ThemeSwitchTask(NeteaseMusicApplication.this);
                                    task.start(intent.getIntExtra("theme_id", 0));
                                    return;
                                }
                            },
                            new IntentFilter("cloudmusic.broadcast.action.CHANGE_THEME"));
            registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Missing extras become status 0, type -1 and a null cellphone.
                        MobileUtils.updateOperatorFreeStatus(
                            intent.getIntExtra("status", 0),
                            intent.getIntExtra("type", -1), 
                            intent.getStringExtra("cellphone"));
                    }
                }, new IntentFilter("cloudmusic.broadcast.action.UPDATE_OPERATOR_FREE_STATUS"));
        }

        try {
            // On first open, download.db is copied from the root directory into the app's database
            // path, creating the parent folder if needed. The time and copied flag are saved only
            // when the copy reports success.
            if(isMainProcess && NeteaseMusicUtils.getPreferences().getBoolean("firstOpenApp", true)) {
                File dbFile = getDatabasePath("download.db");
                if(!dbFile.exists()) dbFile.getParentFile().mkdirs();
                File dbFrom24 = new File(AppConstants.ROOT_DIR, "download.db");
                if(NeteaseMusicUtils.copyFile(dbFrom24, dbFile, true)) {
                    SharedPreferences.Editor editor = NeteaseMusicUtils.getPreferences().edit();
                    editor.putLong("upgradeTo24Time", System.currentTimeMillis());
                    editor.putBoolean("downloadDBFileCopyed", true).commit();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both databases are initialised after the copy step.
        MainDatabase.init();
        CacheDatabase.init();

        // The thread is never quit; its looper backs mainHandler, so runnables posted to it, such
        // as the upgrade work in runUpgradeSteps, run off the UI thread.
        HandlerThread handlerThread = new HandlerThread("GlobalHandlerThread");
        handlerThread.start();
        mainHandler = new MainHandler(handlerThread.getLooper());

        try {
            MobileUtils.init();
            NetworkInfo networkInfo = NeteaseMusicUtils.getActiveNetworkInfo();
            // Seeds the cached type before the receiver is registered, so the first broadcast is
            // compared against the real current state.
            networkType = NeteaseMusicUtils.getNetworkType(networkInfo);
            if (networkType == 1) {
                MobileUtils.setExtraInfo(networkInfo.getExtraInfo());
            }
            registerReceiver(networkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Created in every process, unlike the upgrade and push-related work below.
        downloadService = new DownloadManager(this);
        if (isMainProcess) {
            try {
                SharedPreferences sp = NeteaseMusicUtils.getPreferences();
                // A stored preVersion is used as is. If only firstOpenApp exists, the install is
                // treated as one version old; if neither exists, it is a fresh install. Example:
                // current 61, no preVersion, firstOpenApp present gives preVersion 60, so only
                // step 61 runs.
                int currentVersion = NeteaseMusicUtils.getVersionCode(this);
                int preVersion;
                if(sp.contains("preVersion")) {
                    preVersion = sp.getInt("preVersion", 1);
                } else if (sp.contains("firstOpenApp")) {
                    preVersion = currentVersion - 1;
                } else {
                    preVersion = currentVersion;
                }
                // The new version is saved before the steps run, so a step that throws is not
                // repeated on the next launch.
                DeviceUtils.save(NeteaseMusicUtils.getPreferences().edit().putInt("preVersion", currentVersion));
                runUpgradeSteps(preVersion, currentVersion);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            UploadWorker worker = UploadWorker.getInstance();
            worker.schedule(0L);

            migrateTo58();
            // The wakeup helper is started only when the flow prompt is not pending:
            // needsFlowPrompt is false, or the needDisplayFlowPrompt flag, which defaults to true,
            // has been cleared.
            boolean bellModeOn = NeteaseMusicUtils.needsFlowPrompt() && NeteaseMusicUtils.getPreferences().getBoolean("needDisplayFlowPrompt", true);
            if(!bellModeOn) {
                WakeupHelper.configure(false);
                WakeupHelper.start(this);
            }
        }
        // Initialised in every process after the process-specific setup.
        ImageLoader.init(this);
        try {
            YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID").registerApp();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * One-shot migration driven by needUpgradeTo58; the flag is cleared first, so it does not run
     * again even if a later step throws. An invalid theme is reset to defaults, and the download
     * database is upgraded on this thread while the general database upgrade runs in the
     * background.
     */
    private void migrateTo58() {
        SharedPreferences sp = AccountPrefs.getPreferences("update258File");
        if(sp.getBoolean("needUpgradeTo58", false)) {
            sp.edit().putBoolean("needUpgradeTo58", false).apply();
            ThemeManager tm = ThemeManager.getInstance(getInstance());
            if(!tm.isThemeValid()) {
                ThemeColors.applyTheme(0, -3, "", 0);
                tm.resetTheme();
            }
            DownloadDb.getInstance().upgrade();
            SharedPreferences ap = AccountPrefs.getPreferences();
            boolean oldSetting = ap.getBoolean("showRemoteControl", true);
            // Maps the old remote-control switch to a lock screen pattern: off gives 0, on gives 2
            // below Ice Cream Sandwich and 3 otherwise.
            NeteaseMusicUtils.getPreferences().edit().putInt("lockScreenPattern", oldSetting ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 2 : 3) : 0).apply();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance().upgrade();
                }
            });
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "in onTerminate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "in onLowMemory");
        notifyLowMemory();
    }

    /**
     * Image memory is always trimmed; the local low-memory broadcast is sent only when the app is
     * in the foreground.
     */
    public void notifyLowMemory() {
        ImageLoader.trimMemory();
        if(NeteaseMusicUtils.isForeground()) LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActionConstants.ACTION_LOW_MEMORY));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public DownloadManager getDownloadService() {
        return downloadService;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    /**
     * Synchronized, so only one thread at a time checks the flags and queues a sync. loggedIn
     * takes the return value of syncPushToken, so false keeps retries going on later network
     * broadcasts; an exception leaves the flag unchanged.
     */
    final synchronized void refreshLoginStatus() {
        if (!loggedIn && pushAlias != null) {
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        CloudClient client = CloudClient.getInstance();
                        loggedIn = client.syncPushToken(pushAlias);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stops a running push worker, then sends the current alias with the new one in the
     * background. The in-memory registration is used if present, otherwise the stored alias; with
     * neither, nothing is sent.
     */
    public void bindPushAlias(final String alias) {
        try {
            if (pushWorker != null && pushWorker.isStarted()) {
                pushWorker.stopWork();
            }
        } catch (PushException e) {
            e.printStackTrace();
        }
        final String ali = pushAlias == null ? AccountPrefs.getPushAlias() : pushAlias;
        // a stored alias is only required when no registration is known yet
        if (pushAlias == null && StringUtils.isEmpty(ali)) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    CloudClient client = CloudClient.getInstance();
                    client.sendPushAlias(ali, alias);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the push state before creating a new worker, so the alias and login flag always come
     * from this worker's registration. If startWork throws, the error is only printed and
     * pushAlias stays null.
     */
    public void restartPush() {
        if (pushWorker != null && pushWorker.isStarted()) {
            try {
                pushWorker.stopWork();
            } catch (PushException e) {
                e.printStackTrace();
            }
        }
        pushAlias = null;
        loggedIn = false;
        pushWorker = new PushWorker(this, "YOUR_PUSH_APP_ID", true, new PushMessageReceiver() {

            @Override
            public void onError(Context context, Throwable t) {
            }

            @Override
            public void onRegistered(Context context, String registration, long setupTime) {
                pushAlias = registration;
                refreshLoginStatus();
            }

            @Override
            public void onMessageReceived(Context context, MessageBase messages) {
                // Each payload in a message becomes its own notification, shown with the
                // application context.
                List<PayloadMessage> payloads = messages.getPayloads();
                for (PayloadMessage payloadMessage : payloads) {
                    Context appContext = context.getApplicationContext();
                    NotificationCenter.show(appContext, payloadMessage);
                }
            }
        });
        try {
            pushWorker.startWork();
        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    /**
     * Cached value set in onCreate and updated by networkReceiver; it does not query the system.
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice notifies it twice, and each
     * remove call takes out one occurrence.
     */
    public void addNetworkListener(NetworkChangeListener l) {
        synchronized (networkListeners) {
            networkListeners.add(l);
        }
    }

    public void removeNetworkListener(NetworkChangeListener l) {
        synchronized (networkListeners) {
            networkListeners.remove(l);
        }
    }

    /**
     * Runs the step for each version after before up to current, in ascending order; versions
     * without a case do nothing, and before >= current runs nothing. Example: before 44, current
     * 47 runs steps 45 (none), 46 and 47.
     */
    private void runUpgradeSteps(int before, int current) {
        for(int i = before + 1; i <= current; ++i) {
            switch (i) {
                case 22:
                    SharedPreferences preferences = NeteaseMusicUtils.getPreferences();
                    // The master offline switch is turned off only when all eight individual
                    // notification switches are already off.
                    if (!preferences.getBoolean("allowOfflinePrivateMessageNotify", true)
                            && !preferences.getBoolean("allowOfflineCommentNotify", true)
                            && !preferences.getBoolean("allowOfflineAtNotify", true)
                            && !preferences.getBoolean("allowSubscriptionNotify", true)
                            && !preferences.getBoolean("allowPlayListSharedNotify", true)
                            && !preferences.getBoolean("allowDJRadioSubscriptionNotify", true)
                            && !preferences.getBoolean("allowLikedNotify", true)
                            && !preferences.getBoolean("allowNewFollowerNotify", true)) {
                        DeviceUtils.save(preferences.edit().putBoolean("allowOfflineNotify", false));
                    }
                    // Copies playMode from the old playerConfig store, defaulting to 1.
                    DeviceUtils.save(preferences.edit().putInt("playMode", getSharedPreferences("playerConfig", MODE_PRIVATE).getInt("playMode", 1)));
                    File statisticFile = new File(AppConstants.ROOT_DIR + File.separator + "Statistic" + File.separator + AccountManager.getInstance().getProfile().getUserId());
                    // A per-user statistics file is copied to the new directory only if it exists
                    // and is not empty.
                    if (statisticFile.exists() && statisticFile.length() > 0L) {
                        FileUtils.copy(statisticFile.getAbsolutePath(), AppConstants.STATISTIC_DIR + File.separator + AccountManager.getInstance().getProfile().getUserId(), false);
                    }
                    // Posted to the global handler thread, so these data and network calls stay
                    // off the UI thread.
                    getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            dataManager.getLeastRecentListenSong();
                            int sharedPlaylistCount = CloudClient.getInstance().getUserSharedPlayList().size();
                            dataManager.getUserPlaylists(sharedPlaylistCount);
                        }
                    });
                    break;
                case 24:
                    NeteaseMusicUtils.getPreferences().edit().putLong("upgradeTo24Time", System.currentTimeMillis()).commit();
                    break;
                case 32:
                    getSharedPreferences("version_update", MODE_PRIVATE).edit().putBoolean("update_to_v32_suc", false).commit();
                    break;
                case 38:
                    getSharedPreferences("version_update", MODE_PRIVATE).edit().putBoolean("migrate_theme_resources_suc", false).commit();
                    break;
                case 39:
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            // The cache is cleared before the index is rebuilt, in that order, on
                            // the background executor.
                            LyricManager.getInstance().clearCache();
                            LyricManager.getInstance().rebuildIndex();
                        }
                    });
                    break;
                case 44:
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Sums the recent-song count, the shared playlist count, the token
                            // number and half the settings length rounded up; only a positive sum
                            // triggers the refresh with the token number minus that sum.
                            int i = dataManager.getRecentListenSongCount();
                            i += CloudClient.getInstance().getUserSharedPlayList().size();
                            i += dataManager.getTokenNum();
                            i += (dataManager.getSettings().length + 1)/2;
                            if(i > 0) {
                                dataManager.refreshTokenNumFavorInSource(dataManager.getTokenNum() - i);
                            }
                        }
                    });
                    break;
                case 46:
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            dataManager.migrateMusicId();
                        }
                    });
                    break;
                case 47:
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileUtils.delete(AppConstants.OLD_LYRIC_FILE);
                                FileUtils.delete(AppConstants.OLD_TRANSLATION_FILE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 49:
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            LyricManager.getInstance().clearCache();
                        }
                    });
                    break;
                case 60:
                    // Copies the last login account into the login_record store when it is not
                    // empty.
                    String account = NeteaseMusicUtils.getPreferences().getString("loginSucAccount", null);
                    if(!TextUtils.isEmpty(account)) NeteaseMusicApplication.getInstance().getSharedPreferences("login_record", MODE_PRIVATE).edit().putString("email", account).apply();
                    ThemeManager tm = ThemeManager.getInstance(getInstance());
                    // An invalid theme is reset in the same way as in migrateTo58.
                    if(!tm.isThemeValid()) {
                        ThemeColors.applyTheme(0, -3, "", 0);
                        tm.resetTheme();
                    }
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            File tmp = new File(getCacheDir(), "version_update");
                            // Each version_update entry is deleted only when it is a regular file.
                            if(tmp.exists() && tmp.isFile()) tmp.delete();
                            File tmp_path = new File(AppConstants.ROOT_DIR, "version_update");
                            if(tmp_path.exists() && tmp_path.isFile()) tmp_path.delete();
                        }
                    });
                    ToastUtil.show(R.string.deleteOldThemeToast);
                    break;
                case 61:
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            File dir = new File(AppConstants.THEME_DIR);
                            if(!dir.exists()) return;
                            File[] files = dir.listFiles();
                            if(files == null) return;
                            // strip the leading zero from purely numeric file names
                            for(File file : files) {
                                // Only purely numeric names starting with '0' are renamed, and
                                // only one zero is removed: "0123" becomes "123" and "007" becomes
                                // "07".
                                if(file.getName().matches("\\d+") && file.getName().charAt(0) == '0') {
                                    file.renameTo(new File(AppConstants.THEME_DIR, file.getName().substring(1)));
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed after super.attachBaseContext, when the base context exists, and
        // before onCreate loads any classes.
        MultiDex.install(this);
    }

    /**
     * Static switch set by enableFlag and disableFlag and read through getFlag; nothing else here
     * reads or writes it.
     */
    private static boolean sFlag = false;

    public static boolean getFlag() {
        return sFlag;
    }

    public static void enableFlag() {
        sFlag = true;
    }

    public static void disableFlag(){
        sFlag = false;
    }

}
