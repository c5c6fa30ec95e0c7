/*
 * Downloads one entry's URL over HTTP into a ".temp" file, resuming with a Range header when that
 * file already exists, then renames it to its final name with the entry's extension. run() drives
 * the whole job: it takes a partial wake lock, opens or creates the file (generateSaveFile for
 * fresh downloads), stores the size through updateDatabase, copies the body in 4 KB chunks, and
 * reports progress, completion and failures through sendDownloadMessage. The DownloadEntry is
 * shared with the Handler's receiver: run() changes its byte counts, status and running flags,
 * while cancelTask() sets a flag that run() checks before each read.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * This class downloads a file.It's a runnable which should be started
 * as a seperated thread.
 *
 */
class DownloadThread implements Runnable {
    
    private static final String TAG = "DownloadThread";
    
    /**
     * Created once per instance; run()'s finally block shuts down its connection manager.
     */
    private final DefaultHttpClient mHttpClient = HttpHelper.createHttpClient();
    
    private Context mContext;    // Context

    private DownloadEntry mDownloadEntry;   // download item entry    

    private DBHelper mDownloadDatabaseHelper;  // 数据库

    private Handler mHandler;  // 发送消息到 UI
    
    /**
     * Set by cancelTask() and checked once per loop iteration in run(); once it is true no further
     * reads happen and the temp file is left unrenamed.
     */
    boolean mIsCancel;  // 取消

    /**
     * 构造方法
     * @param context
     * @param info
     * @param handler
     */
    protected DownloadThread(Context context, 
    		DownloadEntry info,
            Handler handler) {
    	
        this.mContext = context;
        
        // Used only by updateDatabase, which runs only on a fresh (non-resumed) download.
        mDownloadDatabaseHelper = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION);
        this.mDownloadEntry = info;
        this.mHandler = handler;
    }

    /**
     * 执行下载数据; 下载状态会记录在数据库; 真正下载这一块没有什么状态进入数据库;
     * 
     */
    public void run() {
    	
        String tempPath = "";
        FileOutputStream stream = null;
        PowerManager.WakeLock wakeLock = null;
        // Starts as the size of an existing temp file and grows by each chunk written, so at end
        // of stream it is the full file size passed to downloadSuccess.
        long fileLength = 0; // 已下载内容大小

        // Byte count at the last progress message; the loop sends another only after more than
        // 4096 new bytes.
        int bytesNotified = 0;
        boolean continuingDownload = false;
        // Kept as the header's string form; null means the total size is unknown.
        String totalBytes = null;
        byte[] buffer = new byte[1024 * 4]; // 4K

        long timeLastNotification = 0;

        // 设置下载的状态

        // set the status to running
        mDownloadEntry.isRunning = true;
        // set the thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        
        // Row URI for this entry, built from mId; updateDatabase writes the size columns here.
        Uri downloadURI = ContentUris.withAppendedId(
                DBConfig.DownloadItemColumns.getContentUri(), mDownloadEntry.mId);

       
        // 开始下载 ( 需要有状态 ).
        
        LogUtil.debug(TAG, "+++DownloadThread,run,id:"+mDownloadEntry.mMusicId);
        try {
            // Taken inside the try so the finally block releases it on every exit path after it
            // was acquired.
            wakeLock = requireWakeLock();

            // 获得一些初始信息.
            String fileName = mDownloadEntry.mFileName;
            String savePath = mDownloadEntry.mSavePath;
            String saveName = mDownloadEntry.mSaveName;
            String postFix = mDownloadEntry.mPostFix;
            // 默认保存路径
            if (StringUtils.isBlank(savePath)) {
            	savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
            	LogUtil.debug(TAG, "savepath is null,use the default save path :"+savePath);
            }
            // file name
            if (StringUtils.isBlank(saveName)) {
            	saveName = fileName;
            }

            // 设置到临时文件
            StringBuilder sb = new StringBuilder();
            // For savePath "/sdcard/music" and saveName "song" this gives
            // "/sdcard/music/song.temp".
            sb.append(savePath).append(File.separator).append(saveName).append(".temp");
            tempPath = sb.toString();
            

            LogUtil.debug(TAG, "check temp file :"+tempPath);
            
            File tempFile = new File(tempPath);
            
            
            
            // 如果文件存在;则; continuingDownload = true
            if (!tempFile.exists()) { 
            	LogUtil.debug(TAG, "tempFile is  not exist,");
            	
                // Creating the whole directory chain here means generateSaveFile's single-level
                // mkdir finds the directory already present.
                File parent = tempFile.getParentFile();
                if (!parent.exists()) { // 判断父目录; create parent directory
                    parent.mkdirs();
                }
            } else { // 已经存在; 已经下载部分; continuingDownload
            	// An existing temp file holds earlier bytes, so the stream is opened in append
            	// mode and new data lands after them.
            	continuingDownload = true;
                // 获取文件的大小// 继续下载前; 先获取以经下载大小
                fileLength = tempFile.length();
                LogUtil.debug(TAG, "tempFile exist and the fileLength:"+fileLength);
                stream = new FileOutputStream(tempPath, true);
            }
          
            // 已经存在, 继续下载部分
            if (continuingDownload) {
                // Starting from the bytes already on disk makes the first progress message wait
                // for 4 KB of new data.
                bytesNotified = (int) fileLength;
                // A stored total of -1 means unknown, which leaves totalBytes null.
                if (mDownloadEntry.mTotalBytes != -1) {
                    totalBytes= Long.toString(mDownloadEntry.mTotalBytes);
                }
            }

            // 连接
            String url = mDownloadEntry.mUrl;
            LogUtil.debug(TAG, "mDownloadEntry.mUrl = "+mDownloadEntry.mUrl);
            HttpGet request = new HttpGet(url);
            if (continuingDownload) { // 上次未下载完;继续下载
                // Asks for the remainder from the current length; with 10240 bytes on disk the
                // header is "bytes=10240-".
                request.addHeader("RANGE", "bytes=" + fileLength + "-");
            }
            HttpResponse response = mHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            LogUtil.debug(TAG, "http response,statusCode:"+statusCode);
            
            // A fresh download accepts only 200 and a resume only 206; a 200 on resume goes to the
            // else branch and is aborted, so a full body is never appended onto partial data.
            if (!continuingDownload && statusCode == HttpStatus.SC_OK
                    || continuingDownload && statusCode == HttpStatus.SC_PARTIAL_CONTENT) { 
            	LogUtil.debug(TAG, "+++received response for "+url+",continuingDownload:"+continuingDownload);
            	
            	// 200 ok / 206 partial content
                if (!continuingDownload) { // 第一次
                    Header header = response.getFirstHeader("Content-Length"); // 长度
                    if (header != null) { // 记录下载大小.
                        totalBytes = header.getValue();
                	}
                    // Without Content-Length the method returns without sending any message; the
                    // finally block still cleans up.
                    if (totalBytes == null) {
                    	LogUtil.debug(TAG, "content length is zero");
                    	return;
                    } else {
                    	 // Passing ".temp" makes generateSaveFile build the same
                    	 // savePath/saveName.temp path; a malformed header makes parseInt throw
                    	 // NumberFormatException, caught below as 491.
                    	 DownloadFileInfo fileInfo = generateSaveFile(savePath, saveName, ".temp", (totalBytes != null) ? Integer
                                 .parseInt(totalBytes) : 0);
                    	
                    	 // 初始文件路径和文件stream
                         if (StringUtils.isBlank(fileInfo.mFileName)) { // 文件名称为空;
                             // A blank name marks failure, and mStatus holds the reason (498, 492
                             // or 499) forwarded to the handler.
                             int err = fileInfo.mStatus;
                             request.abort();
                             LogUtil.debug(TAG, "error: generateSaveFile,error,status:"+err);
                             sendDownloadMessage(107, err);
                             return;
                        }
                        else {
                           // generateSaveFile may have appended "-" plus the current millis when
                           // the file already existed, so the path and stream must come from it
                           // for the later rename to find the data.
                           tempPath = fileInfo.mFileName;
                           stream = fileInfo.mStream;
                           LogUtil.debug(TAG, "writing " + url + " to " + tempPath);
                           // Stores the entry's file name, extension and total size, and also sets
                           // mTotalBytes on the entry.
                           updateDatabase(fileName, postFix, downloadURI, totalBytes);
                         }
                    }
                }
                
                // On a resume this body begins at byte offset fileLength of the file.
                InputStream entityIS = response.getEntity().getContent();
                for (;;) {
                    int bytesRead = -1;
            		// When cancelled, bytesRead stays -1, so the loop leaves through the
            		// completion branch without reading or renaming; whether 104 is sent then
            		// depends only on the entry's current counts.
            		if (!mIsCancel) {
                        bytesRead = entityIS.read(buffer);
                        // End of stream: the temp file is renamed and the counts are set before
                        // completion is reported.
                        if (bytesRead == -1) {
                            // 读取完成
                            downloadSuccess(postFix, tempPath, fileLength);
                        }
            		}
                    if (bytesRead == -1) { 
                        // After downloadSuccess both counts equal fileLength, so the check below
                        // passes and 104 is sent with status 200.
                        LogUtil.debug(TAG, "download thread has complete for path = " + mDownloadEntry.mData);
                        LogUtil.debug(TAG, "download thread has complete" + " " + " id = (" + mDownloadEntry.mMusicId + "), " + "currentbytes: "
                                + mDownloadEntry.mCurrentBytes + ", mTotalBytes：" + mDownloadEntry.mTotalBytes);
                        // 下载成功数据
                        if (mDownloadEntry.mCurrentBytes >= mDownloadEntry.mTotalBytes) {
                        	 // 发送完成消息
                            sendDownloadMessage(104, HttpStatus.SC_OK);
                        }
                        break;
                    }
                    try { // 写入内容
                        // Falls back to opening the temp path in append mode if no stream was set
                        // earlier.
                        if (stream == null) {
                            stream = new FileOutputStream(tempPath, true);
                        }
						stream.write(buffer, 0, bytesRead);
                    } catch (java.io.IOException ex) {  // 写入失败
                        LogUtil.debug(TAG, "write file error,ex:" + ex.toString());
                        
                        int err = 492;
                        String errStr = ex.getMessage();
                        // Detects a full disk by comparing the exception's message text; any other
                        // write failure reports 492.
                        if ("No space left on device".equals(errStr)) {
                            err = 498; // directory is full
                        }
                        sendDownloadMessage(107, err);
                        // Aborting drops the connection before leaving the loop; the temp file
                        // stays on disk so a later run can resume it.
                        request.abort();
                        break;
                    }
                    
                    fileLength = fileLength + bytesRead;

                    // Throttled progress: with 4096 bytes notified, 8193 written and more than 1 s
                    // elapsed, 4097 > 4096 so 103 is sent; timeLastNotification starts at 0, so
                    // the first time check always passes.
                    long now = System.currentTimeMillis();
                    // 超过 4K 且距上次通知超过 1s 时通知进度
                    if (fileLength - bytesNotified > 4096
                            && now - timeLastNotification > 1000) {
                    	
                    	LogUtil.debug(TAG, "download process notify,downloaded "+fileLength+", contentLength:"+totalBytes);
                        mDownloadEntry.mCurrentBytes = (int)fileLength;
                        // 发送状态给UI
                        bytesNotified = (int)fileLength;
                        timeLastNotification = now;
                        sendDownloadMessage(103, mDownloadEntry.getDownloadStatus());
                    }
                }
            } else { // 错误状态
                if (DownloadHelper.isStatusError(statusCode) || continuingDownload && statusCode == HttpStatus.SC_OK // 继续下载时,返回状态错误
                        ) {

                }
                // aborted request
                request.abort();
            }
          
        } catch (FileNotFoundException fex) {
            // This handler must come before the IOException one because FileNotFoundException is
            // its subclass.
            LogUtil.debug(TAG, "file error : FileNotFoundException for " + tempPath +" : " + fex);
            fex.printStackTrace();
            mDownloadEntry.mDownloadStatus = 492;
            sendDownloadMessage(107, 492);
        } catch (java.io.IOException ex) {
            LogUtil.debug(TAG, " IOException : " + mDownloadEntry.mMusicId + "  ex : " + ex);
            ex.printStackTrace();
            
            // Any other I/O failure, such as a network read error, maps to 495.
            mDownloadEntry.mDownloadStatus = 495; 
            sendDownloadMessage(107, 495);
        } catch (RuntimeException ex) {
        	LogUtil.debug(TAG, "+++Exception for id " + mDownloadEntry.mMusicId + ",ex:" + ex);
        	ex.printStackTrace();
        	// Includes NumberFormatException from parsing the Content-Length value.
        	mDownloadEntry.mDownloadStatus = 491;
        	sendDownloadMessage(107, 491);
        } finally {
            // Cleared on every exit, including the early returns inside the try.
            mDownloadEntry.isRunning = false;
            mDownloadEntry.mHasActiveThread = false;
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (mHttpClient != null) { // 释放http相关资源
                // Closes the client's pooled connections; the client cannot be used again after
                // this.
                mHttpClient.getConnectionManager().shutdown();
            }
            // Either the append stream opened for a resume or the one from generateSaveFile.
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.io.IOException ex) {
                    LogUtil.debug(TAG, "+++Exception when closing the file after download : " + ex);
                }
            }
        }
    }
    
    /**
     * 下载成功后, 重命名临时文件并更新下载条目信息
     * @param postFix
     * @param tempPath
     * @param fileLength
     */
    private void downloadSuccess(String postFix, String tempPath, long fileLength) {
        
    	// The final path uses the entry's mSavePath and mFileName; for "/sdcard/music", "song" and
    	// an empty postFix it becomes "/sdcard/music/song.mp3".
    	String lastPostFix = postFix; 
 	    // 默认扩展名 mp3
     	if (TextUtils.isEmpty(postFix)) {
     		lastPostFix = "mp3";
     	}
     	String name = mDownloadEntry.mFileName;
     	StringBuilder realFile = new StringBuilder();
     	realFile.append(mDownloadEntry.mSavePath)
            .append(File.separator)
            .append(name)
            .append(".")
            .append(lastPostFix);
     	
     	File src = new File(tempPath);  // tmp
        File dest = new File(realFile.toString()); // real

        // 重命名文件名
        
        LogUtil.debug(TAG, "+++success,rename temp:"+tempPath +",to real:"+realFile.toString());
        // If a file with the final name already exists it is kept and the downloaded temp file is
        // deleted.
        if (dest.exists()) { // 文件存在, 删除临时文件
            src.delete();
        } else {
            src.renameTo(new File(realFile.toString()));
        }
        // Both counts are set to the bytes written, which makes run()'s completion check pass.
        mDownloadEntry.mTotalBytes = (int)fileLength;
        mDownloadEntry.mCurrentBytes = (int)fileLength;
        mDownloadEntry.mData = realFile.toString();
        // Status 200 marks the entry as finished for the handler's receiver.
        mDownloadEntry.mDownloadStatus = HttpStatus.SC_OK;
    }
    
    /**
     * 下载前更新数据库中的文件名、扩展名和总大小;
     * @param file_path
     * @param postFix 
     * @param uri
     * @param totalBytes
     */
    private int updateDatabase(String file_path, String postFix, Uri uri, String totalBytes) {
    	ContentValues vals = new ContentValues();
        // The entry's file name goes into "_data"; the final path is set on the entry only later,
        // in downloadSuccess.
        vals.put("_data", file_path);
        vals.put("postfix", postFix);
        // A null total is stored as -1; "3145728" is stored as 3145728, and a non-numeric string
        // throws NumberFormatException.
        int fileSize = totalBytes != null ? Integer.parseInt(totalBytes) : -1;
        vals.put("total_bytes", fileSize);
        mDownloadDatabaseHelper.update(uri, vals, null, null);
        // Keeps the in-memory entry in step with the row just written.
        mDownloadEntry.mTotalBytes = fileSize; // 下载大小
        
        return fileSize;
    }

    /** 获取唤醒锁, 防止下载时休眠 */
    private PowerManager.WakeLock requireWakeLock() {
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off; the caller must
        // release it, which run() does in finally.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "DownloadHelper");
        wakeLock.acquire();
        return wakeLock;
    }
        
  
    public void cancelTask() {
        // Does not interrupt a read already blocking; it takes effect at the next loop iteration
        // of run().
        mIsCancel = true;
    }

    /**
     * 发送下载消息
     * 
     * @param status
     */
    private void sendDownloadMessage(int what, int status) {
        // With no handler the message is dropped without notice.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what);
            msg.arg1 = mDownloadEntry.mId;
            msg.arg2 = status;
            // Sends the live entry object, so the receiver sees the fields as run() goes on
            // changing them.
            msg.obj = mDownloadEntry;
            LogUtil.debug(TAG, "sendDownloadMessage :  "+"what = " + what+" status = " + status);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * This class wraps a resolved file name and a writable stream
     * on that file.
     *
     */
    class DownloadFileInfo {

        /** 全路径 */
        String mFileName;
        /**
         * Null on failure; on success this open append stream becomes run()'s write stream.
         */
        FileOutputStream mStream;
        /**
         * 0 on success; otherwise 498, 492 or 499, with mFileName set to "".
         */
        int mStatus;
        
        public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
            this.mFileName = fileName;
            this.mStream = stream;
            this.mStatus = status;
        }
    }

    /**
     * 创建下载文件
     * 
     * @param savePath
     * @param saveName
     * @param postFix
     * @param contentLength
     */
    private DownloadFileInfo generateSaveFile(String savePath, String saveName,
            String postFix,long contentLength) {
        
        LogUtil.debug(TAG, "+++generateSaveFile,savePath:"+savePath+",saveName:"+saveName+",postFix:"+postFix);
        
        // Stays 0 unless a check fails; every failure yields a DownloadFileInfo with an empty
        // name.
        int status = 0;
        DownloadFileInfo fileInfo = null;
        
        String state = Environment.getExternalStorageState();
        // Free space is measured on the external storage root even when savePath points elsewhere.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 检查磁盘是否存在
            String root = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(root);
            // Keeps 4 blocks in reserve: with 4096-byte blocks and 100 available, 96*4096 =
            // 393216, so a 400000-byte download fails with 498.
            long availableBlocks = stat.getAvailableBlocks() - 4;
            // 查看磁盘可用空间
            if ( stat.getBlockSize() * availableBlocks < contentLength) { 
            	// 可用空间不够
                LogUtil.debug(TAG,"+++download aborted - not enough free space");
                status = 498;
                fileInfo = new DownloadFileInfo("", null, status);
            } else {
            	
            	File base = new File(savePath);
            	
                String path;
                boolean dirExists = false;
                dirExists = base.isDirectory();  
                if (!dirExists) { // 目录不存在
                    // mkdir creates only the last path level; run() normally created the chain
                    // earlier with mkdirs.
                    dirExists = base.mkdir();
                    if (!dirExists) {  // 无法创建;
                    	LogUtil.debug(TAG, "file error :  can't create base directory " + base.getPath());
                        // 创建目录失败
                        status = 492; 
                        fileInfo = new DownloadFileInfo("", null, status);
                        return fileInfo;
                    }
                }
                
                // 生成文件路径和文件名
                boolean fileExists = false;
                // For base "/sdcard/music", saveName "song" and postFix ".temp" this is
                // "/sdcard/music/song.temp".
                path = base.getPath() + File.separator + saveName + postFix;
                File newFile = new File(path);
                
                if (newFile.exists()) {
                    fileExists = true; // 文件已经存在;
                }
                
                if (!fileExists) { // 文件不存在则创建该文件
                    try {
                        newFile.createNewFile();
                    } catch (java.io.IOException ex) {
                    	LogUtil.debug(TAG, "file error: newFile.createNewFile");
                        status = 492;
                        fileInfo = new DownloadFileInfo("", null, status);
                        return fileInfo;
                    }
                } else { // 文件已经存在; 生成一个新的名称
                    Long now = System.currentTimeMillis();
                    // The new name such as "song.temp-" plus the millis is not created here; the
                    // FileOutputStream below creates it.
                    path = path + "-" + now;
                }
                
                if (status == 0) { // 可以创建文件.
                    FileOutputStream fp = null;
                    try {
                        // Append mode on a file created empty above, so writing starts at byte 0.
                        fp = new FileOutputStream(path, true);
                    } catch (java.lang.Exception ex) {
                        LogUtil.debug(TAG, "file error: FileOutputStream error");
                        status = 492;
                        fileInfo = new DownloadFileInfo("", null, status);
                        return fileInfo;
                    }
                    fileInfo = new DownloadFileInfo(path, fp, status);
                    return fileInfo;
                    
                } else {
                    fileInfo = new DownloadFileInfo("", null, status);
                }
            }
        } else { // status != MEDIA_MOUNTED
            // no sdcard
        	LogUtil.debug(TAG, "+++download aborted - no external storage");
            // External storage that is not mounted gives status 499.
            status = 499;
            fileInfo = new DownloadFileInfo("", null, status);
        }
        return fileInfo;
    }

}
