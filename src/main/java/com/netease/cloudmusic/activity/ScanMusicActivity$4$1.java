/*
 * Confirm-button listener for the mode 0 cancel dialog: a click sends a "stop" action to
 * LocalMusicMatchService through startService.
 */
package com.netease.cloudmusic.activity;

import android.content.Intent;
import android.view.View;

import com.netease.cloudmusic.service.LocalMusicMatchService;

class ScanMusicActivity$4$1 implements View.OnClickListener
{
    final ScanMusicActivity$4 outer;

    ScanMusicActivity$4$1(ScanMusicActivity$4 listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(final View view)
    {
        // outer.outer reaches the activity through the listener that built the dialog, and it
        // serves as the intent's context.
        final Intent intent = new Intent(this.outer.outer, LocalMusicMatchService.class);
        intent.setAction("stop");
        this.outer.outer.startService(intent);
    }
}
