/*
 * Gallery that takes touch events away from its children once a press has moved more than 100
 * pixels sideways from where it went down, in either direction, so horizontal swipes scroll the
 * gallery.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AudioFPGallery extends Gallery {
    private float downX;

    public AudioFPGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioFPGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioFPGallery(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			//在down的时候记录手指的位置
			downX = ev.getX();
		} else {
			float dx = Math.abs(downX - ev.getX());
			// Vertical movement is not checked here.
			if(dx > 100.0F){
				return true;
			}
		}
        return super.onInterceptTouchEvent(ev);
    }
}
