/*
 * Persists one package's update state in a private SharedPreferences file named "about_update_"
 * plus the package name, so helpers built for different packages never share keys. The cached
 * query answer is stored as Gson JSON together with its fetch time, and the two are cleared
 * together; version codes, the prompt switch, the per-type dismissal flags and the last check time
 * are plain typed entries. Every setter writes with apply(), so later reads on the same
 * preferences see the value at once while the disk write happens in the background.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lenovo.lenovoabout.utils.UpdateInfo;

/**
 * The update choices and results remembered for one package: the last query answer, the versions
 * found and announced, the "don't prompt again" choices and the last check time.
 */
public class UpdatePrefHelper {
    static final String KEY_LAST_UPDATE_INFO = "last_update_info";
    static final String KEY_LAST_UPDATE_INFO_TIME = "last_update_info_time";
    static final String KEY_LAST_UPDATE_VERSION_CODE = "last_update_version_code";
    static final String KEY_LAST_PROMPT_VERSION_CODE = "last_prompt_version_code";
    static final String KEY_PROMPT_NEW_VERSION = "prompt_new_version";
    static final String KEY_LAST_CHECK_TIME = "last_check_update_time";
    /**
     * Used as a prefix with the prompt type appended, so a type "x" is stored under
     * "cmcc_dont_prompt_x" and each type keeps its own flag.
     */
    static final String KEY_CMCC_DONT_PROMPT = "cmcc_dont_prompt_";
    static final String KEY_BACKGROUND_DATA_DONT_PROMPT = "background_data_dont_prompt";

    SharedPreferences prefs;

    public UpdatePrefHelper(Context context) {
        // Ties the helper to the calling app's own package file.
        this(context, context.getPackageName());
    }

    public UpdatePrefHelper(Context context, String packageName) {
        prefs = context.getSharedPreferences("about_update_" + packageName, Context.MODE_PRIVATE);
    }

    public UpdateInfo getLastUpdateInfo() {
        String json = prefs.getString(KEY_LAST_UPDATE_INFO, null);
        // Returns null both when nothing was stored and when the stored JSON no longer parses into
        // UpdateInfo, so callers treat a corrupt entry like an empty one.
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UpdateInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setLastUpdateInfo(UpdateInfo updateInfo) {
        prefs.edit().putString(KEY_LAST_UPDATE_INFO, new Gson().toJson(updateInfo)).apply();
    }

    public void clearLastLastUpdateInfo() {
        // Removes the info and its fetched time in one edit, so one is never left without the
        // other.
        prefs.edit().remove(KEY_LAST_UPDATE_INFO).remove(KEY_LAST_UPDATE_INFO_TIME).apply();
    }

    public void setLastUpdateInfoFetchedTime(long time) {
        prefs.edit().putLong(KEY_LAST_UPDATE_INFO_TIME, time).apply();
    }

    public int getLastUpdateVersionCode() {
        // 0 when no version code was ever stored.
        return prefs.getInt(KEY_LAST_UPDATE_VERSION_CODE, 0);
    }

    public void setLastUpdateVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_LAST_UPDATE_VERSION_CODE, versionCode).apply();
    }

    public int getLastPromtVersionCode() {
        // The default here is -1, unlike the 0 default of getLastUpdateVersionCode, so "never
        // prompted" differs from any stored code.
        return prefs.getInt(KEY_LAST_PROMPT_VERSION_CODE, -1);
    }

    public void setLastPromtVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_LAST_PROMPT_VERSION_CODE, versionCode).apply();
    }

    /** Whether new versions are announced at all (the dialog's checkbox); on by default. */
    public boolean isPromtNewVersion() {
        return prefs.getBoolean(KEY_PROMPT_NEW_VERSION, true);
    }

    public void setPromtNewVersion(boolean prompt) {
        prefs.edit().putBoolean(KEY_PROMPT_NEW_VERSION, prompt).apply();
    }

    /** -1 when never checked. */
    public long getLastCheckUpdateTime() {
        return prefs.getLong(KEY_LAST_CHECK_TIME, -1);
    }

    public void setLastCheckUpdateTime(long time) {
        prefs.edit().putLong(KEY_LAST_CHECK_TIME, time).apply();
    }

    public boolean isCmccDontPromt(String promptType) {
        return prefs.getBoolean(KEY_CMCC_DONT_PROMPT + promptType, false);
    }

    /**
     * Within this class the flag can only be set to true, never cleared; the same holds for
     * setBackGroundDataDontPromt.
     */
    public void setCmccDontPromt(String promptType) {
        prefs.edit().putBoolean(KEY_CMCC_DONT_PROMPT + promptType, true).apply();
    }

    public boolean isBackGroundDataDontPromt() {
        return prefs.getBoolean(KEY_BACKGROUND_DATA_DONT_PROMPT, false);
    }

    public void setBackGroundDataDontPromt() {
        prefs.edit().putBoolean(KEY_BACKGROUND_DATA_DONT_PROMPT, true).apply();
    }
}
