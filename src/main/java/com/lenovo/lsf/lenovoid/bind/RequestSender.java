/*
 * Sends one HTTP request and interprets the answer. send joins host and target, encodes the flat
 * key/value array through buildQuery as the query for GET or as the form body for POST, reads the
 * whole body into memory, and returns it as an Apache BasicHttpResponse with the status line and
 * content type. parseResultCode turns that response into a number and uses parseError to pull the
 * Code element out of an XML error body. Any failure inside send surfaces as an AuthException
 * carrying the exception text; buildQueryString and sendRequest only delegate.
 */
package com.lenovo.lsf.lenovoid.bind;

import com.lenovo.lsf.lenovoid.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends one call to the account service: host + target, the flat key/value parameters in the query
 * (GET) or as a form body (POST) over HttpURLConnection, the answer as an HttpResponse, and reads the XML error body ("<Error><Code>USS-0101</Code>")
 * of a failed call.
 */
public class RequestSender {

    private static final String TAG = "RequestSender";

    public enum HttpMethod {
        GET, POST
    }

    /** "k1=v1&k2=v2" from a flat key/value array, URL-encoded; a key without value is left out. */
    public static String buildQuery(String[] params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Walks the array as (key, value) pairs; with an odd length the last key has no partner
        // and the loop stops before it, so {"a","1","b"} gives "a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null or empty key drops its pair, so {"", "x", "k", "v"} gives "k=v"; a null value
            // is encoded as "", so {"k", null} gives "k=".
            if (params[i] == null || params[i].length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return sb.toString();
    }

    public static String buildQueryString(String[] params) {
        return buildQuery(params);
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns a space into "+" and "&" into "%26", so a value cannot break the
            // pair structure.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static HttpResponse send(HttpMethod method, String hostUrl, String target,
            String[] params, Map<String, String> headers) throws AuthException {
        if (hostUrl == null) {
            throw new AuthException("no server address");
        }
        // Adds a slash only when the host does not end with one and the target does not start with
        // one; "h/" + "x" and "h" + "/x" both give "h/x".
        String url = hostUrl.endsWith("/") || target.startsWith("/") ? hostUrl + target
                : hostUrl + "/" + target;
        String body = null;
        if (method == HttpMethod.GET) {
            String query = buildQuery(params);
            if (query.length() > 0) {
                // Uses "&" when the target already carries a query, so "a?x=1" with "k=v" becomes
                // "a?x=1&k=v"; an empty query adds nothing.
                url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        } else {
            // For POST the body is never null, because buildQuery returns "" for no parameters, so
            // output is always enabled and an empty body is written.
            body = buildQuery(params);
        }
        Logger.debug(TAG, method + " " + url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are each 20 seconds.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method.name());
            // Headers must be set before the body is written, because HttpURLConnection rejects
            // new request properties once the connection is open.
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above deliver their body on the error stream, which can be null
            // when the server sent none; the entity is then empty.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            // The status line always says HTTP/1.1, whatever version the server used; the status
            // code and message come from the connection.
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                    HttpVersion.HTTP_1_1, status, conn.getResponseMessage()));
            ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } catch (Exception e) {
            // Wraps every exception, including a malformed URL, so callers only need to catch
            // AuthException; finally disconnects on both paths.
            throw new AuthException(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static HttpResponse sendRequest(HttpMethod method, String hostUrl, String target,
            String[] params, Map<String, String> headers) throws AuthException {
        return send(method, hostUrl, target, params, headers);
    }

    /** The Code of the XML error body, e.g. "USS-0101"; "USS-" + the HTTP status when it has none. */
    public static String parseError(HttpResponse response) {
        String code = null;
        try {
            String body = EntityUtils.toString(response.getEntity());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(new StringReader(body));
            int eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Stops at the first start tag named Code in any letter case and takes its text;
                // an empty or non-XML body such as an HTML page ends up in the catch below.
                if (eventType == XmlPullParser.START_TAG && xp.getName().equalsIgnoreCase("Code")) {
                    code = xp.nextText();
                    break;
                }
                eventType = xp.next();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "parseError " + e);
        }
        if (code == null || code.length() == 0) {
            // Falls back to the HTTP status, so a 404 with no usable body gives "USS-404".
            code = "USS-" + response.getStatusLine().getStatusCode();
        }
        return code;
    }

    /** 0 for HTTP 200; else the number of the error code ("USS-0105" gives 105), or the status. */
    public static int parseResultCode(HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            return 0;
        }
        String code = parseError(response);
        try {
            // Strips the "USS-" prefix and any non-digits before parsing, so "USS-0101" gives 101
            // and the fallback "USS-404" gives 404. A code with no digits makes parseInt("")
            // throw, which is logged, and a code without the prefix also ends in returning the raw
            // status.
            if (code.toUpperCase().startsWith("USS-")) {
                return Integer.parseInt(code.substring(4).replaceAll("[^0-9]", ""));
            }
        } catch (NumberFormatException e) {
            Logger.debug(TAG, "parseResultCode " + code);
        }
        return status;
    }
}
