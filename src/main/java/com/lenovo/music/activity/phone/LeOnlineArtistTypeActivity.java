/*
 * Shows an online artist page with a twelve-slot grid of hot-artist avatars, ten category entries
 * and a pop-up search dialog for songs. On create, a message delayed by the app's animation
 * duration triggers the first load. In normal mode it requests hot artists, validating OAuth first
 * when needed. In search mode it shows the stored query history instead. Artist and search replies
 * are handed to a network view whose load listener is this activity, and onComplete, onNoData and
 * onRetry branch on inSearchMode so that artist and search data never mix. The search dialog's
 * click listener must run before any search method, because it binds the list, tip view,
 * preferences and search bar those methods use.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.FavSongCollectionListener;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.AutoSearchBar;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeOnlineArtistTypeActivity extends Activity
        implements
            ArtistCallbacks.ArtistLoadCallbacks,
            SearchCallbacks.MusicSearchCallbacks,
            AutoSearchBar.SearchListener,
            LeNetworkUnavailableView.OnlineLoadListener {
    /**
     * Same object as this, assigned in onCreate before initViews; used for system services,
     * resources and as the callback target for manager requests.
     */
    private Activity activity = null;
    /**
     * Taken from MusicApp in initViews; page switches through it are skipped when it is null.
     */
    private MainActivity mainActivity = null;

    /**
     * Hot artists in grid order: entry i is shown in slot i of artistNameViews and
     * artistImageViews, and openArtist(i) reads it back by that index.
     */
    private List<Artist2> artists = new ArrayList<Artist2>();

    private ImageLoadHelper imageLoader;

    /**
     * Matches the twelve grid slots that initViews creates, so one page of hot artists fills the
     * grid.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * One-based page for the hot-artist request; bindArtists replaces the artist list when it is 1
     * and appends otherwise.
     */
    private int pageNumber = 1;

    private LinearLayout artistPictureLayout;

    /**
     * Name labels of the grid, keyed by slot index 0 to 11 in the order the slots were added.
     */
    private Map<Integer, TextView> artistNameViews = new HashMap<Integer, TextView>();

    /**
     * Avatar images of the grid, keyed by the same slot index as artistNameViews; their click
     * listeners are set in bindArtists.
     */
    private Map<Integer, ImageView> artistImageViews = new HashMap<Integer, ImageView>();

    private TextView titleView;

    /**
     * Network status view for the artist grid; it receives the result codes of hot-artist requests
     * and OAuth failures.
     */
    private LeNetworkUnavailableView networkView;

    private View jsWomanView;

    /**
     * Shown by startLoadingDelayed outside search mode and hidden once artists are bound or OAuth
     * validation fails.
     */
    private View loadingView;
    /* 搜索新的界面 */
    // 搜索头部栏
    private AutoSearchBar searchBar;

    /**
     * List inside the search dialog; it stays null until the dialog has been opened once, and
     * every opening rebinds it to a new dialog.
     */
    private DragTapListView listView;

    /**
     * Footer row of the search list; its button clears history in HISTORY mode and loads the next
     * result page otherwise.
     */
    private View footView;

    private TextView footerButton;

    private View searchHeaderView;

    /**
     * At most one progress dialog is held; showLoading dismisses the current one before it creates
     * another.
     */
    private LeProgressDialog progressDialog;

    /**
     * Network status view inside the search dialog; search result codes and search OAuth failures
     * go to it.
     */
    private LeNetworkUnavailableView searchNetworkView;

    /**
     * One-based page of the current search; new queries reset it to 1 and the footer's load-more
     * increments it before searching again.
     */
    private int searchPage = 1;

    private ImageView searchCancel;

    /**
     * Line above the search list that shows the result count or the no-result message.
     */
    private TextView tipView;

    private ImageView headerIcon;

    private TextView headerLine1;

    private TextView headerLine2;

    private TextView emptyView;

    // 搜索结果
    private SearchResult2 lastResult;

    /**
     * Trimmed text of the last query sent; it drives highlighting, the no-result message and the
     * load-more request.
     */
    private String lastQuery = "";

    /**
     * True from the moment the search dialog is shown until 200 ms after it is dismissed; the
     * shared load callbacks and delayHandler choose their branch by it.
     */
    private boolean inSearchMode = false;

    /**
     * Decides what the search list shows, and with it the footer's text and action and whether the
     * result header may be attached.
     */
    private enum ViewMode {
        HISTORY, SEARCH_RESULT
    }

    private ViewMode viewMode = ViewMode.HISTORY;

    /**
     * History snapshot last read by showHistory or the dialog's click listener; item clicks in
     * HISTORY mode map list positions into it.
     */
    private String[] historyItems;

    // 搜索结果
    private List<Music2> searchSongs = new ArrayList<Music2>();

    // 搜索Adapter
    private SongListAdapter songAdapter;

    private TextView searchEditView;

    private View searchView;

    /**
     * Scroll view holding the grid and categories; it is cast to ScrollView when the dialog opens
     * and closes to shift it by the search offset.
     */
    private View scrollView;

    /**
     * Number of move events seen while the scroll view sat at the top; it is only reset when the
     * hidden search view is shown again.
     */
    private int scrollCount = 0;

    /**
     * Scroll offset at the previous move event; starting at 1 keeps the very first move from being
     * counted as a move at the top.
     */
    private int lastScrollY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with MusicUtils; onDestroy pops it again as its last step before
        // super.
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(LeOnlineArtistTypeActivity.this);
        setContentView(R.layout.online_artist_type_activity);
        activity = this;
        imageLoader = new ImageLoadHelper(this);
        initViews();
        // Loading is not started at once; delayHandler fires after the app's animation duration,
        // as computed in startLoadingDelayed.
        startLoadingDelayed();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed-load message so loadArtists or showHistory cannot run after
        // the activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader.clearMemoryCache();
        }
        // 清除搜索数据
        if (searchSongs != null) {
            // Each cached song is reset before the list is cleared; the list is then set to null,
            // so nothing may append to it afterwards.
            for (Music2 mMusic : searchSongs) {
                if (mMusic != null) {
                    mMusic.reset();
                }
            }
            searchSongs.clear();
            searchSongs = null;
        }
        if (artists != null) {
            // Artists are reset the same way, but the list object is kept and only emptied.
            for (Artist2 mArtist : artists) {
                if (mArtist != null) {
                    mArtist.reset();
                }
            }
            artists.clear();
        }
        artistNameViews.clear();
        if (artistPictureLayout != null) {
            artistPictureLayout.removeAllViews();
            artistPictureLayout = null;
        }
        if (artistImageViews != null) {
            artistImageViews.clear();
        }
        // The search list only exists if the dialog was ever opened; its adapter is released
        // before the song adapter is told its data changed.
        if (listView != null) {
            listView.releaseAdapter();
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by asking the main activity to switch away from this page type; super is
        // not called, so this activity is not finished here.
        if (mainActivity != null) {
            mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_ARTIST_TYPE);
        }
    }

    /**
     * Looked up on each call; the search dialog's open and close animations slide this view.
     */
    public View getToolBarView() {
        return findViewById(R.id.tool_bar_view);
    }

    private void initViews() {
        LayoutInflater mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mainActivity must be set before the category listener runs, because that listener only
        // replaces the page when it is not null.
        mainActivity = MusicApp.getMainActivity();

        /* 标题 */
        titleView = (TextView) findViewById(R.id.action_bar_title_text);
        titleView.setText(R.string.sliding_menu_title_songer);
        // Tapping the title toggles the sliding menu of the main activity, fetched anew on each
        // tap.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicApp.getMainActivity().toggleSlidingMenu();
            }
        });
        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
        /* 添加头像 */
        artistPictureLayout = (LinearLayout) findViewById(R.id.artist_picture_view);
        if (artistPictureLayout != null) {
            // Twelve slots are built to match PAGE_SIZE; slot i is stored under key i in both maps
            // so bindArtists can fill them by list index.
            for (int i = 0; i < 12; i++) {
                LinearLayout artistPiclay = (LinearLayout) mLayoutInflater
                        .inflate(R.layout.online_artist_type_pic_item_lay, null);
                ImageView headImage = (ImageView) artistPiclay
                        .findViewById(R.id.artist_type_photo);
                TextView headText = (TextView) artistPiclay
                        .findViewById(R.id.artist_type_pic_name);
                headText.setVisibility(View.VISIBLE);
                artistNameViews.put(i, headText);
                artistImageViews.put(i, headImage);
                artistPictureLayout.addView(artistPiclay);
            }
        }
        networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        // This activity is the load listener of the network view, so its onComplete, onNoData and
        // onRetry methods act on the artist results.
        networkView.setOnlineLoadListener(this);
        /* 绑定监听事件 */
        final View mChmanView = findViewById(R.id.artist_type_chman_view); // 华语男歌手
        final View mChwomanView = findViewById(R.id.artist_type_chwoman_view); // 华语女歌手
        final View mChCombinationView = findViewById(R.id.artist_type_chcombination_view);

        final View mEumanView = findViewById(R.id.artist_type_euman_view); // 欧美男歌手
        final View mEuwomanView = findViewById(R.id.artist_type_euwoman_view); // 欧美女歌手
        final View mEuCombinationView = findViewById(R.id.artist_type_eucombination_view);

        final View mJsmanView = findViewById(R.id.artist_type_jsman_view); // 日韩男歌手
        jsWomanView = findViewById(R.id.artist_type_jswoman_view); // 日韩女歌手
        final View mJsCombinationView = findViewById(R.id.artist_type_jscombination_view);

        final View mOtherView = findViewById(R.id.artist_type_other_view);

        // All ten category views share one listener, which tells them apart by view id.
        mChmanView.setOnClickListener(artistTypeClickListener);
        mChwomanView.setOnClickListener(artistTypeClickListener);
        mChCombinationView.setOnClickListener(artistTypeClickListener);
        mEumanView.setOnClickListener(artistTypeClickListener);
        mEuwomanView.setOnClickListener(artistTypeClickListener);
        mEuCombinationView.setOnClickListener(artistTypeClickListener);
        mJsmanView.setOnClickListener(artistTypeClickListener);
        jsWomanView.setOnClickListener(artistTypeClickListener);
        mJsCombinationView.setOnClickListener(artistTypeClickListener);
        mOtherView.setOnClickListener(artistTypeClickListener);

        scrollView = findViewById(R.id.artist_type_scrollview);
        /* 搜索艺术家添加点击事件 */
        searchEditView = (TextView) findViewById(R.id.search_edit_artis);
        // Both the search text field and the search view open the same search dialog.
        searchEditView.setOnClickListener(searchClickListener);
        searchView = findViewById(R.id.artist_search_view);
        searchTextView = findViewById(R.id.artist_search_view_text);
        searchView.setOnClickListener(searchClickListener);
        // Brings back the hidden search view after the user keeps dragging at the top of the page.
        // Example: with scrollY 0 on two move events in a row, each move counts; on the eleventh
        // counted move, if the search view is GONE, it is made VISIBLE and the counter goes back
        // to 0.
        OnTouchListener mOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_MOVE :
                        if (arg0.getScrollY() <= 0 && lastScrollY <= 0) {
                            scrollCount++;
                        }
                        if (scrollCount > 10 && searchView.getVisibility() == View.GONE) {
                            searchView.setVisibility(View.VISIBLE);
                            scrollCount = 0;
                        }
                        lastScrollY = arg0.getScrollY();
                        break;
                }
                // Returning false leaves the event to the scroll view, so normal scrolling still
                // works.
                return false;
            }
        };
        scrollView.setOnTouchListener(mOnTouchListener);

        // Applies the shared over-scroll edge effect to the page's scroll view.
        OverScrollHelper.applyScrollViewEdgeEffect(this, scrollView);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Refreshes the song list whenever the track, the resolved music or the play state changes, so
     * the play indicator and highlight colours follow the current track.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered when the search dialog is shown and unregistered when it is dismissed; any
     * exception from registering is swallowed.
     */
    private void registerReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.music.metachanged_action");
            filter.addAction("com.lenovo.music.getrealmusic_action");
            filter.addAction("com.lenovo.music.playstatechanged_action");
            activity.registerReceiver(mediaReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from unregistering, such as for a receiver that is not registered, is
     * swallowed so dismissing the dialog cannot fail here.
     */
    private void unregisterReceivers() {
        try {
            activity.unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Maps each category view to a sex code, an area code and a title, then opens the artist list
     * page with them. The three views of one region share an area value; within each region the
     * male, female and group views use sex 1, 2 and 3, and the other view uses sex 4 with area 5.
     */
    private OnClickListener artistTypeClickListener = new OnClickListener() {
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            switch (view.getId()) {
                case R.id.artist_type_chman_view : // 华语男歌手
                    bundle.putString("sex", "1");
                    bundle.putString("area", "1");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_chman_artist));
                    break;
                case R.id.artist_type_chwoman_view : // 华语女歌手
                    bundle.putString("sex", "2");
                    bundle.putString("area", "1");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_chwoman_artist));
                    break;
                case R.id.artist_type_chcombination_view : // 华语组合
                    bundle.putString("sex", "3");
                    bundle.putString("area", "1");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_chcombination_artist));
                    break;
                case R.id.artist_type_jsman_view : // 日韩男
                    bundle.putString("sex", "1");
                    bundle.putString("area", "4");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_jsman_artist));
                    break;
                case R.id.artist_type_jswoman_view : // 日韩女
                    bundle.putString("sex", "2");
                    bundle.putString("area", "4");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_jswoman_artist));
                    break;
                case R.id.artist_type_jscombination_view : // 日韩组合
                    bundle.putString("sex", "3");
                    bundle.putString("area", "4");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_jscombination_artist));
                    break;
                case R.id.artist_type_euman_view : // 欧美男
                    bundle.putString("sex", "1");
                    bundle.putString("area", "3");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_euman_artist));
                    break;
                case R.id.artist_type_euwoman_view : // 欧美女
                    bundle.putString("sex", "2");
                    bundle.putString("area", "3");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_euwoman_artist));
                    break;
                case R.id.artist_type_eucombination_view : // 欧美组合
                    bundle.putString("sex", "3");
                    bundle.putString("area", "3");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_eucombination_artist));
                    break;
                case R.id.artist_type_other_view : // 其它
                    bundle.putString("sex", "4");
                    bundle.putString("area", "5");
                    bundle.putString(
                            "title",
                            activity.getResources().getString(
                                    R.string.artist_type_other_artist));
                    break;
                // An unknown id leaves the bundle empty, but the artist list page is still opened
                // with it.
                default :
                    break;
            }
            if (mainActivity != null) {
                mainActivity.replacePage(MusicPageType.ONLINE_ARTIST, bundle);
            }
        }
    };

    /**
     * Opens the detail page of the artist in grid slot i; the string artist id is parsed to an
     * int, which throws if it is not numeric.
     */
    private void openArtist(int i) {
        MainActivity mainActivity = MusicApp.getMainActivity();
        Artist2 artist = artists.get(i);
        Bundle bundle = new Bundle();
        bundle.putInt("artist_id", Integer.valueOf(artist.artistId));
        bundle.putString("artist_name", artist.name);
        mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_DETAIL, bundle);
    }

    /**
     * Requests hot artists straight away when the OAuth state is valid; otherwise it validates
     * first and requests only on success.
     */
    private void loadArtists() {
        if (BaiduSdkUtil.isAuthValid(activity)) {
            loadArtistData();
        } else {
            BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

                @Override
                public void onValidateResult(boolean result) {
                    if (result) {
                        loadArtistData();
                    } else {
                        // On failed validation the loading view is hidden and a fixed code is
                        // handed to the network view instead of a result.
                        loadingView.setVisibility(View.INVISIBLE);
                        // The network view is hidden first, then the code is handed to it.
                        networkView.setVisibility(View.GONE);
                        networkView.checkResultCode(-905, -1);
                    }
                }
            });
        }
    }

    /**
     * Asynchronous request for one page of PAGE_SIZE hot artists; the reply arrives in
     * onGetHotArtistList because this activity is the callback.
     */
    private void loadArtistData() {
        Log.i("ArtistSearch", "[loadArtistSongData()] <mPagerNumber="
                + pageNumber + ", pageSize=" + PAGE_SIZE + ">");
        ManagerFactory.getInstance(activity)
                .getArtistManager(activity)
                .getHotArtistListAsync(activity, pageNumber, PAGE_SIZE,
                        LeOnlineArtistTypeActivity.this);
    }

    /**
     * Artist detail callbacks are part of the callback interface but are not used by this page.
     */
    @Override
    public void onGetArtist(Artist2 artist) {
    }

    @Override
    public void onGetArtistAlbumList(AlbumList2 albumList) {
    }

    @Override
    public void onGetArtistMusicList(SongList musicList) {
    }

    /**
     * The reply is not bound here; the network view checks its error code first, and bindArtists
     * is reached through onComplete.
     */
    @Override
    public void onGetHotArtistList(ArtistList2 artist) {
        networkView.checkResultCode(artist.getErrorCode(), artist);
    }

    /**
     * Nothing is changed for a missing or empty list, or when the grid has no slots, so the
     * loading view stays up in those cases.
     */
    private void bindArtists(ArtistList2 artistList2) {
        if (artistList2 == null || artistList2.getArtists() == null
                || artistList2.getArtists().size() <= 0
                || artistNameViews.size() <= 0) {
            return;
        }
        Log.i("ArtistSearch", "[bindData()] <artistList.size()="
                + artistList2.getArtists().size() + ">");
        loadingView.setVisibility(View.INVISIBLE);
        networkView.setVisibility(View.GONE);

        // Page 1 replaces the grid contents; later pages append to the same list.
        if (pageNumber == 1) {
            artists.clear();
            artists.addAll(artistList2.getArtists());
        } else {
            artists.addAll(artistList2.getArtists());
        }
        // The received list is reset only after its artists have been copied into artists.
        artistList2.reset();
        // Rebinds every accumulated artist to the slot with the same index, so slot i always shows
        // artists.get(i).
        for (int i = 0; i < artists.size(); i++) {
            String mArstistName = null;
            // Names that MusicUtils reports as unknown are shown with the localized unknown-artist
            // string.
            if (MusicUtils.isUnknownName(artists.get(i).name)) {
                mArstistName = getString(R.string.unknown_artist_name);
            } else {
                mArstistName = artists.get(i).name;
            }
            artistNameViews.get(i).setText(mArstistName);
            String mUrl = "";
            // Prefers the middle avatar and falls back to the small one when the middle URL is
            // empty.
            if (TextUtils.isEmpty(artists.get(i).avatarMiddle)) {
                mUrl = artists.get(i).avatarSmall;
            } else {
                mUrl = artists.get(i).avatarMiddle;
            }
            imageLoader.displayArtistImage(artistImageViews.get(i), mUrl,
                    R.drawable.ic_singer_cover, ScaleType.FIT_CENTER, null,
                    true);
            // The index is copied to a final local so each listener opens the artist of its own
            // slot.
            final int j = i;
            artistImageViews.get(i).setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    Log.d("ArtistType", "onClick");
                    openArtist(j);
                }
            });
        }
    }

    /**
     * Retry repeats whichever load is active: the current search-bar text in search mode, the
     * hot-artist request otherwise.
     */
    @Override
    public void onRetry() {
        if (inSearchMode) {
            search(searchBar.getData());
        } else {
            loadArtists();

        }
    }

    /**
     * Data is only bound when its type matches the current mode, so a late artist reply during
     * search, or a search reply after the dialog closed, is ignored.
     */
    @Override
    public void onComplete(Object data) {
        if (data instanceof ArtistList2 && !inSearchMode) {
            ArtistList2 artistList2 = (ArtistList2) data;
            bindArtists(artistList2);
        }
        if (data instanceof SearchResult2 && inSearchMode) {
            SearchResult2 searchResult = (SearchResult2) data;
            showSearchResult(searchResult);
        }
    }

    /**
     * Only search results in search mode get the no-result view; other empty data is ignored.
     */
    @Override
    public void onNoData(Object data) {
        if (!(data instanceof SearchResult2) || !inSearchMode) {
            return;
        }
        hideKeyboard();
        SearchResult2 searchResult = (SearchResult2) data;
        showNoResult(searchResult);
    }

    /**
     * In search mode the keyboard is hidden so the network view is not covered.
     */
    @Override
    public void onNoNetwork(Object data) {
        if (inSearchMode) {
            hideKeyboard();
        }
    }

    /**
     * Message code that searchHandler turns into showHistory.
     */
    private static final int MSG_SHOW_HISTORY = 0x101;

    /**
     * Created on the main thread when the activity is built, so showHistory runs there even when
     * the message comes from a worker thread.
     */
    private Handler searchHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_SHOW_HISTORY) {
                showHistory();
            }
        }
    };

    /**
     * Receives the message sent by clearHistory's worker thread and redraws the history, now
     * empty, on the main thread.
     */
    private Handler clearHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                showHistory();
            }
        }
    };

    /* 搜索列表的设置 */
    private void initListView() {

        // The footer is added while the list is still without an adapter, and the result header is
        // only inflated here; updateHeader attaches and detaches it later.
        footView = LayoutInflater.from(this).inflate(
                R.layout.online_search_more_foot, null);
        footerButton = (TextView) footView.findViewById(R.id.foot_btn);
        footerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button does two jobs, chosen by the current view mode.
                if (viewMode == ViewMode.HISTORY) {
                    clearHistory();
                } else {
                    // The page is advanced before search reads it, and lastQuery is searched again
                    // rather than the current search-bar text.
                    searchPage++;
                    search(lastQuery);
                }
            }
        });
        listView.addFooterView(footView);
        listView.setTextFilterEnabled(false);
        // The list's drag-and-tap touch handling is wired to a listener built around this same
        // list.
        listView.setOnDragTapTouchListener(new DragTapTouchListener(listView));
        searchHeaderView = LayoutInflater.from(this).inflate(
                R.layout.online_search_header_view, null);
        headerIcon = (ImageView) searchHeaderView.findViewById(R.id.icon);
        headerLine1 = (TextView) searchHeaderView.findViewById(R.id.line1);
        headerLine2 = (TextView) searchHeaderView.findViewById(R.id.line2);
    }

    /**
     * Set when the search dialog opens; history reads and writes depend on it and fail while it is
     * still null.
     */
    private SharedPreferences prefs = null;

    /**
     * 清空历史
     */
    public void clearHistory() {
        // Empties the stored history on a worker thread; commit writes synchronously before
        // clearHandler is told to redraw.
        Log.i("ArtistSearch", "clearHistorysFromPref...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("online_history", "");
                    editor.commit();
                    clearHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Resets paging and mode first, so updateFooter and updateHeader see HISTORY mode and remove
     * the result header.
     */
    private void showHistory() {
        searchPage = 1;
        viewMode = ViewMode.HISTORY;
        updateFooter();
        updateHeader((SearchResult2) null);
        historyItems = getHistory();
        // With no stored queries the list is hidden and only the empty view is shown.
        if (historyItems == null || historyItems.length <= 0) {
            listView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Overrides the footer text that updateFooter has just set.
            footerButton.setText(R.string.online_query_history_clear);
            // A new adapter is built on every call from the freshly read history array.
            HistoryAdapter mHistoryAdapter = new HistoryAdapter(
                    LeOnlineArtistTypeActivity.this,
                    R.layout.list_item_for_double_line_mysongs,
                    0,
                    historyItems);
            listView.setAdapter(mHistoryAdapter);
        }
    }

    /**
     * The tag map is built by updateHeader. Type "album" opens the album list with the parsed
     * album id; any other type is treated as an artist and opens the artist detail page.
     */
    private void openHeaderItem(Map<String, String> tag) {
        String type = tag.get("type");
        Bundle b = new Bundle();
        MusicPageType page;
        if ("album".equals(type)) {
            b.putInt("albumId", Integer.valueOf(tag.get("albumId")));
            b.putString("albumName", tag.get("albumName"));
            page = MusicPageType.ONLINE_ARTIST_ALBUM_LIST;
        } else {
            b.putInt("artist_id", Integer.valueOf(tag.get("artist_id")));
            b.putString("artist_name", tag.get("artist_name"));
            page = MusicPageType.ONLINE_ARTIST_DETAIL;
        }
        MainActivity mainActivity = MusicApp.getMainActivity();
        if (mainActivity != null) {
            mainActivity.replacePage(page, b);
        }
    }

    /**
     * Null or blank text is ignored entirely: no loading dialog, no history entry and no request.
     */
    private void search(String filter) {
        String query = "";
        if (TextUtils.isEmpty(filter)) {
            query = "";
        } else {
            query = filter.trim();
        }
        if (!TextUtils.isEmpty(query)) {
            showLoading(true);
            // The query is saved to history before the request, so it is kept even if the search
            // fails.
            saveHistory(query);
            lastQuery = query;
            // Searches use pages of 30 results; updateFooter relies on the same size when it
            // decides whether more pages exist.
            LogHelper
                    .info("ArtistSearch", "filter=" + filter + ", mSearchNumber="
                            + searchPage + ", PAGE_SIZE=" + 30);
            if (BaiduSdkUtil.isAuthValid(activity)) {
                ManagerFactory
                        .getInstance(activity)
                        .getSearchManager(activity)
                        .search(query, searchPage, 30,
                                LeOnlineArtistTypeActivity.this);
            } else {
                // The query is captured for the callback, but searchPage is read only when
                // validation returns.
                final String key = query;
                BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

                    @Override
                    public void onValidateResult(boolean result) {
                        if (result) {
                            ManagerFactory
                                    .getInstance(activity)
                                    .getSearchManager(activity)
                                    .search(key, searchPage, 30,
                                            LeOnlineArtistTypeActivity.this);
                        } else {
                            // On failed validation the loading dialog is closed and a fixed code
                            // is handed to the search network view.
                            showLoading(false);
                            searchNetworkView.checkResultCode(-905, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the history as one underscore-joined string, newest first, with the new query removed
     * from its older position and at most ten entries kept. Example: stored "a_b_c" and query "b"
     * give "b_a_c". With twelve older distinct entries, nine are appended after the new query and
     * the loop stops when index reaches 10.
     */
    private void saveHistory(String query) {
        if ((query == null) || TextUtils.isEmpty(query))
            return;
        String[] result = getHistory();
        StringBuilder historySb = new StringBuilder(query);
        if (result != null) {
            int index = 1;
            for (int i = 0; i < result.length; i++) {
                if (!query.equals(result[i])) {
                    historySb.append("_").append(result[i]);
                    index++;
                }
                if (index == 10)
                    break;
            }
        }
        // commit writes synchronously; this runs on the calling thread, which is the main thread
        // in the shown callers.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("online_history", historySb.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing or an empty string is stored; otherwise splits on underscores, so
     * "x_y" gives ["x", "y"] and "x" gives ["x"].
     */
    public String[] getHistory() {
        String history = this.prefs.getString("online_history", null);

        String[] ret = null;
        if ((history == null) || (TextUtils.isEmpty(history))) {
            return null;
        }
        int index = history.indexOf('_');
        if (index > -1) {
            ret = history.split("_");
        } else {
            ret = new String[1];
            ret[0] = history;
        }
        return  ret;

    }

    /**
     * Any open dialog is always dismissed first, so showLoading(false) simply hides it and
     * showLoading(true) replaces it.
     */
    private void showLoading(boolean isShow) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (!isShow) {
            return;
        } else {
            progressDialog = LeProgressDialog.create(this,
                    R.string.loading, true);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Forces the keyboard open 150 ms later so that the dialog shown just before has time to
     * appear.
     */
    public void showSoftInput() {
        LogHelper.info("ArtistSearch", "showSoftInput");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) activity
                        .getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                        0, InputMethodManager.SHOW_FORCED);
            }
        }, 150);
    }

    /**
     * Label that takes the search view's place while the dialog is open; it is bound in initViews.
     */
    private View searchTextView;

    /**
     * Each click inflates a new search dialog and rebinds the search fields to it: search bar,
     * list, tip, cancel icon, network view, preferences and empty view. It also starts the open
     * animation, forces the keyboard, registers the media receiver and enters search mode.
     */
    private OnClickListener searchClickListener = new OnClickListener() {
        public void onClick(View v) {
            // 距离顶部的位置
            final int mSrcolllen = (int) getResources().getDimension(
                    R.dimen.artist_search_srcoll);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v1 = inflater.inflate(R.layout.search_artist_activity, null);
            FrameLayout mSearchLayout = (FrameLayout) v1
                    .findViewById(R.id.search_layout);
            TextView mReturnView = (TextView) v1.findViewById(R.id.cancel_view);
            searchBar = (AutoSearchBar) v1.findViewById(R.id.search_bar);
            listView = (DragTapListView) v1.findViewById(R.id.list_view);
            // Preferences are bound here, so history can only be read or written after the dialog
            // has been opened once.
            prefs = getSharedPreferences("online_history", Context.MODE_PRIVATE);
            tipView = (TextView) v1.findViewById(R.id.tip_view);
            tipView.setClickable(true);
            searchCancel = (ImageView) v1.findViewById(R.id.search_cancel);
            searchNetworkView = (LeNetworkUnavailableView) v1
                    .findViewById(R.id.search_online_network_view);
            searchNetworkView.setOnlineLoadListener(LeOnlineArtistTypeActivity.this);
            // The cancel icon only clears the search-bar text; it leaves the results shown.
            searchCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBar.clearText();
                }
            });
            View viewIcon = v1.findViewById(R.id.search_icon);
            viewIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (searchBar != null) {
                        // The search icon starts a fresh search from page 1 with the current
                        // search-bar text.
                        searchPage = 1;
                        search(searchBar.getData());
                    }
                }
            });
            final Dialog dialog = new Dialog(LeOnlineArtistTypeActivity.this,
                    R.style.popupDialog);
            dialog.setContentView(v1);

            // 动画
            if (dialog != null && !dialog.isShowing()) {
                TranslateAnimation mHiddenAction = new TranslateAnimation(
                        android.view.animation.Animation.RELATIVE_TO_SELF,
                        0.0f,
                        android.view.animation.Animation.RELATIVE_TO_SELF,
                        0f,
                        android.view.animation.Animation.RELATIVE_TO_SELF,
                        0.0f,
                        android.view.animation.Animation.RELATIVE_TO_SELF,
                        -1);
                mHiddenAction.setDuration(80);
                mHiddenAction.setFillAfter(true);
                getToolBarView().setAnimation(mHiddenAction);
                // After 100 ms the search view fades out and is hidden, its text label is shown,
                // and the page scrolls down by the dimension offset that the dismiss animation
                // scrolls back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation animationClose = new AlphaAnimation(1, 0);
                        animationClose.setDuration(150);
                        searchView.setAnimation(animationClose);
                        searchTextView.setAnimation(animationClose);
                        animationClose.startNow();
                        searchTextView.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        ((ScrollView) scrollView).smoothScrollBy(0,
                                mSrcolllen);
                    }
                }, 100);
                dialog.show();

                showSoftInput();
                registerReceivers();
                // Set after show, so results of the first search reach the search branches of the
                // shared callbacks.
                inSearchMode = true;
            }
            // In HISTORY mode a tap re-runs the tapped query. In result mode, position 0 opens the
            // header item when a header is attached; any other tap plays the song the adapter
            // returns for that position.
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v,
                        int position, long arg3) {
                    if (viewMode == ViewMode.HISTORY) {
                        if (historyItems == null
                                || historyItems.length == 0
                                || position >= historyItems.length
                                || searchBar == null) {
                            return;
                        }
                        // The search bar is refilled with the history entry so that search reads
                        // the same text the user picked.
                        searchBar.clearText();
                        searchBar.appendText(historyItems[position]);
                        pageNumber = 1;
                        search(searchBar.getData());
                        return;
                    }
                    hideKeyboard();

                    if (listView.getHeaderViewsCount() > 0 && position == 0) {
                        Map<String, String> tag = (Map<String, String>) v
                                .getTag();
                        openHeaderItem(tag);
                        // 点击了header,隐藏dialog
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }

                    // getItem goes through the list's own adapter, which counts the header row
                    // when one is attached.
                    Music2 mMusic = (Music2) listView.getAdapter().getItem(
                            position);
                    // Songs without a songId cannot be played and only show a toast.
                    if (mMusic == null || TextUtils.isEmpty(mMusic.songId)) {
                        ToastUtils.show(LeOnlineArtistTypeActivity.this,
                                R.string.online_unsupport_play);
                        return;
                    } else {
                        PlayProxy.playSingleOnline(activity, mMusic);
                    }
                }
            });
            // Leaves search mode in steps: the receiver is unregistered at once, the toolbar
            // slides back after 50 ms, and after 200 ms the page scrolls back, the search view
            // fades in and inSearchMode becomes false.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    unregisterReceivers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation mHiddenAction = new TranslateAnimation(
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    -1.0f,
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    0.0f);
                            mHiddenAction.setDuration(50);
                            mHiddenAction.setFillAfter(true);
                            getToolBarView().setAnimation(mHiddenAction);
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getToolBarView().setVisibility(View.VISIBLE);
                            ((ScrollView) scrollView).smoothScrollBy(0,
                                    -mSrcolllen);
                            AlphaAnimation animationClose = new AlphaAnimation(
                                    0, 1);
                            animationClose.setDuration(200);
                            animationClose.startNow();
                            searchView.setVisibility(View.VISIBLE);
                            searchTextView.setAnimation(animationClose);
                            searchTextView.setVisibility(View.GONE);
                            inSearchMode = false;
                        }
                    }, 200);
                }
            });
            mReturnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Any touch on the outer search layout dismisses the dialog; returning false leaves
            // the touch unconsumed.
            mSearchLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            // The dialog's search bar runs its own listener, which resets paging but skips the
            // network check that the activity's onSearch performs.
            searchBar.setOnSearchListener(new AutoSearchBar.SearchListener() {
                @Override
                public void onSearch(String filter) {
                    searchPage = 1;
                    search(filter);
                }
            });
            // The history request only sends MSG_SHOW_HISTORY from a worker thread; showHistory
            // itself runs on the main thread through searchHandler.
            searchBar.setOnLoadHistoryListener(new AutoSearchBar.LoadHistoryListener() {
                @Override
                public void onLoadHistory() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            searchHandler.sendEmptyMessage(MSG_SHOW_HISTORY);
                        }
                    }).start();
                }
            });
            /* listview的设置 */
            initListView();
            // 历史
            historyItems = getHistory();
            // emptyView is bound before startLoadingDelayed, because the delayed showHistory it
            // triggers needs it.
            emptyView = (TextView) v1.findViewById(R.id.empty_view);
            // inSearchMode is already true here, so the loading view is not shown and the delayed
            // message opens the history list.
            startLoadingDelayed();
        }
    };

    /**
     * Hides the keyboard from the window of the focused view; nothing happens when no view has
     * focus, and any exception is swallowed.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (im != null && getCurrentFocus() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
                LogHelper.info("ArtistSearch", "hideSoftInputFromWindow--");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Search entry point of the activity itself; without a network it shows a toast and sends no
     * request.
     */
    @Override
    public void onSearch(String filter) {
        hideKeyboard();
        if (!MusicUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.online_no_network_search);
        } else {
            searchPage = 1;
            lastQuery = filter;
            search(filter);
        }
    }

    /**
     * Suggestion, picture, avatar and lyric callbacks are part of the search interface but are not
     * used by this page.
     */
    @Override
    public void onGetSearchSuggestion(SearchSuggestions data) {
    }

    @Override
    public void onSearchAlbumPicture(String text) {
    }

    @Override
    public void onSearchArtistAvatar(String url) {
    }

    @Override
    public void onSearchLyric(String text) {
    }

    /**
     * Closes the loading dialog and lets the search network view check the error code; result
     * display then goes through onComplete or onNoData.
     */
    @Override
    public void onSearchMusic(SearchResult2 searchResult) {
        showLoading(false);
        searchNetworkView.checkResultCode(searchResult.getErrorCode(), searchResult);
    }

    /**
     * Any message triggers the first load, branching on the mode at delivery time: history in
     * search mode, hot artists otherwise.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (inSearchMode) {
                showHistory();
            } else {
                loadArtists();
            }
        }
    };

    /**
     * Delays the load by the app's total animation duration; the message code -1 is not checked by
     * delayHandler.
     */
    private void startLoadingDelayed() {
        if (!inSearchMode) {
            loadingView.setVisibility(View.VISIBLE);
        }
        MusicApp musicApp = (MusicApp) getApplication();
        long d = musicApp.getAnimTotalDuration();
        // Each call queues another message, so opening the dialog again schedules another
        // showHistory.
        delayHandler.sendEmptyMessageDelayed(-1, d);
    }

    /**
     * Lists stored queries one per row; the second line is always hidden and getView never uses
     * the text-view id given to the superclass.
     */
    private class HistoryAdapter extends ArrayAdapter<String> {
        private Context mContext;

        private int mResource;

        private String[] mObjects;

        private LayoutInflater inflater;

        public HistoryAdapter(Context context, int resource, int textViewResourceId,
                String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.mContext = context;
            this.mResource = resource;
            this.mObjects = objects;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            View view;
            // Rows are inflated once and reused through a holder kept in the view tag.
            if (convertView == null) {
                view = inflater.inflate(mResource, null);
                holder = new HistoryViewHolder();
                holder.line1 = (TextView) view.findViewById(R.id.line1);
                holder.line2 = (TextView) view.findViewById(R.id.line2);
                holder.line2.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HistoryViewHolder) view.getTag();
            }
            String item = mObjects[position];
            String line1 = null;
            // Null or unknown entries are shown with the unknown-song placeholder.
            if (item != null && !MusicUtils.isUnknownName(item)) {
                line1 = item;
            } else {
                line1 = getString(R.string.online_hot_unknown_song);
            }
            holder.line1.setText(line1);
            return  view;
        }

        class HistoryViewHolder {
            TextView line1;

            TextView line2;
        }
    }

    /**
     * Shows search results. mObjects is the same list as searchSongs, so pages appended there
     * appear after notifyDataSetChanged without a new adapter.
     */
    private class SongListAdapter extends ArrayAdapter<Music2> {
        private Context mContext;

        private int mResource;

        private List<Music2> mObjects;

        private LayoutInflater inflater;

        public SongListAdapter(Context context, int resource, int textViewResourceId, List<Music2> objects) {
            super(context, resource, textViewResourceId, objects);
            this.mContext = context;
            this.mResource = resource;
            this.mObjects = objects;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            SongViewHolder holder;
            // New rows get the arrow, add and context-menu views shown and the delete view hidden;
            // the context-menu click listener is bound once per inflated row.
            if (convertView == null) {
                v = inflater.inflate(mResource, null);
                holder = new SongViewHolder();
                holder.line1 = (TextView) v.findViewById(R.id.line1);
                holder.line2 = (TextView) v.findViewById(R.id.line2);
                holder.arrow = (LeArrowView) v.findViewById(R.id.arrow_view);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.playIndicator = (FrameView) v.findViewById(R.id.play_indicator_frame);
                holder.deleteView = v.findViewById(R.id.menu9);
                holder.deleteView.setVisibility(View.GONE);
                holder.addView = v.findViewById(R.id.menu7);
                holder.addView.setVisibility(View.VISIBLE);
                holder.contextMenu = v.findViewById(R.id.menu8);
                holder.contextMenu.setVisibility(View.VISIBLE);
                OnlineMusicUtils.bindClickListener(mContext, holder.contextMenu, v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (SongViewHolder) v.getTag();
            }
            // Colours are reset to normal on every bind, because a reused row may still carry the
            // indicator colours of the playing track.
            Music2 data = mObjects.get(position);
            // 默认
            holder.line1.setTextColor(getResources().getColor(
                    R.color.list_item_line1_normal_color));
            holder.line2.setTextColor(getResources().getColor(
                    R.color.list_item_line2_normal_color));

            // 标题
            String line1 = null;
            // Unknown or missing titles fall back to the unknown-song placeholder before the query
            // is highlighted.
            if (data != null && !MusicUtils.isUnknownName(data.title)) {
                line1 = data.title;
            } else {
                line1 = getString(R.string.online_hot_unknown_song);
            }

            SpannableString s = new SpannableString(line1);
            highlightText(s, lastQuery);
            holder.line1.setText(s);

            // 第二行
            String line2 = null;
            // Second line from album and artist. Example: album "Y" and artist "X" give "Y-X";
            // with only the album known it shows "Y"; with neither known the line is hidden.
            if (data != null
                    && (!MusicUtils.isUnknownName(data.artist) || !MusicUtils
                            .isUnknownName(data.albumTitle))) {
                if (!MusicUtils.isUnknownName(data.artist)
                        && !MusicUtils.isUnknownName(data.albumTitle)) {
                    line2 = data.albumTitle + "-" + data.artist;
                } else {
                    if (MusicUtils.isUnknownName(data.artist)) {
                        line2 = data.albumTitle;
                    } else {
                        line2 = data.artist;
                    }
                }
            } else {
                line2 = null;
            }
            if (!TextUtils.isEmpty(line2)) {
                s = new SpannableString(line2);
                highlightText(s, lastQuery);
                holder.line2.setText(s);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line2.setVisibility(View.GONE);
            }
            // 播放指示器
            long mAudioId = MusicProxy.getAudioId();
            // A missing or empty songId never matches; otherwise it must parse as a long. The row
            // matching the current audio id is coloured and keeps its indicator whether playing or
            // paused; only while playing is the animation left running.
            if (data != null && !TextUtils.isEmpty(data.songId)
                    && Long.valueOf(data.songId) == mAudioId) {
                holder.line1.setTextColor(getResources().getColor(
                        R.color.list_item_line1_indicator_color));
                holder.line2.setTextColor(getResources().getColor(
                        R.color.list_item_line2_indicator_color));
                holder.playIndicator.setVisibility(View.VISIBLE);
                if (!MusicProxy.isPlaying()) {
                    holder.playIndicator.startAnimations();
                    holder.playIndicator.stopAnimations();
                } else {
                    holder.playIndicator.startAnimations();
                }
            } else {
                holder.playIndicator.stopAnimations();
                holder.playIndicator.setVisibility(View.GONE);
            }
            // The current song is stored as the tag of the add, delete and menu views for their
            // click handlers.
            if (data != null) {
                holder.addView.setTag(data);
                holder.deleteView.setTag(data);
                holder.contextMenu.setTag(data);
            }
            // Add and delete listeners are replaced on every bind so they act on this row's
            // current song.
            holder.addView.setOnClickListener(new FavSongCollectionListener(mContext,
                    data, v));
            holder.deleteView.setOnClickListener(new FavSongCollectionListener(mContext,
                    data, v));

            return  v;
        }

        class SongViewHolder {
            TextView line1;

            TextView line2;

            ImageView arrow;

            View addView;

            View deleteView;

            View contextMenu;

            FrameView playIndicator;// 播放指示器
        }
    }

    /**
     * Colours every case-insensitive occurrence of txt; quoting makes regex characters match
     * literally. Example: query "ab" on "Abcab" colours the ranges 0 to 2 and 3 to 5. Any
     * exception is printed and the text is left as it was.
     */
    public void highlightText(Spannable s, String txt) {
        try {
            Pattern p = Pattern.compile(Pattern.quote(txt), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);
            int color = getResources().getColor(R.color.search_online_result_highlight_color);
            while (m.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                int start = m.start();
                int end = m.end();
                s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastResult is stored first because updateFooter reads its total to decide on load-more.
     */
    private void showSearchResult(SearchResult2 searchResult) {
        lastResult = searchResult;
        hideKeyboard();
        // A null reply or one without songs is shown as no result.
        if (searchResult == null || searchResult.songs == null
                || searchResult.songs.isEmpty()) {
            showNoResult(searchResult);
        } else {
            viewMode = ViewMode.SEARCH_RESULT;
            tipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            LogHelper
                    .info("ArtistSearch",
                            "searchResult mCount = "
                                    + searchResult.total
                                    + " mQuery = "
                                    + searchResult.query
                                    + " mRsWords = "
                                    + searchResult.rsWords
                                    + " mAlbum = "
                                    + (searchResult.album == null)
                                    + " mArtist = "
                                    + (searchResult.artist == null)
                                    + " searchResult.mItems = "
                                    + searchResult.songs.size()
                                    + " mSearchNumber = "
                                    + searchPage);
            // Page 1 replaces the results and builds a new adapter; the footer and header are
            // updated before the adapter is set, and updateHeader may detach the adapter while it
            // adds the header.
            if (searchPage == 1) {
                searchSongs.clear();
                searchSongs.addAll(searchResult.songs);
                songAdapter = new SongListAdapter(
                        this,
                        R.layout.local_list_drag_tap_item_mysongs,
                        0,
                        searchSongs);
                updateFooter();
                updateHeader(searchResult);
                listView.setAdapter(songAdapter);
            } else {
                // Later pages append to the shared list and notify the existing adapter.
                searchSongs.addAll(searchResult.songs);
                songAdapter.notifyDataSetChanged();
                updateFooter();
                updateHeader(searchResult);
            }

            emptyView.setVisibility(View.GONE);
            searchNetworkView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            // A total that does not parse counts as 0 for the plural tip text.
            String tipString = MusicUtils.getPluralString(this, R.plurals.search_result_tip,
                    parseTotal(searchResult.total));
            tipView.setText(tipString);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.search_online_tip_result_font_size));
        }
        // The reply is reset only after its songs have been copied into searchSongs.
        if (searchResult != null) {
            searchResult.reset();
        }
    }

    /**
     * Returns 0 for a null or non-numeric total, because parseInt throws NumberFormatException in
     * both cases.
     */
    private static int parseTotal(String total) {
        try {
            return Integer.parseInt(total);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the no-result tip for lastQuery and the empty view, hides the list, and lets the
     * footer and header follow the current mode.
     */
    private void showNoResult(SearchResult2 searchResult) {
        tipView.setText(getString(R.string.search_result_empty_tip, lastQuery));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.search_online_tip_no_result_font_size));
        tipView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.online_no_data);
        emptyView.setVisibility(View.VISIBLE);
        searchNetworkView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        updateFooter();
        updateHeader(searchResult);
    }

    /**
     * In HISTORY mode the result header is removed. In result mode without album or artist it is
     * removed only on page 1, so a header added for page 1 stays while later pages load.
     */
    private void updateHeader(SearchResult2 searchResult) {
        if (viewMode == ViewMode.HISTORY) {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(searchHeaderView);
            }
        } else {
            // 添加专辑和歌手信息
            if (searchResult == null
                    || (searchResult.album == null && searchResult.artist == null)) {
                if (listView.getHeaderViewsCount() > 0 && searchPage == 1) {
                    listView.removeHeaderView(searchHeaderView);
                }
            } else {
                // The adapter is detached before the header is added and re-attached only for
                // later pages; on page 1 showSearchResult sets the new adapter afterwards. Any
                // exception here is swallowed.
                try {
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.setAdapter(null);
                        listView.addHeaderView(searchHeaderView);
                        if (searchPage > 1) {
                            listView.setAdapter(songAdapter);
                        }
                    }
                } catch (Exception e) {
                }
                Map<String, String> tag = new HashMap<String, String>();
                // The header icon is sized to the list photo dimensions before an image is loaded
                // into it.
                LayoutParams headlp = headerIcon.getLayoutParams();
                int dimensionPixelWidth = (int) getResources().getDimension(R.dimen.list_photo_width);
                int dimensionPixelHeight = (int) getResources().getDimension(R.dimen.list_photo_height);
                headlp.width = dimensionPixelWidth;
                headlp.height = dimensionPixelHeight;
                headerIcon.setLayoutParams(headlp);
                // An artist match takes precedence over an album match when both are present.
                if (searchResult.artist != null) {
                    // Unlike bindArtists, the middle avatar is used whenever it is not null, even
                    // if it is empty.
                    String avatarSmall = (searchResult.artist.avatarMiddle != null) ? searchResult.artist.avatarMiddle
                            : searchResult.artist.avatarSmall;
                    imageLoader.displayArtistImage(headerIcon, avatarSmall,
                            R.drawable.ic_singer_cover, ScaleType.FIT_CENTER, null,
                            true);

                    SpannableString s1 = new SpannableString(searchResult.artist.name);
                    highlightText(s1, lastQuery);
                    headerLine1.setText(s1);

                    SpannableString s2 = new SpannableString(searchResult.artist.country);
                    highlightText(s2, lastQuery);
                    headerLine2.setText(s2);

                    // The tag stores the artist id as a string; openHeaderItem parses it when the
                    // header is tapped.
                    tag.put("type", "artist");
                    tag.put("artist_id", searchResult.artist.artistId);
                    tag.put("artist_name", s1.toString());
                    searchHeaderView.setTag(tag);
                } else {
                    imageLoader.displayArtistImage(headerIcon, searchResult.album.picSmall,
                            R.drawable.ic_singer_cover, ScaleType.FIT_CENTER, null,
                            true);

                    SpannableString s1 = new SpannableString(searchResult.album.title);
                    highlightText(s1, lastQuery);
                    headerLine1.setText(s1);

                    SpannableString s2 = new SpannableString(searchResult.album.artistName);
                    highlightText(s2, lastQuery);
                    headerLine2.setText(s2);

                    // Album headers store their id and title under the keys that openHeaderItem
                    // reads for type "album".
                    tag.put("type", "album");
                    tag.put("albumId", searchResult.album.albumId);
                    tag.put("albumName", s1.toString());
                    searchHeaderView.setTag(tag);
                }
                // Header lines with empty text are hidden rather than left as blank rows.
                if (TextUtils.isEmpty(headerLine1.getText())) {
                    headerLine1.setVisibility(View.GONE);
                } else {
                    headerLine1.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(headerLine2.getText())) {
                    headerLine2.setVisibility(View.GONE);
                } else {
                    headerLine2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * In HISTORY mode the footer is always present. In result mode it is kept only while
     * searchPage times 30 is below the total. Example: total 75 keeps it on pages 1 and 2 (30 and
     * 60) and removes it on page 3 (90).
     */
    private void updateFooter() {
        if (viewMode == ViewMode.HISTORY) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footView);
            }
            footerButton.setText(R.string.query_history_clear);
        } else {
            footerButton.setText(R.string.search_online_load_more);
            boolean canLoad = false;
            // A missing total leaves canLoad false, and one that does not parse counts as 0, so in
            // both cases the load-more footer is removed.
            if (lastResult != null && !TextUtils.isEmpty(lastResult.total)) {
                int totalCnt = 0;
                try {
                    totalCnt = Integer.parseInt(lastResult.total);
                } catch (Exception e) {
                }
                if (searchPage * 30 < totalCnt) {
                    canLoad = true;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footView);
                    }
                }
            }
            if (!canLoad && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footView);
            }
        }
    }
}
