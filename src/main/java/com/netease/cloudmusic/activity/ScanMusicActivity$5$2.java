/*
 * Confirm-button listener for the mobile-data warning that ScanMusicActivity$5 shows in mode 1; a
 * click continues the upgrade action despite the warning.
 */
package com.netease.cloudmusic.activity;

import android.view.View;

import com.netease.cloudmusic.service.upgrade.UpgradeAction;
import com.netease.cloudmusic.service.upgrade.UpgradeChecker;

class ScanMusicActivity$5$2 implements View.OnClickListener
{
    final ScanMusicActivity$5 outer;

    ScanMusicActivity$5$2(ScanMusicActivity$5 listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(final View view)
    {
        // An interrupted upgrade resumes with GET_IL_CONTINUE_FROM_INTERUPT and any other with
        // GET_IL_CONTINUE, the same choice made when no warning is needed.
        this.outer.outer.startUpgradeAction(UpgradeChecker.isInterrupted() ? UpgradeAction.GET_IL_CONTINUE_FROM_INTERUPT : UpgradeAction.GET_IL_CONTINUE);
    }
}
