/*
 * Supplies the first page of the conversation to the paged list and reacts to the result or
 * failure, writing paging state back into the fragment. loadData fetches pageSize messages, sets
 * hasMore from whether the page was full, and merges pending messages. onDataLoaded then reports
 * back to the calling activity, drops the history spinner on a short page and may show the
 * stranger hint.
 */
package com.netease.cloudmusic.fragment;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.data.api.CloudClient;
import com.netease.cloudmusic.meta.PrivateMessageDetail;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;

import java.util.List;

class PrivateMsgPageLoader implements PagerDataLoader<PrivateMessageDetail> {
    final PrivateMsgDetailFragment fragment;

    PrivateMsgPageLoader(PrivateMsgDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDataLoaded(PagerListView<PrivateMessageDetail> listView, List<PrivateMessageDetail> data)
    {
        this.fragment.setActivityResult(false);
        if ((data != null) && (data.size() < this.fragment.pageSize))
        {
            this.fragment.hasMore = false;
            this.fragment.removeLoadingFooter();
        }
        this.fragment.showStrangerHint();
    }

    @Override
    public List<PrivateMessageDetail> loadData()
    {
        List<PrivateMessageDetail> items = CloudClient.getInstance().getPrivateMessages(this.fragment.userId, -1L, this.fragment.pageSize, this.fragment.pageValue);
        if (items != null)
        {
            if (items.size() < this.fragment.pageSize)
            {
                this.fragment.hasMore = false;
            }
            else
            {
                this.fragment.hasMore = true;
            }

            if (items.size() > 0)
            {

                PrivateMessageDetail last = (PrivateMessageDetail)items.get(items.size() - 1);

                PrivateMessageDetail first = (PrivateMessageDetail)items.get(0);
               if(null!=last&&null!=first) {
                   // Takes the older of the first and last times as the lower bound, so the page's
                   // order does not matter. An endPoint of 0 means no upper bound, so every newer
                   // pending message is merged.
                   long startPoint = Math.min(last.getTime(),first.getTime());

                   this.fragment.mergeCachedMessages(items, startPoint, 0);
               }
            }
        }
        return items;
    }

    @Override
    public void onLoadError(Throwable e)
    {
        if (this.fragment.getActivity()!=null && !this.fragment.getActivity().isFinishing()) {
            ToastUtils.show(this.fragment.getActivity(), R.string.privatemsg_detail_failed);
        }
        // A failed load on an empty list shows a tappable retry prompt; a list that already has
        // items keeps them.
        if (this.fragment.listView.getRealAdapter().isEmpty())
        {
            this.fragment.listView.showEmptyToast(R.string.loadFailClick, true);
        }
    }
}
