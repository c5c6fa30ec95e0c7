package com.baidu.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File and folder helpers of the SDK's caches (images, stream cache, lyrics).
 */
public class FileUtils {

    /** Creates the folder when missing; true when it exists afterwards. */
    public static boolean ensureDirectory(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The extension of a path or url with its dot (".lrc"), or "" when it has none. */
    public static String getExtension(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot);
    }

    public static boolean exists(String path) {
        return !StringUtils.isBlank(path) && new File(path).exists();
    }

    public static long getDirSize(String path) {
        return getFolderSize(path, null);
    }

    /** Total size of the files in the folder (ending in suffix when one is given). */
    public static long getFolderSize(String path, String suffix) {
        long size = 0;
        for (File f : listFiles(path, suffix)) {
            size += f.length();
        }
        return size;
    }

    /** Deletes the oldest files until at least length bytes are freed; returns how many went. */
    public static int trimDir(String path, long length) {
        return trimFolder(path, length, null);
    }

    public static int trimFolder(String path, long length, String suffix) {
        File[] files = listFiles(path, suffix);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = 0;
        long freed = 0;
        for (File f : files) {
            if (freed >= length) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                freed += len;
                count++;
            }
        }
        return count;
    }

    public static void clearDir(String path) {
        deleteFiles(path, null);
    }

    public static void deleteFiles(String path, String suffix) {
        for (File f : listFiles(path, suffix)) {
            f.delete();
        }
    }

    public static boolean deleteFile(String path) {
        return !StringUtils.isBlank(path) && new File(path).delete();
    }

    /** Writes the stream to the file and closes it; the path on success, null otherwise. */
    public static String saveStreamToFile(InputStream is, String path) {
        if (is == null || StringUtils.isBlank(path)) {
            return null;
        }
        File file = new File(path);
        FileOutputStream out = null;
        try {
            ensureDirectory(file.getParent());
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return path;
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            try {
                is.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static boolean isStorageMounted(String path) {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && !path.startsWith(external)) {
            return true;
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasEnoughSpace(long length) {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return fs.getAvailableBytes() > length;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public static boolean renameFile(File src, File dest) {
        if (src.renameTo(dest)) {
            return true;
        }
        // across file systems: copy, then delete
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(src);
            if (saveStreamToFile(in, dest.getAbsolutePath()) != null) {
                src.delete();
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    private static File[] listFiles(String path, final String suffix) {
        if (StringUtils.isBlank(path)) {
            return new File[0];
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return new File[0];
        }
        int n = 0;
        for (File f : files) {
            if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
                files[n++] = f;
            }
        }
        return Arrays.copyOf(files, n);
    }
}
