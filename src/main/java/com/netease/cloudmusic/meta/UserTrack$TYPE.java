/*
 * Integer codes that identify the kind of a user track (a feed event), kept in one interface so
 * that UserTrack's type checks, typed resource getters and display-name lookup all compare against
 * the same values. The values are not contiguous: they run from 12 to 36 with gaps, -1 marks an
 * unknown type, and deprecated codes are kept so that older tracks still match.
 */
package com.netease.cloudmusic.meta;

/**
 * SHARE_ARTIST is 36, out of numeric order, and no constant uses 15 or 20.
 */
public interface UserTrack$TYPE {
    /**
     * 未知类型
     */
    int USER_TRACK_UNKNOW = -1;
    /**
     * 创建歌单
     */
    @Deprecated
    int CREATE_SONGLIST = 12;
    /**
     * 分享歌单
     */
    int SHARE_SONGLIST = 13;
    /**
     * 收藏歌单
     */
    @Deprecated
    int SUBSCRIBE_SONGLIST = 14;
    /**
     * 创建DJ节目
     */
    @Deprecated
    int CREATE_DJ_PROGRAM = 16;
    /**
     * 分享DJ节目
     */
    int SHARE_DJ_PROGRAM = 17;
    /**
     * 分享单曲
     */
    int SHARE_MUSIC = 18;
    /**
     * 分享专辑
     */
    int SHARE_ALBUM = 19;
    /**
     * 分享歌手
     */
    int SHARE_ARTIST = 36;
    /**
     * 分享MV
     */
    int SHARE_MV = 21;
    /**
     * 转发动态
     */
    int FORWARD_EVENT = 22;
    /**
     * 关注DJ节目
     */
    int SUBSCRIBE_DJ_PROGRAM = 23;
    /**
     * 分享专题
     */
    int SHARE_SUBJECT = 24;
    /**
     * 活动参与
     */
    @Deprecated
    int EVENT_TRACK = 25;
    /**
     * 分享活动
     */
    @Deprecated
    int SHARE_ACTIVITY = 26;
        /** -----------Radio start----------- */
    /**
     * 收听电台
     */
    @Deprecated
    int SUBSCRIBE_RADIO = 27;
    /**
     * 分享心情电台
     */
    int SHARE_RADIO = 28;
    /**
     * 创建心情电台
     */
    @Deprecated
    int CREATE_RADIO = 29;
        /** -----------Radio end----------- */
    /**
     * 分享云音乐单曲
     */
    int SHARE_YUN_MUSIC = 30;
    /**
     * 评论分享
     */
    int TYPE_SHARE_COMMENT = 31;

    /**
     * 推荐评论
     */
    int TYPE_RCMD_COMMENT = 32;
    /**
     * 推荐活动
     */
    int TYPE_RCMD_ACTIVITY = 33;
    /**
     * 推荐艺人
     */
    int TYPE_RCMD_ARTISTS = 34;
    /**
     * 无资源
     */
    int TYPE_NO_RESOURCE = 35;


}
