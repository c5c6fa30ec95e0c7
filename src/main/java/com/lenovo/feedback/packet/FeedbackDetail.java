package com.lenovo.feedback.packet;

/**
 * The texts shown at the head of a feedback thread.
 */
public class FeedbackDetail {
    public String content;
    public String appName;
    public String time;
    public String versionName;
}
