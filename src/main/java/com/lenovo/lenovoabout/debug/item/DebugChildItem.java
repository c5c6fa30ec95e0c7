/*
 * Leaf row of the debug list, drawn with the dd_child_item layout through DebugItem.fillView.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.music.R;

public class DebugChildItem extends DebugItem {

    public DebugChildItem(){}

    public DebugChildItem(String title, String summary, Level level) {
        // DebugItem's constructor takes the summary first, so the arguments are reordered here.
        super(summary, title, level);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater){
        return fillView(convertView,inflater,R.layout.dd_child_item);
    }
}
