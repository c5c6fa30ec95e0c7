/*
 * Lists unique resource entries in pages of 20 on top of BaseGenericListFragment. initList sets up
 * the adapter and a loader that reads and writes the base class's pager state, and loading starts
 * right in onCreateView. After each page the hasMore flag from pager.pageValue and the first-load
 * flag go to onPageLoaded, which decides whether paging goes on.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cloudmusic.adapter.UniqueResourceAdapter;
import com.netease.cloudmusic.meta.UniqueResourceEntry;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;

import java.util.List;

public class UniqueResourceFragment extends BaseGenericListFragment<UniqueResourceEntry> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The first load starts with null; later pages from onLoadMore pass true.
        startLoad(null);
        return view;
    }

    @Override
    public void onLoadMore(LayoutInflater inflater) {
        startLoad(true);
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void initList() {
        adapter = new UniqueResourceAdapter(getActivity());
        listView.setAdapter(adapter);
        dataLoader = new PagerDataLoader<UniqueResourceEntry>() {
            @Override
            public void onDataLoaded(PagerListView<UniqueResourceEntry> pagerListView, List<UniqueResourceEntry>
                newItems) {
                // Whether more pages follow comes from pager.pageValue, the same object handed to
                // the request, not from the size of newItems.
                UniqueResourceFragment.this.onPageLoaded(UniqueResourceFragment.this.pager.pageValue.isHasMore(), pagerListView.isFirstLoad());
            }

            @Override
            public List<UniqueResourceEntry> loadData() {
                // The request gets the base pager's offset and its PageValue, which onDataLoaded
                // reads afterwards.
                return CloudClient.getInstance().getUniqueResources(pager.offset, pager.pageValue);
            }

            @Override
            public void onLoadError(Throwable e) {
                onLoadFailed(e);
            }
        };
        listView.setDataLoader(dataLoader);
    }

    @Override
    public boolean resetPaging(Bundle savedInstanceState) {
        // Returning false leaves the paging state untouched.
        return false;
    }

    @Override
    public void reloadData(Bundle data) {
        // A reload goes through the base refresh rather than loading the list directly.
        refresh();
    }
}
