/*
 * Asks the platform media scanner to index single files and passes each indexed path and its
 * content uri to a caller-supplied ScanCallback. scanFile and ConnectionClient share the pending
 * fields: scanFile fills them before connecting, and the connected callback drains them. Each
 * completed scan disconnects, so the next scanFile has to connect again.
 */
package com.lenovo.music.business.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Scans files through MediaScannerConnection. A path is held until the connection comes up, then
 * scanned, and the connection is closed after a scan completes.
 */
public class MusicMediaScanner {
    private MediaScannerConnection connection = null;
    private ConnectionClient client = null;
    private ScanCallback callback = null;
    /**
     * Holds only the latest path, so a second scanFile before the connection arrives replaces the
     * first and only that one is scanned.
     */
    private String pendingPath = null;
    private String[] pendingPaths = null;

    /**
     * Without a context, neither the callback nor the connection is set up.
     */
    public MusicMediaScanner(Context context, ScanCallback callback) {
        if (context != null) {
            this.callback = callback;
            if (client == null) {
                client = new ConnectionClient();
            }
            if (connection == null) {
                connection = new MediaScannerConnection(context, client);
            }
        }
    }

    public void scanFile(String path) {
        if (path != null && !path.isEmpty()) {
            Log.i("MusicMediaScanner", "MusicMediaScanner.scanFile(" + path + ")");
            // A live connection takes the path at once; otherwise the path waits in pendingPath
            // until onMediaScannerConnected runs.
            if (connection.isConnected()) {
                connection.scanFile(path, null);
                return;
            }
            // The file is scanned once the connection is established.
            this.pendingPath = path;
            connection.connect();
        }
    }

    class ConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
            if (pendingPath != null) {
                connection.scanFile(pendingPath, null);

                // Cleared so that a later reconnection does not scan the same path again.
                pendingPath = null;
            }
            if (pendingPaths != null) {
                for (String path : pendingPaths) {
                    connection.scanFile(path, null);
                }

                pendingPaths = null;
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (uri != null) {
                Log.i("MusicMediaScanner", "MusicMediaScanner.onScanCompleted, path=" + path
                        + ", uri=" + uri.toString());
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }

            // A scan that yields no uri skips the callback.
            connection.disconnect();
        }

    }

    public interface ScanCallback {
        void onScanCompleted(String path, Uri uri);
    }
}
