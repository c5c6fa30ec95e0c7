/*
 * Shows one category of search results in a paged list, picking the row adapter from the "type"
 * argument and adding header views above the rows: a query-correction banner for every type, a
 * "best match" panel for type 1 and a DJ-radio block plus section title for type 1009. Each load
 * calls CloudClient.search, which also fills the shared queryCorrects and djRadios lists that
 * onLoaded then reads. Pages, corrections, best matches and radios are cached per keyword, so
 * onSearchKeyword can redraw a keyword searched before without a new request. Item and header
 * clicks either share the item (share mode) or open its detail screen and log the click.
 */
package com.netease.cloudmusic.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.adapter.AlbumListAdapter;
import com.netease.cloudmusic.adapter.ArtistListAdapter;
import com.netease.cloudmusic.adapter.DjListAdapter;
import com.netease.cloudmusic.adapter.ExpertProfileAdapter;
import com.netease.cloudmusic.adapter.MusicListAdapter;
import com.netease.cloudmusic.adapter.OnSongPlayListener;
import com.netease.cloudmusic.adapter.PlayListAdapter2;
import com.netease.cloudmusic.adapter.ProgramListAdapter;
import com.netease.cloudmusic.adapter.ProgramListType;
import com.netease.cloudmusic.adapter.SongListAdapter;
import com.netease.cloudmusic.adapter.TagListAdapter;
import com.netease.cloudmusic.activity.AlbumActivity;
import com.netease.cloudmusic.activity.ArtistActivity;
import com.netease.cloudmusic.activity.BaseActivity3;
import com.netease.cloudmusic.activity.MVActivity;
import com.netease.cloudmusic.activity.PlayListActivity;
import com.netease.cloudmusic.activity.ProfileActivity;
import com.netease.cloudmusic.activity.RadioDetailActivity;
import com.netease.cloudmusic.activity.SearchActivity;
import com.netease.cloudmusic.interfaces.KeywordAdapter;
import com.netease.cloudmusic.meta.Album;
import com.netease.cloudmusic.meta.Artist;
import com.netease.cloudmusic.meta.MV;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.theme.ui.CustomThemeHighlightTextView;
import com.netease.cloudmusic.theme.ui.CustomThemeLinearLayout;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.OnCancelListener;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.JsonArrayUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseSearchFragment {
    /**
     * Paged list whose real adapter is the TagListAdapter below; its header views are counted when
     * row positions are turned into result indexes.
     */
    PagerListView<Serializable> listView;
    /**
     * Concrete adapter chosen by searchType in onCreateView; it is also cast to KeywordAdapter so
     * rows can highlight the keyword.
     */
    TagListAdapter adapter;

    String keyword;
    /**
     * Every page loaded for a keyword, appended in order; its size tells onSearchKeyword how far
     * paging had reached.
     */
    Map<String, List<Object>> resultsByKeyword = new HashMap<String, List<Object>>();
    /**
     * An entry is put only in onLoaded and removed only in onReset, so a non-null value means at
     * least one page for that keyword has finished loading; click logging checks this.
     */
    Map<String, List<String>> queryCorrectsByKeyword = new HashMap<String, List<String>>();
    /**
     * First-page best matches for song searches; a keyword with no entry gets the "no result"
     * toast when its list is also empty.
     */
    Map<String, List<Object>> bestMatchesByKeyword = new HashMap<String, List<Object>>();
    /**
     * Copies of the DJ radios from a keyword's first page, kept because djRadios itself is cleared
     * at the start of every load.
     */
    Map<String, List<Radio>> djRadiosByKeyword = new HashMap<String, List<Radio>>();
    /**
     * Out value for CloudClient.search; a positive int value marks the keyword as invalid.
     */
    PageValue pageValue;

    /**
     * Search category read from the arguments; only 1, 10, 100, 1000, 1002, 1004 and 1009 are
     * accepted, and it decides the adapter, the headers and the empty-list text.
     */
    int searchType;

    /**
     * Rows asked for per request; a page shorter than this marks the end of the data.
     */
    int pageSize = 20;
    /**
     * Offset of the next request, always a multiple of pageSize; zero means the next page is the
     * first for the keyword.
     */
    int offset = 0;

    View queryCorrectContainer;
    TextView queryCorrectText;

    CustomThemeLinearLayout bestMatchContainer;

    LinearLayout djHeaderContainer;
    View djTitleBar;

    /**
     * Set by onLoadError and cleared by onLoaded; onSearchKeyword uses it to decide whether a
     * repeated keyword should be reported as handled.
     */
    boolean loadFailed = false;
    /**
     * Keywords for which the search returned a positive page value; for type 1002 they get the
     * "invalid keyword" toast instead of "no result".
     */
    HashSet<String> invalidKeywords = new HashSet<String>();
    /**
     * Spelling corrections handed to CloudClient.search to fill; cleared at the start of each load
     * and copied into queryCorrectsByKeyword in onLoaded.
     */
    List<String> queryCorrects = new ArrayList<String>();
    /**
     * DJ radios filled by CloudClient.search on the same request; cleared at the start of each
     * load.
     */
    List<Radio> djRadios = new ArrayList<Radio>();
    /**
     * Best matches fetched on the first song page; set to null before every load so a later page
     * never caches stale matches.
     */
    List<Object> mixedResults;

    /**
     * Only the song adapter gets an explicit destroy call; the other adapters need no teardown
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchType == 1) {
            ((SongListAdapter) adapter).destroy();
        }
    }

    /**
     * Builds the list, its adapter, headers and loader; the order matters because header views are
     * added before setAdapter, and the click and loader callbacks read fields set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pagelistview, container, false);
        initView(view);

        // With no "type" argument the default of -1 is not accepted, so the host activity is
        // finished and an error toast is shown, and the inflated view is returned without list
        // setup.
        searchType = getArguments().getInt("type", -1);
        if (searchType != 1002
                && searchType != 100
                && searchType != 10
                && searchType != 1
                && searchType != 1000
                && searchType != 1004
                && searchType != 1009
                ) {
            getActivity().finish();
            ToastUtils.show(getActivity(), R.string.error_msg);
        } else {
            adapter = null;
            // Type 10 uses album rows, 1 song rows, 100 artist rows, 1002 profile rows, 1009 DJ
            // rows, 1004 program rows, and the remaining accepted value 1000 falls to playlist
            // rows.
            if (searchType == 10) {
                adapter = new AlbumListAdapter(getActivity());
                ((AlbumListAdapter) adapter).setShowType(1);
            } else if (searchType == 1) {
                adapter = new SongListAdapter(getActivity(), 7,
                        new PlayExtraInfo(0L, getString(R.string.playSourceSearch), 6));
                // Also stored in the songListAdapter field so code that expects a song adapter
                // works on this same instance.
                songListAdapter = (SongListAdapter) adapter;
                // In share mode song rows are shown in the adapter's share mode and no play
                // listener is set, so plays are neither counted nor logged from here.
                if (isSearchActivityVisible()) {
                    ((SongListAdapter) adapter).enterShareMode();
                } else {
                    songListAdapter.setOnSongPlayListener(new OnSongPlayListener() {
                        @Override
                        public void onSongPlayed(int position, MusicInfo song) {
                            StatUtils.logClick("c232");
                            // Logs only after a page for the current keyword has loaded; the
                            // position is made relative to the first result row by subtracting the
                            // header views.
                            if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                                if (song != null && listView != null) {
                                    logResultClick(song.getId(), position - listView.getHeaderViewsCount(), "song");
                                }
                            }
                        }
                    });
                }
            } else if (searchType == 100) {
                adapter = new ArtistListAdapter(getActivity());
            } else if (searchType == 1002) {
                adapter = new ExpertProfileAdapter(getActivity());
                ((ExpertProfileAdapter) adapter).setMode(ExpertProfileAdapter.MODE_DEFAULT);
            } else if (searchType == 1009) {
                adapter = new DjListAdapter(getActivity(), DjListAdapter.MODE_DEFAULT);
            } else if (searchType == 1004) {
                adapter = new ProgramListAdapter(getActivity(), ProgramListType.DEFAULT);
            } else {
                adapter = new PlayListAdapter2(getActivity());
            }

            // Headers must be added before setAdapter below, which is why the adapter is attached
            // only after all header views are in place.
            listView = (PagerListView) view.findViewById(R.id.pagerListview);
            // The query-correction header is added for every search type, so getHeaderViewsCount
            // is at least one whenever the list is set up.
            View header = inflater.inflate(R.layout.search_querycorrect, null);

            queryCorrectContainer = header.findViewById(R.id.queryCorrectContainer);
            queryCorrectContainer.setVisibility(View.GONE);
            // The correction text is read from the tag that showQueryCorrect stores; until that
            // has run the tag is null and a click does nothing.
            queryCorrectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (queryCorrectText.getTag() != null) {
                        StatUtils.logClick(listView.getRealAdapter().isEmpty() ? "c23b" : "c23a");
                        // The type label maps 10, 100, 1 and 1000 to album, artist, song and list,
                        // and every other type, DJ and program included, is logged as "user".
                        StatUtils.logEvent("search", getString(R.string.json_type_id_keyword,
                                searchType == 10 ? "album" :
                                        searchType == 100 ? "artist" :
                                                searchType == 1 ? "song" :
                                                        searchType == 1000 ? "list" :
                                                                "user",
                                0,
                                keyword,
                                "correct",
                                queryCorrectText.getTag().toString(),
                                0,
                                "click"));

                        ((SearchActivity) getActivity()).setSearchText(queryCorrectText.getTag().toString());
                        ((SearchActivity) getActivity()).addSearchHistory(queryCorrectText.getTag().toString());

                        // The corrected word is pushed into the search box and history and then
                        // searched exactly as if typed, so it passes through onSearchKeyword.
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", queryCorrectText.getTag().toString());
                        performSearch(bundle);
                    }
                }
            });
            // Looked up after the click listener is set; this is fine because the listener reads
            // queryCorrectText only when clicked.
            queryCorrectText = (TextView) header.findViewById(R.id.queryCorrectText);
            listView.addHeaderView(header);

            // Song searches get one more header for best matches, and DJ searches get two: the
            // radio block and a section title; click positions subtract all of them.
            if (searchType == 1) {
                bestMatchContainer = (CustomThemeLinearLayout) inflater.inflate(R.layout.bestmatch_header, null);
                listView.addHeaderView(bestMatchContainer);
            } else if (searchType == 1009) {
                // Built in code with list layout params because it is a direct header of the list;
                // showDjRadios fills it and toggles its padding.
                djHeaderContainer = new LinearLayout(getActivity());
                djHeaderContainer.setOrientation(LinearLayout.VERTICAL);
                djHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                listView.addHeaderView(djHeaderContainer);
                // A large negative top padding keeps the header hidden until radios are shown
                djHeaderContainer.setPadding(0, -5000, 0, 0);

                // Section title for the program rows under the radios; hidden and zero-height
                // until a first page shows whether any programs exist.
                djTitleBar = inflater.inflate(R.layout.search_dj_title_bar, null);
                djTitleBar.setVisibility(View.GONE);
                djTitleBar.setMinimumHeight(0);
                ((TextView) djTitleBar.findViewById(R.id.sectionName)).setText(R.string.djOneProgram);

                // The title bar is wrapped so its LinearLayout params, which onLoaded and
                // onSearchKeyword set to change its height, apply inside a LinearLayout parent.
                LinearLayout l = new LinearLayout(getActivity());
                l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                l.addView(djTitleBar);

                listView.addHeaderView(l);
            }
            // The empty toast is created here and handed to the base class before the adapter is
            // attached and before any load can try to show it.
            listView.initEmptyToast();
            setEmptyToast(listView.getEmptyToast());
            listView.initLoadingFooter();
            listView.setAdapter(adapter);

            // On cancel, unless a next page was being fetched, all headers are hidden and the
            // empty text is recomputed from the adapter and keyword.
            listView.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    if (!listView.isLoadingMore()) {
                        if (bestMatchContainer != null) {
                            bestMatchContainer.removeAllViews();
                            bestMatchContainer.setVisibility(View.GONE);
                        }

                        if (djHeaderContainer != null)
                            djHeaderContainer.setPadding(0, -5000, 0, 0);

                        queryCorrectContainer.setVisibility(View.GONE);

                        // An empty list with a non-empty keyword shows "no result"; an empty
                        // keyword, the cleared state, shows nothing.
                        if (listView.getRealAdapter().isEmpty() && StringUtils.isNotEmpty(keyword)) {
                            listView.showEmptyToast(getString(R.string.noSearchResult, keyword));
                        } else {
                            listView.hideEmptyToast();
                        }
                    }
                }
            });

            // loadInBackground makes the request and fills the shared lists, then onLoaded caches
            // and displays them, or onLoadError hides the headers.
            listView.setDataLoader(this, new PagerDataLoader<Serializable>() {
                @Override
                public void onLoaded(PagerListView<Serializable> pagerListView, List<Serializable> list) {
                    // A successful page clears the failure flag so a repeat of the same keyword is
                    // no longer treated as a retry in onSearchKeyword.
                    loadFailed = false;
                    // Header data is cached only with the first page of a keyword, when offset is
                    // still zero; later pages carry no best matches or radios.
                    if (searchType == 1 && offset == 0) {
                        if (mixedResults != null)
                            bestMatchesByKeyword.put(keyword, mixedResults);
                    } else if (searchType == 1009 && offset == 0) {
                        // Radios are copied into a new list because djRadios is cleared and
                        // refilled by the next load.
                        if (djRadios.size() > 0) {
                            djRadiosByKeyword.put(keyword, new ArrayList<Radio>());
                            djRadiosByKeyword.get(keyword).addAll(djRadios);
                        }
                    }

                    // Pages are appended, so after two full pages of 20 the cached list holds 40
                    // items.
                    if (!resultsByKeyword.containsKey(keyword)) {
                        resultsByKeyword.put(keyword, new ArrayList<Object>());
                    }

                    resultsByKeyword.get(keyword).addAll(list);

                    // Each page replaces the stored corrections, so the cache holds the ones
                    // returned with the latest page.
                    queryCorrectsByKeyword.put(keyword, new ArrayList<String>());
                    queryCorrectsByKeyword.get(keyword).addAll(queryCorrects);
                    // Only the first correction is shown; others are stored but never displayed.
                    queryCorrectContainer.setVisibility(queryCorrects.size() > 0 ? View.VISIBLE : View.GONE);

                    if (queryCorrects.size() > 0) {
                        showQueryCorrect(queryCorrects.get(0));
                    }

                    // With pageSize 20, a page of 13 rows ends paging, while exactly 20 leaves
                    // more to request even if the next page comes back empty.
                    if (list.size() < pageSize)
                        pagerListView.setNoMoreData();
                    // "No result" is chosen only when the whole list is empty; type 1009 and type
                    // 1 stay silent if radios or best matches give the user something to see.
                    if (list.size() == 0 && pagerListView.getRealAdapter().isEmpty()
                            && StringUtils.isNotEmpty(keyword)) {
                        if (searchType == 1009) {
                            if (djRadios == null || djRadios.size() == 0)
                                listView.showEmptyToast(getString(R.string.noSearchResult, keyword));
                        } else if (searchType == 1) {
                            // Checks the cache entry made above, so a null best-match fetch counts
                            // as no match.
                            if (bestMatchesByKeyword.get(keyword) == null) {
                                listView.showEmptyToast(getString(R.string.noSearchResult, keyword));
                            }
                        } else if (searchType == 1002 && invalidKeywords.contains(keyword)) {
                            listView.showEmptyToast(R.string.searchKeywordInvalid);
                        } else {
                            listView.showEmptyToast(getString(R.string.noSearchResult, keyword));
                        }
                    }
                    // Headers are redrawn only for the first page; later pages only append rows.
                    if (offset == 0) {
                        showBestMatches(bestMatchesByKeyword.get(keyword));
                        showDjRadios(djRadios);
                        // The program section title is shown only when there are program rows.
                        if (searchType == 1009) {
                            djTitleBar.setVisibility(listView.getRealAdapter().isEmpty() ? View.GONE : View.VISIBLE);
                            int sectionHeight = getResources().getDimensionPixelSize(R.dimen.sectionHeightForSearchDj);
                            if (djTitleBar.getVisibility() == View.VISIBLE && (djRadios == null || djRadios.size() == 0))
                                sectionHeight = getResources().getDimensionPixelSize(R.dimen.sectionHeightForSearchDj);
                            // New params are set each time so the height read from dimensions
                            // applies to the wrapped title bar.
                            djTitleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight));
                        }
                    }
                    // Must run last: the checks above rely on offset still being zero for the
                    // first page. After it, the first page of 20 leaves offset at 20.
                    offset += pageSize;
                }

                @Override
                public void onLoadError(Throwable throwable) {
                    // Marks the failure so that searching the same keyword again is reported as
                    // handled when nothing is shown.
                    loadFailed = true;
                    queryCorrectContainer.setVisibility(View.GONE);

                    if (bestMatchContainer != null) {
                        bestMatchContainer.removeAllViews();
                        bestMatchContainer.setVisibility(View.GONE);
                    }

                    if (djHeaderContainer != null)
                        djHeaderContainer.setPadding(0, -5000, 0, 0);

                    // Only an empty list shows the failure toast; if earlier pages exist the rows
                    // stay and only the headers are hidden.
                    if (listView.getRealAdapter().isEmpty()) {
                        if (!NeteaseMusicUtils.isNetworkConnected())
                            listView.showEmptyToast(getResources().getString(R.string.loadFailClickWithNoNetwork), true);
                        else
                            listView.showEmptyToast(getResources().getString(R.string.loadFailClick), true);
                    }
                }

                @Override
                public List<Serializable> loadInBackground() {
                    // These shared lists are reset before the request so results of the previous
                    // load never mix with the new one.
                    queryCorrects.clear();
                    djRadios.clear();
                    mixedResults = null;
                    // A fresh PageValue per request, so its int value reflects only this search.
                    pageValue = new PageValue();
                    // Besides returning the rows, the call fills queryCorrects, djRadios and
                    // pageValue; the second argument is true only for type 1002.
                    List<Serializable> listLoaded = CloudClient.getInstance().search(keyword,
                            searchType == 1002,
                            searchType,
                            pageSize,
                            offset,
                            queryCorrects,
                            djRadios,
                            pageValue
                    );

                    // The keyword stays in the set for the life of the fragment; onReset does not
                    // clear it.
                    if (pageValue.getIntValue() > 0) {
                        invalidKeywords.add(keyword);
                    }

                    // Song searches fetch best matches with the first page and run the rows
                    // through processMusicList on every page.
                    if (searchType == 1) {
                        if (offset == 0) {
                            // A second request, made only for the first page of a song search.
                            mixedResults = CloudClient.getInstance().searchBestMatch(keyword);
                            // Drop MV and user matches
                            if (mixedResults != null && isSearchActivityVisible()) {
                                // Removal goes through the iterator so the list can shrink while
                                // it is walked.
                                Iterator<Object> iterator = mixedResults.iterator();
                                while (iterator.hasNext()) {
                                    Object o = iterator.next();
                                    if (o instanceof MV || o instanceof Profile) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        processMusicList(listLoaded);
                    }

                    // The adapter's highlight keyword changes only on a first page, so pages
                    // appended later keep the keyword they were searched with.
                    if (offset == 0)
                        ((KeywordAdapter) adapter).setKeyword(keyword);

                    return listLoaded;
                }
            });

            // Rows are dispatched by the item's class; in share mode every non-song item is shared
            // instead of opened.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition counts header views, so header clicks give objects that
                    // match none of the branches below and do nothing.
                    Object info = parent.getItemAtPosition(position);
                    // A radio with no programs is refused for sharing with a toast; any other item
                    // is handed to the activity to share.
                    if (isSearchActivityVisible() && !(info instanceof MusicInfo)) {
                        if ((info instanceof Radio) && (((Radio) info).getProgramCount() == 0)) {
                            ToastUtils.show(R.string.radioShareFailWithNoProgram);
                        } else {
                            ((SearchActivity) getActivity()).shareItem(info);
                        }
                    } else if (info instanceof Artist) {
                        // Each branch opens the detail screen, logs the result click if a page for
                        // the keyword has loaded, and counts a click; only the order of the calls
                        // varies.
                        ArtistActivity.start(getActivity(), ((Artist) info).getId());
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            logResultClick(((Artist) info).getId(), position - listView.getHeaderViewsCount(), "artist");
                        }
                        StatUtils.logClick("c234");
                    } else if (info instanceof Album) {
                        AlbumActivity.start(getActivity(), ((Album) info).getId());
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            logResultClick(((Album) info).getId(), position - listView.getHeaderViewsCount(), "album");
                        }
                        StatUtils.logClick("c236");
                    } else if (info instanceof Profile) {
                        ProfileActivity.startById(getActivity(), ((Profile) info).getUserId());
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            logResultClick(((Profile) info).getUserId(), position - listView.getHeaderViewsCount(), "user");
                        }
                        StatUtils.logClick("c2310");
                    } else if (info instanceof PlayList) {
                        StatUtils.logClick("c238");
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            logResultClick(((PlayList) info).getId(), position - listView.getHeaderViewsCount(), "list");
                        }
                        PlayListActivity.start(getActivity(), (PlayList) info);
                    } else if (info instanceof Program) {
                        StatUtils.logClick("c23c2");
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            // Program ids are logged negated.
                            logResultClick(-((Program) info).getId(), position - listView.getHeaderViewsCount(), "dj");
                        }
                        BaseActivity3.startProgram(getActivity(), (Program) info);
                    } else if (info instanceof MV) {
                        // MV rows log a result click but, unlike the other types, count no
                        // separate click.
                        MV mv = (MV) info;
                        if (queryCorrectsByKeyword != null && queryCorrectsByKeyword.get(keyword) != null) {
                            logResultClick(mv.getId(), position - listView.getHeaderViewsCount(), "mv");
                        }
                        MVActivity.start(getActivity(), mv.getId());
                    }
                }
            });
        }

        return view;
    }

    /**
     * Logs a result click with the keyword, item id, index among results and the first stored
     * correction, or an empty string when the keyword has none.
     */
    private void logResultClick(long id, int position, String type) {
        StatUtils.logAction(null, "search", "type", type, "keyword", keyword,
                "id", "" + id,
                "crtkeyword", queryCorrectsByKeyword.get(keyword) != null && queryCorrectsByKeyword.get(keyword).size() > 0 ? queryCorrectsByKeyword.get(keyword).get(0) : "",
                "atntype", "click", "object", "other", "position", "" + position);
    }

    /**
     * True only while attached to an activity that reports share mode; the cast assumes the host
     * is a SearchActivity.
     */
    final boolean isSearchActivityVisible() {
        return getActivity() != null && ((SearchActivity) getActivity()).isShareMode();
    }

    /**
     * The adapter is built in onCreateView from searchType, so this factory supplies none.
     */
    @Override
    protected <T extends MusicListAdapter> T createAdapter() {
        return null;
    }

    /**
     * Formats the correction into the prefix string and keeps the raw correction in the view's tag
     * for the click handler.
     */
    private void showQueryCorrect(final String text) {
        String s = getString(R.string.searchQueryCorrectPrefix, text);
        SpannableString span = new SpannableString(s);
        // Span indexes are fixed: characters 0 to 6 are italic and characters from 7 to the end
        // get a fixed color, so the formatted prefix must be at least seven characters long.
        span.setSpan(new StyleSpan(Typeface.ITALIC), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new MyForegroundColorSpan(0xff3774b0), 7, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        queryCorrectText.setText(span);
        // The tag, not the styled text, is what the click handler searches for.
        queryCorrectText.setTag(text);
    }

    /**
     * Rebuilds the radio header for type 1009: a title row and one row per radio, or a hidden
     * header when there are none.
     */
    private void showDjRadios(final List<Radio> radios) {
        // Padding is set before the early return so an empty or null list still hides an earlier
        // keyword's radios.
        if (djHeaderContainer != null)
            djHeaderContainer.setPadding(0, radios != null && radios.size() > 0 ? 0 : -5000, 0, 0);
        // Views are only rebuilt for a non-empty list on a DJ search with a header in place.
        if (radios == null || radios.size() == 0 || searchType != 1009 || djHeaderContainer == null)
            return;

        // Old rows are removed so redrawing a cached keyword does not stack radios twice.
        djHeaderContainer.removeAllViews();

        View title = LayoutInflater.from(getActivity()).inflate(R.layout.search_dj_title_bar, null);
        ((TextView) title.findViewById(R.id.sectionName)).setText(R.string.djBrand);
        djHeaderContainer.addView(title);

        // The index passed to the click log counts radios only, starting at 0, and is not shifted
        // by header views.
        int i = 0;
        for (final Radio radio : radios) {
            final int position = i;
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.program_item, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ((CustomThemeHighlightTextView) item.findViewById(R.id.programName)).setHighlightText(radio.getName(), keyword);
            ((TextView) item.findViewById(R.id.programSerial)).setText(radio.getDJNickName());
            ImageLoader.loadImage((NeteaseMusicSimpleDraweeView) item.findViewById(R.id.programImage), radio.getPicUrl());

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In share mode a radio with no programs is refused; otherwise the radio is
                    // shared instead of opened.
                    if (isSearchActivityVisible()) {
                        if (radio.getProgramCount() == 0) {
                            ToastUtils.show(R.string.radioShareFailWithNoProgram);
                        } else {
                            ((SearchActivity) getActivity()).shareItem(radio);
                        }
                    } else {
                        StatUtils.logClick("c23c1");
                        // Logged by radio id, while a best-match radio click logs the DJ id.
                        logResultClick(radio.getRadioId(), position, "dj");
                        RadioDetailActivity.startWithRadio(getActivity(), radio);
                    }
                }
            });

            djHeaderContainer.addView(item);
            i++;
        }
    }

    /**
     * Redraws the best-match panel for song searches; a null or empty list hides it, so a keyword
     * without matches leaves no stale panel.
     */
    private void showBestMatches(final List<Object> bestMatches) {
        if (searchType == 1 && bestMatchContainer != null) {
            bestMatchContainer.removeAllViews();
            // The container is already emptied, so hiding it here also removes the previous
            // keyword's items.
            if (bestMatches == null || bestMatches.size() == 0) {
                bestMatchContainer.setVisibility(View.GONE);
                return;
            }

            // A fixed gray 13sp title with dp margins sits above the items.
            bestMatchContainer.setVisibility(View.VISIBLE);
            TextView title = new TextView(getActivity());
            title.setText(R.string.bestmatch);
            title.setTextColor(0xff666666);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.topMargin = NeteaseMusicUtils.dpToPx(13);
            p.bottomMargin = NeteaseMusicUtils.dpToPx(4);
            p.leftMargin = NeteaseMusicUtils.dpToPx(10);
            title.setLayoutParams(p);

            bestMatchContainer.addView(title);
            // Items are added in list order, and the index becomes the logged position.
            for (int i = 0; i < bestMatches.size(); i++) {
                addBestMatchItem(bestMatches.get(i), i);
            }
        }
    }

    /**
     * Adds one best-match row and lays it out by the target's type; Artist, Album, Radio, Profile
     * and MV are drawn, any other object gets an empty row that still reacts to clicks.
     */
    private void addBestMatchItem(final Object target, final int position) {
        // Common 50dp size used for the album image request and the profile avatar.
        int width = NeteaseMusicUtils.dpToPx(50);
        ViewGroup item = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bestmatch, null);
        // Every row has a fixed height of 61dp whatever its type.
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NeteaseMusicUtils.dpToPx(61)));
        CustomThemeHighlightTextView title = (CustomThemeHighlightTextView) item.findViewById(R.id.title);
        NeteaseMusicSimpleDraweeView image = (NeteaseMusicSimpleDraweeView) item.findViewById(R.id.image);
        // The row is attached before its content is filled; the changes below still show because
        // they touch the same views.
        bestMatchContainer.addView(item);

        // Artists get a 50dp square image and the name with its translated name.
        if (target instanceof Artist) {
            title.setHighlightText(getString(R.string.menuViewArtistInfo, ((Artist) target).getNameWithTransName(keyword, false, false)), keyword);
            ImageLoader.loadImage(image, NeteaseMusicUtils.getResizedImageUrl(((Artist) target).getImage(), NeteaseMusicUtils.dpToPx(50), NeteaseMusicUtils.dpToPx(50)));
        } else if (target instanceof Album) {
            // Albums get a 60dp-wide image with a cover background and a 10dp title margin, while
            // the image is still requested at 50dp.
            int albumLeftMargin = 10;
            int albumWidth = 60;
            title.setHighlightText(getString(R.string.menuViewAlbumInfo, ((Album) target).getNameWithTransName(keyword, false) + " - " + ((Album) target).getArtist().getName()), keyword);
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin = NeteaseMusicUtils.dpToPx(albumLeftMargin);
            image.getLayoutParams().width = NeteaseMusicUtils.dpToPx(albumWidth);
            image.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_cover_alb));
            ImageLoader.loadImage(image, NeteaseMusicUtils.getResizedImageUrl(((Album) target).getImage(), width, width));
        } else if (target instanceof Radio) {
            title.setHighlightText(getString(R.string.menuViewRadioInfo, ((Radio) target).getName() + " - " + ((Radio) target).getDJNickName()), keyword);
            ImageLoader.loadImage(image, NeteaseMusicUtils.getResizedImageUrl(((Radio) target).getPicUrl(), NeteaseMusicUtils.dpToPx(49), NeteaseMusicUtils.dpToPx(50)));
        } else if (target instanceof Profile) {
            // Profiles swap the image for an avatar view of the same 50dp size, placed first in
            // the row.
            item.removeView(image);
            VFaceImage faceImage = new VFaceImage(getActivity(), width);
            // Reuses the removed view's id so the replacement answers to the same id as the view
            // it replaces.
            faceImage.setId(image.getId());
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, width);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.rightMargin = NeteaseMusicUtils.dpToPx(10);
            p.leftMargin = NeteaseMusicUtils.dpToPx(10);
            faceImage.setLayoutParams(p);
            item.addView(faceImage, 0);

            title.setHighlightText(getString(R.string.menuViewUserInfo, ((Profile) target).getNickname()), keyword);
            faceImage.setAvatar(((Profile) target).getAuthStatus(), ((Profile) target).getAvatarUrl(), ((Profile) target).getUserType());
        } else if (target instanceof MV) {
            // MVs drop the standard image and put a whole MV row first, reshaped into a compact 88
            // by 50dp cover with date, play count and camera icon hidden.
            item.removeView(image);
            View mvItem = LayoutInflater.from(getActivity()).inflate(R.layout.mv_item, null);
            mvItem.setPadding(getResources().getDimensionPixelSize(R.dimen.listLinePaddingLeft),
                    NeteaseMusicUtils.dpToPx(5),
                    getResources().getDimensionPixelSize(R.dimen.listLinePaddingLeft),
                    NeteaseMusicUtils.dpToPx(5));
            item.addView(mvItem, 0);

            NeteaseMusicSimpleDraweeView mvImage = (NeteaseMusicSimpleDraweeView) mvItem.findViewById(R.id.mvImage);
            View mvMask = mvItem.findViewById(R.id.mvCoverMask);
            // p is the image's own params object, so setting width and height changes the image,
            // and giving it to the mask makes both views share the same params.
            ViewGroup.LayoutParams p = mvImage.getLayoutParams();
            mvImage.getLayoutParams().width = NeteaseMusicUtils.dpToPx(88);
            mvImage.getLayoutParams().height = NeteaseMusicUtils.dpToPx(50);
            mvImage.setLayoutParams(p);
            mvMask.setLayoutParams(p);
            CustomThemeHighlightTextView mvTitle = (CustomThemeHighlightTextView) mvItem.findViewById(R.id.mvTitle);
            ((LinearLayout) mvTitle.getParent()).setGravity(Gravity.CENTER_VERTICAL);
            mvItem.findViewById(R.id.mvDate).setVisibility(View.GONE);
            MV mv = (MV) target;
            mvTitle.setHighlightText(getString(R.string.menuViewMVInfo, mv.getNameWithTransName(keyword, false) + " - " + mv.getArtistName()), keyword);
            mvItem.findViewById(R.id.mvPlayCount).setVisibility(View.GONE);
            mvItem.findViewById(R.id.mvCamreraIcon).setVisibility(View.GONE);
            mvItem.findViewById(R.id.mvPlayIcon).setVisibility(View.VISIBLE);
            mvItem.findViewById(R.id.mvCoverMask).setVisibility(View.GONE);
            ImageLoader.loadImage(mvImage, NeteaseMusicUtils.getResizedImageUrl(mv.getCover(), NeteaseMusicUtils.dpToPx(88), NeteaseMusicUtils.dpToPx(50)));
        }

        // A click shares the item in share mode, with the same no-program rule for radios as
        // elsewhere; otherwise it counts a click, logs the type, id and index, and opens the
        // detail screen.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike row clicks, this branch does not require a loaded page before logging.
                if (isSearchActivityVisible()) {
                    if ((target instanceof Radio) && (((Radio) target).getProgramCount() == 0)) {
                        ToastUtils.show(R.string.radioShareFailWithNoProgram);
                    } else {
                        ((SearchActivity) getActivity()).shareItem(target);
                    }
                } else {
                    // The events below take the keyword from the activity's search box, not the
                    // keyword field.
                    StatUtils.logClick("c2311");
                    if (target instanceof Artist) {
                        StatUtils.logEvent("searchoptnew", JsonArrayUtils.toJson(
                                "type", "artist",
                                "keyword", ((SearchActivity) getActivity()).getSearchKeyword(),
                                "id", ((Artist) target).getId(),
                                "position", position
                        ));
                        ArtistActivity.start(getActivity(), ((Artist) target).getId());
                    } else if (target instanceof Album) {
                        StatUtils.logEvent("searchoptnew", JsonArrayUtils.toJson(
                                "type", "album",
                                "keyword", ((SearchActivity) getActivity()).getSearchKeyword(),
                                "id", ((Album) target).getId(),
                                "position", position
                        ));
                        AlbumActivity.start(getActivity(), ((Album) target).getId());
                    } else if (target instanceof Radio) {
                        // Radio best matches are logged by DJ id but opened with the whole radio
                        // object.
                        StatUtils.logEvent("searchoptnew", JsonArrayUtils.toJson(
                                "type", "dj",
                                "keyword", ((SearchActivity) getActivity()).getSearchKeyword(),
                                "id", ((Radio) target).getDJId(),
                                "position", position
                        ));
                        RadioDetailActivity.startWithRadio(getActivity(), ((Radio) target));
                    } else if (target instanceof Profile) {
                        StatUtils.logEvent("searchoptnew", JsonArrayUtils.toJson(
                                "type", "user",
                                "keyword", ((SearchActivity) getActivity()).getSearchKeyword(),
                                "id", ((Profile) target).getUserId(),
                                "position", position
                        ));
                        ProfileActivity.start(getActivity(), ((Profile) target));
                    } else if (target instanceof MV) {
                        StatUtils.logEvent("searchoptnew", JsonArrayUtils.toJson(
                                "type", "mv",
                                "keyword", ((SearchActivity) getActivity()).getSearchKeyword(),
                                "id", ((MV) target).getId(),
                                "position", position
                        ));
                        MVActivity.start(getActivity(), ((MV) target).getId());
                    }
                }
            }
        });
    }

    /**
     * Switches to a keyword and returns true only when a new search is started, or when the same
     * keyword is repeated after a failed load left the list empty.
     */
    @Override
    public boolean onSearchKeyword(Bundle b) {
        boolean handled = false;
        super.onSearchKeyword(b);

        // Four cases follow: an empty keyword clears the screen, the current keyword is left as
        // is, a cached keyword is redrawn from cache, and any other keyword starts a fresh load.
        String newKeyword = b.getString("keyword");

        // Clearing resets paging and hides every header but keeps the caches, so the keywords can
        // still be restored later.
        if (StringUtils.isEmpty(newKeyword)) {
            keyword = newKeyword;
            offset = 0;

            listView.reset();
            listView.hideEmptyToast();

            queryCorrectContainer.setVisibility(View.GONE);
            if (bestMatchContainer != null) {
                bestMatchContainer.removeAllViews();
                bestMatchContainer.setVisibility(View.GONE);
            }

            if (djHeaderContainer != null)
                djHeaderContainer.setPadding(0, -5000, 0, 0);

            if (djTitleBar != null)
                djTitleBar.setVisibility(View.GONE);
        } else if (newKeyword.equals(keyword)) {
            // A repeated keyword triggers nothing here; it only counts as handled when the last
            // load failed and nothing is shown.
            if (loadFailed && listView.getRealAdapter().isEmpty()) {
                handled = true;
            }
        } else if (resultsByKeyword.containsKey(newKeyword)) {
            keyword = newKeyword;
            // Rounds the cached count up to a multiple of pageSize: 45 items give (45 + 19) / 20 *
            // 20 = 60, 40 give 40 and 0 give 0, so paging resumes after the last page fetched.
            offset = (resultsByKeyword.get(newKeyword).size() + pageSize - 1) / pageSize * pageSize;
            ((KeywordAdapter) listView.getRealAdapter()).setKeyword(keyword);
            // The cached list itself is given to the adapter, with a raw-type cast to fit its
            // element type.
            listView.getRealAdapter().setList((List<Serializable>) (List) resultsByKeyword.get(newKeyword));
            // The empty-list cases repeat those in onLoaded, using the cached radios and best
            // matches in place of the values from a fresh load.
            if (resultsByKeyword.get(newKeyword).size() == 0) {
                if (searchType == 1009) {
                    if (djRadiosByKeyword.get(newKeyword) == null || djRadiosByKeyword.get(newKeyword).size() == 0)
                        listView.showEmptyToast(getString(R.string.noSearchResult, newKeyword));
                    else
                        listView.hideEmptyToast();
                } else if (searchType == 1) {
                    if (bestMatchesByKeyword.get(newKeyword) == null) {
                        listView.showEmptyToast(getString(R.string.noSearchResult, keyword));
                    } else {
                        listView.hideEmptyToast();
                    }
                } else if (searchType == 1002 && invalidKeywords.contains(newKeyword)) {
                    listView.showEmptyToast(R.string.searchKeywordInvalid);
                } else {
                    listView.showEmptyToast(getString(R.string.noSearchResult, newKeyword));
                }
            } else {
                listView.hideEmptyToast();
            }

            // No entry means no page for this keyword finished loading, so the banner stays
            // hidden.
            if (queryCorrectsByKeyword.get(newKeyword) == null) {
                queryCorrectContainer.setVisibility(View.GONE);
            } else {
                int size = queryCorrectsByKeyword.get(newKeyword).size();
                queryCorrectContainer.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                if (size > 0) {
                    showQueryCorrect(queryCorrectsByKeyword.get(newKeyword).get(0));
                }
            }

            // Each header is redrawn from the cache; a missing entry hides it.
            if (bestMatchContainer != null)
                showBestMatches(bestMatchesByKeyword.get(newKeyword));

            if (djHeaderContainer != null)
                showDjRadios(djRadiosByKeyword.get(newKeyword));

            // The program title is shown only when cached program rows exist, as in onLoaded.
            if (djTitleBar != null) {
                djTitleBar.setVisibility(listView.getRealAdapter().isEmpty() ? View.GONE : View.VISIBLE);
                int sectionHeight = getResources().getDimensionPixelSize(R.dimen.sectionHeightForSearchDj);
                if (djTitleBar.getVisibility() == View.VISIBLE && (djRadiosByKeyword.get(newKeyword) == null || djRadiosByKeyword.get(newKeyword).size() == 0))
                    sectionHeight = getResources().getDimensionPixelSize(R.dimen.sectionHeightForSearchDj);
                djTitleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeight));
            }
        } else {
            // offset is zeroed and the list reset before the keyword changes and the load starts,
            // so the first request asks for offset 0 and its page counts as a first page.
            offset = 0;
            listView.reset();
            keyword = newKeyword;

            if (bestMatchContainer != null) {
                bestMatchContainer.removeAllViews();
                bestMatchContainer.setVisibility(View.GONE);
            }

            if (djHeaderContainer != null)
                djHeaderContainer.setPadding(0, -5000, 0, 0);

            if (djTitleBar != null)
                djTitleBar.setVisibility(View.GONE);

            queryCorrectContainer.setVisibility(View.GONE);
            // Header views are hidden before loading so old corrections or matches do not show
            // beside the new keyword's rows.
            startLoad();
            handled = true;
        }
        return handled;
    }

    /**
     * Restores after a saved state: a null bundle or empty keyword gives a cleared list, otherwise
     * a load is started for the saved keyword.
     */
    @Override
    public void onRestoreKeyword(Bundle b) {
        listView.hideEmptyToast();
        // A null bundle is read as an empty keyword, so it takes the reset branch below.
        keyword = b == null ? "" : b.getString("keyword");
        if (StringUtils.isEmpty(keyword)) {
            offset = 0;
            listView.reset();
        } else {
            // Loads using whatever offset is currently held.
            listView.load();
        }
    }

    /**
     * Drops the current keyword and the result, correction and best-match caches, so any keyword
     * searched later is fetched again.
     */
    @Override
    public void onReset() {
        keyword = null;
        resultsByKeyword.clear();
        queryCorrectsByKeyword.clear();
        bestMatchesByKeyword.clear();
        listView.reset();
        listView.hideEmptyToast();
    }
}
