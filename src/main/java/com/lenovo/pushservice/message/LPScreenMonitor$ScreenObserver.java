package com.lenovo.pushservice.message;

public interface LPScreenMonitor$ScreenObserver {
	void onScreenStateChange(boolean screenOn);
}
