/*
 * Static helpers for the play history table behind RecordContract, where each row holds an audio
 * id, a last play time and a play count. recordPlay builds a record and hands it to saveRecord,
 * which inserts through either the insert-update URI or the plain content URI, chosen by its
 * upsert flag. queryRecordMap reads every row into a map keyed by audio id. buildRecordSelection
 * turns the stored audio ids into a selection string for another query, and deleteAllRecords runs
 * its delete on a new thread.
 */
package com.lenovo.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.entry.PlayRecord;
import com.lenovo.music.localsource.localdata.db.contract.RecordContract;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放纪录保存的帮手
 */
public class PlayRecordDbUtils {

	/**
	 * 查询出所有播放过的纪录，按照播放时间从近到远、播放次数从多到少的顺序排列
	 */
	public static Map<Long, PlayRecord> queryRecordMap(Context context) {
		// A null context or an empty table gives an empty map, never null.
		Map<Long, PlayRecord> queryList = new HashMap<Long, PlayRecord>();
		if (null == context) {
			return queryList;
		}

		Cursor c = context.getContentResolver().query(RecordContract.CONTENT_URI,
				null, null, null, "last_time desc, play_times desc");
		if (null != c) {
			try {
				if (c.getCount() > 0) {
					queryList = cursorToRecordMap(context, c);
				}
			} finally {
				// Closing in finally releases the cursor even if mapping a row throws.
				c.close();
			}
		}

		return queryList;
	}

	/**
	 * 按照audioId-PlayRecord key-value对象集合格式返回
	 */
	private static Map<Long, PlayRecord> cursorToRecordMap(Context context,
			Cursor cursor) {
		Map<Long, PlayRecord> queryList = new HashMap<Long, PlayRecord>();
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				PlayRecord record = cursorToRecord(cursor);
				// Rows arrive newest first, so when an audio id repeats, a later (older) row
				// replaces the earlier one. HashMap iteration does not keep the query's sort
				// order.
				queryList.put(Long.valueOf(record.getAudioId()), record);
			}
		}
		return queryList;
	}


	private static PlayRecord cursorToRecord(Cursor c) {
		PlayRecord record = new PlayRecord();
		record.setId(c.getLong(c.getColumnIndex("_id")));
		record.setAudioId(c.getLong(c.getColumnIndex("audio_id")));
		record.setLastTime(c.getLong(c.getColumnIndex("last_time")));
		record.setPlayTimes(c.getInt(c.getColumnIndex("play_times")));
		return record;
	}
	
	/**
	 * 在要播放时，检测到audioId,记录操作
	 */
	public static boolean recordPlay(Context context, long audioId) {
        // Only the id is checked here; a null context is rejected inside saveRecord.
        if (audioId <= 0) {
            return false;
        }
        
	    PlayRecord record = new PlayRecord();
        record.setAudioId(audioId);
        record.setLastTime(System.currentTimeMillis());
        record.setPlayTimes(1);

        return saveRecord(context, record, true);
    }
	
	/**
	 * 保存播放纪录
	 */
	public static boolean saveRecord(Context context, PlayRecord recordEntry, boolean upsert) {
		if (null == context || null == recordEntry) {
			return false;
		}

		boolean success = false;
		// Only the audio id is taken from the record. The last time is always the current time and
		// the play count is always 1, whatever the record holds.
		ContentValues values = new ContentValues();
		values.put("audio_id", recordEntry.getAudioId());
		values.put("last_time", System.currentTimeMillis());
		values.put("play_times", 1);

		// Success means the insert returned a non-null URI for whichever URI upsert selected.
		Uri uri = upsert ? RecordContract.INSERT_UPDATE_URI : RecordContract.CONTENT_URI;
		Uri logUri = context.getContentResolver().insert(uri, values);
		if (null != logUri) {
			success = true;
		}
		return success;
	}

	/**
	 * 根据最近播放纪录生成查询最近播放音乐的条件
	 */
	public static String buildRecordSelection(Context context) {
		StringBuffer sBuffer = new StringBuffer();

		String[] cols = new String[] { "audio_id" };

		Cursor cur = context.getContentResolver().query(RecordContract.CONTENT_URI,
				cols, null, null, "last_time desc, play_times desc");
		if (null != cur) {
			try {
				// Example: audio ids 7 then 3 build "7,3," and, with the trailing comma cut off,
				// the result is _id in (7,3).
				while (cur.moveToNext()) {
					long audioId = cur.getLong(cur.getColumnIndex("audio_id"));
					sBuffer.append(audioId);
					sBuffer.append(",");
				}

				if (sBuffer.length() > 0) {
					return "_id in ("
							+ sBuffer.toString().substring(0, sBuffer.length() - 1)
							+ ")";
				}

			} finally {
				cur.close();
			}
		}
		// When there is no cursor or no rows, this condition is always false, so a query using it
		// matches nothing.
		return "1 > 2 ";
	}

	/**
	 * 在后台线程中删除纪录
	 */
	public static void deleteAllRecords(final Context context) {
		// Returns at once. The delete on CHECK_INVALID_URI runs on its own thread, so the caller
		// cannot tell when it has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				context.getContentResolver().delete(RecordContract.CHECK_INVALID_URI, null, null);
			}
		}).start();
	}

}
