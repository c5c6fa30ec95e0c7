/*
 * Notified when the shared current path changes, with state code and paths.
 */
package com.lenovo.music.ui.phone.file;

public interface FsStateObserver {
	void onStateChanged(int state, String oldPath, String path);
}
