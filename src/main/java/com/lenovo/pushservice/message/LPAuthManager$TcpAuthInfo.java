package com.lenovo.pushservice.message;

import android.text.TextUtils;

/**
 * Where and as whom the connection authenticates: server address, token, user id, and whether
 * the token came from an IM client's own auth (imGet) rather than an anonymous token.
 */
public class LPAuthManager$TcpAuthInfo {
	public String ip;
	public int port;
	public String token;
	public String userid;
	public boolean imGet;

	public LPAuthManager$TcpAuthInfo(String ip, int port, String token, String userid, boolean imGet) {
		this.ip = ip;
		this.port = port;
		this.token = token;
		this.userid = userid;
		this.imGet = imGet;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LPAuthManager$TcpAuthInfo)) {
			return false;
		}
		LPAuthManager$TcpAuthInfo other = (LPAuthManager$TcpAuthInfo) o;
		return port == other.port && imGet == other.imGet && TextUtils.equals(ip, other.ip)
				&& TextUtils.equals(token, other.token) && TextUtils.equals(userid, other.userid);
	}

	@Override
	public int hashCode() {
		return (ip + ":" + port + ":" + token + ":" + userid).hashCode();
	}

	@Override
	public String toString() {
		return ip + ":" + port + " (userid)" + userid + " (imGet)" + imGet;
	}
}
