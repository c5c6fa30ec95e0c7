/*
 * Holds a user profile read from JSON. parse fills the fields, the getters return them, and
 * calculateMemSize sizes whatever values are currently held. When the response has a result
 * object, the full profile is read from it, with fallback keys and with numbers that arrive as
 * strings. Otherwise only uid and name are read from the top level. Fields that a parse does not
 * reach keep their earlier values.
 */
package com.baidu.music.model;

import com.baidu.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class User extends BaseObject {
	
	private String uid;
	private String name;	
	private String portrait;	
	private String avatarBig;	
	private String avatarSmall;	
	private String vipStartTime;	
	private String vipEndTime;	
	private int level;
	private int userId;
	private int songCollectNum;	
	private int spaceTotal;	
	private int spaceUsed;	
	private int userGedanNum;	
	/**
	 * Prefix put in front of the raw portrait value. A missing portrait key still yields the bare
	 * prefix, because optString returns an empty string for absent keys.
	 */
	private static final String imagePre = "http://tb.himg.baidu.com/sys/portraitn/item/";

	/**
	 * Counts 24 for the six int fields (five fours plus one) and adds one unit per char of each
	 * non-null string. For example, uid "42", name "ann" and every other string null give 24 + 2 +
	 * 3 = 29.
	 */
	public long calculateMemSize() {
		return (4+4+4+4+4) +
                (uid == null ? 0 : uid.length()) +
                (name == null ? 0 : name.length()) +
                (portrait == null ? 0 : portrait.length()) +
                (avatarBig == null ? 0 : avatarBig.length()) +
                (avatarSmall == null ? 0 : avatarSmall.length()) +
                (vipStartTime == null ? 0 : vipStartTime.length()) +
                (vipEndTime == null ? 0 : vipEndTime.length()) + 4;		
	}
	
	@Override
	protected void parse(JSONObject jsonObj) {
		try {
			// Only this branch reads portrait, avatars, VIP times and counts. If result is not an
			// object, getJSONObject throws before any field is assigned, and the catch leaves them
			// all untouched.
			if(jsonObj.has("result")){
				JSONObject json = jsonObj.getJSONObject("result");					
				uid = json.optString("uid");
				if(json.has("uname")){
					name = json.optString("uname");
				}
				// Checked after uname, so when both keys exist, username wins.
				if(json.has("username")){
					name = json.optString("username");
				}
				portrait = imagePre+json.optString("portrait");				
				avatarBig = json.optString("avatar_big");	
				avatarSmall = json.optString("avatar_small");
				vipStartTime = json.optString("vip_start_time");
				vipEndTime = json.optString("vip_end_time");			
				// Falls back to start_time and end_time when the vip_ keys are absent or blank.
				if(StringUtils.isBlank(vipStartTime)){
					vipStartTime = json.optString("start_time");
				}
				if(StringUtils.isBlank(vipEndTime)){
					vipEndTime = json.optString("end_time");
				}		
				String collect_num = json.optString("song_collect_num");			
				// Counts arrive as strings. A blank or missing value becomes 0; any other value
				// must be a decimal int for parseInt.
				songCollectNum = StringUtils.isBlank(collect_num) ? 0:Integer.parseInt(collect_num);
                String space_total = json.optString("space_total");
                spaceTotal = StringUtils.isBlank(space_total) ? 0:Integer.parseInt(space_total);
                String gedan_num = json.optString("user_gedan_num");
                userGedanNum = StringUtils.isBlank(gedan_num) ? 0:Integer.parseInt(gedan_num);  
                String level = json.optString("level");
                this.level = StringUtils.isBlank(level) ? 0:Integer.parseInt(level);
                String space_used = json.optString("space_used");
                spaceUsed = StringUtils.isBlank(space_used) ? 0 : Integer.parseInt(space_used);
                String userid = json.optString("userid");
                // The numeric userid is kept apart from the string uid and is returned by
                // getUserIdCode.
                userId = StringUtils.isBlank(userid) ? 0 : Integer.parseInt(userid);
			}else{			
				// Without a result object, only uid and name are read, with the same
				// username-over-uname order.
				uid = jsonObj.optString("uid");
				if(jsonObj.has("uname")){
					name = jsonObj.optString("uname");
				}
				if(jsonObj.has("username")){
					name = jsonObj.optString("username");
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public String toString() {
		return "User [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", uid=" + uid + ", name=" + name
				+ ", portrait=" + portrait + ", avatarBig=" + avatarBig
				+ ", avatarSmall=" + avatarSmall + ", vipStartTime="
				+ vipStartTime + ", vipEndTime=" + vipEndTime + ", level="
				+ level + ", userId=" + userId + ", userGedanNum="
				+ userGedanNum + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}	
	
	public String getPortrait() {
		return portrait;
	}
	
	public String getAvatarBig() {
		return avatarBig;
	}
	
	public String getAvatarSmall() {
		return avatarSmall;
	}	

	public int getSongCollectNum() {
		return songCollectNum;
	}
	
	public int getSpaceTotal() {
		return spaceTotal;
	}	

	public int getSpaceUsed() {
	    return spaceUsed;
	}	
	
	public int getUserGedanNum() {
		return userGedanNum;
	}	
	
	public String getVipStartTime() {
		return vipStartTime;
	}	
	
	public String getVipEndTime() {
		return vipEndTime;
	}

	public int getLevel() {
	    return level;
	}
	
	public int getUserIdCode() {
	    return userId;
	}
}
