/*
 * Adapts the download manager from the com.baidu.music.download package to the Downloader
 * contract. Each operation forwards its arguments unchanged to one manager obtained in the
 * constructor. Lookups convert the library's DownloadEntry into this module's DownloadInfo.
 * Progress callbacks are bridged by wrapping the caller's DownloadFacade.ProgressListener in a
 * library listener, so callers never handle library types. DownloadFacade creates this class when
 * its provider is BAIDU.
 */
package com.lenovo.music.onlinesource.download;

import android.content.Context;

import com.baidu.music.download.DownloadEntry;
import com.baidu.music.download.DownloadManager;

public class BaiduDownloader extends Downloader {

    /**
     * Set once from DownloadManager.getInstance in the constructor, and every method below
     * delegates to it.
     */
    private DownloadManager manager;

    public BaiduDownloader(Context context) {
        manager = DownloadManager.getInstance(context);
    }

    @Override
    public void addDownload(long musicId, String bitrate, int type) {
        manager.addDownload(musicId, bitrate, type);
    }

    @Override
    public void setMaxDownloadingSize(int maxSize) {
        manager.setMaxDownloadingSize(maxSize);
    }

    @Override
    public void deleteDownload(long musicId, String bitrate, int type) {
        manager.deleteDownload(musicId, bitrate, type);
    }

    @Override
    public void pauseDownload(long musicId, String bitrate, int type) {
        manager.pauseDownload(musicId, bitrate, type);
    }

    @Override
    public void resumeDownload(long musicId, String bitrate, int type) {
        manager.resumeDownload(musicId, bitrate, type);
    }

    @Override
    public void setSavePath(String path) {
        manager.setSavePath(path);
    }

    @Override
    public DownloadInfo getDownloadInfo(long musicId, String bitrate, int type) {
        DownloadEntry mDownloadEntry = manager.getDownloadEntryInfo(musicId, bitrate, type);
        return toDownloadInfo(mDownloadEntry);
    }

    @Override
    public void addDownloadListener(long musicId, final DownloadFacade.ProgressListener listener) {
        // Each call registers a fresh adapter. The library's three progress arguments pass in the
        // same order into the listener's id, currentBytes and totalBytes parameters.
        DownloadManager.DownloadProgressListener mDownloadProgressListener = new DownloadManager.DownloadProgressListener() {
            
            @Override
            public void onDownloadProgressChanged(long id, long platformId, long totalSize) {
                listener.onProgressChanged(id, platformId, totalSize);
            }
            
            @Override
            public void onDownloadStatusChanged(long id, int sStatus) {
                listener.onStatusChanged(id, sStatus);
            }
            
        };
        manager.addDownloadListener(musicId, mDownloadProgressListener);
    }

    /**
     * Copies the entry field by field. DownloadInfo fields with no getter mapped here, such as
     * url, addedTime, priority or finished, keep their defaults, for example priority 700 and
     * finished false.
     */
    private DownloadInfo toDownloadInfo(DownloadEntry mDownloadEntry) {
        DownloadInfo down;
        if (mDownloadEntry == null) {
            down = null;
        } else {
            down = new DownloadInfo();
            down.album = mDownloadEntry.getAlbum();
            down.artist = mDownloadEntry.getArtist();
            down.artistAvatar = mDownloadEntry.getArtistAvatar();
            down.bitrate = mDownloadEntry.getBitrate();
            down.currentBytes = mDownloadEntry.getCurrentBytes();
            down.status = mDownloadEntry.getDownloadStatus();
            down.fileName = mDownloadEntry.getFileName();
            down.dataPath = mDownloadEntry.getFullPath();
            down.lyricUrl = mDownloadEntry.getLyricUrl();
            // The entry's music id goes into songId, and the id field of DownloadInfo stays 0.
            down.songId = mDownloadEntry.getMusicId();
            down.songVersion = mDownloadEntry.getMusicVersion();
            down.postFix = mDownloadEntry.getPostFix();
            down.savePath = mDownloadEntry.getSavePath();
            down.totalBytes = mDownloadEntry.getTotalBytes();
            down.trackTitle = mDownloadEntry.getTrackTitle();
        }
        return down;
    }
}
