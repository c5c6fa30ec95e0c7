/*
 * Shows a full-width popup listing every song from the device's external media store so the user
 * can check songs and add them to a playlist or to the play queue. The constructor inflates the
 * layout, sizes the window, wires the views and starts an asynchronous query. SongQueryHandler
 * sorts the result with a Pinyin cursor and binds it through SongsAdapter. Row clicks and the
 * select-all checkbox change the shared selectedSongs map, and updateSelectionState mirrors that
 * map in the checkbox, title and add button. Adding runs on a worker thread and reports back
 * through the handler, which shows a toast and closes the window.
 */
package com.lenovo.music.activity.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.ui.LeCheckBox;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.pad.SongsListView;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.ToastManager;

import java.util.LinkedHashMap;

public class LocalAddListWindow extends PopupWindow implements AdapterView.OnItemClickListener
{
    /**
     * Must be an Activity, because the constructor casts it to read the window's visible display
     * frame.
     */
    private Context context;

    // View showing the detailed information.
    private View rootView;

    private View detailedContentView;

    private ImageButton backButton;

    private SongsListView songListView;

    private SongQueryHandler queryHandler = null;

    // Tool bar.
    private View editToolBar;

    private SongsAdapter songsAdapter = null;

    /**
     * Selected song ids, with each id stored as both key and value. Insertion order is kept, so
     * getSelectedIds returns ids in the order they were checked.
     */
    private LinkedHashMap<Long, Long> selectedSongs = new LinkedHashMap<Long, Long>();

    private View addButton;

    private View cancelButton;

    private LeProgressDialog progressDialog;

    private LeCheckBox selectAllCheckBox;

    private TextView selectAllTitle;

    /**
     * True only while selectAll is filling the selection. updateSelectionState keeps the
     * select-all checkbox disabled while it is set.
     */
    private boolean selectingAll = false;

    /**
     * A value above zero sends the add button to addToPlaylist; any other value sends it to
     * addToQueue.
     */
    private long playlistId;

    private ActionBarCallback callback;

    /**
     * Created on the thread that builds the window, so worker threads use it to get back to that
     * thread. Each message first dismisses the progress dialog. What 1 carries the toast text
     * under "tipStr" and closes the window; what 2 is sent when selectAll finishes and redraws the
     * rows.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            showProgress(false);
            if (1 == msg.what)
            {
                String tipStr = msg.getData().getString("tipStr");
                ToastManager.getInstance().showToast(context, tipStr);
                close();
            }
            else if (2 == msg.what)
            {
                songsAdapter.notifyDataSetChanged();
                updateSelectionState();
            }
        }
    };

    public LocalAddListWindow(Context context, long playlistId)
    {
        super(context);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.activity_detailed_gallery, null);
        setContentView(rootView);

        // The height is the status bar height (the top of the visible frame) plus the selection
        // bar dimension. For example, a 25 px top and a 56 px bar give an 81 px window.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        Rect frame = new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int height = (int) (statusBarHeight + context.getResources().getDimension(R.dimen.selection_bar_height));
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
        setBackgroundDrawable(dw);

        this.playlistId = playlistId;

        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch that ends left of the detailed content's left edge closes the window.
                // Returning true consumes every touch, including those that do not close it.
                int width = v.findViewById(R.id.detailed_content).getLeft();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP && x < width)
                {
                    close();
                }
                return true;
            }
        });

        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean eventPass = false;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    close();
                    eventPass = true;
                }
                return eventPass;
            }
        });

        initViews();
        // True shows the loading view and hides the tool bar until the first query result arrives.
        loadSongs(true);
    }

    private void initViews()
    {
        detailedContentView = rootView.findViewById(R.id.detailed_content);
        detailedContentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
        backButton = (ImageButton) rootView.findViewById(R.id.detailed_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                close();
            }
        });

        selectAllCheckBox = (LeCheckBox) rootView.findViewById(R.id.select_all_checkbox);
        selectAllTitle = (TextView) rootView.findViewById(R.id.select_all_title);
        // Formats the current selection count, which is zero at this point, into the select-all
        // title.
        selectAllTitle.setText(context.getResources().getString(R.string.local_songlist_select_all, selectedSongs.size()));
        selectAllCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (null == songsAdapter || songsAdapter.getCount() <= 0)
                {
                    return;
                }
                // When every row is already selected a click clears the selection; otherwise it
                // selects all rows, even if some were already checked.
                if (selectedSongs.size() == songsAdapter.getCount())
                {
                    selectAll(false);// Unselect all.
                }
                else
                {
                    selectAll(true);// Select all.
                }
            }
        });

        songListView = (SongsListView) rootView.findViewById(R.id.detailed_listview);
        songListView.setOnItemClickListener(this);

        // 工具栏
        initToolbar();
    }

    private void initToolbar()
    {
        editToolBar = rootView.findViewById(R.id.songlist_edit_tool_bar);
        addButton = rootView.findViewById(R.id.toolbar_add_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Does nothing while the selection is empty. The add button is also disabled in
                // that state by updateSelectionState.
                if (selectedSongs.size() > 0)
                {
                    if (playlistId > 0)
                    {
                        addToPlaylist();
                    }
                    else
                    {
                        addToQueue();
                    }
                }
            }
        });

        cancelButton = rootView.findViewById(R.id.toolbar_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });

    }

    public void setCallback(ActionBarCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Adds the id of the cursor's current row to the selection, or removes it if already present.
     * Rows whose id reads as -1 are ignored.
     */
    public void toggleSelection(Cursor cursor)
    {
        long id = getIdFromCursor(cursor);
        Log.i("LocalAddListWindow", "[doMultSelectItem()] <id=" + id + ">");
        if (id >= 0)
        {
            if (selectedSongs.containsKey(id))
            {
                selectedSongs.remove(id);
            }
            else
            {
                selectedSongs.put(id, id);
            }
        }

    }

    private long getIdFromCursor(Cursor cursor)
    {
        // getColumnIndexOrThrow throws when the _ID column is missing, so -1 is returned only if
        // the index falls outside the column count.
        int index = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        return (index >= 0 && index < cursor.getColumnCount()) ? cursor.getLong(index) : -1L;
    }

    /***************************************************************************
     * Loads the songs. The loadingVisible indicates whether the loading view
     * is shown while the query runs; the tool bar is hidden meanwhile.
     */
    private void loadSongs(boolean loadingVisible)
    {
        songListView.setLoadingVisiable(loadingVisible);
        editToolBar.setVisibility(loadingVisible ? View.GONE : View.VISIBLE);

        // One handler is reused for every load, and any pending query with the same token is
        // cancelled first. This keeps an older result from arriving after a newer one.
        if (queryHandler != null)
        {
            queryHandler.cancelOperation(519);
        }
        else
        {
            queryHandler = new SongQueryHandler(context.getContentResolver());
        }
        queryHandler.startQuery(519, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SongViewHolder.getBasicProjection(), SongViewHolder.getAllSongsSelection(context), null, null);
    }

    /***************************************************************************
     * This class is used to query songs. When the query is finished, the
     * result is sorted and bound to the list.
     * 
     */
    @SuppressLint("HandlerLeak")
    private class SongQueryHandler extends AsyncQueryHandler
    {
        public SongQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            // A null or already closed cursor is dropped, and the loading view is left as it was.
            if (cursor == null || cursor.isClosed())
            {
                return;
            }

            // Use the Pinyin sort cursor.
            PinyinSortCursor pyCursor = null;
            try
            {
                pyCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);

            }
            catch (IllegalStateException e)
            {
                // If the Pinyin cursor cannot be built, the raw cursor is closed here because no
                // adapter takes it.
                cursor.close();
                songListView.setLoadingVisiable(false);
                return;
            }

            if (songsAdapter == null)
            {
                songsAdapter = new SongsAdapter(context, R.layout.le_song_list_item, pyCursor);
            }
            else
            {
                songsAdapter.changeCursor(pyCursor);
            }
            songListView.setAdapter(songsAdapter);

            // Counts the raw cursor, which holds the same rows as the Pinyin cursor wrapped around
            // it.
            int count = cursor.getCount();
            refreshList(count);
        }

        /***********************************************************************
         * Shows the loaded songs, the tool bar and the current selection state.
         */
        private void refreshList(int songCount)
        {
            songListView.setSongCount(songCount, false);
            editToolBar.setVisibility(View.VISIBLE);
            updateSelectionState();
        }
    }

    /**
     * Binds each song row from the sorted cursor. The checkbox is checked only when the row's id
     * is in selectedSongs.
     */
    private class SongsAdapter extends ListAdapter
    {

        public SongsAdapter(Context context, int layout, Cursor c)
        {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            SongItemHolder item = (SongItemHolder) view.getTag();
            item.titleText.setText(cursor.getString(titleColumn));
            if (MusicUtils.isUnknownName(cursor.getString(artistColumn)))
            {
                item.artistText.setText(R.string.unknown_artist_name);
            }
            else
            {
                item.artistText.setText(cursor.getString(artistColumn));
            }
            item.albumText.setText(cursor.getString(albumColumn));
            if (updateSectionIndexer(cursor))
            {
                item.checkBox.setChecked(true);
            }
            else
            {
                item.checkBox.setChecked(false);
            }

            super.bindView(view, context, cursor);
        }

        /**
         * Despite its name, returns whether the current row's id is selected. A row without a
         * readable id is looked up as -1, which toggleSelection never stores.
         */
        private boolean updateSectionIndexer(Cursor cursor)
        {
            long id = -1L;
            int index = cursor.getColumnIndexOrThrow(BaseColumns._ID);
            if (index >= 0 && index < cursor.getColumnCount())
            {
                id = cursor.getLong(index);
            }
            return selectedSongs.containsKey(id);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent)
        {
            SongItemHolder item = new SongItemHolder(context, R.layout.le_song_list_item);
            return item.getRootView();
        }

        /***********************************************************************
         * Holds the views of one song row in the list.
         */
        private class SongItemHolder
        {
            private View rootView;

            private LeCheckBox checkBox;

            private TextView titleText;

            private TextView artistText;

            private TextView albumText;

            private SongItemHolder(Context context, int layout)
            {
                rootView = LayoutInflater.from(context).inflate(layout, null);
                // The holder is stored as the view's tag so bindView can reach the row's child
                // views without looking them up again.
                rootView.setTag(this);

                checkBox = (LeCheckBox) rootView.findViewById(R.id.songlist_checkbox);
                titleText = (TextView) rootView.findViewById(R.id.songlist_song_name_text);
                artistText = (TextView) rootView.findViewById(R.id.songlist_artist_text);
                albumText = (TextView) rootView.findViewById(R.id.songlist_album_text);
            }

            private final View getRootView()
            {
                return rootView;
            }
        }
    }

    /**
     * Always dismisses and drops the current dialog first, so at most one dialog is tracked. A
     * false argument only hides; true then creates and shows a new loading dialog.
     */
    private void showProgress(boolean isShow)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (isShow)
        {
            progressDialog = LeProgressDialog.create(context, R.string.progress_dialog_loading, true);
            if (progressDialog != null)
            {
                progressDialog.show();
            }
        }
    }

    private void addToPlaylist()
    {
        showProgress(true);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String tipStr = null;

                long[] ids = getSelectedIds();
                // Add songs to playlist.
                int newAddedSize = PlaylistHelper.addSongsToPlaylist(context, playlistId, ids);
                // Ids were sent but none were newly added, which is treated as all selected songs
                // already being in the playlist.
                if (ids.length > 0 && newAddedSize <= 0)
                {
                    tipStr = context.getResources().getString(R.string.toast_duplicated_add_to_playlist);
                }
                else
                {
                    String playlistName = null;
                    // The favourites playlist is named by its localized string, as is a playlist
                    // whose stored name equals the fixed name below. If no name is found, tipStr
                    // stays null.
                    if (playlistId == PlaylistHelper.getLovePlaylistId(context))
                    {
                        playlistName = context.getResources().getString(R.string.local_music_lovelist);
                    }
                    else
                    {
                        playlistName = PlaylistUtils.getPlaylistName(context, playlistId);
                        if (!TextUtils.isEmpty(playlistName)
                                && playlistName.equals("LenovoLovestPlaylistForMusic201206120432"))
                        {
                            // This PlayList is LoveList
                            playlistName = context.getResources().getString(R.string.local_music_lovelist);
                        }
                    }
                    if (!TextUtils.isEmpty(playlistName))
                    {
                        tipStr = context.getResources().getString(R.string.toast_add_to_playlist) + playlistName;
                    }

                }

                // The selection is cleared on this worker thread before the result message is
                // posted. The window then closes when the handler receives message 1.
                clearSelection();
                Bundle bundle = new Bundle();
                bundle.putString("tipStr", tipStr);
                Message msg = new Message();
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void addToQueue()
    {
        showProgress(true);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String tipStr = null;

                long[] ids = getSelectedIds();
                // Add songs to the play queue.
                MusicProxy.addToQueue(ids, false);
                clearSelection();

                if (ids.length > 0)
                {
                    tipStr = MusicUtils.getPluralString(context, R.plurals.add_songs_to_queue, ids.length);
                }

                Bundle bundle = new Bundle();
                bundle.putString("tipStr", tipStr);
                Message msg = new Message();
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The select-all checkbox is checked only when the selection count equals the cursor's row
     * count; for example, 10 rows with 10 selected. It is disabled while selectingAll is set or
     * when there are no rows. The add button is enabled only when at least one song is selected.
     */
    private void updateSelectionState()
    {
        if (null != songsAdapter)
        {
            if (songsAdapter.getCursor() == null || songsAdapter.getCursor().getCount() != selectedSongs.size())
            {
                selectAllCheckBox.setChecked(false);
            }
            else
            {
                selectAllCheckBox.setChecked(true);
            }

            if (selectingAll)
            {
                selectAllCheckBox.setEnabled(false);
            }
            else
            {
                if (songsAdapter.getCursor() == null || songsAdapter.getCursor().getCount() == 0)
                {
                    selectAllCheckBox.setEnabled(false);
                }
                else
                {
                    selectAllCheckBox.setEnabled(true);
                }
            }

            selectAllTitle.setText(context.getResources().getString(R.string.local_songlist_select_all, selectedSongs.size()));
            addButton.setEnabled(selectedSongs.isEmpty() ? false : true);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
    {
        // Header rows are skipped. The list position is shifted by the header count to get the
        // cursor row; for example, one header and position 3 give row 2.
        if (songsAdapter.getCursor() != null && songsAdapter.getCursor().getCount() != 0
                && (songListView.getHeaderViewsCount() <= 0 || position >= songListView.getHeaderViewsCount()))
        {
            int index = position - songListView.getHeaderViewsCount();
            if (index >= 0 && index < songsAdapter.getCursor().getCount())
            {
                songsAdapter.getCursor().moveToPosition(index);
                toggleSelection(songsAdapter.getCursor());
                updateSelectionState();
                // Redraws the rows so the clicked row's checkbox matches the changed selection.
                songsAdapter.notifyDataSetChanged();// 更新列表的子项勾选状态
            }
        }
    }

    /**
     * Shows the progress dialog first. The work is posted to the handler, so the loop runs on the
     * handler's thread after the dialog is shown. Message 2 then redraws the rows and dismisses
     * the dialog.
     */
    public void selectAll(final boolean selectAll)
    {
        Log.i("LocalAddListWindow", "[doSelectAll()] <selectAll=" + selectAll + ">");

        showProgress(true);
        // For Select All, the loading time may be long, so the work is posted
        // to run on the UI thread after the progress dialog is shown.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (selectAll)
                {
                    if (songsAdapter != null && songsAdapter.getCount() > 0)
                    {
                        selectingAll = true;

                        // Clearing first makes each toggleSelection call below an add, so every
                        // row with a valid id ends up selected.
                        clearSelection();
                        for (int i = 0; i < songsAdapter.getCount(); ++i)
                        {
                            Cursor cursor = (Cursor) songsAdapter.getItem(i);
                            toggleSelection(cursor);
                        }

                        selectingAll = false;
                    }
                }
                else
                {
                    clearSelection();
                }
                handler.sendEmptyMessage(2);
            }
        });

    }

    /**
     * Detaches the list, cancels any pending song query and swaps the adapter's cursor for null
     * before dismissing. The callback, if set, is asked to refresh its tabs.
     */
    protected void close()
    {
        if (songListView != null)
        {
            songListView.setAdapter(null);
        }

        // clean the query
        if (queryHandler != null)
        {
            queryHandler.cancelOperation(519);
        }

        // Close the adapter's cursor.
        if (songsAdapter != null)
        {
            songsAdapter.changeCursor(null);
        }

        if (null != callback)
        {
            callback.refreshTabs();
        }
        dismiss();
    }

    /**
     * Copies the selected ids into an array in selection order. An empty selection gives an empty
     * array.
     */
    private long[] getSelectedIds()
    {
        int count = selectedSongs.size();
        long[] ids = new long[count];
        int i = 0;
        for (long id : selectedSongs.keySet())
        {
            ids[i++] = id;
        }
        return ids;
    }

    private void clearSelection()
    {
        selectedSongs.clear();
    }

}
