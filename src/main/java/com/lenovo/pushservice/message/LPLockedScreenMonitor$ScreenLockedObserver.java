package com.lenovo.pushservice.message;

public interface LPLockedScreenMonitor$ScreenLockedObserver {
	void onScreenUnlock();
}
