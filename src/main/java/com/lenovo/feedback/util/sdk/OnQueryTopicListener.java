package com.lenovo.feedback.util.sdk;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

/** Outcome of FeedbackSdkManager.queryTopics, on the main thread. */
public interface OnQueryTopicListener {
    void onSuccess(QueryMessageResult result);

    void onFail(int errorCode);
}
