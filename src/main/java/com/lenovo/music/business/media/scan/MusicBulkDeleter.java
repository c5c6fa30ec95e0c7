/*
 * Batches deletions of rows whose _data matches queued paths into single ContentResolver.delete
 * calls against baseUri. queueDelete adds one '?' placeholder and one argument per path and
 * flushes automatically once more than 100 are pending; the caller must call flush at the end to
 * delete the rest.
 */
package com.lenovo.music.business.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class MusicBulkDeleter {

    private ContentResolver resolver;
    private Uri baseUri;

    private StringBuilder placeholders = new StringBuilder();
    private ArrayList<String> pendingPaths = new ArrayList<String>(
            100);

    public MusicBulkDeleter(Context context, Uri baseUri) {
        resolver = context.getContentResolver();
        this.baseUri = baseUri;
    }

    public void queueDelete(String data)
            throws RemoteException {

        Log.i("MusicBulkDeleter", "Deleted:" + data);

        // Placeholders and pendingPaths grow together, so three queued paths give '_data IN
        // (?,?,?)' with three arguments.
        if (placeholders.length() != 0) {
            placeholders.append(",");
        }

        placeholders.append("?");
        pendingPaths.add(data);

        // The 101st queued path triggers the flush.
        if (pendingPaths.size() > 100) {
            flush();
        }
    }

    public void flush()
            throws RemoteException {
        int numPendingPaths = pendingPaths.size();

        if (numPendingPaths > 0) {
            String[] selectArgs = new String[numPendingPaths];
            selectArgs = pendingPaths.toArray(selectArgs);

            int numMusicsDeleted = resolver.delete(
                    baseUri,
                    "_data IN ("
                            + placeholders.toString()
                            + ")", selectArgs);

            Log.i("MusicBulkDeleter", "musics deleted:" + numMusicsDeleted);

            // Both buffers are cleared only after delete returns, so a failing delete leaves the
            // batch queued.
            placeholders.setLength(0);
            pendingPaths.clear();
        }
    }
}
