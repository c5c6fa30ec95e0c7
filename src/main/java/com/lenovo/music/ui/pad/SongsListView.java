package com.lenovo.music.ui.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;

/**
 * Song list of the pad screens: one header (the play control or a shuffle row), a loading row
 * while the songs are queried, and a footer with the song count once they are in.
 */
public class SongsListView extends ListView {

    private View header;
    private final TextView loadingView;
    private final TextView countView;
    private boolean loadingShown = false;
    private boolean countShown = false;

    public SongsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = footerText(context);
        loadingView.setText(R.string.online_pull_up_loading);
        countView = footerText(context);
    }

    private static TextView footerText(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        return v;
    }

    /** Sets the one header of the list, replacing the one set before. */
    public void setHeaderView(View view) {
        if (header == view && view != null && getHeaderViewsCount() > 0) {
            return;
        }
        if (header != null) {
            removeHeaderView(header);
        }
        header = view;
        if (view != null) {
            addHeaderView(view, null, true);
        }
    }

    public void setHeader(View view) {
        setHeaderView(view);
    }

    public void addPlayControlView(View view) {
        setHeaderView(view);
    }

    public void setLoadingVisiable(boolean visible) {
        setVisibility(View.VISIBLE);
        if (visible) {
            showCountFooter(false);
            if (!loadingShown) {
                addFooterView(loadingView, null, false);
                loadingShown = true;
            }
        } else if (loadingShown) {
            removeFooterView(loadingView);
            loadingShown = false;
        }
    }

    /** Ends loading; with showCount the footer tells how many songs the list holds. */
    public void setSongCount(int count, boolean showCount) {
        setLoadingVisiable(false);
        if (showCount) {
            countView.setText(getResources().getQuantityString(R.plurals.local_count_songs, count, count));
        }
        showCountFooter(showCount);
    }

    public void showCount(int count, boolean showCount) {
        setSongCount(count, showCount);
    }

    public void onDataLoaded(int count, boolean showCount) {
        setSongCount(count, showCount);
    }

    private void showCountFooter(boolean show) {
        if (show && !countShown) {
            addFooterView(countView, null, false);
            countShown = true;
        } else if (!show && countShown) {
            removeFooterView(countView);
            countShown = false;
        }
    }

    /** Empties the list, as when the storage is gone. */
    public void clearSongs() {
        setLoadingVisiable(false);
        showCountFooter(false);
        setAdapter(null);
    }

    public void hideContent() {
        clearSongs();
        setVisibility(View.INVISIBLE);
    }
}
