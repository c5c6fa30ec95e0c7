/*
 * Reads a few fields from a response's result object, while calculateMemSize always reports 0.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class VirtualObject extends BaseObject{
	public String id;
	public String songListId;
	public int isFavSong;
	public String orderInfo;
	public String failSongId;
	
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		JSONObject result;
		// Null input or no result leaves every field as it was. A result that is not an object
		// makes optJSONObject return null, and the NullPointerException that follows is caught
		// below.
		if(jsonObj==null || !jsonObj.has("result")){
		    return ;
		}
		try {
            result = jsonObj.optJSONObject("result");
            // isFavSong takes the result's id key, or 0 when it is absent.
            isFavSong = result.optInt("id");
            songListId = result.optString("listId");
            orderInfo = result.optString("orderInfo");
            failSongId = result.optString("fail_song_id");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
	}
}
