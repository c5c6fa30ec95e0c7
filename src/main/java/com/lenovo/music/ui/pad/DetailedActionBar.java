/*
 * Builds its views in code: a vertical layout holding a horizontal bar with the back button and
 * title, and under the bar a topic text that starts hidden. Callers wire the back action through
 * getBackButton. The topic text goes from loading text (prepareTopicHeader) to the description
 * (setTopic), or away (hideTopicHeader).
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.Topic2;

/**
 * Bar on top of the pad's detail windows: a back button and the title, and below them, for a
 * topic, its description.
 */
public class DetailedActionBar extends LinearLayout {

    private final ImageButton backButton;
    private final TextView titleView;
    private final TextView topicView;

    public DetailedActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.pad_playlist_back);
        // No background, so only the back image shows.
        backButton.setBackground(null);
        bar.addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(20);
        // Zero width with weight 1 gives the title all the width left beside the button, and a
        // long title ends in an ellipsis on one line.
        bar.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topicView = new TextView(context);
        // GONE takes no space until a topic header is asked for.
        topicView.setVisibility(GONE);
        addView(topicView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getBackButton() {
        return backButton;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the topic header while the topic loads. */
    public void prepareTopicHeader() {
        topicView.setText(R.string.online_pull_up_loading);
        topicView.setVisibility(VISIBLE);
    }

    public void setTopic(Topic2 topic) {
        // A null topic or an empty description hides the header, loading text included, rather
        // than showing it blank.
        if (topic == null || TextUtils.isEmpty(topic.desc)) {
            hideTopicHeader();
            return;
        }
        topicView.setText(topic.desc);
        topicView.setVisibility(VISIBLE);
    }

    public void hideTopicHeader() {
        topicView.setVisibility(GONE);
    }
}
