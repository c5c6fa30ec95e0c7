package com.lenovo.pushsdk;

import com.lenovo.pushservice.util.LPLogUtil;

/**
 * Log output of the push client; a tag may be a String or a Class.
 */
class DebugLog {
	static void log(Object tag, String msg) {
		LPLogUtil.log(tag, msg);
	}

	static void stack(Object tag, String msg) {
		LPLogUtil.stack(tag, msg);
	}

	static void error(Object tag, String msg) {
		LPLogUtil.error(tag, msg);
	}

	static void error(Object tag, String msg, Throwable e) {
		LPLogUtil.error(tag, msg, e);
	}
}
