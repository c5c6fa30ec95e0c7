/*
 * Defines the backend contract that DownloadFacade forwards to. Most operations identify a
 * download by music id, bitrate and type. Listeners are keyed by music id alone, and the save path
 * and concurrency limit take no download key.
 */
package com.lenovo.music.onlinesource.download;

public abstract class Downloader {

    public abstract void setMaxDownloadingSize(int maxSize);

    public abstract void addDownloadListener(long musicId, DownloadFacade.ProgressListener listener);

    public abstract void addDownload(long musicId, String bitrate, int type);

    public abstract void setSavePath(String path);

    public abstract void deleteDownload(long musicId, String bitrate, int type);

    public abstract void pauseDownload(long musicId, String bitrate, int type);

    public abstract void resumeDownload(long musicId, String bitrate, int type);

    public abstract DownloadInfo getDownloadInfo(long musicId, String bitrate, int type);
}
