/*
 * Plain serializable record of one private message: sender and recipient profiles, an id, a type
 * code, text content, a timestamp, an untyped payload object and a title. The constants are the
 * values the type field is compared against, and two of them name send outcomes. The class itself
 * never checks which code is stored, so the setters accept any int.
 */
package com.netease.cloudmusic.meta;

import java.io.Serializable;

public class PrivateMessageDetail implements Serializable {
    
    private static final long serialVersionUID = 5827375592369654431L;

    /**
     * Content type codes run from 1 to 8 and then from 10 to 15; no constant here uses 9.
     */
    public static final int SONG = 1;
    public static final int ALBUM = 2;
    public static final int ARTIST = 3;
    public static final int PLAYLIST = 4;
    public static final int PROGRAM = 5;
    public static final int TEXT = 6;
    public static final int MV = 7;
    public static final int SUBJECT = 8;
    public static final int SHARE_PROFILE = 10;
    public static final int SHARE_EVENT = 11;
    public static final int SHARE_PROMOTION_URL = 12;
    public static final int SHARE_RADIO = 13;
    public static final int YUN_SONG = 14;
    public static final int SHARE_COMMENT = 15;
    public static final int UNKNOW = -1;
    public static final int SEND_FAILED = -2;
    public static final int SEND_SUCCESS = -1;
    
    private Profile fromUser;
    private Profile toUser;
    /**
     * Untyped payload; nothing in this class ties its runtime class to type, so readers must cast
     * it based on the type they find.
     */
    private Object msgObject;
    private long id;
    private int type;
    private String msgContent;
    private long time;
    
    /**
     * Starts as the empty string, so getTitle yields "" rather than null until setTitle is called.
     * This holds after the seven-argument constructor too, which leaves it untouched.
     */
    private String title = "";
    
    public PrivateMessageDetail() {
        super();
    }
    
    public PrivateMessageDetail(long id, Profile fromUser, Profile toUser, Object msgObject, int type, String msgContent, long time) {
        super();
        this.id = id;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.msgObject = msgObject;
        this.type = type;
        this.msgContent = msgContent;
        this.time = time;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public Profile getFromUser() {
        return fromUser;
    }
    public void setFromUser(Profile fromUser) {
        this.fromUser = fromUser;
    }
    public Profile getToUser() {
        return toUser;
    }
    public void setToUser(Profile toUser) {
        this.toUser = toUser;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getMsgContent() {
        return msgContent;
    }
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public Object getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(Object msgObject) {
        this.msgObject = msgObject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
