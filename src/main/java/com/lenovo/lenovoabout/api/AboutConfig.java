/*
 * Stores the about-screen and update-check settings in a private SharedPreferences file and
 * schedules a repeating broadcast alarm for update checks. Setters write into one lazily created
 * editor kept in mPendingEditor and return this so calls can be chained. Getters always read the
 * stored file, so a value passed to a setter is not visible to them until commit. commit applies
 * the pending edits, then checkConfigs rewrites combinations it forbids and applies those
 * corrections, and then setAutoCheckUpdateAlarm rebuilds the alarm from the corrected interval.
 * The channel adapter is a static field shared by every instance and is never stored in
 * preferences.
 */
package com.lenovo.lenovoabout.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lenovoabout.update.base.BuildFlags;
import com.lenovo.lenovoabout.update.base.CollectionHelper;
import com.lenovo.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AboutConfig {
    private static final String TAG = "AboutConfig";

    SharedPreferences mSharedPreferences;
    Context mContext;
    /**
     * Every setter writes into this one editor; commit sets it back to null so the next batch
     * starts with a fresh editor.
     */
    SharedPreferences.Editor mPendingEditor;
    boolean isDebugModeByDefault;
    /**
     * Joins the sub-app list into one comma-separated string for storage and splits it again when
     * read.
     */
    CollectionHelper mCollectionHelper = new CollectionHelper();

    /**
     * Every instance opens the same "about_config" file, so values applied through one instance
     * are seen by the others.
     */
    public AboutConfig(Context context) {
        this.mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        isDebugModeByDefault = mContext.getResources().getBoolean(R.bool.ab_debug_mode);
    }

    /**
     * Created lazily, so setters chained across several calls all go into one batch.
     */
    SharedPreferences.Editor editor() {
        if (mPendingEditor == null) {
            mPendingEditor = mSharedPreferences.edit();
        }
        return mPendingEditor;
    }


    /**
     * Only makes sure the pending editor exists; every setter calls editor() itself, so calling
     * edit first is optional.
     */
    public AboutConfig edit() {
        editor();
        return this;
    }

    /**
     * The order matters. apply updates the in-memory values at once, so checkConfigs already reads
     * the new settings. Clearing mPendingEditor first makes the corrections go into a new editor.
     * The alarm is set last, so an interval that checkConfigs forced to -1 cancels the alarm
     * instead of scheduling one.
     */
    public void commit() {
        editor().apply();
        mPendingEditor = null;
        checkConfigs();

        setAutoCheckUpdateAlarm();
    }


    /**
     * Reads the values just applied, queues corrections in a fresh pending editor and applies them
     * together at the end.
     */
    private void checkConfigs() {
        boolean row = isRow();
        boolean cmcc = isCmcc();
        isBackgroundDataEnabled();
        isCTA();
        boolean isEnableBgUpdate = isBgUpdateEnabled();
        boolean isOnlineVersion = isOnlineVersion();

        // Having both flags set is only logged; neither value is changed.
        if (row && cmcc) {
            Log.e(TAG, "commit: both row and cmcc");
        }

        boolean autoCheckUpdateOnAboutActivityCreate = isAutoCheckUpdateOnAboutActivityCreate();
        boolean autoCheckUpdateOnWiFiConnected = isAutoCheckUpdateOnWiFiConnected();
        long autoCheckUpdateAlarmTime = getAutoCheckUpdateByTime();

        // When background update is off, every automatic trigger is turned off: the launch check
        // and the Wi-Fi check become false, and the interval becomes -1, which
        // setAutoCheckUpdateAlarm treats as no alarm.
        if (!isEnableBgUpdate) {
            if (autoCheckUpdateOnAboutActivityCreate) {
                Log.e(TAG, "commit: auto_check_update_on_about_create should be false when row or cmcc.");
                autoCheckUpdateOnAboutActivityCreate(false);
            }
            if (autoCheckUpdateOnWiFiConnected) {
                Log.e(TAG, "commit: auto_check_update_on_wifi_connected should be false when row or cmcc.");
                autoCheckUpdateOnWiFiConnected(false);
            }
            if (autoCheckUpdateAlarmTime > 0) {
                Log.e(TAG, "commit: auto_check_update_alarm_time < 0 when row or cmcc.");
                autoCheckUpdateByTime(-1);
            }
        }


        // A non-online version never shows the check-update entry.
        if (!isOnlineVersion) {
            if (isShowCheckUpdate()) {
                Log.e(TAG, "checkConfigs: CheckUpdate is invisible");
                showCheckUpdate(false);
            }
        }

        // When row is true, feedback is hidden and the three social fields are stored empty, which
        // is also what their getters return when unset.
        if (row) {// row ,close the Feedback
            if (isShowFeedback()) {
                Log.e(TAG, "checkConfigs: Feedback is invisible");
                showFeedback(false);
            }
        }
        if (row) {
            QQGroup("");
            weibo("");
            weixin("");
        }

        // isShowCheckUpdate reads the stored file, not the correction queued just above, but that
        // case is already covered by the !isOnlineVersion test.
        if (!isOnlineVersion || !isShowCheckUpdate()) {
            autoCheckUpdateOnAboutActivityCreate(false);
        }

        // clean duplicate
        checkSubApps();


        // Writes every correction from this method, including the cleaned sub-app list, in one
        // apply.
        editor().apply();
    }


    /**
     * Drops duplicates and the app's own package while keeping the first occurrence and the order.
     * With own package com.a, the list [com.b, com.a, com.b, com.c] becomes [com.b, com.c]. The
     * list is copied into an ArrayList so that removal never touches the list getSubApps returned.
     */
    private void checkSubApps() {
        ArrayList<String> subApps = new ArrayList<String>();
        subApps.addAll(getSubApps());
        HashSet<String> checkUpdates = new HashSet<String>();
        checkUpdates.add(mContext.getPackageName());
        for (Iterator<String> iterator = subApps.iterator(); iterator.hasNext(); ) {
            String packageName = iterator.next();
            if (checkUpdates.contains(packageName)) {
                Log.d(TAG, "checkConfigs: remove duplicate " + packageName);
                iterator.remove();
            } else {
                checkUpdates.add(packageName);
            }
        }
        subApps(subApps);
    }


    public AboutConfig website(String website) {
        editor().putString(PREF_WEBSITE, website);
        return this;
    }

    public String getWebSite() {
        return mSharedPreferences.getString(PREF_WEBSITE, "");
    }


    /**
     * Any other value, including null, is logged and stored as THEME_LIGHT; for example "blue" is
     * stored as "light".
     */
    public AboutConfig theme(String theme) {
        if (!THEME_DARK.equals(theme) && !THEME_LIGHT.equals(theme)) {
            Log.e(TAG, "theme: ONLY THEME_LIGHT or THEME_DARK");
            theme = THEME_LIGHT;
        }
        editor().putString(PREF_THEME, theme);
        return this;
    }

    public String getTheme() {
        return mSharedPreferences.getString(PREF_THEME, THEME_LIGHT);
    }


    public AboutConfig actionBarTheme(int theme) {
        editor().putInt(PREF_ACTIONBAR_THEME, theme);
        return this;
    }

    public int getActionBarTheme() {
        return mSharedPreferences.getInt(PREF_ACTIONBAR_THEME, -1);
    }


    @Deprecated
    public AboutConfig row(boolean row) {
        editor().putBoolean(PREF_ROW, row);
        return this;
    }

    public boolean isRow() {
        return mSharedPreferences.getBoolean(PREF_ROW, ROW_BY_DEFAULT);
    }


    @Deprecated
    public AboutConfig cta(boolean cta) {
        editor().putBoolean(PREF_CTA, cta);
        return this;
    }

    public boolean isCTA() {
        return mSharedPreferences.getBoolean(PREF_CTA, CTA_BY_DEFAULT);
    }


    /**
     * Unlike the other setters, this one applies the whole pending editor immediately, so edits
     * already queued in it are written at the same moment.
     */
    @Deprecated
    public AboutConfig backgroundDataEnable(boolean backgroundDataEnable) {
        editor().putBoolean(PREF_BACKGROUND_DATA_ENABLE, backgroundDataEnable).apply();
        return this;
    }


    public boolean isBackgroundDataEnabled() {
        return mSharedPreferences.getBoolean(PREF_BACKGROUND_DATA_ENABLE, BACKGROUND_DATA_ENABLE_BY_DEFAULT);
    }


    public AboutConfig showFeedback(boolean showFeedback) {
        editor().putBoolean(PREF_SHOW_FEEDBACK, showFeedback);
        return this;
    }

    public boolean isShowFeedback() {
        return mSharedPreferences.getBoolean(PREF_SHOW_FEEDBACK, true);
    }


    public AboutConfig showCheckUpdate(boolean showCheckUpdate) {
        editor().putBoolean(PREF_SHOW_CHECK_UPDATE, showCheckUpdate);
        return this;
    }

    public boolean isShowCheckUpdate() {
        return mSharedPreferences.getBoolean(PREF_SHOW_CHECK_UPDATE, true);
    }


    @Deprecated
    public AboutConfig cmcc(boolean cmcc) {
        editor().putBoolean(PREF_CMCC, cmcc);
        return this;
    }

    public boolean isCmcc() {
        return mSharedPreferences.getBoolean(PREF_CMCC, CMCC_BY_DEFAULT);
    }


    public AboutConfig autoCheckUpdateOnAboutActivityCreate(boolean enable) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, enable);
        return this;
    }

    /**
     * Defaults to true, so an about screen checks on launch unless checkConfigs or a caller turns
     * this off.
     */
    public boolean isAutoCheckUpdateOnAboutActivityCreate() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, true);
    }


    public AboutConfig autoCheckUpdateOnWiFiConnected(boolean enable) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, enable);
        return this;
    }

    /**
     * Defaults to false, while the Wi-Fi-only restriction below defaults to true.
     */
    public boolean isAutoCheckUpdateOnWiFiConnected() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, false);
    }

    public AboutConfig autoCheckUpdateOnlyWiFi(boolean enable) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, enable);
        return this;
    }

    public boolean isAutoCheckUpdateOnlyWiFi() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, true);
    }

    public AboutConfig channel(String channel) {
        editor().putString(PREF_CHANNEL, channel);
        return this;
    }

    /**
     * Returns "all" when no channel was ever stored.
     */
    public String getChannel() {
        return mSharedPreferences.getString(PREF_CHANNEL, "all");
    }


    /**
     * Replaces the whole sub-app list with a one-item list, so any earlier entries are discarded.
     */
    @Deprecated
    public AboutConfig secondCheckUpdateApp(String secondPackageName) {
        subApps(Collections.singletonList(secondPackageName));
        return this;
    }

    @Deprecated
    public String getSecondCheckUpdateAppPackageName() {
        List<String> subApps = getSubApps();
        if (subApps != null && !subApps.isEmpty()) {
            return subApps.get(0);
        }
        return "";
    }

    /**
     * Stored as one comma-joined string, so a name containing a comma would come back as two
     * entries when read.
     */
    public AboutConfig subApps(List<String> subApps) {
        editor().putString(PREF_SUB_APPS, mCollectionHelper.join(subApps, ","));
        return this;
    }


    /**
     * A missing key yields Collections.emptyList, which is immutable; a caller that needs to
     * modify the result must copy it first.
     */
    public List<String> getSubApps() {
        String packageNames = mSharedPreferences.getString(PREF_SUB_APPS, null);
        if (packageNames == null) {
            return Collections.emptyList();
        }
        return mCollectionHelper.split(packageNames, ",");
    }


    public AboutConfig enableBgUpdate(boolean enableBgUpdate) {
        editor().putBoolean(PREF_BGUPDATE_ENABLED, enableBgUpdate);
        return this;
    }

    public boolean isBgUpdateEnabled() {
        return mSharedPreferences.getBoolean(PREF_BGUPDATE_ENABLED, true);
    }


    public AboutConfig setOnlineVersion(boolean isOnlineVersion) {
        editor().putBoolean(PREF_ONLINE_VERSION, isOnlineVersion);
        return this;
    }

    public boolean isOnlineVersion() {
        return mSharedPreferences.getBoolean(PREF_ONLINE_VERSION, true);
    }


    /**
     * Static and not persisted: one adapter is shared by every AboutConfig instance and lasts only
     * as long as the process.
     */
    public static void setChannelAdapter(IChannelAdapter adapter) {
        mChannelAdapter = adapter;
    }

    static IChannelAdapter mChannelAdapter = null;

    public static IChannelAdapter getChannelAdapter() {
        return mChannelAdapter;
    }


    public AboutConfig appIcon(int appIcon) {
        editor().putInt(PREF_APP_ICON, appIcon);
        return this;
    }


    public int getAppIcon() {
        return mSharedPreferences.getInt(PREF_APP_ICON, -1);
    }


    public AboutConfig updateNotificationSmallIcon(int icon) {
        editor().putInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, icon);
        return this;
    }

    /**
     * Falls back to a drawable bundled with the app when no icon was stored.
     */
    public int getUpdateNotificationSmallIcon() {
        return mSharedPreferences.getInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, R.drawable.ab_ic_notification_update_downoad);
    }


    public AboutConfig email(String email) {
        editor().putString(PREF_EMAIL, email);
        return this;
    }


    public String getEmail() {
        return mSharedPreferences.getString(PREF_EMAIL, "");
    }


    public AboutConfig QQGroup(String qqGroup) {
        editor().putString(PREF_QQ_GROUP, qqGroup);
        return this;
    }


    public String getQQGroup() {
        return mSharedPreferences.getString(PREF_QQ_GROUP, "");
    }


    public AboutConfig weibo(String weibo) {
        editor().putString(PREF_WEIBO, weibo);
        return this;
    }


    public String getWeibo() {
        return mSharedPreferences.getString(PREF_WEIBO, "");
    }


    public AboutConfig weiboUrl(String weibo) {
        editor().putString(PREF_WEIBO_URL, weibo);
        return this;
    }


    public String getWeiboUrl() {
        return mSharedPreferences.getString(PREF_WEIBO_URL, "");
    }


    public String getWeixin() {
        return mSharedPreferences.getString(PREF_WEIXIN, "");
    }


    public AboutConfig weixin(String winxin) {
        editor().putString(PREF_WEIXIN, winxin);
        return this;
    }

    public String getBBS() {
        return mSharedPreferences.getString(PREF_BBS, "");
    }


    public AboutConfig BBS(String bbs) {
        editor().putString(PREF_BBS, bbs);
        return this;
    }

    /**
     * AlarmManager cancels by matching PendingIntent, so this removes only an alarm created with
     * the intent built below.
     */
    void cancelAutoCheckUpdateAlarm() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAutoCheckUpdateAlarmPendingIntent());
    }

    /**
     * The action, target package, request code and flags are all fixed, so every call yields a
     * matching PendingIntent for setting and cancelling. Setting the package keeps the broadcast
     * inside this app.
     */
    private PendingIntent getAutoCheckUpdateAlarmPendingIntent() {
        Intent intent = new Intent(ACTION_AUTO_CHECK_UPDATE_ALARM);
        intent.setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, 12, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels first so that at most one repeating alarm exists. The interval is in milliseconds,
     * and the first run comes one interval from now: 3,600,000 fires after an hour and then
     * hourly. Zero or any negative value leaves no alarm. ELAPSED_REALTIME does not wake the device.
     */
    void setAutoCheckUpdateAlarm() {
        cancelAutoCheckUpdateAlarm();
        long repeatTimes = getAutoCheckUpdateByTime();
        if (repeatTimes > 0) {
            Log.d(TAG, "setAutoCheckUpdateAlarm");
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + repeatTimes, repeatTimes,
                    getAutoCheckUpdateAlarmPendingIntent());
        }
    }


    /**
     * The interval is in milliseconds. Zero or a negative value means no alarm from the next
     * commit on.
     */
    public AboutConfig autoCheckUpdateByTime(long repeatTimes) {
        editor().putLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, repeatTimes);
        return this;
    }

    /**
     * The default of -1 means there is no timed check until a positive interval is stored.
     */
    public long getAutoCheckUpdateByTime() {
        return mSharedPreferences.getLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, -1);
    }


    public AboutConfig minCheckIntervalTime(long minCheckIntervalTime) {
        editor().putLong(PREF_MIN_CHECK_INTERVAL, minCheckIntervalTime);
        return this;
    }

    public long getMinCheckIntervalTime() {
        // 1000*60*60*24 is 86,400,000 ms; it is computed in int, which holds it easily, and then
        // widened to long.
        return mSharedPreferences.getLong(PREF_MIN_CHECK_INTERVAL, 1000 * 60 * 60 * 24);// default 1 day
    }


    /**
     * Wipes every stored key. SharedPreferences performs clear before any puts in the same editor,
     * so values already queued there are still written.
     */
    public void clean() {
        editor().clear().apply();
    }


    /**
     * The action the alarm broadcasts; a receiver must register for exactly this string.
     */
    public static final String ACTION_AUTO_CHECK_UPDATE_ALARM = "android.intent.action.START_SUS_Update";


    public static final String SHARED_PREFERENCES_NAME = "about_config";

    public static final String PREF_ROW = "row";
    public static final String PREF_CTA = "cta";
    public static final String PREF_BACKGROUND_DATA_ENABLE = "background_data_enable";

    /**
     * MUST be one of {@link #THEME_LIGHT} or {@link #THEME_DARK}
     *
     * @see AboutConfig#theme(String)
     * @see AboutConfig#THEME_LIGHT
     * @see AboutConfig#THEME_DARK
     */
    public static final String PREF_THEME = "theme";
    public static final String PREF_ACTIONBAR_THEME = "actionbar_theme";
    public static final String THEME_LIGHT = "light";
    public static final String THEME_DARK = "dark";


    public static final String PREF_SHOW_CHECK_UPDATE = "show_check_update";
    public static final String PREF_SHOW_FEEDBACK = "show_feedback";

    public static final String PREF_CMCC = "cmcc";

    /**
     * Online version; when false the check-update entry is hidden.
     */
    public static final String PREF_ONLINE_VERSION = "online_version";


    /**
     * {@value #PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE}
     * 是否在 AboutActivity 启动时自动后台检测更新
     */
    public static final String PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE = "auto_check_update_on_about_activity_create";

    /**
     * {@value #PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED}
     * 是否在 wifi 连接时自动更新
     */
    public static final String PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED = "auto_check_update_on_wifi_connected";
    public static final String PREF_AUTO_CHECK_UPDATE_ONLY_WIFI = "auto_check_update_only_wifi";

    /**
     * {@value #PREF_AUTO_CHECK_UPDATE_ALARM_TIME}
     * 定时更新间隔
     */
    public static final String PREF_AUTO_CHECK_UPDATE_ALARM_TIME = "auto_check_update_alarm_time";

    public static final String PREF_BGUPDATE_ENABLED = "bgupdate_enabled";

    public static final String PREF_CHANNEL = "channel";
    public static final String PREF_SECOND_CHECK_UPDATE_APP = "second_package_name";
    public static final String PREF_SUB_APPS = "sub_apps";

    public static final String PREF_APP_ICON = "app_icon";

    /**
     * {@value #PREF_UPDATE_NOTIFICATION_SMALL_ICON} 更新状态栏 右边少的图标
     */
    public static final String PREF_UPDATE_NOTIFICATION_SMALL_ICON = "icon_update_status_bar";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_QQ_GROUP = "qq_group";
    public static final String PREF_WEIBO = "weibo";
    public static final String PREF_WEIBO_URL = "weibo_url";
    /**
     * The stored key is spelled "winxin"; changing it would stop values already stored under it
     * from being read.
     */
    public static final String PREF_WEIXIN = "winxin";
    public static final String PREF_WEBSITE = "website";
    public static final String PREF_MIN_CHECK_INTERVAL = "min_check_interval_time";
    /**
     * {@value #PREF_BBS} 论坛
     */
    public static final String PREF_BBS = "bbs";

    /**
     * Evaluated once when the class loads; used only as fallbacks when the matching key was never
     * stored.
     */
    public static final boolean ROW_BY_DEFAULT = BuildFlags.isRow();
    public static final boolean CMCC_BY_DEFAULT = BuildFlags.isCmcc();
    public static final boolean CTA_BY_DEFAULT = BuildFlags.isCta();
    public static final boolean BACKGROUND_DATA_ENABLE_BY_DEFAULT = BuildFlags.isBackgroundDataEnabled();


}
