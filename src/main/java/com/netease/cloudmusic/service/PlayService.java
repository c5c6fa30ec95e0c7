/*
 * Runs music playback as an Android Service. Intents from onStartCommand, Messenger messages from
 * a bound client and system callbacks are mostly turned into messages for playerHandler on a
 * background HandlerThread, which drives an AudioPlayer or, in DLNA mode, the DlnaController. The
 * play queue lives in static fields (playList, currentPlayInfo, playState, mediaPlayer) that the
 * static query helpers read, while currentPlayerList decides which entry comes next.
 * restorePlayState builds the queue from an intent or from saved preferences and starts
 * playNextMusic, which tries startPlayMusic on candidates until one starts; startPlayMusic picks a
 * cached file, a downloaded file or a streaming URL and posts the prepare. State changes go
 * through sendPlayEvent, which passes each event to the widget, notification, lock screen, float
 * lyric and bound client.
 */
package com.netease.cloudmusic.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.facebook.common.executors.HandlerExecutorServiceImpl;
import com.facebook.datasource.DataSource;
import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.activity.RedirectActivity;
import com.netease.cloudmusic.database.DatabaseManager;
import com.netease.cloudmusic.database.dao.record.RadioStatsManager;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.meta.SongFile;
import com.netease.cloudmusic.meta.virtual.LocalMusicInfo;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.meta.virtual.ResourceInfo;
import com.netease.cloudmusic.module.appwidget.WidgetHandler;
import com.netease.cloudmusic.module.floatlyric.FloatLyricManager;
import com.netease.cloudmusic.module.musicurl.MusicUrlProvider;
import com.netease.cloudmusic.module.playlist.PlayerList;
import com.netease.cloudmusic.module.playlist.PlayerListFactory;
import com.netease.cloudmusic.module.playlist.ProgramPlayerList;
import com.netease.cloudmusic.module.playstats.PlayStatsManager;
import com.netease.cloudmusic.receiver.MediaButtonEventReceiver;
import com.netease.cloudmusic.service.player.AudioPlayer;
import com.netease.cloudmusic.service.player.PlayerFactory;
import com.netease.cloudmusic.service.upgrade.UpgradeTask;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.AudioMetaReader;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.FileUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.JsonArrayUtils;
import com.netease.cloudmusic.utils.MusicProxy;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.PlaybackTaskManager;
import com.netease.cloudmusic.utils.ReflectUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.dlna.DlnaController;
import com.netease.cloudmusic.utils.dlna.DlnaListener;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;

/**
 * Implements DlnaListener so the DlnaController can report remote-device events back here. Each of
 * those callbacks either forwards an event code through sendPlayEvent or posts a runnable to
 * mainHandler or playerHandler, so DLNA work does not run on the controller's calling thread.
 */
public class PlayService extends Service implements DlnaListener {

    /**
     * Name of the private preferences file. It holds currentMusicId, currentPosition (stored as
     * "musicId positionMs"), playType, playMode and position, which restorePlayState reads back
     * when there is no new content to play.
     */
    private static final String SHARED_PREFERENCES_PLAY_STATE_KEY = "player_playlist_cache";
    /**
     * Key under which the last play list content is cached; restorePlayState reads it with
     * readCachedObject when it restores a list that is not personal FM.
     */
    private static final String PLAY_LIST_CONTENT_KEY = "player_playlist_content_cache";

    /**
     * Intent actions that onStartCommand matches. The notification buttons (through
     * buildActionIntent) and the static helpers such as sendAction start this service with them.
     */
    private static final String ACTION_STOP_SERVICE = "com.netease.cloudmusic.STOPPLAY";
    private static final String ACTION_CLOSE_LYRIC = "com.netease.cloudmusic.LYRIC";
    private static final String ACTION_TOGGLE_PLAYBACK = "com.netease.cloudmusic.TOGGLEPAUSE";
    private static final String ACTION_TOGGLE_FAVOR = "com.netease.cloudmusic.STAR";
    private static final String ACTION_MEDIA_NEXT = "com.netease.cloudmusic.PLAYNEXT";
    private static final String ACTION_MEDIA_PREV = "com.netease.cloudmusic.PLAYPREV";
    /**
     * Used as the extra key of AUTOCLOSE_SETTING rather than as an action: its long value is the
     * auto-close delay in milliseconds, and -1 clears the setting.
     */
    private static final String ACTION_CLEAR_AUTO_CLOSE = "autocloseTime";
    private static final String AUTOCLOSE_SETTING = "com.netease.cloudmusic.AUTOCLOSE_SETTING";
    private static final String ACTION_VOLUME_DECREASE = "com.netease.cloudmusic.VOLUME_DECREASE";
    private static final String ADD_NEXT_PLAY = "com.netease.cloudmusic.ADD_NEXT_PLAY";
    private static final String ADD_NEXT_PLAY_BY_MID = "com.netease.cloudmusic.ADD_NEXT_PLAY_NOW";
    private static final String PLAY = "com.netease.cloudmusic.PLAY";
    private static final String PAUSE = "com.netease.cloudmusic.PAUSE";
    private static final String STAR_PROGRAM = "com.netease.cloudmusic.LIKE_PROGRAM";
    private static final String TRASH_FM = "com.netease.cloudmusic.TRASH";
    private static final String CHANGE_PLAYMODE = "com.netease.cloudmusic.CHANGEPLAYMODE";
    private static final String DLNA_SWITCH = "com.netease.cloudmusic.DLNA_SWITCH";

    /**
     * The gone and visual actions are also registered with floatLyricReceiver in
     * registerReceivers, so they arrive both as broadcasts and through onStartCommand.
     */
    private static final String FLOAT_GONE_LYRIC = "com.netease.cloudmusic.GONEKLOATLYRIC";
    private static final String FLOAT_VISUAL_LYRIC = "com.netease.cloudmusic.VISUALKLOATLYRIC";
    private static final String FLOAT_UNLOCK_LOATLYRIC = "com.netease.cloudmusic.UNLOCKLOATLYRIC";
    private static final String DLNA_CHANGE_VOLUME_DELAY = "com.netease.cloudmusic.DLNA_CHANGE_VOLUME_DELAY";

    private static final String CLEAR_SONGURLINFO_CACHE = "com.netease.cloudmusic.CLEAR_SONGURLINFO_CACHE";

    private static final String CLEAR_RADIO_LEFT_MUSICS = "com.netease.cloudmusic.CLEAR_RADIO_LEFT_MUSICS";
    private static final String RELOAD_SONGPRIVILEGE = "com.netease.cloudmusic.RELOAD_SONGPRIVILEGE";

    /**
     * startForeground is always called with this id, so each notification update replaces the one
     * notification.
     */
    private static final int NOTIFY_ID = 1;
    /**
     * Every notification PendingIntent shares this request code; with FLAG_UPDATE_CURRENT the
     * pending intents are told apart by action, and a rebuilt intent for the same action replaces
     * the earlier extras, such as the music id of the star button.
     */
    private static final int REQID_TASK = 10002;

    /**
     * Static so the static helpers (isPlaying, getPlayerPosition) can reach it; startPlayMusic
     * releases the old instance and assigns a new one for every music it starts locally.
     */
    static AudioPlayer mediaPlayer;
    /**
     * Snapshot of what is playing, written by updateCurrentInfo and read by the static helpers;
     * null before any list has been set and after clearPlayback or onDestroy.
     */
    static PlayState currentPlayInfo = null;
    /**
     * Set by stopPlayer and cleared whenever playback starts or resumes; isPausedByUser uses it to
     * tell a pause from an idle player.
     */
    static boolean playStopped = false;
    /**
     * Becomes false when MusicProxy.create throws in onCreate; startPlayMusic then streams the
     * MusicUrlProvider URL instead of a proxy URL, and in DLNA mode a downloaded file gets an
     * empty URL.
     */
    static boolean proxyAvailable = true;
    /**
     * Content too large for an intent extra is parked here; restorePlayState only accepts it when
     * the intent's contentId equals its hashCode, and several entry points consume it by setting
     * it back to null.
     */
    private static Serializable pendingContent = null;
    static DlnaController dlnaController = new DlnaController();
    /**
     * Seek target in milliseconds that waits until the player is prepared; while nonzero,
     * getPlayPosition reports it instead of the player's own position.
     */
    static int pendingSeekPosition = 0;
    static List<MusicInfo> playList = new ArrayList<>();
    /**
     * 5 is the idle value (isPlaybackActive is false only then); startPlayMusic sets 1 before the
     * prepare is posted, and stopPlayer pauses the player only in state 2.
     */
    static int playState = 5;
    /**
     * Music id to the set of (bitrate, md5) pairs of cached copies; isCachedSong needs a non-empty
     * set, and startPlayMusic picks an entry from it when there is no bitrateMap record.
     */
    static ConcurrentHashMap<Long, Set<Pair<Integer, String>>> bitrateCache = new ConcurrentHashMap<>();

    /**
     * Message set when a music can't be played; reportPendingError sends it with event 100 and
     * clears it, and playOrReportError prefers it over the generic errors.
     */
    String pendingError;
    private AlbumLoadTask albumLoadTask;
    private PlaylistLoadTask playlistLoadTask;
    private PrivilegeLoadTask privilegeTask;
    private MusicInfoTask musicInfoTask;
    private ProgramInfoTask programInfoTask;
    /**
     * Reached from other classes of the package; nothing here assigns it.
     */
    BackgroundTask backgroundTask;
    private BecomingNoisyReceiver noisyReceiver;
    private HandlerThread remoteViewThread;
    private DataSource lockScreenArtwork;
    private UpgradeTask upgradeTask;
    FmPlayer fmPlayer;
    ComponentName mediaButtonReceiverName;
    AudioManager audioManager;
    Notification notification;
    /**
     * Pixel size read from resources in onCreate.
     */
    int statusBarCoverSize;
    private DataSource notificationCoverSource;
    Handler remoteControlHandler;
    RemoteControlClient remoteControlClient;
    private SharedPreferences.OnSharedPreferenceChangeListener remoteSettingsListener;
    private int lockScreenSupport;
    HandlerThread playerThread;
    private Handler widgetHandler;
    private Handler notifyHandler;
    PlayerHandler playerHandler;
    private Handler timerHandler;
    private Messenger clientMessenger;
    MusicProxy musicProxy;
    private PlayerList currentPlayerList;
    private BroadcastReceiver widgetReceiver = new AppWidgetUpdateReceiver(this);
    /**
     * Matched music id to a bitrate; sendMusicChange puts it in the event 51 payload, and 0 is
     * sent when the id is missing or a program plays.
     */
    HashMap<Long, Integer> playedBitrates = new HashMap<>();
    /**
     * Cleared each time restorePlayState builds a new list.
     */
    HashMap<Long, Boolean> downloadFlags = new HashMap<>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Ids of unmatched local files for which sendMusicChange skips starting a MusicInfoTask;
     * cleared with each new list.
     */
    Set<Long> ignoredIds = new HashSet<>();
    /**
     * -1 means no seek is in flight; seekTo stores the clamped target, and startPlayMusic resets
     * it to -1.
     */
    int seekTarget = -1;
    /**
     * Milliseconds known to be available: the whole duration when the file is fully local, 0 when
     * streaming or after a failure.
     */
    int downloadedDuration = 0;
    long playStartTime = 0L;
    boolean preparing = false;
    boolean resumeAfterFocusLoss = false;
    /**
     * Programs of the current radio list; restorePlayState fills it and playList then holds each
     * program's main song in the same order.
     */
    List<Program> programList = new ArrayList<>();
    /**
     * Ids of every entry in playList; playNextMusic copies it to know when each entry has failed
     * once.
     */
    Set<Long> playListIds = new HashSet<>();
    /**
     * Mode 1 is WIFI_MODE_FULL; startPlayMusic acquires it for every play type except 4, and
     * stopPlayer, stopPlayerState and onDestroy release it.
     */
    private WifiManager.WifiLock wifiLock = ((WifiManager) NeteaseMusicApplication.getInstance().getSystemService("wifi"))
            .createWifiLock(1, "cloudMusicWifilock");
    boolean lockScreenEnabled = false;
    /**
     * restorePlayState accepts only types 1, 2, 4 and 6 and throws for any other, so 3 stands only
     * until the first list is set.
     */
    int playType = 3;
    /**
     * restorePlayState accepts only modes 1, 2 and 3 and forces 1 for program lists; 0 stands only
     * until then.
     */
    int playMode = 0;
    private PhoneListener phoneStateListener = new PhoneListener(this);
    /**
     * Network type recorded on each playNextMusic call.
     */
    private int lastNetworkFlag = 0;
    private BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);
    private BroadcastReceiver starReceiver = new StarMusicReceiver(this);
    private BroadcastReceiver playbackReceiver = new PlaybackActionReceiver(this);
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    private BroadcastReceiver floatLyricReceiver = new FloatLyricReceiver(this);
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private BroadcastReceiver downloadStateReceiver = new DownloadStateReceiver(this);
    private BroadcastReceiver musicChangedReceiver = new MusicChangedReceiver(this);
    private BroadcastReceiver downloadListReceiver = new DownloadListReceiver(this);
    private BroadcastReceiver songUpdateReceiver = new SongUpdateReceiver(this);
    private BroadcastReceiver themeChangeReceiver = new ThemeChangeReceiver(this);
    private BroadcastReceiver userLoginReceiver = new LoginReceiver(this);
    private BroadcastReceiver userLogoutReceiver = new LogoutReceiver(this);
    private BroadcastReceiver mediaMountReceiver = new MediaMountReceiver(this);
    private BroadcastReceiver tclStopReceiver = new TclStopReceiver(this);
    /**
     * Receives the messages of bound clients, since onBind wraps it in the returned Messenger.
     */
    Handler mainHandler = new MainHandler(this);
    /**
     * Posted by startPlayMusic one second after the prepare and removed each time playback stops,
     * restarts or a new list is set.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    /**
     * Together with lastMusicId this lets dispatchEvent drop a repeated event 51 for the same
     * music and play type; resetPlayTime zeroes both so the next one goes through.
     */
    private int lastPlayType = 0;
    private long lastMusicId = 0L;
    /**
     * Volatile because it is read on the threads that send events; while true, event 51 reaches
     * neither the widget handler nor the float lyric.
     */
    volatile boolean dispatchSuspended = false;
    boolean foreground = false;
    /**
     * Cached answer of DeviceUtils.hasDarkNotificationBar: 0 not asked yet, 1 dark, -1 not dark.
     */
    private int darkNotificationState = 0;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsChangeListener(this);
    /**
     * Separate from lastPlayType and lastMusicId so the lock screen and the widget drop duplicates
     * of event 51 independently; resetRemoteState zeroes these two.
     */
    private int remoteLastPlayType = 0;
    private long remoteLastMusicId = 0L;
    /**
     * lockScreenEnabled is read from NeteaseMusicUtils only on the first updateRemoteControl call,
     * then this turns false.
     */
    private boolean remoteCheckNeeded = true;
    /**
     * Music or program id to a file record from the music file DAO: element 0 is a path or name
     * string and element 1 a bitrate Integer. restorePlayState replaces the whole map for each new
     * list, and isMusicCached only checks for a key.
     */
    ConcurrentHashMap<Long, Object[]> bitrateMap = new ConcurrentHashMap<>();

    // An older version of a known app that is still running keeps stealing the audio focus
    private boolean isConflictingAppPlaying() {
        // Walks every installed package; CONFLICTING_APP_VERSIONS maps a process name to a version
        // code, and only packages installed below that version are checked against the running
        // processes.
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null) {
                continue;
            }
            Integer minVersion = AppConstants.CONFLICTING_APP_VERSIONS.get(info.applicationInfo.processName);
            if (minVersion == null || info.versionCode >= minVersion.intValue()) {
                continue;
            }
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) getSystemService("activity"))
                    .getRunningAppProcesses()) {
                // Prefix match, so any running process whose name starts with the package's
                // process name, for example one of its sub-processes, counts as running.
                if (process.processName.startsWith(info.applicationInfo.processName)) {
                    Log.d("PlayService",
                            "onAudioFocusChange, ignore audioFocusChange:" + info.versionCode + "," + info.versionName
                            + "," + info.applicationInfo.packageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only acts on the local player: in DLNA mode the sound comes from the remote device, so focus
     * changes are ignored. force skips the check for the conflicting app on a permanent loss.
     */
    private void handleAudioFocusChange(int focusChange, boolean force) {
        Log.d("PlayService", "onAudioFocusChange, focusChange:" + focusChange + "," + force + "," + resumeAfterFocusLoss);
        if (mediaPlayer != null && !dlnaController.isDlnaMode()) {
            switch (focusChange) {
                // Ducking lowers the volume instead of pausing, and the resume flag is cleared
                // because playback never stopped.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    resumeAfterFocusLoss = false;
                    mediaPlayer.setLowVolume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    // pausePlayback goes through sendPauseMessage, which resets
                    // resumeAfterFocusLoss to false, so the flag is read before and written back
                    // after. An earlier transient loss that already set it keeps it true, even
                    // though the player is paused by then.
                    boolean wasPlaying = resumeAfterFocusLoss ? true : isPlaying();
                    pausePlayback(false);
                    resumeAfterFocusLoss = wasPlaying;
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Without force, a permanent loss is ignored while the conflicting app is
                    // running, so it can't pause playback here.
                    if (!force && isConflictingAppPlaying()) {
                        break;
                    }
                    pausePlayback(false);
                    resumeAfterFocusLoss = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resumeAfterFocusLoss) {
                        resumePlayback();
                    } else if (!playerHandler.hasMessages(36)) {
                        mediaPlayer.restoreVolume();
                    }
                    resumeAfterFocusLoss = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the float lyric again when FloatLyricManager reports it showing and the lock-screen
     * lyric option is off.
     */
    final void showFloatLyricIfNeeded() {
        if (FloatLyricManager.isShowing() && !AccountPrefs.isLockScreenLyricEnabled()) {
            toggleFloatLyric(true);
        }
    }

    public static boolean isPlaybackActive() {
        return playState != 5;
    }

    /**
     * Play types 2 and 4 count as songs; false when nothing has been set yet.
     */
    public static boolean isSongType() {
        PlayState info = getCurrentPlayInfo();
        return info != null && (info.playType == 2 || info.playType == 4);
    }

    public static boolean isIdleOrSongType() {
        return hasNoPlayerState() || isSongType();
    }

    public static int getPlayType() {
        return currentPlayInfo == null ? 0 : currentPlayInfo.playType;
    }

    public static boolean isRadioType() {
        return getPlayType() == 1;
    }

    public static boolean isPersonalFm() {
        return getPlayType() == 6;
    }

    /**
     * True only when no play info exists and the player is idle (state 5).
     */
    public static boolean hasNoPlayerState() {
        return getCurrentPlayInfo() == null && !isPlaybackActive();
    }

    /**
     * Paused by stopPlayer: playStopped is set while the player state has not fallen back to idle.
     */
    public static boolean isPausedByUser() {
        return playStopped && playState != 5;
    }

    public static boolean isPausedOrStopped() {
        return isPausedByUser() || playState == 5;
    }

    /**
     * Asks the DLNA controller in DLNA mode, otherwise the local player; an IllegalStateException
     * from a player in the wrong state counts as not playing.
     */
    public static boolean isPlaying() {
        boolean playing = false;
        if (dlnaController.isDlnaMode()) {
            playing = dlnaController.isPlaying();
        } else {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playing = true;
                }
            } catch (IllegalStateException e) {
            }
        }
        return playing;
    }

    public static boolean isDlnaActive() {
        return dlnaController.isDlnaMode();
    }

    /**
     * A music counts as cached only when it has at least one (bitrate, md5) entry.
     */
    public static boolean isCachedSong(long mid) {
        return bitrateCache != null &&
                bitrateCache.containsKey(mid) &&
                bitrateCache.get(mid).size() > 0;
    }

    public static PlayState getCurrentPlayInfo() {
        return currentPlayInfo;
    }

    /**
     * A local file matched to an online song is found by either its own id or its match id; a null
     * info matches any source, otherwise source type and source id must both match.
     */
    public static boolean isCurrentSource(long id, PlayExtraInfo info) {
        return currentPlayInfo != null && (currentPlayInfo.musicId == id
                || currentPlayInfo.matchId == id) &&
                (info == null || (info.getSourceType() == currentPlayInfo.sourceType &&
                        info.getSourceId() == currentPlayInfo.sourceId));
    }

    public static ArrayList<MusicInfo> getPlayList() {
        // Returns a new list, so callers can iterate it while the service changes playList.
        return new ArrayList<MusicInfo>(playList);
    }

    public static int getCurrentIndex() {
        return currentPlayInfo == null ? 0 : currentPlayInfo.index;
    }

    /**
     * @return 0: source id, 1: source type, 2: music or program id
     */
    public static long[] getSourceIds(PlayExtraInfo sourceInfo) {
        // For a radio program with no sourceInfo, radioId 7 and programId 9 this gives {7, 2, 9};
        // for a song with musicId 5 and no sourceInfo it gives {0, 0, 5}. A given sourceInfo
        // replaces the first two values.
        return new long[]{
                sourceInfo != null ? sourceInfo.getSourceId() :
                        currentPlayInfo != null && currentPlayInfo.playType == 1
                                ? currentPlayInfo.radioId : 0L,
                sourceInfo != null ? (long) sourceInfo.getSourceType() :
                        currentPlayInfo != null && currentPlayInfo.playType == 1
                                ? 2 : 0,
                currentPlayInfo == null
                        ? 0L
                        : (currentPlayInfo.playType == 1
                        ? currentPlayInfo.programId : currentPlayInfo.musicId),
        };
    }

    public static boolean isCurrentRadio(long radioId) {
        return currentPlayInfo != null && currentPlayInfo.radioId == radioId;
    }

    public static boolean isCurrentProgram(long programId) {
        return currentPlayInfo != null && currentPlayInfo.programId == programId;
    }

    public static int getPlayPosition() {
        int position;
        // Idle, preparing or missing player all report the pending seek or 0, because the player
        // has no valid position then.
        if (mediaPlayer == null
                || playState == 5
                || playState == 1
        ) {
            // a pending seek is applied after the player is prepared
            position = pendingSeekPosition != 0 ? pendingSeekPosition : 0;
        } else if (pendingSeekPosition != 0) {
            position = pendingSeekPosition;
        } else if (dlnaController.isDlnaMode()) {
            position = dlnaController.getPosition();
        } else {
            position = getPlayerPosition();
        }
        return position;
    }

    public static void setPendingContent(Serializable o) {
        // Paired with the contentId extra that restorePlayState compares against this object's
        // hashCode.
        pendingContent = o;
    }

    /**
     * Small image, half the size of the normal one.
     */
    public static String getSmallImageUrl(String imageUrl) {
        int size = AppConstants.IMAGE_WIDTH / 2;
        return NeteaseMusicUtils.getResizedImageUrl(imageUrl, size, size);
    }

    public static String getImageUrl(String imageUrl) {
        // Resized to AppConstants.IMAGE_WIDTH by IMAGE_HEIGHT; updateLockScreen loads lock screen
        // artwork with this URL.
        return NeteaseMusicUtils.getResizedImageUrl(imageUrl, AppConstants.IMAGE_WIDTH, AppConstants.IMAGE_HEIGHT);
    }

    @Override
    public void onDlnaDevicesFound(List<Device> devices) {
        // Event 108 carries an array with the device list, the current device name, the volume and
        // the maximum volume.
        sendPlayEvent(108, 0, 0, new Object[]{devices, dlnaController.getDeviceName(),
                Integer.valueOf(dlnaController.getVolume()), Integer.valueOf(dlnaController.getMaxVolume())});
    }

    @Override
    public void onDlnaPlay() {
        sendPlayEvent(115, 0, 0, null);
        // Event 115 goes out at once; the rest of the play handling is posted to the main thread.
        mainHandler.post(new DlnaPlayRunnable(this));
    }

    @Override
    public void onDlnaPause() {
        mainHandler.post(new DlnaPauseRunnable(this));
    }

    @Override
    public void onDlnaSeek() {
        // Runs the seek handling on the player thread, where the other player messages run.
        playerHandler.post(new DlnaSeekRunnable(this));
    }

    @Override
    public void onDlnaStopped() {
    }

    @Override
    public void onDlnaVolume(int curVol) {
        // Event 111 carries the new volume in tip and the maximum volume in code.
        sendPlayEvent(111, curVol, dlnaController.getMaxVolume(), null);
    }

    @Override
    public void onDlnaError() {
        mainHandler.post(new DlnaErrorRunnable(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PlayService", "in onBind");
        // Each bind gets a fresh Messenger over the same mainHandler, so the messages of every
        // client arrive on the main thread.
        Messenger messenger = new Messenger(mainHandler);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("PlayService", "in onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Routes the message codes that clients send: a few are handled here, most are forwarded with
     * their arguments to playerHandler, and unknown codes are dropped.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                StatUtils.log("g118");
                resumePlayback();
                break;
            case 2:
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(2, msg.arg1, 0));
                }
                break;
            case 3:
                handleStop(true);
                break;
            case 4:
                // arg1 of 0 means the next or previous change is announced with an event.
                handleNext(true, msg.arg1 == 0);
                break;
            case 5:
                playPrev(msg.arg1 == 0);
                break;
            case 6:
                StatUtils.log("g118");
                pausePlayback(false);
                break;
            case 9:
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(9, msg.arg1, 0));
                }
                break;
            case 16:
            case 17:
            case 18:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
                }
                break;
            // The cases fall through: codes from 21 to 118 first drop a queued 111 and a queued
            // 112, code 112 drops only a queued 112, and then every one of them is queued. A 111
            // that arrives while an older 111 and 112 wait thus leaves just itself in the queue.
            case 21:
            case 22:
            case 58:
            case 109:
            case 110:
            case 111:
            case 118:
                if (playerHandler != null) {
                    playerHandler.removeMessages(111);
                }
                // fall through
            case 112:
                if (playerHandler != null) {
                    playerHandler.removeMessages(112);
                }
                // fall through
            case 113:
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
                }
                break;
            case 51:
                // The replyTo of message 51 becomes the one client that sendPlayEvent answers; a
                // later 51 from another client replaces it.
                clientMessenger = msg.replyTo;
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(51, msg.arg1, msg.arg2, msg.obj));
                }
                break;
            case 53:
            case 55:
            case 59:
            case 60:
                if (playerHandler != null) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
                }
                break;
            case 105:
                // Only the registered client can unregister itself, so a stale unregister from an
                // older client leaves a newer one in place.
                if (clientMessenger != null && clientMessenger.equals(msg.replyTo)) {
                    clientMessenger = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the player is not already playing, audio focus, the media button receiver and the
     * remote control client are registered again, because stopPlayer or stopPlayerState may have
     * given them up.
     */
    final void resumePlayer() {
        playStopped = false;
        if (mediaPlayer != null) {
            if (!isPlaying()) {
                requestAudioFocus();
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverName);
                if (remoteControlClient != null) {
                    audioManager.registerRemoteControlClient(remoteControlClient);
                }
            }
            try {
                // A start on a player in the wrong state throws IllegalStateException; it is
                // swallowed, and then neither the resume flag nor the wake lock changes.
                mediaPlayer.start();
                resumeAfterFocusLoss = false;
                setWakeLock(true);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Sends event 50 with s and code, then stores s as the position in currentPlayInfo.
     */
    private void sendPlayStateChange(int s, int code, boolean tag) {
        playStartTime = 0L;
        sendPlayEvent(50, s, code, Boolean.valueOf(tag));
        updateCurrentInfo(s);
    }

    /**
     * Placeholder state used before the first FM song is known: the play type is copied and the
     * music and artist names are the "unknown" string.
     */
    final void initPlayState() {
        currentPlayInfo = new PlayState();
        currentPlayInfo.playType = playType;
        currentPlayInfo.artistName = currentPlayInfo.musicName = NeteaseMusicApplication.getInstance().getResources()
                .getString(R.string.unknown);
    }

    private void updateCurrentInfo(int progress) {
        updateCurrentInfo(getCurrentMusic(), getCurrentListIndex(), progress);
    }

    /**
     * A null music leaves currentPlayInfo as it is. Position, index, bitrate, match id and file
     * path are refreshed on each call, but names, cover and ids are rebuilt only when the music id
     * or the play type changed, so progress updates keep them.
     */
    private void updateCurrentInfo(MusicInfo musicInfo, int listIndex, int progress) {
        if (musicInfo != null) {
            if (currentPlayInfo == null) {
                currentPlayInfo = new PlayState();
            }
            currentPlayInfo.position = progress;
            currentPlayInfo.index = listIndex;
            currentPlayInfo.bitrate = musicInfo.getCurrentBitRate();
            boolean playTypeChanged = currentPlayInfo.playType != playType;
            currentPlayInfo.playType = playType;
            currentPlayInfo.matchId = 0L;
            currentPlayInfo.filePath = null;
            if (musicInfo instanceof LocalMusicInfo) {
                currentPlayInfo.matchId = ((LocalMusicInfo) musicInfo).getMatchId();
                currentPlayInfo.filePath = ((LocalMusicInfo) musicInfo).getFilePath();
            }
            // A local file matched to an online song keeps its own negative id here, so changing
            // the match does not rebuild the names.
            if (currentPlayInfo.musicId != musicInfo.getId() || playTypeChanged) {
                if (musicInfo.getMusicSource() != null) {
                    currentPlayInfo.sourceType = musicInfo.getMusicSource().getSourceType();
                    currentPlayInfo.sourceId = musicInfo.getMusicSource().getSourceId();
                }
                currentPlayInfo.duration = musicInfo.getDuration();
                currentPlayInfo.musicName = musicInfo.getMusicNameAndTransNames(null, Boolean.valueOf(false))
                        .toString();
                currentPlayInfo.artistName = musicInfo.getSingerName();
                currentPlayInfo.albumName = musicInfo.getAlbumName();
                currentPlayInfo.musicId = musicInfo.getId();
                currentPlayInfo.coverUrl = "";
                currentPlayInfo.innerCoverUrl = "";
                // Cleared first so a song that follows a program doesn't keep the program's radio
                // and program ids.
                currentPlayInfo.radioId = currentPlayInfo.programId = 0L;
                currentPlayInfo.privateCloudNotMatch = musicInfo.isPrivateCloudNotMatchMusic();
                currentPlayInfo.cloudSongUserId = musicInfo.getCloudSongUserId();
                // Only local lists (type 4) have an album image embedded in the file; notification
                // and lock screen load it in preference to coverUrl.
                if (playType == 4 && musicInfo instanceof LocalMusicInfo) {
                    String image = ((LocalMusicInfo) musicInfo).getInnerAlbumImage();
                    currentPlayInfo.innerCoverUrl = image;
                }
                // Types 2, 4 and 6 use the album image; programs (type 1) take cover, radio id,
                // program id and liked state from the current program instead.
                if (playType == 2
                        || playType == 4
                        || playType == 6
                ) {
                    if (musicInfo.getAlbum() != null) {
                        currentPlayInfo.coverUrl = musicInfo.getAlbum()
                                .getImage();
                    }
                } else if (playType == 1) {
                    Program p = getCurrentProgram();
                    if (p != null) {
                        currentPlayInfo.coverUrl = p.getCoverUrl();
                        if (p.getRadio() != null) {
                            currentPlayInfo.radioId = p.getRadio().getRadioId();
                        }
                        currentPlayInfo.programId = p.getId();
                        currentPlayInfo.liked = p.isLiked();
                    }
                }
            }
        }
    }

    /**
     * For event 16 the bundle carries a ResourceInfo's id and praised state, for event 29 a
     * Program's id and liked state; other events send no bundle. The event then goes to the
     * widget, notification, lock screen and float lyric, and last to the client with musicInfo as
     * obj.
     */
    private void sendPlayEvent(int type, int tip, int code, Object musicInfo) {
        Bundle bundle = null;
        if (type == 16) {
            bundle = new Bundle();
            bundle.putLong("id", ((ResourceInfo) musicInfo).getResourceId());
            bundle.putBoolean("isLiked",
                    ((ResourceInfo) musicInfo).isPraised());
        }
        if (type == 29 && musicInfo != null) {
            bundle = new Bundle();
            bundle.putLong("id", ((Program) musicInfo).getId());
            bundle.putBoolean("isLiked", ((Program) musicInfo).isLiked());
        }
        dispatchEvent(type, tip, code, bundle);
        onPlayEventBundle(type, bundle);
        updateRemoteControl(type);
        notifyFloatLyric(type);
        // Error 103 with no bound client and the app visible is shown by a posted
        // PlayErrorRunnable, since no client will display it.
        if (type == 103 && clientMessenger == null && NeteaseMusicUtils.isAppVisible()) {
            mainHandler.post(new PlayErrorRunnable(this));
        }
        if (clientMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = type;
                message.arg1 = tip;
                message.arg2 = code;
                message.obj = musicInfo;
                // A RemoteException or a NullPointerException from a client that went away is
                // printed and ignored, so the service keeps running.
                clientMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyFloatLyric(int type) {
        // Event 51 is skipped while dispatch is suspended, and nothing is sent before the float
        // lyric has been created.
        if ((!dispatchSuspended || type != 51) && FloatLyricManager.isCreated()) {
            FloatLyricManager.getInstance().onPlayEvent(type);
        }
    }

    /**
     * Event 51 is deduplicated: with the same play type and music id as the last one, or no
     * current music, the widget gets nothing. For a program a new event 51 also queues message 16
     * on the player thread.
     */
    private void dispatchEvent(int type, int tip, int code, Bundle bundle) {
        if (!dispatchSuspended || type != 51) {
            if (type == 51) {
                MusicInfo music = getCurrentMusic();
                // the same music of the same play type was already dispatched
                if (music == null || playType == lastPlayType && music.getId() == lastMusicId) {
                    return;
                }
                lastPlayType = playType;
                lastMusicId = music.getId();
                if (playType == 1) {
                    playerHandler.sendMessage(playerHandler.obtainMessage(16, 0, 0, null));
                }
            }
            sendMessageToHandler(type, tip, code, bundle);
        }
    }

    final void sendMessageToHandler(int type, int tip, int code, Bundle bundle) {
        if (widgetHandler != null) {
            // The service itself goes along as obj, and the bundle, which may be null, as data.
            Message msg = widgetHandler.obtainMessage(type, tip, code, this);
            msg.setData(bundle);
            // These events supersede what is queued, so all pending widget work is cleared first
            // and a stale update can't follow a newer one.
            if (type == 6 || type == 8 || type == 51 || type == 0) {
                widgetHandler.removeCallbacksAndMessages(null);
            }
            widgetHandler.sendMessage(msg);
        }
    }

    /**
     * Zeroing both makes dispatchEvent pass the next event 51 even for the same music.
     */
    final void resetPlayTime() {
        lastMusicId = 0L;
        lastPlayType = 0;
    }

    final void postTimerUpdate() {
        notifyHandler.post(new NotificationRefreshRunnable(this));
    }

    /**
     * Only these events change the notification; the rebuild runs on notifyHandler, which shares
     * remoteViewThread with the widget handler.
     */
    private void onPlayEventBundle(final int type, final Bundle bundle) {
        if (type == 6 || type == 8 || type == 12 || type == 25 || type == 26 || type == 125 || type == 126
                || type == 29 || type == 16) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateNotificationView(type, bundle);
                }
            });
        }
    }

    /**
     * Takes a local copy of currentPlayInfo so a reset to null on another thread can't hit it
     * halfway. Most events rebuild the notification; star, lyric and like toggles (25, 26, 125,
     * 126, 29, 16) only swap one icon.
     */
    private void updateNotificationView(int type, Bundle bundle) {
        PlayState playInfo = currentPlayInfo;
        if (playInfo == null) {
            return;
        }
        if (type == 51 && playType == 1) {
            playerHandler.sendMessage(playerHandler.obtainMessage(16, 0, 0, null));
        }
        // Dark if the notificationBackground setting is 1 or the device's notification bar is
        // dark.
        boolean darkNotification = NeteaseMusicUtils.getSettings().getInt("notificationBackground", 0) == 1
                || isDarkNotification();
        String pkg = getPackageName();
        if (type != 25 && type != 26 && type != 29 && type != 16 && type != 125 && type != 126) {
            Intent intent = new Intent(this, RedirectActivity.class);
            intent.setData(NeteaseMusicUtils.buildPageUri("player"));
            PendingIntent retContentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // One Notification object is kept and refilled on each rebuild.
            if (notification == null) {
                notification = new Notification();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            notification.tickerText = getString(R.string.notifyTickerTextIsPlaying);
            notification.icon = DeviceUtils.getNotificationIcon();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = retContentIntent;

            int layoutId;
            if (darkNotification) {
                // FM (type 6) has its own layouts; the expanded view also has one for programs
                // (type 1).
                layoutId = playType == 6 ? R.layout.radio_notification_white : R.layout.notification_white;
            } else {
                layoutId = playType == 6 ? R.layout.radio_notification : R.layout.notification;
            }
            RemoteViews remoteview = new RemoteViews(pkg, layoutId);
            fillNotificationViews(remoteview, playInfo, type, false);
            notification.contentView = remoteview;

            RemoteViews bigRemoteview = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int bigLayoutId;
                if (darkNotification) {
                    bigLayoutId = playType == 6
                            ? R.layout.radio_notification_expanded_white
                            : playType == 1 ? R.layout.program_notification_expanded_white
                            : R.layout.notification_expanded_white;
                } else {
                    bigLayoutId = playType == 6
                            ? R.layout.radio_notification_expanded
                            : playType == 1 ? R.layout.program_notification_expanded
                            : R.layout.notification_expanded;
                }
                bigRemoteview = new RemoteViews(pkg, bigLayoutId);
                fillNotificationViews(bigRemoteview, playInfo, type, true);
                notification.bigContentView = bigRemoteview;
            }

            // The cover arrives asynchronously and is put into both views by
            // NotificationCoverCallback; bigRemoteview is null below Jelly Bean.
            loadNotificationCover(remoteview, bigRemoteview);

            // startForeground runs for event 51 or once foreground is already set; stopPlayerState
            // clears foreground, so a refresh after a stop doesn't promote the service again.
            if (type == 51) {
                startForeground(NOTIFY_ID, notification);
                foreground = true;
            } else if (foreground) {
                startForeground(NOTIFY_ID, notification);
            }
        } else if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Fresh RemoteViews on the same layout ids carry only the toggled icon, so the
            // notification isn't rebuilt from currentPlayInfo.
            notification.contentView = new RemoteViews(pkg, notification.contentView.getLayoutId());
            notification.bigContentView = new RemoteViews(pkg, notification.bigContentView.getLayoutId());
            if (type == 25) {
                notification.bigContentView.setImageViewResource(R.id.playNotificationStar,
                        R.drawable.note_btn_loved);
            } else if (type == 26) {
                notification.bigContentView.setImageViewResource(R.id.playNotificationStar,
                        darkNotification ? R.drawable.note_btn_love_white
                                : R.drawable.note_btn_love);
            } else if (type != 29 && type != 16) {
                if (type == 125) {
                    notification.bigContentView.setImageViewResource(R.id.playNotificationLyric,
                            R.drawable.note_btn_lyced);
                    notification.contentView.setImageViewResource(R.id.playNotificationLyric,
                            R.drawable.note_btn_lyced);
                } else if (type == 126) {
                    int iconId = darkNotification ? R.drawable.note_btn_lyc_white : R.drawable.note_btn_lyc;
                    notification.bigContentView.setImageViewResource(R.id.playNotificationLyric,
                            iconId);
                    notification.contentView.setImageViewResource(R.id.playNotificationLyric,
                            iconId);
                }
            } else if (bundle != null && bundle.getLong("id", -1L) == playInfo.programId) {
                notification.bigContentView.setImageViewResource(R.id.playNotificationLike,
                        bundle.getBoolean("isLiked") ? R.drawable.note_btn_praised
                                : darkNotification ? R.drawable.note_btn_praise_white
                                        : R.drawable.note_btn_praise
                );
            }
            try {
                startForeground(NOTIFY_ID, notification);
            } catch (IllegalStateException e) {
                // startForeground's IllegalStateException is reported to StatUtils as "cm_20" with
                // the stack trace and the bundle text instead of crashing.
                Map map = new HashMap();
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                map.put("exception", stringWriter.toString());
                printWriter.close();
                if (bundle != null) {
                    map.put("bundle", bundle.toString());
                }
                StatUtils.log("cm_20", map);
            }
        }
    }

    /**
     * Fills one notification view from the play state; isExpanded adds the previous or trash, star
     * or like buttons that only the big layout has.
     */
    private void fillNotificationViews(RemoteViews remoteView,
            PlayState detailResponse, int type, boolean isExpanded) {
        // Only the setting counts here; the device's dark bar (mb below) affects the icon choice
        // but not the colors.
        boolean darkNotification = NeteaseMusicUtils.getSettings().getInt("notificationBackground", 0) == 1;
        Resources res = getResources();
        if (darkNotification) {
            remoteView.setInt(R.id.content, "setBackgroundColor",
                    res.getColor(R.color.notification_bg));
            remoteView.setTextColor(
                    R.id.notifyTitle,
                    res.getColor(R.color.notification_title));
            remoteView.setTextColor(
                    R.id.notifyText,
                    res.getColor(R.color.notification_content));
        } else {
            remoteView.setInt(R.id.content, "setBackgroundColor", Color.TRANSPARENT);

            int textAppearance = R.style.NotificationTitle;
            int textSubAppearance = R.style.NotificationText;
            // On Lollipop and later, stock-styled and system-text ROMs take the platform status
            // bar text appearances; each color falls back to the app's notification colors when
            // the style has none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && (DeviceUtils.isStockNotificationStyle() || DeviceUtils.isSystemTextStyleRom())) {
                textAppearance = android.R.style.TextAppearance_StatusBar_Title;
                textSubAppearance =
                        android.R.style.TextAppearance_StatusBar_EventContent;
            }

            int[] attr = new int[]{android.R.attr.textColor};
            TypedArray array = obtainStyledAttributes(textAppearance, attr);
            int textColor = array.getColor(0, res.getColor(R.color.notification_title));
            array.recycle();
            array = obtainStyledAttributes(textSubAppearance, attr);
            int subTextColor = array.getColor(0, res.getColor(R.color.notification_content));
            array.recycle();

            remoteView.setTextColor(R.id.notifyTitle, textColor);
            remoteView.setTextColor(R.id.notifyText, subTextColor);
        }
        remoteView.setTextViewText(R.id.notifyTitle, detailResponse.musicName);

        // Second line as "artist - album", for example "Singer - Album"; a program shows its brand
        // instead of the album.
        String trand = new StringBuilder()
                .append(detailResponse.artistName)
                .append(" - ")
                .append(playType == 1 && getCurrentProgram() != null ? getCurrentProgram().getBrand()
                        : detailResponse.albumName)
                .toString();

        remoteView.setTextViewText(R.id.notifyText, trand);
        // Without notification controls enabled only the texts and colors are set, so the buttons
        // have no click action.
        if (NeteaseMusicUtils.isNotificationControlEnabled()) {
            remoteView.setOnClickPendingIntent(R.id.playNotificationToggle,
                    buildPlayPendingIntent(ACTION_TOGGLE_PLAYBACK, 0L));
            remoteView.setOnClickPendingIntent(R.id.playNotificationNext,
                    buildPlayPendingIntent(ACTION_MEDIA_NEXT, 0L));

            boolean mb = isDarkNotification();
            if (isPausedOrStopped()) {
                remoteView.setImageViewResource(R.id.playNotificationToggle,
                        !darkNotification && !mb ? R.drawable.note_btn_play
                                : R.drawable.note_btn_play_white);
            } else {
                remoteView.setImageViewResource(R.id.playNotificationToggle,
                        !darkNotification && !mb ? R.drawable.note_btn_pause
                                : R.drawable.note_btn_pause_white);
            }
            remoteView.setOnClickPendingIntent(R.id.playNotificationStop,
                    buildPlayPendingIntent(ACTION_STOP_SERVICE, 0L));

            remoteView.setOnClickPendingIntent(R.id.playNotificationLyric, buildPlayPendingIntent(ACTION_CLOSE_LYRIC, 0L));
            remoteView.setImageViewResource(R.id.playNotificationLyric, FloatLyricManager.isShowing()
                    ? R.drawable.note_btn_lyced
                    : (!darkNotification && !mb ? R.drawable.note_btn_lyc : R.drawable.note_btn_lyc_white));

            if (isExpanded) {
                // A local file without its own positive id falls back to its match id; 0 or below
                // gives the disabled star, because the server can't star it.
                long musidId = detailResponse.musicId > 0L ? detailResponse.musicId : detailResponse.matchId;
                if (playType != 1) {
                    if (musidId > 0L) {
                        if (Profile.isMyStarMusic(musidId)) {
                            remoteView.setImageViewResource(R.id.playNotificationStar, R.drawable.note_btn_loved);
                        } else {
                            remoteView.setImageViewResource(R.id.playNotificationStar,
                                    !darkNotification && !mb ? R.drawable.note_btn_love : R.drawable.note_btn_love_white);
                        }
                    } else {
                        remoteView.setImageViewResource(R.id.playNotificationStar,
                                !darkNotification && !mb ? R.drawable.note_btn_love_dis : R.drawable.note_btn_love_white_dis);
                    }
                } else if (detailResponse.liked) {
                    remoteView.setImageViewResource(R.id.playNotificationLike, R.drawable.note_btn_praised);
                } else {
                    remoteView.setImageViewResource(R.id.playNotificationLike,
                            !darkNotification && !mb ? R.drawable.note_btn_praise : R.drawable.note_btn_praise_white);
                }
                // FM has a trash button where other types have previous.
                if (playType == 6) {
                    remoteView.setOnClickPendingIntent(R.id.playNotificationTrash, buildPlayPendingIntent(TRASH_FM, 0L));
                } else {
                    remoteView.setOnClickPendingIntent(R.id.playNotificationPre, buildPlayPendingIntent(ACTION_MEDIA_PREV, 0L));
                }

                if (playType == 1) {
                    remoteView.setOnClickPendingIntent(R.id.playNotificationLike,
                            buildPlayPendingIntent(STAR_PROGRAM, detailResponse.programId));
                } else {
                    remoteView.setOnClickPendingIntent(R.id.playNotificationStar,
                            buildActionIntent(ACTION_TOGGLE_FAVOR, musidId, detailResponse.cloudSongUserId));
                }
            }
        }
    }

    private boolean isDarkNotification() {
        if (darkNotificationState == 0) {
            darkNotificationState = DeviceUtils.hasDarkNotificationBar() ? 1 : -1;
        }
        return darkNotificationState == 1;
    }

    /**
     * The user id extra is 0 for every action except the star.
     */
    private PendingIntent buildPlayPendingIntent(String action, long id) {
        return buildActionIntent(action, id, 0L);
    }

    /**
     * Aims the intent at this service, so a tap arrives in onStartCommand with action_source 1 and
     * fromNotification set.
     */
    private PendingIntent buildActionIntent(String action, long id, long userId) {
        Intent intent = new Intent(action);
        intent.putExtra("action_source", 1);
        intent.putExtra("music_id", id);
        intent.putExtra("user_id", userId);
        intent.putExtra("fromNotification", true);
        intent.setClass(this, PlayService.class);
        return PendingIntent.getService(this, REQID_TASK, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The embedded image of a local file is passed first and the album URL, resized to
     * NOTIFICATION_COVER_SIZE, second; the callback runs on notifyHandler.
     */
    private void loadNotificationCover(RemoteViews remoteView, RemoteViews bigRemoteview) {
        String imageOrigin = currentPlayInfo != null ? currentPlayInfo.coverUrl : "";
        String imagePlay = currentPlayInfo != null ? currentPlayInfo.innerCoverUrl : "";
        // drop the callback of the previous request
        if (notificationCoverSource != null) {
            notificationCoverSource.close();
        }
        notificationCoverSource = ImageLoader.loadBitmap(imagePlay,
                NeteaseMusicUtils.getResizedImageUrl(imageOrigin, AppConstants.NOTIFICATION_COVER_SIZE,
                        AppConstants.NOTIFICATION_COVER_SIZE), true, 0, false,
                new NotificationCoverCallback(this, remoteView, bigRemoteview),
                new HandlerExecutorServiceImpl(notifyHandler));
    }

    /**
     * Reaches the private mBitmapCache.mBitmaps list of RemoteViews by reflection and empties it;
     * any exception, such as a missing field, is printed and ignored.
     */
    private void clearRemoteViewCache(RemoteViews remoteView) {
        try {
            Object bitmapCache = ReflectUtils.getFieldValue(RemoteViews.class, remoteView, "mBitmapCache");
            ((ArrayList) ReflectUtils.getFieldValue(bitmapCache.getClass(), bitmapCache, "mBitmaps")).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lock screen updates only happen with a remote control client and either lock-screen control
     * or lock-screen lyric with lock screen enabled, and only for events 51, 12, 8, 3, 6 and 100.
     */
    private void updateRemoteControl(int state) {
        if (remoteCheckNeeded) {
            lockScreenEnabled = NeteaseMusicUtils.isLockScreenEnabled();
            remoteCheckNeeded = false;
        }
        if (remoteControlClient == null
                || !(AccountPrefs.isLockScreenControlEnabled()
                || AccountPrefs.isLockScreenLyricEnabled() && lockScreenEnabled)) {
            return;
        }
        if (!(state == 51 || state == 12 || state == 8 || state == 3 || state == 6 || state == 100)) {
            return;
        }
        // Same deduplication as dispatchEvent, with its own fields: a repeated event 51 for the
        // same music and type makes no lock screen update.
        if (state == 51) {
            MusicInfo info = getCurrentMusic();
            if (info == null || playType == remoteLastPlayType && info.getId() == remoteLastMusicId) {
                return;
            }
            remoteLastPlayType = playType;
            remoteLastMusicId = info.getId();
        }
        remoteControlHandler.post(new RemoteControlUpdateRunnable(this, state));
    }

    /**
     * Events 3 and 6 map to paused, 8 and 51 to playing unless paused or stopped, 100 to error;
     * any other event changes nothing.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setRemotePlaybackState(int s) {
        switch (s) {
            case 3:
            case 6:
                remoteControlClient
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                break;
            case 8:
            case 51:
                if (!isPausedOrStopped()) {
                    // From Jelly Bean MR2 the position and a speed of 1.0 go along so the lock
                    // screen can move its progress bar; the break keeps the older call from
                    // running too.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING,
                                currentPlayInfo != null ? currentPlayInfo.position : 0L, 1.0f);
                        break;
                    }
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
                break;
            case 100:
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final void updateLockScreen() {
        MusicInfo music = getCurrentMusic();
        if (music == null) {
            return;
        }
        String artist = music.getSingerName();
        String title = music.getMusicName();
        String album = playType == 1 ? (getCurrentProgram() != null ? getCurrentProgram().getBrand()
                : music.getAlbumName()) : music.getAlbumName();
        long duration = music.getDuration();

        // Some ROMs, detected by DeviceUtils.isFlyme, get a broadcast with artist, track and
        // playing flag.
        if (DeviceUtils.isFlyme()) {
            Intent i = new Intent("lockscreen.action.SONG_METADATA_UPDATED");
            i.putExtra("is_showmusic", true);
            i.putExtra("artist", artist);
            i.putExtra("track", title);
            i.putExtra("playing", !isPausedOrStopped());
            sendBroadcast(i);
        }
        // Metadata goes out at once with the default artwork (Lollipop and later, when artwork is
        // supported) or none; the real cover follows when it has loaded.
        updateRemoteMetadata(remoteControlClient, title, artist, duration,
                isLockScreenArtworkEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_remote_client_artwork
                        )
                        : null
        );
        if (DeviceUtils.supportsLockScreenArtwork()) {
            String imageOrigin = currentPlayInfo != null ? currentPlayInfo.coverUrl : "";
            String imagePlay = currentPlayInfo != null ? currentPlayInfo.innerCoverUrl : "";
            // drop the callback of the previous request
            if (lockScreenArtwork != null) {
                lockScreenArtwork.close();
            }
            // The loaded image reaches LockScreenArtworkCallback on remoteControlHandler together
            // with the title, artist and duration.
            lockScreenArtwork =
                    ImageLoader.loadBitmap(imagePlay, getImageUrl(imageOrigin),
                            true, 0, false, new LockScreenArtworkCallback(this, title, artist, duration),
                            new HandlerExecutorServiceImpl(remoteControlHandler)
                    );
        }
    }

    /**
     * Caches DeviceUtils.supportsLockScreenArtwork as 1 or -1 so the device is asked only once.
     */
    private boolean isLockScreenArtworkEnabled() {
        if (lockScreenSupport == 0) {
            lockScreenSupport = DeviceUtils.supportsLockScreenArtwork() ? 1 : -1;
        }
        return lockScreenSupport == 1;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final void updateRemoteMetadata(RemoteControlClient remoteControlClient, String title,
            String artist, long duration, Bitmap bitmap) {
        // The true argument starts from empty metadata, so fields of the last song don't remain.
        RemoteControlClient.MetadataEditor mediaEditor = remoteControlClient.editMetadata(true);
        try {
            // 13: album artist, 2: artist, 7: title, 9: duration, 100: artwork
            mediaEditor.putString(13, artist);
            mediaEditor.putString(2, artist);
            mediaEditor.putString(7, title);
            mediaEditor.putLong(9, duration);
            mediaEditor.putBitmap(100, bitmap);
            mediaEditor.apply();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaEditor.putBitmap(100, null);
            mediaEditor.apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
            mediaEditor.putBitmap(100, null);
            mediaEditor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mediaEditor.putBitmap(100, null);
            mediaEditor.apply();
        }
    }

    /**
     * Lets the next event 51 update the lock screen even for the same music.
     */
    final void resetRemoteState() {
        remoteLastMusicId = 0L;
        remoteLastPlayType = 0;
    }

    final void reportPendingError() {
        // stopPlayback only queues the stop, and the error event is sent right after; pendingError
        // is cleared so the message is reported once.
        stopPlayback();
        sendPlayEvent(100, 0, 0, pendingError);
        pendingError = null;
    }

    /**
     * Maps a byte offset to a time: 1,000,000 of 4,000,000 bytes of a 240,000 ms song gives 60,000
     * ms. A file size of 0, as setBitrate leaves it, gives 0 instead of dividing by zero.
     */
    private int convertProgressToTime(MusicInfo music, long progress) {
        if (music.getCurrentfilesize() == 0L) {
            return 0;
        } else {
            return (int) (progress * 1.0 / music.getCurrentfilesize() * music.getDuration());
        }
    }

    final void sendMusicInfoToWidget() {
        MusicInfo now = getCurrentMusic();
        // FM has no previous entry, so the current music stands in for it.
        MusicInfo prev = playType == 6 ? now : getLastMusic();

        MusicInfo next = peekNextMusic();
        // When FM has no next music yet an empty MusicInfo stands in; other types with no next
        // send nothing.
        if (playType == 6 && next == null) {
            next = new MusicInfo();
        }

        if (prev != null && next != null && now != null) {
            String[] urls = new String[]{
                    prev.getAlbum().getImage(), now.getAlbum().getImage(),
                    next.getAlbum().getImage()
            };
            String[] title = new String[]{
                    prev.getMusicNameAndTransNames(null, Boolean.valueOf(false)).toString(),
                    now.getMusicNameAndTransNames(null, Boolean.valueOf(false)).toString(),
                    next.getMusicNameAndTransNames(null, Boolean.valueOf(false)).toString()
            };
            String[] extra = new String[]{
                    prev.getSingerName(), now.getSingerName(),
                    next.getSingerName()
            };
            String[] album = new String[]{
                    prev.getAlbumName(), now.getAlbumName(),
                    next.getAlbumName()
            };
            Boolean[] mv = new Boolean[]{
                    prev.isHasMV(), now.isHasMV(), next.isHasMV()
            };
            Long[] mid = new Long[]{
                    prev.getMatchedMusicId(),
                    now.getMatchedMusicId(), next.getMatchedMusicId()
            };
            String[] albumImage = new String[]{
                    prev instanceof LocalMusicInfo ? ((LocalMusicInfo) prev)
                            .getInnerAlbumImage() : "",
                    now instanceof LocalMusicInfo ? ((LocalMusicInfo) now)
                            .getInnerAlbumImage() : "",
                    next instanceof LocalMusicInfo ? ((LocalMusicInfo) next)
                            .getInnerAlbumImage() : ""
            };
            // Seven parallel arrays, each ordered previous, current, next: cover URLs, titles,
            // singers, albums, MV flags, matched ids and embedded images, sent as event 10.
            Object[][] ins = new Object[][]{urls, title, extra, album, mv, mid, albumImage};
            sendPlayEvent(10, 0, 0, ins);
        }
    }

    private boolean isMusicCached(MusicInfo music) {
        if (music == null) {
            return false;
        } else {
            // Keyed by the matched id, so a local file matched to an online song counts when the
            // online song has a file record.
            return bitrateMap.containsKey(Long.valueOf(music.getMatchedMusicId()));
        }
    }

    private void sendMusicChange(MusicInfo music, int progress) {
        Program program = getCurrentProgram();
        // A program type without a current program sends no event 51, but the lookups below still
        // run.
        if (playType != 1 || program != null) {
            sendPlayEvent(
                    51,
                    music.getDuration(),
                    playType,
                    new Object[]{
                            playType == 1 ? program : music,
                            Integer.valueOf(progress),
                            Integer.valueOf(playedBitrates.containsKey(Long.valueOf(music.getMatchedMusicId()))
                                    && playType != 1
                                    ? playedBitrates.get(Long.valueOf(music.getMatchedMusicId())).intValue() : 0),
                            Boolean.valueOf(isMusicCached(music)),
                            getSourceIds(music.getMusicSource())}
            );
        }

        // Unmatched local files (negative id, match id 0 or below, not ignored) start a
        // MusicInfoTask, unless one is already running for this same music.
        if (music.getId() < 0L
                && playType != 1 && music instanceof LocalMusicInfo && !ignoredIds.contains(music.getId())) {
            if (((LocalMusicInfo) music).getMatchId() <= 0L
                    && (musicInfoTask == null || musicInfoTask.getStatus() != AsyncTask.Status.RUNNING
                    || musicInfoTask.getMusicInfo() == null || musicInfoTask.getMusicInfo().getId() != music.getId())) {
                if (musicInfoTask != null) {
                    musicInfoTask.cancel(true);
                }
                musicInfoTask = new MusicInfoTask(this, this);
                musicInfoTask.doExecute(new MusicInfo[]{music});
            }
        } else if (playType == 1 && program != null) {
            Radio radio = program.getRadio();
            // A program whose radio is missing or has no positive id starts a ProgramInfoTask for
            // it, unless one is already running for the same program.
            if ((radio == null || radio.getRadioId() <= 0L)
                    && (programInfoTask == null || programInfoTask.getStatus() != AsyncTask.Status.RUNNING
                    || programInfoTask.getProgramId() != program.getId())) {
                if (programInfoTask != null) {
                    programInfoTask.cancel(true);
                }
                programInfoTask = new ProgramInfoTask(this, this);
                programInfoTask.doExecute(new Long[]{program.getId()});
            }
        }
    }

    private void playSelectedMusic(MusicInfo musicInfo) {
        // The stats for the music being left go out as a manual change before the cursor moves; a
        // target that isn't playable gives null and nothing starts.
        onPlayEndedStatistics(true);
        playTargetMusic(moveToMusic(musicInfo), true);
    }

    /**
     * Synchronized like the other list methods, so a stop, clear and event 124 can't interleave
     * with a list change; the empty state is then handed to PlaylistLoadTask with type 1.
     */
    final synchronized void clearPlayback() {
        stopAndReset();
        currentPlayInfo = null;
        getPlayerList().clear();
        sendPlayEvent(124, 0, 0, null);
        startPlaylistLoad(1, null, null);
    }

    private synchronized void playProgramContent(Object obj) {
        // A null argument takes the pending content and any call consumes it; anything but a
        // Program is ignored.
        obj = obj == null ? pendingContent : obj;
        pendingContent = null;
        if (!(obj instanceof Program)) {
            return;
        }
        Program currentProgram = getCurrentProgram();
        MusicInfo musicInfo = currentProgram != null ? currentProgram.getMainSong() : null;
        // A different program is set as current and the list moves on to play it; the same program
        // restarts its main song instead.
        if (obj == null || currentProgram == null || ((Program) obj).getId() != currentProgram.getId()) {
            if (getPlayerList() instanceof ProgramPlayerList) {
                ((ProgramPlayerList) getPlayerList()).setCurrentProgram((Program) obj);
            }
            onPlayEndedStatistics(true);
            playTargetMusic(getNextMusic(), true);
            startPlaylistLoad(0, (ArrayList) programList, null);
        } else {
            Log.d("PlayService", "cur play program is same id with the program:" + ((Program) obj).getName());
            playTargetMusic(musicInfo, true);
        }
    }

    private synchronized void addFirstMusic(Object obj) {
        // A single music or a list is accepted. If its first entry is not the current music, the
        // entries are added and the list moves on to play. If it is, the current music takes the
        // new source, the entries are added only when there are more than one, and the current
        // music restarts.
        ArrayList<MusicInfo> music = toMusicList(obj);
        if (music != null && music.size() != 0) {
            MusicInfo info = music.get(0);
            MusicInfo musicInfo = getCurrentMusic();
            if (musicInfo == null || info.getId() != musicInfo.getId()) {
                onPlayEndedStatistics(true);
                getPlayerList().addMusics(music);
                playTargetMusic(getNextMusic(), true);
            } else {
                NeteaseMusicUtils.log("PlayService", (Object) ("cur play music is same id with the addFirstMusic:" + musicInfo.getMusicName()
                        + " add first music : " + info.getMusicName()));
                musicInfo.setMusicSource(info.getMusicSource());
                // the first one is playing already, the rest go to the queue
                if (music.size() > 1) {
                    getPlayerList().addMusics(music);
                }
                playTargetMusic(getCurrentMusic(), true);
            }
            startPlaylistLoad(0, (ArrayList) playList, null);
        }
    }

    /**
     * Adds entries without interrupting playback; the current index may shift, so it is read again
     * and sent as code of event 120.
     */
    private synchronized void insertNextMusic(Object obj) {
        ArrayList<MusicInfo> music = toMusicList(obj);
        if (music != null && music.size() != 0) {
            MusicInfo info = music.get(0);
            MusicInfo musicInfo = getCurrentMusic();
            if (musicInfo == null || info.getId() != musicInfo.getId()) {
                getPlayerList().addMusics(music);
                int listIndex = getCurrentListIndex();
                if (currentPlayInfo != null) {
                    currentPlayInfo.index = listIndex;
                }
                sendPlayEvent(120, 0, listIndex, null);
            } else {
                NeteaseMusicUtils.log("PlayService", (Object) ("cur play music is same id with the addFirstMusic:" + musicInfo.getMusicName()
                        + " add first music : " + info.getMusicName()));
                PlayExtraInfo playExtraInfo = info.getMusicSource();
                if (playExtraInfo != null) {
                    musicInfo.setMusicSource(playExtraInfo);
                    // The current music keeps playing but takes the new source, and the play info
                    // follows so stats and isCurrentSource see it.
                    currentPlayInfo.sourceId = playExtraInfo.getSourceId();
                    currentPlayInfo.sourceType = playExtraInfo.getSourceType();
                }
                // the first one is playing already, the rest go to the queue
                if (music.size() > 1) {
                    getPlayerList().addMusics(music);
                }
            }

            startPlaylistLoad(0, (ArrayList) playList, null);
        }
    }

    /**
     * Takes the argument or else the pending content, which is always consumed. A MusicInfo
     * becomes a one-element list, an ArrayList is used as it is, and anything else gives null; a
     * privilege load starts for the entries whose privilege is not valid.
     */
    private ArrayList<MusicInfo> toMusicList(Object obj) {
        ArrayList<MusicInfo> music = null;
        obj = obj == null ? pendingContent : obj;
        pendingContent = null;
        if (obj instanceof MusicInfo) {
            music = new ArrayList<MusicInfo>(1);
            music.add((MusicInfo) obj);
        } else if (obj instanceof ArrayList) {
            music = (ArrayList<MusicInfo>) obj;
        }
        loadPrivilegeFor(music, true);
        return music;
    }

    private synchronized void removeMusic(MusicInfo musicInfo) {
        // Captured only while playing, so removing during a pause never starts playback.
        MusicInfo current = isPausedOrStopped() ? null : getCurrentMusic();
        // remove gives back the entry that becomes current; null with entries left has the
        // follow-up posted to the main thread, and null with an empty list clears everything.
        musicInfo = (MusicInfo) getPlayerList().remove(musicInfo);
        Log.d("IPlayerList", "After Removed New CurrentMusic Name:" + (musicInfo == null ? " Null" : musicInfo.getMusicName()));
        if (musicInfo == null) {
            if (getPlayerList().size() == 0) {
                clearPlayback();
            } else {
                mainHandler.post(new RemoveMusicRunnable(this));
            }
        } else {
            int listIndex = getCurrentListIndex();
            sendPlayEvent(122, listIndex, playMode, musicInfo);
            // If removal moved playback to another music it starts at once; while paused only the
            // info and the change event are refreshed.
            if (current != null && musicInfo.getId() != current.getId()) {
                playTargetMusic(musicInfo, true);
            } else if (isPausedOrStopped()) {
                updateCurrentInfo(musicInfo, listIndex, 0);
                sendMusicChange(musicInfo, 0);
            }
            if (isRadioType()) {
                startPlaylistLoad(0, (ArrayList) programList, null);
            } else {
                startPlaylistLoad(0, (ArrayList) playList, null);
            }
        }
    }

    private void playTargetMusic(MusicInfo music, boolean notifyChange) {
        Log.d("IPlayerList", "playTargetMusicInnere:" + (music == null ? " Null" : music.getMusicName()));
        // onlyLoad is true without network, or on a mobile network while playPlayListOnlyInWiFI
        // (default true) or wifi-only mode is on; then only files already on the device can play.
        // If startPlayMusic fails, a retry is scheduled.
        if (music != null && !startPlayMusic(music, false, !NeteaseMusicUtils.isNetworkAvailable()
                || NeteaseMusicUtils.isMobileNetwork()
                && (NeteaseMusicUtils.getSettings().getBoolean("playPlayListOnlyInWiFI", true)
                || NeteaseMusicUtils.isWifiOnlyMode()), null, false, notifyChange)) {
            retryPlay(true, music);
        }
    }

    /**
     * next null tries the current music first, TRUE moves forward and FALSE backward. Each failure
     * drops that music's id from the copy of playListIds; after the first failure of the current
     * music the search moves forward.
     */
    private void playNextMusic(boolean noLimit, Boolean next, boolean retryWhenFail, boolean notifyChange) {
        boolean onlyLoad = !NeteaseMusicUtils.isNetworkAvailable() || NeteaseMusicUtils.isMobileNetwork()
                && (NeteaseMusicUtils.getSettings().getBoolean("playPlayListOnlyInWiFI", true)
                || NeteaseMusicUtils.isWifiOnlyMode());
        lastNetworkFlag = NeteaseMusicUtils.getNetworkType();
        Set<Long> over = new HashSet<Long>(playListIds);
        boolean skipped = false;
        MusicInfo music;
        // With entries A, B and C, where A and B fail: the id set goes from {A,B,C} to {B,C} to
        // {C}, C starts, and because an entry was skipped a notice is posted. If C fails too the
        // set empties and the loop ends.
        while (true) {
            if (next == null) {
                music = getCurrentMusic();
            } else {
                music = next ? getNextMusic() : getPreviousMusic();
            }
            // A null entry, either at the end of the list or one filterPlayable rejects, ends the
            // search.
            if (music == null) {
                break;
            }
            if (startPlayMusic(music, noLimit, onlyLoad, next, retryWhenFail, notifyChange)) {
                if (skipped) {
                    mainHandler.post(new PlayFailedNoticeRunnable(this));
                }
                return;
            }
            // Mode 3 gives up after the first failure instead of searching on.
            if (playMode == 3) {
                break;
            }
            // every music of the list failed once
            over.remove(music.getId());
            if (over.size() == 0) {
                break;
            }
            if (next == null) {
                next = Boolean.TRUE;
            }
            skipped = true;
        }
        // Nothing could start: the last music tried is shown as current with no progress, playback
        // stops and the error is reported.
        if (music != null) {
            downloadedDuration = 0;
            updateCurrentInfo(0);
            sendMusicChange(music, 0);
            sendMusicInfoToWidget();
            stopPlayback();
            playOrReportError(music.getId());
        }
    }

    /**
     * Plays one music.
     *
     * @param noLimit      the bitrate was already chosen
     * @param onlyLoad     only play what is already downloaded
     * @param next         direction, null for the current music
     * @param retryWhenFail retry later when the music can't be played
     * @param notifyChange send a next or previous event
     * @return whether the music is being played
     */
    final boolean startPlayMusic(MusicInfo info, boolean noLimit, boolean onlyLoad,
            Boolean next, boolean retryWhenFail,
            boolean notifyChange) {
        Log.d("PlayService", "getMusicInfo:begin to play:" + info.getMusicName() + "," + info.getId());
        final long id = info.getId();
        String songUrl = null;
        boolean fileAllDownloaded = false;
        // Clears the start time and the preparing flag.
        playStartTime = 0L;
        preparing = false;
        // Ids of 0 or below have no cached records, so they go straight to the local and
        // downloaded lookups.
        if (id > 0L) {
            if (bitrateMap.containsKey(id)) {
                Object[] datas = bitrateMap.get(id);
                // A song file record gives the file path from the stored name, the id and the
                // stored bitrate, and that bitrate becomes the current one.
                if (playType == 2) {
                    int bitrate = (Integer) datas[1];
                    songUrl = AppConstants.getCloudMusicFilePath(
                            datas[0] == null ? "" : datas[0].toString(), id, bitrate
                    );
                    info.setCurrentBitRate(bitrate);
                    fileAllDownloaded = true;
                } else if (playType == 1) {
                    if (info instanceof LocalMusicInfo) {
                        songUrl = ((LocalMusicInfo) info).getFilePath();
                        fileAllDownloaded = true;
                    } else if (datas[0] != null && StringUtils.isNotEmpty(datas[0].toString())) {
                        songUrl = AppConstants.getProgramFilePath(datas[0].toString());
                        fileAllDownloaded = true;
                    }
                }
            } else if (bitrateCache.containsKey(id) && bitrateCache.get(id).size() > 0) {
                if (onlyLoad) {
                    // take the best cached bitrate
                    String md5 = null;
                    int bitrate = 0;
                    for (Pair<Integer, String> p : bitrateCache.get(id)) {
                        if (p.first > bitrate) {
                            md5 = p.second;
                            bitrate = p.first;
                        }
                    }
                    songUrl = AppConstants.getCacheMusicPath(id, bitrate, md5);
                    info.setCurrentBitRate(bitrate);
                    info.setCurrentMd5(md5);
                    fileAllDownloaded = true;
                } else {
                    // Picks the wanted bitrate unless noLimit says that was already done;
                    // afterwards noLimit is true so it isn't picked again.
                    if (!noLimit) {
                        if (!checkBitrate(info, true)) {
                            return false;
                        }
                        noLimit = true;
                    }
                    for (Pair<Integer, String> p : bitrateCache.get(id)) {
                        // A copy is taken when its bitrate is at least the wanted one, or when the
                        // wanted one exceeds the privilege's play maximum. With 192 wanted, 320
                        // allowed and copies at 128 and 320, 128 is skipped and 320 taken; among
                        // several matches the set's iteration order decides.
                        if (info.getCurrentBitRate() > p.first && info.getSp().getPlayMaxLevel() >= info.getCurrentBitRate()) {
                            continue;
                        }
                        songUrl = AppConstants.getCacheMusicPath(id, p.first, p.second);
                        info.setCurrentBitRate(p.first);
                        info.setCurrentMd5(p.second);
                        fileAllDownloaded = true;
                        break;
                    }
                }
            }
        }

        // the cached file may have been deleted
        if (!fileAllDownloaded || songUrl == null || !FileUtils.exists(new File(songUrl))) {
            fileAllDownloaded = false;
            // A local file plays from its own path; a missing bitrate is read from the file's tags
            // and stored back on the LocalMusicInfo so the tags are read only once.
            if (info instanceof LocalMusicInfo) {
                songUrl = ((LocalMusicInfo) info).getFilePath();
                info.setCurrentBitRate(((LocalMusicInfo) info).getBitrate());
                if (info.getCurrentBitRate() == 0) {
                    AudioMetaReader.Meta tag = AudioMetaReader.read(songUrl);
                    if (tag != null) {
                        info.setCurrentBitRate(tag.getBitrate());
                        ((LocalMusicInfo) info).setBitrate(tag.getBitrate());
                    }
                }
                fileAllDownloaded = true;
            }

            if (!fileAllDownloaded || songUrl == null || !FileUtils.exists(new File(songUrl))) {
                // Last fallback is a downloaded copy recorded in the database; its tags set the
                // bitrate when they can be read.
                songUrl = DatabaseManager.getInstance().getDownloadedMusicPath(Long.valueOf(info.getId()));
                if (StringUtils.isNotEmpty(songUrl)) {
                    AudioMetaReader.Meta tag = AudioMetaReader.read(songUrl);
                    if (tag != null) {
                        info.setCurrentBitRate(tag.getBitrate());
                    }
                    fileAllDownloaded = true;
                } else {
                    songUrl = null;
                    fileAllDownloaded = false;
                }
            }
        }

        // One more existence check, so a path from any lookup above that no longer exists turns
        // into streaming.
        if (songUrl == null || !FileUtils.exists(new File(songUrl))) {
            fileAllDownloaded = false;
        }
        Log.d("PlayService", "getMusicInfo,fileAllDownloaded:" + fileAllDownloaded);
        if (fileAllDownloaded) {
            if (songUrl == null || !FileUtils.exists(new File(songUrl))) {
                if (info.getId() <= 0L) {
                    return retryPlay(retryWhenFail, info);
                }
                if (onlyLoad || !noLimit && !checkBitrate(info, true)) {
                    return retryPlay(retryWhenFail, info);
                }
                fileAllDownloaded = false;
            }
        } else {
            // Streaming is impossible when only local files may play; the retry path is taken
            // instead.
            if (onlyLoad) {
                return retryPlay(retryWhenFail, info);
            }
            // A song (type 2) the user may not play fails with a message: one telling it can be
            // downloaded but not played, when its privilege is valid, it is paid and downloadable,
            // otherwise the VIP message. The false return makes the caller report it.
            if (playType == 2 && !info.canPlayMusic()) {
                if (info.getSp().isValid() && info.isPayedMusic() && info.canDownloadCanNotPlayMusic()) {
                    pendingError = getResources().getString(R.string.musicCanDownloadAndCanNotPlay);
                } else {
                    pendingError = getResources().getString(R.string.payVip);
                }
                StatUtils.logError(true, "", -3, "music can't play:" + info.getId());
                return false;
            }
            // Chooses the streaming bitrate before the URL is built.
            if (!noLimit && !checkBitrate(info, true)) {
                return false;
            }
        }
        boolean dlnaActive = dlnaController.isDlnaMode();
        if (!fileAllDownloaded) {
            if (proxyAvailable) {
                MusicInfo nextMusic = peekNextMusic();
                if (nextMusic == null) {
                    nextMusic = new MusicInfo();
                }
                // let the proxy preload the next music when it is not cached yet
                boolean preloadNext = nextMusic.getId() != info.getId()
                        && nextMusic.getId() >= 0L
                        && !isCachedSong(nextMusic.getId())
                        && !bitrateMap.containsKey(nextMusic.getId());
                if (preloadNext) {
                    checkBitrate(nextMusic, false);
                }
                // In DLNA mode the URL from MusicUrlProvider goes to the renderer instead of the
                // local proxy address.
                if (dlnaActive) {
                    songUrl = MusicUrlProvider.getUrl(info.getMatchedMusicId());
                } else {
                    // The proxy URL carries eight numbers: id, bitrate, next id (0 when no
                    // preload), next bitrate, the cloud song user id twice, and the two durations.
                    songUrl = new StringBuilder().append(musicProxy.getProxyUrl())
                            .append(String.format("/forFuck23?%d&%d&%d&%d&%d&%d&%d&%d",
                                    Long.valueOf(info.getId()),
                                    Integer.valueOf(info.getCurrentBitRate()),
                                    Long.valueOf(preloadNext ? nextMusic.getId() : 0L),
                                    Integer.valueOf(nextMusic.getCurrentBitRate()),
                                    Long.valueOf(info.getCloudSongUserId()),
                                    Long.valueOf(info.getCloudSongUserId()),
                                    Integer.valueOf(info.getDuration()),
                                    Integer.valueOf(nextMusic.getDuration())
                            )).toString();
                }
            } else {
                songUrl = MusicUrlProvider.getUrl(info.getMatchedMusicId());
            }
        } else if (dlnaActive) {
            // A local file is exposed to the DLNA renderer through the proxy; without the proxy
            // the URL is empty.
            songUrl = proxyAvailable ? musicProxy.getProxyFileUrl(songUrl) : "";
        }
        Log.d("PlayService",
                "getMusicInfo:got music play path, fileAllDownloaded:" + fileAllDownloaded + ",bitrate:" + info
                        .getCurrentBitRate());

        // Local lists (type 4) don't take the wifi lock.
        if (!wifiLock.isHeld() && playType != 4) {
            wifiLock.acquire();
        }

        Log.d("PlayService", "getMusicInfo: init remote control done");
        playStopped = false;
        seekTarget = -1;
        updateCurrentInfo(0);
        sendMusicInfoToWidget();
        if (notifyChange) {
            // Event 5 when moving backward, otherwise 4.
            sendPlayEvent(next != null && !next.booleanValue() ? 5 : 4, 0, 0, null);
        }
        if (fileAllDownloaded) {
            downloadedDuration = info.getDuration();
        } else {
            downloadedDuration = 0;
            Log.d("PlayService", "getMusicInfo, not fileAllDownloaded");
        }
        Log.d("PlayService", "getMusicInfo: getFilePart done");

        // State 1 marks the prepare as queued; the seek is captured now and StartPlayRunnable runs
        // 200 ms later on the player thread, and currentMusicId is saved for the next restore.
        playState = 1;
        int seekPosition = pendingSeekPosition;
        playerHandler.postDelayed(new StartPlayRunnable(this, info, seekPosition), 200L);
        DeviceUtils.applyEditor(getSharedPreferences(SHARED_PREFERENCES_PLAY_STATE_KEY, MODE_PRIVATE).edit()
                .putLong("currentMusicId", info.getId()));
        // Songs report the start here only for DLNA or a fully local file; programs update their
        // radio play record instead.
        if (playType != 1) {
            if (dlnaActive || fileAllDownloaded) {
                PlayStatsManager.getInstance().onStartPlay(info);
            }
        } else {
            reportRadioPlay();
        }
        Log.d("PlayService",
                "getMusicInfo:ready to play, alreadyDownloadProcess:" + downloadedDuration + "," + songUrl + "," + dlnaActive);
        mainHandler.post(new BufferingStartRunnable(this));
        try {
            // The old player is released first; an IllegalStateException from it is ignored so the
            // new start still goes ahead.
            mainHandler.removeCallbacks(progressRunnable);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            } catch (IllegalStateException e) {
            }
            if (dlnaActive) {
                if (dlnaController.isPlaying()) {
                    dlnaController.stop();
                }
                dlnaController.prepare();
                if (!dlnaController.play(info.getId(),
                        info.getMusicName(),
                        info.getSingerName(),
                        info.getAlbumName(),
                        info.getAlbum().getImage(),
                        info.getDuration(),
                        songUrl)) {
                    // A refused DLNA play is turned into an exception so the catch below handles
                    // it like a failed local prepare.
                    throw new RuntimeException("dlan play fail");
                }
            } else {
                // The factory gets the URL and whether it is a complete local file; prepareAsync
                // returns at once.
                mediaPlayer = PlayerFactory.getInstance().createPlayer(songUrl, fileAllDownloaded);
                mediaPlayer.prepareAsync();
                if (AccountPrefs.isPlayerDebugEnabled()) {
                    sendPlayEvent(56, 0, 0, null);
                }
            }
            mainHandler.postDelayed(progressRunnable, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlayService", "prepare fail[e1], music:" + info.getId());
            // Any failure here schedules PrepareFailRunnable one second later, and the method
            // still returns true because that runnable deals with the failure.
            mainHandler.postDelayed(new PrepareFailRunnable(this), 1000L);
        }
        return true;
    }

    /**
     * A pending message wins; otherwise with network and a positive id error 103 goes out, and
     * anything else is treated as a missing network.
     */
    private void playOrReportError(long matched) {
        if (pendingError != null) {
            reportPendingError();
        } else if (NeteaseMusicUtils.isNetworkAvailable() && matched > 0L) {
            sendPlayEvent(103, 0, 0, null);
        } else {
            mainHandler.post(new NoNetworkRunnable(this, matched));
        }
    }

    /**
     * A retry shows the music with no progress and tries it again after 500 ms on the player
     * thread; returning true makes the caller treat it as started. Without a retry the false
     * return lets the caller move on.
     */
    private boolean retryPlay(boolean retry, MusicInfo info) {
        if (retry) {
            downloadedDuration = 0;
            updateCurrentInfo(0);
            playerHandler.postDelayed(new RetryPlayRunnable(this, info), 500L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Program lists (type 1) are built from both the songs and the programs; every other type uses
     * the play mode.
     */
    private synchronized PlayerList createPlayerList(int mode, int type, MusicInfo toPlay) {
        if (type == 1) {
            currentPlayerList = PlayerListFactory
                    .create(
                            playList,
                            programList,
                            toPlay == null && playList.size() > 1 ? playList
                                    .get(0) : toPlay);
        } else {
            currentPlayerList = PlayerListFactory
                    .create(playList, mode,
                            toPlay == null && playList.size() > 1 ? playList
                                    .get(0) : toPlay);
        }
        if (currentPlayerList != null) {
            Log.d("PlayService",
                    "PlayerList Type:" + currentPlayerList.getClass().getName() + ",  size\uff1a " + currentPlayerList.size());
        } else {
            Log.d("PlayService", "PlayerList Type null");
        }
        return currentPlayerList;
    }

    private synchronized PlayerList<MusicInfo> getPlayerList() {
        // Built lazily from the current mode and type the first time anything asks.
        return currentPlayerList == null ? createPlayerList(playMode, playType, null)
                : currentPlayerList;
    }

    /**
     * FM asks fmPlayer; other types peek without moving, and an entry that isn't playable or an
     * index error gives null.
     */
    final synchronized MusicInfo peekNextMusic() {
        try {
            MusicInfo nextMusic = this.playType == 6 ? this.fmPlayer
                    .getNextMusic()
                    : filterPlayable((MusicInfo) getPlayerList().peekNext());
            return nextMusic;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    final synchronized MusicInfo getLastMusic() {
        try {
            MusicInfo last = filterPlayable((MusicInfo) getPlayerList().peekPrevious());
            return last;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Integer.MIN_VALUE stands for "not a program list" and for an index error; onPlayCompleted
     * compares the result with 0.
     */
    private synchronized int getPlayerIndex() {
        try {
            int index = getPlayerList() instanceof ProgramPlayerList ? ((ProgramPlayerList) getPlayerList())
                    .getProgramIndex()
                    : Integer.MIN_VALUE;
            return index;
        } catch (IndexOutOfBoundsException ex) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * The cursor moves even when filterPlayable rejects the entry and null comes back.
     */
    private synchronized MusicInfo getNextMusic() {
        try {
            MusicInfo next = filterPlayable((MusicInfo) getPlayerList()
                    .moveToNext());
            return next;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    private synchronized MusicInfo getPreviousMusic() {
        try {
            MusicInfo prev = filterPlayable((MusicInfo) getPlayerList()
                    .moveToPrevious());
            return prev;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    private synchronized MusicInfo moveToMusic(MusicInfo music) {
        try {
            MusicInfo target = filterPlayable((MusicInfo) getPlayerList()
                    .moveTo(music));
            return target;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * FM reads fmPlayer; other types read the list, creating it if needed.
     */
    final synchronized MusicInfo getCurrentMusic() {
        try {
            MusicInfo current = playType == 6 ? this.fmPlayer
                    .getCurrentMusic() : getPlayerList() != null ? (MusicInfo) getPlayerList()
                    .getCurrent() : null;
            return current;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Only local files and entries with a song file can be played; anything else becomes null.
     */
    private MusicInfo filterPlayable(MusicInfo music) {
        if (music == null) {
            return null;
        } else if (music instanceof LocalMusicInfo
                || music.hasSongFile()) {
            return music;
        } else {
            return null;
        }
    }

    private synchronized int getCurrentListIndex() {
        try {
            // FM has no list position, so it reports 0.
            int index = playType == 6 ? 0
                    : getPlayerList()
                            .getCurrentIndex();
            return index;
        } catch (IndexOutOfBoundsException ex) {
            return 0;
        }
    }

    final synchronized Program getCurrentProgram() {
        try {
            // Reads currentPlayerList directly so asking for the program never creates a list.
            Program p = currentPlayerList instanceof ProgramPlayerList ? ((ProgramPlayerList) currentPlayerList)
                    .getCurrentProgram() : null;
            return p;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    private void seekTo(int p) {
        MusicInfo current = getCurrentMusic();
        // While preparing, idle or without music nothing seeks; event 52 sends the pending seek
        // back to the UI instead.
        if (playState == 1
                || playState == 5
                || current == null
        ) {
            sendPlayEvent(52, pendingSeekPosition, 0, null);
        } else {
            // Clamped to the duration: 250,000 ms on a 200,000 ms song becomes 200,000.
            if (p > current.getDuration()) {
                p = current.getDuration();
            }
            seekTarget = p;
            if (dlnaController.isDlnaMode()) {
                dlnaController.seekTo(p);
            } else {
                mediaPlayer.seekTo(p);
            }
        }
    }

    private void handleNext(boolean force, boolean notify) {
        Log.d("PlayService", "next begin");
        // A queued next request (34) makes this a no-op, so repeated taps queue one; otherwise
        // queued stop, pause, resume and previous requests are dropped so only the latest command
        // runs.
        if (!playerHandler.hasMessages(34)) {
            playerHandler.removeMessages(33);
            playerHandler.removeMessages(32);
            playerHandler.removeMessages(31);
            playerHandler.removeMessages(35);
            // force and notify travel together as a boolean array in obj.
            playerHandler.sendMessage(playerHandler.obtainMessage(34, new boolean[]{
                    force,
                    notify
            }));
        }
    }

    /**
     * The automatic path: not forced, but announced.
     */
    private void playNextDefault() {
        handleNext(false, true);
    }

    /**
     * noLimit also marks the change as manual in the stats. In play mode 3 an automatic change
     * passes null so the same music plays again; a manual one moves forward.
     */
    private void skipToNext(boolean noLimit, boolean fromNotify) {
        pendingSeekPosition = 0;
        onPlayEndedStatistics(noLimit);
        if (playType == 6) {
            fmPlayer.playNext(getPlayPosition(), noLimit);
        } else {
            playNextMusic(
                    false,
                    !noLimit && playMode == 3 ? null : Boolean.TRUE,
                    false,
                    fromNotify
            );
        }
    }

    /**
     * Same debouncing as handleNext, with the notify flag in arg2.
     */
    private void playPrev(boolean notify) {
        if (!playerHandler.hasMessages(35)) {
            playerHandler.removeMessages(33);
            playerHandler.removeMessages(32);
            playerHandler.removeMessages(31);
            playerHandler.removeMessages(34);
            playerHandler.sendMessage(playerHandler.obtainMessage(35, 0, notify ? 1 : 0));
        }
    }

    /**
     * FM has no previous, so the call does nothing there.
     */
    private void playPreviousMusic(boolean fromNotify) {
        if (playType != 6) {
            pendingSeekPosition = 0;
            onPlayEndedStatistics(true);
            playNextMusic(false, Boolean.FALSE, false, fromNotify);
        }
    }

    final void resumePlayback() {
        // DLNA gets message 1 directly; locally a queued resume (33) makes this a no-op.
        if (dlnaController.isDlnaMode()) {
            playerHandler.sendMessage(playerHandler.obtainMessage(1, 0, 0));
        } else if (!playerHandler.hasMessages(33)) {
            if (mediaPlayer != null) {
                // The volume is lowered before the resume is queued, and the queued stop, pause,
                // next and previous requests are dropped.
                mediaPlayer.setLowVolume();
            }
            playerHandler.removeMessages(32);
            playerHandler.removeMessages(31);
            playerHandler.removeMessages(34);
            playerHandler.removeMessages(35);
            playerHandler.sendMessage(playerHandler.obtainMessage(33, 1, 0));
        }
    }

    final void startPlayback() {
        mainHandler.removeCallbacks(progressRunnable);
        playStopped = false;
        // While preparing, only the progress updates and event 8 start; the prepared listener is
        // left to start sound.
        if (playState == 1) {
            mainHandler.post(progressRunnable);
            sendPlayEvent(8, 0, 0, null);
        } else if (playState == 5) {
            MusicInfo music = getCurrentMusic();
            if (music != null) {
                if (playType == 6) {
                    fmPlayer.playCurrent();
                } else {
                    playTargetMusic(music, false);
                }
            } else if (playType == 6) {
                fmPlayer.playNext(0, false);
            } else {
                if (playList.size() == 0) {
                    pendingError = getResources().getString(R.string.noMusicToPlay);
                }
                reportPendingError();
            }
        } else {
            mainHandler.post(progressRunnable);
            if (dlnaController.isDlnaMode()) {
                dlnaController.resume();
            } else {
                resumePlayer();
            }
            sendPlayEvent(8, 0, 0, null);
        }
    }

    private void pausePlayback(boolean updateStatus) {
        sendPauseMessage(updateStatus, false, true);
    }

    /**
     * The resume flag is cleared in every case; a queued fading pause (32) makes this a no-op.
     * DLNA gets an immediate pause (6) with both flags; locally the other queued transport
     * requests are dropped and a fading (32) or immediate (6) pause is queued.
     */
    private void sendPauseMessage(boolean updateStatus, boolean updatePlayBtn, boolean fadeOut) {
        resumeAfterFocusLoss = false;
        if (playerHandler.hasMessages(32)) {
            return;
        }
        if (dlnaController.isDlnaMode()) {
            playerHandler.sendMessage(playerHandler.obtainMessage(
                    6,
                    updateStatus ? 1 : 0,
                    updatePlayBtn ? 1 : 0
            ));
        } else {
            playerHandler.removeMessages(34);
            playerHandler.removeMessages(35);
            playerHandler.removeMessages(33);
            playerHandler.removeMessages(31);
            if (fadeOut) {
                playerHandler
                        .sendMessage(playerHandler.obtainMessage(32, updateStatus ? 1 : 0, 0));
            } else {
                playerHandler
                        .sendMessage(playerHandler.obtainMessage(6, updateStatus ? 1 : 0, 0));
            }
        }
    }

    /**
     * Only a started player (state 2) is paused, and not when the call comes from a receiver; a
     * player still preparing falls back to idle so the pending start is dropped.
     */
    final void stopPlayer(boolean abandonFocus, boolean isFromReceiver) {
        pendingSeekPosition = 0;
        mainHandler.removeCallbacks(progressRunnable);
        if (playState == 2) {
            if (!isFromReceiver) {
                if (dlnaController.isDlnaMode()) {
                    dlnaController.pause();
                } else {
                    try {
                        mediaPlayer.pause();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        } else if (playState == 1) {
            playState = 5;
        }
        // The position saved at the end lets a later restore continue from here.
        playStopped = true;
        sendPlayEvent(6, 0, 0, null);
        if (abandonFocus) {
            abandonAudioFocus();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        setWakeLock(false);
        reportRadioFinish(getPlayPosition());
        saveCurrentPosition(getPlayPosition());
    }

    final void stopPlayback() {
        handleStop(false);
    }

    /**
     * A fade is used only for a local player that is playing and when no fading stop (31) is
     * queued; every other case queues an immediate stop (3).
     */
    private void handleStop(boolean fadeOut) {
        resumeAfterFocusLoss = false;
        if (dlnaController.isDlnaMode()) {
            playerHandler.sendEmptyMessage(3);
        } else if (fadeOut && isPlaying()) {
            if (!playerHandler.hasMessages(31)) {
                playerHandler.removeMessages(33);
                playerHandler.removeMessages(34);
                playerHandler.removeMessages(35);
                playerHandler.removeMessages(32);
                playerHandler.sendEmptyMessage(31);
            }
        } else {
            playerHandler.sendEmptyMessage(3);
        }
    }

    final void stopAndReset() {
        stopPlayerState(true);
    }

    /**
     * The player is stopped only once it has been prepared (not in state 1 or 5). Foreground and
     * the notification go away, and -1 clears both the radio record and the saved position so a
     * restore starts from the beginning.
     */
    private void stopPlayerState(boolean reset) {
        mainHandler.removeCallbacks(progressRunnable);
        if (playState != 1
                && playState != 5
                && (mediaPlayer != null || dlnaController.isDlnaMode())) {
            if (dlnaController.isDlnaMode()) {
                dlnaController.reset();
                dlnaController.stop();
            } else {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        playState = 5;
        foreground = false;
        stopForeground(true);
        playStopped = false;
        // With reset the pending seek is dropped and event 3 goes out.
        if (reset) {
            pendingSeekPosition = 0;
            updateCurrentInfo(0);
            sendPlayEvent(3, 0, 0, null);
        }
        abandonAudioFocus();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        setWakeLock(false);
        reportRadioFinish(-1);
        saveCurrentPosition(-1);
    }

    /**
     * Stores the radio id, program id, serial, position and name of the current program; other
     * play types and programs without a radio save nothing.
     */
    private void reportRadioPlay() {
        if (playType == 1) {
            Program p = getCurrentProgram();
            if (p != null && p.getRadio() != null) {
                RadioStatsManager.getInstance().savePlayRecord(
                        p.getRadio().getRadioId(), p.getId(), p.getSerial(), getPlayPosition(), p.getName());
            }
        }
    }

    /**
     * -1 clears the radio's play record; any other value stores it as the position to continue
     * from.
     */
    private void reportRadioFinish(int alreadyLen) {
        if (playType == 1) {
            Program p = getCurrentProgram();
            if (p != null && p.getRadio() != null) {
                if (alreadyLen == -1) {
                    RadioStatsManager.getInstance().clearPlayRecord(p.getRadio().getRadioId());
                } else {
                    RadioStatsManager.getInstance().updatePlayPosition(p.getRadio().getRadioId(), alreadyLen);
                }
            }
        }
    }

    /**
     * -1 removes the saved position with a synchronous commit. Otherwise it is saved as "musicId
     * positionMs", for example "12345 67000"; a position of 0 or no current music saves nothing.
     */
    private void saveCurrentPosition(int alreadyLen) {
        if (alreadyLen == -1) {
            getSharedPreferences(SHARED_PREFERENCES_PLAY_STATE_KEY, MODE_PRIVATE)
                    .edit().remove("currentPosition").commit();
        } else {
            MusicInfo music = getCurrentMusic();
            if (music == null || alreadyLen == 0) {
                return;
            }
            DeviceUtils.applyEditor(getSharedPreferences(SHARED_PREFERENCES_PLAY_STATE_KEY, MODE_PRIVATE).edit()
                    .putString("currentPosition", music.getId() + " " + alreadyLen));
        }
    }

    private void abandonAudioFocus() {
        try {
            audioManager.abandonAudioFocus(audioFocusListener);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Asks for permanent focus on the music stream; a platform without the method leaves the
     * result at 0.
     */
    private void requestAudioFocus() {
        int result = 0;
        try {
            result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );
        } catch (NoSuchMethodError e) {
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("PlayService", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        // Order matters here: remoteViewThread must run before its handlers exist, and
        // noisyReceiver must exist before registerReceivers registers it.
        boolean reacquireWakeLock = false;
        stopForeground(true);
        timerHandler = new Handler();
        remoteViewThread = new HandlerThread("Remoteviews update thread");
        remoteViewThread.start();
        // The widget, notification and lock screen handlers all share remoteViewThread's looper,
        // so their updates run one after another off the main thread.
        widgetHandler = new WidgetHandler(remoteViewThread
                .getLooper());
        notifyHandler = new Handler(remoteViewThread.getLooper());
        playerThread = new HandlerThread("PlayerHandlerThread");
        playerThread.start();
        playerHandler = new PlayerHandler(
                PlayService.this,
                playerThread.getLooper()
        );
        // A new controller replaces the static one for this service instance; its init runs on the
        // player thread and only when DLNA is enabled.
        dlnaController = new DlnaController();
        if (AccountPrefs.isDlnaEnabled()) {
            playerHandler.post(new DlnaInitRunnable(this));
        }
        statusBarCoverSize = getResources().getDimensionPixelSize(
                R.dimen.statusBarAlbumCoverSize);
        try {
            MusicProxyCallback callback = new MusicProxyCallback(this);
            // If the proxy can't start, a toast and a stat are shown and proxyAvailable turns
            // false, so startPlayMusic streams direct URLs.
            musicProxy = MusicProxy.create(mainHandler, callback);
        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.show(R.string.cantInitMusicProxy);
            Log.d("PlayService", "init musicProxy fail");
            StatUtils.log("proxyAnalysis",
                    JsonArrayUtils.toJson(new String[]{"msg", "initProxy fail:" + t.toString()})
            );
            proxyAvailable = false;
        }
        noisyReceiver = new BecomingNoisyReceiver(this);

        registerReceivers();

        PlayStatsManager.start();
        FloatLyricManager.open();

        // The created-player listener is set before init.
        PlayerFactory.getInstance().setOnPlayerCreatedListener(new PlayerCreatedListener(this));
        PlayerFactory.getInstance().init();

        // Recreates the wake lock and, if the old one was held, acquires the new one.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                reacquireWakeLock = true;
                wakeLock.release();
            }
            wakeLock = null;
        }
        // A partial lock with ON_AFTER_RELEASE; not reference counted, so one release frees it
        // however often it was acquired.
        wakeLock = ((PowerManager) getSystemService("power"))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        MediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (reacquireWakeLock) {
            wakeLock.acquire();
        }
    }

    /**
     * Acquires only when not held and releases only when held, so repeated calls with the same
     * flag do nothing.
     */
    private void setWakeLock(boolean flag) {
        if (wakeLock != null) {
            if (flag) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * The completion, error, prepared, buffering, seek-complete and info listeners are each bound
     * to this service.
     */
    private void registerPlayerCallbacks(AudioPlayer player) {
        player.setListener(new PlayerCompletionListener(this));
        player.setListener(new PlayerErrorListener(this));
        player.setListener(new PlayerPreparedListener(this));
        player.setListener(new PlayerBufferingListener(this));
        player.setListener(new PlayerSeekCompleteListener(this));
        player.setListener(new PlayerInfoListener(this));
    }

    final void onPlayCompleted() {
        MusicInfo cur = getCurrentMusic();
        Log.d("PlayService",
                "in OnCompletionListener, currentPosition:" + getPlayerPosition() + ",duration:"
                        + mediaPlayer.getDuration() + "|" + (cur != null ? cur.getDuration() : 0));
        // In a program list, reaching program index 0 stops; otherwise the player is marked idle
        // and an automatic next is queued.
        if (playType == 1 && getPlayerIndex() == 0) {
            stopPlayback();
        } else {
            playState = 5;
            playNextDefault();
        }
    }

    /**
     * Manual changes log "ui" as trigger, automatic ones "playend".
     */
    private void onPlayEndedStatistics(boolean manually) {
        reportPlayStats(this.playType, manually ? "ui" : "playend");
    }

    private void reportPlayStats(int type, String trigger) {
        PlayExtraInfo extra = getCurrentSourceInfo();
        // Plays shorter than 3000 ms aren't logged; the time comes from currentPlayInfo.position,
        // so 45,300 ms logs 45 seconds.
        if (getPlayedMillis() >= 3000) {
            if (type == 1) {
                if (getCurrentProgram() != null) {
                    StatUtils.log(
                            "play",
                            getString(R.string.json_type_id_wifi_time_end, "dj",
                                    getCurrentProgram().getId(),
                                    NeteaseMusicUtils.isWifiNetwork() ? 1 : 0,
                                    getPlayedMillis() / 1000, "", 0, 0, trigger));
                }
            } else {
                MusicInfo music = getCurrentMusic();
                if (music != null) {
                    StatUtils.log(
                            "play",
                            getString(
                                    R.string.json_type_id_wifi_time_end,
                                    "song",
                                    music.getId() < 0L
                                            && music instanceof LocalMusicInfo
                                            && ((LocalMusicInfo) music)
                                                    .getMatchId() > 0L ? ((LocalMusicInfo) music)
                                            .getMatchId() : music.getId(),
                                    NeteaseMusicUtils.isWifiNetwork() ? 1 : 0,
                                    getPlayedMillis() / 1000, type != 6
                                            ? (extra != null ?
                                                    getSourceTypeName(extra.getSourceType(), music.getMusicSource()) : "")
                                            : "userfm", extra != null ? extra.getSourceId() : 0L,
                                    isMusicCached(music) ? 1 : 0, trigger
                            )
                    );
                }
            }
        }
    }

    private String getSourceTypeName(int sourceType, PlayExtraInfo music) {
        String typeName;
        switch (sourceType) {
            case 1:
                // A list source whose obj is Boolean true is logged as "toplist", otherwise as
                // "list"; unknown types give "".
                typeName = music != null
                        && music.getObj() != null
                        && music.getObj() instanceof Boolean
                        && ((Boolean) music.getObj()).booleanValue() ? "toplist" : "list";
                break;
            case 2:
                typeName = "dj";
                break;
            case 3:
                typeName = "event";
                break;
            case 4:
                typeName = "user";
                break;
            case 5:
                typeName = "msg";
                break;
            case 6:
                typeName = "search";
                break;
            case 7:
                typeName = "recognizeHistory";
                break;
            case 9:
                typeName = "album";
                break;
            case 10:
                typeName = "artist";
                break;
            case 11:
                typeName = "download";
                break;
            case 12:
                typeName = "local";
                break;
            case 14:
                typeName = "dailySongRecommend";
                break;
            case 15:
                typeName = "newSongChinese";
                break;
            case 16:
                typeName = "newSongKorea";
                break;
            case 17:
                typeName = "newSongWestern";
                break;
            case 18:
                typeName = "newSongJapan";
                break;
            case 19:
                typeName = "history";
                break;
            case 50:
                typeName = "cloudSong";
                break;
            default:
                typeName = "";
                break;
        }
        return typeName;
    }

    /**
     * The position stored by updateCurrentInfo.
     */
    final int getPlayedMillis() {
        return currentPlayInfo != null ? currentPlayInfo.position : 0;
    }

    /**
     * Only IllegalStateException is caught, so mediaPlayer must not be null; getPlayPosition
     * checks that before calling.
     */
    static int getPlayerPosition() {
        int pos = 0;
        try {
            pos = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return pos;
    }

    private PlayExtraInfo getCurrentSourceInfo() {
        MusicInfo music = getCurrentMusic();
        return music != null && music.getMusicSource() != null ? music.getMusicSource() : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the default handling and nothing else.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        int actionType = 0;
        int actionExtra = 0;
        int actionMsg = 0;
        Object actionInfo = intent;
        // Actions are handled directly and return, or set actionMsg for the player thread; an
        // unknown action returns at once.
        if (action != null) {
            if (action.equals(ACTION_MEDIA_PREV)) {
                playPrev(true);
            } else if (action.equals(ACTION_MEDIA_NEXT)) {
                handleNext(true, true);
            } else if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
                actionMsg = 13;
            } else if (action.equals(PAUSE)) {
                pausePlayback(false);
            } else if (action.equals(ACTION_STOP_SERVICE)) {
                FloatLyricManager.close();
                handleStop(true);
            } else if (action.equals(PLAY)) {
                resumePlayback();
            } else if (action.equals(ADD_NEXT_PLAY)) {
                actionInfo = intent.getSerializableExtra("play_next_res");
                actionMsg = 120;
            } else if (action.equals(ADD_NEXT_PLAY_BY_MID)) {
                actionMsg = 121;
                actionInfo = intent.getSerializableExtra("play_next_res");
                actionExtra = intent.getIntExtra("play_next_type", -1);
            } else if (action.equals(DLNA_SWITCH)) {
                // arg1 of the queued 117 is 1 to switch DLNA on, 0 to switch it off.
                actionType = intent.getBooleanExtra("dlnaSwitch", true) ? 1 : 0;
                actionMsg = 117;
            } else if (action.equals(DLNA_CHANGE_VOLUME_DELAY)) {
                actionType = intent.getBooleanExtra("dlnaVolumeChange", true) ? 1 : 0;
                actionMsg = 112;
            } else if (action.equals(ACTION_TOGGLE_FAVOR)) {
                int networkType = NeteaseMusicApplication.getInstance().getNetworkType();
                // Favorite and program-like actions need the network: network type 1 with
                // wifi-only mode on, or type 0, only shows a toast.
                if (networkType == 1 && NeteaseMusicUtils.isWifiOnlyMode()) {
                    ToastUtils.show(this, R.string.wifiOnlyToast2);
                    return super.onStartCommand(intent, flags, startId);
                }
                if (networkType == 0) {
                    ToastUtils.show(this, R.string.noNetwork);
                    return super.onStartCommand(intent, flags, startId);
                }
                actionMsg = 27;
            } else if (action.equals(ACTION_CLOSE_LYRIC)) {
                // Flips the enabled state, shows or hides the lyric to match and refreshes the
                // notification's lyric icon (125 shown, 126 hidden).
                boolean show = FloatLyricManager.toggleEnabled();
                toggleFloatLyric(show);
                onPlayEventBundle(show ? 125 : 126, null);
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(STAR_PROGRAM)) {
                int networkType = NeteaseMusicApplication.getInstance().getNetworkType();
                if (networkType == 1 && NeteaseMusicUtils.isWifiOnlyMode()) {
                    ToastUtils.show(this, R.string.wifiOnlyToast2);
                    return super.onStartCommand(intent, flags, startId);
                }
                if (networkType == 0) {
                    ToastUtils.show(this, R.string.noNetwork);
                    return super.onStartCommand(intent, flags, startId);
                }
                actionMsg = 28;
            } else if (action.equals(TRASH_FM)) {
                actionMsg = 22;
            } else if (action.equals(CHANGE_PLAYMODE)) {
                // The next play mode travels in arg1 of message 9.
                actionType = NeteaseMusicUtils.getNextPlayMode(NeteaseMusicUtils.getPlayMode());
                actionMsg = 9;
            } else if (action.equals("com.netease.cloudmusic.OPENFLOATLYRIC")) {
                FloatLyricManager.open();
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals("com.netease.cloudmusic.CLOSEFLOATLYRIC")) {
                FloatLyricManager.close();
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(FLOAT_UNLOCK_LOATLYRIC)) {
                FloatLyricManager.getInstance().unlock();
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(FLOAT_GONE_LYRIC)) {
                toggleFloatLyric(false);
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(FLOAT_VISUAL_LYRIC)) {
                toggleFloatLyric(true);
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(CLEAR_RADIO_LEFT_MUSICS)) {
                playerHandler.post(new ClearRadioLeftMusicsRunnable(this));
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(CLEAR_SONGURLINFO_CACHE)) {
                playerHandler.post(new ClearSongUrlCacheRunnable(this));
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(RELOAD_SONGPRIVILEGE)) {
                loadPrivilegeFor(playList, false);
                return super.onStartCommand(intent, flags, startId);
            } else if (action.equals(AUTOCLOSE_SETTING)) {
                // Any earlier auto-close timer is cancelled first. -1 clears the stored setting;
                // any other value runs AutoCloseRunnable after that many ms, so 1,800,000 closes
                // after thirty minutes.
                timerHandler.removeCallbacksAndMessages(null);
                long time = intent.getLongExtra(ACTION_CLEAR_AUTO_CLOSE, 0L);
                if (time == -1L) {
                    NeteaseMusicUtils.setAutoCloseTime(0);
                } else {
                    timerHandler.postDelayed(new AutoCloseRunnable(this), time);
                }
            } else if (action.equals(ACTION_VOLUME_DECREASE)) {
                actionMsg = 36;
            } else {
                return super.onStartCommand(intent, flags, startId);
            }
        } else {
            // An intent without action is a play request: it becomes message 57 with the intent as
            // obj, and START_REDELIVER_INTENT has the system deliver it again if the service is
            // killed before finishing.
            actionMsg = 57;
        }
        if (actionMsg != 0) {
            // A queued message with the same code is dropped first, so only the latest request of
            // each kind runs.
            playerHandler.removeMessages(actionMsg);
            // The DLNA switch waits 500 ms; together with the removal above, quick repeated
            // switches collapse into the last one.
            if (actionMsg == 117) {
                playerHandler.sendMessageDelayed(
                        playerHandler.obtainMessage(actionMsg, actionType, actionExtra, actionInfo), 500L);
            } else {
                playerHandler.sendMessage(playerHandler.obtainMessage(actionMsg, actionType, actionExtra, actionInfo));
            }
        }
        return actionMsg == 57 ? START_REDELIVER_INTENT : super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each static helper starts this service with an action that onStartCommand handles; they can
     * be called from anywhere in the app.
     */
    public static void clearSongUrlInfoCache() {
        sendAction(CLEAR_SONGURLINFO_CACHE);
    }

    // reload the privileges, e.g. after the vip state of the user changed
    public static void reloadSongPrivilege() {
        sendAction(RELOAD_SONGPRIVILEGE);
    }

    public static void switchDlna(boolean dlnaSwitch) {
        Intent intent = new Intent(NeteaseMusicApplication.getInstance(),
                PlayService.class);
        intent.setAction(DLNA_SWITCH);
        intent.putExtra("dlnaSwitch", dlnaSwitch);
        NeteaseMusicApplication.getInstance().startService(intent);
    }

    public static void setDlnaVolumeDelay(boolean delay) {
        Intent intent = new Intent(NeteaseMusicApplication.getInstance(),
                PlayService.class);
        intent.setAction(DLNA_CHANGE_VOLUME_DELAY);
        intent.putExtra("dlnaVolumeChange", delay);
        NeteaseMusicApplication.getInstance().startService(intent);
    }

    public static void playNextStatic() {
        sendAction(ACTION_MEDIA_NEXT);
    }

    public static void playPrevStatic() {
        sendAction(ACTION_MEDIA_PREV);
    }

    public static void togglePauseStatic() {
        sendAction(ACTION_TOGGLE_PLAYBACK);
    }

    public static void pauseStatic() {
        sendAction(PAUSE);
    }

    public static void decreaseVolumeStatic() {
        sendAction(ACTION_VOLUME_DECREASE);
    }

    /**
     * Showing only happens while the app is in the background; hiding happens in every case.
     */
    public static void toggleFloatLyric(boolean show) {
        if (show) {
            if (NeteaseMusicUtils.isAppInBackground(true)) {
                NeteaseMusicUtils.log(">>>>>float lyric", (Object) "VISUAL_FLOAT_LYRIC");
                FloatLyricManager.show();
            } else {
                NeteaseMusicUtils.log(">>>>>float lyric", (Object) "not backgournd");
            }
        } else {
            NeteaseMusicUtils.log(">>>>float lyric", (Object) "GONE_FLOAT_LYRIC");
            FloatLyricManager.hide();
        }
    }

    public static void sendAction(String action) {
        Intent intent = new Intent(NeteaseMusicApplication.getInstance(),
                PlayService.class);
        intent.setAction(action);
        NeteaseMusicApplication.getInstance().startService(intent);
    }

    public static void setAutoCloseTime(long closeTime) {
        Intent intent = new Intent(NeteaseMusicApplication.getInstance(),
                PlayService.class);
        intent.setAction(AUTOCLOSE_SETTING);
        intent.putExtra(ACTION_CLEAR_AUTO_CLOSE, closeTime);
        NeteaseMusicApplication.getInstance().startService(intent);
    }

    public static void clearRadioLeftMusics() {
        Intent intent = new Intent(NeteaseMusicApplication.getInstance(),
                PlayService.class);
        intent.setAction(CLEAR_RADIO_LEFT_MUSICS);
        NeteaseMusicApplication.getInstance().startService(intent);
    }

    /**
     * restorePlayState throws RuntimeException for unexpected content, mode or type; any throwable
     * is printed instead of crashing the service.
     */
    private void handleIntent(Intent intent) {
        try {
            restorePlayState(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void registerReceivers() {
        try {
            TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
            // 32 is PhoneStateListener.LISTEN_CALL_STATE; a missing permission or bad argument is
            // printed and the other receivers still register.
            telephonymanager.listen(phoneStateListener, 32);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The stop receiver is registered for one distribution channel only, and onDestroy
        // unregisters it under the same check.
        if (AppConstants.CHANNEL.equals("tcl")) {
            registerReceiver(tclStopReceiver, new IntentFilter(ACTION_STOP_SERVICE));
        }
        registerReceiver(noisyReceiver, new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registerReceiver(widgetReceiver, new IntentFilter("appWidgetUpdateAction"));
        registerReceiver(starReceiver,
                new IntentFilter("com.netease.music.action.STAR_MUSIC"));

        IntentFilter a2dpFilter = new IntentFilter();
        a2dpFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        a2dpFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, a2dpFilter);

        IntentFilter sdcardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Storage events carry a file URI, so the filter needs the "file" scheme to match them.
        sdcardFilter.addDataScheme("file");
        registerReceiver(mediaMountReceiver, sdcardFilter);
        LocalBroadcastManager lbman = LocalBroadcastManager
                .getInstance(PlayService.this);
        lbman.registerReceiver(downloadStateReceiver,
                new IntentFilter("cloudmusic.broadcast.action.DOWNLOAD_STATE_CHANGE"));
        lbman.registerReceiver(downloadListReceiver,
                new IntentFilter("cloudmusic.broadcast.action.DOWNLOAD_LIST_CHANGE"));
        lbman.registerReceiver(musicChangedReceiver, new IntentFilter(
                ActionConstants.ACTION_MUSIC_CHANGED));
        lbman.registerReceiver(userLoginReceiver, new IntentFilter(
                ActionConstants.ACTION_LOGIN));
        lbman.registerReceiver(userLogoutReceiver, new IntentFilter(
                ActionConstants.ACTION_LOGOUT));
        lbman.registerReceiver(playbackReceiver, new IntentFilter(
                ActionConstants.ACTION_PLAYBACK));
        lbman.registerReceiver(themeChangeReceiver, new IntentFilter(
                AppConstants.ACTION_THEME_CHANGE));
        lbman.registerReceiver(songUpdateReceiver, new IntentFilter(
                ActionConstants.ACTION_SONG_UPDATE));

        IntentFilter floatLyric = new IntentFilter();
        floatLyric.addAction(FLOAT_GONE_LYRIC);
        floatLyric.addAction(FLOAT_VISUAL_LYRIC);
        registerReceiver(floatLyricReceiver, floatLyric);

        mediaButtonReceiverName = new ComponentName(getPackageName(),
                MediaButtonEventReceiver.class.getName());
        // Enables the media button receiver component (state 1, DONT_KILL_APP) before it is
        // registered; onDestroy sets it back to disabled.
        getPackageManager().setComponentEnabledSetting(mediaButtonReceiverName, 1, 1);

        audioManager = (AudioManager) getSystemService("audio");
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverName);
        SharedPreferences settings = NeteaseMusicUtils.getSettings();
        settings.registerOnSharedPreferenceChangeListener(preferenceListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below Ice Cream Sandwich no remote control client exists, and the lock screen paths
            // return early because it is null.
            remoteControlHandler = new Handler(remoteViewThread
                    .getLooper());
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            localIntent.setComponent(mediaButtonReceiverName);
            PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0,
                    localIntent, 0);
            remoteControlClient = new RemoteControlClient(localPendingIntent,
                    remoteViewThread
                            .getLooper());
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
            // From Jelly Bean MR2 the lock screen reads the position through getPlayPosition and
            // its scrub bar seeks through seekTo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                remoteControlClient.setOnGetPlaybackPositionListener(
                        new RemoteControlClient.OnGetPlaybackPositionListener() {
                            @Override
                            public long onGetPlaybackPosition() {
                                return getPlayPosition();
                            }
                        }
                );
                remoteControlClient.setPlaybackPositionUpdateListener(
                        new RemoteControlClient.OnPlaybackPositionUpdateListener() {
                            @Override
                            public void onPlaybackPositionUpdate(long newPositionMs) {
                                PlayService.this.seekTo((int) newPositionMs);
                            }
                        }
                );
            }
            audioManager
                    .registerRemoteControlClient(remoteControlClient);

            remoteSettingsListener = new RemoteClientSettingListener(this);
            settings.registerOnSharedPreferenceChangeListener(remoteSettingsListener);
        }
        IntentFilter allFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        allFilter.addAction(Intent.ACTION_SCREEN_OFF);
        allFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, allFilter);
    }

    @Override
    public void onDestroy() {
        // Saves the radio and current position only while playing, so a later restore can continue
        // there.
        super.onDestroy();
        if (isPlaying()) {
            reportRadioFinish(getPlayPosition());
            saveCurrentPosition(getPlayPosition());
        }
        // All receivers are unregistered in one try: an exception skips the rest of the block, but
        // the cleanup after it still runs.
        try {
            if (AppConstants.CHANNEL.equals("tcl")) {
                unregisterReceiver(tclStopReceiver);
            }
            unregisterReceiver(noisyReceiver);
            unregisterReceiver(widgetReceiver);
            unregisterReceiver(starReceiver);
            unregisterReceiver(bluetoothReceiver);
            unregisterReceiver(mediaMountReceiver);
            unregisterReceiver(floatLyricReceiver);
            LocalBroadcastManager lbman = LocalBroadcastManager
                    .getInstance(PlayService.this);
            lbman.unregisterReceiver(downloadStateReceiver);
            lbman.unregisterReceiver(downloadListReceiver);
            lbman.unregisterReceiver(musicChangedReceiver);
            lbman.unregisterReceiver(userLoginReceiver);
            lbman.unregisterReceiver(userLogoutReceiver);
            lbman.unregisterReceiver(playbackReceiver);
            lbman.unregisterReceiver(themeChangeReceiver);
            lbman.unregisterReceiver(songUpdateReceiver);
            audioManager
                    .unregisterMediaButtonEventReceiver(mediaButtonReceiverName);
            getPackageManager().setComponentEnabledSetting(mediaButtonReceiverName, 2, 1);
            TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
            telephonymanager.listen(phoneStateListener, 0);
            phoneStateListener = null;
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException | SecurityException e) {
        }
        // Handlers are cleared before the threads quit, so no queued player command runs on a dead
        // service.
        abandonAudioFocus();
        mainHandler.removeCallbacksAndMessages(null);
        playerHandler.removeCallbacksAndMessages(null);
        foreground = false;
        stopForeground(true);
        dlnaController.destroy();
        setWakeLock(false);
        PlayerFactory.getInstance().release();
        // These fields are static and outlive this instance, so they are reset to the idle values
        // the static helpers expect.
        currentPlayInfo = null;
        playStopped = false;
        pendingContent = null;
        playList.clear();
        playState = 5;
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
        }
        if (albumLoadTask != null) {
            albumLoadTask.cancel(true);
        }
        NeteaseMusicUtils.setServiceState(3);
        if (musicProxy != null) {
            musicProxy.stop();
        }
        if (remoteViewThread != null) {
            remoteViewThread.quit();
        }
        widgetHandler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        SharedPreferences settings = NeteaseMusicUtils.getSettings();
        settings.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (remoteControlClient != null) {
            try {
                audioManager
                        .unregisterRemoteControlClient(remoteControlClient);
            } catch (NullPointerException e) {
            }
            settings.unregisterOnSharedPreferenceChangeListener(remoteSettingsListener);
            remoteControlHandler.removeCallbacksAndMessages(null);
        }
        if (notificationCoverSource != null) {
            notificationCoverSource.close();
        }
        if (lockScreenArtwork != null) {
            lockScreenArtwork.close();
        }
        if (playerThread != null) {
            playerThread.quit();
        }
        playerHandler.removeCallbacksAndMessages(null);
        PlayStatsManager.stop();
        FloatLyricManager.close();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        timerHandler.removeCallbacksAndMessages(null);
        NeteaseMusicUtils.setAutoCloseTime(0);
    }

    /**
     * Null gives false; a local file with a known bitrate keeps it. Otherwise the preferred
     * bitrate is used, capped at the audition bitrate on mobile with smart bitrate on.
     */
    private boolean checkBitrate(MusicInfo music, boolean speedCompensation) {
        if (music == null) {
            return false;
        } else if (music instanceof LocalMusicInfo
                && music.getCurrentBitRate() > 0) {
            return true;
        } else {
            int expectKbitps = NeteaseMusicUtils.getPreferredBitrate();
            if (music.getAudition() != null
                    && music.getAudition().getBitrate() < expectKbitps
                    && NeteaseMusicUtils.isSmartBitrateEnabled()
                    && NeteaseMusicUtils.isMobileNetwork()) {
                expectKbitps = music.getAudition().getBitrate();
            }
            if (speedCompensation && NeteaseMusicUtils.isWifiNetwork()
                    && NeteaseMusicUtils.isSmartBitrateEnabled() && proxyAvailable) {
                Log.d("PlayService", "downloadSpeed:" + musicProxy.getDownloadSpeed());
                // the download is too slow for the wanted bitrate, fall back to a lower file
                if (musicProxy.getDownloadSpeed() <= expectKbitps / 8 * 1.5) {
                    SongFile file = NeteaseMusicUtils.getLowerSongFile(music);
                    if (file != null && expectKbitps > file.getBitrate()) {
                        expectKbitps = file.getBitrate();
                    }
                }
            }
            // Returns true whenever a bitrate was set.
            setBitrate(music, expectKbitps);
            return true;
        }
    }

    /**
     * The file size goes back to 0, so convertProgressToTime answers 0 until a size is known
     * again.
     */
    private void setBitrate(MusicInfo musicInfo, int expectKbitps) {
        musicInfo.setCurrentBitRate(expectKbitps);
        musicInfo.setCurrentfilesize(0L);
    }

    private synchronized boolean restorePlayState(Intent intent) {
        int previousPlayType = playType;
        int previousPlayMode = playMode;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_PLAY_STATE_KEY, MODE_PRIVATE);
        long savedMusicId = sharedPreferences.getLong("currentMusicId", 0L);
        int contentId = intent.getIntExtra("contentId", 0);
        Serializable content;
        // Pending content counts only when the intent's contentId equals its hashCode; otherwise
        // content is null and the saved list is restored.
        if (contentId != 0 && pendingContent != null && contentId == pendingContent.hashCode()) {
            content = pendingContent;
        } else {
            content = null;
        }
        // Also true when both are null; pending content that was used is consumed.
        if (content == pendingContent) {
            pendingContent = null;
        }
        int position = intent.getIntExtra("position", 0);
        PlayExtraInfo extraInfo;
        int newPlayType;
        boolean restore;
        int newPlayMode;
        int seekPosition;
        if (content == null) {
            // nothing new to play, restore the last play list
            if (sharedPreferences.getInt("playType", 2) == 6) {
                if (fmPlayer != null) {
                    return false;
                }
                newPlayMode = NeteaseMusicUtils.getPlayMode();
                newPlayType = sharedPreferences.getInt("playType", 2);
                extraInfo = null;
                restore = true;
                seekPosition = 0;
            } else {
                // A list already in memory wins over the saved one; saved content that is a single
                // local file isn't restored either.
                if (playList.size() != 0) {
                    return false;
                }
                content = (Serializable) NeteaseMusicUtils.readCachedObject(this, PLAY_LIST_CONTENT_KEY);
                if (content == null || content instanceof LocalMusicInfo) {
                    return false;
                }
                newPlayMode = NeteaseMusicUtils.getPlayMode();
                position = sharedPreferences.getInt("position", 0);
                newPlayType = sharedPreferences.getInt("playType", 2);
                String savedPosition = sharedPreferences.getString("currentPosition", null);
                // The saved position applies only to the music saved as current: "12345 67000"
                // with saved id 12345 seeks to 67,000 ms, any other id starts at 0.
                seekPosition = savedPosition != null && Long.parseLong(savedPosition.split(" ")[0]) == savedMusicId
                        ? Integer.parseInt(savedPosition.split(" ")[1]) : 0;
                extraInfo = null;
                restore = true;
            }
        } else {
            // New content brings mode and type from the intent, defaulting to 1 and 2, and they
            // are saved at once for a later restore.
            newPlayMode = intent.getIntExtra("playMode", 1);
            newPlayType = intent.getIntExtra("playType", 2);
            if (newPlayType == 6) {
                extraInfo = null;
            } else {
                StatUtils.log("n111");
                extraInfo = (PlayExtraInfo) intent.getSerializableExtra("extra");
            }
            sharedPreferences.edit().putInt("playMode", newPlayMode).putInt("position", position)
                    .putInt("playType", newPlayType).commit();
            restore = false;
            seekPosition = 0;
        }
        // Only new content cancels the running playback tasks and logs the music being left with
        // trigger "interrupt".
        if (!restore) {
            PlaybackTaskManager.getInstance().cancelAll();
            reportPlayStats(newPlayType, "interrupt");
            if (isPlaying()) {
                reportRadioFinish(getPlayPosition());
            }
        }
        downloadFlags.clear();
        mainHandler.removeCallbacks(progressRunnable);
        playMode = newPlayMode;
        playType = newPlayType;
        playList.clear();
        playListIds.clear();
        ignoredIds.clear();
        programList.clear();
        // New content seeks to the intent's targetToSeek, a restore to the saved position.
        pendingSeekPosition = !restore ? intent.getIntExtra("targetToSeek", 0) : seekPosition;
        // Leaving FM releases its player, so getCurrentMusic reads the list again.
        if (playType != 6 && fmPlayer != null) {
            fmPlayer.release();
            fmPlayer = null;
        }
        // Album (9) and list (1) sources load their details in the background; the Boolean passed
        // differs for the two.
        if (!restore && extraInfo != null) {
            if (extraInfo.getSourceType() == 9) {
                StatUtils.log("play",
                        getString(R.string.json_type_id, "album", Long.valueOf(extraInfo.getSourceId())));
                loadSourceInfo(null, extraInfo.getSourceId());
            } else if (extraInfo.getSourceType() == 1) {
                StatUtils.log("play",
                        getString(R.string.json_type_id, "list", Long.valueOf(extraInfo.getSourceId())));
                loadSourceInfo(Boolean.TRUE, extraInfo.getSourceId());
            }
        }
        // Only modes 1, 2 and 3 are valid; anything else throws, which handleIntent catches.
        if (playMode != 3 && playMode != 1 && playMode != 2) {
            throw new RuntimeException("playMode error:" + content);
        }
        if (playType == 2) {
            if (content instanceof List) {
                try {
                    for (MusicInfo music : (List<MusicInfo>) (List) content) {
                        music.setMusicSource(extraInfo);
                        playList.add(music);
                    }
                } catch (ClassCastException e) {
                    throw new RuntimeException("content must be music:" + content);
                }
            } else {
                if (!(content instanceof MusicInfo)) {
                    throw new RuntimeException("content error:" + content);
                }
                MusicInfo music = (MusicInfo) content;
                music.setMusicSource(extraInfo);
                playList.add(music);
            }
        } else if (playType == 1) {
            // Program lists always use mode 1.
            playMode = 1;
            long targetId;
            if (content instanceof Program) {
                programList.add((Program) content);
                targetId = programList.get(0).getId();
            } else {
                if (!(content instanceof List)) {
                    throw new RuntimeException("content error[e2]:" + content);
                }
                try {
                    Iterator iterator = ((List) content).iterator();
                    int i = 0;
                    targetId = 0L;
                    while (iterator.hasNext()) {
                        Program program = (Program) iterator.next();
                        programList.add(program);
                        // The program at the requested position becomes the target; targetId stays
                        // 0 if position is outside the list.
                        if (position == i) {
                            targetId = program.getId();
                        }
                        i++;
                    }
                } catch (ClassCastException e) {
                    throw new RuntimeException("content must be program:" + content);
                }
            }
            Iterator<Program> iterator = programList.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Program program = iterator.next();
                MusicInfo mainSong = program.getMainSong();
                // Programs without a main song are removed from programList, so the position is
                // remapped: with P0 (no song), P1, P2 and position 2, P0 is dropped and P2 ends at
                // index 1.
                if (mainSong != null) {
                    mainSong.getAlbum().setBlurImage(program.getBlurCoverUrl());
                    mainSong.getAlbum().setImage(program.getCoverUrl());
                    mainSong.setMusicSource(extraInfo);
                    playList.add(mainSong);
                    position = program.getId() == targetId ? i : position;
                    i++;
                } else {
                    iterator.remove();
                }
            }
        } else {
            if (playType != 4) {
                if (playType != 6) {
                    throw new RuntimeException("playType error:" + content);
                }
                // FM builds no list: it uses fmPlayer, a placeholder play state, and returns
                // before the list setup below.
                if (fmPlayer == null) {
                    fmPlayer = new FmPlayer(this);
                }
                initPlayState();
                fmPlayer.start(Boolean.valueOf(!restore));
                return true;
            }
            // Local lists (type 4) take a list or a single LocalMusicInfo; other content leaves
            // the list empty.
            List list = new ArrayList<>();
            if (content instanceof List) {
                list.addAll((List) content);
            } else if (content instanceof LocalMusicInfo) {
                list.add((LocalMusicInfo) content);
            }
            for (MusicInfo music : (List<MusicInfo>) list) {
                music.setMusicSource(extraInfo);
                playList.add(music);
            }
        }
        // Both new and restored content is handed to PlaylistLoadTask with type 0; FM never
        // reaches this.
        if (content != null && newPlayType != 6) {
            startPlaylistLoad(0, content, extraInfo);
        }
        // An empty list after filtering posts EmptyPlayListRunnable and plays nothing.
        if (playList.size() == 0) {
            mainHandler.post(new EmptyPlayListRunnable(this));
            return false;
        }
        // A position outside the list becomes 0; a restore then prefers the entry with the saved
        // music id, the last one if the id repeats.
        int index = position > playList.size() - 1 || position < 0 ? 0 : position;
        for (int i = 0; i < playList.size(); i++) {
            if (restore && savedMusicId != 0L && playList.get(i).getId() == savedMusicId) {
                index = i;
            }
            playListIds.add(playList.get(i).getId());
        }
        // The list starts at the chosen entry, and the play info gets the pending seek as
        // position.
        createPlayerList(playMode, playType, playList.get(index));
        updateCurrentInfo(pendingSeekPosition);
        if (playType == 1) {
            List<Long> ids = new ArrayList<>();
            for (Program program : programList) {
                ids.add(Long.valueOf(program.getId()));
            }
            // Programs look up their file records by program id, songs by matched music id; the
            // map is replaced for the new list.
            bitrateMap = NeteaseMusicApplication.getInstance().getMusicFileDao().getProgramFileInfo(ids);
        } else {
            List<Long> ids = new ArrayList<>();
            for (MusicInfo music : playList) {
                ids.add(Long.valueOf(music.getMatchedMusicId()));
            }
            bitrateMap = NeteaseMusicApplication.getInstance().getMusicFileDao().getMusicFileInfo(ids);
        }
        // A restore only loads privileges for every entry and waits for the user to play; new
        // content starts the current music with retries on, then loads privileges for the invalid
        // entries.
        if (restore) {
            if (playType != 1 && playType != 6) {
                loadPrivilegeFor(playList, false);
            }
        } else {
            if (playType == 1) {
                loadSourceInfo(Boolean.FALSE, programList.get(index).getId());
            }
            playNextMusic(false, null, true, false);
            if (playType != 1 && playType != 6) {
                loadPrivilegeFor(playList, true);
            }
        }
        return true;
    }

    /**
     * Cancels the previous source load so only the latest one reports back.
     */
    private void loadSourceInfo(Boolean loop, long id) {
        if (albumLoadTask != null) {
            albumLoadTask.cancel(true);
        }
        albumLoadTask = new AlbumLoadTask(this, this, loop);
        albumLoadTask.doExecute(new Long[]{id});
    }

    final void vibrate(boolean shortVibrate) {
        Vibrator vibrator = (Vibrator) getSystemService("vibrator");
        if (shortVibrate) {
            // A pattern starting with a 0 ms delay: one 500 ms pulse, or two 500 ms pulses 200 ms
            // apart; -1 means it does not repeat.
            vibrator.vibrate(new long[]{0L, 500L}, -1);
        } else {
            vibrator.vibrate(new long[]{0L, 500L, 200L, 500L}, -1);
        }
    }

    final void cancelUpgradeTask() {
        if (upgradeTask != null) {
            upgradeTask.cancel(true);
        }
    }

    /**
     * Cancels any running upgrade first, so only one runs at a time; the callback knows the id it
     * was started for.
     */
    private void startUpgradeTask(long id, String name) {
        cancelUpgradeTask();
        upgradeTask = new UpgradeTask(this, new UpgradeTaskCallback(this, id), id, 2, name);
        upgradeTask.doExecute(new Void[0]);
    }

    /**
     * The previous privilege task is cancelled when the list is not empty, even if no entries
     * remain to load. With onlyInvalid, only entries whose privilege is not valid are sent.
     */
    private void loadPrivilegeFor(List<MusicInfo> list, boolean onlyInvalid) {
        if (list != null && list.size() != 0) {
            if (privilegeTask != null) {
                privilegeTask.cancel(true);
            }
            List<MusicInfo> invalidList = new ArrayList<>();
            if (onlyInvalid) {
                for (MusicInfo info : list) {
                    if (!info.getSp().isValid()) {
                        invalidList.add(info);
                    }
                }
                list = invalidList;
            }
            if (list.size() > 0) {
                privilegeTask = new PrivilegeLoadTask(this, this);
                privilegeTask.doExecute(new List[]{list});
            }
        }
    }

    /**
     * Cancels the previous load, so only the latest list state is processed.
     */
    private void startPlaylistLoad(int type, Serializable content, Serializable extra) {
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
        }
        playlistLoadTask = new PlaylistLoadTask(this, type, this);
        playlistLoadTask.doExecute(new Serializable[]{content, extra});
    }
}
