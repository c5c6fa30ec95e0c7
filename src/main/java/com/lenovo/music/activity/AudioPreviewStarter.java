/*
 * Copies its launch intent, data URI included, to start AudioPreviewActivity and then finishes; an
 * intent without data simply finishes. The dialog callbacks relaunch the preview on the positive
 * button and finish on dismiss.
 */
package com.lenovo.music.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

public class AudioPreviewStarter extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MusicUtils.adjustOrientation(this);
		Uri uri = getIntent().getData();
		LogHelper.verbose("AudioPreviewStarter", "[onCreate()] <uri=" + uri + ">");
		if (uri == null) {
			finish();
		} else {
			startPreview();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			LogHelper.verbose("AudioPreviewStarter", "onClick: BUTTON_POSITIVE");
			Intent i = new Intent(getIntent());
			i.setClass(this, AudioPreviewActivity.class);
			startActivity(i);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			LogHelper.verbose("AudioPreviewStarter", "onClick: BUTTON_NEGATIVE");
		} else {
			LogHelper.warn("AudioPreviewStarter",
					"undefined button on DRM consume dialog!");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	private void startPreview() {
		// Copying the intent keeps its data URI, action and extras; only the target class changes.
		Intent intent = new Intent(getIntent());
    	intent.setClass(this, AudioPreviewActivity.class);
		startActivity(intent);
		// Finishing at once keeps this screen off the back stack.
		finish();
	}
}
