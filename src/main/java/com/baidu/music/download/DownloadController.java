/*
 * Coordinates song downloads as one shared instance. It keeps one progress listener per song id,
 * looks up in-memory entries through a DownloadThreadManager and, for songs with no entry, asks an
 * online manager for track data asynchronously. The callback checks the result in onGetMusicImp,
 * inserts a row in prepareDownload, and then queues the entry and asks the thread manager to start
 * work. Status updates and row deletes run as Jobs on DatabaseThreadPool, while prepareDownload
 * and trim query and write on the calling thread. setThreadManager must run before addDownload or
 * getDownloadEntry, because those dereference mThreadManager without a null check.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.collect.KeyedMap;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DatabaseThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.LosslessManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.LogUtil;
import com.baidu.utils.SaveNameUtil;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 用来管理并下载任务,处理回调
 */
class DownloadController {

    private static final String TAG = "DownloadController";

    /**
     * Static so that the static updateDownloadStatus jobs can reach the database; it holds the
     * context given to the first getInstance call.
     */
    private static Context mContext;
    private static DownloadController mInstance;
    /**
     * Keyed by song id only, so downloads of one song at two bitrates report to the same listener.
     */
    private KeyedMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new KeyedMap<Long, DownloadManager.DownloadProgressListener>();

    static public final int DOWNLOAD_STATE_UNDOWNLOADED = -1;

    static public final int DOWNLOAD_STATE_DOWNLOADED = 1;

    static public final int DOWNLOAD_STATE_DOWNLOADING = 0;

    /**
     * Stays null until setThreadManager; pause, resume, delete and setMaxDownloadingSize check for
     * null, the other paths do not.
     */
    private DownloadThreadManager mThreadManager = null;

    private DownloadController(Context context) {
        mContext = context;
    }

    /**
     * 创建下载线程管理器
     */
    void setThreadManager() {
        // Created lazily; later calls keep the first manager.
        if (mThreadManager == null) {
            mThreadManager = new DownloadThreadManager(mContext);
        }
    }

    /**
     * 获取单例
     */
    protected static synchronized DownloadController getInstance(Context context) {
        // The lock lets concurrent first calls create only one instance; later calls ignore their
        // context argument.
        if (mInstance == null) {
            mInstance = new DownloadController(context);
        }
        return mInstance;
    }

    protected void addListener(long id, DownloadManager.DownloadProgressListener listener) {
        mDownloadListeners.put(id, listener);
    }

    protected void removeListener(long id) {
        mDownloadListeners.remove(id);
    }

    /**
     * 下载数据改变回调函数, 状态
     */
    protected void onDownloadDataChanged(final DownloadEntry info, int status) {
        // A null entry is only logged and no listener is called.
        if (info == null) {
            LogUtil.debug(TAG, "onDownloadDataChanged downloadInfo == null");
            return;
        }

        LogUtil.debug(TAG, "onDownloadDataChanged songId=" + info.mMusicId);

        // With no listener registered for the song id, the status change is dropped after logging.
        DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(info.mMusicId);
        if (listener != null) {
            listener.onDownloadStatusChanged(info.mMusicId, status);
        }
    }

    /**
     * 下载数据改变回调函数, 进度
     */
    protected void onDownloadProgressChanged(final DownloadEntry downloadInfo) {
        if (downloadInfo == null) {
            LogUtil.debug(TAG, "onDownloadProgressChanged downloadInfo == null");
            return;
        }

        // Passes the raw byte counts through; no percentage is computed here.
        DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
        if (listener != null) {
            listener.onDownloadProgressChanged(downloadInfo.mMusicId, downloadInfo.mCurrentBytes, downloadInfo.mTotalBytes);
        }
    }


    /**
     * The row delete is submitted to the pool and returns at once, so the thread manager is told
     * about the delete before the row is gone; needRemove is forwarded unchanged.
     */
    protected void deleteDownload(final long songId, final String bitrate, boolean needRemove) {
        Job job = new Job() {

            @Override
            protected void run() {
                // Matches by song id and bitrate, e.g. songId 42 and bitrate "320" give "song_id =
                // 42 AND bitrate = 320".
                String where = "song_id = " + songId + " AND bitrate = " + bitrate;

                DBHelper dbHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
                dbHelper.delete(DBConfig.DownloadItemColumns.getContentUri(), where, null);
            }
        };
        job.setName("deleteDownload thread  : songId = " + songId);
        DatabaseThreadPool.submit(job);
        if (mThreadManager != null) {
            mThreadManager.deleteDownload(songId, bitrate, needRemove);
        }
    }

    /**
     * Same as the three-argument form with needRemove true.
     */
    protected void deleteDownload(long songId, String bitrate) {
        deleteDownload(songId, bitrate, true);
    }

    /**
     * 添加下载记录
     */
    protected synchronized void addDownload(long songId, String bitrate) {
        // The lookup uses the thread manager's in-memory entries, not the database; null means the
        // song at this bitrate is unknown and a new download is started.
        final DownloadEntry entry = getDownloadEntry(songId, bitrate);
        if (entry != null) {
            LogUtil.debug(TAG, " mDownloadStatus = " + entry.mDownloadStatus);
            // Statuses not listed in the cases leave the switch and are re-queued below, as are
            // 190 and 192 entries that are neither pending nor running.
            switch (entry.mDownloadStatus) {
                //错误, 没有这个状态
                case 189:
                    LogUtil.debug(TAG, "error in the status of STATUS_UNDOWNLOADED");
                    return;
                case 190:
                    //如果当前文件处于等待状态, 则忽略本次下载请求
                    if (entry.isPending) {
                        LogUtil.debug(TAG, "the entry id= (" + songId + ")is pending ");
                        return;
                    }
                    // 不在等待中时继续检查是否正在下载
                case 192:
                    //如果当前文件处于下载状态, 则忽略本次下载请求
                    if (entry.isRunning) {
                        LogUtil.debug(TAG, "the entry id= (" + songId + ")is running ");
                        return;
                    }
                    // Reaching here means the entry is idle, so it is re-queued after the switch.
                    break;
                case 200:
                case 201:
                    //判断文件是否存在, 如果文件不存在最新状态的判断则有问题, 此时需要删除原有任务记录, 然后新建任务
                    String fullName = new StringBuilder().append(entry.getSavePath()).append(File.separator).append(entry.getFileName()).append(".").append(entry.getPostFix()).toString();
                    LogUtil.debug(TAG, "name = " + fullName + "bitrate = " + entry.bitrate);
                    File file = new File(fullName);
                    if (!file.exists()) {
                        // The old record is removed using the entry's stored bitrate, while the
                        // new download uses the requested bitrate.
                        deleteDownload(songId, entry.bitrate);
                        newDownload(songId, bitrate);
                        return;
                    }
                    // The file is present, so 201 is reported to the listener without any change
                    // to the database or the queue.
                    onDownloadDataChanged(entry, 201);
                    return;
            }
            //其它情况: 重新加入等待队列
            updateDownloadStatus(songId, bitrate, 190);
            // The status write is asynchronous, but the entry is queued now; chooseToStart decides
            // whether it runs yet.
            mThreadManager.addPendingEntry(entry);
            mThreadManager.chooseToStart();
        } else {
            // Returns before the track data arrives; the rest happens in the listener callback.
            newDownload(songId, bitrate);
        }
    }

    /**
     * 处理新建下载
     */
    private void newDownload(final long songId, final String bitrate) {
        // Holds only the id, bitrate and quality flags until onGetMusicImp fills it.
        final DownloadEntry newEntry = new DownloadEntry();
        newEntry.mMusicId = songId;
        // The lossless string is checked before parsing, and numeric bitrates of 192 or more count
        // as HD, e.g. "320" gives true and "128" gives false. Any other non-numeric string makes
        // Integer.valueOf throw NumberFormatException before the branches below.
        newEntry.mIsHD = !bitrate.equals(DownloadManager.LOSSLESS_DOWNLOAD_BITRATE)
                && Integer.valueOf(bitrate).intValue() >= 192;
        newEntry.bitrate = bitrate;

        // All three branches (lossless experience, lossless, everything else) end in onGetMusicImp
        // with the same entry.
        if (bitrate.equals(DownloadManager.LOSSLESS_DOWNLOAD_EXPERIENCE)) {
            newEntry.mIsLossless = true;
            OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext)
                    .getLosslessExpMusicAsync(songId, new MusicManager.MusicListener() {
                        private DownloadEntry mEntry = newEntry;

                        public void onGetMusic(Music music) {
                            // The returned bitrate is replaced with the experience constant, so
                            // prepareDownload looks up and stores the row under that value.
                            music.bitrate = DownloadManager.LOSSLESS_DOWNLOAD_EXPERIENCE;
                            onGetMusicImp(mEntry, music);
                        }

                        public void onGetMusicBitrate(Music music) {
                        }
                    });

        } else if (bitrate.equals(DownloadManager.LOSSLESS_DOWNLOAD_BITRATE)) {
            //处理无损
            newEntry.mIsLossless = true;
            OnlineManagerEngine.getInstance(mContext)
                    .getLosslessManager(mContext)
                    .getLosslessMusicAsync(mContext, songId,
                            new LosslessManager.LosslessListener() {
                                private DownloadEntry mEntry = newEntry;

                                @Override
                                public void onGetLosslessMusic(Music music) {
                                    onGetMusicImp(mEntry, music);
                                }

                                @Override
                                public void onGetUserSongList(MusicList list) {
                                }
                            });
        } else {
            //处理其它格式
            OnlineManagerEngine.getInstance(mContext)
                    .getMusicManager(mContext)
                    .getMusicAsync(songId, MusicManager.TYPE_DOWNLOAD, bitrate,
                            new MusicManager.MusicListener() {
                                // The request passes TYPE_DOWNLOAD together with the requested
                                // bitrate string.
                                private DownloadEntry mEntry = newEntry;

                                @Override
                                public void onGetMusic(Music music) {
                                    onGetMusicImp(mEntry, music);
                                }

                                @Override
                                public void onGetMusicBitrate(Music music) {
                                }
                            });
        }
    }

    /**
     * 获得歌曲结果处理
     */
    private void onGetMusicImp(DownloadEntry entry, Music music) {
        // 下载信息
        if (music == null) {
            // The checks run in order: null, copy type, error codes, validity, then file link.
            // Each failure reports a status to the listener and stops, so nothing is queued.
            LogUtil.debug(TAG, "onGet music is null ");
            onDownloadDataChanged(entry, 500);
            return;
        }

        // 处理错误码
        if (music.mCopyType == null || "3".equals(music.mCopyType)) {
            // A null copy type or "3" is reported as 601 before any error code is examined.
            onDownloadDataChanged(entry, 601);
            return;
        }

        // Error 22465 is reported as 1100 and 22466 as 1001.
        if (music.getErrorCode() == 22465) {
            onDownloadDataChanged(entry, 1100);
            return;
        } else if (music.getErrorCode() == 22466) {
            onDownloadDataChanged(entry, 1001);
            return;
        } else if (entry.bitrate.equals(DownloadManager.LOSSLESS_DOWNLOAD_BITRATE) && (music.getErrorCode() == 22009)) {
            LogUtil.debug(TAG, "sorry, you don't have the authority to download  the lossless music");
            // 22009 is reported as 602 only for the lossless bitrate; for other bitrates it goes
            // on to the validity check.
            onDownloadDataChanged(entry, 602);
            return;
        }

        if (!music.isValid()) {
            LogUtil.debug(TAG, "music.id is null ");
            onDownloadDataChanged(entry, 500);
            return;

        }
        // Set before the link check, so an entry that fails there still carries the Music.
        entry.mMusic = music;

        MusicFile musicFile = null;
        if (music.getItems() != null && !music.getItems().isEmpty()) {
            // Only the first file item is used.
            musicFile = music.getItems().get(0);
        }
        if (musicFile == null
                || StringUtils.isBlank(musicFile.mFileLink)) {
            onDownloadDataChanged(entry, 500);
            return;
        }

        entry.mUrl = musicFile.mFileLink;
        // Long.parseLong throws NumberFormatException on a null or non-numeric size, and nothing
        // here catches it.
        entry.mTotalBytes = Long.parseLong(musicFile.mFileSize);
        entry.mPostFix = musicFile.mFileExt;
        // On a false return nothing is queued, and the listener hears nothing unless the insert
        // failed.
        if (prepareDownload(entry)) {
            // The entry must be in the map before it is queued, so the map lookups in
            // prepareDownload and addDownload find it from now on.
            mThreadManager.addToDownloadEntryMap(entry);
            mThreadManager.addPendingEntry(entry);
            mThreadManager.chooseToStart();
        }
    }

    /**
     * 设置最大同时下载数
     */
    protected void setMaxDownloadingSize(int size) {
        // Ignored until setThreadManager has run.
        if (mThreadManager != null) {
            mThreadManager.setMaxDownloadingSize(size);
        }
    }

    /**
     * 更新状态
     */
    protected static void updateDownloadStatus(final long songId, final String bitrate, final int status) {
        // Builds the same filter as deleteDownload, e.g. songId 7 and "128" give "song_id = 7 AND
        // bitrate = 128".
        String temp = " = " + songId;
        String where = "song_id"
                + temp;
        // 加上歌曲比特率条件
        temp = " = " + bitrate;
        where += (" AND bitrate" + temp);

        ContentValues values = new ContentValues();
        values.put("status", status);
        // The overload below also stamps last_mod.
        updateDownloadStatus(values, where);
    }

    /**
     * 更新下载状态
     */
    protected static void updateDownloadStatus(final ContentValues values, final String where) {
        // The timestamp is taken on the calling thread at submit time, not when the update runs.
        long now = System.currentTimeMillis();
        values.put("last_mod", now);
        Job job = new Job() {

            @Override
            protected void run() {
                DBHelper dbHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
                //处理变更
                dbHelper.update(DBConfig.DownloadItemColumns.getContentUri(), values, where, null);
            }
        };
        job.setName("updateDownloadStatus thread  : " + where);
        // Returns before the update is written.
        DatabaseThreadPool.submit(job);
    }

    /**
     * 准备开始下载, 如果存在待下载或下载中的任务就不添加
     */
    private boolean prepareDownload(DownloadEntry downloadInfo) {
        //获取下载任务, 获取entry内的music
        Music music = downloadInfo.mMusic;
        // This returns false when there is no music, when the thread manager already holds the
        // song at this bitrate, when a row for it already exists, or when the insert fails.
        if (music == null) {
            return false;
        }

        //判断任务是否存在
        long songId = Long.parseLong(music.mId);
        // Uses music.bitrate, which is the experience constant for experience downloads, and
        // checks the in-memory map before the database.
        DownloadEntry entry = mThreadManager.getDownloadEntry(songId, music.bitrate);
        if (entry != null) {
            // 该曲目已经出于下载队列
            return false;
        }

        String url = downloadInfo.mUrl;

        // 读取music对象的字段
        String album = music.mAlbumTitle;
        String singer = music.mArtist;
        // The save path is always the default subdirectory, not something taken from the track
        // data.
        String savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
        String title = music.mTitle;
        String singerImg = music.mPicBig;
        String lyricUrl = "";

        // The name is built from artist, album, title and bitrate, and the save name is derived
        // from it.
        String fileName = MusicHelper.generateFileName(singer, album, title, music.bitrate, null);

        String saveName = SaveNameUtil.getSaveName(fileName);
        LogUtil.debug("SongFileName", "fileName : " + fileName);

        // Set before the duplicate checks, so the entry keeps the name even when false is
        // returned.
        downloadInfo.mFileName = fileName;
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("url_md",
                downloadInfo.mUrlDigest);
        values.put("album", album);
        values.put("artist", singer);
        values.put("singer_img", singerImg);
        values.put("track_title",
                title);
        values.put("lyric_url",
                lyricUrl);
        values.put("save_path", savePath);
        values.put("save_name", saveName);
        values.put("file_name", fileName);
        values.put("added_time", now);
        values.put("last_mod", now);
        // New rows start at status 190 and visibility 1.
        values.put("status",
                190);
        values.put("visibility",
                1);
        values.put("song_id",
                songId);
        // 比特率
        values.put("bitrate",
                music.bitrate);

        // Uses bound arguments, keyed on the entry's mMusicId and music.bitrate.
        String where = "song_id=?"
                + " and " + "bitrate=?";
        String[] selectionArgs = new String[]{String.valueOf(downloadInfo.mMusicId),
                music.bitrate};
        String sortOrder = "added_time DESC";

        DBHelper dbHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
        // A synchronous query on the callback's thread, unlike the pooled status updates.
        Cursor dbCursor = dbHelper.query(DBConfig.DownloadItemColumns.getContentUri(), null,
                where, selectionArgs, sortOrder);

        if (dbCursor != null && dbCursor.getCount() > 0) {
            // already exist
            dbCursor.close();
            // An existing row stops the download silently, with no listener call.
            return false;
        } else {
            if (dbCursor != null) {
                dbCursor.close();
            }
            Uri uri = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).insert(DBConfig.DownloadItemColumns.getContentUri(),
                    values);
            if (uri == null) {
                //关心了insert失败的状况
                LogUtil.debug(TAG, "prepareDownload error songId : "
                        + songId + " row id : " + uri);
                // A failed insert is the only rejection in this method that reaches the listener,
                // as 491.
                onDownloadDataChanged(downloadInfo, 491);
                return false;
            } else {
                // The row id is the last segment of the returned URI; update narrows it to int.
                long rowId = ContentUris.parseId(uri);
                LogUtil.debug(TAG, "prepareDownload songId : "
                        + songId + " row idxxx : " + rowId);
                if (downloadInfo != null) {
                    // Copies the inserted values into the entry, including mId as the row id and
                    // status 190; update does not store the url, digest or songId arguments.
                    downloadInfo
                            .update((int) rowId, url, downloadInfo.mUrlDigest,
                                    title, singer, album, singerImg, lyricUrl, savePath,
                                    fileName, saveName, downloadInfo.mPostFix, now, now, 1, 0,
                                    190, 0, 0, false, songId);
                }
            }
            return true;
        }
    }

    /**
     * 暂停下载
     */
    protected void pauseDownload(long songId, String bitrate) {
        LogUtil.debug(TAG, "pauseDownload songId : " + songId + " bitrate = " + bitrate);
        // The database and the listener change only when the thread manager reports that it paused
        // the download.
        if (mThreadManager != null && mThreadManager.pauseDownload(songId, bitrate)) {
            // 更新数据库
            String temp = " = " + songId;
            String where = ("song_id" + temp);
            // 加上歌曲比特率条件
            temp = " = " + bitrate;
            where += (" AND bitrate" + temp);

            // The byte count comes from the in-memory entry, so the row keeps the progress made so
            // far.
            DownloadEntry entry = getDownloadEntry(songId, bitrate);
            LogUtil.debug(TAG, "entry.mCurrentBytes:" + entry.mCurrentBytes);
            ContentValues values = new ContentValues();
            values.put("status", 193);
            values.put("current_bytes", entry.mCurrentBytes);
            // The extra condition changes only a row whose status is 192; the listener below is
            // told 193 whether or not a row matched.
            updateDownloadStatus(values, where + " AND status = 192");

            DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
            if (listener != null) {
                listener.onDownloadStatusChanged(songId, 193);
            }
        }
    }

    /**
     * 继续下载
     */
    protected void resumeDownload(long songId, String bitrate) {
        // The row is set back to 190 (queued), while the listener is told 192.
        if (mThreadManager != null && mThreadManager.resumeDownload(songId, bitrate)) {
            // 更新数据库
            updateDownloadStatus(songId, bitrate, 190);

            DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
            if (listener != null) {
                listener.onDownloadStatusChanged(songId, 192);
            }
        }
    }


    /**
     * trim intend to trim the download-db if too much items
     *
     * @param itemSize : items that retain in db
     */
    protected ArrayList<String> trim(int itemSize) {
        ArrayList<String> results = new ArrayList<String>();

        // Only rows with status 200 or above are considered for removal.
        String where = "status >= 200";

        // Ascending last_mod, so the least recently modified rows are removed first.
        String orderBy = "last_mod";

        DBHelper dbHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
        Cursor cursor = dbHelper.query(DBConfig.DownloadItemColumns.getContentUri(),
                new String[]{"_id",
                        "_data"}, where, null, orderBy);
        if (cursor == null) {
            LogUtil.debug(TAG, "++++null cursor in trimDatabase ");
            // A null cursor makes the method return null rather than an empty list.
            results = null;
        } else {
            LogUtil.debug(TAG, "++++trim cursor.getCount() : " + cursor.getCount());
            ArrayList<Long> deleteIds = new ArrayList<Long>();
            int numDelete = 0;
            if (cursor.moveToFirst()) {
                // With 10 matching rows and itemSize 4, the 6 oldest are removed; when itemSize is
                // at least the count, nothing is removed and an empty list is returned.
                numDelete = cursor.getCount() - itemSize;
                int columnId = cursor.getColumnIndexOrThrow("_id");
                int data = cursor.getColumnIndexOrThrow("_data");
                // Each pass records the current row, then moves on only if more rows are still
                // needed, so the cursor never moves past the last row taken.
                while (numDelete > 0) {
                    deleteIds.add(cursor.getLong(columnId));
                    // The _data values are returned to the caller; this method does not touch the
                    // files.
                    results.add(cursor.getString(data));

                    if (numDelete > 1) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    } else {
                        break;
                    }
                    numDelete--;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.debug(TAG, "+++trimDatabase,delete size;" + deleteIds.size());
            StringBuilder sql = new StringBuilder();
            // Builds a filter such as "_id IN(3,5,9)" from the collected ids.
            if (deleteIds.size() > 0) {
                sql.append("_id");
                sql.append(" IN(");
                for (int i = 0; i < deleteIds.size(); i++) {
                    sql.append(deleteIds.get(i));
                    if (i != deleteIds.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
                LogUtil.debug(TAG, "+++trimDatabase,sql:" + sql.toString());
                dbHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
                // Runs synchronously on the calling thread.
                dbHelper.delete(DBConfig.DownloadItemColumns.getContentUri(), sql.toString(), null);
            }
        }
        return results;
    }

    protected DownloadEntry getDownloadEntry(long songId, String bitrate) {
        // Reads the thread manager's in-memory entries only; setThreadManager must have run first.
        return mThreadManager.getDownloadEntry(songId, bitrate);
    }

}
