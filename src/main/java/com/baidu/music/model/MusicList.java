/*
 * Parses a song list response into Music objects, trying several layouts in turn until a song
 * array is found. It checks "songlist", "result" or "song_list" at the top, then a "taginfo"
 * object, then a key containing "billboard", then "result.songlist" and "result.play_list". The
 * count comes from "songnums", "taginfo.count" or "total", falling back to the number of parsed
 * songs. Every error in parse is caught and printed, so a failed parse keeps whatever fields were
 * set before it.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲列表集合.
 */
public class MusicList extends BaseObject {
	
	//返回的数据的类型
	private String mType;
	
	// 歌曲列表
	public List<Music> mItems;

	// 返回的有效的个数
	public int mCount;

	/**
	 * constructor.
	 */
	public MusicList() {
		
	}

	/**
	 * mItems has no initial list, so setItems or parse must have stored one before this is called.
	 */
	public void addItem(Music item) {
		this.mItems.add(item);
	}
	
	/*
	 * get the type
	 */
	public String getType(){
		return this.mType;
	}
	
	public void setType(String type){
		this.mType = type;
	}

	/**
	 * @return mItems.
	 */
	public List<Music> getItems() {
		return mItems;
	}

	/**
	 * @param items
	 *            mItems.
	 */
	public void setItems(final List<Music> items) {
		mItems = items;
	}

	/**
	 * @return mCount.
	 */
	public int getCount() {
		return mCount;
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mItems=" + mItems + "]";
	}

	public long calculateMemSize() {
		long size = 0;
		size += (mType == null ? 0 : mType.length());
		// The int count is charged a fixed 4 bytes beside the string character lengths.
		size += 4; // mCount
		if (!CollectionUtils.isEmpty(mItems)) {
			for (Music item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		try {
			String str = json.optString("songnums");
			mCount = StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);
			JSONArray jsonArray = json.optJSONArray("songlist");
			if (jsonArray == null) {
				jsonArray = json.optJSONArray("result");
			}
			if (jsonArray == null) {
				jsonArray = json.optJSONArray("song_list");
			}
			boolean hasTaginfo = json.has("taginfo");
			if (hasTaginfo) {
				// the remaining lookups read from the taginfo object
				json = json.optJSONObject("taginfo");
				// taginfo's count and songlist override anything found at the top level, and a
				// missing songlist there sets the array back to null.
				mCount = json.optInt("count");
				jsonArray = json.optJSONArray("songlist");
			}
			// Scans every key and keeps the value of the last key containing "billboard", which is
			// null if that value is not an object. With several such keys, the winner depends on
			// key iteration order.
			if (jsonArray == null) {
				Iterator<?> keys = json.keys();
				JSONObject billboard = null;
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (!StringUtils.isBlank(key) && key.contains("billboard")) {
						billboard = json.optJSONObject(key);
					}
				}

				if (billboard != null) {
					jsonArray = billboard.optJSONArray("song_list");
				}
			}
			
			if (jsonArray == null) {
				try{
				
					// getJSONObject and getJSONArray throw when a key is missing or of another
					// type; the exception is caught so the next layout can still be tried.
					final JSONObject object = json.getJSONObject("result");
					jsonArray = object.getJSONArray("songlist");
					str = json.optString("total");
					mCount = StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);	
				}catch(JSONException e){
					e.printStackTrace();
				}
				
			}
			
			if(jsonArray == null){
				try {
					JSONObject jsonobject = json.getJSONObject("result");
					jsonArray = jsonobject.getJSONArray("play_list");
					str = json.optString("total");
					mCount = StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			List<Music> songs = new JSONHelper<Music>().parseJSONArray(
					jsonArray, new Music());
			// A count from the response wins; only a zero or negative count is replaced by the
			// number of parsed songs.
			if (!CollectionUtils.isEmpty(songs) && mCount <= 0) {
				mCount = songs.size();
			}
			setItems(songs);
			
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
