/*
 * Shows a two-pane screen: a single-choice list of expert tags beside a paged list of expert
 * profiles for the selected tag. Only the expert list has a data loader. On its first run it
 * fetches the tags once, picks the first tag by default, and pages through that tag's experts
 * using offset, pageSize and a PageValue that reports whether more exist. The tag list is filled
 * from that first successful load. Choosing a different tag resets the paging state and reloads. A
 * local broadcast and profile updates keep the follow state of the shown profiles in sync.
 */
package com.netease.cloudmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.music.R;
import com.netease.cloudmusic.adapter.ExpertProfileAdapter;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayListExpertListActivity extends BaseFragmentActivity {
    /**
     * Holds no loader of its own; its rows are set from the tags the expert loader fetched, the
     * first time the expert list loads successfully.
     */
    PagerListView tagList;
    PagerListView expertList;
    /**
     * Start index passed to getExpertsByTag. It grows by pageSize after each page that reports
     * more, e.g. 0, then 10, then 20, and goes back to 0 on a tag change or a retry.
     */
    int offset = 0;
    int pageSize = 10;
    /**
     * Filled in by getExpertsByTag; its hasMore flag decides whether paging goes on. It is
     * replaced on a tag change so the previous tag's flag does not stop the new tag's paging.
     */
    PageValue pageValue = new PageValue();
    /**
     * Stays null until the first load picks tags.get(0), or until the user taps a tag.
     */
    String selectedTag = null;
    /**
     * Null means not fetched yet; once fetched the list is reused for every later page and tag.
     */
    List<String> tags;
    /**
     * For action_type -1 it clears the following flag on the first shown profile whose id matches
     * user_id (0 if the extra is absent); other types are ignored.
     */
    private BroadcastReceiver blacklistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("action_type", 0);
            switch (type) {
                case -1: {
                    long userId = intent.getLongExtra("user_id", 0);
                    ExpertProfileAdapter adapter = (ExpertProfileAdapter) expertList.getRealAdapter();
                    List<Profile> list = adapter.getList();
                    for (Profile p : list) {
                        if (p.getUserId() == userId) {
                            p.setFollowing(false);
                            break;
                        }
                    }
                    // Runs whether or not a matching profile was found.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_expertlist);
        setTitle(R.string.playlistStarUser);

        tagList = (PagerListView) findViewById(R.id.playlistExpertTagList);
        tagList.setChoiceMode(PagerListView.CHOICE_MODE_SINGLE);
        tagList.setBackgroundResource(R.drawable.daren_left_bg);
        // In the night theme the tag list background is tinted with a night color.
        if (getThemeInfo().isNightTheme()) {
            ThemeUtils.tintDrawable(tagList.getBackground(), getResources().getColor(R.color.nightY70001));
        }
        tagList.setAdapter(new TagAdapter(this, this));
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object object = adapterView.getItemAtPosition(i);
                if (object != null) {
                    StatUtils.logEvent("e1381");
                    // Tapping the tag that is already selected does nothing, so the list is not
                    // reloaded needlessly.
                    if (!object.equals(selectedTag)) {
                        // offset and pageValue must be reset before reset() and load(), so that
                        // the loader's next request asks for the first page of the new tag.
                        offset = 0;
                        pageValue = new PageValue();
                        selectedTag = (String) adapterView.getItemAtPosition(i);
                        ((TagAdapter) tagList.getRealAdapter()).setSelectedTag(selectedTag);
                        expertList.reset();
                        expertList.load();
                    }
                }
            }
        });

        expertList = (PagerListView) findViewById(R.id.playlistExpertList);
        expertList.initEmptyToast();
        // The empty toast acts as a retry button: it restarts the current tag from offset 0.
        expertList.getEmptyToast().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expertList.reset();
                offset = 0;
                expertList.load();
            }
        });
        expertList.enableLoadMore();
        expertList.setAdapter(new ExpertProfileAdapter(this, ExpertProfileAdapter.TYPE_PLAYLIST_EXPERT));
        expertList.setDataLoader(new PagerDataLoader() {
            @Override
            public void onLoadSuccess(PagerListView pagerListView, List ret) {
                // With no more pages, load-more is finished and an empty adapter shows "no
                // result". Otherwise the offset moves on one page, e.g. pageSize 10 turns offset 0
                // into 10.
                if (!pageValue.isHasMore()) {
                    expertList.finishLoading();
                    if (expertList.getRealAdapter().isEmpty()) {
                        expertList.getEmptyToast().setText(R.string.noResult);
                        expertList.getEmptyToast().show();
                    }
                } else {
                    offset += pageSize;
                }
                // Runs only on the tag list's first load. Checking item 0 matches the default
                // selectedTag = tags.get(0) set in loadListData.
                if (tagList.isFirstLoad()) {
                    tagList.getRealAdapter().setList(tags);
                    tagList.finishLoading();
                    tagList.setItemChecked(0, true);
                }
            }

            @Override
            public void onLoadFail(Throwable e) {
                // A clickable retry toast appears only when nothing is shown; rows that are
                // already loaded stay in place on failure.
                if (expertList.getRealAdapter().isEmpty()) {
                    expertList.showEmptyToast(R.string.loadFailClick, true);
                }
            }

            @Override
            public List loadListData() {
                if (tags == null) {
                    tags = CloudClient.getInstance().getExpertTags();
                }
                List<Profile> ret;
                // With no tags, no expert request is made and an empty page is returned.
                if (tags.size() > 0) {
                    if (selectedTag == null) {
                        selectedTag = tags.get(0);
                    }
                    ret = CloudClient.getInstance().getExpertsByTag(
                            selectedTag, pageSize, offset, pageValue
                    );
                } else {
                    ret = new ArrayList<>();
                }
                return ret;
            }
        });
        // Registered here and unregistered in onDestroy, so follow changes reach the list only
        // while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(blacklistReceiver,
                new IntentFilter("cloudmusic.broadcast.action.BLACKLIST_CHANGE"));
        expertList.load();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blacklistReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected checks; order 99 places it after the base
        // class's items.
        MenuItem item = menu.add(0, 1, 99, R.string.menuBecomeToExpert);
        item.setIcon(R.drawable.actionbar_daren);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            StatUtils.logEvent("e1383");
            CommonSubjectActivity.start(this, 201002L, "");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onProfileUpdated(Profile profile, int type) {
        super.onProfileUpdated(profile, type);
        // Only type 1 is handled here. The first matching profile gets the new following value,
        // and the list is redrawn only when that value actually changed.
        if (type == 1) {
            ExpertProfileAdapter adapter = (ExpertProfileAdapter) expertList.getRealAdapter();
            for (Profile profi : adapter.getList()) {
                if (profi.getUserId() == profile.getUserId()) {
                    if (profile.isFollowing() != profi.isFollowing()) {
                        profi.setFollowing(profile.isFollowing());
                        expertList.getRealAdapter().notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PlayListExpertListActivity.class);
        context.startActivity(intent);
    }

}
