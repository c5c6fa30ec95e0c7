/*
 * Runs resumable HTTP downloads of music files on a background thread, driven by start, pause and
 * cancel commands that arrive through onStartCommand with a url and a type code. Each DownloadTask
 * first checks whether the target file exists. If not, it looks for a partial file named
 * savePath.totalSize.encodedEtag, resumes it with a Range request, writes into that temp file and
 * renames it to the target when the stream ends. Started tasks sit in downloadTasks keyed by url
 * until they pause, complete or fail. Progress, completion and failure go out as broadcasts on one
 * action with type 4, 5 and 6, and the service's own receiver turns each completion into cached
 * offline records.
 */
package com.lenovo.music.business.online.cache;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import com.lenovo.music.entry.OfflineEntity;

public class CacheDownloadService extends Service {

    private final String TAG = CacheDownloadService.class.getName();
    /**
     * Tasks that have been started and not yet paused, completed or failed, keyed by url;
     * onStartCommand looks here for the task a pause or cancel refers to, and all access is
     * synchronized on the map itself.
     */
    private final HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    /**
     * One worker thread, so downloads run one at a time in submission order and a newly started
     * task waits behind the current one.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Listens on the same action the tasks broadcast on, so it receives this service's own
     * completion broadcasts (type 5).
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 5:
                    // music_id is the target file name resolved in isDownloaded, by default the
                    // url hash.
                    final String musicId = intent.getStringExtra("music_id");

                    markMusicsCached(musicId);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.leke.contact.action.download");
        // Registered here and unregistered in onDestroy; the two must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(downloadReceiver, filter);
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts the running download; writeStream turns that into an
            // InterruptedException that fetch ignores, so the partial temp file stays on disk.
            executor.shutdownNow();
        }
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "onStartCommand ");

        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.v(TAG, "onStartCommand bundle" + bundle);
                // The whole command is handled under the map lock, so a lookup and the start or
                // pause that follows cannot interleave with a task removing itself on completion
                // or failure.
                synchronized (downloadTasks) {
                    int type = bundle.getInt("type");
                    String url = bundle.getString("url");
                    Log.v(TAG, "onStartCommand ----------------type:" + type + " url:" + url);

                    if (url != null) {
                        DownloadTask task = downloadTasks.get(url);
                        Log.i(TAG, "onStartCommand ----task" + task + "size:" + downloadTasks.size());
                        switch (type) {
                            // Start resumes a known task or creates one; a new task enters
                            // downloadTasks only inside start(). A null path makes isDownloaded
                            // use the default cache directory.
                            case 1: // start
                                boolean needProgress = bundle
                                        .getBoolean("need_progress");
                                String path = bundle.getString("path");
                                if (task != null) {
                                    task.start();
                                } else {
                                    new DownloadTask(url, path, needProgress).start();
                                }
                                Log.e(TAG, "onStartCommand start");
                                break;
                            // Pause and cancel do nothing when no task for that url is in the map,
                            // e.g. after it already completed, failed or was paused.
                            case 2: // pause
                                if (task != null) {
                                    Log.e(TAG, "onStartCommand pause");
                                    task.pause();
                                }
                                break;
                            case 3: // cancel
                                if (task != null) {
                                    Log.e(TAG, "onStartCommand cancel");
                                    task.cancel();
                                }
                                break;
                        }
                    }
                }
            }
        }
        // Not sticky: unfinished downloads are picked up again only when a new start command
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One download of url into savePath; downloadedBytes, totalSize, etag and tempPath are filled
     * by isDownloaded from a partial file and updated by fetch, and together they form the resume
     * point.
     */
    private class DownloadTask implements Runnable {

        private String url;
        private String musicId;

        private long downloadedBytes = 0;
        private long totalSize = 0;
        private String etag = null;

        private String savePath = null;
        private String tempPath = null;
        /**
         * Handle of the current submission; null before the first start and left cancelled after a
         * pause.
         */
        private Future<?> future = null;
        private boolean needProgress;

        /**
         * Task constructor
         *
         * @param url      downloaded url (absolute)
         * @param savePath save path.
         */
        public DownloadTask(String url, String savePath, boolean needProgress) {
            super();

            this.url = url;
            this.needProgress = needProgress;
            this.savePath = savePath;
        }

        @Override
        public void run() {
            Log.v(TAG, "DownloadTask run");
            // Skips the network when the target already exists; in that case isDownloaded has
            // already sent the completion broadcast.
            if (!isDownloaded()) {
                fetch();
            }
        }

        /**
         * Resolves savePath and the partial-file state, and returns true only when the target file
         * exists. A directory savePath becomes dir/urlHash, e.g. directory /sdcard/m and url hash
         * 1234 give /sdcard/m/1234. A null savePath uses the default cache directory the same way,
         * and any other value is taken as the target file itself.
         */
        private boolean isDownloaded() {
            Log.v(TAG, "isDownloaded mSavePath:" + savePath);
            boolean isDownloaded = true;
            File parent = null;
            String name = null;
            File path = null;
            // analyse mSavePath
            if (savePath != null) {
                path = new File(savePath);

                if (path.isDirectory()) {
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // get path/url_hashCode
                    parent = path;
                    name = String.valueOf(url.hashCode());
                    path = new File(parent, name);
                    savePath = path.getAbsolutePath();
                } else {
                    parent = path.getParentFile();
                    name = path.getName();
                }
            } else {
                parent = getDefaultCacheDir();
                name = String.valueOf(url.hashCode());
                path = new File(parent, name);
                savePath = path.getAbsolutePath();
            }
            Log.v(TAG, "parent:" + parent + " name:" + name + " mSavePath" + savePath);
            // The resolved file name doubles as the music id carried in the completion broadcast.
            this.musicId = name;
            // target file exist. complete
            if (path.exists()) {
                onComplete();
                return isDownloaded;
            }

            // try to find a cache file in directory "parent", named "name.size.encoded_etag"
            if (parent != null) {
                // Partial files are matched by the prefix name plus a dot; with several matches
                // the first listed one wins, and listFiles gives no fixed order.
                final String prefix = name + ".";
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(prefix);
                    }
                };

                File[] files = parent.listFiles(filter);
                if (files != null && files.length > 0) {
                    System.out.println("files.length: " + files.length);

                    path = files[0];
                    String tmp = path.getName().replace(prefix, "");
                    // The rest must split into exactly two parts, size and encoded ETag: for
                    // 1234.5000.abc the prefix 1234. leaves 5000.abc, giving totalSize 5000. Any
                    // other shape leaves etag and tempPath unset.
                    String[] arr = tmp.split("\\.");
                    if (arr.length == 2) {
                        try {
                            // A non-numeric size is only logged, and totalSize keeps its earlier
                            // value.
                            totalSize = Long.parseLong(arr[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        etag = decode(arr[1]);
                        tempPath = path.getAbsolutePath();
                    }
                }
            }

            // Resume offset is the length of whatever path now points to: the matched partial
            // file, or the missing target, whose length() is 0.
            downloadedBytes = path.length();
            isDownloaded = false;
            System.out.println("go on: " + path.getAbsolutePath());

            return isDownloaded;
        }

        /**
         * Requests the bytes from downloadedBytes onward, settles the temp file name from the
         * response headers, checks free space, streams into the temp file and renames it to
         * savePath. notifyFailure is called with -1 for local errors, -2 for low disk space, or
         * the HTTP status.
         */
        private void fetch() {
            Log.v(TAG, "download begin");
            HttpGet request = null;
            HttpResponse response = null;
            HttpEntity respEntity = null;
            InputStream input = null;

            try {
                request = new HttpGet(url);
                // bytes=N- asks for everything from the resume offset; with N at 0 this is the
                // whole file.
                request.setHeader("Range", "bytes=" + downloadedBytes + "-");
                // With If-Range the server sends the full entity as 200 instead of 206 when the
                // stored ETag no longer matches, which the 200 branch below treats as a restart.
                if (etag != null) {
                    request.setHeader("If-Range", etag);
                }

                response = CacheHttpClient.execute(request);
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    System.out.println("getStatusCode: " + statusCode);

                    if (statusCode == HttpStatus.SC_PARTIAL_CONTENT
                            || statusCode == HttpStatus.SC_OK) {
                        // get header "ETag" only once
                        Header header = response.getFirstHeader("ETag");
                        // The ETag of this response replaces the stored one; without the header it
                        // becomes an empty string.
                        if (header != null) {
                            etag = header.getValue();
                        } else {
                            etag = "";
                        }

                        // Fresh download: the size is the part after '/' in Content-Range, e.g.
                        // bytes 0-4999/5000 gives 5000. If the header is missing or unparsable,
                        // totalSize stays -1, which turns off progress broadcasts and makes the
                        // disk check always pass.
                        if (tempPath == null) {
                            totalSize = -1;
                            header = response.getFirstHeader("Content-Range");
                            if (header != null) {
                                String tmp = header.getValue();
                                int index = tmp.indexOf('/');
                                if (index >= 0) {
                                    tmp = tmp.substring(index + 1).trim();
                                    try {
                                        totalSize = Long.parseLong(tmp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The temp name carries size and ETag, e.g.
                            // /sdcard/m/1234.5000.<encoded etag>, the format isDownloaded parses
                            // on the next run.
                            tempPath = savePath + "." + totalSize + "." + encode(etag);
                            System.out.println(tempPath);
                        } else if (statusCode == HttpStatus.SC_OK) {
                            header = response.getFirstHeader("Content-Length");
                            if (header != null) {
                                try {
                                    totalSize = Long.parseLong(header.getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // delete existed file, and redownload it
                            new File(tempPath).delete();
                            tempPath = savePath + "." + totalSize + "." + encode(etag);
                            downloadedBytes = 0;

                            System.out.println("redownload: " + tempPath);
                        }

                        File storageDir = new File(tempPath).getParentFile();
                        // Only the missing bytes must fit, e.g. 5000 total with 2000 already on
                        // disk needs 3000 free.
                        if (getAvailableBytes(storageDir) < totalSize - downloadedBytes) {
                            // disk space not enough
                            notifyFailure(-2);
                            request.abort();
                            return;
                        }

                        // read stream
                        respEntity = response.getEntity();
                        if (respEntity != null) {
                            input = respEntity.getContent();
                            // Returns normally only when the stream ends; an interruption or I/O
                            // error goes to the catch blocks, so the rename below never runs on a
                            // partial read.
                            writeStream(input);

                            // writeStream correctly, rename file
                            if (new File(tempPath).renameTo(new File(savePath))) {
                                // complete
                                onComplete();
                            } else {
                                // -1 here means the finished temp file could not be renamed to
                                // savePath.
                                notifyFailure(-1);
                            }
                        }
                    } else {
                        notifyFailure(statusCode);
                        request.abort();
                    }
                } else {
                    // response is null
                    request.abort();
                }
            } catch (InterruptedException e) {
                // ignore
            } catch (Exception e) {
                // Network, file and parse errors all end as failure -1, and the temp file is left
                // in place.
                notifyFailure(-1);
                e.printStackTrace();
            } finally {
                // The stream is closed and the entity consumed on every path, which releases the
                // HTTP connection.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                if (respEntity != null) {
                    try {
                        respEntity.consumeContent();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * start task
         */
        public void start() {
            // Submits only when never submitted or after a pause; a running or finished submission
            // is left alone. The task registers itself in downloadTasks here.
            System.out.println("start: " + url);
            if (future == null || future.isCancelled()) {
                downloadTasks.put(url, this);
                future = executor.submit(this);
            }
        }

        /**
         * pause task
         */
        public void pause() {

            // cancel(true) interrupts the worker. Because the task leaves the map, the next start
            // command builds a new task that finds the temp file through isDownloaded.
            System.out.println("pause: " + url);
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
                downloadTasks.remove(url);
            }
        }

        /**
         * cancel task
         */
        public void cancel() {
            // Same as pause, then deletes the partial file so the next start begins from zero.
            System.out.println("cancel: " + url);
            pause();

            if (tempPath != null) {
                new File(tempPath).delete();
            }
        }

        /**
         * Removes the task and broadcasts type 5. It runs both when the target already existed and
         * after a successful rename; in the first case size is still 0.
         */
        private void onComplete() {
            System.out.println("complete: " + url);
            synchronized (downloadTasks) {
                downloadTasks.remove(url);
            }

            Intent intent = new Intent("com.lenovo.leke.contact.action.download");
            intent.putExtra("type", 5);
            intent.putExtra("url", url);
            intent.putExtra("path", savePath);
            intent.putExtra("size", totalSize);
            intent.putExtra("music_id", musicId);

            sendBroadcast(intent);
            System.out.println("complete 4: " + url);
        }

        /**
         * Removes the task and broadcasts type 6 with url and path.
         */
        private void notifyFailure(int errorCode) {
            System.out.println("fail: " + url);
            synchronized (downloadTasks) {
                downloadTasks.remove(url);
            }

            Intent intent = new Intent("com.lenovo.leke.contact.action.download");
            intent.putExtra("type", 6);
            intent.putExtra("url", url);
            intent.putExtra("path", savePath);

            sendBroadcast(intent);
        }

        /**
         * Writes at the resume offset through RandomAccessFile so earlier partial bytes stay in
         * place, advancing downloadedBytes per read of up to 4 KB.
         */
        private void writeStream(InputStream input)
                throws InterruptedException, IOException {
            if (input != null) {
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(tempPath, "rw");
                    raf.seek(downloadedBytes);

                    byte[] buffer = new byte[1024 * 4];
                    int readLen;
                    int progress = -1;
                    while ((readLen = input.read(buffer)) > 0) {
                        raf.write(buffer, 0, readLen);
                        downloadedBytes += readLen;

                        if (needProgress && totalSize > 0) {
                            // Whole percent, e.g. 2500 of 10000 bytes gives 25; a broadcast goes
                            // out only when this number changes, so about a hundred per file.
                            int tmp = (int) (downloadedBytes * 100 / totalSize);
                            if (tmp != progress) {
                                progress = tmp;

                                Intent intent = new Intent("com.lenovo.leke.contact.action.download");
                                intent.putExtra("type", 4);
                                intent.putExtra("url", url);
                                intent.putExtra("progress", progress);
                                intent.putExtra("position", downloadedBytes);
                                intent.putExtra("size", totalSize);

                                sendBroadcast(intent);
                            }
                        }

                        // The sleep is the interruption point: once pause or shutdownNow
                        // interrupts the thread, it throws InterruptedException and the loop
                        // stops.
                        Thread.sleep(1);
                    }
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * External storage when mounted, otherwise the data directory, with <package>/musicCache below
     * it, created if missing.
     */
    private File getDefaultCacheDir() {
        Log.v(TAG, "getDefaultDir ");
        final File dir;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }

        File cacheDir = new File(dir, getPackageName() + "/musicCache" );
        Log.v(TAG, "getDefaultDir :" + cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * get disk available space
     *
     * @param dir storage directory
     * @return available disk size
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableBytes(File dir) {
        // Available blocks times block size; both are held as long, so the product is computed
        // without int overflow.
        StatFs sf = new StatFs(dir.getAbsolutePath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();

        return blockCount * blockSize;
    }

    /**
     * Puts the ETag through CacheNameCipher for the temp file name; decode is applied to the same
     * name part in isDownloaded.
     */
    private static String encode(String str) {
        return new String(CacheNameCipher.encode(str.getBytes()));
    }

    private static String decode(String str) {
        return new String(CacheNameCipher.decode(str.getBytes()));
    }

    /**
     * Sets every offline record for the song to status "200", saves it and adds it to the
     * favorites cache, then sends one cache-changed broadcast; nothing is sent when no record
     * matches.
     */
    private void markMusicsCached(String musicId) {
        List<OfflineEntity> entities = OfflineMusicDao.queryOfflineMusicBySong(this, musicId);
        if (entities != null && entities.size() > 0) {
            for (OfflineEntity e : entities) {
                e.setStatus("200");
                OfflineMusicDao.updateOfflineMusic(this, e);
                FavoriteStore.addToCache(this, e);
            }
            sendBroadcast(new Intent("com.lenovo.music.cache.changed"));
        }
    }
}
