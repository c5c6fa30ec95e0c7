package com.netease.cloudmusic.fragment;

import android.view.KeyEvent;

import com.netease.cloudmusic.ui.EmotionListener;

class PrivateMsgDetailFragment$2 implements EmotionListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$2(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onEmotionPick(String emotion)
    {
        // A null pick is the delete key. A synthetic DEL key-down removes one character, as
        // backspace would.
        if (emotion == null)
        {
            KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            this.fragment.editText.onKeyDown(KeyEvent.KEYCODE_DEL, kd);
        }
        else
        {
            // The emotion text is inserted at the cursor, and the text watcher then turns it into
            // spans.
            this.fragment.editText.getText().insert(this.fragment.editText.getSelectionStart(), emotion);
        }

    }
}
