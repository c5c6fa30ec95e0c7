/*
 * Contract for update checking on one app: switching prompts on and off, forcing prompts, starting
 * a check and reading the app's package details.
 */
package com.lenovo.lenovoabout.update;

public interface UpdateInspector {
	public void setUpdateEnabled(boolean enable);
    public void checkUpdate(boolean showNotification, boolean showDialog);
    public void setForceUpdate(boolean force);
    public void enableUpdatePrompt();
    public void disableUpdatePrompt();
    public AppInfo getAppInfo();
}
