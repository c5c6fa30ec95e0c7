/*
 * Stacks a ListView (InnerList) and an optional overlay layout in one FrameLayout, so that views
 * picked by id in the list header get a pinned copy in the overlay that appears once the header
 * scrolls up to it. The constructor reads two styled attributes: an overlay layout name, and a
 * config string that parseConfig turns into AdsorbItem entries. onLayout pairs each entry's header
 * view with its overlay copy and places the copy at an offset computed from a length expression.
 * On every scroll, InnerList's scroll listener calls updateVisibility to swap which view of each
 * pair is shown, then forwards the event to the outer scroll listener. InnerList also routes item
 * clicks through an optional AdsorbableAdapter into item or sub-item callbacks. When the header
 * holds the background image views, it scales that image while the list is pulled down and
 * animates it back on release.
 */
package com.lenovo.music.plugin.adsorbable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.music.MusicResources;
import com.lenovo.music.R;
import com.lenovo.music.plugin.dtlv.DragTapItemView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;

public class AdsorbableListView extends FrameLayout {

    private InnerList innerList;
    private View headerView;
    /**
     * Overlay inflated from the adsorbableLayoutId attribute and added after the list, so it draws
     * above it; stays null when the attribute is missing or does not resolve.
     */
    private View floatView;
    /**
     * Set by the constructor; the first ACTION_DOWN handled by the pull-to-scale code reads the
     * header's login_view Y into initialTop and clears this flag.
     */
    private boolean firstLayoutPending = false;
    /**
     * Set by setASelection for a positive position, so that the next onLayout shows each copy
     * (hidden for mode 1) and hides its header original.
     */
    private boolean selectionPending = false;

    /**
     * Outer listener; InnerList keeps its own scroll listener installed and forwards both
     * callbacks here, so callers set this instead of calling setOnScrollListener on the inner
     * list.
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Plain listeners receive header-adjusted positions; the adsorbable ones are used only when
     * the list's wrapped adapter is an AdsorbableAdapter.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private AdsorbableItemClickListener adItemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private AdsorbableItemLongClickListener adItemLongClickListener;

    /**
     * One entry per ';' segment of the adsorbableFuns config, in config order.
     */
    private ArrayList<AdsorbItem> adsorbItems = new ArrayList<AdsorbItem>();

    public AdsorbableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerList = new InnerList(context);
        this.addView(innerList, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        TypedArray ta = context.obtainStyledAttributes(attrs,
                MusicResources.Styleable.adsorbableListView);

        // A missing or unknown layout name gives -1; then no overlay exists and every AdsorbItem
        // keeps a null adsorbView.
        int layoutid = getLayoutId(ta.getString(MusicResources.Styleable.adsorbableListView_adsorbableLayoutId));
        if (layoutid > -1) {
            floatView = View.inflate(context, layoutid, null);
            this.addView(floatView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        // Parsing has to follow the overlay inflation because the loop below looks up each item's
        // copy inside floatView.
        parseConfig(ta.getString(MusicResources.Styleable.adsorbableListView_adsorbableFuns));

        if (this.floatView != null) {
            for (AdsorbItem view : this.adsorbItems) {
                view.adsorbView = findFloatViewById(view.id);
                if (view.adsorbView != null) {
                    // Copies start hidden; updateVisibility or a pending selection reveals them
                    // later.
                    view.adsorbView.setVisibility(View.INVISIBLE);
                }
            }
        }
        ta.recycle();
        // Installs the internal listener that drives updateVisibility; replacing it on the inner
        // list would stop the pinning.
        innerList.setOnScrollListener(innerList.getScrollListener());
        firstLayoutPending = true;
    }

    /**
     * Position 0 leaves the header in place, so only positive positions request the pinned state
     * on the next layout; exceptions from setSelection are printed and dropped.
     */
    public void setASelection(int position) {
        if (position > 0) {
            selectionPending = true;
        }
        try {
            this.innerList.setSelection(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View getAFloatview() {
        return floatView;
    }

    /**
     * Only replaces the field: the new view is not added as a child, and existing AdsorbItems keep
     * the adsorb views found in the old overlay.
     */
    public void setAFloatview(View floatview) {
        this.floatView = floatview;
    }

    public AbsListView.OnScrollListener getAScrolllistener() {
        return scrollListener;
    }

    public void setAScrolllistener(AbsListView.OnScrollListener scrolllistener) {
        this.scrollListener = scrolllistener;
    }

    public AdapterView.OnItemClickListener getAItemclicklistenerByNormal() {
        return itemClickListener;
    }

    public void setAItemclicklistenerByNormal(AdapterView.OnItemClickListener itemclicklistener) {
        this.itemClickListener = itemclicklistener;
    }

    public AdsorbableItemClickListener getAdItemclicklistener() {
        return adItemClickListener;
    }

    public void setAdItemclicklistener(AdsorbableItemClickListener aditemclicklistener) {
        this.adItemClickListener = aditemclicklistener;
    }

    public AdapterView.OnItemLongClickListener getAItemlongclicklistener() {
        return itemLongClickListener;
    }

    public void setAItemlongclicklistener(AdapterView.OnItemLongClickListener itemlongclicklistener) {
        this.itemLongClickListener = itemlongclicklistener;
    }

    public AdsorbableItemLongClickListener getAdItemlongclicklistener() {
        return adItemLongClickListener;
    }

    public void setAdItemlongclicklistener(
            AdsorbableItemLongClickListener aditemlongclicklistener) {
        this.adItemLongClickListener = aditemlongclicklistener;
    }

    public InnerList getInnerList() {
        return innerList;
    }

    /**
     * Removes the first item with this id; the break matters because continuing the for-each after
     * remove would make the iterator throw ConcurrentModificationException.
     */
    public void removeAdsorbItem(int id) {
        if (adsorbItems != null) {
            for (AdsorbItem view : adsorbItems) {
                if (id == view.id) {
                    adsorbItems.remove(view);
                    break;
                }
            }
        }
    }

    public void setAAdapter(ListAdapter adapter) {
        innerList.setAdapter(adapter);
    }

    /**
     * With a header added, ListView returns its HeaderViewListAdapter wrapper rather than the
     * adapter passed to setAAdapter.
     */
    public ListAdapter getAAdapter() {
        return innerList != null ? innerList.getAdapter() : null;
    }

    /**
     * Keeps at most one header managed through this method by removing the previous one first; the
     * list's addHeaderView override then drops its cached background views when the header
     * changes.
     */
    public void setHeaderView(View head) {
        if (headerView != null) {
            innerList.removeHeaderView(headerView);
            headerView = null;
        }
        headerView = head;
        innerList.addHeaderView(head);
    }

    /**
     * Reads the static int field with this name from MusicResources.Layout by reflection; a null
     * or empty name, an unknown name or any reflection failure yields -1.
     */
    private int getLayoutId(String name) {
        if (name != null && name.length() > 0) {
            Class cls = MusicResources.Layout.class;
            try {
                return cls.getDeclaredField(name).getInt(null);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Same reflective lookup against MusicResources.Id, with -1 when the name does not resolve.
     */
    private int getViewId(String name) {
        if (name != null && name.length() > 0) {
            Class cls = MusicResources.Id.class;
            try {
                return cls.getDeclaredField(name).getInt(null);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Same reflective lookup against MusicResources.Dimen, with -1 when the name does not resolve.
     */
    private int getDimenId(String name) {
        if (name != null && name.length() > 0) {
            Class cls = MusicResources.Dimen.class;
            try {
                return cls.getDeclaredField(name).getInt(null);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Parses entries such as id=name,mindis=(48)dp,mode=1 separated by ';'. Each segment adds one
     * AdsorbItem even when it has no known key, and such an item keeps id -1 and mode 0. Unknown
     * keys are ignored, a later duplicate key overwrites an earlier one, and an id name that does
     * not resolve stores -1.
     */
    private void parseConfig(String config) {
        if (config != null) {
            String[] temp = config.split(";");
            String[] temp2 = null;
            String[] temp3 = null;
            if (temp != null) {
                for (int i = 0; i < temp.length; i++) {
                    AdsorbItem view = new AdsorbItem();
                    temp2 = temp[i].split(",");
                    if (temp2 != null) {
                        for (int j = 0; j < temp2.length; j++) {
                            temp3 = temp2[j].split("=");
                            if (temp3 != null) {
                                if ("id".equals(temp3[0])) {
                                    view.id = getViewId(temp3[1]);
                                } else if ("mindis".equals(temp3[0])) {
                                    // Kept as text; computeOffset evaluates it during layout,
                                    // after the overlay's views have been measured, since "view"
                                    // terms read their heights.
                                    view.minDisExpr = temp3[1];
                                } else if ("mode".equals(temp3[0])) {
                                    // Mode 1 means the copy is never shown: when the header view
                                    // reaches the pinned line, both views are hidden. Any other
                                    // value shows the copy.
                                    view.mode = Integer.parseInt(temp3[1]);
                                }
                            }
                        }
                    }
                    adsorbItems.add(view);
                }
            }
        }
    }

    /**
     * Positions each overlay copy after FrameLayout has laid out its children; doing it before
     * super.onLayout would let the normal layout put the copy back at its layout position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
            if (adsorbItems != null) {
                for (AdsorbItem view : adsorbItems) {
                    // While resolved is false, the header view and the offset are re-read on each
                    // layout, which also picks up a header set after construction.
                    if (!view.resolved) {
                        view.anchorView = findHeaderViewById(view.id);
                        view.top = computeOffset(view.minDisExpr);
                    }
                    if (view.adsorbView != null) {
                        // Distance from the copy's current top to its pinned line; for example,
                        // top 86 and a current top of 0 move it down 86 px.
                        int y2 = view.top - view.adsorbView.getTop();
                        moveFloat(view, y2);
                        // After setASelection with a positive position, the pinned state is forced
                        // here without waiting for a scroll: the copy is shown unless mode is 1,
                        // and the header original is hidden.
                        if (selectionPending) {
                            if (view.mode == 1) {
                                view.adsorbView.setVisibility(View.INVISIBLE);
                            } else {
                                view.adsorbView.setVisibility(View.VISIBLE);
                            }
                            if (view.anchorView != null) {
                                view.anchorView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // Cleared only after every item has been handled, so all items see the same flag.
                if (selectionPending) {
                    selectionPending = false;
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Runs on every scroll callback and decides, for each item that has both views, which one is
     * visible by comparing their on-screen tops. For example, a header view at screen y 120 and a
     * copy at 140 means the original has passed the pinned line. The original is then hidden, and
     * the copy is shown (mode 0) or also hidden (mode 1).
     */
    private void updateVisibility() {
        if (adsorbItems != null) {
            // Reused screen-location buffers; index 1 holds the y coordinate.
            int lo1[] = new int[2];
            int lo2[] = new int[2];
            for (AdsorbItem view : adsorbItems) {
                if (view.anchorView != null && view.adsorbView != null) {
                    // When the header is not shown, the copy's state is set from mode alone,
                    // without comparing positions.
                    if (!headerView.isShown()) {
                        if (view.mode == 1) {
                            view.adsorbView.setVisibility(View.INVISIBLE);
                        } else {
                            view.adsorbView.setVisibility(View.VISIBLE);
                        }
                        continue;
                    }
                    view.anchorView.getLocationOnScreen(lo1);
                    view.adsorbView.getLocationOnScreen(lo2);
                    if (lo1[1] <= lo2[1]) {
                        if (view.mode == 1) {
                            view.adsorbView.setVisibility(View.INVISIBLE);
                            view.anchorView.setVisibility(View.INVISIBLE);
                        } else {
                            view.adsorbView.setVisibility(View.VISIBLE);
                            view.anchorView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // The original is still below the pinned line: show it and hide the copy.
                        view.anchorView.setVisibility(View.VISIBLE);
                        view.adsorbView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shifts the copy vertically by y with layout() but never above view.top. For example, top 86,
     * current top 100 and y -30 would give 70, so the shift is cut to -14; downward shifts are not
     * limited. The shift lasts only until the next layout pass, which is why onLayout repeats it.
     */
    private void moveFloat(AdsorbItem view, int y) {
        if (view != null) {
            int disy = y;
            if (view.adsorbView != null) {
                int tempy = view.adsorbView.getTop() + disy;
                if (tempy < view.top) {
                    disy = view.top - view.adsorbView.getTop();
                }
                view.adsorbView.layout(view.adsorbView.getLeft(),
                        view.adsorbView.getTop() + disy, view.adsorbView.getRight(),
                        view.adsorbView.getBottom() + disy);
            }
            postInvalidate();
        }
    }

    /**
     * Resets every pair to the unpinned state, with originals visible and copies hidden; the
     * scroll listener calls this when the list comes to rest at its first row.
     */
    private void showAllItems() {
        if (adsorbItems != null) {
            for (AdsorbItem temp : adsorbItems) {
                if (temp.anchorView != null) {
                    temp.anchorView.setVisibility(View.VISIBLE);
                }
                if (temp.adsorbView != null) {
                    temp.adsorbView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Evaluates an expression of "+"/"-" separated terms, each written as
     * "(value)unit" with unit dp, dip, px, view or dimen, into pixels.
     */
    private int computeOffset(String mindis) {
        if (mindis != null) {
            String temp = mindis.trim();
            char c;
            ArrayList<LengthTerm> callist = new ArrayList<LengthTerm>();

            LengthTerm entity = null;
            // Splits the text into operator and value terms: each '+' or '-' becomes an operator
            // term, and the text up to the next operator becomes a value term. For example, at
            // density 2, (48)dp-(10)px yields the terms 96, '-', 10.
            for (int i = 0; i < temp.length();) {
                c = temp.charAt(i);
                if ('+' == c || '-' == c) {
                    entity = new LengthTerm();
                    entity.op = c;
                    entity.kind = 0;
                    i++;
                } else {
                    // The nearest following '+' or '-' ends the value term; if neither exists, the
                    // term runs to the end of the text.
                    int d1 = temp.indexOf('+', i);
                    int d2 = temp.indexOf('-', i);
                    int d = -1;

                    if (d1 > -1 && d2 > -1) {
                        d = (d1 < d2) ? d1 : d2;
                    } else if (d1 > -1) {
                        d = d1;
                    } else if (d2 > -1) {
                        d = d2;
                    }

                    String v;
                    if (d > -1) {
                        v = temp.substring(i, d);
                    } else {
                        v = temp.substring(i);
                    }
                    if (TextUtils.isEmpty(v)) {
                        return 0;
                    }
                    // Advances by the untrimmed length, so whitespace around a term is consumed
                    // before the next pass.
                    i += v.length();
                    entity = new LengthTerm();
                    entity.kind = 1;
                    v = v.trim();
                    // substring(1, length-3) strips the leading '(' and the ')dp' suffix, so
                    // (48)dp gives 48; the other units strip ')' plus their own suffix the same
                    // way.
                    if (v.endsWith("dp")) {
                        entity.value = dpToPx(getContext(), Float.parseFloat(v.substring(1,
                                v.length() - 3)));
                    } else if (v.endsWith("dip")) {
                        entity.value = dpToPx(getContext(), Float.parseFloat(v.substring(1,
                                v.length() - 4)));
                    } else if (v.endsWith("px")) {
                        // px takes the integer as written, without density scaling.
                        entity.value = Integer.parseInt(v.substring(1, v.length() - 3));
                    } else if (v.endsWith("view")) {
                        // A view term uses the current height of that overlay view; if the view is
                        // missing, value stays -1 and the sum skips the term.
                        View view = findFloatViewById(getViewId(v
                                .substring(1, v.length() - 5)));
                        if (view != null) {
                            entity.value = view.getHeight();
                        }
                    } else if (v.endsWith("dimen")) {
                        // A dimen term reads the named dimension resource in pixels and truncates
                        // it to int.
                        entity.value = (int) getContext().getResources().getDimension(
                                getDimenId(v.substring(1, v.length() - 6)));
                    }
                }

                // Each pass adds exactly one term, so operators and values stay in text order.
                callist.add(entity);
            }

            // Adds each value term that is 0 or more, but subtracts it when the term just before
            // it is a '-' operator; terms left at -1 are skipped. For 96, '-', 10 the result is 96
            // - 10 = 86.
            if (callist.size() > 0) {
                int total = 0;
                for (int j = 0; j < callist.size(); j++) {
                    LengthTerm e = callist.get(j);
                    if (e.kind == 1 && e.value > -1) {
                        if (j - 1 >= 0) {
                            e = callist.get(j - 1);
                            if (e.kind == 0 && e.op == '-') {
                                e = callist.get(j);
                                total -= e.value;
                                continue;
                            }
                        }
                        e = callist.get(j);
                        total += e.value;
                    }
                }
                return total;
            }
        }
        return 0;
    }

    /**
     * Multiplies by display density and rounds half up; for example, 11 dp at density 1.5 is 16.5
     * + 0.5 = 17 px.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Searches the header set through setHeaderView; returns null when no header is set.
     */
    public View findHeaderViewById(int id) {
        return headerView == null ? null : headerView.findViewById(id);
    }

    /**
     * Searches the overlay; returns null when no overlay was inflated.
     */
    public View findFloatViewById(int id) {
        return floatView == null ? null : floatView.findViewById(id);
    }

    /**
     * One pinned pair: anchorView is the original in the header and adsorbView its copy in the
     * overlay, both found by the same id.
     */
    public class AdsorbItem {
        int id = -1;
        /**
         * 1 hides the copy instead of pinning it; any other value pins it.
         */
        int mode = 0;
        View anchorView;
        View adsorbView;
        /**
         * Y at which the copy's top is laid out, in its parent's coordinates, taken from
         * computeOffset of minDisExpr.
         */
        int top = -1;
        String minDisExpr = null;
        /**
         * While false, onLayout re-reads anchorView and top.
         */
        boolean resolved = false;
    }

    /**
     * One parsed term of a mindis expression: kind 0 is an operator stored in op, kind 1 a value
     * in pixels; value -1 marks an unresolved term that the sum skips.
     */
    class LengthTerm {
        int kind = -1;
        char op = '+';
        int value = -1;
    }

    /**
     * Delegates to the inner list, which installs the listener as its OnTouchListener.
     */
    public void setOnDragTapTouchListener(DragTapTouchListener mDragTapTouchListener) {
        innerList.setOnDragTapTouchListener(mDragTapTouchListener);
    }

    public DragTapTouchListener getOnDragTapTouchListener() {
        return innerList.getOnDragTapTouchListener();
    }

    /**
     * 0 when no drag-tap listener is installed, otherwise that listener's state.
     */
    public int getStatus() {
        return innerList.getStatus();
    }

    /**
     * The ListView inside the frame: it passes item clicks on to the outer listeners, drives
     * pinning through its scroll listener and scales the header background image while pulled
     * down.
     */
    public class InnerList extends ListView implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

        private String logTag = InnerList.class.getSimpleName();
        /**
         * hasHeader and listHeaderView are set by addHeaderView and gate the background lookups
         * and the pull-to-scale handling.
         */
        private boolean hasHeader = false;
        private View listHeaderView;
        /**
         * Background views, looked up by id in the list header and in the overlay during onLayout.
         */
        private FrameLayout bigBgLayout;
        private ImageView bgImage;
        private ImageView floatBgImage;
        private FrameLayout floatBigBgLayout;
        private boolean logEnabled = true;
        /**
         * widthMeasured is set once the header image size has been recorded, and floatSizeMeasured
         * once the overlay image has been laid out; touch scaling waits for both.
         */
        private boolean widthMeasured = false;
        private boolean floatSizeMeasured = false;
        /**
         * Pull amount in pixels last applied; the settle animation halves it each step until it is
         * no longer positive.
         */
        private float scaleDelta = 0;
        private float imageWidth;
        private float imageHeight;
        private float downY;
        /**
         * Snapshot of the image matrix at the start of a gesture; each scale is applied to a copy
         * of it held in matrix.
         */
        private Matrix savedMatrix = new Matrix();
        private Matrix matrix = new Matrix();
        /**
         * Y of the header's login_view before any scaling, captured on the first touch-down.
         */
        private float initialTop;
        /**
         * Values from the previous onScroll; they start at -1, so the first callback never resets
         * the items.
         */
        int visibleCount = -1;
        int firstVisible = -1;
        private DragTapTouchListener mDragTapTouchListener;

        /**
         * Turns off list chrome (cache hint, divider, fading edge, selector, scroll bar) and
         * registers itself for item clicks and long clicks, which it then passes on to the outer
         * listeners.
         */
        public InnerList(Context context) {
            super(context);
            setCacheColorHint(0x00000000);
            setDivider(null);
            setFadingEdgeLength(0);
            setSelector(getResources().getDrawable(R.color.transparent));
            setVerticalScrollBarEnabled(false);
            setOnItemClickListener(this);
            setOnItemLongClickListener(this);
            OverScrollHelper.applyAbsListViewEdgeEffect(context, this);
        }

        /**
         * With headers, ListView's adapter is a HeaderViewListAdapter. If it wraps an
         * AdsorbableAdapter and an adsorbable listener is set, getPositionInfo maps the
         * header-adjusted position to a type code and indices: type 0 calls onItemClick with l[1],
         * type 1 calls onSubItemClick with l[1] and l[2], and other codes call nothing. Otherwise
         * the plain listener gets the position minus the header count, so 3 with one header
         * becomes 2.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListAdapter adapter = getAdapter();
            ListAdapter temp = null;
            if (adapter != null && adapter instanceof HeaderViewListAdapter) {
                temp = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (adItemClickListener != null && temp != null
                        && temp instanceof AdsorbableAdapter) {
                    int[] l = ((AdsorbableAdapter) temp).getPositionInfo(position - getHeaderViewsCount());
                    if (l[0] == 0) {
                        adItemClickListener.onItemClick(parent, view, l[1], id);
                    } else if (l[0] == 1) {
                        adItemClickListener.onSubItemClick(parent, view, l[1], l[2], id);
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view,
                            position - getHeaderViewsCount(), id);
                }
            } else {
                // No header wrapper: the raw position is passed on, and the adsorbable listener is
                // not consulted.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        }

        /**
         * Same dispatch as onItemClick; returns false when no listener is called, so the long
         * press is not consumed.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean handled = false;
            ListAdapter adapter = getAdapter();
            ListAdapter temp = null;
            if (adapter != null && adapter instanceof HeaderViewListAdapter) {
                temp = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (adItemLongClickListener != null && temp != null
                        && temp instanceof AdsorbableAdapter) {
                    int[] l = ((AdsorbableAdapter) temp).getPositionInfo(position - getHeaderViewsCount());
                    if (l[0] == 0) {
                        handled = adItemLongClickListener.onItemLongClick(parent, view, l[1], id);
                    } else if (l[0] == 1) {
                        handled = adItemLongClickListener.onSubItemLongClick(parent, view, l[1],
                                l[2], id);
                    }
                } else if (itemLongClickListener != null) {
                    handled = itemLongClickListener.onItemLongClick(parent, view,
                            position - getHeaderViewsCount(), id);
                }
            } else {
                if (itemLongClickListener != null) {
                    handled = itemLongClickListener.onItemLongClick(parent, view, position, id);
                }
            }
            return handled;
        }

        /**
         * Latest scroll state, where 0 is SCROLL_STATE_IDLE.
         */
        int scrollState;

        private OnScrollListener innerScrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InnerList.this.scrollState = scrollState;
                if (AdsorbableListView.this.scrollListener != null) {
                    AdsorbableListView.this.scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Resets the pairs only when the list is idle at its first row. With headers, the
                // reset happens when fewer rows are visible than last time; without headers, it
                // happens on arriving at row 0 from a later row.
                if (scrollState == 0) {
                    if (firstVisibleItem == 0) {
                        if (getHeaderViewsCount() > 0) {
                            if (visibleItemCount < visibleCount) {
                                showAllItems();
                            }
                        } else {
                            if (firstVisibleItem < firstVisible) {
                                showAllItems();
                            }
                        }
                    }
                }
                // Runs on every callback and after any reset, so the comparison of screen
                // positions decides the final state.
                updateVisibility();
                if (AdsorbableListView.this.scrollListener != null) {
                    AdsorbableListView.this.scrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
                // Recorded last because the checks above compare against the previous callback.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
            }
        };

        public OnScrollListener getScrollListener() {
            return innerScrollListener;
        }

        /**
         * Installs the listener as this list's OnTouchListener, replacing any earlier one.
         */
        public void setOnDragTapTouchListener(DragTapTouchListener dtl) {
            this.mDragTapTouchListener = dtl;
            this.setOnTouchListener(this.mDragTapTouchListener);
        }

        /**
         * Builds a DragTapTouchListener bound to this list, installs it as the touch listener and
         * returns it.
         */
        public DragTapTouchListener createDragTapListener() {
            this.mDragTapTouchListener = null;
            this.mDragTapTouchListener = new DragTapTouchListener(this);
            this.setOnTouchListener(mDragTapTouchListener);
            return mDragTapTouchListener;
        }

        public DragTapTouchListener getOnDragTapTouchListener() {
            return this.mDragTapTouchListener;
        }

        /**
         * Does nothing when no drag-tap listener is installed; cancelDrag behaves the same way.
         */
        public void startDrag(DragTapItemView dd) {
            if (mDragTapTouchListener != null) {
                mDragTapTouchListener.setDragItem(dd);
            }
        }

        public void cancelDrag() {
            if (mDragTapTouchListener != null) {
                mDragTapTouchListener.reset();
            }
        }

        public int getStatus() {
            return this.mDragTapTouchListener == null ? 0 : this.mDragTapTouchListener.getState();
        }

        /**
         * With a header present, caches the background views once, then registers one-shot global
         * layout listeners. One records the header image's size and the other marks the overlay
         * image as laid out; onTouchEvent scales only after both flags are set.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (hasHeader && (this.bgImage == null || this.bigBgLayout == null)) {
                this.bigBgLayout = (FrameLayout) this.listHeaderView
                        .findViewById(R.id.mymusic_top_big_bg);
                this.bgImage = (ImageView) this.listHeaderView
                        .findViewById(R.id.mymusic_top_bg_image);
            }
            if (hasHeader && floatView != null && this.floatBgImage == null) {
                this.floatBigBgLayout = (FrameLayout) floatView
                        .findViewById(R.id.mymusic_top_big_bg);
                this.floatBgImage = (ImageView) floatView
                        .findViewById(R.id.mymusic_top_bg_image);
            }

            if (hasHeader && this.bgImage != null && !widthMeasured) {
                final ImageView mPicView = this.bgImage;
                mPicView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // The guard and the removal make only the first callback record
                                // the size; imageWidth and imageHeight are the unscaled size from
                                // which every later scale is computed.
                                if (!widthMeasured) {
                                    imageWidth = mPicView.getWidth();
                                    imageHeight = mPicView.getHeight();
                                    if (logEnabled)
                                        Log.v(logTag, " width:" + imageWidth + " height:"
                                                + imageHeight);
                                    // remove it after usage
                                    mPicView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                    widthMeasured = true;
                                }
                            }
                        });
            }

            if (hasHeader && this.floatBgImage != null && !floatSizeMeasured) {
                final ImageView mfloatPicView = this.floatBgImage;
                mfloatPicView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                if (!floatSizeMeasured) {
                                    // remove it after usage
                                    mfloatPicView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                    floatSizeMeasured = true;
                                }
                            }
                        });
            }
        }

        /**
         * ListView's single-argument addHeaderView also ends up here. A different header view
         * cancels a running settle animation and clears the cached background views and
         * widthMeasured, so onLayout finds and measures the new ones.
         */
        @Override
        public void addHeaderView(View v, Object data, boolean isSelectable) {
            if (v != null) {
                if (this.listHeaderView != v) {
                    animHandler.removeMessages(0);
                    this.bgImage = null;
                    this.bigBgLayout = null;
                    widthMeasured = false;
                }
                this.listHeaderView = v;
                this.hasHeader = true;
            }
            // A null view is still passed to ListView but leaves hasHeader and listHeaderView
            // unchanged.
            super.addHeaderView(v, data, isSelectable);
        }

        /**
         * Settle animation for the pulled background, running on the looper of the thread that
         * built the list. Each message 0 applies the scale for scaleDelta, sets scaleDelta to half
         * minus 1 and posts again 20 ms later. Starting from 40 px, the steps are 40, 19, 8.5,
         * 3.25 and 0.625; -0.6875 then makes the next message restore the original size, matrix
         * and login_view Y.
         */
        private Handler animHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if(scaleDelta>0){
                        // For example, scaleDelta 19 with image height 200 gives 219 / 200 =
                        // 1.095.
                        float scale = (scaleDelta + imageHeight)
                                / imageHeight;
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                (int) (imageWidth * scale),
                                (int) (imageHeight * scale));
                        bgImage.setLayoutParams(framelayout);
                        bigBgLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                (int) (imageWidth * scale),
                                (int) (imageHeight * scale)));
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, imageWidth / 2f, 0f);
                        bgImage.setImageMatrix(matrix);
                        scaleDelta = scaleDelta / 2 - 1;
                        animHandler.sendEmptyMessageDelayed(0, 20);
                        // login_view moves by the square of the scale: an initial Y of 100 at
                        // scale 1.2 goes to 144.
                        findHeaderViewById(R.id.login_view).setY(initialTop * scale * scale);
                        }else{
                        // No longer positive: snaps everything back to the unscaled state and
                        // stops posting.
                        scaleDelta = 0;
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                (int) (imageWidth),
                                (int) (imageHeight));
                        bgImage.setLayoutParams(framelayout);
                        bigBgLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                (int) (imageWidth),
                                (int) (imageHeight)));
                        matrix.set(savedMatrix);
                        bgImage.setImageMatrix(matrix);
                        findHeaderViewById(R.id.login_view).setY(initialTop);
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Pull-to-scale runs only when a header exists and both image sizes are known; in every
         * case the event then goes to ListView, so scrolling and clicks continue.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (hasHeader && widthMeasured && this.floatSizeMeasured) {
                float currentY = ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        this.downY = currentY;
                        if (this.logEnabled)
                            Log.v(this.logTag, "ACtion DOWN Y" + downY);
                        // This snapshot is restored before every scale so that scales do not
                        // compound. While the settle runs, the earlier snapshot is kept.
                        if (animHandler.hasMessages(0)) {
                            animHandler.removeMessages(0);
                        } else {
                            savedMatrix.set(bgImage.getImageMatrix());
                        }
                        // First touch only: records the unscaled login_view Y used as the base for
                        // all later moves.
                        if (firstLayoutPending) {
                            initialTop = findHeaderViewById(R.id.login_view).getY();
                            firstLayoutPending = false;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Halved drag distance: dragging 80 px down gives delY 40.
                        int delY = (int) ((currentY - downY) / 2.0f);
                        if (this.logEnabled)
                            Log.v(this.logTag, "ACtion MOvE delY:" + delY);

                        // Caps the pull at 30% of the image height: with height 200, delY up to 60
                        // is applied, and beyond that the last applied scale stays.
                        if ((delY + imageHeight) <= 1.3f * imageHeight) {// max 0.3f
                            float scale = (delY + imageHeight) / imageHeight;
                            // Upward or zero drags change nothing here, so the image is never
                            // scaled below its original size during a move.
                            if (delY > 0) {
                                matrix.set(savedMatrix);
                                scaleDelta = delY;
                                Log.e(logTag, "move SCALE:" + scale);
                                // Resizes both the image and its container by the scale; for
                                // example, 1.2 on a 360 by 200 image gives 432 by 240.
                                FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                        (int) (imageWidth * scale),
                                        (int) (imageHeight * scale));
                                bgImage.setLayoutParams(framelayout);
                                bigBgLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                        (int) (imageWidth * scale),
                                        (int) (imageHeight * scale)));

                                matrix.set(savedMatrix);
                                scaleDelta = delY;
                                // Scales around the image's top center, so it grows downward and
                                // to both sides.
                                matrix.postScale(scale, scale, imageWidth / 2f, 0f);
                                bgImage.setImageMatrix(matrix);

                                findHeaderViewById(R.id.login_view).setY(
                                        initialTop * scale * scale);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (this.logEnabled)
                            Log.v(this.logTag, "ACtion UP");

                        // Starts the settle animation from the last scaleDelta; with no pull,
                        // scaleDelta is 0 and the first message restores the original size at
                        // once.
                        animHandler.sendEmptyMessage(0);
                        break;

                    default:
                        break;
                }
            }
            return super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev);
        }

    }

}
