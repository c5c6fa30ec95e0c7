/*
 * Lets the user pick an existing playlist, or create a new one, and adds to it the song ids passed
 * in the launching intent's "song_ids" extra. onCreate reads the ids, builds the header preview,
 * starts the asynchronous playlist query and registers a storage receiver. The preview is either
 * the single song's title, artist and cover, or a grid filled by a worker thread with up to nine
 * round album covers. Choosing a playlist starts the add on its own thread and a flying-icon
 * animation toward the chosen row. The main-thread handler carries progress and result text back
 * from the worker threads, and the animation's end finishes the activity with that result.
 */
package com.lenovo.music.activity.phone;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistAddActivity extends ListActivity {
    /**
     * Columns of the MatrixCursor built in mergeFavoriteRow; their order must match the order in
     * which that method adds values to each row (name, id, data, count).
     */
    private final static String[] AUTO_PLAYLIST_PROJECTION = new String[] {
            MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.DATA, "count" };

    /**
     * The "distinct" prefix makes the provider's select distinct, and "date_added as count" names
     * the fourth column count. Because buildQuerySelection makes this first select return no rows,
     * the result keeps these column names while every row comes from the union select.
     */
    public final static String[] PLAYLIST_PROJECTION = new String[] {
            "distinct " + MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.DATA, "date_added as count"
    };
    private static final String TAG = "LocalPlaylistAddActivity";

    /**
     * Created on the first query result and reused afterwards; the header click listener reads its
     * cursor for the existing playlist names.
     */
    private PlaylistCursorAdapter playlistAdapter;

    /**
     * Ids from the launching intent; stays null when the intent has no extras, and then no preview
     * is built.
     */
    private long[] songIds;

    private PlaylistQueryHandler queryHandler;

    private Bundle resultBundle;

    /**
     * Set before an add starts and cleared when the worker thread returns; while true, list and
     * header taps do not start another add.
     */
    private boolean adding;

    private LeProgressDialog progressDialog;

    private int screenWidth;

    private int screenHeight;

    /**
     * The view that flies toward the chosen row; it is looked up in initScreenSize, which must run
     * before bindSongInfo uses it.
     */
    private ImageView drivingIcon = null;

    /**
     * Vertical distance in pixels from the preview icon to the middle of the target row, set in
     * animateToDrivingIcon and read by the animation.
     */
    private int drivingOffset = -1;

    private Context context;

    private LinearLayout gridContainer;

    private GridView playlistGrid;

    private int gridColumns = 2;

    private int gridHorizontalSpacing = 0;

    /**
     * Starts as the single-song cover size from resources; applyGridRow overwrites it with the
     * grid cell size when several songs are shown.
     */
    private int coverSize;

    private int gridVerticalSpacing = 0;

    /**
     * Filled by CoverLoaderThread and then handed to the grid adapter on the main thread when
     * MSG_SHOW_GRID arrives.
     */
    private List<Bitmap> coverBitmaps;

    public enum GridRow {
        ROW2, ROW3, ROW4,
    }

    private CoverLoaderThread coverThread;

    /**
     * Loads the covers for the grid preview off the main thread and then posts MSG_SHOW_GRID so
     * the grid is built on the main thread.
     */
    class CoverLoaderThread extends Thread {

        GridRow gridRow;

        public CoverLoaderThread(GridRow name) {
            this.gridRow = name;
        }

        /**
         * Adds one entry per song it can query, in song order, and a null entry where the song has
         * no decodable art. A song whose cursor lacks the album_art column throws
         * IllegalArgumentException, which skips its entry.
         */
        public void run() {
            int length = songIds.length;
            String picName = null;
            Cursor cursor = null;
            Bitmap bmp = null;
            // The grid shows at most nine covers, so with 12 songs only the first 9 are queried.
            if (length > 9) {

                length = 9;
            }
            for (int i = 0; i < length; i++) {
                try {
                    bmp = null;
                    cursor = PlaylistUtils.querySong(context, songIds[i]);

                    if (cursor != null && cursor.moveToFirst()) {

                        picName = cursor.getString(cursor.getColumnIndexOrThrow("album_art"));

                        try {
                            bmp = BitmapFactory.decodeFile(picName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (MusicUtils.isBitmapValid(bmp)) {
                            bmp = BitmapUtils.toRoundBitmap(bmp);
                        }
                    }
                    // Reached even when the cursor is empty, so that song still takes a grid cell
                    // with a null bitmap.
                    coverBitmaps.add(bmp);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Sent once, after all covers are loaded, so the grid adapter sees the finished list.
            handler.sendEmptyMessage(MSG_SHOW_GRID);
        }

    }

    /**
     * The order of steps matters: coverSize is read before bindSongInfo sizes the single-song
     * icon, and the song ids are read before initViews builds the preview from them.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        MusicUtils.adjustOrientation(this);
        MusicUtils.pushActivity(this);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_playlist_add_activity);
        coverSize = (int) this.getResources().getDimension(R.dimen.local_playlist_header_height);
        readSongIds(icicle);
        initViews();
        // The list adapter is only created when this asynchronous query completes.
        queryPlaylists();
        registerMediaReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // closeDesktopLrc runs 30 ms after resume instead of immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MusicProxy.closeDesktopLrc();
            }
        }, 30);
    }

    /**
     * The desktop lyrics check is delayed 150 ms so another activity of the app has time to resume
     * before it runs.
     */
    @Override
    protected void onPause() {
        showDesktopLrcIfBackground();
        super.onPause();
    }

    private void showDesktopLrcIfBackground() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Lyrics are shown again only when no tracked activity is resumed and this one is
                // not resumed either.
                if(!MusicUtils.isAnyActivityResumed() && !isResumed()) {
                    MusicProxy.showDesktopLrcIfPlaying();
                }
            }
        }, 150);
    }

    @Override
    protected void onDestroy() {
        unregisterMediaReceiver();
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header, which has its own click listener
        if (position != 0 && !adding) {
            // id is the playlist _id from the adapter's cursor; the animation runs alongside the
            // background add.
            addSongsInBackground(id, songIds);
            animateToDrivingIcon(v);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    /**
     * Sets up the title bar, the driving icon and screen size, the song preview and the list
     * header.
     */
    private void initViews() {
        TextView mToolBarTitleView = (TextView) findViewById(R.id.action_bar_title_text);
        gridContainer = (LinearLayout) findViewById(R.id.icons_grid_lay);
        mToolBarTitleView.setText(R.string.local_select_playlist_new);
        View mAddNewPlaylistView = findViewById(R.id.action_bar_slide_btn);
        mAddNewPlaylistView.setVisibility(View.GONE);
        View backView = findViewById(R.id.action_bar_back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // Must precede bindSongInfo, which sets images on the driving icon this call looks up.
        initScreenSize();
        bindSongInfo();

        View headerView = LayoutInflater.from(this).inflate(R.layout.local_addplaylist_header_view, null);

        // Added before any adapter is set; the list adapter is attached later in onQueryComplete,
        // so the header becomes list position 0.
        getListView().addHeaderView(headerView);
        getListView().setTextFilterEnabled(false);
        headerView.findViewById(R.id.local_add_head_image).setVisibility(View.VISIBLE);
        headerView.setOnClickListener(headerClickListener);
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            // Passes the names in the current list cursor to the creation dialog; this assumes the
            // playlist query has already produced the adapter.
            List<String> nameList = PlaylistHelper.getPlaylistNames(playlistAdapter.getCursor());

            PlaylistHelper.createPlaylist(LocalPlaylistAddActivity.this, nameList, new PlaylistHelper.PlaylistCallback() {
                @Override public void onSuccess(long playlistId, String playlistName) {
                    if (!adding) {
                        addSongsInBackground(playlistId, songIds);
                        // The icon flies toward the last visible row; the child index is the
                        // adapter position minus the first visible position, e.g. last 7 and first
                        // 4 gives child 3.
                        int index = getListView().getLastVisiblePosition();
                        if (index >= 0) {
                            // When no row is visible (a negative position), the header view that
                            // was tapped becomes the target instead.
                            View lastView = getListView().getChildAt(index - getListView().getFirstVisiblePosition());
                            animateToDrivingIcon(lastView);
                        } else {
                            animateToDrivingIcon(v);
                        }
                    }
                }

                @Override public void onFailure(long playlistId, String playlistName) {
                    ToastUtils.show(LocalPlaylistAddActivity.this, getResources().getString(R.string.local_playlist_create_error, playlistName));
                }

                @Override public void onCancel(long playlistId, String playlistName) {
                }
            });
        }
    };

    /**
     * Only the intent extras are read; the saved bundle is not used, so songIds stays null if the
     * intent has no extras.
     */
    private void readSongIds(Bundle icicle) {
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            songIds = getIntent().getExtras().getLongArray("song_ids");
        }
    }

    /**
     * Runs on the worker thread: performs the add, picks the toast text, and posts the outcome to
     * the main-thread handler.
     */
    private void addSongsToPlaylist(long playlistId, long[] songIds) {
        int result = PlaylistHelper.addSongsToPlaylist(this, playlistId, songIds);
        String toastMessage = null;
        if (songIds != null) {
            // A result of zero or less with at least one song means nothing was added, so the
            // duplicate message is used; e.g. result 0 with 3 songs gives that text, while result
            // 3 takes the name branch.
            if ((result > 0 ? false : true) & (songIds.length > 0 ? true : false)) {
                toastMessage = getResources().getString(R.string.toast_duplicated_add_to_playlist);
            } else {

                String playlistName;
                // The love playlist is shown under its localized title instead of its stored name.
                if (playlistId == PlaylistHelper.getLovePlaylistId(this)) {
                    playlistName = getResources().getString(R.string.local_music_lovelist);
                } else {
                    playlistName = PlaylistUtils.getPlaylistName(this, playlistId);
                    // A playlist whose stored name equals this fixed marker name is also shown as
                    // the love list.
                    if(!TextUtils.isEmpty(playlistName) && playlistName.equals("LenovoLovestPlaylistForMusic201206120432")){
                        playlistName = getResources().getString(R.string.local_music_lovelist);
                    }
                }
                if (!TextUtils.isEmpty(playlistName)) {
                    toastMessage = getResources().getString(R.string.toast_add_to_playlist) + playlistName;
                }
            }
        }

        // arg1 carries the add result and obj the boxed playlist id; the toast text goes in the
        // data bundle under "toastStr" only when there is text.
        Message message = new Message();
        message.what = MSG_ADD_PLAYLIST_FINISHED;
        message.arg1 = result;
        message.obj = playlistId;
        if (!TextUtils.isEmpty(toastMessage)) {
            Bundle bundle = new Bundle();
            bundle.putString("toastStr", toastMessage);
            message.setData(bundle);
        }
        handler.sendMessageDelayed(message, 10);
    }

    /**
     * Sets the flag and posts the progress dialog request before starting the worker thread, so
     * the dialog is requested on the main thread.
     */
    private void addSongsInBackground(final long playlistId, final long[] songIds) {
        adding = true;
        Message message = new Message();
        message.what = MSG_ADD_PLAYLIST_START;
        handler.sendMessage(message);
        // The named thread runs the add and clears the flag when it returns, whatever the result.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // adding is already true before the thread starts, so a second tap is ignored at
                // once.
                adding = true;
                addSongsToPlaylist(playlistId, songIds);
                adding = false;
            }
        }, "BATCH_ADD_SONGS_TO_PLAYLIST").start();
    }

    /**
     * Builds the header preview from the song ids: title, artist and cover for one song, or a
     * count tip and cover grid for several.
     */
    private void bindSongInfo() {

        if (songIds == null || songIds.length == 0) {
            return;
        }
        findViewById(R.id.info_view).setOnClickListener(null);
        TextView mLine1View = (TextView) findViewById(R.id.line1);
        TextView mLine2View = (TextView) findViewById(R.id.line2);
        ImageView mIconView = (ImageView) findViewById(R.id.icon);
        playlistGrid = (GridView) findViewById(R.id.icons_grid);
        // For a single song, the icon is sized to coverSize and both it and the driving icon get
        // the round cover, or default artwork when the file cannot be decoded.
        if (songIds.length == 1) {
            String songName = "";
            String artistName = "";
            Cursor cursor = null;
            try {
                cursor = PlaylistUtils.querySong(this, songIds[0]);
                if (cursor != null && cursor.moveToFirst()) {
                    songName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
                    artistName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
                    ViewGroup.LayoutParams lp = mIconView.getLayoutParams();
                    lp.height = coverSize;
                    lp.width = coverSize;
                    mIconView.setLayoutParams(lp);
                    Bitmap bmp = null;
                    String picName = cursor.getString(cursor.getColumnIndexOrThrow("album_art"));
                    try {
                        bmp = BitmapFactory.decodeFile(picName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MusicUtils.isBitmapValid(bmp)) {
                        bmp = BitmapUtils.toRoundBitmap(bmp);
                        mIconView.setImageBitmap(bmp);
                        drivingIcon.setImageBitmap(bmp);
                    } else {
                        mIconView.setImageResource(R.drawable.vibe_music_local_music_all_cover);
                        drivingIcon.setImageResource(R.drawable.ic_coverdefault_s);
                    }

                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (MusicUtils.isUnknownName(songName)) {
                songName = getString(R.string.online_hot_unknown_song);
            }
            if (MusicUtils.isUnknownName(artistName)) {
                artistName = getString(R.string.unknown_artist_name);
            }
            mLine1View.setText(songName);
            mLine2View.setText(artistName);
        } else {
            // For several songs the list icon is hidden and the grid is shown; a fresh list
            // receives the covers the loader thread adds.
            coverBitmaps = new ArrayList<Bitmap>();
            gridContainer.setVisibility(View.VISIBLE);
            playlistGrid.setVisibility(View.VISIBLE);
            String tipStr = MusicUtils.getPluralString(this, R.plurals.playlist_add_count_tip_new,
                    songIds.length);
            mLine1View.setText(tipStr);
            mLine2View.setVisibility(View.GONE);
            mIconView.setVisibility(View.GONE);
            // Only reached with two or more songs, so updateGridLayout never sees a length of 1.
            updateGridLayout(songIds.length);
        }
    }

    /**
     * Chooses the column count by song count: 2 to 4 songs give 2 columns, 5 to 8 give 3 columns,
     * and 9 or more give 3 columns with the ROW4 layout.
     */
    private void updateGridLayout(int length) {
        if (length > 1 && length < 5) {
            gridColumns = 2;
            applyGridRow(GridRow.ROW2);
        } else if (length > 4 && length < 9) {
            gridColumns = 3;
            applyGridRow(GridRow.ROW3);
        } else if (length >= 9) {
            gridColumns = 3;
            applyGridRow(GridRow.ROW4);
        }
    }

    /**
     * Sets cell size and spacing for the chosen row layout, applies them to the grid, then starts
     * the cover loader; ROW2 uses 1 px spacing, the others none.
     */
    private void applyGridRow(GridRow name) {

        switch (name) {
            case ROW2:
                gridHorizontalSpacing = 1;
                gridVerticalSpacing = 1;
                coverSize = (int) this.getResources().getDimension(R.dimen.icons_grid_item_width2);
                break;
            case ROW3:
                coverSize = (int) this.getResources().getDimension(R.dimen.icons_grid_item_width3);
                gridHorizontalSpacing = 0;
                gridVerticalSpacing =  0;

                break;
            case ROW4:
                coverSize = (int) this.getResources().getDimension(R.dimen.icons_grid_item_width3);
                gridHorizontalSpacing = 0;
                gridVerticalSpacing =  0;
                break;
            default:
                break;
        }
        playlistGrid.setNumColumns(gridColumns);
        playlistGrid.setVerticalSpacing(gridVerticalSpacing);
        playlistGrid.setHorizontalSpacing(gridHorizontalSpacing);
        // A new loader thread starts each time this runs, writing into the shared coverBitmaps
        // list.
        coverThread = new CoverLoaderThread(name);
        coverThread.start();
    }

    /**
     * Shows the loaded covers in the grid, one cell per list entry, reusing cell views through a
     * holder kept in the view tag.
     */
    private class AlbumGridAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);

        private List<Bitmap> bitmaps;

        public AlbumGridAdapter(Context context,List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return bitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap mBitmap =  bitmaps.get(position);
            GridItemHolder holder = null;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = inflater.inflate(R.layout.add_gird_item_layout, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.gtid_item_image);
                convertView.setTag(holder);
            }else{
                holder = (GridItemHolder) convertView.getTag();
            }
            // Each cell is sized to the current coverSize, which applyGridRow set before the
            // loader started.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
            // Null entries, added for songs without decodable art, get no bitmap set.
            if (mBitmap != null) {
                holder.imageView.setImageBitmap(mBitmap);
            }
            return convertView;
        }
        class GridItemHolder{
            ImageView imageView;
        }
    }

    /**
     * Builds a selection that unions every playlist with the number of distinct music
     * tracks it holds.
     */
    public static String buildQuerySelection(Context context){
        // Joins the audio table to the playlist map, counting only music with a non-empty title;
        // MusicUtils.buildSelection may extend this clause.
        String audioSelection = " audio._id=audio_id and playlist._id=playlist_id and audio.is_music=1 and audio.title !='' ";
        String finalSelection = MusicUtils.buildSelection(context, audioSelection);

        // Leaves out playlists whose data path contains m3u8.
        String lemusicFilter = " _data not like '%m3u8%'";

        // The string begins with "1>2)" and ends with "(1=1", so placed inside the parentheses
        // wrapped around a selection the first select matches no rows and the union select returns
        // each playlist with a correlated count of distinct matching audio ids.
        String selection = "1>2) union select playlist.name, playlist._id, playlist._data, (select count(*) from (select distinct audio._id from audio_playlists_map, audio where"
                + finalSelection
                + ")) as count from audio_playlists as playlist where "
                + lemusicFilter
                + " and (1=1";
        Log.d("dd.w", "selection = " + selection);

        return selection;
    }
    /**
     * Queries all external playlists, newest id first, through the async handler so the result
     * arrives in onQueryComplete.
     */
    private void queryPlaylists() {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String sort = "_id desc";

        // Cancels a query still pending under the same token before starting a new one; the
        // handler is created only on the first call.
        if (queryHandler != null) {
            queryHandler.cancelOperation(QUERY_TOKEN_PLAYLISTS);
        } else {
            queryHandler = new PlaylistQueryHandler(getContentResolver());
        }
        queryHandler.startQuery(QUERY_TOKEN_PLAYLISTS, null, uri, PLAYLIST_PROJECTION,
                buildQuerySelection(this) , null, sort);
    }

    /**
     * Copies the playlists into a new cursor with the favorite playlist moved to the top.
     */
    private Cursor mergeFavoriteRow(Cursor cursor) {
        // Rows are copied in cursor order except the love playlist row, which is held back and
        // inserted first; e.g. ids 7, 5 (love), 3 become 5, 7, 3.
        MatrixCursor autoplaylistscursor = new MatrixCursor(AUTO_PLAYLIST_PROJECTION);

        List<List<Object>> playlist = new ArrayList<List<Object>>();

        ArrayList<Object> favoriteRow = null;

        if(cursor != null){
            try {
                // An empty cursor skips the copy and falls through to return the original cursor
                // unchanged.
                if(cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ArrayList<Object> row = new ArrayList<Object>(PLAYLIST_PROJECTION.length);
                        row.add(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
                        final long playlistId = cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                        row.add(playlistId);
                        row.add(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATA)));
                        int songCount = cursor.getInt(cursor
                                .getColumnIndexOrThrow("count"));
                        row.add(songCount);
                        if (playlistId == PlaylistHelper.getLovePlaylistId(this)) {
                            favoriteRow = row;
                        } else {
                            playlist.add(row);
                        }
                    }


                    if (favoriteRow != null) {
                        playlist.add(0, favoriteRow);
                    }
                    for (List<Object> row : playlist) {
                        autoplaylistscursor.addRow(row);
                    }
                    // The original cursor is closed once its rows are copied, and the copy is
                    // returned wrapped in a single-cursor MergeCursor.
                    cursor.close();
                    return new MergeCursor(new Cursor[] {autoplaylistscursor});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached for a null or empty cursor, or after an exception during the copy.
        return cursor;
    }

    /**
     * Delivers the playlist query result on the thread that created the handler and pushes it into
     * the list adapter.
     */
    private class PlaylistQueryHandler extends AsyncQueryHandler {
        public PlaylistQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                Cursor resCursor = mergeFavoriteRow(cursor);
                // The first result creates the adapter with empty from and to arrays, since
                // bindView fills the rows itself.
                if (playlistAdapter == null) {
                    playlistAdapter = new PlaylistCursorAdapter(LocalPlaylistAddActivity.this,//
                            R.layout.list_item_for_double_line_mysongs, resCursor, new String[] {},//
                            new int[] {}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    getListView().setAdapter(playlistAdapter);
                } else {
                    // Later results replace the cursor; CursorAdapter.changeCursor closes the
                    // previous one.
                    playlistAdapter.changeCursor(resCursor);
                }
            }
        }
    }
    
    /**
     * Binds playlist rows manually: love playlist icon and title, stored name for the rest, and a
     * plural song count.
     */
    class PlaylistCursorAdapter extends SimpleCursorAdapter {

        private int idColumn;
        private int nameColumn;
        private int countColumn;

        public PlaylistCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, layout, cursor, from, to, flags);

            bindColumns(cursor);
        }

        /**
         * Column indices are cached once from the first cursor; later cursors from changeCursor
         * keep the same column order (name, id, data, count), so the cached indices stay valid.
         */
        private void bindColumns(Cursor cursor) {
            if (cursor != null) {
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
                nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
                countColumn = cursor.getColumnIndexOrThrow("count");
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PlaylistItemHolder vh = (PlaylistItemHolder) view.getTag();
            long playlistId = cursor.getLong(idColumn);

            // The love playlist is detected by id rather than by name.
            if (playlistId == PlaylistHelper.getLovePlaylistId(mContext)) {
                vh.titleView.setText(R.string.local_music_lovelist);
                vh.iconView.setImageResource(R.drawable.ic_mp_playlist_list_love);
            } else {
                vh.iconView.setImageResource(R.drawable.ic_mp_playlist_list);

                vh.titleView.setText(cursor.getString(nameColumn));
            }

            int songCount = cursor.getInt(countColumn);
            vh.countView.setText(MusicUtils.getPluralString(mContext, R.plurals.local_count_songs,
                    songCount));
            vh.countView.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the row from the layout passed to the constructor and stores a holder in its tag,
         * which bindView reads back.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);

            PlaylistItemHolder vh = new PlaylistItemHolder();

            vh.iconView = (ImageView) v.findViewById(R.id.icon);
            vh.iconView.setBackgroundResource(R.color.transparent);
            vh.titleView = (TextView) v.findViewById(R.id.line1);
            vh.countView = (TextView) v.findViewById(R.id.line2);

            v.setTag(vh);
            return v;
        }
        class PlaylistItemHolder {
            private TextView titleView;
            private TextView countView;
            private ImageView iconView;
        }
    }

    /**
     * Distinct codes: the query token for the async handler and the message codes posted to the
     * handler below.
     */
    private static final int QUERY_TOKEN_PLAYLISTS = 518;

    private static final int MSG_ADD_PLAYLIST_START = 770;
    private static final int MSG_ADD_PLAYLIST_FINISHED = 769;
    private static final int MSG_SHOW_GRID = 771;

    /**
     * Created on the main thread with the activity, so messages posted from the worker threads are
     * handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dismisses the progress dialog and stores any toast text as result_string; the
                // animation's end sends it back with the result.
                case MSG_ADD_PLAYLIST_FINISHED:
                    showProgressDialog(false);
                    if(msg.getData()!=null){
                        String toastStr = msg.getData().getString("toastStr");
                        if(!TextUtils.isEmpty(toastStr)){
                            resultBundle = new Bundle();
                            resultBundle.putString("result_string", toastStr);
                        }
                    }

                    break;
                case MSG_ADD_PLAYLIST_START:
                    showProgressDialog(true);
                    break;
                // Builds the grid adapter from the loaded covers and resets the driving icon to
                // the default cover.
                case MSG_SHOW_GRID:
                    Log.i("LocalPlaylistAddActivity","after MSG_SHOW_GRID setadapter ");
                    AlbumGridAdapter adapter = new AlbumGridAdapter(context,coverBitmaps);
                    playlistGrid.setAdapter(adapter);
                    drivingIcon.setImageResource(R.drawable.ic_coverdefault_s);
                    break;
            }
        };
    };

    /**
     * Places the driving icon at the preview icon's screen Y, then measures how far down the
     * target row's middle is.
     */
    private void animateToDrivingIcon(View v) {
        int[] posSrc = new int[2];
        ImageView mIconView = (ImageView) findViewById(R.id.icon);
        mIconView.getLocationOnScreen(posSrc);
        int mPosSrcY = posSrc[1];

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, posSrc[1], 0, 0);
        drivingIcon.setLayoutParams(lp);

        int[] posTarget = new int[2];
        v.getLocationOnScreen(posTarget);
        // Target top minus source top minus half the row height; e.g. source 300, target 900 and
        // height 120 give 900 - 300 - 60 = 540 pixels.
        drivingOffset = posTarget[1] - mPosSrcY - v.getMeasuredHeight() / 2;
        startDrivingAnimation(drivingIcon);
    }

    /**
     * Runs a 0-to-1 animation that spins, shrinks and moves the icon along an arc, then sets the
     * result and finishes the activity.
     */
    private void startDrivingAnimation(final ImageView iv) {
        iv.setPivotX(iv.getWidth() / 2.0f);
        iv.setPivotY(iv.getHeight() / 2.0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        int durationTime = 0;
        if (screenHeight > 0) {
            // Duration scales with the distance over the screen height; e.g. 540 px on a 1920 px
            // screen gives 2000 * 540 / 1920 = 562 ms.
            durationTime = 2000 * drivingOffset / screenHeight;
        }
        Log.d(TAG, "valueAnimiatorAnimation: mScreenH = " + screenHeight + ", mPreDrivingValue = "
                + drivingOffset + ", durationTime = " + durationTime);
        // A floor of 500 ms; e.g. 300 px on 1920 gives 312 ms, raised to 500, and a negative
        // distance is raised likewise.
        if (durationTime < 500) {
            durationTime = 500;
        }
        animator.setDuration(durationTime);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setStartDelay(100);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // The result carries the toast text only if the add has finished and stored it before
            // the animation ends; otherwise it is a bare RESULT_OK.
            @Override
            public void onAnimationEnd(Animator arg0) {
                drivingIcon.setVisibility(View.GONE);
                if (resultBundle != null) {
                    Intent intent = new Intent();
                    intent.putExtras(resultBundle);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        // Each frame rotates the icon by up to 60 degrees and moves it down by value times
        // drivingOffset.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int rotation = 60;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (value != 0) {
                    drivingIcon.setVisibility(View.VISIBLE);
                }
                iv.setRotation(rotation * value);
                // Scale tracks 1 - value until value reaches 0.7, then stays at the last scale
                // set.
                if (value < 0.7) {
                    iv.setScaleX(1.0f - value);
                    iv.setScaleY(1.0f - value);
                }
                iv.setTranslationY(drivingOffset * value);
                // This equals (screenWidth / 3) * sqrt(1 - (1 - value)^2), a quarter ellipse: with
                // a 1080 px width, value 0 gives 0, value 0.5 about 312 and value 1 gives 360.
                double x = Math.sqrt((1 - (Math.pow((drivingOffset - drivingOffset * value), 2) / Math.pow(drivingOffset, 2))) *
                        Math.pow(screenWidth / 3.0, 2));
                iv.setTranslationX((float) x);
            }
        });
        animator.start();
    }

    /**
     * Looks up the driving icon and reads the screen size cached on the application; when no width
     * is cached, it measures the display and caches both sizes.
     */
    private void initScreenSize() {
        drivingIcon = (ImageView) findViewById(R.id.driving_icon);
        screenWidth = ((MusicApp) getApplication()).getWidth();
        screenHeight = ((MusicApp) getApplication()).getHeight();
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ((MusicApp) getApplication()).setWidth(dm.widthPixels);
            ((MusicApp) getApplication()).setHeight(dm.heightPixels);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * Any showing dialog is always dismissed first, so a false argument only hides it and a true
     * one replaces it with a new one.
     */
    private void showProgressDialog(boolean show) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (show) {
            progressDialog = LeProgressDialog.create(this, R.string.progress_dialog_adding, false);

            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Listens for storage mount, unmount and eject broadcasts; these carry file: data, so the
     * filter needs the file scheme to match.
     */
    private void registerMediaReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, iFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * ignored here.
     */
    private void unregisterMediaReceiver() {
        try {
            unregisterReceiver(mediaReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Leaves the screen when the external storage is no longer mounted.
     */
    private void finishIfMediaUnmounted() {
        if (!MusicUtils.isSdCardMounted()) {
            onBackPressed();
        }
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = Environment.getExternalStorageState();
            LogHelper.info(TAG, "[onReceive()] <action="
                    + action + ", status = "
                    + status + ">");
            // Every listed action leads to the same check, so a mount broadcast while storage is
            // mounted changes nothing.
            finishIfMediaUnmounted();
        }
    };
}
