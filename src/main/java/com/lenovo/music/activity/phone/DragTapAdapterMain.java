/*
 * Cursor-backed song list adapter that shows title and artist rows, highlights the track the
 * player reports as current, and gives each row a menu of actions. newView builds a
 * SongItemViewHolder and wires the shared listeners once per row view. bindView then refreshes
 * text, colors, the play indicator and the tags those listeners read back, so the tag types set
 * there must match each listener's cast. Column indices, the cursor field and the section indexer
 * are refreshed through initColumnIndices and changeCursor. Subclasses supply the row offset,
 * playlist mode and playlist id.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;

abstract public class DragTapAdapterMain extends SimpleCursorAdapter implements SectionIndexer{

    private Activity activity;
    private ListView listView;
    /**
     * Kept apart from the superclass cursor so findPlayingPosition can scan it; changeCursor
     * replaces it only when the new cursor is a PinyinSortCursor.
     */
    private Cursor cursor;
    
    private int titleColumn;        // Column index for the title of the track
    private int artistColumn;  
    
    private int albumColumn;        // Column index for the album name
    /**
     * Holds the audio_id column, or _id when the cursor lacks audio_id; see initColumnIndices.
     */
    private int audioIdColumn;
    /**
     * Built only from a PinyinSortCursor; while null, the SectionIndexer methods return
     * placeholder values.
     */
    private MusicSectionIndexer sectionIndexer;
    /**
     * Handles the refresh action registered in registerRefreshReceiver by scrolling the list
     * toward the row of the player's current track.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cursor != null && !cursor.isClosed()) {
                int pos = findPlayingPosition(cursor);
                if (pos > -1) {
                    scrollToPosition(pos);
                }
            }
            refreshCurrentPosition(); // refresh the current ui
        }
    };
    
    /**
     * Each menu listener first resets the drag-tap touch listener, if one is set, before running
     * its action.
     */
    private View.OnClickListener addToPlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null){
                touchListener.reset();
            }
            // The tag is the row's audio id, which bindView sets as a Long; parsing its string
            // form also accepts a String tag.
            Long id = Long.parseLong(v.getTag().toString());
            Bundle bundle = new Bundle();
            long[] ids = new long[]{id};
            bundle.putLongArray("song_ids", ids);
            Intent intent = new Intent(activity, LocalPlaylistAddActivity.class);
            intent.putExtras(bundle);
            // 521 is the request code that the host activity receives back in onActivityResult.
            activity.startActivityForResult(intent, 521);
        }
    };
    
    private View.OnClickListener removeSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null){
                touchListener.reset();
            }
            // This cast works directly because bindView tags this view with cursor.getLong, which
            // autoboxes to Long.
            long songId = (Long) v.getTag();
            MusicProxy.addAudio(songId);
        }
    };
    private View.OnClickListener playNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null){
                touchListener.reset();
            }
            Long songId = Long.parseLong(v.getTag().toString());
            PlaylistUtils.playNext(activity, songId);
        }
    };
    private View.OnClickListener deleteMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (touchListener != null){
                touchListener.reset();
            }
            // The delete view is tagged with the whole holder rather than an id, so the dialog can
            // read both the song id and the shown title.
            SongItemViewHolder item = (SongItemViewHolder) view.getTag();
            showDeleteDialog(item);
        }
    };
    
    
    /**
     * One callback is shared by every row, and showDeleteDialog overwrites its song id before each
     * dialog. If several dialogs were opened, the positive button deletes the most recently set
     * id.
     */
    private ItemActionCallback deleteCallback = new DeleteConfirmListener(this);
    /**
     * This is a non-static inner class, so implementations are bound to an adapter instance;
     * setSongId must be called before the dialog using it is shown.
     */
    public abstract class ItemActionCallback implements DialogInterface.OnClickListener {
        public abstract void setSongId(long id);
    }
    
    private View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null){
                touchListener.reset();
            }
            Long songId = Long.parseLong(v.getTag().toString());
            boolean removed;
            // For the love playlist the dedicated removal helper is used; any other playlist id
            // goes through the generic removal with getPlaylistId.
            if (getPlaylistId() == PlaylistHelper.getLovePlaylistId(activity)) {
                removed = PlaylistHelper.removeSongFromLovePlaylist(activity, songId);
            } else {
                removed = PlaylistHelper.removeSongFromPlaylist(activity, songId, getPlaylistId());
            }
            
            if (removed == true) {
                // The plural count is 1 because each tap removes exactly one song.
                String toastString = MusicUtils.getPluralString(activity, R.plurals.local_edit_remove_songs, 1);
                ToastUtils.show(activity, toastString);
            }
        }
    };
    
    private View.OnClickListener addToQueueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchListener != null){
                touchListener.reset();
            }
            Long songId = Long.parseLong(v.getTag().toString());
            PlaylistUtils.addToQueue(activity, songId);
        }
    };
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
     * Background work such as DeleteSongsTask can therefore post toast text here to show it on
     * that thread.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 770 && msg.obj != null) {
                ToastUtils.show(activity, (String) msg.obj);
            }
        }
    };
    
    private DragTapTouchListener touchListener;  
    
    public DragTapAdapterMain(Context context, int layout, Cursor c, ListView list) {
        // The from and to arrays are empty, so the superclass maps no columns and all binding
        // happens in bindView. FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe content
        // changes on the cursor.
        super(context, layout, c, new String[] {}, new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);
        activity = (Activity) context;
        listView = list;
        // Indices must be resolved before any bind; a null cursor leaves every index at its
        // default of 0.
        initColumnIndices(c);
        cursor = c;
    }

    Activity getActivity() {
        return activity;
    }

    Handler getToastHandler() {
        return toastHandler;
    }

    /**
     * Throws IllegalArgumentException if title, artist or album is missing; only the id column has
     * a fallback.
     */
    private void initColumnIndices(Cursor c) {
        if (null != c) {
            titleColumn = c.getColumnIndexOrThrow("title");
            artistColumn = c.getColumnIndexOrThrow("artist");
            albumColumn = c.getColumnIndexOrThrow("album");
            try {
                audioIdColumn = c.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException exception) {
                audioIdColumn = c.getColumnIndexOrThrow("_id");
            } 
            // Section data exists only on PinyinSortCursor, so other cursors leave the indexer as
            // it was.
            if (c instanceof PinyinSortCursor) {
                createSectionIndexer(c);
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SongItemViewHolder vh = (SongItemViewHolder) view.getTag();
        long audioId = cursor.getLong(audioIdColumn);
        
        vh.getLine1().setText(cursor.getString(titleColumn));

        // Holds the artist string; unknown names are shown as a localized placeholder, while the
        // raw value still goes into the holder.
        String mimeType = cursor.getString(artistColumn);
        if (MusicUtils.isUnknownName(mimeType)) {   
            vh.getLine2().setText(R.string.unknown_artist_name);
        } else {
            vh.getLine2().setText(mimeType);
        }
        
        // Rebinds the arrow's touch handler on every bind, because recycled views would otherwise
        // report the previous row's position.
        bindTouchListener(cursor, vh);
        
        vh.setSongId(audioId);
        vh.setArtistName(mimeType);
        vh.setAlbumName(cursor.getString(albumColumn));
        vh.setSongName(cursor.getString(titleColumn));
        // Compares the row against the player's current audio id to choose highlight or normal
        // colors and to show or hide the play indicator.
        long id = MusicProxy.getAudioId();
        if (audioId == id) {
            vh.getLine1().setTextColor(context.getResources().getColor(R.color.list_item_line1_indicator_color));
            vh.getLine2().setTextColor(context.getResources().getColor(R.color.list_item_line2_indicator_color));
            vh.getPlayView().setVisibility(View.VISIBLE);
            if (MusicProxy.isPlaying()) {
                vh.getPlayView().startAnimations();
            } else {
                vh.getPlayView().startAnimations();
                vh.getPlayView().stopAnimations();
            }
        } else {
            vh.getLine1().setTextColor(context.getResources().getColor(R.color.list_item_line1_normal_color));
            vh.getLine2().setTextColor(context.getResources().getColor(R.color.list_item_line2_normal_color));
            vh.getPlayView().stopAnimations();
            vh.getPlayView().setVisibility(View.GONE);            
        }
        // The listeners wired in newView are shared and read the row identity only from these
        // tags, so the tags are reset on each bind.
        vh.getAddView().setTag(audioId);
        vh.getAddPlayListView().setTag(cursor.getLong(this.audioIdColumn));
        vh.getAddRingView().setTag(audioId);
        vh.getDeleteView().setTag(vh);
        vh.getRemoveView().setTag(audioId);
        vh.getSongInfoView().setTag(audioId);
        
        super.bindView(view, context, cursor);
    }
    
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    /**
     * Scrolls only when the current track is found in the cursor; it does not rebind or recolor
     * rows.
     */
    public void refreshCurrentPosition() {
        if (cursor != null && !cursor.isClosed()) {
            int pos = findPlayingPosition(cursor);
            if (pos > -1) {
                scrollToPosition(pos);
            }
        }
    }
    
    
    /**
     * Must be paired with unregisterRefreshReceiver; unregistering a receiver that was never
     * registered makes the platform throw IllegalArgumentException.
     */
    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.music.playerlistrefresh_action");
        activity.registerReceiver(refreshReceiver, filter);
    }
    
    public void unregisterRefreshReceiver() {
        activity.unregisterReceiver(refreshReceiver);
    }

    /**
     * Example: a playing row 4 gives refreshPosition 5. If the list shows positions 0 to 3, 5 is
     * outside that range, so the list takes focus and selects 5. If 5 is already visible, nothing
     * moves.
     */
    private void scrollToPosition(final int pos) {
        int refreshPosition = pos + 1;
        int fistVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();
        boolean isVisibale = refreshPosition >= fistVisibleIndex && refreshPosition <= lastVisibleIndex;
        if (!isVisibale) {
            listView.requestFocus();
            listView.setSelection(refreshPosition);
        }
    }

    
    /**
     * Called with the cursor position plus getColumnOffset when a finger lifts from a row's arrow.
     */
    public abstract void onDragTapped(int position);
    

    public void setTouchListener(DragTapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private void bindTouchListener(Cursor cursor, SongItemViewHolder vh) {
        // Captured at bind time; for example, cursor position 2 with offset 1 reports 3.
        final int position = cursor.getPosition() + getColumnOffset();
        vh.getArrow().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onDragTapped(position);
                }
                // Returning false leaves the event unconsumed, so other handlers of the arrow and
                // the list still receive it.
                return false;
            }

        });
        vh.getArrow().setTag(vh.getContextMenu());
    }
    
    /**
     * A linear scan that moves the shared cursor, leaving it on the match or past the last row.
     * Returns -1 for a null cursor, an empty cursor or no match.
     */
    private int findPlayingPosition(Cursor cur)  {
        int id = -1;
        if (null != cur) {
            long audioId = MusicProxy.getAudioId();
            cur.moveToFirst();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
                long cursorAudioId = cur.getLong(audioIdColumn);
                if (audioId == cursorAudioId) {
                    id = cur.getPosition();
                    break;
                }
            }
        }
        return id;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates the layout passed to the constructor.
        View view = super.newView(context, cursor, parent);
        SongItemViewHolder holder = new SongItemViewHolder();
        holder.setLine1((TextView)view.findViewById(R.id.line1));
        holder.setLine2((TextView)view.findViewById(R.id.line2));
        holder.setPlayView((FrameView)view.findViewById(R.id.play_indicator_frame));
        holder.setIcon((ImageView)view.findViewById(R.id.icon));
        holder.getIcon().setVisibility(View.GONE);
        holder.getIcon().setTag(Long.toString(cursor.getLong(audioIdColumn)));
        holder.getIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SongItemViewHolder holder = (SongItemViewHolder) v.getTag();
                if (holder != null && v instanceof ImageView) {
                    if (holder.isExpanded()) {
                        ((ImageView) v).setImageResource(R.drawable.track_item_unlike_sel);
                        PlaylistHelper.removeSongFromLovePlaylist(activity, holder.getSongId());
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.track_item_like_sel);
                        PlaylistHelper.addSongToLovePlaylist(activity, holder.getSongId());
                    }
                }
            }
            
        });
        
        holder.setArrow((LeArrowView)view.findViewById(R.id.arrow_view));
        holder.getArrow().setVisibility(View.VISIBLE);
        holder.setAddView(view.findViewById(R.id.menu1));
        holder.getAddView().setOnClickListener(addToPlaylistListener);
        holder.setAddPlayListView(view.findViewById(R.id.menu2));
        holder.getAddPlayListView().setOnClickListener(removeSongListener);
        holder.setAddRingView(view.findViewById(R.id.menu3));
        holder.getAddRingView().setOnClickListener(playNextListener);
        holder.setDeleteView(view.findViewById(R.id.menu4));
        holder.getDeleteView().setOnClickListener(deleteMenuListener);
        holder.setRemoveView(view.findViewById(R.id.menu5));
        holder.getRemoveView().setOnClickListener(favoriteListener);
        holder.setSongInfoView(view.findViewById(R.id.menu6));
        holder.getSongInfoView().setOnClickListener(addToQueueListener);
       
        // The common entries are always shown. Delete and remove are chosen by isPlaylistMode, so
        // the other one keeps the visibility set in the layout.
        holder.getAddView().setVisibility(View.VISIBLE);
        holder.getAddPlayListView().setVisibility(View.VISIBLE);
        holder.getAddRingView().setVisibility(View.VISIBLE);
        holder.getSongInfoView().setVisibility(View.VISIBLE);
        if (!isPlaylistMode()) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
        } else {
            holder.getRemoveView().setVisibility(View.VISIBLE);
        }
        // bindView and deleteMenuListener read this holder back from the tags.
        view.setTag(holder);
        
        return view;
    }
    
    private void showDeleteDialog(SongItemViewHolder vh) {
        // dlg starts as null, so a fresh dialog is built on every call.
        CommonDialog dlg = null;
        // Sets the shared callback's id before the dialog appears, so the positive button deletes
        // this row's song.
        deleteCallback.setSongId(vh.getSongId());
                
        if (null == dlg) {
            CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
            builder.setTitle(R.string.delete_progress_title);
            builder.setIcon(MusicUtils.getDeleteDialogIcon());
            builder.setPositiveButton(activity.getResources().getString(R.string.dialog_ok_button_text), deleteCallback);
            builder.setNegativeButton(activity.getResources().getString(R.string.dialog_cancel_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                    dialog.dismiss();
                                }
                            });

            // The message uses the title currently shown in the row's first line.
            String content = activity.getResources().getString(R.string.delete_one_song, vh.getLine1().getText().toString()); 
            builder.setMessage(content);
            dlg = builder.create();
            // Touching outside the dialog or pressing back dismisses it without deleting.
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCancelable(true);
        } 

        dlg.show();
    }
    
    /**
     * Builds the indexer from the cursor's precomputed section positions and letters; a non-null
     * cursor must be a PinyinSortCursor, or the cast throws ClassCastException.
     */
    private void createSectionIndexer(Cursor cursor) {
        if (null != cursor) {
            PinyinSortCursor pyCursor = (PinyinSortCursor) cursor;
            sectionIndexer = new MusicSectionIndexer(
                    pyCursor.getSectionIndex(),
                    pyCursor.getSectionLetters());
        } else {
            sectionIndexer = null;
        }
    }

    @Override
    public Object[] getSections() {
        if (null == sectionIndexer) {
            // Without an indexer, returns a single blank section rather than null or an empty
            // array.
            return new String[] { " " };
        } else {
            // Access is synchronized on the indexer object itself.
            synchronized (sectionIndexer) {
                return sectionIndexer.getSections();
            }
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (null == sectionIndexer) {
            // -1 signals that no section data is available.
            return -1;
        } else {
            synchronized (sectionIndexer) {
                return sectionIndexer.getPositionForSection(sectionIndex);
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (null == sectionIndexer) {
            return -1;
        } else {
            synchronized (sectionIndexer) {
                return sectionIndexer.getSectionForPosition(position);
            }
        }
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // Column indices are recomputed for every new cursor, but the local cursor field and the
        // indexer change only for a PinyinSortCursor.
        initColumnIndices(cursor);
        if (cursor instanceof PinyinSortCursor) {
            this.cursor = cursor;
            createSectionIndexer(cursor);
        }
        // Called last so the indices are ready when the superclass swaps in the new cursor, closes
        // the old one and notifies observers.
        super.changeCursor(cursor);
    }
    
    /**
     * Supplied by subclasses: the offset added to cursor positions, whether delete or remove is
     * shown, and the playlist that favoriteListener removes from.
     */
    public abstract int getColumnOffset();
    
    public abstract boolean isPlaylistMode();
    
    public abstract long getPlaylistId();
}
