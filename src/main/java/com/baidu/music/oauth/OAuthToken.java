/*
 * A plain mutable holder of token fields, with one getter and one setter per field and no checks.
 * Every String field starts as null and the expiry starts as 0 until a setter is called.
 */
package com.baidu.music.oauth;

/**
 * A token as the OAuth server gives it and OAuthHelper keeps it; the expiry is in seconds.
 */
public class OAuthToken {

    private String mAccessToken;
    private String mRefreshToken;
    private String mSessionKey;
    private String mSessionSecret;
    private String mScope;
    private String mClientId;
    private String mClientSecret;
    /**
     * The getter and setter pass this value through unchanged, with no conversion from seconds and
     * no comparison against the current time.
     */
    private long mExpiresTime;

    public String getAccessToken() { return mAccessToken; }
    public void setAccessToken(String value) { mAccessToken = value; }
    public String getRefreshToken() { return mRefreshToken; }
    public void setRefreshToken(String value) { mRefreshToken = value; }
    public String getSessionKey() { return mSessionKey; }
    public void setSessionKey(String value) { mSessionKey = value; }
    public String getSessionSecret() { return mSessionSecret; }
    public void setSessionSecret(String value) { mSessionSecret = value; }
    public String getScope() { return mScope; }
    public void setScope(String value) { mScope = value; }
    public String getClientId() { return mClientId; }
    public void setClientId(String value) { mClientId = value; }
    public String getClientSecret() { return mClientSecret; }
    public void setClientSecret(String value) { mClientSecret = value; }
    public long getExpiresTime() { return mExpiresTime; }
    public void setExpiresTime(long value) { mExpiresTime = value; }
}
