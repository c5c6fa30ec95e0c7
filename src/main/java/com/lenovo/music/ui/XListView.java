/*
 * Watches its own scrolling and touches. It is its own scroll listener and passes each callback on
 * to the listener a caller sets. Reaching the last row starts a load, which sets loading, adds the
 * footer and calls both listeners; no further load starts until stopLoadMore ends it. A downward
 * pull at the top, added up over the move events, calls onRefresh when the gesture ends, and
 * stopRefresh must come before the next one.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;

/**
 * List that asks for the next page when it is scrolled to its end (pull load) and for a reload
 * when it is pulled down at its top (pull refresh). The footer shows while a page is loading.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface LoadMoreListener {
        void loadMore();
    }

    protected Context mContext;
    private XListViewListener listener;
    private LoadMoreListener loadMoreListener;
    private OnScrollListener outerScrollListener;
    private boolean pullLoadEnabled = false;
    private boolean pullRefreshEnabled = false;
    private boolean loading = false;
    private boolean refreshing = false;
    private boolean headerPicEnabled = false;
    private TextView footerView;
    /**
     * Holds the raw Y of the last event, or -1 when no down started the gesture. pulled sums the
     * raw vertical moves made while position 0 is the first visible, positive when pulled down.
     */
    private float lastY = -1;
    private float pulled = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(R.string.online_pull_up_loading);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        // The super call registers this class with the list, whereas the overridden
        // setOnScrollListener would only store it as the outer listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    /**
     * Both listeners can be set, and each one is called on a load.
     */
    public void setXListViewListener(LoadMoreListener l) {
        loadMoreListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Disabling also ends a running load and takes its footer away.
        if (!enable) {
            stopLoadMore();
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    protected void setHeaderPicEnabled(boolean enable) {
        headerPicEnabled = enable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        // The footer is removed only when a load added it.
        if (loading) {
            loading = false;
            removeFooterView(footerView);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps this class as its scroll listener; the given listener only gets the
        // passed-on callbacks.
        outerScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Loads when rows show, the list holds more than its headers and footers, and the last
        // visible row is the last one: a first visible row of 12 plus 8 visible rows reaches a
        // total of 20.
        if (pullLoadEnabled && !loading && visibleItemCount > 0
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        loading = true;
        // The footer is added as not selectable and is taken away again by stopLoadMore.
        addFooterView(footerView, null, false);
        if (listener != null) {
            listener.onLoadMore();
        }
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pulled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY >= 0 && getFirstVisiblePosition() == 0) {
                pulled += ev.getRawY() - lastY;
            }
            lastY = ev.getRawY();
            break;
        // Up, cancel and every other action end the tracked pull. No refresh starts while one is
        // running or while headerPicEnabled is set.
        default:
            // A pull of more than 60 dp at the top asks for a reload.
            if (pullRefreshEnabled && !refreshing && !headerPicEnabled
                    && pulled > 60 * getResources().getDisplayMetrics().density) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            lastY = -1;
            pulled = 0;
            break;
        }
        // Every event still reaches ListView, so the list scrolls during a pull.
        return super.onTouchEvent(ev);
    }
}
