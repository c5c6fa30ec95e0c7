/*
 * Shows a pager of artist billboard charts, picking the tab from the "SELECT_PAGE_INDEX" extra
 * both when created and when a running instance is brought forward again, and logging every page
 * as it is selected.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.music.R;
import com.netease.cloudmusic.utils.StatUtils;

public class ArtistBillboardActivity extends BaseActivity {

    @Override
    public void onCreateBillboard() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager(R.string.cloudmusicArtistBillboard, R.array.newMusicType, new BillboardPagerAdapter(this, getSupportFragmentManager()));
        // A missing extra falls back to page 0.
        selectedPage = getIntent().getIntExtra("SELECT_PAGE_INDEX", 0);
        selectPage(selectedPage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int selectPage = intent.getIntExtra("SELECT_PAGE_INDEX", 0);
        // Switches only when the requested page differs from the current one.
        if (selectPage != getCurrentPage()) {
            selectedPage = selectPage;
            selectPage(selectedPage);
        }
    }

    /**
     * Maps page index 0 to 3 onto types 1 to 4; any other index falls back to type 1.
     */
    final int getPageType(int index) {
        int ret;
        switch (index) {
            case 0:
            default:
                ret = 1;
                break;
            case 1:
                ret = 2;
                break;
            case 2:
                ret = 3;
                break;
            case 3:
                ret = 4;
                break;
        }
        return ret;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ArtistBillboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        // pageNames must hold an entry for every page index.
        StatUtils.logAction(null, "page", "type", "toplist", "value", pageNames[index]);
        onPageShown(index);
    }
}
