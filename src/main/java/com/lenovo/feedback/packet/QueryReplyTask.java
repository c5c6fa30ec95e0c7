/*
 * Fetches the replies under one feedback topic in the background and hands them to the caller's
 * listener. query() builds an SDK callback, then starts a new thread that asks the shared manager
 * for replies by the packet's topicId and loginId, so query() returns before any result arrives.
 * The callback turns each SDK Message into a TopicInfo and wraps the list, a has-more flag and a
 * status code in a ReplyListResult. A failure yields a result carrying only the error code. When
 * the listener is null, both outcomes are dropped.
 */
package com.lenovo.feedback.packet;

import android.content.Context;

import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.feedback.util.sdk.OnQueryReplyListener;

import java.util.ArrayList;

public class QueryReplyTask extends BaseTask {

    private QueryReplyPacket packet;
    private QueryReplyListener listener;
    private Context context;

    public QueryReplyTask(QueryReplyPacket packet, Context context, QueryReplyListener listener) {
        this.packet = packet;
        this.listener = listener;
        this.context = context;

    }

    /**
     * The callback is built first and held in a final local so the Runnable below can capture it.
     */
    public void query() {
        final OnQueryReplyListener queryReplyListener = new OnQueryReplyListener() {
            @Override
            public void onFail(int errorCode) {
                if (listener != null) {
                    ReplyListResult result = new ReplyListResult();
                    result.code = errorCode;
                    listener.onResult(result);
                }
            }

            @Override
            public void onSuccess(com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult msgs) {
                if (listener != null) {
                    ReplyListResult result = new ReplyListResult();
                    result.code = 0;
                    // For example, a left count of 4 gives hasMore 1, while 0 or any negative
                    // count gives 0.
                    result.hasMore = msgs.getLeftCount() > 0 ? 1 : 0;
                    Message[] replys = msgs.getMessages();
                    // With a null or empty message array, replies stays null, so listeners must
                    // check it even when code is 0.
                    if (replys != null && replys.length > 0) {
                        result.replies = new ArrayList<TopicInfo>();
                        for (Message m : replys) {
                            TopicInfo replyInfo = new TopicInfo();
                            replyInfo.body = m.getBody();
                            replyInfo.topicId = m.getMessageID();
                            replyInfo.serverTime = m.getServerTime();
                            // Without user info, the author fields of that reply stay null.
                            if (m.getUserInfo() != null) {
                                replyInfo.loginId = m.getUserInfo().getLoginID();
                                replyInfo.name = m.getUserInfo().getName();
                                replyInfo.phone = m.getUserInfo().getPhone();
                                replyInfo.email = m.getUserInfo().getEmail();
                                replyInfo.loginIdType = m.getUserInfo().getLoginIDType();
                            }
                            result.replies.add(replyInfo);
                        }
                    }
                    listener.onResult(result);
                }
            }

        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                getManager(context)
                        .queryReplies(packet.topicId, packet.loginId,
                                queryReplyListener);

            }
        }).start();

    }

    public static class ReplyListResult extends Result {
        public ArrayList<TopicInfo> replies;
        // 1 when the server still has messages left, else 0
        public int hasMore;
    }

    public static class QueryReplyPacket {

        public String topicId;
        public String loginId;
        public int page = -1;

    }

    public interface QueryReplyListener {
        void onResult(ReplyListResult result);
    }

}
