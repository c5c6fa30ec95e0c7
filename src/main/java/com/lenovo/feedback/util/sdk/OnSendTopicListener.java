package com.lenovo.feedback.util.sdk;

/** Outcome of PageSize.sendTopic, on the main thread. */
public interface OnSendTopicListener {
    void onSuccess(String topicID);

    void onFail(String topicID, int error);
}
