/*
 * A TextView that always reports itself focused, so focus-dependent behaviour such as marquee
 * scrolling runs without real focus.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextViewPad extends TextView {

    public MarqueeTextViewPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextViewPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextViewPad(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
