/*
 * Reads albums, and the songs of one album, from the device media provider. getAlbums queries the
 * album URI with a selection from buildAlbumSelection, which closes the provider's own condition
 * and unions album rows with a count of matching audio rows; readAlbums then maps each row through
 * readAlbum. getAlbum queries songs by album_id and hands the cursor to the shared
 * MediaStoreMusicSource reader. Each query catches any exception, prints it and returns the list
 * object as built so far.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.AlbumContract;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.entity.Album2;
import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractAlbumSource;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreAlbumSource extends AbstractAlbumSource {

	/**
	 * Volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile MediaStoreAlbumSource instance;

	private MediaStoreAlbumSource(Context context) {
		this.context = context;
	}

	/**
	 * Later calls get the first instance, so only the context from the first call is ever kept.
	 */
	public static MediaStoreAlbumSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreAlbumSource.class) {
			if (instance == null) {
				instance = new MediaStoreAlbumSource(context);
			}
		}
		return instance;
	}

	@Override
	public AlbumList2 getAlbums() {
		AlbumList2 albumList = new AlbumList2();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			cursor = resolver.query(uri,
					AlbumContract.AlbumColumns.PROJECTION_WITH_ALBUM_KEY,
					buildAlbumSelection(-1), null, null);
			// readAlbums closes the cursor itself; the finally block then passes the same cursor
			// to MusicUtils.closeCursor as well.
			albumList.setAlbums(readAlbums(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the caller gets an AlbumList2 whose albums were never set, not null.
			return albumList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return albumList;
	}

	/**
	 * 获取该专辑下的所有歌曲
	 *
	 * @param albumId
	 * @return MusicList
	 */
	@Override
	public MusicList2 getAlbum(long albumId) {
		// Example: albumId 7 builds "title != '' AND is_music=1 AND album_id=7" before it goes
		// through MusicUtils.buildSelection.
		StringBuilder selection = new StringBuilder();
		selection.append(AudioColumns.TITLE);
		selection.append(" != '' AND ");
		selection.append(AudioColumns.IS_MUSIC);
		selection.append("=1 AND ");
		selection.append(AudioColumns.ALBUM_ID);
		selection.append("=" + albumId);
		String resSelection = MusicUtils.buildSelection(context,
				selection.toString());
		Cursor cursor = null;
		MusicList2 musicList = new MusicList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS, resSelection,
					null, null);
			// Song rows are mapped by the MediaStoreMusicSource singleton, so every song list in
			// this package uses the same column mapping.
			musicList.setMusics(MediaStoreMusicSource.getInstance(context).readMusicList(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return musicList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

	/**
	 * 构造注入查询的selection：闭合原有条件后联合查询专辑及其歌曲数
	 */
	public String buildAlbumSelection(long albumId) {
		// The result is not a plain condition. "1>2)" ends the provider's condition with a clause
		// that is never true, so only the UNION SELECT rows come back. The last "(nums_of_track>0"
		// is left open for the closing parenthesis the query builder puts around a selection.
		String resSelection = MusicUtils.buildSelection(context,
				" is_music=1 and title != ''");
		if (albumId >= 0) {
			// Only a non-negative id narrows the count to one album; getAlbums passes -1, so
			// tracks are counted for every album.
			resSelection = resSelection + "AND album_id=" + albumId;
		}
		StringBuilder camouflage = new StringBuilder();
		camouflage.append("1>2) union ");
		camouflage.append("select _id, album, album_art, artist_id, artist, ");
		camouflage.append("album_audio.nums_of_track");
		camouflage.append(" from album_info");
		camouflage.append(" left join (select count(*) as nums_of_track, audio.album_id from audio where ");
		camouflage.append(resSelection);
		camouflage.append(" group by audio.album_id) as album_audio on album_info._id = album_audio.album_id");
		// Albums with no matching audio get a null count from the left join and fail this test, so
		// they are left out.
		camouflage.append(" where (nums_of_track>0");
		return camouflage.toString();
	}

	/**
	 * Maps the current row by column name, so the union's column names must match these. It
	 * returns null only for a null or empty cursor, which readAlbums has already ruled out.
	 */
	private Album2 readAlbum(Cursor cursor) {
		Album2 album2 = null;
		if (cursor != null && cursor.getCount() > 0) {
			album2 = new Album2();
			album2.setAlbumId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			album2.setAlbumName(cursor.getString(cursor
					.getColumnIndex("album")));
			album2.setAlbumArt(cursor.getString(cursor
					.getColumnIndex("album_art")));
			album2.setArtistId(cursor.getLong(cursor
					.getColumnIndex("artist_id")));
			album2.setArtistName(cursor.getString(cursor
					.getColumnIndex("artist")));
			album2.setSongCount(cursor.getInt(cursor
					.getColumnIndex("nums_of_track")));
		}
		return album2;
	}

	private List<Album2> readAlbums(Cursor cursor) {
		List<Album2> mItems = new ArrayList<Album2>();
		try {
			// A null or empty cursor yields an empty list, never null.
			if (cursor == null || cursor.getCount() <= 0) {
				return mItems;
			}
			while (cursor.moveToNext()) {
				Album2 album2 = readAlbum(cursor);
				if (album2 != null) {
					mItems.add(album2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed here, so callers must not read from it after this returns.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mItems;
	}

}
