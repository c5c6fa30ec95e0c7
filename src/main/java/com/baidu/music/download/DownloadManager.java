/*
 * Routes music download requests to a shared DownloadController: add, delete, pause, resume, entry
 * lookup and progress listeners. Each download is identified by a music id plus a bitrate string.
 * The type argument decides which bitrate is actually sent: the two lossless types replace the
 * caller's bitrate with a fixed constant, and any other value passes it through. Calls whose id
 * fails Music.isValidId return before reaching the controller. The save path and database
 * open/close go to DownloadHelper and DBHelper instead.
 */
package com.baidu.music.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.download.db.DBHelper;
import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

/**
 * 下载管理对外接口
 * 提供下载动作接口
 */
public class DownloadManager {

    private static String TAG = DownloadManager.class.getSimpleName();

    public static final String LOSSLESS_DOWNLOAD_BITRATE = "1000";  // 无损下载码率
    public static final String LOSSLESS_DOWNLOAD_EXPERIENCE = "2000";// 无损试听码率
    private static final String DEFAULT_DOWNLOAD_BITRATE = "128";   // 默认下载码率

    // 默认类型，按照传入的码率来下载
    public static final int DOWNLOAD_TYPE_DEFAULT = 0x01;
    // 无损下载
    public static final int DOWNLOAD_TYPE_LOSSLESS = 0x02;
    // 无损试听
    public static final int DOWNLOAD_TYPE_LOSSLESS_EXP = 0x03;

    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check of getInstance
     * also sees a fully constructed manager.
     */
    private static volatile DownloadManager instance;

    private DownloadController mDownloadController;

    public interface DownloadProgressListener {
        void onDownloadProgressChanged(long music_id, long downloaded_size, long total_size);

        void onDownloadStatusChanged(long music_id, int status);
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, under the class lock, keeps two racing threads from both constructing. Only the
     * first caller's context is used; later contexts are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager(context);
            }
        }
        return instance;
    }

    /**
     * Runs once per process via getInstance, and setThreadManager is called before the instance is
     * published to any caller.
     */
    protected DownloadManager(Context context) {
        mDownloadController = DownloadController.getInstance(context);
        mDownloadController.setThreadManager();
    }

    /**
     * 添加一个下载
     */
    public void addDownload(long music_id, String bitrate, int type) {
        LogUtil.debug(TAG, "in addDownload musicId = " + music_id + " bitrate = " + bitrate);
        if (!Music.isValidId(music_id)) {
            return;
        }
        // Example: type 0x02 with bitrate "128" queues the download under "1000", while type 0x01
        // or an unlisted type such as 0x07 queues it under "128".
        if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.addDownload(music_id, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.addDownload(music_id, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.addDownload(music_id, bitrate);
        }

    }
    
    /**
     * 设置最大同时下载数
     */
    public void setMaxDownloadingSize(int maxSize) {
    	// Only the controller reference is checked; maxSize is passed on as given, so zero or
    	// negative values are left to the controller.
    	if (mDownloadController != null) {
    		mDownloadController.setMaxDownloadingSize(maxSize);
    	}
    }

    /**
     * 删除一个下载
     */
    public void deleteDownload(long music_id, String bitrate, int type) {
        LogUtil.debug(TAG, "in deleteDownload musicId = " + music_id + " bitrate = " + bitrate);
        // The blank check runs before the type mapping, so even the lossless types need a
        // non-blank bitrate, although it is then replaced by a constant.
        if (!Music.isValidId(music_id) || StringUtils.isBlank(bitrate)) {
            return;
        }
        if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.deleteDownload(music_id, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.deleteDownload(music_id, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.deleteDownload(music_id, bitrate);
        }
    }

    /**
     * 暂停一个下载
     */
    public void pauseDownload(long music_id, String bitrate, int type) {
        LogUtil.debug(TAG, "in pauseDownload musicId = " + music_id + " bitrate = " + bitrate);

        // Same guard order as deleteDownload: a blank bitrate stops the call for every type.
        if (!Music.isValidId(music_id) || StringUtils.isBlank(bitrate)) {
            return;
        }
        if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.pauseDownload(music_id, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.pauseDownload(music_id, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.pauseDownload(music_id, bitrate);
        }
    }

    /**
     * 恢复一个下载
     */
    public void resumeDownload(long music_id, String bitrate, int type) {
        LogUtil.debug(TAG, "in resumeDownload musicId = " + music_id + " bitrate = " + bitrate);

        if (!Music.isValidId(music_id) || StringUtils.isBlank(bitrate)) {
            return;
        }
        if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.resumeDownload(music_id, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.resumeDownload(music_id, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.resumeDownload(music_id, bitrate);
        }
    }

    /**
     * 更改下载存储路径
     */
    public void setSavePath(String path) {
        // Stored as a static setting on DownloadHelper, so it is not tied to this instance.
        DownloadHelper.setDirPath(path);
    }

    /**
     * 获取一首歌曲的下载信息
     */
    public DownloadEntry getDownloadEntryInfo(long music_id, String bitrate, int type) {
        LogUtil.debug(TAG, "in getDownloadEntryInfo musicId = " + music_id + "bitrate:" + bitrate);

        // A null result here means either a rejected id or a null or empty bitrate;
        // TextUtils.isEmpty lets a whitespace-only bitrate through.
        if (!Music.isValidId(music_id) || TextUtils.isEmpty(bitrate)) {
            return null;
        }

        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            return mDownloadController.getDownloadEntry(music_id, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            return mDownloadController.getDownloadEntry(music_id, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            return mDownloadController.getDownloadEntry(music_id, bitrate);
        }
    }

    /**
     * 监听下载进度
     */
    public void addDownloadListener(long music_id, DownloadProgressListener l) {
        LogUtil.debug(TAG, "in addListener musicId =" + music_id);
        // A null listener is dropped silently; listeners are registered by music id alone, with no
        // bitrate or type.
        if (!Music.isValidId(music_id) || l == null) {
            return;
        }
        mDownloadController.addListener(music_id, l);
    }

    public void deleteDownloadListener(long music_id) {
        LogUtil.debug(TAG, "in deleteDownloadListener musicId =" + music_id);
        if (!Music.isValidId(music_id)) {
            return;
        }
        // Removal is also by id alone, so it applies to whatever listener the controller holds for
        // that id.
        mDownloadController.removeListener(music_id);
    }

    /**
     * 关闭下载数据库
     */
    public void closeDownloadDB(final Context context) {
        // Reaches the database through DBHelper with its fixed name and version, independently of
        // the controller; openDownloadDB passes the same arguments to reopen it.
        DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION)
                .closeDataBase();
    }

    /**
     * 打开下载数据库
     */
    public void openDownloadDB(final Context context) {
        DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION)
                .openDataBase();
    }
}
