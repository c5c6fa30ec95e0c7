// Stand-in for the analytics SDK (com.lenovo.lps.reaper.sdk.AnalyticsTracker), which no registry
// serves. Nothing leaves the device: it records what it is sent (events, params, user id) in memory,
// where getEvents() and getParams() read it back, and logs each event.
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private boolean initialized;
    private String userId;
    private final List<String> events = new ArrayList<String>();
    private final Map<String, String> params = new HashMap<String, String>();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
    }

    public synchronized boolean isTrackerInitialized() {
        return initialized;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setParam(int level, String key, String value) {
        params.put(key, value);
    }

    public synchronized Map<String, String> getParams() {
        return new HashMap<String, String>(params);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public synchronized void trackEvent(String category, String action, String label, int value, ParamMap paramMap) {
        String event = category + "|" + action + "|" + label + "|" + value
                + (paramMap == null || paramMap.isEmpty() ? "" : "|" + paramMap);
        events.add(event);
        Log.d("AnalyticsTracker", event);
    }

    public static void trackEvent(String category, String action) {
        INSTANCE.trackEvent(category, action, null, 0);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
