package com.lenovo.feedback.http;

/**
 * Result of an HttpRequestManager request, on the main thread: code 0 success, -1 failed or
 * empty, -2 timed out, -3 cancelled; body is the response text or null.
 */
public interface HttpResultListener {
    void onResult(Integer code, String url, String body);
}
