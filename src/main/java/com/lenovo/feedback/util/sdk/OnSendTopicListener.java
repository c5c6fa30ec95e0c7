package com.lenovo.feedback.util.sdk;

/** Outcome of FeedbackSdkManager.sendTopic, on the main thread. */
public interface OnSendTopicListener {
    void onSuccess(String topicID);

    void onFail(String topicID, int error);
}
