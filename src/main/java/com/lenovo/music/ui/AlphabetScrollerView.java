/*
 * Draws the section labels of a ListView's SectionIndexer adapter down a narrow bar and turns
 * touches on the bar into list jumps. getIndexer looks through a HeaderViewListAdapter to the
 * wrapped adapter, so indexer positions are shifted by the header count before use. A down or move
 * picks the label cell under the finger, selects the first row of that section and shows the label
 * in the bound letter view. Lifting or cancelling hides the letter view again. refreshState lets
 * the owning screen match the letter text to the list's top row.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical bar of the list's section letters. Touching a letter moves the bound list to that
 * section and shows the letter in the bound letter view.
 */
public class AlphabetScrollerView extends View {

    /** The screen that holds the list; a touch on the bar ends its drag-and-tap first. */
    public interface DrawerTool {
        void cancelDragTap();
    }

    public interface OnEventListener {
        void onEvent();
    }

    private ListView listView;
    private TextView letterText;
    private View letterView;
    private DrawerTool drawerTool;
    private OnEventListener eventListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedSection = -1;

    public AlphabetScrollerView(Context context) {
        this(context, null);
    }

    public AlphabetScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff888888);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void bindListView(ListView list, TextView letterText, View letterView, DrawerTool tool) {
        this.listView = list;
        this.letterText = letterText;
        this.letterView = letterView;
        this.drawerTool = tool;
    }

    public void bindListView(ListView list, TextView letterText, View letterView, Object owner) {
        // Any owner is accepted; only a DrawerTool owner has its drag-tap cancelled, and any other
        // owner leaves drawerTool null.
        bindListView(list, letterText, letterView, owner instanceof DrawerTool ? (DrawerTool) owner : null);
    }

    public void bind(ListView list, TextView letterText, View letterView, Object owner) {
        bindListView(list, letterText, letterView, owner);
    }

    public void bindList(ListView list, TextView letterText, View letterView, Object owner) {
        bindListView(list, letterText, letterView, owner);
    }

    public void setNewDrawerTool(DrawerTool tool) {
        drawerTool = tool;
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    protected SectionIndexer getIndexer() {
        if (listView == null) {
            return null;
        }
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // A list with header views wraps its adapter, which would otherwise fail the
            // SectionIndexer check.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    protected Object[] getLetters() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        // No indexer or null sections give an empty array, which the touch and draw code treat as
        // no letters.
        return sections == null ? new Object[0] : sections;
    }

    /** Shows the letter of the section at the top of the list. */
    public void refreshState() {
        SectionIndexer indexer = getIndexer();
        if (indexer == null || letterText == null) {
            return;
        }
        Object[] letters = getLetters();
        // The first visible position counts headers, so they are subtracted; clamping to 0 maps a
        // header at the top to the first section.
        int position = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int section = indexer.getSectionForPosition(Math.max(0, position));
        // A section outside the label array clears the text.
        letterText.setText(section >= 0 && section < letters.length ? String.valueOf(letters[section]) : "");
    }

    public void updateLetter() {
        refreshState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] letters = getLetters();
        if (letters.length == 0) {
            // Returning false with no letters leaves the touch for other views.
            return false;
        }
        if (eventListener != null) {
            // Called on every touch event, moves included.
            eventListener.onEvent();
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (drawerTool != null) {
                drawerTool.cancelDragTap();
            }
            // fall through
        case MotionEvent.ACTION_MOVE:
            // Equal cells: a height of 520 with 26 letters and y 130 gives 6, the seventh letter.
            // Clamping keeps a finger above or below the bar on the first or last letter, and
            // max(1, height) avoids dividing by zero before layout.
            int section = (int) (event.getY() * letters.length / Math.max(1, getHeight()));
            section = Math.max(0, Math.min(letters.length - 1, section));
            // touchedSection keeps the list from being reselected on every move inside the same
            // cell.
            if (section != touchedSection) {
                touchedSection = section;
                // getIndexer is non-null here, since the non-empty letter array came from it.
                int position = getIndexer().getPositionForSection(section);
                // A negative position leaves the list where it is.
                if (position >= 0) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
                if (letterText != null) {
                    letterText.setText(String.valueOf(letters[section]));
                }
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        default:
            // Up, cancel and any other action reset touchedSection, so the next touch selects
            // again even on the same letter.
            touchedSection = -1;
            if (letterView != null) {
                letterView.setVisibility(View.GONE);
            }
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] letters = getLetters();
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal cell; the baseline sits half the text size below the cell's
        // centre, so the glyph lands about in the middle.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(String.valueOf(letters[i]), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
        }
    }
}
