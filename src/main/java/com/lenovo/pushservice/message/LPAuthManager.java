package com.lenovo.pushservice.message;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds the auth info the connection runs with (current) and the last anonymous one.
 */
public class LPAuthManager {
	private final Context mContext;
	private TcpAuthInfo curAuthInfo;
	private TcpAuthInfo anonAuthInfo;

	public LPAuthManager(Context context) {
		mContext = context;
	}

	public synchronized TcpAuthInfo getCurAuthInfo() {
		return curAuthInfo;
	}

	/** An anonymous (not imGet) info is also kept as the anonymous one. */
	public synchronized void setCurAuthInfo(TcpAuthInfo authInfo) {
		curAuthInfo = authInfo;
		if (authInfo != null && !authInfo.imGet) {
			anonAuthInfo = authInfo;
		}
	}

	public synchronized TcpAuthInfo getAnonAuthInfo() {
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

	/**
	 * Where and as whom the connection authenticates: server address, token, user id, and whether
	 * the token came from an IM client's own auth (imGet) rather than an anonymous token.
	 */
	public static class TcpAuthInfo {
		public String ip;
		public int port;
		public String token;
		public String userid;
		public boolean imGet;

		public TcpAuthInfo(String ip, int port, String token, String userid, boolean imGet) {
			this.ip = ip;
			this.port = port;
			this.token = token;
			this.userid = userid;
			this.imGet = imGet;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TcpAuthInfo)) {
				return false;
			}
			TcpAuthInfo other = (TcpAuthInfo) o;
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
}
