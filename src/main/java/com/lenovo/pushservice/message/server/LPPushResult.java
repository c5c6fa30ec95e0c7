package com.lenovo.pushservice.message.server;

/**
 * Result code and message of a push operation.
 */
public class LPPushResult {
	public int ret;
	public String msg;

	public LPPushResult(int ret, String msg) {
		this.ret = ret;
		this.msg = msg;
	}

	public static LPPushResult getDefaultErrorResult() {
		return new LPPushResult(-1, "send fail");
	}
}
