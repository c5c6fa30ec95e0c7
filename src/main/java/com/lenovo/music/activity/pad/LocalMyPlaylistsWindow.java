/*
 * Popup that lists the device's playlists so that the songs of a SongQuery can be added to one of
 * them. The constructor sizes the window and wires the outside tap, the back key and the back
 * button to close. It then fills in the header and starts an AsyncQueryHandler query if the card
 * is mounted. A ContentObserver re-runs the query whenever playlists change. onQueryComplete
 * rebuilds the list with the love playlist first and refreshes MyPlayListAdapter; choosing an
 * entry adds the songs, shows a toast and calls close, which cancels the query, unregisters the
 * observer and dismisses the popup.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.entry.PlaylistSummary;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ToastManager;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMyPlaylistsWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    
    private PlaylistQueryHandler queryHandler;

    /**
     * Each playlist's stored name, trimmed, filled in the same loop as playlists.
     */
    private List<String> playlistNames = new ArrayList<String>();

    /**
     * Backing list for the adapter; grid positions index straight into it, and love playlists are
     * put at the front.
     */
    private List<PlaylistSummary> playlists = new ArrayList<PlaylistSummary>();
    
    private MyPlayListAdapter adapter;

    /**
     * Four columns so they line up with the four selected by the union in buildPlaylistQuery.
     * DATE_ADDED is aliased "count" so both halves share the column name that onQueryComplete
     * reads.
     */
    public static final String[] PROJECTION = new String[] { "distinct " + Playlists.NAME,
            Playlists._ID, Playlists.DATA, Playlists.DATE_ADDED + " as count" };
    
    private DetailedActionBar actionBar;
    
    private long[] songIds;
    
    /**
     * Set only while an add is running, so a click during the add is ignored.
     */
    private boolean adding;
    
    private View loadingView;
    
    private View detailedContent;
    
    private View contentView;
    
    private GridView listView;

    public LocalMyPlaylistsWindow(Context context, SongQuery info) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.local_window_detail, null);
        setContentView(contentView);
        // Full width; the height is the status bar height plus the title bar dimension, e.g. 25 px
        // + 56 px = 81 px.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        Rect frame = new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int height = (int) (statusBarHeight + context.getResources()
                .getDimension(R.dimen.title_bar_height));
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
        setBackgroundDrawable(dw);
        // A release to the left of the detail panel closes the popup. Returning true consumes
        // every touch on the root view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.findViewById(R.id.detailed_content).getLeft();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < width) {
                        close();
                    }
                }
                return true;
            }
        });
        // Only the back key is handled, by closing the popup; other keys are passed on.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean onKey = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    close();
                    onKey = true;
                }
                return onKey;
            }
        });
        // initContent must run first because the query path immediately shows or hides loadingView
        // and listView, which it looks up.
        initContent(info);
        refreshIfMounted();
        registerObserver();
    }
    
    private void initContent(SongQuery info){
    	songIds = info.getIds();
        detailedContent = contentView.findViewById(R.id.detailed_content);
        detailedContent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
        actionBar = (DetailedActionBar) contentView.findViewById(R.id.detailed_action_bar);
        actionBar.setTitle(info.getTitle());
        actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                close();
            }
        });
        loadingView = contentView.findViewById(R.id.loading_view);
        listView = (GridView) contentView.findViewById(R.id.grid_list_view);
        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        adapter = new MyPlayListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Re-queries without the spinner whenever the playlist provider reports a change.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            queryPlaylists(false);
        }
    };
    
    private void registerObserver(){
    	// Passing true also reports changes under child URIs of the playlists URI.
    	context.getContentResolver().registerContentObserver(Playlists.EXTERNAL_CONTENT_URI, true, contentObserver);
    }
    
    /**
     * Cancelling token 518 stops a pending query from filling the list after closing, and
     * unregistering drops the observer. Closing through here instead of calling dismiss alone does
     * both.
     */
    private void close(){
    	if(listView != null){
    		listView.setAdapter(null);
    	}
    	if(queryHandler != null){
    		queryHandler.cancelOperation(518);
    	}
        context.getContentResolver().unregisterContentObserver(contentObserver);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes playlists, which is the same list the adapter shows.
        if (!adding) {
            addToPlaylist(playlists.get(position).getId(), songIds);
            close();
        }
    }

    private void addToPlaylist(final long playlistId, final long[] ids) {
        adding = true;
        showAddResult(playlistId, ids);
        adding = false;
    }
    
    private void showAddResult(long playlistId, long[] ids) {
        // A result of zero or less with a non-empty id array is shown as a duplicate add. Null ids
        // leave toastMsg null, and an empty array takes the success branch.
        int num = PlaylistHelper.addSongsToPlaylist(context, playlistId, ids);
        
        String toastMsg = null; 
        if (ids != null) {
            if (num <= 0 & ids.length > 0) {
                toastMsg = context.getResources().getString(R.string.toast_duplicated_add_to_playlist);
            } else {
                String playlistName;
                // The love playlist is shown under its localized title, whether it is found by id
                // or by the reserved stored name.
                if (playlistId == PlaylistHelper.getLovePlaylistId(context)) {
                    playlistName = context.getResources().getString(R.string.local_music_lovelist);
                } else {
                    playlistName = PlaylistUtils.getPlaylistName(context, playlistId);
                    if (!TextUtils.isEmpty(playlistName) && playlistName
                            .equals("LenovoLovestPlaylistForMusic201206120432")) {
                        // A playlist stored under the reserved favourites name is shown as the love list
                        playlistName = context.getResources().getString(R.string.local_music_lovelist);
                    }
                }
                // With no name found, toastMsg stays null.
                if (!TextUtils.isEmpty(playlistName)) {
                    toastMsg = context.getResources().getString(R.string.toast_add_to_playlist)
                            + playlistName;
                }
            }
        }
        ToastManager.getInstance().showToast(context, toastMsg);
    }

    private void refreshIfMounted() {
        // When the card is unmounted no query runs and the list stays empty.
        if (MusicUtils.isSdCardMounted()) {
            queryPlaylists(true);
        }
    }
    
    private void queryPlaylists(boolean isLoadingVisiable) {
    	setLoadingVisible(isLoadingVisiable);
    	
        // A pending query with the same token is cancelled so only the newest result fills the
        // list; the handler is created once and then reused.
        if (queryHandler != null) {
            queryHandler.cancelOperation(518);
        } else {
            queryHandler = new PlaylistQueryHandler(context.getContentResolver());
        }
        Uri uri = Playlists.EXTERNAL_CONTENT_URI;
        queryHandler.startQuery(518, null, uri, PROJECTION, buildPlaylistQuery(context), null,
                Playlists._ID);
    }

    // Closes the provider's own where clause and unions in playlists with their music song counts.
    public static String buildPlaylistQuery(Context context) {
    	
    	// Links audio rows to the map rows of the outer query's current playlist, keeping music
    	// with non-empty titles; the text is then extended by MusicUtils.buildSelection.
    	String audioSelection = 
    			" audio" + "." + Media._ID + "=" + "audio_id and " +
		    	"playlist." + Playlists._ID + "=" + Playlists.Members.PLAYLIST_ID + " and " +
		    	"audio" + "." + Media.IS_MUSIC + '=' + "1 and " +
		    	"audio" + "." + Media.TITLE + " !=" + "'' ";
    	String finalSelection = MusicUtils.buildSelection(context,audioSelection);
    	
        
    	// Leaves out playlists whose _data contains "m3u8".
    	String lemusicFilter = " _data" + " not like " + "'%m3u8%'";
    	// The provider wraps the selection in its own WHERE (...), so the result reads "WHERE
    	// (1>2) union select ... and (1=1)" and then the ORDER BY. The always-false first half
    	// returns no rows, so every row comes from the union.
    	String selection = "1>2) union select " +
                        "playlist." + Playlists.NAME + ", " +
                        "playlist." + Playlists._ID + ", " + 
                        "playlist." + Playlists.DATA + ", " +
                        "(select count(*) from " + "(select distinct audio" + "." + Media._ID + " from" 
                                + " audio_playlists_map" + ", " + "audio" + " where" + finalSelection 
                                + "))" + " as count " +
                        "from " + "audio_playlists" + " as playlist" +
                        " where " + lemusicFilter +
                        " and (1=1";
    	Log.d("dd.w", "selection = "+ selection);
        return selection;
    }

    /**
     * A playlist counts as love if its id equals the queried love playlist id, or its trimmed name
     * equals the reserved name ignoring case.
     */
    private boolean isLovePlaylist(long id, String playListName) {
        return id == PlaylistUtils.queryLovePlaylistId(context)
                || (!TextUtils.isEmpty(playListName) && "LenovoLovestPlaylistForMusic201206120432"
                        .equalsIgnoreCase(playListName.trim()));
    }

    public class MyPlayListAdapter extends BaseAdapter {
        public MyPlayListAdapter() {
        }

        public Object getItem(int position) {
            return this.getPlaylistEntry(position);
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        public PlaylistSummary getPlaylistEntry(int position) {
            // A negative position gives null instead of an index error.
            return (position >= 0) ? playlists.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, not the playlist id; onItemClick looks the id up in
            // playlists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistSummary mLocalPlaylistEntry = playlists.get(position);
            PlaylistViewHolder mViewHolder;
            // Recycled views reuse their holder; only new views look up subviews and hide delete
            // and edit, which stay hidden afterwards.
            if (convertView != null) {
                mViewHolder = (PlaylistViewHolder) convertView.getTag();
            } else {
            	convertView = View.inflate(context, R.layout.my_play_item, null);
            	mViewHolder = new PlaylistViewHolder();
                mViewHolder.titleView = (TextView) convertView.findViewById(R.id.TextViewline1);
                mViewHolder.subtitleView = (TextView) convertView.findViewById(R.id.TextViewline2);
                mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon);
                mViewHolder.playButton = (ImageView)convertView.findViewById(R.id.play);
                mViewHolder.deleteButton = (ImageView)convertView.findViewById(R.id.list_item_delete);
                mViewHolder.editButton = (ImageView)convertView.findViewById(R.id.list_item_edit);
                mViewHolder.deleteButton.setVisibility(View.GONE);
                mViewHolder.editButton.setVisibility(View.GONE);
                convertView.setTag(mViewHolder);
            }
            // The play button is hidden again on every bind, whether the view is new or recycled.
            mViewHolder.playButton.setVisibility(View.GONE);
        	String songName = mLocalPlaylistEntry.getName();
            mViewHolder.titleView.setText(songName);
            
            int songCount = mLocalPlaylistEntry.getSongCount();
            String songFolderCount = context.getString(R.string.folder_tracks_num, songCount);
            mViewHolder.subtitleView.setText(songFolderCount);
            
            if (mLocalPlaylistEntry.isMyLove()) {
                mViewHolder.iconView.setImageResource(R.drawable.ic_favorite);
            } else {
                mViewHolder.iconView.setImageResource(R.drawable.pad_default_cover);
            }
            return convertView;
        }

        class PlaylistViewHolder {
            TextView titleView;

            TextView subtitleView;
            
            ImageView iconView;

            ImageView playButton;

            ImageView deleteButton;

            ImageView editButton;
        }
    }

    public class PlaylistQueryHandler extends AsyncQueryHandler {
        public PlaylistQueryHandler(ContentResolver cr) {
            super(cr);

        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            
            // The spinner is hidden on every result. A null, closed or empty cursor returns early
            // and leaves the previous entries in place.
            setLoadingVisible(false);

            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            playlists.clear();
            playlistNames.clear();
            
            int mIdIndex = 0, mNameIndex = 0, mCountIndex = 0 , mDataIndex = 0;
            while (cursor.moveToNext()) {
                PlaylistSummary mLocalPlaylistEntry = new PlaylistSummary();
                // Column indexes are looked up again for each row; they are the same each time.
                mIdIndex = cursor.getColumnIndexOrThrow(Playlists._ID);
                mNameIndex = cursor.getColumnIndexOrThrow(Playlists.NAME);
                mCountIndex = cursor.getColumnIndexOrThrow("count");
                mDataIndex = cursor.getColumnIndexOrThrow(Playlists.DATA);

                long id = cursor.getLong(mIdIndex);
                String data = cursor.getString(mDataIndex);
                
                String name = cursor.getString(cursor.getColumnIndexOrThrow(Playlists.NAME));
                String realPlaylistName = cursor.getString(mNameIndex);
                int songCount = cursor.getInt(mCountIndex);
                String playlistName;
                boolean isLove = false;
                // For a love playlist the stored name is replaced by the localized love list title
                // and the entry is flagged.
                if (isLovePlaylist(id, realPlaylistName)) {
                	playlistName = context.getString(R.string.local_music_lovelist);
                	isLove = true;
                } else {
                	playlistName = cursor.getString(mNameIndex);
                }
                playlistNames.add(name.trim());
                mLocalPlaylistEntry.setData(data);
                mLocalPlaylistEntry.setId(id);
                mLocalPlaylistEntry.setName(playlistName);
                mLocalPlaylistEntry.setSongCount(songCount);
                mLocalPlaylistEntry.setMyLove(isLove);
                // Love entries go to index 0, so they are listed before all others.
                if (isLovePlaylist(id, realPlaylistName)) {
                    playlists.add(0, mLocalPlaylistEntry);
                } else {
                	playlists.add(mLocalPlaylistEntry);
                }
            }
            // The adapter is refreshed from the rebuilt list, and the cursor is then closed here
            // because this handler owns it once the query completes.
            adapter.notifyDataSetChanged();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    /**
     * Toggles between the spinner and the grid, so exactly one of them is visible after each call.
     */
    private void setLoadingVisible(boolean isLoadingVisiable){
    	if(isLoadingVisiable){
    		loadingView.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
    	}else{
    		loadingView.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    	}
    }
}
