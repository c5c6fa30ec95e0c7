/*
 * Plain holder pairing an app key with a callback URL; both fields are set and read only through
 * their getters and setters, with no validation.
 */
package com.lenovo.lsf.lenovoid.bind;

/**
 * @description 应用凭证
 * 
 */

public class AppCredentials {
    private String appKey;
    private String callbackUrl;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appkey) {
        appKey = appkey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackurl) {
        callbackUrl = callbackurl;
    }
}
