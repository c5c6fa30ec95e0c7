/*
 * ViewPager meant to sit inside a parent that also handles horizontal swipes. It keeps the parent
 * from intercepting its gestures, except when the user, already on the first page, drags
 * rightwards. It also applies the app's edge effect and reports the start and end of each press
 * through a MusicUtils flag.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

public class ChildViewPager extends ViewPager {

    private float lastX = 0;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        OverScrollHelper.applyViewPagerEdgeEffect(context, this);
    }

    public ChildViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change this flag. It stays true for the whole press.
            MusicUtils.setMainActivityExist(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            MusicUtils.setMainActivityExist(false);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int temp = getCurrentItem();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {//如果是move事件
            // lastX is only set on down, so this measures from the start of the press: on page 0,
            // a rightward drag of more than 15 pixels lets the parent take the gesture, while any
            // other move keeps blocking it.
            if (temp == 0 && lastX < ev.getX() && ev.getX() - lastX > 15) { // 到了第一个页面，向左滑动不拦截。
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {//如果是down事件
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);//不允许外层布局拦截本次touch事件。
        }
        return super.dispatchTouchEvent(ev);
    }
}
