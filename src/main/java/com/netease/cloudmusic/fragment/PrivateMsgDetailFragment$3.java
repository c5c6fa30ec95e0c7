package com.netease.cloudmusic.fragment;

import com.netease.cloudmusic.activity.BaseActivity2;
import com.netease.cloudmusic.task.BlacklistCallback;

class PrivateMsgDetailFragment$3 implements BlacklistCallback {
    final PrivateMsgDetailFragment fragment;
    final BaseActivity2 activity;

    PrivateMsgDetailFragment$3(PrivateMsgDetailFragment fragment, BaseActivity2 activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onBlacklistResult(int requestType)
    {
        // Only a result of 200 clears the flag and rebuilds the menu. Any other result leaves the
        // state unchanged.
        if (requestType == 200)
        {
            this.fragment.targetProfile.setInBlacklist(false);
            activity.invalidateOptionsMenu();
        }
    }
}
