/*
 * Serializable, cloneable model of a radio program: its DJ, main song and track list, cover
 * images, counters, ranking data and the radio it belongs to. Several getters derive a value when
 * their field is unset: the cover URL from the doc id and the doc id from the URL, the blur URL
 * from the doc id, the brand and DJ id from the radio, and play-source info from the main song or
 * the radio. getCoverUrl and getCoverDocId write their derived value back into the field, so
 * reading them changes later toString output and clones.
 */
package com.netease.cloudmusic.meta;

import android.text.TextUtils;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.api.ApiConfig;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import im.yixin.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Program implements Serializable,Cloneable{
    private static final long serialVersionUID = -5094071834322153867L;
    
    private Profile dj;
    private long createTime;
    private MusicInfo mainSong;
    private List<MusicInfo> musics;
    private long id;
    private String name;
    private String introduction;
    private String coverUrl;
    private String blurCoverUrl;
    private long coverDocId;
    private int serial;
    private int likedCount;
    private int trackCount;
    private int commentCount;
    private int shareCount;
    private int listenerCount;
    private long duration;
    private Radio radio;
    private String threadId;
    private List<String> channels;
    private int lastRank;
    private int rank;
    private int score;
    private boolean liked;
    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    private String brand = "";
    private PlayExtraInfo playExtraInfo;
    private String reason;
    public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * A null alg is reported as "", so callers can concatenate or compare it without a null check.
	 */
	public String getAlg() {
		return alg==null?"":alg;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	private String alg;

	public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    /**
     * Shallow copy via Object.clone: primitives and string references are copied, but dj,
     * mainSong, musics, radio, channels and playExtraInfo are the same objects as in the source,
     * so mutating one through the clone changes the original. Because the class implements
     * Cloneable, the catch branch is not expected to run; if it did, null would be returned.
     */
    @Override  
    public Program clone() {  
        Program o = null;  
        try {
            o = (Program)super.clone();  
        } catch(CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return o;  
    }

    /**
     * The subscriber count lives on the radio, so without a radio this reports 0 and the setter
     * below does nothing.
     */
    public int getRadioSubCount() {
        if (null != radio) {
            return radio.getSubCount();
        }
        return 0;
    }

    public void setRadioSubCount(int subCount) {
        if (null != radio) {
            radio.setSubCount(subCount);
        }
    }

    public Program() {
        super();
    }
    public Program(long id, String name, String introduction, String coverUrl) {
        super();
        this.id = id;
        this.name = name;
        this.introduction = introduction;
        this.coverUrl = coverUrl;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getIntroduction() {
        return introduction;
    }
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public Profile getDj() {
        return dj;
    }
    public void setDj(Profile dj) {
        this.dj = dj;
    }
    
    /**
     * A DJ profile counts only if its user id is non-zero; otherwise the radio's DJ id is used,
     * and with neither the result is 0. Example: a dj with id 0 and a radio whose dj has id 77
     * yields 77.
     */
    public long getDjId() {
        long djId = 0L;
        if (dj != null && dj.getUserId() != 0L) {
            djId = dj.getUserId();
        } else if (radio != null) {
            djId = radio.getDJId();
        }
        return djId;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public List<MusicInfo> getMusics() {
        return musics;
    }
    public void setMusics(List<MusicInfo> musics) {
        this.musics = musics;
    }
    public MusicInfo getMainSong() {
        return mainSong;
    }
    public void setMainSong(MusicInfo mainSong) {
        this.mainSong = mainSong;
    }
    /**
     * Lazily builds the URL from coverDocId when coverUrl is null or empty, and caches it in the
     * field so later calls return the same string without rebuilding it.
     */
    public String getCoverUrl() {
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = NeteaseMusicUtils.getImageUrlByDocId(coverDocId);
        }
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public long getCoverDocId() {
        // Recovers the doc id from the file name in coverUrl by taking the text between the last
        // '/' and the last '.'; for ".../img/1099511.jpg" that is 1099511. The parse throws if
        // that text is not a plain number, or if the URL has no '.' after its last '/', since the
        // substring end would then precede its start.
        if (coverDocId == 0 && !TextUtils.isEmpty(coverUrl)) {
            coverDocId = Long.parseLong(coverUrl.substring(coverUrl.lastIndexOf("/") + 1, coverUrl.lastIndexOf('.')));
        }
        return coverDocId;
    }
    public void setCoverDocId(long coverDocId) {
        this.coverDocId = coverDocId;
    }
    public int getSerial() {
        return serial;
    }
    public void setSerial(int serial) {
        this.serial = serial;
    }
    public int getListenerCount() {
        return listenerCount;
    }
    public void setListenerCount(int listenerCount) {
        this.listenerCount = listenerCount;
    }
    public long getDuration() {
        return duration;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public int getShareCount() {
        return shareCount;
    }
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
    public String getThreadId() {
        return threadId;
    }
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Unlike getCoverUrl, the derived blur URL is not stored and is rebuilt on each call, though
     * getCoverDocId may still cache a doc id parsed from coverUrl.
     */
    public String getBlurCoverUrl() {
        if(TextUtils.isEmpty(blurCoverUrl))
        {
            return createBlruImageByDocId(getCoverDocId());
        }
        return blurCoverUrl;
    }

    public void setBlurCoverUrl(String blurCoverUrl) {
        this.blurCoverUrl = blurCoverUrl;
    }
    
    public String getBrand() {
        // When brand is blank and a radio exists, the radio's name stands in; with no radio the
        // blank brand itself is returned, which is null after setBrand(null).
        if(StringUtil.isBlank(brand)){
            if(null != radio) {
                return radio.getName();
            }
        }
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Appends "dj/img/blur/" and the id in decimal to ApiConfig.BASE_URL; for doc id 42 the result
     * is BASE_URL followed by "dj/img/blur/42".
     */
    public static String createBlruImageByDocId(long mMainMusicCoverUrlDocId) {

        StringBuilder sb = new StringBuilder();
        sb.append(ApiConfig.BASE_URL).append(
                String.format("dj/img/blur/%d", mMainMusicCoverUrlDocId));
        return sb.toString();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
    public String getDJNickName() {
        return (getDj() == null ? "" : getDj().getNickname());
    }
    
    public String getTagName() {
        return (getRadio() == null ? "" : getRadio().getCategory());
    }

    /**
     * Reads the fields directly, so it never triggers the lazy cover derivations. It prints only
     * the radio's name, and Radio.toString omits its programs, so the two never print each other.
     */
    @Override
    public String toString() {
        return "Program [id=" + id + ", name=" + name + ", introduction=" + introduction + ", createTime=" + createTime + ", duration=" + duration
                + ", dj=" + dj + ", mainSong=" + mainSong + ", listenerCount=" + listenerCount + ", musics=" + musics + ", coverUrl=" + coverUrl
        + ", blurCoverUrl=" + blurCoverUrl + ", coverDocId=" + coverDocId + ", serial=" + serial + ", likedCount=" + likedCount
        + ", trackCount=" + trackCount 
                        + ", radio=" + (radio != null ? radio.getName() : "null")
        + ", commentCount=" + commentCount + ", shareCount=" + shareCount + ", threadId=" + threadId + ", brand=" + brand + ", channels=" + channels
        + ", lastRank=" + lastRank + ", rank=" + rank + ", score=" + score + ", liked=" + liked + "]";
    }


    /**
     * Falls back to the main song's source without storing it, so a later setMainSong changes the
     * result; returns null when neither is set.
     */
    public PlayExtraInfo getPlayExtraInfo() {
        if (playExtraInfo == null && mainSong != null) return mainSong.getMusicSource();
        return playExtraInfo;
    }

    public void setPlayExtraInfo(PlayExtraInfo playExtraInfo) {
        this.playExtraInfo = playExtraInfo;
    }

    /**
     * Builds a fresh object on each call from the radio id and a localized source label formatted
     * with the radio name. It needs the application instance to be available and returns null
     * without a radio; the static overload below does the same for any radio passed in.
     */
    public PlayExtraInfo getRadioPlayExtraInfo() {
        if (radio != null) {
            String playSource = NeteaseMusicApplication.getInstance().getString(R.string.playSourceProgramRadio, radio.getName());
            return new PlayExtraInfo(radio.getRadioId(), playSource, 2);
        }
        return null;
    }

    public static PlayExtraInfo getRadioPlayExtraInfo(Radio radio) {
        if (radio != null) {
            String playSource = NeteaseMusicApplication.getInstance().getString(R.string.playSourceProgramRadio, radio.getName());
            return new PlayExtraInfo(radio.getRadioId(), playSource, 2);
        }
        return null;
    }

}
