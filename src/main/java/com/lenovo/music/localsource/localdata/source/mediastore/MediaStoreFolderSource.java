/*
 * Builds a folder list by grouping music rows by the directory part of their _data path, and lists
 * the songs directly inside one folder. getFolders makes a single song query, collects song ids
 * per parent path in a map, then turns each entry into a Folder with its name, path, count and
 * ids. getFolder matches paths with two escaped LIKE patterns, and MediaStoreMusicSource maps the
 * rows. Exceptions are printed, and the partly built list is returned.
 */
package com.lenovo.music.localsource.localdata.source.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.localsource.localdata.db.contract.MediaSongContract;
import com.lenovo.music.localsource.localdata.listener.FolderSource;
import com.lenovo.music.localsource.localdata.entity.Folder;
import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractFolderSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreFolderSource extends AbstractFolderSource implements
		FolderSource {

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile MediaStoreFolderSource instance;

	private MediaStoreFolderSource(Context context) {
		this.context = context;
	}

	public static MediaStoreFolderSource getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (MediaStoreFolderSource.class) {
			if (instance == null) {
				instance = new MediaStoreFolderSource(context);
			}
		}
		return instance;
	}

	@Override
	public FolderList getFolders() {
		String filter = "title != '' AND is_music=1";
		String resSelection = MusicUtils.buildSelection(context, filter);
		Cursor cursor = null;
		FolderList folderList = new FolderList();
		List<Folder> items = new ArrayList<Folder>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			// Rows are sorted by path, but the folders are later read from a HashMap, so the
			// returned order follows the map's order, not this sort.
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS, resSelection, null, "_data desc");
			if(cursor != null && cursor.getCount() > 0){
				HashMap<String, List<Long>> folderData = new HashMap<String, List<Long>>();
				while(cursor.moveToNext()){
					String musicDatas = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					if(TextUtils.isEmpty(musicDatas)){
						continue;
					}
					// Example: "/sdcard/Music/a.mp3" has its last '/' at index 13, giving key
					// "/sdcard/Music". A path whose only '/' is at index 0 gives 0 and is skipped.
					int index = musicDatas.lastIndexOf('/');
					if(index > 0){
						String path = musicDatas.substring(0, index);
						if(folderData.containsKey(path)){
							List<Long> values = folderData.get(path);
							values.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
							// The id was already added to the stored list, so putting it back
							// changes nothing.
							folderData.put(path, values);
						} else{
							List<Long> values = new ArrayList<Long>();
							values.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
							folderData.put(path, values);
						}
					}
				}

				for(Map.Entry<String, List<Long>> entry : folderData.entrySet()){
					String temp = entry.getKey();
					// A key ends with '/' only when the file path had "//", e.g. "/a//b.mp3" gives
					// "/a/"; trimming stops the folder name from coming out empty.
					if (temp.endsWith("/")) {
						temp = temp.substring(0, temp.length() - 1);
					}
					// Example: "/sdcard/Music" becomes the name "Music"; the untrimmed key is kept
					// as the folder's data.
					String folderName = temp.substring(temp.lastIndexOf('/') + 1);
					Folder folder = new Folder();
					folder.setName(folderName);
					folder.setData(entry.getKey());
					int size = entry.getValue() == null ? 0 : entry.getValue().size();
					folder.setSongCount(size);
					folder.setSongIds(entry.getValue());
					items.add(folder);
				}
			}
			folderList.setFolders(items);
		} catch (Exception e) {
			e.printStackTrace();
			return folderList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return folderList;
	}

	@Override
	public MusicList2 getFolder(String pathId) {
		String selection = "title != '' AND is_music=1";
		// 路径中的单引号需转义
		String escapedPath = pathId == null ? null : pathId.replace("\\", "\\\\").replace("%", "\\%")
				.replace("_", "\\_").replace("'", "''");
		// With pathId "/sdcard/Music/", the first pattern keeps files under that prefix and the
		// second drops any with a further '/'. So "/sdcard/Music/a.mp3" is kept and
		// "/sdcard/Music/sub/b.mp3" is not.
		String filter2 = " AND _data LIKE '" + escapedPath + "%' ESCAPE '\\'  AND  _data NOT LIKE '" + escapedPath + "%/%' ESCAPE '\\'";
		selection = selection + filter2;
		String resSelection = MusicUtils.buildSelection(context, selection);
		Cursor cursor = null;
		MusicList2 musicList = new MusicList2();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaSongContract.SongColumns.CONTENT_URI;
			cursor = resolver.query(uri, MediaSongContract.SongColumns.COLUMNS, resSelection, null, null);

			musicList.setMusics(MediaStoreMusicSource.getInstance(context).readMusicList(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return musicList;
		} finally {
			MusicUtils.closeCursor(cursor);
		}
		return musicList;
	}

}
