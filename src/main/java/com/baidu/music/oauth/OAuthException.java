/*
 * An exception that carries an int error code beside its message. One constructor takes the code
 * as given; the other maps the server's error name to a code through toCode.
 */
package com.baidu.music.oauth;

/**
 * A refused or failed authorization. The server's "error" names map to codes; a code given
 * directly (17: unverified certificate) is kept.
 */
public class OAuthException extends Exception {

    private final int mErrorCode;

    public OAuthException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public OAuthException(String error, String description) {
        super(description);
        mErrorCode = toCode(error);
    }

    /**
     * Matching is exact and case-sensitive: "invalid_scope" gives 4 but "Invalid_Scope" gives -1,
     * and a null or unknown name also gives -1.
     */
    private static int toCode(String error) {
        if ("invalid_client".equals(error)) {
            return 1;
        } else if ("invalid_grant".equals(error)) {
            return 2;
        } else if ("unauthorized_client".equals(error)) {
            return 3;
        } else if ("invalid_scope".equals(error)) {
            return 4;
        } else if ("unsupported_grant_type".equals(error)) {
            return 5;
        } else if ("invalid_request".equals(error)) {
            return 6;
        }
        return -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
