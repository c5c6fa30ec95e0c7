/*
 * Models one artist's profile parsed from a JSON object. parseFields runs after
 * BaseObject2.parseJson has read the error fields, and it copies every value as a string. Counts
 * and body measurements therefore stay as text, and missing keys become empty strings. copy and
 * clone go through ModelCopier. Artist2 keeps the base reset, so its fields survive a reset and
 * only the error code changes.
 */
package com.lenovo.music.onlinesource.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Artist2 extends BaseObject2{
    public String uid;
    public String name;
    public String area;
    public String country;

    public String avatarBig;
    public String avatarMiddle;
    public String avatarSmall;
    public String avatarMini;

    public String company;
    /**
     * Kept as text, with an empty string when the key is missing, so callers must parse these
     * before using them as numbers.
     */
    public String albumCount;
    public String musicCount;

    public String birth;
    public String constellation;
    public String intro;
    public String height;
    public String weight;
    public String bloodType;
    public String pic1000;
    public String artistId;
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Artist [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mUid=" + uid + ", mName=" + name
                + ", mArea=" + area + ", mCountry=" + country + ", mAvatarBig="
                + avatarBig + ", mAvatarMiddle=" + avatarMiddle
                + ", mAvatarSmall=" + avatarSmall + ", mAvatarMini="
                + avatarMini + ", mCompany=" + company
                + ", mAlbumCount=" + albumCount + ", mMusicCount="
                + musicCount + ", mBirth=" + birth + ", mConstellation="
                + constellation + ", mIntro=" + intro + ", mHeight=" + height
                + ", mWeight=" + weight + ", mBloodType=" + bloodType
                + ", mArtistId=" + artistId + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {

        // Every key is read directly from obj. Unlike Album2 and Channel2, there is no lookup of a
        // nested wrapper object.
        uid = obj.optString("ting_uid");
        name = obj.optString("name");

        musicCount = obj.optString("songs_total");
        albumCount = obj.optString("albums_total");

        avatarBig = obj.optString("avatar_big");
        avatarMiddle = obj.optString("avatar_middle");
        avatarSmall = obj.optString("avatar_small");
        avatarMini = obj.optString("avatar_mini");

        artistId = obj.optString("artist_id");
        area = obj.optString("area");
        country = obj.optString("country");
        company = obj.optString("company");
        albumCount = obj.optString("albums_total");

        constellation = obj.optString("constellation");
        birth = obj.optString("birth");
        intro = obj.optString("intro");
        // The JSON key stature is stored as height.
        height = obj.optString("stature");
        weight = obj.optString("weight");
        bloodType = obj.optString("bloodtype");
        pic1000 = obj.optString("pic_s1000");

        // Falls back to avatar_s1000 when pic_s1000 is missing or empty. If both are missing,
        // pic1000 stays empty.
        if(TextUtils.isEmpty(pic1000)) {
            pic1000 = obj.optString("avatar_s1000");
        }
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyArtistInfo(this);
    }

}
