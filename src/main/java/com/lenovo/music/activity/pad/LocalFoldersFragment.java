/*
 * Groups local music files by the folder that holds them and shows one grid cell per folder.
 * loadData queries MediaStore on a worker thread and builds a folder-to-song-ids map. It packs the
 * map into an in-memory cursor and posts that cursor to the main-thread handler, which hands it to
 * FolderAdapter or shows the empty view. Tapping a cell opens a LocalDetailedInfoWindow limited to
 * that folder, and the play button turns the stored id list back into numbers and plays it.
 * setStatus, markLoaded and onMediaChanged start reloads, and the inflated root view is kept so
 * later onCreateView calls reuse it.
 */
package com.lenovo.music.activity.pad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the local music folders.
 */
public class LocalFoldersFragment extends TabItemFragment {

    private View loadingView;

    private GridView folderGrid;

    /**
     * Created on the first non-empty result; later results are swapped in with changeCursor
     * instead of building a new adapter.
     */
    private LocalFoldersFragment.FolderAdapter folderAdapter;

    private LinearLayout sdcardView;

    private TextView emptyView;

    /**
     * Inflated once and reused, so the grid, adapter and visibility state survive the fragment's
     * view being recreated.
     */
    private View contentView;

    public LocalFoldersFragment() {

    }

    /**
     * Used as the media query columns and also as the column names of the folder cursor, so
     * FolderAdapter reads folder rows under the media column names.
     */
    private final String[] projection = new String[] { Media._ID, "_data", "album_id" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.local_folders, container, false);
            initViews(contentView);
        }
        // The cached view may still be attached to the previous container; Android refuses to add
        // a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this tab becomes the visible one, the shared callback is told to hide its normal
        // actions.
        if (isVisibleToUser) {
            callback.hideNormalActions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.local_folders_title;
    }

    private void initViews(View view) {
        folderGrid = (GridView) view.findViewById(R.id.grid_album_view);
        OverScrollHelper.applyAbsListViewEdgeEffect(activity, folderGrid);
        int index = folderGrid.getLastVisiblePosition();
        folderGrid.getItemAtPosition(index);
        folderGrid.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor is the folder cursor, so "_data" here holds the folder path, which
                // has no trailing slash because it was cut before the last '/'.
                Cursor cursor = folderAdapter.getCursor();
                cursor.moveToPosition(position);
                SongQuery builder = new SongQuery();
                // set path
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // A slash is added before the selection is built, e.g. "/sdcard/Music" becomes
                // "/sdcard/Music/".
                if (!path.endsWith("/")) {
                    path += "/";
                }
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                builder.setSelection(SongViewHolder.getFolderSelection(activity, path));
                builder.setTitle(path);
                builder.setUri(uri);
                builder.setMode(2);
                // The detail popup is anchored to this fragment's root view at the top of the
                // screen.
                LocalDetailedInfoWindow pop = new LocalDetailedInfoWindow(activity, builder, contentView);
                pop.showAtLocation(contentView, Gravity.TOP, 0, 0);
            }
        });
        loadingView = view.findViewById(R.id.loading_view);
        sdcardView = (LinearLayout) view.findViewById(R.id.sdcard_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // With no card, only the sdcard view is shown; data is loaded later through
        // setStatus("mounted") or markLoaded.
        if (!MusicUtils.isSdCardMounted()) {
            setStatus("unmounted");
        }
    }

    /**
     * Toggles between the spinner and the grid, so exactly one of them is visible after each call.
     */
    private void showLoading(boolean isVisiable) {
        if (isVisiable) {
            loadingView.setVisibility(View.VISIBLE);
            folderGrid.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            folderGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The query and grouping run off the main thread; the result reaches the views only through
     * the handler, because views may be touched only on the main thread. Passing false keeps the
     * current grid on screen while it refreshes.
     */
    private void loadData(boolean isLoadingVisible) {
        showLoading(isLoadingVisible);
        new Thread(new Runnable() {
            public void run() {
                ContentResolver resolver = activity.getContentResolver();
                StringBuilder selection = new StringBuilder();
                // Keeps rows with a non-empty title that are flagged as music; the combined text
                // is then passed through MusicUtils.buildSelection.
                selection.append(Media.TITLE + " != ''");
                selection.append(" AND is_music=1");
                Cursor cursor = null;
                HashMap<String, List<Long>> folderMap = new HashMap<String, List<Long>>();
                try {
                    // Sorting by path descending fixes the order of ids inside each folder's list;
                    // folder order is lost later because the map is a HashMap.
                    cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, MusicUtils.buildSelection(activity, selection.toString()),
                            null, Media.DATA + " desc");
                    if (null != cursor && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String songPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                            if (!TextUtils.isEmpty(songPath)) {
                                // Rows whose path has no '/' or only a leading one (index 0, e.g.
                                // "/a.mp3") have no usable parent folder, so they are logged and
                                // skipped.
                                int index = songPath.lastIndexOf('/');
                                if (index <= 0) {
                                    Log.i("LocalFolderFragment", "[Error path!] <songPath=" + songPath + ">");
                                    continue;
                                }
                                // Example: "/sdcard/Music/a.mp3" has its last '/' at 13, giving
                                // the folder "/sdcard/Music".
                                String songParentPath = songPath.substring(0, index);
                                // The id is added to the folder's existing list, or a new
                                // one-element list is started, so every list in the map holds at
                                // least one id.
                                if (folderMap.containsKey(songParentPath)) {
                                    List<Long> songIds = folderMap.get(songParentPath);
                                    songIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
                                    folderMap.put(songParentPath, songIds);
                                } else {
                                    List<Long> songIds = new ArrayList<Long>();
                                    songIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
                                    folderMap.put(songParentPath, songIds);
                                }
                            }
                        }
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if the query or the
                    // loop throws.
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // An empty map gives a cursor with zero rows, which the handler shows as the empty
                // view.
                Cursor resCursor = buildFolderCursor(folderMap);
                Message msg = new Message();
                // This code must match the case in handleMessage, or the result is silently
                // dropped.
                msg.what = 769;
                msg.obj = resCursor;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // Rows hold the song count in "_id", the folder path in "_data" and the joined song ids in "album_id".
    private Cursor buildFolderCursor(HashMap<String, List<Long>> folderMap) {
        // One row per map entry. Example: "/sdcard/Music" mapped to [12, 3] becomes the row (2,
        // "/sdcard/Music", "12,3").
        MatrixCursor autoplaylistscursor = new MatrixCursor(projection);
        for (Map.Entry<String, List<Long>> entry : folderMap.entrySet()) {
            ArrayList<Object> row = new ArrayList<Object>(3);
            row.add(folderMap.get(entry.getKey()).size());
            row.add(entry.getKey());
            row.add(joinSongIds(folderMap.get(entry.getKey())));
            autoplaylistscursor.addRow(row);
        }
        return new MergeCursor(new Cursor[] { autoplaylistscursor });
    }

    /**
     * Puts commas only between ids: [5, 9, 14] gives "5,9,14", and an empty list gives "".
     */
    private String joinSongIds(List<Long> songListIds) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < songListIds.size(); i++) {
            sb.append(songListIds.get(i));
            if (i != songListIds.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of joinSongIds: "5,9,14" gives {5, 9, 14}. An empty string splits into one empty
     * element that Long.parseLong rejects, but rows built here always hold at least one id.
     */
    private long[] splitSongIds(String idsString) {
        String[] idsStrArr = idsString.split(",");
        long[] idsLongArr = new long[idsStrArr.length];
        for (int i = 0; i < idsStrArr.length; i++) {
            idsLongArr[i] = Long.parseLong(idsStrArr[i]);
        }
        return idsLongArr;
    }

    @Override
    public void setStatus(String status) {
        // "unmounted" and "shared" match in any case and leave only the sdcard view visible. Only
        // the exact string "mounted" hides it and reloads with the spinner; any other status
        // changes nothing.
        if (status.equalsIgnoreCase("unmounted") || status.equalsIgnoreCase("shared")) {
            Log.i("LocalFolderFragment", "[onReceive() <--- UNMOUNTED --->");
            sdcardView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            folderGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if ("mounted".equals(status)) {
            sdcardView.setVisibility(View.GONE);
            loadData(true);
        }
    }

    @Override
    public void onMediaChanged() {
        // Reloads without the spinner, so the current folders stay visible until the new cursor
        // arrives.
        loadData(false);
    }

    @Override
    public void markNeedsLoad() {
        super.markNeedsLoad();
        // Both checks are needed because this can run before initViews has created the grid or a
        // load has created the adapter; changeCursor(null) closes the old cursor.
        if (folderGrid != null) {
            folderGrid.setAdapter(null);
        }
        if (folderAdapter != null) {
            folderAdapter.changeCursor((Cursor) null);
        }
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        // Each time the tab is marked loaded, a fresh load runs with the spinner shown.
        loadData(true);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where handleMessage
     * updates the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 769:
                Log.i("LocalFolderFragment", "[loadData()] <---End--->");
                Cursor cursor = (Cursor) msg.obj;
                loadingView.setVisibility(View.GONE);
                // A null, closed or empty cursor hides the grid and shows the empty view.
                if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                    folderGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // changeCursor closes the previous cursor. The adapter is set on the grid
                    // again each time because markNeedsLoad may have removed it.
                    if (folderAdapter == null) {
                        folderAdapter = new FolderAdapter(activity, cursor);
                    } else {
                        folderAdapter.changeCursor(cursor);
                    }
                    folderGrid.setAdapter(folderAdapter);
                    folderGrid.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        };
    };

    class FolderAdapter extends CursorAdapter {
        private int dataColumn;

        private int idColumn;

        private int albumIdColumn;

        public FolderAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            initColumnIndexes(cursor);
        }

        /**
         * Indexes are read only from the constructor's cursor; cursors passed later to
         * changeCursor come from buildFolderCursor with the same columns, so the indexes stay
         * valid.
         */
        private void initColumnIndexes(Cursor cursor) {
            if (cursor != null) {
                dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
                idColumn = cursor.getColumnIndexOrThrow(Media._ID);
                albumIdColumn = cursor.getColumnIndexOrThrow(Media.ALBUM_ID);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Subviews are looked up once and kept in a holder on the view, so bindView does no
            // lookups.
            View v = View.inflate(context, R.layout.landscape_list_item_normal_play, null);
            FolderViewHolder vh = new FolderViewHolder();
            vh.titleView = (TextView) v.findViewById(R.id.line1);
            vh.countView = (TextView) v.findViewById(R.id.line2);
            vh.iconView = (ImageView) v.findViewById(R.id.icon);
            vh.playView = (ImageView) v.findViewById(R.id.play);
            vh.iconView.setBackgroundResource(R.color.transparent);
            v.setTag(vh);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final FolderViewHolder viewItem = (FolderViewHolder) view.getTag();
            String path = cursor.getString(dataColumn);
            // The trailing slash is removed first so the last segment is the folder name:
            // "/sdcard/Music/" gives "Music".
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String folderName = path.substring(path.lastIndexOf('/') + 1);
            viewItem.titleView.setText(folderName);
            // In the folder cursor the "_id" column holds the folder's song count, not a media id.
            long count = cursor.getLong(idColumn);
            String songCount = context.getString(R.string.folder_tracks_num, count);
            viewItem.countView.setText(songCount);
            viewItem.iconView.setImageResource(R.drawable.ic_filelist);
            viewItem.iconView.setBackgroundResource(R.drawable.transparent);
            // Read from the same "_id" column, so tid is the song count and the play check passes
            // only for folders with at least one song.
            final long tid = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));

            // Holds the comma-joined song ids; it is kept on the holder so the click handler reads
            // the row this view is currently bound to.
            viewItem.albumId = cursor.getString(albumIdColumn);
            viewItem.playView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (tid > 0) {
                        long[] songIds = splitSongIds(viewItem.albumId);
                        PlayProxy.playIds(mContext, songIds, 0, false);
                    }
                }
            });
        }

        class FolderViewHolder {
            TextView titleView;

            TextView countView;

            ImageView iconView;

            ImageView playView;

            String albumId;
        }
    }
}
