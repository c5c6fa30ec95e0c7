package com.lenovo.feedback.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Files of the feedback screens under external storage: feedback/ (edited pictures),
 * feedback/log/ (collected logs), feedback/image/ (downloaded pictures). The directory getters
 * answer null when storage is not mounted or the directory cannot be made.
 */
public class FileUtil {

    static String dir(String sub) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getSdCardRootDirectory() {
        return dir("feedback");
    }

    public static String getLogDirectory() {
        return dir("feedback/log");
    }

    public static String getImageDir() {
        return dir("feedback/image");
    }

    /** A name from the current time, e.g. 20140102_030405_678. */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    /** Deletes the collected logs and their zip. */
    public static void clearLogs() {
        String logDir = getLogDirectory();
        if (logDir == null) {
            return;
        }
        File[] files = new File(logDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        new File(logDir + ".zip").delete();
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean saveToFile(String text, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
