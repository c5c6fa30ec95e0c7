/*
 * Lists playlists from the media provider together with a song count for each. getPlaylists
 * queries the playlist URI with a selection from buildPlaylistSelection, sorted by _id descending.
 * PlaylistContract.cursorToPlaylists turns the rows into the result.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.PlaylistContract;
import com.lenovo.music.localsource.localdata.listener.PlaylistSource;
import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.localsource.localdata.source.AbstractPlaylistSource;

public class MediaStorePlaylistSource extends AbstractPlaylistSource implements
		PlaylistSource {

	private static volatile MediaStorePlaylistSource instance;

	private MediaStorePlaylistSource(Context context) {
		this.context = context;
	}

	public static MediaStorePlaylistSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStorePlaylistSource.class) {
			if (instance == null) {
				instance = new MediaStorePlaylistSource(context);
			}
		}
		return instance;
	}

	/**
	 * 获取数据库中所有播放列表
	 *
	 * @return List
	 */
	@Override
	public PlaylistList getPlaylists() {
		PlaylistList lists = new PlaylistList();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = PlaylistContract.PlaylistColumns.CONTENT_URI;
			// If anything throws, the PlaylistList is returned with no playlists set.
			cursor = resolver.query(uri, PlaylistContract.PlaylistColumns.PROJECTION_WITH_ALIASES, buildPlaylistSelection(-1), null, "_id desc");
			lists.setPlaylists(PlaylistContract.cursorToPlaylists(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return lists;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return lists;
	}

	// 构造注入查询的selection：闭合原有条件后联合查询播放列表及其歌曲数（排除m3u8列表）
	private String buildPlaylistSelection(long listId) {
		// Join condition for a correlated subquery: it links audio rows to map rows of the outer
		// playlist alias.
		String selection = " audio._id=audio_id and playlist._id=playlist_id";
		String filter = MusicUtils.buildSelection(context, selection);
		// Playlists whose _data contains "m3u8" are left out; a positive listId narrows the result
		// to one playlist.
		String playlistFilter = " playlist._data not like '%m3u8%'";
		if (listId > 0) {
			playlistFilter = playlistFilter + "AND playlist._id=" + listId;
		}
		StringBuilder camouflage = new StringBuilder();
		// "1>2)" ends the provider's condition with a clause that is never true, so only the union
		// rows come back. Each playlist row carries fields from files and a subquery counting the
		// distinct audio ids mapped to that playlist.
		camouflage.append("1>2) union ");
		camouflage.append("select playlist._id, playlist.name, playlist._data, ");
		camouflage.append("files.bookmark, files.tags, files.description, files.picasa_id, (");
		camouflage.append("select count(*) from (select distinct audio._id from audio_playlists_map, audio where");
		camouflage.append(filter);
		camouflage.append(")) as count from audio_playlists as playlist, files where playlist._id=files._id AND ");
		camouflage.append(playlistFilter);
		camouflage.append(" and (");
		// "1=1" is left after an open parenthesis so that the closing parenthesis added by the
		// query builder yields "(1=1)".
		camouflage.append("1=1");
		return camouflage.toString();
	}

}
