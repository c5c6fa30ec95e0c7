/*
 * Text view that acts as a back button by passing its own click to the hosting activity's back
 * handling.
 */
package com.lenovo.music.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.utils.MusicUtils;

/**
 * A common back button [ < ].
 */
public class BackTextView extends TextView {

    public BackTextView(Context context) {
        super(context);
        initClickListener();
    }

    public BackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public BackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    /**
     * Every constructor installs this listener, so a click listener set later replaces it.
     */
    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On pad products, or when the view's context is not itself an Activity (such as a
                // wrapped context), a click does nothing.
                if (!MusicUtils.isPadProduct() && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

}
