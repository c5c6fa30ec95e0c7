package com.lenovo.pushservice.message.connection;

public enum LPTcpManager$ConnectionStateChangeListener$State {
	CONNECTING, CONNECTED, CLOSED
}
