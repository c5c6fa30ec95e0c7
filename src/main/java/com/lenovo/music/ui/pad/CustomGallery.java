package com.lenovo.music.ui.pad;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Cover gallery of the pad's player: the queue's covers, the current song's centred.
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends android.widget.Gallery {
    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
