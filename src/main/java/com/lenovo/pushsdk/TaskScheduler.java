package com.lenovo.pushsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Delayed tasks of the push client, on the main looper.
 */
class TaskScheduler {
	private static Handler handler;

	private static synchronized Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	static void schedule(Runnable task, long delay) {
		handler().postDelayed(task, delay);
	}

	static void cancel(Runnable task) {
		handler().removeCallbacks(task);
	}

	/** Drops every pending task. */
	static void destroy() {
		handler().removeCallbacksAndMessages(null);
	}
}
