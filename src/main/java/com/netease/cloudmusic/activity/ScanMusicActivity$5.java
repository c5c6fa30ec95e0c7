/*
 * Play/pause click handler that reads the current state from the control button's tag: a tag
 * reading "true" means work is running, so a click pauses it, and otherwise the click starts or
 * resumes it. In mode 0 the work is the local music match service, driven by "pause" or "resume"
 * intents after network checks. In mode 1 it is an upgrade action run through the activity. On a
 * non-Wi-Fi network the start may instead go through a confirm dialog whose listener,
 * ScanMusicActivity$5$1 or ScanMusicActivity$5$2, performs it.
 */
package com.netease.cloudmusic.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.service.LocalMusicMatchService;
import com.netease.cloudmusic.service.upgrade.UpgradeAction;
import com.netease.cloudmusic.service.upgrade.UpgradeChecker;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.MobileUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

class ScanMusicActivity$5 implements View.OnClickListener
{
    final ScanMusicActivity outer;

    ScanMusicActivity$5(ScanMusicActivity activity) {
        this.outer = activity;
    }

    @Override
    public void onClick(final View v) {
        if (this.outer.mode == 0) {
            String action;
            // Boolean.valueOf on the tag's text is true only for "true" in any letter case; a null
            // tag or any other text counts as not running and takes the start path.
            if (this.outer.controlButton.getTag() != null && Boolean.valueOf(this.outer.controlButton.getTag().toString())) {
                this.outer.setMatching(false);
                action = "pause";
            }
            else {
                // With no active network, or one that is not connected, a toast is shown and
                // nothing is sent to the service.
                final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.outer.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    ToastUtils.showToast(this.outer, R.string.noNetwork);
                    return;
                }
                // Type 1 is ConnectivityManager.TYPE_WIFI. Any other connected type returns here
                // without starting: silently when blockMobileNetwork returns true, otherwise after
                // showing the confirm dialog whose listener starts matching.
                if (activeNetworkInfo.getType() != 1) {
                    if (!ToastUtils.blockMobileNetwork(this.outer)) {
                        DialogUtils.showConfirmDialog(this.outer, Integer.valueOf(R.string.localMusicNoWifi), Integer.valueOf(R.string.goon), new ScanMusicActivity$5$1(this));
                    }
                    return;
                }
                this.outer.setMatching(true);
                action = "resume";
            }
            // Both branches above reach here with action set to "pause" or "resume", and
            // setMatching has already been called, so the activity's flag changes before the
            // service gets the intent.
            final Intent intent = new Intent(this.outer, LocalMusicMatchService.class);
            intent.setAction(action);
            this.outer.startService(intent);
        }
        else if (this.outer.mode == 1) {
            if (this.outer.controlButton.getTag() != null && Boolean.valueOf(this.outer.controlButton.getTag().toString())) {
                this.outer.startUpgradeAction(UpgradeAction.GET_IL_CONTROL_PAUSE);
            }
            else if (!ToastUtils.toastIfOffline(this.outer)) {
                if (NeteaseMusicUtils.isMobileConnected() && !MobileUtils.isMobileDataAllowed()) {
                    DialogUtils.showConfirmDialog(this.outer, Integer.valueOf(R.string.getLIOnMibileNetworkHint), Integer.valueOf(R.string.getLIOnMibileNetworkHintBtn), new ScanMusicActivity$5$2(this));
                }
                else if (NeteaseMusicUtils.isNetworkConnected()) {
                    this.outer.startUpgradeAction(UpgradeChecker.isInterrupted() ? UpgradeAction.GET_IL_CONTINUE_FROM_INTERUPT : UpgradeAction.GET_IL_CONTINUE);
                }
            }
        }
    }
}
