/*
 * Submits a new feedback topic with optional log, crash log and image attachments, and reports the
 * outcome to a cancellable listener. submit() records a start time and builds the attachment list
 * on the calling thread. It then starts a new thread that passes the packet's device and app
 * fields plus the attachments to the manager's sendTopic. The listener is asked whether it was
 * cancelled before the request and again before a failure is delivered. Success results carry code
 * 0 and the new topic ID.
 */
package com.lenovo.feedback.packet;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.feedback.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmitFeedbackTask extends BaseTask {

    private SubmitPacket packet;
    private Context context;
    private CommitListener listener;

    /**
     * Wall-clock bounds of one submission, used only to log how long a successful send took.
     */
    long startTime = 0;
    long endTime = 0;

    public SubmitFeedbackTask(SubmitPacket packet, Context context, CommitListener listener) {
        this.packet = packet;
        this.listener = listener;
        this.context = context;
    }

    public void submit() {
        startTime = System.currentTimeMillis();
        // Attachments are built before the thread starts, in the order log, crash log, then each
        // image path in list order; null or empty paths add nothing.
        final List<FileAttachment> attachments = new ArrayList<FileAttachment>();
        if (!TextUtils.isEmpty(packet.logFilePath)) {
            FileAttachment f = new FileAttachment();
            f.setFilePath(packet.logFilePath);
            f.setType(FileAttachment.FileType.LOG);
            attachments.add(f);

        }
        // The crash log is sent with the same LOG type as the regular log.
        if (!TextUtils.isEmpty(packet.crashLogPath)) {
            FileAttachment f = new FileAttachment();
            f.setFilePath(packet.crashLogPath);
            f.setType(FileAttachment.FileType.LOG);
            attachments.add(f);

        }
        if (packet.imagePaths != null && packet.imagePaths.size() > 0) {
            for (String path : packet.imagePaths) {
                FileAttachment f = new FileAttachment();
                f.setFilePath(path);
                f.setType(FileAttachment.FileType.PIC);
                attachments.add(f);

            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Returning here means the manager is never called and the listener never hears
                // back.
                if (listener != null) {
                    if (listener.isCancelled()) {
                        return;
                    }
                }

                getManager(context)
                        .sendTopic(packet.productId, packet.category, packet.description,
                                packet.deviceModel, packet.platform, packet.packageName,
                                packet.buildVersion, packet.verName, packet.osVersion,
                                packet.extraInfo, attachments,
                                new com.lenovo.feedback.util.sdk.OnSendTopicListener() {
                                    @Override
                                    public void onFail(String topicID, int error) {

                                        // A cancelled listener gets no failure result at all.
                                        if (listener != null) {
                                            if (listener.isCancelled()) {
                                                return;
                                            }

                                            listener.onResult(new Result(error, topicID));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String topicID) {
                                        if (listener != null) {
                                            // For example, a start at 1000 ms and a success at
                                            // 1450 ms logs 450ms.
                                            endTime = System.currentTimeMillis();

                                            Logger.log(SubmitFeedbackTask.class,
                                                    "onCommitedFeedback(onSendTopicSuccess) ，takes time："
                                                            + (endTime - startTime) + "ms");
                                            listener.onResult(new Result(0, topicID));

                                        }
                                    }

                                });


            }
        }).start();

    }

    public static class SubmitPacket {

        public String productId;

        public String loginId;


        public String category;

        public String description;

        public String deviceModel;

        public int platform = -1;
        public long timestamp = -1;
        public String packageName;
        public String buildVersion;
        public String verName;
        public String osVersion;

        public HashMap<String, String> extraInfo;

        public String resolution;

        public String userName;
        public String phone;
        public String email;
        public String logFilePath;
        public String crashLogPath;
        public ArrayList<String> imagePaths;
        public String appVersion;
        public String appName;

    }

    /**
     * isCancelled is polled after the worker thread starts, so setting the flag after submit() can
     * still stop the request if the send has not begun yet.
     */
    public interface CommitListener {
        boolean isCancelled();

        void onResult(Result result);
    }

}
