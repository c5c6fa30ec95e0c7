/*
 * Passes the base vertical seek bar's scale and tracking hooks on to a single optional listener,
 * which receives the bar itself and its current progress.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(VerticalSeekBar seekBar);
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
    private OnProgressChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // Defaults to the platform seek bar style attribute.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base class handles the change first; the listener then receives getProgress(), not the
     * raw scale, along with whether the user caused it.
     */
    @Override
    void onScaleChanged(float scale, boolean fromUser) {
        super.onScaleChanged(scale, fromUser);
        if(changeListener != null) {
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null silences every callback, since
     * each hook checks for it.
     */
    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    void onTrackingStart() {
        if(changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onTrackingStop() {
        if(changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

}
