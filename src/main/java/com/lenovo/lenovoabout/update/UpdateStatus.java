/*
 * Keeps one state object per package name in a static map, so every UpdateInspectorImpl and
 * UpdateDownloader for a package shares it. The state starts idle and moves to checking or
 * downloading. reset and markFinished both return it to idle.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

public class UpdateStatus {
    static HashMap<String, UpdateStatus> statusByPackage = new HashMap<String, UpdateStatus>();
    int state = 1;

    static final int STATE_IDLE = 1;
    static final int STATE_CHECKING = 2;
    static final int STATE_DOWNLOADING = 3;

    private UpdateStatus() {
    }

    /**
     * Creates and stores a status on first request, so later calls for the same name return that
     * same object.
     */
    public static UpdateStatus getStatus(String package_name) {
        UpdateStatus status = statusByPackage.get(package_name);
        if (status == null) {
            status = new UpdateStatus();
            statusByPackage.put(package_name, status);
        }
        return status;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public void markChecking() {
        state = STATE_CHECKING;
    }

    public void reset() {
        state = STATE_IDLE;
    }

    public void markDownloading() {
        state = STATE_DOWNLOADING;
    }

    public void markFinished() {
        state = STATE_IDLE;
    }

    public int getState() {
        return state;
    }
}
