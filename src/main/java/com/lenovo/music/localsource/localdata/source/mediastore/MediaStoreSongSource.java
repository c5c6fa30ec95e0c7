/*
 * Lists recently played songs. getRecents queries the song URI with a filter that ANDs the base
 * music condition with the record condition from PlayRecordDbUtils. The shared
 * MediaStoreMusicSource reader maps the rows. Failures are printed, and the partly filled list is
 * returned.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.listener.RecentSource;
import com.lenovo.music.localsource.localdata.entity.Music2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractSongSource;
import com.lenovo.music.utils.PlayRecordDbUtils;

import java.util.List;

public class MediaStoreSongSource extends AbstractSongSource implements
		RecentSource {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile MediaStoreSongSource instance;

	private MediaStoreSongSource(Context context) {
		this.context = context;
	}

	public static MediaStoreSongSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreSongSource.class) {
			if (instance == null) {
				instance = new MediaStoreSongSource(context);
			}
		}
		return instance;
	}

	/**
	 * 获取最近播放列表的所有歌曲
	 *
	 * @return List
	 */
	@Override
	public MusicList2 getRecents() {
		Cursor cursor = null;
		MusicList2 musicList = new MusicList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS,
					buildAllSongsSelection(), null, null);
			// readMusicList closes the cursor; the finally block passes it to
			// MusicUtils.closeCursor again.
			List<Music2> mItems = MediaStoreMusicSource.getInstance(context).readMusicList(cursor);
			musicList.setMusics(mItems);
		} catch (Exception e) {
			e.printStackTrace();
			return musicList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

	/**
	 * 方法简述: 构建查询最近播放歌曲的Selection <br>
	 */
	private String buildAllSongsSelection() {
		// The result has the form "title != '' AND is_music=1 AND <record condition>", which then
		// goes through MusicUtils.buildSelection.
		String resSelection = " AND "
				+ PlayRecordDbUtils.buildRecordSelection(context);
		resSelection = "title != '' AND is_music=1" + resSelection;
		return MusicUtils.buildSelection(context, resSelection);
	}

}
