/*
 * Receives taps that AdsorbableListView's inner list has split, using its adapter's position info,
 * into item taps and sub-item taps.
 */
package com.lenovo.music.plugin.adsorbable;

import android.view.View;
import android.widget.AdapterView;

public interface AdsorbableItemClickListener {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public void onSubItemClick(AdapterView<?> parent, View view, int position, int subPosition,
            long id);
}
