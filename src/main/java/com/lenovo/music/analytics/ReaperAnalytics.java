/*
 * Sends usage statistics to AnalyticsTracker, but only when the app environment reports online
 * mode enabled. initialize sets the tracker up, setParam attaches key/value parameters, and
 * trackEvent records category/action/label/value events. trackDownload combines the two to record
 * one download.
 */
package com.lenovo.music.analytics;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.music.MusicApp;

/**
 * 第三方数据统计工具类
 */
public class ReaperAnalytics {
    // reaper handle
    private static ReaperHandle handle = null;

    /**
     * Every method here acts only when isOnlineEnabled() on the app environment is true;
     * otherwise nothing reaches AnalyticsTracker.
     */
    public static void initialize(Context ctx) {
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            Log.i("Reaper", "initReaper:" + ctx.toString());
            AnalyticsTracker.getInstance().initialize(ctx);
        }
    }

    public static void trackEvent(Context ctx, String category, String action, String label, int value) {
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            Log.i("Reaper", "trackEvent:category=" + category + ",action=" + action + ",label=" + label
                    + ",value=" + value);
            AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
        }
    }

    public static void setParam(int lev, String key, String value) {
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            AnalyticsTracker.getInstance().setParam(lev, key, value);
        }
    }

    public static void trackDownload(Context ctx, long id, String name) {
        // The id and name are joined with '#', so id 42 and name "Song" give "42#Song".
        String info = id + "#" + name;
        // The info parameter is set before either download event is tracked.
        setParam(1, "info", info);
        trackEvent(ctx, "func", "download", "val", 1);
        // Two events go out: a plain download count, then one whose action carries the info, for
        // example "download#42#Song".
        trackEvent(ctx, "func", "download" + "#" + info, "val", 1);
    }
}
