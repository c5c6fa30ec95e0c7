package com.lenovo.music.onlinesource.download;

public class DownloadInfo {

    int id;

    String url;

    String urlDigest;

    String trackTitle;
    String album;
    String artist;
    String artistAvatar;
    String lyricUrl;
    String fileName;
    String savePath;
    String saveName;
    String postFix;
    long addedTime;

    long lastModified;

    int visibility;
    int control;

    int status;
    long totalBytes;
    long currentBytes;

    boolean mediaScanned;

    /**
     * Unlike the other fields, this one is volatile, so other threads read its latest written
     * value.
     */
    volatile boolean hasActiveThread = false;

    int priority = 700;

    boolean stopped = false;

    String dataPath;

    long songId;
    String songVersion;
    String bitrate;

    boolean finished = false;

    boolean exists;

    DownloadInfo() {
    }


    @Override
    public String toString() {
        // Uses prefixed labels such as mId, mSingerImg and isExist instead of the field names. It
        // leaves out priority, stopped, bitrate and finished.
        return "DownloadInfo [mId=" + id + ", mUrl=" + url + ", mUrlDigest="
                + urlDigest + ", mTrackTitle=" + trackTitle + ", mAlbum="
                + album + ", mArtist=" + artist + ", mSingerImg="
                + artistAvatar + ", mLyricUrl=" + lyricUrl + ", mFileName="
                + fileName + ", mSavePath=" + savePath + ", mSaveName="
                + saveName + ", mPostFix=" + postFix + ", isExist=" + exists
                + ", mAddedTime=" + addedTime + ", mLastMod=" + lastModified
                + ", mVisibility=" + visibility + ", mControl=" + control
                + ", mStatus=" + status + ", mTotalBytes=" + totalBytes
                + ", mCurrentBytes=" + currentBytes + ", mMediaScanned="
                + mediaScanned + ", mHasActiveThread=" + hasActiveThread
                + ", mData=" + dataPath + ", mSongId=" + songId + ", mSongVersion="
                + songVersion +", mDownloadThread=]";
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getPostFix() {
        return postFix;
    }

    public String getBitrate() {
        return bitrate;
    }
}
