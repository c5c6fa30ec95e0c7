package com.lenovo.pushservice.message;

public enum LPNetStateMonitor$NetState {
	CONNECTED, DISCONNECTED
}
