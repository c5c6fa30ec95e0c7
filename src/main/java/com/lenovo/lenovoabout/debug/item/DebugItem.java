/*
 * Base for every row in the debug list. It holds a title, summary and level, and does nothing on
 * click unless a subclass overrides onClick. Subclasses pick a layout in getView and pass it to
 * fillView, which binds the text and one of three color pairs chosen by getLevel.
 */
package com.lenovo.lenovoabout.debug.item;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.R;

public  abstract  class DebugItem implements View.OnClickListener {

    public static enum Level{
        NORMAL,ERROR,WARN
    }

    /**
     * Each level has a title color and a summary color, and fillView applies them as a pair.
     */
    public static final int NORMAL_TITLE_COLOR = Color.parseColor("#191919");
    public static final int NORMAL_SUMMARY_COLOR = Color.parseColor("#808080");

    public static final int WARN_TITLE_COLOR = Color.parseColor("#ff9900");
    public static final int WARN_SUMMARY_COLOR = Color.parseColor("#ff9933");

    public static final int ERROR_TITLE_COLOR = Color.parseColor("#ff0033");
    public static final int ERROR_SUMMARY_COLOR = Color.parseColor("#ff0000");


    protected String title;
    protected String summary;
    protected Level level = Level.NORMAL;

    public DebugItem(){}

    /**
     * The parameter order is summary, then title, unlike the public constructor of DebugChildItem.
     */
    public DebugItem(String summary, String title, Level level) {
        this.summary = summary;
        this.title = title;
        this.level = level;
    }
    @Override
    public void onClick(View view) {}

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Level getLevel() {
        return level;
    }

    public abstract View getView(View convertView, LayoutInflater inflater);

    public static class ViewHolder{
        public TextView titleView;
        public TextView summaryView;
    }

    /**
     * A recycled convertView must carry the ViewHolder that this method set as its tag. A new view
     * is inflated without a parent and must contain TextViews with ids title and summary. Text and
     * colors are set on every call, because a recycled view still shows the previous item's
     * values.
     */
    protected View fillView(View convertView,LayoutInflater inflater,int inflater_layout){

        ViewHolder holder;

        if(convertView!=null)
            holder = (ViewHolder)convertView.getTag();
        else{
            convertView = inflater.inflate(inflater_layout,null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.titleView = (TextView)convertView.findViewById(R.id.title);
            holder.summaryView = ((TextView)convertView.findViewById(R.id.summary));
        }

        holder.titleView.setText(title);
        holder.summaryView.setText(summary);

        // Uses getLevel rather than the field, so overrides such as the derived level of
        // DebugGroupItem decide the color.
        switch (getLevel()){
            case NORMAL:
                holder.titleView.setTextColor(NORMAL_TITLE_COLOR);
                holder.summaryView.setTextColor(NORMAL_SUMMARY_COLOR);
                break;
            case WARN:
                holder.titleView.setTextColor(WARN_TITLE_COLOR);
                holder.summaryView.setTextColor(WARN_SUMMARY_COLOR);
                break;
            case ERROR:
                holder.titleView.setTextColor(ERROR_TITLE_COLOR);
                holder.summaryView.setTextColor(ERROR_SUMMARY_COLOR);
                break;
        }

        return convertView;
    }
}
