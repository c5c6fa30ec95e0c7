package com.netease.cloudmusic.fragment;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class PrivateMsgDetailFragment$9 implements OnFocusChangeListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$9(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // On gaining focus the hint and compound drawables are cleared. Losing focus does not
        // restore them.
        if (view == this.fragment.editText)
            if (hasFocus)
            {
                this.fragment.editText.setHint("");
                this.fragment.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
    }
}
