/*
 * Shows a ranked list of profiles, chosen by billboardType: 1 to 4 load an artist billboard, 6 a
 * user billboard and 7 a new-user billboard. The type is 6 by default, comes from the arguments
 * only inside ArtistBillboardActivity, and can become 6 or 7 from the activity intent in
 * reloadData. Each load fetches a single page: onDataLoaded always ends paging, shows the header
 * with the update time read from pageValue, and passes the current type to the adapter again. The
 * info button in the header acts according to the same type.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.activity.ArtistBillboardActivity;
import com.netease.cloudmusic.activity.CommonSubjectActivity;
import com.netease.cloudmusic.activity.UserAndProgramBillboardActivity;
import com.netease.cloudmusic.adapter.BillboardAdapter;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.TimeUtils;

import java.util.List;

public class UserAndArtistBillboardListFragment extends BaseFragment {

    PagerListView<Profile> listView;
    TextView updateTimeText;
    BillboardAdapter billboardAdapter;
    private ImageView infoButton;
    View headerView;
    /**
     * 6 unless the arguments or the activity intent set another type.
     */
    int billboardType = 6;
    /**
     * Passed to each billboard request and read afterwards for the update time shown in the
     * header.
     */
    PageValue pageValue = new PageValue();

    /**
     * True for the artist types 1 to 4; false for 6, 7 and any other value.
     */
    public static boolean isBillboardType(int type) {
        return type == 1 || type == 2 ||
            type == 3 || type == 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof ArtistBillboardActivity) {
            if (getArguments() != null) {
                // Inside ArtistBillboardActivity a missing argument means type 1.
                billboardType = getArguments().getInt(UserAndProgramBillboardActivity.BILLBOARD_TYPE, 1);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagerlistview_unclickable, null);
        this.attachView(view);
        listView = (PagerListView<Profile>) view.findViewById(R.id.classification_tags_list);
        headerView = inflater.inflate(R.layout.user_toplist_header, null);
        infoButton = (ImageView) headerView.findViewById(R.id.infoBtn);
        infoButton.setImageDrawable(NeteaseMusicUtils.getStateListDrawable(getActivity(),
                R.drawable.list_daren_icn_info,
                R.drawable.list_daren_icn_info_prs,
                -1,
                -1));
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than 1 to 4, 6 and 7 makes the button do nothing.
                switch (billboardType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        ToastUtils.show(getActivity(), R.string.artisitBillboardInfo);
                        break;
                    case 6:
                        StatUtils.log("c535");
                        CommonSubjectActivity.start(getActivity(), 201002, "");
                        break;
                    case 7:
                        ToastUtils.show(getActivity(), R.string.userNewUserInfo);
                        break;
                }
            }
        });
        listView.addHeaderView(headerView);
        // The header stays hidden until the first successful load reveals it.
        headerView.setVisibility(View.GONE);
        updateTimeText = (TextView) headerView.findViewById(R.id.headText);
        listView.initEmptyToast();
        attachView(listView.getEmptyToast());
        billboardAdapter = new BillboardAdapter(getActivity(), billboardType);
        listView.setAdapter(billboardAdapter);

        listView.setDataLoader(new PagerDataLoader<Profile>() {
            @Override
            public List<Profile> loadData() {
                // An unmatched type returns null, which onDataLoaded counts as an empty result.
                switch (billboardType) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        return CloudClient.getInstance().getArtistBillboard(billboardType, pageValue);

                    case 6:
                        return CloudClient.getInstance().getUserBillboard(100, 0, null,
                                pageValue);
                    case 7:
                        return CloudClient.getInstance().getNewUserBillboard(100, 0, null,
                                pageValue);

                }
                return null;
            }


            @Override
            public void onDataLoaded(PagerListView<Profile> pagerListView, List<Profile> newItems) {
                // The empty hint needs both an empty adapter and an empty or null result.
                if (pagerListView.getRealAdapter().isEmpty() &&
                    (newItems == null || newItems.size() == 0)) {
                    listView.showEmptyToast(R.string.noResult);
                }
                headerView.setVisibility(View.VISIBLE);
                // Called after every load, so the list never asks for a second page.
                listView.setNoMoreData();
                updateTimeText.setText(getString(R.string.userTopUpdateTime, TimeUtils.formatDate(pageValue
                    .getLongValue())));
                // The adapter type is set again here because reloadData may have changed
                // billboardType after the adapter was created.
                billboardAdapter.setType(billboardType);
            }

            @Override
            public void onLoadError(Throwable e) {
                if (listView.getRealAdapter().isEmpty()) {
                    listView.showErrorToast(R.string.loadFailClick, true);
                }
            }
        });
        // Loading starts here only for type 1 inside ArtistBillboardActivity while its current
        // page is 0; every other case waits for reloadData.
        if (getActivity() != null && getActivity() instanceof ArtistBillboardActivity &&
            billboardType == 1 && ((ArtistBillboardActivity) getActivity()).getCurrentPage() ==
            0) {
            startLoad(null);
        }
        if (billboardType == 1) {
            // Type 1 is logged with the first entry of the newMusicType string array.
            StatUtils.log(null, "page", "type", "toplist", "value", getResources().getStringArray(R.array.newMusicType)[0]);
        }
        return view;
    }

    @Override
    public void reloadData(Bundle data) {
        if(getActivity() instanceof ArtistBillboardActivity){
            listView.load();
        }else{
            // Outside the artist activity only an intent type of 6 or 7 replaces the current one.
            // For example, 7 switches the list and adapter to the new-user billboard, while a
            // missing extra reads as -1 and keeps the type as it was.
            int type = getActivity().getIntent().getIntExtra(UserAndProgramBillboardActivity.BILLBOARD_TYPE, -1);
            if(type == 6 || type == 7){
                billboardType = type;
                billboardAdapter.setType(type);
            }
            listView.load();
        }

    }
}
