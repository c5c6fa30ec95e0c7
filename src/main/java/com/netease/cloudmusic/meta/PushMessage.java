/*
 * Holds the unread and new-item counters carried by one push notification, with its code, message
 * text, type and the latest external friend. Two getters sum the counters into totals, and
 * isNotSame compares every field against another message so callers can tell whether anything
 * changed.
 */
package com.netease.cloudmusic.meta;

import com.netease.cloudmusic.meta.virtual.ExternalFriend;

public class PushMessage {
    
    /**
     * 标准消息类型
     */
    public static final int NO_TYPE = 0; //无类型
    /**
     * Values for pushMsgType; NO_TYPE (0) is also what an unset field reads as.
     */
    public static final int PLAYLIST_BE_SUB = 1; // 我的歌单被订阅
    public static final int PLAYLIST_BE_SHARE = 2; // 我的歌单被分享
    public static final int NEW_FOLLOWER = 3; // 新增听众
    public static final int PRIVATE_MSG = 4; // 新增私信消息
    public static final int NEW_COMMENT = 5; // 新增评论消息
    public static final int DJ_PROGRAM_BE_SHARE = 6; // 新增电台节目分享消息
    
    private int at;//资讯@消息
    private int celebrityCount;//明星收听数量
    private int code;
    private int notice;
    private int msg;
    private int follow;
    private int comment;//新增评论数
    private int event;
    private int pushMsgType;//推送的消息类型
    private boolean newFriendIsStar = false;//是否有新的明星听众
    private boolean hasNewTheme;
    /**
     * Number of new friends, exposed through getNewFiendCount and setNewFiendCount.
     */
    private int count;
    
    /**
     * Most recent external friend, exposed as getLastFriend and setLastFriend.
     */
    private ExternalFriend friend;
    
    private String pushMsg;
    
    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public int getCelebrityCount() {
        return celebrityCount;
    }

    public void setCelebrityCount(int celebrityCount) {
        this.celebrityCount = celebrityCount;
    }

    public int getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(int pushMsgType) {
        this.pushMsgType = pushMsgType;
    }
    
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public int getNotice() {
        return notice;
    }
    public void setNotice(int notice) {
        this.notice = notice;
    }
    public int getMsg() {
        return msg;
    }
    public void setMsg(int msg) {
        this.msg = msg;
    }
    public int getFollow() {
        return follow;
    }
    public void setFollow(int follow) {
        this.follow = follow;
    }
    public String getPushMsg() {
        return pushMsg;
    }
    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }
    
    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }
    
    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
    
    public ExternalFriend getLastFriend() {
        return friend;
    }

    public void setLastFriend(ExternalFriend friend) {
        this.friend = friend;
    }
    
    public int getNewFiendCount() {
       return count;
    }

    public void setNewFiendCount(int count) {
        this.count = count;
    }

    public boolean isNewFriendIsStar() {
        return newFriendIsStar;
    }

    public void setNewFriendIsStar(boolean newFriendIsStar) {
        this.newFriendIsStar = newFriendIsStar;
    }
    
    public boolean isHasNewTheme() {
        return hasNewTheme;
    }

    public void setHasNewTheme(boolean hasNewTheme) {
        this.hasNewTheme = hasNewTheme;
    }

    /**
     * Sums comment, at, notice and msg only, leaving out follow, event and celebrityCount.
     * Example: 2 comments, 1 at, 0 notices and 3 messages give 6.
     */
    public int getNewMessageBoxCount(){
        return getComment() + getAt() + getNotice() + getMsg();
    }
    
    /**
     * Adds follow to the message-box total: with the 6 above and 4 new followers this returns 10.
     */
    public int getTotalMoreCount(){
        return getNewMessageBoxCount() + getFollow();
    }

    @Override
    public String toString() {
        return "PushMessage [code=" + code + ", at=" + at + ", notice=" + notice +", msg=" + msg + ", follow=" + follow + ", pushMsg=" + pushMsg 
                + ", comment=" + comment + ", event=" + event + ", pushMsgType=" + pushMsgType + ", newFriendIsStar=" + newFriendIsStar
                + ", celebrityCount=" + celebrityCount + ", hasNewTheme=" + hasNewTheme + ", friend=" + friend + ", count=" + count + "]";
    }
    
    /**
     * Returns false for a null argument or when every field matches, and true as soon as one
     * differs; comparing a message with itself gives false. Ints and booleans compare by value,
     * but friend and pushMsg are compared with !=, that is by reference, so two distinct but equal
     * strings or friend objects count as a change.
     */
    public boolean isNotSame(PushMessage msg) {
        return  msg != null && (this.notice != msg.getNotice() 
                || this.at != msg.getAt()
                || this.msg != msg.getMsg()
                || this.celebrityCount != msg.getCelebrityCount()
                || this.comment != msg.getComment() 
                || this.event != msg.getEvent()
                || this.follow != msg.getFollow()
                || this.friend != msg.getLastFriend()
                || this.code != msg.getCode()
                || this.pushMsg != msg.getPushMsg()
                || this.hasNewTheme != msg.isHasNewTheme()
                || this.newFriendIsStar != msg.isNewFriendIsStar()
                || this.pushMsgType != msg.getPushMsgType()
                || this.count != msg.getNewFiendCount());
                
    }
}
