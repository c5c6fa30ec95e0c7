/*
 * Shows the device's playlists in a grid, with one extra trailing cell for creating a playlist,
 * and lets the user open, play, create, rename or delete them. loadPlaylists runs an
 * AsyncQueryHandler query whose hand-built selection returns each playlist's name, id, path and
 * song count. onQueryComplete then rebuilds playlistEntries and playlistNames and notifies the
 * adapter. A ContentObserver on the playlists URI reloads the grid, and a mount listener switches
 * to the storage view. Both are unregistered while the add-songs window is open and in onDestroy.
 * The editMode flag, toggled through the action bar callback, decides which buttons each cell
 * shows.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.MediaMountedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.entry.PlaylistSummary;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.pad.EmbeddedActionBar;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistsActivity extends FragmentActivity implements
		MediaMountedReceiver.MediaMountedListener {
	/**
	 * The "distinct" prefix in the first column makes the provider's SELECT a SELECT DISTINCT.
	 * Aliasing date_added as count gives the provider's half of the query the same column names as
	 * the union built in getPlaylistSelection, whose count column holds the real song count.
	 */
	public static final String[] playlistProjection = new String[] {
			"distinct " + MediaStore.Audio.Playlists.NAME,
			MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.DATA,
			"date_added as count" };

	/* my playlist list */
	private List<PlaylistSummary> playlistEntries = new ArrayList<PlaylistSummary>();
	/**
	 * Holds the trimmed stored names in query order, not in display order, and is handed to
	 * PlaylistHelper on create and rename. The fixed love-playlist name is appended before each of
	 * those calls and stays until the next query result clears the list.
	 */
	private List<String> playlistNames = new ArrayList<String>();

	private LinearLayout sdcardView;
	private GridView gridView;
	private PlaylistQueryHandler queryHandler;
	private View loadingView;

	private TextView emptyView;
	private EmbeddedActionBar actionBar;
	Context context;
	/**
	 * When true, playlist cells show delete and rename instead of play, and the create cell hides
	 * its icon and title.
	 */
	private boolean editMode = false;
	private MyPlayListAdapter playlistAdapter;

	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes the default content frame and inflates the layout straight into its parent, so
		// setContentView is never called. The findViewById calls in initViews still find the views
		// because they remain in the window.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		ViewGroup parent = (ViewGroup) content.getParent();
		parent.removeView(content);

		rootView = LayoutInflater.from(this).inflate(
				R.layout.local_playlist_activity, parent, true);
		context = this;

		initViews();
		// Without mounted storage no query runs, so the grid stays empty until a content change or
		// a refresh triggers loadPlaylists.
		loadIfStorageReady();
		registerListeners();
	}

	@Override
	protected void onDestroy() {
		unregisterListeners();
		super.onDestroy();
	}

	private void unregisterListeners() {
		MediaMountedReceiver.getInstance().removeListener(this);
		getContentResolver().unregisterContentObserver(mediaObserver);
	}

	private void initViews() {
		loadingView = findViewById(R.id.loading_view);
		actionBar = (EmbeddedActionBar) findViewById(R.id.actionbar_indicator);
		actionBar.showAction(1);
		actionBar.showAction(3);
		actionBar.setCallback(actionBarCallback);
		gridView = (GridView) findViewById(R.id.grid_list_view);
		// Puts the scrollbar on the left edge of the grid.
		gridView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		gridView.setOnItemClickListener(new GridViewItemClickListener());
		playlistAdapter = new MyPlayListAdapter();
		gridView.setAdapter(playlistAdapter);
		emptyView = (TextView) findViewById(R.id.empty_view);

		sdcardView = (LinearLayout) findViewById(R.id.sdcard_view);
		sdcardView.setVisibility(View.GONE);

		// Sets the starting visibility: the storage message when storage is unmounted or shared,
		// the grid otherwise.
		String status = Environment.getExternalStorageState();
		updateStorageState(status);
	}

	private void loadIfStorageReady() {
		if (MusicUtils.isSdCardMounted()) {
			loadPlaylists(true);
		}
	}

	/**
	 * With true, the grid is hidden behind the loading view. With false, the current grid stays
	 * visible while the reload runs, which the observer and refresh paths use. The handler is
	 * created lazily once and reused, with a cancel attempted before each new query, and results
	 * are sorted by _ID.
	 */
	private void loadPlaylists(boolean isLoadingVisiable) {
		showLoading(isLoadingVisiable);
		if (queryHandler != null) {
			queryHandler
					.cancelOperation(PlaylistQueryHandler.QUERY_MY_PLAYLIST);
		} else {
			queryHandler = new PlaylistQueryHandler(getContentResolver());
		}
		queryHandler.startQuery(0, null,
				Playlists.EXTERNAL_CONTENT_URI, playlistProjection,
				getPlaylistSelection(this), null, Playlists._ID);
	}

	/**
	 * Returns a selection that escapes into a union, relying on the provider wrapping the
	 * selection in parentheses. The generated SQL reads as WHERE (1>2) union select ... where
	 * _data not like '%m3u8%' and (1=1) ORDER BY _id. The first half never matches, so every row
	 * comes from the union, and the provider's closing parenthesis completes the trailing (1=1.
	 */
	public static String getPlaylistSelection(Context context) {
		// Joins audio to the playlist map and to the outer playlist alias, keeping only music rows
		// with a non-empty title. MusicUtils.buildSelection may add further conditions to this.
		String sGroupBy = " audio._id=audio_id and playlist._id=playlist_id and audio.is_music=1 and audio.title !='' ";

		String sGroupBy_local = MusicUtils.buildSelection(context, sGroupBy);

		// Playlists whose stored path contains m3u8 are left out of the grid.
		String lemusicFolder = " _data not like '%m3u8%'";

		// Closes the provider's own WHERE clause early and appends a union
		// that also counts the songs of each playlist.
		String sOrderBy_local = "1>2) union select "
				+ "playlist.name, playlist._id, playlist._data, (select count(*) from (select distinct audio._id from "
				+ "audio_playlists_map, audio where" + sGroupBy_local
				+ ")) as count from audio_playlists as playlist where "
				+ lemusicFolder + " and (1=1";

		return sOrderBy_local;

	}

	/**
	 * Runs the playlist query and fills the grid with the result.
	 */
	public class PlaylistQueryHandler extends AsyncQueryHandler {
		/**
		 * Token passed to cancelOperation before each new query.
		 */
		public static final int QUERY_MY_PLAYLIST = 518;

		public PlaylistQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// The loading view is hidden on every outcome, including a null or empty cursor.
			showLoading(false);
			// With no cursor, the previous entries and names stay as they were. Only the loading
			// view is hidden. With no rows, both lists are emptied.
			if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
				if (cursor != null && !cursor.isClosed()) {
					playlistEntries.clear();
					playlistNames.clear();
					playlistAdapter.notifyDataSetChanged();
					cursor.close();
				}
				return;
			}

			Log.i("MyPlaylistsActivity",
					"cursor+" + cursor.getCount());

			// Both lists are rebuilt from scratch, so playlists deleted since the last query
			// disappear.
			playlistEntries.clear();
			playlistNames.clear();
			Log.i("MyPlaylistsActivity", "mMyLocalPlayList.clear():");

			// Each row becomes one PlaylistSummary. The love playlist gets the localized title and
			// is inserted at index 0; other rows keep the _ID order. For example, rows with ids 3,
			// 5 (love) and 7 give entries [5, 3, 7], while playlistNames stays in row order [3, 5,
			// 7].
			while (cursor.moveToNext()) {
				PlaylistSummary mLocalPlaylistEntry = new PlaylistSummary();

				// The column names here must match the projection and the aliases in the union, or
				// getColumnIndexOrThrow throws.
				int mIdIndex = cursor
						.getColumnIndexOrThrow(Playlists._ID);
				int mNameIndex = cursor
						.getColumnIndexOrThrow(Playlists.NAME);
				int mCountIndex = cursor.getColumnIndexOrThrow("count");
				int mDataIndex = cursor.getColumnIndexOrThrow(Playlists.DATA);

				long id = cursor.getLong(mIdIndex);
				String playlistData = cursor.getString(mDataIndex);

				String namepl = cursor.getString(cursor
						.getColumnIndexOrThrow(Playlists.NAME));
				String realName = cursor.getString(mNameIndex);
				int songCount = cursor.getInt(mCountIndex);

				String name;
				boolean isMyLove = false;

				// The display name is replaced only for the love playlist. playlistNames below
				// keeps the stored name.
				if (isLovePlaylist(id, realName)) {
					name = getString(R.string.local_music_lovelist);

					isMyLove = true;
				} else {
					name = cursor.getString(mNameIndex);
				}

				playlistNames.add(namepl.trim());

				mLocalPlaylistEntry.setData(playlistData);
				mLocalPlaylistEntry.setId(id);
				mLocalPlaylistEntry.setName(name);
				mLocalPlaylistEntry.setSongCount(songCount);
				mLocalPlaylistEntry.setMyLove(isMyLove);

				if (isLovePlaylist(id, realName)) {
					playlistEntries.add(0, mLocalPlaylistEntry);
				} else {
					playlistEntries.add(mLocalPlaylistEntry);
				}
			}

			Log.i("MyPlaylistsActivity",
					"mMyLocalPlayList.size():" + playlistEntries.size());

			playlistAdapter.notifyDataSetChanged();

			// The cursor is closed here after use.
			if (!cursor.isClosed()) {
				cursor.close();
			}

		}
	}

	/**
	 * True when the id equals the stored love-playlist id, or when the name equals the fixed
	 * love-playlist string, ignoring case and surrounding spaces. A null or empty name can match
	 * only by id.
	 */
	private boolean isLovePlaylist(long id, String playlistName) {
		return id == PlaylistUtils.getLovePlaylistId(this)
				|| (!TextUtils.isEmpty(playlistName) && "LenovoLovestPlaylistForMusic201206120432"
						.equalsIgnoreCase(playlistName.trim()));
	}

	/**
	 * Hiding the loading view leaves the empty view untouched, and showing it also hides the empty
	 * view.
	 */
	private void showLoading(boolean isLoadingVisiable) {
		if (isLoadingVisiable) {
			loadingView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unmounted or shared storage shows only the storage message. Any other state shows the grid
	 * and hides the message, without touching the loading or empty views and without starting a
	 * reload.
	 */
	private void updateStorageState(String status) {
		if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)
				|| status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			sdcardView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			sdcardView.setVisibility(View.GONE);
		}
	}

	/**
	 * The true flag also delivers changes to descendant URIs such as playlist members, so adding
	 * or removing songs reloads the counts as well.
	 */
	private void registerListeners() {
		MediaMountedReceiver.getInstance().addListener(this);
		getContentResolver().registerContentObserver(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true,
				mediaObserver);
	}

	/**
	 * Shared by the action bar and by LocalAddListWindow, so both toggle the same editMode and
	 * trigger the same refresh.
	 */
	private ActionBarCallback actionBarCallback = new ActionBarCallback() {

		@Override
		public void startEditMode() {
			editMode = true;
			playlistAdapter.notifyDataSetChanged();
			// Switches the action bar to action 4 in edit mode. exitEditMode restores action 3,
			// which initViews also shows.
			actionBar.showAction(4);
		}

		@Override
		public void exitEditMode() {
			editMode = false;
			playlistAdapter.notifyDataSetChanged();
			actionBar.showAction(3);
		}

		@Override
		public void refreshTabs() {
			// Reloads without the loading view, then registers the observers again to pair with
			// the unregistering done before the add-songs window opens.
			loadPlaylists(false);
			registerListeners();
		}

	};

	/**
	 * The Handler is built during activity construction on the main thread, so onChange runs there
	 * and can touch views.
	 */
	private ContentObserver mediaObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {

			// Every change triggers a reload; loadPlaylists tries to cancel a pending query first.
			loadPlaylists(false);
		}
	};

	@Override
	public void onStorageStatus(String message) {
		updateStorageState(message);
	}

	public class GridViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

			// Positions below the entry count open the playlist's detail window. The position
			// equal to the count is the create cell that getCount adds.
			if (position < playlistEntries.size()) {
				SongQuery builder = new SongQuery();
				builder.setTitle(playlistEntries.get(position).getName());
				builder.setSelection(SongViewHolder.getTitleSelection(context, playlistEntries.get(position).getId()));
				builder.setUri(Playlists.Members.getContentUri(
						"external", playlistEntries.get(position).getId()));
				builder.setMode(4);
				builder.setId(playlistEntries.get(position).getId());
				LocalDetailedInfoWindow pop = new LocalDetailedInfoWindow(context, builder, rootView);
				pop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			} else if (position == playlistEntries.size()) {
			    PlaylistHelper.focusOnShow = false;
			    // Adds the fixed love-playlist name to the names handed to PlaylistHelper along
			    // with the current playlist names.
			    playlistNames.add("LenovoLovestPlaylistForMusic201206120432");
			    PlaylistHelper.createPlaylist(MyPlaylistsActivity.this,
			        playlistNames,
                    new PlaylistHelper.PlaylistCallback() {
                        @Override
                        public void onSuccess(long playlistId, String name) {
                            ToastManager.getInstance().showToast(
                              context, R.string.create_success);
                            // Observers stay off while the add-songs window is open. The window
                            // gets actionBarCallback, whose refreshTabs reloads and registers them
                            // again.
                            unregisterListeners();
                            LocalAddListWindow pop = new LocalAddListWindow(context, playlistId);
                            pop.setCallback(actionBarCallback);
                            pop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                        }

                        @Override
                        public void onFailure(long playlistId, String name) {
                        }

                        @Override
                        public void onCancel(long playlistId, String name) {
                        }
                    });
			}
		}
	}

	public class MyPlayListAdapter extends BaseAdapter {

		/**
		 * A single instance is shared by every delete dialog, and setEntry records the target
		 * before the dialog shows. On the positive button it deletes the playlist and shows a
		 * toast only when the returned count is above zero. Nothing here reloads the grid.
		 */
		private ConfirmListener deleteListener = new ConfirmListener() {
			/* the list entry to process */
			private PlaylistSummary selectedEntry;

			/**
			 * Stores the entry that the dialog acts on.
			 */
			@Override
			public void setEntry(PlaylistSummary entry) {
				selectedEntry = entry;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					int songs = PlaylistUtils
							.deletePlaylist(context, selectedEntry.getId());
					if (songs > 0) {
						ToastManager.getInstance().showToast(context,
								R.string.delete_success);
					}
				}
			}
		};

		class ViewHolder {
			TextView titleView;
			TextView subtitleView;
			ImageView iconView;
			ImageView deleteView;
			ImageView editView;
			ImageView playView;
		}

		public class GridItemDeleteViewListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				// The entry comes from the view tag that getView refreshes on every bind.
				final PlaylistSummary mLocalPlaylistEntry = (PlaylistSummary) v
						.getTag();

				String title = getString(R.string.local_playlist_delete_dialog_title);
				String desc = getString(
						R.string.local_playlist_delete_dialog_desc,
						mLocalPlaylistEntry.getName());
				PlaylistHelper.focusOnShow = false;
				showConfirmDialog(mLocalPlaylistEntry, deleteListener, title,
						desc);
			}
		}

		public class GridItemEditViewListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				final PlaylistSummary mLocalPlaylistEntry = (PlaylistSummary) v
						.getTag();

			    // Adds the fixed love-playlist name to the names handed to the rename helper,
			    // which also receives the old name last.
			    playlistNames.add("LenovoLovestPlaylistForMusic201206120432");
				String oldName = mLocalPlaylistEntry.getName();
				long id = mLocalPlaylistEntry.getId();
				String data = mLocalPlaylistEntry.getData();
				PlaylistHelper.focusOnShow = false;
				PlaylistHelper.renamePlaylist(MyPlaylistsActivity.this, id,
						data, playlistNames,
						new PlaylistHelper.PlaylistCallback() {
							@Override
							public void onSuccess(long playlistId, String name) {
								ToastManager.getInstance().showToast(context,
										R.string.update_success);
							}

							@Override
							public void onFailure(long playlistId, String name) {
								ToastManager.getInstance().showToast(context, context.getString(
										R.string.local_playlist_create_error, name));
							}

							@Override
							public void onCancel(long playlistId, String name) {
							}
						}, oldName);

			}
		}

		public abstract class ConfirmListener implements DialogInterface.OnClickListener {

			public abstract void setEntry(PlaylistSummary entry);
		}

		public MyPlayListAdapter() {

		}

		@Override
		public int getCount() {
			// One more than the playlist count, for the trailing create cell.
			return playlistEntries.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public PlaylistSummary getEntry(int position) {
			// A negative position gives null.
			return position >= 0 ? playlistEntries
					.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder;
			// Recycled views reuse their holder. The delete and rename listeners are attached only
			// once because they read their entry from the view tag, whereas the play listener is
			// set on every bind because it captures the entry.
			if (convertView != null) {
				mViewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(MyPlaylistsActivity.this,
						R.layout.local_list_item_3, null);
				mViewHolder = new ViewHolder();
				mViewHolder.titleView = (TextView) convertView
						.findViewById(R.id.TextViewline1);
				mViewHolder.subtitleView = (TextView) convertView
						.findViewById(R.id.TextViewline2);
				mViewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.list_item_icon);
				mViewHolder.playView = (ImageView) convertView
						.findViewById(R.id.play);
				mViewHolder.deleteView = (ImageView) convertView
						.findViewById(R.id.list_item_delete);
				mViewHolder.deleteView
						.setOnClickListener(new GridItemDeleteViewListener());
				mViewHolder.editView = (ImageView) convertView
						.findViewById(R.id.list_item_edit);
				mViewHolder.editView
						.setOnClickListener(new GridItemEditViewListener());
				convertView.setTag(mViewHolder);

			}

			// Create cell: a blank subtitle and hidden buttons overwrite whatever a recycled view
			// showed, and in edit mode the title and icon are hidden as well, leaving the cell
			// empty.
			if (position == playlistEntries.size()) {
				mViewHolder.titleView.setText(getResources().getString(
						R.string.local_title_create_playlist));
				mViewHolder.subtitleView.setText(" ");

				mViewHolder.iconView.setImageResource(R.drawable.ic_create_new_playlist);
				mViewHolder.deleteView.setVisibility(View.GONE);
				mViewHolder.editView.setVisibility(View.GONE);
				mViewHolder.playView.setVisibility(View.GONE);

				if (!editMode) {
					mViewHolder.iconView.setVisibility(View.VISIBLE);
					mViewHolder.titleView.setVisibility(View.VISIBLE);

				} else {
					mViewHolder.titleView.setVisibility(View.GONE);
					mViewHolder.iconView.setVisibility(View.GONE);
				}
			} else {
				final PlaylistSummary mLocalPlaylistEntry = playlistEntries
						.get(position);

				// Plays every song of this playlist, starting at index 0.
				mViewHolder.playView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								long[] ids = PlaylistUtils.getSongIdsForPlaylist(
										context, mLocalPlaylistEntry.getId());
								PlayProxy.playIds(context, ids, 0, false);
							}
						});
				String songName = mLocalPlaylistEntry.getName();
				mViewHolder.titleView.setText(songName);
				mViewHolder.titleView.setVisibility(View.VISIBLE);
				mViewHolder.iconView.setVisibility(View.VISIBLE);

				int songCount = mLocalPlaylistEntry.getSongCount();
				String songFolderCount = context.getString(
						R.string.folder_tracks_num, songCount);
				mViewHolder.subtitleView.setText(songFolderCount);

				if (mLocalPlaylistEntry.isMyLove()) {
					mViewHolder.iconView
							.setImageResource(R.drawable.ic_favorite);
				} else {
					mViewHolder.iconView.setImageResource(R.drawable.ic_music);
				}

				// The love playlist never shows delete or rename, so it cannot be removed or
				// renamed from this grid.
				if (editMode) {
					if (!mLocalPlaylistEntry.isMyLove()) {
						mViewHolder.deleteView.setVisibility(View.VISIBLE);
						mViewHolder.editView.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.deleteView.setVisibility(View.GONE);
						mViewHolder.editView.setVisibility(View.GONE);
					}

					mViewHolder.playView.setVisibility(View.GONE);
				} else {
					mViewHolder.deleteView.setVisibility(View.GONE);
					mViewHolder.editView.setVisibility(View.GONE);
					mViewHolder.playView.setVisibility(View.VISIBLE);
				}

				// The tags are reset on each bind so the shared button listeners act on the entry
				// currently shown.
				mViewHolder.deleteView.setTag(mLocalPlaylistEntry);
				mViewHolder.editView.setTag(mLocalPlaylistEntry);
			}

			return convertView;
		}

		private void showConfirmDialog(PlaylistSummary mLocalPlaylistEntry,
				ConfirmListener mDeleteAllListener, String title, String desc) {
			// Must run before the dialog is shown, because the listener is shared and acts on the
			// last entry set.
			mDeleteAllListener.setEntry(mLocalPlaylistEntry);

			CommonDialog.Builder builder = new CommonDialog.Builder(
					MyPlaylistsActivity.this.context);
			builder.setTitle(title);
			builder.setPositiveButton(
					getResources().getString(R.string.dialog_ok_button_text),
					mDeleteAllListener);
			builder.setNegativeButton(
					getResources().getString(
							R.string.dialog_cancel_button_text), null);
			builder.setMessage(desc);
			CommonDialog mMusicDialog = builder.create();
			// Touching outside or pressing back dismisses the dialog without deleting; the cancel
			// listener does nothing.
			mMusicDialog.setCanceledOnTouchOutside(true);
			mMusicDialog.setCancelable(true);
			mMusicDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}

					});
			mMusicDialog.show();
		}
	}

}
