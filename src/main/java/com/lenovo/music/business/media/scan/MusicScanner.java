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
     * Always ends with the listener set to newListener or one equal to it; passing null clears it.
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
     * On FROYO and later, each file gets its own static scanFile call, and each completion reaches
     * handleScanCompleted. Earlier versions go through a connection that scans once connected.
     */
    public void scanFiles(String[] files, String fileType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

            String[] filePath = new String[1];
            for (String file : files) {
                filePath[0] = file;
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
        MusicScannerClient mMusicScannerClient = new MusicScannerClient();
        connection = new MediaScannerConnection(context,
                mMusicScannerClient);

    }

    /**
     * Replaces any previous pending files and connection. The files are scanned only in
     * onMediaScannerConnected.
     */
    private void connectAndScan(String[] files, String fileType) {
        this.pendingFiles = files;
        this.pendingFileType = fileType;
        createConnection();
        connection.connect();
    }

    /**
     * Called once per scanned file with its path and the resulting content Uri.
     */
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

        @Override
        public void onMediaScannerConnected() {
            // pendingFiles is null if the connection came up without connectAndScan; then nothing
            // is scanned.
            if (pendingFiles != null) {

                for (String file : pendingFiles) {
                    connection.scanFile(file, pendingFileType);
                }
            }
            pendingFiles = null;
            pendingFileType = null;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            handleScanCompleted(path, uri);
            connection.disconnect();
        }
    }

}
