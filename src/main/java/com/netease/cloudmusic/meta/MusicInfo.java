/*
 * Holds one song's metadata and derives display text and permission checks from it. Names for the
 * song, album and singers fall back from this object's own fields to the attached private cloud
 * record, and then to the localized "unknown" string. Most capability checks read the
 * SongPrivilege held in sp. Local playability combines download states, local match rows from the
 * database and the play cache in getMusicPlayStates. Two instances are equal when they have the
 * same id and the same runtime class. readObject puts default sp and su objects back after
 * deserialization.
 */
package com.netease.cloudmusic.meta;

import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.a.b_2;
import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.adapter.MusicListAdapter;
import com.netease.cloudmusic.db.DatabaseManager;
import com.netease.cloudmusic.meta.virtual.LocalMusicInfo;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.meta.virtual.SongPrivilege;
import com.netease.cloudmusic.meta.virtual.SongUrlInfo;
import com.netease.cloudmusic.service.PlayService;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.utils.JsonArrayUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * equals and hashCode use only id, so two instances with the same id but different names, files or
 * privileges count as the same key in maps and sets.
 */
public class MusicInfo implements Serializable, Cloneable {

    public static final int NO_LASTRANK = -1;

    /**
     * Normal 普通音乐
     */
    public static final int Normal = 0;
    /**
     * Yun_User 用户上传、未匹配的私有云音乐
     */
    public static final int Yun_User = 1;
    /**
     * Yun_User_Pair 用户上传并已匹配的私有云音乐
     */
    public static final int Yun_User_Pair = 2;
    /**
     * Yun_Off 已下架音乐
     */
    public static final int Yun_Off = 3;

    /**
     * These R_TYPE values are compared against fromType by isSlefCopyRightMusic and isMiGuMusic,
     * not against the rtype field.
     */
    public static final int R_TYPE_CLOUDMUSIC = 0;

    public static final int R_TYPE_TELCOM = 1;

    /**
     * R_TYPE_MIGU 咪咕音乐
     */
    public static final int R_TYPE_MIGU = 2;

    private static final long serialVersionUID = -4539544018335181703L;

    /**
     * Starts non-null, and setAlbum ignores null arguments; getAlbumName and getAlbumCoverUrl
     * still check for null before they use it.
     */
    protected Album album = new Album();
    /**
     * Starts as an empty list. setArtists ignores null and stores the given list itself, and
     * addArtist appends in place; both are synchronized with getSingerName(boolean), which
     * iterates this list.
     */
    protected List<Artist> artists = new ArrayList<Artist>();
    protected String musicName;
    /**
     * id 音乐ID，负数代表本地未经过在线匹配的音乐
     */
    private long id;
    /**
     * 歌曲时长
     */
    private int duration;

    /**
     * The three quality files; hasSongFile looks only at these three and never at audition.
     */
    private SongFile hMusic;
    private SongFile mMusic;
    private SongFile lMusic;
    private SongFile audition;

    private List<String> alias;
    private List<String> transNames;

    private PlayExtraInfo musicSource;
    private long mvId;
    private int version;
    /**
     * Starts at -1, so a count that was never set differs from a real count of zero.
     */
    private int commentCount = -1;
    private long currentDocId;
    private int currentBitRate;
    /**
     * Only affects results through getCloudSongType, which returns this value just for songs
     * isPrivateCloudSong accepts and returns Normal (0) for every other song, whatever is stored
     * here.
     */
    private int musicType = Normal;
    private String alg;
    private long hearTime;

    /**
     * Kept non-null: it starts as the default privilege, setSp rejects null and readObject
     * restores the default if it is missing. Most permission checks below read it without a null
     * check.
     */
    private SongPrivilege sp = SongPrivilege.getDefualtSongPrivilege();
    /**
     * Starts as an empty SongUrlInfo and readObject recreates one when it is null; setSu stores
     * its argument as given.
     */
    private SongUrlInfo su = new SongUrlInfo();
    private int fromType;

    private String rurl;

    private String copyFrom;

    private PrivateCloudSong cloudSong;

    private long currentfilesize;
    private String crbt;

    private String currentMd5;

    private int rtype;
    private String rtUrl;
    private List<RingtoneUrl> rtUrls = new ArrayList<>();

    private String categoryChar = "*";

    private int trackNo;
    /**
     * Starts as an empty string, and setTrackCd ignores empty input, so the setter never replaces
     * it with null or "".
     */
    private String trackCd = "";

    // 是否有彩铃
    private boolean hasColorRing;

    /**
     * 目标播放码率
     */
    @b_2(c = false)
    private int targetBitrate;


    public MusicInfo() {
    }

    /**
     * Builds a minimal record: the fourth argument becomes the album name, and the singer name is
     * wrapped in one new Artist appended to the initially empty list.
     */
    public MusicInfo(int duration, String musicName, String singer, String MusiclListName, long id) {
        this.duration = duration;
        this.musicName = musicName;
        this.album.setName(MusiclListName);
        Artist singerT = new Artist();
        singerT.setName(singer);
        this.artists.add(singerT);
        this.id = id;
    }

    public MusicInfo(LocalMusicInfo info) {
        // Fills this instance through copyMusicInfo, so the setter filters described there apply
        // here too, such as the sp id check against the id that was just copied.
        MusicInfo.copyMusicInfo(info, this);
        this.crbt = info.getCrbt();
    }

    /**
     * 目标播放码率
     * 
     * @return 设置过的码率以负值返回，零表示没有设置
     */
    @b_2(c = false)
    public int getTargetBitrate() {
        // Only a negative stored value counts as set. setTargetBitrate always stores the negated
        // absolute value, so setting 320 stores -320 and this returns -320, while the default of 0
        // returns 0.
        return targetBitrate < 0 ? targetBitrate : 0;
    }

    /**
     * 设置目标播放码率，以负值保存
     * 
     * @param targetBitrate 播放码率
     */
    @b_2(c = false)
    public void setTargetBitrate(int targetBitrate) {
        // Forces the sign negative: 320 and -320 both store -320. Passing 0 stores 0, which the
        // getter reports as unset.
        this.targetBitrate = -Math.abs(targetBitrate);
    }

    public int getFromType() {
        return this.fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public List<RingtoneUrl> getRtUrls() {
        return this.rtUrls;
    }

    public void setRtUrls(List<RingtoneUrl> rtUrls) {
        this.rtUrls = rtUrls;
    }

    public int getRtype() {
        return this.rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public String getRurl() {
        return this.rurl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public String getCategoryChar() {
        return categoryChar;
    }

    public void setCategoryChar(String categoryChar) {
        this.categoryChar = categoryChar;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public PlayExtraInfo getMusicSource() {
        return musicSource;
    }

    public void setMusicSource(PlayExtraInfo musicSource) {
        // A null argument keeps the current source instead of clearing it.
        if (null != musicSource) {
            this.musicSource = musicSource;
        }
    }

    @Override
    public MusicInfo clone() {
        // Shallow copy from Object.clone: the album, artist list, SongFile objects, sp, su and
        // other references are shared with the original, so adding an artist to the clone also
        // changes the original's list.
        MusicInfo info = null;

        try {
            info = (MusicInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return info;
    }

    public boolean isHasMV() {
        // Any mvId that is zero or negative means there is no MV.
        return mvId > 0;
    }

    @b_2(a = "hMusic")
    public SongFile getHMusic() {
        return hMusic;
    }

    @b_2(a = "hMusic")
    public void setHMusic(SongFile hMusic) {
        this.hMusic = hMusic;
    }

    @b_2(a = "mMusic")
    public SongFile getMMusic() {
        return mMusic;
    }

    @b_2(a = "mMusic")
    public void setMMusic(SongFile mMusic) {
        this.mMusic = mMusic;
    }

    @b_2(a = "lMusic")
    public SongFile getLMusic() {
        return lMusic;
    }

    @b_2(a = "lMusic")
    public void setLMusic(SongFile lMusic) {
        this.lMusic = lMusic;
    }

    public SongFile getAudition() {
        return audition;
    }

    public void setAudition(SongFile audition) {
        this.audition = audition;
    }

    public static void copyMusicInfo(MusicInfo info, MusicInfo newInfo) {

        // The id is copied first because setSp, called near the end, compares the incoming
        // privilege's id with newInfo's id. All values pass through the setters, so a null album,
        // artist list or musicSource in info leaves newInfo's value in place, and empty alias or
        // transNames lists become null. Not copied: currentDocId, currentfilesize, currentMd5,
        // alg, hearTime, rtype, rtUrl, categoryChar, the track fields, hasColorRing and
        // targetBitrate.
        newInfo.setId(info.getId());
        newInfo.setAlbum(info.getAlbum());
        newInfo.setArtists(info.getArtists());
        newInfo.setMusicName(info.getMusicName());
        newInfo.setCurrentBitRate(info.getCurrentBitRate());
        newInfo.setMusicSource(info.getMusicSource());
        newInfo.setDuration(info.getDuration());
        newInfo.setMvId(info.getMvId());
        newInfo.setAlias(info.getAlias());
        newInfo.setTransNames(info.getTransNames());
        newInfo.setRurl(info.getRurl());
        newInfo.setFromType(info.getFromType());
        newInfo.setRtUrls(info.getRtUrls());
        newInfo.setCrbt(info.getCrbt());

        newInfo.setCommentCount(info.getCommentCount());
        newInfo.setCopyFrom(info.getCopyFrom());
        newInfo.setCloudSong(info.getCloudSong());
        newInfo.setMusicType(info.getMusicType());
        newInfo.setVersion(info.getVersion());
        newInfo.setHMusic(info.getHMusic());
        newInfo.setMMusic(info.getMMusic());
        newInfo.setLMusic(info.getLMusic());
        newInfo.setAudition(info.getAudition());
        newInfo.setSp(info.getSp());
        newInfo.setSu(info.getSu());
    }

    public String getRealAlias(String keyword) {
        String realAlias = null;

        // Returns null when there is no alias or the first alias is empty. Otherwise it returns
        // the first alias that contains keyword, ignoring case, or the first alias if none does.
        // E.g. aliases [A, Love Song] with keyword "love" give "Love Song", and keyword "x" gives
        // "A". The loop variable shadows the alias field.
        if (null != alias && alias.size() != 0 && !StringUtils.isEmpty(alias.get(0))) {
            realAlias = alias.get(0);
            if (!StringUtils.isEmpty(keyword)) {
                for (String alias : alias) {
                    // 如果alias含有keyword返回alias，反之返回第一个alias
                    if (alias.toLowerCase().contains(keyword.toLowerCase())) {
                        realAlias = alias;
                        break;
                    }
                }
            }
        }

        return realAlias;
    }

    /**
     * 歌曲转译名与别名显示方法.
     * 若有转译名，则优先显示转译名；若无转译名但有别名，则显示别名。若有多个值，显示第一个，若第一个为空则只显示歌名
     * 若传参数keyword，则展示第一个包含keyword的名称，若都不包含则显示第一个
     * 
     * @param keyword 关键字(选填)
     * @return 字符串
     */
    public CharSequence getMusicNameAndTransNames(String keyword) {
        return getMusicNameAndTransNames(keyword, null);
    }

    public CharSequence getMusicNameAndTransNames(String keyword, Boolean isHighLighted) {
        return getMusicNameAndTransNames(keyword, isHighLighted, true);
    }

    public CharSequence getMusicNameAndTransNames(String keyword, Boolean isHighLighted, boolean useAlias) {

        CharSequence rst;
        // Translated names are added before aliases, so when both exist a translated name sits at
        // index 0 and is the default choice.
        ArrayList<String> names = new ArrayList<>();

        if (null != transNames) {
            names.addAll(transNames);
        }

        if (useAlias && null != alias) {
            names.addAll(alias);
        }

        // Only the first entry decides whether a suffix is shown: if names[0] is empty, the plain
        // music name is returned even when later entries are non-empty.
        if (null != names && names.size() != 0 && !StringUtils.isEmpty(names.get(0))) {
            if (isHighLighted == null) {
                // A null flag, which the two-argument overload always passes, falls back to the
                // app-wide highlight setting.
                isHighLighted = NeteaseMusicUtils.isTransNameHighlightEnabled();
            }
            String transOrAlias = names.get(0);
            if (StringUtils.isNotEmpty(keyword)) {
                for (String alias : names) {
                    // 如果alias含有keyword返回alias，反之返回第一个alias
                    if (alias.toLowerCase().contains(keyword.toLowerCase())) {
                        transOrAlias = alias;
                        break;
                    }
                }
            }

            // E.g. name "Song" with transOrAlias "Ab" gives "Song (Ab)".
            String finalString = getMusicName() + " (" + transOrAlias + ")";
            // isHighLighted cannot be null when it is unboxed here, because the null case was
            // replaced above. canPlayMusic may fall through to the local check, which queries the
            // download service and the local match database for this song.
            if (isHighLighted && canPlayMusic()) {
                SpannableString spannedString = new SpannableString(finalString);
                ThemeManager themeManager = NeteaseMusicApplication.getInstance().getThemeManager();

                // The start index is finalString.length() minus the suffix length minus 2 for the
                // parentheses, which lands on "(". For "Song (Ab)", 9 - 2 - 2 = 5, so "(Ab)" is
                // colored and the space before it is not.
                spannedString.setSpan(new ForegroundColorSpan(themeManager.getThemeColor(R.color.musicTransName)),
                        finalString.length() - transOrAlias.length() - 2,
                        finalString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                rst = spannedString;
            } else {
                rst = finalString;
            }
        } else {
            rst = getMusicName();
        }

        return rst;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCurrentfilesize() {
        return currentfilesize;
    }

    public void setCurrentfilesize(long currentBitRateFileSize) {
        this.currentfilesize = currentBitRateFileSize;
    }

    public int getCurrentBitRate() {
        return currentBitRate;
    }

    public void setCurrentBitRate(int currentBitRate) {
        this.currentBitRate = currentBitRate;

    }

    public long getCurrentDocId() {
        return currentDocId;
    }

    public void setCurrentDocId(long currentDocId) {
        this.currentDocId = currentDocId;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * A null list is ignored. Otherwise the caller's list is stored directly rather than copied,
     * so later changes the caller makes to that list show up here.
     */
    public synchronized void setArtists(List<Artist> singer) {
        if (null != singer) {
            this.artists = singer;
        }
    }

    public synchronized void addArtist(Artist artist) {
        this.artists.add(artist);
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album lt) {
        if (null != lt) {
            this.album = lt;
        }
    }

    private static boolean isStarredInner(long id) {
        // Both isStarred overloads pass the raw id, so a local unmatched song is looked up by its
        // negative id, not by its match id.
        return Profile.isMyStarMusic(id);

    }

    public static boolean isStarred(long id) {
        return isStarredInner(id);
    }

    public boolean isStarred() {
        return isStarredInner(id);
    }

    public long getHearTime() {
        return hearTime;
    }

    public void setHearTime(long hearTime) {
        this.hearTime = hearTime;
    }

    /**
     * 是否是未匹配的私有云音乐
     * 
     * @return true 是未匹配的私有云 false 不是
     */
    public boolean isPrivateCloudNotMatchMusic() {
        // Depends on getCloudSongType, so a song that is not a private cloud song is never
        // reported as Yun_User, whatever musicType holds.
        if (getCloudSongType() == MusicInfo.Yun_User) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是已下架的私有云音乐
     * 
     * @return true 是已下架的私有云
     */
    public boolean isPrivateCloudOffShelfMusic() {
        if (this.getCloudSongType() == Yun_Off) {
            return true;
        }
        return false;
    }

    /**
     * 是否是私有云中的不允许分享歌曲
     *
     * @return 是否是私有云中的不允许分享歌曲
     */
    public boolean isShareLimitMusic() {
        // True only when the song counts as private cloud, through sp or an attached cloudSong,
        // and sp denies sharing.
        return isPrivateCloudSong() && !canShare();
    }

    /**
     * 是否有任一音质的歌曲文件
     *
     * @return true or false
     */
    public boolean hasSongFile() {
        return hMusic != null || mMusic != null || lMusic != null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR-ing its two halves, matching equals, which
        // compares only id.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Runtime classes must match exactly, so a LocalMusicInfo never equals a plain MusicInfo
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        MusicInfo other = (MusicInfo) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public long getMvId() {
        return mvId;
    }

    public void setMvId(long mvId) {
        this.mvId = mvId;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public SongUrlInfo getSu() {
        return this.su;
    }

    public void setSu(SongUrlInfo su) {
        this.su = su;
    }

    public SongPrivilege getSp() {
        return this.sp;
    }

    public void setSp(SongPrivilege sp) {
        // Ignores null and any privilege whose id is 0 or negative. Otherwise the privilege is
        // accepted when its id equals this song's id, or when the current sp still has id 0. E.g.
        // a song with id 5 that already holds sp id 5 rejects an sp with id 7, while a song still
        // on an id-0 sp accepts it. Set the id before this call for the id check to pass.
        if (null != sp && sp.getId() > 0) {
            // id相等或者 是默认的sp，就更新
            if (sp.getId() == this.getId() || this.sp.getId() == 0) {
                this.sp = sp;
            }
        }
    }

    public String getCopyFrom() {
        return copyFrom;
    }

    public void setCopyFrom(String copyFrom) {
        this.copyFrom = copyFrom;
    }

    public List<String> getTransNames() {
        return transNames;
    }

    public void setTransNames(List<String> transNames) {
        // Empty lists are stored as null, so getTransNames never returns an empty list; callers
        // check only for null.
        if (null != transNames && transNames.size() != 0) {
            this.transNames = transNames;
        } else {
            this.transNames = null;
        }
    }

    public boolean hasAlias() {
        return null != alias && alias.size() > 0;
    }

    public List<String> getAlias() {
        return alias;
    }

    public void setAlias(List<String> alias) {
        // Same normalization as for transNames, which is why hasAlias's size check only matters
        // for a list that was emptied after it was set.
        if (null != alias && alias.size() != 0) {
            this.alias = alias;
        } else {
            this.alias = null;
        }
    }

    /**
     * 优先获得匹配的MusicId
     * 
     * @return 本地音乐且id为负数时返回匹配后的id，否则返回id(原始id)
     */
    public long getMatchedMusicId() {
        // The instanceof check lets this base class return LocalMusicInfo's match id when the id
        // is negative, meaning a local song not matched online. Every other song returns its own
        // id.
        if (this instanceof LocalMusicInfo && getId() < 0) {
            return ((LocalMusicInfo) this).getMatchId();
        }
        return getId();
    }

    public long getFilterMusicId() {
        // Falls back to the raw id whenever the matched id is zero or negative. E.g. a local id of
        // -12 with match id 0 yields -12, while with match id 345 it yields 345. getMusicPlayState
        // keys its lookup by this value.
        if (getMatchedMusicId() <= 0) {
            return getId();
        }

        return getMatchedMusicId();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getRtUrl() {
        return rtUrl;
    }

    public void setRtUrl(String rtUrl) {
        this.rtUrl = rtUrl;
    }

    public String getCrbt() {
        return crbt;
    }

    public void setCrbt(String crbt) {
        this.crbt = crbt;
    }

    /**
     * 将music的专辑、歌手、来源、时长、歌名、mv、各音质文件及码率copy到当前实例
     * @param music 被copy的实例
     */
    public void updateCurMusicInfo(MusicInfo music) {
        // album and artists go through the null-ignoring setters, but copyFrom and the three
        // quality files are overwritten even when music holds null. The id, privilege, alias and
        // translated names are left untouched.
        this.setAlbum(music.getAlbum());
        this.setArtists(music.getArtists());
        this.setCopyFrom(music.getCopyFrom());
        this.setDuration(music.getDuration());
        this.setMusicName(music.getMusicName());
        this.setMvId(music.getMvId());
        this.setHMusic(music.getHMusic());
        this.setMMusic(music.getMMusic());
        this.setLMusic(music.getLMusic());
        this.setCurrentBitRate(music.getCurrentBitRate());
    }

    public static MusicInfo buildMusicInfoByJsonMeta(JSONObject obj) {
        MusicInfo mMetaMeta = null;
        // Required keys are read with get*, so a missing musicId, mvId, musicName, bitrate, album
        // field, duration or artist array throws. The stack trace is printed and null is returned
        // instead of a half-filled object. mp3DocId, alias and transNames are optional.
        try {
            MusicInfo info = new MusicInfo();
            info.setId(obj.getLong("musicId"));
            info.setMvId(obj.getLong("mvId"));
            info.setMusicName(obj.getString("musicName"));
            info.setCurrentBitRate(obj.getInt("bitrate"));

            Album lt = new Album();
            lt.setId(obj.getLong("albumId"));
            lt.setName(obj.getString("album"));
            lt.setImageDocId(obj.getLong("albumPicDocId"));
            lt.setImage(obj.getString("albumPic"));
            info.setAlbum(lt);
            info.setCurrentDocId(obj.optLong("mp3DocId"));

            info.setDuration(obj.getInt("duration"));
            info.setAlias(JsonArrayUtils.toStringList(obj.optJSONArray("alias")));
            info.setTransNames(JsonArrayUtils.toStringList(obj.optJSONArray("transNames")));

            JSONArray singers = obj.getJSONArray("artist");
            List<Artist> singerList = new ArrayList<Artist>();

            // Each artist entry is a two-element array with the name at index 0 and the id at
            // index 1.
            for (int i = 0; i < singers.length(); i++) {
                Artist singer = new Artist();
                singer.setName(singers.getJSONArray(i).getString(0));
                singer.setId(singers.getJSONArray(i).getLong(1));
                singerList.add(singer);
            }
            info.setArtists(singerList);

            mMetaMeta = info;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return mMetaMeta;
    }

    public String getPinyinBySortedType(int sortType) {

        // 1 and any unknown value use the music name, 2 uses the album name and 3 uses the singer
        // name; each getter substitutes the localized unknown string when its value is empty.
        switch (sortType) {
            case 1:
                return getMusicName();
            case 2:
                return getAlbumName();
            case 3:
                return getSingerName();
            default:
                return getMusicName();
        }

    }

    /**
     * 是否所有关键字都能匹配到此歌曲
     *
     * @param keywords 关键字
     * @return 是否匹配
     */
    public boolean isSearchMatched(String[] keywords) {
        // Every non-empty key must be found in the name, album, singer names, an alias or a
        // translated name. Empty keys are skipped, so an empty array matches. The targets are
        // lowercased but the keys are not, so keys must already be lowercase: "love" finds "Love
        // Song" but "Love" does not.
        for (String key : keywords) {
            if (!StringUtils.isEmpty(key)
                    && !(getMusicName().toLowerCase().contains(key)
                    || getAlbumName().toLowerCase().contains(key) || getSingerName().toLowerCase()
                    .contains(key))) {
                // Aliases are checked first, and translated names are checked only if no alias
                // contained the key.
                boolean isHaving = false;
                // 匹配别名
                if (getAlias() != null) {
                    for (String alias : getAlias()) {
                        if (alias.toLowerCase().contains(key)) {
                            isHaving = true;
                            break;
                        }
                    }
                }
                if (!isHaving && getTransNames() != null) {
                    for (String alias : getTransNames()) {
                        if (alias.toLowerCase().contains(key)) {
                            isHaving = true;
                            break;
                        }
                    }
                }
                if (!isHaving) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断是否是收费歌曲
     * 
     * @return 是否是收费歌曲
     */
    public boolean isFeeSong() {
        return sp.getFee() > 0;
    }

    /**
     * 判断是否是未支付的收费歌曲
     * 
     * @return 是否是未支付的收费歌曲
     */
    public boolean isUnPayedFeeSong() {
        // A song with fee above zero counts as unpaid unless sp reports payed above zero.
        return this.isFeeSong() && !isPayedMusic();
    }

    /**
     * 获取评论数
     * 
     * @return 评论数
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * 设置评论数
     * 
     * @param commentCount 评论数
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * 判断其他用户是否可以分享此歌曲。
     *
     * @return 其他用户是否可以分享此歌曲
     */
    public boolean canOtherUserShare() {
        // Goes through getCloudSongType, so any song that is not private cloud reports Normal and
        // passes, as do matched cloud uploads. Unmatched (Yun_User) and off-shelf (Yun_Off) cloud
        // songs fail.
        return getCloudSongType() == Normal || getCloudSongType() == Yun_User_Pair;
    }

    /**
     * 游客是否可以订阅
     * 
     * @return 游客是否可以订阅
     */
    public boolean canAnonimousSubscribe() {
        return canOtherUserShare();
    }

    /**
     * 返回私有云音乐类型
     * 
     * @return 私有云歌曲类型，取MusicInfo.Normal,MusicInfo.Yun_User ... 等
     */
    public int getCloudSongType() {
        // Defaults to 0, the value of Normal, for songs that are not private cloud.
        int cloudSongType = 0;
        if (isPrivateCloudSong()) {
            cloudSongType = musicType;
        }
        return cloudSongType;
    }

    public String getSingerName() {
        return getSingerName(true);
    }

    /**
     * 得到歌手名字字符串，之间分隔符为"/"，例如N1/N2。
     * 没有歌手时取私有云信息。
     */
    public synchronized String getSingerName(boolean showUnknow) {
        // Joins the non-null artists' names with "/", e.g. A and B give "A/B". If the joined
        // result is empty, it falls back to the cloud song's artist, then to the unknown string
        // when showUnknow is true. With showUnknow false the result can be null when there is no
        // cloudSong. Any exception yields the unknown string.
        String singerName = "";

        try {
            List<String> names = new ArrayList<String>();

            if (null != this.artists && this.artists.size() > 0) {
                for (int x = 0; x < this.artists.size(); x++) {
                    Artist singer = this.artists.get(x);
                    if (null != singer) {
                        names.add(singer.getName());
                    }
                }
            }
            singerName = StringUtils.join(names, "/");
            if (StringUtils.isEmpty(singerName)) {
                singerName = getCloudSongArtistName(showUnknow);
            }
        } catch (Exception e) {
            e.printStackTrace();
            singerName = NeteaseMusicApplication.getInstance().getString(R.string.unknown);
        }
        return singerName;
    }

    private String getCloudSongArtistName() {
        return getCloudSongArtistName(true);
    }

    private String getCloudSongArtistName(boolean showUnknow) {
        String artistName = null;
        // Without a cloudSong, artistName stays null, which the next check treats as empty.
        if (cloudSong != null) {
            artistName = cloudSong.getArtist();
        }
        if (StringUtils.isEmpty(artistName) && showUnknow) {
            artistName = NeteaseMusicApplication.getInstance().getResources()
                    .getString(R.string.unknown);
        }

        return artistName;
    }

    /**
     * 返回歌手名&转译名 for search term highlighting
     * 
     * @param target 关键词
     * @return 歌手名集合
     */
    public String getSingerNameWithTransNames(String target) {
        List<Artist> singers = getArtists();
        String singerN = "";
        // Three paths: with no artists, the cloud artist or the unknown string is used; with an
        // empty target, the plain joined name is used; otherwise each name is followed by its
        // first translated name or alias that contains target.
        if (null == singers || singers.size() == 0) {
            singerN = getCloudSongArtistName();
        } else if (!StringUtils.isNotEmpty(target)) {
            singerN = this.getSingerName();
        } else {
            // E.g. artists A (alias "Alpha") and B with target "alp" give "A (Alpha)/B".
            // Translated names are searched before aliases.
            List<String> transNames = new ArrayList<String>();
            int forLoopCnt = 0;
            for (Artist singer : this.artists) {
                singerN += singer.getName();
                // The same scratch list is reused for every artist, so it is cleared each time to
                // keep one artist's names out of the next artist's search.
                transNames.clear();
                if (null != singer.getTransNamesNew()) {
                    transNames.addAll(singer.getTransNamesNew());
                }

                if (null != singer.getAlias()) {
                    transNames.addAll(singer.getAlias());
                }

                if (transNames.size() != 0) {
                    for (int i = 0; i < transNames.size(); i++) {
                        String alias = transNames.get(i);
                        if (alias.toLowerCase().contains(target.toLowerCase())) {
                            singerN += " (" + alias + ")";
                            break;
                        }
                    }
                }

                // forLoopCnt tracks the index so that "/" goes between names but not after the
                // last one.
                if (forLoopCnt != singers.size() - 1)
                    singerN += "/";

                forLoopCnt += 1;
            }
        }

        // Covers the cloud-artist path returning an empty value or a loop that produced nothing:
        // getSingerName then supplies the unknown string or another fallback.
        if (StringUtils.isEmpty(singerN)) {
            return this.getSingerName();
        }

        return singerN;
    }


    /**
     * 返回专辑名&转译名 for search term highlighting
     * 
     * @param target 关键词
     * @return 专辑名集合
     */
    public String getAlbumNameWithTransNames(String target) {

        // Starts from getAlbumName, so an empty album name has already become the cloud album or
        // the unknown string. With a non-empty target, the first album translated name or alias
        // containing it is appended, e.g. "X (Ecks)".
        String albumN = this.getAlbumName();
        if (StringUtils.isNotEmpty(target)) {
            Album album = this.getAlbum();
            if (album != null) {
                List<String> transNames = new ArrayList<String>();
                if (null != album.getTransNames()) {
                    transNames.addAll(album.getTransNames());
                }

                if (null != album.getAlias()) {
                    transNames.addAll(album.getAlias());
                }

                if (transNames.size() != 0) {
                    for (String alias : transNames) {
                        if (alias.toLowerCase().contains(target.toLowerCase())) {
                            albumN += " (" + alias + ")";
                            break;
                        }
                    }
                }

            }
        }
        return albumN;
    }

    public String getAlbumName() {
        return getAlbumName(true);
    }

    /**
     * 取得专辑名，专辑名为空时取私有云信息。
     */
    public String getAlbumName(boolean showUnknow) {
        String name = "";

        if (album == null) {
            name = "";
        } else if (album.getName() == null) {
            name = "";
        } else {
            name = album.getName();
        }
        // The fallback order is the album name, then the cloud song's album, then the unknown
        // string when showUnknow is true. With showUnknow false the result is whatever the cloud
        // song holds, or empty.
        if (StringUtils.isEmpty(name)) {
            if (cloudSong != null) {
                name = cloudSong.getAlbum();
            }
            if (StringUtils.isEmpty(name) && showUnknow) {
                name = NeteaseMusicApplication.getInstance().getResources()
                        .getString(R.string.unknown);
            }
        }

        return name;
    }

    /**
     * 歌曲名字符串，歌曲名为空时取私有云信息。
     * 
     * @return 歌曲名
     */
    public String getMusicName() {
        return getMusicName(true);
    }
    public String getMusicName(boolean showUnknow) {
        // Unlike the album and singer getters, this writes a derived name back into musicName.
        // After the first call that uses a cloud song, the name is stored, and later changes to
        // cloudSong no longer affect it. The unknown string is returned but never stored.
        if (!StringUtils.isEmpty(musicName)) {
            return musicName;
        }
        if (null != cloudSong) {
            // 1、首选私有云的歌曲名
            if (!StringUtils.isEmpty(cloudSong.getSongName())) {
                musicName = cloudSong.getSongName();
            }
            // 2、否则取上传文件名(去掉后缀名)
            else if (!StringUtils.isEmpty(cloudSong.getFileName())) {
                // Only the last extension is cut: "a.b.mp3" gives "a.b", and a name with no dot is
                // used whole.
                int lastIdx = cloudSong.getFileName().lastIndexOf(".");
                if (lastIdx != -1) {
                    musicName = cloudSong.getFileName().substring(0, lastIdx);
                } else {
                    musicName = cloudSong.getFileName();
                }
            }
        }
        if (StringUtils.isEmpty(musicName) && showUnknow) {
            return NeteaseMusicApplication.getInstance().getResources()
                    .getString(R.string.unknown);
        }

        return musicName;
    }

    /**
     * 私有云音乐信息
     * 
     * @return 私有云音乐信息
     */
    public PrivateCloudSong getCloudSong() {
        return cloudSong;
    }

    /**
     * 设置私有云信息
     * 
     * @param cloudSong 私有云音乐信息
     */
    public void setCloudSong(PrivateCloudSong cloudSong) {
        this.cloudSong = cloudSong;
    }

    /**
     * 获取音乐序号
     * 
     * @return 音乐序号
     */
    public int getTrackNo() {
        return trackNo;
    }

    /**
     * 设置音乐序号
     * 
     * @param trackNo 音乐序号
     */
    public void setTrackNo(int trackNo) {
        this.trackNo = trackNo;
    }

    /**
     * 是否有无损音质
     * 
     * @return 是否有无损音质
     */
    public boolean isSQ() {
        return sp != null ? sp.isSQ() : false;
    }

    public String getTrackCd() {
        return trackCd;
    }

    public void setTrackCd(String trackCd) {
        if (!StringUtils.isEmpty(trackCd)) {
            this.trackCd = trackCd;
        }
    }

    public void setHasColorRing(boolean hasColorRing) {
        this.hasColorRing = hasColorRing;
    }

    public boolean hasColorRing(){
        return hasColorRing;
    }
    /**
     * 获取歌曲来源描述
     */
    public String getAppendCopyRight() {
        // The user's own private cloud songs take precedence over other-platform. Songs that are
        // neither get an empty string.
        String str = "";
        // getCloudSongUserId returns the current user's id for a cloud-privileged song that has no
        // cloudSong, so such songs always take this first branch.
        if (isPrivateCloudSong() && getCloudSongUserId() == AccountManager.getInstance().getUserId()) {
            str = NeteaseMusicApplication.getInstance().getString(R.string.musicFromxxxYunPan, NeteaseMusicApplication.getInstance().getString(R.string.me));
        } else if (isOtherPlatformMusic()) {
            str = NeteaseMusicApplication.getInstance().getString(R.string.musicFromOtherPlatform);
        } else {
            if (isPrivateCloudSong()) {
                // getCloudSong() is non-null here: a private cloud song without a cloudSong
                // reports the current user as its owner and was already handled by the first
                // branch.
                if (StringUtils.isEmpty(getCloudSong().getNickName())) {
                    str = NeteaseMusicApplication.getInstance().getString(R.string.musicFromYunPan);
                } else {
                    str = NeteaseMusicApplication.getInstance().getString(R.string.musicFromxxxYunPan, getCloudSong().getNickName());
                }
            }
        }
        return str;
    }

    /**
     * 是否需要展示私有云icon
     *
     * @return true 存在云音乐/私有云
     */
    public boolean needShowCloudIcon() {
        // Looks only at sp, while isPrivateCloudSong also accepts an attached cloudSong, so a song
        // can count as private cloud without showing the icon.
        return sp.isCloudSong();
    }

    /**
     * 是否是私有云的音乐(匹配/未匹配都算)
     * 
     * @return 是否是私有云的音乐
     */
    public boolean isPrivateCloudSong() {
        return sp.isCloudSong() || cloudSong != null;
    }

    /**
     * 获取私有云歌曲所绑定的userid。
     * 
     * @return 私有云歌曲所绑定的userid
     */
    public long getCloudSongUserId() {
        // Returns 0 for songs that are not private cloud. A cloud song known only through sp is
        // attributed to the current user.
        if (isPrivateCloudSong()) {
            if (cloudSong != null) {
                return cloudSong.getUserId();
            }
            return AccountManager.getInstance().getUserId();
        }
        return 0;
    }

    public boolean canPlayMusic() {
        // The online check reads sp only and runs first; the local check, which is costly, runs
        // only when online playing is denied.
        return canPlayMusicOnline() || canPlayMusicLocal();
    }

    /**
     * 歌曲是否本地可播放<br/>
     *      歌曲的播放状态{@link #getMusicPlayState(MusicInfo)} 为本地可播放状态时({@link #canPlayState(int)})
     *
     * @return false 本地不可播放，true 本地可播放
     */
    public boolean canPlayMusicLocal() {
        // Goes through the batch lookup with a one-entry map, so every call queries the download
        // service and the local match database. getMusicPlayStates does the same work for many
        // songs in a single pass.
        int musicPlayState = getMusicPlayState(this);
        return canPlayState(musicPlayState);
    }

    public boolean canPlayMusicOnline() {
        // Any play level above zero allows online play, whatever the download level.
        return sp.getPlayMaxLevel() > 0;
    }

    public boolean canRealDownloadMusic() {
        return sp.getDownMaxLevel() > 0;
    }

    public boolean canPayDownalodMusic() {
        return sp.getFee() > 0;
    }

    /**
     * 判断是否能下载此歌曲。<br />
     * 如果能<b>免费下载</b>或可<b>支付资金</b>获得则认为是能下载该音乐
     * 
     * @return 是否能下载此歌曲
     */
    public boolean canDownloadMusic() {
        // A fee above zero counts as downloadable, the same test isFeeSong uses, even when the
        // download level is zero.
        return canRealDownloadMusic() || canPayDownalodMusic();
    }

    public boolean canCmt() {
        return this.sp.canCmt();
    }

    /**
     * 不一定能算是真能订阅
     *
     * @return true 可以订阅或者已订阅
     */
    public boolean canSub() {
        return this.sp.canSub() || canSubLocal();
    }

    public boolean canShare() {
        return this.sp.canShare();
    }

    /**
     * 当前歌曲是否可高亮显示
     * 
     * @param includeOnline 是否同时以有无版权来判断
     * @param adapter 不为空时先用adapter判断本地可播
     * @return 是否可高亮
     */
    public boolean canHighLightMusic(MusicListAdapter adapter, boolean includeOnline) {
        return includeOnline ? this.hasCopyRight() || canPlayLocalCheck(adapter)
                : canPlayLocalCheck(adapter);
    }

    /**
     * 判断是否有版权
     * 
     * @return true有， false无
     */
    public boolean hasCopyRight() {

        return sp.getOfflinestatus() >= 0;
    }

    /**
     * 本地是否可播判断
     * 
     * @param adapter
     *            不为空时先用adapter判断
     * @return 是否可本地播放
     */
    private boolean canPlayLocalCheck(MusicListAdapter adapter) {
        // The adapter's answer is tried first. If the adapter denies local play, the state lookup
        // still runs.
        return adapter != null ? (adapter.isLocalPlayable(this) || canPlayMusicLocal())
                : canPlayMusicLocal();
    }

    /**
     * 本地是否可订阅
     * 
     * @return true 可订阅
     */
    private boolean canSubLocal() {
        // A negative id, meaning a local song not matched online, is enough. Otherwise only a
        // LocalMusicInfo whose path points to an existing file qualifies.
        if (id < 0) {
            return true;
        }

        return this instanceof LocalMusicInfo
                && ((LocalMusicInfo) this).getFilePath() != null
                && new File(((LocalMusicInfo) this).getFilePath()).exists();
    }

    // 是否已支付
    public boolean isPayedMusic() {
        return this.sp.getPayed() > 0;
    }

    /**
     * 是否是免费听的
     * 
     * @return 是否是免费听的
     */
    public boolean isFreePlayMusic() {
        return this.sp.getFreeLevel() > 0;
    }

    /**
     * 判断是否可以播放但不可以下载<br/>
     *
     * <b>可以播放的状态请单独判断</b>
     * @return 是否可以播放但不可以下载
     */
    public boolean canPlayCanNotDownloadMusic() {
        return this.sp.getPlayMaxLevel() > 0 && this.sp.getDownMaxLevel() <= 0;
    }

    /**
     * 判断是否可以下载但不可以播放<br/>
     * @return 是否可以下载但不可以播放
     */
    public boolean canDownloadCanNotPlayMusic() {
        //fee = 16 不可播放但可下载
        return this.sp.isFee(16);
    }

    /**
     * 是否来自其他平台
     * 
     * @return 是否来自其他平台
     */
    public boolean isOtherPlatformMusic() {
        // A non-empty copyFrom is enough. Otherwise fromType must be positive and be neither
        // R_TYPE_CLOUDMUSIC nor R_TYPE_MIGU: fromType 1 (R_TYPE_TELCOM) counts, 2 does not, and 0
        // never does.
        return !StringUtils.isEmpty(copyFrom) || (fromType > 0 && !isValidCopyRightMusic());
    }

    /**
     * 是否是有版权的音乐
     * 
     * @return true是有版权的音乐，反之则非
     */
    public boolean isValidCopyRightMusic() {
        // R_TYPE_MIGU或自主版权
        return isSlefCopyRightMusic() || isMiGuMusic();
    }

    public boolean isMiGuMusic() {
        return fromType == R_TYPE_MIGU;
    }

    public boolean isSlefCopyRightMusic() {
        return fromType == R_TYPE_CLOUDMUSIC;
    }

    /**
     * 是否要显示咪咕icon
     * 
     * @return 是否要显示咪咕icon
     */
    public boolean isShowMiGuIcon() {
        return isMiGuMusic();
    }

    public String getCurrentMd5() {
        return currentMd5;
    }

    public void setCurrentMd5(String currentMd5) {
        this.currentMd5 = currentMd5;
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Field initializers do not run for a deserialized Serializable object, so sp and su stay
        // null if the stream holds null for them or lacks them. They are restored here after the
        // default read. Other initialized fields such as album, artists, rtUrls and trackCd get no
        // such restoration.
        in.defaultReadObject();
        if (sp == null) {
            sp = SongPrivilege.getDefualtSongPrivilege();
        }
        if (su == null) {
            su = new SongUrlInfo();
        }
    }

    @Override
    public String toString() {
        // Reads the raw musicName field rather than getMusicName, so no cloud fallback or unknown
        // string appears, and it reads album.getName() directly.
        return "MusicInfo [mvId=" + mvId + ", musicName=" + musicName + ", id=" + id
                + ", duration=" + duration + ", album=" + album.getName() + ", hMusic=" + hMusic
                + ", mMusic=" + mMusic + ", lMusic=" + lMusic + ", audition=" + audition
                + ", alias=" + alias + ", transNames=" + transNames + ", musicSource="
                + musicSource + ", version=" + version + ", commentCount=" + commentCount
                + ", rtUrl=" + rtUrl + ", musicType=" + musicType + ", rtype=" + rtype
                + ", fromType=" + fromType + ", sp=" + sp + ", su=" + su
                + ", rurl=" + rurl + ", cloudSong=" + cloudSong + ", currentfilesize="
                + currentfilesize + ", crbt=" + crbt + ", currentMd5=" + currentMd5
                + ", currentBitRate=" + currentBitRate + ", currentDocId=" + currentDocId
                + ", alg=" + alg + ",  " + "+, hearTime=" + hearTime + ", copyFrom=" + copyFrom
                + ", categoryChar=" + categoryChar + ", trackNo=" + trackNo + ", trackCd="
                + trackCd + ", rtUrls=" + rtUrls + "]";
    }

    /**
     * 判断是否可以单独购买歌曲权益
     * @return {@link #sp}包含购买单独歌曲权益返回true，反之false
     */
    public boolean canBuySingleSong() {
        return sp.canBuySingle();
    }

    /**
     * 是否付费且非VIP
     * @return 是付费且非VIP，true
     */
    public boolean isPayAndNotVip() {
        // Uses the paid flag, not the fee flag, so a fee song that has not been paid returns
        // false.
        return isPayedMusic() && !AccountManager.getInstance().isVip();
    }

    /**
     * 是否需要选择码率
     * @return true 需要选择，false 不用选择
     */
    public boolean needSelectTargetBitrate(){
        // Requires a paid song for a non-VIP user that also has lossless quality in sp.
        return isPayAndNotVip() && isSQ();
    }

    /**
     * 此音乐是否是已存在的本地文件(含本地文件、且文件存在)
     *
     * @param musicInfo {@link MusicInfo}
     * @return true 本地文件存在
     */
    private static boolean isMusicFileExist(MusicInfo musicInfo) {
        // Only LocalMusicInfo instances can pass; the path must be non-null and must exist on disk
        // at the time of the call.
        return musicInfo != null && musicInfo instanceof LocalMusicInfo &&
                ((LocalMusicInfo) musicInfo).getFilePath() != null &&
                new File(((LocalMusicInfo) musicInfo).getFilePath()).exists();
    }

    /**
     * 此音乐是已存在的音乐文件
     *
     * @param musicInfo {@link MusicInfo}
     * @return true 严格存在已存在的本地文件
     */
    public static boolean isMusicFileStrictExist(MusicInfo musicInfo) {
        // The disk check comes first, so the state lookup, with its download service and database
        // queries, runs only when no local file is found.
        return isMusicFileExist(musicInfo) || musicFileExistState(getMusicPlayState(musicInfo));
    }


    /**
     * 获取单首歌曲的播放状态
     *
     * @param musicInfo 歌曲
     * @return 播放状态，musicInfo为空时返回-1
     */
    public static int getMusicPlayState(MusicInfo musicInfo) {
        if(musicInfo == null){
            return -1;
        }
        HashMap<Long, MusicInfo> map = new HashMap<Long, MusicInfo>(1);
        // The key is getFilterMusicId, so a matched local song is looked up under its match id.
        map.put(musicInfo.getFilterMusicId(), musicInfo);
        Map<Long, Integer> playStates = getMusicPlayStates(map);
        // The key is read again instead of reused, because the lookup may move a negative local
        // id's entry to its match id and record that match on the song.
        return playStates.get(musicInfo.getFilterMusicId());
    }

    /**
     * 批量获取歌曲的播放状态，并用本地匹配文件和播放缓存修正下载状态
     *
     * @param music 以id为键的歌曲
     * @return 以id为键的播放状态
     */
    public static Map<Long, Integer> getMusicPlayStates(Map<Long, MusicInfo> music)  {
        // Null or empty input returns a new empty map without touching the download service or the
        // database.
        if (null == music || music.size() == 0) {
            return new HashMap<>();
        }
        // The map returned by the download service is changed below and returned.
        Map<Long, Integer> stat = NeteaseMusicApplication.getInstance().getDownloadService().getDownloadStates(music.keySet());

        Set<Long> matchingList = new HashSet<>();

        // 状态为-1或6的歌曲需要再查本地匹配
        for (Map.Entry<Long, Integer> entry : stat.entrySet()) {
            // Only ids in state -1 or 6 get the second pass against local matches and the play
            // cache.
            if (entry.getValue() == -1 || entry.getValue() == 6) {
                matchingList.add(entry.getKey());
            }
        }

        Map<Long, Pair<Long, String>> matches = DatabaseManager.getInstance().queryLocalMatches(matchingList);
        Set<Map.Entry<Long, Pair<Long, String>>> entries = matches.entrySet();
        for (Map.Entry<Long, Pair<Long, String>> entry : entries) {
            // Skips entries with no match pair.
            if (null == entry || null == entry.getValue()) {
                continue;
            }
            long musicid = entry.getKey();
            long matchid = entry.getValue().first;
            String localPath = entry.getValue().second;
            if (StringUtils.isNotEmpty(localPath) && new File(localPath).exists()) {
                // A local unmatched song whose match row points to a positive id with an existing
                // file is re-keyed: its entry moves from the negative id to the match id with
                // state 8, and the match id is stored on the LocalMusicInfo. E.g. a map holding
                // only id -12 with a match row (-12 → 345, existing path) gives {345: 8}.
                if (musicid < 0 && matchid > 0 && stat.containsKey(musicid) && music.containsKey(musicid) && music.get(musicid) instanceof LocalMusicInfo) {
                    stat.remove(musicid);
                    stat.put(matchid, 8);
                    ((LocalMusicInfo) music.get(musicid)).setMatchId(matchid);
                } else {
                    // Otherwise an existing file gives 8 when either id is positive, and 7 when
                    // neither is, e.g. ids -12 and 0 give 7.
                    stat.put(musicid, musicid > 0 || matchid > 0 ? 8 : 7);
                }
                // Removing the id keeps the cache pass below from handling a song already resolved
                // to a file.
                matchingList.remove(musicid);
            } else if (PlayService.isCachedSong(entry.getKey()) && (stat.get(musicid) == -1 || stat.get(musicid) == null)) {
                stat.put(musicid, 9);
                matchingList.remove(musicid);
            }
        }

        // Ids with no match row still get the cache check, along with match rows that had no
        // usable file and no cache hit.
        for (Long id : matchingList) {
            if (PlayService.isCachedSong(id) && (stat.get(id) == -1 || stat.get(id) == null)) {
                stat.put(id, 9);
            }
        }
        return stat;
    }


    /**
     * 该状态是否可播放，包括已存在的音乐文件、被缓存的音乐
     *
     * @param playState see also
     * {@link #isMusicFileExist(MusicInfo)}
     * @return true 可播放
     */
    public static boolean canPlayState(int playState) {
        // Playable means one of the file-exists states (2, 7, 8) or 9, which the lookup assigns to
        // songs found in the play cache.
        return musicFileExistState(playState) || playState == 9;
    }

    /**
     * 该状态是否是已存在的音乐文件
     *  @param playState see also
     * {@link #isMusicFileExist(MusicInfo)}
     * @return true 该状态是已存在的音乐文件
     */
    public static boolean musicFileExistState(int playState){
        // States 7 and 8 are the ones getMusicPlayStates assigns when a matched local file exists.
        return playState == 2 || playState == 7 || playState == 8;
    }

    public String getAlbumCoverUrl() {
        // Returns null when there is no album; the image value itself may also be null.
        return album != null ? album.getImage() : null;
    }
}
