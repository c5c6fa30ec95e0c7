/*
 * A serializable feed item that holds its author, message, counters, pictures, recommendation info
 * and one untyped resource slot. Every resource setter writes the same resource field and leaves
 * type unchanged. Each typed getter returns that field only when type has the matching
 * UserTrack$TYPE code (and, for most, when the object has the right class), so type and resource
 * must be set together, for example through setTypeByResourceType. When type is FORWARD_EVENT the
 * resource is another UserTrack, and the share, URL-analysis and picture helpers read through it.
 * trackState follows a track through posting.
 */
package com.netease.cloudmusic.meta;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.meta.virtual.UserTrackPicInfo;
import com.netease.cloudmusic.meta.virtual.UserTrackRcmdInfo;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserTrack implements Serializable {
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 7477655921427730494L;
    private long id;
    /**
     * Holds a UserTrack$TYPE code and decides which typed getter returns the resource.
     */
    private int type;
    private String uuid;
    private Profile user;
    private String msg;
    private long actId;
    private String actName;
    private String commentThreadId;
    private int forwardCount;
    private int likedCount;
    private int commentCount;
    // 1, 2: posting; 3: posted; 4: post failed
    public int trackState = 3;
    /**
     * One slot shared by every typed setter, so the last setter called replaces any earlier
     * resource.
     */
    protected Object resource;//转发资源
    /**
     * Non-null marks the track as recommended: isRcmdTrack, isNotRcmdTrack and canDisLiskRcmdTrack
     * test only this.
     */
    private UserTrackRcmdInfo rcmdInfo;
    private List<UserTrackPicInfo> pics;
    private int tmplId;
    /**
     * Zero means unset, and getEventTime then falls back to showTime.
     */
    private long eventTime;
    private String target;
    private long expireTime;

    private String trackName;
    private boolean doILiked;
    private List<Profile> latestLikedUsers;

    private long showTime;

    /**
     * Accepts the deprecated codes as well, but rejects -1, 26, 33 and 34 even though
     * UserTrack$TYPE defines them.
     */
    public static boolean isValidType(int type) {
        switch (type) {
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 30:
            case 19:
            case 36:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 27:
            case 28:
            case 31:
            case 32:
            case 35:
                return true;
            default:
                return false;
        }
    }

    /**
     * A subset of the valid codes: the shares of playlist, program, song, album, artist, radio,
     * cloud song and subject, plus no-resource. MV shares (21), forwards (22) and comments (31,
     * 32) are excluded.
     */
    public static boolean isCommonType(int type) {
        switch (type) {
            case 13:
            case 17:
            case 18:
            case 19:
            case 36:
            case 28:
            case 30:
            case 24:
            case 35:
                return true;
            default:
                return false;
        }
    }

    public List<Artist> getArtists() {
        // 34 is TYPE_RCMD_ARTISTS. The cast checks only that the resource is a List, not the type
        // of its elements.
        if (type == 34) {
            return (List<Artist>) resource;
        }
        return null;
    }

    /**
     * Leaves type unchanged, so getArtists returns null unless type is also set to 34.
     */
    public void setArtists(List<Artist> artists) {
        this.resource = artists;
    }

    public Object getResource() {
        return resource;
    }

    public void setResource(Object resource) {
        this.resource = resource;
    }

    public UserTrackRcmdInfo getRcmdInfo() {
        return rcmdInfo;
    }

    public void setRcmdInfo(UserTrackRcmdInfo rcmdInfo) {
        this.rcmdInfo = rcmdInfo;
    }

    public String getRcmdReason() {
        // Returns an empty string when the track is not recommended.
        return rcmdInfo != null ? rcmdInfo.getRcmdReason() : "";
    }

    public String getRcmdAlg() {
        // Without rcmdInfo this returns the four-letter text "null", not a null reference.
        return rcmdInfo != null ? rcmdInfo.getRcmdAlg() : "null";
    }

    public void setRcmdReasonAndAlg(String rcmdReason, String rcmdAlg) {
        // Creates rcmdInfo on first use, and after that updates the existing object in place,
        // which also makes isRcmdTrack true.
        if (rcmdInfo == null) {
            rcmdInfo = new UserTrackRcmdInfo(rcmdReason, rcmdAlg);
        } else {
            rcmdInfo.setRcmdReason(rcmdReason);
            rcmdInfo.setRcmdAlg(rcmdAlg);
        }
    }

    public List<UserTrackPicInfo> getPics() {
        return pics;
    }

    public void setPics(List<UserTrackPicInfo> pics) {
        this.pics = pics;
    }

    public long getActId() {
        // Prefers the id of a TrackActivity held in resource and falls back to the actId field;
        // getActivityActId computes the same value.
        return getTrackActivity() != null ? getTrackActivity().getActId() : actId;
    }

    public long getActivityActId() {
        return getTrackActivity() != null ? getTrackActivity().getActId() : actId;
    }

    public String getActivityActName() {
        // Prefers the activity title, whereas getActName always returns the raw actName field.
        return getTrackActivity() != null ? getTrackActivity().getTitle() : actName;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getMsg() {
        // A null message is reported as an empty string.
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentThreadId() {
        return commentThreadId;
    }

    public void setCommentThreadId(String commentThreadId) {
        this.commentThreadId = commentThreadId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Profile getUser() {
        // Creates an empty Profile on first call and stores it, so this never returns null. After
        // the call, the user-null checks in getUserId, getUserNickName and
        // isMyTrackAndNotRcmdTrack no longer see null.
        if (user == null) {
            user = new Profile();
        }
        return user;
    }

    public int getTrackState() {
        // 1 or 2 means posting, 3 means posted (the default), and 4 means post failed; each
        // is-method below tests one of these groups.
        return trackState;
    }

    public boolean isPostingTrack() {
        return trackState == 1
                || trackState == 2;
    }

    public boolean isPostFailedTrack() {
        return trackState == 4;
    }

    public boolean isPostSuccessTrack() {
        return trackState == 3;
    }

    public void setTrackState(int trackState) {
        this.trackState = trackState;
    }

    public void setUser(Profile user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTmplId() {
        return tmplId;
    }

    public void setTmplId(int tmplId) {
        this.tmplId = tmplId;
    }

    public long getEventTime() {
        // If eventTime is 0 and showTime is 1000, this returns 1000; any non-zero eventTime is
        // returned as it is.
        return eventTime != 0 ? eventTime : getShowTime();
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getTrackName() {
        // A null or empty trackName falls back to a name derived from the type.
        return StringUtils.isEmpty(trackName) ? getTrackNameByType() : trackName;
    }

    public String getTrackNameByType() {
        // Types without a case below, such as SHARE_MV (21) or FORWARD_EVENT (22), give an empty
        // string.
        String typeNamee = "";
        switch (type) {
            case UserTrack$TYPE.SHARE_SONGLIST:
                // Reads a localized string through the application singleton, so it needs that
                // instance to exist.
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedPlayList);
                break;
            case UserTrack$TYPE.SHARE_DJ_PROGRAM:
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedDJProgram);
                break;
            case UserTrack$TYPE.SHARE_MUSIC:
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedSong);
                break;
            case UserTrack$TYPE.SHARE_ALBUM:
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedAlbum);
                break;
            case UserTrack$TYPE.SHARE_RADIO:
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedRadio);
                break;
            case UserTrack$TYPE.SHARE_ARTIST:
                typeNamee = NeteaseMusicApplication.getInstance().getString(R.string.sharedArtist);
                break;
        }
        return typeNamee;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public boolean isDoILiked() {
        return doILiked;
    }

    public void setDoILiked(boolean doILiked) {
        this.doILiked = doILiked;
    }

    public List<Profile> getLatestLikedUsers() {
        return latestLikedUsers == null ? new ArrayList<Profile>() : latestLikedUsers;
    }

    public void setLatestLikedUsers(List<Profile> latestLikedUsers) {
        this.latestLikedUsers = latestLikedUsers;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    // Maps a shared resource type to the matching track type
    public void setTypeByResourceType(int resourceType) {
        // Sets only type and leaves resource alone. Any code without a case, for example 2,
        // becomes TYPE_NO_RESOURCE (35), which makes isNoResource true.
        switch (resourceType) {
            case 0:
                type = UserTrack$TYPE.SHARE_SONGLIST;
                break;
            case 1:
                type = UserTrack$TYPE.SHARE_DJ_PROGRAM;
                break;
            case 3:
                type = UserTrack$TYPE.SHARE_ALBUM;
                break;
            case 4:
                type = UserTrack$TYPE.SHARE_MUSIC;
                break;
            case 14:
                type = UserTrack$TYPE.SHARE_RADIO;
                break;
            case 60:
                type = UserTrack$TYPE.SHARE_ARTIST;
                break;
            default:
                type = UserTrack$TYPE.TYPE_NO_RESOURCE;
                break;
        }
    }

    /**
     * Like every resource setter, this leaves type unchanged, so the matching getter returns null
     * until type is set to match.
     */
    public void setMusicInfo(MusicInfo musicInfo) {
        this.resource = musicInfo;
    }

    public void setPlayList(PlayList playList) {
        this.resource = playList;
    }

    public void setProgram(Program program) {
        this.resource = program;
    }

    public void setAlbum(Album album) {
        this.resource = album;
    }

    public void setArtist(Artist artist) {
        this.resource = artist;
    }

    public void setMv(MV mv) {
        this.resource = mv;
    }

    public void setRadio(Radio radio) {
        this.resource = radio;
    }

    public void setComment(Comment comment) {
        this.resource = comment;
    }

    public void setSubject(Subject subject) {
        this.resource = subject;
    }

    public void setForwardTrack(UserTrack userTrack) {
        this.resource = userTrack;
    }

    public Program getProgram() {
        // Both the type code and the runtime class must match; otherwise the getter returns null
        // instead of throwing.
        if (type == UserTrack$TYPE.SHARE_DJ_PROGRAM && resource instanceof Program) {
            return (Program) resource;
        }
        return null;
    }

    public PlayList getPlayList() {
        if (type == UserTrack$TYPE.SHARE_SONGLIST && resource instanceof PlayList) {
            return (PlayList) resource;
        }
        return null;
    }

    public Album getAlbum() {
        if (type == UserTrack$TYPE.SHARE_ALBUM && resource instanceof Album) {
            return (Album) resource;
        }
        return null;
    }

    public Artist getArtist() {
        if (type == UserTrack$TYPE.SHARE_ARTIST && resource instanceof Artist) {
            return (Artist) resource;
        }
        return null;
    }

    public MV getMv() {
        if (type == UserTrack$TYPE.SHARE_MV && resource instanceof MV) {
            return (MV) resource;
        }
        return null;
    }

    public Radio getRadio() {
        if (type == UserTrack$TYPE.SHARE_RADIO && resource instanceof Radio) {
            return (Radio) resource;
        }
        return null;
    }

    public Comment getComment() {
        // A comment resource is returned both for shared comments (31) and for recommended
        // comments (32).
        if (type == UserTrack$TYPE.TYPE_SHARE_COMMENT || type == UserTrack$TYPE.TYPE_RCMD_COMMENT) {
            if (resource instanceof Comment) {
                return (Comment) resource;
            }
        }
        return null;
    }

    public MusicInfo getMusicInfo() {
        // For SHARE_YUN_MUSIC the resource must also be a MusicInfo; for SHARE_MUSIC only the type
        // code is tested.
        if (type == UserTrack$TYPE.SHARE_MUSIC
                || (type == UserTrack$TYPE.SHARE_YUN_MUSIC && resource instanceof MusicInfo)) {
            return (MusicInfo) resource;
        }
        return null;
    }

    public UserTrack getForwardTrack() {
        if (type == UserTrack$TYPE.FORWARD_EVENT && resource instanceof UserTrack) {
            return (UserTrack) resource;
        }
        return null;
    }

    public Subject getSubject() {
        if (type == UserTrack$TYPE.SHARE_SUBJECT && resource instanceof Subject) {
            return (Subject) resource;
        }
        return null;
    }

    public TrackActivity getTrackActivity() {
        // Checks only the runtime class and ignores type, so an activity is found under any type
        // code.
        if (resource instanceof TrackActivity) {
            return (TrackActivity) resource;
        }
        return null;
    }

    public boolean isMyTrackAndNotRcmdTrack() {
        // Reads the user field directly rather than through getUser, so it returns false and
        // creates nothing when no user is set.
        return user != null
                && user.getUserId() == AccountManager.getInstance().getCurrentUserId()
                && !isRcmdTrack();
    }

    public boolean isShareMusicInofTrack() {
        // Recurses through chains of forwards: a forward of a forward of a SHARE_MUSIC track
        // returns true, one level per call.
        return type == UserTrack$TYPE.SHARE_MUSIC
                || (type == UserTrack$TYPE.FORWARD_EVENT && getForwardTrack() != null && getForwardTrack().isShareMusicInofTrack());
    }

    public MusicInfo getShareMusicInfo() {
        // Follows the same chain as isShareMusicInofTrack down to the innermost SHARE_MUSIC track
        // and returns that track's song.
        return isShareMusicInofTrack() ? (type == UserTrack$TYPE.SHARE_MUSIC ? getMusicInfo() : getForwardTrack().getShareMusicInfo()) : null;
    }

    public boolean isRcmdTrack() {
        return rcmdInfo != null;
    }

    public boolean canDisLiskRcmdTrack() {
        return rcmdInfo != null && !getUser().isFollowing();
    }

    public boolean isNotRcmdTrack() {
        return rcmdInfo == null;
    }

    public long getUserId() {
        // Returns 0 when no user is set, without creating one the way getUser does.
        return user != null ? user.getUserId() : 0;
    }

    public String getUserNickName() {
        return user != null ? user.getNickname() : "";
    }

    public boolean isNeedUrlAnalyzeInMsg() {
        // True when the author either has URL analysis enabled or holds URL-parse permission.
        return user != null && (user.isUrlAnalyze() || user.hasUrlParsePermission());
    }

    public boolean isNeedUrlAnalyzeInRepostMsg() {
        // Applies the same author test to the forwarded track's author, and is false when this
        // track is not a forward.
        return getForwardTrack() != null
                && getForwardTrack().getUser() != null
                && (getForwardTrack().getUser().isUrlAnalyze() || getForwardTrack().getUser().hasUrlParsePermission());
    }

    public boolean isActivityOutOfDate() {
        // Compares the current time in milliseconds with the activity end time, and is false when
        // the resource is not an activity.
        return getTrackActivity() != null && System.currentTimeMillis() > getTrackActivity().getEndTime();
    }

    public boolean isOnlyPic() {
        // True only for a picture-only post: not a forward, empty message and activity name,
        // no-resource type, and at least one picture of its own, since hasPic can see no forwarded
        // track here.
        return getForwardTrack() == null && StringUtils.isEmpty(msg) && StringUtils.isEmpty(actName) && isNoResource() && hasPic();
    }

    public boolean isOnlyMsg() {
        // The text-only case: not a forward, a message or an activity name, no-resource type, and
        // no pictures.
        return getForwardTrack() == null
                && (StringUtils.isNotEmpty(msg) || StringUtils.isNotEmpty(actName))
                && isNoResource() && !hasPic();
    }

    public boolean isOnlyRepostMsg() {
        // Tests the forwarded track's message but this track's activity name. The forwarded track
        // must have no resource, and neither track may carry pictures.
        return getForwardTrack() != null
                && (StringUtils.isNotEmpty(getForwardTrack().getMsg()) || StringUtils.isNotEmpty(actName))
                && getForwardTrack().getType() == UserTrack$TYPE.TYPE_NO_RESOURCE && !hasPic();
    }

    public boolean isNoResource() {
        return type == UserTrack$TYPE.TYPE_NO_RESOURCE;
    }

    public boolean hasPic() {
        // An empty list counts the same as null, and pictures on the forwarded track count as
        // pictures here.
        return (pics != null && pics.size() > 0)
                || (getForwardTrack() != null && getForwardTrack().getPics() != null && getForwardTrack().getPics().size() > 0);
    }
}
