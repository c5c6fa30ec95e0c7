/*
 * Enlarges a list's header picture while the user pulls the list down, then shrinks it back after
 * release. addHeaderView recognises a ListHeaderPicView and turns the effect on. The next layout
 * records the picture's width, plus a fixed height taken from resources, and every later scale is
 * computed from these two numbers. onTouchEvent saves the picture's image matrix on press, scales
 * both the picture's layout size and its matrix while dragging, and on release or cancel hands the
 * shrinking to a handler that re-posts itself every 20 ms. The drag, status and reset methods
 * forward to the attached DragTapTouchListener, which handles row swiping.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.phone.ListHeaderPicView;

public class DragTapOnlinSongsListView extends XListView {

    private ListHeaderPicView headerPicView;
    private ImageView picView;
    private boolean hasHeaderPic = false;
    private boolean debugLog = true;
    /**
     * Unscaled picture size; both stay 0 until the global layout callback runs.
     */
    private float picWidth, picHeight;
    private boolean layoutDone = false;
    private float downY;
    /**
     * Current stretch in pixels added on top of picHeight; after release the handler shrinks it
     * towards zero.
     */
    private float dragOffset = 0;
    // saved为初次的MATRIX。 scale为在这个MATRIX上做了变换后的实际MATRIX。
    private Matrix savedMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private boolean touchDown = false;
    private DragTapTouchListener touchListener;
    // 松手后逐步把头部图片缩回原始大小
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (dragOffset > 0) {
                    // Each step rescales from savedMatrix, not from the current matrix, so scales
                    // never pile up. Example with picHeight 300 and dragOffset 60: the scale is
                    // 1.2, then the offset becomes 60/2-1 = 29, then 13.5, 5.75, 1.875 and
                    // -0.0625. That draws five enlarged frames before the else branch restores the
                    // exact original size.
                    float Scale = (dragOffset + picHeight) / picHeight;
                    scaleMatrix.set(savedMatrix);
                    FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                            (int) (picWidth * Scale), (int) (picHeight * Scale));
                    picView.setLayoutParams(framelayout);
                    // The pivot is the centre of the top edge, so the picture grows downward and
                    // equally to both sides.
                    scaleMatrix.postScale(Scale, Scale, picWidth / 2, 0);
                    picView.setImageMatrix(scaleMatrix);
                    dragOffset = dragOffset / 2 - 1;
                    handler.sendEmptyMessageDelayed(0, 20);
                } else {
                    dragOffset = 0;
                    FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                            (int) (picWidth), (int) (picHeight));
                    picView.setLayoutParams(framelayout);
                    scaleMatrix.set(savedMatrix);
                    picView.setImageMatrix(scaleMatrix);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Turns off both pull actions on the list that is passed in, which need not be this one.
     */
    public void disablePullLoadAndRefresh(XListView mListView) {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }

    public DragTapOnlinSongsListView(Context context) {
        super(context);
    }

    public DragTapOnlinSongsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragTapTouchListener(DragTapTouchListener mDragTapTouchListener) {
        this.touchListener = mDragTapTouchListener;
        setOnTouchListener(touchListener);
    }

    public DragTapTouchListener getOnDragTapTouchListener() {
        return touchListener;
    }

    public void bindDragItem(DragTapItemView dragItem) {
        if (touchListener != null) {
            touchListener.setDragItem(dragItem);
        }
    }

    public void resetDrag() {
        if (touchListener != null) {
            touchListener.reset();
        }
    }

    /**
     * Returns the listener's row state, or 0 when no listener is attached.
     */
    public int getStatus() {
        return touchListener == null ? 0 : touchListener.getState();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The picture view is fetched here, at layout time, because the header is added after
        // construction.
        if (hasHeaderPic && picView == null) {
            picView = headerPicView.getPicView();
        }

        // A listener is registered on each layout until the first global layout callback sets
        // layoutDone; that callback then removes itself, so measurement happens once.
        if (hasHeaderPic && picView != null && !layoutDone) {
            ViewTreeObserver vto2 = picView.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!layoutDone) {
                        DisplayMetrics dm = new DisplayMetrics();
                        WindowManager mWm = (WindowManager) mContext
                                .getSystemService(Context.WINDOW_SERVICE);
                        mWm.getDefaultDisplay().getMetrics(dm);
                        // Width comes from the laid-out view but height comes from a dimension
                        // resource, so the scale base never includes a stretch that is in
                        // progress.
                        picWidth = picView.getWidth();
                        picHeight = mContext.getResources().getDimension(
                                R.dimen.playlist_pic_height);
                        if (debugLog) {
                            Log.v("DragTapOnlinSongsListView", "density :" + dm.density + " width:"
                                    + picWidth + " height:" + picHeight + "bmpw:"
                                    + picView.getWidth() + " bmpH:" + picView.getHeight());
                        }
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        layoutDone = true;
                    }
                }
            });
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Only a ListHeaderPicView header enables stretching; any other header goes straight to
        // the superclass.
        if (v != null && v instanceof ListHeaderPicView) {
            headerPicView = (ListHeaderPicView) v;
            hasHeaderPic = true;
            setHeaderPicEnabled(true);
        }
        super.addHeaderView(v, data, isSelectable);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Stretching runs only after the header picture has finished loading, and every event
        // still ends in super.onTouchEvent, so the list keeps scrolling normally.
        if (hasHeaderPic && headerPicView.isPicLoadCompleted()) {
            float currentY = ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (debugLog) {
                    Log.v("DragTapOnlinSongsListView", "ACtion DOWN");
                }
                touchDown = true;
                downY = currentY;
                // While a spring-back is running the picture on screen is scaled, so savedMatrix
                // keeps its earlier value instead of taking the scaled matrix.
                boolean springing = handler.hasMessages(0);
                handler.removeMessages(0);
                if (!springing) {
                    savedMatrix.set(picView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (debugLog) {
                    Log.v("DragTapOnlinSongsListView", "ACtion MOVE " + downY);
                }
                if (!touchDown) {
                    return super.onTouchEvent(ev);
                }
                // 拖动距离按1/3计算，图片最多放大到原高度的1.2倍
                int delY = (int) ((currentY - downY) / 3);
                // This allows delY up to 0.2 * picHeight. With picHeight 300, a finger travel of
                // 180 px gives delY 60 and scale 1.2; dragging further leaves the picture at its
                // last size. Upward drags, where delY <= 0, change nothing.
                if (delY + picHeight <= (1.2f) * picHeight) {
                    float Scale = ((float) delY + picHeight) / picHeight;
                    if (delY > 0) {
                        scaleMatrix.set(savedMatrix);
                        dragOffset = delY;
                        Log.e("DragTapOnlinSongsListView", "move SCALE:" + Scale);
                        // The layout size and the image matrix are scaled together, so the view
                        // box grows with the image instead of cropping it.
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                (int) (picWidth * Scale), (int) (picHeight * Scale));
                        picView.setLayoutParams(framelayout);
                        scaleMatrix.set(savedMatrix);
                        dragOffset = delY;
                        scaleMatrix.postScale(Scale, Scale, picWidth / 2, 0);
                        picView.setImageMatrix(scaleMatrix);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (debugLog) {
                    Log.v("DragTapOnlinSongsListView", "ACtion UP");
                }
                if (!touchDown) {
                    return super.onTouchEvent(ev);
                }
                // Starts the spring-back from the last dragOffset; the handler keeps rescheduling
                // itself until the offset reaches zero or below.
                handler.sendEmptyMessage(0);
                invalidate();
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Detaches the touch and click listeners and the adapter, then lets the header free its
     * picture; call this when the list is discarded.
     */
    public void release() {
        setOnDragTapTouchListener(null);
        setOnItemClickListener(null);
        setAdapter(null);
        if (headerPicView != null) {
            headerPicView.releasePicView();
        }
    }
}
