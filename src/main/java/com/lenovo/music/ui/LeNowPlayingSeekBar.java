package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the now-playing views: progress is the play position, secondary progress the
 * buffered part.
 */
public class LeNowPlayingSeekBar extends SeekBar {

    public LeNowPlayingSeekBar(Context context) {
        super(context);
    }

    public LeNowPlayingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeNowPlayingSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
