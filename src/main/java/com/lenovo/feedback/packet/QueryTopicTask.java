/*
 * Loads a user's feedback topics in the background and converts them for a listener. query()
 * prepares an SDK callback, then starts a new thread that calls either the general or the product
 * topic query on the shared manager, and returns at once. On success, each SDK Message becomes a
 * FeedbackInfo: basic fields and author data are copied, and the label string is split into known
 * keys and leftovers. Picture attachments become ImageInfo entries, and the JSON extra supplies
 * device details. A failure produces a TopicListResult holding only the error code, and nothing is
 * delivered when the listener is null.
 */
package com.lenovo.feedback.packet;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.feedback.util.Logger;
import com.lenovo.feedback.util.sdk.OnQueryTopicListener;
import com.lenovo.feedback.util.sdk.FeedbackSdkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTopicTask extends BaseTask {

    private QueryTopicPacket packet;
    private Context context;
    private QueryTopicListener listener;

    public QueryTopicTask(QueryTopicPacket packet, Context context, QueryTopicListener listener) {
        this.packet = packet;
        this.context = context;
        this.listener = listener;
    }

    public void query() {
        final OnQueryTopicListener queryTopicListener = new OnQueryTopicListener() {

            @Override
            public void onSuccess(QueryMessageResult queryTopicResult) {
                // All conversion work happens only when a listener exists, so with a null listener
                // the response is discarded unread.
                if (listener != null) {

                    TopicListResult result = new TopicListResult();
                    result.code = 0;

                    Logger.log(QueryTopicTask.class.getName(), "onQueryTopicSuccess:" + result.code);

                    // A left count above zero sets hasMore to 1, so 2 remaining messages give 1
                    // and 0 gives 0.
                    result.hasMore = queryTopicResult.getLeftCount() > 0 ? 1 : 0;


                    Message[] msgs = queryTopicResult.getMessages();


                    // topics stays null when the server returns no messages, even though code is
                    // 0.
                    if (msgs != null && msgs.length > 0) {

                        result.topics = new ArrayList<FeedbackInfo>();

                        for (Message m : msgs) {

                            FeedbackInfo topicInfo = new FeedbackInfo();

                            topicInfo.body = m.getBody();
                            topicInfo.topicId = m.getMessageID();
                            topicInfo.serverTime = m.getServerTime();
                            topicInfo.latestReplyTime = m.getLatestReplyTime();
                            topicInfo.vote = m.getVote();

                            if (m.getUserInfo() != null) {

                                topicInfo.loginId = m.getUserInfo().getLoginID();
                                topicInfo.name = m.getUserInfo().getName();
                                topicInfo.phone = m.getUserInfo().getPhone();
                                topicInfo.email = m.getUserInfo().getEmail();
                                topicInfo.loginIdType = m.getUserInfo().getLoginIDType();
                            }

                            // Each known key is removed rather than read, so the map ends up
                            // holding only the unrecognised labels; a key absent from the label
                            // leaves its field null.
                            HashMap<String, String> map = FeedbackSdkManager.parseLabel(m.getLabel());
                            topicInfo.packageName = map.remove("pkg");
                            topicInfo.type = map.remove("type");
                            topicInfo.appName = map.remove("appName");
                            topicInfo.versionName = map.remove("versionName");

                            // 来源信息
                            topicInfo.source = map.remove("source");
                            topicInfo.isBuiltIn = map.remove("isBuiltIn");

                            try {
                                topicInfo.versionCode = Integer.parseInt(map.remove("versionCode"));
                            } catch (NumberFormatException e) {
                                // missing or non-numeric versionCode is ignored
                            }
                            // labels left over after the known keys were taken out
                            topicInfo.labels = map;

                            // Data types and URLs are parallel lists, so attachments are read only
                            // when both exist, are non-empty and have equal sizes; for example, 3
                            // types with 2 URLs skips every image.
                            if (m.getFile() != null && m.getFile().getDataType() != null
                                    && m.getFile().getDataType().size() > 0
                                    && m.getFile().getUrl() != null && m.getFile().getUrl().size() > 0
                                    && m.getFile().getDataType().size() == m.getFile().getUrl().size()) {
                                int count = m.getFile().getDataType().size();
                                topicInfo.images = new ArrayList<ImageInfo>();
                                for (
                                        int i = 0; i < count; i++) {
                                    FileAttachment.FileType t = (FileAttachment.FileType) m.getFile().getDataType().get(i);
                                    String url = (String) m.getFile().getUrl().get(i);
                                    // Only PIC entries are kept, so a topic whose attachments are
                                    // all logs gets an empty images list rather than null.
                                    if (t == FileAttachment.FileType.PIC) {
                                        ImageInfo image = new ImageInfo();
                                        image.url = url;
                                        topicInfo.images.add(image);
                                    }
                                }
                            }
                            String json = m.getExtra();
                            if (json != null) {
                                // getString throws when a key is missing, so fields set before
                                // that key stay set and the rest stay unset; a missing deviceModel
                                // leaves all four unset.
                                try {
                                    JSONObject jo = new JSONObject(json);
                                    topicInfo.deviceModel = jo.getString("deviceModel");
                                    topicInfo.buildVersion = jo.getString("buildVersion");
                                    topicInfo.verName = jo.getString("verName");
                                    topicInfo.resolution = jo.getString("resolution");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            result.topics.add(topicInfo);
                        }
                    }

                    listener.onResult(result);
                }
            }

            @Override
            public void onFail(int errorCode) {
                if (listener != null) {
                    TopicListResult result = new TopicListResult();
                    result.code = errorCode;
                    Logger.log(QueryTopicTask.class.getName(), "onQueryTopicFail:" + result.code);
                    listener.onResult(result);
                }
            }
        };


        new Thread(new Runnable() {

            @Override
            public void run() {

                // productId only chooses which manager method runs; both calls receive the same
                // loginId, loginIdType and subject.
                if (TextUtils.isEmpty(packet.productId)) {
                    getManager(context).queryTopics(packet.loginId,
                            packet.loginIdType, packet.subject, queryTopicListener);
                } else {
                    getManager(context).queryProductTopics(packet.loginId, packet.loginIdType,
                            packet.subject, queryTopicListener);
                }
            }
        }

        ).

        start();
    }

    public static class TopicListResult extends Result {
        public ArrayList<FeedbackInfo> topics;
        // 1 when the server still has messages left, else 0
        public int hasMore;
    }

    /**
     * These query parameters are read on the worker thread, so they should not change after
     * query() is called.
     */
    public static class QueryTopicPacket {
        public String productId;

        public String loginId;

        public String subject;

        public String loginIdType;
        public String language;

    }

    public interface QueryTopicListener {
        void onResult(TopicListResult result);
    }

}
