/*
 * Flattens a SubmitFeedbackTask.SubmitPacket into an Android Bundle by storing its fields under
 * the static key strings declared here, so the packet can travel wherever a Bundle is accepted.
 */
package com.lenovo.feedback.feedback.query;

import android.os.Bundle;

import com.lenovo.feedback.packet.SubmitFeedbackTask;

public class PacketBundler {
    /**
     * The keys are public, static and not final, so toBundle uses whatever strings they hold when
     * it runs; spellings such as "tpye" and "modle" are the exact keys to read back.
     */
    public static String topicId = "TopicId";
    public static String appName = "appname";
    public static String email = "email";
    public static String type = "tpye";
    public static String message = "msg";
    public static String userName = "username";
    public static String phone = "phone";
    public static String time = "time";
    public static String packageName = "pkgname";
    public static String hardwareVersion = "hardwareVersion";
    public static String model = "modle";
    public static String versionName = "versionName";
    public static String versionCode = "versionCode";
    public static String image = "image";

    public static Bundle toBundle(SubmitFeedbackTask.SubmitPacket packet) {
        Bundle data = new Bundle();
        data.putString(appName, packet.deviceModel);
        data.putString(email, packet.userName);
        data.putString(type, packet.description);
        data.putString(message, packet.productId);
        data.putString(userName, packet.phone);
        data.putString(phone, packet.email);
        data.putLong(time, packet.timestamp);
        data.putString(packageName, packet.category);
        data.putString(hardwareVersion, packet.appName);
        data.putString(model, packet.appVersion);
        data.putString(versionName, packet.packageName);
        // The numeric platform is stored as its decimal string, while timestamp keeps its long
        // type.
        data.putString(versionCode, String.valueOf(packet.platform));
        data.putStringArrayList(image, packet.imagePaths);
        return data;
    }
}
