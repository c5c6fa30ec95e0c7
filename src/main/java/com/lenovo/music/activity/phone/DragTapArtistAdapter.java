/*
 * Binds an artist cursor (artist name, track count, _id) into list rows, each showing a circular
 * cover, a track-count line and a set of row actions: play all, open editor, add to playlist and
 * delete. newView builds a ViewHolder once per row and wires the shared click listeners. bindView
 * refills the holder and tags the action views with it, so a listener can read the row's song ids.
 * Column indexes and the section indexer are rebuilt from the cursor at construction and on each
 * swapCursor. Deletion runs on a worker thread and posts its result to a Handler, which shows a
 * toast.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;

/**
 * Passes empty from/to arrays to SimpleCursorAdapter, so the base class maps no columns and all
 * row content is set in bindView.
 */
public abstract class DragTapArtistAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private Activity activity;
    private MusicSectionIndexer sectionIndexer;
    private ImageLoadHelper imageLoader;
    private BitmapDisplayer imageDisplayer = null;

    /**
     * Cached by initColumnIndexes and refreshed whenever a non-null cursor arrives.
     */
    private int artistColumnIndex;

    private int trackCountColumnIndex;

    /**
     * Taken from the first inflated icon in newView, then applied to both loaded covers and the
     * placeholder in bindView.
     */
    private ImageView.ScaleType scaleType;

    /**
     * Set only by the constructor; bindView loads song ids only while it is 0.
     */
    private int scrollStatus = 0;

    private DragTapTouchListener touchListener;

    /**
     * Must be set before any row action is tapped, because every action listener first calls reset
     * on it.
     */
    public void setTouchListener(DragTapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public DragTapArtistAdapter(Context context, int layout, Cursor c, int scrollStatus) {
        // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
        super(context, layout, c, new String[] {}, new int[] {}, 2);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.imageLoader = new ImageLoadHelper(this.activity);
        this.imageDisplayer = new CircleBitmapDisplayer();
        this.scrollStatus = scrollStatus;
        initColumnIndexes(c);
    }
    
    /**
     * A null cursor leaves the cached indexes and the section indexer as they were; a cursor
     * without an artist or number_of_track column throws IllegalArgumentException.
     */
    private void initColumnIndexes(Cursor c) {
        if (c != null) {
            this.artistColumnIndex = c.getColumnIndexOrThrow("artist");
            this.trackCountColumnIndex = c.getColumnIndexOrThrow("number_of_track");
            initSectionIndexer(c);
        }
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Recomputes indexes for the incoming cursor only after the base class has installed it;
        // the old cursor is returned unclosed to the caller.
        Cursor old = super.swapCursor(c);
        initColumnIndexes(c);
        return old;
    }
    
    /**
     * Stored as the row view's tag and as the tag of the play, add and delete views; the artist
     * menu view is tagged with the row id instead.
     */
    class ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        private LeArrowView arrowView;
        private long[] songIds;

        private View playAllView;
        private View artistMenuView;
        private View addArtistView;
        private View deleteView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewItem = (ViewHolder) view.getTag();

        String artistName = cursor.getString(artistColumnIndex);
        // The localized label replaces unknown names here, so it is also what the cover lookup and
        // the delete dialog receive.
        if (MusicUtils.isUnknownName(artistName)) {
            artistName = activity.getString(R.string.unknown_artist_name);
        }
        viewItem.titleView.setText(artistName);
        int numsongs = cursor.getInt(trackCountColumnIndex);
        viewItem.subtitleView.setText(context.getString(R.string.artist_tracks_num, numsongs));
        long[] songIds = null;
        long tid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        // Only the artist name identifies a list artist photo; album and song are left blank.
        CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
        entry.setImageType(CoverManager.CoverType.LIST_ARTIST_PHOTO);
        entry.setArtistName(artistName);
        entry.setAlbumName("");
        entry.setSongName("");
        String imageUrl = CoverManager.getInstance(activity).buildImagePath(entry);

        if (!TextUtils.isEmpty(imageUrl) && new File(imageUrl).exists()) {
            imageUrl = "file://" + imageUrl;
            imageLoader.displayImage(viewItem.iconView, imageUrl, R.drawable.ic_singer_cover, this.scaleType, imageDisplayer);
        } else {
            viewItem.iconView.setScaleType(this.scaleType);
            viewItem.iconView.setImageResource(R.drawable.ic_singer_cover);
        }

        // Song ids are only queried while the list is not scrolling
        if (scrollStatus == 0 && tid > 0) {
            songIds = PlaylistUtils.getSongIdsForArtist(activity, tid);
        }
        // Assigned even when null, so a recycled holder never keeps the previous artist's ids.
        viewItem.songIds = songIds;

        viewItem.addArtistView.setTag(viewItem);
        viewItem.playAllView.setTag(viewItem);
        viewItem.deleteView.setTag(viewItem);
        viewItem.artistMenuView.setTag(tid);

        // With no mapped columns, the base bind fills in nothing further.
        super.bindView(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = super.newView(context, cursor, parent);
        ViewHolder viewItem = new ViewHolder();

        viewItem.titleView = (TextView) v.findViewById(R.id.line1);
        viewItem.subtitleView = (TextView) v.findViewById(R.id.line2);

        viewItem.iconView = (ImageView) v.findViewById(R.id.icon);
        // The icon is resized to the list photo dimensions for every newly inflated row.
        ViewGroup.LayoutParams iconParams = viewItem.iconView.getLayoutParams();
        int mListPhotoWidth = (int) activity.getResources().getDimension(R.dimen.list_photo_width);
        int mListPhotoHeight = (int) activity.getResources().getDimension(R.dimen.list_photo_height);
        iconParams.width = mListPhotoWidth;
        iconParams.height = mListPhotoHeight;
        viewItem.iconView.setLayoutParams(iconParams);
        viewItem.iconView.setBackgroundResource(R.color.transparent);
        viewItem.iconView.setVisibility(View.VISIBLE);
        // Only the first row's scale type is kept, so all rows share it.
        if (this.scaleType == null) {
            this.scaleType = viewItem.iconView.getScaleType();
        }

        viewItem.arrowView = (LeArrowView) v.findViewById(R.id.arrow_view);
        viewItem.arrowView.setVisibility(View.VISIBLE);
        viewItem.playAllView = v.findViewById(R.id.menu_play_all);
        viewItem.artistMenuView = v.findViewById(R.id.menu2);
        viewItem.deleteView = v.findViewById(R.id.menu4);

        viewItem.addArtistView = v.findViewById(R.id.menu_add_artist);

        viewItem.playAllView.setVisibility(View.VISIBLE);
        viewItem.playAllView.setOnClickListener(playAllListener);

        viewItem.artistMenuView.setVisibility(View.VISIBLE);
        viewItem.artistMenuView.setOnClickListener(artistClickListener);

        viewItem.deleteView.setVisibility(View.VISIBLE);
        viewItem.deleteView.setOnClickListener(deleteListener);

        viewItem.addArtistView.setVisibility(View.VISIBLE);
        viewItem.addArtistView.setOnClickListener(addToPlaylistListener);

        v.setTag(viewItem);

        return v;
    }

    /**
     * Plays the holder's ids from index 0; the ids are null if the row was bound while the list
     * was scrolling.
     */
    private View.OnClickListener playAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            touchListener.reset();
            ViewHolder viewItem = (ViewHolder) v.getTag();
            PlayProxy.playIds(activity, viewItem.songIds, 0, false);
        }
    };

    private View.OnClickListener artistClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            touchListener.reset();
            // The artist menu view carries the row _id as a Long, set in bindView.
            long id = (Long) v.getTag();

            // The bundle supplies uri, selection and order_by; the selection is passed through
            // buildSelection before the editor opens in artist mode.
            Bundle bundle = PlaylistUtils.getArtistTrackQuery(activity, id, null);
            Uri uri = (Uri) bundle.getParcelable("uri");
            String selection = bundle.getString("selection");
            selection = MusicUtils.buildSelection(activity, selection);
            String order = bundle.getString("order_by");

            PlaylistUtils.startLocalEdit(activity, uri, selection, order,
                    LocalEditActivity.FROM_ARTIST);
        }

    };

    private View.OnClickListener addToPlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            touchListener.reset();
            // Does nothing when the view carries no holder; otherwise the song ids travel as the
            // song_ids extra, with request code 519 for the result.
            ViewHolder viewItem = (ViewHolder) v.getTag();
            if (viewItem != null) {
                Bundle bundle = new Bundle();
                bundle.putLongArray("song_ids", viewItem.songIds);
                Intent intent = new Intent(activity, LocalPlaylistAddActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 519);
            }
        }

    };

    /**
     * A single instance serves every dialog, and setDeletion overwrites its name and ids on each
     * show, so confirming acts on the most recently opened row.
     */
    private DeleteCallback deleteCallback = this.new DeleteCallbackImpl();

    /**
     * Joins a dialog button listener with a setter that records what the positive button should
     * delete.
     */
    public abstract class DeleteCallback implements DialogInterface.OnClickListener {
        public abstract void setDeletion(String name, long[] ids);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            touchListener.reset();
            ViewHolder viewItem = (ViewHolder) v.getTag();

            showDeleteDialog(viewItem);
        }
    };

    private CommonDialog deleteDialog = null;


    private class DeleteCallbackImpl extends DeleteCallback {

        long[] ids;
        String name;

        @Override
        public void setDeletion(String name, long[] ids) {
            this.name = name;
            this.ids = ids;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button deletes; the negative button has its own dismiss listener.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // deleteTracks runs off the UI thread, and the toast text is sent through the
                // handler so it is shown on the handler's thread. Nothing is shown when no track
                // was deleted.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int count = PlaylistUtils.deleteTracks(activity, ids);
                        if (count > 0) {
                            String msgStr = activity.getString(R.string.local_artist_delete_success,
                                    name);
                            Message msg = new Message();
                            // 769 is the code handleMessage checks for the success toast.
                            msg.what = 769;
                            msg.obj = msgStr;
                            handler.sendMessage(msg);
                        }
                    }

                }).start();
            }
        }
    }

    private void showDeleteDialog(ViewHolder viewItem) {
        // Uses the displayed title, so unknown artists appear under their localized label in both
        // the callback and the message.
        String name = viewItem.titleView.getText().toString();

        deleteCallback.setDeletion(name, viewItem.songIds);
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(R.string.local_artist_delete_dialog_tip);
        builder.setIcon(MusicUtils.getDeleteDialogIcon());
        builder.setPositiveButton(activity.getResources().getString(R.string.dialog_ok_button_text), deleteCallback);
        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_cancel_button_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        String desc = activity.getString(R.string.local_artist_delete_dialog_desc, name);
        builder.setMessage(desc);
        // Each show replaces the reference with a new dialog, which can be dismissed by touching
        // outside it or with back.
        deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that
     * constructs the adapter, which must therefore have one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Messages with any other code, or with no text, are ignored.
            if (msg.what == 769) {
                if (msg.obj == null) {
                    return;
                } else {
                    ToastUtils.show(activity, (String) msg.obj);
                }
            }

        }
    };

    private void initSectionIndexer(Cursor c) {
        if (c == null) {
            sectionIndexer = null;
        } else {
            // The cursor must be a PinyinSortCursor, or this cast throws ClassCastException; its
            // section map and letters build the indexer.
            PinyinSortCursor c2 = (PinyinSortCursor) c;
            java.util.Map<String, Integer> sectionPostions = c2.getSectionIndex();
            String[] sectionLetters = c2.getSectionLetters();
            sectionIndexer = new MusicSectionIndexer(sectionPostions, sectionLetters);
        }
    }

    @Override
    public Object[] getSections() {
        // With no indexer, a single blank section is reported so fast scroll still has something
        // to show.
        if (sectionIndexer == null) {
            return new String[] {" "};
        } else {
            // Each indexer call is synchronized on the indexer instance itself.
            synchronized (sectionIndexer) {
                return sectionIndexer.getSections();
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // -1 means no position is known because no indexer exists.
        if (sectionIndexer == null) {
            return -1;
        } else {
            synchronized (sectionIndexer) {
                return sectionIndexer.getPositionForSection(section);
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // As above, -1 is returned until a cursor has built an indexer.
        if (sectionIndexer == null) {
            return -1;
        } else {
            synchronized (sectionIndexer) {
                return sectionIndexer.getSectionForPosition(position);
            }
        }
    }
}
