package com.lenovo.lsf.lenovoid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of the one-key login screen: a RelativeLayout that lays out again when the soft
 * keyboard changes its height.
 */
public class KeyboardLayout extends RelativeLayout {

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
