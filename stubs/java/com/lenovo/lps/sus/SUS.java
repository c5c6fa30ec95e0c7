// Stand-in for the update SDK (com.lenovo.lps.sus.SUS), which no registry serves. It answers the
// latest version of a package from a version list it reads from the file named by the system
// property "sus.version.list" (a JSON array of {"package", "versionCode", "versionName", "url",
// "size", "desc", "force"}), downloads the file an answer names into /mnt/sdcard/SUSdownload/ and
// hands an apk to the installer. Work runs on a background thread; events reach the listener on
// the main thread.
package com.lenovo.lps.sus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SUS {
    public static final String PROPERTY_VERSION_LIST = "sus.version.list";
    static final String DOWNLOAD_DIR = "/mnt/sdcard/SUSdownload/";

    static SUSListener listener;
    static volatile boolean downloading;
    static boolean allPromptDisabled, debugMode, notificationProgressDisabled, sdkPromptDisabled;
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setSUSListener(SUSListener l) {
        listener = l;
    }

    public static void setAllPromptDisableFlag(boolean flag) {
        allPromptDisabled = flag;
    }

    public static void setDebugModeFlag(boolean flag) {
        debugMode = flag;
    }

    public static void setNotificationProgressDisableFlag(boolean flag) {
        notificationProgressDisabled = flag;
    }

    public static void setSDKPromptDisableFlag(boolean flag) {
        sdkPromptDisabled = flag;
    }

    public static boolean isVersionUpdateStarted() {
        return downloading;
    }

    static void post(final EventType type, final String param, final Object data, final long extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SUSListener l = listener;
                if (l != null) {
                    l.onUpdateNotification(type, param, data, extra);
                }
            }
        });
    }

    public static void AsyncQueryLatestVersionByPackageName(Context context, final String packageName,
            final int versionCode, String channel) {
        new Thread("SUS-query") {
            @Override
            public void run() {
                QueryResult result = query(packageName, versionCode);
                post(EventType.SUS_QUERY_RESP, result.resultion, result, 0);
            }
        }.start();
    }

    static QueryResult query(String packageName, int versionCode) {
        QueryResult result = new QueryResult();
        result.packageName = packageName;
        try {
            String path = System.getProperty(PROPERTY_VERSION_LIST);
            JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            JSONObject latest = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                if (packageName.equals(entry.getString("package"))
                        && (latest == null || entry.getInt("versionCode") > latest.getInt("versionCode"))) {
                    latest = entry;
                }
            }
            if (latest == null) {
                result.resultion = "NOTFOUND";
            } else if (latest.getInt("versionCode") <= versionCode) {
                result.resultion = "LATESTVERSION";
            } else {
                result.resultion = "SUCCESS";
                result.verCode = latest.getInt("versionCode");
                result.verName = latest.optString("versionName", String.valueOf(result.verCode));
                result.downloadURL = latest.getString("url");
                result.fileName = result.downloadURL.substring(result.downloadURL.lastIndexOf('/') + 1);
                result.newFullPKGSize = latest.optLong("size", -1);
                if (result.newFullPKGSize < 0 && result.downloadURL.startsWith("file:")) {
                    result.newFullPKGSize = new File(Uri.parse(result.downloadURL).getPath()).length();
                }
                result.downloadPKGRealSize = result.newFullPKGSize;
                result.updateDesc = latest.optString("desc", "");
                result.forceUpdate = latest.optBoolean("force", false);
            }
        } catch (Exception e) {
            result.resultion = "EXCEPTION";
        }
        return result;
    }

    public static void downloadAppExt(Context context, final QueryResult result) {
        downloading = true;
        new Thread("SUS-download") {
            @Override
            public void run() {
                EventType end = download(result);
                downloading = false;
                post(end, result.fileName, null, 0);
            }
        }.start();
    }

    static EventType download(QueryResult result) {
        File dir = new File(DOWNLOAD_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST;
        }
        File target = new File(dir, result.fileName);
        try {
            URLConnection connection = new URL(result.downloadURL).openConnection();
            long total = connection.getContentLengthLong();
            if (total < 0) {
                total = result.newFullPKGSize;
            }
            if (total > 0 && dir.getUsableSpace() < total) {
                return EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastRate = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int rate = total > 0 ? (int) (done * 100 / total) : 0;
                    if (rate != lastRate) {
                        lastRate = rate;
                        Bundle bundle = new Bundle();
                        bundle.putInt("rate", rate);
                        bundle.putLong("filesize", total);
                        post(EventType.SUS_DOWNLOADPROGRESS, null, bundle, done);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return EventType.SUS_DOWNLOADCOMPLETE;
        } catch (java.net.UnknownHostException | java.net.ConnectException e) {
            target.delete();
            return EventType.SUS_FAIL_NETWORKUNAVAILABLE;
        } catch (Exception e) {
            target.delete();
            return EventType.SUS_FAIL_DOWNLOAD_EXCEPTION;
        }
    }

    /** Hands the downloaded apk to the package installer. */
    public static void installAppExt(Context context, String path, String packageName, int mode) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
