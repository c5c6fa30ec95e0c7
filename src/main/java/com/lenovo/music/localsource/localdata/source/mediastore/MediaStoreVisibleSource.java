/*
 * Lists songs that are both downloaded and visible. getTracks first reads audio_id values from the
 * download table where state='3' and is_visiable='1', then queries the song URI for those ids. The
 * rows are mapped with the shared MediaStoreMusicSource reader.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.DownloadContract;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractVisibleSource;

public class MediaStoreVisibleSource extends AbstractVisibleSource {

	private static volatile MediaStoreVisibleSource instance;

	private MediaStoreVisibleSource(Context context) {
		this.context = context;
	}

	public static MediaStoreVisibleSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreVisibleSource.class) {
			if (instance == null) {
				instance = new MediaStoreVisibleSource(context);
			}
		}
		return instance;
	}

	@Override
	public MusicList2 getTracks() {
		MusicList2 musicList = new MusicList2();
		String audioIds = null;
		String selection = "state='3' AND is_visiable='1'";
		// This first query runs outside any try block, so an exception here reaches the caller.
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null, selection, null, "_id asc");
		if(cursor != null && cursor.getCount() > 0){
			StringBuilder idsSb = new StringBuilder();
			while(cursor.moveToNext()){
				// Ids are joined with a trailing comma, e.g. ids 12 and 15 give "12,15,".
				idsSb.append(cursor.getLong(cursor.getColumnIndex("audio_id")));
				idsSb.append(",");
			}
			if (idsSb.length() > 0) {
				// Drops the trailing comma, so "12,15," becomes "12,15" for the IN list.
				audioIds = idsSb.substring(0, idsSb.length() - 1);
			}
			MusicUtils.closeCursor(cursor);
			if(!TextUtils.isEmpty(audioIds)){
				// Only ids that also have a non-empty title and is_music=1 are returned.
				selection = "title != '' AND is_music=1 AND _id IN(" + audioIds + ")";
				String resSelection = MusicUtils.buildSelection(context, selection);
				try {
					ContentResolver resolver = context.getContentResolver();
					Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
					cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS, resSelection, null, null);
					musicList.setMusics(MediaStoreMusicSource.getInstance(context).readMusicList(cursor));
				} catch (Exception e) {
					// On failure the MusicList2 is returned with no songs set.
					e.printStackTrace();
				} finally {
					MusicUtils.closeCursor(cursor);
				}
			}
		} else {
			// An empty download cursor is still closed, and an empty MusicList2 is returned.
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

}
