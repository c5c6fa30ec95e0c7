/*
 * Shows the media store's downloaded audio tracks as a pinyin-sorted list, with a play-all header,
 * a count footer, an alphabet scroller and a letter overlay. Each load goes through loadHandler:
 * loadDataDelayed posts message 0, and the handler then dispatches query token 519 on
 * LocalQueryHandler, limited to the downloaded ids that are marked visible. onQueryComplete wraps
 * the result in a PinyinSortCursor, creates or swaps the adapter, and updates the title count, the
 * header, the footer and the empty view. Media and playlist observers trigger quiet reloads, and a
 * broadcast receiver only redraws rows. onDestroy cancels the query and drops the adapter's
 * cursor.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseFragment;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.plugin.dtlv.DragTapItemView;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.AlphabetScrollerView;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;


public class LocalDownloadedFragment extends BaseFragment  {

    /**
     * Its header rows shift every adapter position, so clicks, context menus and playItem subtract
     * getHeaderViewsCount() before indexing the cursor.
     */
    private DragTapListView listView;
    private DragTapTouchListener touchListener;
    private DragTapAdapterMain adapter;
    private View loadingView;
    private TextView emptyView;
    private TextView countText;
    private long createdTime;//专门用于区分不同activity的activity_key
    private AlphabetScrollerView alphabetScroller;
    private View listContent;

    private View letterLayout;
    private TextView letterText;

    /**
     * Sets fields directly instead of passing arguments: the timestamp that activity_key uses, and
     * the host activity that receives the row count after each query.
     */
    public static LocalDownloadedFragment newInstance(LocalDownloadActivity downloadActivity) {
        LocalDownloadedFragment fragment = new LocalDownloadedFragment();
        fragment.createdTime = System.currentTimeMillis();
        fragment.activity = downloadActivity;
        return fragment;
    }

    /**
     * Null-checked in onQueryComplete before updateTitle is called with the count.
     */
    LocalDownloadActivity activity;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.local_downloaded_fragment, container, false);
        // Views must exist before the load runs, because the load handler touches loadingView and
        // listContent; with a delay of 0 the query still starts only after this method returns.
        initViews();
        loadDataDelayed(true, 0);
        registerObservers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterObservers();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (queryHandler != null) {
            // Token 519 is the one every dispatchQuery here uses, so this cancels any load still
            // pending.
            queryHandler.cancel(519);
        }
        if (listView != null) {
            listView.releaseAdapter();
            if (adapter != null) 
                adapter.notifyDataSetChanged();
        }
        if (adapter != null){
            adapter.unregisterRefreshReceiver();
            // Passing null detaches the adapter from its cursor once its refresh receiver is
            // unregistered.
            adapter.changeCursor((Cursor) null);
        }
        super.onDestroy();
    }

    /**
     * Adds no menu items: a long press on a song row opens that row by clicking its arrow view,
     * then scrolls the list to it.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfoIn) {
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() <= 0) {
            return;
        }
        final AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        if (mi == null || mi.position < 0) {
            return;
        }
        final Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(mi.position);
        // mi.position counts header rows. With one header, pressing the header gives 0 - 1 = -1
        // and returns, while the first song gives 1 - 1 = 0 and goes on.
        final int listPosition = cursor.getPosition() - listView.getHeaderViewsCount();
        if (listPosition < 0) {
            return;
        }
        if (mi.targetView == null || mi.targetView.getTag() == null) {
            return;
        }

        final SongItemViewHolder viewItem = (SongItemViewHolder) mi.targetView.getTag();
        viewItem.getArrow().performClick();
        scrollToPosition(mi.position);
    }

    private void initViews() {
        listView = (DragTapListView) rootView.findViewById(R.id.listview);
        touchListener = new DragTapTouchListener(listView);
        listView.setOnDragTapTouchListener(touchListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (adapter.getCursor() != null && adapter.getCursor().getCount() != 0) {
                    // Taps on the play-all header are ignored here, because the header has its own
                    // click listener.
                    if (listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount()) {
                        return;
                    }
                    playItem(position);
                }
            }

        });
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(false);
        // headerView is a field, so a view created again for the same fragment instance still
        // holds the previous header; it is removed before a new one is added, and any failure is
        // swallowed.
        if (headerView != null){
            try {
                if (listView.getHeaderViewsCount() > 0){
                    Log.i("LocalDownloadedFragment", "before removeHeaderView: count=" + listView.getHeaderViewsCount());
                    listView.removeHeaderView(headerView);
                    Log.i("LocalDownloadedFragment", "after removeHeaderView: count=" + listView.getHeaderViewsCount());
                }
            } catch (Exception e){
            }
        }
        headerView = MusicUtils.createOnlinePlayControlHeader(getActivity(),
                listView, true, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Plays the adapter's current sorted cursor from the start.
                        PlayProxy.playCursorAll(getActivity(), adapter.getCursor());
                    }
                });
        // Only logs a stack trace; the new header is added even if one is still attached.
        if (listView.getHeaderViewsCount() > 0) {
            new Exception("getHeaderViewsCount > 0").printStackTrace();
        }
        listView.addHeaderView(headerView);
        // updateCount writes the total track count into this title.
        headerTitle = (TextView) headerView.findViewById(R.id.play_control_title);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        countText = MusicUtils.addCountFooter(getActivity(), listView, -1);
        listContent = rootView.findViewById(R.id.list_content);

        alphabetScroller = (AlphabetScrollerView) rootView.findViewById(R.id.alphabetView);

        letterLayout = rootView.findViewById(R.id.letterView);
        letterText = (TextView) rootView.findViewById(R.id.letter);
        // The scroller stays hidden until it is shown elsewhere; its touch events cancel the
        // pending hide of the letter overlay.
        alphabetScroller.bindListView(listView, letterText, letterLayout, this);
        alphabetScroller.setVisibility(View.GONE);
        alphabetScroller.setOnEventListener(new AlphabetScrollerView.OnEventListener() {
            @Override
            public void onEvent() {
                removeHideMessage();
            }
        });
        letterLayout.setVisibility(View.GONE);
        listView.setOnScrollListener(scrollListener);
        // An adapter kept from an earlier view is attached again at once, so the list is filled
        // before the new query returns.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        View clearList = rootView.findViewById(R.id.clear_download_list);
        clearList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new CommonDialog.CommonDialogBuilder(getActivity())
                        .setTitle(R.string.clear_download_list)
                        .setMessage(R.string.msg_clear_download_list)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the user confirms, this updates the download
                                        // visibility flags with -1L and false, then announces a
                                        // change on the media root URI.
                                        DownloadUtils.updateDownloadVisible(getActivity(), -1L, false);
                                        getActivity().getContentResolver().notifyChange(Uri.parse("content://media"), null);
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).create()
                        .show();
            }
        });
    }

    /**
     * Cancels the pending message 769 so the letter overlay is not hidden during alphabet-scroller
     * use.
     */
    public void removeHideMessage(){
        messageHandler.removeMessages(769);
    }

    private View headerView;
    private TextView headerTitle;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 1 is touch scrolling and 0 is idle. Touch scrolling keeps the overlay up,
            // shown only if it has text; idle schedules its hide 3000 ms later. A fling (state 2)
            // changes neither.
            if (scrollState == 1) {
                messageHandler.removeMessages(769);
                if (TextUtils.isEmpty(letterText.getText())){
                    letterLayout.setVisibility(View.GONE);
                } else {
                    letterLayout.setVisibility(View.VISIBLE);
                }
                alphabetScroller.setVisibility(View.GONE);
            } else if (scrollState == 0) {
                messageHandler.sendEmptyMessageDelayed(769, 3 * 1000);
            }

            if (scrollState == 1 && view != null) {
                // close any item left open while the list is being scrolled
                for (int index = 0; index < view.getChildCount(); index++) {
                    View childView = view.getChildAt(index);
                    if (childView != null && childView instanceof DragTapItemView) {
                        DragTapItemView dtiv = (DragTapItemView) childView;
                        if (dtiv.getCurstate() == 2) {
                            dtiv.onCloseClicked();
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {


        }
    };

    /**
     * Message 1 redraws rows 50 ms after a query result. Message 769 hides the letter overlay.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                	if(adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
                    break;
                case 769:
                    if (letterLayout != null) {
                        letterLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void playItem(final int position) {
        final Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            int listViewHeaderCount = listView.getHeaderViewsCount();
            // With one header, a tap at position 3 gives index 2, the third row in pinyin order,
            // because the cursor is the sorted wrapper. Out-of-range indexes are dropped silently.
            final int index = position - listViewHeaderCount;

            if (index >= 0 && index < cursor.getCount()) {
                // The key tags this playback with this fragment instance's list.
                PlayProxy.playCursorWithKey(getActivity(), cursor, index, 0, activity_key());
            }
        }
    }
    private String activity_key() {
        // Combines the creation time with the list view id, so two fragment instances give
        // different keys even with the same layout id.
        return createdTime + "-" + listView.getId();
    }
    /**
     * Receives the async media query result on the main thread and applies it to the adapter and
     * the views.
     */
    class LocalQueryHandler extends com.lenovo.music.localsource.LocalQueryHandler {

        public LocalQueryHandler(final Context context, final ContentResolver cr) {
            super(context, cr);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            // The loading view is hidden first, even for a null or closed cursor, so it cannot
            // stay on screen after a failed query.
            setLoadingVisible(false);

            int count = 0;
            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();
            }

            // The title count is sent before the validity check, so a missing result still shows
            // 0.
            if (activity != null)
                activity.updateTitle("LocalDownloadedFragment", count);
            // With no result, or with the fragment detached, the raw cursor is closed here,
            // because it never reaches the adapter.
            if (cursor == null || cursor.isClosed() || getActivity() == null) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            Log.i("LocalDownloadedFragment","onQueryComplete: not close or null");
            // Sorting happens in this wrapper by TITLE, which is why the query passes a null sort
            // order.
            final PinyinSortCursor mSortCursor = new PinyinSortCursor(cursor, MediaStore.Audio.AudioColumns.TITLE);
            // The first result creates the adapter; later results only swap its cursor.
            if (adapter == null) {
                initAdapter(mSortCursor);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(mSortCursor);
            }
            updateCount(false, cursor.getCount());
            // 刷新列表
            if (mSortCursor.getCount() > 0) {
                listContent.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listContent.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Schedules redraw message 1 for 50 ms later.
            messageHandler.sendEmptyMessageDelayed(1, 50);
        }

    }

    ;

    /**
     * Hiding the loading view does not show the list again; onQueryComplete decides between the
     * list and the empty view.
     */
    private void setLoadingVisible(final boolean isVisiable) {
        if (isVisiable) {
            loadingView.setVisibility(View.VISIBLE);
            listContent.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void updateCount(final boolean isLoading, final int totalCount) {
        if (isLoading) {
            countText.setText(R.string.loading);
        } else {
            countText.setText(MusicUtils.getPluralString(getActivity(),
                    R.plurals.local_count_songs, totalCount));
        }
        // The header always shows the bare number, even when the footer shows the loading text.
        headerTitle.setText("" + totalCount);
    }

    private LocalQueryHandler queryHandler;

    private void scrollToPosition(final int position) {
        // A Runnable on this handler runs as its callback, not through handleMessage, so the
        // Boolean cast there is never reached for it.
        loadHandler.postDelayed(new Runnable() {

            public void run() {
            	PlaylistUtils.scrollListTo(listView, position);
            }
        }, 50);
    }

    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // A message arriving after the fragment has detached is dropped, because the query
            // needs the activity's ContentResolver.
            if(msg == null || getActivity()==null) return;
            final boolean isLoadingVisiable = (Boolean) msg.obj;
            Log.i("LocalDownloadedFragment","[loadData()] <isLoadingVisiable=" + isLoadingVisiable + ">");
            if (isLoadingVisiable) {
                setLoadingVisible(true);
            }

            // Either cancels the earlier query so only the newest result arrives, or creates the
            // query handler on first use.
            if (queryHandler != null) {
                queryHandler.cancel(519);
            } else {
                queryHandler = new LocalQueryHandler(getActivity(),getActivity().getContentResolver());
            }
            final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The id list comes from DownloadUtils, so only tracks marked downloaded and visible
            // pass the filter.
            String idSelection = " AND _id IN("+DownloadUtils.getDownloadedVisibleAudioIds(getActivity()) +")";
            // Gives "title != '' AND is_music=1 AND _id IN(ids)", passed through
            // MusicUtils.buildSelection before querying.
            String selection = MusicUtils.buildSelection(getActivity(), "title != '' AND is_music=1" + idSelection);
            // Cookie 789 is ignored by onQueryComplete; token 519 matches the cancels.
            queryHandler.dispatchQuery(519,
                    Integer.valueOf(789), uri,
                    LocalAllSongsActivity.getProjection(getActivity()),
                    selection, null, null);
        }
    };

    private void loadDataDelayed(final boolean isLoadingVisiable, final long delay) {
        // Removes any load still waiting, so several change events within 50 ms lead to one query
        // with the latest flag.
        loadHandler.removeMessages(0);
        final Message messageNew = loadHandler.obtainMessage();
        messageNew.what = 0;
        messageNew.obj = Boolean.valueOf(isLoadingVisiable);
        loadHandler.sendMessageDelayed(messageNew, delay);
    }

    private void registerObservers() {
        // Registered in onCreateView() and released in onDestroyView(). Observers watch descendants so
        // any row change triggers a reload.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true, mediaObserver);
        registerPlaylistObserver();
        IntentFilter f = new IntentFilter();
        f.addAction("com.lenovo.music.metachanged_action");
        f.addAction("com.lenovo.music.getrealmusic_action");
        getActivity().registerReceiver(metaReceiver, f);
    }

    private void unregisterObservers() {
        getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        unregisterPlaylistObserver();
        getActivity().unregisterReceiver(metaReceiver);
    }

    /**
     * Media changes reload without the loading view, 50 ms later.
     */
    private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            Log.i("LocalDownloadedFragment","[mObserver.onChanged()] <------>");
            loadDataDelayed(false, 50);
        }
    };

    /**
     * Playlist changes reload the same list the same way, without showing the loading view.
     */
    private ContentObserver playlistObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            Log.i("LocalDownloadedFragment","[mPlaylistObserver.onChanged()] <------>");
            loadDataDelayed(false, 50);
        }
    };

    private void registerPlaylistObserver() {
        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true,
                playlistObserver);
    }

    private void unregisterPlaylistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(playlistObserver);
    }

    /**
     * Both actions only redraw the visible rows from the current cursor; nothing is queried again.
     */
    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initAdapter(final PinyinSortCursor c) {
        // getColumnOffset passes the header count to the adapter, so its row indexes match the
        // list's positions.
        adapter = new DragTapAdapterMain(getActivity(), R.layout.local_list_drag_tap_item_mysongs, c, listView) {
            @Override
            public int getColumnOffset() {
                return listView.getHeaderViewsCount();
            }

            @Override
            public void onDragTapped(int index) {
                // A drag tap scrolls to that index through the same delayed scroll as the context
                // menu.
                scrollToPosition(index);
            }

            @Override
            public boolean isPlaylistMode() {
                return false;
            }

            @Override
            public long getPlaylistId() {
                return 0;
            }
        };
        // Registered only here and unregistered in onDestroy, so each adapter instance has one
        // refresh receiver.
        adapter.registerRefreshReceiver();
        adapter.setTouchListener(touchListener);
    }
}
