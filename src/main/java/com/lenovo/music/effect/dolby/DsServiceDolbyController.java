/*
 * Binds to the DS service as soon as it is built and unbinds on stop. While connected, it
 * publishes the DsClient to SoundDolbyProfilePreference's static field. The bound flag is set when
 * a bind is requested and also by the connection callbacks. Start keeps the base empty body.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;
import android.dolby.DsClient;
import android.dolby.IDsClientEvents;

public class DsServiceDolbyController extends BaseDolbyController {
	private DsClient dsClient = null;
	private boolean bound = false;
	private SoundDolbyProfilePreference profilePreference = null;

	public DsServiceDolbyController(Context context, int sessionId) {

		super(context);

		if (getContext() != null) {
			initDsClient();
		}
	}

	/**
	 * Building the preference here runs its constructor, which loads the shared font before any
	 * list rows are drawn.
	 */
	private void initDsClient() {
		profilePreference = new SoundDolbyProfilePreference(getContext());

		dsClient = new DsClient();

		IDsClientEvents mDsListener = new IDsClientEvents() {

			@Override
			public void onDsOn(boolean isDsOn) {
			}

			@Override
			public void onProfileSettingsChanged(int profileNumber) {

			}

			@Override
			public void onProfileSelected(int profileNumber) {

			}

			@Override
			public void onProfileNameChanged(int profileNumber, String profileName) {
			}

			@Override
			public void onEqSettingsChanged(int profile, int preset) {
			}

			@Override
			public void onClientDisconnected() {
				// Clearing the static client makes the preference's rows and click handlers skip
				// service calls until the next connect.
				bound = false;
				SoundDolbyProfilePreference.setDsClient(null);
			}

			@Override
			public void onClientConnected() {
				bound = true;
				SoundDolbyProfilePreference.setDsClient(dsClient);
			}
		};
		dsClient.setEventListener(mDsListener);

		if (getContext() != null) {
			dsClient.bindDsService(getContext());
			// bound is set right after the bind request, not on connect, so stop unbinds even if
			// the connect callback never arrived.
			bound = true;
		}
	}

	/**
	 * Only unbinds once a bind has been requested. bound is cleared first, so a second stop does nothing.
	 */
	protected void unbind() {
		if (bound) {
			bound = false;
			if (getContext() != null) {
				dsClient.unBindDsService(getContext());
			}
		}
	}

	@Override
	public void stop() {
		unbind();
	}
}
