/*
 * Serializable record of one feedback message or reply: author contact and login data, body,
 * server time, and a send status that defaults to SUCESS.
 */
package com.lenovo.feedback.packet;

import java.io.Serializable;

public class TopicInfo implements Serializable {

    public static enum SendStatus {
        SUCESS, FAIL, SENDING
    }


    public String topicId;
    public String name;
    public String phone;
    public String body;
    public long serverTime;
    public SendStatus status = SendStatus.SUCESS;
    public String loginIdType;
    private static final long serialVersionUID = -6899225649763214010L;
    public String loginId;
    public String email;

}
