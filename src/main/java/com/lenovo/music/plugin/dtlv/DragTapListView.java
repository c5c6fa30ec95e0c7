/*
 * Extends ListView with two touch behaviours. Drags on single rows are handled by a
 * DragTapTouchListener installed as the touch listener, and rows reach it through openItem,
 * closeItems and getStatus, while long clicks on items are consumed. When a ListHeaderPicView
 * header is added, pulling down stretches its picture up to 1.2 times its height. On release, a
 * Handler shrinks the picture back in steps.
 */
package com.lenovo.music.plugin.dtlv;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.ui.phone.ListHeaderPicView;
import com.lenovo.music.utils.OverScrollHelper;

public class DragTapListView extends ListView  {
    private static final String TAG = DragTapListView.class.getSimpleName();
    
    private DragTapTouchListener touchListener;
    
    
    /**
     * Set by addHeaderView when a ListHeaderPicView is added; onLayout then fetches picView from
     * it lazily.
     */
    private boolean hasHeader = false;
    private ListHeaderPicView headerPicView;
    private ImageView picView;
    
    private boolean debugLog = true;
    
    /**
     * True once picWidth and picHeight have been captured.
     */
    private boolean layoutDone = false;
    
    private float picWidth,lastY,picHeight;
    
    /**
     * The last pull, in pixels of picture growth, that the shrink handler eases back to 0.
     */
    private float scaleOffset = 0.0f ;
    
    /**
     * baseMatrix is the image matrix before stretching; scaleMatrix is the base plus the current
     * scale.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    
    private boolean touching = false;

    public DragTapListView(Context context) {
        super(context);
        OverScrollHelper.applyAbsListViewEdgeEffect(context, this);
    }

    public DragTapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OverScrollHelper.applyAbsListViewEdgeEffect(context, this);
    }
    
    /**
     * Installs the given listener for touches and attaches the long-click handler.
     */
    public void setOnDragTapTouchListener(
            DragTapTouchListener mDragTapTouchListener) {
        this.touchListener = mDragTapTouchListener;
        this.setOnTouchListener(touchListener);
        setOnItemLongClickListener(longClickListener);
    }
    /**
     * Discards the current listener, installs a new one bound to this list, re-attaches the
     * long-click handler and returns the new listener.
     */
    public DragTapTouchListener resetTouchListener(){
        this.touchListener = null;
        touchListener = new DragTapTouchListener(this);
        this.setOnTouchListener(touchListener);
        setOnItemLongClickListener(longClickListener);
        return touchListener;
    }

    public DragTapTouchListener getOnDragTapTouchListener() {
        return touchListener;
    }
    
    /**
     * Returns true, so long presses on items count as handled.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int arg2, long arg3) {
            return true;
        }
    };
    
    /**
     * Hands the row to the touch listener as its drag item; does nothing when there is no
     * listener.
     */
    public void openItem(DragTapItemView dd){
        if(touchListener != null){
            touchListener.setDragItem(dd);
        }
    }
    
    public void closeItems(){
        if(touchListener != null){
            touchListener.reset();
        }
    }
    
    /**
     * The touch listener's state, or 0 when there is none; rows refuse to open while it is 1.
     */
    public int getStatus(){
        return touchListener==null?0:touchListener.getState();
    }
    
    /**
     * Once a header picture exists and its size is still unknown, adds a one-shot global layout
     * listener. That listener records the picture's width and takes its height from the
     * playlist_pic_height dimension, then removes itself.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(hasHeader && picView == null){
            picView = headerPicView.getPicView();
        }
        if(hasHeader && picView != null && !layoutDone){
            picView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    if(!layoutDone){
                        DisplayMetrics dm = new DisplayMetrics();
                        WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        mWm.getDefaultDisplay().getMetrics(dm);
                        picWidth=picView.getWidth();
                        picHeight=mContext.getResources().getDimension(R.dimen.playlist_pic_height);
                        if(debugLog)Log.v(TAG, "density :"+dm.density + " width:"+picWidth + " height:"+picHeight +"bmpw:"+picView.getWidth() +" bmpH:"+picView.getHeight());
                        layoutDone = true;
                    }
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        
        }
        super.onLayout(changed, l, t, r, b);
    }
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        if(v !=null && v instanceof ListHeaderPicView ){
            headerPicView = (ListHeaderPicView)v;
            hasHeader = true;
        }
        super.addHeaderView(v, data, isSelectable);
    }
    
    /**
     * On lists with a header, tracks the finger to stretch the header picture; every event is
     * still passed to ListView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        if(hasHeader){
            float currentY = ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(debugLog)Log.v(TAG,"ACtion DOWN");
                touching = true;
                lastY=currentY;
                // A pending shrink means the picture is still scaled, so the shrink is stopped and
                // the earlier baseMatrix kept; otherwise the current matrix becomes the base.
                if(scaleHandler.hasMessages(0)){
                    scaleHandler.removeMessages(0);
                }else{
                    baseMatrix.set(picView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(debugLog)Log.v(TAG,"ACtion UP");
                scaleHandler.sendEmptyMessage(0);
                invalidate();
                break;
                
            case MotionEvent.ACTION_MOVE:
                if(debugLog)Log.v(TAG,"ACtion MOVE " + lastY);
                // Growth is a third of the finger's travel since ACTION_DOWN. With picHeight 300
                // the cap allows delY up to 60, and delY 30 gives scale 1.1, a 330 px high picture
                // scaled about its top centre. Upward moves and moves past the cap change nothing.
                int delY = (int) ((currentY-lastY)/3);
                if(delY+picHeight <= 1.2f * picHeight){
                    final float scale = (delY + picHeight)/picHeight;
                    if(delY>0){
                        scaleMatrix.set(baseMatrix);
                        scaleOffset = delY;
                        Log.e(TAG, "move SCALE:"+scale );
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams((int)(picWidth * scale),(int)(picHeight*scale));
                        picView.setLayoutParams(framelayout);
                        scaleMatrix.set(baseMatrix);
                        scaleOffset =  delY;

                        scaleMatrix.postScale(scale, scale,picWidth/2,0);
                        picView.setImageMatrix(scaleMatrix);
                    }
                }
                break;
            }
        }
            return super.onTouchEvent(ev);
    }
    
    /**
     * Each message redraws at (scaleOffset+picHeight)/picHeight, sets scaleOffset to half of
     * itself minus 1 and repeats after 20 ms. Once the offset is 0 or less, the size and matrix
     * return to the base. Example: offsets 30, 14, 6, 2 are drawn, and 0 then resets.
     */
    private Handler scaleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (scaleOffset > 0 ) {
                    final float scale = (scaleOffset+picHeight)/picHeight;
                    
                    scaleMatrix.set(baseMatrix);
                    
                    FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams((int)(picWidth * scale),(int)(picHeight*scale));
                    picView.setLayoutParams(framelayout);
                    
                    scaleMatrix.postScale(scale, scale,picWidth/2,0);
                    picView.setImageMatrix(scaleMatrix);
                    
                    scaleOffset  = scaleOffset/2 -1 ;
                    scaleHandler.sendEmptyMessageDelayed(0, 20);
                }else{
                    scaleOffset=0.0f;
                    FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams((int)(picWidth),(int)(picHeight));
                    picView.setLayoutParams(framelayout);
                    scaleMatrix.set(baseMatrix);
                    picView.setImageMatrix(scaleMatrix);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Releases the header picture, if any, and detaches the adapter.
     */
    public void releaseAdapter() {
        if(headerPicView != null){
            headerPicView.releasePicView();
        }
        this.setAdapter(null);
    }


}
