/*
 * Turns an integer query type into an asynchronous request on one of the local stores and hands
 * each answer back as a cursor. dispatchQuery reads the type from the cookie, and
 * dispatchQueryType picks a query method, taking an id or folder path from orderBy. Each query
 * method gets or creates a callback keyed by token and type, keeps it in the listeners map and
 * passes it to the store. Each time the store calls back, the callback builds a MatrixCursor and
 * reports it through onQueryComplete with a null cookie. cancel walks the same map to unregister
 * the callbacks.
 */
package com.lenovo.music.localsource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.entity.Album2;
import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.localsource.localdata.entity.Artist2;
import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.localsource.localdata.entity.Folder;
import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.localsource.localdata.entity.Music2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.entity.Playlist2;
import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.localsource.localdata.db.contract.AlbumContract.AlbumColumns;
import com.lenovo.music.localsource.localdata.db.contract.MediaArtistContract.ArtistColumns;
import com.lenovo.music.localsource.localdata.db.contract.MediaFolderContract.FolderColumns;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract.SongColumns;
import com.lenovo.music.localsource.localdata.db.contract.PlaylistContract.PlaylistColumns;
import com.lenovo.music.localsource.localdata.listener.AlbumSource.AlbumListener;
import com.lenovo.music.localsource.localdata.listener.ArtistSource.ArtistListener;
import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;
import com.lenovo.music.localsource.localdata.listener.FolderSource.FolderListener;
import com.lenovo.music.localsource.localdata.listener.PlaylistSource.PlaylistListener;
import com.lenovo.music.localsource.localdata.listener.RecentSource.RecentListener;
import com.lenovo.music.localsource.localdata.listener.SongSource.SongListener;
import com.lenovo.music.localsource.localdata.listener.TrackSource.TrackListener;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns query-type cookies into requests on the local stores and delivers each result to
 * onQueryComplete as a cursor; the store may call back more than once as data changes.
 */
public abstract class LocalQueryHandler {
	/**
	 * Used only to reach the LocalStoreProvider instance on each query and cancel.
	 */
	private Context context;

	/**
	 * Keyed by makeKey(token, queryType); every query's callback is cached here, so repeated
	 * queries reuse it and cancel can unregister it.
	 */
	private Map<String, Listener> listeners = new HashMap<String, Listener>();

	public LocalQueryHandler(Context context,
			ContentResolver cr) {
		this.context = context;
	}

	/**
	 * Only the cookie and orderBy decide what is queried and with which argument.
	 */
	public void dispatchQuery(int token, Object cookie, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			Object orderBy) {
		// A null cookie still produces one completion, with a null cursor, so the caller is not
		// left waiting.
		if (cookie == null) {
			onQueryComplete(token, null, null);
			return;
		}

		// The cookie must be an Integer holding one of the query-type constants; any other object
		// type throws ClassCastException here.
		int queryType = (Integer) cookie;

		dispatchQueryType(token, queryType, orderBy);
	}

	// Unregisters the cached listeners from their stores and forgets all cached listeners.
	public boolean cancel(int token) {
		Set<Map.Entry<String, Listener>> entries = listeners.entrySet();
		Iterator<Map.Entry<String, Listener>> iterator = entries
				.iterator();
		// If a store throws, the loop stops and the remaining callbacks are not removed from their
		// stores, but the finally block still empties the map.
		try {
			while (iterator.hasNext()) {
				Map.Entry<String, Listener> entry = iterator.next();
				if(entry != null){
					Listener listener = entry.getValue();
					// Each callback class implements exactly one store listener interface, so this
					// instanceof chain sends it to the store it was registered with.
					if (listener instanceof SongListener) {
						LocalStoreProvider.getInstance(context).getSongStore()
								.removeListener(listener);
					} else if (listener instanceof ArtistListener) {
						LocalStoreProvider.getInstance(context)
								.getArtistStore().removeListener(listener);
					} else if (listener instanceof AlbumListener) {
						LocalStoreProvider.getInstance(context)
								.getAlbumStore().removeListener(listener);
					} else if (listener instanceof PlaylistListener) {
						LocalStoreProvider.getInstance(context)
								.getPlaylistStore().removeListener(listener);
					} else if (listener instanceof RecentListener) {
						LocalStoreProvider.getInstance(context)
								.getRecentMusicStore().removeListener(listener);
					} else if (listener instanceof FolderListener) {
						LocalStoreProvider.getInstance(context)
								.getFolderStore().removeListener(listener);
					} else if (listener instanceof TrackListener) {
						LocalStoreProvider.getInstance(context)
								.getDownloadedMusicStore().removeListener(listener);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			listeners.clear();
		}
		// Returns true whether or not a removal threw.
		return true;
	}

	/**
	 * There is no default branch, so an unknown type starts no query and onQueryComplete is never
	 * called for it.
	 */
	private void dispatchQueryType(int token, int queryType, Object orderBy) {
		switch (queryType) {
		case MUSIC:
			queryMusic(token);
			break;
		case MUSIC_BY_ARTIST:
			// For the by-artist and by-album types, orderBy carries the id, not a sort order: a
			// Long is unboxed, and anything else must be a String of digits, so "42" gives 42L; a
			// null orderBy makes parseLong throw NumberFormatException, and any other type throws
			// ClassCastException.
			long artistId = 0L;
			if (orderBy instanceof Long) {
				artistId = (Long) orderBy;
			} else {
				artistId = Long.parseLong((String) orderBy);
			}
			queryMusicByArtist(token, artistId);
			break;
		case ARTIST:
			queryArtists(token);
			break;
		case ALBUM:
			queryAlbums(token);
			break;
		case MUSIC_BY_ALBUM:
			long albumId = 0L;
			if (orderBy instanceof Long) {
				albumId = (Long) orderBy;
			} else {
				albumId = Long.parseLong((String) orderBy);
			}
			queryMusicByAlbum(token, albumId);
			break;
		case PLAYLIST:
			queryPlaylists(token);
			break;
		case RECENT_MUSIC:
			queryRecent(token);
			break;
		case DISTINGUISH_MUSIC:
			queryDistinguish(token);
			break;
		case FOLDER:
			queryFolders(token);
			break;
		case MUSIC_BY_FOLDER:
			// For the by-folder type, orderBy carries the folder path.
			final String folderPath = (String) orderBy;
			queryMusicByFolder(token, folderPath);
			break;
		}
	}

	protected abstract void onQueryComplete(int token, Object cookie,
			Cursor cursor);

	/**
	 * The query-type constants are the values callers must place in the cookie.
	 */
	private static final int MUSIC = 769;

	/**
	 * Rebuilds the whole song cursor on every change the song store reports.
	 */
	private class MusicListObserver implements SongListener {
		private int token;

		public MusicListObserver(int token) {
			this.token = token;
		}

		@Override
		public void onSongsChanged(MusicList2 musicList) {
			LogHelper.info("Data_changed",
					"[LMusicObserver.onGetMusicList()] <----->");
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	/**
	 * Token 3 with MUSIC gives "3-769", so one token can hold a separate callback for each query
	 * type.
	 */
	private String makeKey(int token, int queryType) {
		return token + "-" + queryType;
	}

	/**
	 * A repeated query with the same token passes the same callback object to the store again
	 * instead of a new one.
	 */
	private void queryMusic(int token) {
		String keyStr = makeKey(token, MUSIC);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new MusicListObserver(token);
			listeners.put(keyStr, listener);
		}
		// The cast holds because only a MusicListObserver is ever stored under a MUSIC key.
		LocalStoreProvider.getInstance(context).getSongStore()
				.getMusicListAsync((MusicListObserver) listener);
	}

	/**
	 * A null or empty list still gives a cursor with the song columns and zero rows, never a null
	 * cursor.
	 */
	private Cursor buildMusicCursor(MusicList2 musicList) {
		MatrixCursor cursor = new MatrixCursor(SongColumns.COLUMNS);
		if (musicList != null && !musicList.isEmpty()) {
			List<Music2> musics = musicList.getMusics();
			for (Music2 music : musics) {
				// Eleven values are added; their count and order must match SongColumns.COLUMNS,
				// because MatrixCursor rejects a value list of any other length.
				List<Object> rowVals = new ArrayList<Object>(12);
				rowVals.add(music.getId());
				rowVals.add(music.getName());
				rowVals.add(music.getAlbumName());
				rowVals.add(music.getAlbumId());
				rowVals.add(music.getArtistName());
				rowVals.add(music.getArtistId());
				rowVals.add(music.getDisplayName());
				rowVals.add(music.getData());
				rowVals.add(music.getMimeType());
				rowVals.add(music.getSize());
				rowVals.add(music.getDateModified());
				cursor.addRow(rowVals);
			}
		}
		Cursor cur = new MergeCursor(new Cursor[] { cursor });
		return cur;
	}

	private static final int MUSIC_BY_ARTIST = 773;

	private static final int ARTIST = 771;

	/**
	 * Serves both the artist list and the songs of one artist; the store method that was called
	 * decides which of the two methods fires.
	 */
	private class ArtistListCallback implements ArtistListener {
		private int token;

		public ArtistListCallback(int token) {
			this.token = token;
		}

		@Override
		public void onArtistsChanged(ArtistList2 artistList) {
			onQueryComplete(token, null, buildArtistCursor(artistList));
		}

		@Override
		public void onArtistChanged(MusicList2 musicList) {
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	private void queryArtists(int token) {
		String keyStr = makeKey(token, ARTIST);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new ArtistListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getArtistStore()
				.getArtistListAsync((ArtistListCallback) listener);
	}

	/**
	 * The callback is cached per token, so cancel unregisters it.
	 */
	private void queryMusicByArtist(int token, long artistId) {
		// The key does not include artistId, so a later query for another artist with the same
		// token reuses this callback.
		String keyStr = makeKey(token, MUSIC_BY_ARTIST);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new ArtistListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getArtistStore()
				.getArtistMusicAsync(artistId, (ArtistListCallback) listener);
	}

	/**
	 * Four values per row, in the order of ArtistColumns.PROJECTION; the capacity of 5 is only a
	 * size hint.
	 */
	private Cursor buildArtistCursor(ArtistList2 artistList) {
		MatrixCursor cursor = new MatrixCursor(ArtistColumns.PROJECTION);
		if (artistList != null && !artistList.isEmpty()) {
			List<Artist2> artists = artistList.getArtists();
			for (Artist2 artist : artists) {
				List<Object> rowVals = new ArrayList<Object>(5);
				rowVals.add(artist.getArtistId());
				rowVals.add(artist.getArtistName());
				rowVals.add(artist.getSongCount());
				rowVals.add(artist.getAlbumCount());
				cursor.addRow(rowVals);
			}
		}
		Cursor cur = new MergeCursor(new Cursor[] { cursor });
		return cur;
	}

	private static final int ALBUM = 774;

	private static final int MUSIC_BY_ALBUM = 776;

	/**
	 * Shared by the album list and the songs of one album, like the artist callback.
	 */
	private class AlbumListCallback implements AlbumListener {
		private int token;

		public AlbumListCallback(int token) {
			this.token = token;
		}

		@Override
		public void onAlbumsChanged(AlbumList2 albumList) {
			onQueryComplete(token, null, buildAlbumCursor(albumList));
		}

		@Override
		public void onAlbumChanged(MusicList2 musicList) {
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	private void queryAlbums(int token) {
		String keyStr = makeKey(token, ALBUM);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new AlbumListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getAlbumStore()
				.getAlbumListAsync((AlbumListCallback) listener);
	}

	/**
	 * A cached callback per token, like the by-artist query.
	 */
	private void queryMusicByAlbum(int token, long albumId) {
		// albumId is not part of the key, so all album-song queries under one token share a single
		// callback.
		String keyStr = makeKey(token, MUSIC_BY_ALBUM);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new AlbumListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getAlbumStore()
				.getAlbumMusicAsync(albumId, (AlbumListCallback) listener);
	}

	/**
	 * Six values per row, which must line up with AlbumColumns.PROJECTION.
	 */
	private Cursor buildAlbumCursor(AlbumList2 albumList) {
		MatrixCursor cursor = new MatrixCursor(AlbumColumns.PROJECTION);
		if (albumList != null && !albumList.isEmpty()) {
			List<Album2> albums = albumList.getAlbums();
			for (Album2 album : albums) {
				List<Object> rowVals = new ArrayList<Object>(6);
				rowVals.add(album.getAlbumId());
				rowVals.add(album.getAlbumName());
				rowVals.add(album.getAlbumArt());
				rowVals.add(album.getArtistId());
				rowVals.add(album.getArtistName());
				rowVals.add(album.getSongCount());
				cursor.addRow(rowVals);
			}
		}
		Cursor cur = new MergeCursor(new Cursor[] { cursor });
		return cur;
	}

	private static final int PLAYLIST = 785;

	private static final int RECENT_MUSIC = 788;

	private static final int DISTINGUISH_MUSIC = 789;

	private static final int FOLDER = 777;

	private static final int MUSIC_BY_FOLDER = 784;

	/**
	 * Serves both the folder list and the songs of one folder.
	 */
	private class FolderListCallback implements FolderListener {
		private int token;

		public FolderListCallback(int token) {
			this.token = token;
		}

		@Override
		public void onFoldersChanged(FolderList folderList) {
			onQueryComplete(token, null, buildFolderCursor(folderList));
		}

		@Override
		public void onFolderChanged(MusicList2 musicList) {
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	/**
	 * dir is passed to the store as given and is not part of the key.
	 */
	private void queryMusicByFolder(int token, String dir) {
		String keyStr = makeKey(token, MUSIC_BY_FOLDER);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new FolderListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getFolderStore()
				.getFolderMusicAsync(dir, (FolderListCallback) listener);
	}

	private void queryFolders(int token) {
		String keyStr = makeKey(token, FOLDER);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new FolderListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getFolderStore()
				.getFolderListAsync((FolderListCallback) listener);
	}

	private Cursor buildFolderCursor(FolderList folderList) {
		MatrixCursor cursor = new MatrixCursor(FolderColumns.COLUMNS);
		if (folderList != null && !folderList.isEmpty()) {
			List<Folder> folders = folderList.getFolders();
			for (Folder folder : folders) {
				List<Object> rowVals = new ArrayList<Object>(4);
				// folders have no id of their own
				rowVals.add(-1);
				// Name, path and song count follow the id in the order of FolderColumns.COLUMNS.
				rowVals.add(folder.getName());
				rowVals.add(folder.getData());
				rowVals.add(folder.getSongCount());

				cursor.addRow(rowVals);
			}
		}
		Cursor cur = new MergeCursor(new Cursor[] { cursor });
		return cur;
	}

	private class PlaylistListCallback implements PlaylistListener {
		private int token;

		public PlaylistListCallback(int token) {
			this.token = token;
		}

		@Override
		public void onPlaylistsChanged(PlaylistList playlistList) {
			onQueryComplete(token, null, buildPlaylistCursor(playlistList));
		}
	}

	private Cursor buildPlaylistCursor(PlaylistList playlistList) {
		MatrixCursor cursor = new MatrixCursor(PlaylistColumns.PROJECTION);
		if (playlistList != null && !playlistList.isEmpty()) {
			List<Playlist2> playlists = playlistList.getPlaylists();
			for (Playlist2 temp : playlists) {
				// The capacity comes from the projection length, and the eight values added must
				// equal that length for addRow to accept them.
				List<Object> rowVals = new ArrayList<Object>(PlaylistColumns.PROJECTION.length);
				rowVals.add(temp.getId());
				rowVals.add(temp.getName());
				rowVals.add(temp.getData());
				rowVals.add(temp.getTagIds());
				rowVals.add(temp.getTagNames());
				rowVals.add(temp.getDescription());
				rowVals.add(temp.getPicUri());
				rowVals.add(temp.getSongCount());
				cursor.addRow(rowVals);
			}
		}
		Cursor cur = new MergeCursor(new Cursor[] { cursor });
		return cur;
	}

	/**
	 * Song changes from the recent-music store are rendered with the same song columns as the full
	 * list.
	 */
	private class RecentMusicCallback implements RecentListener {
		private int token;

		public RecentMusicCallback(int token) {
			this.token = token;
		}

		@Override
		public void onRecentsChanged(MusicList2 musicList) {
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	private void queryRecent(int token) {
		String keyStr = makeKey(token, RECENT_MUSIC);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new RecentMusicCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getRecentMusicStore()
				.getRecentlyMusicListAsync((RecentMusicCallback) listener);
	}

	/**
	 * Used for the DISTINGUISH_MUSIC type; cancel reaches it through the TrackListener branch and
	 * removes it from the downloaded-music store.
	 */
	private class MusicListCallback implements TrackListener {
		private int token;

		public MusicListCallback(int token) {
			this.token = token;
		}

		@Override
		public void onTracksChanged(MusicList2 musicList) {
			onQueryComplete(token, null, buildMusicCursor(musicList));
		}
	}

	private void queryPlaylists(int token) {
		String keyStr = makeKey(token, PLAYLIST);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new PlaylistListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getPlaylistStore()
				.getPlaylistListAsync((PlaylistListCallback) listener);
	}

	/**
	 * A cached callback per token.
	 */
	private void queryDistinguish(int token) {
		// The DISTINGUISH_MUSIC type reads from the downloaded-music store.
		String keyStr = makeKey(token, DISTINGUISH_MUSIC);
		Listener listener = listeners.get(keyStr);
		if (listener == null) {
			listener = new MusicListCallback(token);
			listeners.put(keyStr, listener);
		}
		LocalStoreProvider.getInstance(context).getDownloadedMusicStore()
				.getDownloadedMusicListAsync((MusicListCallback) listener);
	}
}
