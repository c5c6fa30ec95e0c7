/*
 * Three structures share one monitor: mEntries holds every known entry, mPending is a FIFO of
 * queued ones, and mRunning maps entries with a live thread, all keyed by song id and bitrate.
 * Callers queue with addPendingEntry and then call chooseToStart, which moves entries from the
 * head of the queue into running threads; pause, resume and delete edit the structures and call
 * chooseToStart again to fill any freed slot. Thread messages arrive on the main looper, so the
 * handler takes the same lock before touching mRunning.
 */
package com.baidu.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Queue of the download entries: starts up to the maximum number of DownloadThreads, hears their
 * messages (103 progress, 104 done, 107 failed) on the main thread, writes the outcome to the
 * download table and tells the controller, then starts the next pending entry.
 */
class DownloadThreadManager {

    private final Context mContext;

    private final HashMap<String, DownloadEntry> mEntries = new HashMap<String, DownloadEntry>();

    private final LinkedList<DownloadEntry> mPending = new LinkedList<DownloadEntry>();

    private final HashMap<String, DownloadThread> mRunning = new HashMap<String, DownloadThread>();

    /**
     * Running-thread limit; only setMaxDownloadingSize changes it, and a new value takes effect at
     * the next chooseToStart without stopping threads already running.
     */
    private int mMaxDownloading = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadEntry entry = (DownloadEntry) msg.obj;
            DownloadController controller = DownloadController.getInstance(mContext);
            // Progress only forwards to the controller; the thread stays in mRunning.
            if (msg.what == 103) {
                controller.onDownloadProgressChanged(entry);
                return;
            }
            synchronized (DownloadThreadManager.this) {
                // Any other what value ends the run, freeing the slot that chooseToStart refills
                // below.
                mRunning.remove(key(entry.mMusicId, entry.bitrate));
            }
            ContentValues values = new ContentValues();
            // arg2 carries the final status written to the row and passed to the controller.
            values.put("status", msg.arg2);
            values.put("current_bytes", entry.mCurrentBytes);
            values.put("total_bytes", entry.mTotalBytes);
            // Only a finished download records its file path.
            if (msg.what == 104) {
                values.put("_data", entry.mData);
            }
            DownloadController.updateDownloadStatus(values,
                    "song_id = " + entry.mMusicId + " AND bitrate = " + entry.bitrate);
            controller.onDownloadDataChanged(entry, msg.arg2);
            chooseToStart();
        }
    };

    DownloadThreadManager(Context context) {
        mContext = context;
    }

    private static String key(long songId, String bitrate) {
        // Example: song 123 at bitrate "128" gives "123_128".
        return songId + "_" + bitrate;
    }

    synchronized void addToDownloadEntryMap(DownloadEntry entry) {
        mEntries.put(key(entry.mMusicId, entry.bitrate), entry);
    }

    synchronized DownloadEntry getDownloadEntry(long songId, String bitrate) {
        return mEntries.get(key(songId, bitrate));
    }

    synchronized void addPendingEntry(DownloadEntry entry) {
        mEntries.put(key(entry.mMusicId, entry.bitrate), entry);
        // mEntries is always updated, but an entry already queued or running is not queued a
        // second time.
        if (!mPending.contains(entry) && !mRunning.containsKey(key(entry.mMusicId, entry.bitrate))) {
            entry.mDownloadStatus = 190;
            entry.isPending = true;
            mPending.add(entry);
        }
    }

    synchronized void setMaxDownloadingSize(int size) {
        if (size > 0) {
            mMaxDownloading = size;
        }
    }

    /** Starts pending entries while fewer than the maximum run. */
    synchronized void chooseToStart() {
        // Example: with limit 2, one running and three queued, only the head of the queue is
        // started.
        while (mRunning.size() < mMaxDownloading && !mPending.isEmpty()) {
            DownloadEntry entry = mPending.removeFirst();
            entry.isPending = false;
            entry.mDownloadStatus = 192;
            entry.isRunning = true;
            entry.mHasActiveThread = true;
            DownloadThread thread = new DownloadThread(mContext, entry, mHandler);
            mRunning.put(key(entry.mMusicId, entry.bitrate), thread);
            // The row and the controller see status 192 before the worker thread is started.
            DownloadController.updateDownloadStatus(entry.mMusicId, entry.bitrate, 192);
            DownloadController.getInstance(mContext).onDownloadDataChanged(entry, 192);
            new Thread(thread, "download-" + entry.mMusicId).start();
        }
    }

    /** Stops a running or waiting entry; false when it is neither. */
    synchronized boolean pauseDownload(long songId, String bitrate) {
        DownloadEntry entry = mEntries.get(key(songId, bitrate));
        if (entry == null) {
            return false;
        }
        DownloadThread thread = mRunning.remove(key(songId, bitrate));
        // Both lookups run first, so an entry is dequeued and un-flagged even when it turns out to
        // be neither running nor waiting.
        boolean waiting = mPending.remove(entry);
        entry.isPending = false;
        if (thread == null && !waiting) {
            return false;
        }
        if (thread != null) {
            // The cancelled thread is already out of mRunning, so its slot is free for
            // chooseToStart.
            thread.cancelTask();
        }
        entry.mDownloadStatus = 193;
        chooseToStart();
        return true;
    }

    /** Queues a paused or failed entry again; false when it is unknown, running or done. */
    synchronized boolean resumeDownload(long songId, String bitrate) {
        DownloadEntry entry = mEntries.get(key(songId, bitrate));
        // Rejects unknown entries, ones already running or queued, and status 200.
        if (entry == null || mRunning.containsKey(key(songId, bitrate)) || mPending.contains(entry)
                || entry.mDownloadStatus == 200) {
            return false;
        }
        // addPendingEntry resets the status to 190 and flags the entry pending.
        addPendingEntry(entry);
        chooseToStart();
        return true;
    }

    /** Forgets the entry, stopping it; needRemove also deletes its file. */
    synchronized void deleteDownload(long songId, String bitrate, boolean needRemove) {
        // Forgotten first, so later lookups and resume no longer find the entry.
        DownloadEntry entry = mEntries.remove(key(songId, bitrate));
        DownloadThread thread = mRunning.remove(key(songId, bitrate));
        if (thread != null) {
            thread.cancelTask();
        }
        if (entry != null) {
            mPending.remove(entry);
            entry.isPending = false;
            // The file is removed only on request and when the entry has a path.
            if (needRemove && entry.getFullPath() != null) {
                new File(entry.getFullPath()).delete();
            }
        }
        chooseToStart();
    }
}
