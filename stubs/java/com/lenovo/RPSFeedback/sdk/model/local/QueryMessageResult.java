// Stand-in for the feedback SDK's query answer (com.lenovo.RPSFeedback.sdk.model.local), which no
// registry serves: one page of messages and how many remain after it.
package com.lenovo.RPSFeedback.sdk.model.local;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMessageResult {
    Message[] messages;
    int leftCount;

    public Message[] getMessages() { return messages; }
    public int getLeftCount() { return leftCount; }

    public static QueryMessageResult fromJson(JSONObject o) {
        QueryMessageResult r = new QueryMessageResult();
        r.leftCount = o.optInt("left");
        JSONArray list = o.optJSONArray("messages");
        r.messages = new Message[list == null ? 0 : list.length()];
        for (int i = 0; i < r.messages.length; i++) {
            r.messages[i] = Message.fromJson(list.optJSONObject(i));
        }
        return r;
    }
}
