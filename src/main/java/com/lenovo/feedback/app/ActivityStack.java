package com.lenovo.feedback.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open feedback screens, so that a finished submit can close all of them.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    /** Adds an activity once. */
    public static void register(Activity activity) {
        if (!instance.activities.contains(activity)) {
            instance.activities.add(activity);
        }
    }

    public static void unregister(Activity activity) {
        instance.activities.remove(activity);
    }

    public List<Activity> getActivities() {
        return activities;
    }
}
