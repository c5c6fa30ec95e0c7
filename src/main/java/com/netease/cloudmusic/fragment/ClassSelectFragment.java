/*
 * Shows a list of tag categories that cannot be clicked. onCreateView builds the paged list with a
 * TagAdapter and a loader that fetches all tags in one call to CloudClient.getTags. onLoadData
 * starts that load and reset clears the list.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.music.R;
import com.netease.cloudmusic.adapter.TagAdapter;
import com.netease.cloudmusic.adapter.TagListAdapter;
import com.netease.cloudmusic.meta.virtual.TagsEntry;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;

import java.util.List;

public class ClassSelectFragment extends BaseFragment {
    PagerListView<TagsEntry> tagList;
    TagListAdapter<TagsEntry> adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent view.
        View root = inflater
                .inflate(R.layout.fragment_pagerlistview_unclickable, null);
        setupRootView(root);
        tagList = (PagerListView<TagsEntry>) root.findViewById(R.id.classification_tags_list);
        tagList.setClickable(false);
        tagList.addEmptyToast();
        setEmptyToast(tagList.getEmptyToast());
        tagList.setupFooter();
        adapter = new TagAdapter(getActivity());
        tagList.setAdapter(adapter);
        tagList.setDataLoader(new PagerDataLoader<TagsEntry>() {

            @Override
            public void onDataLoaded(PagerListView<TagsEntry> listView, List<TagsEntry> newlyPageData) {
                // The "no result" text appears only when nothing is listed and the new page is
                // also empty.
                if (listView.getRealAdapter().isEmpty() && newlyPageData.size() == 0) {
                    tagList.showEmptyText(R.string.noResult);
                }
                tagList.hideLoading();
            }

            @Override
            public void onLoadFail(Throwable error) {
                // The error is shown only if no tags are listed yet, so tags that are already
                // shown stay visible.
                if (adapter.isEmpty()) {
                    tagList.showErrorText(R.string.loadFailClick, true);
                }

            }

            @Override
            public List<TagsEntry> loadListData() {
                return CloudClient.getInstance().getTags();
            }
        });
        return root;
    }

    @Override
    public boolean reset(Bundle args) {
        super.reset(args);
        tagList.reset();
        return true;
    }

    @Override
    public void onLoadData(Bundle savedInstanceState) {
        tagList.load();
    }
}
