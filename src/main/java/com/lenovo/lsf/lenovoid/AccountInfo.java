package com.lenovo.lsf.lenovoid;

/**
 * The signed-in user as LenovoIDApi hands it out: the user id and name, or the error ("USS-xxxx")
 * that kept them from being read.
 */
public class AccountInfo {
    private String userId;
    private String userName;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
