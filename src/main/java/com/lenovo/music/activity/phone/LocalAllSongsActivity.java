/*
 * Shows every local music track from the external MediaStore audio table, sorted by title through
 * PinyinSortCursor, in a drag-tap list with an alphabet scroller, a play-all header and a count
 * footer. onCreate builds the views, then checkStorage either shows the no-storage panel or sends
 * a delayed -1 to initHandler; that calls postLoad(519), which reaches loadHandler and then
 * SongsQueryHandler.dispatchQuery. onQueryComplete wraps the cursor, creates or swaps the adapter,
 * and chooses between the list and the scan panel. The scan panel drives ScannerController, whose
 * callbacks move scanState from UNSTART to STARTED to FINISED, with updateScanState redrawing the
 * panel each time. Receivers for play state and storage mounts refresh or reload the list, and
 * onDestroy undoes all registrations.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.media.scan.ScannerController;
import com.lenovo.music.localsource.LocalQueryHandler;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.AlphabetScrollerView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAllSongsActivity extends BaseActivity implements
        ScannerController.ScanListener, AlphabetScrollerView.DrawerTool {

    /**
     * Scan lifecycle shown on the scan panel: UNSTART before a scan and after the finish button is
     * pressed, STARTED while ScannerController runs (which blocks a second start), FINISED after
     * onScanCompleted or error codes 0, 2 and 3.
     */
    public enum ScanState {
        UNSTART, STARTED, FINISED
    }

    /**
     * Fetched from MusicApp.getMainActivity() near the end of initViews; when it is null,
     * onBackPressed does nothing.
     */
    private MainActivity mainActivity;
    private Context context;

    private ScanState scanState = ScanState.UNSTART;

    private DragTapListView listView;
    /**
     * Created lazily by the first load message and reused afterwards; onDestroy cancels its
     * token-519 query.
     */
    private SongsQueryHandler queryHandler;

    /**
     * Stays null until the first query completes, which is why the click, menu and receiver paths
     * check it before use.
     */
    private DragTapAdapterMain adapter;

    /**
     * Set in onCreate and joined with the list view id to form the play key in openSong; for
     * example, startTime 5000 and view id 42 give "5000-42".
     */
    private long startTime;

    private View headerView;
    /**
     * Obtained from listView.resetTouchListener() and shared with the adapter and both popups;
     * cancelDragTap calls reset on it, so that must happen before onDestroy sets it to null.
     */
    private DragTapTouchListener touchListener;

    private View loadingView;
    private View scanView;
    private View sdcardView;
    private View listContent;
    private Animation scanAnimation;
    private ImageView scanCdImage;
    private TextView scanPathText;
    private TextView scanCountText;
    private Button scanButton;

    private TextView headerTitle;

    private TextView countText;

    private TextView dropdownButton;

    private ImageButton menuButton;

    /**
     * Built lazily in startScan with the main activity as its context, and this activity
     * registered as its listener.
     */
    private ScannerController scanner;

    /**
     * Registered on the external audio URI without descendants; its onChange only logs, and the
     * field is kept so onDestroy can unregister it.
     */
    private ContentObserver mediaObserver;

    private AlphabetScrollerView alphabetScroller;

    private View letterView;

    private TextView letterText;

    private View toolBarView;

    /**
     * Four columns; TITLE is the column PinyinSortCursor sorts on in onQueryComplete.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,};

    /**
     * Posts the delayed list scroll used by scrollToPosition.
     */
    private Handler scrollHandler = new Handler();

    private AbsListView.OnScrollListener mScollerListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when a finger-driven scroll begins: updateLetter fills letterText, and the
            // letter overlay is shown only if that text is non-empty.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                alphabetScroller.updateLetter();
                if (TextUtils.isEmpty(letterText.getText())) {
                    letterView.setVisibility(View.GONE);
                } else {
                    letterView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Registered for three play-state actions in registerObserverAndReceiver; it only redraws the
     * rows, so the row state follows the player without requerying.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Message -1 is sent delayed from checkStorage and starts the initial load with token 519 and
     * the loading flag set; message 1 asks the adapter to refresh its current position.
     */
    private Handler initHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    postLoad(519, true);
                    break;
                case 1:
                    if (adapter != null) {
                        adapter.refreshCurrentPosition();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();

        LogHelper.info("Bootstrap", "["+LocalAllSongsActivity.class.getSimpleName() + ".onCreate()]");

        // Paired with popActivity in onDestroy.
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);

        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.local_all_songs_activity);

        context = this;

        // initViews must come first, because checkStorage and the receivers registered next both
        // touch the views it looks up.
        initViews();
        checkStorage();
        registerObserverAndReceiver();

        registerMediaReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
    }

    @Override
    protected void onDestroy() {
		LogHelper.info("Bootstrap", "["+LocalAllSongsActivity.class.getSimpleName() + ".onDestroy()]");
        // Receivers and the observer go first, so no callback reaches views being torn down; then
        // the pending initial-load and load messages and the 519 query are dropped.
        unregisterPlayStateReceiver();
        unregisterMediaReceiver();
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
        }
        initHandler.removeMessages(-1);
        loadHandler.removeMessages(0);
        if (queryHandler != null) {
            queryHandler.cancel(519);
        }

        touchListener = null;
        // The adapter is released from the list and then detached from its cursor and refresh
        // receiver, so no row is drawn from a cursor that is going away.
        if (listView != null) {
            listView.releaseAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (adapter != null) {
            adapter.unregisterRefreshReceiver();
            adapter.changeCursor((Cursor) null);
        }
        if (scanCdImage != null) {
            scanCdImage.clearAnimation();
        }
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        // The scan is cancelled only if one is still running.
        if (scanner != null && scanner.isScanning()) {
            scanner.cancelScan();
        }

        MusicUtils.popActivity(this);
        
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Closes any open drag-tap rows and hands the page switch to the main activity; super is
        // not called, so the activity is not finished here.
        if (mainActivity != null) {
            if (listView != null) {
                listView.closeItems();
            }
            mainActivity.switchPageIfAllowed(MusicPageType.LOCAL_ALL_SONGS);
        }
    }

    private final View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("LocalAllSongsActivity", "[mScannerListener().onClick()] <mScanStarted="
                    + scanState + ">  ------Start------>");

            startScan();
        }
    };

    @Override
    public void cancelDragTap() {
        // Called through the DrawerTool interface registered with the alphabet scroller; it resets
        // the shared touch listener's drag-tap state.
        touchListener.reset();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
        // Adds no menu items; a long press instead clicks the row's arrow and scrolls to it.
        // Nothing happens for an empty list or missing menu info.
        if (adapter == null || adapter.getCursor() == null
                || adapter.getCursor().getCount() <= 0) {
            return;
        }
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        if (mi == null) {
            return;
        }
        if (mi.position >= 0) {

            adapter.getCursor().moveToPosition(mi.position);
            // Header rows are subtracted: with one header, list position 3 moves the cursor to 3
            // and gives 2, so the arrow is clicked; list position 0 gives -1 and is ignored.
            int position = adapter.getCursor().getPosition()
                    - listView.getHeaderViewsCount();

            if (position >= 0 && mi.targetView != null && mi.targetView.getTag() != null) {
                SongItemViewHolder vi = (SongItemViewHolder) mi.targetView.getTag();

                vi.getArrow().performClick();
                scrollToPosition(mi.position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request 521 with RESULT_OK, the "result_string" extra is shown as a toast; a
            // missing or empty string shows nothing.
            case 521:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    final String tipStr = data.getExtras().getString(
                            "result_string", null);
                    if (!TextUtils.isEmpty(tipStr)) {
                        ToastUtils.show(this, tipStr);
                    }
                }
                break;
        }
    }

    private void initViews() {
        // In standalone mode, a back button that calls onBackPressed replaces the slide button;
        // otherwise the slide button is shown and back is hidden.
        if (MusicApp.getAppEnvironment().isStandaloneMode()) {
            findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
            ImageButton mBackButton = ((ImageButton) findViewById(R.id.action_bar_back_btn));
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            findViewById(R.id.action_bar_slide_btn).setVisibility(View.VISIBLE);
            ImageButton mBackButton = ((ImageButton) findViewById(R.id.action_bar_back_btn));
            mBackButton.setVisibility(View.GONE);
        }

        toolBarView = this.findViewById(R.id.tool_bar_view);
        menuButton = (ImageButton) this.findViewById(R.id.action_bar_menu_sel_btn);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setImageResource(R.drawable.allsongs_right_more_bg_sel);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // SEARCH is always offered; EDIT only appears once the adapter holds at least one
                // row.
                menuButton.setBackgroundColor(getResources().getColor(
                        R.color.artist_songer_search_press));
                List<MusicUtils.MenuItem2> data = new ArrayList<MusicUtils.MenuItem2>();
                data.add(MusicUtils.MenuItem2.SEARCH);
                if (adapter != null && adapter.getCount() > 0) {
                    data.add(MusicUtils.MenuItem2.EDIT);
                }
                PlaylistUtils.showMenuPopup(LocalAllSongsActivity.this, data, menuButton, toolBarView, touchListener);
            }
        });

        findViewById(R.id.action_bar_title_text).setVisibility(View.GONE);
        dropdownButton = (TextView) this.findViewById(R.id.action_bar_dropdown_btn);
        dropdownButton.setText(R.string.mymusic_local_text);
        dropdownButton.setVisibility(View.VISIBLE);

        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user jump to the artist, album and folder views of the local library.
                List<MusicUtils.MenuItem2> data = new ArrayList<MusicUtils.MenuItem2>();
                data.add(MusicUtils.MenuItem2.ARTIST);
                data.add(MusicUtils.MenuItem2.ALBUM);
                data.add(MusicUtils.MenuItem2.FOLDER);
                PlaylistUtils.showDropdownPopup(LocalAllSongsActivity.this, data, dropdownButton, toolBarView, touchListener);
            }
        });

        listView = (DragTapListView) findViewById(R.id.local_list);
        // Taken before createAdapter runs, because the adapter receives this same listener.
        touchListener = listView.resetTouchListener();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Passes the raw list position, headers included; onItemPressed and openSong
                // subtract the header count.
                LocalAllSongsActivity.this.onItemPressed(position, v);
            }
        });

        // The footer starts with -1 and is later set to "loading" or a plural song count by
        // updateCount.
        countText = MusicUtils.addCountFooter(this, listView, -1);

        // On the first call headerView is still null, so this removal only applies when the views
        // are built again; any error from the removal is ignored.
        if (headerView != null) {
            try {
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(headerView);
                }
            } catch (Exception e) {

            }
        }

        // The header's play control plays the adapter's whole sorted cursor from the start.
        headerView = MusicUtils.createAlphabetPlayControlHeader(this, listView, true,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        PlayProxy.playCursorAll(LocalAllSongsActivity.this, adapter.getCursor());
                    }
                });
        // Added before any adapter is set, since older ListView versions only accept headers
        // before setAdapter.
        listView.addHeaderView(headerView);
        headerTitle = (TextView) headerView.findViewById(R.id.play_control_title);

        scanCdImage = (ImageView) findViewById(R.id.all_songs_scan_cd);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scanner);

        scanView = findViewById(R.id.all_songs_scan);
        // The scan panel stays hidden until a token-519 query returns no rows.
        scanView.setVisibility(View.GONE);
        scanButton = (Button) findViewById(R.id.all_songs_scan_btn);

        scanCountText = (TextView) findViewById(R.id.all_songs_scan_count);
        scanCountText.setText(R.string.scan_no_songs);
        scanCountText.setVisibility(View.VISIBLE);
        scanPathText = (TextView) findViewById(R.id.all_songs_scan_path);

        scanButton.setOnClickListener(scanClickListener);

        TextView mOnlineButton = (TextView) findViewById(R.id.all_songs_online_btn);
        if (MusicApp.getAppEnvironment().isStandaloneMode()) {
            mOnlineButton.setVisibility(View.VISIBLE);
        } else {
            mOnlineButton.setVisibility(View.GONE);
        }
        mOnlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mainActivity.showView(MusicPageType.ONLINE_RECOMMEND.getKey(),
                        MusicPageType.ONLINE_RECOMMEND.getActivityClass(), null, true,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });

        loadingView = findViewById(R.id.loading_view);
        sdcardView = findViewById(R.id.sdcard_view);
        sdcardView.setVisibility(View.GONE);

        mainActivity = MusicApp.getMainActivity();
        // Long presses are routed to onCreateContextMenu in this activity.
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(false);

        listContent = findViewById(R.id.list_content);

        alphabetScroller = (AlphabetScrollerView) findViewById(R.id.alphabetView);
        letterView = findViewById(R.id.letterView);
        letterText = (TextView) findViewById(R.id.letter);
        // The scroller drives the list and the letter overlay, and uses this activity as its
        // DrawerTool.
        alphabetScroller.bind(listView, letterText, letterView, this);
        alphabetScroller.setVisibility(View.VISIBLE);
        letterView.setVisibility(View.GONE);
        alphabetScroller.setNewDrawerTool(this);
        listView.setOnScrollListener(mScollerListener);
        // Sets the starting visibility: the no-storage panel if storage is unmounted, and the
        // loading view hidden either way.
        updateStorageView();
        setLoading(false);
    }
    
    /**
     * Turns a list position into a cursor index. With one header, position 4 gives index 3. A
     * footer tap at position count + 1 gives index count, which fails the bounds check, so nothing
     * plays.
     */
    private void openSong(int position, int view_id) {
        Cursor cursor = adapter.getCursor();

        if (cursor != null) {
            int listViewHeaderCount = listView.getHeaderViewsCount();
            int index = position - listViewHeaderCount;

            if (index >= 0 && index < cursor.getCount()) {
                PlayProxy.playCursorWithKey(this, cursor, index, 0, this.startTime + "-" + view_id);
            }
        }
    }

    /**
     * The header title shows the total even while the footer reads "loading".
     */
    private void updateCount(boolean isLoading, int total) {
        if (countText != null) {
            if (isLoading) {
                countText.setText(R.string.loading);
            } else {
                countText.setText(MusicUtils.getPluralString(context, R.plurals.local_count_songs,
                        total));
            }
        }

        headerTitle.setText("" + total);
    }

    /**
     * Showing the loading view also hides the scan panel and the list; hiding it touches only the
     * loading view and leaves the rest to the query result.
     */
    private void setLoading(boolean isVisiable) {

        if (isVisiable) {
            loadingView.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.GONE);
            listContent.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void scrollToPosition(final int position) {

        // The scroll runs 50 ms later on the main thread, after the current event has returned.
        scrollHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PlaylistUtils.scrollListTo(listView, position);
            }
        }, 50);

    }

    /**
     * Handles what 0 messages from postLoad: arg1 is the query token and obj is the loading flag,
     * which is only logged. A pending query with the same token is cancelled before the new one is
     * sent, so repeated loads replace each other instead of stacking; the cookie 769 goes through
     * unchanged.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                boolean isLoadingVisiable = (Boolean) msg.obj;

                Log.i("LocalAllSongsActivity", "[loadData()] <token=" + msg.arg1
                        + ", isLoadingVisiable=" + isLoadingVisiable + ">");
                if (queryHandler != null) {
                    queryHandler.cancel(msg.arg1);
                } else {
                    queryHandler = new SongsQueryHandler(context, getContentResolver());
                }

                queryHandler.dispatchQuery(msg.arg1, 769, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        getProjection(LocalAllSongsActivity.this), buildSelection(LocalAllSongsActivity.this), null, null);
            }
        }
    };

    /**
     * Removing queued what-0 messages first means several loads posted before the main thread runs
     * collapse into the last one.
     */
    private void postLoad(int token, boolean isLoadingVisiable) {
        loadHandler.removeMessages(0);
        Message msg = loadHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = token;
        msg.obj = isLoadingVisiable;
        loadHandler.sendMessage(msg);
    }

    /**
     * Yields "title != '' AND is_music=1", which MusicUtils.buildSelection then extends, so
     * untitled and non-music rows are left out.
     */
    public static String buildSelection(Context context) {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.Media.TITLE + " != ''");
        selection.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");

        return MusicUtils.buildSelection(context, selection.toString());
    }

    private void registerObserverAndReceiver() {
        context.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        LogHelper.info("Data_changed1",
                                "-----------------------------registerObserverAndReceiver----------------" + selfChange);
                    }
                });
        // Registration errors are swallowed; unregisterPlayStateReceiver likewise ignores a
        // receiver that was never registered.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.music.metachanged_action");
            filter.addAction("com.lenovo.music.getrealmusic_action");
            filter.addAction("com.lenovo.music.playstatechanged_action");
            registerReceiver(playStateReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void unregisterPlayStateReceiver() {
        try {
            unregisterReceiver(playStateReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * With storage unmounted no query is made; otherwise the first load waits for the app's total
     * animation duration.
     */
    private void checkStorage() {
        if (!MusicUtils.isSdCardMounted()) {
            updateStorageView();
        } else {
            MusicApp musicApp = (MusicApp) getApplication();
            initHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
        }
    }

    /**
     * Ignores its context and returns the shared static array itself.
     */
    public static String[] getProjection(Context context) {
        return PROJECTION;
    }

    class SongsQueryHandler extends LocalQueryHandler {

        public SongsQueryHandler(Context context, ContentResolver cr) {
            super(context, cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or already closed cursor is ignored, leaving the current list as it is.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            Log.i("LocalAllSongsActivity", "[onQueryComplete()] <token=" + token
                            + ", cursor.getCount()=" + cursor.getCount() + ">");
            // sort cursor by title
            final PinyinSortCursor mSortCursor;
            try {
                // If the sort wrapper rejects the cursor, the raw cursor is closed and the
                // previous list stays.
                mSortCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);
            } catch (IllegalStateException e) {
                cursor.close();
                return;
            }
            // The first result builds the adapter and attaches it after the header, then starts
            // its position refresh and receiver; later results only swap the cursor.
            if (adapter == null) {
                createAdapter(mSortCursor);
                listView.setAdapter(adapter);
                adapter.refreshCurrentPosition();
                adapter.registerRefreshReceiver();
            } else {
                adapter.changeCursor(mSortCursor);
            }

            // With zero rows the footer and header keep their previous text.
            if (cursor.getCount() > 0) {
                updateCount(false, cursor.getCount());
            }

            updateListVisibility(cursor.getCount(), token);
        }

        // Token 519 is the initial load, 520 the reload after a finished scan.
        private void updateListVisibility(int count, int token) {
            // With zero rows the list is hidden; only tokens 519 and 520 also update the scan
            // panel, and any other token just hides the list.
            if (count > 0) {
                listContent.setVisibility(View.VISIBLE);
                scanView.setVisibility(View.GONE);
            } else {
                listContent.setVisibility(View.GONE);
                if (token == 519) {
                    scanView.setVisibility(View.VISIBLE);
                    updateScanState();
                } else if (token == 520) {
                    updateScanState();
                    scanView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resets the count to zero and starts the scanner only when no scan is running, then redraws
     * the panel in the STARTED state, which disables the button.
     */
    private void startScan() {
        if (scanner == null) {
            scanner = new ScannerController(MusicApp.getMainActivity());
            scanner.addListener(this);
        }

        if (scanState != ScanState.STARTED) {
            scanCountText.setText(MusicUtils.getPluralString(context,
                    R.plurals.scan_songs_count, 0));
            if (scanner != null) {
                scanner.startScan();
            }
            scanState = ScanState.STARTED;
            updateScanState();
        }
    }

    /**
     * The three checks are independent. UNSTART re-arms the scan button, STARTED spins the disc
     * and disables the button, and FINISED hands off to scanFinishHandler after
     * R.integer.scan_duration milliseconds.
     */
    private void updateScanState() {
        if (scanState == ScanState.UNSTART) {
            if (scanCdImage != null) {
                scanCdImage.clearAnimation();
            }
            scanButton.setText(R.string.menu_item_scan);
            scanButton.setEnabled(true);
            scanButton.setOnClickListener(scanClickListener);
        }
        if (scanState == ScanState.STARTED) {
            if (scanCdImage != null) {
                scanCdImage.clearAnimation();
            }
            if (scanCdImage != null && scanAnimation != null) {
                scanCdImage.startAnimation(scanAnimation);
            }
            scanButton.setEnabled(false);
            scanButton.setOnClickListener(null);
        }
        if (scanState == ScanState.FINISED) {
            final int duration = this.getResources().getInteger(R.integer.scan_duration);
            scanFinishHandler.sendEmptyMessageDelayed(0, duration);
        }
    }

    private Handler scanFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            updateScanButton();
        }
    };

    /**
     * Reads all song ids once, and that snapshot fixes both the label and the click action. For
     * example, a scan that found 12 songs gives 12 ids and the "listen" label, and the click
     * resets to UNSTART and reloads with token 520; with no ids, the click starts a new scan.
     */
    private void updateScanButton() {

        if (scanCdImage != null) {
            scanCdImage.clearAnimation();
        }
        scanButton.setEnabled(true);
        final long[] allSongIds = PlaylistUtils.getAllSongIds(
                LocalAllSongsActivity.this);
        if (allSongIds != null && allSongIds.length > 0) { // listen music now
            scanButton.setText(R.string.scan_finish_listen_music);
        } else {
            // scan songs again
            scanButton.setText(R.string.rescan_songs);
        }
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanState = ScanState.UNSTART;
                if (allSongIds != null && allSongIds.length > 0) { // listen music now
                    postLoad(520, true);
                } else {
                    // scan songs again
                    startScan();
                }
            }
        });
    }

    /**
     * Codes 0, 2 and 3 end the scan with a count of zero; other codes only hide the path. Every
     * error notifies the external audio URI.
     */
    @Override
    public void onError(int errorCode) {
        Log.i("LocalAllSongsActivity", "[onError()] <errorCode=" + errorCode + ">");
        scanPathText.setVisibility(View.GONE);
        switch (errorCode) {
            case 0:
            case 2:
            case 3:
                scanState = ScanState.FINISED;
                updateScanState();
                scanCountText.setText(MusicUtils.getPluralString(context,
                        R.plurals.scan_songs_count, 0));
                break;
            default:
                break;
        }
        getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * Progress callback: shows the path just found and the running count.
     */
    @Override
    public void onFileFound(String path, int count) {
        scanPathText.setVisibility(View.VISIBLE);
        scanPathText.setText(path);
        scanCountText.setText(MusicUtils.getPluralString(context,
                R.plurals.scan_songs_count, count));
    }

    /**
     * Shows the available count and notifies the external audio URI so its observers see the new
     * rows.
     */
    @Override
    public void onScanCompleted(int total, int filter, int available) {
        Log.i("LocalAllSongsActivity", "[onScanCompleted()] <total=" + total
                + ", filter=, available=" + available + ">");
        scanState = ScanState.FINISED;
        updateScanState();
        getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        scanPathText.setVisibility(View.GONE);
        scanCountText.setText(MusicUtils.getPluralString(context,
                R.plurals.scan_songs_count, available));
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file data URI, so the filter only matches with the "file"
        // scheme.
        filter.addDataScheme("file");
        registerReceiver(mediaMountReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        try {
            unregisterReceiver(mediaMountReceiver);
        } catch (IllegalArgumentException e) {
            // Ignore
        }
    }

    private BroadcastReceiver mediaMountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = Environment.getExternalStorageState();
            Log.i("LocalAllSongsActivity", "[onReceive()] <action=" + action
                    + ", status = " + status + ">");
            // Unmount is only logged; mount starts a fresh token-519 load; eject falls through.
            // Every action ends by redrawing the storage view.
            if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.i("LocalAllSongsActivity", "[onReceive() <--- UNMOUNTED --->");
            } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.i("LocalAllSongsActivity", "[onReceive() <--- MOUNTED --->");
                postLoad(519, true);
            }

            updateStorageView();
        }
    };

    private void updateStorageView() {
        // Without storage every content panel is hidden, and the menu becomes INVISIBLE so it
        // keeps its space in the action bar.
        if (!MusicUtils.isSdCardMounted()) {
            sdcardView.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            listContent.setVisibility(View.GONE);
            menuButton.setVisibility(View.INVISIBLE);
        } else {
            sdcardView.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    private void createAdapter(PinyinSortCursor cursor) {
        // Configures the shared drag-tap adapter for the whole library: not a playlist, playlist
        // id 0, and a column offset equal to the header count, with a drag-tap scrolling to its
        // row.
        adapter = new DragTapAdapterMain(context, R.layout.local_list_drag_tap_item, cursor, listView) {

            @Override
            public void onDragTapped(int position) {
                scrollToPosition(position);
            }

            @Override
            public boolean isPlaylistMode() {
                return false;
            }

            @Override
            public long getPlaylistId() {
                return 0;
            }

            @Override
            public int getColumnOffset() {
                return listView.getHeaderViewsCount();
            }
        };
        adapter.setTouchListener(touchListener);
    }

    private void onItemPressed(final int position, View v) {
        // Taps on an empty list or on a header row are ignored.
        if (adapter.getCursor() == null || adapter.getCursor().getCount() == 0) {
            return;
        }
        if (listView == null || (listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount())) {
            return;
        }

        SongItemViewHolder vi = (SongItemViewHolder) v.getTag();
        if (vi != null) {
            // Builds the thumbnail path from the row's artist, album and title, and passes it as a
            // file URI only if that file exists; otherwise the path is null.
            CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
            entry.setImageType(CoverManager.CoverType.COVER_THUMB);
            entry.setArtistName(vi.getArtistName());
            entry.setAlbumName(vi.getAlbumName());
            entry.setSongName(vi.getSongName());
            String coverUri = CoverManager.getInstance(this).buildImagePath(entry);
            String path = null;
            if (!TextUtils.isEmpty(coverUri)) {
                File f = new File(coverUri);
                if (f.exists())
                    path = "file://" + coverUri;
            }
            try {
                // The song opens only when the main activity's icon animation ends; if there is no
                // main activity, nothing plays. Exceptions are printed and ignored.
                if (MusicApp.getMainActivity() != null) {
                    MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            int temp_id = LocalAllSongsActivity.this.listView.getId();
                            openSong(position, temp_id);
                        }
                    }, v, path);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
