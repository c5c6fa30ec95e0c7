/*
 * Inflates grid cells for the online tabs in one of two layouts, chosen by mode, and keeps their
 * views in a public ViewHolder. No item data is bound here, so callers fill the cell afterwards
 * through the holder field or the view's tag. Because holder is reassigned on each getView, it
 * refers to the cell returned last. Every item id is 0.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;
    public ViewHolder holder = null;
    private int mode;

    protected GridViewAdapter(Context context, List<?> list, int mode) {
	this.context = context;
	this.items = list;
	this.mode = mode;
    }

    public int getCount() {
	return (items == null) ? 0 : items.size();
    }

    public Object getItem(int position) {
	return items.get(position);
    }

    public long getItemId(int position) {
	return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    // Mode 0 uses the tab grid layout, and any other value uses the second layout.
	    if (mode == 0)
		convertView = LayoutInflater.from(context).inflate(
			R.layout.online_main_tab_gridviewitem, parent, false);
	    else
		convertView = LayoutInflater.from(context).inflate(
			R.layout.online_main_activity_gridviewlaug_item, parent,
			false);

	    holder = new ViewHolder();
	    holder.iconView = (ImageView) convertView
		    .findViewById(R.id.online_gridview_icon);
	    holder.playView = (ImageView) convertView
		    .findViewById(R.id.online_gridview_play);
	    holder.textView = (TextView) convertView
		    .findViewById(R.id.online_gridview_text);
	    holder.detailView = (TextView) convertView
		    .findViewById(R.id.online_gridview_subtext);
	    // The extra names all refer to the same view objects, so text set through title, nameText,
	    // titleView or textView changes one TextView.
	    holder.image = holder.imageView = holder.coverView = holder.icon = holder.iconView;
	    holder.title = holder.nameText = holder.titleView = holder.textView;
	    holder.subtitle = holder.detailView;
	    holder.clickView = holder.playView;
	    convertView.setTag(holder);
	} else {
	    // A recycled cell brings its own holder back from its tag, so holder again points at that
	    // cell's views.
	    holder = (ViewHolder) convertView.getTag();
	}
	return convertView;
    }

    public class ViewHolder {
	public ImageView iconView;
	public ImageView playView;
	public TextView textView;
	public TextView detailView;
	// The grids of the online tabs read the same views under these names.
	public ImageView image, imageView, coverView, icon;
	public TextView title, nameText, titleView, subtitle;
	public View clickView;
    }
}
