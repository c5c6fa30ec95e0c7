/*
 * Maps a sign-in error code to the text of a prefixed string resource. QQ_CALLBACK_ERROR and
 * ACCOUNT_SELF_BIND have texts of their own. NETWORK_ERROR and any unknown code fall to the
 * network-failure text.
 */
package com.lenovo.lsf.lenovoid.userauth.login;

import android.content.Context;

import com.lenovo.lsf.lenovoid.util.ResourceLookup;

/** Errors of the third-party sign-ins and the message each shows. */
public class AccountError {

    public static final int NETWORK_ERROR = 1;
    public static final int QQ_CALLBACK_ERROR = 2;
    public static final int ACCOUNT_SELF_BIND = 3;

    public static String codeToMessage(Context context, int code) {
        String name;
        switch (code) {
            case QQ_CALLBACK_ERROR:
                name = "account_link_third_accout_timeout";
                break;
            case ACCOUNT_SELF_BIND:
                name = "account_binding_error";
                break;
            default:
                name = "lenovouser_login_networkfailure";
                break;
        }
        return context.getString(ResourceLookup.getPrefixedResId(context, "string", name));
    }
}
