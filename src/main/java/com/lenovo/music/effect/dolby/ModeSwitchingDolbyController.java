/*
 * Keeps the DS service's selected profile at 1, which the logs call music. On start it either
 * switches the profile directly, when a connection is recorded, or binds first. Each
 * onClientConnected callback then switches again. The clientConnected and dsOn flags change only
 * through listener callbacks, and currentProfile holds the last profile read back from the client.
 * Stop unbinds only while a connection is recorded.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;
import android.dolby.DsClient;
import android.dolby.IDsClientEvents;
import android.util.Log;

public class ModeSwitchingDolbyController extends BaseDolbyController {
	private DsClient dsClient;
	private boolean clientConnected = false;
	private boolean dsOn = false;

	private int currentProfile = 0;

	private static void log(String msg) {
		Log.d("DolbyControllerImplB2", msg);
	}

	public ModeSwitchingDolbyController(Context context, int sessionId) {
		super(context);

		if (getContext() != null) {
			initDsClient();
		}
	}

	private void setClientConnected(boolean isConnected) {
		clientConnected = isConnected;
		log("setDsClientConnected: " + clientConnected);
	}

	private boolean isClientConnected() {
		return clientConnected;
	}

	private void setDsOn(boolean isDsOn) {
		dsOn = isDsOn;
		log("setDsOn: " + dsOn);
	}

	private void initDsClient() {
		dsClient = new DsClient();

		IDsClientEvents mDsListener = new IDsClientEvents() {

			@Override
			public void onDsOn(boolean isDsOn) {
				setDsOn(isDsOn);
			}

			@Override
			public void onProfileSettingsChanged(int profileNumber) {

			}

			// The profileNumber argument is ignored and the profile is read again from the client.
			// A failed read leaves currentProfile unchanged.
			@Override
			public void onProfileSelected(int profileNumber) {
				try {
					currentProfile = dsClient.getSelectedProfile();
					log("onProfileSelected: cur profile: " + currentProfile);
				} catch (Exception e) {
					log("onProfileSelected: DsClient failed to getSelectedProfile!");
				}
			}

			@Override
			public void onProfileNameChanged(int profileNumber, String profileName) {
			}

			@Override
			public void onEqSettingsChanged(int profile, int preset) {
			}

			@Override
			public void onClientDisconnected() {
				setClientConnected(false);
			}

			@Override
			public void onClientConnected() {
				setClientConnected(true);
				// Switching on connect completes a start that could only bind, because the profile
				// cannot be changed before a connection exists.
				switchToMusicMode();
			}
		};
		dsClient.setEventListener(mDsListener);
	}

	private void bind() {
		if (getContext() != null) {
			dsClient.bindDsService(getContext());
		}
	}

	private void unbind() {
		if (clientConnected) {
			if (getContext() != null) {
				dsClient.unBindDsService(getContext());
			}
		}
	}

	private void switchToMusicMode() {

		// Returns quietly when not connected; in that case start binds instead, and the switch
		// happens later in onClientConnected.
		if ((dsClient == null) || (!isClientConnected())) {
			return;
		}

		try {
			int curMode = dsClient.getSelectedProfile();
			// Example: with profile 3 selected, this calls setSelectedProfile(1) and logs "3->1".
			// With profile 1 already selected, nothing is sent.
			if (curMode == 1) {
				log("current mode is music, don't need to switch mode!");
			} else {
				dsClient.setSelectedProfile(1);
				log("switchToMusicMode succeed(" + curMode + "->1)!");
			}
		} catch (Exception e) {
			log("switchToMusicMode: failed to switchToMusicModeInternal!");
		}
	}

	@Override
	public void start() {
		if (isClientConnected()) {
			switchToMusicMode();
		} else {
			bind();
		}
	}

	@Override
	public void stop() {
		unbind();
	}
}
