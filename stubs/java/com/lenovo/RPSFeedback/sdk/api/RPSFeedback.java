// Stand-in for the feedback SDK's client (com.lenovo.RPSFeedback.sdk.api.RPSFeedback), which no
// registry serves. It sends topics (with their files) and messages to the feedback server and
// reads topics and replies back, as JSON over HTTP; the server is the one named by the system
// property "feedback.server" (host:port), e.g. the loopback stubs.feedback.FeedbackServer.
// Calls block; callers run them off the main thread.
package com.lenovo.RPSFeedback.sdk.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class RPSFeedback {
    public static final String PROPERTY_SERVER = "feedback.server";
    static Context appContext;

    public static void initForFeedback(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    static String base() {
        return "http://" + System.getProperty(PROPERTY_SERVER, "feedback-server.example") + "/sdk/";
    }

    static JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        if (c.getResponseCode() != 200) {
            throw new java.io.IOException("feedback server answered " + c.getResponseCode());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new JSONObject(buffer.toString("UTF-8"));
    }

    static String enc(String s) throws Exception {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    /** Files that cannot be read are left out. Returns the new topic's id. */
    public static String sendTopic(String loginId, String loginIdType, String name, String body, String label,
            String extra, List<FileAttachment> files) throws Exception {
        JSONObject o = new JSONObject();
        o.put("loginId", loginId).put("loginIdType", loginIdType).put("name", name)
                .put("body", body).put("label", label).put("extra", extra);
        JSONArray list = new JSONArray();
        if (files != null) {
            for (FileAttachment f : files) {
                File file = new File(f.getFilePath());
                if (file.isFile()) {
                    list.put(new JSONObject().put("type", f.getType().name()).put("name", file.getName())
                            .put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP)));
                }
            }
        }
        o.put("files", list);
        return call("topic", o).getString("id");
    }

    /** The user's topics, newest first. */
    public static QueryMessageResult queryTopics(String loginId, int pageSize) throws Exception {
        return QueryMessageResult.fromJson(call("topics?loginId=" + enc(loginId) + "&size=" + pageSize, null));
    }

    /** The replies of a topic older than the one with id beforeId (all when null), newest first. */
    public static QueryMessageResult queryReplies(String topicId, String beforeId, int pageSize) throws Exception {
        return QueryMessageResult.fromJson(call("replies?topicId=" + enc(topicId) + "&before=" + enc(beforeId)
                + "&size=" + pageSize, null));
    }

    /** Returns the new message's id. */
    public static String sendMessage(String topicId, String loginId, String name, String body) throws Exception {
        JSONObject o = new JSONObject();
        o.put("topicId", topicId).put("loginId", loginId).put("name", name).put("body", body);
        return call("message", o).getString("id");
    }
}
