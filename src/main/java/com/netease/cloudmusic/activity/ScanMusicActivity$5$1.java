/*
 * Confirm-button listener for the no-Wi-Fi warning that ScanMusicActivity$5 shows in mode 0; a
 * click lets matching go on over the current non-Wi-Fi network.
 */
package com.netease.cloudmusic.activity;

import android.content.Intent;
import android.view.View;

import com.netease.cloudmusic.service.LocalMusicMatchService;

class ScanMusicActivity$5$1 implements View.OnClickListener
{
    final ScanMusicActivity$5 outer;

    ScanMusicActivity$5$1(ScanMusicActivity$5 listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(final View view)
    {
        // The matching flag is set before the "resume" intent is sent, in the same order
        // ScanMusicActivity$5 uses on Wi-Fi.
        this.outer.outer.setMatching(true);
        final Intent intent = new Intent(this.outer.outer, LocalMusicMatchService.class);
        intent.setAction("resume");
        this.outer.outer.startService(intent);
    }
}
