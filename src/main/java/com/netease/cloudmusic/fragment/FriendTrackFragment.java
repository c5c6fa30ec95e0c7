/*
 * Runs the friend-activity feed shown as tab 0 of the main page: a pull-to-refresh paged list
 * whose loader fetches pages of tracks from CloudClient, merges in the user's failed local posts
 * from ShareManager, and sorts them newest first. During a pull refresh the loader also works out
 * a toast text and caches the fresh list to a file; onLoadSuccess then slides that toast in over
 * the main page. When stopped for ten seconds, the adapter's items are moved into pendingTracks
 * with the scroll position; resume puts them back, and getItems drains them early if anything
 * reads the list first. loadData uses stored contact-permission answers to decide whether to ask
 * before the first refresh.
 */
package com.netease.cloudmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.h;
import com.lenovo.music.R;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.MainActivity;
import com.netease.cloudmusic.activity.ShareActivity;
import com.netease.cloudmusic.activity.UserTrackActivity;
import com.netease.cloudmusic.adapter.TrackViewFactory;
import com.netease.cloudmusic.error.NetworkErrorUtils;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.UserTrack;
import com.netease.cloudmusic.meta.virtual.InviteFriendEntry;
import com.netease.cloudmusic.module.share.ShareManager;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.task.BackgroundExecutor;
import com.netease.cloudmusic.ui.LoadCancelListener;
import com.netease.cloudmusic.ui.NeteaseSwipeToRefresh;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.IoUtils;
import com.netease.cloudmusic.utils.MessageUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FriendTrackFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    TranslateAnimation hideAnimation;
    TextView toastView;
    SpannableString toastText;
    /**
     * Paging cursor and has-more flag filled by getFriendTracks; its long value is the cursor for
     * the next page, and resetPaging clears it.
     */
    PageValue pageValue;
    NeteaseSwipeToRefresh refreshLayout;
    Handler handler;

    private ImageView newActButton;
    private LoadTracksTask loadTask;
    private View postFailHeader;
    private LinearLayout emptyView;
    /**
     * Anonymity captured when the view is built; a later logged-in state with this still true
     * means the user logged in, which triggers a full reload.
     */
    private boolean wasAnonymous;
    private TranslateAnimation showAnimation;
    private PagerDataLoader<UserTrack> dataLoader;
    /**
     * True until the first successful load; isInitialState reports it when the list is not empty.
     */
    boolean initialLoad;
    /**
     * Set false while a toast is showing and back to true once it is hidden; showToast does
     * nothing while it is false.
     */
    boolean toastHidden;

    /**
     * Items parked by saveStateTask; they go back into the adapter either through
     * restoreScrollPosition or through getItems.
     */
    List<UserTrack> pendingTracks;
    int savedListIndex;
    int savedListTop;
    /**
     * Set by saveStateTask and cleared by restoreScrollPosition; restoring needs both this flag
     * and a non-empty pendingTracks.
     */
    volatile boolean restorePending;
    // Moves the list items aside while stopped and keeps the scroll position for restoring later
    private Runnable saveStateTask = new Runnable() {

        @Override
        public void run() {
            // An empty list has nothing worth parking, so the earlier saved state, if any, is
            // kept.
            if (adapter.isEmpty()) {
                return;
            }
            if (listView != null) {
                restorePending = true;
                savedListIndex = listView.getFirstVisiblePosition();
                // Offset of the first visible row from the list top, so the exact pixel position
                // can be restored; 0 when no row view exists.
                savedListTop = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
                // The items are copied out before the adapter is cleared, so clearing the adapter
                // cannot lose them.
                pendingTracks.clear();
                pendingTracks.addAll(adapter.getList());
                adapter.clearList();
            }

        }
    };

    /**
     * The flags start as "first load, no toast shown, nothing parked".
     */
    public FriendTrackFragment() {
        super();
        pageValue = new PageValue();
        initialLoad = true;
        toastHidden = true;
        pendingTracks = new ArrayList<UserTrack>();
        restorePending = false;
    }

    /**
     * The button lives in the main page fragment, not in this fragment's layout, so it needs the
     * activity to be a MainActivity.
     */
    public ImageView getNewActButton() {
        return getMainPage().getActionButton();
    }

    public TextView getToastView() {
        return getMainPage().getToastView();
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        // Any broadcast re-checks the failed-post count and shows or hides the header to match.
        updatePostFailHeader();
    }

    public void refreshTracks() {
        if (adapter != null) {
            notifyDataChanged();
        }
    }

    @Override
    int getPageIndex() {
        // Tab 0 is this page, which is why the toast and scroll-restore code check getCurrentTab()
        // == 0.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refreshlist, container, false);
        toastView = getToastView();
        newActButton = getNewActButton();
        // Tapping the toast logs an event and switches the main page to tab 2.
        toastView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.logEvent("e1130");
                if (getMainPage() != null) {
                    getMainPage().setCurrentTab(2);
                }
            }
        });

        newActButton.setVisibility(View.VISIBLE);
        newActButton.setImageDrawable(NeteaseMusicUtils.createSelectorDrawable(getActivity(), R.drawable.nact_btn_newact, R.drawable.nact_btn_newact_prs, -1, -1));
        newActButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TrackViewFactory.logEvent(1, "e1146");
                // Anonymous users get the login prompt and the share screen is not opened.
                if (ToastUtils.checkNeedLogin(getActivity())) {
                    return;
                }
                ShareActivity.launch(getActivity(), null, -1, -0x80000000l, "");
            }
        });

        refreshLayout = (NeteaseSwipeToRefresh) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The action button's bottom margin depends on whether the mini player bar is shown.
        updateAvatarMargin(((MainActivity) getActivity()).isMiniPlayerBarShown());

        listView = (PagerListView<UserTrack>) view.findViewById(R.id.refreshListview);
        refreshLayout.setListView(listView);
        listView.addEmptyToast();
        listView.getEmptyToast().setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRefresh();
            }
        });
        listView.addLoadingFooter();
        listView.setHeaderDividersEnabled(false);
        // The empty view is a list footer that stays pushed off screen by negative top padding
        // until a load finds no tracks.
        emptyView = (LinearLayout) inflater.inflate(R.layout.focus_empty_view, null);
        listView.addFooterView(emptyView);
        hideEmptyPadding();
        listView.hideEmptyToast();
        // The header is shown only while ShareManager holds failed posts; tapping it opens the
        // user's failed-post list.
        View headerView = inflater.inflate(R.layout.post_fail_track_header, null);
        postFailHeader = headerView.findViewById(R.id.postFailTrackHeader);
        updatePostFailHeader();
        postFailHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewFactory.logEvent(1, "e1149");
                UserTrackActivity.launch(getActivity(), AccountManager.getInstance().getUserId(), UserTrackFragment.POST_FAILED_TYPE);

            }
        });
        // Added as not selectable, so taps go only to its own click listener.
        listView.addHeaderView(headerView, null, false);
        // The adapter is created here; the loader, getItems and isTrackListEmpty all rely on it
        // existing.
        listView.setAdapter(adapter = new TrackViewFactory(getActivity()));
        adapter.setTrackType(1);
        adapter.setListView(listView);
        listView.setOnCancelListener(new LoadCancelListener() {

            @Override
            public void onCancel() {
                stopRefreshing();
            }
        });

        dataLoader = new PagerDataLoader<UserTrack>() {

            @Override
            public List<UserTrack> loadListData() {
                List<UserTrack> newTracks;
                // With an empty list or on first load, the cursor -1 asks for the newest 10 tracks
                // and merges failed posts from the page's oldest time up to the present.
                if (adapter.isEmpty() || listView.isFirstLoad()) {
                    newTracks = CloudClient.getInstance().getFriendTracks(-1, 10, pageValue);
                    newTracks = mergeTracks(newTracks, null, true);
                } else {
                    // Otherwise the next 10 are fetched from the stored cursor. Failed posts are
                    // merged between this page's oldest track and the last item already shown, so
                    // each failed post lands on exactly one page.
                    List<UserTrack> moreNewTracks = CloudClient.getInstance().getFriendTracks(pageValue.getLongValue(), 10, pageValue);
                    newTracks = mergeTracks(moreNewTracks, (getItems() != null && getItems().size() > 0) ? getItems().get(getItems().size() - 1) : null, false);
                }
                // A toast message is worked out only for a pull refresh; paging loads leave
                // toastText null.
                if (refreshLayout.isRefreshing()) {
                    List<UserTrack> oldTracks = getItems();
                    // Nothing shown yet: every fetched track counts as new, e.g. 10 fetched gives
                    // "10 new" and the list is cached.
                    if (oldTracks == null || oldTracks.size() == 0) {
                        if (newTracks != null && newTracks.size() != 0) {
                            int newCount = newTracks.size();
                            toastText = new SpannableString(getString(R.string.updateNFriendTrack, newCount));
                            saveCachedTracks(newTracks);
                        } else {
                            toastText = null;
                        }
                    } else {
                        if (newTracks == null || newTracks.size() == 0) {
                            toastText = new SpannableString(getString(R.string.noNewFriendTrack));
                        } else {
                            if (newTracks == null || newTracks.size() == 0) {
                                toastText = new SpannableString(getString(R.string.noNewFriendTrack));
                            } else {
                                // The lists are sorted newest first, so index 0 of each list is
                                // its newest track.
                                UserTrack lastTrack = oldTracks.get(0);
                                // The newest fetched track is not newer than what is already
                                // shown, so there is nothing new to report.
                                if (newTracks.get(0).getEventTime() <= lastTrack.getEventTime()) {
                                    // A user who follows nobody gets the recommend text once. The
                                    // preference is then set false, so later refreshes fall back
                                    // to the plain "no new" text.
                                    if (AccountManager.getInstance().getProfile() != null && AccountManager.getInstance().getProfile().getFollows() == 0
                                            && NeteaseMusicUtils.getPreferences().getBoolean("needDisplayRecommendToast", true)) {
                                        toastText = new SpannableString(getString(R.string.noNewFriendTrack2));
                                        // The clickable part runs from just after the full-width
                                        // comma to the end of the text; if the text has no such
                                        // comma, indexOf gives -1 and the span starts at 0.
                                        toastText.setSpan(new RecommendSpan(FriendTrackFragment.this), toastText.toString().indexOf("，") + 1, toastText.toString().length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        NeteaseMusicUtils.getPreferences().edit().putBoolean("needDisplayRecommendToast", false).commit();
                                    } else {
                                        toastText = new SpannableString(getString(R.string.noNewFriendTrack));
                                    }
                                } else {
                                    // Counts the leading fetched tracks that are newer than the
                                    // shown top and stops at the first that is not. Example: shown
                                    // top time 100, fetched times 130, 120, 100, 90 gives newCount
                                    // 2.
                                    int newCount = 0;
                                    for (UserTrack track : newTracks) {
                                        if (track.getEventTime() > lastTrack.getEventTime()) {
                                            newCount++;
                                        } else {
                                            break;
                                        }
                                    }
                                    toastText = new SpannableString(getString(R.string.updateNFriendTrack, newCount));
                                    saveCachedTracks(newTracks);
                                }
                            }
                        }
                    }
                } else {
                    toastText = null;
                }
                return newTracks;
            }

            @Override
            public void onLoadSuccess(PagerListView<UserTrack> pagerListView, List<UserTrack> elements) {
                // Clears both this fragment's refresh indicator and the main page's.
                stopRefreshing();
                getMainPage().setRefreshing(false);
                getMainPage().onFriendTracksLoaded();
                if (NeteaseMusicUtils.getPreferences().getBoolean("needDisplayExpertPrompt", true)) {
                    NeteaseMusicUtils.getPreferences().edit().putBoolean("needDisplayExpertPrompt", false)
                            .commit();
                }
                // The empty footer is pulled into view only when both the adapter and this result
                // are empty.
                if (adapter.isEmpty() && elements.size() == 0) {
                    applyEmptyPadding();
                } else {
                    hideEmptyPadding();
                }
                // The toast appears only with real text and only while this tab is showing.
                if (toastText != null && !StringUtils.isEmpty(toastText.toString())
                        && getMainPage().getCurrentTab() == 0) {
                    showToast(toastText);
                }
                // Once the server reports no more pages, the list stops asking to load more.
                if (!pageValue.isHasMore()) {
                    listView.setNoMoreData();
                }
                initialLoad = false;
                // The main page gets a second, one-time callback for the very first load.
                if (listView.isFirstLoad()) {
                    getMainPage().onFirstFriendTracksLoaded();
                }

            }

            @Override
            public void onLoadFail(Throwable e) {
                stopRefreshing();
                // Network errors and other errors are treated alike except for the wording. An
                // empty list shows a retry toast whose listener calls requestRefresh; a non-empty
                // list just ends its load-more footer and shows a short toast.
                if (NetworkErrorUtils.isNetworkError(e)) {
                    if (adapter.isEmpty()) {
                        listView.showEmptyToast(R.string.noNetworkRetryToast2, true);
                    } else {
                        listView.stopLoadingMore();
                        ToastUtils.show(getActivity(), R.string.noNetwork);
                    }
                } else if (adapter.isEmpty()) {
                    listView.showEmptyToast(R.string.loadFailClick, true);
                } else {
                    listView.stopLoadingMore();
                    ToastUtils.show(getActivity(), R.string.loadFail);
                }

            }
        };
        listView.setDataLoader(dataLoader);
        // The handler is shared by the toast timers and the delayed saveStateTask, so it must
        // exist before onResume or onStop use it.
        handler = new Handler();
        wasAnonymous = NeteaseMusicUtils.isAnonymous();
        return view;
    }

    @Override
    public List<UserTrack> getItems() {
        // Parked items are put back into the adapter's list before it is read, so callers such as
        // the loader and updateLikedTrack see the full list. Afterwards pendingTracks is empty, so
        // restoreScrollPosition will not reposition.
        if (pendingTracks.size() > 0) {
            adapter.getList().addAll(pendingTracks);
            pendingTracks.clear();
        }
        return super.getItems();
    }

    private void updatePostFailHeader() {
        postFailHeader.setVisibility(ShareManager.getInstance().getFailedTrackCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the list that saveCachedTracks wrote to the cache file. Any failure, including a
     * missing file, is printed and yields null.
     */
    final List<UserTrack> loadCachedTracks() {
        List<UserTrack> fileList = null;

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        File file = new File(AppConstants.cacheDir, "newTrackCache");
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            fileList = (List<UserTrack>) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(ois);
        }
        return fileList;

    }

    /**
     * True while the list is empty (by isTrackListEmpty's rules) or no load has yet succeeded.
     */
    public boolean isInitialState() {
        if (isTrackListEmpty()) {
            return true;
        }
        return initialLoad;
    }

    public void resetListLoader() {
        listView.resetLoadState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending handler callback, including toast timers and a scheduled
        // saveStateTask, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates every track whose comment thread id matches, then redraws once. getItems is called
     * first, so parked items are restored before the update.
     */
    public void updateLikedTrack(String commentThreadId, int likedCount, boolean isLiked) {
        for (UserTrack track : getItems()) {
            if (track != null && track.getCommentThreadId().equals(commentThreadId)) {
                track.setLikedCount(likedCount);
                track.setDoILiked(isLiked);
            }
        }
        notifyDataChanged();
    }


    /**
     * Top padding brings the empty footer into view, with a different amount for anonymous users.
     */
    final void applyEmptyPadding() {
        emptyView.setPadding(emptyView.getPaddingLeft(), NeteaseMusicUtils.isAnonymous() ? NeteaseMusicApplication
                .getInstance().getResources().getDimensionPixelSize(R.dimen.noTrackPaddingTopAnonimous) : NeteaseMusicApplication
                .getInstance().getResources().getDimensionPixelSize(R.dimen.noTrackPaddingTop), emptyView.getPaddingRight(),
                emptyView.getPaddingBottom());
    }

    // Moves the empty view out of sight
    final void hideEmptyPadding() {
        emptyView.setPadding(emptyView.getPaddingLeft(), -1000, emptyView.getPaddingRight(), emptyView.getPaddingBottom());
    }

    /**
     * Overwrites the single cache file with the given list. Errors are printed and not rethrown;
     * only the file stream is closed.
     */
    private void saveCachedTracks(List<UserTrack> tracks) {
        File file = new File(AppConstants.cacheDir, "newTrackCache");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(tracks);
            oos.flush();
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
        } catch (IOException exc) {
            exc.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }

    }


    private void showToast(SpannableString toastText) {
        // The toast starts only when it is neither visible nor still running, so back-to-back
        // loads cannot restart it.
        if (toastView.getVisibility() != View.VISIBLE && toastHidden) {
            toastView.clearAnimation();
            // Clears stale animations and timers, including any scheduled saveStateTask, before
            // starting a new cycle.
            handler.removeCallbacksAndMessages(null);
            toastView.setVisibility(View.VISIBLE);
            toastHidden = false;
            // LinkMovementMethod lets the RecommendSpan part of the text receive taps.
            toastView.setMovementMethod(LinkMovementMethod.getInstance());
            toastView.setTextColor(0xff333333);
            toastView.setText(toastText);
            int toastHeight = getResources().getDimensionPixelSize(R.dimen.friendTrackToastHeight);
            int toastPaddingTop = getResources().getDimensionPixelSize(R.dimen.friendTrackToastPaddingTop);
            // The slide animations are built once and reused; each moves the toast by its height
            // plus top padding over 500 ms and keeps its end position.
            if (showAnimation == null) {
                showAnimation = new TranslateAnimation(0f, 0f, -toastHeight - toastPaddingTop, 0f);
                showAnimation.setDuration(500);
                showAnimation.setFillAfter(true);
            }
            if (hideAnimation == null) {
                hideAnimation = new TranslateAnimation(0f, 0f, 0f, -toastHeight - toastPaddingTop);
                hideAnimation.setDuration(500);
                hideAnimation.setFillAfter(true);
            }
            toastView.startAnimation(showAnimation);
            // A text with a recommend span makes the toast clickable and stays 5000 ms instead of
            // 2000 ms.
            boolean containRecSpan = toastText.getSpans(0, toastText.toString().length(), RecommendSpan.class).length > 0;
            toastView.setEnabled(containRecSpan);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The timer can fire after the fragment is gone, so it returns early.
                    if (isFragmentInvalid()) {
                        return;
                    }
                    // On this tab the toast slides out and is hidden 1000 ms later; on other tabs
                    // it is hidden at once. Either way toastHidden turns true so the next toast
                    // can show.
                    if (getMainPage().getCurrentTab() == 0) {
                        toastView.clearAnimation();
                        toastView.startAnimation(hideAnimation);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                toastView.clearAnimation();
                                toastView.setVisibility(View.GONE);
                                toastHidden = true;
                            }
                        }, 1000);
                    } else {
                        toastView.clearAnimation();
                        toastView.setVisibility(View.GONE);
                        toastHidden = true;
                    }
                }

            }, containRecSpan ? 5000 : 2000);
        }

    }

    /**
     * Assumes the host activity is a MainActivity; any other host throws ClassCastException.
     */
    final MainPageFragment getMainPage() {
        return ((MainActivity) getActivity()).getMainPageFragment();
    }

    public boolean isTrackListEmpty() {
        // Logged-in users get the adapter's emptiness. For anonymous users it is the same once the
        // list and adapter exist, and false before that.
        if (!NeteaseMusicUtils.isAnonymous() || (listView != null && adapter != null)) {
            return adapter.isEmpty();
        }
        return false;
    }

    @Override
    public void onResume() {
        // Coming back within ten seconds cancels the pending save, so the list is never parked.
        handler.removeCallbacks(saveStateTask);
        // Parked items are restored only when the main page is showing with this tab current.
        if ((((MainActivity) getActivity()).isMainPageShown()) && ((MainActivity) getActivity()).getMainPageFragment().getCurrentTab() == 0) {
            restoreScrollPosition();
        }
        // A login since the view was built starts a refresh; onRefresh then updates wasAnonymous
        // and reloads.
        if (!NeteaseMusicUtils.isAnonymous() && wasAnonymous) {
            requestRefresh();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing before posting keeps a single pending save, which fires 10 s after the latest
        // stop.
        handler.removeCallbacks(saveStateTask);
        handler.postDelayed(saveStateTask, 10000);
    }

    private void restoreScrollPosition() {
        // Restores only when items were parked and not already drained by getItems. The saved
        // index and offset are then reset to 0.
        if (pendingTracks.size() > 0 && restorePending) {
            adapter.setList(pendingTracks);
            if (listView != null) {
                Log.d("FriendTrackFragment", "revoer Listip:" + savedListIndex + ", tp:" + savedListTop);
                listView.setSelectionFromTop(savedListIndex, savedListTop);
                savedListIndex = 0;
                savedListTop = 0;
                pendingTracks.clear();
                restorePending = false;

            }
        }
    }

    final void fetchInviteFriends() {
        // Builds the invite-friend entries and uploads them on a background thread; any error is
        // printed and dropped.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<InviteFriendEntry> entries = InviteFriendUtils.getInviteFriends(getActivity());
                    CloudClient.getInstance().uploadInviteFriends(entries);
                } catch (Throwable exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    private void showContactPermitDialog() {
        // The b override uploads contacts and records a yes; c and cancelling the dialog both
        // record a no.
        DialogUtils.showDialog(getActivity(), null, R.string.sendContactMsgInTrack, R.string.permit, R.string.cancel, new h() {

            @Override
            public void b(f dialog) {
                fetchInviteFriends();
                savePermitState(true);
            }

            @Override
            public void c(f dialog) {
                savePermitState(false);
            }
        }, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                savePermitState(false);
            }
        });
    }

    /**
     * Same outcome as approving the dialog: upload contacts, record a yes and refresh as needed.
     */
    public void permitContact() {
        fetchInviteFriends();
        savePermitState(true);
    }

    public void denyContact() {
        savePermitState(false);
    }

    private void showOpenContactHint() {
        MessageUtils.showMessage(getActivity(), R.string.openContactMessage, 60);
    }

    /**
     * checkAndRefresh runs first, so the feed loads whatever the answer. The stored user id goes
     * under the anonymous or the logged-in key, and loadData reads these to avoid asking again.
     */
    private void savePermitState(boolean allow) {
        checkAndRefresh();
        SharedPreferences prefs = NeteaseMusicUtils.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("contactPermit", allow);
        editor.putLong(NeteaseMusicUtils.isAnonymous() ? "friendCotactPermitAnonymousUserId" : "friendCotactPermitUserId",
                AccountManager.getInstance().getUserId());
        editor.commit();
    }

    /**
     * Builds the window of failed local posts to merge. A refresh takes those from the page's
     * oldest time up to Long.MAX_VALUE; paging takes those from the page's oldest to the last
     * shown item (0 if none). Example: page times 500 to 300 on refresh gives the window 300 to
     * Long.MAX_VALUE.
     */
    private List<UserTrack> mergeTracks(List<UserTrack> tracks, UserTrack lastTrack, boolean refresh) {
        if (tracks != null && tracks.size() != 0) {
            long start = refresh ? tracks.get(tracks.size() - 1).getEventTime() : tracks.get(tracks.size() - 1).getEventTime();
            long end = refresh ? Long.MAX_VALUE : (lastTrack == null ? 0 : lastTrack.getEventTime());
            ArrayList<UserTrack> localNewTracks = ShareManager.getInstance().getFailedTracks(start, end);
            if (localNewTracks != null && localNewTracks.size() != 0) {
                // A failed post whose uuid now appears among the server tracks has been posted, so
                // it is dropped from the merge and removed from ShareManager.
                Iterator<UserTrack> iter = localNewTracks.iterator();
                while (iter.hasNext()) {
                    String uuid = iter.next().getUuid();
                    for (UserTrack track : tracks) {
                        if (StringUtils.isNotEmpty(uuid) && uuid.equals(track.getUuid())) {
                            iter.remove();
                            ShareManager.getInstance().removeFailedTrack(uuid);
                            break;
                        }
                    }
                }
                localNewTracks.addAll(tracks);
                tracks = localNewTracks;
                // The comparator puts the later event time first, keeping the combined list newest
                // first as the toast logic expects.
                Collections.sort(tracks, new Comparator<UserTrack>() {

                    @Override
                    public int compare(UserTrack object1, UserTrack object2) {
                        long value = object2.getEventTime() - object1.getEventTime();
                        return value > 0 ? 1 : (value < 0 ? -1 : 0);
                    }
                });
            }
        } else {
            // With no server tracks, every failed post is returned, whatever its time.
            ArrayList<UserTrack> localNewTracks = ShareManager.getInstance().getFailedTracks(0, Long.MAX_VALUE);
            tracks = localNewTracks;
        }
        return tracks;
    }

    public void updateAvatarMargin(boolean hasPlayer) {
        // The button is absent before onCreateView runs, so calls made before then do nothing.
        if (newActButton != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newActButton.getLayoutParams();
            int margin = NeteaseMusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.trackAvatarMargin);
            // Example: with the player bar shown, the bottom margin is trackAvatarMargin plus the
            // bar's content height; without it, trackAvatarMargin alone.
            int bottomMargin = hasPlayer ? NeteaseMusicApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.miniPlayerBarContentHeight) : 0;
            params.setMargins(margin, 0, 0, margin + bottomMargin);
            newActButton.setLayoutParams(params);
        }
    }

    public void requestRefresh() {
        refreshLayout.startRefreshing();
    }

    final void stopRefreshing() {
        refreshLayout.stopRefreshing();
    }

    @Override
    public void onRefresh() {
        // Called by the swipe layout and by requestRefresh.
        if (isFragmentInvalid()) {
            return;
        }
        // Without a network the spinner is stopped and nothing loads.
        if (ToastUtils.checkNoNetwork(getActivity())) {
            stopRefreshing();
            return;
        } else {
            listView.prepareRefresh();
            // First refresh after login: records the new state, then reloads from page one.
            if (!NeteaseMusicUtils.isAnonymous() && wasAnonymous) {
                // re fetch tracks when user login action;
                wasAnonymous = NeteaseMusicUtils.isAnonymous();
                reloadTracks();
            } else {
                // An empty list on first load uses a LoadTracksTask instead of the pager loader;
                // other refreshes reset paging and reload.
                if (adapter != null && adapter.isEmpty() && listView.isFirstLoad()) {
                    loadTask = new LoadTracksTask(this, getActivity());
                    loadTask.doExecute(new Void[0]);
                } else {
                    reloadTracks();
                }
            }
        }


    }

    /**
     * Paging must be reset before load so the loader asks for the newest page again.
     */
    final void reloadTracks() {
        resetPaging();
        listView.load(false);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // A stored yes skips all prompting.
        if (NeteaseMusicUtils.getPreferences().getBoolean("contactPermit", false)) {
            checkAndRefresh();
        } else {
            long anonymousPermitId = NeteaseMusicUtils.getPreferences().getLong("friendCotactPermitAnonymousUserId", 0);
            // Anonymous users are asked only when no anonymous answer is stored; when the system
            // contact permission is denied, a hint is shown instead of the dialog.
            if (NeteaseMusicUtils.isAnonymous()) {
                if (anonymousPermitId == 0) {
                    if (!DeviceUtils.isContactPermissionDenied()) {
                        showContactPermitDialog();
                    } else {
                        showOpenContactHint();
                    }
                } else {
                    checkAndRefresh();
                }
            } else {
                long loginPermitId = NeteaseMusicUtils.getPreferences().getLong("friendCotactPermitUserId", 0);
                // Logged-in users are asked only when no logged-in answer is stored and their id
                // differs from the one stored as anonymous.
                if (loginPermitId == 0 && AccountManager.getInstance().getUserId() != anonymousPermitId) {
                    if (!DeviceUtils.isContactPermissionDenied()) {
                        showContactPermitDialog();
                    } else {
                        showOpenContactHint();
                    }
                } else {
                    checkAndRefresh();
                }
            }

        }
    }

    /**
     * Parked items are restored first. A refresh follows after login, when the activity or account
     * manager asks for it, when the list is empty, or on first load.
     */
    private void checkAndRefresh() {
        restoreScrollPosition();
        if ((!NeteaseMusicUtils.isAnonymous() && wasAnonymous) || ((MainActivity) getActivity()).needRefreshFriendTracks()
                || AccountManager.getInstance().isUserChanged() || isTrackListEmpty() || listView.isFirstLoad()) {
            requestRefresh();
        }
    }

    /**
     * Clears both the cursor and the list's own paging state.
     */
    public void resetPaging() {
        pageValue.reset();
        listView.reset();
    }

    @Override
    public boolean needLoadData(Bundle outState) {
        // Always true, so loadData runs each time it is offered.
        return true;
    }

}
