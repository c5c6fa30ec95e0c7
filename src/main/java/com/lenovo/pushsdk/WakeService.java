/*
 * Service that cannot be bound; each start broadcasts a client-wake action for this app's package,
 * then posts WakeDelayTask on the main looper one second later.
 */
package com.lenovo.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class WakeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		DebugLog.stack(getClass(), "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DebugLog.stack(getClass(), "onDestroy");
		super.onDestroy();
	}

	/**
	 * 广播唤醒本应用的客户端，1秒后执行延迟任务
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = "com.lenovo.action.push.CLIENT_WAKE." + getPackageName();
		DebugLog.stack(getClass(), "send:" + action);
		getApplicationContext().sendBroadcast(new Intent(action));
		new Handler(getMainLooper()).postDelayed(new WakeDelayTask(this), 1000L);
		// START_NOT_STICKY: the system will not recreate the service after killing it unless it is
		// started again.
		return Service.START_NOT_STICKY;
	}
}
