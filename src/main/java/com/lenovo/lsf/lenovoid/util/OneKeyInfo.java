/*
 * Plain data holder for sending an SMS: the message text and the numbers to send it to, plus
 * related query text, an invalid time kept as a string, a source-number list, a password and an
 * error message. Strings start empty and invalidTime starts as "0", while errorMessage starts
 * null. TelephonyUtils reads sendBody and the first entry of numberSendList when sending, and
 * isSendable checks that such a send has both.
 */
package com.lenovo.lsf.lenovoid.util;

import java.util.ArrayList;

public class OneKeyInfo {

    private String queryMessage = "";

    private String invalidTime = "0";

    private ArrayList<String> numberFromList = new ArrayList<String>();

    private ArrayList<String> numberSendList = new ArrayList<String>();

    private String password = "";

    private String sendBody = "";

    private String errorMessage;

    /**
     * Renders every field, including password, into one delimited string.
     */
    @Override
    public String toString() {
        return "{one key info}{query Message|" + queryMessage
                + "||invalidTime|" + invalidTime
                + "||numberFromList|" + numberFromList
                + "||numberSendList|" + numberSendList
                + "||sendBody|" + sendBody
                + "||Password|" + password
                + "||errorMessage|" + errorMessage + "}";
    }

    public String getQueryMessage() {
        return queryMessage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQueryMessage(String queryMessage) {
        this.queryMessage = queryMessage;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here. setNumberSendList stores its list the same way.
     */
    public void setNumberFromList(ArrayList<String> numberFromList) {
        this.numberFromList = numberFromList;
    }

    public ArrayList<String> getNumberSendList() {
        return numberSendList;
    }

    public void setNumberSendList(ArrayList<String> numberSendList) {
        this.numberSendList = numberSendList;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True only when sendBody is non-null and non-empty and numberSendList is non-null with at
     * least one entry. Checking this first keeps TelephonyUtils.sendSmsByInfo from reading entry 0
     * of an empty list.
     */
    public boolean isSendable() {
        return sendBody != null && numberSendList != null
                && !sendBody.equals("") && numberSendList.size() > 0;
    }
}
