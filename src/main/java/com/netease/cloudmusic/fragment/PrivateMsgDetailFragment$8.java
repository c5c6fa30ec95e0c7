package com.netease.cloudmusic.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.netease.cloudmusic.activity.LoginActivity;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

class PrivateMsgDetailFragment$8 implements OnTouchListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$8(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // When logged out, touching the box opens login. Otherwise it closes the emotion panel and
        // resets the icon and tag. Returning false lets the EditText still handle the touch
        // itself.
        if (NeteaseMusicUtils.needLogin())
        {
            LoginActivity.start(this.fragment.getActivity());

        }
        else
        {
            this.fragment.emotionView.setVisibility(View.GONE);
            this.fragment.setEmotionIcon(true);
            this.fragment.emotionButton.setTag(Integer.valueOf(0));
        }
        return false;
    }
}
