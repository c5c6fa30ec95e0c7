/*
 * Owns the pager's page listener. setViewPager installs the strip, and each page event updates the
 * stored position and offset before being forwarded to the delegate, so other code must register
 * through setOnPageChangeListener. notifyDataSetChanged rebuilds the equal-width tabs from the
 * adapter and has to run whenever the pages change. Text color and typeface are kept in fields so
 * rebuilt tabs receive them, and the setters restyle existing tabs too. onDraw paints a full-width
 * base line, the indicator slid toward the next tab by the scroll offset, and dividers between
 * tabs.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager, one per page with the adapter's page title, sharing the width. The
 * current tab is underlined by the indicator; a tap on a tab opens its page. The page events are
 * passed on to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private int currentPosition = 0;
    /**
     * Fraction of the way from currentPosition toward the next page, 0 when settled; onDraw
     * interpolates the indicator with it.
     */
    private float currentOffset = 0;
    private int textColor = 0xff666666;
    private Typeface typeface = null;
    /**
     * Style given to each new tab until setTypeface changes it.
     */
    private int typefaceStyle = Typeface.BOLD;
    private final Paint indicatorPaint = new Paint();
    private final Paint underlinePaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float indicatorHeight;
    /**
     * One dp in pixels, used both for the base line's height and for each divider's width.
     */
    private final float underlineHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the scroll view's width, which the weighted tabs need in
        // order to share that space.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this flag is cleared, and all the lines are painted
        // there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = 3 * density;
        underlineHeight = density;
        indicatorPaint.setColor(0xff3aa9ff);
        underlinePaint.setColor(0x1a000000);
        dividerPaint.setColor(0x1a000000);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener already on the pager; other listeners get page events only through
        // the delegate.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // May stay null, since every forward checks for it.
        delegate = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(textColor);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container whatever its
            // title length.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Takes the page already shown, since no event arrives for it.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    public void setTypeface(Typeface tf, int style) {
        typeface = tf;
        typefaceStyle = style;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(tf, style);
        }
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left of the two visible pages plus an offset of 0..1, which places
        // the indicator between their tabs.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Clearing the offset puts the indicator squarely under the selected tab even when no
        // scroll preceded the selection.
        currentOffset = 0;
        invalidate();
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
        // The min keeps a position stored before a rebuild with fewer pages inside the tab range.
        View tab = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Linear interpolation toward the next tab: a left of 0, a next left of 200 and an
            // offset of 0.25 give 50.
            left = currentOffset * next.getLeft() + (1 - currentOffset) * left;
            right = currentOffset * next.getRight() + (1 - currentOffset) * right;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        // Draws count - 1 dividers, one at the right edge of each tab except the last, spanning
        // the middle half of the height.
        for (int i = 0; i < count - 1; i++) {
            View t = tabsContainer.getChildAt(i);
            canvas.drawRect(t.getRight(), height / 4f, t.getRight() + underlineHeight, height * 3 / 4f, dividerPaint);
        }
    }
}
