/*
 * Sends one blocking HTTP request and returns the response body decoded as UTF-8. Any method name
 * other than POST, in any letter case, is sent as GET with the encoded parameters appended to the
 * URL. Connect and read each time out after 15 seconds.
 */
package com.lenovo.music.onlinesource.leserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP exchange with the cloud playlist server: GET sends the parameters in the query,
 * POST as a form body. Returns the body text; an HTTP error status throws.
 */
public class CoverManager {

    public static String request(String url, RequestParams params, String httpMethod)
            throws IOException {
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        String query = post ? UrlUtils.encodeParams(params) : UrlUtils.encodeUrl(params);
        if (!post && query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and up throw before the body is read, so callers get no error text.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, releasing the connection.
            conn.disconnect();
        }
    }
}
