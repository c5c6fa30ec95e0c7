/*
 * Asks the platform media scanner to scan given files and forwards each completion, as a path and
 * its Uri, to the registered ScanListener. On Froyo and later each file goes through the static
 * MediaScannerConnection.scanFile with its own callback. On older versions one connection is
 * opened, the files are handed over through pendingFiles and pendingFileType, and
 * MusicScannerClient scans them once connected and disconnects after the last completion. Both
 * paths end in handleScanCompleted.
 */
package com.lenovo.music.business.media.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class MusicScanner {

    private Context context;
    private MediaScannerConnection connection;
    private ScanListener listener;

    private String[] pendingFiles;
    private String pendingFileType;

    public MusicScanner(Context context) {
        this.context = context;
    }

    /**
     * Assigns newListener unless it equals the current one; passing null clears a listener that
     * was set.
     */
    public void setListener(ScanListener newListener) {
        if (this.listener == null
                || !this.listener.equals(newListener)) {
            this.listener = newListener;
        }
    }

    public void scanFile(String file, String fileType) {
        String[] newFile = { file };
        scanFiles(newFile, fileType);
    }

    /**
     * The single fileType is applied to every file in files.
     */
    public void scanFiles(String[] files, String fileType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

            // Each file gets its own scanFile call and its own completion callback.
            for (String file : files) {
                String[] filePath = { file };
                MediaScannerConnection.scanFile(
                        context,
                        filePath,
                        new String[] { fileType },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path,
                                    Uri uri) {
                                MusicScanner.this
                                        .handleScanCompleted(
                                                path, uri);
                            }
                        });
            }
        } else {
            connectAndScan(files, fileType);
        }
    }

    private void createConnection() {
        // The client copies pendingFiles and pendingFileType in its field initializers when it is
        // built here, so connectAndScan must set them before calling createConnection.
        MusicScannerClient mMusicScannerClient = new MusicScannerClient();
        connection = new MediaScannerConnection(context,
                mMusicScannerClient);
        // The client needs this reference to issue scans and to disconnect.
        mMusicScannerClient.clientConnection = connection;

    }

    /**
     * Replaces any previous pending files and connection. The files are scanned only in
     * onMediaScannerConnected of the connection created for them.
     */
    private void connectAndScan(String[] files, String fileType) {
        this.pendingFiles = files;
        this.pendingFileType = fileType;
        createConnection();
        connection.connect();
    }

    private void handleScanCompleted(String path, Uri uri) {

        Log.i("MusicScanner", "scanCompleted->path:" + path
                + " uri:" + uri);
        if (listener != null) {
            listener.onFileScanned(path, uri);
        }
    }

    public static interface ScanListener {

        public void onFileScanned(String path, Uri uri);
    }

    class MusicScannerClient implements
            MediaScannerConnection.MediaScannerConnectionClient {

        private final String[] files = pendingFiles;
        private final String fileType = pendingFileType;
        MediaScannerConnection clientConnection;
        private int remainingScans;

        @Override
        public void onMediaScannerConnected() {
            // files is null if the connection came up without connectAndScan; then nothing
            // is scanned.
            if (files != null) {
                // The count is set before any scan is issued, so completions count down from
                // files.length; an empty array leaves it at 0 and disconnects at once.
                remainingScans = files.length;
                for (String file : files) {
                    clientConnection.scanFile(file, fileType);
                }
            }
            pendingFiles = null;
            pendingFileType = null;
            if (remainingScans <= 0) {
                clientConnection.disconnect();
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            handleScanCompleted(path, uri);
            // Disconnects after the last expected completion: with 3 files, the third callback
            // brings the count to 0.
            if (--remainingScans <= 0) {
                clientConnection.disconnect();
            }
        }
    }

}
