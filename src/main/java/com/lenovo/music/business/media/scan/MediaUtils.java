/*
 * Static helpers for the media scan: audio type lookup by file extension, file size and time
 * helpers, MD5 hex hashing, and the SQL selection used to query scanned music. buildScanSelection
 * combines duration and MIME filters read from ScanPreferences with folder prefixes from
 * getScanFolders, which reads a '*'-separated list through getPreference. The extension table is
 * filled once in the static initializer and only read afterwards.
 */
package com.lenovo.music.business.media.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * media tool
 *
 */
public class MediaUtils {

    /**
     * Keys are upper-case extensions. A repeated key keeps its last value, so WAV maps to
     * audio/wav and AAC to audio/aac-adts.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        putMimeType("MP3", "audio/mpeg");
        putMimeType("MPGA", "audio/mpeg");
        putMimeType("M4A", "audio/mp4");
        putMimeType("3GPA", "audio/mp4");
        putMimeType("3GPP", "audio/mp4");
        putMimeType("WAV", "audio/x-wav");
        putMimeType("WAV", "audio/wav");
        putMimeType("AMR", "audio/amr");
        putMimeType("AWB", "audio/amr-wb");
        putMimeType("DIVX", "video/divx");
        putMimeType("OGG", "audio/ogg");
        putMimeType("OGA", "audio/ogg");
        putMimeType("AAC", "audio/aac");
        putMimeType("AAC", "audio/aac-adts");
        putMimeType("MKA", "audio/x-matroska");
        putMimeType("MID", "audio/midi");
        putMimeType("MIDI", "audio/midi");
        putMimeType("XMF", "audio/midi");
        putMimeType("RTTTL", "audio/midi");
        putMimeType("SMF", "audio/sp-midi");
        putMimeType("IMY", "audio/imelody");
        putMimeType("RTX", "audio/midi");
        putMimeType("OTA", "audio/midi");
        putMimeType("MXMF", "audio/midi");
        putMimeType("AC3", "audio/ac3");
        putMimeType("EC3", "audio/eac3");
        putMimeType("FLAC", "audio/flac");
    }

    static void putMimeType(String postfix, String mimeType) {
        MIME_TYPES.put(postfix, mimeType);
    }

    /**
     * check file type
     *
     * @param fileName
     * @return
     */
    public static boolean isSupportedAudio(String fileName) {
        boolean result = false;
        // Null or empty names return false.
        if (!TextUtils.isEmpty(fileName)) {

            // Without a dot lastIndexOf gives -1 and the whole name is used, so a bare 'mp3' also
            // counts as supported; 'song.Mp3' becomes 'MP3'.
            int lastDot = fileName.lastIndexOf('.');
            String postfix = fileName.substring(lastDot + 1).toUpperCase();

            if (MIME_TYPES != null && postfix != null && MIME_TYPES.get(postfix) != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * get file mime type
     *
     * @param fileName
     * @return
     */
    public static String getMimeType(String fileName) {

        // Parses the extension as isSupportedAudio does, but fileName must not be null; an unknown
        // extension returns null.
        int lastDot = fileName.lastIndexOf('.');
        String postfix = fileName.substring(lastDot + 1).toUpperCase();

        return MIME_TYPES.get(postfix);
    }

    public static long getFileModifiedSeconds(File file) {
        // Integer division drops the remainder, so 1999 ms gives 1; a null file gives -1.
        return file != null ? (file.lastModified() / 1000) : -1;
    }

    /**
     * whether the sdcard is mounted
     *
     * @return
     */
    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * get file size
     *
     * @param file
     * @return
     */
    public static long getFileSize(File file) {

        // A null file returns 0, as File.length also does for a missing file.
        if (file != null) {
            return file.length();
        }

        return 0;
    }

    /**
     * Returns null for null or empty input and when the MD5 digest is unavailable; otherwise 32
     * lowercase hex characters.
     */
    public static String md5(String string) {
        byte[] hash = null;
        String md5 = null;

        if (TextUtils.isEmpty(string)) {
            return null;
        }

        try {
            MessageDigest localMessageDigest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed as that
            // charset encodes it.
            localMessageDigest.update(string.getBytes());
            hash = localMessageDigest.digest();

            StringBuffer localStringBuffer = new StringBuffer("");
            for (byte b : hash) {
                int value = b;
                // Maps the signed byte to 0..255, so -1 becomes 255 and prints as 'ff'; values
                // below 16 get a leading zero, so 10 prints as '0a'.
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    localStringBuffer.append("0");
                }
                localStringBuffer.append(Integer.toHexString(value));
            }
            md5 = localStringBuffer.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * hasWhere means the caller's selection already holds a condition, so the first clause starts
     * with AND. With both filters enabled, hasWhere false and folders /a and /b, the result is '
     * duration>=60000 AND mime_type NOT IN (midi, amr) AND mime_type NOT IN (ffmpeg, qcelp) and
     * (_data like '/a%' or _data like '/b%')'.
     */
    public static String buildScanSelection(Context context, boolean hasWhere) {
        StringBuilder selectionBuild = new StringBuilder();
        boolean isAppend = false;
        // Only the '_enabled' preferences are read here, not isFilterDuration or isFilterMimeType.
        if (ScanPreferences.getInstance(context).isFilterDurationEnabled()) {
            if (hasWhere) {
                selectionBuild.append(" AND ");
            } 
            selectionBuild.append(" duration>=60000");
            isAppend = true;
        }

        if (ScanPreferences.getInstance(context).isFilterMimeTypeEnabled()) {
            if (isAppend || hasWhere) {
                selectionBuild.append(" AND ");
            } else {
                selectionBuild.append(" ");
            }
            selectionBuild.append("mime_type NOT IN (\"audio/midi\", \"audio/amr\")");
            isAppend = true;
        }

        if (isAppend || hasWhere) {
            selectionBuild.append(" AND ");
        } else {
            selectionBuild.append(" ");
        }
        // This exclusion is added whatever the preferences say.
        selectionBuild.append("mime_type NOT IN (\"audio/ffmpeg\", \"audio/qcelp\")");
        isAppend = true;
        List<String> scanFolders = getScanFolders(context);
        String[] folders = null;
        if (scanFolders != null && scanFolders.size() > 0) {
            folders = new String[scanFolders.size()];
            folders = scanFolders.toArray(folders);
            if (isAppend || hasWhere) {
                selectionBuild.append(" " + "and" + " "  + "(");
            } else {
                selectionBuild.append(" (");
            }
            for (int i = 0; i < folders.length; i++) {
                selectionBuild.append("_data like ");
                // appendEscapedSQLString wraps the prefix in single quotes and doubles any
                // embedded ones, so each folder becomes a LIKE prefix match.
                DatabaseUtils.appendEscapedSQLString(selectionBuild, folders[i] + "%");
                // No ' or ' is written after the last folder.
                if (i == (folders.length - 1)) {
                    continue;
                } else {
                    selectionBuild.append(" or ");
                }
            }
            selectionBuild.append(")");
        }
        Log.d("test", selectionBuild.toString());
        return selectionBuild.toString();
    }

    /**
     * Returns null when the preference is missing or blank, or splits into no pieces. Otherwise it
     * returns the non-blank pieces untrimmed, which can be an empty list, as for ' * '.
     */
    public static List<String> getScanFolders(Context context) {
        String rootPaths = getPreference(context,
                "scan_folder_key",
                null);
        String[] rootPathSet = null;
        List<String> rootPathList = null;
        if (rootPaths != null && !rootPaths.trim().isEmpty()) {
            // split drops trailing empty strings, so 'a*b*' gives [a, b].
            rootPathSet = rootPaths.split("\\*");
            if (rootPathSet != null && rootPathSet.length > 0) {
                rootPathList = new ArrayList<String>();
                for (String path : rootPathSet) {
                    if (path != null && !path.trim().isEmpty()) {
                        rootPathList.add(path);
                    }
                }
            }
        }
        return rootPathList;
    }

    /**
     * Query a message from system preference.
     *
     * @param context Context of the caller
     * @param key The name of option that will be read.
     * @param deflt The default value
     * @return The stored value, or the default value if there is none.
     */
    public static String getPreference(Context context, String key, String deflt) {
        // A null context returns deflt without reading preferences.
        String result = deflt;
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
            if (mPrefs != null) {
                result = mPrefs.getString(key, deflt);
            }
        }
        return result;
    }
}
