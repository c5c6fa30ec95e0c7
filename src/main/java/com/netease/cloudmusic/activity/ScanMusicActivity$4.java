/*
 * Click handler that asks for confirmation before stopping work, with dialog text and confirm
 * action chosen by the activity's mode. Mode 0 confirms with ScanMusicActivity$4$1, which stops
 * the match service, and mode 1 confirms with ScanMusicActivity$4$2, which starts the
 * GET_IL_CANCEL upgrade action.
 */
package com.netease.cloudmusic.activity;

import android.view.View;

import com.lenovo.music.R;
import com.netease.cloudmusic.ui.dialog.DialogUtils;

class ScanMusicActivity$4 implements View.OnClickListener
{
    final ScanMusicActivity outer;

    ScanMusicActivity$4(ScanMusicActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // Any mode value other than 0 or 1 shows no dialog, so the click does nothing.
        if (this.outer.mode == 0) {
            DialogUtils.showConfirmDialog(this.outer, Integer.valueOf(R.string.matchCancel), Integer.valueOf(R.string.ok), new ScanMusicActivity$4$1(this));
        }
        else if (this.outer.mode == 1) {
            DialogUtils.showConfirmDialog(this.outer, Integer.valueOf(R.string.getLIStopHint), Integer.valueOf(R.string.getLIStopHintBtn), new ScanMusicActivity$4$2(this));
        }
    }
}
