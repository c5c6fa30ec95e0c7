/*
 * A Gallery with no behaviour of its own: the three constructors pass straight to Gallery, so the
 * view can be made in code, inflated from layout, or given a style.
 */
package com.lenovo.music.plugin.eco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal gallery that centres the selected child (the lyric pages).
 */
@SuppressWarnings("deprecation")
public class EcoGallery extends Gallery {

    public EcoGallery(Context context) {
        super(context);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
