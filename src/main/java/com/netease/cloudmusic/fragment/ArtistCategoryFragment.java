/*
 * Shows a fixed list of artist categories in a PagerListView, laid out as five blocks of four
 * entries, each block starting with a null entry. Three arrays run in parallel by position: the
 * display texts, type strings written to the click log, and numeric ids passed to
 * ArtistListActivity. checkedPositions is filled to mark which rows are the null entries. The
 * adapter is then given the list, and the list view is refreshed.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.activity.ArtistListActivity;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class ArtistCategoryFragment extends BaseFragment {
    /**
     * Null marks the first row of each block and is compared by reference when checkedPositions is
     * filled.
     */
    private final String emptyItem = null;
    private PagerListView<String> artistList;
    SparseIntArray checkedPositions = new SparseIntArray();

    @Override
    public void loadData(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String[] categories = {
                emptyItem, getString(R.string.artistType1), getString(R.string.artistType2), getString(R.string.artistType3),
                emptyItem, getString(R.string.artistType4), getString(R.string.artistType5), getString(R.string.artistType6),
                emptyItem, getString(R.string.artistType7), getString(R.string.artistType8), getString(R.string.artistType9),
                emptyItem, getString(R.string.artistType10), getString(R.string.artistType11), getString(R.string.artistType12),
                emptyItem, getString(R.string.artistType13), getString(R.string.artistType14), getString(R.string.artistType15)
        };

        String[] categoryTypes = {
                emptyItem, "cnmaleartist", "cnfemaleartist", "cnbandartist",
                emptyItem, "eumaleartist", "eufemaleartist", "eubandartist",
                emptyItem, "krmaleartist", "krfemaleartist", "krbandartist",
                emptyItem, "krmaleartist", "krfemaleartist", "krbandartist",
                emptyItem, "othermaleartist", "otherfemaleartist", "otherbandartist"
        };
        // Indexed by the same position as categories; the zeros sit at the null slots, which
        // clicks never reach because null items are skipped.
        final int[] categorieIds = {
                0, 1001, 1002, 1003,
                0, 2001, 2002, 2003,
                0, 6001, 6002, 6003,
                0, 7001, 7002, 7003,
                0, 4001, 4002, 4003
        };

        View root = inflater.inflate(R.layout.layout_pagelistview, container, false);
        artistList = (PagerListView<String>) root.findViewById(R.id.pagerListview);
        artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null block-head rows are ignored; position indexes all three arrays directly, so
                // they must keep the same length and order.
                if (parent != null && parent.getItemAtPosition(position) != null) {
                    String categoryText = parent.getItemAtPosition(position).toString();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", categoryTypes[position]);
                        StatUtils.logAction("click", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatUtils.logEvent("c613");
                    // The artist list opens only when both helpers return false, meaning the
                    // network check and the login check both pass.
                    if (!ToastUtils.checkNetworkUnavailable(getActivity()) && !ToastUtils.checkLoginRequired(getActivity())) {
                        ArtistListActivity.launch(getActivity(), categorieIds[position], categoryText);
                    }
                }
            }
        });

        artistList.setAdapter(new ArtistCategoryAdapter(this, getActivity()));

        List<String> dataList = Arrays.asList(categories);
        int pos = 0;
        for (String s : dataList) {
            // Reference comparison works because emptyItem is null; positions 0, 4, 8, 12 and 16
            // get 1, and every other position gets 0.
            if (s == emptyItem) {
                checkedPositions.put(pos, 1);
            } else {
                checkedPositions.put(pos, 0);
            }
            pos++;
        }

        ((ArtistCategoryAdapter) artistList.getRealAdapter()).setList(dataList);
        // The list is set first and then refreshed, so the view draws the new data.
        artistList.refreshList();

        return root;
    }
}
