/*
 * Confirm-button listener for the mode 1 stop dialog; a click asks the activity, reached through
 * the enclosing listener, to run the GET_IL_CANCEL upgrade action.
 */
package com.netease.cloudmusic.activity;

import android.view.View;

import com.netease.cloudmusic.service.upgrade.UpgradeAction;

class ScanMusicActivity$4$2 implements View.OnClickListener
{
    final ScanMusicActivity$4 outer;

    ScanMusicActivity$4$2(ScanMusicActivity$4 listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(final View view)
    {
        this.outer.outer.startUpgradeAction(UpgradeAction.GET_IL_CANCEL);
    }
}
