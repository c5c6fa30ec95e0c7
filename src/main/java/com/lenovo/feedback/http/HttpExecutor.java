/*
 * Runs an HTTP GET or a form-encoded POST through a supplied HttpClient and returns the body as a
 * UTF-8 string, or null when the status is not 200. The public cancelled flag is polled before
 * sending and after each 8 KB chunk is read, and a set flag becomes a CancelledException. Both
 * methods close their streams in closeQuietly whatever the outcome, and keep the latest request
 * and response in fields of the instance.
 */
package com.lenovo.feedback.http;

import com.lenovo.feedback.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 执行HttpGet和HttpPost
 * 
 * <p>
 * 和HttpExecutorPool配合
 * 
 */
public class HttpExecutor {

    private boolean debugEnabled = false;

    private HttpClient client;

    private HttpGet getRequest;

    private HttpPost postRequest;

    private HttpResponse response;

    /**
     * cancelled:是否正在执行取消
     */
    public boolean cancelled = false;

    public HttpExecutor(HttpClient client) {
        this.client = client;
    }

    public synchronized String executePost(List<NameValuePair> list, String url)
            throws Exception {
        String resStr = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            postRequest = new HttpPost(url);
            if (true == debugEnabled) {
            }
            // A null list is replaced by an empty one, so an empty form body is sent.
            if (list == null) {
                list = new ArrayList<NameValuePair>();
            }
            HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            postRequest.setEntity(entity);
            if (cancelled) {
                throw new CancelledException();
            }
            response = client.execute(postRequest);
            // Any other status is only logged, and null is returned without an exception.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity rentity = response.getEntity();
                in = rentity.getContent();
                out = new ByteArrayOutputStream();
                byte[] arr = new byte[8192];
                int len;
                // 边读边写
                while ((len = in.read(arr)) > 0) {
                    if (cancelled) {
                        throw new CancelledException();
                    }
                    out.write(arr, 0, len);
                    out.flush();

                }
                // Bytes are decoded only after the whole body is buffered, so multi-byte
                // characters split across chunks stay intact.
                resStr = out.toString("utf-8");
            } else {
                Logger.log(getClass(), "【 StatusCode 】:"
                        + response.getStatusLine().getStatusCode());
            }

        } finally {
            closeQuietly(in, out);
        }
        return resStr;
    }

    /**
     * Same read, cancel and close flow as executePost, without a request body.
     */
    public String executeGet(String url) throws Exception {
        String resStr = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            getRequest = new HttpGet(url);
            if (true == debugEnabled) {
            }

            if (cancelled) {
                throw new CancelledException();
            }
            response = client.execute(getRequest);

            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity rentity = response.getEntity();
                in = rentity.getContent();
                out = new ByteArrayOutputStream();
                byte[] arr = new byte[8192];
                int len;
                // 边读边写
                while ((len = in.read(arr)) > 0) {
                    if (cancelled) {
                        throw new CancelledException();
                    }
                    out.write(arr, 0, len);
                    out.flush();
                }

                resStr = out.toString("utf-8");
            } else {
                Logger.log(getClass(), "【 StatusCode 】:"
                        + response.getStatusLine().getStatusCode());
            }

        } finally {
            closeQuietly(in, out);
        }
        return resStr;
    }

    /**
     * 关闭资源
     */
    private void closeQuietly(InputStream in, ByteArrayOutputStream out) {
        // Close failures are printed and swallowed, so they never replace an exception already
        // thrown from the try block.
        if (null != in) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != out) {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
