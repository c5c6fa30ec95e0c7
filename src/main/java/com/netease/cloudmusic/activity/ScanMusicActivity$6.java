/*
 * Close-panel click handler: in both modes it hides the match panel, and in mode 0 it also clears
 * the static LocalMusicMatchService.lastResult.
 */
package com.netease.cloudmusic.activity;

import android.view.View;

import com.netease.cloudmusic.service.LocalMusicMatchService;

class ScanMusicActivity$6 implements View.OnClickListener
{
    final ScanMusicActivity outer;

    ScanMusicActivity$6(ScanMusicActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.outer.mode == 0) {
            this.outer.showMatchPanel(false);
            LocalMusicMatchService.lastResult = null;
        }
        else if (this.outer.mode == 1) {
            this.outer.showMatchPanel(false);
        }
    }
}
