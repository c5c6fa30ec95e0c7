/*
 * Long-press counterpart of AdsorbableItemClickListener; the boolean returned becomes the inner
 * list's long-click result.
 */
package com.lenovo.music.plugin.adsorbable;

import android.view.View;
import android.widget.AdapterView;

public interface AdsorbableItemLongClickListener {
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

    public boolean onSubItemLongClick(AdapterView<?> parent, View view, int position,
            int subPosition, long id);
}
