/*
 * Callback contract for per-track download events, each event keyed by the music id.
 */
package com.lenovo.music.business.download;

public interface DownloadListener {
    public void onFinished(long musicId);
    public void onPaused(long musicId);
    public void onProgress(long musicId, long currentSize, long totalSize);
    public void onError(long musicId, int errorCode);
}
