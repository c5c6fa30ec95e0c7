/*
 * Stand-in for the voice recognition vendor library's request settings
 * (com.baidu.voicerecognition.android.n), which no registry serves. It only keeps the values
 * the SDK sets: product id, server url, statistics text, punctuation flag and record time.
 */
package com.baidu.voicerecognition.android;

public class n {

    final int productId;
    String serverUrl;
    String statistics;
    boolean punctuation;
    int maxRecordSeconds;

    public n(int productId) {
        this.productId = productId;
    }

    public void a(String url) {
        serverUrl = url;
    }

    public void a(boolean flag) {
        punctuation = flag;
    }

    public void a(int seconds) {
        maxRecordSeconds = seconds;
    }

    public void b(String info) {
        statistics = info;
    }
}
