package com.netease.cloudmusic.fragment;

import android.view.View;

class PrivateMsgDetailFragment$12$1 implements Runnable {
    final PrivateMsgDetailFragment$12 host;

    PrivateMsgDetailFragment$12$1(PrivateMsgDetailFragment$12 host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        // Runs 200 ms after the keyboard is hidden. It does nothing if the fragment is no longer
        // valid. Tag 1 marks the panel as open.
        if (!this.host.fragment.isFragmentInvalid())
        {
            this.host.fragment.emotionView.setVisibility(View.VISIBLE);
            this.host.fragment.setEmotionIcon(false);
            this.host.fragment.emotionButton.setTag(Integer.valueOf(1));
        }
    }
}
