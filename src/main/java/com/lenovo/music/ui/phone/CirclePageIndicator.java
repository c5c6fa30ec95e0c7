/*
 * Draws one dot per page of the attached pager, centered in the view, with the current page's dot
 * in the fill paint and the rest in the stroke paint. The indicator never registers with the pager
 * itself. Page changes arrive through the listener from getScrollListener or through a direct call
 * to onPageSelected, and either way only the stored page changes before a redraw. Nothing is drawn
 * without a pager and adapter, or with fewer than two pages.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.music.activity.PageChangeListener;

/**
 * A row of dots under the play-content pager, the current page's dot filled. The pager's owner
 * passes the page events on through getScrollListener(), so the pager keeps its own listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager viewPager;
    private int currentPage = 0;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private final PageChangeListener scrollListener = new PageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Forwards selections only; scroll progress does not move the filled dot.
            CirclePageIndicator.this.onPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp radius in pixels; onDraw derives the dot spacing from it.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xffffffff);
        strokePaint.setColor(0x88ffffff);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Takes the page already shown, since no event reports it.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public PageChangeListener getScrollListener() {
        return scrollListener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        float gap = radius * 4;
        // Centers the row, with dot centers four radii apart. With radius 3, three pages and width
        // 100, the first center is (100 - 24) / 2 = 38.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // If currentPage is at or past the count, every dot is drawn unfilled.
            canvas.drawCircle(left + gap * i, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
