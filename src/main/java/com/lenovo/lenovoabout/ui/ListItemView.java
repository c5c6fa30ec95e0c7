package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicResources;

/**
 * A row of the about page: a title, an optional summary under it and an optional arrow at the end
 * (attributes abTitle, abSummary, abShowArrow, abShowSummary).
 */
public class ListItemView extends LinearLayout {
    TextView titleView;
    TextView summaryView;
    ImageView arrowView;

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        summaryView = new TextView(context);
        summaryView.setTextSize(13);
        texts.addView(titleView);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.ic_media_play);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, MusicResources.Styleable.ABListItemView);
        titleView.setText(a.getText(MusicResources.Styleable.ABListItemView_abTitle));
        summaryView.setText(a.getText(MusicResources.Styleable.ABListItemView_abSummary));
        setArrowVisibility(a.getBoolean(MusicResources.Styleable.ABListItemView_abShowArrow, false) ? VISIBLE : GONE);
        setSummaryVisibility(a.getBoolean(MusicResources.Styleable.ABListItemView_abShowSummary, false) ? VISIBLE : GONE);
        a.recycle();
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setSummary(int resId) {
        summaryView.setText(resId);
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
    }

    public CharSequence getSummary() {
        return summaryView.getText();
    }

    public void setSummaryVisibility(int visibility) {
        summaryView.setVisibility(visibility);
    }

    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }

    /** The selected row of the tablet list. */
    public void setChecked(boolean checked) {
        setActivated(checked);
    }

    /** Takes over another row's texts and the visibility of its parts. */
    public void copy(ListItemView other) {
        titleView.setText(other.titleView.getText());
        titleView.setVisibility(other.titleView.getVisibility());
        summaryView.setText(other.summaryView.getText());
        summaryView.setVisibility(other.summaryView.getVisibility());
        arrowView.setVisibility(other.arrowView.getVisibility());
    }
}
