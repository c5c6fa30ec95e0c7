/*
 * Lets the user drag or fling a content pane sideways to reveal a menu behind it, by scrolling the
 * content view to negative x offsets: 0 means closed and minus the menu's measured width means
 * fully open. onInterceptTouchEvent and onTouchEvent share one set of gesture state (lastX,
 * scrollState, fromLeft, fromRight, scrollerBusy and a single VelocityTracker). Interception
 * decides from the touch-down position whether a gesture belongs to the menu, and onTouchEvent
 * then follows the finger and, on release, starts a Scroller animation toward the open or closed
 * end. computeScroll applies each Scroller frame to the content view and, on each pass, updates
 * the menu's visibility and the two shadow alphas from the current offset. setContainers has to be
 * called before any touch reaches this view, and setActivity together with setSlidingAnimInteface
 * decides whether the custom handling runs at all.
 */
package com.lenovo.music.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.lenovo.music.MusicApp;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.SlidingTipPopup;

public class SlidingMenuLayout extends FrameLayout {
    /**
     * Full-travel animation time in ms; release animations scale it by the distance left, so a
     * move of one menu width takes 320 ms and half of it takes 160 ms.
     */
    private static final int MENU_ANIMATE_TIME = 320;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    // velocity units: pixels per millisecond
    private static final int VELOCITY_COM_XY = 1;

    private FrameLayout menuView;
    private FrameLayout contentView;
    private ImageView menuShadow;
    private ImageView contentShadow;
    private Scroller scroller;
    private int touchSlop;
    /**
     * Raw screen x of the reference point: set on a touch-down, and during SCROLLING updated on
     * each move so the content follows the finger step by step.
     */
    private float lastX;
    /**
     * REST until the finger passes touchSlop in an allowed direction, then SCROLLING until
     * release; only SCROLLING makes onTouchEvent move the content or pick an end on release.
     */
    private int scrollState = 0;
    private VelocityTracker velocityTracker;
    /**
     * Set when a touch-down arrives while the Scroller is still animating; both handlers then
     * ignore the rest of that gesture, and interception keeps it from children.
     */
    private boolean scrollerBusy = false;
    private SlidingAnimInterface slidingAnimInterface;
    /**
     * Set at touch-down when the menu was fully closed; only rightward drags may then start
     * scrolling, and a motion at least as vertical as horizontal is not taken.
     */
    private Boolean fromLeft=false;
    /**
     * Set at touch-down when the menu was fully open and the touch landed at or beyond the menu's
     * width, on the exposed content; a tap there closes the menu.
     */
    private Boolean fromRight=false;
    private Activity activity;
    
    /**
     * Consulted only once an activity is set; returning true hands touches to the default
     * FrameLayout handling.
     */
    public static interface SlidingAnimInterface {
        boolean canSlide();
    }
    
    public SlidingMenuLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }
    
    /**
     * The linear interpolator keeps speed constant, so the distance-proportional durations chosen
     * on release all move at one menu width per 320 ms.
     */
    private void initScroller(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context, new LinearInterpolator());
        
    }

    /**
     * Both groups must be FrameLayouts or the casts throw. The content shadow starts fully
     * transparent; computeScroll recomputes both shadow alphas afterwards.
     */
    public void setContainers(ViewGroup menu, ViewGroup content, ImageView menuStorey, ImageView contentStorey  ) {
        menuView = (FrameLayout) menu;
        contentView = (FrameLayout) content;
        menuShadow= menuStorey;
        contentShadow= contentStorey;
        contentShadow.getBackground().setAlpha(0);
        
        
    }
    
    /**
     * Runs on each draw pass, and does nothing until setContainers has supplied the views.
     */
    @Override
    public void computeScroll() {
        logDebug("computeScroll func");
        super.computeScroll();

        if (contentView != null) {
	        // While the Scroller runs, its position is applied and another invalidate is posted so
	        // this method runs again on the next frame; once it finishes, the content stays where
	        // the last frame left it.
	        if (this.scroller.computeScrollOffset()) {
	            logDebug("computeScroll");
	            contentView.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
	            postInvalidate();
	        }
	
	        // Exactly 0 means closed, so the menu is hidden; any other offset, including mid-drag,
	        // shows it and dismisses the soft keyboard.
	        if (contentView.getScrollX() == 0) {
	        	menuView.setVisibility(View.GONE);
	        } else {
	        	hideKeyboard();
	            menuView.setVisibility(View.VISIBLE);

	        }
	        
	        if(contentShadow.getVisibility() == View.VISIBLE){
	        	WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);     
	            int width = wm.getDefaultDisplay().getWidth();  
	            // Display width W gives a step of 220/(W/10) in integer math. With W = 1080 that
	            // step is 2, so alpha = 220 - 2*(scrollX+1080)/10: 4 at scrollX 0, 112 at -540 and
	            // 220 at -1080, so the content darkens as it slides away.
	            contentShadow.getBackground().setAlpha( 220-(220/(width/10))  * (contentView.getScrollX()+width)/10 ); 
	        }
	        if(menuShadow.getVisibility() == View.VISIBLE){
	        	// For an 800 px menu, 255/(800/10) is 3, so alpha = 3*(-scrollX)/10: 0 when
	        	// closed, 120 at -400 and 240 fully open.
	        	menuShadow.getBackground().setAlpha( 255/ (menuView.getMeasuredWidth()/10) * -contentView.getScrollX() / 10); 
	        }
        }
    }
    
    /**
     * Hides the soft input for the view that has focus in the activity. Any exception, including
     * the one thrown when no activity has been set, is swallowed so the frame update in
     * computeScroll goes on.
     */
    public void hideKeyboard(){
    	try {
    		InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
    		if(im != null && activity.getCurrentFocus() != null)
    	    	im.hideSoftInputFromWindow(activity.getCurrentFocus()
                .getWindowToken(), 0);
    		} catch (Exception e) {
    			
    		}
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Exact comparison: a partly open menu counts as neither opened nor closed.
     */
    public boolean isMenuOpened() {
        return  this.contentView.getScrollX() == -menuView.getMeasuredWidth();
    }

    public boolean isMenuClosed() {
        return  this.contentView.getScrollX() == 0;
    }
    
    /**
     * Does nothing unless the menu is fully open and no animation is running. With an 800 px menu
     * it scrolls from -800 by +800 to 0 over 320 ms; computeScroll drives the frames once
     * invalidate is called.
     */
    private void closeMenu() {
        if (isMenuOpened()) {
            logDebug("closeMenu");
            int curX = this.contentView.getScrollX();
            int menuWidth = this.menuView.getMeasuredWidth();
            if (this.scroller.isFinished()) {
                logDebug("startScroll curX:" + curX + " menuWidth:" + menuWidth);
                this.scroller.startScroll(curX, 0, menuWidth, 0, MENU_ANIMATE_TIME);
                invalidate();
            }
        }
    }
    public void setSlidingAnimInteface(SlidingAnimInterface slidingAnimInteface) {
        this.slidingAnimInterface = slidingAnimInteface;
    }

    /**
     * Decides per event whether children keep the touch; returning true makes this view's
     * onTouchEvent receive the rest of the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean  isIntercept;
        logDebug("menuClosed:" + isMenuClosed() + " isTouchShowSlidingMenu:" + MusicApp.getMainActivity().isTouchShowSlidingMenu());
        // The default handling applies when canSlide() is true, or when the menu is closed and the
        // main activity's isTouchShowSlidingMenu() is false; otherwise the gesture is tracked
        // here. With no activity set, the custom path is always taken.
        if (activity != null &&
                (slidingAnimInterface.canSlide() || (isMenuClosed() && 
                    !MusicApp.getMainActivity().isTouchShowSlidingMenu()))) {
            isIntercept = super.onInterceptTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            final float x = ev.getRawX();
            logDebug("intercept x:" + x + " action:" + actionCode  + " mTouchSlop:" + touchSlop);
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

	        switch (actionCode) {
	
	            case MotionEvent.ACTION_DOWN:
	                this.fromLeft = false;
	                this.fromRight =false;
	                
	                // A touch that lands during an animation is marked busy, so neither handler
	                // moves the content until the next touch-down.
	                if (!this.scroller.isFinished()) {
		                scrollerBusy = true;
	                }else{
		                scrollerBusy = false;
	                }
	                if (scrollerBusy == false) {
	                	this.lastX = x;
		                // scrollerBusy is false here, so this always yields TOUCH_STATE_REST.
		                this.scrollState = this.scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
		                if (this.isMenuClosed()) {
		                    logDebug("intercept mFromLeft");
		                    this.fromLeft = true;
		                }
		                
		                logDebug("intercept menuWidht:" + menuView.getMeasuredWidth());
		                // x is the raw screen coordinate; on a fully open menu a touch at or
		                // beyond the menu's width lands on the exposed content.
		                if (x >= menuView.getMeasuredWidth() && this.isMenuOpened()) {
		                    logDebug("intercept mFromRight");
		                    this.fromRight = true;
		                }
		                
		                
		                
		                this.velocityTracker.addMovement(ev);
	                }
	                break;	
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP: {
	            	this.velocityTracker.clear();
	            	
	                if (scrollerBusy == false) {
		                // A tap on the exposed content that never reached SCROLLING closes the
		                // menu, and returning true makes children receive a cancel instead of the
		                // release, so the tap does not also click them.
		                if (fromRight 
		                		&& scrollState != TOUCH_STATE_SCROLLING) {
		                    this.closeMenu();
		                }
		                this.scrollState = TOUCH_STATE_REST;
		                this.fromLeft = false;
		                
		                if(this.fromRight){
		                    this.fromRight = false;
		                    return true;
		                }
		            }
	                break;
	            }
	
	            case MotionEvent.ACTION_MOVE: {
	                if (scrollerBusy == false) {
		                // Measured from the touch-down point, because lastX is not moved during
		                // interception.
		                final int deltaX = (int) (x - this.lastX);
			            final boolean xMoved = Math.abs(deltaX) > touchSlop;
			            this.velocityTracker.addMovement(ev);
			            this.velocityTracker.computeCurrentVelocity(VELOCITY_COM_XY);
			            float xVelocity = this.velocityTracker.getXVelocity();
			            float yVelocity = this.velocityTracker.getYVelocity();
			            logDebug("xVelocity:" + xVelocity + "yVelocity:" + yVelocity);
			            // A drag from the closed state that is at least as vertical as horizontal
			            // is left to the children.
			            if(Math.abs(yVelocity) >= Math.abs(xVelocity) && fromLeft) {
			                break;
			            }
			            
			            if (xMoved){
		                    // From the closed state only a rightward drag past touchSlop counts;
		                    // on the open menu's content side any direction does. Example:
		                    // touchSlop 16, down at x 100 and a move to x 120 sets SCROLLING when
		                    // fromLeft is set.
		                    if ((fromLeft && deltaX > 0) || fromRight) {
		                        logDebug("intercept Scrolling");
		                        scrollState = TOUCH_STATE_SCROLLING;
		                    }
	                    }
	                }
	                break;
	            }
	            
	
	        }
	
	        // Because scrollState must be REST, the middle clause reduces to !fromRight ||
	        // !isMenuOpened(). Children keep the event only while idle, not scrolling and not
	        // touching the content of an open menu; everything else, busy gestures included, is
	        // intercepted.
	        if (scrollerBusy == false && (!fromRight || (scrollState == TOUCH_STATE_SCROLLING || (scrollState != TOUCH_STATE_SCROLLING && !isMenuOpened())))
	                && scrollState == TOUCH_STATE_REST) {
	                isIntercept= false;
	        }else{
	        	isIntercept= true;
	        }
        }
        return isIntercept;
    }
    
    /**
     * Handles gestures that interception claimed, or that no child consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean  isTouched;
        // Unlike interception, only canSlide() is checked here.
        if (this.activity != null && this.slidingAnimInterface.canSlide()) {
            isTouched = super.onTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            final float x = ev.getRawX();
            logDebug("onTouchEvent x:" + x + " action:" + actionCode);
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            switch (actionCode) {

            case MotionEvent.ACTION_DOWN:            	
                if (!this.scroller.isFinished()) {
                	scrollerBusy= true;
                } else {
                	scrollerBusy= false;
                }
                if (scrollerBusy == false) {
	                // fromLeft and fromRight are not set here; they come from the touch-down that
	                // onInterceptTouchEvent saw.
	                this.lastX = x;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
            	if (scrollerBusy == false) {
	                if (fromRight && scrollState != TOUCH_STATE_SCROLLING) {
	                    this.closeMenu();
	                }
	                if (this.scrollState == TOUCH_STATE_SCROLLING) {
	                    this.velocityTracker.addMovement(ev);
	                    this.velocityTracker.computeCurrentVelocity(VELOCITY_COM_XY);
	                    final float xVelocity = this.velocityTracker.getXVelocity();
	                    final float yVelocity = this.velocityTracker.getYVelocity();
	                    logDebug("xVelocity1:"+xVelocity+"yVelocity1:"+yVelocity);
	                    final int scrollx = this.contentView.getScrollX();
	                    final int menuwidth =this.menuView.getMeasuredWidth();
	                    int deltax=0;
	                    int duration=MENU_ANIMATE_TIME;
	                    logDebug("scrollx-->"+scrollx);
	                    // Velocities are in px/ms, so 2.0f means 2 px/ms. A leftward fling that
	                    // began on an open menu's content closes it: from scrollx -400 with an 800
	                    // px menu, deltax is 400 over 400*320/800 = 160 ms.
	                    if(this.fromRight && xVelocity < 0 && Math.abs(xVelocity)> 2.0f ){
	                    	logDebug("xVelocity1 is more than 3");
	                        
	                        deltax = -scrollx;
	                        duration = (deltax*MENU_ANIMATE_TIME/menuwidth);
	                    }else if(this.fromLeft && xVelocity > 0 && xVelocity > Math.abs(yVelocity) && xVelocity > 2.0f ){
	                    	logDebug("xVelocity1 is more than 3 from left");
	                        showTipDelayed();
	                        deltax = -(menuwidth+scrollx);
	                        duration = ((menuwidth+scrollx)*MENU_ANIMATE_TIME/menuwidth);
	                    }else{
	                    	logDebug("xVelocity1 is less than 3");
		                    // Without a fling the position decides. With an 800 px menu, less than
		                    // 80 px open closes it, more than 720 px opens it, and in between the
		                    // start of the gesture decides; these ranges cover every offset the
		                    // clamped drag can leave.
		                    if(-scrollx < menuwidth/10){
		                    	deltax = -scrollx;
		                    	duration = (deltax*MENU_ANIMATE_TIME/menuwidth);
		                    }
		                    if(-scrollx > menuwidth*9/10){
		                        showTipDelayed();
		                    	deltax = -(menuwidth+scrollx);
		                    	duration = ((menuwidth+scrollx)*MENU_ANIMATE_TIME/menuwidth);
		                    }
		                    if(-scrollx <= menuwidth*9/10 && -scrollx >= menuwidth/10){
		                    	//从左边拉菜单时展开菜单，否则关闭菜单
		                    	if(fromLeft){
		                            showTipDelayed();
		                        	deltax = -(menuwidth+scrollx);
		                        	duration = ((menuwidth+scrollx)*MENU_ANIMATE_TIME/menuwidth);
		                    	}else{
			                    	deltax = -scrollx;
			                    	duration = (deltax*MENU_ANIMATE_TIME/menuwidth);
			                    }
		                    }
	                    }
                		// Starts from the current offset; computeScroll applies the frames after
                		// invalidate.
                		this.scroller.startScroll(scrollx, this.contentView.getScrollY(), deltax, 0, duration);
                		invalidate();
	                    
	                }
	                
	                // State resets after each non-busy release so the next gesture starts clean.
	                this.scrollState = TOUCH_STATE_REST;
	                fromLeft=false;
	                fromRight=false;
	                this.velocityTracker.clear();
                
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (scrollerBusy == false) {
	                this.velocityTracker.addMovement(ev);
	                this.velocityTracker.computeCurrentVelocity(VELOCITY_COM_XY);
	                float xVelocity1 = this.velocityTracker.getXVelocity();
	                float yVelocity1 = this.velocityTracker.getYVelocity();
	                logDebug("xVelocity:"+xVelocity1+"yVelocity:"+yVelocity1);
	                // Returning false leaves a mostly vertical drag from the closed state
	                // unconsumed.
	                if(Math.abs(yVelocity1) >= Math.abs(xVelocity1) && fromLeft) {
	                    return false;
	                }
	                final int deltaX = (int) (x - this.lastX);
	
	                // Same slop test as in interception. It is needed when this view receives the
	                // gesture directly, because interception is then not consulted again.
	                if (Math.abs(deltaX) > touchSlop && (scrollState != TOUCH_STATE_SCROLLING)) {
                    if ((fromLeft && deltaX > 0) || fromRight) {
                        logDebug("intercept Scrolling");
                        scrollState = TOUCH_STATE_SCROLLING;
                    }
                }
	                
	                if (scrollState == TOUCH_STATE_SCROLLING) {
	                    logDebug("onTouch Scrolling");
	                    // Until SCROLLING starts, lastX stays at the touch-down point, so the
	                    // first scrolling move applies the whole distance since then; after that
	                    // each move applies only its own step.
	                    final int deltaX2 = (int) (x - this.lastX);
	                    this.lastX = x;
	
	                    final int scrollX = this.contentView.getScrollX();
	                    
	                    // Moving the finger right makes scrollX more negative and reveals more
	                    // menu; the result is clamped to [-menuWidth, 0]. Example: scrollX -100
	                    // and a 30 px step give -130.
	                    int destX = scrollX - deltaX2;
	                    logDebug("onTouch Scrolling deltaX:" + deltaX2 + " scrollX:" +scrollX);
	                    
	                    if (destX > 0) {
	                        destX = 0;
	                    } else if (destX < -this.menuView.getMeasuredWidth()) {
	                        destX = -this.menuView.getMeasuredWidth();
	                    }
	                    logDebug("onTouch Scrolling destX:"+destX);
	                    // Drag moves are applied directly, bypassing the Scroller.
	                    this.contentView.scrollTo(destX, this.contentView.getScrollY());
	                }
	            }
                break;
            }

            }

            // Each event on the custom path is consumed, apart from the vertical-drag early
            // return.
            isTouched= true;
        }
        
        return isTouched;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled and set to null so a later touch obtains a fresh tracker.
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Discards the message, but the strings passed to it are still built, so calls inside them
     * such as isMenuClosed() still run.
     */
    private void logDebug(String message) {
    }
    
    /**
     * Posts through a Handler on the calling thread's looper with a 1 ms delay, so the popup
     * appears after the current touch handling returns. It is shown only when tips are enabled and
     * MusicPreferences reports that key as false.
     */
    private void showTipDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MusicApp.getAppEnvironment().isTipEnabled()) {
                    if(!MusicPreferences.getBoolean(mContext, "sliding_v3.0.x_tip1")){
                        SlidingTipPopup.showSlidingTip(
                                mContext,
                                contentView,
                                0);
                    }
                }
            }
        }, 1);
    }

}
