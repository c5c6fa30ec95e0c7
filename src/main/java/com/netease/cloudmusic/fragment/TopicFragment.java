/*
 * Shows the subject list for the topic held by the hosting TopicActivity, ten items per request.
 * The loader reads the shared offset, and each successful page moves it forward by pageSize. A
 * page shorter than pageSize ends paging, and resetPaging rewinds both the list and the offset so
 * that loading starts from the top again.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.music.R;
import com.netease.cloudmusic.activity.TopicActivity;
import com.netease.cloudmusic.adapter.SubjectAdapter;
import com.netease.cloudmusic.meta.Subject;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;

import java.util.List;

public class TopicFragment extends BaseFragment {

    PagerListView<Subject> listView;
    /**
     * Request offset shared by loadData and onDataLoaded; it only grows after a successful page
     * and returns to 0 in resetPaging.
     */
    int offset = 0;
    int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_pagerlistview_unclickable, null);
            listView = (PagerListView) view.findViewById(R.id.classification_tags_list);
            listView.initEmptyToast();
            attachView(listView.getEmptyToast());
            listView.disableItemClick();
            listView.setAdapter(new SubjectAdapter(getActivity()));

            listView.setDataLoader(new PagerDataLoader<Subject>() {
                @Override
                public List<Subject> loadData() {
                    // The cast needs the host activity to be a TopicActivity; the topic id comes
                    // from it on every page request.
                    return CloudClient.getInstance().getTopicSubjects(((TopicActivity) getActivity()).getTopic().getId(), offset, pageSize);
                }

                @Override
                public void onDataLoaded(PagerListView<Subject> pagerListView, List<Subject> newItems) {

                    // The empty hint shows only when the adapter has nothing at all, so a short
                    // later page never triggers it.
                    if (pagerListView.getRealAdapter().isEmpty()) {
                        pagerListView.showEmptyToast(R.string.noResult);
                    }
                    // Example: a first page of 10 moves offset to 10; a second page of 4 moves it
                    // to 20 and, being under 10, stops further loads.
                    offset += pageSize;
                    if (newItems.size() < pageSize) {
                        pagerListView.setNoMoreData();
                    }
                }

                @Override
                public void onLoadError(Throwable e) {
                    // A failed request only shows the tap-to-retry error while the list is empty;
                    // otherwise the rows already shown stay as they are.
                    if (listView.getRealAdapter().isEmpty()) {
                        listView.showErrorToast(R.string.loadFailClick, true);
                    }
                }
            });

        return view;
    }

    @Override
    protected void reloadData(Bundle data) {
        this.listView.load();
    }

    @Override
    protected boolean resetPaging(Bundle data) {
        this.listView.reset();
        // The offset must return to 0 together with the list reset, or the next load would skip
        // pages.
        offset = 0;
        return true;
    }
}
