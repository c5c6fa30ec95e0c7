/*
 * Keeps a menu view under a content view and opens the menu by animating the content's
 * translationX to four fifths of the frame's width, closing it by animating back to zero.
 * showMenu, showContent and toggle flip menuShowing and fire the open, opened and close listeners.
 * The touch handlers read the same flag and slidingEnabled to decide whether a drag or tap opens
 * or closes the menu. The content moves only through these animations, never with the finger.
 */
package com.lenovo.music.plugin.sm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Main screen frame with a menu behind its content. Showing the menu slides the content to the
 * right by the menu's width (four fifths of the frame); a horizontal drag does the same while
 * sliding is enabled.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private boolean menuShowing = false;
    private boolean slidingEnabled = true;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added at index 0 so it lies under the content; its visibility follows menuShowing at the
        // time it is set.
        view.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
    }

    public View getMenu() {
        return menu;
    }

    private View getContent() {
        // Scans from the topmost child down and returns the first child that is not the menu, or
        // null when the menu is the only child.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != menu) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int menuWidth() {
        // Integer maths: a width of 1080 gives 864.
        return getWidth() * 4 / 5;
    }

    public void setOnOpenListener(OnOpenListener l) {
        openListener = l;
    }

    public void setOnOpenedListener(OnOpenedListener l) {
        openedListener = l;
    }

    public void setOnCloseListener(OnCloseListener l) {
        closeListener = l;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        if (openListener != null) {
            // onOpen fires before the state changes and before the animation; onOpened comes only
            // after it ends.
            openListener.onOpen();
        }
        menuShowing = true;
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
        View content = getContent();
        if (content == null) {
            notifyOpened();
            return;
        }
        content.animate().translationX(menuWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                notifyOpened();
            }
        });
    }

    private void notifyOpened() {
        // If showContent ran while the opening animation was still going, menuShowing is false and
        // onOpened is skipped.
        if (menuShowing && openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        View content = getContent();
        if (content != null) {
            content.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // If the menu was opened again during the closing animation, it is left
                    // visible.
                    if (!menuShowing && menu != null) {
                        menu.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else if (menu != null) {
            menu.setVisibility(View.INVISIBLE);
        }
        // onClose fires at once, not when the animation ends.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding off and the menu closed, touches go straight to the children; an open menu
        // can still be closed by touch.
        if (!slidingEnabled && !menuShowing) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // A tap on the slid-away content closes the menu.
            return menuShowing && getContent() != null && ev.getX() >= getContent().getTranslationX();
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A drag needs a horizontal move over three times the vertical one and over a
            // twentieth of the width, 54 px on a 1080 px frame.
            dragging = Math.abs(dx) > 3 * Math.abs(ev.getY() - downY) && Math.abs(dx) > getWidth() / 20f;
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            float dx = ev.getX() - downX;
            // A release without a drag while the menu is open closes it; otherwise a move of more
            // than a tenth of the width to the right opens it (only while sliding is enabled), and
            // the same distance to the left closes it.
            if (!dragging && menuShowing) {
                showContent();
            } else if (dx > getWidth() / 10f && slidingEnabled) {
                showMenu();
            } else if (dx < -getWidth() / 10f) {
                showContent();
            }
            dragging = false;
        }
        return true;
    }
}
