/*
 * Parses a page of playlists from the "result" object: "total" and "havemore" as ints, and the
 * "content" array as PlaylistItems, each filled by its own parse. Its memory size is 8 fixed bytes
 * for the two ints plus the items' sizes.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单列表集合.
 */

public class Playlist extends BaseObject {

	// 得到的数量
	private int  mTotal ;
	
	//	是否有更多
	private int mHavemore ;
	
	//	歌单列表
	private List<PlaylistItems> mItems;

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    public int getHavemore() {
        return mHavemore;
    }

    public void setHavemore(int mHavemore) {
        this.mHavemore = mHavemore;
    }
    
    public List<PlaylistItems> getItems() {
        return mItems;
    }

    public void setItems(List<PlaylistItems> mItems) {
        this.mItems = mItems;
    }
   
	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + "mTotal=" + mTotal 
				+ "mHavemore=" + mHavemore + ", mItems=" + mItems + "]";
	}

	public long calculateMemSize() {
		long size = 0;
		size += 4; // mTotal
		size += 4; // mHavemore
		if (!CollectionUtils.isEmpty(mItems)) {
			for (PlaylistItems item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		try {
		    // A missing or non-object "result" throws JSONException, caught below, which leaves
		    // all fields unchanged. A non-numeric "total" or "havemore" throws
		    // NumberFormatException, which that catch does not cover.
		    JSONObject json =  jsonObj.getJSONObject("result");
		    String str = json.optString("total");
		    mTotal = StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);
		    str = json.optString("havemore");
		    mHavemore = StringUtils.isBlank(str) ? 0 : Integer.parseInt(str);
		    JSONArray jsonArray = json.optJSONArray("content");
			// Each element of "content" becomes a PlaylistItems through JSONHelper.
			List<PlaylistItems> playlist = new JSONHelper<PlaylistItems>()
					.parseJSONArray(jsonArray, new PlaylistItems());
			setItems(playlist);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
