// Stand-in for the feedback SDK's message (com.lenovo.RPSFeedback.sdk.model.local.Message), which
// no registry serves: a topic or a reply as the feedback server answers it.
package com.lenovo.RPSFeedback.sdk.model.local;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {
    String body, messageID, label, extra;
    long serverTime, latestReplyTime;
    int vote;
    UserInfo userInfo;
    MessageFile file;

    public String getBody() { return body; }
    public String getMessageID() { return messageID; }
    public long getServerTime() { return serverTime; }
    public long getLatestReplyTime() { return latestReplyTime; }
    public int getVote() { return vote; }
    public UserInfo getUserInfo() { return userInfo; }
    public String getLabel() { return label; }
    public MessageFile getFile() { return file; }
    public String getExtra() { return extra; }

    static Message fromJson(JSONObject o) {
        Message m = new Message();
        m.messageID = o.optString("id", null);
        m.body = o.optString("body", null);
        m.label = o.optString("label", null);
        m.extra = o.isNull("extra") ? null : o.optString("extra", null);
        m.serverTime = o.optLong("serverTime");
        m.latestReplyTime = o.optLong("latestReplyTime");
        m.vote = o.optInt("vote");
        m.userInfo = new UserInfo();
        m.userInfo.loginID = o.optString("loginId", null);
        m.userInfo.loginIDType = o.optString("loginIdType", null);
        m.userInfo.name = o.optString("name", null);
        JSONArray files = o.optJSONArray("files");
        if (files != null) {
            m.file = new MessageFile();
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.optJSONObject(i);
                m.file.dataType.add(FileAttachment.FileType.valueOf(f.optString("type")));
                m.file.url.add(f.optString("url"));
            }
        }
        return m;
    }
}
