/*
 * Shows a paged list of online artists filtered by the sex, area and title extras and by an
 * initial letter, and hands artist clicks to the main activity's page switcher. onCreate builds
 * the views and posts a delayed message whose handler makes the first loadArtists call.
 * loadArtists shows the loading state, checks Baidu SDK authorization, and then calls
 * requestArtistData, which asks the artist manager for page pageNumber (30 per page) under the
 * current letter key. Results arrive through onComplete, onNoData and onNoNetwork.
 * handleArtistList replaces the list on page 1 and appends on later pages. Paging has two steps:
 * an idle scroll onto the footer arms loadMorePending, and the next touch release sends the
 * request. Picking a letter in the popup resets to page 1 and reloads.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class LeOnlineArtistActivity extends ListActivity implements
        ArtistCallbacks.ArtistLoadCallbacks, ArtistCallbacks.ArtistLoadCallbacks.AreaArtistLoadCallback,
        LeNetworkUnavailableView.OnlineLoadListener {
    /**
     * Always this activity; used as the context for inflation, SDK checks and requests.
     */
    private Activity hostActivity;
    /**
     * Artists from every page loaded so far for the current letter; both the adapter and the click
     * handler index into it directly.
     */
    private List<BaseObject2> artists = new ArrayList<BaseObject2>();
    private ArtistAdapter artistAdapter;
    private LeNetworkUnavailableView networkView;
    private View loadingView;
    private TextView headerText;
    private TextView loadMoreText;
    /**
     * True from the scroll trigger until a load callback arrives; it stops the scroll listener
     * from arming another page in the meantime.
     */
    private boolean loadingMore = false;
    /**
     * Set after a page with artists is appended and cleared by onNoData and onNoNetwork. The
     * scroll trigger increments pageNumber only when it is set, so a failed or empty page is
     * requested again with the same number.
     */
    private boolean pageAppended = false;
    /**
     * One-based page to request next; saved and restored with the instance state.
     */
    private int pageNumber = 1;
    /**
     * Total pages, recomputed from the reported count on each non-empty page; 10 until the first
     * page arrives.
     */
    private int pageCount = 10;
    /**
     * Armed by the scroll listener and consumed by the next ACTION_UP, which sends the request;
     * this gives at most one request per arming.
     */
    private boolean loadMorePending = false;
    /**
     * When true, the next non-empty page attaches the adapter to the list view. It starts true, is
     * set again on every letter choice, and is cleared once a page is shown.
     */
    private boolean needsReset = true;

    /**
     * Request keys, index-aligned with alphabetLabels: 28 entries each, where index 0 pairs with
     * the hot label, 1 to 26 with A to Z, and 27 with other.
     */
    private String[] alphabetKeys = new String[]{"", "a", "b", "c", "d", "e", "f",
            "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q",
            "r", "s", "t", "u", "v", "w", "x", "y", "z", "other"};
    /**
     * Current index into both alphabetKeys and alphabetLabels; saved with the instance state.
     */
    private int alphabetIndex = 0;
    private String sex;
    private String area;
    private String title;
    private ImageButton artistSearchButton;
    private LayoutInflater inflater;
    private String[] alphabetLabels;
    /**
     * Tracks the search button highlight; toggled when the popup opens and again when it is
     * dismissed, so it returns to off.
     */
    private boolean searchisvisiable = false;
    private ImageLoadHelper imageLoader;
    /**
     * Main activity looked up in initViews; onBackPressed does nothing when it is null.
     */
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);

        setContentView(R.layout.online_artist_activity);

        hostActivity = this;
        imageLoader = new ImageLoadHelper(this);

        alphabetLabels = new String[]{
                getResources().getString(R.string.artist_type_alphabet_text_hot), "A", "B", "C", "D",
                "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
                getResources().getString(R.string.artist_type_alphabet_text_other)};


        // getExtras() is used without a null check, so the launching intent must carry sex, area
        // and title; sex and area go into every request, and title goes into the action bar.
        sex = getIntent().getExtras().getString("sex");
        area = getIntent().getExtras().getString("area");
        title = getIntent().getExtras().getString("title");
        initViews();
        // The first load is not started here; it is deferred through handler.
        startLoadingTimeout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the page number and letter index are kept across recreation; the loaded artists are
        // not saved.
        outState.putInt("pageNumber", pageNumber);
        outState.putInt("i", alphabetIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        alphabetIndex = savedInstanceState.getInt("i");
        pageNumber = savedInstanceState.getInt("pageNumber");
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed-load message so loadArtists cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (getListView() != null)
            getListView().setAdapter(null);
        BaseObject2.resetAll(artists);
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader.clearMemoryCache();
        }
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (MusicUtils.isActivityNotStacked(this)) {
            return;
        }
        // Clicks open the artist detail page through the main activity instead of starting a new
        // activity, and are ignored if no main activity is available.
        MainActivity mainActivity = MusicApp.getMainActivity();
        if (mainActivity == null) {
            return;
        }
        Artist2 artistInfo = (Artist2) artists.get(position);
        Bundle data = new Bundle();
        // artistId is converted to an int for the detail page and the display name is passed with
        // it.
        data.putInt("artist_id", Integer.valueOf(artistInfo.artistId));
        data.putString("artist_name", artistInfo.name);
        mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_DETAIL, data);

    }

    /**
     * Back does not finish this activity; it asks the main activity to switch to the artist page
     * and show the play bar.
     */
    @Override
    public void onBackPressed() {

        if (mainActivity != null) {
            mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_ARTIST);
            mainActivity.showPlayBar(true);
        }
    }

    private void initViews() {

        inflater = (LayoutInflater) hostActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainActivity = MusicApp.getMainActivity();

        TextView custEffectPage = ((TextView) findViewById(R.id.action_bar_title_text));
        custEffectPage.setText(title);

        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        View v = findViewById(R.id.action_bar_back_btn);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        artistSearchButton = (ImageButton) findViewById(R.id.action_bar_artist);
        artistSearchButton.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_wordsearch));
        artistSearchButton.setVisibility(View.VISIBLE);

        artistSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The highlight is switched on here, and the popup's dismiss listener switches it
                // back off.
                toggleSearchHighlight();

                // A new popup is built on every click.
                final PopupWindow artistListView = createAlphabetPopup();
                artistListView
                        .setAnimationStyle(R.style.artist_popwindow_anim_style);
                int j[] = new int[2];
                artistSearchButton.getLocationOnScreen(j);

                int mSlideXOffSet = (int) getResources()
                        .getDimension(
                                R.dimen.artist_songer_search_textview_margin_right);
                // The popup is anchored at the top right, offset from the right edge by the margin
                // dimension plus 4 pixels, with its top at the button's bottom edge on screen.
                artistListView.showAtLocation(artistSearchButton, Gravity.RIGHT
                        | Gravity.TOP, mSlideXOffSet + 4, j[1]
                        + artistSearchButton.getMeasuredHeight());

            }
        });

        headerText = (TextView) findViewById(R.id.header_text);
        // The footer text view returned here carries the load-more prompt and the artist count.
        loadMoreText = MusicUtils.addCountFooter(hostActivity, getListView(),
                -1);
        getListView().setTextFilterEnabled(false);
        getListView().setOnScrollListener(scrollListener);
        // Implements release-to-load on top of normal scrolling. Returning false leaves the touch
        // to the list, so scrolling still works.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a load is armed, pressing shows the release prompt.
                        if (loadMorePending) {
                            loadMoreText.setText(R.string.loosen_load_more);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing shows the loading text, sends the request for the
                        // already-advanced pageNumber, and disarms.
                        if (loadMorePending) {
                            loadMoreText.setText(R.string.online_pull_up_loading);
                            requestArtistData();
                            loadMorePending = false;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        loadingView = findViewById(R.id.online_loading_view);
        networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        networkView.setOnlineLoadListener(this);

        emptyView = (TextView) findViewById(R.id.empty_view);

        listContent = findViewById(R.id.list_content);
    }

    private void toggleSearchHighlight() {
        searchisvisiable = !searchisvisiable;

        if (searchisvisiable) {
            artistSearchButton.setBackgroundColor(getResources().getColor(
                    R.color.artist_songer_search_press));
        } else {
            artistSearchButton.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Exactly one of the loading view, network view, list (with header and content) or empty view
     * is shown, chosen in this order of precedence: loading, network error, a positive list size,
     * and otherwise empty. Callers pass -1 when the size is not used.
     */
    private void showState(boolean isLoading, boolean isNetworkError,
                           int listDataSize) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);

            networkView.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            listContent.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (isNetworkError) {
            loadingView.setVisibility(View.GONE);

            networkView.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            listContent.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (listDataSize > 0) {
            loadingView.setVisibility(View.GONE);

            networkView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            listContent.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);

            networkView.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            listContent.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the pull-up prompt while a load is armed; false shows the plural count of artists
     * loaded so far.
     */
    private void updateLoadMoreText(boolean getNoMore) {
        if (getNoMore) {
            loadMoreText
                    .setText(R.string.online_pull_up_load_more);
        } else {
            loadMoreText
                    .setText(MusicUtils.getPluralString(
                            hostActivity,
                            R.plurals.online_count_artists,
                            artists == null ? 0
                                    : artists.size()));
        }
    }

    private void loadArtists() {
        showState(true, false, -1);
        // Without valid authorization, the OAuth check runs first. On success the same request is
        // made; on failure the network-error state is shown and the fixed code -905 is handed to
        // the network view.
        if (BaiduSdkUtil.isAuthValid(hostActivity)) {
            requestArtistData();
        } else {
            BaiduSdkUtil.validateOAuth(hostActivity,
                    new BaiduSdkUtil.ValidateListener() {
                        @Override
                        public void onValidateResult(boolean result) {
                            if (result) {
                                requestArtistData();
                            } else {
                                showState(false, true, -1);
                                networkView
                                        .checkResultCode(
                                                -905,
                                                -1);
                            }
                        }
                    });
        }
    }

    private void requestArtistData() {
        Log.i("LeOnlineArtistActivity", "[loadArtistSongData()] " + "<sexArtist=" + sex + ", areaArtist=" + area
                + ">");
        // The header shows the label of the letter being requested.
        headerText.setText(alphabetLabels[alphabetIndex]);
        // Page size 30; handleArtistList uses the same 30 when it derives pageCount from the
        // total.
        int pageSize = 30;

        // The result comes back to this activity through the callback interfaces it implements.
        ManagerFactory.getInstance(hostActivity).getArtistManager(hostActivity).getArtistListInAreaAsync(hostActivity, pageNumber, pageSize, sex, area, alphabetKeys[alphabetIndex], this);

    }

    @Override
    public void onGetArtist(Artist2 artistInfo) {

    }

    @Override
    public void onGetArtistAlbumList(AlbumList2 albumList) {
    }

    @Override
    public void onGetArtistMusicList(SongList playlist) {
    }

    @Override
    public void onGetHotArtistList(ArtistList2 artistList) {
    }

    /**
     * This callback does not touch the list; it passes the result and its error code to the
     * network view.
     */
    @Override
    public void onGetArtistInArea(ArtistList2 artistInfo) {
        networkView.checkResultCode(artistInfo.getErrorCode(),
                artistInfo);
    }

    /**
     * Handles a loaded page of artists.
     *
     * @param artistList
     */
    private void handleArtistList(ArtistList2 artistList) {
        // Only a page that contains artists updates paging, list contents and the adapter.
        if (artistList.getArtists() != null
                && artistList.getArtists().size() > 0) {
            Log.i("zhangsan", "---- artistList.mNum = " + artistList.getCount()
                    + "--- artistList.getTotalCount()%ONLINE_PAGE_SIZE = "
                    + artistList.getCount() % 30);
            // pageCount is the ceiling of count / 30. A count of 65 gives 65 % 30 = 5, so 2 + 1 =
            // 3 pages; a count of 60 gives exactly 2.
            if (artistList.getCount() % 30 > 0) {
                pageCount = artistList.getCount() / 30 + 1;
            } else if (artistList.getCount() % 30 == 0) {
                pageCount = artistList.getCount() / 30;
            }
            // Marks this page as appended, so the next scroll trigger may advance pageNumber.
            pageAppended = true;
            showState(false, false, artistList.getArtists().size());
            // Page 1 replaces the previous letter's artists; later pages append.
            if (pageNumber == 1) {
                artists.clear();
                artists.addAll(artistList.getArtists());

            } else {
                artists.addAll(artistList.getArtists());
            }
            if (artistAdapter == null) {
                artistAdapter = new ArtistAdapter();
            }
            // The adapter is attached only after a reset, such as the first load or a letter
            // change; otherwise notifyDataSetChanged refreshes the view already attached.
            if (needsReset && getListView() != null && artistAdapter != null) {
                getListView().setAdapter(artistAdapter);
            }
            updateLoadMoreText(false);
            artistAdapter.notifyDataSetChanged();
            needsReset = false;
        } else {
            // An empty page past the first keeps showing the artists already loaded, or the empty
            // view if there are none; an empty first page shows the empty view.
            showState(false, false, pageNumber > 1 ? artists.size() : 0);
            updateLoadMoreText(false);
        }

        artistList.reset();
    }

    @Override
    public void onRetry() {
        loadArtists();
    }

    @Override
    public void onComplete(Object object) {
        // Clearing loadingMore before handling lets the scroll listener arm the next page once
        // this one is shown.
        loadingMore = false;
        ArtistList2 list2 = (ArtistList2) object;
        handleArtistList(list2);

    }

    @Override
    public void onNoData(Object object) {
        loadingMore = false;
        // Leaving pageAppended false means the next trigger requests this same page number again.
        pageAppended = false;
        showState(false, false, pageNumber > 1 ? artists.size() : 0);
    }

    @Override
    public void onNoNetwork(Object object) {
        loadingMore = false;
        pageAppended = false;
        // A network failure shows only the network view; the loaded artists stay in memory.
        showState(false, true, -1);
    }

    /**
     * Reads artists directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ArtistAdapter extends BaseAdapter {
        private ImageView.ScaleType scaleType;

        @Override
        public int getCount() {
            return artists.size();
        }

        @Override
        public Object getItem(int position) {
            return artists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Artist2 artistInfo = (Artist2) artists.get(position);
            ArtistViewHolder artistViewHolder;
            View rowView = convertView;
            // New rows get a holder, the list photo size from dimensions, and a hidden second
            // line; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                rowView = inflater.inflate(
                        R.layout.list_item_for_double_line_mysongs, parent,
                        false);
                artistViewHolder = new ArtistViewHolder();
                artistViewHolder.icon = (ImageView) rowView
                        .findViewById(R.id.icon);
                artistViewHolder.icon.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = artistViewHolder.icon
                        .getLayoutParams();
                int mListPhotoWidth = (int) getResources()
                        .getDimension(R.dimen.list_photo_width);
                int mListPhotoHeight = (int) getResources()
                        .getDimension(R.dimen.list_photo_height);
                params.width = mListPhotoWidth;
                params.height = mListPhotoHeight;
                artistViewHolder.icon.setLayoutParams(params);
                artistViewHolder.nameText = (TextView) rowView
                        .findViewById(R.id.line1);

                artistViewHolder.nameText
                        .setTextColor(getResources()
                                .getColor(
                                        R.color.list_item_line1_normal_color));

                artistViewHolder.subtitleText = (TextView) rowView
                        .findViewById(R.id.line2);
                artistViewHolder.subtitleText.setVisibility(View.GONE);
                // The icon's scale type from the first inflated row is kept and passed to the
                // image loader for every row.
                if (scaleType == null) {
                    scaleType = artistViewHolder.icon.getScaleType();
                }
                rowView.setTag(artistViewHolder);
            } else {
                artistViewHolder = (ArtistViewHolder) rowView.getTag();
            }
            String artistName;
            // Names that MusicUtils treats as unknown are shown with the localized unknown-artist
            // string.
            if (MusicUtils.isUnknownName(artistInfo.name)) {
                artistName = hostActivity
                        .getString(R.string.unknown_artist_name);
            } else {
                artistName = artistInfo.name;
            }
            artistViewHolder.nameText.setText(artistName);
            artistViewHolder.icon.setBackgroundResource((R.color.transparent));
            // The middle-size avatar is preferred, with the small one used when the middle one is
            // empty.
            String imageUri = TextUtils.isEmpty(artistInfo.avatarMiddle) ? artistInfo.avatarSmall
                    : artistInfo.avatarMiddle;
            artistViewHolder.icon.setTag(R.id.imageUri, imageUri);
            imageLoader.displayArtistImage(artistViewHolder.icon,
                    imageUri, R.drawable.ic_singer_cover,
                    scaleType, buildImageEntry(artistName), true);

            return rowView;
        }

        /**
         * Describes the image as a list artist photo, with only the artist name set.
         */
        private CoverManager.CoverEntry buildImageEntry(String artistName) {
            CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
            entry.setImageType(CoverManager.CoverType.LIST_ARTIST_PHOTO);
            entry.setArtistName(artistName);
            entry.setAlbumName("");
            entry.setSongName("");
            return entry;
        }

    }

    private class ArtistViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView subtitleText;

    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Arms a load only when scrolling stops, no load is running, the last visible position
            // equals artists.size(), and more pages remain. The footer sits after the items, so
            // with 30 artists that is position 30.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !loadingMore
                    && artists != null
                    && getListView().getLastVisiblePosition() == artists.size()
                    && pageNumber < pageCount) {
                // pageNumber advances only if the previous page was appended, so an empty or
                // failed page is retried rather than skipped.
                if (pageAppended) {// ensure data was appended
                    pageNumber++;
                }
                loadMorePending = true;
                updateLoadMoreText(loadMorePending);
                // Blocks re-arming until a callback clears it.
                loadingMore = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Any message starts loadArtists; the only sender shown is startLoadingTimeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LeOnlineArtistActivity.this.loadArtists();
        }
    };
    private TextView emptyView;
    private View listContent;

    /**
     * Delays the first load by the application's total animation duration.
     */
    private void startLoadingTimeout() {
        MusicApp app = (MusicApp) getApplication();
        handler.sendEmptyMessageDelayed(-1,
              app.getAnimTotalDuration());
    }

    /**
     * Builds the initial-letter menu and handles clicks on a letter.
     *
     */
    @SuppressWarnings("deprecation")
    private PopupWindow createAlphabetPopup() {

        final PopupWindow mPopupWindow = new PopupWindow(hostActivity);
        View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.artist_list_pop_view, null);
        GridView listview = (GridView) layout
                .findViewById(R.id.artist_pop_gridview);

        AlphabetAdapter alphabetAdapter = new AlphabetAdapter();

        listview.setAdapter(alphabetAdapter);

        listview.setFocusableInTouchMode(true);
        listview.setFocusable(true);

        // Choosing a letter reloads from page 1 with the adapter re-attached. The grid position is
        // used directly as the letter index, so it relies on the grid showing alphabetLabels in
        // order.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                needsReset = true;
                pageNumber = 1;
                alphabetIndex = arg2;
                loadArtists();
                mPopupWindow.dismiss();
            }
        });
        // The popup is given an explicit background drawable.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.artist_pop_view_bg));

        mPopupWindow.setContentView(layout);

        int mPopupWindowWidth = (int) getResources().getDimension(
                R.dimen.online_artist_pop_width);
        mPopupWindow.setWidth(mPopupWindowWidth);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable with outside touches disabled; the dismiss listener below undoes the button
        // highlight however the popup closes.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                toggleSearchHighlight();

            }
        });
        return mPopupWindow;
    }

    private class AlphabetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns the label array's length; both branches give 0 for an empty array.
            return alphabetLabels.length < 1 ? 0 : alphabetLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return alphabetLabels[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AlphabetViewHolder viewHonder;
            // Labels come from alphabetLabels, so the grid order matches the request keys by
            // index.
            String value = alphabetLabels[position];

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.artist_list_pop_item,
                        parent, false);
                viewHonder = new AlphabetViewHolder();
                viewHonder.label = (TextView) convertView
                        .findViewById(R.id.artist_pop_item_tv);
                convertView.setTag(viewHonder);
            } else {
                viewHonder = (AlphabetViewHolder) convertView.getTag();

            }
            viewHonder.label.setText(value);

            return convertView;
        }

        private class AlphabetViewHolder {
            private TextView label;

        }

    }

}
