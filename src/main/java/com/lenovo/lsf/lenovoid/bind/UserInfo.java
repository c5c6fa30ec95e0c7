/*
 * Mutable bean describing a user: id, name, verification flag, device id, location, linked bind
 * account and an error message, with a readable summary for logging.
 */
package com.lenovo.lsf.lenovoid.bind;

/**
 * @description 用户信息
 */
public class UserInfo {
    private String userId;
    private String userName;
    /**
     * A new instance is unverified until setVerified(true) is called.
     */
    private boolean isVerified = false;
    private String deviceId;
    private String location;
    private BindAccountInfo bindAccount;

    /**
     * Holds an error message separately from the user fields; toString leaves it out.
     */
    private String error;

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

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceID) {
        deviceId = deviceID;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public BindAccountInfo getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(BindAccountInfo bindAccount) {
        this.bindAccount = bindAccount;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // Builds "name = value" pairs joined by " , ". Null fields print as "null", and the bind
        // account appears in BindAccountInfo's string form.
        StringBuffer sb = new StringBuffer();
        sb.append("userId = ").append(getUserId())
          .append(" , Username = ").append(getUserName())
          .append(" , isVerified = ").append(isVerified())
          .append(" , deviceId = ").append(getDeviceId())
          .append(" , location = ").append(getLocation())
          .append(" , bindAccountInfo = ").append(getBindAccount());

        return sb.toString();
    }
}
