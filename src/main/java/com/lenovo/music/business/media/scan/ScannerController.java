package com.lenovo.music.business.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.entry.MediaEntry;
import com.lenovo.music.utils.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Coordinates a storage scan: the walk counts every non-empty supported audio file in totalCount
 * and ends with each counted as filtered or available, so totalCount == filteredCount +
 * availableCount marks the end. Files needing a fresh parse are queued in pendingPaths and handed
 * to MusicScanner one at a time.
 */
public class ScannerController implements MusicScanner.ScanListener {

    /**
     * Column order is relied on by index in both load methods: 0 path, 1 date_modified, 2
     * duration, 3 is_music. Reordering this array breaks those reads.
     */
    private static final String[] projection = new String[] { "_data", "date_modified", "duration", "is_music" };
    private Context context;
    private ScanThread scanThread;
    private StorageManager storageManager;
    /**
     * Keyed by MediaUtils.md5 of the path. Entries are removed as their files are met in the walk,
     * so whatever is left afterwards was not found and gets deleted.
     */
    private HashMap<String, MediaEntry> dbEntries; // cached local files info from DB
    private ArrayList<String> pendingPaths; // files on sdcard to be scanned
    /**
     * Position in pendingPaths of the file MusicScanner is parsing now; it only advances while the
     * state is 2.
     */
    private int pendingIndex;
    /**
     * Values used here: 0 reset, 1 set when the thread starts, 2 scanning (isScanning), 3
     * cancelled (isCancelled), 4 finished, 5 queue drained while the walk is still running. Read
     * and written only under stateLock.
     */
    private int scanState;
    private volatile boolean scanFinished; // set once the directory walk has finished
    private volatile int totalCount; // all music files found
    private volatile int filteredCount; // music files that are filtered out
    private volatile int availableCount;
    private MusicScanner mediaScanner;
    private Handler handler;
    private ArrayList<ScanListener> listeners;
    private Method volumePathsMethod;

    private boolean forceCancelled;
    private Object stateLock;
    
    public ScannerController(Context context){
        dbEntries = new HashMap<String, MediaEntry>();
        pendingPaths = new ArrayList<String>();
        pendingIndex = 0; 
        scanState = 0;
        scanFinished = false; 
        
        // The no-argument Handler binds to the Looper of the constructing thread, so this
        // controller must be built on a thread with a Looper, and every listener call runs on that
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                // Error codes posted here: 0 storage not mounted, 2 a scan is already running, 3
                // no paths to scan.
                case 0: // error
                    notifyError(msg.arg1);
                    break;

                case 1: // file added
                    notifyFileAdded((String) msg.obj, msg.arg1);
                    break;

                case 2: // finished
                    finishScan();
                    break;

                default:
                    break;
                }
            }
        };

        listeners = new ArrayList<ScanListener>();

        forceCancelled = false;
        stateLock = new Object();
        this.context = context;
        this.storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
        mediaScanner = new MusicScanner(this.context);
        mediaScanner.setListener(this);

        // getVolumePaths is looked up by reflection; if it is not found, volumePathsMethod stays
        // null and a non-custom scan ends with error 3.
        if(storageManager != null){
            try {
                volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void addListener(ScanListener listener) {
        if(listener != null){
            listeners.add(listener);
        }
    }

    /**
     * start scanning the storage for music files
     */
    public void startScan() {
        // Storage not mounted
        if (!MediaUtils.isStorageMounted()) {
            postError(0);
        } else {
            // A running scan is not restarted; the caller gets error 2 instead.
            if (isScanning() || (scanThread != null && scanThread.isAlive() && !isCancelled())) {
                postError(2);
            } else {
                Thread previous = null;
                if (scanThread != null && scanThread.isAlive()) {
                    scanThread.interrupt();
                    previous = scanThread;
                }
                
                scanThread = new ScanThread();
                scanThread.previous = previous;

                // without custom scan folders all volumes are scanned
                String[] toBeScanPaths = null;
                List<String> customPath = MediaUtils.getScanFolders(context);
                // Any non-null list selects custom mode, even an empty one; only a null list scans
                // every volume.
                if (customPath != null) {
                    toBeScanPaths = new String[customPath.size()];
                    toBeScanPaths = customPath.toArray(toBeScanPaths);
                    scanThread.setCustomMode(true);
                } else {
                    scanThread.setCustomMode(false);
                }
                scanThread.setScanPaths(toBeScanPaths);
                if (previous == null) {
                    forceCancelled = false;
                }
                scanThread.start();
            }
        }
    }

    /**
     * cancel the scan
     */
    public void cancelScan() {
        // forceCancelled stays set until the next startScan (or, while this scan is still
        // ending, until it has ended), so the current scan stops at its next check.
        forceCancelled = true;
        setState(3);
    }

    /**
     * check whether files are being scanned
     * 
     * @return true while the scan state is scanning
     */
    public boolean isScanning() {
        boolean isScanning = false;
        synchronized (stateLock) {
            isScanning = scanState == 2;
        }
        return isScanning;
    }
    
    /*
     * After scanning 1 file, update the count of available music file if passed the duration filter.
     * If there are still file(s) in the pendingList, parse the next one.
     * When everything is done, post the "finished" message.
     */
    @Override
    public void onFileScanned(String path, Uri uri) {
        // Same monitor as scanDirectory, so a parse result cannot change the counters or the queue
        // while the walk holds the lock.
        synchronized (ScannerController.this) {

            if (forceCancelled) {
                LogHelper.info("ScannerController", "isForceCancel return " + 6 + ".");
            } else if (!isCancelled()) {
                // Update music count
                if (passesDurationFilter(uri)) {
                    availableCount = availableCount + 1;
                    postFileAdded(path, availableCount);
                } else {
                    filteredCount = filteredCount + 1;
                }

                // The index only advances for files started while the state was 2; in state 5,
                // scanDirectory starts the newly added file itself.
                if (isScanning()) {
                    pendingIndex++;
                }
                // Chains the next parse so only one file is handed to MusicScanner at a time.
                if (isScanning() && pendingIndex < pendingPaths.size()) {

                    // continue to scan
                    String path2Scan = pendingPaths.get(pendingIndex);
                    scanFile(path2Scan, getMimeType(path2Scan));
                } else if (!scanFinished) {

                    // if no file in the pendingList
                    if (pendingIndex >= pendingPaths.size() && !isCancelled()) {
                        // The queue is drained but the walk goes on; state 5 makes the next file
                        // found by scanDirectory start parsing directly.
                        setState(5);
                    }
                } else if (pendingIndex >= pendingPaths.size() && availableCount == totalCount - filteredCount && !isCancelled()) {
                    // scan has finished
                    setState(4);

                    Log.i("ScannerController", "OnScanCompleted!");
                    // post a "finished" message to broadcast the finished
                    postFinished();
                } else if (!isCancelled()) {

                    // The walk has finished but the counts do not balance yet; parsing resumes at
                    // pendingIndex and the state goes back to 2.
                    String path2Scan = pendingPaths.get(pendingIndex);
                    scanFile(path2Scan, getMimeType(path2Scan));
                    if (!isScanning()) {
                        setState(2);
                    }
                }
            }
        }
    }

    private void postError(int errorCode) {
        // Drops any undelivered error so only the latest code reaches listeners.
        handler.removeMessages(0);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    private void postFileAdded(String path, int total) {
        // Not de-duplicated: every accepted file produces its own message, carrying the running
        // available count.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = total;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    private void postFinished() {
        // Removes a pending finish first so listeners get at most one completion per post.
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }
    
    private void notifyError(int errorCode) {
        Log.i("ScannerController", "errorCode:" + errorCode);
        for (ScanListener listener : listeners) {
            listener.onError(errorCode);
        }
    }

    private void notifyFileAdded(String path, int total) {
        for (ScanListener listener : listeners) {
            listener.onFileFound(path, total);
        }
    }

    /*
     * after the scan has ended, report the 3 counts to the listeners:
     * total music files, filtered files and available files
     */
    private void finishScan() {
        Log.i("ScannerController", "Scanning end! Total music count: " + totalCount + " filter files count:" + filteredCount + " available files count:" + availableCount);
        // Ensure auto setting value be written
        applyScanSettings();

        for (ScanListener listener : listeners) {
            listener.onScanCompleted(totalCount, filteredCount, availableCount);
        }
    }

    /**
     * check music file time filter
     */
    private boolean passesDurationFilter(Uri uri) {
        // Returns false whenever the row cannot be read (null uri, query error, anything but
        // exactly one row with is_music=1), so such a file is counted as filtered.
        if (uri != null && context != null) {
            Log.i("ScannerController", "uri->" + uri.toString());
            Cursor c = null;
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return false;
            }
            try {
                c = resolver.query(uri, new String[] { MediaStore.Audio.Media.DURATION }, "is_music=1", null, null);
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    long duration = c.getLong(0);
                    return !isShortMusic(duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

        }
        return false;
    }

    /*
     * update the scan state and broadcast it when it changes
     */
    private void setState(int stat) {
        synchronized (stateLock) {
            // Broadcasts only on a change, so repeated setState calls with the same value send one
            // broadcast.
            if (scanState != stat) {
                scanState = stat;
                broadcastState(stat);
            }
        }
    }

    /*
     * broadcast the scan state
     */
    private void broadcastState(int state) {
        Intent intent = new Intent("com.lenovo.scanstate");
        intent.putExtra("scan_state", state);
        context.sendBroadcast(intent);
    }
    
    /*
     * scan a dir; sub dirs are scanned recursively. For each music file:
     * 1. known in DB, not music or filtered by extension: count as filtered
     * 2. known in DB, modified time changed: add to pendingList
     * 3. known in DB, unchanged: check duration and count it directly
     * 4. unknown in DB: check extension, else add to pendingList
     */
    private void scanDirectory(File dir) {
        // Holds the controller monitor for the whole recursive walk; the recursive calls re-enter
        // the same monitor.
        synchronized (this) {
            if (forceCancelled) {
                LogHelper.notice("ScannerController", " isForceCancel return 2.");
            } else if (isCancelled()) {
                Log.i("ScannerController", "scanDir  isCanceled, return.  ");
            } else if (!MediaUtils.isStorageMounted()) {
                Log.i("ScannerController", "scanDir  isUnMounted, return.  ");
            } else if (dir == null || !dir.exists() || !dir.isDirectory() || !dir.canRead()) {
                Log.i("ScannerController", "scanDir  null or not exit or is`t directory or can`t read , return.  ");
            } else {
                // The separator is appended so the paths built below match the _data values used
                // as md5 keys.
                String dirPath = dir.getAbsolutePath() + File.separator;
                String[] fileNames = dir.list(new VisibleFileFilter());

                if (fileNames == null || fileNames.length == 0) {
                    Log.i("ScannerController", "scanDir  fileNames is null or length equals 0 , return.  ");
                    return;
                }

                for (String name : fileNames) {
                    if (forceCancelled) {
                        LogHelper.notice("ScannerController", " isForceCancel return 3.");
                        return;
                    } else if (isCancelled()) {
                        Log.i("ScannerController", "scanDir  isCanceled() , return.  ");
                        return;
                    }

                    File file = new File(dirPath + name);
                    if (file.isDirectory()) {// recursion subDirs
                        try {
                            scanDirectory(file);
                        } catch (StackOverflowError e) {
                            e.printStackTrace();
                        }
                    } else {
                        boolean isMusicFile = isMusicFile(name);
                        Log.i("ScannerController", "filename is " + name + " and isMusicFile = " + isMusicFile);
                        if (!isMusicFile) {
                            continue;
                        }

                        // pass empty music file
                        if (isEmptyFile(file)) {
                            continue;
                        }

                        // MuisicFileNums +1
                        Log.i("ScannerController", "MuisicFileName is " + file.getAbsolutePath());
                        totalCount++;

                        // music file :totalCount = filtered + availableCount 
                        if (isInDatabase(dirPath + name)) {

                            // Removing the entry marks the file as present, which keeps
                            // deleteStaleEntries from deleting it.
                            MediaEntry fileEntry = dbEntries.remove(MediaUtils.md5(dirPath + name));
                            if (fileEntry != null) {
                                // check fileType from media db.
                                // only music(1), filter other filetypes, count the filtered.
                                // filterByExtension filtered too.
                                if (fileEntry.getIsMusic() != 1 || isFilteredByExtension(name)) {
                                    filteredCount = filteredCount + 1;
                                    continue;
                                }

                                // Timestamp changed, so the stored duration cannot be reused and
                                // the file is parsed again.
                                if (isTimestampChanged(file, fileEntry.getDateModified())) {
                                    // file changed, parse it again
                                    pendingPaths.add(file.getAbsolutePath());
                                    // Only starts MusicScanner when idle; otherwise onFileScanned
                                    // picks the file up from the queue.
                                    if (!isScanning()) {
                                        scanFile(file.getAbsolutePath(), getMimeType(name));
                                        setState(2);
                                    }
                                } else {
                                    // check timeduration
                                    if (isShortMusic(fileEntry.getDuration())) {
                                        filteredCount++;
                                    } else {
                                        // finally directly add to available file
                                        availableCount++;
                                        postFileAdded(file.getAbsolutePath(), availableCount);
                                    }
                                }
                            } else {
                                // pass, parse it
                                pendingPaths.add(file.getAbsolutePath());
                                if (!isScanning()) {
                                    scanFile(file.getAbsolutePath(), getMimeType(name));
                                    setState(2);
                                }
                            }
                        } else {
                            // check extension
                            if (isFilteredByExtension(name)) {
                                filteredCount = filteredCount + 1;
                                continue;
                            } else {
                                // pass, parse it
                                pendingPaths.add(file.getAbsolutePath());
                                if (!isScanning()) {
                                    scanFile(file.getAbsolutePath(), getMimeType(name));
                                    setState(2);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /*
     * parse the music file
     */
    private void scanFile(String path, String mimeType) {
        Log.i("ScannerController", "scanFile:(" + path + "," + mimeType + ")");
        if (forceCancelled) {
            LogHelper.notice("ScannerController", " isForceCancel return 4.");
        } else if (mediaScanner != null) {
            if (TextUtils.isEmpty(mimeType)) {
                // DEFAULT MIME TYPE
                mimeType = "audio/mpeg";
            }
            mediaScanner.scanFile(path, mimeType);
        }
    }

    /*
     * get MIME TYPE of the music file
     */
    private String getMimeType(String name) {
        return MediaUtils.getMimeType(name);
    }

    /*
     * reset the scan buffer : 
     * dbEntries and pendingPaths cleared, pendingIndex 0, state 0, three counters 0, scanFinished false
     */
    private void resetScan() {
        synchronized (this) {
            // reset all cache of db_files
            dbEntries.clear();
            pendingPaths.clear();
            pendingIndex = 0;
            setState(0);
            totalCount = 0;
            filteredCount = 0;
            availableCount = 0;
            scanFinished = false;
        }
    }

    // write the current filter settings back
    private void applyScanSettings() {
        boolean removeMime = ScanPreferences.getInstance(context).isFilterMimeType();
        ScanPreferences.getInstance(context).setFilterMimeTypeEnabled(removeMime);
        boolean filterDuration = ScanPreferences.getInstance(context).isFilterDuration();
        ScanPreferences.getInstance(context).setFilterDurationEnabled(filterDuration);
    }

    private boolean isCancelled() {
        boolean isCancelled = false;
        synchronized (stateLock) {
            isCancelled = scanState == 3;
        }
        return isCancelled;
    }
    
    /*
     * determine if files are filtered by extension; only when the mime type filter
     * setting is enabled MIDI and AMR files are filtered
     */
    private boolean isFilteredByExtension(String fname) {
        boolean filtered = false;
        if (ScanPreferences.getInstance(context).isFilterMimeType()) {
            filtered = isMidiOrAmr(fname);
        }
        return filtered;
    }
    
    /*
     * music file's duration  < 1min. ---has been filtered
     * 
     * Settings----SDCARD Scan Setting-----only find songs longer than a min. 
     */
    private boolean isShortMusic(long duration) {
        // Durations are in milliseconds; 60000 is one minute, e.g. 59999 counts as short and 60000
        // does not. Applies only while the duration filter is enabled.
        return ScanPreferences.getInstance(context).isFilterDuration() && duration < 60000L;
    }
    
    /*
     * check whether the file extension is MID, MIDI or AMR
     */
    private boolean isMidiOrAmr(String name) {
        boolean isMidiOrAmr = false;
        if (!TextUtils.isEmpty(name)) {
            // With no dot the index is -1 and the whole name is compared, so a file named exactly
            // "amr" also matches.
            int index = name.lastIndexOf('.');
            String suffix = name.substring(index + 1).toUpperCase();
            if (suffix.equals("MID") || suffix.equals("MIDI") || suffix.equals("AMR")) {
                isMidiOrAmr = true;
            }
        }
        return isMidiOrAmr;
    }

    /*
     * check modified time of the music file, changed if it differs by more than 1
     * 
     * date_modified
     */
    private boolean isTimestampChanged(File file, long timestamp) {
        // calculate now
        long nowTime = MediaUtils.getFileModifiedSeconds(file);
        // Allows one unit of drift either way: stored 1000 against 1001 is unchanged, 1002 is
        // changed.
        long delta = nowTime - timestamp;
        Log.i("ScannerController", "modified time:" + nowTime + " lastModified time:" + timestamp);
        return (delta > 1L || delta < -1L) ? true : false;
    }

    /*
     * skip size =0 
     */
    private boolean isEmptyFile(File f) {
        long size = MediaUtils.getFileSize(f);
        return 0L == size;
    }

    /*
     * only supported music file extension will be scanned
     */
    private boolean isMusicFile(String fname) {
        return MediaUtils.isSupportedAudio(fname);
    }

    /*
     * get the sdcard paths
     */
    private String[] getVolumePaths() {
        String[] volumePaths = null;
        if (volumePathsMethod != null) {
            try {
                volumePaths = (String[]) volumePathsMethod.invoke(storageManager);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return volumePaths;
    }

    /*
     * names that are empty or start with . should not be scanned
     */
    class VisibleFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Hidden names (leading dot) are neither walked into nor counted.
            return !(TextUtils.isEmpty(filename) || filename.startsWith("."));
        }
    }

    private boolean isInDatabase(String path) {
        boolean isInDatabase;
        String md5 = MediaUtils.md5(path);
        isInDatabase = dbEntries.containsKey(md5);
        return isInDatabase;
    }

    /**
     * build the media.db selection for the given storage paths
     * 
     * @param toBeScanPaths
     * @return the selection, or null if there are no paths
     */
    private String buildSelection(String[] toBeScanPaths) {
        String selection = null;
        if (toBeScanPaths != null) {
            StringBuilder selectionBuilder = new StringBuilder("(");

            for (int i = 0; i < toBeScanPaths.length; i++) {
                selectionBuilder.append("_data like ");
                // Quotes and escapes the path, so a quote in a folder name cannot break the
                // clause; the % inside the literal makes LIKE a prefix match.
                DatabaseUtils.appendEscapedSQLString(selectionBuilder, toBeScanPaths[i] + "%");
                // Terms are joined with " or ", e.g. two paths give (_data like '/a%' or _data like
                // '/b%').
                if (i == toBeScanPaths.length - 1) {
                    break;
                }
                selectionBuilder.append(" or ");
            }
            selectionBuilder.append(")");
            selection = selectionBuilder.toString();
        }

        return selection;
    }

    private void loadDbEntries(String[] toBeScanPaths) {

        if (isCancelled() || context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        String selection = buildSelection(toBeScanPaths);

        if (resolver == null) {
            return;
        }
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
            if (c == null || c.getCount() <= 0) {
                return;
            }

            Log.i("ScannerController", "All files in DB is " + c.getCount());
            String path = null;
            long dateModified = 0l;
            long duration = 0l;
            int fileType = 0;
            String md5 = null;
            c.moveToFirst();
            // Stops early on cancel, leaving dbEntries partly loaded.
            while (!c.isAfterLast() && !isCancelled()) {
                path = c.getString(0);
                dateModified = c.getLong(1);
                duration = c.getLong(2);
                fileType = c.getInt(3);
                md5 = MediaUtils.md5(path);
                Log.i("ScannerController", "DB data:" + path + " dateModified:" + dateModified + " duration:" + duration + " is_music" + fileType + " md5:" + md5);
                MediaEntry entry = new MediaEntry(path, dateModified, duration, fileType);
                dbEntries.put(md5, entry);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * Unfiltered load of every external audio row, so in non-custom mode rows outside the returned
     * volume paths are never removed by the walk and are deleted as stale.
     */
    private void loadAllDbEntries() {

        if (isCancelled() || context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            return;
        }
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

            if (c == null || c.getCount() <= 0) {
                return;
            }

            Log.i("ScannerController", "All files in DB is " + c.getCount());
            String path = null;
            long dateModified = 0l;
            long duration = 0l;
            int fileType = 0;
            String md5 = null;
            c.moveToFirst();
            while (!c.isAfterLast() && !isCancelled()) {
                path = c.getString(0);
                dateModified = c.getLong(1);
                duration = c.getLong(2);
                fileType = c.getInt(3);
                md5 = MediaUtils.md5(path);
                Log.i("ScannerController", "DB data:" + path + " dateModified:" + dateModified + " duration:" + duration + " is_music" + fileType + " md5:" + md5);
                MediaEntry entry = new MediaEntry(path, dateModified, duration, fileType);
                dbEntries.put(md5, entry);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * entries left in the database cache were not found on the storage, delete them all
     */
    private void deleteStaleEntries() {
        // Force cancelled scanning
        if (forceCancelled) {
            LogHelper.notice("ScannerController", " isForceCancel return 5.");
            return;
        }

        if (dbEntries == null || dbEntries.size() <= 0) {
            return;
        }

        Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        if (mUri != null && context != null) {
            MusicBulkDeleter deleter = new MusicBulkDeleter(context, mUri);

            MediaEntry mediaEntry = null;
            Set<Map.Entry<String, MediaEntry>> mediaEntries = dbEntries.entrySet();
            Map.Entry<String, MediaEntry> entry = null;
            Iterator<Map.Entry<String, MediaEntry>> it = mediaEntries.iterator();
            try {
                while (it.hasNext()) {
                    entry = it.next();
                    if (entry != null) {
                        mediaEntry = entry.getValue();
                        if (mediaEntry != null && !TextUtils.isEmpty(mediaEntry.getPath())) {
                            deleter.queueDelete(mediaEntry.getPath());
                        }
                    }
                }
                // Deletes are queued and sent together; a RemoteException abandons the batch, but
                // the cache is still cleared below.
                deleter.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        dbEntries.clear();
    }

    /*
     * thread that loads the DB entries and walks the storage paths
     */
    class ScanThread extends Thread {

        private String[] scanPaths = new String[0];
        private boolean customMode = false;
        private Thread previous;

        /**
         * setting the scan mode to custom or not
         */
        public void setCustomMode(boolean isCustom) {
            this.customMode = isCustom;
        }

        public void setScanPaths(String[] cusScanPaths) {
            this.scanPaths = cusScanPaths;
        }

        @Override
        public void run() {

            // A cancelled scan still winding down sees forceCancelled until it has ended.
            if (previous != null) {
                while (previous.isAlive()) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                    }
                }
                forceCancelled = false;
            }

            // Resets the counters and queue before state 1, so nothing from the previous run leaks
            // into this one.
            resetScan();

            if (!MediaUtils.isStorageMounted()) {
                postError(0);
                return;
            }

            setState(1);

            String[] toBeScanPaths;

            // load stored medias
            if (customMode) {
                // only load the same path
                toBeScanPaths = scanPaths;
                loadDbEntries(scanPaths);
            } else {
                // load all stored medias
                loadAllDbEntries();
                toBeScanPaths = getVolumePaths();
            }

            // Reached when getVolumePaths failed or returned null; posts error 3 and nothing is
            // scanned.
            if (toBeScanPaths == null) {
                postError(3);
                return;
            }

            for (String path : toBeScanPaths) {
                Log.i("ScannerController", " The SDCARD path is " + path);
                if (forceCancelled) {
                    LogHelper.notice("ScannerController", " isForceCancel return 1.");
                    return;
                }

                // An empty entry ends run here, before stale entries are deleted and before
                // scanFinished is set.
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                // MediaData Ready, start scan.
                try {
                    scanDirectory(new File(path));
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // remove DB entries whose files were not found
            deleteStaleEntries();
            synchronized (this) {
                // mark the directory walk as finished
                scanFinished = true;
                // just post finished when there`s no pending files on sdcard
                if (totalCount - filteredCount - availableCount == 0 && !isCancelled()) {
                    setState(4);
                    Log.i("ScannerController", "ScanThread");
                    // Notice UI to update list
                    postFinished();
                }
            }

        }
    }

    public interface ScanListener {
        void onError(int errorCode);

        void onScanCompleted(int totalCount, int filteredCount, int availableCount);
        
        void onFileFound(String path, int total);
    }
    
}
