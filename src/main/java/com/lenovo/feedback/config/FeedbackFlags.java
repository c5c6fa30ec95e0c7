package com.lenovo.feedback.config;

/**
 * How the feedback screen was entered: from the notification center it shows no back button and
 * not all buttons.
 */
public class FeedbackFlags {
    public static boolean isNotificationCenter = false;
    public static boolean showAllButtons = true;
}
