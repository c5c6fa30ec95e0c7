package com.netease.cloudmusic.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.netease.cloudmusic.utils.UserUtils;

class PrivateMsgDetailFragment$6 implements OnClickListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$6(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // The closure is stored per user, so showStrangerHint will not show the hint again for
        // this partner.
        this.fragment.strangerHintBlock.setVisibility(View.GONE);
        UserUtils.closeStrangerHint(this.fragment.targetProfile.getUserId());
    }
}
