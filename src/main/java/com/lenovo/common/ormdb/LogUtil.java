/*
 * Routes log output to a replaceable DbLog. By default it uses Android's Log, at debug level for
 * log and error level for error.
 */
package com.lenovo.common.ormdb;

import android.util.Log;

class LogUtil {

	private static DbLog sDbLog = new DefaultLog();

	public static void setLog(DbLog log) {
		// Null is ignored, so sDbLog is never null and the logging calls need no check.
		if(log != null) {
			sDbLog = log;
		}
	}

	static void log(String tag, String msg) {
		sDbLog.log(tag, msg);
	}

	static void error(String tag, String msg, Throwable tr) {
		sDbLog.error(tag, msg, tr);
	}

	static void error(String tag, String msg) {
		sDbLog.error(tag, msg);
	}

	static class DefaultLog implements DbLog {

		@Override
		public void log(String tag, String msg) {
			Log.d(tag, msg);
		}

		@Override
		public void error(String tag, String msg, Throwable tr) {
			Log.e(tag, msg, tr);
		}

		@Override
		public void error(String tag, String msg) {
			Log.e(tag, msg);
		}
	}
}
