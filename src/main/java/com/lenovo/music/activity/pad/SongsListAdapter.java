/*
 * Binds a cursor of songs to rows in which tapping the arrow opens an action menu for that song.
 * Only one row is selected at a time; clickedItem and clickedItemId track it, and every menu
 * action works on clickedItemId. bindView reopens the menu on whichever row shows the selected id,
 * so the selection survives row recycling. In mode 4 the delete action removes the song from
 * playlist playlistId without asking, and in any other mode it deletes the song after a
 * confirmation. setParentView and setPlaylistId supply the anchor view and playlist those actions
 * need.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.ToastManager;

public class SongsListAdapter extends ListAdapter {
	private int mode;
	private Context context;
	private View mainView;
	private long playlistId;
	private SongViewHolder clickedItem = null;
	/**
	 * A value of -1 means no row is selected.
	 */
	private long clickedItemId = -1;
	
	public SongsListAdapter(Context context, int layout, Cursor c, int mode) {
		super(context, layout, c);
		this.context = context;
		this.mode = mode;
		clickedItem = null;
		clickedItemId = -1;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SongViewHolder holder = SongViewHolder.from(view);
		holder.bind(cursor, idColumn, titleColumn, artistColumn, albumColumn);
		// A matching row gets its menu back without animation, and every other row hides its menu,
		// since a recycled view may still be showing one.
		if (clickedItemId == holder.getSongId()) {
			selectItem(view, false);
		}else {
			holder.hideMenu();
		}
		super.bindView(view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The listeners are shared by all rows and act on the current selection, not on the view
		// that was clicked.
		final SongViewHolder holder = new SongViewHolder(this.context, mode);
		holder.getArrowButton().setOnClickListener(itemClickListener);
		holder.getAddToPlaylistButton().setOnClickListener(addToPlaylistListener);
		holder.getAddToQueueButton().setOnClickListener(addToQueueListener);
		holder.getDeleteButton().setOnClickListener(actionListener);
		holder.getBackButton().setOnClickListener(clearSelectionListener);
		return holder.getView();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectItem(v, true);
		}
	};
	
	private View.OnClickListener clearSelectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			clearSelection();
		}
	};
	
	private View.OnClickListener addToPlaylistListener = new View.OnClickListener() {
		public void onClick(View v) {
			SongQuery query = new SongQuery();
			query.setTitle(context.getResources().getString(R.string.nav_item_2));
			query.setIds(new long[] { clickedItemId });
			LocalMyPlaylistsWindow pop = new LocalMyPlaylistsWindow(context,query);
			pop.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
		}
	};
	
	private View.OnClickListener addToQueueListener = new View.OnClickListener() {
		public void onClick(View v) {
			MusicProxy.addAudio(clickedItemId);
			ToastManager.getInstance().showQuantityToast(context, R.plurals.add_songs_to_queue, 1);
		}
	};
	
	private View.OnClickListener actionListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Removing from the love playlist goes through its own helper; all other playlists are
			// handled by id.
			if (4 == mode) {
				if (playlistId == PlaylistHelper.getLovePlaylistId(context)) {
					PlaylistHelper.removeSongFromLovePlaylist(context, clickedItemId);
				}else {
					PlaylistHelper.removeSongFromPlaylist(context, clickedItemId, playlistId);
				}
				ToastManager.getInstance().showQuantityToast(context, R.plurals.local_edit_remove_songs, 1);
			} else {
				PlaylistUtils.showConfirmDialog(context, clickedItem.getTitle(),deleteConfirmListener);
			}
		}
	};
	
	private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int button) {
			// BUTTON1 is the positive button. The toast appears only when deleteSongs reports at
			// least one deleted song.
			if (button == DialogInterface.BUTTON1) {
				long[] list = new long[1];
				list[0] = clickedItemId;
				int res = PlaylistUtils.deleteSongs(context, list);
				if (res > 0) {
					ToastManager.getInstance().showQuantityToast(context, R.plurals.local_edit_delete_songs, 1);
				}
			}
		}
	};

	/**
	 * Does nothing when no row is selected.
	 */
	public void clearSelection() {
		if (clickedItem != null) {
			clickedItemId = -1;
			clickedItem.hideMenu();
			clickedItem = null;
		}
	}

	/**
	 * The previous menu is closed first, so at most one stays open. The view's tag must be a
	 * SongViewHolder.
	 */
	public void selectItem(View v, boolean needAnim) {
		clearSelection();
		clickedItem = (SongViewHolder) v.getTag();
		clickedItemId = clickedItem.getSongId();
		clickedItem.showMenu(needAnim);
	}

	public void setParentView(View v){
		mainView = v;
	}
	
	public void setPlaylistId(long playlistId) {
		this.playlistId =playlistId;
	}
	
}
