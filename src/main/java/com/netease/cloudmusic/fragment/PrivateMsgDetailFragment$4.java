package com.netease.cloudmusic.fragment;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class PrivateMsgDetailFragment$4 implements OnScrollListener {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgDetailFragment$4(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            default:
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                // When scrolling stops with the first row in view, the next older page loads. This
                // needs more history, no load in progress, and a non-empty list, because an empty
                // list is left to the first-page loader.
                boolean shouldLoadHistory = (this.fragment.hasMore) && (!this.fragment.loadingHistory) && (this.fragment.listView.getRealAdapter() != null)
                        && (!this.fragment.listView.getRealAdapter().isEmpty());
                if ((shouldLoadHistory) && (view.getFirstVisiblePosition() == 0))
                {
                    this.fragment.showLoadingFooter();
                    this.fragment.loadingHistory = true;
                    // With normal transcript mode, the list scrolls to the bottom only if the last
                    // item is already visible. Older rows added at the top then leave the reading
                    // position alone.
                    this.fragment.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

                    this.fragment.loadMoreTask = new LoadMessagesTask(this.fragment, this.fragment.getActivity(), false);
                    this.fragment.loadMoreTask.start();

                }
                break;
        }
    }
}
