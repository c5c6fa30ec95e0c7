/*
 * Gives callers one static entry point to account sign-in, and every public method except
 * getUserId simply forwards to the shared UserAuthManager instance. getUserId adds its own checks:
 * it asks the manager for an id only when a user name is present, and it wraps the outcome in an
 * AccountInfo that carries either the id or an error code. Each error code it produces is also
 * reported through AnalyticsHelper. The getStData overloads all reach one manager method, filling
 * in defaults for the arguments they leave out.
 */
package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

public class LenovoIDApi {
    /**
     * String forms of the status numbers, so online is "2" and offline is "1".
     */
    public static final String LENOVOUSER_ONLINE = String.valueOf(2);
    public static final String LENOVOUSER_OFFLINE = String.valueOf(1);
    /**
     * Key strings offered to callers; nothing in this class reads them.
     */
    public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
    public static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND_SSO = "auto_onekey_login_no_ui_sso";
    public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";
    public static final String PRE_AUTO_TRY_NORMAL_LOGIN = "auto_try_normal_login";
    public static final String PRE_AUTHTOKEN = "authToken";
    public static final String PRE_USERNAME = "username";

    public static void init(Context context, String appid, OnInitFinishListener onInitFinishListener) {
        UserAuthManager.getInstance().init(context, onInitFinishListener);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return UserAuthManager.getInstance().getStatus(context);
    }

    public static String getUserName(Context context) {
        return UserAuthManager.getInstance().getUserName(context);
    }

    /**
     * The returned AccountInfo holds either an error message or a user id, never both. The checks
     * run in order and the first failure wins; for example, a manager result of "12345" ends up as
     * the user id.
     */
    public static AccountInfo getUserId(Context context, String appid, String apptype) {
        AccountInfo err = new AccountInfo();
        // With no signed-in user name the manager is not asked for an id at all, and the result
        // carries USS-0x0202.
        if (TextUtils.isEmpty(getUserName(context))) {
            err.setErrorMessage("USS-0x0202");
            AnalyticsHelper.trackMessage("lenovoid_getuserid", "lenovoid_getuserid_error_code", "USS-0x0202");
        } else {
            String userid = UserAuthManager.getInstance().getUserId(context, appid, apptype);
            // An empty or null id from the manager becomes USS-0x1000.
            if (TextUtils.isEmpty(userid)) {
                err.setErrorMessage("USS-0x1000");
                AnalyticsHelper.trackMessage("lenovoid_getuserid", "lenovoid_getuserid_error_code", "USS-0x1000");
            } else if (userid.startsWith("USS-")) {
                err.setErrorMessage(userid);
                AnalyticsHelper.trackMessage("lenovoid_getuserid", "lenovoid_getuserid_error_code", userid);
            } else {
                err.setUserId(userid);
            }
        }
        return err;
    }

    /**
     * The method name is spelled as it stands, and callers depend on that spelling.
     */
    public static String getRegistLogcation(Context context, String errorstring, String registType) {
        return UserAuthManager.getInstance().getRegistLocation(context, errorstring, registType);
    }

    public static String getMD5AuthToken(Context context, String appkey) {
        return UserAuthManager.getInstance().getMD5AuthToken(context, appkey);
    }

    /**
     * The String-returning overloads pass no listener and no bundle, so the manager's return value
     * is the only result. isReAuthen defaults to false when it is omitted.
     */
    public static String getStData(Context context, String appid) {
        return UserAuthManager.getInstance().getStData(context, appid, false, null, null);
    }

    public static String getStData(Context context, String appid, boolean isReAuthen) {
        return UserAuthManager.getInstance().getStData(context, appid, isReAuthen, null, null);
    }

    /**
     * The void overloads return nothing, so any result reaches the caller only through the
     * listener.
     */
    public static void getStData(Context context, String appid, OnAuthenListener myOnAuthenListener) {
        UserAuthManager.getInstance().getStData(context, appid, false, myOnAuthenListener, null);
    }

    public static void getStData(Context context, String appid, OnAuthenListener myOnAuthenListener, boolean isReAuthen) {
        UserAuthManager.getInstance().getStData(context, appid, isReAuthen, myOnAuthenListener, null);
    }

    public static void getStData(Context context, String appid, OnAuthenListener myOnAuthenListener, boolean isReAuthen, Bundle bundle) {
        UserAuthManager.getInstance().getStData(context, appid, isReAuthen, myOnAuthenListener, bundle);
    }

    /**
     * Quick login goes to a separate manager method but takes the same arguments as the full
     * getStData overload.
     */
    public static void getStDataByQuickLogin(Context context, String appid, OnAuthenListener myOnAuthenListener, boolean isReAuthen, Bundle bundle) {
        UserAuthManager.getInstance().getStDataByQuickLogin(context, appid, isReAuthen, myOnAuthenListener, bundle);
    }

    public static String getLastError(Context context) {
        return UserAuthManager.getInstance().getLastError(context);
    }

    public static String getLastErrorString(Context context) {
        return UserAuthManager.getInstance().getLastErrorString(context);
    }

    public static void showAccountPage(Context context, String appid) {
        UserAuthManager.getInstance().showAccountPage(context, appid);
    }

    public static void setLogoutFinishListener(OnLogoutFinishListener onLogoutFinishListener) {
        UserAuthManager.getInstance().setLogoutFinishListener(onLogoutFinishListener);
    }

    public static String getDeviceId(Context ctx) {
        return UserAuthManager.getInstance().getDeviceId(ctx);
    }

    public static String checkAccount(Context context, String accountName, String accountType, String appKey, String sign) {
        return UserAuthManager.getInstance().checkAccount(context, accountName, accountType, appKey, sign);
    }

    public static AccountInfo getAccountInfo(Context context, String lenovoid, String authToken) {
        return UserAuthManager.getInstance().getAccountInfo(context, lenovoid, authToken);
    }

    public static String showBindPage(Context context) {
        return UserAuthManager.getInstance().showBindPage(context);
    }

    public static String showActivePage(Context context) {
        return UserAuthManager.getInstance().showActivePage(context);
    }

    public static String showUkiInfoPage(Context context) {
        return UserAuthManager.getInstance().showUkiInfoPage(context);
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener, String appkey) {
        UserAuthManager.getInstance().getUkiInfo(context, listener, appkey);
    }

    public static void unInit(Context context) {
        UserAuthManager.getInstance().unInit(context);
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private LenovoIDApi() {
    }
}
