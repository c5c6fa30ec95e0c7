/*
 * Shows the albums tab as a grid built from an asynchronous query of the external albums table,
 * keeping only albums that have at least one matching track. The tab lifecycle drives loading:
 * markLoaded and a "mounted" status start a load with the loading view, onMediaChanged reloads
 * without it, and markNeedsLoad and onDestroy cancel the query and release the cursor and image
 * caches. AlbumsQueryHandler hands each result to AlbumsAdapter and switches between the grid and
 * the empty view. Tapping an album opens a detailed song popup for that album, and its play button
 * plays the album's songs.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.lenovo.music.business.manager.ListPhotoLoader;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/*
 * The LocalAlbumsFragment shows the album list in the 专辑 page.
 */
public class LocalAlbumsFragment extends TabItemFragment
{
	private View rootView;

	private ListPhotoLoader albumManager;

	private GridView albumGrid;

	private TextView emptyView;

	private View loadingView;

	private LinearLayout sdcardView;

	private AlbumsQueryHandler queryHandler;

	private AlbumsAdapter adapter;
	
	private ImageLoadHelper imageLoader;

	private BitmapDisplayer displayer = new CircleBitmapDisplayer();

	@Override
	public int getTitleResId()
	{
		return R.string.local_albums_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root view is inflated once and kept across calls. It is detached from any previous
		// parent before being returned, because a view can only have one parent.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.local_photo_grid_fragment, container, false);
			
			initViews(rootView);

		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// Each time the tab becomes visible to the user, the callback is told to hide its
			// normal actions.
			callback.hideNormalActions();
		}
	}

	@Override
	public void onDestroy()
	{
		if (albumManager != null)
		{
			albumManager.clearCache();
			albumManager.clearMemoryCache();
		}
		if (queryHandler != null)
		{
			queryHandler.cancelOperation(518);
			// Setting the handler to null makes any result still in flight fail the queryHandler
			// != this check, so that result is closed and dropped.
			queryHandler = null;
		}
		if (adapter != null)
			adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onMediaChanged()
	{
		// Reloads without the loading view, so the current grid stays visible until the new result
		// arrives.
		loadAlbums(false);
	}

	/***************************************************************************
	 * Initializes the member views of the fragment and sets the listeners on
	 * them.
	 * 
	 */
	private void initViews(View view)
	{
		imageLoader = new ImageLoadHelper(activity);
		albumGrid = (GridView) view.findViewById(R.id.grid_album_view);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, albumGrid);
		albumGrid.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (adapter.getCursor().getCount() == 0)
					return;
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				SongQuery builder = new SongQuery();
				// The id passed to the listener is the row's _ID value from the cursor adapter,
				// which is the album id used in the song selection.
				builder.setSelection(SongViewHolder.getAlbumSelection(activity, id));
				builder.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
				builder.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				builder.setMode(3);

				LocalDetailedInfoWindow pop = new LocalDetailedInfoWindow(activity, builder, rootView);
				pop.showAtLocation(rootView, Gravity.TOP, 0, 0);
			}
		});

		emptyView = (TextView) view.findViewById(R.id.empty_view);
		loadingView = view.findViewById(R.id.loading_view);
		sdcardView = (LinearLayout) view.findViewById(R.id.sdcard_view);

		// In case there is no external storage mounted.
		if (!MusicUtils.isSdCardMounted())
		{
			// With no external storage mounted, the storage view is shown at once and no query is
			// started here.
			setStatus("unmounted");
		}
	}

	private void loadAlbums(boolean loadingVisible)
	{
		showLoading(loadingVisible);

		if (queryHandler != null)
		{
			queryHandler.cancelOperation(518);
		}
		else
		{
			queryHandler = new AlbumsQueryHandler(activity.getContentResolver());
		}
		String audioSelection = MusicUtils.buildSelection(getActivity(),
				" is_music=1 and title != '' and audio.album_id=album_info._id");
		// Adds a subquery column, aliased number_of_tracks, that counts the audio rows of each
		// album matching the music selection. The query's selection then keeps only albums where
		// this count is above zero, and rows are sorted by album key.
		String COLUMN_TRACK_NUMBERS = "(select count(*) as nums_of_track from audio where " + audioSelection
				+ ") as number_of_tracks";
		String[] PROJECTION = new String[] { BaseColumns._ID, MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART, COLUMN_TRACK_NUMBERS };
		queryHandler.startQuery(518, null, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION,
				"number_of_tracks>0", null, MediaStore.Audio.Albums.ALBUM_KEY);
	}

	private void showLoading(boolean isVisiable)
	{
		if (isVisiable)
		{
			loadingView.setVisibility(View.VISIBLE);
			albumGrid.setVisibility(View.GONE);
		}
		else
		{
			loadingView.setVisibility(View.GONE);
			albumGrid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setStatus(String status)
	{
		// The status is matched ignoring case for "unmounted" and "shared", but exactly for
		// "mounted". Any other status changes nothing.
		if ((status.equalsIgnoreCase("unmounted") || status.equalsIgnoreCase("shared")))
		{
			sdcardView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			albumGrid.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
		else if ("mounted".equals(status))
		{
			sdcardView.setVisibility(View.GONE);
			loadAlbums(true);
		}
	}

	/***************************************************************************
	 * Called when the data changed: cancels the query and clears the grid's
	 * adapter and the cache.
	 * 
	 */
	@Override
	public void markNeedsLoad()
	{
		super.markNeedsLoad();
		if (queryHandler != null)
		{
			queryHandler.cancelOperation(518);
		}
		if (albumGrid != null)
			albumGrid.setAdapter(null);
		if (adapter != null)
			adapter.changeCursor(null);
		if (albumManager != null)
		{
			albumManager.clearCache();
			albumManager.clearMemoryCache();
		}

	}

	@Override
	public void markLoaded()
	{
		super.markLoaded();
		loadAlbums(true);
	}

	class AlbumsAdapter extends CursorAdapter
	{
		private int artistColumnIndex;

		private int albumColumnIndex;

		/**
		 * Holds the ids of the album whose play button was clicked last. It is shared by every row
		 * of the adapter.
		 */
		private long[] songIds;

		public AlbumsAdapter(Context context, Cursor cursor)
		{
			super(context, cursor);
			// Column indexes are read only from the first cursor. Later cursors passed to
			// changeCursor come from the same projection in loadAlbums, so the positions match.
			cacheColumnIndexes(cursor);
		}

		private void cacheColumnIndexes(Cursor cursor)
		{
			if (cursor != null)
			{
				albumColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
				artistColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			AlbumViewHolder viewItem = (AlbumViewHolder) view.getTag();
			String albumName = cursor.getString(albumColumnIndex);
			if (MusicUtils.isUnknownName(albumName))
			{
				albumName = getString(R.string.unknown_album_name);
			}
			viewItem.titleView.setText(albumName);
			String artistName = cursor.getString(artistColumnIndex);
			if (MusicUtils.isUnknownName(artistName))
			{
				artistName = getString(R.string.unknown_artist_name);
			}
			viewItem.subtitleView.setText(artistName);
			viewItem.iconView.setBackgroundResource(R.color.transparent);
			
			// A non-empty album art path is turned into a file URI. An empty or null path is
			// passed as is, and the loader shows the default icon.
			String albumUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
            if (!TextUtils.isEmpty(albumUri))
            {
                albumUri = "file://" + albumUri;
            }
			imageLoader.displayImage(viewItem.iconView, albumUri, R.drawable.private_default_icon,
					ImageView.ScaleType.FIT_XY, displayer);

			final long tid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
			viewItem.playButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The album's song ids are looked up on each click, not while binding, and the
					// list starts at index 0.
					if (tid > 0)
					{
						songIds = PlaylistUtils.getSongIds(mContext, tid);
					}
					PlayProxy.playIds(mContext, songIds, 0, false);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent)
		{
			View v;
			v = View.inflate(context, R.layout.rn_group_list_item, null);
			AlbumViewHolder vh = new AlbumViewHolder();
			vh.iconView = (ImageView) v.findViewById(R.id.icon);
			vh.titleView = (TextView) v.findViewById(R.id.line1);
			vh.subtitleView = (TextView) v.findViewById(R.id.line2);
			vh.playButton = (ImageView) v.findViewById(R.id.play);
			vh.iconView.setBackgroundResource(R.color.transparent);
			v.setTag(vh);
			return v;
		}

		/***********************************************************************
		 * Holds the views of one album item in the grid.
		 */
		class AlbumViewHolder
		{
			private TextView titleView;

			private TextView subtitleView;

			private ImageView iconView;

			private ImageView playButton;
		}
	}

	class AlbumsQueryHandler extends AsyncQueryHandler
	{
		public AlbumsQueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// A result for a handler that is no longer in use is closed and dropped.
			if (queryHandler != this)
			{
				if (cursor != null)
					cursor.close();
				return;
			}
			// A null or closed cursor is ignored, and the loading view stays as it was.
			if (cursor == null || cursor.isClosed())
			{
				return;
			}
			if (adapter == null)
			{
				adapter = new AlbumsAdapter(activity, cursor);
			}
			else
			{
				adapter.changeCursor(cursor);
			}
			albumGrid.setAdapter(adapter);

			loadingView.setVisibility(View.GONE);
			// An empty result shows the empty view instead of the grid. Any result hides the
			// loading view.
			if (cursor.getCount() > 0)
			{
				albumGrid.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			else
			{
				albumGrid.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

}
