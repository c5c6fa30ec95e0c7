package com.lenovo.feedback.util.sdk;

/** Outcome of FeedbackSdkManager.sendMessage, on the main thread. */
public interface OnSendMessageListener {
    void onSuccess(String messageID);

    void onFail(String messageID, int errorCode);
}
