package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row that shows its summary line under the title (one per app in the update list).
 */
public class TwoLineListItemView extends ListItemView {

    public TwoLineListItemView(Context context) {
        this(context, null);
    }

    public TwoLineListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSummaryVisibility(VISIBLE);
    }
}
