/*
 * Lazily created, process-wide holder for scan filter settings stored in the 'scanSetting'
 * SharedPreferences file. Getters read booleans that default to true; setters write through one
 * shared editor and commit synchronously. The duration and MIME filters each have a plain flag and
 * an '_enabled' flag, kept under separate keys.
 */
package com.lenovo.music.business.media.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class ScanPreferences {

    private static ScanPreferences instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ScanPreferences(Context context) {
        prefs = context.getSharedPreferences("scanSetting",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's context creates the instance; contexts passed on later calls are ignored.
     */
    public static ScanPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ScanPreferences(context);
        }
        return instance;
    }

    // ----- get value -----
    public boolean isFilterDuration() {
        return prefs.getBoolean("filter_duration", true);
    }

    public boolean isFilterMimeType() {
        return prefs.getBoolean("filter_mimetype", true);
    }

    /**
     * MediaUtils.buildScanSelection reads this to decide whether to add the duration clause.
     */
    public boolean isFilterDurationEnabled() {
        return prefs.getBoolean("filter_duration_enabled", true);
    }
    
    /**
     * MediaUtils.buildScanSelection reads this to decide whether to exclude the midi and amr
     * types.
     */
    public boolean isFilterMimeTypeEnabled() {
        boolean isEnabled = true;
        isEnabled = prefs.getBoolean("filter_mimetype_enabled", true);
        return isEnabled ;
    }

    // ----- set value -----
    public void setFilterDuration(boolean filter) {
        Log.i("ScanPreferences", "setFilterDuration:" + filter);
        editor.putBoolean("filter_duration", filter);
        // commit writes on the calling thread before returning.
        editor.commit();
    }

    public void setFilterMimeType(boolean filter) {
        Log.i("ScanPreferences", "setFilterMimeType:" + filter);
        editor.putBoolean("filter_mimetype", filter);
        editor.commit();
    }

    public void setFilterDurationEnabled(boolean enabled) {
        Log.i("ScanPreferences", "setEnabledFilterDuration:" + enabled);
        editor.putBoolean("filter_duration_enabled", enabled);
        editor.commit();
    }

    public void setFilterMimeTypeEnabled(boolean enabled) {
        Log.i("ScanPreferences", "setEnabledFilterMimeType:" + enabled);
        editor.putBoolean("filter_mimetype_enabled", enabled);
        editor.commit();
    }
}
