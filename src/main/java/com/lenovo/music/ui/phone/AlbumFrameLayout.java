/*
 * Sizes a frame layout from the orientation stored in its context's resources. In landscape it
 * takes the width and height the parent offers; in portrait it becomes a square as wide as the
 * parent offers. Every child is measured to exactly the frame's size, so children fill it.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AlbumFrameLayout extends FrameLayout {

    /**
     * Recomputed on each measure pass, so a rotation takes effect at the next layout without any
     * listener.
     */
    private boolean landscape = false;
    private Context context;
  
    public AlbumFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AlbumFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AlbumFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        int realWidth = 0;
        int realHeight = 0;
        int specSizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (landscape) { // 横屏
            // 根据父布局的宽度和高度
            realWidth = specSizeWidth;
            realHeight =  specSizeHeight;
        } else { // 竖屏
            // 根据父布局的宽度和高度
            realWidth = specSizeWidth;
            // For example, a portrait width spec of 720 gives a 720 by 720 frame, whatever height
            // the parent offered.
            realHeight = realWidth; // 这里高度和宽度依然相等

        }
        // 设置子控件的宽高
        measureChildren(View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY));
        // 设置当前控件的宽高
        setMeasuredDimension(realWidth, realHeight);
    }
}
