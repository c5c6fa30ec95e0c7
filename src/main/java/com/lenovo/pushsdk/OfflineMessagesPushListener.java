package com.lenovo.pushsdk;

/**
 * Gets the messages that arrive together (sent while the app was away) in one call; without it
 * each goes to PushMessageCallback.onMessage.
 */
public interface OfflineMessagesPushListener {
	void onOfflineMessages(String[] msgids, String[] msgs, long[] timestamps);
}
