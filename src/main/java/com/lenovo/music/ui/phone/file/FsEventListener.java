/*
 * Callback for storage events, given as a numeric id with an untyped payload.
 */
package com.lenovo.music.ui.phone.file;

public interface FsEventListener {
	void onFsEvent(int eventId, Object eventData);
}
