/*
 * Shows the songs on external storage as a checkable list and runs bulk actions on the checked
 * songs: add to favorites, add to the play queue, add to a playlist, and delete. Loading starts in
 * setStatus or markLoaded, which call loadSongs. That starts an async query with token 519, and
 * QueryHandler.onQueryComplete sorts the result by title, installs it in SongsAdapter and
 * refreshes the count and toolbar. The checked songs live in selectedSongIds, which is read by row
 * binding, toolbar state and every EditTask. Each action runs as an EditTask keyed by an operation
 * code: computeResult does the data work, and onTaskResult refreshes the list or leaves edit mode.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.ui.LeCheckBox;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.ui.pad.SongsListView;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PersistTask;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.ProgressConfig;
import com.lenovo.music.utils.ToastManager;

import java.util.LinkedHashMap;

public class LocalSongsEditFragment extends TabItemFragment implements AdapterView.OnItemClickListener {
    
    private static final String TAG = "LocalSongsEditFragment";
    
    /**
     * setStatus compares with equalsIgnoreCase; this value and STATUS_SHARED both show sdcardView
     * and clear the list, and any other status reloads the songs.
     */
    private static final String STATUS_UNMOUNTED = "unmounted";
    
    private static final String STATUS_SHARED = "shared";
    
    /**
     * Binds title, artist, album and checkbox per row; the checkbox comes from selectedSongIds,
     * not from any state kept in the view.
     */
    private class SongsAdapter extends ListAdapter {
        /**
         * Holds the row's child views and stores itself as the root view's tag, so bindView can
         * fetch them without calling findViewById again.
         */
        private class ViewHolder {
            private LeCheckBox checkBox;
            
            private TextView titleText;
            private TextView artistText;
            private TextView albumText;
            
            private View rootView;

            private ViewHolder(Context context, int layoutId) {
                rootView = LayoutInflater.from(context).inflate(layoutId, null);
                rootView.setTag(this);
                
                checkBox = (LeCheckBox) rootView.findViewById(R.id.songlist_checkbox);
                
                titleText = (TextView) rootView.findViewById(R.id.songlist_song_name_text);
                artistText = (TextView) rootView.findViewById(R.id.songlist_artist_text);
                albumText = (TextView) rootView.findViewById(R.id.songlist_album_text);
            }
            
            private final View getRootView() {
                return rootView;
            }
        }
        
        public SongsAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Relies on newView having attached a ViewHolder as the tag; any other view here would
            // fail the cast.
            ViewHolder views = (ViewHolder) view.getTag();

            views.titleText.setText(cursor.getString(titleColumn));

            // Artist names that MusicUtils reports as unknown are replaced by the localized
            // unknown-artist string.
            if (MusicUtils.isUnknownName(cursor.getString(artistColumn))) {
                views.artistText.setText(R.string.unknown_artist_name);
            } else {
                views.artistText.setText(cursor.getString(artistColumn));
            }

            views.albumText.setText(cursor.getString(albumColumn));
            
            // The checkbox is set both ways on every bind, so a recycled row never keeps the check
            // state of the song it showed before.
            if (isSelected(cursor)) {
                views.checkBox.setChecked(true);
            } else {
                views.checkBox.setChecked(false);
            }

            super.bindView(view, context, cursor);
        }
        
        /**
         * Reads the row's _id and looks it up in the selection map; -1 stands for no readable id
         * and never matches, because toggleItemSelection never stores negative ids.
         */
        private boolean isSelected(Cursor cursor) {
            long id = -1;
            final int columnIndex = cursor.getColumnIndexOrThrow("_id");

            if (columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
                id = cursor.getLong(columnIndex);
            }
            
            return selectedSongIds.containsKey(Long.valueOf(id));
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new ViewHolder(context, R.layout.detailed_song_list_item).getRootView();
        }
    }
    
    private class QueryHandler extends AsyncQueryHandler {
        
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            
            // A null or already closed cursor leaves the list and adapter as they were.
            if (cursor == null) {
                return;
            }
            
            if (cursor.isClosed()) {
                return;
            }
            
            PinyinSortCursor songsCursor = null;
            try {
                // Wraps the raw cursor so rows come out sorted by title; if wrapping throws
                // IllegalStateException, the raw cursor is closed and the loading indicator is
                // hidden.
                songsCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);
            } catch (IllegalStateException e) {
                cursor.close();
                songsListView.setLoadingVisiable(false);
                return;
            }
            
            // The first result creates the adapter, and later results swap the cursor into the
            // same adapter, so the adapter object survives reloads.
            if (songsAdapter == null) {
                songsAdapter = new SongsAdapter(activity, R.layout.detailed_song_list_item,
                        songsCursor);
            } else {
                songsAdapter.changeCursor(songsCursor);
            }
            
            songsListView.setAdapter(songsAdapter);
            // The count comes from the raw cursor, which holds the same rows as the sorted
            // wrapper.
            updateCount(cursor.getCount());
            
        }
        
        /**
         * With zero songs the fragment leaves edit mode; in every case the toolbar hidden by
         * loadSongs is shown again and its state is recomputed.
         */
        private void updateCount(int num) {
            if (num == 0) {
                hideEditPanel();
            }
            songsListView.setSongCount(num, true);
            
            toolBar.setVisibility(View.VISIBLE);
            updateToolbarState();
        }
        
    }
    
    /**
     * Runs every bulk action, selected by operationId: 513 add to playlist, 514 delete, 515 select
     * all, 516 clear selection, 518 add to queue, 520 add to favorites.
     */
    public class EditTask extends PersistTask<Integer, Integer> {
        
        long[] selectedIds;
        String resultMessage = null;

        private Context taskContext;

        public EditTask(Context context, ProgressConfig config, int operationId) {
            super(context, config, false, operationId);
            this.taskContext = context;
        }

        //this method executed in background thread
        @Override
        public Integer computeResult(int operationId) {
            Log.i(TAG, "[doInBackground()] <token=" + operationId + ">");
            // Copies the selection into an array before the switch, so the clearSelection calls in
            // cases 516, 518 and 520 do not change the ids used for the action or the message.
            selectedIds = collectSelectedIds();

            // Every path returns 3001, so onTaskResult decides what to do from operationId, not
            // from the result.
            switch (operationId) {
                case 513:
                    // Case 513 only checks its inputs here; the playlist window is opened later in
                    // onTaskResult on the UI thread.
                    if (taskContext == null || (selectedIds == null)
                            || (selectedIds.length <= 0)) {
                        return 3001;
                    }
                    break;
                case 514:
                    PlaylistUtils.deleteSongs(taskContext, selectedIds);
                    resultMessage = MusicUtils.getPluralString(taskContext,
                            R.plurals.local_edit_delete_songs, selectedIds.length);
                    break;
                // Case 515 does nothing here, because selectAllItems walks the adapter and runs in
                // onTaskResult instead.
                case 515:
                    break;
                case 516:
                    clearSelection();
                    break;
                case 518:
                    MusicProxy.addToQueue(selectedIds, false);
                    clearSelection();
                    // A message is built only when something was selected. For example, with 3 ids
                    // the plural string for 3 is used.
                    if (selectedIds.length > 0) {
                        resultMessage = MusicUtils.getPluralString(taskContext,
                                R.plurals.add_songs_to_queue, selectedIds.length);
                    }
                    break;
                case 520:
                    MusicProxy.addToFavorites(selectedIds);
                    clearSelection();
                    if (selectedIds.length > 0) {
                        resultMessage = MusicUtils.getPluralString(taskContext,
                                R.plurals.add_songs_to_favorite, selectedIds.length);
                    }
                    break;
            }

            return 3001;
        }

        // this method executed in UI thread
        @Override
        public void onTaskResult(Integer result, int operationId) {

            Log.i(TAG, "[doBackgroundFinish()] <token=" + operationId + ", result=" + result + ">");
            // Select all and clear refresh the checkboxes and toolbar, and the fragment stays in
            // edit mode.
            if (515 == operationId
                    || 516 == operationId) {
                if (515 == operationId) {
                    selectAllItems();
                }
                LocalSongsEditFragment.this.songsAdapter.notifyDataSetChanged();
                LocalSongsEditFragment.this.updateToolbarState();
                return;
            }

            // Opens LocalMyPlaylistsWindow with a SongQuery that carries the copied ids, placed at
            // rootView, and then leaves edit mode.
            if (513 == operationId) {
                SongQuery sq = new SongQuery();
                sq.setTitle(taskContext.getResources().getString(R.string.nav_item_2));
                sq.setIds(selectedIds);
                LocalMyPlaylistsWindow popupWindow = new LocalMyPlaylistsWindow(taskContext, sq);
                popupWindow.showAtLocation(rootView, 0, 0, 0);
                LocalSongsEditFragment.this.hideEditPanel();
            } else {

                // Delete, queue and favorite show the message built in computeResult as a toast,
                // then leave edit mode.
                ToastManager.getInstance().showToast(taskContext, resultMessage);
                LocalSongsEditFragment.this.hideEditPanel();
            }
        }

        /**
         * Clears the selection first because toggling flips each row. With A and B checked out of
         * A, B and C, toggling without the clear would leave only C checked.
         */
        private void selectAllItems() {
            if (songsAdapter == null || songsAdapter.getCount() <= 0) {
                return;
            }
            // isUpdating is set while the loop runs; updateToolbarState reads it to disable the
            // select-all checkbox.
            isUpdating = true;
            clearSelection();
            for (int i = 0; i < songsAdapter.getCount(); i++) {
                // Each item is read as a Cursor positioned on row i, so toggleItemSelection reads
                // that row's _id.
                Cursor c = (Cursor) songsAdapter.getItem(i);
                toggleItemSelection(c);
            }
            isUpdating = false;
        }

        /**
         * The array follows the insertion order of the LinkedHashMap. Checking song 7 and then
         * song 3 gives [7, 3], and that order reaches addToQueue and addToFavorites.
         */
        private long[] collectSelectedIds() {
            long[] ids = new long[selectedSongIds.size()];

            int count = 0;
            for (Long id : selectedSongIds.keySet()) {
                ids[count++] = id.longValue();
            }

            return ids;
        }

        private void clearSelection() {
            selectedSongIds.clear();
        }
    }
    
    /**
     * Inflated once and reused across onCreateView calls, so views and the selection survive the
     * tab being recreated.
     */
    private View rootView;
    
    private View sdcardView;
    private SongsListView songsListView;
    private View headerView;
    
    private View toolBar;
    private LeCheckBox selectAllCheckBox;
    private TextView selectAllTitle;
    
    private View favoriteButton;
    private View addButton;
    private View addListButton;
    private View deleteButton;
    
    /**
     * Created on the first loadSongs call and reused, so cancelOperation(519) can drop a query
     * that is still pending.
     */
    private QueryHandler queryHandler = null; 
    private SongsAdapter songsAdapter = null;
    
    private boolean isUpdating = false;
    /**
     * Maps each selected song id to itself; only the keys are read, and the LinkedHashMap keeps
     * them in the order they were checked.
     */
    private LinkedHashMap<Long, Long> selectedSongIds = new LinkedHashMap<Long, Long>();
    
    /**
     * Only the positive dialog button deletes; any other button dismisses without change.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteSelected();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Back leaves edit mode and is reported as handled, so it is not passed on to other handlers.
     */
    View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handle = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    hideEditPanel();
                    handle = true;
                    break;
            }
            return handle;
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view after detaching it
        // from its old parent, because a view that already has a parent cannot be added to
        // another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.local_songs_edit_tab, container, false);
            // Focus is requested in touch mode so mKeyListener receives the Back key.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(mKeyListener);
            initViews(rootView);
        }
        
        // Remove our parent if it's there.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        
        return rootView;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible and songs are loaded, the host callback is asked to show
        // the edit actions.
        if (isVisibleToUser) {
            if (songsAdapter != null && songsAdapter.getCount() > 0) {
                callback.showEditActions();
            }
        }
    }
    
    /**
     * Initializes views.
     * 
     * @param root
     *            The root view.
     */
    private void initViews(View root) {
        sdcardView = root.findViewById(R.id.sdcard_view);
        
        songsListView = (SongsListView) root.findViewById(R.id.detailed_songs_edit_listview);
        songsListView.setOnItemClickListener(this);
        
        headerView = createHeaderView();
        songsListView.setHeaderView(headerView);
        
        toolBar = root.findViewById(R.id.songlist_edit_tool_bar);
        favoriteButton = root.findViewById(R.id.toolbar_favorite_button);
        addButton = root.findViewById(R.id.toolbar_add_button);
        addListButton = root.findViewById(R.id.toolbar_addlist_button);
        deleteButton = root.findViewById(R.id.toolbar_delete_button);
        
        setButtonListeners();
        
        // An unmounted card is shown at once; otherwise loading waits for setStatus or markLoaded.
        if (!MusicUtils.isSdCardMounted()) {
            setStatus(STATUS_UNMOUNTED);
        }
        
    }

    /**
     * Sets button listeners.
     */
    private void setButtonListeners() {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite and queue buttons ignore clicks while nothing is selected; the add
                // and delete buttons are instead disabled by updateToolbarState.
                if (selectedSongIds.size() > 0) {
                    addSelectedToFavorite();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPlaylist();
            }
        });
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSongIds.size() > 0) {
                    addSelectedToQueue();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first; deleteConfirmListener runs deleteSelected
                // only on the positive button.
                PlaylistUtils.showConfirmDialog(activity, activity.getString(R.string.delete_select_song),
                        deleteConfirmListener);
            }
        });
    }
    
    /**
     * Creates the header view for {@link #songsListView}.
     * @return The header view.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.select_all_layout, null);
        
        selectAllCheckBox  = (LeCheckBox) headerView.findViewById(R.id.select_all_checkbox);
        selectAllTitle = (TextView) headerView.findViewById(R.id.select_all_title);
        // The title is formatted with the selection size, which is 0 when the header is first
        // built.
        selectAllTitle.setText(activity.getResources().getString(R.string.local_songlist_select_all,
                selectedSongIds.size()));
        
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songsAdapter == null || songsAdapter.getCount() <= 0) {
                    return;
                }
                
                // If every row is checked, a click clears the selection with code 516; otherwise
                // it selects all with 515. With 10 rows, 10 checked clears and 9 checked selects
                // all.
                if (selectedSongIds.size() == songsAdapter.getCount()) {
                    selectAll(false);
                } else {
                    selectAll(true);
                }
            }
            
        });
        
        return headerView;
    }
    
    @Override
    public int getTitleResId() {
        return R.string.local_songs_title;
    }
    
    @Override
    public void setStatus(String status) {
        // Any status other than unmounted or shared hides sdcardView and reloads with the loading
        // indicator.
        if (status.equalsIgnoreCase(STATUS_UNMOUNTED)
                || status.equalsIgnoreCase(STATUS_SHARED)) {
            sdcardView.setVisibility(View.VISIBLE);
            songsListView.clearSongs();
        } else {
            sdcardView.setVisibility(View.GONE);
            loadSongs(true);
        }
    }

    @Override
    public void onPlaylistChanged() {
        if (songsAdapter != null) {
            songsAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Toggles the selection state of the song the cursor points at.
     */
    public void toggleItemSelection(Cursor c) {
        long id = getIdColumnValue(c);
        Log.i(TAG, "[doMultSelectItem()] <id=" + id + ">");

        // A negative id means the row had no readable _id, so nothing is toggled.
        if (id < 0) {
            return;
        }

        if (selectedSongIds.containsKey(id)) {
            selectedSongIds.remove(id);
        } else {
            selectedSongIds.put(id, id);
        }
    }
    
    private long getIdColumnValue(Cursor c) {
        long id = -1;
        // Returns -1 when the index is outside the cursor's columns; callers treat -1 as no id.
        final int columnIndex = c.getColumnIndexOrThrow("_id");
        if (columnIndex >= 0 && columnIndex < c.getColumnCount()) {
            id = c.getLong(columnIndex);
        }
        return id;
    }
    
    /**
     * Loads songs and startQuery.
     * 
     * @param loading
     *            Whether should showing loading UI after started to query.
     */
    private void loadSongs(boolean loading) {
        // While loading, the toolbar is hidden; updateCount shows it again when the query returns.
        songsListView.setLoadingVisiable(loading);
        toolBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        
        // A pending query with the same token is cancelled first, so an older result cannot
        // replace a newer one.
        if (queryHandler != null) {
            queryHandler.cancelOperation(519);
        } else {
            queryHandler = new QueryHandler(activity.getContentResolver());
        }
        
        // No sort order is passed because onQueryComplete sorts rows by title with
        // PinyinSortCursor.
        queryHandler.startQuery(519,
                null,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SongViewHolder.getBasicProjection(),
                SongViewHolder.getAllSongsSelection(activity),
                null,
                null);
    }
    
    /**
     * Adds selected songs to a playlist chosen by the user.
     */
    private void addToPlaylist() {
        // Each action method builds a non-cancelable EditTask with its operation code and starts
        // it.
        ProgressConfig pConfig = new ProgressConfig(0);
        EditTask task = new EditTask(activity, pConfig, 513);
        task.setCancelable(false);
        task.execute();
    }
    
    /**
     * Deletes selected songs.
     */
    private void deleteSelected() {
        ProgressConfig pConfig = new ProgressConfig(0);
        EditTask task = new EditTask(activity, pConfig, 514);
        task.setCancelable(false);
        task.execute();
    }
    
    /**
     * Add selected songs to the current play queue.
     */
    private void addSelectedToQueue() {
        ProgressConfig pConfig = new ProgressConfig(0);
        EditTask task = new EditTask(activity, pConfig, 518);
        task.setCancelable(false);
        task.execute();
    }
    
    /**
     * Add selected songs to the favorite playlist.
     */
    private void addSelectedToFavorite() {
        ProgressConfig pConfig = new ProgressConfig(0);
        EditTask task = new EditTask(activity, pConfig, 520);
        task.setCancelable(false);
        task.execute();
    }
    
    /**
     * Updates the toolbar status.
     */
    private void updateToolbarState() {
        if (songsAdapter == null) {
            return;
        }
        
        // The select-all box is checked when the row count equals the selection size. With 0 rows
        // and 0 selected it is checked, but disabled by the branch below.
        if (songsAdapter.getCursor() != null
                && songsAdapter.getCursor().getCount() == selectedSongIds.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        
        if (isUpdating) {
            selectAllCheckBox.setEnabled(false);
        } else {
            if (songsAdapter.getCursor() != null 
                    && songsAdapter.getCursor().getCount() != 0) {
                selectAllCheckBox.setEnabled(true);
            } else {
                selectAllCheckBox.setEnabled(false);
            }
        }
        
        selectAllTitle.setText(activity.getResources().getString(R.string.local_songlist_select_all,
                selectedSongIds.size()));
        // Delete, add and queue need a non-empty selection; favoriteButton is not changed here,
        // and its click handler checks the size instead.
        deleteButton.setEnabled(!(selectedSongIds.isEmpty()));
        addButton.setEnabled(!(selectedSongIds.isEmpty()));
        addListButton.setEnabled(!(selectedSongIds.isEmpty()));
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on an empty or unloaded list are ignored.
        if (songsAdapter.getCursor() == null
                || songsAdapter.getCursor().getCount() == 0) {
            return;
        }
        // List positions include header rows, so the header count is subtracted. With one header,
        // position 1 is row 0, and position 0, the header itself, is skipped.
        if (songsListView.getHeaderViewsCount() <= 0
                || position >= songsListView.getHeaderViewsCount()) {
            int location = position - songsListView.getHeaderViewsCount();
            if (location >= 0 && location < songsAdapter.getCursor().getCount()) {
                // Moves the adapter's cursor so toggleItemSelection reads the clicked row's _id,
                // then refreshes the toolbar and redraws the checkboxes.
                songsAdapter.getCursor().moveToPosition(location);
                toggleItemSelection(songsAdapter.getCursor());
                updateToolbarState();
                songsAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Selects all or unselects all.
     * 
     * @param select
     *            Whether select all.
     */
    public void selectAll(boolean select) {
        Log.i(TAG, "[doSelectAll()] <selectAll=" + select + ">");
        // Chooses 515 to select all or 516 to clear; the task does the work and onTaskResult
        // refreshes the list.
        int opCode = select ? 515 : 516;
        
        ProgressConfig pConfig = new ProgressConfig(0);
        EditTask task = new EditTask(activity, pConfig, opCode);
        task.setCancelable(false);
        task.execute();
    }
    
    /**
     * Detaches rootView from its parent if attached, then tells the host to hide the normal
     * actions and exit edit mode.
     */
    private void hideEditPanel() {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        
        callback.hideNormalActions();
        callback.exitEditMode();
    }
    
    @Override
    public void markNeedsLoad() {
        super.markNeedsLoad();
        
        // Cancels any pending query and detaches the adapter and cursor, so the list stays empty
        // until markLoaded reloads it.
        if (queryHandler != null) {
            queryHandler.cancelOperation(519);
        }
        
        if (songsListView != null) {
            songsListView.setAdapter(null);
        }
        
        if (songsAdapter != null) {
            songsAdapter.changeCursor(null);
        }

        
    }
    
    @Override
    public void markLoaded() {
        super.markLoaded();
        
        // Puts the header back before reloading, because markNeedsLoad cleared the list's adapter.
        songsListView.setHeaderView(headerView);
        
        loadSongs(true);
    }
}
