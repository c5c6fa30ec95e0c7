// Stand-in for the feedback SDK's task manager (com.lenovo.RPSFeedback.sdk.task.TaskManager), which
// no registry serves; only its device-information holder is used.
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;

public class TaskManager {
    private static final LocalConfigManager localConfigManager = new LocalConfigManager();

    public static LocalConfigManager getLocalCfgMgr() {
        return localConfigManager;
    }
}
