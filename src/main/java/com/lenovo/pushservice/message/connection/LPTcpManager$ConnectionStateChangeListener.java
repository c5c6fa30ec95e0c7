package com.lenovo.pushservice.message.connection;

public interface LPTcpManager$ConnectionStateChangeListener {
	void onConnectionStateChanged(LPTcpManager$ConnectionStateChangeListener$State state);
}
