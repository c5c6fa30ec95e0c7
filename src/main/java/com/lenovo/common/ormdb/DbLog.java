package com.lenovo.common.ormdb;

/**
 * Receiver of the ORM's log lines; LogUtil.DefaultLog sends them to android.util.Log.
 */
public interface DbLog {

	void log(String tag, String msg);

	void error(String tag, String msg, Throwable tr);

	void error(String tag, String msg);
}
