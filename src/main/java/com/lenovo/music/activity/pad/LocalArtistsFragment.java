/*
 * Shows the device's artists in a grid, each with a count of their music tracks, and opens a song
 * list for an artist when a cell is tapped. Loading starts from markLoaded, from
 * setStatus("mounted") or from onMediaChanged, and all three go through loadArtists. The
 * ArtistQueryHandler runs the query asynchronously, then swaps the cursor into a single
 * ArtistAdapter and switches between the loading, grid and empty views. Token 518 marks the one
 * artist query, so any newer load, markNeedsLoad or onDestroy cancels the one still in flight.
 * Each play button plays that artist's tracks through PlayProxy.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class LocalArtistsFragment extends TabItemFragment {

	/**
	 * Kept across onCreateView calls so the grid, adapter and handler survive when the fragment's
	 * view is recreated.
	 */
	private View rootView;

	private GridView artistGrid;
	private View loadingView;

	private LinearLayout sdcardView;

	private TextView emptyView;

	private ArtistAdapter adapter;

	private ArtistQueryHandler queryHandler;

	private ImageLoadHelper imageLoader;

	/**
	 * One displayer instance is passed to every displayImage call in bindView.
	 */
	private BitmapDisplayer displayer = new CircleBitmapDisplayer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once, so initViews runs once for each fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.local_album_fragment, container, false);
			initViews(rootView);
		}

		// A view can have only one parent, so the cached root is detached from its old container
		// before the framework adds it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			callback.hideNormalActions();
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.local_artists_title;
	}

	@Override
	public void onDestroy() {
		// Cancelling first stops a late onQueryComplete from touching views after destroy;
		// changeCursor(null) then closes the adapter's current cursor.
		if (queryHandler != null) {
			queryHandler.cancelOperation(518);
		}
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onMediaChanged() {
		// Reloads without the loading indicator, so the current grid stays on screen until the new
		// cursor arrives.
		loadArtists(false);
	}

	private void initViews(View view) {

		imageLoader = new ImageLoadHelper(activity);

		artistGrid = (GridView) view.findViewById(R.id.grid_album_view);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, artistGrid);
		artistGrid.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		artistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no headers, so the click position is used directly as the cursor
				// row.
				if (adapter.getCursor().getCount() != 0) {
					adapter.getCursor().moveToPosition(position);
					String artistName = adapter.getCursor().getString(
							adapter.getCursor().getColumnIndexOrThrow(
									"artist"));

					SongQuery builder = new SongQuery();
					// The localized unknown label is used only for the title; the selection below
					// filters by the row id.
					if (MusicUtils.isUnknownName(artistName)) {
						artistName = getString(R.string.unknown_artist_name);
					}
					builder.setTitle(artistName);
					// id is the artist's _id from the projection, because CursorAdapter returns
					// the "_id" column as the item id.
					builder.setSelection(SongViewHolder.getArtistSelection(activity, id));
					builder.setMode(2);
					builder.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

					LocalDetailedInfoWindow pop = new LocalDetailedInfoWindow(
							activity, builder, rootView);
					pop.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);

				}
			}
		});

		loadingView = view.findViewById(R.id.loading_view);

		sdcardView = (LinearLayout) view.findViewById(R.id.sdcard_view);

		emptyView = (TextView) view.findViewById(R.id.empty_view);

		// With no card mounted the sdcard prompt shows at once; otherwise loading waits for
		// markLoaded or a "mounted" status.
		if (!MusicUtils.isSdCardMounted()) {
			setStatus("unmounted");
		}
	}

	/**
	 * Reuses one handler, so a newer load cancels the older query and only the latest result
	 * reaches onQueryComplete.
	 */
	private void loadArtists(boolean isLoadingVisiable) {

		setLoadingVisible(isLoadingVisiable);

		if (queryHandler != null) {
			queryHandler.cancelOperation(518);
		} else {
			queryHandler = new ArtistQueryHandler(activity.getContentResolver());
		}

		// Sub-query counting the music tracks of each artist
		final String COLUMN_TRACK_NUMBERS = "(select count(*) as nums_of_track"
				+ " from audio where "
				+ MusicUtils
						.buildSelection(
								activity,
								" is_music=1 and title != '' and audio.artist_id=artist_info._id")
				+ ") as tracks";

		// The third column is a correlated subquery aliased "tracks", so the selection "tracks>0"
		// drops artists with no matching music tracks, and cacheColumns looks that column up by
		// its alias.
		final String[] PROJECTION = new String[] {
				"_id",
				MediaStore.Audio.Artists.ARTIST, /* 1 */
				COLUMN_TRACK_NUMBERS, };

		// Rows are sorted by ARTIST_KEY; the cookie and selection arguments are unused.
		queryHandler.startQuery(518, null,
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, PROJECTION,
				"tracks>0", null,
				MediaStore.Audio.Artists.ARTIST_KEY);

	}

	/**
	 * Loading view and grid are shown one at a time; the empty view is left for onQueryComplete to
	 * set.
	 */
	private void setLoadingVisible(boolean isVisiable) {
		if (isVisiable) {
			loadingView.setVisibility(View.VISIBLE);
			artistGrid.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			artistGrid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setStatus(String status) {
		// "unmounted" and "shared" match in any case and hide everything but the sdcard prompt;
		// only the exact string "mounted" starts a load, and other statuses change nothing.
		if (status.equalsIgnoreCase("unmounted")
				|| status.equalsIgnoreCase("shared")) {
			sdcardView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			artistGrid.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if ("mounted".equals(status)) {
			sdcardView.setVisibility(View.GONE);
			loadArtists(true);
		}
	}

	@Override
	public void markNeedsLoad() {
		super.markNeedsLoad();
		if (queryHandler != null) {
			queryHandler.cancelOperation(518);
		}
		if (artistGrid != null) {
			artistGrid.setAdapter(null);
		}
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		loadArtists(true);
	}

	class ArtistQueryHandler extends AsyncQueryHandler {

		public ArtistQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			// A null or closed cursor is ignored, which leaves the loading state as it was.
			if (cursor == null || cursor.isClosed()) {
				return;
			}
			// The adapter is made lazily on the first result; later results replace its cursor,
			// and the previous cursor is closed.
			if (adapter == null) {
				adapter = new ArtistAdapter(activity, cursor);
			} else {
				adapter.changeCursor(cursor);
			}

			// Set on every result because markNeedsLoad detaches the adapter from the grid.
			artistGrid.setAdapter(adapter);
			loadingView.setVisibility(View.GONE);

			// A count of 0 hides the grid and shows emptyView instead.
			if (cursor.getCount() > 0) {
				artistGrid.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				artistGrid.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

		}
	}

	class ArtistAdapter extends CursorAdapter {

		class ArtistViewHolder {
			ImageView icon;
			TextView line1;
			TextView line2;
			ImageView playButton;
		}

		/**
		 * Read only in the constructor; changeCursor does not refresh them, so they remain correct
		 * only because every query uses the same projection order.
		 */
		private int artistColumn;
		private int tracksColumn;

		/**
		 * Shared by every row's play button and overwritten on each click.
		 */
		private long[] trackIds;

		public ArtistAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			if (cursor != null) {
				cacheColumns(cursor);
			}
		}

		private void cacheColumns(Cursor cursor) {
			if (cursor != null) {
				artistColumn = cursor
						.getColumnIndexOrThrow("artist");
				tracksColumn = cursor.getColumnIndexOrThrow("tracks");
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v = View.inflate(context, R.layout.grid_item_for_album,
					null);
			ArtistViewHolder vh = new ArtistViewHolder();

			vh.icon = (ImageView) v.findViewById(R.id.icon);
			vh.line1 = (TextView) v.findViewById(R.id.line1);
			vh.line2 = (TextView) v.findViewById(R.id.line2);
			vh.playButton = (ImageView) v.findViewById(R.id.play);
			// The play button is made visible on every cell this adapter creates.
			vh.playButton.setVisibility(View.VISIBLE);

			v.setTag(vh);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ArtistViewHolder viewItem = (ArtistViewHolder) view.getTag();

			String artistName = cursor.getString(artistColumn);

			if (MusicUtils.isUnknownName(artistName)) {
				artistName = getString(R.string.unknown_artist_name);
			}
			viewItem.line1.setText(artistName);

			final int numsongs = cursor.getInt(tracksColumn);

			viewItem.line2.setText(context.getString(
					R.string.artist_tracks_num, numsongs));

			// Only the artist name is set, so the cover path depends on the artist alone.
			CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
			entry.setImageType(CoverManager.CoverType.LIST_ARTIST_PHOTO);
			entry.setArtistName(artistName);
			entry.setAlbumName("");
			entry.setSongName("");

			String imageUrl = CoverManager.getInstance(mContext).buildImagePath(entry);
			if (!TextUtils.isEmpty(imageUrl)) {
				imageUrl = "file://" + imageUrl;
			}

			imageLoader.displayImage(viewItem.icon, imageUrl,
					R.drawable.pad_default_cover, ImageView.ScaleType.FIT_XY,
					displayer);

			// Read while binding and captured as final, because the cursor has moved to other rows
			// by the time the click arrives.
			final long tid = cursor
					.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID));
			viewItem.playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Track ids are looked up from the artist id at click time, and playback
					// starts at index 0.
					if (tid > 0)
						trackIds = PlaylistUtils.getArtistTrackIds(
								mContext, tid);

					PlayProxy.playIds(mContext, trackIds,
							0, false);
				}
			});

		}
	}
}
