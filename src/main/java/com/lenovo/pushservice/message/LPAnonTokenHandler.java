package com.lenovo.pushservice.message;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.pushservice.message.protocol.util.LPEncryptUtil;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPDevUtil;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTimerUtil;

/**
 * Gets the anonymous auth info the connection uses when no IM client authenticated: the push
 * server's address from the stored server info ("host:port"), the device id as user id and a
 * token made from it. Without a server address the request fails and is retried every
 * getTokenLooper milliseconds while pending.
 */
public class LPAnonTokenHandler {
	private final String TAG = LPAnonTokenHandler.class.getSimpleName();
	private final Context mContext;
	private final GetAnonTokenCallback callback;
	private boolean working;
	private boolean pending;
	private final Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			if (working && pending) {
				request();
			}
		}
	};

	public LPAnonTokenHandler(Context context, GetAnonTokenCallback callback) {
		mContext = context;
		this.callback = callback;
	}

	public void startWork() {
		working = true;
	}

	public void stopWork() {
		working = false;
		clearPending();
	}

	/** Answers on the main looper. */
	public void requestAnonToken() {
		working = true;
		pending = true;
		LPTimerUtil.cancel(mContext, requestTask);
		LPTimerUtil.run(mContext, requestTask);
	}

	public void clearPending() {
		pending = false;
		LPTimerUtil.cancel(mContext, requestTask);
	}

	/** Tries again after getTokenLooper. */
	public void onTokenFailed() {
		if (working && pending) {
			LPTimerUtil.cancel(mContext, requestTask);
			LPTimerUtil.runDelay(mContext, requestTask, PushConfig.dynamicConfig.getTokenLooper);
		}
	}

	private void request() {
		String server = LPLocalDataModel.getInstance(mContext).getServerInfo();
		int colon = server == null ? -1 : server.lastIndexOf(':');
		int port = colon < 0 ? 0 : parsePort(server.substring(colon + 1));
		if (port <= 0 || TextUtils.isEmpty(server.substring(0, colon))) {
			LPLogUtil.error(TAG, "no push server address: " + server);
			callback.processGetAnonTokenResult(-1, "no server", null);
			return;
		}
		String devid = LPDevUtil.getDevid(mContext);
		String token = LPEncryptUtil.md5(devid + mContext.getPackageName());
		callback.processGetAnonTokenResult(0, "ok",
				new LPAuthManager.TcpAuthInfo(server.substring(0, colon), port, token, devid, false));
	}

	private static int parsePort(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "working:" + working + " pending:" + pending;
	}

	/**
	 * Gets the result of an anonymous token request; authInfo is null when ret is not 0.
	 */
	public interface GetAnonTokenCallback {
		void processGetAnonTokenResult(int ret, String msg, LPAuthManager.TcpAuthInfo authInfo);
	}
}
