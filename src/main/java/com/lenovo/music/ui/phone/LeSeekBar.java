package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 进度条<br>
 */
public class LeSeekBar extends AbsSeekBar {
    /**
     * Only one listener is held. Setting a new one replaces the old one, and null turns
     * notifications off.
     */
    private SeekBarChangeListener listener;

    public LeSeekBar(Context context) {
        this(context, null);
    }

    public LeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public LeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fires on every refresh after the superclass has run, for programmatic changes as well as
     * drags. Listeners use fromUser to tell them apart.
     */
    @Override
    void refreshProgress(float scale, boolean fromUser) {
        super.refreshProgress(scale, fromUser);

        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * @param listener the listener
     */
    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTracking(this);
        }
    }

    @Override
    void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTracking(this);
        }
    }

    /**
     * a callback that notifies clients when the progress level has been changed. <br>
     * 
     */
    public interface SeekBarChangeListener {
        /**
         * Notification that the progress level has changed.
         * 
         * @param seekBar The SeekBar whose progress has changed
         * @param progress The current progress level.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(LeSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         * 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTracking(LeSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         * 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTracking(LeSeekBar seekBar);
    }
}
