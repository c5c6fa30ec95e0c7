/*
 * Hands one file path and MIME type to the platform media scanner and relays the scan's result
 * path and content Uri to an optional listener.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the system media scanner to index a saved file and reports when it is done.
 */
public class MediaScanner {

    public interface MediaScannerListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final Context mContext;

    private MediaScannerListener mListener;

    public MediaScanner(Context context) {
        mContext = context;
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(mContext, new String[] {path}, new String[] {mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The listener is read when the scan completes, so one set after scanFile
                        // still hears of it, and with none the result is dropped.
                        if (mListener != null) {
                            mListener.onScanCompleted(path, uri);
                        }
                    }
                });
    }
}
