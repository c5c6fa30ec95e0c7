/*
 * Tracks a vertical drag using the layout's own touch handlers. onInterceptTouchEvent records
 * where the finger went down. It takes over the gesture once the finger moves down far enough
 * while the content is at its top. The content is the second child, after the header. onTouchEvent
 * then shows the header with the pull or release text, and a lift past the threshold calls
 * headerRefreshing. The refreshing flag blocks new pulls until onHeaderRefreshComplete clears it
 * and hides the header.
 */
package com.lenovo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout that puts a header line above its content (a list): pulling the list down
 * from its top shows the header and, once released past the threshold, asks the listener to
 * refresh. The footer (pull up to load) is not offered.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Called from headerRefreshing, either after a release past the threshold or when the app
     * calls it directly. Pulls stay blocked until onHeaderRefreshComplete is called.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private final TextView header;
    private OnHeaderRefreshListener listener;
    private boolean pullRefreshEnabled = true;
    /**
     * True from headerRefreshing until onHeaderRefreshComplete; while it is set, both touch
     * handlers ignore pulls.
     */
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN seen while pulls were allowed. It is -1 before the first down and
     * after an up or cancel handled in onTouchEvent.
     */
    private float downY = -1;
    /**
     * Release distance in pixels, 60 dp scaled by density, e.g. 180 px at density 3; a quarter of
     * it starts the intercept.
     */
    private final int threshold;
    private CharSequence pullText = "↓", releaseText = "↑", refreshingText = "…";

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setVisibility(GONE);
        // The header is added here, so it is child 0 and content added later becomes child 1,
        // which contentAtTop reads.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** There is no footer, so loading by pulling up stays off. */
    public void setPullLoadEnabled(boolean enabled) {
    }

    public void removeFooterView() {
    }

    public void setHeaderTexts(String pull, String release, String refreshing, String lastUpdated) {
        pullText = pull;
        releaseText = release;
        refreshingText = refreshing;
    }

    public void setDefaultHeaderTexts() {
        pullText = "↓";
        releaseText = "↑";
        refreshingText = "…";
    }

    /** Shows the header as refreshing and asks the listener to refresh. */
    public void headerRefreshing() {
        refreshing = true;
        header.setText(refreshingText);
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /**
     * A list counts as at its top when it has no rows, or when row 0 is first visible and its top
     * is not above the list's top padding. Any other content, or none, counts as at the top.
     */
    boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While pulls are disabled or a refresh runs, nothing is recorded and the child keeps the
        // whole gesture.
        if (!pullRefreshEnabled || refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
            // Intercepts only a downward move longer than threshold / 4, in integer division, with
            // the content at its top. For a threshold of 180 that is more than 45 px. Upward or
            // shorter moves stay with the child.
            return ev.getY() - downY > threshold / 4 && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a recorded down there is no distance to measure, so the event gets the default
        // handling.
        if (!pullRefreshEnabled || refreshing || downY < 0) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(VISIBLE);
                // Past the threshold the header shows the release text, below it the pull text.
                header.setText(dy > threshold ? releaseText : pullText);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // A cancel never refreshes, even past the threshold; only a real lift does.
                if (dy > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                    headerRefreshing();
                } else {
                    header.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}
