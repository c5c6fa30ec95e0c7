/*
 * Keeps a content-provider table of download records in step with files on storage and with the
 * system media library. saveMusic inserts a row built by entryToValues. While a transfer runs, the
 * update methods rewrite a few columns of rows matched by music_id, or by music_id and rate, and
 * updateMusicDownloadProgress sets state 3 once the byte counts meet. Reads go through
 * queryMusicsByState and cursorToEntry, which must use the same column names as entryToValues.
 * loadDownloadedMusics prunes rows whose files are gone, and getDownloadedVisibleAudioIds has the
 * media scanner fill in a missing audio_id, which updateAudioIdFromMediaScanner writes back.
 */
package com.lenovo.music.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.music.business.service.MusicMediaScanner;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.localsource.localdata.db.contract.DownloadContract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadUtils {
	
	/**
	 * Gates every message sent through log; it is public and mutable, so any caller can silence
	 * the whole class at run time.
	 */
	public static boolean logEnabled = true;
	
	public static void log(String tag, String message) {
		if(logEnabled) Log.d(tag, "[dsys]" + message);
	}
	
	public static void logDownload(String message) {
		log("DownloadUtils", message);
	}
	
	/**
	 * Returns the saved path while that folder still exists; otherwise it falls back to
	 * Music/online/download under external storage and creates that folder. The fallback is not
	 * saved with setDownloadPath, so each call works it out again until a path is saved. With a
	 * null context it returns null and touches no storage.
	 */
	public static String getDownloadPath(Context context){
		String mDefaultDownloadPath = null;
		if (context != null) {
			mDefaultDownloadPath = MusicUtils.loadString(context, "download_path_key", null);
			if (mDefaultDownloadPath == null || !new File(mDefaultDownloadPath).exists()) {
				try{
						mDefaultDownloadPath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Music/online/download";
				}catch(IOException e){
					e.printStackTrace();
				}
				File f = new File(mDefaultDownloadPath);
				if (!f.exists()) {
					f.mkdirs();
				}
			}
			log("DownloadUtils", "getDownloadPath: mDefaultDownloadPath="+mDefaultDownloadPath);
		}
		return mDefaultDownloadPath;
	}
	
	public static void setDownloadPath(Context context, String path) {
		log("DownloadUtils", "setDownloadPath: path = "+path);
		MusicUtils.saveString(context, "download_path_key", path);
	}
	
	/**
	 * Inserts one row for the entry, and only when musicId is zero or more; success means the
	 * provider returned a row Uri. The date column gets the current time rather than a value from
	 * the entry.
	 */
	public static boolean saveMusic(Context context, DownloadEntry2 musicEntry) {
		boolean result = false;
		if (context != null && musicEntry != null 
				&& musicEntry.getMusicId() >= 0) {
			log("DownloadUtils", "DownloadDataHelper.saveMusic: musicId="+musicEntry.getMusicId()+", title="+musicEntry.getTrackName()+", isHD="+musicEntry.isHigh());

			ContentValues values = entryToValues(musicEntry);
			Uri uri = context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
			if (uri != null) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Builds a selection of state equal to the given value, or not equal to it when isStateExcept
	 * is true, and maps each row in _id order. Example: state 3 with isStateExcept true gives
	 * state!='3'. Returns null for a null context, a null cursor or a query that throws, and an
	 * empty list when no row matches, so callers must check for null.
	 */
	private static List<DownloadEntry2> queryMusicsByState(Context context, int state, boolean isStateExcept) {
		List<DownloadEntry2> result = null;
		if (context != null) {
			String selection = null;
			if (isStateExcept) {
				selection = "state" + "!='" + state + "'";
			} else {
				selection = "state" + "='" + state + "'";
			}
			
			Cursor	cursor = null;
			try {
				cursor = context.getContentResolver()
						.query(DownloadContract.CONTENT_URI, null, selection, null, "_id" + " asc");
				if (cursor != null) {
					result = new ArrayList<DownloadEntry2>();
					while ( cursor.moveToNext()) {
						DownloadEntry2 entry = cursorToEntry(cursor);
						result.add(entry);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so that a throw while mapping rows does not leave the cursor
				// open.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return result;
	}
	
	public static List<DownloadEntry2> loadNotDownloadedMusics(Context context) {
		// Any row whose state is not 3, the value updateMusicDownloadProgress writes when the byte
		// counts meet, so every row not yet marked complete.
		List<DownloadEntry2> result = queryMusicsByState(context, 3, true);
		if (result != null) {
			log("DownloadUtils", "DownloadDataHelper.loadNotDownloadedMusics: num="+result.size());
		}
		return result;
	}
	
	public static List<DownloadEntry2> loadDownloadedMusics(Context context) {
		// Rows in state 3. Files are checked only while the SD card is mounted, since with the
		// card absent every file would look missing and every row would be deleted.
		List<DownloadEntry2> result = queryMusicsByState(context, 3, false);
		boolean isSdCardMounted = MusicUtils.isSdCardMounted();
		if (isSdCardMounted && result != null) {
			List<DownloadEntry2> entriesToBeDeleted = new ArrayList<DownloadEntry2>();
			Iterator<DownloadEntry2> iterable = result.iterator();
			while(iterable.hasNext()){
				DownloadEntry2 downloadEntry = iterable.next();
				String path = downloadEntry.getPath();
				// A row with a null or empty path is kept without any check; only a set path is
				// tested.
				if (path != null && !path.isEmpty()){ 
					if (!new File(path).exists()) {
						// Removing through the iterator keeps the walk over result free of
						// ConcurrentModificationException.
						iterable.remove();
						log("DownloadUtils", "DownloadDataHelper.loadDownloadedMusics， File Not Exist: path="+path);
						entriesToBeDeleted.add(downloadEntry);
						continue;
					}else if(downloadEntry.getFileName() == null){
						iterable.remove();
						log("DownloadUtils", "DownloadDataHelper.loadDownloadedMusics， Filename is Missing: music="+downloadEntry.getTrackName()+"["+downloadEntry.getMusicId()+"], path="+downloadEntry.getPath());
						entriesToBeDeleted.add(downloadEntry);
					}
				}
			}
			if (!entriesToBeDeleted.isEmpty()) {
				// The deletes run on a background thread, so the caller gets the pruned list
				// without waiting on the provider; each delete matches both music_id and rate of
				// the dropped row.
				new Thread("Delete Non-Exist Downloaded Music") {
					@Override
					public void run() {
						for (DownloadEntry2 downloadingEntry : entriesToBeDeleted) {
							deleteByMusicId(context, downloadingEntry.getMusicId(), downloadingEntry.getRate());
						}
					}
				}.start();
				
			}
		}
		if (result != null) {
			log("DownloadUtils", "DownloadDataHelper.getDownloadedMusics: num="+result.size());
		}
		return result;
	}

	/**
	 * Joins the audio ids of visible downloaded rows in the form id1,id2,id3, or returns an empty
	 * string when none qualify. A visible row whose audio id is zero or below is left out and
	 * handed to scanDownloadFileToMediaDB, which may store an id for a later call. Example: rows
	 * with ids 12 and 40 give "12,40".
	 */
	public static String getDownloadedVisibleAudioIds(Context context) {
		String ids = "";
		if (context != null) {
			List<DownloadEntry2> downloadedMusics = loadDownloadedMusics(context);
			if (downloadedMusics != null && !downloadedMusics.isEmpty()) {
				Iterator<DownloadEntry2> iterator = downloadedMusics.iterator();
				// format: id1,id2,id3..
				StringBuilder stringBuilder = new StringBuilder();
				while(iterator.hasNext()){
					DownloadEntry2 downloadingEntry = iterator.next();
					if (downloadingEntry.isVisible()) {
						long audioId = downloadingEntry.getAudioId();
						if (audioId > 0) {
							stringBuilder.append(audioId).append(",");
						} else {
							log("DownloadUtils", "DownloadDataHelper.getDownloadedVisiableAudioIds: illlegal audioId, {" + downloadingEntry.getFileName() + ", " +downloadingEntry.getCurBytes() +" bytes, "+  downloadingEntry.getArtistName()+" - "+downloadingEntry.getTrackName()+"}");
							scanDownloadFileToMediaDB(context, downloadingEntry);
						}
					}
				}
				// Cuts the trailing comma; every append ends in one, so "12,40," becomes "12,40".
				if (stringBuilder.length() > 1) {
					ids = stringBuilder.toString();
					int index = ids.lastIndexOf(",");
					ids = ids.substring(0, index);
				}
			}
		}
		
		return ids;
	}
	
	/**
	 * Matches both music_id and rate, so the same track saved at another rate keeps its row;
	 * musicId must be positive.
	 */
	public static boolean deleteByMusicId(Context context, long musicId, String bitRate) {
		boolean result = false;
		if (context != null && musicId > 0) {
			String selection = "music_id" + "='" + musicId + "'" + " AND " +
					"rate" + "='" + bitRate + "'" ;
			int count = context.getContentResolver().delete(DownloadContract.CONTENT_URI, selection, null);
			if (count > 0) {
				result = true;
				log("DownloadUtils", "DownloadDataHelper.deleteByMusicId: musicId="+musicId+", bitRate="+bitRate);
			}
		}
		return result;
	}
	
	/**
	 * Sets the state and refreshes the date on every row with this music_id, whatever its rate.
	 */
	public static boolean updateMusicDownloadState(Context context, long musicId, int state) {
		boolean result = false;
		if (context != null && musicId > 0) {
			String selection = "music_id" + "='" + musicId + "'";
			ContentValues values = new ContentValues();
			values.put("state", state );
			values.put("date", System.currentTimeMillis());
			int count = context.getContentResolver().update(DownloadContract.CONTENT_URI, values, selection, null);
			if (count > 0) {
				result = true;
				log("DownloadUtils", "DownloadDataHelper.updateMusicDownloadState: musicId="+musicId+", state="+state);
			}
		}
		return result;
	}
	
	/**
	 * Writes both byte counts, and when totalBytes is positive and curBytes equals it, the same
	 * update also sets state 3. Example: 5000 of 5000 marks the row complete, while 0 of 0 does
	 * not because totalBytes must be above zero. Matches on music_id alone.
	 */
	public static boolean updateMusicDownloadProgress(Context context, long musicId, int curBytes, int totalBytes) {
		boolean result = false;
		if (context != null && musicId > 0) {
			String selection = "music_id" + "='" + musicId + "'";
			ContentValues values = new ContentValues();
			values.put("cur_bytes", curBytes);
			values.put("total_bytes", totalBytes);
			values.put("date", System.currentTimeMillis());
			if (totalBytes > 0 && curBytes == totalBytes) {
				values.put("state", 3 );
				log("DownloadUtils", "DownloadDataHelper.updateMusicDownloadProgress: musicId="+musicId+" is DOWNLOADED.");
			}
			int count = context.getContentResolver().update(DownloadContract.CONTENT_URI, values, selection, null);
			if (count > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Stores where the file landed for one music_id and rate; a null or empty path writes nothing
	 * and returns false.
	 */
	public static boolean updateDownloadFilePath(Context context, long musicId, String bitRate, String path) {
		boolean result = false;
		if (context != null && path != null && !path.isEmpty()) {
			String selection = "music_id" + "='" + musicId + "'" +" AND " + "rate" +"='" + bitRate+"\'";
			ContentValues values = new ContentValues();
			values.put("path", path);
			values.put("date", System.currentTimeMillis());
			int count = context.getContentResolver().update(DownloadContract.CONTENT_URI, values, selection, null);
			if (count > 0) {
				result = true;
				log("DownloadUtils", "DownloadDataHelper.updateDownloadFilePath: musicId="+musicId+", path="+path);
			}
		}
		return result;
	}
	
	/**
	 * Negative music or audio ids are rejected, but an audioId of zero is still written after
	 * being logged as illegal; getDownloadedVisibleAudioIds treats any id of zero or below as
	 * missing.
	 */
	public static boolean updateAudioId(Context context, long musicId, String bitRate, long audioId) {
		boolean result = false;
		if (context != null && musicId >= 0 && audioId >= 0) {
			String selection = "music_id" + "='" + musicId + "'" +" AND " + "rate" +"='" + bitRate+"\'";
			ContentValues values = new ContentValues();
			values.put("audio_id", audioId);
			if (audioId <= 0) {
				log("DownloadUtils", "DownloadDataHelper.updateAudioId: (illlegal) audioId="+audioId);
			}
			values.put("date", System.currentTimeMillis());
			int count = context.getContentResolver().update(DownloadContract.CONTENT_URI, values, selection, null);
			if (count > 0) {
				result = true;
				log("DownloadUtils", "DownloadDataHelper.updateAudioId: musicId="+musicId+", audioId="+audioId);
			}
		}
		return result;
	}
	
	/**
	 * Touches only rows in state 3. A positive musicId narrows the change to that track, while
	 * zero or below changes every completed row at once.
	 */
	public static boolean updateDownloadVisible(Context context, long musicId, boolean isVisiable) {
		boolean result = false;
		if (context == null) {
			return result;
		}
		String selection = null;
		if (musicId > 0) {
			selection = "music_id" + "='" + musicId + "'" +" AND " + "state" +"='" + 3 +"\'";
		} else {
			selection = "state" + "='" + 3 + "'";
		}
		
		ContentValues values = new ContentValues();
		// The column is spelled is_visiable here and in cursorToEntry and entryToValues; all three
		// must change together.
		values.put("is_visiable", isVisiable ? 1 : 0);
		values.put("date", System.currentTimeMillis());
		int count = context.getContentResolver().update(DownloadContract.CONTENT_URI, values, selection, null);
		if (count > 0) {
			result = true;
			log("DownloadUtils", "[DownloadDataHelper.updateDownloadVisiable()] <musicId="+musicId+", isVisiable="+isVisiable+">");
		}
		
		return result;
	}

	/**
	 * Reads each column by name, so the names must match those written by entryToValues;
	 * getColumnIndex gives -1 for a missing column. Both flags count as true only when stored as
	 * exactly 1.
	 */
	private static DownloadEntry2 cursorToEntry(Cursor cursor) {
		DownloadEntry2 entry = new DownloadEntry2();
		entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		entry.setAudioId(cursor.getLong(cursor.getColumnIndex("audio_id")));
		entry.setMusicId(cursor.getLong(cursor.getColumnIndex("music_id")));
		entry.setCurBytes(cursor.getInt(cursor.getColumnIndex("cur_bytes")));
		entry.setTotalBytes(cursor.getInt(cursor.getColumnIndex("total_bytes")));
		entry.setPath(cursor.getString(cursor.getColumnIndex("path")));
		entry.setState(cursor.getInt(cursor.getColumnIndex("state")));
		entry.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		entry.setArtistName(cursor.getString(cursor.getColumnIndex("artist_name")));
		entry.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
		entry.setTrackName(cursor.getString(cursor.getColumnIndex("track_name")));
		entry.setHigh(cursor.getInt(cursor.getColumnIndex("is_high")) == 1);
		entry.setRate(cursor.getString(cursor.getColumnIndex("rate")));
		entry.setVisible(cursor.getInt(cursor.getColumnIndex("is_visiable")) == 1);
		return entry;
	}

	/**
	 * Writes no _id, so the provider assigns one, and stamps date with the current time.
	 */
	private static ContentValues entryToValues(DownloadEntry2 downloadingEntry) {
		ContentValues values = new ContentValues();
		values.put("audio_id", downloadingEntry.getAudioId());
		values.put("path", downloadingEntry.getPath());
		values.put("music_id", downloadingEntry.getMusicId());
		values.put("cur_bytes", downloadingEntry.getCurBytes());
		values.put("total_bytes", downloadingEntry.getTotalBytes());
		values.put("state", downloadingEntry.getState());
		values.put("date", System.currentTimeMillis());
		values.put("artist_name", downloadingEntry.getArtistName());
		values.put("album_name", downloadingEntry.getAlbumName());
		values.put("track_name", downloadingEntry.getTrackName());
		values.put("is_high", downloadingEntry.isHigh() ? 1 : 0);
		values.put("rate", downloadingEntry.getRate());
		values.put("is_visiable", downloadingEntry.isVisible() ? 1 : 0);
		return values;
	}
	
	/**
	 * 扫描下载的音频文件到系统多媒体库
	 * @param context
	 * @param downloadingEntry 下载的音频对象
	 */
	public static void scanDownloadFileToMediaDB(Context context, DownloadEntry2 downloadingEntry) {
		// First tries to read the id straight from the media library. Only when that finds no row
		// is the file scanned, with the lookup repeated once the scan completes. Nothing happens
		// when the path is null or the file does not exist.
		if (context != null && downloadingEntry != null) {
			
			final String bitRate = downloadingEntry.getRate();
			final String downloadPath = downloadingEntry.getPath();
			final long musicId = downloadingEntry.getMusicId();
			if (downloadPath != null) {
				File downloadFile = new File(downloadPath);
				boolean isFileExist = downloadFile.exists();
				logDownload("scanDownloadFileToMediaDB: path='"+downloadPath+"["+(isFileExist ? "A" : "N")+"]', musicId="+musicId+", bitRate="+bitRate);

				if (isFileExist) {
					if (!updateAudioIdFromMediaScanner(context, musicId, bitRate, downloadPath)) {
							MusicMediaScanner.ScanCallback callback = new MusicMediaScanner.ScanCallback() {
								 
								@Override
								public void onScanCompleted(String path, Uri uri) {
									 // Scan finished: look up the new audio id off the callback thread
									 new Thread() {
										 @Override
										 public void run() {
											 updateAudioIdFromMediaScanner(context, musicId, bitRate, path); 
										 }
									   }.start();
								}
							};
							// The callback hands back the scanned path, and the repeat lookup uses
							// that path rather than downloadPath.
							MusicMediaScanner scanner = new MusicMediaScanner(context, callback );
							if (scanner != null) {
								scanner.scanFile(downloadPath);
							}
					}
				}
				
			}
		}
	}
	
	/**
	 * Finds the MediaStore audio row whose DATA column equals the path and whose IS_MUSIC is 1,
	 * taking the lowest _id when several match, and stores that id with updateAudioId. Returns
	 * false when no row matches, the query throws or the update changes nothing.
	 */
	private static boolean updateAudioIdFromMediaScanner(Context context, long musicId, String bitRate, String downDataPaht) {
		logDownload("updateAudioIdFromMediaScanner, musicId = " + musicId + ", path = " + downDataPaht+", bitRate = "+bitRate);
		boolean result = false;
		if (context != null && musicId >= 0 && downDataPaht != null && !downDataPaht.isEmpty()) {
			long audioId = -1;
			ContentResolver cr = context.getContentResolver();
			String where = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.AudioColumns.DATA + "=?";
			// The path is passed as a bound argument, so quotes or other characters in it need no
			// escaping.
			String[] whereArgs = new String[] { downDataPaht };
			String[] projection = new String[] {
					MediaStore.Audio.Media._ID
			};
			if (cr != null) {
				Cursor cursor = null;
				try {
					cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, MediaStore.Audio.Media._ID + " asc");
					if (cursor != null && cursor.moveToNext()) {
						int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
						audioId = cursor.getLong(columnIndexOrThrow);
						result = updateAudioId(context, musicId, bitRate, audioId);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					log("DownloadUtils", "DownloadDataHelper.updateAudioIdFromMediaScanner:"+"Exception="+e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return result;
	}

}
