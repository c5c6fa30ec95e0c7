/*
 * Plays an arrow animation on a button. After a delay, it swaps in the up or down arrow drawable,
 * restarts its frame animation from the start, and then calls an optional listener.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lenovo.music.R;

public class LeArrowView extends ImageButton {

    /**
     * Stays 0 unless assigned, so the runnable runs on the next pass of the handler's message
     * loop.
     */
    private int animationDelay;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public LeArrowView(Context context) {
        super(context);
    }
    
    public LeArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeArrowView(Context context, AttributeSet attrs, int defstyle){
        super(context, attrs, defstyle);
    }

    public void animate(boolean toUp) {
        animate(toUp, null);
    }

    public void animate(final boolean toUp, final AnimationEndListener animatorListener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both arrow drawables must be AnimationDrawables for these casts. Calling stop()
                // before start() makes the animation replay from its first frame.
                setArrowDirection(toUp);
                ((AnimationDrawable)getDrawable()).stop();
                ((AnimationDrawable)getDrawable()).start();
                // The listener is called right after the animation is started, not after its
                // frames have finished.
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd();
                }
            }
        }, animationDelay);
    }

    public void setArrowDirection(boolean toUp) {
        setImageDrawable(toUp ? getResources().getDrawable(R.drawable.local_context_menu_to_up) : getResources().getDrawable(R.drawable.local_context_menu_to_down));
    }
}
