/*
 * Copies an artist's profile fields from a flat response object into public strings, so even
 * counts and body measures stay as text. A missing key gives an empty string, as org.json
 * optString does, and the picture fallback relies on that.
 */
package com.baidu.music.model;

import com.baidu.utils.StringUtils;

import org.json.JSONObject;

/**
 * 歌手信息.
 */
public class Artist extends BaseObject {

    public String mUid;
    public String mName;
    public String mArtistId;
    public String mArea;
    public String mCountry;
    public String mAvatarBig;
    public String mAvatarMiddle;
    public String mAvatarSmall;
    public String mAvatarMini;
    public String mCompany;
    public String mAlbumCount;
    public String mMusicCount;
    public String mBirthday;
    public String mConstellation;
    public String mIntro;
    public String mHeight;
    public String mWeight;
    public String mBloodType;
    public String mPic1000;

    /**
     * Estimates size from the name and intro lengths only; the other fields are not counted.
     */
    public long calculateMemSize() {
        return (mName == null ? 0 : mName.length()) + (mIntro == null ? 0 : mIntro.length());
    }

    @Override
    protected void parse(JSONObject obj) {
        mUid = obj.optString("ting_uid");
        mName = obj.optString("name");
        mMusicCount = obj.optString("songs_total");
        mAlbumCount = obj.optString("albums_total");
        mAvatarBig = obj.optString("avatar_big");
        mAvatarMiddle = obj.optString("avatar_middle");
        mAvatarSmall = obj.optString("avatar_small");
        mAvatarMini = obj.optString("avatar_mini");
        mArtistId = obj.optString("artist_id");
        mArea = obj.optString("area");
        mCountry = obj.optString("country");
        mCompany = obj.optString("company");
        mConstellation = obj.optString("constellation");
        mBirthday = obj.optString("birth");
        mIntro = obj.optString("intro");
        mHeight = obj.optString("stature");
        mWeight = obj.optString("weight");
        mBloodType = obj.optString("bloodtype");
        mPic1000 = obj.optString("pic_s1000");
        // When "pic_s1000" is absent or blank, the large picture comes from "avatar_s1000"
        // instead, which may itself be empty.
        if (StringUtils.isBlank(mPic1000)) {
            mPic1000 = obj.optString("avatar_s1000");
        }
    }
}
