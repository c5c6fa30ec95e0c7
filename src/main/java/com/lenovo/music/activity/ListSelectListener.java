/*
 * Callback receiving a ListView and the int array of its selection.
 */
package com.lenovo.music.activity;

import android.widget.ListView;

public interface ListSelectListener {
    void onSelectionChanged(ListView view, int[] selected);
}
