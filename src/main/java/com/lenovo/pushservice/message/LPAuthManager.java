package com.lenovo.pushservice.message;

import android.content.Context;

/**
 * Holds the auth info the connection runs with (current) and the last anonymous one.
 */
public class LPAuthManager {
	private final Context mContext;
	private LPAuthManager$TcpAuthInfo curAuthInfo;
	private LPAuthManager$TcpAuthInfo anonAuthInfo;

	public LPAuthManager(Context context) {
		mContext = context;
	}

	public synchronized LPAuthManager$TcpAuthInfo getCurAuthInfo() {
		return curAuthInfo;
	}

	/** An anonymous (not imGet) info is also kept as the anonymous one. */
	public synchronized void setCurAuthInfo(LPAuthManager$TcpAuthInfo authInfo) {
		curAuthInfo = authInfo;
		if (authInfo != null && !authInfo.imGet) {
			anonAuthInfo = authInfo;
		}
	}

	public synchronized LPAuthManager$TcpAuthInfo getAnonAuthInfo() {
		return anonAuthInfo;
	}

	public synchronized void reset() {
		curAuthInfo = null;
		anonAuthInfo = null;
	}

	@Override
	public String toString() {
		return "cur:" + curAuthInfo + " anon:" + anonAuthInfo;
	}
}
