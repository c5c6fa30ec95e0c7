/*
 * Represents one song parsed from JSON that can arrive in several shapes. parseFields collects
 * playable files from a songurl.url array and from a single bitrate object. It then reads the song
 * details from a nested songinfo or content object, or from the object itself, trying alternative
 * key names for the id, artist, cover and version. Title, artist and album title lose em highlight
 * tags, and the all_rate string becomes the bitrates list. Copying goes through
 * ModelCopier.copyMusic, and reset resets each file before clearing the file list.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Music.
 * 
 */
public class Music2 extends BaseObject2 {

    /**
     * Stored.
     */
    private List<AudioFile> musicFiles = new ArrayList<AudioFile>();

    /**
     * songId.
     */
    public String songId;

    /**
     * lrcLink.
     */
    public String lrcLink;

    /**
     * picHuge.
     */
    public String picHuge;

    /**
     * picPremium.
     */
    public String picPremium;

    /**
     * picBig.
     */
    public String picBig;

    /**
     * picSmall.
     */
    public String picSmall;

    /**
     * uid.
     */
    public String uid;

    /**
     * title.
     */
    public String title;

    /**
     * artist.
     */
    public String artist;

    /**
     * artistId.
     */
    public String artistId;

    /**
     * albumId.
     */
    public String albumId;

    /**
     * albumNo.
     */
    public String albumNo;

    /**
     * albumTitle.
     */
    public String albumTitle;

    /**
     * language.
     */
    public String language;

    /**
     * country.
     */
    public String country;

    /**
     * compose.
     */
    public String compose;

    /**
     * publishTime.
     */
    public String publishTime;

    /**
     * fileDuration.
     */
    public String fileDuration;

    /**
     * copyType.
     */
    public String copyType;

    /**
     * songWriting.
     */
    public String songWriting;

    /**
     * area.
     */
    public String area;

    /**
     * version.
     */
    public String version;

    /**
     * description.
     */
    public String description;

    /**
     * autoId.
     */
    public String autoId;

    /**
     * updateDate.
     */
    public String updateDate;

    /**
     * isNew.
     */
    public String isNew;

    /**
     * rank.
     */
    public String rank;

    /**
     * resourceType.
     */
    public String resourceType;

    /**
     * relateStatus.
     */
    public String relateStatus;

    /**
     * bitrates. the array of return bitrate types. like 32,128,192,...
     */
    public ArrayList<String> bitrates;

    /**
     * extraInfo.
     */
    public String extraInfo;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * addMusicFile.
     * 
     * @param musicFile file.
     */
    public void addMusicFile(AudioFile musicFile) {
        // setMusicFiles can store null, so the list is recreated here before appending.
        if (musicFiles == null) {
            musicFiles = new ArrayList<AudioFile>();
        }

        musicFiles.add(musicFile);
    }

    /**
     * getMusicFiles.
     * 
     * @return all.
     */
    public List<AudioFile> getMusicFiles() {
        return musicFiles;
    }

    /**
     * setMusicFiles.
     * 
     * @param items file.
     */
    public void setMusicFiles(List<AudioFile> items) {
        this.musicFiles = items;
    }

    @Override
    public String toString() {
        return "Music [mErrorCode=" + errorCode
                + ", mErrorDescription=" + errorDescription + ", mSongId="
                + songId + ", mLrcLink=" + lrcLink + ", mPicBig=" + picBig
                + ", mPicSmall=" + picSmall + ", mUid=" + uid + ", mTitle="
                + title + ", mArtist=" + artist + ", mArtistId=" + artistId
                + ", mAlbumId=" + albumId + ", mAlbumNo=" + albumNo
                + ", mAlbumTitle=" + albumTitle + ", mLanguage=" + language
                + ", mCountry=" + country + ", mCompose=" + compose
                + ", mPublishTime=" + publishTime + ", mFileDuration="
                + fileDuration + ", mCopyType=" + copyType + ", mSongWriting="
                + songWriting + ", mArea=" + area + ", mVersion=" + version
                + ", mDescription=" + description + ", mAutoId=" + autoId
                + ", mUpdateDate=" + updateDate + ", mIsNew=" + isNew
                + ", mRank=" + rank + ", mResouceType=" + resourceType
                + ", mRelateStatus=" + relateStatus + ", mMusicFiles="
                + musicFiles + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        // When songurl is present, its parsed url array replaces musicFiles entirely; array stays
        // null when songurl is not an object or has no url array, and that null is passed to the
        // parser as is.
        if (obj.has("songurl")) {
            JSONObject songUrlObj = obj.optJSONObject("songurl");
            JSONArray array = null;
            if (songUrlObj != null) {
            	array = songUrlObj.optJSONArray("url");
            }
            List<AudioFile> musicFiles = new JsonListParser<AudioFile>().parseList(array, new AudioFile());
            setMusicFiles(musicFiles);
        }

        // The bitrate object becomes one AudioFile appended after any songurl files, so with both
        // keys present the url files come first and this one last.
        if (obj.has("bitrate")) {
            final JSONObject bitrate = obj.optJSONObject("bitrate");
            if (bitrate != null) {
                AudioFile musicFile = new AudioFile();
                musicFile.parseFields(bitrate);
                addMusicFile(musicFile);
            }
        }

        // Lookup order is songinfo, then content, then the object itself, so wrapped and flat
        // responses share the reads below; for example {"content":{"title":"A"}} gives title A.
        JSONObject songinfo = obj.optJSONObject("songinfo");
        if (songinfo == null) {
            songinfo = obj.optJSONObject("content");
        }
        if (songinfo == null) {
            songinfo = obj;
        }
        songId = songinfo.optString("song_id");
        // song_id wins; songid is read only when song_id is missing or blank.
        if (StringUtils.isBlank(songId)) {
            songId = songinfo.optString("songid");
        }
        title = stripEmTags(songinfo.optString("title"));
        artist = songinfo.optString("artist_name");
        // The artist comes from artist_name, then author, then artist, each tried only while the
        // value so far is blank, and the result loses its em tags.
        if (StringUtils.isBlank(artist)) {
            artist = songinfo.optString("author");
        }
        if (StringUtils.isBlank(artist)) {
            artist = songinfo.optString("artist");
        }
        artist = stripEmTags(artist);
        uid = songinfo.optString("ting_uid");
        artistId = songinfo.optString("artist_id");
        albumId = songinfo.optString("album_id");
        lrcLink = songinfo.optString("lrclink");
        albumTitle = stripEmTags(songinfo.optString("album_title"));
        language = songinfo.optString("language");
        picBig = songinfo.optString("pic_big");
        picPremium = songinfo.optString("pic_premium");
        picHuge = songinfo.optString("pic_huge");
        // pic_s500 fills picBig only when pic_big is missing or blank.
        if (StringUtils.isBlank(picBig)) {
            picBig = songinfo.optString("pic_s500");
        }
        picSmall = songinfo.optString("pic_small");
        country = songinfo.optString("country");
        compose = songinfo.optString("compose");
        songWriting = songinfo.optString("songwriting");
        area = songinfo.optString("area");
        publishTime = songinfo.optString("publishtime");
        fileDuration = songinfo.optString("file_duration");
        albumNo = songinfo.optString("album_no");
        version = songinfo.optString("versions");
        // versions wins over version, which is read only when versions is blank.
        if (StringUtils.isBlank(version)) {
            version = songinfo.optString("version");
        }
        description = songinfo.optString("song_desc");
        copyType = songinfo.optString("copy_type");
        autoId = songinfo.optString("auto_id");
        updateDate = songinfo.optString("update_date");
        isNew = songinfo.optString("is_new");
        rank = songinfo.optString("rank_change");
        resourceType = songinfo.optString("resource_type");
        relateStatus = songinfo.optString("relate_status");

        String allRates = songinfo.optString("all_rate");
        // A blank or missing all_rate skips the parsing below and falls through to the default
        // list ["128"].
        if (!StringUtils.isBlank(allRates)) {
            ArrayList<String> bits = new ArrayList<String>();

            int idx;
            // Each piece before a comma, and any non-blank remainder after the last comma, is
            // trimmed and kept unless it equals flac in any case. Example: "64, flac ,128," gives
            // ["64", "128"].
            while ((idx = allRates.indexOf(",")) != -1) {
                String bit = allRates.substring(0, idx).trim();

                // flac is not supported.
                if (!bit.equalsIgnoreCase("flac")) {
                    bits.add(bit);
                }

                // Each pass drops everything up to and including the comma, so the string shrinks
                // and the loop ends once no comma is left.
                allRates = allRates.substring(idx + 1);
            }
            String last = allRates.trim();
            if (last.length() > 0 && !last.equalsIgnoreCase("flac")) {
                bits.add(last);
            }
            this.bitrates = bits;
        } else {
            this.bitrates = new ArrayList<String>();
            this.bitrates.add("128");
        }
    }

    // Removes <em> highlight tags; blank input gives null.
    private String stripEmTags(String filterString) {
        if (StringUtils.isBlank(filterString)) {
            return null;
        } else {
            // The pattern removes <em>, </em> and any tag of one character followed by em, so
            // "<em>Hi</em> there" becomes "Hi there"; other markup is kept.
            String result = filterString.replaceAll("(<.em>)|(<em>)|(</em>)", "");
            return result;
        }
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyMusic(this);
    }

    @Override
    public void reset() {
        // Each file is reset before the list is emptied, and the inherited reset runs last; the
        // same list object is kept, so later addMusicFile calls reuse it.
        if (musicFiles != null && musicFiles.size() > 0) {
            for (AudioFile music : musicFiles) {
                music.reset();
            }
            musicFiles.clear();
        }
        super.reset();
    }
}
