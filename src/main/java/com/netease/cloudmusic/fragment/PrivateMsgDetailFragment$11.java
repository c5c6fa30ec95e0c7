package com.netease.cloudmusic.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class PrivateMsgDetailFragment$11 implements OnKeyListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$11(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Only key-up triggers a send, so one Enter press sends once instead of on both the down
        // and up events.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
        {
            this.fragment.sendMessage();
            return true;
        }
        return false;
    }
}
