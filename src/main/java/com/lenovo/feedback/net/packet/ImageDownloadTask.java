/*
 * Fetches one picture from a URL into a file on a background thread, then reports success and the
 * URL on the main thread. When the "feedback.server" property holds a host:port, the connection
 * goes through it as an HTTP proxy. Any status other than 200 counts as failure, and when an error
 * occurs the partly written file is deleted.
 */
package com.lenovo.feedback.net.packet;

import android.os.AsyncTask;

import com.lenovo.feedback.http.HttpExecutorPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Downloads one picture of a feedback thread to a local file; the callback runs on the main
 * thread. Like HttpExecutorPool, it goes through the "feedback.server" proxy when that is set.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public interface ImageCallback {
        void onComplete(boolean isSuccess, String url);
    }

    private final String url;
    private final String path;
    private final ImageCallback callback;

    public ImageDownloadTask(String url, String path, ImageCallback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    static HttpURLConnection open(String url) throws Exception {
        String server = System.getProperty(HttpExecutorPool.PROPERTY_SERVER);
        if (server != null && server.length() > 0) {
            int colon = server.lastIndexOf(':');
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
            return (HttpURLConnection) new URL(url).openConnection(proxy);
        }
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(path);
        try {
            HttpURLConnection connection = open(url);
            // The status is checked before the file is opened, so a failed request leaves no file
            // behind.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The streams are closed and the connection released on both the success and the
                // error path.
                in.close();
                if (out != null) {
                    out.close();
                }
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            // Removes a partly written file, so a failed download leaves no truncated picture.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            callback.onComplete(success, url);
        }
    }
}
