/*
 * Acts as a launch trampoline. It logs display details, then forwards by intent action to the pad
 * navigation activity or the phone bootstrap activity, and finishes itself. If the app is already
 * quitting, it finishes without forwarding.
 */
package com.lenovo.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lenovo.music.MusicApp;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

public class LeAppLoadingActivity extends Activity {
    private Bundle voiceExtras = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.info("Bootstrap", "[LeAppLoadingActivity.onCreate()]");
		if (MusicUtils.isQuiting()) {
			finish();
			return;
		}

        Intent intent = getIntent();
        // Captures the voice extras bundle from the launch intent so they can be passed to the
        // next activity.
        voiceExtras = (Bundle) intent.getExtra("levoice");
		logDeviceInfo();
		startNextActivity(false);
	}

	@Override
	protected void onDestroy() {
		LogHelper.info("Bootstrap", "[LeAppLoadingActivity.onDestroy()]");
		super.onDestroy();
	}

	private void startNextActivity(boolean hasAnimation) {
		final Intent intent = getIntent();
		Intent newIntent = null;
		if (MusicUtils.isPadProduct()) {
			newIntent = new Intent();
			newIntent.setAction("com.lenovo.music.activity.pad.NavigationActivity");
		} else {
			newIntent = new Intent();
			// REORDER_TO_FRONT brings an existing instance of the phone activity forward instead
			// of stacking a new one.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			newIntent.setAction("com.lenovo.music.activity.phone.BootstrapActivityForPhone");
            // The voice extras are forwarded only on the phone path; the pad intent carries no
            // extras.
            if (voiceExtras != null) {
                newIntent.putExtra("levoice",voiceExtras);
            }
		}
		startActivity(newIntent);
		finish();
	}

	private void logDeviceInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String screenSize;
		// The larger dimension always comes first, so the string does not depend on orientation.
		// For example, a 1080x1920 portrait display logs "1920x1080".
		if (metrics.widthPixels > metrics.heightPixels) {
			screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		} else {
			screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
		}

		LogHelper.notice("MusicDeviceInfo",
				"[printDeviceInfo()] <version="
						+ MusicApp.getAppEnvironment().getVersionName(this)
						+ ", screenSize=" + screenSize
						+ ", density=" + metrics.density
						+ ", densityDpi=" + metrics.densityDpi + ">");
	}
}
