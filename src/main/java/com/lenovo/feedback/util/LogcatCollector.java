/*
 * Dumps the device log buffer to a file on a background thread, zips that file's whole directory
 * and reports the archive path to a Listener. In dumpLogcat the worker posts to a Handler on the
 * constructing thread, which runs zipLogs; that starts a ZipTask whose done message reaches
 * ZipResultHandler and then sendFilePath, which posts the path to the listener's Handler.
 * dumpLogcatAndZip instead zips with ZipUtil on the worker thread and calls onZipComplete there.
 */
package com.lenovo.feedback.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.feedback.zip.ZipUtil;
import com.lenovo.feedback.zip.task.ZipHandler;
import com.lenovo.feedback.zip.task.ZipTask;

import java.io.File;

public class LogcatCollector {
    private String logPath;

    private boolean running = false;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this collector; that thread must have a Looper, and zipLogs runs on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            zipLogs();
            super.handleMessage(msg);
        }
    };

    public LogcatCollector(String filePath, Listener listener) {
        this.logPath = filePath;
        this.listener = listener;
    }

    public void dumpLogcat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String prog = String.format("logcat -d -f %s -v time", logPath);
                    // The -d flag makes logcat write the current buffer and exit, and waitFor
                    // blocks until then so the file is complete before zipping starts.
                    Runtime.getRuntime().exec(prog).waitFor();
                } catch (Exception e) {
                    Logger.error("Logcat", "get", e);
                }
                // Sent whether or not the dump succeeded, so the zip step follows either way.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    public void dumpLogcatAndZip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String prog = String.format("logcat -d -f %s -v time", logPath);
                    Runtime.getRuntime().exec(prog).waitFor();
                } catch (Exception e) {
                    Logger.error("Logcat", "get", e);
                }
                String destZipFile = zipLogDir();
                if (listener != null) {
                    listener.onZipComplete(destZipFile);
                }
            }

            private String zipLogDir() {
                // zip from log dir
                String destZipFile = "";
                // An empty logPath skips zipping and the listener receives an empty string.
                if (!logPath.isEmpty()) {
                    // Cuts off the file name to get its directory: a logPath of
                    // /sdcard/fb/log/logcat.txt zips /sdcard/fb/log into /sdcard/fb/log.zip.
                    // logPath must contain a '/', since lastIndexOf returning -1 makes substring
                    // throw.
                    String test = logPath.substring(0, logPath.lastIndexOf('/'));
                    File mLoggerDir = new File(test);
                    if (mLoggerDir != null) {
                        String srcZipDir = mLoggerDir.getAbsolutePath();
                        destZipFile = mLoggerDir.getAbsolutePath() + ".zip";

                        if (destZipFile != null && srcZipDir != null) {
                            ZipUtil zip = new ZipUtil();
                            zip.zipDirectory(srcZipDir, destZipFile);
                        }
                    }
                }
                return destZipFile;
            }
        }).start();
    }

    public interface Listener {
        public Handler getHandler();

        public void onZipComplete(String filePath);
    }

    private Listener listener;

    private ZipResultHandler zipTask;

    class ZipResultHandler extends ZipHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZipHandler.MSG_ZIP_DONE: // zip task finished, obj holds the zip file path
                    sendFilePath((String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private void zipLogs() {
        // zip from log dir
        if (!logPath.isEmpty()) {
            String test = logPath.substring(0, logPath.lastIndexOf('/'));
            File mLoggerDir = new File(test);
            if (mLoggerDir != null) {
                String srcZipDir = mLoggerDir.getAbsolutePath();
                String destZipFile = mLoggerDir.getAbsolutePath() + ".zip";

                if (destZipFile != null && srcZipDir != null) {
                    // Created once and reused for every later zip.
                    if (zipTask == null) {
                        zipTask = new ZipResultHandler();
                    }
                    ZipTask zip = new ZipTask(zipTask);
                    zip.execute(srcZipDir, destZipFile);
                }
            }
        }
    }

    private void sendFilePath(String filePath) {
        if (listener != null) {
            Handler handler = listener.getHandler();
            Message msg = Message.obtain();
            // The listener's Handler receives what 1 with the archive path under the "filepath"
            // key of the message data.
            msg.what = 1;
            Bundle data = new Bundle();
            data.putString("filepath", filePath);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
