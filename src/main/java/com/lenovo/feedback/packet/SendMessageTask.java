/*
 * Sends a message through the shared feedback manager on a new thread and reports the outcome to
 * an optional listener as a Result. send() returns immediately. The SDK callback maps a failure to
 * its error code and a success to code 0.
 */
package com.lenovo.feedback.packet;

import android.content.Context;

import com.lenovo.feedback.util.sdk.OnSendMessageListener;

public class SendMessageTask extends BaseTask {

    private SendPacket packet;
    private SendListener listener;
    private Context context;

    public SendMessageTask(SendPacket packet, Context context, SendListener listener) {
        this.packet = packet;
        this.listener = listener;
        this.context = context;

    }

    public void send() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The Result message carries the message ID on failure and the topic ID on
                // success, not readable text.
                getManager(context)
                        .sendMessage(packet.productId, packet.loginId, null, new OnSendMessageListener() {

                            @Override
                            public void onFail(String msgId, int errorCode) {
                                if (listener != null) {
                                    listener.onResult(new Result(errorCode, msgId));
                                }
                            }

                            @Override
                            public void onSuccess(String topicID) {
                                if (listener != null) {
                                    listener.onResult(new Result(0, topicID));
                                }
                            }
                        });


            }
        }).start();

    }

    public static class SendPacket {

        public String topicId;
        public String loginId;
        public String contact;
        public String title;
        public String content;
        public long timestamp = -1;
        public String productId;
    }
    public interface SendListener {
        void onResult(Result result);
    }

}
