package com.lenovo.feedback.util.sdk;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

/** Outcome of FeedbackSdkManager.queryReplies, on the main thread. */
public interface OnQueryReplyListener {
    void onSuccess(QueryMessageResult result);

    void onFail(int errorCode);
}
