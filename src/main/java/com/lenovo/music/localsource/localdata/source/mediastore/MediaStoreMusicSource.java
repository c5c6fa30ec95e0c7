/*
 * Queries music rows from the device media provider and maps cursor rows to Music2 objects.
 * getSongs lists every row with a non-empty title and is_music=1. readMusic and readMusicList are
 * also called through this singleton by the album, artist, folder, recent and visible sources.
 * That makes it the one place where song columns are mapped, and readMusicList closes whatever
 * cursor it is given.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.listener.SongSource;
import com.lenovo.music.localsource.localdata.entity.Music2;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractMusicSource;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreMusicSource extends AbstractMusicSource implements
		SongSource {

	/**
	 * 单例引用变量
	 */
	private static volatile MediaStoreMusicSource instance;

	/**
	 * 私有化默认构造方法，初始化数据源上下文
	 *
	 * @param context
	 *            - 数据源上下文
	 */
	private MediaStoreMusicSource(Context context) {
		this.context = context;
	}

	/**
	 * 单例方式，返回单一数据源对象
	 *
	 * @param context
	 */
	public static MediaStoreMusicSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreMusicSource.class) {
			if (instance == null) {
				instance = new MediaStoreMusicSource(context);
			}
		}
		return instance;
	}

	/**
	 * 获取"title != ''" AND is_music=1 条件下的所有歌曲
	 *
	 * @return MusicList
	 */
	@Override
	public MusicList2 getSongs() {
		// The base filter goes through MusicUtils.buildSelection before the query runs.
		String selection = "title != '' AND is_music=1";
		String resSelection = MusicUtils.buildSelection(context, selection);
		Cursor cursor = null;
		MusicList2 musicList = new MusicList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS, resSelection, null, null);
			// If the query or the mapping throws, the catch returns a MusicList2 whose songs were
			// never set.
			musicList.setMusics(readMusicList(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return musicList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

	/**
	 * Reads each field by column name, so the projection must contain these columns. It returns
	 * null only for a null or empty cursor.
	 */
	protected Music2 readMusic(Cursor cursor){
		Music2 music = null;
		if (cursor != null && cursor.getCount() > 0) {
			music = new Music2();
			music.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			music.setName(cursor.getString(cursor.getColumnIndex("title")));
			music.setAlbumName(cursor.getString(cursor.getColumnIndex("album")));
			music.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
			music.setArtistName(cursor.getString(cursor.getColumnIndex("artist")));
			music.setArtistId(cursor.getLong(cursor.getColumnIndex("artist_id")));
			music.setDisplayName(cursor.getString(cursor.getColumnIndex("_display_name")));
			music.setData(cursor.getString(cursor.getColumnIndex("_data")));
			music.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
			music.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
			music.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
		}
		return music;
	}

	/**
	 * Protected, so other classes in this package can call it. It walks the cursor from its
	 * current position and closes it in finally, even on error; a null or empty cursor gives an
	 * empty list.
	 */
	protected List<Music2> readMusicList(Cursor cursor){
		List<Music2> mItems = new ArrayList<Music2>();
		try {
			if(cursor == null || cursor.getCount() <= 0){
				return mItems;
			}
			while (cursor.moveToNext()) {
				Music2 music = readMusic(cursor);
				if(music != null){
					mItems.add(music);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return mItems;
	}

}
