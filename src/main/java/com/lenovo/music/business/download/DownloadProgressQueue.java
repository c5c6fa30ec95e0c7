/*
 * Merges download progress reports per track and delivers them to a ProgressListener on the main
 * looper, one track per dispatch message. reportProgress stores the latest bytes for a track in
 * progressMap and queues its id once, then schedules a delayed dispatch; the handler delivers one
 * pending track and reschedules itself while ids remain. All shared state is guarded by lock, and
 * inFlightCount together with the handler's queued message keeps at most one dispatch message
 * scheduled at a time. The ProgressFilter drops removed or paused tracks before they reach the
 * listener.
 */
package com.lenovo.music.business.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DownloadProgressQueue {

    private final int DISPATCH_DELAY_MS = 400;
    private final int DISPATCH_MESSAGE = 100001;
    /**
     * Counts dispatch messages that were sent and not yet fully handled: incremented with each
     * send and decremented after the handler has run dispatchPending.
     */
    private volatile int inFlightCount = 0;

    private int updateCount = 0;
    private int dispatchCount = 0;

    private Object lock = new Object();

    /**
     * Latest progress per music id. An entry survives dispatch while its track is paused, and is
     * dropped when the filter reports the id removed or when a delivered progress has curBytes
     * equal to totalBytes.
     */
    private Map<Long, Progress> progressMap = new HashMap<Long, Progress>();
    /**
     * Ids waiting for dispatch, in first-report order; updateProgress keeps each id in it at most
     * once.
     */
    private Queue<Long> musicQueue = new LinkedList<Long>();

    private ProgressListener listener;
    private ProgressFilter filter;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISPATCH_MESSAGE) {
                dispatchPending();
                // The decrement must come before rescheduling, or isBusy would still count this
                // message as in flight and the dispatch chain would stop while ids stay queued.
                decrementInFlight();
                scheduleDispatch(DISPATCH_DELAY_MS);
            }
        }
    };

    private void logStatistics() {
        log("<Performace Statistics>: " + updateCount + "/" + dispatchCount);
    }

    private void log(String msg) {
    }

    private void incrementInFlight() {
        synchronized(lock) {
            inFlightCount++;
        }
    }

    private void decrementInFlight() {
        synchronized(lock) {
            inFlightCount--;
        }
    }

    /**
     * Busy while a sent message is unfinished or still waits in the handler queue. Callers already
     * hold lock, and Java monitors allow it to be re-entered.
     */
    private boolean isBusy() {
        synchronized(lock) {
            return inFlightCount > 0 || handler.hasMessages(DISPATCH_MESSAGE);
        }
    }

    public static interface ProgressFilter {
        public boolean isPaused(long musicId);
        public boolean isRemoved(long musicId);
    }

    public static interface ProgressListener {
        public void onProgressChanged(long musicId, int curBytes, int totalBytes);
    }

    public DownloadProgressQueue() {}

    public void setFilter(ProgressFilter checker) {
        this.filter = checker;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Repeated reports merge: if musicId is already queued only its stored bytes change, so
     * reports of 10/100 and then 20/100 before a dispatch leave one queue entry carrying 20/100.
     */
    private void updateProgress(long musicId, int curBytes, int totalBytes) {
        synchronized(lock) {
            updateCount++;
            if (musicQueue.contains(musicId)) {
                Progress progress = progressMap.get(musicId);
                progress.setCurBytes(curBytes);
                progress.setTotalBytes(totalBytes);
                log("queueProgress[Set]: musicId=" + musicId + ", curBytes=" + curBytes + ", totalBytes=" + totalBytes);
                logStatistics();
            } else {
                // A new queue entry reuses an existing map entry, such as one kept for a paused
                // track, instead of creating a new Progress.
                musicQueue.offer(musicId);
                Progress progress = progressMap.get(musicId);
                if (progress == null) {
                    progressMap.put(musicId, new Progress(curBytes, totalBytes));
                } else {
                    progress.setCurBytes(curBytes);
                    progress.setTotalBytes(totalBytes);
                }
                log("queueProgress[Add]: musicId=" + musicId + ", curBytes=" + curBytes + ", totalBytes=" + totalBytes);
                logStatistics();
            }
        }
    }

    /**
     * Called only from scheduleDispatch, with lock held.
     */
    private boolean hasPendingWork() {
        return !musicQueue.isEmpty() && !isBusy();
    }

    private void scheduleDispatch(int delayedMilliSecs) {
        synchronized(lock) {
            if (hasPendingWork()) {
                handler.sendEmptyMessageDelayed(DISPATCH_MESSAGE, delayedMilliSecs);
                incrementInFlight();
            }
        }
    }

    /**
     * Polls ids until one notification is delivered. Skipped ids are consumed, so a paused track
     * is reported again only after a new report queues it. With no filter every queued id is
     * discarded; with no listener the loop drains the whole queue.
     */
    private void dispatchPending() {
        synchronized(lock) {
        if (!musicQueue.isEmpty()) {
            while (!musicQueue.isEmpty()) {
                long musicId = musicQueue.poll();
                if (filter == null) {
                    continue;
                }

                if (filter.isRemoved(musicId)) {
                    progressMap.remove(musicId);
                    log("dispatchNotifyInternal[remove]: musicId=" + musicId);
                    continue;
                }

                if (filter.isPaused(musicId)) {
                    log("dispatchNotifyInternal[paused]: musicId=" + musicId);
                    continue;
                }

                Progress progress = progressMap.get(musicId);
                // A finished transfer such as 100/100 leaves the map but is still delivered,
                // because the local progress keeps the reference.
                if (progress.getCurBytes() == progress.getTotalBytes()) {
                    progressMap.remove(musicId);
                }
                if (listener != null) {
                    // Runs on the main looper thread while lock is held.
                    listener.onProgressChanged(musicId, progress.getCurBytes(), progress.getTotalBytes());
                    log("dispatchNotifyInternal[notify]: musicId=" + musicId);
                    dispatchCount++;
                    logStatistics();
                    // One track per message spaces notifications by DISPATCH_DELAY_MS; the
                    // remaining ids wait for the next message.
                    break;
                }
            }
        }
        }
    }

    /**
     * State changes happen under lock, so this may be called off the main thread; the first report
     * after an idle period is delivered no sooner than DISPATCH_DELAY_MS later.
     */
    public void reportProgress(long musicId, int curBytes, int totalBytes) {
        updateProgress(musicId, curBytes, totalBytes);
        scheduleDispatch(DISPATCH_DELAY_MS);
    }

    /**
     * Mutable byte counts for one track, updated in place under lock.
     */
    class Progress {
        public int curBytes = 0;
        public int totalBytes = 0;

        public Progress(int curBytes, int totalBytes) {
            this.curBytes = curBytes;
            this.totalBytes = totalBytes;
        }

        public int getCurBytes() {
            return curBytes;
        }

        public void setCurBytes(int mCurBytes) {
            this.curBytes = mCurBytes;
        }

        public int getTotalBytes() {
            return totalBytes;
        }

        public void setTotalBytes(int mTotalBytes) {
            this.totalBytes = mTotalBytes;
        }
    }
}
