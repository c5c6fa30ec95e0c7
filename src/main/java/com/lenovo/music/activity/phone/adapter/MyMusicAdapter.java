/*
 * Turns a list of local playlists and a list of online playlists into one sectioned list: a local
 * group header, a "create playlist" row, the local rows, an online group header, then the online
 * rows. getItemViewType maps each position to one of these four row kinds, and getView and the
 * item click listener use the same toLocalIndex/toOnlineIndex arithmetic to find the backing
 * playlist. Local rows carry play-all, enqueue and delete buttons, and their shared click
 * listeners read the playlist or holder from the tag that getView set on each button. Clicks open
 * pages through the main activity's replacePage. The setters only swap the lists and do not call
 * notifyDataSetChanged themselves.
 */
package com.lenovo.music.activity.phone.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.entry.OnlinePlaylist;
import com.lenovo.music.localsource.localdata.entity.Playlist2;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.plugin.adsorbable.AdsorbableListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout for L local and O online playlists: position 0 is the local header, 1 is the create
 * row, 2..L+1 are local rows, L+2 is the online header, and L+3 onward are online rows.
 */
public class MyMusicAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by setLocalPlaylists rather than edited in place.
	 */
	private List<Playlist2> localPlaylists = new ArrayList<Playlist2>();

	private List<OnlinePlaylist> onlinePlaylists = new ArrayList<OnlinePlaylist>();

	private LayoutInflater inflater;

	/**
	 * Optional; when set, each row button calls reset() on it before acting.
	 */
	private DragTapTouchListener dragTapListener;

	private AdsorbableListView listView;

	/**
	 * item的类型需要分为我本地与我在线，并可以分别加上分组（一共需要四种类型的itemView）
	 * 
	 * @see BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// With online support disabled only three row kinds are declared; otherwise all four are.
		return !MusicApp.getAppEnvironment().isOnlineEnabled() ? 3 : 4;
	}

	/**
	 * @see BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// With 3 local playlists: position 0 gives 0, 1 gives 1, 2 to 4 give 2, 5 gives 0 (online
		// header), and 6 onward gives 3.
		if (position == 0) { // 本地分组header
			return 0;
		} else if (position == 1) {
			return 1;
		} else if (position < localPlaylists.size() + 2) {
			return 2;
		} else if (position == localPlaylists.size() + 2) {
			return 0;
		} else {
			return 3;
		}
	}

	Context context;

	/**
	 * The context is kept for resources, toasts and dialogs, and the list view gets this adapter's
	 * ItemClickListener for row taps.
	 */
	public MyMusicAdapter(Context context, AdsorbableListView listView) {
		this.context = context;
		this.listView = listView;
		this.listView.setAItemclicklistenerByNormal(new ItemClickListener());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置本地列表数据
	 * 
	 * @param data
	 */
	public void setLocalPlaylists(List<Playlist2> data) {
		// Copies the caller's elements into a fresh list, so later adds or removes on the caller's
		// list do not reach the adapter; null gives an empty list.
		final List<Playlist2> temp = new ArrayList<Playlist2>();
		if (null != data) {
			temp.addAll(data);
		}

		// The field is swapped to the new list before the old one is cleared, so the adapter never
		// points at a half-cleared list.
		final List<Playlist2> oldData = localPlaylists;
		localPlaylists = temp;
		// 释放原来的数据
		oldData.clear();
	}

	public void setOnlinePlaylists(List<OnlinePlaylist> data) {
		// Same copy-then-swap pattern as setLocalPlaylists.
		final List<OnlinePlaylist> temp = new ArrayList<OnlinePlaylist>();
		if (null != data) {
			temp.addAll(data);
		}
		final List<OnlinePlaylist> oldData = onlinePlaylists;
		onlinePlaylists = temp;
		// 释放原来的数据
		oldData.clear();
	}

	public void setDragTapListener(DragTapTouchListener dragTouchListener) {
		dragTapListener = dragTouchListener;
	}

	/**
	 * 释放当前使用的数据
	 */
	public void release() {
		// After release the inflater is null, so getView must not be asked to inflate new rows
		// afterwards.
		inflater = null;
		MusicUtils.clearList(localPlaylists);
		MusicUtils.clearList(onlinePlaylists);
	}

	@Override
	public int getCount() {
		// Returns 0 when the two lists hold 2 or fewer playlists in total. Otherwise, with 3 local
		// and 2 online playlists and online enabled, the count is 3 + 2 + 2 + 1 = 8, covering both
		// headers and the create row.
		return localPlaylists.size() + onlinePlaylists.size() <= 2 ? 0
				: localPlaylists.size()
						+ 2
						+ onlinePlaylists.size()
						+ (MusicApp.getAppEnvironment().isOnlineEnabled() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; clicks resolve playlists from the position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each case inflates its layout only when no recycled view is passed, and otherwise reuses
		// the ViewHolder stored in the view's tag.
		final int itemViewType = getItemViewType(position);
		ViewHolder viewItem = null;
		switch (itemViewType) {
		case 0:
			if (null == view) {
				view = inflater.inflate(R.layout.my_music_list_item_group,
						parent, false);
				viewItem = new ViewHolder();
				viewItem.groupTitle = (TextView) view
						.findViewById(R.id.my_music_group_title);
				view.setTag(viewItem);
				// Header rows are disabled.
				view.setEnabled(false);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}
			// Position 0 is the local header; the other header position, L+2, gets the online
			// title.
			if (position == 0) {
				viewItem.groupTitle.setText(context.getResources().getString(
						R.string.mymusic_local_list_text));
			} else {
				viewItem.groupTitle.setText(context.getResources().getString(
						R.string.mymusic_online_list_text));
			}
			break;
		case 1:
			if (null == view) {
				view = inflater.inflate(R.layout.local_playlist_header_view,
						parent, false);
				viewItem = new ViewHolder();

				// The create-playlist row only shows its add view; a tap on it is handled by
				// ItemClickListener.
				viewItem.addView = view
						.findViewById(R.id.item_drive_for_my_song_add);
				viewItem.addView.setVisibility(View.VISIBLE);

				view.setEnabled(true);
				view.setTag(viewItem);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}
			break;
		case 2:
			// Button listeners are attached once at inflation; the per-bind tags set below make a
			// recycled view act on the playlist it now shows.
			if (null == view) {
				view = inflater.inflate(
						R.layout.local_list_drag_tap_item_mysongs, parent,
						false);
				viewItem = new ViewHolder();

				viewItem.line1Text = (TextView) view.findViewById(R.id.line1);
				viewItem.line2Text = (TextView) view.findViewById(R.id.line2);
				viewItem.arrowView = (LeArrowView) view
						.findViewById(R.id.arrow_view);
				viewItem.arrowView.setVisibility(View.VISIBLE);

				viewItem.driveView = view
						.findViewById(R.id.item_drive_for_my_song);

				viewItem.playAllView = view.findViewById(R.id.menu_play_all);
				viewItem.playAllView.setVisibility(View.VISIBLE);
				viewItem.enqueueView = view.findViewById(R.id.menu2);
				viewItem.enqueueView.setVisibility(View.VISIBLE);
				viewItem.deleteMenuView = view.findViewById(R.id.menu5);
				viewItem.deleteMenuView.setVisibility(View.VISIBLE);
				viewItem.deleteText = (TextView) view
						.findViewById(R.id.play_list_delet);
				viewItem.deleteText.setText(context.getResources().getString(
						R.string.local_playlist_delete_menu_title));
				viewItem.deleteText.setVisibility(View.VISIBLE);

				viewItem.playAllView.setOnClickListener(playAllListener);
				viewItem.enqueueView.setOnClickListener(enqueueListener);
				viewItem.deleteMenuView.setOnClickListener(deleteClickListener);
				view.setEnabled(true);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}

			// toLocalIndex subtracts the two leading rows, so position 2 is local index 0.
			final Playlist2 playlist = localPlaylists
					.get(toLocalIndex(position));
			viewItem.playlist = playlist;
			viewItem.playAllView.setTag(playlist);
			viewItem.enqueueView.setTag(playlist);
			// The delete button is tagged with the whole holder so deleteClickListener can read
			// both the displayed name and the playlist.
			viewItem.deleteMenuView.setTag(viewItem);

			// True only for the last local row: with 3 local playlists that row is position 4, and
			// 4 - 1 == 3.
			if (position - 1 == localPlaylists.size()) {
				viewItem.driveView.setVisibility(View.GONE);
			} else {
				viewItem.driveView.setVisibility(View.VISIBLE);
			}
			String lineText1 = playlist.getName();

			// A playlist stored under this constant name is shown with the localized love-list
			// string and cannot be deleted; a playlist named like the record title also hides
			// delete. Every other row sets delete visible again, because a recycled view may have
			// had it hidden.
			if("LenovoLovestPlaylistForMusic201206120432".equals(playlist.getName())){
				lineText1 = context.getResources().getString(
						R.string.local_music_lovelist);
				viewItem.deleteMenuView.setVisibility(View.GONE);
			}else{
				if(lineText1.equals(context.getResources().getString(
						R.string.local_record_title))){
					viewItem.deleteMenuView.setVisibility(View.GONE);
				}else{
					viewItem.deleteMenuView.setVisibility(View.VISIBLE);
				}
			}

			viewItem.line1Text.setText(lineText1);
			viewItem.line1Text.setTextColor(context.getResources().getColor(
					R.color.list_item_line1_normal_color));
			viewItem.line2Text.setText(MusicUtils.getPluralString(context,
					R.plurals.mysong_list_count_songs, playlist.getSongCount()));
			viewItem.line2Text.setTextColor(context.getResources().getColor(
					R.color.list_item_line2_normal_color));
			// For a newly inflated view this is the first setTag, which is what lets later
			// recycling find the holder.
			view.setTag(viewItem);

			break;
		case 3:
			// Online rows have no action buttons; only their text and colours change per bind.
			if (null == view) {
				view = inflater.inflate(
						R.layout.list_item_for_double_line_mysongs, parent,
						false);
				viewItem = new ViewHolder();
				// 设置textView的颜色
				viewItem.line1Text = (TextView) view.findViewById(R.id.line1);
				viewItem.line1Text.setTextColor(context.getResources().getColor(
						R.color.list_item_line1_color));
				viewItem.line2Text = (TextView) view.findViewById(R.id.line2);
				viewItem.driveView = view
						.findViewById(R.id.item_drive_for_my_song);
				viewItem.driveView.setVisibility(View.VISIBLE);
				view.setEnabled(true);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}

			// toOnlineIndex removes the L+3 rows before the online section, so with 3 local
			// playlists position 6 is online index 0.
			final OnlinePlaylist onlinePlaylist = onlinePlaylists
					.get(toOnlineIndex(position));
			if (null != onlinePlaylist) {
				lineText1 = onlinePlaylist.getTitle();

				// Line two joins the play count, formatted with the song-count plural, and the
				// song count, formatted with the offline plural, separated by three spaces.
				final int mCount = onlinePlaylist.getPlayCount();
				final int offlineCount = onlinePlaylist.getSongCount();

				viewItem.line1Text.setText(lineText1);
				viewItem.line2Text.setText(MusicUtils.getPluralString(context,
						R.plurals.mysong_list_count_songs, mCount)
						+ "   "
						+ MusicUtils
								.getPluralString(
										context,
										R.plurals.mysong_onlineoff_count_songs,
										offlineCount));
				viewItem.line1Text.setTextColor(context.getResources().getColor(R.color.list_item_line1_normal_color));
				viewItem.line2Text.setTextColor(context.getResources().getColor(R.color.list_item_line2_normal_color));
				view.setTag(viewItem);
			}
			break;
		default:
			break;
		}
		return view;
	}

	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dispatches by row kind: the create row opens the creation dialog, and local and
			// online rows go to their handlers with section-relative indexes. Header taps do
			// nothing.
			if (getItemViewType(position) == 1) {
				showCreatePlaylistDialog();
			} else if (getItemViewType(position) == 2) {
				onLocalItemClick(toLocalIndex(position), id);
			} else if (getItemViewType(position) == 3) {
				onOnlineItemClick(toOnlineIndex(position));
			}
		}
	}

	private OnClickListener playAllListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// reset() on the drag/tap listener runs before the action is handled.
			if (dragTapListener != null) {
				dragTapListener.reset();
			}

			long[] ids = null;
			final Playlist2 playlist = (Playlist2) v.getTag();
			if (playlist != null) {
				// A playlist with id -999 supplies its song ids from the object itself; any other
				// id is looked up through PlaylistUtils.
				if (playlist.getId() == -999L) {
					ids = playlist.getSongIdArray();
				} else {
					// 通过列表id取出歌曲id
					ids = PlaylistUtils.getPlaylistSongIds(context,
							playlist.getId());
				}
				// An empty or missing id list shows a toast instead of starting playback.
				if (null == ids || ids.length == 0) {
					ToastUtils.showToast(context,
							R.string.local_play_list_my_songs);
				} else {
					// Starts playback of all ids from index 0.
					PlayProxy.playIds(context, ids, 0, false);
				}
			}
		}
	};

	private OnClickListener enqueueListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dragTapListener != null) {
				dragTapListener.reset();
			}

			long[] ids = null;
			final Playlist2 playlist = (Playlist2) v.getTag();
			if (playlist != null) {
				if (playlist.getId() == -999L) {
					ids = playlist.getSongIdArray();
				} else {
					ids = PlaylistUtils.getPlaylistSongIds(context,
							playlist.getId());
				}
				if (null == ids || ids.length == 0) {
					ToastUtils.showToast(context,
							R.string.local_play_list_my_songs);
				} else {
					// Appends the ids to the play queue instead of replacing it.
					MusicProxy.addToQueue(ids, false);
				}
			}
		}
	};

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dragTapListener != null) {
				dragTapListener.reset();
			}
			// The tag is the ViewHolder set in getView, so the dialog text uses the name as
			// displayed, including the localized love-list name.
			ViewHolder holder = (ViewHolder) v.getTag();
			if (null != holder) {
				final String title = context
						.getString(R.string.local_playlist_delete_dialog_title);
				final String desc = context.getString(
						R.string.local_playlist_delete_dialog_desc,
						holder.line1Text.getText().toString());
				showDeleteDialog(holder, deleteListener, title, desc);
			}
		}
	};

	/**
	 * 删除列表点击事件
	 */
	private PlaylistDeleteListener deleteListener = new PlaylistDeleteListener() {

		// DialogInterface's onClick receives no playlist, so prepare stores the name and id here
		// first; since one instance is shared by all rows, the most recent prepare call decides
		// what gets deleted.
		private String playlistName;
		private long playlistId;

		@Override
		public void prepare(String name, long playlistId) {
			this.playlistName = name;
			this.playlistId = playlistId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button deletes, and the success toast appears only when at least
			// one row was removed.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				final int rowCount = PlaylistUtils.deletePlaylist(context,
						playlistId);
				if (rowCount > 0) {
					final String message = context.getString(
							R.string.local_playlist_delete_success,
							playlistName);
					ToastUtils.showToast(context, message);
				}
			}
		}
	};

	/**
	 * 删除列表的监听
	 */
	public abstract class PlaylistDeleteListener implements
			DialogInterface.OnClickListener {
		/**
		 * Must be called before the dialog using this listener is shown.
		 */
		public abstract void prepare(String name, long playlistId);
	}

	/**
	 * 显示删除列表对话框
	 * 
	 * @param holder
	 * @param listener
	 */
	private void showDeleteDialog(ViewHolder holder,
			PlaylistDeleteListener listener, String title, String desc) {
		// Does nothing for a holder without a bound playlist, so no dialog appears for it.
		if (null != holder && null != holder.playlist) {
			listener.prepare(holder.line1Text.getText().toString(),
					holder.playlist.getId());
			CommonDialog.CommonDialogBuilder mCommonBuilder = new CommonDialog.CommonDialogBuilder(
					context);
			mCommonBuilder.setTitle(title);
			mCommonBuilder.setIcon(MusicUtils.getDeleteDialogIcon());
			mCommonBuilder.setPositiveButton(
					context.getResources().getString(
							R.string.dialog_ok_button_text), listener);
			mCommonBuilder.setNegativeButton(
					context.getResources().getString(
							R.string.dialog_cancel_button_text),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mCommonBuilder.setMessage(desc);
			CommonDialog commonDialog = mCommonBuilder.create();
			// The dialog can be dismissed by back or by an outside touch, with no deletion.
			commonDialog.setCanceledOnTouchOutside(true);
			commonDialog.setCancelable(true);
			commonDialog.show();
		}
	}

	/**
	 * 减去本地分组头、创建列表行、本地列表以及在线分组头
	 * 
	 * @param viewPosition
	 * @return
	 */
	private int toOnlineIndex(int viewPosition) {
		// Positions up to and including the online header give -1; with 3 local playlists position
		// 6 gives 6 - 3 - 3 = 0.
		return viewPosition <= getLocalCount() + 2 ? -1 : viewPosition
				- getLocalCount() - 3;
	}

	/**
	 * 头部为本地分组、创建列表，这两行
	 * 
	 * @param viewPosition
	 * @return
	 */
	private int toLocalIndex(int viewPosition) {
		// Positions 0 and 1 give -1; position 2 gives local index 0.
		return viewPosition < 2 ? -1 : viewPosition - 2;
	}

	private void showCreatePlaylistDialog() {

		// Prevents a second creation dialog while one is already open.
		if (PlaylistHelper.isDialogShowing()) {
			return;
		}

		// The current local names are handed to PlaylistHelper, and a successful creation
		// immediately opens the new playlist's page.
		PlaylistHelper.createPlaylist(context, getLocalPlaylistNames(),
				new PlaylistHelper.PlaylistCallback() {

					@Override
					public void onSuccess(long id, String playlistName) {
						openLocalPlaylist(id, playlistName);
					}

					@Override
					public void onFailure(long id, String playlistName) {
						ToastUtils
								.showToast(
										context,
										context.getResources()
												.getString(
														R.string.local_playlist_create_error,
														playlistName));
					}

					@Override
					public void onCancel(long id, String playlistName) {
						// 取消
					}
				});
	}

	/**
	 * 点击本地列表item
	 * 
	 * @param position
	 *            已减去分组头
	 */
	private void onLocalItemClick(int position, long parentPosition) {
		final MainActivity activity = MusicApp.getMainActivity();
		// Indexes outside the local list are ignored.
		if (position < getLocalCount() && position >= 0) {
			Playlist2 playlist = localPlaylists.get(position);
			// The id -999 entry opens the record page and shows the play bar instead of a playlist
			// page.
			if (playlist.getId() == -999L) {
				activity.replacePage(MusicPageType.LOCAL_RECORD, null);// 显示自动录音页面
				activity.showPlayBar(true);
			} else {
				String playlistName = playlist.getName();
				// Uses the same name mapping as getView, so the opened page's title matches the
				// row text.
				if("LenovoLovestPlaylistForMusic201206120432".equals(playlist.getName())){
					playlistName = context.getResources().getString(
							R.string.local_music_lovelist);
				}
				openLocalPlaylist(playlist.getId(), playlistName);
			}
		}
	}

	/**
	 * 点击在线列表item
	 * 
	 * @param position
	 *            已减去分组头
	 */
	private void onOnlineItemClick(int position) {
		// Out-of-range indexes, including -1 from toOnlineIndex, return without action.
		if (position < 0 || position >= onlinePlaylists.size()) {
			return;
		}
		final MainActivity activity = MusicApp.getMainActivity();
		// The first online playlist opens the song-detail page with its songs passed in the
		// Bundle; null songs become an empty list so the page always receives one. The cast needs
		// getSongs to return an ArrayList.
		if (position == 0) {
			ArrayList<LeServerSongEntity> songs = (ArrayList<LeServerSongEntity>) onlinePlaylists
					.get(position).getSongs();
			if (songs == null) {
				songs = new ArrayList<LeServerSongEntity>();
			}
			final Bundle extras = new Bundle();
			extras.putParcelableArrayList("songs", songs);
			activity.replacePage(MusicPageType.MY_SONG_DETAIL, extras);
		} else {
			// The other online playlists carry their server entity in getExtra, and a null extra
			// is ignored.
			final LeServerPlaylistEntity playlist = (LeServerPlaylistEntity) onlinePlaylists
					.get(position).getExtra();
			if (null != playlist) {
				openOnlinePlaylist(playlist);
			}
		}
	}

	private int getLocalCount() {
		return localPlaylists.size();
	}

	private List<String> getLocalPlaylistNames() {
		final List<String> names = new ArrayList<String>();
		// Names are the stored names, not the localized display names.
		for (Playlist2 playlist : localPlaylists) {
			names.add(playlist.getName());
		}
		return names;
	}

	private void openLocalPlaylist(long id, String name) {
		final MainActivity activity = MusicApp.getMainActivity();
		final Bundle bundle = new Bundle();
		// The target page reads these two keys.
		bundle.putLong("playlist_id", id);
		bundle.putString("playlist_name", name);
		activity.replacePage(MusicPageType.LOCAL_PLAYIST_VIEW, bundle);
	}

	/**
	 * 进入口袋列表详情
	 * 
	 * @param playlist
	 */
	private void openOnlinePlaylist(LeServerPlaylistEntity playlist) {
		final MainActivity activity = MusicApp.getMainActivity();
		final Bundle bundle = new Bundle();
		// Passes the entity both as separate fields and as a Parcelable, and marks it as
		// collected.
		bundle.putString("playlistId", playlist.getId());
		bundle.putString("playlistName", playlist.getTitle());
		bundle.putString("playlistImage", playlist.getImgUrl());
		bundle.putParcelable("playlistEntity", playlist);
		bundle.putBoolean("isCollected", true);
		activity.replacePage(MusicPageType.ONLINE_PLAYLIST_DETAIL, bundle);
	}

	/**
	 * One holder class serves all four row kinds; each kind fills only the fields it uses.
	 */
	public class ViewHolder {
		private View playAllView;
		private View enqueueView;
		private View driveView;
		private View deleteMenuView;
		private View addView;
		private TextView line1Text;
		private TextView line2Text;
		private TextView groupTitle;
		private TextView deleteText;
		private Playlist2 playlist;

		private LeArrowView arrowView;
	}
}
