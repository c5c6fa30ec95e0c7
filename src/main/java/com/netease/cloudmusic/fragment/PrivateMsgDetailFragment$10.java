package com.netease.cloudmusic.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.ui.EmotionView;

class PrivateMsgDetailFragment$10 implements TextWatcher {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$10(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Any non-empty text enables posting, including whitespace only. sendMessage trims before
        // sending.
        if ((editable != null) && (editable.toString().length() > 0))
        {
            this.fragment.postButton.setEnabled(true);
        }
        else
        {
            this.fragment.postButton.setEnabled(false);
        }
        // Caps input at 200 characters. setText calls this watcher again with the cut text, which
        // is then at the limit, so it does not repeat. The cursor moves to the end.
        if (editable.length() > 200)
        {
            ToastUtils.show(this.fragment.getActivity(), R.string.textNumExceedLimit);
            this.fragment.editText.setText(editable.toString().substring(0, 200));
            this.fragment.editText.setSelection(200);
        }
        // Emotion spans are reapplied after every change, including the truncation above.
        EmotionView.applyEmotionSpans(this.fragment.editText, editable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
