/*
 * Holds a user profile parsed from a JSON response whose fields sit under a "result" object.
 * parseFields fills the fields, choosing between alternative keys where the response may use
 * either one, and turns blank numeric text into 0. The setters let callers overwrite some of the
 * values afterwards.
 */
package com.lenovo.music.onlinesource.model;

import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseObject2 {
    private String uid;

    private String vipStartTime;

    private String vipEndTime;

    private String userName;

    private String portraitUrl;

    private String avatarBig;

    private String avatarSmall;

    private int songCollectNum;

    private int spaceTotal;

    private int spaceUsed;

    private int gedanNum;

    private int level;

    private int userId;

    @Override
    protected void parseFields(final JSONObject jsonObj) {
        try {
            // A missing "result" object throws a JSONException, which is caught below, so no field
            // is set. A NumberFormatException from a count is not caught, and fields parsed before
            // it stay set.
            final JSONObject json = jsonObj.getJSONObject("result");
            uid = json.optString("uid");
            if (json.has("uname")) {
                userName = json.optString("uname");
            }
            // Checked after "uname", so "username" wins when both keys are present; with neither
            // key, userName keeps its earlier value.
            if (json.has("username")) {
                userName = json.optString("username");
            }
            // The fixed prefix is added whether or not "portrait" is present.
            portraitUrl = "http://tb.himg.baidu.com/sys/portraitn/item/" + json.optString("portrait");
            avatarBig = json.optString("avatar_big");
            avatarSmall = json.optString("avatar_small");

            vipStartTime = json.optString("vip_start_time");
            vipEndTime = json.optString("vip_end_time");

            // The vip_ keys take priority; start_time and end_time are read only when the first
            // lookup is blank.
            if (StringUtils.isBlank(vipStartTime)) {
                vipStartTime = json.optString("start_time");
            }
            if (StringUtils.isBlank(vipEndTime)) {
                vipEndTime = json.optString("end_time");
            }

            String collect_num = json.optString("song_collect_num");
            // Blank text gives 0 and "12" gives 12; other non-integer text makes parseInt throw,
            // which the JSONException handler does not catch.
            songCollectNum = StringUtils.isBlank(collect_num) ? 0 : Integer.parseInt(collect_num);

            String space_total = json.optString("space_total");
            spaceTotal = StringUtils.isBlank(space_total) ? 0 : Integer.parseInt(space_total);

            String gedan_num = json.optString("user_gedan_num");
            gedanNum = StringUtils.isBlank(gedan_num) ? 0 : Integer.parseInt(gedan_num);

            String level_str = json.optString("level");
            level = StringUtils.isBlank(level_str) ? 0 : Integer.parseInt(level_str);
            
            String space_used = json.optString("space_used");
            spaceUsed = StringUtils.isBlank(space_used) ? 0 : Integer.parseInt(space_used);
            
            String userid = json.optString("userid");
            // Read from "userid" as an int, separately from the string uid read at the top.
            userId = StringUtils.isBlank(userid) ? 0 : Integer.parseInt(userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String uname) {
        this.userName = uname;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setAvatarBig(String avatarBig) {
        this.avatarBig = avatarBig;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

}
