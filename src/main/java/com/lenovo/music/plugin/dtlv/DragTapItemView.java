/*
 * Implements a list row that slides its content left to reveal a menu layer lying behind it,
 * either through drag distances and fling velocities fed to its public methods or through an open
 * button. scrollByDistance sets rightRect and clipRect during a drag, and onFling then chooses
 * between animateTo and animateClose, which start the Scroller. computeScroll steps that animation
 * each frame until it marks the row open (state 2) or closed (state 0), reporting state 1 while it
 * moves. dispatchDraw and drawChild paint rectangles in colours picked from a shared gradient
 * bitmap, so the revealed strip changes colour with its width. Child views are found through ids
 * resolved by name from styled attributes.
 */
package com.lenovo.music.plugin.dtlv;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

import com.lenovo.music.MusicResources;
import com.lenovo.music.plugin.adsorbable.AdsorbableListView;

public class DragTapItemView extends FrameLayout implements
        View.OnClickListener {

    /**
     * Receives each state change: 1 when an open or close animation starts, 2 when an open
     * finishes and 0 when a close finishes.
     */
    public interface DragTapStateListener {
        
        public void onDragTapStateChanged(DragTapItemView view, int state);
    }
    
    /**
     * Defaults for the gradient ends; the constructor replaces all four with attribute values, and
     * its defaults for the right-side colours differ from these.
     */
    private int leftFrontColor = 0xff000000;
    private int leftEndColor = 0xff727272;
    private int rightFrontColor = 0x88000000;
    private int rightEndColor = 0x88e542a0;
    
    private DragTapStateListener stateListener;

    /**
     * Created once and shared by every instance until recycled, so its colours come from whichever
     * instance creates it first; row 0 holds the left gradient and row 1 the right gradient, each
     * screen-wide and one pixel high.
     */
    private static Bitmap sharedGradientBitmap;
    private static int screenWidth;
    
    private int bottomColor;
    private int leftDrawColor;
    private int rightDrawColor;

    int position;

    /**
     * maxDis is how far the content may lag behind the reveal; minDis is the space between this
     * view's right edge and the rightmost tracked child, recomputed at the start of each drag.
     * When minDis exceeds maxDis, the content only starts to scroll once the reveal plus maxDis
     * passes minDis.
     */
    private int maxDis = 40;
    private int minDis = 0;
    /**
     * 0 closed, 1 animating, 2 open; setCurstate can also write it directly.
     */
    private int curState = 0;
    private int scrollTime = 200;
    private int minFlingVelocity = 600;

    /**
     * When the Scroller finishes, opened selects the open branch and closing selects the close
     * branch; animateClose clears opened, so a close always takes the close branch.
     */
    private boolean opened;
    private boolean closing;

    /**
     * These flags gate the painting of leftRect and rightRect in dispatchDraw and of clipRect in
     * drawChild.
     */
    boolean leftShown = false;
    boolean rightShown = false;
    boolean dragEnabled = false;

    Scroller scroller = null;

    Paint leftPaint = new Paint();
    Paint rightPaint = new Paint();
    Paint bottomPaint = new Paint();

    /**
     * leftRect covers the whole view; rightRect is the revealed strip at the right edge and is
     * zero wide when closed; clipRect spans the still-hidden part of the menu, from the menu's
     * left edge to rightRect's left edge.
     */
    Rect leftRect;
    Rect rightRect;
    Rect clipRect;

    /**
     * Resolved by name in the constructor; -1 when the attribute is absent or names no field.
     */
    int leftViewId = -1;
    int contentViewId = -1;
    int closeButtonId = -1;
    int openButtonId = -1;
    /**
     * Ids of the content children whose right edges limit minDis; null when the calIds attribute
     * is missing or empty.
     */
    int[] childIds;
    
    
    //some state & calculating variable;
    int maxRightEdge;
    /**
     * touching stops onLayout from resetting the rectangles mid-drag; scrollByDistance sets it and
     * only setTouching clears it. needsStart makes the first scrollByDistance of a gesture
     * recompute minDis, and onFling sets it again.
     */
    boolean scrolling = false;
    boolean touching = false;
    boolean needsStart = true;
    /**
     * Menu width and half of it, read from the menu view in onLayout while closed; the half is the
     * reveal threshold used by onFling.
     */
    private int buttonWidth;
    private int halfWidth;

    public DragTapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        this.leftPaint = new Paint();
        this.bottomPaint = new Paint();
        this.leftRect = new Rect();
        this.rightRect = new Rect();
        this.clipRect = new Rect();
        
        // The colours must be read before prepareGradient runs, because it paints them into the
        // shared bitmap.
        TypedArray ta = context.obtainStyledAttributes(attrs, MusicResources.Styleable.DragTap);
        setScrollTime(ta.getInt(MusicResources.Styleable.DragTap_scrollTime, 200));
        setMax_dis(ta.getDimensionPixelSize(MusicResources.Styleable.DragTap_maxDis, 40));
        leftFrontColor=ta.getColor(MusicResources.Styleable.DragTap_leftFrontColor, 0xff000000);
        leftEndColor=ta.getColor(MusicResources.Styleable.DragTap_leftEndColor, 0xff727272);
        rightFrontColor=ta.getColor(MusicResources.Styleable.DragTap_rightFrontColor, 0xff000000);
        rightEndColor=ta.getColor(MusicResources.Styleable.DragTap_rightEndColor, 0xff727272);
        leftViewId = getIdByName(ta.getString(MusicResources.Styleable.DragTap_menuId));
        contentViewId = getIdByName(ta.getString(MusicResources.Styleable.DragTap_contentId));
        closeButtonId = getIdByName(ta.getString(MusicResources.Styleable.DragTap_closeButtonId));
        openButtonId = getIdByName(ta.getString(MusicResources.Styleable.DragTap_openButtonId));
        // Names are split on commas without trimming, so a name with surrounding spaces fails the
        // lookup and stores -1.
        String temp = ta.getString(MusicResources.Styleable.DragTap_calIds);
        if(temp != null && temp.length()>0){
            String [] temp2 = temp.split(",");
            if(temp2 != null && temp2.length > 0 ){
                childIds = new int [temp2.length];
                for(int i = 0 ; i < temp2.length ; i++){
                    childIds[i] = getIdByName(temp2[i]);
                }
            }
        }
        ta.recycle();
        prepareGradient();
    }

    public int getCurstate() {
        return curState;
    }

    public void setCurstate(int curstate) {
        this.curState = curstate;
    }

    public int getMin_dis() {
        return minDis;
    }

    public int getMax_dis() {
        return maxDis;
    }

    public void setMax_dis(int max_dis) {
        this.maxDis = max_dis;
    }

    public int getLeftDrawColor() {
        return leftDrawColor;
    }

    public int getRightDrawColor() {
        return rightDrawColor;
    }

    public int getLeftFrontColor() {
        return leftFrontColor;
    }

    public int getLeftEndColor() {
        return leftEndColor;
    }

    public int getRightFrontColor() {
        return rightFrontColor;
    }

    public int getRightEndColor() {
        return rightEndColor;
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public void setScrollTime(int mScrollTime) {
        this.scrollTime = mScrollTime;
    }

      /**
       * Paints the shared two-pixel-high strip at screen width, but only when none exists or it
       * has been recycled. Row 0 blends leftFrontColor to leftEndColor and row 1 blends
       * rightFrontColor to rightEndColor. The context is cast to Activity to read the display
       * metrics, so the view must be created with an Activity context.
       */
      private void prepareGradient(){
          
          if(sharedGradientBitmap == null || sharedGradientBitmap.isRecycled()){
              DisplayMetrics metric=new DisplayMetrics();
                  ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
              screenWidth = metric.widthPixels;
              sharedGradientBitmap = Bitmap.createBitmap(screenWidth, 2, Bitmap.Config.ARGB_8888);
              Canvas can=new Canvas();
              can.setBitmap(sharedGradientBitmap);
              Paint ptemp=new Paint();
              ptemp.setShader(new LinearGradient(0, 0, screenWidth, 0, new int[]{leftFrontColor,leftEndColor},null, Shader.TileMode.CLAMP));
              can.drawRect(new Rect(0,0,screenWidth,1), ptemp);
              ptemp.setShader(new LinearGradient(0, 0, screenWidth, 0, new int[]{rightFrontColor,rightEndColor},null, Shader.TileMode.CLAMP));
              can.drawRect(new Rect(0,1,screenWidth,2), ptemp);
              
              
          }
          
      }
    
    /**
     * Puts the menu first so it is drawn under the content: with exactly two children and the menu
     * not at index 0, the child at index 1 is removed and the menu is re-added at index 0. The
     * open and close buttons are then wired to onClick.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount() == 2 ){
            if(getChildAt(0).getId() != this.leftViewId){
                View view = findViewById(leftViewId);
                if(view != null){
                    removeViewAt(1);
                    addView(view,0);
                }
            }
        }
        View open = findViewById(openButtonId);
        if(open != null){
            open.setOnClickListener(this);
        }
        View close = findViewById(closeButtonId);
        if(close != null){
            close.setOnClickListener(this);
        }
        
    
    }
    public void setTouching(boolean touching){
        this.touching =touching;
    }

    /**
     * Outside a drag and while closed, this resets the geometry to the closed layout: an empty
     * rightRect at the right edge and clipRect over the full menu width. While open it only keeps
     * the close button showing, and during state 1 it changes nothing.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(!touching){
            if (curState == 0) {
                setButtonState(true);
                View temp = findViewById(leftViewId);
                if (temp != null) {
                    leftRect.set(0, 0, getWidth(), getHeight());
                    rightRect.set(getWidth(), 0, getWidth(), getHeight());
                    clipRect.set(getWidth() - temp.getWidth(), 0, getWidth(), getHeight());
                    halfWidth = temp.getWidth() / 2;
                    buttonWidth = temp.getWidth();
                    // rightRect is zero wide here, so ds is -1, the column clamps to 0, and the
                    // colours come from the first column of the gradients.
                    setDrawColor(rightRect.width() - 1);
                }
            } else if (curState == 2) {
                setButtonState(false);
            }
        }

    }

    public void setPositions(int position) {
        this.position = position;
    }
    
    /**
     * Maps a reveal width to a gradient column, d = bitmapWidth * ds / buttonWidth, clamped to
     * 0..bitmapWidth-1. It reads row 0 for the left colour and row 1 for the bottom colour. The
     * right overlay reuses the bottom colour with an alpha that falls from 255 at column 0.
     * Example: screen 1080, button 270 and ds 134 give d 536 and alpha (1080-536)*255/1080 = 128.
     */
    private void setDrawColor(int ds) {
        int d = sharedGradientBitmap.getWidth() * ds / buttonWidth;
        if(d<=0){
            d=0;
        }else if(d>=sharedGradientBitmap.getWidth()){
            d=sharedGradientBitmap.getWidth()-1;
        }
            bottomColor = sharedGradientBitmap.getPixel(d, 1);
        rightDrawColor = Color.argb((screenWidth - d) * 255 / screenWidth, Color.red(bottomColor),Color.green(bottomColor),Color.blue(bottomColor));
        leftDrawColor=sharedGradientBitmap.getPixel(d, 0);
        leftPaint.setColor(leftDrawColor);
        rightPaint.setColor(rightDrawColor);
        bottomPaint.setColor(bottomColor);

    }

    /**
     * Starts the close animation from the current reveal width.
     */
    public void cancelSwipe() {
        opened = false;
        animateClose();
    }

    /**
     * Ends a drag. The row opens when the revealed width is at least half the menu. Otherwise it
     * opens on a mostly horizontal leftward fling of at least 600 px/s while partly revealed, and
     * it closes in every other case. Example: with a 200 px menu and 40 px revealed, v_x -800 and
     * v_y 100 open it, while v_x -400 closes it.
     */
    public void onFling(int v_x, int v_y) {

        needsStart = true;
        int scrollX = rightRect.width();
        boolean bEnter = false;
        boolean bLeft = false;
        if (Math.abs(scrollX) >= halfWidth) {
            bEnter = true;
            if (scrollX < 0) {
                bLeft = true;
            } else {
                bLeft = false;
            }
        } else if (Math.abs(scrollX) >= 0) {
            // Judge fling by velocity
            if(Math.abs(v_y)<Math.abs(v_x) && Math.abs(v_x)>=minFlingVelocity){
                if ((v_x > 0 && scrollX < 0) || (v_x < 0 && scrollX > 0)) {
                    bEnter = true;
                    if (v_x > 0) {
                        bLeft = true;
                    } else {
                        bLeft = false;
                    }
                }
            }
        }

        if (bEnter) {
            animateTo(bLeft);
        } else {
            animateClose();
        }
    }

    /**
     * Follows a drag in which a negative distance_x reveals the menu: the reveal, -distance_x, is
     * clamped to 0..menu width and drives rightRect, clipRect and the content scroll. Example:
     * distance_x -60 with a 200 px menu reveals 60 px, while +30 reveals nothing. setDrawColor
     * runs before rightRect is updated, so the colours follow the previous width.
     */
    public void scrollByDistance(int distance_x) {
        touching=true;
        if(needsStart){
            needsStart=false;
            updateMinDis();
        }
        View temp = findViewById(leftViewId);
        if (temp != null) {
            if (!leftShown)
                leftShown = true;
            if (!rightShown)
                rightShown = true;
            if (!temp.isShown()) {
                temp.setVisibility(View.VISIBLE);
            }

            int cur_scroll = -distance_x;
            if (cur_scroll < 0) {
                cur_scroll = 0;
            } else if (cur_scroll > temp.getWidth()) {
                cur_scroll = temp.getWidth();
            }

            // Any reveal hides the open button and shows the close button.
            if (cur_scroll > 0) {
                setButtonState(false);
            }

            setDrawColor(rightRect.width() - 1);
            rightRect.set(getWidth() - cur_scroll, 0, getWidth(), getHeight());
            clipRect.set(getWidth() - temp.getWidth(), 0, getWidth() - cur_scroll, getHeight());
            View left = findViewById(contentViewId);
            if (left != null) {
                // Example with maxDis 40 and minDis 100: a reveal of 80 scrolls the content to 20,
                // while a reveal of 50 leaves it at x 0.
                if (minDis <= maxDis) {
                    left.scrollTo(cur_scroll, 0);
                } else if (maxDis + cur_scroll > minDis) {// 无论如何达到最小距离的时候不再继续滑动
                    left.scrollTo(maxDis + cur_scroll - minDis, 0);
                } else {
                    left.scrollTo(0, scroller.getCurrY());
                }
            }
            invalidate();
        }

    }


    /**
     * Animates rightRect's width from its current value to 0 over scrollTime ms, and reports state
     * 1 first; computeScroll completes the close.
     */
    private void animateClose() {
        scrolling = true;
        int startX = rightRect.width();
        opened = false;
        closing = true;
        curState = 1;
        if (stateListener != null) {
            stateListener.onDragTapStateChanged(this, curState);
        }
        scroller.startScroll(startX, 0, -startX, 0, scrollTime);
        this.invalidate();
    }

    /**
     * With bEnterLeft the scroll covers no distance and only runs the timer. Otherwise it travels
     * from the current width to the menu width. Setting opened makes computeScroll finish in state
     * 2.
     */
    private void animateTo(boolean bEnterLeft) {
        int startX = rightRect.width();
        scrolling = true;
        opened = true;
        curState = 1;

        if (stateListener != null) {
            stateListener.onDragTapStateChanged(this, curState);
        }
        if (bEnterLeft) {
            scroller.startScroll(startX, 0, 0, 0, scrollTime);
        } else {
            scroller.startScroll(startX, 0, Math.abs(buttonWidth - startX), 0, scrollTime);
        }
        this.invalidate();
    }

    /**
     * Paints in layers: leftRect in the left colour under everything, the revealed strip in the
     * bottom colour under the children, then the children, then the strip again on top in the
     * translucent right colour. Any exception while drawing is printed and swallowed.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try{
            if (leftShown)
                canvas.drawRect(leftRect, leftPaint);
            if (rightShown)
                canvas.drawRect(rightRect, bottomPaint);
            super.dispatchDraw(canvas);
            if (rightShown)
                canvas.drawRect(rightRect, rightPaint);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Right after the menu child is drawn, and while the strip is shown, clipRect is painted in
     * the left colour over the menu's unrevealed part, so only the revealed width of the menu
     * stays visible.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
       
        boolean drawChild = true;
        try{
            drawChild = super.drawChild(canvas, child, drawingTime);
            if (rightShown && child.getId() == leftViewId) {
                canvas.drawRect(clipRect, leftPaint);
            }
        }catch(StackOverflowError ex){
            ex.printStackTrace();
        }
        return drawChild;
    }

    /**
     * Runs each frame while an animation is active. It sets the geometry and colour from the
     * Scroller's x, scrolls the content by the same minDis/maxDis rule as scrollByDistance, and
     * requests another frame. When the Scroller finishes, an opening run leaves the menu and close
     * button visible in state 2. A closing run hides the menu, shows the open button, clears the
     * draw flags and returns to state 0.
     */
    @Override
    public final void computeScroll() {
        if (scrolling) {
            if (scroller.computeScrollOffset()) {
                int x = Math.abs(scroller.getCurrX());

                rightRect.set(getWidth() - x, 0, getWidth(), getHeight());
                clipRect.set(getWidth() - buttonWidth, 0, getWidth() - x, getHeight());
                setDrawColor(rightRect.width() - 1);
                View content = findViewById(contentViewId);
                if (content != null) {
                    if (minDis <= maxDis) {
                        content.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                    } else if (scroller.getCurrX() + maxDis > minDis) {// 无论如何达到最小距离的时候不再继续滑动
                        content.scrollTo(scroller.getCurrX() + maxDis - minDis, scroller.getCurrY());
                    } else {
                        content.scrollTo(0, 0);
                    }
                }
                postInvalidate();
            } else {
                scrolling = false;
                if (opened) {
                    setBehindLayerState(true);
                    setButtonState(false);
                    leftShown = true;
                    rightShown = true;
                    curState = 2;
                    if (stateListener != null) {
                        stateListener.onDragTapStateChanged(this, curState);
                    }
                    this.invalidate();
                } else if (closing) {
                    setBehindLayerState(false);
                    setButtonState(true);
                    closing = false;
                    leftShown = false;
                    rightShown = false;
                    curState = 0;

                    if (stateListener != null) {
                        stateListener.onDragTapStateChanged(this, curState);
                    }
                    this.invalidate();
                }
            }
        }
    }

    /**
     * Sets minDis to this view's right coordinate minus the largest on-screen right edge of the
     * tracked content children, floored at 0. maxRightEdge is zeroed first because computeMaxRight
     * only ever raises it. With no tracked ids it stays 0, so minDis equals getRight(). The
     * content view must be a ViewGroup for the cast.
     */
    public void updateMinDis() {
        maxRightEdge=0; 
        int temp = (getRight() - computeMaxRight((ViewGroup)findViewById(contentViewId)));
        if (temp < 0) {
            temp = 0;
        }
        minDis = temp;
    }
    
    /**
     * Raises maxRightEdge to each found child's on-screen left position plus its width; ids not
     * found under group are skipped.
     */
    private int computeMaxRight(ViewGroup group){
        
        if(childIds !=null &&childIds.length>0){
            for(int i = 0 ; i<childIds.length ; i++){
                View item = group.findViewById(childIds[i]);
                if(item != null){
                    int[] loo=new int [2];
                    item.getLocationOnScreen(loo);
                    int right = loo[0]+item.getWidth();
                    if(right > maxRightEdge){
                        maxRightEdge=right;
                    }
                }
            }
        }
        return maxRightEdge;
    }
    
    /**
     * INVISIBLE hides the menu but keeps its size, which onLayout and scrollByDistance read.
     */
    protected void setBehindLayerState(boolean state) {
        View menu = findViewById(leftViewId);
        if (menu != null)
            menu.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The open and close buttons are always set opposite each other: true shows the open button
     * and hides the close button.
     */
    protected void setButtonState(boolean state) {
        View open = findViewById(openButtonId);
        if (open != null)
            open.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        View close = findViewById(closeButtonId);
        if (close != null)
            close.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
    }

    public void setDragTapStateChangeListener(DragTapStateListener mCallback) {
        this.stateListener = mCallback;
    }
    /**
     * Routes clicks from the two buttons wired in onFinishInflate.
     */
    @Override
    public void onClick(View v) {
        int ids = v.getId();
        if(ids == openButtonId){
            onOpenClicked();
        }else if(ids == closeButtonId){
            onCloseClicked();
        }
    }

    /**
     * Opens this row when its parent, one of three list types, is not in state 1: the parent is
     * told about this item first, and then openInstantly animates it open. Other parents do
     * nothing, and exceptions are printed and swallowed.
     */
    public void onOpenClicked() {
        try{
            ViewParent pp = getParent();
            if (pp != null) {
                if (pp instanceof DragTapListView) {
                    DragTapListView pps = (DragTapListView) pp;
                    if(pps.getStatus() !=1){
                        pps.openItem(this);
                        openInstantly();
                    }
                }else if(pp instanceof AdsorbableListView.InnerList){
                    AdsorbableListView.InnerList pps = (AdsorbableListView.InnerList)pp;
                    if(pps.getStatus() !=1){
                        pps.startDrag(this);
                        openInstantly();
                    }
                }else if(pp instanceof DragTapOnlinSongsListView){
                    DragTapOnlinSongsListView pps = (DragTapOnlinSongsListView)pp;
                    if(pps.getStatus() != 1){
                        pps.bindDragItem(this);
                        openInstantly();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Opens without a drag: recomputes minDis, shows the menu, hides the open button, resets
     * rightRect to zero width at the right edge and animates from 0 to the full menu width.
     */
    private void openInstantly(){
        updateMinDis();
        View temp = findViewById(leftViewId);
        if (temp != null) {
            if (!leftShown)
                leftShown = true;
            if (!rightShown)
                rightShown = true;
            if (!temp.isShown()) {
                temp.setVisibility(View.VISIBLE);
            }
            setButtonState(false);

            setDrawColor(rightRect.width() - 1);
            rightRect.set(getWidth(), 0, getWidth(), getHeight());
            clipRect.set(getWidth() - temp.getWidth(), 0, getWidth(), getHeight());
            
            setButtonState(false);
            setDrawColor(rightRect.width() - 1);
            animateTo(false);
        }
    
    }
    
    
    /**
     * Passes closing to whichever of the three parent list types holds this row; exceptions are
     * printed and swallowed.
     */
    public void onCloseClicked() {
        try{
            ViewParent pp = getParent();
            if (pp != null) {
                if (pp instanceof DragTapListView) {
                    ((DragTapListView) pp).closeItems();
                }else if (pp instanceof AdsorbableListView.InnerList) {
                    ((AdsorbableListView.InnerList) pp).cancelDrag();
                }else if(pp instanceof DragTapOnlinSongsListView){
                    ((DragTapOnlinSongsListView)pp).resetDrag();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads by reflection the static int field of MusicResources.Id with the given name; a null,
     * empty, missing or unreadable name gives -1.
     */
    public int getIdByName(String name){
        if(name !=null && name.length()>0){
            Class cls = MusicResources.Id.class;
                try {
                    Field tempf = cls.getDeclaredField(name);
                    return tempf.getInt(null);
                } catch (Exception e) {
                }
            
        }
        return -1;
    }


    }
