package com.netease.cloudmusic.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.netease.cloudmusic.utils.StatUtils;

class PrivateMsgDetailFragment$13 implements OnClickListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$13(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Logs the event, then takes the same send path as the Enter key.
        if (view == this.fragment.postButton)
        {
            StatUtils.logEvent("f125");
            this.fragment.sendMessage();
        }
    }
}
