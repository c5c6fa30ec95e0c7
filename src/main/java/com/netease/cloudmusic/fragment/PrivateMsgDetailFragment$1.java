package com.netease.cloudmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cloudmusic.activity.BaseActivity2;

class PrivateMsgDetailFragment$1 extends BroadcastReceiver {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$1(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only broadcasts about this chat's partner count. action_type 1 means added, which also
        // clears following. Any other value means removed, and either way the menu is rebuilt.
        long senderId = intent.getLongExtra("user_id", 0L);
        if ((this.fragment.targetProfile != null) && (this.fragment.targetProfile.getUserId() == senderId))
        {
            if (intent.getIntExtra("action_type", 0) == 1)
            {
                this.fragment.targetProfile.setInBlacklist(true);
                this.fragment.targetProfile.setFollowing(false);
            }
            else
            {
                this.fragment.targetProfile.setInBlacklist(false);
            }
            ((BaseActivity2)this.fragment.getActivity()).invalidateOptionsMenu();
        }
    }
}
