/*
 * Hosts the push service: at create time it loads the stored server config, then starts the
 * messenger's work and announces itself by broadcast. Binding and unbinding go to the messenger,
 * and destroy stops it.
 */
package com.lenovo.pushservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.pushservice.message.LPServiceMessenger;
import com.lenovo.pushservice.model.LPLocalDataModel;

/**
 * The push service that client apps bind with the action com.lenovo.action.push.PUSHER; the work
 * is LPServiceMessenger's. On create it tells the clients with com.lenovo.action.push.SERVICE_CREATE.
 */
public class PushService extends Service {
	private LPServiceMessenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		// The config must be loaded before the messenger is built, so that its timers see the
		// stored values and not the defaults.
		PushConfig.dynamicConfig.reset(this, LPLocalDataModel.getInstance(this).getConfig());
		messenger = new LPServiceMessenger(this);
		messenger.startMission();
		sendBroadcast(new Intent("com.lenovo.action.push.SERVICE_CREATE"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start does not start the work a second time.
		if (!messenger.isStarted()) {
			messenger.startMission();
		}
		// START_STICKY asks the system to recreate the service after it is killed for memory.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		messenger.onUnbind(intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// The messenger's work is stopped before the base class tears the service down.
		messenger.stopMission();
		super.onDestroy();
	}
}
