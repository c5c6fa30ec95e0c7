package com.lenovo.music.business.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.music.business.download.CacheAgent;
import com.lenovo.music.business.download.DownloadAgent;
import com.lenovo.music.business.download.DownloadController;
import com.lenovo.music.business.download.DownloadDataHandler;
import com.lenovo.music.business.download.DownloadErrorHandler;
import com.lenovo.music.utils.DownloadUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Service for download audio file.
 *
 */
public class DownloadService extends Service {

    /**
     * Download controller.
     */
    private DownloadController taskManager = null;

    /**
     * Download data handler.
     */
    private DownloadDataHandler dataStore = null;

    /**
     * Download agent.
     */
    private DownloadAgent downloadAgent = null;

    /**
     * Cache agent.
     */
    private CacheAgent cacheDownloader = null;

    /**
     * Download error handler.
     */
    private DownloadErrorHandler notifier = null;

    /**
     * Id counter for sync sessions.
     */
    private int syncCounter = 0;

    /**
     * Sync id to the snapshot of queued music ids.
     */
    private Map<Integer, LinkedList<Long>> syncQueues = new HashMap<Integer, LinkedList<Long>>();

    /**
     * Binder for this service.
     */
    public class DownloadBinder extends IDownloadService.DownloadServiceStub {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void addDownload(long musicId, boolean isHD, String title, String artist,
                String bitRate) throws RemoteException {
            DownloadService.this.addDownload(musicId, isHD, title, artist, bitRate);
        }

        @Override
        public void stopDownload(long musicId, String bitRate) throws RemoteException {
            DownloadService.this.stopDownload(musicId, bitRate);
        }

        @Override
        public void stopDownloadById(long musicId, String bitRate) throws RemoteException {
            DownloadService.this.stopDownloadById(musicId, bitRate);
        }

        @Override
        public void resumeDownload(long musicId, String bitRate) throws RemoteException {
            DownloadService.this.resumeDownload(musicId, bitRate);
        }

        @Override
        public void deleteDownload(long musicId, String bitRate) throws RemoteException {
            DownloadService.this.deleteDownload(musicId, bitRate);
        }

        /**
         * Takes a snapshot of the download queue. A -1 placeholder is put in front,
         * so moveToNext has to be called before reading the first entry.
         * @return the id of the new sync session
         */
        @Override
        public int startSync() {
            // Each call opens a new session with the next id, starting at 1. An id is never
            // reused, and its snapshot stays in syncQueues until endSync removes it.
            syncCounter++;
            LinkedList<Long> curQueue = downloadAgent.getDownloadingIds();
            // The placeholder means the head is -1 until the first moveToNext. After that, each
            // moveToNext makes the next queued id the head.
            curQueue.addFirst(-1L);
            syncQueues.put(syncCounter, curQueue);
            return syncCounter;
        }

        @Override
        public void endSync(int syncId) {
            // Unknown or already-ended ids are ignored.
            syncQueues.remove(syncId);
        }

        @Override
        public boolean moveToNext(int syncId) {
            // Returns false for an unknown or ended session, or when the snapshot runs out. Each
            // call drops the current head.
            boolean ret = false;
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            if (syncQueue != null && !syncQueue.isEmpty()) {
                // Removing the head makes the next id current. For a snapshot [-1, 7, 9], the
                // first call leaves 7 as the head and the second leaves 9.
                syncQueue.removeFirst();
                if (!syncQueue.isEmpty()) {
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public long getMusicId(int syncId) {
            // The getters below read the current head and share the same preconditions. The
            // session must exist, or get returns null and getFirst throws. The snapshot must be
            // non-empty, or getFirst throws. Before the first moveToNext, the head is the -1
            // placeholder.
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            return musicId;
        }

        @Override
        public int getState(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            int tmp = dataStore.getEntry(musicId).getState();
            // Status 5 is reported to callers as 2. Every other status passes through unchanged.
            if (tmp == 5) {
                tmp = 2;
            }
            return tmp;
        }

        @Override
        public String getTitle(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            String name = dataStore.getEntry(musicId).getTrackName();
            return name;
        }

        @Override
        public String getArtist(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            String artist = dataStore.getEntry(musicId).getArtistName();
            return artist;
        }

        @Override
        public int getCurrentBytes(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            int size = dataStore.getEntry(musicId).getCurBytes();
            return size;
        }

        @Override
        public int getTotalBytes(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            int size = dataStore.getEntry(musicId).getTotalBytes();
            return size;
        }

        @Override
        public boolean isHd(int syncId) {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            boolean isHD = dataStore.getEntry(musicId).isHigh();
            return isHD;
        }

        @Override
        public String getBitRate(int syncId) throws RemoteException {
            LinkedList<Long> syncQueue = syncQueues.get(syncId);
            Long musicId = syncQueue.getFirst();
            String bitRate = dataStore.getEntry(musicId).getRate();
            return bitRate;
        }

    }

    /**
     * Initialize the service.
     */
    private void init() {

        // Order matters here: dataStore is passed to every later object, taskManager to notifier
        // and both agents, and notifier to both agents.
        dataStore = new DownloadDataHandler(this);
        taskManager = new DownloadController(this, dataStore);
        notifier = new DownloadErrorHandler (this, taskManager, dataStore);
        downloadAgent = new DownloadAgent(this, taskManager, dataStore, notifier);
        cacheDownloader = new CacheAgent(this, taskManager, dataStore, notifier);

    }

    /**
     * Get downloadCounter from DownloadAgent.
     * @return the downloadCounter
     */
    public int getDownloadCount() {
        return downloadAgent.getActiveCount();
    }

    /**
     * Whether the media file is downloaded completed.
     * @param musicId the id of the track
     * @return true if downloaded
     */
    public boolean isDownloaded(long musicId) {
        return downloadAgent.isDownloaded(musicId);
    }

    /**
     * Whether the media file is pending.
     * @param musicId the id of the track
     * @return true if pending
     */
    public boolean isPending(long musicId) {
        return downloadAgent.isPending(musicId);
    }

    /**
     * Adds a download to the DownloadService.
     * @param musicId the id of track
     * @param isHD whether it's HQ
     * @param title the title of track
     * @param artist the artist of track
     * @param bitRate the bit rate of track
     */
    public void addDownload(long musicId, boolean isHD, String title, String artist,
            String bitRate) {
        // The binder and public entry points only forward the request while
        // downloadAgent.isActive(musicId) is true. Otherwise the call does nothing.
        if (downloadAgent.isActive(musicId)) {
            downloadAgent.addTask(musicId, isHD, title, artist, bitRate);
        }
    }

    /**
     * Stop a downloading by the track id.
     * @param musicId the id of track
     * @param bitRate the bit rate of track
     */
    public void stopDownload(long musicId, String bitRate) {
        if (downloadAgent.isActive(musicId)) {
            downloadAgent.stopTask(musicId, bitRate);
        }
    }

    /**
     * Stop a downloading by the track id.
     * @param musicId the id of track
     * @param bitRate the bit rate of track
     */
    public void stopDownloadById(long musicId, String bitRate) {
        if (downloadAgent.isActive(musicId)) {
            // stopDownload repeats the same isActive check, so the condition is tested twice.
            stopDownload(musicId, bitRate);
        }
    }

    /**
     * resume a downloading by the track id.
     * @param musicId the id of track
     * @param bitRate the bit rate of track
     */
    public void resumeDownload(long musicId, String bitRate) {
        if (downloadAgent.isActive(musicId)) {
            downloadAgent.resumeTask(musicId, bitRate);
        }
    }

    /**
     * delete a downloading by the track id.
     * @param musicId the id of track
     * @param bitRate the bit rate of track
     */
    public void deleteDownload(long musicId, String bitRate) {
        if (downloadAgent.isActive(musicId)) {
            downloadAgent.deleteTask(musicId, bitRate);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadUtils.log("DownloadService", "DownloadService --> onCreate");

        init();
        DownloadProxy.getInstance().setService(this);
    }

    @Override
    public void onDestroy() {
        // The proxy is detached first, before any field is nulled.
        DownloadProxy.getInstance().setService((DownloadService) null);
        taskManager = null;
        dataStore.releaseResources();
        dataStore = null;

        // downloadAgent and notifier are released here; cacheDownloader is left as is.
        downloadAgent.release();
        downloadAgent = null;

        notifier.release();
        notifier = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DownloadUtils.log("DownloadService", "DownloadService --> onBind");
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a restart after the process is killed can deliver a null intent, so
        // the null check is needed.
        if (intent != null) {
            String action = intent.getAction();

            if ("com.lenovo.music.Downloadservice.download".equals(action)) {
                // A missing music_id extra becomes -1 and is passed on unchecked.
                long musicId = intent.getLongExtra("music_id", -1);
                String title = intent.getStringExtra("title");
                String artist = intent.getStringExtra("artist");
                boolean isHd = intent.getBooleanExtra("is_hd", false);
                String bitRate = intent.getStringExtra("bit_rate");
                // A missing bit_rate extra defaults to "128".
                if (bitRate == null) {
                    bitRate = "128";
                }
                // Unlike addDownload, this path adds the task without the isActive check.
                downloadAgent.addTask(musicId, isHd, title, artist, bitRate);
            } else if ("com.lenovo.music.Downloadservice.cache".equals(action)) {
                long musicId = intent.getLongExtra("music_id", -1);
                String title = intent.getStringExtra("title");
                String artist = intent.getStringExtra("artist");
                boolean isHd = intent.getBooleanExtra("is_hd", false);
                String bitRate = intent.getStringExtra("bit_rate");
                if (bitRate == null) {
                    bitRate = "128";
                }
                // Cache requests go to cacheDownloader rather than the download queue. The extras
                // are read the same way as for downloads.
                cacheDownloader.addTask(musicId, isHd, title, artist, bitRate);
            }
        }
        // Asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    /**
     * Bind to the service.
     * @param context  the context usually the activity
     * @param downloadServiceConn object for service connection
     * @return true when bind successfully.
     */
    public static boolean bindDownloadService(final Context context,
            ServiceConnection downloadServiceConn) {
        // A null context returns false without binding. BIND_AUTO_CREATE creates the service if it
        // is not already running.
        final boolean result = context == null ? false : context
                .bindService(
                        new Intent(context, DownloadService.class),
                        downloadServiceConn,
                        Context.BIND_AUTO_CREATE);
        return result;
    }
}
