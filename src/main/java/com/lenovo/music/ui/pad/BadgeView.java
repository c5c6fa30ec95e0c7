package com.lenovo.music.ui.pad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count text pinned to a corner of another view (the target): position 0 top left, 1 top
 * right, 2 bottom left, 3 bottom right. The target is put in a frame together with the badge, in
 * the target's place. Hidden until show().
 */
public class BadgeView extends TextView {

    private int position = 1;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(0xffffffff);
        setTextSize(10);
        setVisibility(GONE);
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target);
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity()));
            parent.addView(frame, index, lp);
        }
    }

    private int gravity() {
        switch (position) {
        case 0:
            return Gravity.LEFT | Gravity.TOP;
        case 2:
            return Gravity.LEFT | Gravity.BOTTOM;
        case 3:
            return Gravity.RIGHT | Gravity.BOTTOM;
        default:
            return Gravity.RIGHT | Gravity.TOP;
        }
    }

    public void setBadgePosition(int position) {
        this.position = position;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity();
            requestLayout();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
