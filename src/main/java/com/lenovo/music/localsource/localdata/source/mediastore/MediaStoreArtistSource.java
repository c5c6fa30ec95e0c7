/*
 * Reads artists, and the songs of one artist, from the device media provider. getArtists queries
 * the artist URI with a selection from buildArtistSelection, which closes the provider's own
 * condition and unions artist rows with a per-artist count of matching audio rows; readArtists
 * then maps each row through readArtist. getArtist queries songs by artist_id and passes the
 * cursor to the shared MediaStoreMusicSource reader. Failures are printed, and the list object
 * built so far is returned.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.MediaArtistContract;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.listener.ArtistSource;
import com.lenovo.music.localsource.localdata.entity.Artist2;
import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractArtistSource;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreArtistSource extends AbstractArtistSource implements
		ArtistSource {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile MediaStoreArtistSource instance;

	private MediaStoreArtistSource(Context context) {
		this.context = context;
	}

	/**
	 * Only the context given on the first call is stored; later callers share that instance.
	 */
	public static MediaStoreArtistSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreArtistSource.class) {
			if (instance == null) {
				instance = new MediaStoreArtistSource(context);
			}
		}
		return instance;
	}

	@Override
	public ArtistList2 getArtists() {
		Cursor cursor = null;
		ArtistList2 artists = new ArtistList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaArtistContract.ArtistColumns.CONTENT_URI;
			cursor = resolver.query(uri,
					MediaArtistContract.ArtistColumns.PROJECTION_WITH_TRACK_KEY,
					buildArtistSelection(-1), null, null);
			// Reading data
			List<Artist2> mItems = readArtists(cursor);
			// readArtists has already closed the cursor; the finally block still passes it to
			// MusicUtils.closeCursor.
			artists.setArtists(mItems);
		} catch (Exception e) {
			e.printStackTrace();
			// The caller gets an ArtistList2 with no artists set rather than null.
			return artists;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return artists;
	}

	/**
	 * 方法简述: 获取本歌手下的所有歌曲 <br>
	 *
	 * @param artistId
	 */
	@Override
	public MusicList2 getArtist(long artistId) {

		// Example: artistId 4 builds "title != '' AND is_music=1 AND artist_id=4" before
		// MusicUtils.buildSelection processes it.
		StringBuilder selection = new StringBuilder();
		selection.append(AudioColumns.TITLE);
		selection.append(" != '' AND ");
		selection.append(AudioColumns.IS_MUSIC);
		selection.append("=1 AND ");
		selection.append(AudioColumns.ARTIST_ID);
		selection.append("=" + artistId);
		String resSelection = MusicUtils.buildSelection(context,
				selection.toString());
		// Querying
		Cursor cursor = null;

		MusicList2 musicList = new MusicList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS,
					resSelection, null, null);
			// The MediaStoreMusicSource singleton does the row mapping and also closes the cursor.
			musicList.setMusics(MediaStoreMusicSource.getInstance(context).readMusicList(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return musicList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

	// 构造注入查询的selection：闭合原有条件后联合查询歌手及其歌曲数
	private String buildArtistSelection(long artistId) {
		// "1>2)" ends the provider's condition with a clause that is never true, so only the union
		// rows from artist_info are returned. Each row is joined to a count of audio rows matching
		// resSelection. The trailing "(nums_of_track>0" is left open for the closing parenthesis
		// that the query builder adds.
		String resSelection = MusicUtils.buildSelection(context,
				" is_music=1 and title != ''");
		if (artistId >= 0) {
			// getArtists passes -1, so the count covers all artists; only a non-negative id
			// narrows it to one.
			resSelection = resSelection + "AND artist_id=" + artistId;
		}
		StringBuilder camouflage = new StringBuilder();
		camouflage.append("1>2) union ");
		camouflage.append("select _id, artist, ");
		camouflage.append("artist_audio.nums_of_track, number_of_albums");
		camouflage.append(" from artist_info");
		camouflage.append(" left join (select count(*) as nums_of_track, audio.artist_id from audio where ");
		camouflage.append(resSelection);
		camouflage.append(" group by audio.artist_id) as artist_audio on artist_info._id = artist_audio.artist_id");
		// Artists with no matching audio have a null count after the left join and are dropped.
		camouflage.append(" where (nums_of_track>0");
		return camouflage.toString();
	}

	/**
	 * Always returns a new Artist2, even for a null or empty cursor, so the null check in
	 * readArtists never skips a row. Fields are read by column name.
	 */
	private Artist2 readArtist(Cursor cursor) {
		Artist2 artist2 = new Artist2();
		if (cursor != null && cursor.getCount() > 0) {
			artist2.setArtistId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			artist2.setArtistName(cursor.getString(cursor
					.getColumnIndex("artist")));
			artist2.setSongCount(cursor.getInt(cursor
					.getColumnIndex("number_of_track")));
			artist2.setAlbumCount(cursor.getInt(cursor
					.getColumnIndex("number_of_albums")));
		}
		return artist2;
	}

	private List<Artist2> readArtists(Cursor cursor) {
		List<Artist2> mItems = new ArrayList<Artist2>();
		try {
			// A null or empty cursor gives an empty list, not null.
			if (cursor == null || cursor.getCount() <= 0) {
				return mItems;
			}
			while (cursor.moveToNext()) {
				Artist2 artist2 = readArtist(cursor);
				if (artist2 != null) {
					mItems.add(artist2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader owns the cursor from here on and closes it.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mItems;
	}

}
