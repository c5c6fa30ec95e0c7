package com.netease.cloudmusic.fragment;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.netease.cloudmusic.activity.LoginActivity;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

class PrivateMsgDetailFragment$12 implements OnClickListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$12(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    // 获得输入焦点后系统会自动打开输入法，如果此时emotionView也要打开的话，会看到很不协调的效果
    // 所以干脆先主动关闭输入法，再自己弹出emotionView
    @Override
    public void onClick(View view)
    {
        if (NeteaseMusicUtils.needLogin())
        {
            LoginActivity.start(this.fragment.getActivity());
        }
        else
        {
            InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Tag 0 means the panel is closed. In that case the keyboard is hidden first and the
            // panel opens 200 ms later. Otherwise the panel closes, the keyboard comes back, and
            // the tag returns to 0. The tag is first set in onCreateView.
            if (this.fragment.emotionButton.getTag().equals(Integer.valueOf(0)))
            {
                imm.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                this.fragment.emotionButton.postDelayed(new PrivateMsgDetailFragment$12$1(this), 200L);
            }
            else
            {
                this.fragment.emotionView.setVisibility(View.GONE);
                imm.showSoftInput(this.fragment.editText, 0);
                this.fragment.setEmotionIcon(true);
                this.fragment.emotionButton.setTag(Integer.valueOf(0));
            }
        }
    }
}
