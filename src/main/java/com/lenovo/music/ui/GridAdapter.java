/*
 * Lays the items of an inner adapter out in rows of columnCount cells, each row a horizontal
 * LinearLayout of equal-weight slots. A data set observer passes the inner adapter's changes on to
 * this adapter. getView asks the inner adapter for each cell of a row and fills the slots past its
 * last item with invisible placeholders. The cells map tells which slot views came from the inner
 * adapter and may go back to it for reuse.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.WeakHashMap;

/**
 * Shows the items of an inner adapter in rows of columnCount cells, so that a list view shows a
 * grid. A click on a cell reports the row and the item's position in the inner adapter.
 */
public class GridAdapter<T extends BaseAdapter> extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int row, int realPosition);
    }

    private final Context context;
    private final T adapter;
    private int columnCount = 1;
    private ItemClickListener itemClickListener;
    /**
     * Weak keys only mark views made by the inner adapter, so a view dropped from every row can
     * still be collected.
     */
    private final WeakHashMap<View, Boolean> cells = new WeakHashMap<View, Boolean>();

    public GridAdapter(Context context, T adapter) {
        this.context = context;
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setColumnCount(int count) {
        // Counts below 1 become 1, which keeps getCount from dividing by zero; the notify makes
        // the list rebuild its rows.
        columnCount = Math.max(1, count);
        notifyDataSetChanged();
    }

    public void setColumnNum(int count) {
        setColumnCount(count);
    }

    public void setNumColumns(int count) {
        setColumnCount(count);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and no items give 0.
        return (adapter.getCount() + columnCount - 1) / columnCount;
    }

    /** The inner adapter's item at the given real position. */
    @Override
    public Object getItem(int realPosition) {
        return realPosition >= 0 && realPosition < adapter.getCount() ? adapter.getItem(realPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int row, View convertView, ViewGroup parent) {
        LinearLayout line;
        // A recycled row is reused only if it has as many slots as there are columns now, so rows
        // built before a column change are made anew.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columnCount; i++) {
                line.addView(new View(context), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < columnCount; i++) {
            // Row 2 of 3 columns holds real positions 6, 7 and 8.
            final int realPosition = row * columnCount + i;
            View old = line.getChildAt(i);
            // Only a view the inner adapter made goes back to it for reuse; the cells' tags are
            // left to that adapter.
            boolean oldIsCell = cells.containsKey(old);
            View cell;
            if (realPosition < adapter.getCount()) {
                // A placeholder slot passes null, so the inner adapter makes a new view.
                cell = adapter.getView(realPosition, oldIsCell ? old : null, line);
                cells.put(cell, Boolean.TRUE);
                cell.setVisibility(View.VISIBLE);
                // A new listener on each bind captures this row and real position, so a reused
                // cell reports its current item.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(row, realPosition);
                        }
                    }
                });
            } else {
                // A slot past the last item shows a placeholder, made new when the slot holds an
                // inner cell. INVISIBLE rather than GONE keeps the slot's weight, so with 7 items
                // in 3 columns item 6 keeps one column's width in the last row.
                cell = oldIsCell ? new View(context) : old;
                cell.setVisibility(View.INVISIBLE);
            }
            if (cell != old) {
                line.removeViewAt(i);
                line.addView(cell, i, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        return line;
    }
}
