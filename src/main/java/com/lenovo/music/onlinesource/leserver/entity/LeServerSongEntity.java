/*
 * Models one song with seven string fields. fromJson or the parseFields hook fill it from a JSON
 * object using the same key mapping, toJsonString writes it back as a JSON string, and it travels
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.music.onlinesource.model.BaseObject2;

import org.json.JSONException;
import org.json.JSONObject;

public class LeServerSongEntity extends BaseObject2 implements Parcelable {
    private String id;
    private String title;
    private String artist;
    private String bitRate;
    private String album;
    private String picUrl;
    private String baiduId;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getBitRate() {
        return this.bitRate;
    }

    public void setBitRate(String bit_rate) {
        this.bitRate = bit_rate;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getBaiduId() {
        return baiduId;
    }

    public void setBaiduId(String baiduId) {
        this.baiduId = baiduId;
    }

    /**
     * Fills this instance in place and always returns null, so callers must keep the object they
     * called it on, as LeServerPlaylistEntity.parseFields does. A null argument leaves every field
     * unchanged, and an absent key becomes "".
     */
    public LeServerSongEntity fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id", "");
            this.title = jsonObject.optString("title", "");
            this.bitRate = jsonObject.optString("bitRate", "");
            this.artist = jsonObject.optString("artist", "");
            this.album = jsonObject.optString("album", "");
            this.picUrl = jsonObject.optString("picUrl", "");
            this.baiduId = jsonObject.optString("baiduId", "");
        }

        return null;
    }

    /**
     * Produces one flat JSON object string, e.g. {"id":"5","title":"T",...}. A key whose value is
     * null is left out, and on a JSONException the trace is printed and the partial object is
     * returned.
     */
    public String toJsonString() {
        JSONObject jSonglist = new JSONObject();
        try {
            jSonglist.put("id", this.id);
            jSonglist.put("title", this.title);
            jSonglist.put("album", this.album);
            jSonglist.put("artist", this.artist);
            jSonglist.put("bitRate", this.bitRate);
            jSonglist.put("picUrl", this.picUrl);
            jSonglist.put("baiduId", this.baiduId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSonglist.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The order id, title, artist, bitRate, album, picUrl, baiduId must match the Parcel
        // constructor exactly; any reordering shifts every later field.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(bitRate);
        dest.writeString(album);
        dest.writeString(picUrl);
        dest.writeString(baiduId);
    }

    /**
     * Android calls the raw newArray and createFromParcel, which forward to the typed createArray
     * and fromParcel.
     */
    public static final Parcelable.Creator<LeServerSongEntity> CREATOR = new Parcelable.Creator() {
        public LeServerSongEntity[] createArray(int size) {
            return new LeServerSongEntity[size];
        }

        public LeServerSongEntity fromParcel(Parcel source) {
            return new LeServerSongEntity(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }
    };

    public LeServerSongEntity() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; no base-class state is restored from
     * the parcel.
     */
    public LeServerSongEntity(Parcel source) {
        id = source.readString();
        title = source.readString();
        artist = source.readString();
        bitRate = source.readString();
        album = source.readString();
        picUrl = source.readString();
        baiduId = source.readString();
    }

    @Override
    public String toString() {
        // The text labels bitRate as "bit_rate".
        return "LeServerSongEntity [id=" + id + ", title=" + title + ", artist="
                + artist + ", bit_rate=" + bitRate + ", album=" + album + ", picUrl=" + picUrl
                + ", baiduId=" + baiduId + "]";
    }

    @Override
    protected void parseFields(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id", "");
            this.title = jsonObject.optString("title", "");
            this.bitRate = jsonObject.optString("bitRate", "");
            this.artist = jsonObject.optString("artist", "");
            this.album = jsonObject.optString("album", "");
            this.picUrl = jsonObject.optString("picUrl", "");
            this.baiduId = jsonObject.optString("baiduId", "");
        }

    }
}
