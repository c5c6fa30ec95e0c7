package com.lenovo.pushservice.message;

/**
 * Gets the result of an anonymous token request; authInfo is null when ret is not 0.
 */
public interface LPAnonTokenHandler$GetAnonTokenCallback {
	void processGetAnonTokenResult(int ret, String msg, LPAuthManager.TcpAuthInfo authInfo);
}
