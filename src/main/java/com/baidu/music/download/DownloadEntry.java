package com.baidu.music.download;

import com.baidu.music.model.Music;

/**
 * One download task for a song at one bitrate. Fields are package-private and written directly by
 * the download code. The getters serve callers outside the package.
 */
public class DownloadEntry {

    String mMusicVersion;

    /**
     * The id in download db. The _id in download table
     */
    int mId;

    /**
     * The download URL from server
     */
    String mUrl;

    /**
     * Download URL digest
     */
    String mUrlDigest;

    /**
     * The song title
     */
    String mTrackTitle;

    /**
     * The album this song belongs to
     */
    String mAlbum;

    /**
     * The artist this song belongs to
     */
    String mArtist;

    String mArtistAvatar;

    /**
     * The lyric URL
     */
    String mLyricUrl;

    /**
     * The directory path to save the downloaded file
     */
    String mSavePath;

    /**
     * The file name of downloaded file, not including the extension
     */
    String mFileName;

    /**
     * The name used for saving the downloaded file
     */
    String mSaveName;

    /**
     * Extension of downloaded file
     */
    String mPostFix;

    /**
     * Total number of bytes
     */
    long mTotalBytes;

    /**
     * Current downloaded number of bytes
     */
    long mCurrentBytes;

    /**
     * bitrate
     */
    String bitrate;

    /**
     * The ID of song that associated with this download
     */
    long mMusicId;

    //downloadinfo 增加Music的引用
    Music mMusic;

    boolean isExist;

    boolean mIsLossless; // 无损音乐标记

    boolean mIsHD; // 高品质音乐标记

    /**
     * The timestamp in milliseconds that the entry is added
     */
    long mAddedTime;

    /**
     * The timestamp in milliseconds that the entry is updated
     */
    long mLastMod;

    /**
     * Visibility of the download in the UI
     */
    int mVisibility;

    /**
     * Control flag set by the user
     */
    int mUserAction;

    /**
     * Download status
     */
    int mDownloadStatus;

    int mNotifiedStatus = 700;

    /**
     * Indicates that there is an attached thread object.
     */
    volatile boolean mHasActiveThread = false;

    /**
     * The full path of downloaded file
     */
    String mData;

    /**
     * The tag to mark whether we have scanned the file
     */
    boolean mMediaScanned;

    DownloadThread mDownloadThread = null;

    /**
     * addDownload reads this and isRunning to ignore repeat requests for a task already queued or
     * running.
     */
    boolean isPending = false;

    boolean isRunning = false;

    /**
     * Constructor
     */
    DownloadEntry() {

    }

    /**
     * Constructor
     */
    DownloadEntry(int id, String url, String digest,
                  String trackTitle, String artist, String album,
                  String singerImg, String lyricUrl,
                  String description, String fileName, String saveName,
                  String postFix,
                  long addedTime,
                  long lastModTime, int visible, int control,
                  int downloadStatus, long totalBytes,
                  long currentBytes, boolean mediaScan, long songId, String bitrate) {

        mId = id;
        mUrl = url;
        mUrlDigest = digest;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = singerImg;
        mLyricUrl = lyricUrl;
        // The description parameter fills mSavePath.
        mSavePath = description;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastModTime;
        mAddedTime = addedTime;
        mVisibility = visible;
        mUserAction = control;
        mDownloadStatus = downloadStatus;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScan;
        mMusicId = songId;
        // Only this constructor sets bitrate. update has no bitrate parameter.
        this.bitrate = bitrate;
    }

    /**
     * Returns string representation of current object.
     *
     * @return The string representation of current object.
     */
    @Override
    public String toString() {
        // Some labels differ from the field names: mArtistAvatar prints as mSingerImg, mUserAction
        // as mControl, mMusicId as mSongId and mMusicVersion as mSongVersion.
        return "DownloadInfo [" + "mId=" + mId + ", mUrl=" + mUrl
                + ", mUrlDigest=" + mUrlDigest + ", " + "mTrackTitle="
                + mTrackTitle + ", " + "mAlbum=" + mAlbum + ", "
                + "mArtist=" + mArtist + ", " + "mSingerImg="
                + mArtistAvatar + ", " + "mLyricUrl="
                + mLyricUrl + ", " + "mFileName=" + mFileName + ", "
                + "mSavePath=" + mSavePath + ", " + "mSaveName=" + mSaveName + ", "
                + "mPostFix=" + mPostFix + ", " + "isExist=" + isExist + ", "
                + "mAddedTime=" + mAddedTime + ", "
                + "mLastMod=" + mLastMod + ", " + "mVisibility=" + mVisibility + ", "
                + "mControl=" + mUserAction + ", " + "mStatus=" + mDownloadStatus + ", "
                + "mTotalBytes=" + mTotalBytes + ", "
                + "mCurrentBytes=" + mCurrentBytes + ", "
                + "mMediaScanned=" + mMediaScanned + ", "
                + "mHasActiveThread=" + mHasActiveThread + ", " + "mData=" + mData
                + ", mSongId=" + mMusicId + ", mSongVersion=" + mMusicVersion
                + ", mDownloadThread=" + mDownloadThread + "]";
    }

    /**
     * Update info.
     */
    void update(int id, String url, String digest, String trackTitle,
                String artist, String album, String singerImg, String lyricUrl,
                String savePath,
                String fileName, String saveName, String postFix,
                long addedTime,
                long lastModTime, int visible, int control, int downloadStatus,
                long totalBytes, long currentBytes, boolean mediaScan, long songId) {

        // update never assigns mUrl, mUrlDigest, mMusicId or bitrate. Its url, digest and songId
        // arguments are ignored, so those fields keep their earlier values.
        mId = id;

        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = singerImg;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastModTime;
        mAddedTime = addedTime;
        mVisibility = visible;
        mUserAction = control;
        mDownloadStatus = downloadStatus;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScan;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**
     * This returns mData, which neither constructor nor update sets.
     */
    public String getFullPath() {
        return mData;
    }

    public String getPostFix() {
        return mPostFix;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public long getMusicId() {
        return mMusicId;
    }

    public boolean isHD() {
        return mIsHD;
    }

    public boolean isLossless() {
        return mIsLossless;
    }

    public String getMusicVersion() {
        return mMusicVersion;
    }

    public String getLyricUrl() {
        return mLyricUrl;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getArtistAvatar() {
        return mArtistAvatar;
    }
}
