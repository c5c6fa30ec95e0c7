/*
 * Plays a song while it is still downloading. A prepare call resolves a song id and bitrate to a
 * Music record on a background job. The player is then pointed at an existing cache or saved file,
 * or a MusicDownloadTask is started that writes into the cache folder. DownloadTaskListener writes
 * progress into shared fields (mDownloadSize, mFileSize, mBitRate) and prepares the AudioPlayer
 * once mPreloadSize bytes exist. When playback runs past the downloaded bytes, the completion
 * callback switches to a blocked state; a later progress update re-prepares the player and seeks
 * back. mIsPrepared gates start, pause, seek and stop, and the connectivity receiver registered by
 * the constructor is removed only by release().
 */
package com.baidu.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.baidu.music.helper.MediaScanner;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.log.StreamPlayerLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.util.audiocore.AudioPlayer;
import com.baidu.utils.FileUtils;
import com.baidu.utils.HashUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 表示一个可以实现边下边放功能的播放器
 */
public class StreamPlayer implements MediaScanner.MediaScannerListener {
    private static final String TAG = "StreamPlayer";
    /**
     * Appended to every cache file name and used as the filter when the cache folder is measured
     * or trimmed, so files in the cache path without it are never counted or deleted.
     */
    private static final String CACHE_FILE_SUFFIX = ".player_cache";
    /**
     * While blocked, more than this many bytes (307200) must arrive after the block point before
     * taskProgress re-prepares the player.
     */
    private static final int MINI_MP3_BUFFER_SIZE = 300 * 1024;
    private static final int MINI_HD_MP3_BUFFER_SIZE = 300 * 1024;
    /**
     * Numeric bitrates at or above this value set mIsHD; "flac" is excluded before any parsing.
     */
    private static final int HD_BITRATE = 192;
    /**
     * Used by prepare(long); DEFAULT_LOSSLESS_BITRATE is used by prepareLossless and also selects
     * the lossless source in getMusic.
     */
    private static final String DEFAULT_LISTEN_BITRATE = "128";
    private static final String DEFAULT_LOSSLESS_BITRATE = "flac";
    private static final int MINI_MP3_PREPLOAD_SIZE = 400 * 1024;
    private static final int MINI_HD_MP3_PREPLOAD_SIZE = 500 * 1024;
    /**
     * Multiplies the server's preload value into bytes for mPreloadSize.
     */
    private static final int KB = 1024;

    private boolean mIsHD;// 是否为高音质。
    private Context mContext;
    private int mAudioStreamType;
    
    /**
     * First item of the last resolved Music. It supplies the download link, preload size, file
     * extension and show link.
     */
    private MusicFile musicFile; 

    /**
     * Created once in the constructor and reused for every song; preparePlayer resets it before
     * giving it each new data source.
     */
    private AudioPlayer mMediaPlayer;
    
    /**
     * Resume policies for the network receiver: only AUTO_RESUME_DOWNLOAD and
     * AUTO_RESUME_DOWNLOAD_WIFI let it resume on its own; with the others, resuming is left to
     * callers of resumeDownload.
     */
    public static int AUTO_RESUME_DOWNLOAD=1;
    public static int AUTO_RESUME_DOWNLOAD_WIFI=2;
    public static int AUTO_RESUME_DOWNLOAD_NETWORK=3;
    public static int AUTO_RESUME_DOWNLOAD_NONE=4;
    private int mResumeDownloadType=AUTO_RESUME_DOWNLOAD;

    private OnPreparedListener mPreparedListener;
    private OnSavedListener mOnSavedListener;
    private OnCompletionListener mCompletionListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnBlockListener mOnBlockListener;
    private OnErrorListener mErrorListener;
    private OnDownloadErrorListener mDownloadErrorListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    
    /**
     * Bitrate string of the current request. Together with mMusicId it decides whether prepare
     * starts over, and completion clears it.
     */
    private String mBitrate;
    /**
     * 0 means no song. Background jobs compare it with the returned Music id so that results for a
     * song the user has already left are dropped.
     */
    private long mMusicId;
    /**
     * Path the player reads from: the cache file being downloaded, an existing cache file, or a
     * saved copy. saveMusicFile moves the file at this path.
     */
    private String mFileName;

    /**
     * Player-side error codes sent to OnErrorListener, next to server codes and AudioPlayer codes,
     * which are passed on unchanged.
     */
    public static final int ERROR_NO_URL = -100;
    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;
    public static final int ERROR_SAVE_FAIL = -1;
    public static final int ERROR_RES = -201;

    /**
     * Values returned by getPlayerState. BLOCK means playback reached the end of the downloaded
     * bytes before the download finished.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_PAUSE = 2;
    public static final int PLAYER_STATE_STOP = 3;
    public static final int PLAYER_STATE_COMPLETE = 4;
    public static final int PLAYER_STATE_EEOR = 5;
    public static final int PLAYER_STATE_BLOCK = 6;

    private int mPlayerState = PLAYER_STATE_NONE;
    /**
     * Set by the completion callback when playback runs out of data; cleared by preparePlayer
     * after re-preparing and by a successful seek.
     */
    private boolean mIsBlocked = false;
    private long mLastAddTime;

    /**
     * -1 until a download opens a play action. prepare uses that value to skip closing a log that
     * was never opened.
     */
    private long mLogPlayId = -1L;
    private StreamPlayerLog mLogController;
    
    /**
     * Pause bookkeeping for the play log: start() adds the elapsed pause time and then clears both
     * fields.
     */
    private boolean mLogIsPause = false;
    private long mLogPauseTime = -1L;

    /**
     * Current download. Before any new one starts, it is cancelled and detached from its listener
     * so that its callbacks cannot write into the next song's fields.
     */
    private MusicDownloadTask mAliveTask = null;
    /**
     * Byte counts, -1 when unknown. For a local cache or saved file all three equal the file
     * length, so completion takes the finished branch. mPreviousDownloadSize holds the count at
     * the moment of a block and is the baseline for re-preparing.
     */
    private long mFileSize = -1;
    private long mDownloadSize = -1;
    private long mPreviousDownloadSize = -1;
    /**
     * Duration in milliseconds from the player, 0 until prepared.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    /**
     * Playback position at the moment of a block; preparePlayer seeks back to it after
     * re-preparing.
     */
    private int mBlockPosition = 0;
    /**
     * Bytes per millisecond of audio (file size divided by duration), -1 while unknown. seek uses
     * it to turn downloaded bytes into a playable time range.
     */
    private double mBitRate = -1;

    private boolean mIsPrepared = false;
    /**
     * True from the start of a download until the first preload prepare, so that prepare happens
     * only once per download.
     */
    private boolean mIsStartDownload = false;
    /**
     * True when the song was prepared from an existing local file; exposed by isMusicCacheExit.
     */
    private boolean mIsFileExist = false;

    /**
     * Set when the network is lost. The receiver resumes on Wi-Fi only while this flag is set.
     */
    private boolean isStopDownloadWhenPause = false;

    /**
     * Bytes needed before the first prepare during a download. Defaults to 204800 and is replaced
     * by each result's preload value.
     */
    private int mPreloadSize = 200 * 1024;
    /**
     * Extension with a leading dot, used only for saved file names; cache names never include it.
     */
    private String mFileExt=".mp3";
    
    /**
     * Link data from the last result. isShowLink is true for resource types "2" and "3".
     */
    private String mShowLink = "";
    private boolean isShowLink = false;

    /**
     * Runs on every connectivity broadcast. A lost connection marks the download as interrupted.
     * Only a Wi-Fi connection triggers the resume here, under either allowed policy, so a mobile
     * connection alone never resumes the download from this receiver.
     */
    private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                isStopDownloadWhenPause = true;
            }
            if (NetworkUtils.isWifiConnected(context) && isStopDownloadWhenPause) {
                if (mResumeDownloadType == AUTO_RESUME_DOWNLOAD || mResumeDownloadType == AUTO_RESUME_DOWNLOAD_WIFI) {
                    // 自动恢复下载
                    resumeDownload();
                    // Cleared only after a resume attempt. Under other policies the flag stays set
                    // and is checked again on the next broadcast.
                    isStopDownloadWhenPause = false;
                }
            }
        }
    };

    /**
     * Completion counts as the real end only when every byte has been downloaded. Otherwise the
     * block branch records the position and byte count so that taskProgress can re-prepare after
     * more data arrives and preparePlayer can seek back.
     */
    AudioPlayer.OnCompletionListener mMediaCompletionListner = new AudioPlayer.OnCompletionListener() {
        public void onCompletion(AudioPlayer mediaPlayer) {
            LogUtil.debug(TAG, "in complete mBitRate = " + mBitRate);
            //如果已下载歌曲的大小等于文件大小，说明这个song已经到头了
            if(mDownloadSize == mFileSize){
                mPlayerState = PLAYER_STATE_COMPLETE;
                // Clearing the bitrate and id means a later prepare of the same song starts fresh
                // instead of being ignored as a repeat.
                mBitrate = "";
                mMusicId = 0;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion();
                }
                mLogController.endPlayAction(mLogPlayId);
                mLogController.sendPlayLog(mLogPlayId);
                
                LogUtil.debug(TAG, "mMusicId 3: " + mMusicId);
            //歌曲大小不等于文件大小，则为阻塞状态
            }else{
                mIsBlocked = true;
                
                // mLogPauseTime is left unchanged, so start() adds pause time to the log only if a
                // pause() call set it.
                mLogIsPause = true;
                try {
                    // If the player is in a state that rejects this call, the last stored position
                    // is used as the block position.
                    mCurrentPosition = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mBlockPosition = mCurrentPosition;
                mPreviousDownloadSize = mDownloadSize;
                if (mOnBlockListener != null) {
                    mOnBlockListener.onBlocked();
                 }

                mPlayerState = PLAYER_STATE_BLOCK;
            }
            
        }
    };

    /**
     * Marks the error state and forwards AudioPlayer's what code unchanged. The return value is
     * the listener's answer, or false when no listener is set.
     */
    AudioPlayer.OnErrorListener mMediaErrorListener = new AudioPlayer.OnErrorListener() {
        public boolean onError(AudioPlayer mp, int what, int extra) {
            mPlayerState = PLAYER_STATE_EEOR;
            return notifyError(what);
        }
    };

    AudioPlayer.OnSeekCompleteListener mMediaSeekCompleteListener = new AudioPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(AudioPlayer mp) {
            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    /**
     * Creates the log controller and player, connects the internal completion, seek and error
     * listeners, and registers the network receiver, so every instance needs release() to
     * unregister it.
     */
    public StreamPlayer(Context context, int audioStreamType) {
        mContext = context;
        mAudioStreamType = audioStreamType;
        mLogController = StreamPlayerLog.createInstance(mContext);
        mMediaPlayer = new AudioPlayer();
        // preparePlayer calls prepare() and continues straight from its result, so no prepared
        // callback is used.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(mMediaCompletionListner);
        mMediaPlayer.setOnSeekCompleteListener(mMediaSeekCompleteListener);
        mMediaPlayer.setOnErrorListener(mMediaErrorListener);
        mMediaPlayer.setAudioStreamType(mAudioStreamType);
        registerNetworkListener();
    }

    public StreamPlayer(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    private void clearCache() {
        FileUtils.deleteFiles(Configuration.getInstance(mContext).getCachePath(), CACHE_FILE_SUFFIX);
    }

    /**
     * Listens only for connectivity changes.
     */
    private void registerNetworkListener() {
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkListener, new IntentFilter(f));
    }

    /**
     * Precondition: a download must already have been started, because mAliveTask is used without
     * a check. The task is resumed and submitted to the download pool again.
     */
    public void onResumeBlock() {
        mAliveTask.resume();
        StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);
    }

    /**
     * Measures the cache folder and trims it on InstantThreadPool, so the folder scan does not run
     * on the thread that reported the finished download.
     */
    private void checkCacheFolder() {
        Job job = new Job() {
            @Override
            protected void run() {
                long cacheLength = FileUtils.getFolderSize(Configuration.getInstance(mContext).getCachePath(),
                        CACHE_FILE_SUFFIX);
                // Trims only the excess, and only files ending in CACHE_FILE_SUFFIX: with a 100 MB limit
                // and 130 MB cached, 30 MB is removed.
                if (Configuration.getInstance(mContext).getMaxCacheSize() < cacheLength) {
                    FileUtils.trimFolder(Configuration.getInstance(mContext).getCachePath(), cacheLength
                            - Configuration.getInstance(mContext).getMaxCacheSize(), CACHE_FILE_SUFFIX);
                }
            }
        };
        InstantThreadPool.submit(job);
    }

    /**
     * The saved path is the save folder plus the generated name with mFileExt, so mFileExt must
     * already hold the current result's extension.
     */
    private boolean checkFileExist(Music music) {
        StringBuilder saveName = new StringBuilder(String.valueOf(Configuration.getInstance(mContext).getSavePath()));
        saveName.append(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                mFileExt));
        File f = new File(saveName.toString());
        return f.exists();
    }

    /**
     * Builds the same hashed name that startDownloadMusic writes to, so a file from an earlier
     * download of the same artist, album, title and bitrate is found here.
     */
    private boolean checkCacheExist(Music music) {
        StringBuilder filename = new StringBuilder(String.valueOf(Configuration.getInstance(mContext).getCachePath()));
        filename.append(HashUtils.encodeName(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,null)));
        filename.append(CACHE_FILE_SUFFIX);
        File f = new File(filename.toString());
        return f.exists();
    }

    /**
     * Moves the downloaded file from mFileName to a readable name in the save folder, has it
     * scanned into the media library, and reports the outcome through OnSavedListener.
     */
    private void saveMusicFile(Music music) {
        if (music != null) {

            StringBuilder saveName = new StringBuilder(String.valueOf(Configuration.getInstance(mContext).getSavePath()));
            saveName.append(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                    mFileExt));
            try {
                File srcFile = new File(mFileName);
                File decFile = new File(saveName.toString());
                File dir = new File(Configuration.getInstance(mContext).getSavePath());
                // The free-space check runs only when the save storage is mounted. A shortfall
                // reports SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE and leaves the file in place.
                if (FileUtils.isStorageMounted(Configuration.getInstance(mContext).getSavePath())
                        && !FileUtils.hasEnoughSpace(srcFile.length())) {
                    if (mOnSavedListener != null) {
                        mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE, null);
                    }
                    LogUtil.error(TAG, "+++saveMusicFile,rename failed, space not enough: " + saveName.toString());
                } else {
                    // An existing file with the target name is removed first so that the rename
                    // can take its place.
                    if (decFile.exists()) {
                        decFile.delete();
                    }

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (srcFile.exists()) {
                        LogUtil.error(TAG, "+++saveMusicFile,rename: " + saveName.toString());
                        FileUtils.renameFile(srcFile, decFile);
                    }
                    // The scanner registers the target path, and OnSavedListener receives that
                    // same path with the success status.
                    scannerMedia(saveName.toString(), "media/*");
                    if (mOnSavedListener != null) {
                        mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_SUCCESS, saveName.toString());
                    }
                }
            } catch (Exception e) {
                // Any exception is reported twice: as SAVE_STATUS_ERROR_FAIL to the save listener
                // and as ERROR_SAVE_FAIL to the error listener.
                if (mOnSavedListener != null) {
                    mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_FAIL, null);
                }
                notifyError(ERROR_SAVE_FAIL);
                return;
            }
        }
    }
    
    /**
     * Same flow as prepare(long, String), but keyed on the id alone and resolved through
     * getLosslessExpMusic. A repeated call with the current id does nothing.
     */
    public void prepareLossloessExp(final long musicId) {

        LogUtil.debug(TAG, "play music id = " + musicId);
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the song id or the bitrate is invalid");
        }

        if (mMusicId != musicId) {
            // Closes the previous song's play log before its state is cleared.
            if (mLogPlayId != -1) {
                mLogController.endPlayAction(mLogPlayId);
                mLogController.sendPlayLog(mLogPlayId);
            }
            mLogIsPause = false;
            mLogPauseTime = -1L;

            // stop previous operation
            if (mAliveTask != null && !mAliveTask.isFinished()) {
                mAliveTask.cancelTask();
                mAliveTask.setListener(null);
            }
            resetState();
            // Set after resetState, which zeroes mMusicId.
            mMusicId = musicId;

            // Runs on DataRequestThreadPool. The fields written here are later read by the calling
            // thread and the download callbacks.
            Job job = new Job() {
                @Override
                public void run() {
                    Music music = MusicManager.getInstance(mContext).getLosslessExpMusic(musicId);
                    LogUtil.debug("Job", "music : " + music.toString());
                    // 服务端错误码转换为播放器错误码
                    if (music.getErrorCode() == 22465) {
                        notifyError(1100);
                    } else if (music.getErrorCode() == 22466) {
                        notifyError(1001);
                    } else if (music.getErrorCode() == 22009) {
                        notifyError(1002);
                    } else {
                        isShowLink = false;
                        if (music.getErrorCode() == 50000) {
                            // Drops the result if another song was prepared while this request was
                            // in flight.
                            if (!String.valueOf(mMusicId).equals(music.mId)) {
                                return;
                            }
                            musicFile = null;
                            if(music != null && music.getItems() != null && !music.getItems().isEmpty()){
                                musicFile = music.getItems().get(0);
                            }
                            if (music.mResouceType.equals("2") || music.mResouceType.equals("3")) {
                                isShowLink = true;
                            } else {
                                isShowLink = false;
                            }
                            if (mShowLinkListener != null) {
                                mShowLinkListener.onIsShowLink(isShowLink);
                            }
                            String musicUrl = null;
                            if(musicFile != null){
                                musicUrl =  musicFile.mFileLink;
                                // The preload value is parsed as a float and scaled by KB: "300"
                                // gives 307200 bytes, and "250.5" gives 256512.
                                mPreloadSize = (int) (Float.parseFloat(musicFile.mPreload) * KB);
                                mFileExt = "."+musicFile.mFileExt;
                                mShowLink = musicFile.mShowLink;
                                if(!StringUtils.isBlank(mShowLink)){
                                    if (mShowLinkListener != null) {
                                        mShowLinkListener.onGetShowLink(mShowLink);
                                    }
                                }
                            }
                            // A cache hit sets the download size and file size to the file length,
                            // so seek has the full range and completion counts as the real end.
                            if (checkCacheExist(music)) {
                                StringBuilder filename = new StringBuilder(String.valueOf(Configuration.getInstance(mContext)
                                        .getCachePath()));
                                filename.append(HashUtils.encodeName(MusicHelper.generateFileName(music.mArtist,
                                        music.mAlbumTitle, music.mTitle, music.bitrate,null)));
                                filename.append(CACHE_FILE_SUFFIX);
                                mFileName = filename.toString();
                                mDownloadSize = new File(mFileName).length();
                                mPreviousDownloadSize = mDownloadSize;
                                mFileSize = mDownloadSize;

                                LogUtil.debug("Job", "checkCacheExist : mFilename" + mFileName);
                                preparePlayer();
                                mIsFileExist = true;
                            } else if (checkFileExist(music)) {
                                StringBuilder saveName = new StringBuilder(
                                        String.valueOf(Configuration.getInstance(mContext).getSavePath()));
                                saveName.append(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle,
                                        music.mTitle, music.bitrate, mFileExt));
                                mFileName = saveName.toString();
                                mDownloadSize =  new File(mFileName).length();
                                mPreviousDownloadSize = mDownloadSize;
                                mFileSize = mDownloadSize;
                                LogUtil.debug("Job", "checkFileExist : mFilename" + mFileName);
                                preparePlayer();
                                mIsFileExist = true;
                            } else {
                                // With no local copy, the download starts; a null or blank
                                // musicUrl ends in ERROR_NO_URL.
                                startDownloadMusic(music, musicUrl);
                            }
                        } else {
                            notifyError(music.getErrorCode());
                        }
                    }                            
                }
            };
            job.setName("Music Id : " + String.valueOf(musicId));
            DataRequestThreadPool.submit(job);
        }
    
    }

    /**
     * Validates the id and delegates with "flac", which routes getMusic to the lossless source.
     */
    public void prepareLossless(final long musicId) {
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        prepare(musicId, DEFAULT_LOSSLESS_BITRATE);
    }
    
    /**
     * Validates the id and delegates with the default listening bitrate "128".
     */
    public void prepare(final long musicId) {
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        prepare(musicId, DEFAULT_LISTEN_BITRATE);
    }

    /**
     * Work restarts only when the id or the bitrate differs from the current one. Preparing the
     * same id first at "128" and then at "320" restarts; repeating "128" does nothing.
     */
    public void prepare(final long musicId, final String bitrate) {
        LogUtil.debug(TAG, "play music id = " + musicId + " bitrate = " + bitrate);
        if (!Music.isValidId(musicId) || StringUtils.isBlank(bitrate)) {
            throw new IllegalArgumentException("the song id or the bitrate is invalid");
        }

        // "flac" is checked first because Integer.valueOf would throw NumberFormatException for
        // it. "192" and "320" set mIsHD; "128" does not.
        if (!bitrate.equals(DEFAULT_LOSSLESS_BITRATE) && Integer.valueOf(bitrate) >= HD_BITRATE) {
            mIsHD = true;
        }

        if (mMusicId != musicId || !bitrate.equals(mBitrate)) {
            if (mLogPlayId != -1) {
                mLogController.endPlayAction(mLogPlayId);
                mLogController.sendPlayLog(mLogPlayId);
            }
            mLogIsPause = false;
            mLogPauseTime = -1L;

            // stop previous operation
            if (mAliveTask != null && !mAliveTask.isFinished()) {
                mAliveTask.cancelTask();
                mAliveTask.setListener(null);
            }
            resetState();
            mMusicId = musicId;
            // Both values are set after resetState so that a repeated call with the same id and
            // bitrate is recognised as a repeat.
            mBitrate = bitrate;
            
            LogUtil.debug(TAG, "mMusicId 1: " + mMusicId);

            Job job = new Job() {
                @Override
                public void run() {
                    Music music = getMusic(musicId, MusicManager.TYPE_LISTEN, bitrate);
                    LogUtil.debug(TAG, "music : " + music.toString());
                    // 服务端错误码转换为播放器错误码
                    if (music.getErrorCode() == 22465) {
                        notifyError(1100);
                    } else if (music.getErrorCode() == 22466) {
                        notifyError(1001);
                    } else if (music.getErrorCode() == 22009) {
                        notifyError(1002);
                    } else {
                        isShowLink = false;
                        LogUtil.debug(TAG, "getMusic id = " + mMusicId);
                        if (music.getErrorCode() == 50000) {
                            LogUtil.debug(TAG, "getMusic id = " + music.mId);
                            // Drops the result if another song was prepared while this request was
                            // in flight.
                            if (!String.valueOf(mMusicId).equals(music.mId)) {
                                return;
                            }
                            musicFile = null;
                            if(music != null && music.getItems() != null && !music.getItems().isEmpty()){
                                musicFile = music.getItems().get(0);
                            }
                            if (music.mResouceType.equals("2") || music.mResouceType.equals("3")) {
                                isShowLink = true;
                            } else {
                                isShowLink = false;
                            }
                            if (mShowLinkListener != null) {
                                mShowLinkListener.onIsShowLink(isShowLink);
                            }
                            String musicUrl = null;
                            if(musicFile != null){
                                musicUrl =  musicFile.mFileLink;
                                mPreloadSize = (int) (Float.parseFloat(musicFile.mPreload) * KB);
                                mFileExt = "."+musicFile.mFileExt;
                                mShowLink = musicFile.mShowLink;
                                if(!StringUtils.isBlank(mShowLink)){
                                    if (mShowLinkListener != null) {
                                        mShowLinkListener.onGetShowLink(mShowLink);
                                    }
                                }
                            }
                            // The cache is checked first, then the save folder, and only then is a
                            // download started. Cache names are the hashed file name without an
                            // extension plus CACHE_FILE_SUFFIX; saved names keep mFileExt.
                            if (checkCacheExist(music)) {
                                StringBuilder filename = new StringBuilder(String.valueOf(Configuration.getInstance(mContext)
                                        .getCachePath()));
                                filename.append(HashUtils.encodeName(MusicHelper.generateFileName(music.mArtist,
                                        music.mAlbumTitle, music.mTitle, music.bitrate,null)));
                                filename.append(CACHE_FILE_SUFFIX);
                                mFileName = filename.toString();
                                mDownloadSize = new File(mFileName).length();
                                mPreviousDownloadSize = mDownloadSize;
                                mFileSize = mDownloadSize;

                                LogUtil.debug(TAG, "checkCacheExist : mFilename" + mFileName);
                                preparePlayer();
                                mIsFileExist = true;
                            } else if (checkFileExist(music)) {
                                StringBuilder saveName = new StringBuilder(
                                        String.valueOf(Configuration.getInstance(mContext).getSavePath()));
                                saveName.append(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle,
                                        music.mTitle, music.bitrate, mFileExt));
                                mFileName = saveName.toString();
                                mDownloadSize = new File(mFileName).length();
                                mPreviousDownloadSize = mDownloadSize;
                                mFileSize = mDownloadSize;
                                LogUtil.debug(TAG, "checkFileExist : mFilename" + mFileName);
                                preparePlayer();
                                mIsFileExist = true;
                            } else {
                                startDownloadMusic(music, musicUrl);
                            }
                        } else {
                            notifyError(music.getErrorCode());
                        }
                    }                            
                }
            };
            job.setName("Music Id : " + String.valueOf(musicId));
            DataRequestThreadPool.submit(job);
        }
    }

    /**
     * Synchronized so that two jobs cannot start downloads at the same time. A blank URL is
     * reported as ERROR_NO_URL, and a Music whose id is no longer current is ignored.
     */
    private synchronized void startDownloadMusic(Music music, String url) {
        if (StringUtils.isBlank(url)) {
            notifyError(ERROR_NO_URL);
            return;
        }
        if (music != null) {
            LogUtil.debug(TAG, "startDownloadMusic id = " + mMusicId);
            String musicId = String.valueOf(mMusicId);
            if (musicId.equals(music.mId)) {
                if (mAliveTask != null && !mAliveTask.isFinished()) {
                    mAliveTask.cancelTask();
                    mAliveTask.setListener(null);
                }
                // Arms the one-time preload prepare in taskProgress.
                mIsStartDownload = true;
                StringBuilder filename = new StringBuilder(String.valueOf(Configuration.getInstance(mContext).getCachePath()));
                filename.append(HashUtils.encodeName(MusicHelper.generateFileName(music.mArtist, music.mAlbumTitle,
                        music.mTitle, music.bitrate,null)));
                filename.append(CACHE_FILE_SUFFIX);
                // The download writes straight to the cache name that checkCacheExist looks for,
                // and preparePlayer reads this same path while bytes are still arriving.
                mFileName = filename.toString();
                DownloadTaskListener listener = new DownloadTaskListener(music);
                mAliveTask = new MusicDownloadTask(url, filename.toString(), listener);
                StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);

                // The play log opened here is closed by completion, by stop(), or by the next
                // prepare of a different song.
                mLogPlayId = mLogController.beginPlayAction(music);
                mLogController.beginPlay(mLogPlayId);
            }
        }
    }

    /**
     * Stops the download, clears state, releases the player and unregisters the receiver. Call it
     * once, last: Android throws if a receiver is unregistered twice.
     */
    public void release() {
        LogUtil.debug(TAG, "release");
        stopDownload();
        resetState();
        mMediaPlayer.release();
        mContext.unregisterReceiver(mNetworkListener);
    }

    /**
     * Cancels and detaches the download and resets the player, but keeps the listeners and the
     * network receiver, so the instance can prepare again.
     */
    public void reset() {
        LogUtil.debug(TAG, "reset()");
        // stop previous operation
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        resetState();
    }

    /**
     * Returns playback and download fields to their empty values. It does not touch mAliveTask,
     * mBitrate, the log ids, mPreloadSize, mFileExt or the listeners.
     */
    private void resetState() {
        LogUtil.debug(TAG, "resetState=== ");
        mIsStartDownload = false;
        mIsPrepared = false;
        mIsBlocked = false;
        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;
        mDuration = 0;
        mCurrentPosition = 0;
        mPreviousDownloadSize = -1;
        mMusicId = 0;
        mIsFileExist = false;
        mPlayerState = PLAYER_STATE_NONE;
        LogUtil.debug(TAG, "mMusicId 2: " + mMusicId);
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public boolean isMusicCacheExit() {
        return mIsFileExist;
    }

    /**
     * Reports false before preparation, and also when the player rejects the query.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (!mIsPrepared) {
            return isPlaying;
        }
        try {
            isPlaying = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /**
     * Progress in tenths of a percent: 1,500,000 of 6,000,000 bytes gives 250. Returns -1 before
     * preparation or while either size is unknown.
     */
    public long downloadProgress() {
        if (mIsPrepared && mDownloadSize > 0 && mFileSize > 0) {
            return mDownloadSize * 1000 / mFileSize;
        }
        return -1;
    }

    /**
     * Ignored until prepared, so volume set earlier is not applied later.
     */
    public void setVolume(float leftVol, float rightVol) {
        if (mIsPrepared) {
            mMediaPlayer.setVolume(leftVol, rightVol);
        }
    }

    /**
     * Returns the last stored position when not prepared or when the player rejects the call.
     */
    public int position() {
        try {
            if (mIsPrepared) {
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return mCurrentPosition;
    }

    /**
     * Records when the pause began for the play log. The state becomes PAUSE even if the player
     * rejected the call.
     */
    public void pause() {
        LogUtil.debug(TAG, "pause ");
        if (mIsPrepared) {
            try {
                mMediaPlayer.pause();
                mLogIsPause = true;
                mLogPauseTime = System.currentTimeMillis();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayerState = PLAYER_STATE_PAUSE;
        }
    }

    /**
     * Only a live task that is neither cancelled nor finished is resumed, and only with a network.
     * A task stopped by stopDownload is cancelled and so cannot resume here. The task runs on a
     * new thread, while onResumeBlock uses the download pool.
     */
    public void resumeDownload() {
        if (mAliveTask != null && !mAliveTask.isCancel() && !mAliveTask.isFinished() && NetworkUtils.isNetworkAvailable(mContext)) {
            LogUtil.debug(TAG, "begin to connect network");
            mAliveTask.resume();
            // 下载恢复,线程继续执行
            new Thread(mAliveTask).start();
        }
    }

    /**
     * Cancels the task but leaves its listener attached, unlike reset and prepare.
     */
    public void stopDownload() {
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            // stop current task
            mAliveTask.cancelTask();
        }
    }

    /**
     * Does nothing if the file does not exist yet. Otherwise it resets the player, passes the file
     * descriptor, and prepares synchronously, so mDuration and mBitRate are usable as soon as it
     * returns.
     */
    private void preparePlayer() {
        LogUtil.debug(TAG, "preparePlayer...");
        try {
            if (new File(mFileName).exists()) {
                mMediaPlayer.reset();
                FileInputStream fis = null;
                fis = new FileInputStream(mFileName);
                try {
                    FileDescriptor fd = fis.getFD();
                    mMediaPlayer.setDataSource(fd);
                } finally {
                    fis.close();
                }
                mMediaPlayer.prepare();
                mIsPrepared = true;
                mDuration = mMediaPlayer.getDuration();
                LogUtil.debug(TAG, "duration = " + mDuration);
                if (mDuration > 0) {
                    // Integer division of bytes by milliseconds: 4,000,000 bytes over 200,000 ms
                    // gives 20. During a download, taskProgress replaces this value with an exact
                    // double.
                    mBitRate = mFileSize / mDuration;
                }
                // Runs after mIsPrepared is set, because seek refuses to move the position until
                // then. seek also refuses a target beyond the downloaded range.
                if (mIsBlocked) {
                    if (mBlockPosition > 0) {
                        seek(mBlockPosition);
                    }
                    mIsBlocked = false;
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyError(ERROR_RES);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyError(ERROR_RES);
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(ERROR_RES);
        }
    }

    /**
     * Ignored until prepared. A pending pause is added to the play log before playback resumes,
     * and the total time is written to the log on every start.
     */
    public void start() {
        if (mIsPrepared) {
            if(mLogIsPause && mLogPauseTime > 0) {
                mLogController.addPauseTime(mLogPlayId,System.currentTimeMillis() - mLogPauseTime);
                mLogIsPause = false;
                mLogPauseTime = -1L; 
            }
            
            mMediaPlayer.start();
            mPlayerState = PLAYER_STATE_PLAY;
            LogUtil.debug(TAG, "++++start,mPlayLogId;" + mLogPlayId);
            mLogController.setTotalTime(mLogPlayId, mDuration);
        }
    }

    /**
     * Only acts once prepared: stops playback and the download, clears state, and closes the play
     * log.
     */
    public void stop() {
        LogUtil.debug(TAG, "stop");
        if (mIsPrepared) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayerState = PLAYER_STATE_STOP;
            stopDownload();
            resetState();
            mLogController.endPlayAction(mLogPlayId);
            mLogController.sendPlayLog(mLogPlayId);
        }
    }

    /**
     * Allows a seek only within the downloaded part. With mBitRate 20 and 1,000,000 bytes
     * downloaded, targets up to 50,000 ms are accepted; seek(60000) returns the current position
     * unchanged.
     */
    public int seek(int position) {
        LogUtil.debug(TAG, " seek position = " + position);
        LogUtil.debug(TAG, " seek position = " + mIsPrepared);
        LogUtil.debug(TAG, " seek position = " + mBitRate);
        double availablePosition = 0;
        if (mBitRate > 0) {
            availablePosition = mDownloadSize / mBitRate;
        }
        LogUtil.debug(TAG, " seek position = " + availablePosition);
        if (!mIsPrepared || mBitRate <= 0 || position > availablePosition) {
            return position();
        }
        try {
            mMediaPlayer.seekTo(position);
            mCurrentPosition = position;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // A seek accepted within the downloaded range ends any block state.
        mIsBlocked = false;
        return position;
    }

    public int duration() {
        return mDuration;
    }

    public int getPlayerState() {
        return mPlayerState;
    }
    
    /**
     * Passed to the player at once, even before preparation.
     */
    public void setSessionId(int id){
        if(mMediaPlayer == null){
            LogUtil.debug(TAG, "the mMediaPlayer is null ,can't set sessionid");
        }else{
            mMediaPlayer.setAudioSessionId(id);
        }
    }
    
    /**
     * Returns 0 when not prepared, on platform versions before Gingerbread, or when the player
     * rejects the call.
     */
    public int getSessionId(){
        int sessionId = 0;
        if (isPrepared()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    sessionId = mMediaPlayer.getAudioSessionId();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return sessionId;
    }

    /**
     * Called from preparePlayer, which runs in a DataRequestThreadPool job or in the download
     * listener.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    /**
     * Called only when playback ends with the whole file downloaded; running out of data calls
     * OnBlockListener instead.
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /**
     * onBufferingUpdate receives the download percentage from taskProgress; onBufferingEnd follows
     * a completed download.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);

        void onBufferingEnd();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    /**
     * Connects one download's callbacks to the player's shared fields, and keeps the Music so the
     * finished file can be saved under its name.
     */
    class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {
        private Music mMusic;

        public DownloadTaskListener(Music music) {
            mMusic = music;
        }

        @Override
        public void taskStarted(MusicDownloadTask task) {
            LogUtil.debug(TAG, "+++taskstarted");
            mLogController.endPlayConnect(mLogPlayId, true);
        }

        /**
         * A negative max keeps the previous mFileSize. The percentage is bytes times 100 divided
         * by size: 1,200,000 of 4,800,000 bytes gives 25.
         */
        @Override
        public void taskProgress(MusicDownloadTask task, long progress, long max) {
            if (max >= 0) {
                mFileSize = max;
            }
            mDownloadSize = progress;

            notifyBufferUpdate((int) (mDownloadSize * 100.0f / mFileSize));
            try {
                mMediaPlayer.setOnlineDownloadCurpos(progress);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The first prepare happens once at least mPreloadSize bytes exist; clearing
            // mIsStartDownload afterwards stops it from repeating on later updates.
            if (progress >= mPreloadSize && mIsStartDownload) {
                LogUtil.debug(TAG, "start player!!!!");
                preparePlayer();
                if (mDuration > 0) {
                    // Recomputed as an exact double from the size reported by the task.
                    mBitRate = (double) max / mDuration;
                }
                mIsStartDownload = false;
            }

            if (mIsHD) {
            }
            if (mIsBlocked) {
                // A block at 2,000,000 bytes re-prepares once more than 2,307,200 bytes have
                // arrived. preparePlayer then clears mIsBlocked, so this happens once per block.
                if (mPreviousDownloadSize != -1 && (mDownloadSize - mPreviousDownloadSize) > MINI_MP3_BUFFER_SIZE) {
                    preparePlayer();
                }
            }
        }

        @Override
        public void taskCancelled(MusicDownloadTask task, Object result) {
            // Cancellation is only logged; the player state is not changed.
            LogUtil.error(TAG, "+++taskCancelled");
        }

        @Override
        public void taskCompleted(MusicDownloadTask task, Object result) {
            LogUtil.debug(TAG, "+++taskCompleted!!!!");
            // Saving needs both auto-save enabled and a non-blank save path. After that the cache
            // is trimmed and buffering is reported as finished.
            if (Configuration.getInstance(mContext).isAutoSave()
                    && !StringUtils.isBlank(Configuration.getInstance(mContext).getSavePath())) {
                saveMusicFile(mMusic);
            }
            checkCacheFolder();
            if (mBufferingUpdateListener != null) {
                mBufferingUpdateListener.onBufferingEnd();
            }
        }

        @Override
        public void taskFailed(MusicDownloadTask task, Throwable error) {
            // Failures go only to OnDownloadErrorListener, not to OnErrorListener, and the player
            // state is left as it is.
            LogUtil.error(TAG, "+++taskFailed");
            if (mDownloadErrorListener != null) {
                mDownloadErrorListener.onDownloadError(error);
            }
        }

        public void taskCompleted(MusicDownloadTask task, int position) {
            LogUtil.debug(TAG, "+++taskCompleted!!!!");
            // A position of 1 re-prepares the player before the save and trim steps.
            if (position == 1) {
                preparePlayer();
            }
            if (Configuration.getInstance(mContext).isAutoSave()
                    && !StringUtils.isBlank(Configuration.getInstance(mContext).getSavePath())) {
                saveMusicFile(mMusic);
            }
            checkCacheFolder();
            if (mBufferingUpdateListener != null) {
                mBufferingUpdateListener.onBufferingEnd();
            }
        }

    }

    /**
     * Called when playback has run out of downloaded data while the download continues.
     */
    public interface OnBlockListener {
        void onBlocked();
    }

    public void setOnBlockListener(OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    public interface OnDownloadErrorListener {
        void onDownloadError(Throwable error);
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        mDownloadErrorListener = listener;
    }

    /**
     * Receives the player's own codes, server codes and AudioPlayer codes. The return value goes
     * back to AudioPlayer when the error came from it.
     */
    public interface OnErrorListener {
        boolean onError(int errorCode);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AudioPlayer mp);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    private void notifyBufferUpdate(int percentage) {
        if (mBufferingUpdateListener != null) {
            mBufferingUpdateListener.onBufferingUpdate(percentage);
        }
    }

    /**
     * Returns false when no listener is set.
     */
    private boolean notifyError(int errorCode) {
        if (mErrorListener != null) {
            return mErrorListener.onError(errorCode);
        }
        return false;
    }
    
    /**
     * 设置自动恢复下载
     * @param type
     */
    public void setAutoResumeDownload(int type){
        // Takes one of the AUTO_RESUME_DOWNLOAD constants. It is read on every connectivity
        // broadcast, so a change applies from the next one.
        mResumeDownloadType=type;
    }

    public interface OnSavedListener {
        /**
         * The saved path is passed only with SAVE_STATUS_SUCCESS; both error statuses pass null.
         */
        public static int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
        public static int SAVE_STATUS_ERROR_FAIL = -2;
        public static int SAVE_STATUS_SUCCESS = 0;

        public void onSave(int statusCode, String savedPath);
    }

    public void setOnSaveListener(OnSavedListener listener) {
        mOnSavedListener = listener;
    }

    /**
     * A new scanner is created for each save, with this player as its listener.
     */
    private void scannerMedia(String path, String mime) {
        LogUtil.debug(TAG, "+++scannerMedia,filePath == " + path + ",fileType" + mime);

        MediaScanner mediaScanner = new MediaScanner(mContext);
        mediaScanner.setMediaScannerListener(this);
        mediaScanner.scanFile(path, mime);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
    
    /**
     * "flac" goes to the lossless manager, which ignores the type. Every other bitrate
     * goes to MusicManager.
     */
    private Music getMusic(long id, int type, String bitrate) {
        Music music = null;
        if (bitrate.equals(DEFAULT_LOSSLESS_BITRATE)) {
            music = OnlineManagerEngine.getInstance(mContext)
                    .getLosslessManager(mContext)
                    .getLosslessMusic(mContext, id);
        }else {
            MusicManager manger = MusicManager.getInstance(mContext);
            music = manger.getMusicSync(id, type, bitrate);
        }
        return music;
    }
    
    /**
     * onIsShowLink follows every result that passes the error checks; onGetShowLink is called only
     * when the file item has a non-blank link.
     */
    public interface OnShowLinkListener {

        void onIsShowLink(boolean show);

        void onGetShowLink(String link);
    }

    private OnShowLinkListener mShowLinkListener;

    public void setOnShowLinkListener(OnShowLinkListener listener) {
        mShowLinkListener = listener;
    }

    public String getShowLink(){
        // Replaced only when a result has a file item, so it can still hold the link of an earlier
        // song.
        return mShowLink;
    }
    
    public boolean isThirdLink(){
        // Reset to false for each result that passes the error checks, and true only for resource
        // types "2" and "3".
        return isShowLink;
    }
    
    public long getMusicId(){
        // 0 when no song is loaded or the last one has finished.
        return mMusicId;
    }

}
