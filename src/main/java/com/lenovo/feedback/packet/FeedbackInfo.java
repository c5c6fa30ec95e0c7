package com.lenovo.feedback.packet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One of the user's feedback topics as the query returns it: the TopicInfo fields plus what the
 * topic's labels and extra info carry, and its pictures.
 */
public class FeedbackInfo extends TopicInfo {
    private static final long serialVersionUID = 2815374823529618361L;

    public long latestReplyTime;
    public int vote;
    public String packageName;
    public String type;
    public String appName;
    public String versionName;
    public int versionCode;
    public String source;
    public String isBuiltIn;
    public HashMap<String, String> labels;
    public ArrayList<ImageInfo> images;
    public String deviceModel;
    public String buildVersion;
    public String verName;
    public String resolution;
    public String hardwareVersion;
}
